/*
 * Stand-in, not the host library: attributes of an IFS object. Only the CCSID is read by the
 * project; it is the same as IFSFile.getCCSID (tag, else content guess, else -1), read from the
 * local file of the same path.
 */
package com.ibm.as400.access;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in IFS object attributes.
 */
public class FileAttributes {

    private final String path;

    /**
     * @param system the system
     * @param path the absolute IFS path
     * @param ignored a flag the project always passes as false; the stand-in does not use it
     */
    public FileAttributes(AS400 system, String path, boolean ignored) {
        this.path = path;
    }

    /**
     * @return the object's CCSID, -1 when unknown
     * @throws IOException when the file cannot be read
     * @throws ObjectDoesNotExistException when there is no such object
     */
    public int getCcsid() throws IOException, ObjectDoesNotExistException {
        Path p = Paths.get(path);
        if (!Files.exists(p, LinkOption.NOFOLLOW_LINKS)) {
            if (IFSFile.isQsysPath(path) && IFSFile.isDescribed(path)) {
                return -1;
            }
            throw new ObjectDoesNotExistException("Object " + path + " not found.");
        }
        return IFSFile.ccsidOf(p);
    }
}
