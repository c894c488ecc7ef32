package com.ibm.ibmi.are.plugin;

import com.ibm.are.common.ListPosition;
import com.ibm.are.common.Version;
import com.ibm.are.common.XmlUtils;
import com.ibm.are.plugin.XmlDrivenPlugin;
import com.ibm.are.xml.Translator;
import com.ibm.are.xml.XmlParsingEngine;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.are.xml.rules.text.StepRule;
import com.ibm.are.xml.xnp.XmlNodeProcessor;
import com.ibm.as400.access.PTF;
import com.ibm.as400.access.PTFGroup;
import com.ibm.ibmi.are.platform.HostServerRequirement;
import com.ibm.ibmi.are.xml.rules.ptf.GroupPtfLevelRule;
import com.ibm.ibmi.are.xml.rules.ptf.GroupPtfStatusRule;
import com.ibm.ibmi.are.xml.rules.ptf.GroupPtfTableRule;
import com.ibm.ibmi.are.xml.rules.ptf.SinglePtfCreationDateRule;
import com.ibm.ibmi.are.xml.rules.ptf.SinglePtfStatusDateRule;
import com.ibm.ibmi.are.xml.rules.ptf.SinglePtfStatusRule;
import com.ibm.ibmi.are.xml.rules.ptf.SinglePtfTableRule;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds PTF status, level, date and table rules from the ptfLevels document.
 */
public class PtfVerifier extends XmlDrivenPlugin implements XmlNodeProcessor {

  public static final String COPYRIGHT =
    "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 " +
    "Copyright IBM Corp. 2008, 2009. All rights reserved. " +
    "US Government Users Restricted Rights - Use, duplication " +
    "or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";


  /**
   * Called to initialize this plugin.
   */
  @SuppressWarnings("rawtypes")
  public void init(List initArgs) {
    super.init(initArgs);

    // Register our XmlNodeProcessor component.
    getParsingEngine().addNodeProcessor(this, ListPosition.HEAD);

    // Note we require the HostCommand access type to interact with the host.
    addRequirement(new HostServerRequirement("COMMAND", getCommonName() + " plugin"));
  }


  /**
   * @see com.ibm.are.plugin.Plugin#getCommonName()
   */
  public String getCommonName() {
    return "PTF Verifier";
  }


  /**
   * @see com.ibm.are.plugin.Plugin#getDescription()
   */
  public String getDescription() {
    return "Checks PTF attributes using rules that are generated from "
           + "information in an XML file.";
  }


  /**
   * @see com.ibm.are.plugin.XmlDrivenPlugin#getCheckDescription()
   */
  public String getCheckDescription() {
    return "ptf level";
  }


  /**
   * @see com.ibm.are.plugin.XmlDrivenPlugin#createRulesFromXmlDocument(org.w3c.dom.Document)
   */
  public void createRulesFromXmlDocument(Document xmlDoc) {
    if (null == xmlDoc) {
      // No data from config file
      return;
    }
    this.createRulesFromXmlDocument(xmlDoc, "ptfLevels");
  }


  /**
   * @see com.ibm.are.xml.xnp.XmlNodeProcessor#registerRequirements(com.ibm.are.xml.XmlParsingEngine)
   */
  public void registerRequirements(XmlParsingEngine parsingEngine) {
    return;
  }


  /**
   * @see com.ibm.are.xml.xnp.XmlNodeProcessor#preProcess(com.ibm.are.xml.XmlParsingEngine,
   *      org.w3c.dom.Node)
   */
  public int preProcess(XmlParsingEngine parsingEngine, Node theNode) {
    if (theNode.getNodeName().equalsIgnoreCase("ptf")) {
      NamedNodeMap tableNodeMap = theNode.getAttributes();
      String name = XmlUtils.getItemFromMap(tableNodeMap, "name");
      String ptfType = XmlUtils.getItemFromMap(tableNodeMap, "type");

      // If we have a name and a known type then tell them to not process this tag
      // further; we're going to handle it.
      if ((name != null) && (ptfType != null)) {
        // Only group and single types get a step label and return -1. Any other type returns 1,
        // the same as a missing name or type.
        if (ptfType.equalsIgnoreCase("group")) {
          addRule(new StepRule("Checking Group PTF " + name));
        } else if (ptfType.equalsIgnoreCase("single")) {
          addRule(new StepRule("Checking PTF " + name));
        } else {
          return CONTINUE_PROCESSING;
        }
        return STOP_PROCESSING;
      }
      return CONTINUE_PROCESSING;
    }

    // Otherwise tell them to continue processing children.
    else {
      return CONTINUE_PROCESSING;
    }
  }


