package com.ibm.are.xml.rules.fileattr;

import com.ibm.are.common.Utils;
import com.ibm.are.plugin.Plugin;
import com.ibm.are.xml.rules.NullNodeInfo;
import com.ibm.are.xml.rules.XmlNodeInfo;

import java.util.Map;
import java.util.logging.Level;

/**
 * A rule about whether a file is empty. "never" needs a nonzero length and "always" needs a zero
 * length. Any other value passes without a check, as long as the file exists.
 */
public class FileEmptyRule
	extends FileAttributeRule
{
	public static final java.lang.String COPYRIGHT	= //
	    "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1"
	        + " Copyright IBM Corp. 2008, 2009. All rights reserved."
	        + " US Government Users Restricted Rights - Use, duplication"
	        + " or disclosure restricted by GSA ADP Schedule Contract with"
	        + " IBM Corp.";

	// Set of attributes for whether the file is empty
	/** Empty: Do not care - Package.xml Value: missing <b>empty</b> attribute or any other value besides requirement to be empty or requirement to not be empty. */
	public static final int	ATTRIBUTE_IGNORE			= -1;
	/** Empty: Never - Package.xml Value: "never" */
	public static final int	ATTRIBUTE_NEVER_EMPTY		= 1;
	/** Empty: Sometimes - treated the same as ignore */
	public static final int	ATTRIBUTE_SOMETIMES_EMPTY	= -1;
	/** Empty: Always - Package.xml Value: "always" */
	public static final int	ATTRIBUTE_ALWAYS_EMPTY		= 3;

	
	/** Whether or not the file is empty */
	protected int			emptyAttr;
	
	
	/**
	 * Create a new file empty rule for a specific file (for the rules Map API)
	 * 
	 * @param ruleInfo The Map containing the rule data
	 */
	public FileEmptyRule(Map ruleInfo)
	{
		// Both the name and the empty items are required. The flag is set after delegating, so it
		// overwrites the false set by FileAttributeRule.
		this(new NullNodeInfo(ruleInfo),
			// Required fields
			(String) getRequiredItem(ruleInfo, MAP_ITEM_NAME),
			(String) getRequiredItem(ruleInfo, "empty"));
		
		calledFromMapApi = true;
	}

	/**
	 * Create a new file empty rule for a specific file
	 * 
	 * @param nodeInfo Node info for calling node.
	 * @param theFile The fully qualified path for the file
	 * @param empty Whether or not the file is empty
	 */
	public FileEmptyRule(XmlNodeInfo nodeInfo, String theFile, String empty)
	{
		super(nodeInfo, theFile);
		// The attribute is parsed once here, so run only compares ints.
		emptyAttr = parseEmptyAttribute(empty);
	}


	/**
	 * Perform the rule against the specified file object.
	 * 
	 * @param plugin the calling plugin
	 * @return true if the rule passes or the empty attribute is ignored,
	 * false otherwise.
	 */
	public boolean run(Plugin plugin)
	{
		try
		{
			// Skip the rule if the file does not exist; this is only reported
			// when called through the rules Map API.
			if (false == theFile.exists())
			{
				// A missing file always fails this rule. Only Map API callers get a report;
				// XML-driven rules leave just a finer log entry.
				if (calledFromMapApi)
					report(plugin, "File does not exist: " + theFile);
				plugin.getLogger().finer("Skipped rule " +
							Utils.classNameOnly(getClass()) + " because file (" + theFile +
							") does not exist");
				return false;
			}

			// Check if empty attribute is "ignore"
			if (emptyAttr == ATTRIBUTE_IGNORE)
				return true;
			
			// IGNORE and SOMETIMES share the value -1, so both have already returned true above.
			switch (emptyAttr)
			{
				// Check if file should never be empty
				case ATTRIBUTE_NEVER_EMPTY:
				{
					// Check if empty or not
					if (theFile.length() != 0)
					{
						plugin.getReporter().reportSubStep("OK: file is not empty");
						return true;
					}
					else
					{
						// Not OK: File expected to be not empty, but is.
						report(plugin, "File " +
									theFile.getAbsolutePath() + " is empty, but it should not be");
						return false;
					}
				}
				
				// Check if empty attribute is "always"
				case ATTRIBUTE_ALWAYS_EMPTY:
				{
					// Check if empty or not
					if (0 == theFile.length())
					{
						plugin.getReporter().reportSubStep("OK: file is empty");
						return true;
					}
					else
					{
						// Not OK: File expected to be empty, but isn't.
						report(plugin, "File " + theFile.getAbsolutePath() +
									" is not empty, but it should be");
						return false;
					}
				}

				// Unsupported option?
				default:
				{
					// Reached only for values other than the three constants, for example set by a
					// subclass. The rule then fails.
					plugin.getReporter().reportError("Unsupported input attribute: " +
							emptyAttr);
					break;
				}
			}
			
			return false;
		}
		catch (Exception e)
		{
			// Any exception, such as a SecurityException from exists or length, is logged,
			// reported as an error, and fails the rule.
			plugin.getLogger().log(Level.WARNING, e.getMessage(), e);
			plugin.getReporter().reportError("Error retrieving information on file " +
					theFile.getAbsolutePath());
			return false;
		}
	}
	
	/**
	 * Return an integer for the corresponding attribute name.
	 * 
	 * @param attr The name of the attribute.
	 * @return The integer version of the attribute.
	 */
	protected int parseEmptyAttribute(String attr)
	{
		// Null and any unknown word map to IGNORE. Matching ignores case, so "NEVER" and "Always"
		// are accepted.
		if (null == attr)
			return ATTRIBUTE_IGNORE;
		
		if (attr.equalsIgnoreCase("never"))
			return ATTRIBUTE_NEVER_EMPTY;
		else if (attr.equalsIgnoreCase("always"))
			return ATTRIBUTE_ALWAYS_EMPTY;
		else
			return ATTRIBUTE_IGNORE;
	}
	
}
