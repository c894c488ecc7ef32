/*
 * Stand-in, not the host library: attribute settings for reading a spooled file, kept by
 * attribute ID. The stand-in host has no spooled files (see SpooledFile), so nothing reads
 * them.
 */
package com.ibm.as400.access;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in print parameter list.
 */
public class PrintParameterList {

    private final Map values = new HashMap();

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
        values.put(new Integer(attributeId), value);
    }

    /**
     * @param attributeId the attribute ID
     * @return its value, null when not set
     */
    public String getStringParameter(int attributeId) {
        return (String) values.get(new Integer(attributeId));
    }
}
