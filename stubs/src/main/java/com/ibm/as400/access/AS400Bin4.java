/*
 * Stand-in, not the host library: converts between Java int values and 4-byte signed
 * big-endian binary, the host's 4-byte integer form. Pure computation.
 */
package com.ibm.as400.access;

/**
 * Stand-in 4-byte binary converter.
 */
public class AS400Bin4 implements AS400DataType {

    /**
     * A converter for 4-byte signed big-endian integers.
     */
    public AS400Bin4() {
    }

    /**
     * @return 4
     */
    public int getByteLength() {
        return 4;
    }

    /**
     * @param value the value
     * @return its 4 big-endian bytes
     */
    public byte[] toBytes(int value) {
        byte[] b = new byte[4];
        BinaryConverter.intToByteArray(value, b, 0);
        return b;
    }

    /**
     * @param javaValue a Number
     * @return its 4 big-endian bytes
     */
    public byte[] toBytes(Object javaValue) {
        return toBytes(((Number) javaValue).intValue());
    }

    /**
     * @param hostBytes at least 4 bytes
     * @return the signed big-endian value of the first 4 bytes
     */
    public int toInt(byte[] hostBytes) {
        return BinaryConverter.byteArrayToInt(hostBytes, 0);
    }
}
