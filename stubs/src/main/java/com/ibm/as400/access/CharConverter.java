/*
 * Stand-in, not the host library: converts host text bytes of a CCSID to Java strings and
 * back through the Java charset for that CCSID (37 = Cp037, 1208 = UTF-8, 819 = ISO-8859-1,
 * 1200/13488 = UTF-16BE, other numbers through the Java "IBMnnn"/"Cpnnn"/"windows-nnnn"
 * charsets when the JVM has them).
 */
package com.ibm.as400.access;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;

/**
 * Stand-in character converter for one CCSID.
 */
public class CharConverter {

    private final Charset charset;

    /**
     * @param ccsid the CCSID of the host text
     * @throws UnsupportedEncodingException when this JVM has no charset for the CCSID
     */
    public CharConverter(int ccsid) throws UnsupportedEncodingException {
        this.charset = charsetFor(ccsid);
    }

    /**
     * @param data the bytes
     * @param offset where the text starts
     * @param length the number of bytes
     * @return the text
     */
    public String byteArrayToString(byte[] data, int offset, int length) {
        return new String(data, offset, length, charset);
    }

    /**
     * @param cs a charset
     * @param text the text
     * @return the encoded bytes, unmappable characters replaced
     */
    static byte[] encode(Charset cs, String text) {
        try {
            CharsetEncoder enc = cs.newEncoder()
                    .onMalformedInput(CodingErrorAction.REPLACE)
                    .onUnmappableCharacter(CodingErrorAction.REPLACE);
            ByteBuffer bb = enc.encode(CharBuffer.wrap(text));
            byte[] out = new byte[bb.remaining()];
            bb.get(out);
            return out;
        } catch (java.nio.charset.CharacterCodingException e) {
            return text.getBytes(cs);
        }
    }

    /**
     * @param ccsid a CCSID
     * @return the Java charset for it
     * @throws UnsupportedEncodingException when this JVM has none
     */
    static Charset charsetFor(int ccsid) throws UnsupportedEncodingException {
        switch (ccsid) {
        case 1208:
            return Charset.forName("UTF-8");
        case 819:
            return Charset.forName("ISO-8859-1");
        case 367:
            return Charset.forName("US-ASCII");
        case 1200:
        case 13488:
            return Charset.forName("UTF-16BE");
        case 1232:
        case 1234:
            return Charset.forName("UTF-32BE");
        default:
            break;
        }
        String n = String.valueOf(ccsid);
        while (n.length() < 3) {
            n = "0" + n;
        }
        String[] names = {"IBM" + n, "Cp" + n, "x-IBM" + n, "windows-" + ccsid};
        for (int i = 0; i < names.length; i++) {
            try {
                if (Charset.isSupported(names[i])) {
                    return Charset.forName(names[i]);
                }
            } catch (IllegalArgumentException e) {
                // not a legal charset name: try the next
            }
        }
        throw new UnsupportedEncodingException("CCSID " + ccsid
                + " has no Java charset on this machine");
    }
}
