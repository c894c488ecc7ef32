package com.ibm.are.xml.xnp;

import com.ibm.are.common.XmlUtils;
import com.ibm.are.xml.ObjectReference;
import com.ibm.are.xml.Reference;
import com.ibm.are.xml.XmlFormatException;
import com.ibm.are.xml.XmlParsingEngine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.w3c.dom.Node;

/**
 * Handles <iterate usingReference="..." itemReference="..."> by running the node's children once
 * for each element of the referenced value. The tag name is matched ignoring case.
 */
public class IteratorNodeProcessor implements XmlNodeProcessor {

	public static final String COPYRIGHT = 
		"Licensed Materials - Property of Acme, 5722-SS1, 5761-SS1 " +
		"Copyright Acme Corp. 2008, 2009. " +
		"All rights reserved. " +
		"US Government Users Restricted Rights - Use, duplication or disclosure " +
		"restricted by GSA ADP Schedule Contract with Acme Corp.";
	
	protected static final String
		ITERATOR_NODE_NAME  = "iterate",
		ATTR_USING_REF = "usingReference";
	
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
		if (theNode.getNodeName().equalsIgnoreCase(ITERATOR_NODE_NAME)) {
			
			Logger log = theEngine.getLogger();
			
			String referenceName = XmlUtils.getRequiredAttribute(theNode, ATTR_USING_REF);
			log.fine("    Processing <iterate> for reference " +referenceName);
			
			// locate reference by name
			Reference theRef = theEngine.globalContext().getReference(referenceName);
			// An unknown reference name is a format error, not a silent skip.
			if (null == theRef) {
				throw new XmlFormatException("No reference defined for name " +referenceName);
			}
			
			// loop over list we found for reference and assign one item 
			// at a time to the second reference we are assigning in the node
			Object objValue = theRef.getValue();
			Iterator listIter = null;
			boolean isMap = false;
			// A null value skips the children entirely, and no item or key reference is ever
			// created.
			if (null == objValue) {
				log.fine("    Value for reference was null - nothing to iterate on");
				return STOP_PROCESSING;
			}
			// try to find something we can iterate on
			else if (objValue instanceof java.util.List) {
				log.fine("    Value for reference is a " +List.class.getName() +" with " +((List)objValue).size() +" items in it");
				listIter = ((List)objValue).listIterator();
			}
			else if (objValue instanceof java.util.Iterator) {
				log.fine("    Value for reference is a " +Iterator.class.getName());
				// The loop consumes this iterator object itself rather than a copy.
				listIter = (Iterator)objValue;
			}
			else if (objValue instanceof java.util.Enumeration) {
				log.fine("    Value for reference is a " +Enumeration.class.getName());
				// The enumeration is drained into a list before the loop starts.
				listIter = createIteratorFromEnumeration((Enumeration)objValue); 
			}
			else if (objValue instanceof java.util.Map) {
				log.fine("    Value for reference is a " +Map.class.getName() +" with " +((Map)objValue).size() +" items in it");
				listIter = ((Map)objValue).keySet().iterator();
				// For a Map the keys drive the loop, so a keyReference attribute also becomes
				// required.
				isMap = true;
			}
			else if (objValue instanceof Object[]) {
				log.fine("    Value for reference is an array of objects with " +((Object[])objValue).length+" items in it");
				listIter = Arrays.asList((Object[])objValue).listIterator(); 
			}
			// give up, we have nothing recognized to iterate on
			else {
				throw new XmlFormatException("Value for reference is not iterable.  Value type is: " +objValue.getClass().getName());
			}

			// create reference for the item(s) in the list
			ObjectReference keyRef = null;
			// itemReference is only read after the value proved iterable, so a null value never
			// reports a missing itemReference.
			ObjectReference itemRef = new ObjectReference(log, XmlUtils.getRequiredAttribute(theNode, "itemReference"));
			if (isMap) {
				// create reference for the key if this is a map iteration
				keyRef = new ObjectReference(log, XmlUtils.getRequiredAttribute(theNode, "keyReference"));
			}
			theEngine.globalContext().addReference(itemRef);
			if (null != keyRef) {
				theEngine.globalContext().addReference(keyRef);
			}
			
			// The finally block removes the loop references even when a child node throws, so they
			// never outlive this node.
			try {
				if (null != listIter) {
					// loop over the items we found for the reference
					while (listIter.hasNext()) {
						// if using map we need to find the object by key
						if (null != keyRef) {
							Object theKey = listIter.next();
							keyRef.setValue(theKey);
							// The item is looked up by key, so a key mapped to null gives a null
							// item.
							itemRef.setValue(((Map)objValue).get(theKey));
						}
						// otherwise it's easy, we just set the value
						else {
							itemRef.setValue(listIter.next());
						}
						// now that the item reference is pointing to something from list
						// we can continue parsing the nodes within <iterate> node
						theEngine.processXmlNodes(theNode.getChildNodes());
					}
				}
			}
			finally {
				theEngine.globalContext().removeReference(itemRef);
				if (null != keyRef) {
					theEngine.globalContext().removeReference(keyRef);
				}
			}
			
			// The children already ran in the loop above, so the node itself is skipped.
			return STOP_PROCESSING;
		}
		return CONTINUE_PROCESSING;
	}
	
	@SuppressWarnings("unchecked")
	private Iterator createIteratorFromEnumeration(Enumeration enumeration) {
		// 32 is only an initial capacity; the list grows for longer enumerations.
		List fullList = new ArrayList(32);
		while (enumeration.hasMoreElements()) {
			fullList.add(enumeration.nextElement());
		}
		return fullList.listIterator();
	}
	
}
