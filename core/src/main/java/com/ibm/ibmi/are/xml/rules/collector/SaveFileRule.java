/*
 * Runs an IBM i save command (SAVLIB or SAVOBJ writing to a save file) and packages the resulting
 * save file into a zip file. run pulls the library/file name out of the command, clears or creates
 * that save file, and runs the command through CommandCall. It then streams the save file from its
 * QSYS path into a zip entry. The zip comes from the constructor or, when that is null, from the
 * collector service. The deleteSAVF flag carries the packaging outcome from run to a later cleanup
 * call, so cleanup removes the save file only after a successful run.
 */
package com.ibm.ibmi.are.xml.rules.collector;

import com.ibm.are.common.EntryAlreadyExistsException;
import com.ibm.are.common.VirtualZipFile;
import com.ibm.are.core.AreCore;
import com.ibm.are.core.ElementManager;
import com.ibm.are.platform.Platform;
import com.ibm.are.platform.impl.IBMi;
import com.ibm.are.plugin.Plugin;
import com.ibm.are.plugin.ResourceCollector;
import com.ibm.are.service.ResourceCollectorService;
import com.ibm.are.xml.rules.Cleanup;
import com.ibm.are.xml.rules.Rule;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.CommandCall;
import com.ibm.as400.access.IFSFileInputStream;
import com.ibm.as400.access.QSYSObjectPathName;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SaveFileRule extends Rule implements Cleanup
{
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5770-SS1 Copyright IBM Corp. 2011, 2011. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	/**
	 * The full save command, used both to run the save and to work out the save file name again
	 * whenever it is needed.
	 */
	protected String commandString;       // command string
	/**
	 * Becomes true only once the save file was packaged into a zip file. Otherwise cleanup leaves
	 * the save file on the system.
	 */
	protected boolean deleteSAVF = false;
	/**
	 * May be null; getVirtualZipFile then falls back to the collector service's zip.
	 */
	protected VirtualZipFile zipFile;

	public SaveFileRule (XmlNodeInfo nodeInfo, String commandString, VirtualZipFile zipFile)
	{
		super (nodeInfo);
		this.commandString = commandString;
		this.zipFile = zipFile;
	}

	public boolean run (Plugin plugin)
	{
		try
		{
			// Null means the command is not SAVLIB/SAVOBJ, lacks DEV(*SAVF), or has no closed
			// SAVF(...) parameter; in that case nothing is run.
			String saveFileName = getSaveFileNameFromCommand (commandString);
			if (null == saveFileName)
			{
				report (plugin, "The save command is not supported, or not valid: " + commandString);
				return false;
			}

			plugin.getReporter ().reportSubStep ("Processing save command: " + commandString);

			// The save file must exist and be empty before the save writes into it; if CLRSAVF or
			// CRTSAVF fails, the rule stops with false.
			if (!prepareSaveFile (plugin, saveFileName))
				return false;

			// Packaging is attempted only after a successful save, so deleteSAVF stays false when
			// the save fails.
			boolean result = runCommand (plugin, commandString);
			if (!result)
				report (plugin, "Save command failed!");
			else
				result = tryPackagingIntoZip (plugin);

			return result;
		}
		catch (Exception e)
		{
			plugin.getLogger ().log (Level.SEVERE, e.getMessage (), e);
			report (plugin, "Unable to create save file due to exception: " + e.getMessage ());
			return false;
		}
	}

	private boolean prepareSaveFile (Plugin plugin, String saveFileName) throws Exception
	{
		// Clear the save file if it already exists, otherwise create it.
		File ifsFile = new File (getSaveFileIFSName ());
		String cmd;

		// An existing save file is cleared rather than recreated.
		if (ifsFile.exists ())
		{
			cmd = "QSYS/CLRSAVF FILE(";
		}
		else
		{
			cmd = "QSYS/CRTSAVF FILE(";
		}
		// For example, saveFileName "MYLIB/MYSAVF" with no existing file gives "QSYS/CRTSAVF
		// FILE(MYLIB/MYSAVF)".
		cmd += saveFileName + ")";

		boolean ret = runCommand (plugin, cmd);
		if (ret)
		{
			// Set file authority for save file.
			Platform.current ().fileSystem ().setFileAuthority (ifsFile, "!@#$%^&*()__ANYUSER__!@#$%^&*()", "NONE");
		}
		return ret;
	}

	private String getSaveFileIFSName ()
	{
		// command should be in SAVX {parameters} SAVF(LIB/FILE) form.
		String saveFileName = getSaveFileNameFromCommand (commandString);

		// Limit 3 means a name with two or more slashes yields three parts and is rejected below.
		// For example, "A/B/C/D" gives ["A","B","C/D"].
		String[] libAndFile = saveFileName.split ("/", 3);

		if (libAndFile.length != 2)
			return null;

		// Builds the IFS form of the library object path, such as /QSYS.LIB/MYLIB.LIB/MYSAVF.FILE.
		QSYSObjectPathName qpn = new QSYSObjectPathName (libAndFile[0], libAndFile[1], "FILE");
		return qpn.getPath ();
	}

	private boolean runCommand (Plugin plugin, String commandStr) throws Exception
	{
		plugin.getLogger ().info ("Executing command: " + commandStr);

		CommandCall command = new CommandCall (IBMi.getAS400 ());
		boolean success = command.run (commandStr);

		// Job messages are logged at SEVERE when the command failed and at FINE otherwise.
		logMessages (command.getMessageList (), plugin.getLogger (), !success);

		if (false == success)
		{
			report (plugin, "Run command failed. Command=" + commandStr);
		}

		return success;
	}

	public static String getSaveFileNameFromCommand (String commandString)
	{
		// command should be in SAVX {parameters} SAVF(LIB/FILE) form.
		commandString = commandString.trim ().toUpperCase (Locale.US);

		if (!commandString.startsWith ("SAVLIB ") && !commandString.startsWith ("SAVOBJ "))
			return null;

		// Keys include a leading space, so parameters must be separated by spaces. For example,
		// "savlib lib(x) dev(*savf) savf(mylib/mysavf)" yields "MYLIB/MYSAVF".
		if (commandString.indexOf (" DEV(*SAVF)") < 0)
			return null;

		String SAVF_KEY = " SAVF(";
		int start = commandString.indexOf (SAVF_KEY);
		if (start < 0)
			return null;

		// The first ")" after "SAVF(" ends the value.
		int end = commandString.indexOf (")", start + SAVF_KEY.length ());
		if (end < 0)
			return null;

		return commandString.substring (start + SAVF_KEY.length (), end).trim ();
	}

	private boolean tryPackagingIntoZip (Plugin plugin)
	{
		boolean ret = true;

		VirtualZipFile zipFile = getVirtualZipFile ();
		String ifsPath = getSaveFileIFSName ();
		// For example, the entry "MYLIB/MYSAVF.SAVF", which is then given the collector namespace
		// prefix.
		String shortName = getSaveFileNameFromCommand (commandString) + ".SAVF";

		if (zipFile != null)
		{
			IFSFileInputStream in = null;
			try
			{
				in = new IFSFileInputStream (IBMi.getAS400 (), ifsPath);

				// A false result and a duplicate entry name are both reported as packaging
				// failures.
				ret = zipFile.addEntry (ResourceCollector.NAMESPACE_PREFIX + shortName, in);

				if (!ret)
				{
					report (plugin, "Fail packaging save file into zip file.");
				}
			}
			catch (EntryAlreadyExistsException e)
			{
				plugin.getLogger ().severe ("Error adding SAVF. Another SAVF with the same name already exists. SAVF=" + shortName + ". Recovery: set a different name for the SAVF.");
				ret = false;
				report (plugin, "Fail packaging save file into zip file.");
			}
			catch (Exception e)
			{
				e.printStackTrace ();
				plugin.getLogger ().log (Level.SEVERE, "Error adding save file into zip file", e);
				ret = false;
				report (plugin, "Fail packaging save file into zip file.");
			}
			finally
			{
				if (in != null)
				{
					try
					{
						in.close ();
					}
					catch (IOException e)
					{
					}
				}
			}
			// This is set only when the add succeeded, so an unpackaged save file is kept by
			// cleanup.
			deleteSAVF = ret;
		}
		else
		{
			// With no zip, ret stays true and deleteSAVF stays false, so cleanup keeps the save
			// file.
			plugin.getLogger ().info ("No zip file specified, and not in collector mode. Save file will be kept.");
		}

		return ret;
	}

	// Implement the Cleanup interface.
	public void cleanup (Plugin plugin)
	{
		// Deletion uses java.io.File on the IFS path; a failed delete is only logged as a warning
		// and never thrown.
		if (deleteSAVF)
		{
			String ifsPath = getSaveFileIFSName ();
			File file = new File (ifsPath);

			try
			{
				if (!file.delete ())
				{
					plugin.getLogger ().log (Level.WARNING, "Fail deleting temp file: " + file.getAbsolutePath ());
				}
			}
			catch (Exception e)
			{
				plugin.getLogger ().log (Level.WARNING, e.getMessage (), e);
			}
		}
	}

	private VirtualZipFile getVirtualZipFile ()
	{
		if (zipFile != null)
		{
			return zipFile;
		}
		else
		{
			// Use the zip file of the ARE collector service.
			ElementManager elementMgr = AreCore.get ().elementManager ();
			// The service is found by its class name; a null zip from it is handled by
			// tryPackagingIntoZip as "no zip".
			ResourceCollectorService zipService = (ResourceCollectorService) elementMgr.findService (ResourceCollectorService.class.getName ());
			return zipService.getZipFile ();
		}
	}

	public static void logMessages (AS400Message[] msgList, Logger log, boolean important)
	{
		Level level = important ? Level.SEVERE : Level.FINE;
		log.log (level, "There are a total of " + msgList.length + " messages");
		for (int idx = 0; idx < msgList.length; idx++)
		{
			log.log (level, "    " + msgList[idx].getID () + " : " + msgList[idx].getText ());
		}
	}
}
