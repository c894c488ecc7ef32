package com.ibm.are.xml.rules.fileattr;

import com.ibm.are.common.Utils;
import com.ibm.are.plugin.Plugin;
import com.ibm.are.xml.rules.NullNodeInfo;
import com.ibm.are.xml.rules.XmlNodeInfo;

import java.util.Date;
import java.util.Map;
import java.util.logging.Level;

/**
 * Passes only when the file's modification time equals the expected value to the millisecond.
 */
public class FileLastModifiedRule
	extends FileAttributeRule
{
	public static final java.lang.String COPYRIGHT	= //
	    "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1"
	        + " Copyright IBM Corp. 2008, 2009. All rights reserved."
	        + " US Government Users Restricted Rights - Use, duplication"
	        + " or disclosure restricted by GSA ADP Schedule Contract with"
	        + " IBM Corp.";

	/** Last modified date */
	protected long			expectedLastModified;
	
	
	/**
	 * Create a new file last modified rule for a specific file
	 * 
	 * @param ruleInfo The Map containing the rule data
	 */
	public FileLastModifiedRule(Map ruleInfo)
	{
		this(new NullNodeInfo(ruleInfo),
			// Required fields
			(String) getRequiredItem(ruleInfo, MAP_ITEM_NAME),
			(String) getRequiredItem(ruleInfo, "lastModified"));
		
		calledFromMapApi = true;
	}
	
	/**
	 * Create a new file last modified rule for a specific file
	 * 
	 * @param nodeInfo Node info for calling node.
	 * @param theFile The fully qualified path for the file
	 * @param expectedLastModified The expected last modified time of the file
	 */
	public FileLastModifiedRule(XmlNodeInfo nodeInfo,
			String theFile, String expectedLastModified)
	{
		super(nodeInfo, theFile);
		// Expects decimal milliseconds since the epoch, as File.lastModified returns. Null or
		// non-numeric text throws NumberFormatException out of the constructor.
		this.expectedLastModified = Long.parseLong(expectedLastModified, 10);
	}


	/**
	 * Perform the rule against the specified file object.
	 * 
	 * @param plugin the calling plugin
	 * @return true if the rule passes, false otherwise.
	 */
	public boolean run(Plugin plugin)
	{
		try
		{
			// Skip the rule if the file does not exist; this is only reported
			// when called through the rules Map API.
			if (false == theFile.exists())
			{
				if (calledFromMapApi)
					report(plugin, "File does not exist: " + theFile);
				plugin.getLogger().finer("Skipped rule " +
							Utils.classNameOnly(getClass()) + " because file (" +
							theFile + ") does not exist");
				return false;
			}
			
			// File.lastModified returns 0 for a missing file, which is why existence is checked
			// first.
			long actualLastModified = theFile.lastModified();
			
			// Verify last modified date
			if (expectedLastModified == actualLastModified)
			{
				plugin.getReporter().reportSubStep("OK: Last modified date " +
					"for file is " + new Date(actualLastModified) + " as expected");
				return true;
			}
			else
			{
				report(plugin, "Last modified date for file " +
						theFile.getAbsolutePath() + " is not what is expected")
					.details("Expected date: " + new Date(expectedLastModified) +
							   "   Actual date: " + new Date(actualLastModified));
				plugin.getLogger().fine("Last modified diff for file " + theFile);
				plugin.getLogger().fine("Expected=" + expectedLastModified +
							" : Actual=" + actualLastModified);
				return false;
			}
		}
		catch (Exception e)
		{
			plugin.getLogger().log(Level.WARNING, e.getMessage(), e);
			plugin.getReporter().reportError("Error retrieving information on file " +
					theFile.getAbsolutePath());
			return false;
		}
	}
}
