package com.ibm.are.plugin;

import com.ibm.are.common.ListPosition;
import com.ibm.are.common.Version;
import com.ibm.are.common.XmlUtils;
import com.ibm.are.xml.XmlParsingEngine;
import com.ibm.are.xml.rules.PortUsageRule;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.are.xml.xnp.XmlNodeProcessor;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class processes port directives that make up the port plugin.  Each port directive
 * names a port number; the check directives it contains say whether the port is expected
 * to be in use on the local system.
 */
public class PortVerifier extends XmlDrivenPlugin implements XmlNodeProcessor
{ // class PortVerifier

	/** 
	 * Initialize the Port Verifier plugin. 
	 */
	public void init(List/*<String>*/ initArgs)
	{ // init
		super.init(initArgs);
		
		// Add the port verifier plugin components for the xml configuration
		getParsingEngine().addNodeProcessor(this, ListPosition.HEAD);
	} // init

	
	/** {@inheritDoc}	 */
	public String getCommonName()
	{ // getCommonName
		return "Port Verifier";
	} // getCommonName

	
	/** {@inheritDoc}	 */
	public String getDescription()
	{ // getDescription
		return "Checks whether network ports are in use on the local system.";
	} // getDescription

	
	/** {@inheritDoc}	 */
	public String getCheckDescription()
	{ // getCheckDescription
		return "port";
	} // getCheckDescription


	/**  {@inheritDoc}	*/
	public void createRulesFromXmlDocument(Document xmlDoc)
	{ // createRulesFromXmlDocument
		
		if (null == xmlDoc)
		{ // nothing to process
			return;
		} // nothing to process

		createRulesFromXmlDocument(xmlDoc, "ports");
		
	} // createRulesFromXmlDocument

	
	/**
	 * @see com.ibm.are.xml.xnp.XmlNodeProcessor#registerRequirements()
	 */ 
	public void registerRequirements(XmlParsingEngine parsingEngine)
	{ // registerRequirements
		
	} // registerRequirements

	
	/**
	 * @see com.ibm.are.xml.xnp.XmlNodeProcessor#preProcess(org.w3c.dom.Node)
	 */
	public int preProcess(XmlParsingEngine parsingEngine, Node theNode)
	{ // preProcess
		return CONTINUE_PROCESSING;
	} // preProcess

	
	/**
	 * @see com.ibm.are.xml.xnp.XmlNodeProcessor#process(org.w3c.dom.Node)
	 */
	public int process(XmlParsingEngine parsingEngine, Node theNode)
	{ // process
		if (theNode.getNodeName().equalsIgnoreCase("port"))
		{ // process port
			String portNum = XmlUtils.getRequiredAttribute(theNode, "number");
			NodeList childNodes = theNode.getChildNodes();
			boolean processed = false;

			for (int idx = 0; idx < childNodes.getLength(); idx++)
			{ // idx
				Node aNode = childNodes.item(idx);
				parsingEngine.getTranslator().decodeNode(parsingEngine, aNode);
				processed |= processCheckNode(aNode, portNum);
			} // idx
			return processed ? STOP_PROCESSING : CONTINUE_PROCESSING;
		} // process port
		return CONTINUE_PROCESSING;
	} // process

	
	/**
	 * Add the rule for a check directive of a port directive.
	 * @param aNode a child node of the port directive
	 * @param portNum the port number
	 * @return true if the node was a check directive
	 */
	protected boolean processCheckNode(Node aNode, String portNum)
	{ // processCheckNode
		if (aNode.getNodeName().equalsIgnoreCase("check"))
		{ // check
			String expectedInUse = XmlUtils.getRequiredAttribute(aNode, "inUse");
			addRule(new PortUsageRule(new XmlNodeInfo(aNode), portNum, expectedInUse));
			return true;
		} // check
		return false;
	} // processCheckNode

	
	/**
	 * @see com.ibm.are.xml.xnp.XmlNodeProcessor#postProcess(org.w3c.dom.Node)
	 */
	public int postProcess(XmlParsingEngine parsingEngine, Node theNode)
	{ // postProcess
		return CONTINUE_PROCESSING;
	} // postProcess


	/**
	 * This is called from BasePlugin's field initializer, before PortVerifier's own fields are
	 * set, so it must not read instance state.
	 */
	protected Version initPluginVersion()
	{
		return new Version(1, 0, 0);
	}
	
} // class PortVerifier
