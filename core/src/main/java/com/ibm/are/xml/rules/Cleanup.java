package com.ibm.are.xml.rules;

import com.ibm.are.plugin.Plugin;

/**
 * This interface is used to provide a cleanup() method that will be called
 * to clean up any objects that may be consuming resources.
 * 
 */
public interface Cleanup
{
/**
 * Rules implementing this are added by RuleBasedXmlParsingEngine.addRule() to its cleanup list, in
 * the order they were added.
 */
public final static String COPYRIGHT = "Licensed Materials - Property of Acme Systems, 5770-SS1 Copyright Acme Systems 2011, 2011. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Systems.";
	/**
	 * Cleans up any items kept by this object
	 * 
	 * @param plugin the current plugin being run
	 */
	public void cleanup(Plugin plugin);
}
