/*
 * Renders a table of PTF groups on the system, showing name, level, status and description, and
 * reports each requested name that matched no group. run fetches the full group list once. It
 * keeps the rows whose trimmed name is in the caller's list, or every row when the list holds
 * "ALL". Found names are crossed off a local copy of the list, and each entry left in that copy
 * becomes one finding.
 */
package com.ibm.ibmi.are.xml.rules.ptf;

import com.ibm.are.platform.impl.IBMi;
import com.ibm.are.plugin.Plugin;
import com.ibm.are.report.Table;
import com.ibm.are.xml.rules.Rule;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.as400.access.PTFGroup;
import com.ibm.as400.access.PTFGroupList;
import com.ibm.ibmi.are.plugin.PtfVerifier;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;

public class GroupPtfTableRule
   extends Rule
{

   public static final String COPYRIGHT =
         "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 " +
         "Copyright IBM Corp. 2008, 2009. " +
         "All rights reserved. US Government Users Restricted Rights - " +
         "Use, duplication or disclosure restricted by GSA ADP Schedule " +
         "Contract with IBM Corp.";
   
   /**
    * Column headers. They also serve as the keys setValue uses to place each value, so addColumn
    * and setValue must use the same entries.
    */
   private static final String [] COLUMN_NAMES = {
      "PTF Group",
      "Level",
      "Status",
      "Description"
   };
   
   /**
    * This is the caller's list, not a copy. run does not modify it; it tracks missing names in a
    * local copy.
    */
   protected ArrayList ptfsToList;
   
   public GroupPtfTableRule(XmlNodeInfo nodeInfo, ArrayList ptfList)
   {
      super(nodeInfo);
      this.ptfsToList = ptfList;
   }

   public boolean run(Plugin plugin)
   {
      try
      {
         // The "ALL" check and the name checks below use contains, which is case-sensitive, unlike
         // the case-insensitive lookup in PtfRule.findPtfGroup.
         boolean allGroups = ptfsToList.contains("ALL");
         ArrayList missing = new ArrayList(ptfsToList);
         PTFGroupList ptfGroups = new PTFGroupList(IBMi.getAS400());
         PTFGroup groupList[] = ptfGroups.getPTFGroup();
         Table groupTable = new Table();
         // Column widths and alignments
         groupTable.addColumn(COLUMN_NAMES[0], new Table.FixedColumnFormatInfo(20, Table.LEFT_ALIGN));
         // The name and status columns are fixed at 20 characters and the level is centered in 8.
         // Description is the only variable-width column.
         groupTable.addColumn(COLUMN_NAMES[1], new Table.FixedColumnFormatInfo(8, Table.CENTER_ALIGN));
         groupTable.addColumn(COLUMN_NAMES[2], new Table.FixedColumnFormatInfo(20, Table.LEFT_ALIGN));
         groupTable.addColumn(COLUMN_NAMES[3], new Table.VariableColumnFormatInfo(20, Table.LEFT_ALIGN));

         for (int idx = 0; idx < groupList.length; idx++)
         {
            PTFGroup oneGroup = groupList[idx];
            // System names are trimmed before matching, so a requested name must carry no padding
            // to match.
            String groupName = oneGroup.getPTFGroupName().trim();
            if (allGroups || ptfsToList.contains(groupName))
            {
               Table.Row oneRow = groupTable.newRow();
               oneRow.setValue(COLUMN_NAMES[0], groupName);
               oneRow.setValue(COLUMN_NAMES[1], new Integer(oneGroup.getPTFGroupLevel()));
               oneRow.setValue(COLUMN_NAMES[2], PtfVerifier.mapStatusToString(oneGroup));
               oneRow.setValue(COLUMN_NAMES[3], oneGroup.getPTFGroupDescription().trim());
               groupTable.addRow(oneRow);
               // Drop every occurrence, so a name listed twice is not reported as missing.
               while (missing.remove(groupName))
               {
               }
            }
         }

         plugin.getReporter().reportStepDetail(groupTable.render(8));
         // When "ALL" is requested nothing counts as missing. A requested name that is absent and
         // listed twice stays twice in the copy and is reported twice.
         if ((false == allGroups) && (missing.size() > 0))
         {
            Iterator myIter = missing.iterator();
            while (myIter.hasNext())
            {
               String name = (String) myIter.next();
               report(plugin,
                      new StringBuffer().append("Unable to find any level for Group PTF ").append(name).
                         toString());
            }
         }
      }
      catch (Exception e)
      {
         plugin.getLogger().log(Level.SEVERE, e.getMessage(), e);
         plugin.getReporter().reportError(
               new StringBuffer().append("Error while retrieving group PTF information.  Error was: ").
                                  append(e.getMessage()).
                  toString());
         return false;
      }
      // Missing names produce findings but the result is still true. Only an exception during
      // retrieval or rendering returns false.
      return true;
   }

}
