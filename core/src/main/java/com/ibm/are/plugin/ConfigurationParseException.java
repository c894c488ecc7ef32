package com.ibm.are.plugin;

/**
 * The purpose of this exception is simply to differentiate a parse issue from any other Java
 * exception. This can make it easier to debug classes that are trapping the exception.
 */
public class ConfigurationParseException extends Exception
{
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, "
                                           + "5722-SS1, 5761-SS1 "
                                           + "Copyright IBM Corp. 2008, 2009. All rights reserved. "
                                           + "US Government Users Restricted Rights - Use, duplication "
                                           + "or disclosure restricted by GSA ADP Schedule Contract with "
                                           + "IBM Corp.";
    /**
     * Fixed because Exception is Serializable. Changing it breaks reading instances serialized
     * with the old value.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Default constructor.
     */
    public ConfigurationParseException()
    {
    }

    /**
     * Constructor.
     * 
     * @param message error message
     */
    public ConfigurationParseException(String message)
    {
        super(message);
    }

    /**
     * Keeps the underlying exception available through getCause() so the original failure is not
     * lost.
     */
    public ConfigurationParseException(String message, Exception cause)
    {
        super(message, cause);
    }
}
