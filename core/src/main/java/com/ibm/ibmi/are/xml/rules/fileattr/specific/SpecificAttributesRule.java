/*
 * Checks an IBM i object's attributes against expected values taken from XML nodes. Each node name
 * is split on "_" into a type prefix and an attribute key. Keys whose prefix matches the common
 * type id are checked through the common attribute class, and all other keys through a class named
 * after the prefix. Each mismatch is reported, each match is logged as an OK sub-step, and the
 * rule passes only if both groups match.
 */
package com.ibm.ibmi.are.xml.rules.fileattr.specific;

import com.ibm.are.plugin.Plugin;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.as400.access.IFSFile;
import com.ibm.ibmi.are.xml.rules.fileattr.IBMiFileAttributeRule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Node;

public class SpecificAttributesRule extends IBMiFileAttributeRule
{
  public static final String COPYRIGHT = "Licensed Materials - Property of IBM 5722-SS1, 5761-SS1 Copyright IBM Corp. 2012, 2012. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";  
  Logger logger = Util.getLogger();
  /**
   * DOM nodes whose names are "<prefix>_<key>" and whose values are the expected attribute values.
   */
  private ArrayList attrs = null;
  /**
   * Object path that verify passes on to load the actual attributes.
   */
  private String fileName = null;
  
  public SpecificAttributesRule(XmlNodeInfo nodeInfo, String theFile, ArrayList nodeList)
  {
    super(nodeInfo, theFile);
    attrs = nodeList;
    fileName = theFile;
  }

  public boolean run(Plugin plugin)
  {
    // Without a resolvable IFS file the rule fails at once and no attribute is checked.
    IFSFile ifsFile = getIfsFile(plugin);
    if (null == ifsFile)
    {
      return false;
    }
    boolean equal = true;
    
    HashMap common = new HashMap();
    HashMap specificAttributes = new HashMap();
    String type = "";
    for (int i = 0; i < attrs.size(); i++)
    {
      Node node = (Node)attrs.get(i);
      String name = node.getNodeName();
      String value = node.getNodeValue();
      // For example, "SRVPGM_Numberofmodules" gives the prefix "SRVPGM" and the key
      // "Numberofmodules".
      String[] names = name.split("_");
      logger.log(Level.FINE, "type=names[0] = " + names[0]);
      if (names[0].equalsIgnoreCase(CommonAttributes.TYPEID))
      {
        common.put(names[1], value);
      } 
      else
      {
        // Only the last non-common prefix is kept, so every non-common key is checked against that
        // one type's class.
        type = names[0];
        specificAttributes.put(names[1], value);
      }
    }
    boolean commonMatch = true;
    // An empty group counts as a match.
    if (common.size() != 0)
    {
      String className = "com.ibm.ibmi.are.xml.rules.fileattr.specific.CommonAttributes";
      logger.log(Level.FINE, "className = " + className);
      commonMatch = verify(plugin, common, className);
    }
    
    boolean specificMatch = true;
    if (specificAttributes.size()!=0)
    {
      // For example, prefix "srvpgm" becomes "...specific.SRVPGMSpecificAttributes".
      String className = "com.ibm.ibmi.are.xml.rules.fileattr.specific." + 
                    type.toUpperCase() + "SpecificAttributes";
      specificMatch = verify(plugin, specificAttributes, className);
    }
    equal = commonMatch && specificMatch;
    return equal;
  }
  
  private boolean verify(Plugin plugin, HashMap expectMap, String className)
  {
    logger.log(Level.FINE, "className=" + className);
    boolean equal = true;
    String type = Util.getAttributeTypeID(className);
    HashMap actualAttributes = Util.getAllAttributes(className, fileName);
    HashMap attributesDesc = Util.getAttributesDescription(className);
    Iterator iter = expectMap.entrySet().iterator();
    while (iter.hasNext())
    {
      Map.Entry entry = (Map.Entry)iter.next();
      String key = (String)entry.getKey();
      String expectedValue = (String)entry.getValue();
      String actualValue = (String)actualAttributes.get(key);
      // A missing actual value becomes "", so an expected "" matches an attribute that is absent.
      actualValue = (actualValue == null) ? "" : actualValue;
      String attributeDesc = (String)attributesDesc.get(key); 
      
      logger.log(Level.FINE, "expectedValue=" + expectedValue + ", actualValue=" + actualValue);
      if (!expectedValue.equals(actualValue))
      {
        // The loop keeps going after a mismatch so that every differing attribute is reported, not
        // just the first.
        equal = false;
        report(plugin, type + ", " +attributeDesc +" is not expected").
        details("Expected " + type + " " + attributeDesc + ": " + expectedValue + ", Actual: " + actualValue);
      } 
      else
      {
        // An empty actual value is shown as the word "empty".
        plugin.getReporter().reportSubStep("OK: " + 
            type + ", " + attributeDesc + " is " +
            ((null != actualValue && !actualValue.equals("")) ? actualValue:"empty"));
      }

    }
    return equal;
  }
  
  public static void main(String[] args)
  {}
}
