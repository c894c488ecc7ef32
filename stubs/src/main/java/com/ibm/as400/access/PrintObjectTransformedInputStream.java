/*
 * Stand-in, not the host library: the transformed content of a spooled file. The stand-in
 * host has no spooled files (SpooledFile.getTransformedInputStream fails), so such a stream is
 * always empty.
 */
package com.ibm.as400.access;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in spooled file content stream.
 */
public class PrintObjectTransformedInputStream extends InputStream {

    /**
     * An empty stream.
     */
    PrintObjectTransformedInputStream() {
    }

    /**
     * @return -1: the stream is empty
     * @throws IOException never here; declared as by InputStream
     */
    public int read() throws IOException {
        return -1;
    }

    /**
     * Closes the stream.
     *
     * @throws IOException never here; declared as by InputStream
     */
    public void close() throws IOException {
        // nothing held
    }
}
