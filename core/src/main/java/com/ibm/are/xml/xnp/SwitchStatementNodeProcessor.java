package com.ibm.are.xml.xnp;

import com.ibm.are.common.Utils;
import com.ibm.are.common.XmlUtils;
import com.ibm.are.xml.Reference;
import com.ibm.are.xml.XmlFormatException;
import com.ibm.are.xml.XmlParsingEngine;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

//======================================================================
// This class is responsible for processing "switch" statements of the
// ARE XML DSL. This particular node processor reuses the existing reference
// class to test for a value of a reference - that makes this particular
// implementation pretty simple. 
//======================================================================

/**
 * This class is responsible for processing "switch" statements of the
 * ARE XML DSL. This particular node processor reuses the existing reference
 * class to test for a value of a reference - that makes this particular
 * implementation pretty simple. 
 */
public class SwitchStatementNodeProcessor implements XmlNodeProcessor
{
	// Contains copyright statement
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5722-SS1, 5761-SS1 Copyright Example Corp. 2008, 2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * Nothing to be registered with the parsing engine.
	 */
	public void registerRequirements(XmlParsingEngine theEngine) 
	{
        return;
    }
    
    /**
     * There is no pre-processing for switch statement nodes.
     */
    public int preProcess(XmlParsingEngine theEngine, Node theNode) 
    {
        return CONTINUE_PROCESSING;
    }
    
	/** 
     * Process "switch" nodes by evaluating their case statements.
     */
    public int process(XmlParsingEngine theEngine, Node theNode)
    {
        String name = theNode.getNodeName();
       
        if (name.equalsIgnoreCase("switch"))
            
        { 
            theEngine.getLogger().fine("    Found a switch - processing child node case statements");
            processCaseStatements(theEngine, theNode);
            // The case bodies were already processed here, so the engine must not descend into the
            // switch's children itself. The boolean result is not used.
            return STOP_PROCESSING;
        }
        
        return CONTINUE_PROCESSING;
    }
    
    /**
     * Process the child nodes of the switch element. Returns true if any case
     * statement was actually executed and false otherwise
     */
    protected boolean processCaseStatements(XmlParsingEngine theEngine, Node theNode)
    {
        final String METHODNAME = "processCaseStatements";
        Logger log = theEngine.getLogger();
        log.entering(getClass().getName(), METHODNAME);
        
        try
        {
        	
            // usingReference names the reference whose value selects the case.
            String refName = XmlUtils.getItemFromNode(theNode, "usingReference");
            // breakOnMatch defaults to true, so only the first matching case runs. With false,
            // every matching case runs in document order.
            boolean breakOnMatch = 
                Utils.parseBoolean(XmlUtils.getItemFromNode(theNode, "breakOnMatch", "true"));
            // Cases compare without regard to letter case unless matchCase is true.
            boolean matchCase = 
                Utils.parseBoolean(XmlUtils.getItemFromNode(theNode, "matchCase", "false"));
            
            if (log.isLoggable(Level.FINE))
            {
                log.fine("Switch statement attributes: refName=" + refName 
                         + " : breakOnMatch=" + breakOnMatch + " : matchCase=" + matchCase);
            }
            
            Reference theReference = XmlUtils.getReferenceFromName(theEngine, refName);     
            
            // <default> may appear anywhere among the children. It is only remembered during the
            // loop and run after it.
            Node defaultNode = null;
            boolean foundMatch = false;
            
            NodeList theNodes = theNode.getChildNodes();
            
            log.finest("    Processing " + theNodes.getLength() + " child nodes of <switch> node");
    
            // Look for "case" children
            
            for (int i = 0; i < theNodes.getLength(); i++)
            {
                // Process the node
                Node childNode = theNodes.item(i);     
                // Text, comment and other non-element children never match "default" or "case", so
                // they are skipped.
                String nodeName = childNode.getNodeName();
                
                log.finest("    Processing child node named " + nodeName);

                if (nodeName.equalsIgnoreCase("default"))
                {
                    log.fine("    Found <default> node");
                    
                    // A second <default> seen before the loop ends is rejected.
                    if (defaultNode != null)
                        throw new XmlFormatException("<default> node in <switch> statement specified more than once");
                    
                    defaultNode = childNode;
                }
                else if (nodeName.equalsIgnoreCase("case"))
                {
                    String value = XmlUtils.getRequiredAttribute(childNode, "value");
                    
                    log.fine("    Processing <case> statement with value: " + value);
                    
                    // The reference is evaluated again for each case, so a value changed by an
                    // earlier matching case body affects later cases.
                    Object result = theReference.getValue();
                    
                    log.finer("    Reference value: " + result);
                    
                    // A null value matches no case, so only <default> can run.
                    if (result != null)
                    {
                        // Doing "==" would be nice here - but we have a string in
                        // one hand and possibly a basic type in the other.  So that leaves us
                        // with a comparison by string value -ouch.
                    
                        boolean compareResult = 
                            matchCase ? value.equals(result.toString()) 
                                      : value.equalsIgnoreCase(result.toString()); 
                        
                        // Example: an Integer 5 matches value "5", and with matchCase false a
                        // Boolean true matches "TRUE".
                        if (true == compareResult)
                        {
                            log.fine("    Found a match for case statement value: " + value);
                            foundMatch = true;
                            // A hit! Now process all of the child nodes of this element within the parsing engine. 
                            theEngine.processXmlNodes(childNode.getChildNodes());
                            if (breakOnMatch)
                            {
                                // We've found a match and we don't care about evaluating other case statements
                                log.fine("    No more case statements will be examined");
                                break;
                            }
                        }
                    }
                }
            }
            
            // If we didn't find a match and there was a "default" node, process it
            
            if (false == foundMatch && defaultNode != null) {
                // <default> runs only when no case matched, even when breakOnMatch is false.
                log.fine("    No matches found in <case> statements - processing <default> node");
                theEngine.processXmlNodes(defaultNode.getChildNodes());
            }
            
            return foundMatch;
        }
        finally
        {
            log.exiting(getClass().getName(), METHODNAME);
        }
    }
    
    /**
     * There is no post-processing for switch statement nodes.
     */
    public int postProcess(XmlParsingEngine theEngine, Node theNode) 
    {
        return CONTINUE_PROCESSING;
    }

}
