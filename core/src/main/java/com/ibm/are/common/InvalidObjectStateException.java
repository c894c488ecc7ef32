package com.ibm.are.common;

/**
 * Thrown when an object is used in a state that does not allow the operation.
 */
public class InvalidObjectStateException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param message the reason, to be included in the string representation
	 */
	public InvalidObjectStateException(String message)
	{
		super(message);
	}
}
