/*
 * Checks whether a single PTF is installed, or absent, as the expected status asks. run reads the
 * PTF's status text through PtfVerifier.mapStatusToString and turns the not-found case into a
 * status text of its own. compareStatus then reduces both the desired and the actual value to
 * installed or not installed before comparing them. The result is an OK step detail, a finding
 * with details, or an error.
 */
package com.ibm.ibmi.are.xml.rules.ptf;

import com.ibm.are.platform.impl.IBMi;
import com.ibm.are.plugin.Plugin;
import com.ibm.are.xml.rules.NullNodeInfo;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Exception;
import com.ibm.as400.access.PTF;
import com.ibm.ibmi.are.plugin.PtfVerifier;

import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

public class SinglePtfStatusRule
   extends PtfRule
{

   public static final String COPYRIGHT =
         "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 " +
         "Copyright IBM Corp. 2008, 2009. " +
         "All rights reserved. US Government Users Restricted Rights - " +
         "Use, duplication or disclosure restricted by GSA ADP Schedule " +
         "Contract with IBM Corp.";
   
   /**
    * Only "installed", in any case, means the PTF must be installed. Every other value, including
    * "not installed" or a misspelling, means it must not be.
    */
   protected String desiredStatus;
   
   public SinglePtfStatusRule(Map ruleInfo)
   {
      this((new NullNodeInfo(ruleInfo)),
           (String)getRequiredItem(ruleInfo, "name"),
           (String)getRequiredItem(ruleInfo, "status")
          );
   }

   public SinglePtfStatusRule(XmlNodeInfo nodeInfo,
                              String ptf,
                              String status)
   {
      super(nodeInfo, ptf);
      this.desiredStatus = status;
   }

   public boolean run(Plugin plugin)
   {
      try
      {
         AS400 i5 = IBMi.getAS400();
         PTF onePtf = new PTF(i5, getPtfName());

         String ptfStatus = null;
         try {
            ptfStatus = PtfVerifier.mapStatusToString(onePtf);
         }
         catch (AS400Exception as4e) {
            String msg = as4e.getMessage();
            // Did we get PTF not found?
            if (msg.indexOf("CPF6602") != -1) {
               // A CPF6602 message becomes a status text that compareStatus treats as not
               // installed, so a rule expecting the PTF to be absent passes.
               ptfStatus = "does not exist on system";
            }
            else {
               // Any other system error is rethrown and reported by the outer catch as a retrieval
               // error.
               throw as4e;
            }
         }

         if (compareStatus(desiredStatus, ptfStatus))
         {
            plugin.getReporter().reportStepDetail(
                  new StringBuffer().append("OK: PTF ").append(getPtfName()).append(" status is ").
                                     append(ptfStatus.toUpperCase(Locale.US)).
                     toString());
            return true;
         }
         else 
         {
            report(plugin, 
                      new StringBuffer().append("PTF ").append(getPtfName()).append(" status is not what is expected").
                         toString()).
                  details(
                      new StringBuffer().append("Expected: ").append(desiredStatus).
                                         append("  Actual: ").append(ptfStatus).
                         toString());
            return false;
         }
      }
      catch (Exception e)
      {
         plugin.getLogger().log(Level.SEVERE, e.getMessage(), e);
         plugin.getReporter().reportError(
               new StringBuffer().append("Error while retrieving PTF information.  Error was: ").
                                  append(e.getMessage()).
                  toString());
         return false;
      }

   }
   
   /**
    * @param desired the desired status (installed or not installed)
    * @param actual the actual status for the PTF.
    * @return true if the status represents what is desired
    */
   protected boolean compareStatus(String desired, String actual)
   {
      // Convert the desired to a boolean
      
      boolean desireInstalled;
      // A null desired value makes this call throw, and run's catch then reports it as an error.
      if (desired.equalsIgnoreCase("installed"))
      {
         desireInstalled = true;
      }
      else 
      {
         desireInstalled = false;
      }
      
      // Only these three status texts count as installed, compared ignoring case; any other text,
      // including "does not exist on system", counts as not installed. For example, desired
      // "installed" with actual "Superseded" returns true, while desired "not installed" with the
      // same actual returns false.
      if (actual.equalsIgnoreCase("Temporarily applied") ||
          actual.equalsIgnoreCase("Permanently applied") ||
          actual.equalsIgnoreCase("Superseded"))
      {
         return true == desireInstalled;
      }
      else 
      {
         return false == desireInstalled;
      }
   }
}
