package com.ibm.are.xml;

import com.ibm.are.common.XmlUtils;

import java.util.logging.Logger;

import org.w3c.dom.Element;

/**
 * Named reference to a literal.
 *
 */
public class LiteralReference extends Reference {

	public static final String COPYRIGHT =
		  "Licensed Materials - Property of Acme Systems, 5722-SS1, 5761-SS1 "
		+ "Copyright Acme Systems 2009, 2009. All rights reserved. "
		+ "US Government Users Restricted Rights - Use, duplication or disclosure "
		+ "restricted by GSA ADP Schedule Contract with Acme Systems.";

	
	/**
	 * Do nothing, create a totally uninitialized reference.
	 */
	public LiteralReference() {
		// Do nothing.
		super();
	}
	
	/**
	 * Create a new reference from an actual value.
	 * @param log Logger for logging messages.
	 * @param name Name of that reference in the global context.
	 * @param valueAsObj Object that we will reference.
	 */
	public LiteralReference(Logger log, String name, Object valueAsObj) {
		// Save into us.
		super(log, name, valueAsObj);
	}
	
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
		String literalValue = XmlUtils.getItemFromNode(xmlNode, "value");
		// The raw text is logged before any decoding.
		log.finest("literalValue=" + literalValue);
		// A missing value ends the restore before anything is decoded or stored.
		XmlUtils.verifyNotNull(literalValue,
								"Attribute 'value' could not be found");
		// Must decode the value node just once.
		String theValue
			= theParsingEngine.getTranslator().decode(theParsingEngine, literalValue);
		// Literals are allowed to refer to other objects.
		theValue = decodeAnywhere(theParsingEngine, theValue);
		// The value is stored only after both passes: the translator decode runs once, and
		// decodeAnywhere then works on its output.
		this.setValue(theValue);
		log.fine("    Literal reference '" + this.getName()
				+ "' successfully defined and added to the global context");
		// Only FINER shows the decoded value; FINE shows just the success message.
		log.finer("    Literal reference '" + this.getName() + "' is: "
					+ theValue);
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
		// This always throws, so a literal reference can be read from XML but never written back.
		throw new RuntimeException("Not implemented");
	}

}
