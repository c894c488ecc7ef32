package com.ibm.are.plugin.support;

/**
 * Configuration descriptor for attribute nodes and text nodes in an XML config file.
 * 
 */
public class XmlDescriptor extends Descriptor {
  public static final String COPYRIGHT = "Licensed Materials - Property of Example, 5770-SS1 Copyright Example Corp. 2011, 2011. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  /**
   * Constructs this object
   * 
   * @param name Fully qualified key name
   */
  public XmlDescriptor(String name) {
    super(name);
  } // XmlDescriptor

  /**
   * Constructs this object
   * 
   * @param name Fully qualified key name
   * @param metaData XML-specific meta data object
   */
  public XmlDescriptor(final String name, final Object metaData) {
    super(name, metaData);
  } // XmlDescriptor

  /**
   * OVERRIDE<br>
   * {@inheritDoc}
   */
  @Override
  public String getDescription() {
    // metaData must be a non-null String here, or the cast or indexOf throws. Any tag without
    // "valueType=attribute" is described as text content.
    String strMeta = (String) metaData;
    boolean isAttr = strMeta.indexOf("valueType=attribute") >= 0;
    if (isAttr) {
      return getAttributeAndNodeName();
    } else {
      return getTextContentNodeName();
    }
  } // getDescription

  /**
   * OVERRIDE<br>
   * {@inheritDoc}
   */
  @Override
  public String getContextDescription() {
    // Same dispatch as getDescription: attribute tags get the attribute hierarchy, everything else
    // the text-content hierarchy.
    String strMeta = (String) metaData;
    boolean isAttr = strMeta.indexOf("valueType=attribute") >= 0;
    if (isAttr) {
      return getAttributeNodeHierarchy();
    } else {
      return getTextContentNodeHierarchy();
    }
  } // getContextDescription

  /*
   * ==========================================================================================
   * Private methods
   * ==========================================================================================
   */

  /**
   * Returns a displayable description of the text content node
   * 
   * @return String
   */
  private String getTextContentNodeName() {
    // The key is the element path joined by ':::', the last segment naming the element holding the
    // text; "config:::db:::host" gives "<host> text content".
    String[] parts = keyName.split(":::");
    if (parts.length < 1)
      return keyName;
    String nodeName = new StringBuffer().append("<").append(parts[parts.length - 1]).append(">").toString();
    return new StringBuffer().append("").append(nodeName).append(" text content").toString();
  } // getTextContentNodeName

  /**
   * 
   * @return A node hierarchy description of where the text content node is located within the XML
   *         document, using dashes to show the structure.
   */
  private String getTextContentNodeHierarchy() {
    String[] parts = keyName.split(":::");
    // A single segment means the text sits directly in the root element.
    if (parts.length <= 1) {
      return new StringBuffer().append("Element <").append(parts[0])
          .append("> is the root element in the XML document").toString();
    }
    String nodeName = new StringBuffer().append("<").append(parts[parts.length - 1]).append(">").toString();
    StringBuffer parentNodes = new StringBuffer(keyName.length() + 32);
    // Each ancestor is followed by an arrow one dash longer than the one before;
    // "config:::db:::host" yields " <config> -> <db> --> <host>".
    for (int idx = 0; idx < parts.length - 1; idx++) {
      parentNodes.append(" <");
      parentNodes.append(parts[idx]);
      parentNodes.append("> ");
      // Create the hierarchy display using '-' symbols
      for (int i = idx; i >= 0; i--) {
        parentNodes.append('-');
      } // for
      parentNodes.append('>');
    } // for
    parentNodes.append(' ');
    parentNodes.append(nodeName);
    return new StringBuffer().append("Element ").append(nodeName).append(" location in XML document: ")
        .append(parentNodes.toString()).toString();
  } // getTextContentNodeHierarchy

  /**
   * Returns a displayable description of the attribute node
   * 
   * @return String
   */
  private String getAttributeAndNodeName() {
    // For attributes the last segment is the attribute name and the one before it the element;
    // "config:::db:::port" gives "<db> attribute 'port'". Fewer than two segments return the raw
    // key.
    String[] parts = keyName.split(":::");
    if (parts.length < 2) {
      return keyName;
    }
    String attrName = parts[parts.length - 1];
    String nodeName = new StringBuffer().append("<").append(parts[parts.length - 2]).append(">").toString();
    return new StringBuffer().append("").append(nodeName).append(" attribute '").append(attrName)
        .append("'").toString();
  } // getAttributeAndNodeName

  /**
   * 
   * @return A very explicit node hierarchy description of where the attribute is located within the
   *         XML document, using dashes to show the structure.
   */
  private String getAttributeNodeHierarchy() {
    String[] parts = keyName.split(":::");
    // With at most two segments the attribute belongs to the root element, named by the first
    // segment.
    if (parts.length <= 2) {
      return new StringBuffer().append("Element <").append(parts[0])
          .append("> is the root element in the XML document").toString();
    }
    String nodeName = new StringBuffer().append("<").append(parts[parts.length - 2]).append(">").toString();
    StringBuffer parentNodes = new StringBuffer(keyName.length() + 32);
    // Ancestors exclude both the attribute and its owning element, which is appended last;
    // "config:::db:::port" yields " <config> -> <db>".
    for (int idx = 0; idx < parts.length - 2; idx++) {
      parentNodes.append(" <");
      parentNodes.append(parts[idx]);
      parentNodes.append("> ");
      // Create the hierarchy display using '-' symbols
      for (int i = idx; i >= 0; i--) {
        parentNodes.append('-');
      } // for
      parentNodes.append('>');
    } // for
    parentNodes.append(' ');
    parentNodes.append(nodeName);
    return new StringBuffer().append("Element ").append(nodeName).append(" location in XML document: ")
        .append(parentNodes.toString()).toString();
  } // getAttributeNodeHierarchy
} // XmlDescriptor
