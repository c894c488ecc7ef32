package com.ibm.are.xml;

import com.ibm.are.common.GenericList;
import com.ibm.are.common.ListPosition;
import com.ibm.are.core.Requirement;
import com.ibm.are.xml.xnp.XmlNodeProcessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Instances of <code>XmlParsingEngine</code> coordinate and manage the
 * processing of XML nodes and the translation of XML-related state back to
 * Java-friendly state
 */

public class XmlParsingEngineImpl implements XmlParsingEngine {

	/**
	 * Default context-factory used for parsing <code>DOM-Nodes</code>.
	 */
	protected static class DefaultContextFactory implements ContextFactory {
		public static final String COPYRIGHT =
			"Licensed Materials - Property of Acme Systems, 5722-SS1, 5761-SS1 " +
			"Copyright Acme Systems 2008, 2009. All rights reserved. US Government Users Restricted " +
			"Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with " +
			"Acme Systems.";

		/**
		 * @see com.ibm.are.xml.ContextFactory#newParsingContext(org.w3c.dom.Node)
		 */
		public ParsingContext newParsingContext(Node node) {
			return new ParsingContext(node);
		}

		/**
		 * @see com.ibm.are.xml.ContextFactory#newGlobalContext()
		 */
		public GlobalContext newGlobalContext() {
			return new GlobalContext();
		}
	};

	/**
	 * XML node processors used by the engine to process elements
	 */
	protected XmlNodeProcessor[] nodeProcessorChain = new XmlNodeProcessor[0];

	/**
	 * Maintains the stack of nested parsing-contexts.  Each parsing-context is
	 * associated with a particular element (DOM node) being processed.  The
	 * stack will only ever contain a single context when processing "flat"
	 * documents.
	 */
	protected Stack parsingContext;

	/**
	 * Maintains a List of processing requirements
	 */
	protected List requirements;

	/**
	 * All notification, warning, error, etc. messages are sent to this log,
	 * under verious levels
	 */
	private Logger log;
	
	/**
	 * The set of error-handlers to use when processing
	 */
	private ParsingErrorHandlerManager errorHandler = new ParsingErrorHandlerManager();
	
	/**
	 * A set of Java<-->XML/UML conversions
	 */
	private Translator xlate;
	
	/**
	 * The <code>XmlParsingEngine's</code>cross-node context
	 */
	private GlobalContext globalContext;
	
	/**
	 * Manufactures new contexts for parsing DOM nodes
	 */
	private ContextFactory contextFactory;
	
	/**
	 * Constructs a <code>XmlParsingEngine</code>.
	 * 
	 * @param log
	 *            where to send messages
	 */
	public XmlParsingEngineImpl(Logger log) {
		this(log, new Translator(), null);
	}
	
	/**
	 * @param log
	 * @param xlate
	 */
	public XmlParsingEngineImpl(Logger log, Translator xlate) {
		this(log, xlate, null);
	}

	/**
	 * @param log
	 * @param contextFactory
	 */
	public XmlParsingEngineImpl(Logger log, ContextFactory contextFactory) {
		this(log, new Translator(), contextFactory);
	}

	/**
	 * @param log
	 * @param xlate
	 * @param contextFactory
	 *            the factory to use; a default factory is used when
	 *            <code>null</code>
	 */
	public XmlParsingEngineImpl(Logger log, Translator xlate, ContextFactory contextFactory) {
		// Stored as given. processXmlNodes decodes every node with it, so it must be non-null by
		// then.
		this.xlate = xlate;
		parsingContext = new Stack();
		// Most methods log without a null check, so a null logger fails at the first such call.
		this.log = log;
		requirements = new ArrayList(16);
		if (null == contextFactory) {
			this.contextFactory = new DefaultContextFactory();
		} else {
			this.contextFactory = contextFactory;
		}
		// The global context is created once here. A later setContextFactory affects only parsing
		// contexts created afterwards.
		globalContext = this.contextFactory.newGlobalContext();
	}

	/**
	 * Returns the error-handler for parsing operations.  Initially, this is
	 * an instance of <code>ParsingErrorHandlerManager</code>.
	 * 
	 * @return
	 * 		never <code>null</code>
	 */
	public ParsingErrorHandlerManager getErrorHandler() {
		return errorHandler;
	}
	
	/**
	 * Changes the error-handler for parsing operations.
	 * 
	 * @param handler
	 * 		the new error-handler
	 */
	public void setErrorHandler(ParsingErrorHandlerManager handler) {
		// processXmlNodes calls the handler whenever a node fails, so it must not be null while
		// processing.
		errorHandler = handler;
	}
	
	/**
	 * @return the contextFactory
	 */
	public ContextFactory getContextFactory() {
		return contextFactory;
	}

	/**
	 * @see com.ibm.are.xml.XmlParsingEngine#setContextFactory(com.ibm.are.xml.ContextFactory)
	 */
	public void setContextFactory(ContextFactory contextFactory) {
		// Must not be null before processXmlNodes, which asks it for a context for every node.
		this.contextFactory = contextFactory;
	}
	
