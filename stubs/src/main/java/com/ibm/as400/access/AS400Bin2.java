/*
 * Stand-in, not the host library: converts between Java short values and 2-byte signed
 * big-endian binary, the host's 2-byte integer form. Pure computation.
 */
package com.ibm.as400.access;

/**
 * Stand-in 2-byte binary converter.
 */
public class AS400Bin2 implements AS400DataType {

    /**
     * A converter for 2-byte signed big-endian integers.
     */
    public AS400Bin2() {
    }

    /**
     * @return 2
     */
    public int getByteLength() {
        return 2;
    }

    /**
     * @param value the value
     * @return its 2 big-endian bytes
     */
    public byte[] toBytes(short value) {
        return new byte[] {(byte) (value >> 8), (byte) value};
    }

    /**
     * @param javaValue a Number
     * @return its 2 big-endian bytes
     */
    public byte[] toBytes(Object javaValue) {
        return toBytes(((Number) javaValue).shortValue());
    }

    /**
     * @param hostBytes at least 2 bytes
     * @return the signed big-endian value of the first 2 bytes
     */
    public short toShort(byte[] hostBytes) {
        return (short) (((hostBytes[0] & 0xFF) << 8) | (hostBytes[1] & 0xFF));
    }

    /**
     * @param hostBytes at least 2 bytes
     * @return the value as a Short
     */
    public Object toObject(byte[] hostBytes) {
        return new Short(toShort(hostBytes));
    }
}
