/*
 * Stand-in, not the host library: converts 2-byte signed big-endian binary, the host's 2-byte
 * integer form, to Java short values. Pure computation.
 */
package com.ibm.as400.access;

/**
 * Stand-in 2-byte binary converter.
 */
public class AS400Bin2 {

    /**
     * A converter for 2-byte signed big-endian integers.
     */
    public AS400Bin2() {
    }

    /**
     * @param hostBytes at least 2 bytes
     * @return the signed big-endian value of the first 2 bytes
     */
    public short toShort(byte[] hostBytes) {
        return (short) (((hostBytes[0] & 0xFF) << 8) | (hostBytes[1] & 0xFF));
    }
}
