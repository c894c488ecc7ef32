/*
 * Declares a node processor for elementReport nodes; it adds no methods, so any behavior comes
 * from NodeProcessorAdapter, configured only by the name given here.
 */
package com.ibm.are.xml.xnp;

/**
 * A node processor for <elementReport> nodes.
 */
public class ElementReportNodeProcessor extends NodeProcessorAdapter {
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 " +
    "Copyright IBM Corp. 2008, 2009. All rights reserved. " +
	"US Government Users Restricted Rights - Use, duplication or disclosure " +
	"restricted by GSA ADP Schedule Contract with IBM Corp.";
    
	/**
	 * Constructor.
	 */
	public ElementReportNodeProcessor() {
		// This name is all that sets this processor apart from NodeProcessorAdapter.
		super("elementReport");
	} 
}
