/*
 * Checks that an IFS file has an expected CCSID. Both constructors end with a parsed expected
 * value. run gets the file through getIfsFile, reads its CCSID, queries FileAttributes when that
 * value is -1, and compares the two. A match is reported as an OK sub-step and returns true; a
 * mismatch, a missing file or an error returns false.
 */
package com.ibm.ibmi.are.xml.rules.fileattr;

import com.ibm.are.platform.impl.IBMi;
import com.ibm.are.plugin.Plugin;
import com.ibm.are.xml.rules.NullNodeInfo;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.as400.access.FileAttributes;
import com.ibm.as400.access.IFSFile;

import java.util.Map;
import java.util.logging.Level;

/**
 *  Verifies the CCSID of an IFS file.
 */
public class FileCcsidRule
   extends IBMiFileAttributeRule
{
   public static final String COPYRIGHT =
      "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 " +
      "Copyright IBM Corp. 2008, 2009. All rights reserved. " +
      "US Government Users Restricted Rights - Use, duplication or disclosure " +
      "restricted by GSA ADP Schedule Contract with IBM Corp.";

   protected long expectedCcsid;

   /**
    * Builds the rule from a map whose "name" and "ccsid" entries are required. Setting
    * calledFromMapApi makes getIfsFile report a missing file as a failure rather than skipping the
    * rule.
    */
   public FileCcsidRule(Map ruleInfo)
   {
      this( new NullNodeInfo( ruleInfo ),
         (String) getRequiredItem( ruleInfo, "name" ),
         (String) getRequiredItem( ruleInfo, "ccsid" ));

      // Let the superclass know that this rule was constructed via the Map-based API
      calledFromMapApi = true;
   }

   public FileCcsidRule(XmlNodeInfo nodeInfo, String theFile, String theCcsid)
   {
      super( nodeInfo, theFile );
      // The CCSID is parsed as a decimal long, and bad text throws NumberFormatException from the
      // constructor.
      this.expectedCcsid = Long.parseLong(theCcsid, 10);
   }

   public boolean run( Plugin plugin )
   {
      IFSFile ifsFile = getIfsFile( plugin );
      // A null file means getIfsFile has already reported an error, reported the missing file, or
      // logged a skip, and in each case this rule fails.
      if (null == ifsFile)
         return false;

      try {
         // When getCCSID cannot tell the CCSID (-1), fall back to a remote attributes call
         int actualCcsid = ifsFile.getCCSID();
         if (actualCcsid == -1)
         {
            FileAttributes fileAttr = new FileAttributes( IBMi.getAS400(), ifsFile.getAbsolutePath(), false );
            actualCcsid = fileAttr.getCcsid();
         }

         // The int CCSID is widened to long for this comparison; for example, expected "1208" with
         // an actual 1208 passes with "OK: File CCSID is 1208".
         if (this.expectedCcsid == actualCcsid) {
            plugin.getReporter().reportSubStep(
                  new StringBuffer()
                        .append("OK: File CCSID is ")
                        .append(actualCcsid).toString());
            return true;
         }

         report( plugin,
                    new StringBuffer()
                       .append("File ")
                       .append(ifsFile.getAbsolutePath())
                       .append(" CCSID is not what is expected").toString() )
                       .details(
                           new StringBuffer()
                              .append("Expected CCSID: ")
                              .append(this.expectedCcsid)
                              .append("   Actual CCSID: ")
                              .append(actualCcsid).toString() );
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
