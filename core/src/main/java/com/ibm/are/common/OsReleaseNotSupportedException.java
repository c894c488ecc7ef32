package com.ibm.are.common;

/**
 * This exception is thrown when an operating system that isn't supported is found.
 *
 */

public class OsReleaseNotSupportedException extends GenericAreException
{
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp. All rights reserved.";

	/**
	 * Fixed serial version. Change it only when the serialized form should stop being compatible.
	 */
	private static final long serialVersionUID = 1L;

	public OsReleaseNotSupportedException()
	{
		super();
	}

	public OsReleaseNotSupportedException(String s)
	{
		super(s);
	}

	public OsReleaseNotSupportedException(Throwable t)
	{
		super(t);
	}

}
