/*
 * Checks whether a given port is in use on the IBM i system. It lists network connections through
 * the QtocLstNetCnn API into a temporary user space in QTEMP, then scans each entry's local port.
 * The constructors parse the port number and the expected in-use flag. run() creates the user
 * space, builds the six API parameters, runs the call, and reads the list header and entries back
 * from the user space. It returns true only when the port's presence in the list matches
 * expectedInUse, returns false on any exception, and deletes the user space in a finally block.
 */
package com.ibm.ibmi.are.xml.rules.other;

import com.ibm.are.common.AlignableString;
import com.ibm.are.common.Utils;
import com.ibm.are.platform.impl.IBMi;
import com.ibm.are.plugin.Plugin;
import com.ibm.are.xml.rules.NullNodeInfo;
import com.ibm.are.xml.rules.Rule;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Bin4;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.ProgramParameter;
import com.ibm.as400.access.ServiceProgramCall;
import com.ibm.as400.access.UserSpace;
import com.ibm.ibmi.are.platform.IUtils;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PortUsageIBMiRule extends Rule
{
  public final static String COPYRIGHT = "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 Copyright IBM Corp. 2008, 2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

  /**
   * The port sought in each list entry's local port field, parsed in base 10 by the constructor.
   */
  protected int portNum;
  protected boolean expectedInUse; //if true expect port is in use, if false expect port to be free 

  /**
   * Constructor
   * 
   * @param ruleInfo
   */
  public PortUsageIBMiRule(Map ruleInfo)
  {
    // Takes the number and inUse attributes from the rule map and wraps the map in a NullNodeInfo
    // for the other constructor.
    this(new NullNodeInfo(ruleInfo),
            (String) getRequiredItem(ruleInfo, "number"), //$NON-NLS-1$
            (String) getRequiredItem(ruleInfo, "inUse")); //$NON-NLS-1$
  }

  public PortUsageIBMiRule(XmlNodeInfo nodeInfo, String portNum,
          String expectedInUse)
  {
    super(nodeInfo);

    // For example, "8080" gives 8080, while "8080a" throws NumberFormatException, so the rule is
    // never built.
    this.portNum = Integer.parseInt(portNum, 10);
    this.expectedInUse = Utils.parseBoolean(expectedInUse);
  }

  public boolean run(Plugin plugin)
  {
    final Logger log = plugin.getLogger();
    // Stays true unless the API reports an error or the port's presence disagrees with
    // expectedInUse.
    boolean result = true;

    try
    {
      plugin.getReporter().reportStep(
              "Checking if port " + portNum + " is in use");

      AS400 i5 = IBMi.getAS400();
      UserSpace tempUserSpace = null;
      // QTEMP makes the user space private to the job, and create() is called with replace set to
      // true, so a leftover space of the same name is overwritten.
      String userSpaceName = "/QSYS.LIB/QTEMP.LIB/QAREUSPORT.USRSPC"; //$NON-NLS-1$

      try
      {
        tempUserSpace = new UserSpace(i5, userSpaceName);
        tempUserSpace.setMustUseProgramCall(true);
        tempUserSpace.setMustUseSockets(true);

        // specify an initial size of 64K in the create() call
        tempUserSpace.create(0x10000, true, " ", (byte) 0x00,
                "Created by IBM Application Runtime Expert for i", "*EXCLUDE"); //$NON-NLS-1$

        ProgramParameter[] parms = new ProgramParameter[6];

        AS400Text qualifiedName = new AS400Text(20, 37);
        AS400Text formatName = new AS400Text(8, 37);

        // Converts the IFS path into the 20-character qualified name the API expects; the
        // substring passes exactly 20 characters.
        String qualifiedUserSpace20CharacterName = IUtils.create20CharacterProgramNameAndLibraryName(userSpaceName);

//      process Parm 1, user spaces name
        parms[0] = new ProgramParameter(ProgramParameter.PASS_BY_REFERENCE,
                qualifiedName.toBytes(qualifiedUserSpace20CharacterName.substring(0, 20)));

//      process Parm 2, report format
        parms[1] = new ProgramParameter(ProgramParameter.PASS_BY_REFERENCE,
                formatName.toBytes("NCNN0100"));

//      process Parm 3, qualifier for list: "*ALL" padded to 10 characters,
//      placed at offsets 0 and 10 of a 64-byte buffer
        byte[] listQualifier = new byte[64];
        AS400Text splatAll = new AS400Text(10, 37);
        byte[] splatAllBytes = splatAll.toBytes(new AlignableString("*ALL", 10, AlignableString.LEFT_ALIGN).toString());
        System.arraycopy(splatAllBytes, 0, listQualifier, 0, splatAllBytes.length);
        // The remaining 44 bytes of the buffer stay zero, since new Java arrays are zero-filled.
        System.arraycopy(splatAllBytes, 0, listQualifier, 10, splatAllBytes.length);
        parms[2] = new ProgramParameter(ProgramParameter.PASS_BY_REFERENCE, listQualifier);

//      process Parm 4, length of listQualifier
        parms[3] = new ProgramParameter(ProgramParameter.PASS_BY_REFERENCE, new AS400Bin4().toBytes(listQualifier.length));

//      process Parm 5, format of the list qualifier
        AS400Text qualifierFormatName = new AS400Text(8, 37);
        parms[4] = new ProgramParameter(ProgramParameter.PASS_BY_REFERENCE,
                qualifierFormatName.toBytes("NCLQ0100"));

//      process Parm 6, error code
        parms[5] = new ProgramParameter(ProgramParameter.PASS_BY_REFERENCE,
                16);

        // The returned ServiceProgramCall is run explicitly on the next line; after that, the
        // connection list is in the user space.
        ServiceProgramCall pgmCall = IUtils.runServiceProgram(plugin,
                "/QSYS.LIB/QTOCNETSTS.SRVPGM", "QtocLstNetCnn", parms,
                false);
        pgmCall.run();

        // Parameter 6 is a 16-byte error-code buffer, and any message extracted from it stops the
        // rule before the user space is read.
        byte[] errData = parms[5].getOutputData();

        if ((null != errData) && (errData.length > 0))
        {
          String errMsg = IUtils.extractErrorCode(errData);
          if (errMsg.length() > 0)
          {
            plugin.getReporter().reportError(
                    "API call to retrieve port info failed.  Error was: "
                            + errMsg);
            result = false;
            // Returning here still runs the finally block, so the user space is deleted.
            return result;
          }
        }

        AS400Bin4 bin4 = new AS400Bin4();

        // get info for number of entries and offset to first entry
        byte[] intInputBuffer = new byte[4];
        // The list header fields read here and below are 4-byte binary integers at fixed offsets:
        // offset to the first entry, entry count, and entry size.
        tempUserSpace.read(intInputBuffer, 124); // Offset to list = 7C
        int offsetToList = bin4.toInt(intInputBuffer);

        intInputBuffer = new byte[4];
        tempUserSpace.read(intInputBuffer, 132); //  Count of list entries 
        int numberOfListEntries = bin4.toInt(intInputBuffer);

        log.finer("Number of entries: " + numberOfListEntries);

        intInputBuffer = new byte[4];
        tempUserSpace.read(intInputBuffer, 136); //  Size of each entry 
        int sizeEachEntry = bin4.toInt(intInputBuffer);

        // Checked once, so per-entry log strings are not built when FINEST is off.
        boolean isFinest = log.isLoggable(Level.FINEST);
        boolean foundPort = false;

//        Check the list entries until the sought port is found

        for (int idx = 0; idx < numberOfListEntries; idx++)
        {

          // Entries are laid out back to back; for example, with offsetToList 256 and
          // sizeEachEntry 100, entry 3 starts at 256 + 3*100 = 556, and its local port is read at
          // 600.
          final int startOffset = offsetToList + (idx * sizeEachEntry);

          // Local IP port
          intInputBuffer = new byte[4];
          tempUserSpace.read(intInputBuffer, startOffset + 44); // x'2c'
          int localPortNumber = bin4.toInt(intInputBuffer);

          if (isFinest)
          {
            log.finest("    >> Port: " + localPortNumber);
          }

          if (localPortNumber != portNum)
            continue;

          // The first matching entry decides the outcome, because both branches below break out of
          // the loop.
          foundPort = true;

          if (expectedInUse)
          {
            plugin.getReporter().reportStepDetail(
                    "OK: Port " + portNum
                            + " is currently in use as expected.");
            break;
          }

          // The port was expected to be free, but it is being used
          report(plugin, "Port " + portNum
                  + " was expected to be free, but it is currently in use.");
          result = false;
          break;
        }

//        The port was not found in the list
        if (!foundPort)
        {
          // A list with zero entries also lands here, so the port is treated as free.
          if (expectedInUse)
          {
            report(plugin, "Port " + portNum
                    + " is currently not in use, but it was expected to be.");
            result = false;
          }
          else
          {

            plugin.getReporter().reportStepDetail(
                    "OK: Port " + portNum
                            + " is currently not in use as expected.");
          }
        }
        return result;

      }
      finally
      {
        try
        {
          // Null only if the UserSpace constructor itself threw.
          if (tempUserSpace != null)
          {
            tempUserSpace.delete();
          }
        }
        catch (Exception e)
        {
          // A failed delete is only logged and warned about, so it leaves the rule's result
          // unchanged.
          log.log(Level.SEVERE, e.getMessage(), e);
          plugin.getReporter().reportWarning(
                  "Failed to delete temp user space: " + e.getMessage());
        }
      }
    }
    catch (Exception e)
    {
      // Any exception from creating the user space, calling the API or reading the list makes the
      // rule fail with a reported message.
      plugin.getLogger().log(Level.SEVERE, e.getMessage(), e);

      report(plugin, "Unable to validate if port (" + portNum
              + ") is in use: " + e.getMessage());

      return false;
    }
  }
}
