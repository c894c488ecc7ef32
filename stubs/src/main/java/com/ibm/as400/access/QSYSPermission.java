/*
 * Stand-in, not the host library: a user's (or *PUBLIC's) authority to a library-file-system
 * object (/QSYS.LIB/...): the ten specific authorities (object operational, management,
 * existence, alter, reference; data read, add, update, delete, execute). Entries come from the
 * system description keys "object.<PATH>.authority.<USER>" (see Permission); changes take
 * effect at Permission.commit().
 */
package com.ibm.as400.access;

/**
 * Stand-in library-file-system user authority entry.
 */
public class QSYSPermission extends UserPermission {

    private final boolean[] flags = new boolean[10];

    /**
     * A new entry for a user, holding no authority until set.
     *
     * @param userID the user profile name, or "*PUBLIC"
     */
    public QSYSPermission(String userID) {
        super(userID);
    }

    /**
     * @param userID the user profile name, or "*PUBLIC"
     * @param values the ten authorities, in UserPermission flag order
     */
    QSYSPermission(String userID, boolean[] values) {
        super(userID);
        System.arraycopy(values, 0, flags, 0, 10);
    }

    /**
     * @return object operational authority
     */
    public boolean isOperational() {
        return flags[OBJOPR];
    }

    /**
     * @param value object operational authority
     */
    public void setOperational(boolean value) {
        flags[OBJOPR] = value;
    }

    /**
     * @return object management authority
     */
    public boolean isManagement() {
        return flags[OBJMGT];
    }

    /**
     * @param value object management authority
     */
    public void setManagement(boolean value) {
        flags[OBJMGT] = value;
    }

    /**
     * @return object existence authority
     */
    public boolean isExistence() {
        return flags[OBJEXIST];
    }

    /**
     * @param value object existence authority
     */
    public void setExistence(boolean value) {
        flags[OBJEXIST] = value;
    }

    /**
     * @return object alter authority
     */
    public boolean isAlter() {
        return flags[OBJALTER];
    }

    /**
     * @param value object alter authority
     */
    public void setAlter(boolean value) {
        flags[OBJALTER] = value;
    }

    /**
     * @return object reference authority
     */
    public boolean isReference() {
        return flags[OBJREF];
    }

    /**
     * @param value object reference authority
     */
    public void setReference(boolean value) {
        flags[OBJREF] = value;
    }

    /**
     * @return read data authority
     */
    public boolean isRead() {
        return flags[READ];
    }

    /**
     * @param value read data authority
     */
    public void setRead(boolean value) {
        flags[READ] = value;
    }

    /**
     * @return add data authority
     */
    public boolean isAdd() {
        return flags[ADD];
    }

    /**
     * @param value add data authority
     */
    public void setAdd(boolean value) {
        flags[ADD] = value;
    }

    /**
     * @return update data authority
     */
    public boolean isUpdate() {
        return flags[UPD];
    }

    /**
     * @param value update data authority
     */
    public void setUpdate(boolean value) {
        flags[UPD] = value;
    }

    /**
     * @return delete data authority
     */
    public boolean isDelete() {
        return flags[DLT];
    }

    /**
     * @param value delete data authority
     */
    public void setDelete(boolean value) {
        flags[DLT] = value;
    }

    /**
     * @return execute data authority
     */
    public boolean isExecute() {
        return flags[EXECUTE];
    }

    /**
     * @param value execute data authority
     */
    public void setExecute(boolean value) {
        flags[EXECUTE] = value;
    }

    /**
     * @return "*ALL", "*CHANGE", "*USE" or "*EXCLUDE" when the flags are exactly one of
     *         those, else the specific authorities held
     */
    String toDescription() {
        int n = 0;
        for (int i = 0; i < 10; i++) {
            if (flags[i]) {
                n++;
            }
        }
        if (n == 10) {
            return "*ALL";
        }
        if (n == 0) {
            return "*EXCLUDE";
        }
        boolean obj = flags[OBJMGT] || flags[OBJEXIST] || flags[OBJALTER] || flags[OBJREF];
        if (!obj && flags[OBJOPR] && flags[READ] && flags[EXECUTE]) {
            if (n == 6 && flags[ADD] && flags[UPD] && flags[DLT]) {
                return "*CHANGE";
            }
            if (n == 3) {
                return "*USE";
            }
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 10; i++) {
            if (flags[i]) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(NAMES[i]);
            }
        }
        return sb.toString();
    }
}
