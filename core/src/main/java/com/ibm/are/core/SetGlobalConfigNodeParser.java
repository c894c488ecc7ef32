package com.ibm.are.core;

import com.ibm.are.common.XmlUtils;
import com.ibm.are.xml.XmlParsingEngine;
import com.ibm.are.xml.xnp.XmlNodeProcessor;

import org.w3c.dom.Node;

/**
 * Node processor for global configuration settings.
 */
class SetGlobalConfigNodeParser implements XmlNodeProcessor {
	/** Standard copyright statement */
	public static final String COPYRIGHT = "Licensed Materials - Property of Acme Software, 5722-SS1, 5761-SS1 Copyright Acme Software 2009, 2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Software.";
	
	public void registerRequirements(XmlParsingEngine parsingEngine) {
	}

	public int postProcess(XmlParsingEngine parsingEngine, Node theNode)
	{
		// The same value process returns for nodes it does not handle.
		return CONTINUE_PROCESSING;
	}

	public int preProcess(XmlParsingEngine parsingEngine, Node theNode)
	{
		return CONTINUE_PROCESSING;
	}

	public int process(XmlParsingEngine parsingEngine, Node theNode)
	{
		// We don't know what to do with other things, so continue;
		if (false == theNode.getNodeName().equalsIgnoreCase("setGlobalConfig")) {
			return CONTINUE_PROCESSING;
		}
		
		// Use the name as the key - the value is the text of the node
		String name = XmlUtils.getItemFromNode(theNode, "name");
		// name comes from the node's "name" item; the value is the node's text.
		String value = XmlUtils.getNodeTextContent(theNode);
		
		// Logged before the null check, so a missing name or value shows as "null".
		parsingEngine.getLogger().fine("Set global configuration: " + name + " = " + value);
		
		// Only set the property when both name and value are present
		if (null != name && null != value) {
			// A later setGlobalConfig with the same name overwrites the earlier one. The node is
			// reported handled even when nothing was set.
			AreCore.get().globalConfiguration().setProperty(name, value);
		}
		
		// The node has been handled
		return STOP_PROCESSING;
	}
}