	/**
	 * Returns the translator that is used by this engine.
	 * 
	 * @return
	 * 		never <code>null</code>
	 */
	public Translator getTranslator() {
		return xlate;
	}

	/**
	 * Sets the translator that is used by this engine
	 */
	public void setTranslator(Translator translator) {
		xlate = translator;
	}
	
	/**
	 * Returns an iterator that visits stacked parsing-contexts bottom-up
	 * (least specific to most specific)
	 * 
	 * @return the described iterator
	 */
	public Iterator fullContext() {
		// Index 0 is the oldest context. The iterator is live, so pushing or popping while
		// iterating can throw ConcurrentModificationException.
		return parsingContext.listIterator();
	}
	
	/**
	 * Returns the current parsing-context, which identifies, among other
	 * things, the current element (DOM node) being processed
	 * 
	 * @return the current context
	 */
	public ParsingContext currentContext() {
		// Throws EmptyStackException when no node is being processed.
		return (ParsingContext) parsingContext.peek();
	}
	
	/**
	 * Returns the global context, which provide for intercommunication between
	 * different node-processors
	 */
	public GlobalContext globalContext() {
		return globalContext;
	}
	
	/**
	 * Returns the logger being used by this <code>XmlParsingEngine</code>.
	 * 
	 * @return never <code>null</code>
	 */
	public Logger getLogger() {
		return log;
	}

	/**
	 * Changes the logger being used by this <code>XmlParsingEngine</code>.
	 * 
	 * @param logger
	 *            the new logger
	 */
	public void setLogger(Logger logger) {
		log = logger;
	}
	
	/**
	 * Adds another "requirement" to the engine
	 * 
	 * @param newReq
	 *            the "requirement" to add.
	 */
	public void addRequirement(Requirement newReq) {
		if (null == newReq) {
			return;
		}
		// Only a subclass can null the protected list. This restores it on the first add.
		if (null == requirements) {
			requirements = new ArrayList();
		}
		requirements.add(newReq);
	}

	/**
	 * Returns an iterator that visits all registered "requirements"
	 * 
	 * @return the described iterator
	 */
	public Iterator requirements() {
		// When the list is null, an empty iterator is returned rather than null.
		return (null == requirements ? new ArrayList().iterator() : requirements.listIterator());
	}

	/**
	 * Dynamically adds an XML node processor to the front or the end of the
	 * node processor list
	 * 
	 * @param toAdd
	 *            the XML node processor to add
	 * @param at
	 *            defines where to add the processor in the chain of processors
	 */
	public void addNodeProcessor(XmlNodeProcessor toAdd, ListPosition at) {
		log.entering(getClass().getName(), "addNodeProcessor");

		if (toAdd != null) {
			log.fine("Adding XML Node Processor class " + toAdd.getClass().getName() + " to the " + at + " of the chain");
			// Make sure we don't add a second node processor of the same class
			// class to the list
			for (int idx = 0; idx < nodeProcessorChain.length; idx++) {
				// Uniqueness is by exact runtime class, so a subclass counts as distinct. A
				// duplicate is ignored silently and never gets registerRequirements.
				if (nodeProcessorChain[idx].getClass() == toAdd.getClass()) {
					log.fine("    Will not add XML Node Processor because there is already a node processor of this class in the chain");
					log.exiting(getClass().getName(), "addNodeProcessor");
					return;
				}
			}

			// A new array replaces the old one instead of changing it, so iterators already
			// returned by nodeProcessors() keep the chain as it was.
			GenericList tempList = new GenericList(nodeProcessorChain);
			// at must not be null.
			if (at.isHead()) {
				tempList.addFirst(toAdd);
			} else {
				tempList.addLast(toAdd);
			}
			// Requirements are registered before the new array is published. If
			// registerRequirements throws, the chain stays unchanged.
			toAdd.registerRequirements(this);
			nodeProcessorChain = (XmlNodeProcessor[]) tempList.toArray(new XmlNodeProcessor[tempList.size()]);
		}
		log.exiting(getClass().getName(), "addNodeProcessor");
	}

	/**
	 * Dynamically removes an XML node processor no-op if node processor no
	 * longer in the list
	 * 
	 * @param toRemove
	 *            the XML node processor to remove
	 */
	public void removeNodeProcessor(XmlNodeProcessor toRemove) {
		log.entering(getClass().getName(), "removeNodeProcessor");

		if (toRemove != null) {
			log.fine("Removing XML Node Processor class " + toRemove.getClass().getName());

			GenericList tempList = new GenericList();
			for (int idx = 0; idx < nodeProcessorChain.length; idx++) {
				// Every processor of the same class is removed, not just this instance, and
				// removing one that is absent is a no-op. Requirements registered when the
				// processor was added remain.
				if (nodeProcessorChain[idx].getClass() != toRemove.getClass()) {
					tempList.addLast(nodeProcessorChain[idx]);
				}
			}
			nodeProcessorChain = (XmlNodeProcessor[]) tempList.toArray(new XmlNodeProcessor[tempList.size()]);
		}
		log.exiting(getClass().getName(), "removeNodeProcessor");
	}

