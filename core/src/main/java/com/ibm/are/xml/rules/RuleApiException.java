package com.ibm.are.xml.rules;

/**
 * Thrown when a rule's Map API interface is given missing or invalid items.
 */
public class RuleApiException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param message the reason, to be included in the string representation
	 */
	public RuleApiException(String message)
	{
		super(message);
	}
}
