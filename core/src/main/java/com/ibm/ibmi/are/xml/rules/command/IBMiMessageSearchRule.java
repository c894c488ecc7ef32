package com.ibm.ibmi.are.xml.rules.command;

import com.ibm.are.common.InvalidObjectStateException;
import com.ibm.are.common.StringList;
import com.ibm.are.plugin.Plugin;
import com.ibm.are.xml.check.Check;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.are.xml.rules.command.CommandRunRule;
import com.ibm.are.xml.rules.command.SearchRule;
import com.ibm.ibmi.are.platform.IBMiCommandRunner;

import java.util.Map;
import java.util.logging.Level;

/**
 * Checks the message text produced by a command run. The rule passes as soon as any single message
 * line satisfies the check.
 */
public class IBMiMessageSearchRule extends SearchRule
{
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5770-SS1 Copyright IBM Corp. 2011, 2011. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	public static final String MESSAGE_OUTPUT = "message";
	public static final String MESSAGES_OUTPUT = "messages";

	/**
	 * Constructor.
	 * @param ruleInfo Rule creation info
	 */
	public IBMiMessageSearchRule (Map ruleInfo)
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
	public IBMiMessageSearchRule (XmlNodeInfo nodeInfo, Check checkOperation, CommandRunRule commandRule, String source)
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
		// This is matched case-insensitively, and "message" and "messages" both search the same
		// list. The throw happens outside the try, so it is not turned into a reported error.
		if (!searchSource.equalsIgnoreCase (MESSAGE_OUTPUT) && !searchSource.equalsIgnoreCase (MESSAGES_OUTPUT))
		{
			throw new InvalidObjectStateException ("Unrecognized search source: " + searchSource);
		}

		// Loop through message list to search content.  Expected that content of search will match at least ONE message text line.
		try
		{
			// The command rule's runner must be an IBMiCommandRunner. Any other runner fails the
			// cast, which the catch below reports as a processing error.
			IBMiCommandRunner ibmiRunner = (IBMiCommandRunner) commandRule.getCommandRunner ();

			String[] msgList = ibmiRunner.getMessageList ();

			// A null list fails the rule here. An empty list falls through to the no-match report
			// with nothing to show.
			if (null == msgList)
			{
				report (plugin, "There are no message list to search - unable to attempt searching for " + checkOperation.formattedExpectedValue ());
				return false;
			}

			StringList allMsgOutput = new StringList ();

			for (int idx = 0; idx < msgList.length; idx++)
			{
				String oneLine = msgList[idx];

				// Be lenient when searching: any line that matches will stop the search.
				if (oneLine != null && checkOperation.apply (oneLine))
				{
					plugin.getReporter ().reportStepDetail ("OK: The one line content of message " + checkOperation.getOkDescription () + " value " + checkOperation.formattedExpectedValue ());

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

			// No line in the message list matched.
			report (plugin, "Problem found searching the message list contents for command: " + commandRule.getCommand ()).details ("Expected the message contents to " + checkOperation.getProblemDescription () + " value " + checkOperation.formattedExpectedValue ()).details ("Actual value for the message contents is " + Check.formatValue (valueToReport));

			return false;
		}
		catch (Exception e)
		{
			// A null commandRule surfaces as an exception from the getCommandRunner call and is
			// reported here.
			if (null == commandRule)
			{
				plugin.getLogger ().warning ("Unable to search message output due to a NULL command rule object");
				plugin.getReporter ().reportError ("Command to run not found - unable to search message output");
			}
			else
			{
				plugin.getLogger ().log (Level.WARNING, "Error while processing message output for command: " + commandRule.getCommand (), e);
				plugin.getReporter ().reportError ("Error while processing message output for command: " + commandRule.getCommand ());
			}
		}

		// An error occurred, bail out
		return false;
	}
}
