package com.ibm.are.xml.xnp;

import com.ibm.are.xml.XmlParsingEngine;

import org.w3c.dom.Node;

/**
 * This interface represents an XML node processor - an object that is responsible
 * for behavior when parsing certain XML node types.  The node processor is given
 * access to the XmlParsingEngine and has full control over processing decisions.
 * This allows extended XML nodes (beyond what is in the base XML DSL definition)
 * to participate in the XML processing engine.
 */
public interface XmlNodeProcessor 
{
    /** 
     * XML node processors can return an integer status code with a value of 
     * STOP_PROCESSING, which means that the parsing engine should stop
     * further processing of this node and all child nodes.
     */
	public static final int STOP_PROCESSING = -1;

    /** 
     * XML node processors can return an integer status code with a value of 
     * CONTINUE_PROCESSING, which means that the parsing engine should continue
     * further on to processing child nodes, etc.
     */
	public static final int CONTINUE_PROCESSING = 1;
    
	// Contains copyright statement
    static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5722-SS1, 5761-SS1 Copyright Example Corp. 2008, 2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    /** 
     * This method is called when the current XML parsing engine is initialized.
     * This is a place to perform one-time initialization and to register 
     * requirements with the parsing engine.
     */
    public void registerRequirements(XmlParsingEngine theEngine);
    
    /**
     * This method is called for each XML node visited by the XmlParsingEngine,
     * just before the normal processing for the node takes place.
     */
    public int preProcess(XmlParsingEngine theEngine, Node theNode);
    
    
	/** 
	 * This method is called for each XML node visited by the XmlParsingEngine.  
	 * The returned status code (STOP_PROCESSING or CONTINUE_PROCESSING) tells
	 * the engine how to proceed from this point.
	 */
    public int process(XmlParsingEngine theEngine, Node theNode);
    
    /**
     * This method is called for each XML node visited by the XmlParsingEngine.  This
     * provides a chance to take action when leaving a particular node.
     */
    public int postProcess(XmlParsingEngine theEngine, Node theNode);

}
