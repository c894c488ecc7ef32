/*
 * Checks that a named PTF group's status matches an expected status string. run finds the group
 * through PtfRule.findPtfGroup and turns its status into text with PtfVerifier.mapStatusToString.
 * It then compares that text with the expected one, ignoring case. Unlike the level rule, a group
 * that cannot be found is reported as a finding.
 */
package com.ibm.ibmi.are.xml.rules.ptf;

import com.ibm.are.plugin.Plugin;
import com.ibm.are.xml.rules.NullNodeInfo;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.as400.access.PTFGroup;
import com.ibm.ibmi.are.plugin.PtfVerifier;

import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

public class GroupPtfStatusRule
   extends PtfRule
{

   public static final String COPYRIGHT =
         "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 " +
         "Copyright IBM Corp. 2008, 2009. " +
         "All rights reserved. US Government Users Restricted Rights - " +
         "Use, duplication or disclosure restricted by GSA ADP Schedule " +
         "Contract with IBM Corp.";
   
   /**
    * Expected status text exactly as configured. It is matched against the mapped status ignoring
    * case, so any capitalization of the same text passes.
    */
   protected String desiredStatus;
   
   public GroupPtfStatusRule(Map ruleInfo)
   {
      this((new NullNodeInfo(ruleInfo)),
           (String)getRequiredItem(ruleInfo, "name"),
           (String)getRequiredItem(ruleInfo, "status")
          );
   }
   
   public GroupPtfStatusRule(XmlNodeInfo nodeInfo,
                             String ptf,
                             String status)
   {
      super(nodeInfo, ptf);
      this.desiredStatus = status;
   }

   public boolean run(Plugin plugin)
   {

      PTFGroup ptfGroup = findPtfGroup(plugin, getPtfName());
      if (null == ptfGroup)
      {
         // findPtfGroup also returns null after an error it has already reported, so that case
         // shows both the error and this finding.
         report(plugin, 
                new StringBuffer().append("Group PTF ").append(getPtfName()).append(" could not be found on the system").
                   toString());
         return false;
      }

      try
      {
         String groupPtfStatus = PtfVerifier.mapStatusToString(ptfGroup); 
         // A null desiredStatus makes equalsIgnoreCase return false, so the rule reports a
         // mismatch rather than failing.
         if (!groupPtfStatus.equalsIgnoreCase(desiredStatus))
         {
            report(plugin, 
                   new StringBuffer().append("Group PTF ").append(getPtfName()).append(" status is not what is expected").
                      toString()).
               details(
                   new StringBuffer().append("Expected: ").append(desiredStatus).
                                      append("  Actual: ").append(groupPtfStatus).
                      toString());
            return false;
         }
         else 
         {
            // The OK line shows the status in upper case, while the mismatch details show both
            // strings as they are.
            plugin.getReporter().reportStepDetail(
                  new StringBuffer().append("OK: Group PTF ").append(getPtfName()).append(" status is ").
                                     append(groupPtfStatus.toUpperCase(Locale.US)).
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
