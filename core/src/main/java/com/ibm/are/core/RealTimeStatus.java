package com.ibm.are.core;

/**
 * Simple container for iterim status updates
 */
public final class RealTimeStatus {
	
	/** copyright statement */
	public static final String COPYRIGHT = 
	"Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 Copyright IBM Corp. 2009, 2009. All rights reserved. "+
	"US Government Users Restricted Rights - Use, duplication or disclosure restricted "+
	"by GSA ADP Schedule Contract with IBM Corp.";

	/** STATE_STARTING */
	public static final String STATE_STARTING = "Starting";
	/** STATE_RUNNING */
	public static final String STATE_RUNNING = "Running";
	/** STATE_FINISHED */
	public static final String STATE_FINISHED = "Finished";
	/** STATE_CANCELED */
	public static final String STATE_CANCELED = "Canceled";
	/** STATE_TEMPLATE_NOT_FOUND */
	public static final String STATE_TEMPLATE_NOT_FOUND = "Template Not Found";
	/** STATE_ERROR */
	public static final String STATE_ERROR = "Error";

	/**
	 * contains references to the PrintWriters used by the are
	 */
	private StreamMapper streams;

	/**
	 * hidden constructor - only visible to the package
	 * @param outputStreams
	 */
	RealTimeStatus(StreamMapper outputStreams) {
		// status() is called again for each update rather than being kept.
		this.streams = outputStreams;
	}

	/**
	 * report a change of state
	 * @param newState the new state
	 */
	public synchronized void stateChange(String newState) {
		// Each update is one line: an upper-case tag, a colon, then the value with no space, for
		// example "STATE:Running" or "PLUGINCOUNT:3". Calls through one instance are synchronized,
		// so they are written one at a time.
		streams.status().println("STATE:" + newState);
	}

	/**
	 * report the number of plugins
	 * @param number the number of plugins
	 */
	public synchronized void pluginCount(int number) {
		streams.status().println("PLUGINCOUNT:" + number);
	}

	/**
	 * indicate that the supplied named plugin has started
	 * @param name the plugin that has started
	 */
	public synchronized void pluginStart(String name) {
		streams.status().println("PLUGINSTART:" + name);
	}

	/**
	 * indicate that the supplied named plugin has finished
	 * @param name the plugin that's finished
	 */
	public synchronized void pluginFinish(String name) {
		streams.status().println("PLUGINFINISH:" + name);
	}
}///RealTimeStatus
