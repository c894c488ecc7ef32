package com.ibm.are.xml.xnp;

//======================================================================
// This class is responsible for processing XML "report" nodes, which
// are used to trigger job reporting.
//======================================================================

/**
 * This class is responsible for processing XML "report" elements, which are used 
 * to trigger job reporting.  There is no additional logic required which explains
 * why the implementation is so small.
 */
public class ReportNodeProcessor extends NodeProcessorAdapter
{
	// Contains copyright statement
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5722-SS1, 5761-SS1 Copyright Example Corp. 2008, 2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * Constructor
	 */
	public ReportNodeProcessor()
	{
		// All behaviour for "report" elements is inherited from NodeProcessorAdapter, which is
		// given the element name here.
		super("report");
	}	
}
