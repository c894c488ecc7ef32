/*
 * Stand-in, not the host library: the authority of an object (owner, primary group,
 * authorization list, user authorities).
 *
 * IFS objects are the local files of the same path. Owner and primary group are the file's
 * owner and group names, upper-cased (a group named like the owner is shown as primary group
 * "*NONE": owner and primary group are different profiles). There is one RootPermission each
 * for the owner, the primary group and *PUBLIC, with the data authority from the file's POSIX
 * permission bits (r, w, x -> "*R", "*W", "*X" combined, none -> "*EXCLUDE"); the owner holds
 * the four object authorities, the others none. The system description may add to that
 * (keys with the path as written, e.g. "object./home/x.authority.BOB"): private authorities of
 * other users, the object authorities of the owner, group and *PUBLIC entries, "*AUTL" data
 * authority, the data authority of a symbolic link itself (links have no bits of their own
 * here), and "object.<path>.authorizationList" (default "*NONE"). commit() writes the data
 * authority of the owner, group and *PUBLIC entries to the file's permission bits (setuid,
 * setgid and sticky bits are kept); what the bits cannot hold is kept in the description, in
 * memory.
 *
 * Library-file-system objects (/QSYS.LIB/..., upper-case PATH in keys) come from the system
 * description only, whether or not a local path of that name exists: "object.<PATH>.owner"
 * (required: the object exists when it is set), "object.<PATH>.primaryGroup" and
 * "object.<PATH>.authorizationList" (default "*NONE"), and one QSYSPermission per
 * "object.<PATH>.authority.<USER>" (USER a profile name or *PUBLIC). commit() writes the entries
 * back to the description, in memory.
 *
 * Authority values: names separated by blanks or commas, from *ALL, *CHANGE, *USE, *EXCLUDE,
 * *AUTL, *NONE, *OBJOPR, *OBJMGT, *OBJEXIST, *OBJALTER, *OBJREF, *READ, *ADD, *UPD, *DLT,
 * *EXECUTE and the IFS data authorities *R, *W, *X, *RW, *RX, *WX, *RWX.
 * An object that does not exist gives ObjectDoesNotExistException.
 */
package com.ibm.as400.access;

import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

/**
 * Stand-in object authority.
 */
public class Permission {

    /** The nine permission bits, from the owner's read bit (0400) down to the others' execute bit. */
    private static final PosixFilePermission[] MODE_BITS = {PosixFilePermission.OWNER_READ,
        PosixFilePermission.OWNER_WRITE, PosixFilePermission.OWNER_EXECUTE,
        PosixFilePermission.GROUP_READ, PosixFilePermission.GROUP_WRITE,
        PosixFilePermission.GROUP_EXECUTE, PosixFilePermission.OTHERS_READ,
        PosixFilePermission.OTHERS_WRITE, PosixFilePermission.OTHERS_EXECUTE};

    /** The user ID of the public authority entry. */
    static final String PUBLIC = "*PUBLIC";

    private final String path;
    private final boolean qsys;
    private final String keyPrefix;
    private final Vector entries = new Vector();
    private String owner;
    private String primaryGroup;
    private String authorizationList;

    // IFS objects only
    private Path local;
    private LinkOption[] options;
    private boolean linkItself;
    private int mode;
    private boolean groupEntry;

    /**
     * @param file the object
     * @param ignored a flag the project always passes as false; the stand-in does not use it
     * @param followSymlink true for the authority of the object a symbolic link points to,
     *        false for that of the link itself
     * @throws ObjectDoesNotExistException when there is no such object
     * @throws IOException when the local file's attributes cannot be read
     */
    public Permission(IFSFile file, boolean ignored, boolean followSymlink)
            throws ObjectDoesNotExistException, IOException {
        this(file.getAbsolutePath(), followSymlink);
    }

    /**
     * @param system the system
     * @param path the absolute path of the object
     * @param ignored a flag the project always passes as false; the stand-in does not use it
     * @param followSymlink true for the authority of the object a symbolic link points to,
     *        false for that of the link itself
     * @throws ObjectDoesNotExistException when there is no such object
     * @throws IOException when the local file's attributes cannot be read
     */
    public Permission(AS400 system, String path, boolean ignored, boolean followSymlink)
            throws ObjectDoesNotExistException, IOException {
        this(new IFSFile(system, path).getAbsolutePath(), followSymlink);
    }