  /**
   * @see com.ibm.are.xml.xnp.XmlNodeProcessor#process(com.ibm.are.xml.XmlParsingEngine,
   *      org.w3c.dom.Node)
   */
  public int process(XmlParsingEngine parsingEngine, Node theNode) {
    // Our goal:
    // A list of PTFs in the table so we can make a new table.
    if (theNode.getNodeName().equalsIgnoreCase("ptfTable")) {
      String tableType = XmlUtils.getRequiredAttribute(theNode, "type");

      XmlNodeInfo nodeInfo = new XmlNodeInfo(theNode);
      ArrayList ptfsToList = new ArrayList(8);

      NodeList childNodes = theNode.getChildNodes();
      log.finer("Processing " + childNodes.getLength() + " child nodes of PTF Group Table tag");
      for (int idx = 0; idx < childNodes.getLength(); idx++) {
        Node aNode = childNodes.item(idx);

        Object result = processPtfListNode(aNode);
        // processPtfListNode returns only a String or null, so any non-null result is a PTF name.
        if (result != null && result instanceof String) {
          String str = (String)result;
          // For a group table, ALL discards every name collected so far and ends the scan, so the
          // table holds exactly ["ALL"]. In a single table ALL is kept as an ordinary name and
          // scanning continues.
          if (str.equalsIgnoreCase("ALL") && tableType.equalsIgnoreCase("group")) {
            // Special case: ALL replaces any individually listed group PTFs.
            ptfsToList.clear(); // Clear any previous PTFs
            ptfsToList.add(str);
            break;
          }
          ptfsToList.add(str);
        }
      }

      // A table whose children give no names still gets a rule, built with an empty list.
      if (tableType.equalsIgnoreCase("group")) {
        addRule(new GroupPtfTableRule(nodeInfo, ptfsToList));
      } else if (tableType.equalsIgnoreCase("single")) {
        addRule(new SinglePtfTableRule(nodeInfo, ptfsToList));
      } else {
        log.finer("Unable to process PTF table type = " + tableType);
        return CONTINUE_PROCESSING;
      }

      return STOP_PROCESSING;
    }


    // Handle a single or group PTF entry
    else if (theNode.getNodeName().equalsIgnoreCase("ptf")) {
      String name = XmlUtils.getRequiredAttribute(theNode, "name");
      String ptfType = XmlUtils.getRequiredAttribute(theNode, "type");
      String errorLevel = XmlUtils.getItemFromNode(theNode, "errorLevel");
      // The ptf-level error level defaults to "error". Each check element may override it.
      errorLevel = (null == errorLevel ? "error" : errorLevel);
      return processPtfChecks(parsingEngine, theNode, name, ptfType, errorLevel);
    }

    else {
      return CONTINUE_PROCESSING;
    }

  }


  /**
   * @see com.ibm.are.xml.xnp.XmlNodeProcessor#postProcess(com.ibm.are.xml.XmlParsingEngine,
   *      org.w3c.dom.Node)
   */
  public int postProcess(XmlParsingEngine parsingEngine, Node theNode) {
    // We do not do anything to a given node after the children are processed.
    return CONTINUE_PROCESSING;
  }


  /**
   * Only codes 0 through 9 are mapped. Any other value throws a RuntimeException instead of
   * returning a placeholder string.
   */
  public static String mapStatusToString(PTFGroup oneGroup) throws Exception {

    // Handle status
    int groupStatus = oneGroup.getPTFGroupStatus();

    switch (groupStatus) {
      case 0:
        return "Unknown";
      case 1:
        return "Not Applicable";
      case 2:
        return "Supported Only";
      case 3:
        return "Not Installed";
      case 4:
        return "Installed";
      case 5:
        return "Error";
      case 6:
        return "Not Found";
      case 7:
        return "Apply at next IPL";
      case 8:
        return "Related group";
      case 9:
        return "On order";
      default:
        throw new RuntimeException("Undefined PTF Group status of " + groupStatus);
    }
  }


  /**
   * Unlike the group variant, an unlisted loaded status does not throw. For example, "7" becomes
   * "Unknown (7)".
   */
  public static String mapStatusToString(PTF onePtf) throws Exception {

    String status = onePtf.getLoadedStatus();

    // Handle status
    if (status.equals("2")) {
      return "Temporarily applied";
    } else if (status.equals("3")) {
      return "Permanently applied";
    } else if (status.equals("6")) {
      return "Superseded";
    } else if (status.equals("1")) {
      return "Loaded";
    } else if (status.equals("4")) {
      return "Permanently removed";
    } else if (status.equals("0")) {
      return "Not Loaded";
    } else if (status.equals("5")) {
      return "Damaged";
    } else {
      return "Unknown (" + status + ")";
    }
  }


  public static String mapIplActionToString(PTF onePtf) throws Exception {
    // Handle IPL action
    int action = onePtf.getIPLAction();
    // Any nonzero IPL action reports "Yes", for example 2.
    if (action == 0) {
      return "None";
    } else {
      return "Yes";
    }
  }


  /**
   * Utility method to get the version of this plugin.
   * 
   * @return This plugin's version.
   */
  protected Version initPluginVersion() {
    return new Version(1, 0, 0);
  }


