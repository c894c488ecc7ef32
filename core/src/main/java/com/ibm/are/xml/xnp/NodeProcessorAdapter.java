/*
 * Base for processors that act as transparent containers. When a node's name matches the tag given
 * to the constructor, its children are handed back to the engine and the node itself is reported
 * as handled. Subclasses only supply the tag name.
 */
package com.ibm.are.xml.xnp;

import com.ibm.are.xml.XmlParsingEngine;

import org.w3c.dom.Node;

public class NodeProcessorAdapter implements XmlNodeProcessor {

	public static final String COPYRIGHT = 
		"Licensed Materials - Property of Acme, 5722-SS1, 5761-SS1 " +
		"Copyright Acme Corp. 2008, 2009. " +
		"All rights reserved. " +
		"US Government Users Restricted Rights - Use, duplication or disclosure " +
		"restricted by GSA ADP Schedule Contract with Acme Corp.";
	
	/**
	 * Compared with equalsIgnoreCase, so a tag of "problem" also matches <Problem>. A null tag
	 * would never match.
	 */
	String targetNodeTagName;
	
	protected NodeProcessorAdapter(String theTemplateNodeTagName) {
		this.targetNodeTagName = theTemplateNodeTagName;
	}

	public void registerRequirements(XmlParsingEngine theEngine) {
		// no-op
	}

	public int postProcess(XmlParsingEngine theEngine, Node theNode) {
		// no-op
		return CONTINUE_PROCESSING;
	}
	
	public int preProcess(XmlParsingEngine theEngine, Node theNode) {
		// no-op
		return CONTINUE_PROCESSING;
	}

	public int process(XmlParsingEngine theEngine, Node theNode) {
		if (theNode.getNodeName().equalsIgnoreCase(targetNodeTagName)) {
			// process the children of the target node, then skip the node itself
			theEngine.processXmlNodes(theNode.getChildNodes());
			return STOP_PROCESSING;
		}
		return CONTINUE_PROCESSING;
	}
}