    private Permission(String path, boolean followSymlink) throws ObjectDoesNotExistException,
            IOException {
        this.path = path;
        Path p = Paths.get(path);
        this.qsys = IFSFile.isQsysPath(path);
        if (qsys) {
            this.keyPrefix = "object." + IFSFile.qsysKey(path) + ".";
            loadQsys();
        } else {
            this.keyPrefix = "object." + path + ".";
            this.local = p;
            this.options = followSymlink ? new LinkOption[0]
                    : new LinkOption[] {LinkOption.NOFOLLOW_LINKS};
            loadLocal();
        }
    }

    private void loadQsys() throws ObjectDoesNotExistException {
        String o = SystemDescription.get(keyPrefix + "owner");
        if (o == null) {
            throw new ObjectDoesNotExistException("Object " + path + " not found.");
        }
        owner = o.toUpperCase(Locale.US);
        primaryGroup = SystemDescription.get(keyPrefix + "primaryGroup", "*NONE").toUpperCase(Locale.US);
        authorizationList = SystemDescription.get(keyPrefix + "authorizationList", "*NONE")
                .toUpperCase(Locale.US);
        String prefix = keyPrefix + "authority.";
        for (Iterator it = SystemDescription.keys(prefix).iterator(); it.hasNext();) {
            String k = (String) it.next();
            UserPermission.Authority a = UserPermission.Authority.parse(SystemDescription.get(k), k);
            entries.add(new QSYSPermission(k.substring(prefix.length()), a.flags));
        }
    }

    private void loadLocal() throws ObjectDoesNotExistException, IOException {
        if (!Files.exists(local, options)) {
            throw new ObjectDoesNotExistException("Object " + path + " not found.");
        }
        linkItself = options.length > 0 && Files.isSymbolicLink(local);
        PosixFileAttributes attrs = (PosixFileAttributes) Files.readAttributes(local,
                PosixFileAttributes.class, options);
        mode = readMode(attrs);
        owner = attrs.owner().getName().toUpperCase(Locale.US);
        String group = attrs.group().getName().toUpperCase(Locale.US);
        groupEntry = !group.equals(owner);
        primaryGroup = groupEntry ? group : "*NONE";
        authorizationList = SystemDescription.get(keyPrefix + "authorizationList", "*NONE")
                .toUpperCase(Locale.US);
        entries.add(new RootPermission(owner, RootPermission.dataFromBits(mode >> 6), true, true,
                true, true));
        if (groupEntry) {
            entries.add(new RootPermission(group, RootPermission.dataFromBits(mode >> 3), false,
                    false, false, false));
        }
        entries.add(new RootPermission(PUBLIC, RootPermission.dataFromBits(mode), false, false,
                false, false));
        String prefix = keyPrefix + "authority.";
        for (Iterator it = SystemDescription.keys(prefix).iterator(); it.hasNext();) {
            String k = (String) it.next();
            String user = k.substring(prefix.length()).toUpperCase(Locale.US);
            UserPermission.Authority a = UserPermission.Authority.parse(SystemDescription.get(k), k);
            RootPermission e = (RootPermission) getUserPermission(user);
            if (e != null && isBitsEntry(user)) {
                e.setExistence(a.flags[UserPermission.OBJEXIST]);
                e.setManagement(a.flags[UserPermission.OBJMGT]);
                e.setAlter(a.flags[UserPermission.OBJALTER]);
                e.setReference(a.flags[UserPermission.OBJREF]);
                if (linkItself || a.autl) {
                    e.setDataAuthority(a.rootData());
                }
            } else {
                if (e != null) {
                    entries.remove(e);
                }
                entries.add(new RootPermission(user, a.rootData(), a.flags[UserPermission.OBJEXIST],
                        a.flags[UserPermission.OBJMGT], a.flags[UserPermission.OBJALTER],
                        a.flags[UserPermission.OBJREF]));
            }
        }
    }

    private int readMode(PosixFileAttributes attrs) {
        try {
            Object m = Files.getAttribute(local, "unix:mode", options);
            if (m instanceof Integer) {
                return ((Integer) m).intValue() & 07777;
            }
        } catch (Exception e) {
            // no unix view: the nine permission bits only
        }
        int bits = 0;
        Set perms = attrs.permissions();
        for (int i = 0; i < MODE_BITS.length; i++) {
            if (perms.contains(MODE_BITS[i])) {
                bits |= 1 << (8 - i);
            }
        }
        return bits;
    }

    private boolean isBitsEntry(String user) {
        return user.equals(owner) || user.equals(PUBLIC) || (groupEntry && user.equals(primaryGroup));
    }

    /**
     * @return the object's path
     */
    public String getObjectPath() {
        return path;
    }

    /**
     * @return the owner's user profile name
     */
    public String getOwner() {
        return owner;
    }

