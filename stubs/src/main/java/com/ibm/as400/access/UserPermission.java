/*
 * Stand-in, not the host library: one user's (or *PUBLIC's) authority to an object, as held
 * by a Permission. RootPermission (IFS objects) and QSYSPermission (library-file-system
 * objects) are its kinds.
 */
package com.ibm.as400.access;

import java.util.Locale;

/**
 * Stand-in user authority entry.
 */
public class UserPermission {

    /** Object operational authority. */
    static final int OBJOPR = 0;
    /** Object management authority. */
    static final int OBJMGT = 1;
    /** Object existence authority. */
    static final int OBJEXIST = 2;
    /** Object alter authority. */
    static final int OBJALTER = 3;
    /** Object reference authority. */
    static final int OBJREF = 4;
    /** Read data authority. */
    static final int READ = 5;
    /** Add data authority. */
    static final int ADD = 6;
    /** Update data authority. */
    static final int UPD = 7;
    /** Delete data authority. */
    static final int DLT = 8;
    /** Execute data authority. */
    static final int EXECUTE = 9;

    /** The authority names, in flag order, as written in the system description. */
    static final String[] NAMES = {"*OBJOPR", "*OBJMGT", "*OBJEXIST", "*OBJALTER", "*OBJREF",
        "*READ", "*ADD", "*UPD", "*DLT", "*EXECUTE"};

    private final String userID;

    /**
     * @param userID the user profile name, or "*PUBLIC"
     */
    UserPermission(String userID) {
        this.userID = userID.trim().toUpperCase(Locale.US);
    }

    /**
     * @return the user profile name, or "*PUBLIC"
     */
    public String getUserID() {
        return userID;
    }

    /**
     * @return the entry in the system description's form (see Authority)
     */
    String toDescription() {
        return "";
    }

    /**
     * An authority parsed from the system description: a list of authority names separated
     * by blanks or commas. Names: *ALL, *CHANGE, *USE, *EXCLUDE, *AUTL, *NONE (no data
     * authority), the specific authorities *OBJOPR *OBJMGT *OBJEXIST *OBJALTER *OBJREF *READ
     * *ADD *UPD *DLT *EXECUTE, and the IFS data authorities *R *W *X *RW *RX *WX *RWX.
     */
    static final class Authority {
        /** The ten specific authorities, in flag order. */
        final boolean[] flags = new boolean[10];
        /** The IFS data authority named by a data token, or null. */
        String data;
        /** True when the authority comes from the authorization list. */
        boolean autl;

        /**
         * @param text the authority names
         * @param key the description key, for the error message
         * @return the parsed authority
         * @throws IllegalArgumentException for an unknown name
         */
        static Authority parse(String text, String key) {
            Authority a = new Authority();
            String[] t = text.trim().toUpperCase(Locale.US).split("[\\s,]+");
            for (int i = 0; i < t.length; i++) {
                String n = t[i];
                if (n.length() == 0) {
                    continue;
                }
                if (n.equals("*ALL")) {
                    for (int f = 0; f < 10; f++) {
                        a.flags[f] = true;
                    }
                } else if (n.equals("*CHANGE")) {
                    set(a.flags, new int[] {OBJOPR, READ, ADD, UPD, DLT, EXECUTE});
                } else if (n.equals("*USE")) {
                    set(a.flags, new int[] {OBJOPR, READ, EXECUTE});
                } else if (n.equals("*EXCLUDE")) {
                    a.data = "*EXCLUDE";
                } else if (n.equals("*NONE")) {
                    a.data = "*NONE";
                } else if (n.equals("*AUTL")) {
                    a.autl = true;
                    a.data = "*AUTL";
                } else if (indexOf(n) >= 0) {
                    a.flags[indexOf(n)] = true;
                } else if (RootPermission.normalizeData(n) != null) {
                    a.data = RootPermission.normalizeData(n);
                    if (a.data.indexOf('R') >= 0) {
                        set(a.flags, new int[] {OBJOPR, READ});
                    }
                    if (a.data.indexOf('W') >= 0) {
                        set(a.flags, new int[] {OBJOPR, ADD, UPD, DLT});
                    }
                    if (a.data.indexOf('X') >= 0) {
                        set(a.flags, new int[] {OBJOPR, EXECUTE});
                    }
                } else {
                    throw new IllegalArgumentException("System description key " + key
                            + ": unknown authority " + n);
                }
            }
            return a;
        }

        /**
         * @return the IFS data authority: the data token if any, else from the data flags
         */
        String rootData() {
            if (data != null && !data.equals("*EXCLUDE")) {
                return data;
            }
            StringBuffer sb = new StringBuffer("*");
            if (flags[READ]) {
                sb.append('R');
            }
            if (flags[ADD] || flags[UPD] || flags[DLT]) {
                sb.append('W');
            }
            if (flags[EXECUTE]) {
                sb.append('X');
            }
            if (sb.length() > 1) {
                return sb.toString();
            }
            return data != null ? data
                    : (flags[OBJMGT] || flags[OBJEXIST] || flags[OBJALTER] || flags[OBJREF])
                            ? "*NONE" : "*EXCLUDE";
        }

        private static void set(boolean[] flags, int[] which) {
            for (int i = 0; i < which.length; i++) {
                flags[which[i]] = true;
            }
        }

        private static int indexOf(String name) {
            for (int i = 0; i < NAMES.length; i++) {
                if (NAMES[i].equals(name)) {
                    return i;
                }
            }
            return -1;
        }
    }
}
