package com.ibm.ibmi.are.plugin.support;

import com.ibm.are.common.InvalidObjectStateException;
import com.ibm.are.common.Version;
import com.ibm.are.xml.Translator;

import java.io.File;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * Holds the ObjectAuthority entries of one authority set. Each entry is keyed by its
 * translator-encoded object path, so a path can appear only once.
 */
public class AuthoritySet {
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5722-SS1, 5761-SS1 Copyright Example Corp. 2008, 2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	//
	// Supported document versions.
	//
	public static final Version VERSION_1_0_0 = Version.parse("1.0");
	public static final Version VERSION_2_0_0 = Version.parse("2.0");
	//
	// A set of authority settings for a set of files.
	//
	protected Translator xlate;
	protected HashMap objectAuthorities;
	protected Version documentVersion;
	//
	// Constructor
	//
	public AuthoritySet() {
		this(new Translator());
	}
	public AuthoritySet(Translator tr) {
		xlate = tr;
		// Keys are encoded object paths and values are ObjectAuthority objects. The map starts
		// with room for 512 entries.
		objectAuthorities = new HashMap(512);
	}
	//
	// Access document version
	//
	public Version getDocumentVersion() {
		// Each call returns a new Version object built from the stored one.
		return new Version(documentVersion);
	}
	public void setDocumentVersion(Version documentVersion) {
		this.documentVersion = documentVersion;
	}
	//
	// Add an authority object to the current set.
	//
	public void add(ObjectAuthority objAuth) {
		// A null authority is ignored without error.
		if (null == objAuth) return;
		// The key is encoded with the entry's own set translator. add, remove, get and contains
		// must all encode the same way. If the translator changes after entries are added, their
		// stored keys keep the old encoding.
		String key = objAuth.getTranslator().encode(objAuth.getObjectPath());
		Object  prev = objectAuthorities.put(key,objAuth);
		// put has already replaced the earlier entry when this throws, so the map holds the newer
		// object.
		if (prev != null) {
			throw new InvalidObjectStateException("bad - previous result overwritten.  Key = " + key);
		}
	}
	//
	// Remove an authority.
	//
	public void remove(ObjectAuthority objAuth) {
		objectAuthorities.remove(objAuth.getTranslator().encode(objAuth.getObjectPath()));
	}
	//
	// Look up an object authority by its encoded object path.
	//
	public ObjectAuthority get(String objName) {
		return (ObjectAuthority) objectAuthorities.get(objName);
	}
	public ObjectAuthority get(ObjectAuthority objAuth) {
		return get(objAuth.getTranslator().encode(objAuth.getObjectPath()));
	}
	//
	// Test to see whether the specified ObjectAuthority object
	// is present in the Authority Set.
	//
	public boolean contains(ObjectAuthority objAuth) {
		return objectAuthorities.containsKey(objAuth.getTranslator().encode(objAuth.getObjectPath()));
	}
	//
	// Iterate over all object authority objects in
	// the AuthoritySet object.
	//
	public Iterator getAuthorities() {
		// Follows HashMap order, which has no defined sequence.
		return objectAuthorities.values().iterator();
	}
	//
	// Iterate over all object authority objects in
	// the AuthoritySet object in sorted order.
	//
	public java.util.Iterator getSortedAuthorities() {
		Object[] sortedList = objectAuthorities.values().toArray();
		// Sorts a copy of the values with ObjectAuthority.compareTo, which orders by raw path
		// rather than by encoded key. The map itself is left unchanged.
		java.util.Arrays.sort(sortedList);
		return java.util.Arrays.asList(sortedList).listIterator();
	}
	//
	// Get/set the translator for this AuthoritySet.
	//
	public Translator getTranslator() {
		return xlate;
	}
	public void setTranslator(Translator newXlate) {
		xlate = newXlate;
	}
	//
	// Generate Xml.
	//
	public org.w3c.dom.Document writeToXmlDoc() throws java.lang.Exception {
		org.w3c.dom.Document xmlDoc = com.ibm.are.common.XmlUtils.createNewDocument();
	    //
	    // Insert a top-level node into the document.
	    //
	    Element topNode = xmlDoc.createElement("authoritySet");
	    topNode.setAttribute("version","1.0");
	    xmlDoc.appendChild(topNode);
	    //
	    // Create the sub-level node to contain object authority
	    // information.  We'll use this to contain each of the
	    // sorted elements of the current authority set. This 
	    // makes it easier for manual comparisons of the files.
	    //
	    Element topAuthNode = xmlDoc.createElement("authorities");
	    //
        // Add XML nodes for each ObjectAuthority.
        // We process authorities in sorted order to help with
        // comparing. Because the ObjectAuthority method
        // compareTo is performed to record the data in a
        // sorted internal array, and these elements are added
        // to the XML tree in order, the resulting XML file
        // will maintain the ordering scheme imposed by compareTo.
        //
	    Iterator myIter = getSortedAuthorities();
	    while (myIter.hasNext()) {
	    	ObjectAuthority objAuth = (ObjectAuthority)myIter.next();
	    	topAuthNode.appendChild(objAuth.toXml(xmlDoc));
	    }
	    topNode.appendChild(topAuthNode);		
		return xmlDoc;
	}
	//
	// Write to an XML file.
	//
	public void writeToXmlFile(File theFile) throws java.lang.Exception {
		org.w3c.dom.Document xmlDoc = writeToXmlDoc();
		com.ibm.are.common.XmlUtils.writeDocumentToXmlFile(xmlDoc, theFile);
	}
	//
	// Write to a Writer as text.
	//
	public void writeToWriter(PrintWriter out) {
		// Unsorted, and each entry is printed through its toString.
		Iterator myIter = getAuthorities();
		while (myIter.hasNext()) {
			out.println(myIter.next().toString());
		}
	}
}
