package com.ibm.are.plugin;

/**
 * Thrown when a plugin is asked to do something its current state does not allow.
 */
public class InvalidPluginStateException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param message the reason, to be included in the string representation
	 */
	public InvalidPluginStateException(String message)
	{
		super(message);
	}
}
