package com.ibm.are.core;

import com.ibm.are.common.ListPosition;
import com.ibm.are.common.Utils;
import com.ibm.are.common.Version;
import com.ibm.are.common.XmlUtils;
import com.ibm.are.core.ElementManager.ElementInfo;
import com.ibm.are.platform.Platform;
import com.ibm.are.xml.ParsingErrorHandler;
import com.ibm.are.xml.Translator;
import com.ibm.are.xml.XmlParsingEngine;
import com.ibm.are.xml.XmlParsingEngineImpl;
import com.ibm.are.xml.xnp.ConditionalStatementProcessor;
import com.ibm.are.xml.xnp.InitTranslatorNodeProcessor;
import com.ibm.are.xml.xnp.NodeSetProcessor;
import com.ibm.are.xml.xnp.ProcessorNodeProcessor;
import com.ibm.are.xml.xnp.ReferenceNodeProcessor;
import com.ibm.are.xml.xnp.SwitchStatementNodeProcessor;
import com.ibm.are.xml.xnp.XmlNodeProcessor;

import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A class used to parse ARE Core Configuration files.
 * 
 * This class is used to parse the Core configuration file and set up 
 * Core elements.
 * 
 * Elements of the configured element type carry a name property which
 * is matched against the class names of the elements in the list. If
 * there is a match, then the element is configured.
 */
public class CoreConfigFileParser implements XmlNodeProcessor {
		
	protected XmlParsingEngine parsingImpl;
	protected XmlNodeProcessor [] nodeProcessors;
	protected Translator xlate;
	protected Logger myLogger;
	protected String elementType;
	protected ElementInfo [] elements;
	protected ElementInfo currentElement;
	
	/**
	 * Creates a parser with a new translator that logs to the core logger.
	 */
	public CoreConfigFileParser() {
		this(new Translator(),null);
	}

	public CoreConfigFileParser(Translator translator, Logger appLog) {
		// A null logger falls back to the shared core logger.
		this.myLogger = (null==appLog)?AreCore.coreLogger:appLog;
		parsingImpl = new XmlParsingEngineImpl(myLogger);
		parsingImpl.setTranslator(translator);
		
		// Add default error handler.
		parsingImpl.getErrorHandler().add(new DefaultErrorHandler());
		
		// Stays null until an element node matches. inputParameter and selector nodes are only
		// handled correctly after such a match.
		currentElement = null;
		
		// Set up the parsing engine with the node processors.
		parsingImpl.addNodeProcessor(new ConditionalStatementProcessor(),ListPosition.TAIL);
		// TAIL appends, so these keep the listed order. This parser is added last but at HEAD,
		// ahead of all of them.
		parsingImpl.addNodeProcessor(new ProcessorNodeProcessor(),ListPosition.TAIL);
		parsingImpl.addNodeProcessor(new InitTranslatorNodeProcessor(),ListPosition.TAIL);
		parsingImpl.addNodeProcessor(new NodeSetProcessor(),ListPosition.TAIL);
		parsingImpl.addNodeProcessor(new ReferenceNodeProcessor(),ListPosition.TAIL);
		parsingImpl.addNodeProcessor(new SwitchStatementNodeProcessor(),ListPosition.TAIL);
		
		// Here we add our specific parsers.
		parsingImpl.addNodeProcessor(new GlobalConfigNodeParser(),ListPosition.TAIL);
		parsingImpl.addNodeProcessor(new SetGlobalConfigNodeParser(),ListPosition.TAIL);

		// Add this parser at the head to handle the element nodes
		parsingImpl.addNodeProcessor(this,ListPosition.HEAD);
	}
	
	/**
	 * Return the type of the element we are parsing.
	 * @return the element type
	 * @see #setElementType
	 */
	public String getElementType() {
		return elementType;
	}

	/**
	 * Set the type of the element we are processing. This member is used to
	 * check when the current XML element matches the element we are working
	 * with.
	 * @param elementType
	 * @see #getElementType
	 */
	public void setElementType(String elementType) {
		this.elementType = elementType;
	}

	/**
	 * Return the list of elements that we are currently looking for.
	 * @return the list of elements
	 * @see #setElements
	 */
	public ElementInfo [] getElements() {
		return elements;
	}

