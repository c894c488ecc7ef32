package com.ibm.are.core;

import com.ibm.are.xml.xnp.NodeProcessorAdapter;

/**
 * Provide the basic functionality of parsing the globalConfig element.
 */
class GlobalConfigNodeParser extends
		NodeProcessorAdapter {
	   
	/** copyright statement */
	public static final String COPYRIGHT = 
	"Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 Copyright IBM Corp. 2009, 2009. All rights reserved. "+
	"US Government Users Restricted Rights - Use, duplication or disclosure restricted "+
	"by GSA ADP Schedule Contract with IBM Corp.";

	/**
	 * Constructor to create a new globalConfig node parser.
	 */
	GlobalConfigNodeParser() {
		// Names the globalConfig element this parser handles. The string must match the element
		// name exactly, including case.
		super("globalConfig");
	}

}
