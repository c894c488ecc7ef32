/*
 * Stand-in, not the host library: the checked exception the project's callers catch or declare.
 */
package com.ibm.as400.access;

/**
 * Stand-in exception; the stand-in host does not throw it.
 */
public class ConnectionDroppedException extends java.io.IOException {

    private static final long serialVersionUID = 1L;
}
