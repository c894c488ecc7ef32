package com.ibm.are.xml.rules;

import com.ibm.are.autofix.FixAction;
import com.ibm.are.common.Utils;
import com.ibm.are.plugin.Plugin;
import com.ibm.are.report.ProblemContext;
import com.ibm.are.xml.check.Check;
import com.ibm.are.xml.check.Factory;

import java.util.Map;

/**
 * This class is an abstract class used to define the base class for all  
 * "rule" classes used by the rule-based processing engine.  These rules 
 * represent configuration-specific runnable objects derived from the XML 
 * used to define the rules that are to be run.  Test and validation rules 
 * are created in this manner: presumably, the rule implementation gets data 
 * from the active system and then runs the check specific to that rule.  This
 * class is used to define the interface used by each rule.
 * 
 * Important: DO NOT implement a rule so that it runs another rule.  Doing so
 * can result in improperly managed indentation, block handling (if-else-end),
 * etc.  Instead, implement things so that the rules are run by the Engine.
 */
public abstract class Rule
{
public final static String COPYRIGHT = "Licensed Materials - Property of Acme Systems, 5722-SS1, 5761-SS1 Copyright Acme Systems 2008, 2011. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Systems.";
	/*
	 * Constants used to identify items in the Map used through the Map-based API
	 * to the rules.  The names of these constants are the same names as will be 
	 * used in the XML portion of the rule element.
	 */
	public final static String MAP_ITEM_CHECK_OBJECT = "checkObject";
	public final static String MAP_ITEM_CHECK_CLASS = "checkClass";
	public final static String MAP_ITEM_CHECK_TYPE = "checkType";
	public final static String MAP_ITEM_MATCH_CASE = "matchCase";
	public final static String MAP_ITEM_EXPECTED_VALUE = "expectedValue";
	/**
	 * Read by NullNodeInfo(Map), which defaults to "error" when this entry is absent.
	 */
	public final static String MAP_ITEM_ERROR_LEVEL = "errorLevel";
		
	// Instance data
	protected XmlNodeInfo nodeInfo;

	/**
	 * Constructor to initialize protected fields used by the subclasses of the
	 * Rule class.
	 * 
	 * @param nodeInfo configuration-specific information extracted from the XML
	 * and used by the rule processing to "do its thing".
	 */
	protected Rule(XmlNodeInfo nodeInfo)
	{
		// A null nodeInfo is replaced with a NullNodeInfo at level "none". Subclasses and report()
		// can therefore rely on nodeInfo never being null.
		this.nodeInfo = (nodeInfo == null? new NullNodeInfo() : nodeInfo);
	}

	/**
	 * This method uses the PluginReporter associated with the passed plugin to
	 * report the problem.
	 * 
	 * @param plugin the active plugin where the problem is to be reported.
	 * @param message the message to associate with the problem.
	 * @return the problem context created to hold the problem being reported.
	 */
	public ProblemContext report(Plugin plugin, String message)
	{
		// The level comes from nodeInfo; RuleGroup.run() overwrites it on wrapped rules before
		// they run.
		return plugin.getReporter().report(message, nodeInfo.getErrorLevel());
	}

	/**
	 * This method uses the PluginReporter associated with the passed plugin to
	 * report the problem.  The fix action is only attached at the error level.
	 * 
	 * @param plugin the active plugin where the problem is to be reported.
	 * @param message the message to associate with the problem.
	 * @param fixAction the action to associate with the problem to allow auto fixing.
	 * @return the problem context created to hold the problem being reported.
	 */
	public ProblemContext report(Plugin plugin, String message, FixAction fixAction)
	{
		// The fix action is attached only when the level is "error", ignoring case. At any other
		// level it is dropped and a plain report is made.
		if (nodeInfo.getErrorLevel().equalsIgnoreCase("error"))
		{
			return plugin.getReporter().report(message, nodeInfo.getErrorLevel(), fixAction);
		}
		else
		{
			return report(plugin, message);
		}
	}

	/**
	 * Returns the node info defining the configuration-specific information 
	 * extracted from the XML for this rule.
	 * @return the rule's node info object.
	 */
	public XmlNodeInfo getNodeInfo()
	{
		return nodeInfo;
	}

	/**
	 * This method runs the rule for the "plugin" passed.  The plugin is 
	 * typically used to report the results of running the rule.  It can also 
	 * be used to obtain the data used to actually run the check.
	 * 
	 * @param plugin the active plugin on behalf of which this rule is being run.
	 * 
	 * @return whether or not processing should continue (if a break caused the 
	 * current rule set to terminate, then true is returned to allow the rule 
	 * processing to continue; if an exit caused the rule processing to terminate,
	 * then false is returned so the rule processing stops).
	 */
	abstract public boolean run(Plugin plugin);

	/*
	 * "Protected" helper methods that implement shared rule set-up code used
	 * among the rules themselves.
	 */
	/**
	 * This method is used to return the value for a particular key in the map.  If the value
	 * is null, then an exception is thrown since the value is required for the map.
	 * @param ruleInfo the map whose item is to be returned.
	 * @param key the key or "name" for the required item.
	 * @return the requested value, if defined.
	 */
	protected static Object getRequiredItem(Map ruleInfo, String key)
	{
		// A key mapped to null counts the same as a missing key.
		Object item = ruleInfo.get(key);
		if (null == item)
		{
			throw new RuleApiException("Required item not found in the rule info map.  " +
									   "No value found for key " + key);
		}
		
		return item;
	}

	/**
	 * This method is used to get check information defined in the rule info
	 * map and then build a check using the Factory.
	 * @param ruleInfo the details about the rule itself; the details about the 
	 * check info are taken from this map.
	 * @return the check resulting from the information in the map.
	 * @throws RuleApiException if required items are not defined in the ruleInfo.
	 */
	protected static Check buildCheckFromMapApiInterface(Map ruleInfo)
	{
		// A ready-made check under "checkObject" wins, and all other check keys are then ignored,
		// including expectedValue. A value that is not a Check fails the cast at the return.
		Object checkObj = ruleInfo.get(Rule.MAP_ITEM_CHECK_OBJECT);
		if (null == checkObj)
		{
			// Check not provided, build up the attributes for the Factory to create one
			String checkClass = (null == ruleInfo.get(Rule.MAP_ITEM_CHECK_CLASS)?
								 "string" : (String)ruleInfo.get(Rule.MAP_ITEM_CHECK_CLASS));
			// When a check must be built, the defaults are class "string" and type "equals".
			// matchCase stays null when absent instead of becoming false.
			Boolean matchCase = (null == ruleInfo.get(Rule.MAP_ITEM_MATCH_CASE)?
								 null : 
								 Boolean.valueOf(Utils.parseBoolean((String)ruleInfo.get(Rule.MAP_ITEM_MATCH_CASE))));
			String checkType = (null == (String)ruleInfo.get(Rule.MAP_ITEM_CHECK_TYPE)?
								"equals" : 
								(String)ruleInfo.get(Rule.MAP_ITEM_CHECK_TYPE));
			// Required only on this path; if it is missing, RuleApiException is thrown before the
			// Factory is called.
			String expectedValue = (String)Rule.getRequiredItem(ruleInfo, Rule.MAP_ITEM_EXPECTED_VALUE);
			// Create the check for the API call
			checkObj = Factory.newCheck(checkClass, 
										checkType, 
										expectedValue, 
										matchCase);
		}

		return (Check)checkObj;
	}
}
