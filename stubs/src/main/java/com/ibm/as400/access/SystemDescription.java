/*
 * Stand-in, not the host library: reads the system description that replaces the IBM i state this
 * machine lacks (user profiles, system values, PTFs, products, objects, exit points, ...).
 * The description is a java.util.Properties file named by the system property
 * "ibmi.standin.description"; without it the stand-in host holds none of that state.
 * Keys and an example: stubs/system-description.properties.
 */
package com.ibm.as400.access;

import java.io.FileInputStream;
import java.io.InputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * The stand-in's view of the IBM i state that the local machine does not have.
 */
public final class SystemDescription {

    /** System property naming the description file. */
    public static final String PROPERTY = "ibmi.standin.description";

    private static Properties props;
    private static String loadedFrom;

    private SystemDescription() {
    }

    /**
     * @return the description, loaded again when the property names another file
     */
    public static synchronized Properties all() {
        String path = System.getProperty(PROPERTY);
        if (props == null || (path != null && !path.equals(loadedFrom))) {
            Properties p = new Properties();
            if (path != null) {
                try {
                    InputStream in = new FileInputStream(path);
                    try {
                        p.load(in);
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    System.err.println("System description " + path + " cannot be read: " + e);
                }
            }
            props = p;
            loadedFrom = path;
        }
        return props;
    }

    /**
     * Changes the description in memory only (the file is not written), as a change made on
     * the stand-in host; it lasts until the description is loaded again.
     *
     * @param key the key
     * @param value the new value; null removes the key
     */
    public static synchronized void put(String key, String value) {
        Properties p = all();
        if (value == null) {
            p.remove(key);
        } else {
            p.setProperty(key, value);
        }
    }

    /**
     * @param key the key
     * @return its trimmed value, or null when the description does not hold it
     */
    public static String get(String key) {
        String v = all().getProperty(key);
        return v == null ? null : v.trim();
    }

    /**
     * @param key the key
     * @param dflt the value when the key is absent
     * @return the value
     */
    public static String get(String key, String dflt) {
        String v = get(key);
        return v == null ? dflt : v;
    }

    /**
     * @param prefix a key prefix such as "user."
     * @return true when any key starts with it
     */
    public static boolean has(String prefix) {
        return !keys(prefix).isEmpty();
    }

    /**
     * @param prefix a key prefix such as "user."
     * @return the sorted keys starting with it
     */
    public static List keys(String prefix) {
        List l = new ArrayList();
        for (Iterator it = new ArrayList(all().keySet()).iterator(); it.hasNext();) {
            String k = (String) it.next();
            if (k.startsWith(prefix)) {
                l.add(k);
            }
        }
        Collections.sort(l);
        return l;
    }

    /**
     * @param key the key
     * @return its value exactly as written (not trimmed), or null when the description does not
     *         hold it; for texts whose blanks matter
     */
    public static String raw(String key) {
        return all().getProperty(key);
    }

    /**
     * @param key the key of a list value (entries separated by blanks)
     * @return the entries, an empty array for an empty value, or null when the key is absent
     */
    public static String[] list(String key) {
        String v = get(key);
        if (v == null) {
            return null;
        }
        if (v.length() == 0) {
            return new String[0];
        }
        return v.split("\\s+");
    }

    /**
     * @param key the key of a point in time written "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd" in
     *            this JVM's time zone
     * @return the time, or null when the key is absent
     * @throws IllegalArgumentException when the value has neither form
     */
    public static Date date(String key) {
        String v = get(key);
        if (v == null) {
            return null;
        }
        String[] forms = new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};
        for (int i = 0; i < forms.length; i++) {
            SimpleDateFormat f = new SimpleDateFormat(forms[i]);
            f.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date d = f.parse(v, pos);
            if (d != null && pos.getIndex() == v.length()) {
                return d;
            }
        }
        throw new IllegalArgumentException("System description key " + key
                + ": not a time of the form yyyy-MM-dd HH:mm:ss or yyyy-MM-dd: " + v);
    }

    /**
     * @param keys the keys to order
     * @param prefix the prefix they share, followed by a number
     * @return the keys ordered by that number (keys whose rest is not a number are left out)
     */
    public static List byNumber(List keys, final String prefix) {
        List l = new ArrayList();
        for (Iterator it = keys.iterator(); it.hasNext();) {
            String k = (String) it.next();
            try {
                Long.parseLong(k.substring(prefix.length()));
                l.add(k);
            } catch (NumberFormatException e) {
                // not a numbered key
            }
        }
        Collections.sort(l, new Comparator() {
            public int compare(Object a, Object b) {
                long x = Long.parseLong(((String) a).substring(prefix.length()));
                long y = Long.parseLong(((String) b).substring(prefix.length()));
                return x < y ? -1 : (x == y ? 0 : 1);
            }
        });
        return l;
    }

    /**
     * @param prefix a key prefix ending in "."
     * @return the sorted distinct names in the key segment that follows the prefix
     */
    public static List names(String prefix) {
        List l = new ArrayList();
        for (Iterator it = keys(prefix).iterator(); it.hasNext();) {
            String rest = ((String) it.next()).substring(prefix.length());
            int dot = rest.indexOf('.');
            String n = dot < 0 ? rest : rest.substring(0, dot);
            if (!l.contains(n)) {
                l.add(n);
            }
        }
        return l;
    }
}
