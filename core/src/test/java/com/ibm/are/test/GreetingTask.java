package com.ibm.are.test;

import com.ibm.are.console.remotetask.PluginContext;
import com.ibm.are.console.remotetask.TaskRunnable;

/**
 * A template's task for the Task Runnable Executor: reports its greeting parameter and returns 7.
 */
public class GreetingTask implements TaskRunnable
{
	public int run(PluginContext context)
	{
		context.report("greeting=" + context.getParameters().get("greeting"));
		return 7;
	}
}
