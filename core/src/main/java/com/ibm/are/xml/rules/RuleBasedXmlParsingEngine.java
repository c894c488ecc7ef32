package com.ibm.are.xml.rules;

import com.ibm.are.common.GenericList;
import com.ibm.are.common.ListPosition;
import com.ibm.are.xml.ContextFactory;
import com.ibm.are.xml.Translator;
import com.ibm.are.xml.XmlParsingEngineImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Node;

/**
 * This class represents the base class for a rule-based engine used to 
 * create and manage objects.  It keeps the list of rules created while parsing
 * as well as the rules that need a cleanup() call.
 * 
 * The engine itself can be customized by the subclasses, but this simple 
 * implementation is able to handle all the basic "create and manage" fun.
 */
public class RuleBasedXmlParsingEngine extends XmlParsingEngineImpl implements XmlRuleParsingEngine
{
public final static String COPYRIGHT = "Licensed Materials - Property of Acme Systems, 5722-SS1, 5761-SS1 Copyright Acme Systems 2008, 2011. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Systems.";
	protected ArrayList rules;
	/**
	 * Holds only the rules that implement Cleanup, in the order they were added. slice does not
	 * change it.
	 */
	protected ArrayList cleanup;
	
	/**
	 * Constructor to create the engine.
	 * @param log the logger to use with the engine
	 */
	public RuleBasedXmlParsingEngine(Logger log)
	{
		this(log, new Translator(), null);
	}

	/**
	 * Constructor to create the engine.
	 * @param log the logger to use with the engine
	 * @param xlate the translator to use
	 */
	public RuleBasedXmlParsingEngine(Logger log, Translator xlate)
	{
		this(log, xlate, null);
	}

	/**
	 * Constructor to create the engine.
	 * @param log the logger to use with the engine
	 * @param contextFactory the factory to use to create the contexts
	 */
	public RuleBasedXmlParsingEngine(Logger log, ContextFactory contextFactory)
	{
		this(log, new Translator(), contextFactory);
	}

	/**
	 * Constructor to create the engine.
	 * @param log the logger to use with the engine
	 * @param xlate the translator to use
	 * @param contextFactory the factory to use to create the contexts
	 */
	public RuleBasedXmlParsingEngine(Logger log, Translator xlate, ContextFactory contextFactory)
	{
		super(log, xlate, contextFactory);

		rules = new ArrayList(256);
		cleanup = new ArrayList(8);
	}

	public Iterator cleanup()
	{
		return cleanup.listIterator();
	}

	public void addRule(Rule newRule)
	{
		// Null rules are ignored. The current context must be an XmlRuleParsingContext, otherwise
		// the cast throws.
		if (newRule != null)
		{
			((XmlRuleParsingContext)(currentContext())).setCurrentRule(newRule);
			rules.add(newRule);
			if (newRule instanceof Cleanup)
			{
				cleanup.add(newRule);
			}
		}

	}

	public int numberOfRules()
	{
		return rules.size();
	}
	
	public Iterator rules()
	{
		return rules.listIterator();
	}
	
	public Rule findRule(Class ruleClass, ListPosition startingPoint)
	{
		Rule oneRule;
		Iterator myIter;

		// From the head, the first rule added that matches is returned. Otherwise a reversed copy
		// is searched, so the most recent match wins and the list itself is not changed.
		if (startingPoint.isHead())
		{
			myIter = rules.listIterator();
		}
		else
		{
			GenericList tempList = new GenericList(rules);
			tempList.reverse();
			myIter = tempList.listIterator();
		}

		while (myIter.hasNext())
		{
			oneRule = (Rule)(myIter.next());
			if (ruleClass.isInstance(oneRule))
			{
				return oneRule;
			}
		}

		return null;
	}
	
	public List sliceRules(int startIndex, int endIndex)
	{
		// The range must satisfy 0 <= start < size and start <= end <= size, with end exclusive.
		// An empty list always throws, and start equal to end gives an empty slice.
		if (startIndex < 0 || endIndex < 0
			 || startIndex >= rules.size() || endIndex > rules.size()
			 || startIndex > endIndex)
		{
			throw new IllegalArgumentException("Start and end indices are not correct: " +
											   "start=" + startIndex + " : " +
											   "end=" + endIndex);
		}

		logRules(rules, "All rules before slice");
		
		int size = endIndex - startIndex;
		getLogger().fine("Slicing rule list - " +
						 "start=" + startIndex + " : " +
						 "end=" + endIndex + " : " + 
						 "size=" + size);
		
		// Caps only the starting capacity; the list still grows past 1000.
		ArrayList subList = new ArrayList(size < 1000 ? size : 1000);
		// subList is still empty here, so this is rules.size() + 16.
		ArrayList newList = new ArrayList((rules.size() - subList.size()) + 16);

		Object[] currentRules = rules.toArray();

		for (int idx = 0; idx < startIndex; idx++)
		{
			newList.add(currentRules[idx]);
		}
		for (int idx = startIndex; idx < endIndex; idx++)
		{
			subList.add(currentRules[idx]);
		}
		for (int idx = endIndex; idx < currentRules.length; idx++)
		{
			newList.add(currentRules[idx]);
		}

		// For example, five rules sliced with (1, 3) return rules 1 and 2 and leave 0, 3 and 4. A
		// new list replaces the old one, so iterators obtained from rules() earlier still walk the
		// old list.
		rules = newList;

		logRules(subList, "Rules sliced out of the rule set");
		logRules(rules, "All rules after slice");
		
		return subList;
	}

	private void logRules(List ruleList, String title)
	{
		Logger log = getLogger();
		// Returns early, so the list is not walked when FINEST logging is off.
		if (false == log.isLoggable(Level.FINEST))
		{
			return;
		}

		log.finest(title);
		int ruleIndex = 0;
		for (Iterator myIter = ruleList.listIterator(); myIter.hasNext(); ruleIndex += 1)
		{
			Rule oneRule = (Rule)(myIter.next());
			Node oneNode = oneRule.getNodeInfo().getNode();
			// Rules built with NullNodeInfo have no node and are logged as "null".
			String nodeName = (null == oneNode? "null" : oneNode.getNodeName());
			log.finest("Rule " + ruleIndex + ": node=<" + nodeName + "> : rule=" + oneRule.getClass().getName());
		}
	}
}
