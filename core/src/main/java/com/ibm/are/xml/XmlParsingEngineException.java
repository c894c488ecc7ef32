package com.ibm.are.xml;

/**
 * The <code>XmlParsingEngineException</code> is thrown when a problem occurs
 * during parsing by the <code>XmlParsingEngine</code>.
 */

public class XmlParsingEngineException extends RuntimeException {
	/**
	 * @see java.io.Serializable
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Constructor
	 */
	public XmlParsingEngineException() {
		// This exception is unchecked, so callers need not declare it. This form carries neither a
		// message nor a cause.
		super();
	}
	
	/**
	 * @param message The message
	 */
	public XmlParsingEngineException(String message) {
		super(message);
	}
	
	/**
	 * @param t The exception
	 */
	public XmlParsingEngineException(Throwable t) {
		// With a non-null cause, the message becomes the cause's toString().
		super(t);
	}
	
	/**
	 * XmlParsingEngineException.
	 * Constructs a XmlParsingEngineException.
	 * @param message the exception message.
	 * @param globalContext - GlobalContext object
	 */
	public XmlParsingEngineException(String message,
			GlobalContext globalContext) {
		// Only the message reaches the superclass, so getCause() returns null for exceptions built
		// this way.
		super (message);
	}
	
	/**
	 * @param message The error-message
	 * @param t The associated throwable
	 */
	public XmlParsingEngineException(String message, Throwable t) {
		super(message, t);
	}
	
	public final static String COPYRIGHT =
	    "Licensed Materials - Property of Acme Systems, 5770-SS1 " +
		"Copyright Acme Systems 2010, 2010. All rights reserved. US Government Users Restricted " +
		"Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with " +
		"Acme Systems.";
}