	/**
	 * Set the list of elements that we are looking for. This list is
	 * consulted when we process the body of the matching element.
	 * @param theList
	 * @see #getElements
	 */
	public void setElements(ElementInfo [] theList) {
		this.elements = theList;
	}

	public void registerRequirements(XmlParsingEngine parsingEngine) {
		// No requirements
	}
	
	public int preProcess(XmlParsingEngine parsingEngine, Node theNode) {
		// No pre-processing
		return CONTINUE_PROCESSING;
	}

	/**
	 * Node names match case-insensitively. When an element node's name attribute names a listed
	 * class, it becomes current, and only then are its children handed back to the engine, so
	 * nested parameters attach to it. currentElement is not reset afterwards.
	 */
	public int process(XmlParsingEngine parsingEngine, Node theNode) {
		AreCore.coreLogger.entering(this.getClass().getName(),"process");
		String nodeName = theNode.getNodeName();
		if (nodeName.equalsIgnoreCase(elementType)) {
			String name = XmlUtils.getItemFromNode(theNode, "name");
			ElementInfo elementToConfigure = findElementToConfigure(name);
			if (elementToConfigure != null) {
				currentElement = elementToConfigure;
				AreCore.coreLogger.fine("    current element is now "+currentElement.getElementClass().getName());
				parsingImpl.processXmlNodes(theNode.getChildNodes());
			}
		}
		else if (nodeName.equalsIgnoreCase("inputParameter")) {
			// Needs an element matched earlier. A parameter without a value attribute is skipped.
			String value = XmlUtils.getItemFromNode(theNode, "value");
			AreCore.coreLogger.fine("    config item value: "+value);
			if (value != null) {
				currentElement.getElementData().addParameter(value);
			}
		}
		else if (nodeName.equalsIgnoreCase("inputParameterSelector")) {
			AreCore.coreLogger.fine("Found parameter selector");
			NodeList selectorNodes = theNode.getChildNodes();
			// Every select child is tried in document order, so several may add values. Text nodes
			// fail the name test, and a select lacking when or usingMethod is ignored.
			for (int nodeIdx = 0; nodeIdx < selectorNodes.getLength(); nodeIdx++) {
				Node selectNode = selectorNodes.item(nodeIdx);
				if (selectNode.getNodeName().equalsIgnoreCase("select") != false) {
					AreCore.coreLogger.fine("    select node name: "+selectNode.getNodeName());
					AreCore.coreLogger.fine("    current element class: "+currentElement.getElementClass().getName());
					String when = XmlUtils.getItemFromNode(selectNode, "when");
					String usingMethod = XmlUtils.getItemFromNode(selectNode, "usingMethod");
					AreCore.coreLogger.finer("    when="+when+" : usingMethod="+usingMethod);
					if (when != null && usingMethod != null) {
						boolean result = findAndInvokeOperatorMethod(usingMethod);
						AreCore.coreLogger.fine("  result = "+result);
						// The method's result must equal the parsed when attribute. For example,
						// when="false" adds the value only if the method returns false.
						if (result == Utils.parseBoolean(when)) {
							String value = XmlUtils.getItemFromNode(selectNode, "value");
							AreCore.coreLogger.fine("Expected and actual results equal - "
							   +"adding value: "+value);
							if (value!=null) {
								currentElement.getElementData().addParameter(value);
							}
						}
					}
				}
			}
		}
		AreCore.coreLogger.exiting(this.getClass().getName(),"process");
		return CONTINUE_PROCESSING;
	}

	public int postProcess(XmlParsingEngine parsingEngine, Node theNode) {
		// no post processing
		return CONTINUE_PROCESSING;
	}

	public void processXmlConfig(NodeList docNodes) {
		parsingImpl.processXmlNodes(docNodes);
	}

	/**
	 * Version of this node processor, separate from the core runtime version.
	 */
	public Version getVersion() {
		return new Version(2, 0);
	}

	public Logger getLogger() {
		return myLogger;
	}

	/**
	 * Replaces the logger only for this parser and its error handler. The engine keeps the logger
	 * it was built with.
	 */
	public void setLogger(Logger newLogger) {
		myLogger = newLogger;
	}

