/*
 * Checks that a named PTF group on the system is at or above a required level, and reports the
 * outcome. Either constructor stores the group name through PtfRule and parses the required level
 * once. run looks the group up with PtfRule.findPtfGroup, compares the group's current level with
 * the required one, and then writes an OK step detail, a finding with details, or an error. A
 * group that cannot be found only produces a fine log entry and a false result, not a finding.
 */
package com.ibm.ibmi.are.xml.rules.ptf;

import com.ibm.are.common.Utils;
import com.ibm.are.plugin.Plugin;
import com.ibm.are.xml.rules.NullNodeInfo;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.as400.access.PTFGroup;

import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

public class GroupPtfLevelRule
   extends PtfRule
{

   public static final String COPYRIGHT =
         "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 " +
         "Copyright IBM Corp. 2008, 2009. " +
         "All rights reserved. US Government Users Restricted Rights - " +
         "Use, duplication or disclosure restricted by GSA ADP Schedule " +
         "Contract with IBM Corp.";
   
   public static final String GROUP_PTF_LEVEL_RULE_TYPE_MINIMUM = "minimum";
   public static final String GROUP_PTF_LEVEL_RULE_TYPE_RECOMMENDED = "recommended";

   /** The level of the Group PTF */
   protected int theLevel;
   /**
    * Lowercased copy of the rule type. It only changes the wording of messages: for example,
    * "minimum" yields "does not meet minimum level" and a "Minimum level:" detail line.
    */
   protected String ruleType;
   
   /**
    * Builds the rule from a map of attributes. It pulls name, level and type with getRequiredItem
    * and attaches a NullNodeInfo made from the same map.
    */
   public GroupPtfLevelRule(Map ruleInfo)
   {
      this((new NullNodeInfo(ruleInfo)),
           (String)getRequiredItem(ruleInfo, "name"),
           (String)getRequiredItem(ruleInfo, "level"),
           (String)getRequiredItem(ruleInfo, "type")
          );
   }
   
   public GroupPtfLevelRule(XmlNodeInfo nodeInfo,
                            String group,
                            String level,
                            String type)
   {
      super(nodeInfo, group);
      // parseInt throws NumberFormatException for a non-numeric level, so a bad level fails when
      // the rule is built, not during run.
      this.theLevel = Integer.parseInt(level);
      this.ruleType = type.toLowerCase(Locale.US);
   }

   public boolean run(Plugin plugin)
   {
      PTFGroup ptfGroup = findPtfGroup(plugin, getPtfName());
      // findPtfGroup also returns null after a retrieval error it has already reported, so in that
      // case the error appears alongside this skip log entry.
      if (null == ptfGroup)
      {
         plugin.getLogger().fine(
                   new StringBuffer().append("Skipped rule ").append(Utils.classNameOnly(this.getClass())).append(": Group PTF (").
                                      append(getPtfName()).append(") could not be found on the system").
                      toString());
         return false;
      }

      try
      {
         int ptfLevel = ptfGroup.getPTFGroupLevel(); 
         // An equal level passes. For a required level of 12, a group at 11 gets a finding, while
         // a group at 12 or 13 is reported OK.
         if (ptfLevel < theLevel)
         {
            // The detail line upper-cases the first letter of ruleType. An empty type makes charAt
            // throw, and the catch below then reports that as an error instead of a finding.
            report(plugin, 
                   new StringBuffer().append("Group PTF ").append(getPtfName()).append(" level does not meet ").
                                      append(ruleType).append(" level.").
                         toString()).
               details(
                   new StringBuffer().append(Character.toUpperCase(ruleType.charAt(0))).
                                      append(ruleType.substring(1)).
                                      append(" level: ").
                                      append(theLevel).
                                      append("  Current level: ").
                                      append(ptfLevel).
                      toString());
            return false;
         }
         else 
         {
            plugin.getReporter().reportStepDetail(
                  new StringBuffer().append("OK: Group PTF ").append(getPtfName()).append(" meets ").
                                     append(ruleType).append(" level.  Group PTF level is ").
                                     append(ptfLevel).
                     toString());
            return true;
         }
      }
      catch (Exception e)
      {
         plugin.getLogger().log(Level.SEVERE, e.getMessage(), e);
         plugin.getReporter().reportError(
                              new StringBuffer().append("Error while retrieving Group PTF information.  Error was: ").
                                                 append(e.getMessage()).
                                 toString());
         return false;
      }
   }

}
