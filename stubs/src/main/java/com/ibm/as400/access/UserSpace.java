/*
 * Stand-in, not the host library: a user space (*USRSPC), a byte area named by a
 * library-file-system path. The stand-in host keeps user spaces in memory for the life of the
 * JVM, keyed by their path; host procedures the stand-in answers (QtocLstNetCnn, see
 * ServiceProgramCall) write their lists into them.
 */
package com.ibm.as400.access;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in user space.
 */
public class UserSpace {

    /** The user spaces: path -> byte[]. */
    private static final Map SPACES = new HashMap();

    private final String path;

    /**
     * @param system the system
     * @param path the user space's path, e.g. "/QSYS.LIB/QTEMP.LIB/X.USRSPC"
     * @throws IllegalArgumentException when the path is not a library-file-system object path
     */
    public UserSpace(AS400 system, String path) {
        QSYSObjectPathName name = new QSYSObjectPathName(path);
        this.path = name.getPath();
    }

    /**
     * @param value how the host would be reached; the stand-in host is this JVM
     */
    public void setMustUseProgramCall(boolean value) {
        // nothing to choose
    }

    /**
     * @param value how the host would be reached; the stand-in host is this JVM
     */
    public void setMustUseSockets(boolean value) {
        // nothing to choose
    }

    /**
     * Creates the user space.
     *
     * @param length the initial length in bytes
     * @param replace true to replace a user space of the same path
     * @param extendedAttribute the extended attribute (kept by nobody)
     * @param initialValue the value of every byte
     * @param textDescription the description text (kept by nobody)
     * @param authority the public authority (kept by nobody)
     * @throws AS400Exception when it exists and replace is false
     */
    public void create(int length, boolean replace, String extendedAttribute, byte initialValue,
            String textDescription, String authority) throws AS400Exception {
        synchronized (SPACES) {
            if (!replace && SPACES.containsKey(path)) {
                throw new AS400Exception("User space " + path + " already exists.");
            }
            byte[] b = new byte[length];
            java.util.Arrays.fill(b, initialValue);
            SPACES.put(path, b);
        }
    }

    /**
     * Deletes the user space.
     *
     * @throws ObjectDoesNotExistException when it does not exist
     */
    public void delete() throws ObjectDoesNotExistException {
        synchronized (SPACES) {
            if (SPACES.remove(path) == null) {
                throw new ObjectDoesNotExistException("User space " + path + " not found.");
            }
        }
    }

    /**
     * @param buffer where to put the bytes
     * @param offset the offset in the user space
     * @return the number of bytes read, -1 when the offset is at or past the end
     * @throws ObjectDoesNotExistException when the user space does not exist
     */
    public int read(byte[] buffer, int offset) throws ObjectDoesNotExistException {
        synchronized (SPACES) {
            byte[] b = (byte[]) SPACES.get(path);
            if (b == null) {
                throw new ObjectDoesNotExistException("User space " + path + " not found.");
            }
            if (offset >= b.length) {
                return -1;
            }
            int n = Math.min(buffer.length, b.length - offset);
            System.arraycopy(b, offset, buffer, 0, n);
            return n;
        }
    }

    /**
     * Writes into a user space, extending it when needed (as a host procedure filling it).
     *
     * @param spacePath the user space's path as QSYSObjectPathName.getPath() gives it
     * @param offset the offset
     * @param data the bytes
     * @return false when the user space does not exist
     */
    static boolean write(String spacePath, int offset, byte[] data) {
        synchronized (SPACES) {
            byte[] b = (byte[]) SPACES.get(spacePath);
            if (b == null) {
                return false;
            }
            if (offset + data.length > b.length) {
                byte[] bigger = new byte[offset + data.length];
                System.arraycopy(b, 0, bigger, 0, b.length);
                b = bigger;
                SPACES.put(spacePath, b);
            }
            System.arraycopy(data, 0, b, offset, data.length);
            return true;
        }
    }
}