	/**
	 * Exact, case-sensitive match of the name attribute against the fully qualified class name.
	 * The first match wins, and a null name or list gives null.
	 */
	protected ElementInfo findElementToConfigure(String name) {
		AreCore.coreLogger.entering(this.getClass().getName(),"findElementToConfigure");
		AreCore.coreLogger.fine("Searching for element to configure : name=" + name);
		if (null != name && null != elements) {
			for (int idx=0; idx<elements.length; idx++) {
				if (elements[idx].getElementClass().getName().equals(name)) {
					AreCore.coreLogger.finer("Found element to configure");
					AreCore.coreLogger.exiting(this.getClass().getName(),"findElementToConfigure");
					return elements[idx];
				}
			}
			AreCore.coreLogger.finer("Unable to find element to configure");
			AreCore.coreLogger.exiting(this.getClass().getName(),"findElementToConfigure");
			return null;
		}
		return null;
	}

	/**
	 * Splits at the last dot: "a.b.C.isX" gives class "a.b.C" and method "isX". A name without a
	 * dot makes substring throw before the try block. A missing method, or any failure in loading
	 * or invoking, gives false.
	 */
	protected boolean findAndInvokeOperatorMethod(String classAndMethodName) {
		AreCore.coreLogger.entering(this.getClass().getName(),"findAndInvokeOperatorMethod");
		int lastDotIndex = classAndMethodName.lastIndexOf(".");
		String className = classAndMethodName.substring(0,lastDotIndex);
		String methodName = classAndMethodName.substring(lastDotIndex+1);
		AreCore.coreLogger.fine("Looking for method "+methodName+" in class "+className);
		try {
			Class theClass = Class.forName(className);
			// Public methods only, inherited ones included. The first with the right name is used
			// whatever its parameters, and getMethods order is unspecified, so overloads are
			// ambiguous.
			Method [] visibleMethods = theClass.getMethods();
			for (int idx=0; idx<visibleMethods.length; idx++) {
				Method oneMethod = visibleMethods[idx];
				if (oneMethod.getName().equals(methodName)) {
					AreCore.coreLogger.finer("Found method - invoking");
					AreCore.coreLogger.exiting(this.getClass().getName(),"findAndInvokeOperatorMethod");
					return invokeOperatorMethod(className,oneMethod);
				}
			}
		}
		catch (Exception e) {
			AreCore.coreLogger.log(Level.SEVERE, e.getMessage(), e);
			AreCore.coreLogger.exiting(this.getClass().getName(),"findAndInvokeOperatorMethod");
			return false;
		}
		AreCore.coreLogger.finer("Unable to find the method");
		AreCore.coreLogger.exiting(this.getClass().getName(),"findAndInvokeOperatorMethod");
		return false;
	}

	/**
	 * The method must take no arguments and return Boolean. Classes under the platform
	 * implementation prefix are called on Platform.current(); all others must be static. A null or
	 * non-Boolean result throws, and the caller turns that into false.
	 */
	protected boolean invokeOperatorMethod(String className, Method theMethod) 
		throws Exception {
		Boolean result;
		if (className.startsWith("com.ibm.are.platform.impl.")) {
			Platform platformObj = Platform.current();
			result = (Boolean)theMethod.invoke(platformObj,null);
		}
		else {
			result = (Boolean)theMethod.invoke(null,null);			
		}
		return result.booleanValue();
	}

	public static final String COPYRIGHT = "Licensed Materials - " +
		"Property of Northwind Labs, 5722-SS1, 5761-SS1 " +
		"Copyright Northwind Labs 2008, 2009. " +
		"All rights reserved. " +
		"US Government Users Restricted Rights - " +
		"Use, duplication or disclosure restricted " +
		"by GSA ADP Schedule Contract with Northwind Labs.";

	/**
	 * Errors reported without a throwable are not logged. Uses whatever myLogger holds when the
	 * error occurs.
	 */
	private class DefaultErrorHandler implements ParsingErrorHandler {
		public DefaultErrorHandler() {}
		public void handleParsingError(String description, Throwable ex) {
			if (ex != null) {
				myLogger.log(Level.SEVERE, description, ex);
			}
		}
		
		public static final String COPYRIGHT = "Licensed Materials - " +
			"Property of Northwind Labs, 5722-SS1, 5761-SS1 " +
			"Copyright Northwind Labs 2008, 2009. " +
			"All rights reserved. " +
			"US Government Users Restricted Rights - " +
			"Use, duplication or disclosure restricted " +
			"by GSA ADP Schedule Contract with Northwind Labs.";
	}

}
