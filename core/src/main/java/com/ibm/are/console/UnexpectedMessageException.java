package com.ibm.are.console;

/**
 * Thrown when the console sends a message other than the one the protocol expects.
 */
public class UnexpectedMessageException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param message the reason, to be included in the string representation
	 */
	public UnexpectedMessageException(String message)
	{
		super(message);
	}
}
