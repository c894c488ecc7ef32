/*
 * Pairs a DOM node with an error level string, kept lower-cased in the US locale or null. The
 * node-only constructor reads the level from the node's errorLevel item through XmlUtils, with
 * "error" as the third argument. The copy constructor takes the original's node and its already
 * lower-cased level.
 */
package com.ibm.are.xml.rules;

import com.ibm.are.common.XmlUtils;

import java.util.Locale;

import org.w3c.dom.Node;

/*
 * Holds an XML node together with the error level that applies to it.
 */

public class XmlNodeInfo {
	public static final String COPYRIGHT 
		= "Licensed Materials - Property of Example Corp., 5722-SS1, 5761-SS1 Copyright Example Corp. 2009, 2010. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	
	private Node thisNode;
	private String errorLevel;

	public XmlNodeInfo() {
		// The cast selects the Node constructor, because a bare null would match both this one and
		// the copy constructor.
		this((Node)null);
	}

	public XmlNodeInfo(XmlNodeInfo orig) {
       this(orig.getNode(), orig.getErrorLevel());
	}

	public XmlNodeInfo(Node thisNode, String errorLevel) {
		setNode(thisNode);
		setErrorLevel(errorLevel);
	}

	public XmlNodeInfo(Node thisNode) {
		setNode(thisNode);
		String errorLevel = XmlUtils.getItemFromNode(thisNode,
				"errorLevel", "error");
		setErrorLevel(errorLevel);
	}

	public String getErrorLevel() {
		return errorLevel;
	}

	/**
	 * Lower-casing with Locale.US gives the same result whatever the default locale is, e.g.
	 * "ERROR" becomes "error". Null is stored as null, so callers must check for it before
	 * comparing.
	 */
	public void setErrorLevel(String errLvl) {
		if (errLvl != null) {
			errorLevel = errLvl.toLowerCase(Locale.US);
		} else {
			errorLevel = null;
		}
	}

	public Node getNode() {
		return thisNode;
	}

	public void setNode(Node thisNode) {
		this.thisNode = thisNode;
	}
}
