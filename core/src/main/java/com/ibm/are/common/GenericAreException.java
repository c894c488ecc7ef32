package com.ibm.are.common;

/**
 * Can be raised when there is a general problem with the ARE.
 *
 */
public class GenericAreException extends RuntimeException {

    public static final String COPYRIGHT = 
            "Licensed Materials - Property of Acme Inc., 5722-SS1, 5761-SS1 " + 
            "Copyright Acme Inc. 2008, 2009. All rights reserved. US Government " + 
            "Users Restricted Rights - Use, duplication or disclosure restricted " + 
            "by GSA ADP Schedule Contract with Acme Inc."; 

    /**
     * The exception is unchecked, so callers need not declare it.
     */
    private static final long serialVersionUID = 1L;


    /** 
     * Construct an exception without a message.
     */
    public GenericAreException() {
        super();
    }

    
    /** 
     * Construct an exception with a custom message.
     */
    public GenericAreException(String message) {
        super(message);
    }

    
    /** 
     * Construct an exception by wrapping an existing exception
     * with a custom message.
     */
    public GenericAreException(String message, Throwable cause) {
        // The cause is kept and returned by getCause.
        super(message, cause);
    }

    
    /** 
     * Construct an exception by wrapping an existing exception
     */
    public GenericAreException(Throwable t) {
    	// When t is not null, the message becomes t.toString().
    	super(t);
    }

}
