package com.ibm.are.autofix;

import com.ibm.are.plugin.Plugin;
import com.ibm.are.xml.rules.Rule;
import com.ibm.are.xml.rules.XmlNodeInfo;

  /**
   * A rule to run a fix action with the rule engine.
   */
  public class FixActionRule extends Rule
  {
    public static final String COPYRIGHT =
      "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 Copyright IBM Corp. 2009, 2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

    private FixAction fixAction;
    
    /** 
     * @see Rule#Rule(XmlNodeInfo)
     * 
     * @param fixAction the fix action this rule will run, invoking the fix's doFix method
     * @param nodeInfo the node info, can be null if the xml for this rule is irrelevant
     */
    public FixActionRule(FixAction fixAction, XmlNodeInfo nodeInfo)
    {
      super(nodeInfo);
      
      this.fixAction = fixAction;
    }
    
    /**
     * @see com.ibm.are.xml.rules.Rule#run(com.ibm.are.plugin.Plugin)
     */
    @Override
    public boolean run(Plugin plugin)
    {
      // Logs before doFix, so the class and method name are recorded even if the fix throws.
      // fixAction and its fix method must be non-null here.
      plugin.getLogger().fine("Running fix action: " + fixAction.getFixMethod().getClassName() //$NON-NLS-1$
          + "." + fixAction.getFixMethod().getMethodName()); //$NON-NLS-1$
      fixAction.doFix();
      
      // Always reports true; nothing from doFix reaches the result.
      return true;
    }
    
    /**
     * @return fix action
     */
    public FixAction getFixAction()
    {
      return this.fixAction;
    }
  }
