/*
 * Stand-in, not the host library: parses and builds the integrated-file-system names of
 * objects in the library file system, /QSYS.LIB/LIB.LIB/OBJ.TYPE, /QSYS.LIB/OBJ.TYPE (library
 * QSYS) and /QSYS.LIB/LIB.LIB/FILE.FILE/MBR.MBR (members). Unquoted names are upper-cased.
 * A malformed path throws IllegalArgumentException (unchecked).
 */
package com.ibm.as400.access;

import java.util.Locale;

/**
 * Stand-in library-file-system path name.
 */
public class QSYSObjectPathName {

    private static final String ROOT = "/QSYS.LIB";

    private final String libraryName;
    private final String objectName;
    private final String memberName;
    private final String objectType;
    private final String path;

    /**
     * Parses a path.
     *
     * @param path e.g. "/QSYS.LIB/MYLIB.LIB/MYPGM.PGM"
     * @throws IllegalArgumentException when the path is not a library-file-system object path
     */
    public QSYSObjectPathName(String path) {
        String p = path;
        while (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        if (!p.toUpperCase(Locale.US).startsWith(ROOT)
                || (p.length() > ROOT.length() && p.charAt(ROOT.length()) != '/')) {
            throw invalid(path);
        }
        String rest = p.substring(ROOT.length());
        String[] parts = rest.length() == 0 ? new String[0] : rest.substring(1).split("/", -1);
        String lib;
        String obj;
        String mbr = "";
        String type;
        if (parts.length == 0) {
            lib = "QSYS";
            obj = "QSYS";
            type = "LIB";
        } else {
            String[][] el = new String[parts.length][];
            for (int i = 0; i < parts.length; i++) {
                el[i] = splitElement(parts[i], path);
            }
            int i = 0;
            if (el.length >= 2 && el[0][1].equals("LIB")) {
                lib = el[0][0];
                i = 1;
            } else {
                lib = "QSYS";
            }
            obj = el[i][0];
            type = el[i][1];
            if (el.length == i + 2) {
                if (!type.equals("FILE") || !el[i + 1][1].equals("MBR")) {
                    throw invalid(path);
                }
                mbr = el[i + 1][0];
                type = "MBR";
            } else if (el.length != i + 1) {
                throw invalid(path);
            }
        }
        this.libraryName = lib;
        this.objectName = obj;
        this.memberName = mbr;
        this.objectType = type;
        this.path = build(lib, obj, mbr, type);
    }

    /**
     * Builds the path of an object.
     *
     * @param library the library name
     * @param object the object name
     * @param type the object type, e.g. "FILE" (a leading "*" is dropped)
     */
    public QSYSObjectPathName(String library, String object, String type) {
        this(library, object, "", type);
    }

    /**
     * Builds the path of an object or, with type "MBR", of a file member.
     *
     * @param library the library name
     * @param object the object (file) name
     * @param member the member name ("" for none)
     * @param type the object type; "MBR" for a member
     */
    public QSYSObjectPathName(String library, String object, String member, String type) {
        String t = normalizeType(type == null ? "" : type.startsWith("*") ? type.substring(1) : type);
        String lib = normalizeName(library);
        String obj = normalizeName(object);
        String mbr = "";
        if (t.equals("MBR")) {
            mbr = normalizeName(member);
        }
        this.libraryName = lib;
        this.objectName = obj;
        this.memberName = mbr;
        this.objectType = t;
        this.path = build(lib, obj, mbr, t);
    }

    private static String build(String lib, String obj, String mbr, String type) {
        StringBuffer sb = new StringBuffer(ROOT);
        if (lib.equals("QSYS") && obj.equals("QSYS") && type.equals("LIB")) {
            return sb.toString();
        }
        if (!lib.equals("QSYS")) {
            sb.append('/').append(lib).append(".LIB");
        }
        if (type.equals("MBR")) {
            sb.append('/').append(obj).append(".FILE/").append(mbr).append(".MBR");
        } else {
            sb.append('/').append(obj).append('.').append(type);
        }
        return sb.toString();
    }

    private static String[] splitElement(String element, String path) {
        int dot = element.lastIndexOf('.');
        if (dot <= 0) {
            throw invalid(path);
        }
        return new String[] {normalizeName(element.substring(0, dot)),
            normalizeType(element.substring(dot + 1))};
    }

    private static String normalizeName(String name) {
        if (name.startsWith("\"")) {
            return name;
        }
        return name.toUpperCase(Locale.US);
    }

    private static String normalizeType(String type) {
        return type.toUpperCase(Locale.US);
    }

    private static IllegalArgumentException invalid(String path) {
        return new IllegalArgumentException("Object path name '" + path
                + "' is not a valid library file system path.");
    }

    /**
     * @return the library name; QSYS for /QSYS.LIB/OBJ.TYPE
     */
    public String getLibraryName() {
        return libraryName;
    }

    /**
     * @return the object name (the file name for a member path)
     */
    public String getObjectName() {
        return objectName;
    }

    /**
     * @return the member name, "" when the path names no member
     */
    public String getMemberName() {
        return memberName;
    }

    /**
     * @return the object type without "*", e.g. "PGM"; "MBR" for a member path
     */
    public String getObjectType() {
        return objectType;
    }

    /**
     * @return the full path, e.g. "/QSYS.LIB/MYLIB.LIB/MYPGM.PGM"
     */
    public String getPath() {
        return path;
    }
}
