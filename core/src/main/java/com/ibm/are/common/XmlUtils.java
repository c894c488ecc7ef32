/*
 * Helpers over the W3C DOM that read and set attribute values with defaults, find children or
 * ancestors by case-insensitive name, parse documents from class-path resources, files, URLs and
 * streams, write them back indented, sort and prune child nodes, and throw XmlFormatException when
 * checks fail. The getXmlDocumentFromFile, getXmlDocumentFromUrl and getXmlDocumentFromJar loaders
 * each pass their stream to getXmlDocumentFromStream, which returns null on failure instead of
 * throwing. Those loaders then print a message to the AreCore stdout stream and to the global
 * service logger. The methods are static and keep no shared state, and SingleNode pairs a node
 * with its sort key for sortNodes.
 */
package com.ibm.are.common;

import com.ibm.are.core.AreCore;
import com.ibm.are.core.Mri;
import com.ibm.are.core.ServiceUtils;
import com.ibm.are.xml.Reference;
import com.ibm.are.xml.XmlFormatException;
import com.ibm.are.xml.XmlParsingEngine;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * This class provides utility methods that can be used for XML documents.
 *
 */
public final class XmlUtils {
	public static final String COPYRIGHT =
	    "Licensed Materials - Property of Example Software, 5722-SS1, 5761-SS1 Copyright Example Software 2008, 2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Software.";

	//----------------------------------------------------------------------------
	public static String getItemFromNode(Node theNode, String whichItem) {

		// Passing null as the default means a null node, a missing attribute map and a missing
		// attribute all yield null, which getRequiredAttribute and pruneNodes rely on to detect
		// absence.
		return getItemFromNode(theNode, whichItem, null);
	}
	//----------------------------------------------------------------------------
	public static String getItemFromNode(
	    Node theNode,
	    String whichItem,
	    String defaultValue) {
		if (null == theNode) {
			return defaultValue;
		}

		// Only element nodes carry attributes; for other node types getAttributes returns null and
		// getItemFromMap gives back defaultValue, so a text node asked for "id" yields the
		// default.
		return getItemFromMap(
		    theNode.getAttributes(),
		    whichItem,
		    defaultValue);
	}
	//----------------------------------------------------------------------------
	public static String getItemFromMap(
	    NamedNodeMap nodeMap,
	    String whichItem) {

		return getItemFromMap(nodeMap, whichItem, null);
	}
	//----------------------------------------------------------------------------
	public static String getItemFromMap(
	    NamedNodeMap nodeMap,
	    String whichItem,
	    String defaultValue) {

		if (null == nodeMap) {
			return defaultValue;
		}

		// getNamedItem matches the attribute name exactly, and an attribute written as id=""
		// returns an empty string rather than the default.
		Node node = nodeMap.getNamedItem(whichItem);
		if (node != null) {
			return node.getNodeValue();
		} else {
			return defaultValue;
		}
	}
	//----------------------------------------------------------------------------
	public static boolean setItemInMap(
	    NamedNodeMap nodeMap,
	    String whichItem,
	    String value) {

		if (null == nodeMap) {
			return false;
		}

		// Only an attribute that already exists is changed; a missing one is not created, and
		// false tells the caller nothing was written.
		Node node = nodeMap.getNamedItem(whichItem);
		if (node != null) {
			node.setNodeValue(value);
			return true;
		} else {
			return false;
		}
	}
	//----------------------------------------------------------------------------
	public static boolean setItemInNode(
	    Node theNode,
	    String whichItem,
	    String value) {

		if (null == theNode) {
			return false;
		}

		// A non-element node yields a null map here, so setItemInMap reports false for it.
		return setItemInMap(
		    theNode.getAttributes(),
		    whichItem,
		    value);
	}
	//----------------------------------------------------------------------------
	public static Node findNodeInList(NodeList theList, String searchNodeName) {
		if (null == theList) {
			return null;
		}

		// Only the list's own members are checked, not their descendants, and the first whose node
		// name matches ignoring case is returned, so "Item" finds <item>.
		for (int idx = 0; idx < theList.getLength(); idx++) {
			Node aNode = theList.item(idx);
			if (aNode.getNodeName().equalsIgnoreCase(searchNodeName)) {
				return aNode;
			}
		}
		return null;
	}
	//----------------------------------------------------------------------------
	public static Node[] findNodesInList(NodeList theList, String searchNodeName) {
		if (null == theList) {
			return new Node[0];
		}

		int listLen = theList.getLength();
		// The starting capacity is capped at 32, so a list of 100 entries starts at 32; the list
		// still grows when more than 32 match.
		List resultList = new ArrayList(listLen > 32 ? 32 : listLen);
		
		for (int idx = 0; idx < theList.getLength(); idx++) {
			Node aNode = theList.item(idx);
			if (aNode.getNodeName().equalsIgnoreCase(searchNodeName)) {
				resultList.add(aNode);
			}
		}
		// An empty array, never null, comes back when nothing matches, so callers can loop without
		// a check.
		return (Node []) resultList.toArray(new Node[resultList.size()]);
	}
	//----------------------------------------------------------------------------
	public static Element findChildElement(Node parent, String searchNodeName) {
		
		// Only direct children are scanned, the first matching element in document order wins, and
		// text or comment children are skipped by the type check.
		NodeList nl = parent.getChildNodes();
		
		for (int i = 0; i < nl.getLength(); i++) {
			Node node = nl.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE && node instanceof Element)
			{
				Element elem = (Element)node;
				if(elem.getTagName().equalsIgnoreCase(searchNodeName))
				{
					return elem;
				}
			}
		}
		
