package com.ibm.are.console.remotetask;

/**
 * The interface which can be executed as a task
 */
public interface TaskRunnable {

	/**
	 * Implementations are created by reflection, so they need an accessible no-argument
	 * constructor. The returned code is only recorded as result text.
	 */
	public final static String COPYRIGHT = 
		"Licensed Materials - Property of IBM, 5770-SS1 " + 
		"Copyright IBM Corp. 2010, 2011. "+
		"All rights reserved. US Government Users Restricted Rights - " +
		"Use, duplication or disclosure restricted by GSA ADP Schedule " +
		"Contract with IBM Corp.";

	
	/**
	 * Execute the TaskRunnable
	 * @param context The plugin context.
	 * @return An integer code indicating the result of the task.  This code is plugin-specific.
	 */
	public int run(PluginContext context);

}
