package com.ibm.are.xml;

import com.ibm.are.common.ListPosition;
import com.ibm.are.core.Requirement;
import com.ibm.are.xml.xnp.XmlNodeProcessor;

import java.util.Iterator;
import java.util.logging.Logger;

import org.w3c.dom.NodeList;

/**
 * Instances of XmlParsingEngine coordinate and manage the processing of XML
 * nodes and the translation of XML-related state back to Java-friendly state
 */
public interface XmlParsingEngine {
	/**
	 * Returns the logger that is used by this engine
	 * 
	 * @return never <code>null</code>
	 */
	Logger getLogger();

	/**
	 * Sets the logger that is used by this engine
	 * 
	 * @param log
	 *            the logger to use
	 */
	void setLogger(Logger log);

	/**
	 * Returns the translator that is used by this engine.
	 * 
	 * @return never <code>null</code>
	 */
	Translator getTranslator();

	/**
	 * Sets the translator that is used by this engine
	 * 
	 * @param xlate
	 *            the translator
	 */
	void setTranslator(Translator xlate);

	/**
	 * Returns the context factory used by this engine
	 * 
	 * @return never <code>null</code>
	 */
	ContextFactory getContextFactory();

	/**
	 * Sets the context factory used by this engine
	 * 
	 * @param contextFactory
	 *            the factory to use; must not be <code>null</code>
	 */
	void setContextFactory(ContextFactory contextFactory);

	/**
	 * Retrieves the error-handler for parsing operations.
	 * 
	 * @return the error-handler for parsing operations
	 */
	ParsingErrorHandlerManager getErrorHandler();

	/**
	 * Changes the error-handler for parsing operations.
	 * 
	 * @param newHandler
	 *            the new error-handler for parsing operations
	 */
	void setErrorHandler(ParsingErrorHandlerManager newHandler);

	/**
	 * Returns the current parsing-context, which identifies, among other
	 * things, the current element (DOM node) being processed
	 * 
	 * @return the current context
	 */
	ParsingContext currentContext();

	/**
	 * Returns an iterator that visits the stacked parsing-contexts
	 * 
	 * @return the described iterator
	 */
	Iterator fullContext();

	/**
	 * Returns the global context, which provide for intercommunication between
	 * different node-processors
	 * 
	 * @return never <code>null</code>
	 */
	GlobalContext globalContext();

	/**
	 * Adds another "requirement" to the engine
	 * 
	 * @param newReq
	 *            the "requirement" to add
	 */
	void addRequirement(Requirement newReq);

	/**
	 * Returns an iterator that visits all registered "requirements"
	 * 
	 * @return the described iterator
	 */
	Iterator requirements();

	/**
	 * Dynamically adds an XML node processor
	 * 
	 * @param toAdd
	 *            the XML node processor to add
	 * @param at
	 *            defines where to add the processor in the chain of processors
	 */
	void addNodeProcessor(XmlNodeProcessor toAdd, ListPosition at);

	/**
	 * Dynamically removes an XML node processor
	 * 
	 * @param toRemove
	 *            the XML node processor to remove
	 */
	void removeNodeProcessor(XmlNodeProcessor toRemove);

	/**
	 * Returns an iterator that visits all registered XML node processors
	 * 
	 * @return the described iterator
	 */
	Iterator nodeProcessors();

	/**
	 * Given a set of DOM XML nodes, translates that set using the registered
	 * chain of XML node processors
	 * 
	 * @param allchildren
	 *            the set of XML node
	 */
	void processXmlNodes(NodeList allchildren);

	final static String COPYRIGHT = "Licensed Materials - Property of Acme Systems, 5722-SS1, 5761-SS1 " +
			"Copyright Acme Systems 2008, 2009. All rights reserved. US Government Users Restricted " +
			"Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with " +
			"Acme Systems.";
}
