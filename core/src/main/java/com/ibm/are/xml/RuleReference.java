package com.ibm.are.xml;

import com.ibm.are.common.MethodInvoker;
import com.ibm.are.common.Utils;
import com.ibm.are.common.XmlUtils;
import com.ibm.are.core.AreCore;
import com.ibm.are.plugin.PluginData;
import com.ibm.are.plugin.PluginFacade;
import com.ibm.are.plugin.XmlDrivenPlugin;
import com.ibm.are.report.RuleReporter;
import com.ibm.are.xml.rules.Rule;
import com.ibm.are.xml.rules.RuleBasedGlobalContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Its value is a Rule, but reading the value runs the rule instead of returning it.
 */
public class RuleReference extends Reference {

  /** Standard copyright statement. */
  public static final String COPYRIGHT
    = "Licensed Materials - Property of IBM, " +
       "5770-SS1 " +
      "Copyright IBM Corp. 2010, 2011. All rights reserved. " +
      "US Government Users Restricted Rights - Use, duplication " +
      "or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

  private XmlDrivenPlugin xmlPlugin;
  private boolean silent;

  /**
   * Each call builds a new facade and reporter and runs the rule again, returning a Boolean result
   * rather than the Rule. When silent is false, restoreXmlContent must have run first so that
   * xmlPlugin is set.
   */
  public Object getValue() {
    Rule theRule = (Rule) super.getValue();
    
    // Create a top level rule reporter and this is where we attach the rule for use later
    RuleReporter ruleReporter = new RuleReporter();
    
    // And run the rule!!! 
    PluginFacade facade = new PluginFacade();
    PluginData   data   = new PluginData();
    data.setLogger(log);
    data.setStandardOut(AreCore.get().environment().streams().stdout());
    facade.setElementData(data);
    facade.setLogger(log);
    facade.init(new ArrayList());
    
    facade.addReporter(ruleReporter);
    
    // The rule runs first, then the facade. The reporter's rules are read only after both have
    // run.
    boolean result = theRule.run(facade);
    facade.run();
    
    // Graft the new rule into the XML plugin so it will get added
    if (false == silent) {
      // Every non-silent call adds the collected rules to the plugin again.
      for (Iterator myIter = (Iterator) ruleReporter.getContents(); myIter.hasNext(); ) {
        Rule oneRule = (Rule)myIter.next();
        xmlPlugin.addRule(oneRule);
      }
    }
    
    return Boolean.valueOf(result);
  }
  
  // ========================================================================
  // Required Methods
  // ========================================================================
  
  protected void restoreXmlContent(XmlParsingEngine parsingEngine, Element xmlNode)
      throws XmlFormatException {
    Logger log = parsingEngine.getLogger();
    
    // References to any parts we may pull from the XML node that are not values
    String className = null;
    String mapRefName = null;      // Name of reference that has just the attribute map
    Map attrMap = null;
    
    // The global context we are current working in better be a rule based one
    if (false == (parsingEngine.globalContext() instanceof RuleBasedGlobalContext)) {
      throw new XmlFormatException("Rule references must be anchored by an XML driven plugin");
    }
    
    // If we reach this point, we have the plugin and can grab the results
    // of any rule additions and attach them to ourselves.
    xmlPlugin = ((RuleBasedGlobalContext)parsingEngine.globalContext()).getPlugin();
    
    // Silent rule references do not graft their rules into the plugin
    silent = Utils.parseBoolean(XmlUtils.getItemFromNode(xmlNode, "silent", "false"));
    
    // Get the main rule definition data. The class name and a map of
    // attributes must be provided
    NodeList childNodes = xmlNode.getChildNodes();
    log.fine("Processing " + childNodes.getLength() + " child nodes for the rule reference");
    for (int idx = 0; idx < childNodes.getLength(); idx += 1) {
      Node aNode = childNodes.item(idx);
      
      // Decode the node's attributes, applying any overrides
      parsingEngine.getTranslator().decodeNode(parsingEngine, aNode);

      // Tag names match ignoring case. The US locale keeps lowercasing independent of the default
      // locale.
      String nodeName = aNode.getNodeName().toLowerCase(Locale.US);
      
      if (nodeName.equals("classname")) {
        className = XmlUtils.getRequiredAttribute(aNode, "value");
      } else if (nodeName.equals("attributemap")) {
        continue;    // attribute maps are ignored
      } else if (nodeName.equals("ruleinfomap")) {
        String refName = XmlUtils.getItemFromNode(aNode, "usingReference");
        // With several ruleInfoMap children the last one of each kind wins. An inline map always
        // beats usingReference, because the lookup below runs only when attrMap is null.
        if (refName != null) {
          // Delayed resolution, just a reference to another reference!
          // This allows the map to be updated after a rule is created
          mapRefName = refName;
        } else {
          attrMap = XmlUtils.createAttributeMap(aNode);
        }
      }
    }
    
    log.finer("    className=" + className);
    log.finer("    attributeMap=" + mapRefName);
    log.finer("    attrMap=" + attrMap);
    
    // Make sure everything was provided
    XmlUtils.verifyNotEmpty(className, "Attribute 'value' in <className> was not found or was empty");
    
    // Create the executor function for this rule context
    try {
      // Create the instance for the rule
      if (null == attrMap)
        attrMap = (Map)(parsingEngine.globalContext().getReference(mapRefName)).getValue();
      // A referenced map is looked up only now, so its latest value is used. The map is the
      // constructor's single argument.
      MethodParameterInfo parmInfo = new MethodParameterInfo(new Object[] { attrMap } );
      // The name "<init>" invokes className's constructor.
      MethodInvoker ruleMethod = new MethodInvoker(log, className, "<init>", parmInfo.types(), parmInfo.parameters());

      // The reference value is the newly created rule instance
      setValue(ruleMethod.invoke());
    } catch (Exception e) {
      log.log(Level.SEVERE, e.getMessage(), e);
      // Any failure is logged and rethrown as XmlFormatException, including an unknown map
      // reference, which fails on getValue().
      throw new XmlFormatException(e);
    }

  }
  
  protected void storeXmlContent(Element referenceRootNode, XmlElementFactory elementFactory) {
    throw new RuntimeException("Not implemented");
  }
  
}
