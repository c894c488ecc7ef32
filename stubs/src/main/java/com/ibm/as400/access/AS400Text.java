/*
 * Stand-in, not the host library: converts between Java strings and fixed-length host text
 * of a CCSID (Java charsets, see CharConverter). Text is cut or padded with the CCSID's
 * blank to the length in bytes. Without a CCSID the system CCSID is used (AS400.getCcsid).
 */
package com.ibm.as400.access;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Stand-in fixed-length text converter.
 */
public class AS400Text {

    private final int length;
    private final int ccsid;

    /**
     * @param length the length in bytes
     */
    public AS400Text(int length) {
        this(length, new AS400().getCcsid());
    }

    /**
     * @param length the length in bytes
     * @param system the system whose CCSID is used
     */
    public AS400Text(int length, AS400 system) {
        this(length, system == null ? new AS400().getCcsid() : system.getCcsid());
    }

    /**
     * @param length the length in bytes
     * @param ccsid the CCSID of the host text
     */
    public AS400Text(int length, int ccsid) {
        this.length = length;
        this.ccsid = ccsid;
    }

    private Charset charset() {
        try {
            return CharConverter.charsetFor(ccsid);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * @param javaValue a String (or any object, by its toString())
     * @return its bytes in the CCSID, cut or blank-padded to the length
     */
    public byte[] toBytes(Object javaValue) {
        Charset cs = charset();
        byte[] text = CharConverter.encode(cs, String.valueOf(javaValue));
        byte[] blank = CharConverter.encode(cs, " ");
        byte[] out = new byte[length];
        int n = Math.min(text.length, length);
        System.arraycopy(text, 0, out, 0, n);
        for (int i = n; i < length; i++) {
            out[i] = blank.length == 0 ? 0 : blank[(i - n) % blank.length];
        }
        return out;
    }

    /**
     * @param hostBytes the host bytes; the first length bytes (or all, if fewer) are read
     * @return the text as a String, padding included
     */
    public Object toObject(byte[] hostBytes) {
        int n = Math.min(length, hostBytes.length);
        return new String(hostBytes, 0, n, charset());
    }
}
