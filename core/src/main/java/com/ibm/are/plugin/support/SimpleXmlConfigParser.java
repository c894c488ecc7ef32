package com.ibm.are.plugin.support;

import com.ibm.are.common.StringList;
import com.ibm.are.common.XmlUtils;
import com.ibm.are.platform.Platform;
import com.ibm.are.plugin.ConfigurationParseException;

import java.io.File;
import java.io.Reader;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * The SimpleXmlConfigParser reads XML formatted configuration files. The following rules are used in reading
 * these files:
 * <br>
 * <ol>
 * <li>Element nodes are descended through recursively, and each element adds its name to the current scope
 * <li>Attributes are processed - meaning the attributes for a particular node are entered onto the parser's 
 *     <code>resultSet</code>, keyed by the current scope and the attribute name
 * <li>Subclasses can perform additional processing of each element node
 * </ol>
 **/


public class SimpleXmlConfigParser extends ScopeBasedConfigParser {
	public static final String COPYRIGHT =
		"Licensed Materials - Property of Example Vendor, 5722-SS1, 5761-SS1 " +
		"Copyright Example Vendor 2008, 2011. All rights reserved. " +
		"US Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
		"GSA ADP Schedule Contract with Example Vendor.";

	/** Location of the configuration file most recently read */
	protected String configFileLocation;
			
	/**
	 * Constructor
	 * 
	 * The Logger is required to be passed in
	 */
	public SimpleXmlConfigParser(Logger logger) {
		// A logger is required, since every method here logs and this class has no constructor
		// without one.
		super(logger);
	}

	public StringList supportedConfigurationFormats() {
		return new StringList("['simpleXmlConfigFile']");
	}
	
    /**
     * This is the main entry point for each <code>ConfigurationParser</code> instance. Each parser instance is responsible
     * for reading the specified configuration file and storing the parsed and stored information in a <code>FileContents</code>
     * instance.
     * 
     * @param configLocation The <code>String</code> location of the configuration file being read
     * 
     * @return The <code>FileContents</code> containing the parsed and processed information from the configuration file,
     *         or null if the file does not exist or cannot be parsed
     * @exception ConfigurationParseException if we encounter an unrecoverable problem while attempting to parse the configuration file
     */
	public FileContents readConfiguration(String configLocation) throws ConfigurationParseException {
	    log.entering(getClass().getName(), "readConfiguration");
	
	    Reader configInputStream = null;
	    configFileLocation = configLocation;
	    // The result set is replaced before the existence check. Even when the method returns
	    // null, resultSet holds a new empty instance. Subclasses can override newResultSet to
	    // supply a KeyValueConfigData subtype.
	    resultSet = newResultSet(configLocation);
	    
	    // A missing file is logged at INFO and returns null, not an exception.
	    if (false == new File(configLocation).exists()) {
	        // configuration file does not exist
	        log.info(new StringBuffer().append("Configuration location does not exist: ").append(configLocation).toString());
	        log.exiting(getClass().getName(), "readConfiguration");
	        return null;
	    }
	
	    String currentScope = "";
	    log.finer(new StringBuffer().append("Initial scope is (").append(currentScope).append(")").toString());
	
	    try {
	
	        log.fine(new StringBuffer().append("Opening configuration file ").append(configLocation).toString());
	        configInputStream = Platform.current().fileSystem().createFileReader(new File(configLocation), null);
				
			Document xmlDoc = XmlUtils.getXmlDocumentFromStream(
					new InputSource(configInputStream)
					, getEntityResolver()
					);
				
				// A null document is reported by returning null. The finally block still logs and
				// closes the reader.
				if (null == xmlDoc) {
					log.warning(new StringBuffer().append("Error while parsing XML configuration file ").append(configLocation).toString());
					log.warning("Unable to read and process the XML configuration file");
				    return null;
				}
	   	
				// The root element name becomes the first scope level. For <config>, a child
				// <server port="80"> is stored under "config:::server:::port".
				Node topNode = xmlDoc.getDocumentElement();
		
				// There is only one doc element. Fetch the elements beneath it
				currentScope = updateScope(currentScope, topNode.getNodeName(), true);
				log.finer(new StringBuffer().append("currentScope is now ").append(currentScope).toString());
	
				// Root attributes are recorded before its children. For any other element,
				// attributes are recorded only after its descendants. Values are appended in the
				// order they are recorded.
				processNodeAttributes(topNode, currentScope);
				processChildNodes(topNode, currentScope);
		
				// This pops back to the empty scope. The result is only logged.
				currentScope = updateScope(currentScope, topNode.getNodeName(), false);
				log.finer(new StringBuffer().append("currentScope is now ").append(currentScope).toString());
	
	    } catch (Exception e) {
	        ConfigurationParseException theException = new ConfigurationParseException(
	                new StringBuffer().append("Exception while parsing configuration (").append(configLocation).append("): ").append(e.getMessage()).toString(),
	                e);
	        log.throwing(getClass().getName(), "readConfiguration", theException);
	        throw theException;
	
	    } finally {
	        // This runs even when parsing throws or returns null, and it logs whatever was
	        // collected so far.
	        logResultSet();
	        if (configInputStream != null) {
	            try {
	                configInputStream.close();
	            } catch (Exception ignored) {}
	        }
	        log.exiting(getClass().getName(), "readConfiguration");
	    }
	             
		return resultSet;
	}
	
