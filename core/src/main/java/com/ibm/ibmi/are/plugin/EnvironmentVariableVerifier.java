/*
 * Builds environment variable checks from the environmentVariables element of an XML document. For
 * each environmentVariable node, process records the variable name in one shared set rule and adds
 * an EnvironmentVariableRule for each check child. The shared set rule is created lazily in
 * process and added to the rules from postProcess, after the last node under environmentVariables.
 */
package com.ibm.ibmi.are.plugin;

import com.ibm.are.common.ListPosition;
import com.ibm.are.common.Utils;
import com.ibm.are.common.Version;
import com.ibm.are.common.XmlUtils;
import com.ibm.are.plugin.XmlDrivenPlugin;
import com.ibm.are.xml.XmlParsingEngine;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.are.xml.xnp.XmlNodeProcessor;
import com.ibm.ibmi.are.platform.HostServerRequirement;
import com.ibm.ibmi.are.xml.rules.other.EnvironmentVariableRule;
import com.ibm.ibmi.are.xml.rules.other.EnvironmentVariableSetRule;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>
 * This plugin verifies system environment variables to ensure that they
 * match the specified values.
 */
public class EnvironmentVariableVerifier extends XmlDrivenPlugin implements
        XmlNodeProcessor
{

    public static final String COPYRIGHT = //
            "Licensed Materials - Property of Example Vendor. " //$NON-NLS-1$
            + "Copyright Example Vendor 2009, 2009. All rights reserved. "//$NON-NLS-1$
            + "US Government Users Restricted Rights - Use, duplication or "//$NON-NLS-1$
            + "disclosure restricted by GSA ADP Schedule Contract with Example Vendor."; //$NON-NLS-1$

    /**
     * Shared by every environmentVariable node; it collects each variable name read by process and
     * is added as a rule once the list ends.
     */
    private EnvironmentVariableSetRule envVarSetRule;
    
    public void init(List initArgs)
    {
        super.init(initArgs);
        
        // Registering as a node processor is what makes the engine call preProcess, process and
        // postProcess for the document's nodes.
        getParsingEngine().addNodeProcessor(this, ListPosition.HEAD);        
        addRequirement(new HostServerRequirement("COMMAND", getCommonName() + " plugin")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public String getCommonName()
    {
        return "Environment Variable Verifier"; //$NON-NLS-1$
    }

    public String getDescription()
    {
        return "Verifies that system environment variables are equal to expected value."; //$NON-NLS-1$
    }

    public String getCheckDescription() {
        return "environment variables";
    }

    public void createRulesFromXmlDocument(Document xmlDoc)
    {
        // A null document creates no rules and leaves the set rule untouched.
        if (null == xmlDoc)
            return;
        
        createRulesFromXmlDocument(xmlDoc, "environmentVariables"); //$NON-NLS-1$
    }
    
    public void registerRequirements(XmlParsingEngine parsingEngine)
    {
    }

    public int preProcess(XmlParsingEngine parsingEngine, Node theNode)
    {
        // No work is done before a node is processed, so each node goes on to process.
        return CONTINUE_PROCESSING;
    }

    public int process(XmlParsingEngine parsingEngine, Node theNode)
    {
        // Created on the first node seen, whatever its name, so the set rule exists before any
        // variable name is added.
        if (envVarSetRule == null)
        {
            envVarSetRule = new EnvironmentVariableSetRule();
        }
        
        String nodeName = theNode.getNodeName();
        if (nodeName.equalsIgnoreCase("environmentVariable")) //$NON-NLS-1$
        {
            // Record the variable name in the environment variable set rule
            String envVarName = XmlUtils.getItemFromNode(theNode, "name"); //$NON-NLS-1$
            envVarSetRule.addEnvVarName(envVarName);
            
            // Process the children (checks) specified
            NodeList childNodes = theNode.getChildNodes();
            // Every child goes to processCheckNode, which ignores any child not named check, such
            // as whitespace text nodes.
            for (int idx = 0; idx < childNodes.getLength(); idx++)
            {
                Node aNode = childNodes.item(idx);
                processCheckNode(aNode, envVarName);             
            }
            
            // The check children were already handled here, so processing stops for this node; any
            // other node returns CONTINUE_PROCESSING.
            return STOP_PROCESSING;
        }
        
        return CONTINUE_PROCESSING;
    }

    /**
     * The test applies to the last child of environmentVariables whatever its type, such as a
     * trailing text node, so the set rule is added once for each such element.
     */
    public int postProcess(XmlParsingEngine parsingEngine, Node theNode)
    {
        // Added after the last node of the list, the set rule runs once, after every variable's checks.
        if (null == theNode.getNextSibling() && theNode.getParentNode().getNodeName().equalsIgnoreCase("environmentVariables")) //$NON-NLS-1$
            addRule(envVarSetRule);
        return CONTINUE_PROCESSING;
    }

    protected Version initPluginVersion()
    {
        return new Version(1, 0, 0);
    }

    /**
     * Add a check to the rule set.
     * 
     * @param aNode
     *            The check node.
     * @param envVarName
     *            The name of the environment variable being checked.
     */
    protected void processCheckNode(Node aNode, String envVarName)
    {
        // Nodes not named check add no rule.
        if (aNode.getNodeName().equalsIgnoreCase("check")) //$NON-NLS-1$
        {
            String envVarValue = XmlUtils.getItemFromNode(aNode, "value");
            String envVarCCSID = XmlUtils.getItemFromNode(aNode, "ccsid"); 
            String doCheck = XmlUtils.getItemFromNode(aNode, "doCheck"); 
            String checkType = XmlUtils.getItemFromNode(aNode, "checkType"); 
            String doCheckCCSID = XmlUtils.getItemFromNode(aNode, "doCheckCCSID");
            String matchCaseStr = XmlUtils.getItemFromNode(aNode, "matchCase");
            // A missing matchCase attribute means a case-insensitive match; otherwise the text is
            // parsed with Utils.parseBoolean.
            boolean matchCase = (matchCaseStr == null) ? false : Utils.parseBoolean(matchCaseStr);
            // When no checkClass is given, "string" is passed as the default.
            String checkClass = XmlUtils.getItemFromNode(aNode, "checkClass", "string");
            // doCheck, checkType and doCheckCCSID are passed to the rule as raw strings, and may
            // be null when absent.
            XmlNodeInfo nodeInfo = new XmlNodeInfo(aNode);
            
            // Create an EnvironmentVariableRule based on these settings
            addRule(new EnvironmentVariableRule(nodeInfo, envVarName, envVarValue, envVarCCSID, doCheck,
                    checkClass, checkType, doCheckCCSID, matchCase));

        }
    }

}
