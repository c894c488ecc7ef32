package com.ibm.are.xml.xnp;

import com.ibm.are.common.Utils;
import com.ibm.are.common.XmlUtils;
import com.ibm.are.xml.LiteralReference;
import com.ibm.are.xml.Reference;
import com.ibm.are.xml.XmlParsingEngine;
import com.ibm.are.xml.check.Check;
import com.ibm.are.xml.check.Factory;

import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Node;

/**
 * Handles <if> nodes by evaluating the condition and then processing the children of <truePath> or
 * <falsePath>. Returns -1 after handling an <if> and 1 for any other node.
 */
public class ConditionalStatementProcessor implements XmlNodeProcessor {
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 " +
    "Copyright IBM Corp. 2008, 2009. All rights reserved. " +
	"US Government Users Restricted Rights - Use, duplication or disclosure " +
	"restricted by GSA ADP Schedule Contract with IBM Corp.";

	public void registerRequirements(XmlParsingEngine parsingEngine) {
		// NOOP
	}

	public int preProcess(XmlParsingEngine parsingEngine, Node theNode) {	
		return CONTINUE_PROCESSING;
	}

	/**
	 * Process method for conditional statements. This processor looks for an <if> node 
	 * in the XML.
	 */
	public int process(XmlParsingEngine parsingEngine, Node theNode) {
		if(theNode.getNodeName().equalsIgnoreCase("if")) {
			parsingEngine.getLogger().fine("    - Found an if-check node (this=" + 
					this.getClass().getName() + "): proceeding with check");
			
			boolean result = false;
			// ******************************
			// *** Do the conditional check
			result = processConditionalStatement(parsingEngine, theNode);
			// ******************************

			// ******************************
			// *** Execute from appropriate part of the branch (true or false);
			// Send the nodes on for processing.
			if(true == result) {
				// Proceed down the "truePath" if we've got it.
				parsingEngine.getLogger().fine("    - Proceeding down <truePath>");
				// A missing <truePath> is allowed; a true result then runs nothing.
				Node truePathNode = XmlUtils.findNodeInList(theNode.getChildNodes(), "truePath");
				if(truePathNode != null) {
					parsingEngine.processXmlNodes(truePathNode.getChildNodes());
				}
			}
			else {
				// Proceed down the "falsePath" if we've got it (and if we don't, then we will skip the 
				// execution part).
				parsingEngine.getLogger().fine("    - Proceeding down <falsePath>");
				Node falsePathNode = XmlUtils.findNodeInList(theNode.getChildNodes(), "falsePath");
				if(falsePathNode != null) {
					parsingEngine.processXmlNodes(falsePathNode.getChildNodes());
				}
			}
			// Both branches end with -1, including when the chosen path element is absent.
			return STOP_PROCESSING;
		}
		
		return CONTINUE_PROCESSING;
	}

	public int postProcess(XmlParsingEngine parsingEngine, Node theNode) {
		return CONTINUE_PROCESSING;
	}
	
	/**
	 * Process the conditional check that is found in an <if> node.
	 * 
	 * @param parsingEngine  The parsing engine calling this function
	 * @param theNode  The <if> node
	 * @return  True if the condition was met, false if it was not
	 */
	public boolean processConditionalStatement(XmlParsingEngine parsingEngine, Node theNode) {
		// Get my logger and log the entering of this method
		String className = this.getClass().getName();
		String methodName = "processConditionalStatement";
	    Logger log = parsingEngine.getLogger();
	    // exiting is logged in the finally block, so it pairs with entering on both returns and on
	    // an exception.
	    log.entering(className, methodName);
	    
	    try {
			log.fine("    - In default version of processConditionalStatement");
			
			// Check for and process the "logic" attribute if it's here.
			String logic = XmlUtils.getItemFromNode(theNode, "logic");
			// Only the presence of "logic" matters here. Without it, the <if> node itself must
			// carry usingReference and the check attributes.
			if(logic != null) {
				return processMultiConditionalStatement(parsingEngine, theNode, logic);
			}
			else {
				return getCheckResult(parsingEngine, theNode);
			}
	    }
	    finally {
	    	log.exiting(className, methodName);
	    }
	}
	
