/*
 * Stand-in, not the host library: the common type of the stand-in's data converters that
 * AS400Array takes as its element type (AS400Bin4, AS400Array).
 */
package com.ibm.as400.access;

/**
 * A converter from a Java value to its fixed-length host byte form.
 */
public interface AS400DataType {

    /**
     * @return the length in bytes of one converted value
     */
    int getByteLength();

    /**
     * @param javaValue the Java value
     * @return its host bytes, exactly getByteLength() long
     */
    byte[] toBytes(Object javaValue);
}
