package com.ibm.are.xml.rules;

import com.ibm.are.common.GenericList;
import com.ibm.are.core.AreCore;
import com.ibm.are.plugin.Plugin;
import com.ibm.are.plugin.PluginData;
import com.ibm.are.plugin.PluginFacade;
import com.ibm.are.report.RuleReporter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * This class implements the basic pieces of a group of "rule" elements.  These
 * include such things as basic rule capture, management, validation, and 
 * execution.
 * 
 * The run() method defined at the RuleGroup level is a quick method used to set
 * up to run a set of rules.  This method sets up a rules detection structure 
 * (in order to detect "report" conditions on the way out), reinitializes the 
 * facade and data objects (to ensure they match this plugin), then runs the 
 * rules through runRules().
 */
public abstract class RuleGroup extends Rule
{
public final static String COPYRIGHT = "Licensed Materials - Property of Acme Systems, 5770-SS1 Copyright Acme Systems 2011, 2011. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Systems.";
	// Instance data
	protected GenericList ruleList;
	protected String description;

	/**
	 * Constructor used to map a rule construction using the Map API to one using the
	 * XML API
	 * @param ruleInfo the configuration-specific rule info map.
	 */
	public RuleGroup(Map ruleInfo)
	{
		// The "description" key is optional. The error level comes from the map and defaults to
		// "error".
		this(new NullNodeInfo(ruleInfo),
			 (String)ruleInfo.get("description"));
	}

	/**
	 * Constructor to initialize protected fields used by the subclasses of the
	 * RuleGroup class.
	 * 
	 * @param nodeInfo configuration-specific information extracted from the XML
	 * and used by the rule processing to "do its thing".
	 * @param description the optional description for this rule group.  This item is
	 * not required, but can be useful when troubleshooting.
	 */
	public RuleGroup(XmlNodeInfo nodeInfo, String description)
	{
		super(nodeInfo);

		ruleList = new GenericList();
		this.description = description;
	}

	/**
	 * This method gets the description for this rule group.
	 * @return the detailed description for this rule group..
	 */
	public String getDescription()
	{
		return description;
	}

	/**
	 * This method adds a new rule to the end of the current rule list.
	 * @param theRule the rule to be added
	 */
	public void addRule(Rule theRule)
	{
		// No null or duplicate check; a rule added twice runs twice.
		ruleList.addLast(theRule);
	}
	
	public boolean run(Plugin plugin)
	{
		// Fresh objects on every run, so nothing collected in an earlier run carries over.
		RuleReporter ruleReporter = new RuleReporter();
		PluginFacade facade = new PluginFacade();
		PluginData data = new PluginData();

		data.setLogger(plugin.getLogger());
		data.setStandardOut(AreCore.get().environment().streams().stdout());
		facade.setElementData(data);
		facade.setLogger(plugin.getLogger());
		facade.init(new ArrayList());
		// Rules run against the facade report into ruleReporter, and runRules() then decides what
		// to replay against the real plugin.
		facade.addReporter(ruleReporter);
		
		plugin.getReporter().reportStepDetail(description);

		// The wrapped rules report at the error level of this group
		String errLevel = getNodeInfo().getErrorLevel();
		Rule oneRule;
		for (Iterator myIter = ruleList.listIterator(); myIter.hasNext();)
		{
			oneRule = (Rule)myIter.next();
			// Overwrites each wrapped rule's level permanently; it is not restored after the run.
			// A nested group passes the level on to its own rules when it runs.
			oneRule.getNodeInfo().setErrorLevel(errLevel);
		}
		
		return runRules(plugin, facade, ruleReporter);
	}
	
	protected abstract boolean runRules(Plugin plugin, Plugin facade, RuleReporter ruleReporter);
}
