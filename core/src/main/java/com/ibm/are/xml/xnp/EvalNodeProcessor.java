package com.ibm.are.xml.xnp;

import com.ibm.are.common.XmlUtils;
import com.ibm.are.xml.Reference;
import com.ibm.are.xml.XmlParsingEngine;

import java.util.logging.Logger;

import org.w3c.dom.Node;

/**
 * NodeProcessor for handling <eval> nodes. The reference named by an <eval> node
 * is evaluated and its value is logged (for debugging purposes).
 */
public class EvalNodeProcessor implements XmlNodeProcessor {
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 " +
    "Copyright IBM Corp. 2009, 2009. All rights reserved. " +
	"US Government Users Restricted Rights - Use, duplication or disclosure " +
	"restricted by GSA ADP Schedule Contract with IBM Corp.";

	public void registerRequirements(XmlParsingEngine parsingEngine) {
		// NOOP
	}

	public int preProcess(XmlParsingEngine parsingEngine, Node theNode) {	
		return CONTINUE_PROCESSING;
	}
	
	/**
	 * Process the <eval> node in the plugin definition file.
	 */
	public int process(XmlParsingEngine parsingEngine, Node theNode) {
		// Get my logger
		String className = this.getClass().getName();
		String methodName = "process";
		Logger log = parsingEngine.getLogger();
		log.entering(className, methodName);
		
		try {
			// See if we've got an <eval>
			String nodeName = theNode.getNodeName();
			// Names are compared ignoring case, so <EVAL> is handled too; any other node returns
			// 1.
			if(!nodeName.equalsIgnoreCase("eval")) {
				return CONTINUE_PROCESSING;
			}
			
			// Get the "usingReference" string (which should refer to a reference with this name)
			String usingReference = XmlUtils.getItemFromNode(theNode, "usingReference");
			// A missing usingReference is stopped by verifyNotNull before any reference lookup.
			XmlUtils.verifyNotNull(usingReference, "A reference name is a required attribute " +
			"of the <eval> node");
			
			// Get the reference from the parsing engine
			Reference theReference = XmlUtils.getReferenceFromName(parsingEngine, usingReference);
			
			// Get the value of the reference
			Object result = theReference.getValue();
			// getValue runs even when FINER is off. Evaluating the reference is the node's effect,
			// and the value is only logged.
			log.finer("    Reference value: " + result);
			
			// Return
			return STOP_PROCESSING;
		}
		finally {
			// exiting sits in finally so it matches entering on every return path.
			log.exiting(className, methodName);
		}
	}

	public int postProcess(XmlParsingEngine parsingEngine, Node theNode) {
		// Return
		return CONTINUE_PROCESSING;
	}
}
