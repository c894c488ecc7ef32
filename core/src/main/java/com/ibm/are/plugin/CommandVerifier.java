package com.ibm.are.plugin;

import com.ibm.are.common.ListPosition;
import com.ibm.are.common.StringList;
import com.ibm.are.common.Version;
import com.ibm.are.common.XmlUtils;
import com.ibm.are.platform.PlatformRequirement;
import com.ibm.are.xml.Translator;
import com.ibm.are.xml.XmlFormatException;
import com.ibm.are.xml.XmlParsingEngine;
import com.ibm.are.xml.check.Check;
import com.ibm.are.xml.check.Factory;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.are.xml.rules.command.CommandRunRule;
import com.ibm.are.xml.rules.command.ExitCodeRule;
import com.ibm.are.xml.rules.command.SearchRule;
import com.ibm.are.xml.xnp.XmlNodeProcessor;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class processes command directives that make up the command plugin.  The directives
 * specify the name and the method of executing the command.  Contained within the command
 * directive are output management directives and check rules for processing the output
 * of an executed command.
 *
 */
public class CommandVerifier extends XmlDrivenPlugin implements XmlNodeProcessor
{ // class CommandVerifier
	public static final String COPYRIGHT = 
		"Licensed Materials - Property of Example Vendor, " +
		"5770-SS1 " + 
		"Copyright Example Vendor 2010, 2011. All rights reserved. " +
		"US Government Users Restricted Rights - Use, duplication or " + 
		"disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

	private CommandRunRule currentCommandRule;

	/** 
	 * Initialize the Command Verifier plugin. 
	 */
	public void init(List/*<String>*/ initArgs)
	{ // init
		// super.init comes first so that the DISCOVERED check, logger and reporters are in place
		// before the engine is touched.
		super.init(initArgs);
		
		// Add the command verifier plugin components for the xml configuration
		getParsingEngine().addNodeProcessor(this, ListPosition.HEAD);
		// This is checked when run starts. Without a shell, run reports the failure and never
		// calls runImpl.
		addRequirement(PlatformRequirement.SHELL);
	} // init

	
	/** {@inheritDoc}	 */
	public String getCommonName()
	{ // getCommonName
		return "Command Verifier";
	} // getCommonName

	
	/** {@inheritDoc}	 */
	public String getDescription()
	{ // getDescription
		return "Runs commands and either searches the output for a specified value, or re-directs the output to a file or directly to the report.";
	} // getDescription

	
	/** {@inheritDoc}	 */
	public String getCheckDescription()
	{ // getCheckDescription
		return "command";
	} // getCheckDescription


