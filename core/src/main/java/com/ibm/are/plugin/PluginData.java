package com.ibm.are.plugin;

import com.ibm.are.core.ElementData;
import com.ibm.are.core.State;

import java.util.logging.Logger;

/**
 * The data that must be associated with each installed plugin.
 */
public class PluginData extends ElementData
{
	/** The logger the plugin uses. */
	protected Logger logger;

	/**
	 * Default constructor for this class.
	 */
	public PluginData()
	{
		;
	}

	/**
	 * Construct a new instance based on one that is passed in. The copy keeps the logger of a
	 * PluginData and starts in State.DISCOVERED, so that it can be initialized as a new plugin.
	 *
	 * @param dataToCopy The object whose data is to be copied into the new object.
	 */
	public PluginData(ElementData dataToCopy)
	{
		super(dataToCopy);
		if (dataToCopy instanceof PluginData)
		{
			logger = ((PluginData) dataToCopy).logger;
		}
		currentState = State.DISCOVERED;
	}

	/**
	 * @return the logger of the plugin
	 */
	public Logger getLogger()
	{
		return logger;
	}

	/**
	 * @param newLogger the logger of the plugin
	 */
	public void setLogger(Logger newLogger)
	{
		logger = newLogger;
	}

	/**
	 * Package-private, so only classes in this package can change a plugin's state.
	 */
	void setState(State newState)
	{
		currentState = newState;
	}
} // PluginData
