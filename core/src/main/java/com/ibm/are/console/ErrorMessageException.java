package com.ibm.are.console;

/**
 * Unchecked, so callers need not declare it. The text embeds the marshaled message from
 * Message.toString, so a null message shows as "null".
 */
public class ErrorMessageException extends RuntimeException 
{

	public final static String COPYRIGHT =
		"Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1" +
		" Copyright IBM Corp. 2009, 2009." +
		" All rights reserved." +
		" US Government Users Restricted Rights - Use, duplication" +
		" or disclosure restricted by GSA ADP Schedule Contract" +
		" with IBM Corp.";

	
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 * @param errorMessage The error message, to be included in the string representation.  
	 * May not be null.
	 */
	public ErrorMessageException(Message errorMessage)
	{
		super("Unexpected error message received: " + errorMessage);
	}
	
}
