/*
 * Implements PluginContext by forwarding each call to the BasePlugin given at construction, except
 * getParameters, which returns the map stored next to it. TaskRunnableRule builds one of these per
 * task run, so a TaskRunnable does its logging, resource loading and reporting through the plugin
 * that runs it.
 */
package com.ibm.are.console.remotetask;

import com.ibm.are.plugin.BasePlugin;
import com.ibm.are.report.ProblemContext;

import java.io.InputStream;
import java.util.Map;
import java.util.logging.Logger;

/**
 * The default implementation of PluginContext
 */
public class DefaultPluginContext implements PluginContext {

	public final static String COPYRIGHT = 
		"Licensed Materials - Property of IBM, 5770-SS1 " + 
		"Copyright IBM Corp. 2010, 2011. "+
		"All rights reserved. US Government Users Restricted Rights - " +
		"Use, duplication or disclosure restricted by GSA ADP Schedule " +
		"Contract with IBM Corp.";

	
	private BasePlugin plugin;
	private Map params;
	
	/**
	 * The constructor
	 * @param plugin The plugin
	 * @param params The params
	 */
	public DefaultPluginContext(BasePlugin plugin, Map params) {
		this.plugin = plugin;
		this.params = params;
	}

	
	@Override
	public Logger getLogger() {
		// Neither field is null-checked in the constructor, so a null plugin makes this and every
		// other forwarding call throw NullPointerException.
		return(this.plugin.getLogger());
	}

	
	@Override
	public BasePlugin getPlugin() {
		return(this.plugin);
	}

	
	@Override
	public Map getParameters() {
		return(this.params);
	}

	
	@Override
	public InputStream getTemplateResource(String resName) {
		return(this.plugin.getTemplateResource(resName));
	}

	
	@Override
	public void report(String msg) {
		// The one-argument report goes to the plugin's reportStepDetail, while the three-argument
		// form goes to its report.
		this.plugin.reportStepDetail(msg);
	}

	
	@Override
	public void report(String msg, int depth, Map parameters) {
		this.plugin.report(msg, depth, parameters);
	}

	
	@Override
	public ProblemContext reportProblem(String msg) {
		return(this.plugin.reportError(msg));
	}

}
