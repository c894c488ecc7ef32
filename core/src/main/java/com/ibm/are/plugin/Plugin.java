package com.ibm.are.plugin;

import com.ibm.are.core.Element;

import java.util.List;
import java.util.logging.Logger;

/** The Plugin API: a runtime element that checks something and reports what it finds.
 * The element manager finds plugins by this interface's name. */
public interface Plugin extends Element
{
	/** Initialize the plugin to make it ready to run.
	 * @param initArgs The initialization arguments from the command line. */
	public void init(List initArgs);

	/** Run the plugin. */
	public void run();

	/** Returns the result of the most recent run of the plugin.
	 * @return the result information, or <code>null</code> if the plugin has never been run. */
	public ResultInfo result();

	/** @return the reporting object that rules use to post their messages */
	public PluginReporting getReporter();

	/** @return Logger used by this plugin */
	public Logger getLogger();
} // Plugin
