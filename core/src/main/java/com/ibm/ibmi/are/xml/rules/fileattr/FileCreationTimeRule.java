/*
 * Checks that an IFS file's creation time equals an expected value in milliseconds since the
 * epoch. The file comes from getIfsFile and its creation time from IFSFile.created. Only an exact
 * match passes, and results are shown as Date text.
 */
package com.ibm.ibmi.are.xml.rules.fileattr;

import com.ibm.are.plugin.Plugin;
import com.ibm.are.xml.rules.NullNodeInfo;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.as400.access.IFSFile;

import java.util.Date;
import java.util.Map;
import java.util.logging.Level;

/**
 *  Verifies the creation time of an IFS file.
 */
public class FileCreationTimeRule
   extends IBMiFileAttributeRule
{
   public static final String COPYRIGHT =
      "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 " +
      "Copyright IBM Corp. 2008, 2009. All rights reserved. " +
      "US Government Users Restricted Rights - Use, duplication or disclosure " +
      "restricted by GSA ADP Schedule Contract with IBM Corp.";

   protected long expectedCreationTime;

   /**
    * Takes the path from the required "name" entry and the expected time from the required
    * "creationTime" entry. The flag set below makes a missing file fail with a report instead of
    * being skipped.
    */
   public FileCreationTimeRule(Map ruleInfo)
   {
      this( new NullNodeInfo( ruleInfo ),
         (String) getRequiredItem( ruleInfo, "name" ),
         (String) getRequiredItem( ruleInfo, "creationTime" ));

      // Let the superclass know that this rule was constructed via the Map-based API
      calledFromMapApi = true;
   }

   public FileCreationTimeRule(XmlNodeInfo nodeInfo, String theFile, String expectedCreationTime)
   {
      super( nodeInfo, theFile );
      // The expected time must be a decimal count of milliseconds; other text throws
      // NumberFormatException from the constructor.
      this.expectedCreationTime = Long.parseLong(expectedCreationTime, 10);
   }

   public boolean run( Plugin plugin )
   {
      IFSFile ifsFile = getIfsFile( plugin );
      // getIfsFile has already reported or logged why no file is available, so this only returns
      // false.
      if (null == ifsFile)
         return false;

      try {
         long actualCreationTime = ifsFile.created( );

         // Equality is exact to the millisecond, while the messages print Date text only to the
         // second: expected 1000 and actual 1500 fail even though both print the same time.
         if (this.expectedCreationTime == actualCreationTime) {
            plugin.getReporter().reportSubStep(
                  new StringBuffer()
                        .append("OK: Creation date for file is ")
                        .append(new Date(actualCreationTime)).toString());
            return true;
         }

         report( plugin,
                    new StringBuffer()
                       .append("Creation date for file ")
                       .append(ifsFile.getAbsolutePath())
                       .append(" is not what is expected").toString() )
                       .details(
                           new StringBuffer()
                              .append("Expected date: ")
                              .append(new Date(this.expectedCreationTime))
                              .append("   Actual date: ")
                              .append(new Date(actualCreationTime)).toString() );
         return false;
      }
      catch (Exception e) {
         plugin.getLogger().log(Level.WARNING, e.getMessage(), e);
         plugin.getReporter().reportError(
               new StringBuffer()
                     .append("Error retrieving information on file ")
                     .append(ifsFile.getAbsolutePath()).toString());
         return false;
      }
   }
}