    /**
     * @return the primary group's profile name, "*NONE" when there is none
     */
    public String getPrimaryGroup() {
        return primaryGroup;
    }

    /**
     * @return the authorization list's name, "*NONE" when there is none
     */
    public String getAuthorizationList() {
        return authorizationList;
    }

    /**
     * @param userID a user profile name or "*PUBLIC" (case does not matter)
     * @return the user's entry, null when the user has none
     */
    public UserPermission getUserPermission(String userID) {
        if (userID == null) {
            return null;
        }
        for (int i = 0; i < entries.size(); i++) {
            UserPermission u = (UserPermission) entries.get(i);
            if (u.getUserID().equalsIgnoreCase(userID.trim())) {
                return u;
            }
        }
        return null;
    }

    /**
     * @return the entries (RootPermission for IFS objects, QSYSPermission for
     *         library-file-system objects)
     */
    public Enumeration getUserPermissions() {
        return new Vector(entries).elements();
    }

    /**
     * Adds an entry, replacing the user's present one; it takes effect at commit().
     *
     * @param permission a QSYSPermission for a library-file-system object, a RootPermission
     *        for an IFS object
     */
    public void addUserPermission(UserPermission permission) {
        UserPermission old = getUserPermission(permission.getUserID());
        if (old != null) {
            entries.remove(old);
        }
        entries.add(permission);
    }

    /**
     * Makes the changes to the entries take effect.
     *
     * @throws ObjectDoesNotExistException when the object no longer exists
     * @throws AS400SecurityException when the user may not change the file's permission bits
     * @throws IOException when the permission bits cannot be written
     */
    public void commit() throws ObjectDoesNotExistException, AS400SecurityException, IOException {
        if (qsys) {
            if (SystemDescription.get(keyPrefix + "owner") == null) {
                throw new ObjectDoesNotExistException("Object " + path + " not found.");
            }
            for (int i = 0; i < entries.size(); i++) {
                UserPermission u = (UserPermission) entries.get(i);
                SystemDescription.put(keyPrefix + "authority." + u.getUserID(), u.toDescription());
            }
            return;
        }
        if (!Files.exists(local, options)) {
            throw new ObjectDoesNotExistException("Object " + path + " not found.");
        }
        int newMode = mode;
        Set written = new HashSet();
        if (!linkItself) {
            newMode = withBits(newMode, owner, 6, written);
            if (groupEntry) {
                newMode = withBits(newMode, primaryGroup, 3, written);
            }
            newMode = withBits(newMode, PUBLIC, 0, written);
            if (newMode != mode) {
                writeMode(newMode);
                mode = newMode;
            }
        }
        for (int i = 0; i < entries.size(); i++) {
            RootPermission r = (RootPermission) entries.get(i);
            String user = r.getUserID();
            String key = keyPrefix + "authority." + user;
            boolean keep = !written.contains(user) || SystemDescription.get(key) != null;
            if (!keep) {
                boolean dflt = user.equals(owner);
                keep = r.isExistence() != dflt || r.isManagement() != dflt || r.isAlter() != dflt
                        || r.isReference() != dflt;
            }
            if (keep) {
                SystemDescription.put(key, r.toDescription());
            }
        }
    }

    private int withBits(int m, String user, int shift, Set written) {
        RootPermission r = (RootPermission) getUserPermission(user);
        if (r == null) {
            return m;
        }
        int bits = RootPermission.bitsFromData(r.getDataAuthority());
        if (bits < 0) {
            return m;
        }
        written.add(user);
        return (m & ~(7 << shift)) | (bits << shift);
    }

    private void writeMode(int newMode) throws AS400SecurityException, IOException {
        try {
            try {
                Files.setAttribute(local, "unix:mode", new Integer(newMode), options);
                return;
            } catch (UnsupportedOperationException e) {
                // no unix view: the nine permission bits only
            } catch (IllegalArgumentException e) {
                // no unix view: the nine permission bits only
            }
            Set perms = new HashSet();
            for (int i = 0; i < MODE_BITS.length; i++) {
                if ((newMode & (1 << (8 - i))) != 0) {
                    perms.add(MODE_BITS[i]);
                }
            }
            Files.setPosixFilePermissions(local, perms);
        } catch (AccessDeniedException e) {
            throw new AS400SecurityException("Not authorized to change the authority of " + path + ".");
        } catch (java.nio.file.FileSystemException e) {
            if (e.getReason() != null && e.getReason().indexOf("not permitted") >= 0) {
                throw new AS400SecurityException("Not authorized to change the authority of " + path
                        + ".");
            }
            throw e;
        }
    }
}
