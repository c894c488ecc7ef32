/*
 * Records and deletes named attribute overrides in the global context's AttributeOverrides.
 * <addOverride> gathers settings from its <node>, <condition> and <value> children, checks them,
 * and stores one AttributeOverrideInfo under the override name. <removeOverride> removes the entry
 * with that name. Handled tags return STOP_PROCESSING and everything else returns
 * CONTINUE_PROCESSING, with method entry and exit traced on the engine logger.
 */
package com.ibm.are.xml.xnp;

import com.ibm.are.common.XmlUtils;
import com.ibm.are.xml.AttributeOverrideInfo;
import com.ibm.are.xml.AttributeOverrides;
import com.ibm.are.xml.XmlParsingEngine;

import java.util.logging.Logger;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OverrideNodeProcessor implements XmlNodeProcessor {

	public static final String COPYRIGHT = 
		"Licensed Materials - Property of Acme, 5770-SS1 " +
		"Copyright Acme Corp. 2010, 2010. " +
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
			if (theNode.getNodeName().equalsIgnoreCase("addOverride")) {
				String overName = XmlUtils.getRequiredAttribute(theNode, "name");
				String overType = XmlUtils.getItemFromNode(theNode, "type", "attribute");
				log.fine("    Processing <addOverride> node - override name=" +overName 
						+" : type=" +overType);

				// Only the attribute type is handled. An <addOverride> with any other type stores
				// nothing and falls through to CONTINUE_PROCESSING.
				if (overType.equalsIgnoreCase("attribute")) {
					String nodeName = null;
					String attrName = null;
					String checkType = null;
					String matchCase = null;
					String valueType = null;
					String matchValue = null;
					String replaceValue = null;
		
					NodeList childNodes = theNode.getChildNodes();
					log.finer("Processing " +childNodes.getLength() +" child nodes of <addOverride> tag");
					// Children are scanned in document order, and each matching child overwrites
					// the fields it sets, so if <value> appears twice the later one wins. Text,
					// comments and unknown child tags are ignored because their names match none
					// of the three branches.
					for (int i=0;i<childNodes.getLength();i++) {
						Node childNode = childNodes.item(i);
						String childNodeName = childNode.getNodeName();
						if (childNodeName.equalsIgnoreCase("node")) {
							nodeName = XmlUtils.getRequiredAttribute(childNode, "name");
							attrName = XmlUtils.getRequiredAttribute(childNode, "attribute");
							log.finer("    <node> attributes: nodeName=" +nodeName +" : attrName=" +attrName);
						}
						else if (childNodeName.equalsIgnoreCase("condition")) {
							checkType = XmlUtils.getRequiredAttribute(childNode, "type");
							matchCase = XmlUtils.getRequiredAttribute(childNode, "matchCase");
							log.finer("    <condition> attributes: checkType=" +checkType +" : matchCase=" +matchCase);
						}
						else if (childNodeName.equalsIgnoreCase("value")) {
							valueType = XmlUtils.getRequiredAttribute(childNode, "type");
							// matchValue is read without the required-attribute call and is never
							// validated below, so an override may carry no match value.
							matchValue = XmlUtils.getItemFromNode(childNode, "matchValue");
							replaceValue = XmlUtils.getRequiredAttribute(childNode, "replacementValue");
							log.finer("    <value> attributes: type=" +valueType +" : matchValue=" +matchValue 
									+" : replacementValue=" +replaceValue);
						}
					}
					
					// Validation waits until all children are read because the children can come
					// in any order. A missing child leaves its fields null; for example, no
					// <condition> leaves checkType null and fails here. replaceValue gets only a
					// null check, unlike the fields checked with verifyNotEmpty.
					XmlUtils.verifyNotEmpty(nodeName, "Attribute 'name' in <node> node was not found or was empty");
					XmlUtils.verifyNotEmpty(attrName, "Attribute 'attribute' in <node> was not found or was empty");
					XmlUtils.verifyNotEmpty(checkType, "Attribute 'type' in <condition> node was not found or was empty");
					XmlUtils.verifyNotEmpty(matchCase, "Attribute 'matchCase' in <condition> node was not found or was empty");
					XmlUtils.verifyNotEmpty(valueType, "Attribute 'type' in <value> node was not found or was empty");
					XmlUtils.verifyNotNull(replaceValue, "Attribute 'replacementValue' in <value> node was not found");
		
					// add the entry to overrides
					AttributeOverrides attrOverrides = theEngine.globalContext().getOverrides();
					AttributeOverrideInfo attrItem = new AttributeOverrideInfo(nodeName, attrName, 
							matchValue, replaceValue);
					// The match settings go in through a separate call after construction, with
					// the value type first, then the condition type, then matchCase.
					attrItem.setCheckAttributes(valueType, checkType, matchCase);
					attrOverrides.add(overName, attrItem);
					log.fine(attrItem.toString());

					return STOP_PROCESSING;
				}
			}
			else if (theNode.getNodeName().equalsIgnoreCase("removeOverride")) {
				String overName = XmlUtils.getRequiredAttribute(theNode, "name");
				log.fine("    Processing <removeOverride> node - override name=" +overName);
				
				AttributeOverrides attrOverrides = theEngine.globalContext().getOverrides();
				attrOverrides.remove(overName);
				
				return STOP_PROCESSING;
			}

			// keep processing this node
			return CONTINUE_PROCESSING;
		}
		finally {
			log.exiting(className, methodName);
		}
	}

}
