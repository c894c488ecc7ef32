package com.ibm.are.platform;

/**
 * Thrown when the platform hosting AreCore is not supported,
 * for example when the platform cannot be determined.
 */
public class UnsupportedPlatformException extends RuntimeException
{
    public final static String COPYRIGHT = "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 Copyright IBM Corp. 2009, 2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	/**
	 * A fixed serialVersionUID keeps serialized instances compatible across rebuilds while the
	 * fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;


	/**
     * Crank up the platform exception class.
     */
    public UnsupportedPlatformException()
    {
        // This is unchecked, so callers need not declare it. Platform detection throws and catches
        // it itself.
        super();
    }


    /**
     * Crank up a platform exception class.
     */
    public UnsupportedPlatformException(String message)
    {
        super(message);
    }


    /**
     * Crank up a platform exception class.
     */
    public UnsupportedPlatformException(Throwable cause)
    {
        super(cause);
    }

}