	/**
	 * Private method to process the nested <condition> nodes of an <if> node that has a
	 * "logic" attribute, combining their results with "or" or "and" logic.
	 * 
	 * @param parsingEngine  The engine
	 * @param theNode  The <if> node
	 * @param logicType  The logic type ("or"; anything else is treated as "and")
	 * @return  The combined boolean result of the conditions
	 */
	private boolean processMultiConditionalStatement(XmlParsingEngine parsingEngine, Node theNode,
			String logicType) {
		// Get all of the conditions we're going to process; it's ok if there are none (there should be
		// at least one for there to be a point).
		Node[] conditionNodes = XmlUtils.findNodesInList(theNode.getChildNodes(), "condition");
		
		// "or" returns true on the first true condition, "and" returns false on the first false one.
		boolean isOr = logicType.equalsIgnoreCase("or");
		// finalResult starts true, so an <if> with no <condition> children evaluates to true for
		// both "or" and "and".
		boolean finalResult = true;

		// Get my logger for all of the "finer" messages
		Logger log = parsingEngine.getLogger();
		log.finer("    Processing " + conditionNodes.length + " condition nodes for <if> node");
		
		// Check to see if the rule has specified a messageReference attribute
		String msgTextRefName = XmlUtils.getItemFromNode(theNode, "messageReference");

		
		// Evaluation stops at the deciding condition. Later conditions are never checked and their
		// references are never read.
		for(int idx=0; idx<conditionNodes.length; idx++) {
			// Process this node the same way we would an if node. If a message reference was specified and the
			// deciding condition has text, then add that text as a new reference to the global context.
			Node condNode = conditionNodes[idx];	
			
			boolean checkResult = getCheckResult(parsingEngine, condNode);
			if(checkResult) {
				// Check the logic to see if its "or" in which case we're done 
				if(isOr) {
					log.finer("Logic is 'or' and we got a 'true' result - returning true");

					// Check to see if this node specified a message to be used
					String msgText = XmlUtils.getItemFromNode(condNode, "text");
					// A message reference is added only by the deciding condition. Both
					// messageReference on the <if> and text on the condition must be present.
					if(msgTextRefName != null && msgText != null) {
						// Decode the text and add the reference
						msgText = parsingEngine.getTranslator().decode(parsingEngine, msgText);
						msgText = Reference.decodeAnywhere(parsingEngine, msgText);
						log.finer("Adding message reference (name=" + msgTextRefName + " : text=" + msgText + ")");
						LiteralReference theReference = new LiteralReference(parsingEngine.getLogger(), 
							msgTextRefName, msgText);
						parsingEngine.globalContext().addReference(theReference);
					}
					
					// Return
					return true;
				}
			} else {
				// Else, it's a fail and the logic is and. Thus, get the text that should be printed
				// if this condition failed.
				if(!isOr) {
					log.finer("Logic is 'and' and we got a 'false' result - returning false");
				
					// Check to see if this node specified a message to be used
					String msgText = XmlUtils.getItemFromNode(condNode, "text");
					if(msgTextRefName != null && msgText != null) {
						// Decode the text and add the reference
						msgText = parsingEngine.getTranslator().decode(parsingEngine, msgText);
						msgText = Reference.decodeAnywhere(parsingEngine, msgText);
						log.finer("Adding message reference (name=" + msgTextRefName + " : text=" + msgText + ")");
						LiteralReference theReference = new LiteralReference(parsingEngine.getLogger(), 
							msgTextRefName, msgText);
						parsingEngine.globalContext().addReference(theReference);
					}
					
					// Return
					return false;
				}				
			} // end else
			
			// Accumulate the result of this condition
			finalResult &= checkResult;
		}
		
		// Reached only when no condition decided early. "or" with all false gives false, "and"
		// with all true gives true, and no conditions gives true.
		return finalResult;
	}
	
	/**
	 * Private method that does one conditional check (either in the case of a single <if> node
	 * without a 'logic' attribute, or one of N nested <condition> nodes in the case where there's a 
	 * 'logic' switch at the <if> level.
	 * 
	 * @param parsingEngine  The engine
	 * @param theNode  The XML node
	 * @return True if the condition is met, false if not
	 */
	private boolean getCheckResult(XmlParsingEngine parsingEngine, Node theNode) {
		// Get the reference (and make note of his value type)
		Logger log = parsingEngine.getLogger();
		boolean finer = log.isLoggable(Level.FINER);
		
		// usingReference is the only required attribute here; matchCase, matchValue, checkClass
		// and checkType fall back to defaults.
		String usingReference = XmlUtils.getRequiredAttribute(theNode, "usingReference");
		
		// Get the case sensitivity
		boolean matchCase = Utils.parseBoolean(XmlUtils.getItemFromNode(theNode, "matchCase", "false"));
		
		if(finer) log.finer("    - Getting reference with name=" + usingReference);
		Reference theReference = XmlUtils.getReferenceFromName(parsingEngine, usingReference);
		if(finer) log.finer("Reference type is: " + theReference.getClass().getName());
					
		// Get the value to check against (here we allow a default of "true" because we're determining
		// the value of individual bools here... if the user has said 'he wants this check to be true',
		// then we don't force him to have to explicitly add 'true')
		String valueToCheckAgainst = XmlUtils.getItemFromNode(theNode, "matchValue", "true");
		if(finer) log.finer("    - Will be comparing result of method to value (matchCase=" + matchCase + 
				"): " + valueToCheckAgainst);
		
		// Get the check class we are creating, and the method type
		String checkClass = XmlUtils.getItemFromNode(theNode, "checkClass", "string");
		// Locale.US keeps the lower-casing independent of the default locale; under Turkish rules,
		// "I" would not map to "i".
		checkClass = checkClass.toLowerCase(Locale.US);
		if(finer) log.finer("    - Will be creating a check of class type " + checkClass);
		
		String checkType = XmlUtils.getItemFromNode(theNode, "checkType", "equals");
		
		
		// Create the check instance
		Check checkObj = Factory.newCheck(checkClass, checkType, 
				valueToCheckAgainst, Boolean.valueOf(matchCase));
		if(finer) log.finer("    - Check type will be: " + checkObj.getClass().getName());					
		
		// Let the check method on the object determine the truth of the claim
		String result = theReference.getValue().toString();
		if(finer) log.finer("    Reference value: " + result);
		return checkObj.apply(result);
	}
}
