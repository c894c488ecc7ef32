/*
 * Unchecked exception for launch failures; each constructor passes its message and cause straight
 * to RuntimeException.
 */
package com.ibm.are.core;

public class AreLaunchException extends RuntimeException {
	/**
	 * A fixed serialVersionUID keeps the serialized form stable when this class is recompiled.
	 */
	private static final long serialVersionUID = 1L;
	public AreLaunchException() {
		super();
	}
	public AreLaunchException(String message) {
		super(message);
	}
	public AreLaunchException(String message, Throwable cause) {
		super(message, cause);
	}
	public static final String COPYRIGHT = "Licensed Materials - " +
		"Property of Northwind Labs, 5722-SS1, 5761-SS1 " +
		"Copyright Northwind Labs 2005, 2009. " +
		"All rights reserved. " +
		"US Government Users Restricted Rights - " +
		"Use, duplication or disclosure restricted " +
		"by GSA ADP Schedule Contract with Northwind Labs.";	
	
}
