package com.ibm.are.xml.rules;

import com.ibm.are.plugin.Plugin;
import com.ibm.are.report.ProblemContext;
import com.ibm.are.report.RuleReporter;

import java.util.Iterator;

/**
 * This class defines a basic "OR" rule.  It is used to wrap a list of rules.
 * The rules will be run in the order they were declared until the condition
 * matches.  If the condition matches, then the processing is considered to 
 * have succeeded.  If all the rules run with no condition matching then the 
 * processing is considered to have failed.  When no condition matches, a 
 * message will be issued denoting that the rule failed as well as all the "false"
 * reports will be issued.
 * 
 * Important: like other rules, this one will not rollback actions if the condition fails.
 * If appropriate, the actions should be defined such that a rollback is not needed.
 */
public class OrRule extends RuleGroup
{
public final static String COPYRIGHT = "Licensed Materials - Property of Acme Systems, 5770-SS1 Copyright Acme Systems 2011, 2011. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Systems.";
	protected String problemText;
	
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
	public OrRule(XmlNodeInfo nodeInfo, String description)
	{
		// A null problemText makes the three-argument constructor use the default text.
		this(nodeInfo, description, null);
	}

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
	 * @param problemText the optional text to use as the text to describe the problem 
	 * encountered when run() fails.  If this text is not defined for the rule, then a 
	 * default message will be used.
	 */
	public OrRule(XmlNodeInfo nodeInfo, String description, String problemText)
	{
		super(nodeInfo, description);

		if (null == problemText)
		{
			this.problemText = "Problem found during verification";
		}
		else
		{
			this.problemText = problemText;
		}
	}

	protected boolean runRules(Plugin plugin, Plugin facade, RuleReporter ruleReporter)
	{
		// Starts false, so an empty OR group fails and reports problemText.
		boolean result = false;
		ProblemContext probCtx;

		for (Iterator myIter = ruleList.listIterator(); myIter.hasNext();)
		{
			Rule oneRule = (Rule)myIter.next();
			// Stops at the first rule that returns true; later rules are never run. Rules run
			// against the facade, so their output is collected, not shown.
			if (true == oneRule.run(facade))
			{
				result = true;
				break;
			}
		}

		if (result)
		{
			// On success, the collected items are replayed against the real plugin except
			// ReportRule items. Reports gathered while the wrapped rules ran are therefore
			// dropped.
			for (Iterator myIter = (Iterator)ruleReporter.getContents(); myIter.hasNext();)
			{
				Rule oneRule = (Rule)myIter.next();
				if (oneRule instanceof ReportRule)
				{
					continue;
				}
				
				oneRule.run(plugin);
			}
		}
		else
		{
			// On failure, a single problem is reported at this group's error level. Each
			// ReportRule's text and details become details of that one problem. Collected items
			// that are not ReportRules are not run on this path.
			probCtx = report(plugin, problemText);
			for (Iterator myIter = (Iterator)ruleReporter.getContents(); myIter.hasNext();)
			{
				Rule oneRule = (Rule)myIter.next();
				if (oneRule instanceof ReportRule)
				{
					ReportRule probNode = (ReportRule)oneRule;
					probCtx.details(probNode.getText());
					for (Iterator detailIter = probNode.getDetails(); detailIter.hasNext();)
					{
						probCtx.details((String)detailIter.next());
					}
				}
			}
		}
		
		return result;
	}
}
