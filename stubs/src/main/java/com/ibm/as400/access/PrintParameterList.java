/*
 * Stand-in, not the host library: attribute settings for reading a spooled file. The stand-in
 * host has no spooled files (see SpooledFile), so the settings are taken and not kept.
 */
package com.ibm.as400.access;

/**
 * Stand-in print parameter list.
 */
public class PrintParameterList {

    /**
     * An empty list.
     */
    public PrintParameterList() {
    }

    /**
     * @param attributeId the attribute ID
     * @param value its value
     */
    public void setParameter(int attributeId, String value) {
        // nothing reads it
    }
}
