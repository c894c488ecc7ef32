package com.ibm.ibmi.are.plugin;

import com.ibm.are.common.ListPosition;
import com.ibm.are.common.Utils;
import com.ibm.are.common.Version;
import com.ibm.are.common.XmlUtils;
import com.ibm.are.plugin.XmlDrivenPlugin;
import com.ibm.are.xml.XmlFormatException;
import com.ibm.are.xml.XmlParsingEngine;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.are.xml.xnp.XmlNodeProcessor;
import com.ibm.ibmi.are.platform.HostServerRequirement;
import com.ibm.ibmi.are.xml.rules.product.CheckProductOptionRule;
import com.ibm.ibmi.are.xml.rules.product.ProductDependencyRule;
import com.ibm.ibmi.are.xml.rules.product.ProductStatusRule;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds product status, product option and product dependency rules from the productInfo
 * document.
 */
public class ProductVerifier extends XmlDrivenPlugin implements XmlNodeProcessor {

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
    return "Product Verifier";
  }


  /**
   * @see com.ibm.are.plugin.Plugin#getDescription()
   */
  public String getDescription() {
    return "Checks the install status and state (using CHKPRDOPT) of "
           + "IBM i products.  Can also check for install dependencies "
           + "between products.";
  }


  /**
   * @see com.ibm.are.plugin.XmlDrivenPlugin#getCheckDescription()
   */
  public String getCheckDescription() {
    return "product";
  }


  /**
   * @see com.ibm.are.plugin.XmlDrivenPlugin#createRulesFromXmlDocument(org.w3c.dom.Document)
   */
  public void createRulesFromXmlDocument(Document xmlDoc) {
    if (null == xmlDoc) {
      // No data from config file
      return;
    }
    this.createRulesFromXmlDocument(xmlDoc, "productInfo");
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
    // preProcess adds no rules. It only reports whether a product or productDependency element
    // carries both name and option.
    if (theNode.getNodeName().equalsIgnoreCase("product")) {
      String name = XmlUtils.getItemFromNode(theNode, "name");
      String option = XmlUtils.getItemFromNode(theNode, "option");

      // If we have a name and an option then tell them to not process this tag
      // further; we're going to handle it.
      if ((name != null) && (option != null)) {
        return STOP_PROCESSING;
      }
      return CONTINUE_PROCESSING;
    }

    else if (theNode.getNodeName().equalsIgnoreCase("productDependency")) {

      String name = XmlUtils.getItemFromNode(theNode, "name");
      String option = XmlUtils.getItemFromNode(theNode, "option");

      // If we have a name and an option then tell them to not process this tag
      // further.
      if ((name != null) && (option != null)) {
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
    String nodeName = theNode.getNodeName();
    if (nodeName.equalsIgnoreCase("product")) {
      String name = XmlUtils.getRequiredAttribute(theNode, "name");
      String option = XmlUtils.getRequiredAttribute(theNode, "option");
      String osVersion = XmlUtils.getItemFromNode(theNode, "osVersion");
      // modLevelCheck defaults to "notStrict" and goes unchanged to every status rule of this
      // product.
      String modLevelCheck = XmlUtils.getItemFromNode(theNode, "modLevelCheck", "notStrict");

      NodeList childNodes = theNode.getChildNodes();
      log.finer("Processing " + childNodes.getLength() + " child nodes of <product> tag");
      boolean finalResult = false;
      // The non-short-circuit |= makes sure every child is visited after one produced a rule. Text
      // and comment children simply return false.
      for (int idx = 0; idx < childNodes.getLength(); idx++) {
        Node aNode = childNodes.item(idx);
        finalResult |= processCheckNode(name, option, osVersion, modLevelCheck, aNode);
      }
      // If no child produced a rule, 1 is returned. An example is a product whose only checks have
      // productOption="false".
      return (finalResult ? STOP_PROCESSING : CONTINUE_PROCESSING);
    }


    // Handle required dependencies between products.
    else if (nodeName.equalsIgnoreCase("productDependency")) {
      log.finer("Processing <productDependency> tag");
      return processProductDependencyNode(theNode);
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
   * Utility method to get the version of this plugin.
   * 
   * @return This plugin's version.
   */
  protected Version initPluginVersion() {
    return new Version(1, 0, 0);
  }


  protected boolean processCheckNode(String name, String option, String osVersion,
                                     String modLevelCheck, Node aNode) {
    if (aNode.getNodeName().equalsIgnoreCase("check")) {
      String statusToCheck = XmlUtils.getItemFromNode(aNode, "status");
      String productOptionCheck = XmlUtils.getItemFromNode(aNode, "productOption");

      XmlNodeInfo nodeInfo = new XmlNodeInfo(aNode);
      // Handle invalid data in the XML file.
      if (null == statusToCheck && null == productOptionCheck) {
        log.info("Improperly formatted <check> node (statusToCheck=" + statusToCheck
            + " : productOptionCheck=" + productOptionCheck + ")");
        throw new XmlFormatException("Incorrect rule - status or product option not specified");
      }

      // status takes precedence. A check with both status and productOption yields only a
      // ProductStatusRule.
      if (statusToCheck != null) {
        // Put in a rule for doing this product's check.
        addRule(new ProductStatusRule(nodeInfo, name, option, osVersion, statusToCheck,
                                      modLevelCheck));
      } else if (null != productOptionCheck && true == Utils.parseBoolean(productOptionCheck)) {
        addRule(new CheckProductOptionRule(nodeInfo, name, option, osVersion));
      } else {
        // The product option check was not requested.
        return false;
      }
      return true;
    }
    return false;
  }


  protected int processProductDependencyNode(Node theNode) {
    String name = XmlUtils.getRequiredAttribute(theNode, "name");
    String option = XmlUtils.getRequiredAttribute(theNode, "option");
    String osVersion = XmlUtils.getItemFromNode(theNode, "osVersion");

    // All dependency rules from this element share one XmlNodeInfo built from the
    // productDependency node, not from the requiresProduct child.
    XmlNodeInfo nodeInfo = new XmlNodeInfo(theNode);

    // Process the child nodes explicitly.
    NodeList childNodes = theNode.getChildNodes();
    log.finer("Processing " + childNodes.getLength() + " child nodes of <productDependency> tag");

    for (int idx = 0; idx < childNodes.getLength(); idx++) {
      Node aNode = childNodes.item(idx);

      // If a <requiresProduct> tag...
      if (aNode.getNodeName().equalsIgnoreCase("requiresProduct")) {
        String reqProductName = XmlUtils.getItemFromNode(aNode, "name");
        String reqOption = XmlUtils.getItemFromNode(aNode, "option");
        String reqOsVersion = XmlUtils.getItemFromNode(aNode, "osVersion");

        // Handle invalid data in the XML file.
        if (null == reqProductName || null == reqOption) {
          log.info("Improperly formatted <requiresProduct> node (reqProductName=" + reqProductName
              + " : reqOption=" + reqOption + ")");
          throw new XmlFormatException("Incorrect rule - required product name or product option not specified");
        }

        // Put in a rule for doing this product's check.
        addRule(new ProductDependencyRule(nodeInfo, name, option, osVersion, reqProductName,
                                          reqOption, reqOsVersion));
      }

    }

    // The node is always reported as fully processed.
    return STOP_PROCESSING;
  }

}
