package com.ibm.are.xml.xnp;

import com.ibm.are.autofix.FixAction;
import com.ibm.are.autofix.FixActionRule;
import com.ibm.are.common.XmlUtils;
import com.ibm.are.xml.XmlFormatException;
import com.ibm.are.xml.XmlParsingEngine;
import com.ibm.are.xml.rules.XmlRuleParsingEngine;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The processor of fixAction elements. The "className" item names the FixAction class
 * to instantiate; the element itself is handed to the fix action for its own parameters.
 */
public class FixActionProcessor implements XmlNodeProcessor {
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5761-SS1 " +
     "Copyright IBM Corp. 2008, 2009. All rights reserved. " +
     "US Government Users Restricted Rights - Use, duplication or disclosure " +
     "restricted by GSA ADP Schedule Contract with IBM Corp.";

	public void registerRequirements(XmlParsingEngine parsingEngine) {
		// NOOP
	}

	public int postProcess(XmlParsingEngine parsingEngine, Node theNode) {
		// Return
		return CONTINUE_PROCESSING;
	}

	public int process(XmlParsingEngine parsingEngine, Node theNode) {
		// Fix actions become rules, so only an XmlRuleParsingEngine can take them. Other engines
		// pass the node over with 1.
		if(!(parsingEngine instanceof XmlRuleParsingEngine)) {
			return CONTINUE_PROCESSING;
		}	
		
		// See if we've got a <fixAction> node
		if(theNode.getNodeName().equalsIgnoreCase("fixAction")) {					
			// Get the class name
			String className = XmlUtils.getItemFromNode(theNode, "className");
			
			// Instantiate the class
			FixAction fixAction = null;
			try {
				// className must name a FixAction with a public no-argument constructor. A missing
				// or null name, a wrong type or a constructor failure all become an
				// XmlFormatException.
				fixAction = (FixAction)Class.forName(className).newInstance();
			}
			catch(Exception e) {
				throw new XmlFormatException("Error processing FixAction node", e);
			}
			
			// Initialize the fix action
			fixAction.fromXml(parsingEngine, (Element)theNode);
			
			// Configure and insert the fix action rule
			FixActionRule rule = new FixActionRule(fixAction, null);
			((XmlRuleParsingEngine)parsingEngine).addRule(rule);
			return STOP_PROCESSING;
		}
		
		return CONTINUE_PROCESSING;
	}

	public int preProcess(XmlParsingEngine parsingEngine, Node theNode) {
		// Return
		return CONTINUE_PROCESSING;
	}
}
