package com.ibm.are.plugin.support;

import com.ibm.are.common.StringList;
import com.ibm.are.common.Utils;
import com.ibm.are.platform.Platform;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Plugin config parser for XML format.
 * 
 */
public class SmartXmlConfigParser extends SimpleXmlConfigParser implements EntityResolver {
  public static final String COPYRIGHT = "Licensed Materials - Property of Example, 5770-SS1 Copyright Example Corp. 2011, 2011. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  public SmartXmlConfigParser(Logger log) {
    super(log);
  } // constructor

  /**
   * The only configuration format this parser reports supporting.
   */
  @Override
  public StringList supportedConfigurationFormats() {
    return new StringList("['xmlConfigFile']");
  } // supportedConfigurationFormats

  /**
   * Each parse gets an XmlConfigData, whose descriptors are XmlDescriptor instances that build
   * XML-specific descriptions.
   */
  @Override
  protected KeyValueConfigData newResultSet(String configLocation) {
    return new XmlConfigData(configLocation);
  } // newResultSet

  /**
   * Adds the first non-blank text node (childNode of type 'Node.TEXT_NODE') of the given node as
   * the text content value of the node.<br>
   * {@inheritDoc}
   */
  @Override
  protected void additionalNodeProcessing(Node theNode, String currentScope) {
    // Only the first text child holding non-whitespace is recorded. Whitespace-only text between
    // child elements, such as indentation and line breaks, is skipped, and later text children are
    // ignored. The text is stored untrimmed.
    NodeList nodeList = theNode.getChildNodes();
    for (int idx = 0; idx < nodeList.getLength(); idx++) {
      Node oneNode = nodeList.item(idx);
      if (oneNode.getNodeType() == Node.TEXT_NODE) {
        // Add the text node contents as a value of the node
        String nodeText = oneNode.getNodeValue();
        if (nodeText != null && nodeText.trim().length() > 0) {
          // Discount the ':::<NODE NAME>' suffix to the current scope
          int lastScopeSep = currentScope.lastIndexOf(":::");
          // Dropping the last segment keys the text by its parent scope, e.g. "config:::db:::host"
          // becomes "config:::db". A separator at index 0, or none at all, leaves the scope
          // unchanged.
          String tempScope = currentScope;
          if (lastScopeSep > 0) {
            tempScope = tempScope.substring(0, lastScopeSep);
          }
          // Add the text in the node with scope: <key scope>:::valueType=textContent
          addToResultSet(tempScope, nodeText, "valueType=textContent");
          break;
        }
      }
    }
  } // additionalNodeProcessing

  /**
   * The tag must contain "valueType=attribute", the exact text XmlDescriptor looks for in its
   * metadata to choose attribute descriptions over text-content ones.
   */
  @Override
  protected void addAttributeToResultSet(String key, String value) {
    String tag = "valueType=attribute";
    addToResultSet(key, value, tag);
  } // addAttributeToResultSet

  /**
   * {@inheritDoc}
   */
  @Override
  public void writeConfiguration(String configLocation, FileContents content) {
    // This format can be read but not written; every call throws.
    throw new UnsupportedOperationException("not supported yet");
  }

  /*
   * =========================================================================================
   * Methods specific to this class
   * =========================================================================================
   */

  // Overridden to return this as an xml-specific entity resolver
  @Override
  protected EntityResolver getEntityResolver() {
    // Returning this sends external entity lookups in the parsed document through resolveEntity
    // below.
    return this;
  }

  /**
   * Entity resolver. In addition to looking for relative paths in the current working directory, we
   * also look for relative entities in the config file's location and in any configured entity
   * location paths.
   * 
   * {@inheritDoc}
   */
  public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
    log.fine(new StringBuffer().append("resolveEntity: publicId=").append(publicId).append(" : systemId=")
        .append(systemId).toString());
    // The system identifier wins when present, and whichever is used must be a URI string because
    // it is turned into a File through java.net.URI. Returning null leaves resolution to the
    // parser's default behaviour.
    String theFilePath = null == systemId ? publicId : systemId;
    if (null == theFilePath)
      return null;
    try {
      // A malformed URI, or one new File(URI) rejects (non-file scheme, relative, or with a query
      // or fragment), throws into the catch below, so the fallback locations are not tried for it.
      File theFile = new File(new URI(theFilePath));
      if (theFile.exists()) {
        // We can find the specified file
        if (log.isLoggable(Level.FINE)) {
          log.fine(new StringBuffer().append("Entity exists and can be found in cwd: ").append(theFile).toString());
        }
        return new InputSource(Platform.current().fileSystem().createFileReader(theFile, null));
      } // if
      // Not found - look for the file in the config file base path
      String configFileBasePath = Utils.ensureEndsWithSlash(Utils.fileDirFromPath(configFileLocation));
      // Only the file name is kept for the fallbacks; directories in the entity's path are
      // dropped, so file:/x/y/defs.ent is looked for as defs.ent in each fallback directory.
      String entityFileNameOnly = Utils.fileNameFromPath(theFile.getAbsolutePath());
      String fullFilePath = new StringBuffer().append(configFileBasePath).append(entityFileNameOnly).toString();
      if (log.isLoggable(Level.FINE)) {
        log.fine(new StringBuffer().append("Full path (using config file as base) is to entity is ")
            .append(fullFilePath).toString());
      }
      File fullFile = new File(fullFilePath);
      if (fullFile.exists()) {
        if (log.isLoggable(Level.FINE)) {
          log.fine("Using path to config file we were able to find the entity");
        }
        return new InputSource(Platform.current().fileSystem().createFileReader(fullFile, null));
      } // if
      if (log.isLoggable(Level.FINE)) {
        log.fine("Still unable to find the entity - trying any entity location paths");
      }
      // Still couldn't find it; look through the entity paths (if any)
      Object entityLocator = configFileInfo.get("entityLocation");
      // Without an "entityLocation" entry the search ends after the config file's directory.
      if (null == entityLocator) {
        // No entity locations present, give up
        if (log.isLoggable(Level.FINE)) {
          log.fine("Still unable to find the entity - giving up");
        }
        return null;
      }
      // The entry must be a String in StringList syntax; another type fails the cast and ends in
      // the catch. Directories are tried in list order and the first existing file wins.
      StringList locationList = StringList.parse((String) entityLocator);
      Iterator myIter = locationList.listIterator();
      while (myIter.hasNext()) {
        // Entries may omit the trailing slash; it is added so the file name is appended as its own
        // path segment.
        String oneLocation = Utils.ensureEndsWithSlash((String) myIter.next());
        if (log.isLoggable(Level.FINER)) {
          log.finer(new StringBuffer().append("Checking for entity in path ").append(oneLocation).toString());
        }
        File testFile = new File(oneLocation + entityFileNameOnly);
        if (testFile.exists()) {
          if (log.isLoggable(Level.FINE)) {
            log.fine(new StringBuffer().append("Found entity with this path: ").append(testFile.getAbsolutePath())
                .toString());
          }
          return new InputSource(Platform.current().fileSystem().createFileReader(testFile, null));
        } // if
      } // while
      if (log.isLoggable(Level.FINE)) {
        log.fine("Still unable to find the entity - giving up");
      }
    } catch (Exception e) {
      // Any exception while resolving is logged as a warning and treated as not found, so the
      // parse is not aborted here.
      log.log(Level.WARNING, e.getMessage(), e);
      return null;
    }
    return null;
  } // resolveEntity
} // class SmartXmlConfigParser
