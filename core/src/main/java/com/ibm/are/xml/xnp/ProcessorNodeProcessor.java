/*
 * Handles addNodeProcessor and removeNodeProcessor tags, matched ignoring case, by creating an
 * instance of the class named in the required name attribute and adding it to the engine's
 * processor list or removing it from that list. An add may place the instance at an optional
 * insertionPoint. process returns -1 once it has handled a node. It returns 1 for other tags and
 * for an add that fails. Instantiation and add errors are logged, not thrown.
 */
package com.ibm.are.xml.xnp;

import com.ibm.are.common.ListPosition;
import com.ibm.are.common.Utils;
import com.ibm.are.common.XmlUtils;
import com.ibm.are.xml.XmlParsingEngine;

import java.util.logging.Level;

import org.w3c.dom.Node;

/**
 * Handles <addNodeProcessor name="..."> and <removeNodeProcessor name="...">, instantiating the
 * named class and adding it to or removing it from the engine.
 */
public class ProcessorNodeProcessor implements XmlNodeProcessor {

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
	
	public int process(XmlParsingEngine theEngine, Node theNode) {
		// Stays 1 unless an add succeeds or a remove tag is seen, so a failed add returns the same
		// value as an unrecognized tag.
		int retVal = 1;
		String nodeName = theNode.getNodeName();

		if (nodeName.equalsIgnoreCase("addNodeProcessor")) {
			String name = XmlUtils.getRequiredAttribute(theNode, "name"); 
			String position = XmlUtils.getItemFromNode(theNode, "insertionPoint"); 
			// With no insertionPoint the processor goes at the head of the list.
			ListPosition pos = null == position ? ListPosition.HEAD : ListPosition.fromString(position);
			
			theEngine.getLogger().finer("    add node processor: " +name +" at list position " +pos);
			
			Object listener = null;
			try {
				// Any exception while creating the instance is logged and swallowed, leaving
				// listener null so nothing is added.
				listener = Utils.getInstance(name);
			}
			catch(Exception e) {
				theEngine.getLogger().severe("Error instantiating class " +name);
				theEngine.getLogger().log(Level.SEVERE, e.getMessage(), e);
				listener = null;
			}
	
			if (null != listener) {
				try {
					theEngine.getLogger().fine("    Successfully instantiated processor - adding it to list of processors at position " +pos);
					// A class that does not implement XmlNodeProcessor fails this cast inside the
					// try, so the error is only logged and retVal stays 1.
					theEngine.addNodeProcessor((XmlNodeProcessor)listener, pos);
					retVal = -1;
				}
				catch(Exception e) {
					theEngine.getLogger().severe("Error adding processor");
					theEngine.getLogger().log(Level.SEVERE, e.getMessage(), e);
				}
			}
		}
		else if (nodeName.equalsIgnoreCase("removeNodeProcessor")) {
			String name = XmlUtils.getRequiredAttribute(theNode, "name"); 
			
			theEngine.getLogger().finer("    remove node processor: " +name);
			
			Object listener = null;
			try {
				listener = Utils.getInstance(name);
			}
			catch(Exception e) {
				theEngine.getLogger().severe("Error instantiating class " +name);
				theEngine.getLogger().log(Level.SEVERE, e.getMessage(), e);
				listener = null;
			}

			if (null != listener) {
				// This cast is outside any try, so a class that is not an XmlNodeProcessor throws
				// ClassCastException out of process.
				theEngine.removeNodeProcessor((XmlNodeProcessor)listener);
			}
			
			// the node is skipped even if the processor could not be instantiated
			retVal = -1;
		}

		return retVal;
	}

	public int postProcess(XmlParsingEngine theEngine, Node theNode) {
		// no-op
		return CONTINUE_PROCESSING;
	}
}
