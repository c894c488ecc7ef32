/*
 * Base class for rules that check one named PTF or PTF group. It holds that name and provides a
 * shared lookup of a PTF group by name. Subclasses pass the name through the constructor and
 * implement run, and the group rules call findPtfGroup before examining the group.
 */
package com.ibm.ibmi.are.xml.rules.ptf;

import com.ibm.are.platform.impl.IBMi;
import com.ibm.are.plugin.Plugin;
import com.ibm.are.xml.rules.Rule;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.as400.access.PTFGroup;
import com.ibm.as400.access.PTFGroupList;

import java.util.logging.Level;

public abstract class PtfRule
   extends Rule
{

   public static final String COPYRIGHT =
         "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 " +
         "Copyright IBM Corp. 2008, 2009. " +
         "All rights reserved. US Government Users Restricted Rights - " +
         "Use, duplication or disclosure restricted by GSA ADP Schedule " +
         "Contract with IBM Corp.";
   
   protected String ptfName;
   
   protected PtfRule(XmlNodeInfo nodeInfo, String ptfName)
   {
      super(nodeInfo);
      this.ptfName = ptfName;
   }
   
   public String getPtfName()
   {
      return ptfName;
   }
   
   public void setPtfName(String ptfName)
   {
      this.ptfName = ptfName;
   }
   
   /**
    * Fetches the whole group list from the system on every call and returns the first group whose
    * name equals groupName, ignoring case; the system name is not trimmed here. A null return
    * means either no match or an error that has already been logged and reported, and callers
    * cannot tell which.
    */
   public static PTFGroup findPtfGroup(Plugin plugin, String groupName)
   {

      try
      {
         PTFGroupList ptfGroups = new PTFGroupList(IBMi.getAS400());
         PTFGroup groupList[] = ptfGroups.getPTFGroup();

         for (int idx = 0; idx < groupList.length; idx++)
         {
            PTFGroup oneGroup = groupList[idx];
            if (oneGroup.getPTFGroupName().equalsIgnoreCase(groupName))
            {
               return oneGroup;
            }
         }

         plugin.getLogger().fine(
                   new StringBuffer().append("Unable to find Group PTF ").append(groupName).
                      toString());
         return null;
      }
      catch (Exception e)
      {
         plugin.getLogger().log(Level.SEVERE, e.getMessage(), e);
         plugin.getReporter().reportError(
               new StringBuffer().append("Error while retrieving group PTF information.  Error was: ").
                                  append(e.getMessage()).
                  toString());
         return null;
      }
   }

}
