package com.ibm.are.xml.rules.fileattr;

import com.ibm.are.common.Utils;
import com.ibm.are.plugin.Plugin;
import com.ibm.are.xml.rules.NullNodeInfo;
import com.ibm.are.xml.rules.XmlNodeInfo;

import java.util.Map;
import java.util.logging.Level;

/**
 * Passes only when the file length equals the expected size in bytes.
 */
public class FileSizeRule
	extends FileAttributeRule
{
	public static final java.lang.String COPYRIGHT	= //
	    "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1"
	        + " Copyright IBM Corp. 2008, 2009. All rights reserved."
	        + " US Government Users Restricted Rights - Use, duplication"
	        + " or disclosure restricted by GSA ADP Schedule Contract with"
	        + " IBM Corp.";

	/** Size of the file */
	protected long			expectedSize;
	
	
	/**
	 * Create a new file size rule for a specific file
	 * 
	 * @param ruleInfo The Map containing the rule data
	 */
	public FileSizeRule(Map ruleInfo)
	{
		this(new NullNodeInfo(ruleInfo),
			// Required fields
			(String) getRequiredItem(ruleInfo, MAP_ITEM_NAME),
			(String) getRequiredItem(ruleInfo, "size"));
		
		calledFromMapApi = true;
	}
	
	/**
	 * Create a new file size rule for a specific file
	 * 
	 * @param nodeInfo Node info for calling node.
	 * @param theFile The fully qualified path for the file
	 * @param theSize The expected size of the file
	 */
	public FileSizeRule(XmlNodeInfo nodeInfo,
			String theFile, String theSize)
	{
		super(nodeInfo, theFile);
		// Decimal text such as "1024" becomes 1024L. Null or non-numeric text throws
		// NumberFormatException out of the constructor. A negative value is accepted but can never
		// match.
		expectedSize = Long.parseLong(theSize, 10);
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
				// A missing file fails the rule. It is reported only for Map API callers.
				if (calledFromMapApi)
					report(plugin, "File does not exist: " + theFile);
				plugin.getLogger().finer("Skipped rule " +
							Utils.classNameOnly(getClass()) + " because file (" +
							theFile + ") does not exist");
				return false;
			}
			
			// The existence check above matters because File.length returns 0 for a missing file,
			// which would match an expected size of 0.
			long actualSize = theFile.length();
			
			// Verify file size
			if (expectedSize == actualSize)
			{
				plugin.getReporter().reportSubStep("OK: file size is " +
					actualSize + " bytes as expected");
				return true;
			}
			else
			{
				report(plugin, "File " + theFile.getAbsolutePath() + " size is not what is expected")
					.details("Expected size (in bytes): " + expectedSize +
							   "   Actual size (in bytes): " + actualSize);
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
