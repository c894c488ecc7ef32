/*
 * Checks that an exit point has exactly the expected number of exit programs, and reports the
 * outcome through the plugin's reporter. The expected count is parsed once, at construction, and
 * run compares it with the count from the exit point information. Only an exact match returns
 * true. On a mismatch, run also builds an ExitProgramListRule over the same node and exit point
 * information, so the report lists the programs that are actually there.
 */
package com.ibm.ibmi.are.xml.rules.exitpoint;

import com.ibm.are.plugin.Plugin;
import com.ibm.are.xml.rules.Rule;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.ibmi.are.plugin.support.ExitPointInfo;

import java.util.logging.Level;

/**
 *  Verifies that an IBM i exit point has the expected number of exit programs.
 */
public class ExitProgramCountRule
   extends Rule
{
   public static final String COPYRIGHT =
      "Licensed Materials - Property of IBM 5722-SS1, 5761-SS1 " +
      "Copyright IBM Corp. 2008, 2009. All rights reserved. " +
      "US Government Users Restricted Rights - Use, duplication or disclosure " +
      "restricted by GSA ADP Schedule Contract with IBM Corp.";

   protected ExitPointInfo exitInfo;
   protected int expectedProgramCount;

   public ExitProgramCountRule( XmlNodeInfo nodeInfo, ExitPointInfo exitInfo, String expectedCount )
   {
      super( nodeInfo );
      this.exitInfo = exitInfo;
      // Integer.parseInt throws NumberFormatException for null or non-numeric text, and it does so
      // here in the constructor, outside run's error handling.
      this.expectedProgramCount = Integer.parseInt( expectedCount );
   }

   public boolean run( Plugin plugin )
   {
      try
      {
         // A null exitInfo is reported as a failure and returns false.
         if (null == exitInfo)
         {
            report( plugin, "Unable to check exit program count for exit point - exit program information could not be retrieved" );
            return false;
         }
         else
         {
            int actualProgramCount = exitInfo.numberOfPrograms();
            if (this.expectedProgramCount == actualProgramCount)
            {
               plugin.getReporter().reportStepDetail(
                  new StringBuffer()
                  .append("OK: Exit point has ")
                  .append(actualProgramCount)
                  .append(" exit programs as expected" ).toString() );
            }
            else
            {
               // Example: expected "3" with two programs present reports both counts as details,
               // then lists the two programs and returns false.
               report( plugin,
                  new StringBuffer()
                  .append("Exit point ")
                  .append(exitInfo.getName())
                  .append(" does not have the expected number of exit programs").toString() )
                  .details(
                     new StringBuffer()
                     .append("Expected number of exit programs was ")
                     .append(this.expectedProgramCount).toString() )
                  .details(
                     new StringBuffer()
                     .append("Actual number of exit programs is ")
                     .append(actualProgramCount).toString() );

               // Also report details about the actual exit programs
               ExitProgramListRule listRule = new ExitProgramListRule( this.nodeInfo, this.exitInfo );
               // The list rule's own result is ignored, so this rule fails on the count mismatch
               // even when the listing succeeds.
               listRule.run( plugin );
               return false;
            }

            return true;
         }
      }
      catch (Exception e)
      {
         // Any exception, including one from numberOfPrograms or from the list rule, is logged as
         // severe and reported, and the check fails.
         plugin.getLogger().log( Level.SEVERE, e.getMessage(), e );
         report( plugin, new StringBuffer().append("Unable to check exit program count: ")
               .append(e.getMessage()).toString() );
         return false;
      }
   }
}
