/*
 * Stand-in, not the host library: the common type of the stand-in's data converters
 * (AS400Text, AS400Bin2, AS400Bin4, AS400Array), so that AS400Array can take any of them as
 * its element type.
 */
package com.ibm.as400.access;

/**
 * A converter between a Java value and its fixed-length host byte form.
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

    /**
     * @param hostBytes host bytes, at least getByteLength() long
     * @return the Java value they hold
     */
    Object toObject(byte[] hostBytes);
}
