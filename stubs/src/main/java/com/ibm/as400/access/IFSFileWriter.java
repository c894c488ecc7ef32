/*
 * Stand-in, not the host library: writes text to an IFS stream file (the local file of the
 * same path) in a CCSID: the one given, else the CCSID of the existing file
 * (IFSFile.getCCSID), else UTF-8 (1208). A file the writer creates with a given CCSID is tagged
 * with it (see IFSFile.setCCSID). The share option is accepted and not used.
 */
package com.ibm.as400.access;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in IFS file writer.
 */
public class IFSFileWriter extends Writer {

    private final Writer out;

    /**
     * Replaces the file's content.
     *
     * @param file the file
     * @throws IOException when it cannot be opened
     */
    public IFSFileWriter(IFSFile file) throws IOException {
        this(file, false, 0, -1);
    }

    /**
     * Replaces the file's content.
     *
     * @param file the file
     * @param ccsid the CCSID to write in
     * @throws IOException when it cannot be opened or the CCSID has no charset
     */
    public IFSFileWriter(IFSFile file, int ccsid) throws IOException {
        this(file, false, 0, ccsid);
    }

    /**
     * @param file the file
     * @param append true to add to the end, false to replace the content
     * @throws IOException when it cannot be opened
     */
    public IFSFileWriter(IFSFile file, boolean append) throws IOException {
        this(file, append, 0, -1);
    }

    /**
     * @param file the file
     * @param append true to add to the end, false to replace the content
     * @param shareOption the share option (not used)
     * @throws IOException when it cannot be opened
     */
    public IFSFileWriter(IFSFile file, boolean append, int shareOption) throws IOException {
        this(file, append, shareOption, -1);
    }

    /**
     * @param file the file
     * @param append true to add to the end, false to replace the content
     * @param shareOption the share option (not used)
     * @param ccsid the CCSID to write in; -1 for the file's own
     * @throws IOException when it cannot be opened or the CCSID has no charset
     */
    public IFSFileWriter(IFSFile file, boolean append, int shareOption, int ccsid) throws IOException {
        Path p = file.local();
        boolean existed = Files.exists(p);
        int c = ccsid;
        if (c == -1 && existed) {
            c = IFSFile.ccsidOf(p);
        }
        if (c == -1) {
            c = 1208;
        }
        java.nio.charset.Charset cs = CharConverter.charsetFor(c);
        this.out = new OutputStreamWriter(new FileOutputStream(p.toString(), append), cs);
        if (!existed && ccsid != -1) {
            IFSFile.setTag(p, ccsid);
        }
    }

    /**
     * @param cbuf the characters
     * @param off where they start
     * @param len how many
     * @throws IOException on a write error
     */
    public void write(char[] cbuf, int off, int len) throws IOException {
        out.write(cbuf, off, len);
    }

    /**
     * @throws IOException on a write error
     */
    public void flush() throws IOException {
        out.flush();
    }

    /**
     * Closes the file.
     *
     * @throws IOException on a close error
     */
    public void close() throws IOException {
        out.close();
    }
}
