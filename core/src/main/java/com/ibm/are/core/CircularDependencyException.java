package com.ibm.are.core;

/**
 * Thrown when a report dependency would make a cycle.
 */
public class CircularDependencyException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param message the reason, to be included in the string representation
	 */
	public CircularDependencyException(String message)
	{
		super(message);
	}
}
