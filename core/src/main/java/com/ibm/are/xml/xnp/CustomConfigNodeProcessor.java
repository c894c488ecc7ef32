package com.ibm.are.xml.xnp;

import com.ibm.are.common.Utils;
import com.ibm.are.common.XmlUtils;
import com.ibm.are.plugin.ConfigurationFileVerifier;
import com.ibm.are.plugin.XmlDrivenPlugin;
import com.ibm.are.plugin.support.ConfigurationParser;
import com.ibm.are.plugin.support.ScopeBasedConfigParser;
import com.ibm.are.xml.XmlParsingEngine;
import com.ibm.are.xml.rules.RuleBasedGlobalContext;

import java.util.logging.Level;

import org.w3c.dom.Node;

/**
 * NodeProcessor for handling any custom configuration file verification processing
 * needed for rule-based plugins which implement ConfigurationFileVerifier interface.
 */
public class CustomConfigNodeProcessor implements XmlNodeProcessor {
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 " +
    "Copyright IBM Corp. 2008, 2009. All rights reserved. " +
	"US Government Users Restricted Rights - Use, duplication or disclosure " +
	"restricted by GSA ADP Schedule Contract with IBM Corp.";

	public void registerRequirements(XmlParsingEngine parsingEngine) {
		// NOOP
	}

	public int preProcess(XmlParsingEngine parsingEngine, Node theNode) {	
		// Return
		return CONTINUE_PROCESSING;
	}
	
	/**
	 * Process the custom config verification nodes (<addConfigurationParser>), whose
	 * "name" item gives the class of the configuration parser to add.
	 */
	public int process(XmlParsingEngine parsingEngine, Node theNode) {
		// If the global context is not the correct type,
		// immediately return
		if(!(parsingEngine.globalContext() instanceof RuleBasedGlobalContext)) {
			// Outside a RuleBasedGlobalContext there is no plugin to add parsers to, so every node
			// is passed over with 1.
			return CONTINUE_PROCESSING;
		}
		
		XmlDrivenPlugin xmlPlugin = ((RuleBasedGlobalContext)parsingEngine.globalContext()).getPlugin();
		if(!(xmlPlugin instanceof ConfigurationFileVerifier)) {
			// A plugin that is not a ConfigurationFileVerifier also ignores
			// <addConfigurationParser>.
			return CONTINUE_PROCESSING;
		}
		// From here on the plugin is a ConfigurationFileVerifier
		
		// Look for "addConfigurationParser" action node
		if(theNode.getNodeName().equalsIgnoreCase("addConfigurationParser")) {
			// Get the name of the class to instantiate
			String value = XmlUtils.getItemFromNode(theNode, "name");
			parsingEngine.getLogger().fine("    add configuration parser: " + value);
			
			Object parserInstance = null;
			// Instantiate the class
			try {
				// Any instantiation failure is logged and the node returns 1 rather than stopping
				// the parse.
				parserInstance = Utils.getInstance(value);
			}
			catch(Exception e) {
				parsingEngine.getLogger().severe("Error instantiating class " + value);
				parsingEngine.getLogger().log(Level.SEVERE, e.getMessage(), e);
				parserInstance = null;
			}
			
			if(null == parserInstance) {
				return CONTINUE_PROCESSING;
			}
			
			// If the instance is scope based, then set the logger on the object
			if(parserInstance instanceof ScopeBasedConfigParser) {
				// A scope-based parser gets the engine's logger before it is added to the plugin.
				parsingEngine.getLogger().finer("    configuration parser is a scope-based parser");
				((ScopeBasedConfigParser)parserInstance).setLogger(parsingEngine.getLogger());
			}
			
			// add the configuration parser
			try {
				((ConfigurationFileVerifier)xmlPlugin).addConfigurationParser((ConfigurationParser)parserInstance);
				return STOP_PROCESSING;
			}
			catch( Exception e) {
				// Also reached when the instance is not a ConfigurationParser, because the cast
				// above throws ClassCastException. The node then returns 1.
				parsingEngine.getLogger().severe("Error adding config parser");
				parsingEngine.getLogger().log(Level.SEVERE, e.getMessage(), e);
				return CONTINUE_PROCESSING;
			}
		} // end if
		
		return CONTINUE_PROCESSING;
	}

	public int postProcess(XmlParsingEngine parsingEngine, Node theNode) {
		// Return
		return CONTINUE_PROCESSING;
	}
}
