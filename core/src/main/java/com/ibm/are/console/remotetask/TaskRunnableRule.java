/*
 * Runs one task declared in XML. It loads the named class, creates it with newInstance and calls
 * its run method with a DefaultPluginContext over the executing plugin and the declared
 * parameters. It then reports the outcome with the id, class name and result.
 */
package com.ibm.are.console.remotetask;

import com.ibm.are.plugin.Plugin;
import com.ibm.are.xml.rules.Rule;
import com.ibm.are.xml.rules.XmlNodeInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The rule that runs TaskRunnable
 */
public class TaskRunnableRule extends Rule {

	public final static String COPYRIGHT = 
		"Licensed Materials - Property of IBM, 5770-SS1 " + 
		"Copyright IBM Corp. 2010, 2011. "+
		"All rights reserved. US Government Users Restricted Rights - " +
		"Use, duplication or disclosure restricted by GSA ADP Schedule " +
		"Contract with IBM Corp.";

	
	private String id;
	private String className;
	private Map params;
	
	/**
	 * The constructor
	 * @param nodeInfo The node information
	 * @param id The id
	 * @param className The class name
	 * @param params The parameters
	 */
	protected TaskRunnableRule(XmlNodeInfo nodeInfo, String id, String className, Map params) 
	{
		super(nodeInfo);
		this.id = id;
		this.className = className;
		this.params = params;
	}

	
	/* (non-Javadoc)
	 * @see com.ibm.are.xml.rules.Rule#run(com.ibm.are.plugin.Plugin)
	 */
	public boolean run(Plugin plugin) {
		plugin.getReporter().reportStep("Running TaskRunnable id=[" + id + "] " + className);
		
		boolean success = false;
		String msg;
		
		// Load the class
		try
		{
			// Loaded through this rule's own class loader; the class needs an accessible
			// no-argument constructor and must implement TaskRunnable, or the exception is caught
			// below as a failure.
			Class klass = getClass().getClassLoader().loadClass(className);
			
			TaskRunnable tr = (TaskRunnable)(klass.newInstance());
			
			// The plugin must be a TaskRunnableExecutor; any other type throws ClassCastException,
			// which is also caught as a failure.
			PluginContext context = new DefaultPluginContext((TaskRunnableExecutor)plugin, this.params);
			int returnCode = tr.run(context);
			// A return code of 3, for example, is reported as result "3".
			msg = Integer.toString(returnCode);
			success = true;
		}
		catch(Throwable e)
		{
			// Failed to load or run
			e.printStackTrace();
			msg = "Exception: " + e.toString();
		}
		
		Map info = new LinkedHashMap();
		info.put("id", id);
		info.put("className", className);
		info.put("result", msg);
		if (false == success)
		{
			// Failures get an extra error report, but the finished report below is sent in every
			// case and run returns true either way.
			plugin.getReporter().reportError("Error running TaskRunnable").details("", info);
		}
		plugin.getReporter().report("TaskRunnable [" + id + "] finished.", 1, info);
		
		return(true);
	}

}
