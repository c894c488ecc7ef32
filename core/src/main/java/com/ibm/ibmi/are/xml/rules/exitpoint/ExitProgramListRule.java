/*
 * Reports the exit programs of an exit point as a six-column table through the plugin's reporter,
 * without judging them. It runs on its own or from ExitProgramCountRule after a count mismatch.
 * run returns false only when the exit point information is null or an exception occurs. An exit
 * point with no programs gets a one-line note and still passes.
 */
package com.ibm.ibmi.are.xml.rules.exitpoint;

import com.ibm.are.plugin.Plugin;
import com.ibm.are.report.Table;
import com.ibm.are.xml.rules.Rule;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.ibmi.are.plugin.support.ExitPointInfo;

import java.util.Iterator;
import java.util.logging.Level;

/**
 *  Lists the exit programs registered for an IBM i exit point.
 */
public class ExitProgramListRule
   extends Rule
{
   public static final String COPYRIGHT =
      "Licensed Materials - Property of IBM 5722-SS1, 5761-SS1 " +
      "Copyright IBM Corp. 2008, 2009. All rights reserved. " +
      "US Government Users Restricted Rights - Use, duplication or disclosure " +
      "restricted by GSA ADP Schedule Contract with IBM Corp.";

   /**
    * Each entry is both a column header and the key used to set that column in every row, so both
    * uses stay in step through this array.
    */
   private static final String[] COLUMN_NAMES = {
           "Number", "Registered", "Name", "Library", "Format", "CCSID" };

   protected ExitPointInfo exitInfo;

   public ExitProgramListRule( XmlNodeInfo nodeInfo, ExitPointInfo exitInfo )
   {
      super( nodeInfo );
      this.exitInfo = exitInfo;
   }

   public boolean run( Plugin plugin )
   {
      try
      {
         if (null == exitInfo)
         {
            report( plugin, "Unable to check exit program count - exit program information could not be retrieved" );
            return false;
         }
         else if ( 0 == exitInfo.numberOfPrograms() )
         {
            // Zero programs is not a failure: only this note is written, and run falls through to
            // return true.
            plugin.getReporter().reportStepDetail(
               new StringBuffer()
               .append("There are no exit programs for exit point ")
               .append(exitInfo.getName() ).toString() );
         }
         else
         {
            plugin.getReporter().reportStepDetail(
               new StringBuffer()
               .append("Listing all exit programs for exit point ")
               .append(exitInfo.getName() ).toString() );

            // Build the table of exit programs
            Table epTable = new Table();
            // The first five columns are 10 wide and CCSID is 5 wide; Number, Registered and CCSID
            // are centred, and the text columns are left-aligned.
            epTable.addColumn(COLUMN_NAMES[0], new Table.FixedColumnFormatInfo(10, Table.CENTER_ALIGN));
            epTable.addColumn(COLUMN_NAMES[1], new Table.FixedColumnFormatInfo(10, Table.CENTER_ALIGN));
            epTable.addColumn(COLUMN_NAMES[2], new Table.FixedColumnFormatInfo(10, Table.LEFT_ALIGN));
            epTable.addColumn(COLUMN_NAMES[3], new Table.FixedColumnFormatInfo(10, Table.LEFT_ALIGN));
            epTable.addColumn(COLUMN_NAMES[4], new Table.FixedColumnFormatInfo(10, Table.LEFT_ALIGN));
            epTable.addColumn(COLUMN_NAMES[5], new Table.FixedColumnFormatInfo(5, Table.CENTER_ALIGN));

            for (Iterator myIter = this.exitInfo.programs(); myIter.hasNext(); )
            {
               // The iterator is raw, so each element is cast; an element of another type throws
               // ClassCastException, which the catch below turns into a failure.
               ExitPointInfo.ExitProgram exitPgm = (ExitPointInfo.ExitProgram) myIter.next();
               Table.Row oneRow = epTable.newRow();
               // Number and CCSID are boxed as Integer, and registration is shown as Y or N.
               oneRow.setValue(COLUMN_NAMES[0], new Integer(exitPgm.getNumber()));
               oneRow.setValue(COLUMN_NAMES[1], (exitPgm.isRegistered() ? "Y" : "N"));
               oneRow.setValue(COLUMN_NAMES[2], exitPgm.getName());
               oneRow.setValue(COLUMN_NAMES[3], exitPgm.getLibrary());
               oneRow.setValue(COLUMN_NAMES[4], exitPgm.getFormat());
               oneRow.setValue(COLUMN_NAMES[5], new Integer(exitPgm.getCcsid()));
               epTable.addRow(oneRow);
            }

            plugin.getReporter().reportSubStep(epTable.render(12));
         }

         return true;
      }
      catch (Exception e)
      {
         // The table is rendered only after the loop, so a failure partway through reports no
         // rows, only this logged and reported error.
         plugin.getLogger().log( Level.SEVERE, e.getMessage(), e );
         report( plugin, new StringBuffer().append("Unable to check exit program count: ")
               .append(e.getMessage()).toString() );
         return false;
      }
   }
}
