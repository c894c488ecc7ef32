/*
 * Carries the rule being built alongside the current DOM node held by the base ParsingContext, so
 * parsers can pass both in one object. Every constructor chains to the three-argument form and
 * leaves unspecified values null.
 */
package com.ibm.are.xml.rules;

import com.ibm.are.xml.ParsingContext;

import org.w3c.dom.Node;

/*
  This is simply a holder for data that is passed around between
  the various parsers.
*/

public class XmlRuleParsingContext extends ParsingContext {
	public static final String COPYRIGHT 
		= "Licensed Materials - Property of Example Corp., 5722-SS1, 5761-SS1 Copyright Example Corp. 2009, 2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * Stays null until a rule is set; the getter returns the last value passed in.
	 */
	private Rule currentRule;

	public XmlRuleParsingContext() {
		this(null);
	}
	
	public XmlRuleParsingContext(Node currentNode) {
		this(currentNode, null);
	}

	public XmlRuleParsingContext(Node currentNode, Rule currentRule) {
		super(currentNode);
		setCurrentRule(currentRule);
	}

	public Rule getCurrentRule() {
		return currentRule;
	}

	public void setCurrentRule(Rule currentRule) {
		this.currentRule = currentRule;
	}
}