	/**
	 * Returns an iterator that visits all registered XML node processors
	 * 
	 * @return the described iterator
	 */
	public Iterator nodeProcessors() {
		// This is a fixed-size view of the current array. Later adds and removes replace the
		// array, so the iterator keeps this snapshot.
		return Arrays.asList(nodeProcessorChain).listIterator();
	}
	
	/**
	 * Given a set of DOM XML nodes, translates that set using the registered
	 * chain of XML node processors
	 * 
	 * @param allKids
	 *            the set of XML node
	 */
	public void processXmlNodes(NodeList allKids) {
		final String methodName = "processXmlDocumentNodes";
		log.entering(getClass().getName(), methodName);
		if (null == allKids) {
			// Nothing to do
			log.finer("Node list is null - nothing to process");
			log.exiting(getClass().getName(), methodName);
			return;
		}
		log.fine("Processing " + allKids.getLength() + " XML document nodes");
		// Read once per call, so changing the level mid-run takes effect on the next call.
		final boolean traceEnabled = log.isLoggable(Level.FINEST);

		for (int idx = 0; idx < allKids.getLength(); idx++) {
			Node theNode = allKids.item(idx);

			// Create a new context for this node & push it onto the stack
			pushContext(contextFactory.newParsingContext(theNode));
			try {
				if (traceEnabled) {
					log.finest("Processing XML document node: " + theNode.getNodeName());
				}
	
				// The translator sees each node before any processor does.
				xlate.decodeNode(this, theNode);
	
				if (traceEnabled) {
					log.finest("################### PRE-PROCESS ###################");
				}
				// The chain field is read again on each step, so a processor added or removed
				// during processing is seen by the rest of the current phase.
				for (int innerIdx = 0; innerIdx < nodeProcessorChain.length; innerIdx++) {
					XmlNodeProcessor nodeProcessor = nodeProcessorChain[innerIdx];
					if (traceEnabled) {
						log.finest("    Allowing node proccessor (" + nodeProcessor.getClass().getName() + ") to pre-process node");
					}
					// Allow this node processor to pre-process the node 
					if (XmlNodeProcessor.STOP_PROCESSING != nodeProcessor.preProcess(this, theNode)) {
						continue;
					}
					// Node has been processed (or ignored), skip the remaining processors of this phase
					if (traceEnabled) {
						log.finest("    ++++ node processor " + nodeProcessor.getClass().getName()
								+ ") has processed the node");
					}
					break;
				}
	
				if (traceEnabled) {
					log.finest("##################### PROCESS #####################");
				}
				for (int innerIdx = 0; innerIdx < nodeProcessorChain.length; innerIdx++) {
					XmlNodeProcessor nodeProcessor = nodeProcessorChain[innerIdx];
					if (traceEnabled) {
						log.finest("    Allowing node proccessor (" + nodeProcessor.getClass().getName() + ") to process node");
					}
					// Allow this node processor to process the node
					if (XmlNodeProcessor.STOP_PROCESSING != nodeProcessor.process(this, theNode)) {
						continue;
					}
					// Node has been processed (or ignored), skip the remaining processors of this phase
					if (traceEnabled) {
						log.finest("    ++++ node processor " + nodeProcessor.getClass().getName()
								+ ") has processed the node");
					}
					break;
				}
	
	
				if (traceEnabled) {
					log.finest("################### POST-PROCESS ##################");
				}
				for (int innerIdx = 0; innerIdx < nodeProcessorChain.length; innerIdx++) {
					XmlNodeProcessor nodeProcessor = nodeProcessorChain[innerIdx];
					if (traceEnabled) {
						log.finest("    Allowing node proccessor (" + nodeProcessor.getClass().getName() + ") to post-process node");
					}
					// Allow this node processor to post-process the node 
					if (XmlNodeProcessor.STOP_PROCESSING == nodeProcessor.postProcess(this, theNode)) {
						// Node has been processed (or ignored), go the next node
						if (traceEnabled) {
							log.finest("    ++++ node processor " + nodeProcessor.getClass().getName()
									+ ") has processed the node");
						}
						break;
					}
				}
			}
			catch (Exception e) {
				// An Exception from decoding or any phase goes to the error handler, and the loop
				// then continues with the next node. The remaining phases for the failed node are
				// skipped. Errors are not caught, but the context is still popped. The message
				// passed on may be null.
				getErrorHandler().handle(e.getMessage(), e);
			}
			finally {
				// Pop top context
				popContext();
			}
		}

		log.exiting(getClass().getName(), methodName);
	}
	
	/**
	 * Pushes context state onto the <code>parsingContext</code> stack
	 */
	protected void pushContext(ParsingContext ctxt) {
		parsingContext.push(ctxt);
	}
	
	/**
	 * Removes the top of the <code>parsingContext</code> stack
	 */
	protected void popContext() {
		// Must pair with pushContext. Popping an empty stack throws EmptyStackException.
		parsingContext.pop();
	}
	
	public static final String COPYRIGHT =
		"Licensed Materials - Property of Acme Systems, 5722-SS1, 5761-SS1 " +
		"Copyright Acme Systems 2008, 2009. All rights reserved. US Government Users Restricted " +
		"Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with " +
		"Acme Systems.";
}
