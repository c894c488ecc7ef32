/*
 * Stand-in, not the host library: the record description of a physical file member of the
 * stand-in IBM i. Members are read from the system description:
 *   physicalFile.<LIB>/<FILE>(<MBR>).field.<n>    field names, ordered by the number n
 *   physicalFile.<LIB>/<FILE>(<MBR>).record.<n>   one record, ordered by n: the field values in
 *                                                 field order, separated by "|" (each trimmed;
 *                                                 missing trailing values are blank)
 * A member without field keys does not exist.
 */
package com.ibm.as400.access;

import java.util.Iterator;
import java.util.List;

/**
 * Retrieves the record format of a member.
 */
public class AS400FileRecordDescription {

    /** Prefix of every physical-file key. */
    static final String PREFIX = "physicalFile.";

    private final String path;

    /**
     * @param system the system that holds the file
     * @param path the IFS path of the member, "/QSYS.LIB/LIB.LIB/FILE.FILE/MBR.MBR"
     */
    public AS400FileRecordDescription(AS400 system, String path) {
        this.path = path;
    }

    /**
     * @return the member's one record format
     * @throws ObjectDoesNotExistException when the description does not give the member
     */
    public RecordFormat[] retrieveRecordFormat() throws ObjectDoesNotExistException {
        return new RecordFormat[] {new RecordFormat(fieldNames(memberKey(path)))};
    }

    /**
     * @param path "/QSYS.LIB/LIB.LIB/FILE.FILE/MBR.MBR" (or "/QSYS.LIB/FILE.FILE/MBR.MBR")
     * @return "physicalFile.LIB/FILE(MBR)"
     * @throws ObjectDoesNotExistException when the path does not name a member
     */
    static String memberKey(String path) throws ObjectDoesNotExistException {
        String[] parts = path == null ? new String[0] : path.trim().toUpperCase().split("/");
        List segs = new java.util.ArrayList();
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].length() > 0) {
                segs.add(parts[i]);
            }
        }
        String lib;
        int at;
        if (segs.size() == 4 && ((String) segs.get(1)).endsWith(".LIB")) {
            lib = strip((String) segs.get(1), ".LIB");
            at = 2;
        } else if (segs.size() == 3) {
            lib = "QSYS";
            at = 1;
        } else {
            throw new ObjectDoesNotExistException("Not the path of a file member: " + path);
        }
        if (!((String) segs.get(0)).equals("QSYS.LIB") || !((String) segs.get(at)).endsWith(".FILE")
                || !((String) segs.get(at + 1)).endsWith(".MBR") || lib == null) {
            throw new ObjectDoesNotExistException("Not the path of a file member: " + path);
        }
        return PREFIX + lib + "/" + strip((String) segs.get(at), ".FILE") + "("
                + strip((String) segs.get(at + 1), ".MBR") + ")";
    }

    /**
     * @return the name without the suffix
     */
    private static String strip(String seg, String suffix) {
        return seg.substring(0, seg.length() - suffix.length());
    }

    /**
     * @param member "physicalFile.LIB/FILE(MBR)"
     * @return the member's field names, in order
     * @throws ObjectDoesNotExistException when the description gives no fields for the member
     */
    static String[] fieldNames(String member) throws ObjectDoesNotExistException {
        String prefix = member + ".field.";
        List keys = SystemDescription.byNumber(SystemDescription.keys(prefix), prefix);
        if (keys.isEmpty()) {
            throw new ObjectDoesNotExistException("Member " + member.substring(PREFIX.length())
                    + " not found.");
        }
        String[] names = new String[keys.size()];
        int i = 0;
        for (Iterator it = keys.iterator(); it.hasNext(); i++) {
            names[i] = SystemDescription.get((String) it.next());
        }
        return names;
    }
}
