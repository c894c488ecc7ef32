package com.ibm.are.xml;

import com.ibm.are.common.XmlUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;

/**
 * Named reference to a map of items (a Java Map).
 *
 */
public class MapReference extends Reference {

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
		// Must create a LinkedHashMap so that we keep the insertion order.
		HashMap attrMap = new LinkedHashMap(16);
		Logger log = theParsingEngine.getLogger();
		// FINER is tested once, so the per-item messages are built only when that level is
		// enabled.
		boolean finer = log.isLoggable(Level.FINER);
		Element[] childNodes = XmlUtils.findAllChildElements(xmlNode, "item");
		log.fine("Processing " + childNodes.length
							   + " item nodes of a map reference");
		for (int idx = 0; idx < childNodes.length; idx ++) {
			Element oneNode = childNodes[idx];
			// oneNode has already been parsed. Need to decode it. This
			// must be done only once.
			theParsingEngine.getTranslator().decodeNode(theParsingEngine, oneNode);
			// Every item needs a key. A repeated key replaces the earlier value but keeps its
			// first position, as LinkedHashMap does: keys a, b, a give order a, b, with the second
			// value for a.
			String key = XmlUtils.getRequiredAttribute(oneNode, "key");
			// An inline value takes precedence, and valueReference is read only when value is
			// absent.
			Object valueObj = XmlUtils.getItemFromNode(oneNode, "value");
			if (null == valueObj) {
				// Must use a predefined value.
				String valueRefName 
					= XmlUtils.getRequiredAttribute(oneNode, "valueReference");
				// The map holds whatever that reference returns at this moment, not the reference
				// itself.
				valueObj = theParsingEngine
								.globalContext()
								.getReference(valueRefName)
								.getValue();
			}
			if (finer) {
				log.finer("    key=" + key + " : value=(class="
						  + valueObj.getClass().getName() + " : val="
						  + valueObj + ")");
			}

			// Store it.
			attrMap.put(key, valueObj);
		}
		
		// OK, we have a map. Save it.
		this.setValue(attrMap);
	}
	
	/**
	 * Save every entry of the map as an "item" XML element.
	 * @param referenceRootNode Empty "reference" node, must initialize its own
	 *                  type and add whatever is required to retreive the value.
	 *                  This can be a sub-node to the reference root.
	 * @param elementFactory Factory that we will use to create elements for the
	 *                  reference to be restored.
	 */
	protected void storeXmlContent(
			Element referenceRootNode, XmlElementFactory elementFactory)
	{
		// The value must be a Map, which restoreXmlContent ensures.
		Map map = this.getMap();
		Set entries = map.entrySet();
		Iterator i = entries.iterator();
		while(i.hasNext()) {
			Map.Entry entry = (Map.Entry)i.next();
			Element entryElem = elementFactory.createElement("item");
			
			// Keys are written with toString, so keys that are not strings read back as strings.
			entryElem.setAttribute("key", entry.getKey().toString());
			
			Object value = entry.getValue();
			// Only string values can be stored so far.
			if(value instanceof String) {
				// Only String values are written, so a map filled through valueReference with
				// other types cannot be stored.
				entryElem.setAttribute("value", entry.getValue().toString());
			} else {
				throw new RuntimeException("TODO: Not implemented yet: " + 
						value.getClass().getName());
			}
			
			// Items are appended in the map's iteration order, which for a restored map is
			// document order.
			referenceRootNode.appendChild(entryElem);
		}
	}
	
	/**
	 * Helper method that returns the value of this reference as a Java Map.
	 */
	public Map getMap() {
		// The cast throws ClassCastException if the stored value is not a Map.
		return (Map) this.getValue();
	}

}
