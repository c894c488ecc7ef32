package com.ibm.are.plugin;

import com.ibm.are.common.Version;

import java.util.List;

/** A plugin that runs nothing itself: rules run against it and their reports go only to the
 * reporters added after init, so that a caller can replay or filter them. */
public class PluginFacade extends BasePlugin
{
	/** Construct the facade. */
	public PluginFacade()
	{
	}

	/** Initialize the facade and drop the built-in reporters.
	 * @param initArgs The initialization arguments. */
	public void init(List initArgs)
	{
		super.init(initArgs);
		removeAllReporters();
	}

	/** {@inheritDoc} */
	protected Version initPluginVersion()
	{
		return new Version(1, 0, 0);
	}

	/** {@inheritDoc} */
	protected ResultInfo runImpl()
	{
		return new ResultInfo(true);
	}

	/** {@inheritDoc} */
	public String getCommonName()
	{
		return "Plugin Facade";
	}

	/** {@inheritDoc} */
	public String getDescription()
	{
		return "Collects the reports of rules run on behalf of another plugin";
	}
} // PluginFacade