	/**
	 * Descend through the document tree. As we find each sub-node, call this method recursively to continue
	 * the descent until we reach the bottom
	 */
	protected void processChildNodes(Node aNode, String currentScope) {		
	    log.entering(getClass().getName(), "processChildNodes");
	
	    NodeList nodeList = aNode.getChildNodes();
	
	    log.fine(new StringBuffer().append("Processing children of node ").append(aNode.getNodeName()).toString());
	
	    // Only element children are visited, so text content is never recorded, only attribute
	    // values.
	    for (int idx=0; idx <nodeList.getLength(); idx++) {
	        Node theNode = nodeList.item(idx);
	        log.finest(new StringBuffer().append("Processing node - name=").append(theNode.getNodeName()).append(" : type=").append(theNode.getNodeType()).toString());
	        // currentScope is a parameter, so reassigning it here never changes the caller's
	        // scope. The push and pop around each child also return it to the same value for the
	        // next sibling.
	        if (theNode.getNodeType() == Node.ELEMENT_NODE) {
	            // Only process actual element nodes ...
	            // the other node types are not relevant
	            currentScope = updateScope(currentScope, theNode.getNodeName(), true);
	            log.finer(new StringBuffer().append("currentScope is now ").append(currentScope).toString());
	
	            // Start by descending through the child nodes - this has to be done first
	            processChildNodes(theNode, currentScope);
	
	            // Next, add all of the attributes of this node to the result set
	            processNodeAttributes(theNode, currentScope);
	
	            // The hook runs after the node's descendants and attributes are recorded, with the
	            // node's own scope.
	            additionalNodeProcessing(theNode, currentScope);
	
	            // Finally, adjust our scope marker as we "step up" one level in the hierarchy
	            currentScope = updateScope(currentScope, theNode.getNodeName(), false);
	            log.finer(new StringBuffer().append("currentScope is now ").append(currentScope).toString());
	        }
	    }
	
	    log.exiting(getClass().getName(), "processChildNodes");
	}
	
	/**
	 * Additional processing can be performed in the returned SimpleXmlConfigParser object. 
	 * The base method does nothing, but it is provided for plugins that need this behaviour 
	 * 
	 * @param theNode org.w3c.dom.Node The node just read from the configuration file
	 */
	protected void additionalNodeProcessing(Node theNode, String currentScope) {
		// do nothing. This is provided for use by subclasses who need this
	}

	/**
	 * Process the attributes of the current node. 
	 */
	protected void processNodeAttributes(Node aNode, String currentScope) {
	    log.entering(getClass().getName(), "processNodeAttributes");
	
	    NamedNodeMap nodeMap = aNode.getAttributes();
	
	    log.fine(new StringBuffer().append("Processing attributes for node ").append(aNode.getNodeName()).toString());
	
	    // Only element nodes are passed in, and their getAttributes is never null. An element with
	    // no attributes simply skips the loop.
	    for (int idx=0; idx <nodeMap.getLength(); idx++) {
	        Node theNode = nodeMap.item(idx);
	
	        if (theNode.getNodeType() == Node.ATTRIBUTE_NODE) {
	            // The current node is an attribute node
			
	            log.finest(new StringBuffer().append("Processing attribute node - name=").append(theNode.getNodeName()).append(" : type=").append(theNode.getNodeType()).append(" : value=").append(theNode.getNodeValue()).toString());
	
	            // An empty attribute value is dropped by addToResultSet.
	            addAttributeToResultSet(new StringBuffer().append(currentScope).append(theNode.getNodeName()).toString(), theNode.getNodeValue());
			
	        } else {
	            // Any other node type is only logged
	            log.finest(new StringBuffer().append("Processing attribute node - name=").append(theNode.getNodeName()).append(" : type=").append(theNode.getNodeType()).toString());
	        }
	
	    }
	    log.exiting(getClass().getName(), "processNodeAttributes");
	}
	
	/**
	 * Called from processNodeAttributes to add an appropriate attribute to the resultSet
	 */
	protected void addAttributeToResultSet(String key, String value) {
		// Subclasses can override this to rename, filter or convert attributes before they are
		// stored.
		addToResultSet(key, value);
	}
	
	/**
	 * Returns a KeyValueConfigData object to use to store the result set.
	 */
	protected KeyValueConfigData newResultSet(String configLocation) {
		return new KeyValueConfigData(configLocation);
	}
	
	/**
	 * Returns an org.xml.sax.EntityResolver object to be used when parsing the XML document.
	 * @return an EntityResolver
	 */
	protected EntityResolver getEntityResolver() {
		// Subclasses can return a resolver to control how external entities are resolved during
		// parsing.
		return null;
	}

	public void writeConfiguration(String configLocation, FileContents content) {
		throw new UnsupportedOperationException("not supported yet");
	}
}