	/**  {@inheritDoc}	*/
	public void createRulesFromXmlDocument(Document xmlDoc)
	{ // createRulesFromXmlDocument
		
		if (null == xmlDoc)
		{ // nothing to process
			return;
		} // nothing to process

		createRulesFromXmlDocument(xmlDoc, "commands");
		
	} // createRulesFromXmlDocument

	
	/**
	 * Return the currently processing command rule
	 */
	public CommandRunRule getCurrentCommand()
	{ // getCurrentCommand
		return currentCommandRule;
	} // getCurrentCommand

	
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
		throws XmlFormatException
	{ // process

		String currentNodeName = theNode.getNodeName(); 
		if (currentNodeName.equalsIgnoreCase("command"))
		{ // process command
			NodeList childNodes = theNode.getChildNodes();
			
			String cmdType = XmlUtils.getRequiredAttribute(theNode, "type");
			String logResult = XmlUtils.getItemFromNode(theNode, "logResult");
			// Only the first entry of the parsed commandString becomes the command name.
			String commandName = (String) StringList.parse(XmlUtils.getRequiredAttribute(theNode, "commandString")).getFirst();
			
			log.finer("Processing " + childNodes.getLength() + " child nodes of <command> element for a shell command");

			XmlNodeInfo nodeInfo = new XmlNodeInfo(theNode, "error");
			// The rule is made current before its children are processed, so checks nested in this
			// command attach to it. It stays current until the next command element replaces it.
			currentCommandRule = new CommandRunRule(nodeInfo, cmdType, commandName, logResult);
			addRule(currentCommandRule);
			processXmlDocumentNodes(childNodes);
			return STOP_PROCESSING;	
		} // process command

		else if (currentNodeName.equalsIgnoreCase("output"))
		{ // process output
			
			String outputSource = XmlUtils.getRequiredAttribute(theNode, "source");
			String action = XmlUtils.getRequiredAttribute(theNode, "action");
			NodeList childNodes = theNode.getChildNodes();
			
			// The action is tested before the source. A search output with any source goes back
			// through the engine, where its check elements reach the check branch below. Only a
			// non-search action with source exitcode builds exit code rules, and anything else is
			// rejected.
			if (action.equalsIgnoreCase("search"))
			{ // search
				log.finer("Processing " + childNodes.getLength() + " child nodes of <output> for search");
				parsingEngine.processXmlNodes(theNode.getChildNodes());
				return STOP_PROCESSING;
			} // search

			if(outputSource.equalsIgnoreCase("exitcode"))
			{ // exitcode 
				log.finer("Processing " + childNodes.getLength() + " child nodes of <output> for exit code");
				buildRulesFromCheckNodes(parsingEngine, theNode);
				return STOP_PROCESSING;
			} // exitcode
			else
			{
				throw new XmlFormatException("Unrecognized output action or source: source=" + outputSource + " : action=" + action);
			}
		} // process output
		else if (currentNodeName.equalsIgnoreCase("check"))
		{ // search check rule
			
			Map attrs = XmlUtils.createAttributeMap(theNode);
			Check checkObj = Factory.newCheck(attrs);
			
			if (log.isLoggable(Level.FINER))
			{ // log check
				log.finer("    Adding check:  " + attrs);
			} // log check

			// A search check takes its source from the nearest enclosing output element. The
			// source attribute is required there, not on the check.
			Node outputNode = XmlUtils.findParentNode(theNode, "output");
			String outputSource = XmlUtils.getRequiredAttribute(outputNode, "source");		
			
			addRule(new SearchRule(new XmlNodeInfo(theNode), checkObj, currentCommandRule, outputSource));
			return STOP_PROCESSING;
		} // search check rule
		// Node names other than command, output and check fall through to 1, the same value
		// preProcess and postProcess return.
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
	 * This is called from BasePlugin's field initializer, before CommandVerifier's own fields are
	 * set, so it must not read instance state.
	 */
	@Override
	protected Version initPluginVersion()
	{
		return new Version(1, 0, 0);
	}
	
	
	private void buildRulesFromCheckNodes(XmlParsingEngine parsingEngine, Node theNode)
	{ // buildRulesFromCheckNodes
		try
		{ // try
			boolean finer = parsingEngine.getLogger().isLoggable(Level.FINER);
			Translator xlate = parsingEngine.getTranslator();
			Node[] checkNodes = XmlUtils.findNodesInList(theNode.getChildNodes(), "check");

			for (int idx = 0; idx < checkNodes.length; idx++)
			{ // idx
				Node checkNode = checkNodes[idx];
				// Decoding comes before the attribute map is built, so the check is created from
				// the translated attribute values.
				xlate.decodeNode(parsingEngine, checkNode);
				Map attrs = XmlUtils.createAttributeMap(checkNode);
				
				if (finer)
				{
					log.finer("    Adding check:  " + attrs);
				}

				Check checkObj = Factory.newCheck(attrs);
				addRule(new ExitCodeRule(new XmlNodeInfo(checkNode), checkObj, currentCommandRule));
			} // idx
		} // try
		catch (Exception e)
		{ // catch
			parsingEngine.getLogger().log(Level.SEVERE, "Exception while building rules from <check> nodes: " + e.getMessage(), e);
			// This method declares no throws clause, so XmlFormatException is unchecked. Any
			// failure, including one already of that type, is logged at SEVERE and then wrapped.
			throw new XmlFormatException(e);
		} // catch
	} // buildRulesFromCheckNodes

	
} // class CommandVerifier
