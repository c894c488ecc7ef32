/*
 * Turns taskRunnable elements of an XML rules document into TaskRunnableRule objects for the rule
 * handling inherited from XmlDrivenPlugin. init registers this object as a node processor on the
 * parsing engine, which is how process gets called for parsed nodes. Each matching node yields one
 * rule that carries its className, id and parameter map. init must therefore run before any
 * document is parsed.
 */
package com.ibm.are.console.remotetask;

import com.ibm.are.common.ListPosition;
import com.ibm.are.common.Version;
import com.ibm.are.common.XmlUtils;
import com.ibm.are.plugin.XmlDrivenPlugin;
import com.ibm.are.xml.MapReference;
import com.ibm.are.xml.XmlParsingEngine;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.are.xml.xnp.XmlNodeProcessor;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The plugin to execute multiple TaskRunnables.
 */
public class TaskRunnableExecutor extends XmlDrivenPlugin
	implements XmlNodeProcessor {

	public final static String COPYRIGHT = 
		"Licensed Materials - Property of IBM, 5770-SS1 " + 
		"Copyright IBM Corp. 2010, 2011. "+
		"All rights reserved. US Government Users Restricted Rights - " +
		"Use, duplication or disclosure restricted by GSA ADP Schedule " +
		"Contract with IBM Corp.";

	
	/* (non-Javadoc)
	 * @see com.ibm.are.plugin.XmlDrivenPlugin#initPluginVersion()
	 */
	protected Version initPluginVersion() {
		return(new Version(1, 0, 0));
	}

	
	/* (non-Javadoc)
	 * @see com.ibm.are.plugin.XmlDrivenPlugin#init(java.util.List)
	 */
	public void init(List initArgs)
	{
		super.init(initArgs);
		// Added at ListPosition.HEAD of the engine's processors; this is the only place in the
		// class that hooks process into parsing.
		getParsingEngine().addNodeProcessor(this, ListPosition.HEAD);
	}
	
	
	/* (non-Javadoc)
	 * @see com.ibm.are.plugin.BasePlugin#getCommonName()
	 */
	public String getCommonName() 
	{
		return("Task Runnable Executor");
	}


	/* (non-Javadoc)
	 * @see com.ibm.are.plugin.BasePlugin#getDescription()
	 */
	public String getDescription() 
	{
		return("The plugin to execute multiple TaskRunnables.");
	}


	/* (non-Javadoc)
	 * @see com.ibm.are.plugin.BasePlugin#getCheckDescription()
	 */
	public String getCheckDescription() 
	{
		return("TaskRunnable");
	}


	/* (non-Javadoc)
	 * @see com.ibm.are.plugin.XmlDrivenPlugin#createRulesFromXmlDocument(org.w3c.dom.Document)
	 */
	public void createRulesFromXmlDocument(Document xmlDoc) 
	{
		// A null document adds no rules and returns quietly instead of failing.
		if (null == xmlDoc)
		{
			return;
		}
		
		// The element name taskRunnables is passed to the inherited overload, which does the
		// actual parsing.
		createRulesFromXmlDocument(xmlDoc, "taskRunnables");
	}


	/* (non-Javadoc)
	 * @see com.ibm.are.xml.xnp.XmlNodeProcessor#registerRequirements(com.ibm.are.xml.XmlParsingEngine)
	 */
	public void registerRequirements(XmlParsingEngine parsingEngine) {
		// Nothing to do.
	}


	/* (non-Javadoc)
	 * @see com.ibm.are.xml.xnp.XmlNodeProcessor#preProcess(com.ibm.are.xml.XmlParsingEngine, org.w3c.dom.Node)
	 */
	public int preProcess(XmlParsingEngine parsingEngine, Node theNode) {
		// Pre- and post-processing do nothing and always let parsing continue.
		return CONTINUE_PROCESSING;
	}


	/* (non-Javadoc)
	 * @see com.ibm.are.xml.xnp.XmlNodeProcessor#process(com.ibm.are.xml.XmlParsingEngine, org.w3c.dom.Node)
	 */
	public int process(XmlParsingEngine parsingEngine, Node theNode) {
		String nodeName = theNode.getNodeName();
		// Node names are matched ignoring case, so TaskRunnable is handled as well; any other name
		// falls through to CONTINUE_PROCESSING.
		if (nodeName.equalsIgnoreCase("taskRunnable"))
		{
			// className must be present, while id is read as an optional item and may end up
			// absent in the rule's report.
			String className = XmlUtils.getRequiredAttribute(theNode, "className");
			String id = XmlUtils.getItemFromNode(theNode, "id");
			
			// Get parameters, if any
			MapReference mapRef = new MapReference();
			// Parameters come from a defineReference child element read by MapReference; the
			// resulting map goes to the rule and later reaches the task through getParameters.
			Element mapNode = XmlUtils.findChildElement(theNode, "defineReference");
			mapRef.fromXml(parsingEngine, mapNode);
			
			Map params = mapRef.getMap();
			
			XmlNodeInfo nodeInfo = new XmlNodeInfo(theNode); 
			addRule(new TaskRunnableRule(nodeInfo, id, className, params));
			// A handled node returns STOP_PROCESSING, unlike every other node, which gets
			// CONTINUE_PROCESSING.
			return STOP_PROCESSING;
		}
		return CONTINUE_PROCESSING;
	}


	/* (non-Javadoc)
	 * @see com.ibm.are.xml.xnp.XmlNodeProcessor#postProcess(com.ibm.are.xml.XmlParsingEngine, org.w3c.dom.Node)
	 */
	public int postProcess(XmlParsingEngine parsingEngine, Node theNode) {
		return CONTINUE_PROCESSING;
	}

}
