package com.ibm.are.console.remotetask;

import com.ibm.are.plugin.BasePlugin;
import com.ibm.are.report.ProblemContext;

import java.io.InputStream;
import java.util.Map;
import java.util.logging.Logger;

/**
 * The plugin context interface
 */
public interface PluginContext {

	/**
	 * The only host access a TaskRunnable gets: the rule's parameters, the owning plugin, its
	 * logger, template resources and reporting. DefaultPluginContext passes every call on to the
	 * plugin.
	 */
	public final static String COPYRIGHT = 
		"Licensed Materials - Property of IBM, 5770-SS1 " + 
		"Copyright IBM Corp. 2010, 2011. "+
		"All rights reserved. US Government Users Restricted Rights - " +
		"Use, duplication or disclosure restricted by GSA ADP Schedule " +
		"Contract with IBM Corp.";

	
	/**
	 * Report the message
	 * @param msg the message
	 */
	public void report(String msg);
	
	/**
	 * Report the message
	 * @param msg the message
	 * @param depth the depth
	 * @param parameters custom parameters
	 */
	public void report(String msg, int depth, Map parameters);
	
	
	/**
	 * Report the error
	 * @param msg The message
	 * @return The context
	 */
	public ProblemContext reportProblem(String msg);
	
	
	/**
	 * Gets a template resource as a input stream.
	 * @param resName Resource to load, may not be null.
	 * @return An input stream for the resource that was loaded, or null if not found.
	 */
	public InputStream getTemplateResource(String resName);

	
	/**
	 * Gets the parameters
	 */
	public Map getParameters();
	
	
	/**
	 * Gets the plugin
	 */
	public BasePlugin getPlugin();
	
	
	/**
	 * Gets the logger
	 * @return The logger
	 */
	public Logger getLogger();
}
