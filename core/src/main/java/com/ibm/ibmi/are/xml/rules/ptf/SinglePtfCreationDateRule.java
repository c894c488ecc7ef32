/*
 * Date rule that compares a single PTF's creation date with the expected date, using "creation" as
 * the label in messages. The parsing, comparison and reporting all happen in
 * SinglePtfDateRule.run.
 */
package com.ibm.ibmi.are.xml.rules.ptf;

import com.ibm.are.xml.rules.NullNodeInfo;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.as400.access.PTF;

import java.util.Date;
import java.util.Map;

public class SinglePtfCreationDateRule extends SinglePtfDateRule
{
   public static final String COPYRIGHT =
      "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 " +
      "Copyright IBM Corp. 2008, 2009. " +
      "All rights reserved. US Government Users Restricted Rights - " +
      "Use, duplication or disclosure restricted by GSA ADP Schedule " +
      "Contract with IBM Corp.";

   public SinglePtfCreationDateRule(Map ruleInfo)
   {
      this((new NullNodeInfo(ruleInfo)),
           (String)getRequiredItem(ruleInfo, "name"),
           (String)getRequiredItem(ruleInfo, "date"),
           (String)getRequiredItem(ruleInfo, "compareType")
          );
   }

   public SinglePtfCreationDateRule(XmlNodeInfo nodeInfo, String ptf, String theDate, String compareType)
   {
      super(nodeInfo, ptf, theDate, compareType, "creation");
   }

   /**
    * A NoSuchMethodError from getCreationDate is swallowed and null is returned, which makes
    * SinglePtfDateRule.run report that the creation date could not be retrieved. Any other
    * exception passes through to run.
    */
   @Override
   public Date getActualDate(PTF thePtf) throws Exception
   {
      try
      {
         return thePtf.getCreationDate();
      }
      catch (NoSuchMethodError e)
      {
         // The available PTF class does not provide getCreationDate
      }
      
      return null;
   }

}
