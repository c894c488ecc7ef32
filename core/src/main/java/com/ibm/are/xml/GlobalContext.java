package com.ibm.are.xml;

import com.ibm.are.common.GenericAreException;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.NodeList;

/**
 * Global storage area for named objects or for default values.
 * <p>
 * We need to store the node sets that we find while scanning the XML rules
 * file, and also we need to store references so that we can plug them anywhere
 * references are allowed or required.
 * <p>
 * Also keep track of the document ID.
 *
 */
public class GlobalContext extends ParsingContext {
	
	public static final String COPYRIGHT =
		  "Licensed Materials - Property of Acme Systems, 5722-SS1, 5761-SS1 "
		+ "Copyright Acme Systems 2009, 2009. All rights reserved. "
		+ "US Government Users Restricted Rights - Use, duplication or disclosure "
		+ "restricted by GSA ADP Schedule Contract with Acme Systems.";

	/**
	 * Named sets of nodes that we have stored.
	 *
	 */
	private HashMap nodeSets;
	/**
	 * Document ID associated to the document currently being checked.
	 */
	private URI    xmlDocumentId;
	/**
	 * User data can be used to store contents independent from
	 * ARE name and value mechanism.
	 */
	private HashMap userData;
	/**
	 * Attribute overriding rules.
	 */
	private AttributeOverrides attrOverrides;
	
	/**
	 * Constructor.
	 */
	public GlobalContext() {
		// Start from an empty state.
		this.cleanSlate();
	}

	/**
	 * @return Document ID.
	 */
	public URI getXmlDocumentId() {
		return this.xmlDocumentId;
	}
	/**
	 * Set the document ID associated to the document that we want to check.
	 * @param xmlDocumentName Document ID.
	 */
	public void   setXmlDocumentId(String xmlDocumentName) {
		try {
			// A malformed ID is rethrown unchecked as GenericAreException, unlike the URI
			// overload, which declares URISyntaxException.
			this.xmlDocumentId = new URI(xmlDocumentName);
		} catch (URISyntaxException e) {
			throw new GenericAreException(e);
		}
	}
	/**
	 * Set the document ID associated to the document that we want to check.
	 * @param xmlDocumentId Document ID, this will do.
	 * @throws URISyntaxException Provided URI is not valid.
	 */
	public void   setXmlDocumentId(URI xmlDocumentId) throws URISyntaxException {
		// The URI is rebuilt from its string form. A null argument throws before the field
		// changes.
		this.xmlDocumentId = new URI(xmlDocumentId.toString());
	}

	/**
	 * Mirror the content of another global context object into us. At the end,
	 * both this global context and the specified one will have the same
	 * content.
	 * @param ctxToMirror Global context to copy.
	 */
	public void mirror(GlobalContext ctxToMirror) {
		// Ensure that we are clean.
		this.cleanSlate();
		this.xmlDocumentId = ctxToMirror.xmlDocumentId;
		
		// Copy every piece of data.
		if (null != ctxToMirror.nodeSets) {
			// Node sets are put in as they are, so both contexts then hold the same NodeList
			// objects.
			Iterator myIter = ctxToMirror.nodeSets.keySet().iterator();
			while (myIter.hasNext()) {
				String setName = (String) myIter.next();
				this.addNodeSet(
					setName, (NodeList) ctxToMirror.nodeSets.get(setName));
			}
		}
		if (null != ctxToMirror.attrOverrides) {
			// attrOverrides is never null here because cleanSlate above created it. The items are
			// shared between both contexts, and add rewrites each item's name with the value it
			// already has.
			Iterator myIter = ctxToMirror.attrOverrides.overrides().iterator();
			while (myIter.hasNext()) {
				AttributeOverrideInfo overrideInfo 
					= (AttributeOverrideInfo) myIter.next();
				this.attrOverrides.add(overrideInfo.getOverrideName(), overrideInfo);
			}
		}
		if (null != ctxToMirror.userData) {
			Iterator myIter = ctxToMirror.userData.keySet().iterator();
			while (myIter.hasNext()) {
				Object key = myIter.next();
				// User data values are shared between both contexts, not copied.
				this.addUserData(key, ctxToMirror.userData.get(key));
			}
		}
		if (null != ctxToMirror.references) {
			Iterator myIter = ctxToMirror.references.keySet().iterator();
			while (myIter.hasNext()) {
				Reference oneRef = ctxToMirror.getReference((String) myIter.next());
				this.addReference(oneRef);
			}
		}
	}
	
	/**
	 * Get rid of all the contents that we stored.
	 * <p>This resets the whole context to its initial "empty" state, removes
	 * all our references, and start fresh.
	 */
	public void cleanSlate() {
		// Remove everything.
		this.nodeSets     = null;
		this.xmlDocumentId = null;
		this.userData     = null;
		// References and the current node are reset as well, so a cleaned context starts with
		// neither.
		this.clearReferences();
		this.setCurrentNode(null);
		
		// Create it right now, one less check to do every time.
		this.attrOverrides = new AttributeOverrides();
	}

	/**
	 * Get data from the user data map.
	 * @param key Key.
	 * @return Data, or null if not found.
	 */
	public Object getUserData(Object key) {
		// The map is created lazily, so null here only means nothing was ever added.
		if (null == this.userData) { return null; }
		return this.userData.get(key);
	}
	
	/**
	 * Add data to the user data map.
	 * @param key Key used to retreive the data.
	 * @param dataToAdd Data.
	 */
	public void addUserData(Object key, Object dataToAdd) {
		// The map is created on first use; adding an existing key replaces its data.
		if (null == this.userData) { this.userData = new HashMap(); }
		this.userData.put(key, dataToAdd);
	}
	
	/**
	 * Remove data from the user data map.
	 * @param key Key used to identify the data.
	 */
	public void removeUserData(Object key) {
		if (null == this.userData) { return; }
		this.userData.remove(key);
	}
	
	/**
	 * @return Overrides that can be applied.
	 */
	public AttributeOverrides getOverrides() {
		return this.attrOverrides;
	}

	/**
	 * Add one set of nodes in the list.
	 * @param name Name associated to the node set.
	 * @param childNodes Set of nodes.
	 */
	public void addNodeSet(String name, NodeList childNodes) {
		// The map is created on first use with room for 8 sets; adding an existing name replaces
		// its node set.
		if (null == nodeSets) { this.nodeSets = new HashMap(8); }
		this.nodeSets.put(name, childNodes);
	}

	/**
	 * Remove one set of nodes from the list.
	 * @param name Name associated to the node set to remove.
	 */
	public void removeNodeSet(String name) {
		if (null == nodeSets) { return; }
		this.nodeSets.remove(name);		
	}

	/**
	 * Get one set of nodes from the list.
	 * @param name Name associated to the set of nodes.
	 * @return Set of nodes, or null if the set was not found.
	 */
	public NodeList getNodeSet(String name) {
		if (null == nodeSets) { return null; }
		return (org.w3c.dom.NodeList) this.nodeSets.get(name);
	}
	
	/**
	 * @return list of all the node sets that we could find.
	 */
	public Iterator nodeSets() {
		// The map is created if needed, so callers always get an iterator, possibly empty, never
		// null.
		if (null == nodeSets) { this.nodeSets = new HashMap(8); }
		return this.nodeSets.values().iterator();
	}

}
