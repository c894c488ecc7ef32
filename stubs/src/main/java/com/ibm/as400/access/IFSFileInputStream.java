/*
 * Stand-in, not the host library: reads the bytes of an IFS stream file, which is the local
 * file of the same path.
 */
package com.ibm.as400.access;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in IFS file input stream.
 */
public class IFSFileInputStream extends InputStream {

    private final InputStream in;

    /**
     * @param system the system
     * @param path the absolute IFS path
     * @throws AS400SecurityException when the user may not read the file
     * @throws IOException when the file does not exist or cannot be opened
     */
    public IFSFileInputStream(AS400 system, String path) throws AS400SecurityException, IOException {
        Path p = Paths.get(path);
        if (Files.exists(p) && !Files.isReadable(p)) {
            throw new AS400SecurityException("Not authorized to read " + path + ".");
        }
        try {
            this.in = Files.newInputStream(p);
        } catch (NoSuchFileException e) {
            throw new IOException("File " + path + " not found.");
        }
    }

    /**
     * @return the next byte, -1 at the end
     * @throws IOException on a read error
     */
    public int read() throws IOException {
        return in.read();
    }

    /**
     * @param b the buffer
     * @param off where to put the bytes
     * @param len how many at most
     * @return the count read, -1 at the end
     * @throws IOException on a read error
     */
    public int read(byte[] b, int off, int len) throws IOException {
        return in.read(b, off, len);
    }

    /**
     * @return the bytes that can be read without blocking
     * @throws IOException on a read error
     */
    public int available() throws IOException {
        return in.available();
    }

    /**
     * Closes the file.
     *
     * @throws IOException on a close error
     */
    public void close() throws IOException {
        in.close();
    }
}
