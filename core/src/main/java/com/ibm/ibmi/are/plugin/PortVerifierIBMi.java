/*
 * Extends the generic port verifier for IBM i: init adds a host-server command requirement after
 * the parent's setup, and process turns the check children of a port tag into port-usage rules and
 * each portRestriction tag into a port-range rule. The port number read from the parent tag is
 * passed down, so every rule built from one port tag targets that same port.
 */
package com.ibm.ibmi.are.plugin;

import com.ibm.are.common.Version;
import com.ibm.are.common.XmlUtils;
import com.ibm.are.plugin.PortVerifier;
import com.ibm.are.xml.XmlParsingEngine;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.ibmi.are.platform.HostServerRequirement;
import com.ibm.ibmi.are.xml.rules.other.PortRestrictionIBMiRule;
import com.ibm.ibmi.are.xml.rules.other.PortUsageIBMiRule;

import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PortVerifierIBMi extends PortVerifier {	 
	public static final String COPYRIGHT =
		"Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 "
			+ "Copyright IBM Corp. 2010, 2010. All rights reserved. "
			+ "US Government Users Restricted Rights - Use, duplication or disclosure "
			+ "restricted by GSA ADP Schedule Contract with IBM Corp.";
  
  /**
   * Constructor.
   */
  public PortVerifierIBMi() {
  }
  
  /* (non-Javadoc)
   * @see com.ibm.are.plugin.XmlDrivenPlugin#init(java.util.List)
   */
  public void init(List initArgs) {
    super.init(initArgs);
    
    // Add a platform requirement to ensure that the command is run only
    // on systems that support running commands via the host server.
    addRequirement(new HostServerRequirement("COMMAND", getCommonName() + " plugin"));
  }
  
  
  /* Overridden method to return this plugin's version number. */
  protected Version initPluginVersion() {
    return new Version(1, 0, 0);
  }

  
  public int process(XmlParsingEngine parsingEngine, Node theNode) {
    String nodeName = theNode.getNodeName();
    
    if (nodeName.equalsIgnoreCase("port")) {
      String portNum = XmlUtils.getRequiredAttribute(theNode, "number");
      NodeList childNodes = theNode.getChildNodes();
      log.finer("Processing " + childNodes.getLength() + " child nodes of <port> tag");

      // Starts false and is OR-ed per child, so the tag reports STOP_PROCESSING once any child was
      // a check; children [text, check, text] give false|true|false = true.
      boolean finalResult = false;
      
      for (int idx = 0; idx < childNodes.getLength(); idx++) {
        Node aNode = childNodes.item(idx);
        // The engine's translator is run on every child before processCheckNode reads that child's
        // name and attributes.
        parsingEngine.getTranslator().decodeNode(parsingEngine, aNode);
        finalResult |= processCheckNode(aNode, portNum);
      }
      
      return finalResult ? 
          STOP_PROCESSING :  // Processed.
          CONTINUE_PROCESSING;
    } else if (nodeName.equalsIgnoreCase("portRestriction")) {
      String lowerBound = XmlUtils.getRequiredAttribute(theNode, "lowerBound");
      String upperBound = XmlUtils.getRequiredAttribute(theNode, "upperBound");
      XmlNodeInfo nodeInfo = new XmlNodeInfo(theNode);
      
      // Unlike port, this tag still returns CONTINUE_PROCESSING after its rule is added.
      addRule(new PortRestrictionIBMiRule(nodeInfo, lowerBound, upperBound));
      return CONTINUE_PROCESSING;
    }

    return CONTINUE_PROCESSING;
  }
  
  
  /**
   * Returns true only for a check node, adding one rule that pairs the port with the inUse
   * attribute text; any other node, such as whitespace text between tags, adds nothing and returns
   * false.
   */
  protected boolean processCheckNode(Node aNode, String portNum) {
    String nodeName = aNode.getNodeName();
      
    if (nodeName.equalsIgnoreCase("check")) {
      String expectedInUse = XmlUtils.getRequiredAttribute(aNode, "inUse");
      XmlNodeInfo nodeInfo = new XmlNodeInfo(aNode);
      
      addRule(new PortUsageIBMiRule(nodeInfo, portNum, expectedInUse));
            
      return true;
   }
    
    return false;
  }
}
