package com.ibm.are.xml;

import com.ibm.are.common.XmlUtils;
import com.ibm.are.xml.check.Check;
import com.ibm.are.xml.check.Factory;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Named reference to a check.
 *
 */
public class CheckReference extends Reference {

	public static final String COPYRIGHT =
		  "Licensed Materials - Property of Acme Systems, 5770-SS1 "
		+ "Copyright Acme Systems 2010, 2010. All rights reserved. "
		+ "US Government Users Restricted Rights - Use, duplication or disclosure "
		+ "restricted by GSA ADP Schedule Contract with Acme Systems.";

	/**
	 * Restore content from an XML node.
	 * @param  theParsingEngine Engine currently parsing the XML rules file.
	 * @param  xmlNode         Node that we must interpret.
	 * @throws XmlFormatException  XML is not valid or cannot be decoded properly.
	 */
	protected void restoreXmlContent(
				XmlParsingEngine theParsingEngine, Element xmlNode)
		throws XmlFormatException
	{	
		// FINE is tested once, so the messages below are built only when that level is enabled.
		Logger log = theParsingEngine.getLogger();
		boolean fine = log.isLoggable(Level.FINE);
		if (fine) { log.fine("Found a check reference node"); }

		// Get the check
		Node checkNode = XmlUtils.findNodeInList(xmlNode.getChildNodes(), "check");
		// Decode so we avoid creating a check whose field values have ARE macros.
		theParsingEngine.getTranslator().decodeNode(theParsingEngine, checkNode);
		// The check is built from the attribute map of the node decoded just above, so the decode
		// must come first.
		Check theCheck = Factory.newCheck(
								XmlUtils.createAttributeMap(checkNode));
		
		if (fine) {
			log.fine("    check=" + theCheck.getClass().getName()
				   + " : expectedValue=" + theCheck.formattedExpectedValue());
		}
		
		// Set the object's value.
		this.setValue(theCheck);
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
		// This always throws, so a check reference can be read from XML but never written back.
		throw new RuntimeException("Not implemented");
	}

}
