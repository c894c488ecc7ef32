/*
 * Stand-in, not the host library: a user's (or *PUBLIC's) authority to an IFS object: the
 * data authority ("*RWX", "*RX", "*R", ..., "*EXCLUDE", "*NONE", "*AUTL") and the object
 * authorities existence, management, alter and reference. For the owner, the primary group
 * and *PUBLIC of a local file the data authority comes from the POSIX permission bits (see
 * Permission); changes take effect at Permission.commit().
 */
package com.ibm.as400.access;

import java.util.Locale;

/**
 * Stand-in IFS user authority entry.
 */
public class RootPermission extends UserPermission {

    private String dataAuthority;
    private boolean existence;
    private boolean management;
    private boolean alter;
    private boolean reference;

    /**
     * @param userID the user profile name, or "*PUBLIC"
     * @param dataAuthority the data authority
     * @param existence object existence authority
     * @param management object management authority
     * @param alter object alter authority
     * @param reference object reference authority
     */
    RootPermission(String userID, String dataAuthority, boolean existence, boolean management,
            boolean alter, boolean reference) {
        super(userID);
        setDataAuthority(dataAuthority);
        this.existence = existence;
        this.management = management;
        this.alter = alter;
        this.reference = reference;
    }

    /**
     * @param text a data authority such as "*rx", "*XR", "*EXCLUDE"
     * @return its canonical form ("*" + R, W, X in that order, or the special value), null
     *         when it is not a data authority
     */
    static String normalizeData(String text) {
        if (text == null) {
            return null;
        }
        String u = text.trim().toUpperCase(Locale.US);
        if (u.equals("*EXCLUDE") || u.equals("*NONE") || u.equals("*AUTL")) {
            return u;
        }
        if (!u.startsWith("*") || u.length() < 2 || u.length() > 4) {
            return null;
        }
        boolean r = false;
        boolean w = false;
        boolean x = false;
        for (int i = 1; i < u.length(); i++) {
            char c = u.charAt(i);
            if (c == 'R' && !r) {
                r = true;
            } else if (c == 'W' && !w) {
                w = true;
            } else if (c == 'X' && !x) {
                x = true;
            } else {
                return null;
            }
        }
        return "*" + (r ? "R" : "") + (w ? "W" : "") + (x ? "X" : "");
    }

    /**
     * @param bits the three POSIX permission bits (r=4, w=2, x=1) of one class
     * @return the data authority they give
     */
    static String dataFromBits(int bits) {
        String s = "*" + ((bits & 4) != 0 ? "R" : "") + ((bits & 2) != 0 ? "W" : "")
                + ((bits & 1) != 0 ? "X" : "");
        return s.length() == 1 ? "*EXCLUDE" : s;
    }

    /**
     * @param data a canonical data authority
     * @return its three POSIX permission bits, -1 for "*AUTL" (no bit form)
     */
    static int bitsFromData(String data) {
        if (data.equals("*AUTL")) {
            return -1;
        }
        int bits = 0;
        if (data.equals("*EXCLUDE") || data.equals("*NONE")) {
            return 0;
        }
        if (data.indexOf('R') >= 0) {
            bits |= 4;
        }
        if (data.indexOf('W') >= 0) {
            bits |= 2;
        }
        if (data.indexOf('X') >= 0) {
            bits |= 1;
        }
        return bits;
    }

    /**
     * @return the data authority, e.g. "*RWX", "*RX", "*EXCLUDE", "*NONE", "*AUTL"
     */
    public String getDataAuthority() {
        return dataAuthority;
    }

    /**
     * @param dataAuthority the new data authority: "*" followed by any of R, W, X, or
     *        "*EXCLUDE", "*NONE", "*AUTL"
     */
    public void setDataAuthority(String dataAuthority) {
        this.dataAuthority = normalizeData(dataAuthority);
    }

    /**
     * @return object existence authority
     */
    public boolean isExistence() {
        return existence;
    }

    /**
     * @param value object existence authority
     */
    public void setExistence(boolean value) {
        this.existence = value;
    }

    /**
     * @return object management authority
     */
    public boolean isManagement() {
        return management;
    }

    /**
     * @param value object management authority
     */
    public void setManagement(boolean value) {
        this.management = value;
    }

    /**
     * @return object alter authority
     */
    public boolean isAlter() {
        return alter;
    }

    /**
     * @param value object alter authority
     */
    public void setAlter(boolean value) {
        this.alter = value;
    }

    /**
     * @return object reference authority
     */
    public boolean isReference() {
        return reference;
    }

    /**
     * @param value object reference authority
     */
    public void setReference(boolean value) {
        this.reference = value;
    }

    /**
     * @return the data authority followed by the object authorities held, e.g.
     *         "*RWX *OBJEXIST *OBJMGT *OBJALTER *OBJREF"
     */
    String toDescription() {
        StringBuffer sb = new StringBuffer(dataAuthority);
        if (existence) {
            sb.append(' ').append(NAMES[OBJEXIST]);
        }
        if (management) {
            sb.append(' ').append(NAMES[OBJMGT]);
        }
        if (alter) {
            sb.append(' ').append(NAMES[OBJALTER]);
        }
        if (reference) {
            sb.append(' ').append(NAMES[OBJREF]);
        }
        return sb.toString();
    }
}
