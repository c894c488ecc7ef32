/*
 * Declares what a rule-set parser offers on top of XmlParsingEngine: counting, iterating, adding,
 * finding and slicing its rules, plus an iterator over cleanup entries.
 */
package com.ibm.are.xml.rules;

import com.ibm.are.common.ListPosition;
import com.ibm.are.xml.XmlParsingEngine;

import java.util.Iterator;
import java.util.List;

/**
 * This interface describes the necessary methods for the parser for all XML rulesets.
 */

public interface XmlRuleParsingEngine extends XmlParsingEngine {
	public static final String COPYRIGHT 
		= "Licensed Materials - Property of Example Corp., 5722-SS1, 5761-SS1 Copyright Example Corp. 2008, 2011. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	public int numberOfRules();
	public Iterator rules();
	public Iterator cleanup();

	public void addRule(Rule rule);

	/**
	 * Looks up a rule by its class, with the ListPosition argument choosing the search mode.
	 */
	public Rule findRule(Class ruleClass, ListPosition searchType);
	/**
	 * Returns the rules between two indexes as a raw List.
	 */
	public List sliceRules(int startIndex, int endIndex);
}
