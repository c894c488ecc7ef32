package com.ibm.are.plugin;

import com.ibm.are.common.ListPosition;
import com.ibm.are.common.Version;
import com.ibm.are.xml.XmlParsingEngine;
import com.ibm.are.xml.xnp.EvalNodeProcessor;
import com.ibm.are.xml.xnp.XmlNodeProcessor;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * GeneralXmlPlugin provides a "default" implementation of XmlDrivenPlugin, for all
 * cases where code does not need to be added to provide special processing.
 * 
 */
public class GeneralXmlPlugin 
	extends XmlDrivenPlugin
	implements XmlNodeProcessor
{
	// Source module copyright info
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5770-SS1 Copyright Example Corp. 2010, 2010. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	
	/**
	 * Instantiate the object.
	 */
	public GeneralXmlPlugin() 
	{
		super();
		
		return;
	}

	/* (non-Javadoc)
	 * @see com.ibm.are.plugin.Plugin#init(java.util.List)
	 */
	public void init(List initArgs)
	{
		// Call the default implementation first
		super.init(initArgs);
		
		// Add the "eval" node processor to the tail
		getParsingEngine().addNodeProcessor(new EvalNodeProcessor(),ListPosition.TAIL);
		
		// Add this plugin as a node processor at the head
		getParsingEngine().addNodeProcessor(this,ListPosition.HEAD);
		
		return;
	}

	/* (non-Javadoc)
	 * @see com.ibm.are.plugin.BaseProblemPlugin#getCommonName()
	 */
	public String getCommonName()
	{
		return "General XML Plugin";
	}

	/* (non-Javadoc)
	 * @see com.ibm.are.plugin.BaseProblemPlugin#getDescription()
	 */
	public String getDescription()
	{
		return "Performs validation based on the contents of one or more XML rule files.";
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.are.plugin.XmlDrivenPlugin#getCheckDescription()
	 */
	public String getCheckDescription()
	{
		// This is the text returned to the shared XmlDrivenPlugin code. FileAttributeVerifier
		// returns "file attribute".
		return "application attribute";
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.are.plugin.XmlDrivenPlugin#createRulesFromXmlDocument(org.w3c.dom.Document)
	 */
	public void createRulesFromXmlDocument(Document xmlDoc)
	{
		// A null document adds no rules and raises nothing.
		if(null == xmlDoc)
		{
			return;
		}
		
		// "xml" is the element name given to the shared XmlDrivenPlugin method.
		// FileAttributeVerifier passes "files".
		createRulesFromXmlDocument(xmlDoc,"xml");
		
		return;
	}

	/* (non-Javadoc)
	 * @see com.ibm.are.xml.xnp.XmlNodeProcessor#registerRequirements(com.ibm.are.xml.XmlParsingEngine)
	 */
	public void registerRequirements(XmlParsingEngine parsingEngine)
	{
		// No requirements to register
		return;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.are.xml.xnp.XmlNodeProcessor#preProcess(com.ibm.are.xml.XmlParsingEngine, org.w3c.dom.Node)
	 */
	public int preProcess(XmlParsingEngine parsingEngine, Node theNode)
	{
		// We do not have any processing to do
		return CONTINUE_PROCESSING;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.are.xml.xnp.XmlNodeProcessor#process(com.ibm.are.xml.XmlParsingEngine, org.w3c.dom.Node)
	 */
	public int process(XmlParsingEngine parsingEngine, Node theNode)
	{
		// We do not have any processing to do
		return CONTINUE_PROCESSING;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.are.xml.xnp.XmlNodeProcessor#postProcess(com.ibm.are.xml.XmlParsingEngine, org.w3c.dom.Node)
	 */
	public int postProcess(XmlParsingEngine parsingEngine, Node theNode)
	{
		// All three callbacks return 1, the value FileAttributeVerifier uses for nodes it does not
		// handle, so this processor claims no element itself.
		return CONTINUE_PROCESSING;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.are.plugin.AbstractPlugin#initPluginVersion()
	 */
	protected Version initPluginVersion()
	{
		return new Version(1,0,0);
	}
}
