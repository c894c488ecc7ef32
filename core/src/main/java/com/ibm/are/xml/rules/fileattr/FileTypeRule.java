package com.ibm.are.xml.rules.fileattr;

import com.ibm.are.common.Utils;
import com.ibm.are.platform.FileTypes;
import com.ibm.are.platform.Platform;
import com.ibm.are.plugin.Plugin;
import com.ibm.are.xml.rules.NullNodeInfo;
import com.ibm.are.xml.rules.XmlNodeInfo;

import java.util.Map;
import java.util.logging.Level;

/**
 * Passes when the platform's detected type of the file equals the expected FileTypes value.
 */
public class FileTypeRule
	extends FileAttributeRule
{
	public static final java.lang.String COPYRIGHT	= //
	    "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1"
	        + " Copyright IBM Corp. 2008, 2009. All rights reserved."
	        + " US Government Users Restricted Rights - Use, duplication"
	        + " or disclosure restricted by GSA ADP Schedule Contract with"
	        + " IBM Corp.";
	
	/** The expected file type */
	protected FileTypes		expectedType;


	/**
	 * Create a new file type rule for a specific file
	 * 
	 * @param ruleInfo The Map containing the rule data
	 */
	public FileTypeRule(Map ruleInfo)
	{
		// Calls super directly instead of delegating, because the type text has to go through the
		// platform type identifier first. The flag is set last, after the base constructor has
		// cleared it.
		super(new NullNodeInfo(ruleInfo),
			// Required fields
			(String) getRequiredItem(ruleInfo, MAP_ITEM_NAME));
		
		String theType = (String) getRequiredItem(ruleInfo, "type");
		// The same platform conversion is used for the "type" attribute of XML nodes, so Map and
		// XML rules compare alike.
		expectedType = Platform.current().fileSystem().fileTypeIdentifier().fromString(theType);
		
		calledFromMapApi = true;
	}
	
	/**
	 * Create a new file type rule for a specific file
	 * 
	 * @param nodeInfo Node info for calling node.
	 * @param theFile The fully qualified path for the file
	 * @param expectedType The file type that the file is expected to be
	 */
	public FileTypeRule(XmlNodeInfo nodeInfo,
			String theFile, FileTypes expectedType)
	{
		super(nodeInfo, theFile);
		this.expectedType = expectedType;
	}
	
	
	/**
	 * Get the expected file type.
	 * @return the expected file type.
	 */
	public FileTypes getExpectedType()
	{
		return expectedType;
	}
	
	/**
	 * Set the expected file type.
	 * @param type The new expected file type
	 */
	public void setExpectedType(FileTypes type)
	{
		// Affects later runs. A null type makes run throw, which is reported as an error.
		expectedType = type;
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
			
			// The actual type comes from the path on the current platform, so the same file can
			// yield different types on different platforms.
			FileTypes actualType =
				Platform.current().fileSystem().
					fileTypeIdentifier().fromPath(theFile);
			
			// Verify file type
			if (expectedType.equals(actualType))
			{
				plugin.getReporter().reportSubStep("OK: file is a " +
					expectedType.toString() + " as expected");
				return true;
			}
			else
			{
				report(plugin, "File " + theFile.getAbsolutePath() + " is not the expected type")
					.details("Expected: " + expectedType.toString() +
							   " - Actual: " + actualType.toString());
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
