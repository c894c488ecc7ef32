/*
 * Stand-in, not the host library: reads the text of an IFS stream file (the local file of
 * the same path) in a CCSID: the one given, else the file's CCSID (IFSFile.getCCSID), else
 * UTF-8 (1208), this machine's text encoding. The share option is accepted and not used: this
 * machine has no file share modes.
 */
package com.ibm.as400.access;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;

/**
 * Stand-in IFS file reader.
 */
public class IFSFileReader extends Reader {

    private final Reader in;

    /**
     * @param file the file
     * @throws IOException when it does not exist or cannot be opened
     */
    public IFSFileReader(IFSFile file) throws IOException {
        this(file, -1, 0);
    }

    /**
     * @param file the file
     * @param ccsid the CCSID of its text; -1 for the file's own
     * @throws IOException when it does not exist, cannot be opened, or the CCSID has no charset
     */
    public IFSFileReader(IFSFile file, int ccsid) throws IOException {
        this(file, ccsid, 0);
    }

    /**
     * @param file the file
     * @param ccsid the CCSID of its text; -1 for the file's own
     * @param shareOption the share option (not used)
     * @throws IOException when it does not exist, cannot be opened, or the CCSID has no charset
     */
    public IFSFileReader(IFSFile file, int ccsid, int shareOption) throws IOException {
        Path p = file.local();
        int c = ccsid;
        if (c == -1) {
            c = IFSFile.ccsidOf(p);
        }
        if (c == -1) {
            c = 1208;
        }
        try {
            this.in = new InputStreamReader(Files.newInputStream(p), CharConverter.charsetFor(c));
        } catch (NoSuchFileException e) {
            throw new IOException("File " + file.getAbsolutePath() + " not found.");
        }
    }

    /**
     * @param cbuf the buffer
     * @param off where to put the characters
     * @param len how many at most
     * @return the count read, -1 at the end
     * @throws IOException on a read error
     */
    public int read(char[] cbuf, int off, int len) throws IOException {
        return in.read(cbuf, off, len);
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
