package com.ibm.are.xml;

import com.ibm.are.common.XmlUtils;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;

/**
 * Named reference to a list of items.
 */
public class ListReference extends Reference {

	public static final String COPYRIGHT =
		  "Licensed Materials - Property of Acme Systems, 5770-SS1 "
		+ "Copyright Acme Systems 2010, 2010. All rights reserved. "
		+ "US Government Users Restricted Rights - Use, duplication or disclosure "
		+ "restricted by GSA ADP Schedule Contract with Acme Systems.";

	/**
	 * Restore content from an XML node.
	 * @param theParsingEngine Engine currently parsing the XML rules file.
	 * @param xmlNode         Node that we must interpret.
	 * @throws XmlFormatException  XML is not valid or cannot be decoded properly.
	 */
	protected void restoreXmlContent(
				XmlParsingEngine theParsingEngine, Element xmlNode)
		throws XmlFormatException
	{
		// Items keep document order; 16 is only the starting capacity.
		ArrayList attrList = new ArrayList(16);
		Logger log = theParsingEngine.getLogger();
		// FINER is tested once, so the per-item messages are built only when that level is
		// enabled.
		boolean finer = log.isLoggable(Level.FINER);
		Element[] childNodes = XmlUtils.findAllChildElements(xmlNode, "item");
		log.fine("Processing " + childNodes.length
							   + " item nodes of a list reference");
		for (int idx = 0; idx < childNodes.length; idx ++) {
			Element oneNode = childNodes[idx];
			// oneNode has already been parsed. Need to decode it. This
			// must be done only once.
			theParsingEngine.getTranslator().decodeNode(theParsingEngine, oneNode);
			// An inline value takes precedence, and valueReference is read only when value is
			// absent.
			Object valueObj = XmlUtils.getItemFromNode(oneNode, "value");
			if (null == valueObj) {
				// Must use a predefined value.
				String valueRefName
					= XmlUtils.getRequiredAttribute(oneNode, "valueReference");
				// The list holds whatever that reference returns at this moment, not the reference
				// itself.
				valueObj = theParsingEngine
								.globalContext()
								.getReference(valueRefName)
								.getValue();
			}
			if (finer) {
				log.finer("    value=(class=" + valueObj.getClass().getName()
						  + " : val=" + valueObj + ")");
			}

			// Store it.
			attrList.add(valueObj);
		}
		
		// OK, we have a list. Save it.
		this.setValue(attrList);
	}
	
	/**
	 * Saving as XML is not supported for this reference type.
	 * @param referenceRootNode Empty "reference" node, must initialize its own
	 *                  type and add whatever is required to retreive the value.
	 *                  This can be a sub-node to the reference root.
	 * @param elementFactory Factory that we will use to create elements for the
	 *                  reference to be restored.
	 */
	protected void storeXmlContent(
			Element referenceRootNode, XmlElementFactory elementFactory)
	{
		// This always throws, so a list reference can be read from XML but never written back.
		throw new RuntimeException("Not implemented");
	}

}