  /**
   * Returns the name attribute of a list element. Returns null for any other node, or for a list
   * without a name.
   */
  protected Object processPtfListNode(Node aNode) {

    if (aNode.getNodeName().equalsIgnoreCase("list")) {
      NamedNodeMap nodeMap = aNode.getAttributes();
      String theName = XmlUtils.getItemFromMap(nodeMap, "name");
      if (theName != null) {
        log.finer("Adding PTF (" + theName + ") to list of PTFs for the table");
        return theName;
      }
    }
    return null;
  }


  protected int processPtfChecks(XmlParsingEngine parsingEngine, Node aNode, String name,
                                 String type, String errorLevel) {
    NodeList childNodes = aNode.getChildNodes();
    log.finer("Processing " + childNodes.getLength() + " child nodes of PTF tag");
    boolean result = false; // Assume we cannot process this node.
    Translator xlate = parsingEngine.getTranslator();
    
    for (int idx = 0; idx < childNodes.getLength(); idx++) {
      Node node = childNodes.item(idx);

      if (node.getNodeName().equalsIgnoreCase("check")) {
        // The translator runs on each check node before processPtfCheckNode reads its attributes.
        // Children that are not check elements are neither translated nor inspected.
        xlate.decodeNode(parsingEngine, node);
        // The non-short-circuit |= makes sure every check child adds its rules, even after an
        // earlier one succeeded.
        result |= processPtfCheckNode(parsingEngine, node, name, type, errorLevel);
      }
    }

    // The node is reported handled only if at least one check added a rule.
    return (result ? STOP_PROCESSING : CONTINUE_PROCESSING);
  }


  protected boolean processPtfCheckNode(XmlParsingEngine parsingEngine, Node aNode, String name,
                                        String type, String errorLevel) {
    NamedNodeMap nodeMap = aNode.getAttributes();
    String minAttr = XmlUtils.getItemFromMap(nodeMap, "minimumLevel");
    String recAttr = XmlUtils.getItemFromMap(nodeMap, "recommendedLevel");
    String statusAttr = XmlUtils.getItemFromMap(nodeMap, "status");
    String creationDateAttr = XmlUtils.getItemFromMap(nodeMap, "creationDate");
    String statusDateAttr = XmlUtils.getItemFromMap(nodeMap, "statusDate");
    String errorLevelLocal = XmlUtils.getItemFromMap(nodeMap, "errorLevel");

    boolean anySuccess = false;

    if (errorLevelLocal != null) {
      // supersede error level getting passed in from 'ptf' node.
      errorLevel = errorLevelLocal;
    }

    // nodeInfo is built after the override, so every rule from this check carries the same
    // resolved error level.
    XmlNodeInfo nodeInfo = new XmlNodeInfo(aNode, errorLevel);

    // Any type other than group takes the single-PTF branch. This includes types that preProcess
    // declined with 1, because process still calls processPtfChecks for them.
    if ("group".equalsIgnoreCase(type)) {
      // It is possible that the xml node does not contain a status attribute
      // In case someone wants to do level checks without checking the status as well.
      if (null != statusAttr) {
        // Put in a rule for doing this PTF's status check.
        addRule(new GroupPtfStatusRule(nodeInfo, name, statusAttr));
        anySuccess = true;
      }

      // The status, minimum and recommended attributes are independent, so one group check can add
      // up to three rules.
      if (null != minAttr) {
        // Put in a rule for doing this PTF's level check.
        addRule(new GroupPtfLevelRule(nodeInfo, name, minAttr, "minimum"));
        anySuccess = true;
      }
      if (null != recAttr) {
        // Put in a rule for doing this PTF's level check.
        addRule(new GroupPtfLevelRule(nodeInfo, name, recAttr, "recommended"));
        anySuccess = true;
      }

    } else {
      if (null != statusAttr) {
        // Put in a rule for doing this PTF's status check.
        // minAttr and recAttr are ignored for single PTFs
        addRule(new SinglePtfStatusRule(nodeInfo, name, statusAttr));
        anySuccess = true;
      }
      // Add creation date check
      if (null != creationDateAttr) {
        // The creation date and status date checks read the same checkType attribute. A date
        // without checkType adds no rule and does not count as success.
        String checkType = XmlUtils.getItemFromMap(nodeMap, "checkType");
        if (null != checkType) {
          addRule(new SinglePtfCreationDateRule(nodeInfo, name, creationDateAttr, checkType));
          anySuccess = true;
        }
      }

      // add last status/load date check
      if (null != statusDateAttr) {
        String checkType = XmlUtils.getItemFromMap(nodeMap, "checkType");
        if (null != checkType) {
          addRule(new SinglePtfStatusDateRule(nodeInfo, name, statusDateAttr, checkType));
          anySuccess = true;
        }
      }
    }
    return anySuccess;
  }

}
