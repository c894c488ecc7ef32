package com.ibm.are.plugin.support;

/**
 * Plugin config result set for XML documents
 * 
 */
public class XmlConfigData extends KeyValueConfigData {
  public static final String COPYRIGHT = "Licensed Materials - Property of Example, 5770-SS1 Copyright Example Corp. 2011, 2011. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  /**
   * Constructs an instance of this class.
   * 
   * @param fileName plugin configuration file.
   */
  public XmlConfigData(String fileName) {
    super(fileName);
  } // XmlConfigData

  /**
   * Returns an XML-specific descriptor
   * 
   * @param name Name of the element associated with this plugin defn, e.g. "table:::schema",
   *        "table:schema:::column" etc
   * @return Descriptor
   */
  @Override
  public Descriptor newDescriptor(String name) {
    // Keys made here are XmlDescriptor instances, so their descriptions follow the ':::'-separated
    // element path convention.
    return new XmlDescriptor(name);
  } // newDescriptor

  /**
   * Returns an XML-specific descriptor
   * 
   * @param name Name of the element associated with this plugin defn, e.g. "table:::schema",
   *        "table:schema:::column" etc
   * @param metaData XML-specific meta data object
   * @return Descriptor
   */
  @Override
  public Descriptor newDescriptor(String name, Object metaData) {
    // metaData should be the String tag given when the value was added; XmlDescriptor casts it to
    // String when describing itself.
    return new XmlDescriptor(name, metaData);
  } // newDescriptor

  /**
   * These three go straight to the contents map with the Descriptor itself as key, so matches
   * depend on Descriptor equality.
   */
  @Override
  public boolean keyExists(Descriptor key) {
    return contents.containsKey(key);
  } // keyExists

  @Override
  public Object putValue(Descriptor key, Object value) {
    return contents.put(key, value);
  } // putValue

  @Override
  public Object getValue(Descriptor key) {
    return contents.get(key);
  } // getValue
} // XmlConfigData
