package com.ibm.are.core;

import java.util.Map;

/**
 * Interface for objects that specify some requirement about collectors and their contributions.
 * The check result tells whether the requirement was met.
 */
public interface Requirement
{
	/** Standard copyright statement */
	public static final String COPYRIGHT = "Licensed Materials - Property of Acme Software, 5770-SS1 Copyright Acme Software 2011, 2011. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Software.";
	
	/**
	 * Checks the requirement and returns whether it passed or failed.
	 */
	public RequirementResult check(Map runtimeMap);
}
