package com.ibm.are.xml.rules;

import com.ibm.are.plugin.Plugin;
import com.ibm.are.report.RuleReporter;

import java.util.Iterator;

/**
 * This class defines a basic "AND" rule.  It is used to wrap a list of rules.
 * The rules will be run in the order they were declared.  If any of the wrapped
 * rules fail, then the this condition rule will be considered to have failed.
 * If all of the wrapped rules succeed, then the rule is considered to have
 * succeeded.
 * 
 * After all the rules have been run, a set of reports and actions can be run if
 * the condition matches.  The "true" reports and actions will be run if the condition
 * succeeds.  The "false" reports and actions will be run if the condition fails.  Reports
 * are used to give details for the condition that succeeded/failed.  Actions are
 * used to bypass the problem if possible.
 * 
 * Important: like other rules, this one will not rollback actions if the condition fails.
 * If appropriate, the actions should be defined such that a rollback is not needed.
 */
public class AndRule extends RuleGroup
{
public final static String COPYRIGHT = "Licensed Materials - Property of Acme Systems, 5770-SS1 Copyright Acme Systems 2011, 2011. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Systems.";

	/**
	 * Constructor to define this rule with the configuration-specific information 
	 * required.  The configuration-specific information is typically extracted from the
	 * received XML document (by the factory creator) and passed to the constructor for use 
	 * during rule processing.
	 * @param nodeInfo the information about the configuration-specific input associated 
	 * with this rule.
	 * @param description the optional description for this rule.  This item is not 
	 * required, but can be useful when troubleshooting.  If no description is provided,
	 * then a default description can be set up instead.
	 */
	public AndRule(XmlNodeInfo nodeInfo, String description)
	{
		super(nodeInfo, description);
	}

	protected boolean runRules(Plugin plugin, Plugin facade, RuleReporter ruleReporter)
	{
		// Starts false, so an empty rule list counts as a failure and takes the failure branch.
		boolean result = false;

		for (Iterator myIter = ruleList.listIterator(); myIter.hasNext();)
		{
			Rule oneRule = (Rule)myIter.next();
			// Wrapped rules run against the facade, whose reporter is the RuleReporter from
			// RuleGroup.run(). The first failure stops the loop, and later rules never run.
			if (false == oneRule.run(facade))
			{
				result = false;
				break;
			}
			else
			{
				result = true;
			}
		}

		if (!result)
		{
			// On failure, the collected items are replayed against the real plugin in order. The
			// replay stops right after the first ReportRule, so anything collected after it is not
			// run.
			for (Iterator myIter = (Iterator)ruleReporter.getContents(); myIter.hasNext();)
			{
				Rule oneRule = (Rule)myIter.next();
				oneRule.run(plugin);
				if (oneRule instanceof ReportRule)
				{
					break;
				}
			}
		}
		else
		{
			// On success, every collected item is replayed against the real plugin, with no
			// filtering.
			for (Iterator myIter = (Iterator)ruleReporter.getContents(); myIter.hasNext();)
			{
				Rule oneRule = (Rule)myIter.next();
				oneRule.run(plugin);
			}
		}
		
		return result;
	}
}
