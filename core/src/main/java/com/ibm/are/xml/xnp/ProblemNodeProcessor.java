/*
 * Treats <problem> tags, in any letter case, as containers: NodeProcessorAdapter sends their
 * children back to the engine and reports the tag itself as handled.
 */
package com.ibm.are.xml.xnp;

public class ProblemNodeProcessor extends NodeProcessorAdapter {

	public static final String COPYRIGHT = 
		"Licensed Materials - Property of Acme, 5722-SS1, 5761-SS1 " +
		"Copyright Acme Corp. 2008, 2009. " +
		"All rights reserved. " +
		"US Government Users Restricted Rights - Use, duplication or disclosure " +
		"restricted by GSA ADP Schedule Contract with Acme Corp.";
	
	public ProblemNodeProcessor() {
		super("problem");
	}

}
