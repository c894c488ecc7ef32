package com.ibm.are.xml;

import org.w3c.dom.Element;

/**
 * Implemented by classes that need to be saved as XML, then later loaded back
 * from such XML
 */
public interface XmlSerializable {
	/**
	 * This method is used during XML output as a means of serializing a Java object
	 * into XML
	 * 
	 * @param factory
	 *            the factory for producing XML elements; must not be
	 *            <code>null</code>
	 * @return the XML element representing the UML model element
	 */
	Element toXml(XmlElementFactory factory);

	/**
	 * This method is used during XML input as a means of deserializing a XML
	 * element (previously serialized using {@link XmlSerializable#toXml}
	 * 
	 * @param state
	 *            the XML parsing state
	 * @param element
	 *            the serialized form of the object
	 * @throws XmlFormatException
	 *            if the element is not in the expected form
	 */
	void fromXml(XmlParsingEngine state, Element element) throws XmlFormatException;

	final static String COPYRIGHT = "Licensed Materials - Property of Acme Systems, 5722-SS1, 5761-SS1 "
			+ "Copyright Acme Systems 2009, 2009. All rights reserved. US Government Users Restricted "
			+ "Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with "
			+ "Acme Systems.";
}
