package com.ibm.are.plugin;

import com.ibm.are.common.ListPosition;
import com.ibm.are.common.Utils;
import com.ibm.are.common.Version;
import com.ibm.are.common.VirtualZipFile;
import com.ibm.are.common.XmlUtils;
import com.ibm.are.xml.XmlParsingEngine;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.are.xml.rules.collector.CollectDirRule;
import com.ibm.are.xml.rules.collector.CollectFileRule;
import com.ibm.are.xml.rules.collector.ZipFileCleanup;
import com.ibm.are.xml.xnp.XmlNodeProcessor;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * This class processes collector directives that make up the resource collector plugin.
 * A collectorOutput directive names a zip file; the file and dir directives it contains
 * add files and directories to that zip, which is written when the plugin cleans up
 * (or, with -zipFile, becomes an entry of the collector zip under NAMESPACE_PREFIX).
 */
public class ResourceCollector extends XmlDrivenPlugin implements XmlNodeProcessor
{ // class ResourceCollector

	/** Prefix of the entries that collected zip files get in the global collector zip. */
	public static final String NAMESPACE_PREFIX = "collector/";

	/** The zip file of the collectorOutput directive being processed. */
	private VirtualZipFile currentZipFile;

	/** 
	 * Initialize the Resource Collector plugin. 
	 */
	public void init(List/*<String>*/ initArgs)
	{ // init
		super.init(initArgs);
		
		// Add the resource collector plugin components for the xml configuration
		getParsingEngine().addNodeProcessor(this, ListPosition.HEAD);
	} // init

	
	/** {@inheritDoc}	 */
	public String getCommonName()
	{ // getCommonName
		return "Resource Collector";
	} // getCommonName

	
	/** {@inheritDoc}	 */
	public String getDescription()
	{ // getDescription
		return "Collects files and directories into zip files.";
	} // getDescription

	
	/** {@inheritDoc}	 */
	public String getCheckDescription()
	{ // getCheckDescription
		return "collector";
	} // getCheckDescription


	/**  {@inheritDoc}	*/
	public void createRulesFromXmlDocument(Document xmlDoc)
	{ // createRulesFromXmlDocument
		
		if (null == xmlDoc)
		{ // nothing to process
			return;
		} // nothing to process

		createRulesFromXmlDocument(xmlDoc, "collectors");
		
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
		String currentNodeName = theNode.getNodeName();
		if (currentNodeName.equalsIgnoreCase("collectorOutput"))
		{ // process collectorOutput
			currentZipFile = new VirtualZipFile();
			addRule(new ZipFileCleanup(currentZipFile, XmlUtils.getRequiredAttribute(theNode, "name")));
			// The file, dir and other directives inside add to this zip file.
			processXmlDocumentNodes(theNode.getChildNodes());
			return STOP_PROCESSING;
		} // process collectorOutput
		else if (currentNodeName.equalsIgnoreCase("file"))
		{ // process file
			addRule(new CollectFileRule(new XmlNodeInfo(theNode), currentZipFile,
					XmlUtils.getRequiredAttribute(theNode, "name"),
					XmlUtils.getItemFromNode(theNode, "newName"),
					isKeepPath(theNode)));
			return STOP_PROCESSING;
		} // process file
		else if (currentNodeName.equalsIgnoreCase("dir"))
		{ // process dir
			String subtree = XmlUtils.getItemFromNode(theNode, "subtree");
			addRule(new CollectDirRule(new XmlNodeInfo(theNode), currentZipFile,
					XmlUtils.getRequiredAttribute(theNode, "name"),
					XmlUtils.getItemFromNode(theNode, "pattern"),
					null == subtree ? "false" : subtree,
					isKeepPath(theNode)));
			return STOP_PROCESSING;
		} // process dir
		return CONTINUE_PROCESSING;
	} // process

	
	/**
	 * @see com.ibm.are.xml.xnp.XmlNodeProcessor#postProcess(org.w3c.dom.Node)
	 */
	public int postProcess(XmlParsingEngine parsingEngine, Node theNode)
	{ // postProcess
		return CONTINUE_PROCESSING;
	} // postProcess


	/**
	 * @param theNode a file or dir directive
	 * @return whether its keepPath attribute is true; false when it is absent
	 */
	private static boolean isKeepPath(Node theNode)
	{ // isKeepPath
		String keepPath = XmlUtils.getItemFromNode(theNode, "keepPath");
		return null != keepPath && Utils.parseBoolean(keepPath);
	} // isKeepPath


	/**
	 * This is called from BasePlugin's field initializer, before ResourceCollector's own fields
	 * are set, so it must not read instance state.
	 */
	protected Version initPluginVersion()
	{
		return new Version(1, 0, 0);
	}
	
} // class ResourceCollector
