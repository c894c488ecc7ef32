/*
 * Unchecked exception: it extends RuntimeException, so methods may throw it undeclared, and each
 * constructor passes its argument straight to the superclass.
 */
package com.ibm.are.common;

public class EntryAlreadyExistsException extends RuntimeException {

	public static final String COPYRIGHT =
		"Licensed Materials - Property of Acme Inc., 5770-SS1 " +
		"Copyright Acme Inc. 2011, 2011. All rights reserved. US Government " +
		"Users Restricted Rights - Use, duplication or disclosure restricted " +
		"by GSA ADP Schedule Contract with Acme Inc."; 
	private static final long serialVersionUID = 1L;

	public EntryAlreadyExistsException() {
		super();
	}

	/**
	 * @param message
	 */
	public EntryAlreadyExistsException(String message) {
		super(message);
	}

	
	/**
	 * @param t
	 */
	public EntryAlreadyExistsException(Throwable t) {
		// The superclass uses the cause's toString() as the message when the cause is non-null,
		// and a null message otherwise.
		super(t);
	}

}
