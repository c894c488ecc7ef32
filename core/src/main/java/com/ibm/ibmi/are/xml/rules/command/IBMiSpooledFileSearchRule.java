package com.ibm.ibmi.are.xml.rules.command;

import com.ibm.are.common.InvalidObjectStateException;
import com.ibm.are.common.StringList;
import com.ibm.are.plugin.Plugin;
import com.ibm.are.xml.check.Check;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.are.xml.rules.command.CommandRunRule;
import com.ibm.are.xml.rules.command.SearchRule;
import com.ibm.as400.access.SpooledFile;
import com.ibm.ibmi.are.platform.IBMiCommandRunner;

import java.util.Map;
import java.util.logging.Level;

/**
 * Checks the text of a spooled file produced by a command run. The rule passes as soon as any
 * single line satisfies the check.
 */
public class IBMiSpooledFileSearchRule extends SearchRule
{
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5770-SS1 Copyright IBM Corp. 2011, 2011. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	public static final String SPOOLED_FILE_OUTPUT = "spooledFile";

	/**
	 * Constructor.
	 * 
	 * @param ruleInfo Rule creation info
	 */
	public IBMiSpooledFileSearchRule (Map ruleInfo)
	{
		super (ruleInfo);
	}

	/**
	 * Constructor.
	 * @param nodeInfo Metadata about the XML source document.
	 * @param checkOperation The check to perform.
	 * @param commandRule The command rule containing the results.
	 * @param source Which source within the commandRule to search.
	 */
	public IBMiSpooledFileSearchRule (XmlNodeInfo nodeInfo, Check checkOperation, CommandRunRule commandRule, String source)
	{
		super (nodeInfo, checkOperation, commandRule, source);
	}

	/**
	 * Run the rule.
	 *
	 * @param plugin The plugin that will provide all the interfaces this rule needs to run.
	 */
	public boolean run (Plugin plugin)
	{
		// Only "spooledFile" is accepted, in any letter case. The throw happens outside the try,
		// so it is not turned into a reported error.
		if (!searchSource.equalsIgnoreCase (SPOOLED_FILE_OUTPUT))
		{
			throw new InvalidObjectStateException ("Unrecognized search source: " + searchSource);
		}

		// Loop through spooled file content to search content.  Expected that content of search will match at least ONE spooled file line.
		try
		{
			// The command rule's runner must be an IBMiCommandRunner. Any other runner fails the
			// cast, which the catch below reports as a processing error.
			IBMiCommandRunner ibmiRunner = (IBMiCommandRunner) commandRule.getCommandRunner ();

			SpooledFile[] sfs = ibmiRunner.getSpooledFileList ();

			// A null array and an empty array both fail the rule without searching.
			if (sfs == null || sfs.length == 0)
			{
				report (plugin, "There are no spooled file to search - unable to attempt searching for " + checkOperation.formattedExpectedValue ());
				return false;
			}

			// Only the first spooled file is searched.
			String[] spooledFileContent = ibmiRunner.readSpooledFile (sfs[0]);

			// A spooled file whose content could not be read fails the rule the same way as having
			// none.
			if (null == spooledFileContent)
			{
				report (plugin, "There are no spooled file to search - unable to attempt searching for " + checkOperation.formattedExpectedValue ());
				return false;
			}

			StringList allMsgOutput = new StringList ();

			for (int idx = 0; idx < spooledFileContent.length; idx++)
			{
				String oneLine = spooledFileContent[idx];

				// Be lenient when searching: any line that matches will stop the search.
				if (oneLine != null && checkOperation.apply (oneLine))
				{
					plugin.getReporter ().reportStepDetail ("OK: The one line content of spooled file " + checkOperation.getOkDescription () + " value " + checkOperation.formattedExpectedValue ());

					// No need to do anything else, bail out of this loop.
					return true;
				}

				// Null lines skip the check but are still kept for the report.
				allMsgOutput.addLast (oneLine);
			}

			// If the report is too long, keep only the first maxLen lines.
			int maxLen = this.getMaxOutputLength ();
			StringList valueToReport;
			// For example, with maxLen 100 and 150 lines, the report holds the first 100 lines
			// plus a marker line at each end.
			if (allMsgOutput.size () > maxLen)
			{
				valueToReport = new StringList (allMsgOutput.subList (0, maxLen));
				valueToReport.addFirst (">>>>>>  Output trucated because its length exceeds the maximum (" + maxLen + ") lines allowed <<<<<<");
				valueToReport.addLast (">>>>>>  Output trucated because its length exceeds the maximum (" + maxLen + ") lines allowed <<<<<<");
			}
			else
			{
				valueToReport = allMsgOutput;
			}

			// No line in the spooled file matched.
			report (plugin, "Problem found searching the spooled file contents for command: " + commandRule.getCommand ()).details ("Expected the spooled file contents to " + checkOperation.getProblemDescription () + " value " + checkOperation.formattedExpectedValue ()).details ("Actual value for the spooled file contents is "
					+ Check.formatValue (valueToReport));

			return false;
		}
		catch (Exception e)
		{
			// A null commandRule surfaces as an exception from the getCommandRunner call and is
			// reported here.
			if (null == commandRule)
			{
				plugin.getLogger ().warning ("Unable to search spooled file contents due to a NULL command rule object");
				plugin.getReporter ().reportError ("Command to run not found - unable to search spooled files output");
			}
			else
			{
				plugin.getLogger ().log (Level.WARNING, "Error while processing spooled file output for command: " + commandRule.getCommand (), e);
				plugin.getReporter ().reportError ("Error while processing spooled file output for command: " + commandRule.getCommand ());
			}
		}

		// An error occurred, bail out
		return false;
	}
}
