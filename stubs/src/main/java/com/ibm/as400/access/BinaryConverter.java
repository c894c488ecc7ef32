/*
 * Stand-in, not the host library: static conversions between Java ints and the host's
 * 4-byte signed big-endian binary form. Pure computation.
 */
package com.ibm.as400.access;

/**
 * Stand-in binary conversions.
 */
public class BinaryConverter {

    private BinaryConverter() {
    }

    /**
     * @param data the bytes
     * @param offset where the 4 bytes start
     * @return the signed big-endian int at the offset
     */
    public static int byteArrayToInt(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16)
                | ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
    }

    /**
     * @param value the value
     * @param data the bytes to write into
     * @param offset where the 4 bytes go
     */
    public static void intToByteArray(int value, byte[] data, int offset) {
        data[offset] = (byte) (value >> 24);
        data[offset + 1] = (byte) (value >> 16);
        data[offset + 2] = (byte) (value >> 8);
        data[offset + 3] = (byte) value;
    }
}
