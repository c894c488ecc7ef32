/*
 * Stand-in, not the host library: the checked exception the project's callers catch or declare.
 */
package com.ibm.as400.access;

/**
 * Stand-in exception, thrown with a message that names the failure.
 */
public class ErrorCompletingRequestException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param message what failed
     */
    public ErrorCompletingRequestException(String message) {
        super(message);
    }
}
