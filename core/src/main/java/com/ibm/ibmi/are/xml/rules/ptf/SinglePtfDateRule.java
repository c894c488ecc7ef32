/*
 * Compares one date of a single PTF with an expected date, using a configurable comparison.
 * Subclasses supply which date through getActualDate, plus a label for messages. run parses the
 * expected text, reads the PTF from the system, applies the comparison named by compareType, and
 * reports an OK step, a finding or an error. Every failure path, including an unknown comparison
 * type, ends in a false result.
 */
package com.ibm.ibmi.are.xml.rules.ptf;

import com.ibm.are.platform.impl.IBMi;
import com.ibm.are.plugin.Plugin;
import com.ibm.are.xml.XmlFormatException;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Exception;
import com.ibm.as400.access.PTF;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;

public abstract class SinglePtfDateRule extends PtfRule
{

   public static final String COPYRIGHT =
      "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 " +
      "Copyright IBM Corp. 2008, 2009. " +
      "All rights reserved. US Government Users Restricted Rights - " +
      "Use, duplication or disclosure restricted by GSA ADP Schedule " +
      "Contract with IBM Corp.";
   
   /**
    * Comparison names are matched ignoring case, so "BEFOREOREQUALTO" selects the same branch as
    * "beforeOrEqualTo".
    */
   public static final String COMPARE_TYPE_UNKNOWN            = "unknown";
   public static final String COMPARE_TYPE_BEFORE             = "before";
   public static final String COMPARE_TYPE_EQUAL              = "equals";
   public static final String COMPARE_TYPE_AFTER              = "after";
   public static final String COMPARE_TYPE_BEFORE_OR_EQUAL   = "beforeOrEqualTo";
   public static final String COMPARE_TYPE_AFTER_OR_EQUAL    = "afterOrEqualTo";
   
   /**
    * Label such as "creation" or "status" that is inserted into every message, giving for example
    * "PTF ... creation date is not what is expected".
    */
   protected String dateText;
   /**
    * Expected date text in the pattern MM/dd/yyyy HH:mm:ss. It is parsed on each run, not in the
    * constructor.
    */
   protected String theDate;
   /**
    * Read only in run, after the PTF has been fetched, so an unsupported value is detected only
    * after a system call.
    */
   protected String compareType;
   
   public SinglePtfDateRule(XmlNodeInfo nodeInfo, String ptf, String theDate, String compareType, String dateText)
   {
      super(nodeInfo, ptf);
      this.theDate = theDate;
      this.dateText = dateText;
      this.compareType = compareType;
   }
   
   /**
    * Returns the appropriate date from the PTF (e.g. status date, creation date)
    * 
    * @param thePtf the PTF object
    * @return Date the appropriate date, or null if the system does not support
    * @throws Exception
    */
   public abstract Date getActualDate(PTF thePtf) throws Exception;
   
   public boolean run(Plugin plugin)
   {
      Date expectedDate=null;
      try
      {
         // Parsing comes first so a malformed date fails before any system call. SimpleDateFormat
         // uses the default time zone and parses leniently by default, so out-of-range fields such
         // as month 13 roll over instead of failing.
         expectedDate = (new SimpleDateFormat("MM/dd/yyyy HH:mm:ss")).parse(theDate);
      }
      catch (ParseException e)
      {
         plugin.getLogger().log(Level.SEVERE, e.getMessage(), e);
         plugin.getReporter().reportError(
               new StringBuffer().append("Error while parsing expected date (").
                                  append(theDate).
                                  append(").  Error was: ").
                                  append(e.getMessage()).
                  toString());
         return false;
      }

      try
      {
         AS400 i5 = IBMi.getAS400();
         PTF onePtf = new PTF(i5, getPtfName());
         Date actualDate=null;
         try {
            // The call sits inside this inner try so that an AS400Exception from reading the PTF
            // can be examined here before the outer catch sees it.
            actualDate = getActualDate(onePtf);
            if (null == actualDate)
            {
               // This system did not support the appropriate date
               plugin.getReporter().reportError(
                     new StringBuffer().append("Unable to retrieve actual PTF ").
                                        append(dateText).
                                        append(" date").
                        toString());
               return false;
            }
         }
         catch (AS400Exception as4e)
         {
            String msg = as4e.getMessage();
            // Did we get PTF not found?
            if (msg.indexOf("CPF6602") != -1)
            {
               // When the message contains CPF6602, the PTF is reported as absent, with Installed
               // as the expected status, whatever the compare type.
               String ptfStatus = "does not exist on system";
               report(plugin, 
                      new StringBuffer().append("PTF ").append(getPtfName()).append(" status is not what is expected").
                         toString()).
                  details(
                      new StringBuffer().append("Expected: Installed  Actual: ").
                                         append(ptfStatus).
                         toString());
               // The missing PTF is reported as a finding, and run returns false on this path.
               return false;
            }
            else 
            {
               // Any other system error is rethrown and reported by the outer catch as a retrieval
               // error.
               throw as4e;
            }
         }

         boolean result;
         if (COMPARE_TYPE_BEFORE.equalsIgnoreCase(compareType)) {
            result = actualDate.before(expectedDate);
         }
         else if (COMPARE_TYPE_EQUAL.equalsIgnoreCase(compareType)) {
            // Date.equals compares milliseconds, and the parsed date has zero milliseconds. This
            // passes only when the PTF date matches to the second and has no fractional part.
            result = actualDate.equals(expectedDate);
         }
         else if (COMPARE_TYPE_AFTER.equalsIgnoreCase(compareType)) {
            result = actualDate.after(expectedDate);
         }
         else if (COMPARE_TYPE_BEFORE_OR_EQUAL.equalsIgnoreCase(compareType)) {
            // The inclusive comparisons combine the strict test with equals, so a date identical
            // to the expected one passes here but fails "before".
            result = actualDate.before(expectedDate) || actualDate.equals(expectedDate);
         }
         else if (COMPARE_TYPE_AFTER_OR_EQUAL.equalsIgnoreCase(compareType)) {
            result = actualDate.after(expectedDate) || actualDate.equals(expectedDate);
         }
         else 
         {
            // The XmlFormatException is caught by the catch below and reported like a retrieval
            // error.
            throw new XmlFormatException(
                  new StringBuffer().append("Unsupported comparison type: ").
                                     append(compareType).
                     toString());
         }
                  
         if (true == result)
         {
            plugin.getReporter().reportStepDetail(
                  new StringBuffer().append("OK: PTF ").append(getPtfName()).append(" ").
                                     append(dateText).append(" date is ").append(actualDate).
                        toString());
            return true;
         }
         else 
         {
            report(plugin, 
                  new StringBuffer().append("PTF ").append(getPtfName()).append(" ").
                                     append(dateText).append(" date is not what is expected").
                     toString()).
            details(
                   new StringBuffer().append("Expected: ").append(expectedDate).
                                      append("  Actual: ").append(actualDate).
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
   
}
