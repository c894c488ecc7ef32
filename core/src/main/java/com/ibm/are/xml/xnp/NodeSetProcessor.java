/*
 * Lets a document name a group of nodes once and run it later. <defineNodeSet> stores its child
 * list in the engine's global context under its name without processing it. <processNodeSet> looks
 * that list up and passes it to the engine. A definition must therefore be processed before any
 * use of its name, and each use runs the children again. Other tags return CONTINUE_PROCESSING.
 */
package com.ibm.are.xml.xnp;

import com.ibm.are.common.XmlUtils;
import com.ibm.are.xml.XmlFormatException;
import com.ibm.are.xml.XmlParsingEngine;

import java.util.logging.Logger;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NodeSetProcessor implements XmlNodeProcessor {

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

			if (nodeName.equalsIgnoreCase("defineNodeSet")) {
				String name = XmlUtils.getItemFromNode(theNode, "name");
				XmlUtils.verifyNotNull(name, "Node set definition has no 'name' attribute associated with it");
				
				log.fine("    Found a defineNodeSet named " +name);
				
				// make sure we don't clobber any existing definition
				NodeList nodeList = theEngine.globalContext().getNodeSet(name);
				// Redefining a name is an error rather than a replacement, so the first definition
				// of a name stays in force.
				if (null != nodeList) {
					throw new XmlFormatException("Node set '" +name +"' has already been defined");
				}
				// Under the DOM standard this is the live child list of the defining node, not a
				// copy.
				nodeList = theNode.getChildNodes();
				
				// add to list of global node sets
				theEngine.globalContext().addNodeSet(name, nodeList);
				log.fine("    Added node set '" +name + "' to global context");
				
				return STOP_PROCESSING;
			}
			else if (nodeName.equalsIgnoreCase("processNodeSet")) {
				String name = XmlUtils.getItemFromNode(theNode, "name");
				XmlUtils.verifyNotNull(name, "No node set name attribute found for the <processNodeSet> node");
				NodeList nodeList = theEngine.globalContext().getNodeSet(name);
				// The lookup is checked here so an unknown name is reported before anything is
				// processed. For example, <processNodeSet name="x"/> with no earlier
				// <defineNodeSet name="x"> fails at this line.
				XmlUtils.verifyNotNull(nodeList, "No node set found for name: " +name);
				
				log.fine("    Found a processNodeSet for a node set named " +name);
				
				// parse nodes in node set
				theEngine.processXmlNodes(nodeList);
				
				return STOP_PROCESSING;
			}

			// keep processing this node
			return CONTINUE_PROCESSING;
		}
		finally {
			log.exiting(className,methodName);
		}
	}	
}
