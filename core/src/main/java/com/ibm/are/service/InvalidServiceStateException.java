package com.ibm.are.service;

/**
 * Thrown when a service is asked to do something its current state does not allow.
 */
public class InvalidServiceStateException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param message the reason, to be included in the string representation
	 */
	public InvalidServiceStateException(String message)
	{
		super(message);
	}
}