		return null;
	}
	//----------------------------------------------------------------------------
	public static Element[] findAllChildElements(Node parent, String searchNodeName) {
		
		// A null parent yields an empty array here, while findChildElement needs a non-null
		// parent.
		if(parent==null)
			return new Element[]{};
		
		List tmp = new ArrayList();
		NodeList nl = parent.getChildNodes();
		
		for (int i = 0; i < nl.getLength(); i++) {
			Node node = nl.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE && node instanceof Element)
			{
				Element elem = (Element)node;
				if(elem.getTagName().equalsIgnoreCase(searchNodeName))
				{
					tmp.add(elem);
				}
			}
		}
		return (Element [])tmp.toArray(new Element[tmp.size()]);
	}
	//----------------------------------------------------------------------------
	public static Node findParentNode(Node startNode, String parentName) {

		if (null == startNode) {
			return null;
		}
		
		// The start node is tested before any ancestor, so asking a <step> node for "step" returns
		// that same node.
		if (startNode.getNodeName().equalsIgnoreCase(parentName)) {
			return startNode;
		}

		// Climbs one level per call until a name matches or getParentNode returns null above the
		// root, which gives null.
		return findParentNode(startNode.getParentNode(), parentName);
	}
	//----------------------------------------------------------------------------
	public static Node findNodeWithAttributeValue(
	    NodeList theList,
	    String searchNodeName,
	    String attributeName,
	    String attributeValue) {
		for (int idx = 0; idx < theList.getLength(); idx++) {
			Node aNode = theList.item(idx);

			// Node name and attribute value compare ignoring case, while the attribute name goes
			// to getNamedItem unchanged; the first node meeting all three tests wins.
			if (aNode.getNodeName().equalsIgnoreCase(searchNodeName)) {

				NamedNodeMap nodeMap = aNode.getAttributes();
				if (nodeMap != null) {
					Node attrNode = nodeMap.getNamedItem(attributeName);
					if (attrNode != null) {
						String attrValue = attrNode.getNodeValue();
						if (attrValue
						    .equalsIgnoreCase(attributeValue)) {
							return aNode;
						}
					}
				}
			}
		}

		return null;
	}
	//----------------------------------------------------------------------------
	public static Document createNewDocument()
	    throws Exception {
		// Each call makes a new factory with default settings; the document has no root element,
		// so the caller must append one, and configuration errors propagate.
		DocumentBuilderFactory docBuilderFactory =
		    DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder =
		    docBuilderFactory.newDocumentBuilder();
		return docBuilder.newDocument();
	}
	//----------------------------------------------------------------------------
	public static Document getXmlDocumentFromJar(
	    String xmlFileName,
	    ClassLoader loader) {

		if (null == loader) {
			loader = XmlUtils.class.getClassLoader();
		}

		Document retDoc = null;
		// Names given to a ClassLoader resolve from the class-path root, so they carry no leading
		// slash.
		InputStream is =
		    loader.getResourceAsStream(xmlFileName);
		if (is != null) {
			try {
				// The parser reads the stream but does not close it, so it is closed here even
				// when parsing fails.
				retDoc = getXmlDocumentFromStream(is);
			} finally {
				try {
					is.close();
				} catch (IOException ioe) {
					// Ignore
				}
			}
		}

		// A missing resource and a document that fails to parse both arrive here with retDoc null
		// and print the same message, carrying the file name and the loader's class name.
		if (null == retDoc) {
			// Print box message to stdout
			AreCore.get().environment().streams().stdout().println(
			    Mri.get("ARE_COMMON_00016",
			        xmlFileName,
			        loader.getClass().getName()));

			// Log messageID translated to English
			Logger log = ServiceUtils.getGlobalServiceLogger();
			// With no global logger only the stdout message appears.
			if (log != null) {
				log.severe(Mri.getEnglish(
				    "ARE_COMMON_00016",
				    xmlFileName,
				    loader.getClass().getName()));
			}
		}

		return retDoc;
	}
	//----------------------------------------------------------------------------
	public static Document getXmlDocumentFromFile(String xmlFileName) {
		Document retDoc = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(xmlFileName);
			retDoc = getXmlDocumentFromStream(fis);
		} catch (FileNotFoundException fnfe) {
			AreCore.get().environment().streams().stdout().println(
			    "Unable to find XML file: " + xmlFileName);
			fnfe.printStackTrace(
			    AreCore.get().environment().streams().stdout());
			Logger log = ServiceUtils.getGlobalServiceLogger();
			if (log != null) {
				log.log(Level.SEVERE, fnfe.getMessage(), fnfe);
			}

			// A missing file returns here with its own text and stack trace, before the
			// parse-failure message below is reached.
			return null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ioe) {
					// Ignore
				}
			}
		}

		// Reached when the file opened but parsing returned null; getXmlDocumentFromStream already
		// printed the cause, and this adds which file it was.
		if (null == retDoc) {
			// Print box message to stdout
			AreCore.get().environment().streams().stdout().println(
			    Mri.get(
			        "ARE_COMMON_00017",
			        xmlFileName));

			// Log messageID translated to English
			Logger log = ServiceUtils.getGlobalServiceLogger();
			if (log != null) {
				log.severe(Mri.getEnglish(
				    "ARE_COMMON_00017",
				    xmlFileName));
			}
		}

		return retDoc;
	}
	//----------------------------------------------------------------------------
	public static Document getXmlDocumentFromUrl(URL xmlFileUrl) {

		Document retDoc = null;
		InputStream is = null;
		try {
			is = xmlFileUrl.openStream();
			retDoc = getXmlDocumentFromStream(is);
		} catch (IOException ioe) {

			// Print box message to stdout
			AreCore.get().environment().streams().stdout().println(
			    Mri.get(
			        "ARE_COMMON_00018",
			        xmlFileUrl.toString()));

			ioe.printStackTrace(
			    AreCore.get().environment().streams().stdout());
			Logger log = ServiceUtils.getGlobalServiceLogger();
			if (log != null) {
				log.log(Level.SEVERE, ioe.getMessage(), ioe);
			}

			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException ioe) {
					// Ignore
				}
			}
		}

		// A parse failure prints the same message ID as an open failure, so the text alone does
		// not tell the two apart.
		if (null == retDoc) {
			// Print box message to stdout
			AreCore.get().environment().streams().stdout().println(
			    Mri.get(
			        "ARE_COMMON_00018",
			        xmlFileUrl.toString()));

			// Log messageID translated to English
			Logger log = ServiceUtils.getGlobalServiceLogger();
			if (log != null) {
				log.severe(Mri.getEnglish(
				    "ARE_COMMON_00018",
				    xmlFileUrl.toString()));
			}
		}

		return retDoc;
	}
	//----------------------------------------------------------------------------
	public static Document getXmlDocumentFromStream(InputStream xmlFileStream) {
		// An InputSource on bytes lets the parser take the encoding from the XML declaration; the
		// caller still owns the stream and must close it.
		return getXmlDocumentFromStream(new InputSource(xmlFileStream));
	}
	//----------------------------------------------------------------------------
	public static Document getXmlDocumentFromStream(Reader xmlFileStream) {
		// With a Reader the characters are already decoded, so an encoding named in the
		// declaration is not used to decode them.
		return getXmlDocumentFromStream(new InputSource(xmlFileStream));
	}
	//----------------------------------------------------------------------------
	public static Document getXmlDocumentFromStream(InputSource xmlFileStream) {
        try {
            // The factory default leaves namespace awareness off, so element names include any
            // prefix as written.
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // If the parser does not recognise either feature, setFeature throws, the catch below
            // takes it, and null is returned without parsing.
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder docBuilder =
                docBuilderFactory.newDocumentBuilder();
            // Any parse or I/O error ends in the catch, which prints the stack trace, logs it when
            // a global logger exists and returns null; callers test for null instead of catching.
            Document xmlDoc = docBuilder.parse(xmlFileStream);
            return xmlDoc;
        } catch (Exception e) {
            e.printStackTrace(AreCore.get().environment().streams().stdout());
            Logger log = ServiceUtils.getGlobalServiceLogger();
            if (log != null) {
                log.log(Level.SEVERE, e.getMessage(), e);
            }
            return null;
        }
    }
	
	//----------------------------------------------------------------------------
    public static Document getXmlDocumentFromStream(InputSource xmlFileStream, EntityResolver resolver) {
        try {
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder docBuilder =
                docBuilderFactory.newDocumentBuilder();
            // A null resolver leaves the builder's default entity handling in place.
            if(resolver!=null)
            	docBuilder.setEntityResolver(resolver);
            Document xmlDoc = docBuilder.parse(xmlFileStream);
            return xmlDoc;
        } catch (Exception e) {
            e.printStackTrace(AreCore.get().environment().streams().stdout());
            Logger log = ServiceUtils.getGlobalServiceLogger();
            if (log != null) {
                log.log(Level.SEVERE, e.getMessage(), e);
            }
            return null;
        }
    }//----------------------------------------------------------------------------
	/**
	 * A Transformer made without a stylesheet copies the DOM tree unchanged to the writer as XML
	 * text, here with indentation turned on.
	 */
	public static void writeXmlDocumentToStream(
	    Document xmlDoc,
	    Writer outWriter)
	    throws Exception {

		TransformerFactory tf =
		    TransformerFactory.newInstance();

		// Set the indent number if the factory supports it
		try {
			// Only some factories recognise this attribute; others throw, and the catch keeps
			// their default indent.
			tf.setAttribute(
			    "http://www.ibm.com/xmlns/prod/xltxe-j/indent-number",
			    new Integer(4));
		} catch (Exception ex) {
			// Ignore
		}

		Transformer transformer = tf.newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");

		try {
			// Two property names for indent width are tried because different transformer
			// implementations read different ones; an unrecognised one is ignored and output still
			// proceeds.
			transformer.setOutputProperty(
			    "{http://xml.apache.org/xslt}indent-amount",
			    "4");
		} catch (Exception ex) {
			// Ignore
		}

		try {
			transformer.setOutputProperty(
			    "{http://xml.apache.org/xalan}indent-amount",
			    "4");
		} catch (Exception ex) {
			// Ignore
		}

		StreamResult sr = new StreamResult(outWriter);
		DOMSource source =
		    new DOMSource(xmlDoc);
		// Transform errors propagate, and the writer is neither flushed nor closed here, which is
		// left to the caller.
		transformer.transform(source, sr);
	}
	//----------------------------------------------------------------------------
	public static void writeDocumentToXmlFile(Document xmlDoc, File xmlFile)
	    throws Exception {

		BufferedWriter writer = null;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(xmlFile);
			writer =
			    new BufferedWriter(new OutputStreamWriter(fos, "UTF8"));
			writeXmlDocumentToStream(xmlDoc, writer);
			// Flushing inside the try makes a failed write surface as an exception, since
			// IOExceptions from the closes below are ignored.
			writer.flush();
		} finally {
			if (writer != null) {
				try {
					// The buffered writer must be closed first. Closing it also closes fos, so the
					// second close finds the stream already closed.
					writer.close();
				} catch (IOException ioe) {
					// Ignore
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ioe) {
					// Ignore
				}
			}
		}
	}
	//----------------------------------------------------------------------------
	public static Node sortNodes(
	    Node topNode,
	    String childNodeName,
	    String attributeToSortOn) {
		// First, gather up all the children 

		NodeList allChildren = topNode.getChildNodes();
		ArrayList allNodes = new ArrayList(allChildren.getLength());

		// Go through and get all the children that have the correct node name
		for (int idx = 0; idx < allChildren.getLength(); idx++) {
			Node aNode = allChildren.item(idx);

			// Only children whose node name matches ignoring case are collected; every other
			// child, whitespace text included, stays with topNode and is absent from the result.
			if (aNode.getNodeName()
			    .equalsIgnoreCase(childNodeName)) {
				// Only care about nodes that have the correct node name

				// A child without the attribute sorts as an empty value, ahead of the others.
				String attributeValue =
				    getItemFromNode(aNode, attributeToSortOn, "");

				allNodes.add(new SingleNode(aNode, attributeValue));
			}
		}

		// Now, clone the original node
		Node newTopNode = topNode.cloneNode(false);

		// Sort the child nodes so that they are in the correct order
		Object[] sortedList = allNodes.toArray();
		// Arrays.sort on objects is stable, so equal values keep document order; String.compareTo
		// is case-sensitive by character code, so values "b", "A" and "" come out as "", "A", "b".
		Arrays.sort(sortedList);
		allNodes = new ArrayList(Arrays.asList(sortedList));

		// Now, re-add all the nodes --- in sorted order
		Iterator myIter = allNodes.listIterator();
		while (myIter.hasNext()) {
			SingleNode singleNode = (SingleNode) myIter.next();
			// appendChild moves a node that already has a parent, so each matching child leaves
			// topNode here; the shallow clone keeps topNode's attributes but has no parent, so the
			// caller must place it.
			newTopNode.appendChild(singleNode.getNode());
		}
		// Merges adjacent text nodes throughout the new subtree.
		newTopNode.normalize();

		return (newTopNode);
	}
	//----------------------------------------------------------------------------
	/**
	 * A method used to "prune" the node tree for a specific tag. Every node with the
	 * given node name whose attribute matches the given value (ignoring case) is removed
	 * from all parts of the tree below the top node. Other nodes are searched recursively.
	 * 
	 * @param topNode the top Node object, in the case of an XML file, it is the document object.
	 * @param nodeName The node element to search for 
	 * @param attributeKey The attribute key to match on
	 * @param valueToMatch The attribute value to match on
	 * @return returns the number of removed occurences.
	 */
	public static int pruneNodes(
		Node topNode,
		String nodeName,
		String attributeKey,
		String valueToMatch){
		
		int totalCount = 0;
		
		// The child list is live, so the removals below change its length and positions at once.
		NodeList nodeList = topNode.getChildNodes();
		for (int idx = 0; idx < nodeList.getLength(); idx++) {
			Node theNode = nodeList.item(idx);
			if (theNode.getNodeName().equalsIgnoreCase(nodeName)) {
				// A node of the right name without the attribute gets null and is searched further
				// down instead of removed.
				String actualValue = getItemFromNode(theNode, attributeKey);
				// The sibling is read before removal, because a removed node no longer reports its
				// next sibling.
				Node nextNode = theNode.getNextSibling();
				if(actualValue!=null && actualValue.equalsIgnoreCase(valueToMatch)){
					topNode.removeChild(theNode);
					if(nextNode!=null && nextNode.getNodeType()==Node.TEXT_NODE){
						// Also remove a following text node that holds
						// only a line separator
						String thisValue = nextNode.getNodeValue();
						// Only a text node exactly equal to Utils.lineSep is removed, so one with
						// extra indentation spaces stays.
						if(thisValue.equals(Utils.lineSep)){
							topNode.removeChild(nextNode);
						}
					}
					
					// For children [match, line separator, other], both of the first two go, idx
					// drops from 0 to -1, and the loop raises it to 0 to examine "other".
					totalCount++;
					// The live list has shifted, so look at this index again
					idx--;
				}
				else{
					// A matching name with a different value is searched below, so nested matches
					// are removed and counted too.
					totalCount += 
						pruneNodes(
							theNode,
							nodeName,
							attributeKey,
							valueToMatch);
				}
			}
			else{
				// Leaf children such as text nodes have no children and add 0.
				totalCount += 
					pruneNodes(
						theNode,
						nodeName,
						attributeKey,
						valueToMatch);
			}
		}
		// Removals can leave text nodes side by side; normalize merges them at each level of the
		// recursion.
		topNode.normalize();
		
		return totalCount;
	}
	//----------------------------------------------------------------------------
	public static void verifyNull(Object objToVerify, String exceptionMsg) {

		// XmlFormatException is thrown without a throws clause, so callers see it as unchecked.
		if (objToVerify != null)
			throw new XmlFormatException(exceptionMsg);
	}
	//----------------------------------------------------------------------------
	public static void verifyNotNull(Object objToVerify, String exceptionMsg) {

		if (null == objToVerify)
			throw new XmlFormatException(exceptionMsg);
	}
	//----------------------------------------------------------------------------
	public static void verifyNotEmpty(String stringValue, String exceptionMsg) {

		// Only null and "" throw; a string of spaces passes.
		if ((null == stringValue) || (stringValue.length() == 0))
			throw new XmlFormatException(exceptionMsg);
	}
	//----------------------------------------------------------------------------
	/** Will return the attribute from the provided node as long as it exists. 
	 *  Will throw an XmlFormatException if the attribute is not found. */
	public static String getRequiredAttribute(Node theNode, String attributeName) {
		String theAttribute = getItemFromNode(theNode, attributeName);
		// An attribute present with an empty value is returned as "", since only absence gives
		// null.
		if (null == theAttribute) {
			String msg = Mri.get("ARE_COMMON_00015", attributeName, theNode.getNodeName());
			throw new XmlFormatException(msg);
		}

		return theAttribute;
	}
	//----------------------------------------------------------------------------
	/**
	 * Will look at the provided "name" and return the Reference object. If the reference
	 * is not found, will throw an XmlFormatException.
	 * 
	 * @return Reference object.
	 */
	public static Reference getReferenceFromName(XmlParsingEngine parsingEngine, String name) {
		// The log line comes before the checks, so a null name still logs the text "null" before
		// the exception.
		parsingEngine.getLogger().fine("    Will be using reference '" + name
				+ "' for this XML node");
		XmlUtils.verifyNotNull(name, "No reference name provided");
		// A name missing from the engine's global context becomes an XmlFormatException below,
		// never a null return.
		Reference theReference = parsingEngine.globalContext().getReference(name);

		XmlUtils.verifyNotNull(theReference, "Reference '" + name +
		    "' could not be found in the global context");

		return theReference;
	}
	//----------------------------------------------------------------------------
    public static String getNodeTextContent(Node node) {
    	String textContent = null;
    	NodeList children = node.getChildNodes();
    	// Only the first direct TEXT_NODE child counts, and CDATA sections have another node type;
    	// <a>x<b/>y</a> gives "x", and an element without a text child gives null.
    	for (int i = 0; i < children.getLength(); i++) {
    		Node n = children.item(i);
    		if (n.getNodeType() == Node.TEXT_NODE) {
    			textContent = n.getNodeValue();
    			break;
    		}
    	}
        return textContent;
    }

    public static void setNodeTextContent(Node node, String text) {
    	// Remove all text child nodes
    	NodeList children = node.getChildNodes();
    	// i steps back after each removal because the live list shifts the next child into the
    	// same index.
    	for (int i = 0; i < children.getLength(); i++) {
    		Node n = children.item(i);
    		if (n.getNodeType() == Node.TEXT_NODE) {
    			node.removeChild(n);
    			i--;
    		}
    	}
    	// Append the new text node
    	Document doc = node.getOwnerDocument();
    	// Element children are kept and the new text goes last, so setting "z" on <a>x<b/>y</a>
    	// gives <a><b/>z</a>; null becomes an empty text node.
    	Node textNode = doc.createTextNode((text == null) ? "" : text);
    	node.appendChild(textNode);
    }
    
    
    public static Map createAttributeMap(Node node) {
        // Keys are attribute names and values their text; the HashMap keeps no attribute order.
        Map ret = new HashMap();
        NamedNodeMap map = node.getAttributes();
        for (int i = 0; i < map.getLength(); i++) {
            Node n = map.item(i);
            if (n instanceof Attr) {
                String name = ((Attr) n).getName();
                String value = ((Attr) n).getValue();
                ret.put(name, value);
            }
        }
        return ret;
    }

	//----------------------------------------------------------------------------
	/** Holds a node together with the value it is sorted on */
	protected static class SingleNode implements Comparable {

		public static final String COPYRIGHT =
		    "Licensed Materials - Property of Example Software, 5722-SS1, 5761-SS1 Copyright Example Software 2008, 2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Software.";

		/**
		 * The child taken from the source tree, moved into the new parent by sortNodes.
		 */
		private Node theNode;

		/**
		 * The attribute value ordering the node, "" when the attribute is absent.
		 */
		private String sortFieldValue;

		/** Constructor which initializes everything */
		public SingleNode(Node theNode, String sortFieldValue) {
			this.theNode = theNode;
			this.sortFieldValue = sortFieldValue;
		}

		/* Returns the sort field value */
		public String getSortFieldValue() {
			return sortFieldValue;
		}

		/* Returns the node */
		public Node getNode() {
			return theNode;
		}

		/* java.lang.Comparable method implementation -- used for the whole sorting */
		public int compareTo(Object otherObj) {

			// Case-sensitive comparison, so "Zeta" sorts before "alpha".
			return (sortFieldValue.compareTo(
			    ((SingleNode) otherObj).getSortFieldValue()));
		}

		/* Overridden equals() method -- will only compare the sort field values */
		public boolean equals(Object otherObj) {

			SingleNode o = (SingleNode) otherObj;

			// Equality and hashCode use only the sort value, matching compareTo, so two different
			// nodes with the same value count as equal.
			return (sortFieldValue.equals(o.sortFieldValue));
		}

		public int hashCode() {
			return sortFieldValue.hashCode();
		}

	}

    /** Loads a class by name, rethrowing a missing class as NoClassDefFoundError */
    static Class loadClass(String className) {
        try {
            try {
                // Class.forName uses the loader of XmlUtils and runs the class's static
                // initialiser.
                return Class.forName(className);
            } catch (ClassNotFoundException cnfe) {
                // initCause keeps the ClassNotFoundException as the cause and returns Throwable,
                // hence the cast.
                throw
                    (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
            }
        } catch (Throwable x) {
            // Every Throwable, including this NoClassDefFoundError or an error from a static
            // initialiser, goes through rethrow and escapes unchanged.
            throw rethrow(x);
        }
    }
    private static<T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        // T is erased, so the cast does nothing at run time and x is thrown as is, even a checked
        // exception; the RuntimeException return type only lets the caller write throw so the
        // compiler sees the method end.
        throw (T) x;
    }
}
// class XmlUtils
