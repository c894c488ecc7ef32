/*
 * Turns the check elements under each systemValue element of the "systemValues" configuration into
 * SystemValueRule objects. During init the plugin registers itself as a node processor on the
 * parsing engine and declares that it needs the COMMAND host server. The engine then calls process
 * for each node. For a systemValue node, process decodes each child through the engine's
 * translator and passes it to processCheckNode, which adds one rule per check child. preProcess
 * and postProcess never change how the engine moves through the tree.
 */
package com.ibm.ibmi.are.plugin;

import com.ibm.are.common.ListPosition;
import com.ibm.are.common.Utils;
import com.ibm.are.common.Version;
import com.ibm.are.common.XmlUtils;
import com.ibm.are.plugin.XmlDrivenPlugin;
import com.ibm.are.xml.Translator;
import com.ibm.are.xml.XmlFormatException;
import com.ibm.are.xml.XmlParsingEngine;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.are.xml.xnp.XmlNodeProcessor;
import com.ibm.ibmi.are.platform.HostServerRequirement;
import com.ibm.ibmi.are.xml.rules.other.SystemValueRule;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SystemValueVerifier extends XmlDrivenPlugin implements XmlNodeProcessor {

  public static final String COPYRIGHT =
    "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 " +
    "Copyright IBM Corp. 2009, 2009. All rights reserved. " +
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
    return "System Value Verifier";
  }


  /**
   * @see com.ibm.are.plugin.Plugin#getDescription()
   */
  public String getDescription() {
    return "Verifies that system values are in their expected value set.";
  }


  /**
   * @see com.ibm.are.plugin.XmlDrivenPlugin#getCheckDescription()
   */
  public String getCheckDescription() {
    return "system values";
  }


  /**
   * @see com.ibm.are.plugin.XmlDrivenPlugin#createRulesFromXmlDocument(org.w3c.dom.Document)
   */
  public void createRulesFromXmlDocument(Document xmlDoc) {
    // A null document means the config file gave no data, so no rules are created.
    if (null == xmlDoc) {
      // No data from config file
      return;
    }
    this.createRulesFromXmlDocument(xmlDoc, "systemValues");
  }


  /**
   * @see com.ibm.are.xml.xnp.XmlNodeProcessor#registerRequirements(com.ibm.are.xml.XmlParsingEngine)
   */
  public void registerRequirements(XmlParsingEngine parsingEngine) {
    // The only requirement this plugin has is the COMMAND host server added in init.
    return;
  }


  /**
   * @see com.ibm.are.xml.xnp.XmlNodeProcessor#preProcess(com.ibm.are.xml.XmlParsingEngine,
   *      org.w3c.dom.Node)
   */
  public int preProcess(XmlParsingEngine parsingEngine, Node theNode) {
    // Nothing is claimed before children are visited; every decision is made in process.
    return CONTINUE_PROCESSING;
  }


  /**
   * @see com.ibm.are.xml.xnp.XmlNodeProcessor#process(com.ibm.are.xml.XmlParsingEngine,
   *      org.w3c.dom.Node)
   */
  public int process(XmlParsingEngine parsingEngine, Node theNode) {
    String nodeName = theNode.getNodeName();
    if (nodeName.equalsIgnoreCase("systemValue")) {
      // If the name attribute is absent, valueName is null and is passed to each rule unchanged.
      String valueName = XmlUtils.getItemFromNode(theNode, "name");
      Translator xlate = parsingEngine.getTranslator();

      NodeList childNodes = theNode.getChildNodes();
      boolean finalResult = false;
      for (int idx = 0; idx < childNodes.getLength(); idx++) {
        Node aNode = childNodes.item(idx);
        // Every child is decoded before it is inspected, including text nodes, so processCheckNode
        // sees the translated attributes.
        xlate.decodeNode(parsingEngine, aNode);
        finalResult |= processCheckNode(parsingEngine, aNode, valueName);
      }
      // A systemValue with two check children adds two rules and returns STOP_PROCESSING; one with
      // only whitespace children returns CONTINUE_PROCESSING.
      return (finalResult ? STOP_PROCESSING : CONTINUE_PROCESSING);
    } else {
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
   * Utility method to get the version of this plugin.
   * 
   * @return This plugin's version.
   */
  protected Version initPluginVersion() {
    return new Version(1, 0, 0);
  }


  protected boolean processCheckNode(XmlParsingEngine parsingEngine, Node aNode, String valueName) {
    if (aNode.getNodeName().equalsIgnoreCase("check")) {
      // A missing checkClass defaults to "string", and a blank one also falls back to "string"
      // when the rule is built.
      String checkClass = XmlUtils.getItemFromNode(aNode, "checkClass", "string").trim();
      String checkType = XmlUtils.getRequiredAttribute(aNode, "type");
      // For reportOnly checks the default is an empty string, so a missing value is allowed. For
      // other types it is null, which marks the value as missing for the test below.
      String expectedValue = XmlUtils.getItemFromNode(aNode, "value", "reportOnly".equalsIgnoreCase(checkType) ? "" : null);
      String matchCaseStr = XmlUtils.getItemFromNode(aNode, "matchCase");

      // matchCase is false unless the attribute is present and parses as true.
      boolean matchCase = (matchCaseStr == null ? false : Utils.parseBoolean(matchCaseStr));

      XmlNodeInfo nodeInfo = new XmlNodeInfo(aNode);

      // Handle invalid data in the XML file.
      if (null == expectedValue && !("reportOnly".equalsIgnoreCase(checkType))) {
        String errMsg = "Improperly formatted <check> node - expected value attribute not set.";
        log.severe(errMsg);
        // This exception ends process for the whole systemValue node. Rules already added for
        // earlier checks stay in place.
        throw new XmlFormatException(errMsg);
      }

      // Put in a rule for doing this system value's check.
      addRule(new SystemValueRule(nodeInfo, valueName,
                                  checkClass.length() > 0 ? checkClass : "string", checkType,
                                  matchCase, expectedValue));
      return true;
    }
    // Children that are not check elements add no rule and do not affect the caller's result.
    return false;
  }

}
