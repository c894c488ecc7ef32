/*
 * Turns <disableCheck> and <enableCheck> tags, matched in any letter case, into calls that switch
 * a named check off or on in the engine's global context, which must be a RuleBasedGlobalContext.
 * Each handled tag returns STOP_PROCESSING. Any other tag returns CONTINUE_PROCESSING so other
 * processors can see it. Entry and exit are traced on the engine's logger, and the exit call sits
 * in a finally block so it is logged on every path, including the thrown ones.
 */
package com.ibm.are.xml.xnp;

import com.ibm.are.common.XmlUtils;
import com.ibm.are.xml.XmlFormatException;
import com.ibm.are.xml.XmlParsingEngine;
import com.ibm.are.xml.rules.RuleBasedGlobalContext;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Node;

public class ModifyCheckOperationProcessor implements XmlNodeProcessor {

	public static final String COPYRIGHT = 
        "Licensed Materials - Property of Acme, 5722-SS1, 5761-SS1 " +
        "Copyright Acme Corp. 2008, 2009. " +
        "All rights reserved. " +
        "US Government Users Restricted Rights - Use, duplication or disclosure " +
        "restricted by GSA ADP Schedule Contract with Acme Corp.";
	
	public void registerRequirements(XmlParsingEngine theEngine) {
		// no-op
	}

	public int preProcess(XmlParsingEngine theEngine, Node theNode) {
		// no-op
		return CONTINUE_PROCESSING;
	}

	public int postProcess(XmlParsingEngine theEngine, Node theNode) {
		// no-op
		return CONTINUE_PROCESSING;
	}

	public int process(XmlParsingEngine theEngine, Node theNode) {
		final String methodName = "process";
		final String className = getClass().getName();
		
        Logger log = theEngine.getLogger();
        log.entering(className,methodName);
		try {
			String nodeName = theNode.getNodeName();

			if (nodeName.equalsIgnoreCase("disableCheck")) {
				String checkName = XmlUtils.getItemFromNode(theNode, "name");
				XmlUtils.verifyNotNull(checkName, "Disable check has no 'name' attribute associated with it");
				
				log.fine("    Found a disableCheck node for check " +checkName);
				
				Object context = theEngine.globalContext();
				// The cast throws ClassCastException if the engine was set up with a different
				// global context type, so these tags only work under a rule-based context.
				RuleBasedGlobalContext globalContext = (RuleBasedGlobalContext)context;
				try {
					globalContext.disableCheck(checkName);
					log.fine("    Check '" +checkName +"' has been disabled");

					return STOP_PROCESSING;
				}
				catch(IllegalArgumentException iae) {
					log.log(Level.SEVERE, iae.getMessage(), iae);
					// Only the message is carried into the XmlFormatException. The original
					// exception and its stack trace survive only in the SEVERE log entry written
					// just above.
					throw new XmlFormatException(iae.getMessage());
				}
			}
			else if (nodeName.equalsIgnoreCase("enableCheck")) {
				// Same flow as disableCheck, with enableCheck as the context call.
				String checkName = XmlUtils.getItemFromNode(theNode, "name");
				XmlUtils.verifyNotNull(checkName, "Enable check has no 'name' attribute associated with it");

				log.fine("    Found an enableCheck node for check " +checkName);
				
				Object context = theEngine.globalContext();
				RuleBasedGlobalContext globalContext = (RuleBasedGlobalContext)context;
				try {
					globalContext.enableCheck(checkName);
					log.fine("    Check '" +checkName +"' has been enabled");
					
					return STOP_PROCESSING;
				}
				catch(IllegalArgumentException iae) {
					log.log(Level.SEVERE, iae.getMessage(), iae);
					throw new XmlFormatException(iae.getMessage());
				}
			}

			// keep processing this node
			return CONTINUE_PROCESSING;
		}
		finally {
			log.exiting(className,methodName);
		}
	}
	
}
