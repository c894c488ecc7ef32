package com.ibm.are.xml.xnp;

import com.ibm.are.common.XmlUtils;
import com.ibm.are.core.AreCore;
import com.ibm.are.service.Service;
import com.ibm.are.xml.XmlParsingEngine;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Node;

/**
 * NodeProcessor for handling the <initTranslator> node, whose "usingService" item
 * names the service that initializes the translator.
 */
public class InitTranslatorNodeProcessor implements XmlNodeProcessor {
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 " +
    "Copyright IBM Corp. 2008, 2009. All rights reserved. " +
	"US Government Users Restricted Rights - Use, duplication or disclosure " +
	"restricted by GSA ADP Schedule Contract with IBM Corp.";

	public void registerRequirements(XmlParsingEngine parsingEngine) {
		// NOOP
	}

	public int preProcess(XmlParsingEngine parsingEngine, Node theNode) {	
		// Return
		return CONTINUE_PROCESSING;
	}
	
	/**
	 * Process the "initTranslator" node.
	 */
	public int process(XmlParsingEngine parsingEngine, Node theNode) {
		// Look for the "initTranslator" action node
		if(theNode.getNodeName().equalsIgnoreCase("initTranslator")) {
			Logger log = parsingEngine.getLogger();
			
			// Get the name of the service to use
			String value = XmlUtils.getItemFromNode(theNode, "usingService");
			log.fine("    init translator using service: " + value);
			
			// See if we can find this service
			Service serviceToUse = null;
			// A lookup failure is logged and treated like a missing service, so the node returns
			// 1.
			try {
				// Get this service without telling it to create it
				serviceToUse = AreCore.get().elementManager().findService(value, false);
			}
			catch(Exception e) {
				log.severe("Error getting service " + value);
				log.log(Level.SEVERE, e.getMessage(), e);
				serviceToUse = null;
			}
			
			if(null == serviceToUse) {
				return CONTINUE_PROCESSING;
			}
			
			// We've got the service
			try {
				log.fine("        Found service to init Translator - starting");

				// The translator is passed to the service as the first value in the argument list
				LinkedList argList = new LinkedList();
				// The translator must be the first element of the list handed to start.
				argList.addFirst(parsingEngine.getTranslator());

				// Start
				log.fine("        Before initializing translator - number of mappings = " + 
						parsingEngine.getTranslator().numberOfMappings());
				// start and stop run back to back. The mapping counts logged around them show the
				// effect of the service on the translator.
				serviceToUse.start(argList);		

				// Stop
				serviceToUse.stop(new ArrayList());
				log.fine("        After initializing translator - number of mappings  = " + 
						parsingEngine.getTranslator().numberOfMappings());
				
				// Return
				return STOP_PROCESSING;
			}
			catch(Exception e) {
				log.severe("Error running service to init translator");
				log.log(Level.SEVERE, e.getMessage(), e);
				// If start throws, stop is never called. Any error is logged and the node returns
				// 1 instead of -1.
				return CONTINUE_PROCESSING;
			}
		}
		
		return CONTINUE_PROCESSING;
	}

	public int postProcess(XmlParsingEngine parsingEngine, Node theNode) {
		// Return
		return CONTINUE_PROCESSING;
	}
}
