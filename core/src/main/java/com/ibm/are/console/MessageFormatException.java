package com.ibm.are.console;

/**
 * Thrown when a console message cannot be parsed from its wire form.
 */
public class MessageFormatException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param message the reason, to be included in the string representation
	 */
	public MessageFormatException(String message)
	{
		super(message);
	}
}
