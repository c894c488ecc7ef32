/*
 * Stand-in, not the host library: a PTF of the stand-in IBM i, read from the system description
 * ("ptf.<ID>.loadedStatus", ".iplAction", ".creationDate", ".statusDate"). A PTF the description
 * does not name does not exist: the getters throw an AS400Exception whose message names CPF6602.
 * The constructor looks nothing up, so it never fails.
 */
package com.ibm.as400.access;

import java.util.Date;

/**
 * One PTF.
 */
public class PTF {

    /** Prefix of every PTF key. */
    static final String PREFIX = "ptf.";

    private final String id;

    /**
     * @param system the system that holds the PTF
     * @param id the PTF ID, e.g. "SI12345" (case does not matter)
     */
    public PTF(AS400 system, String id) {
        this.id = id == null ? "" : id.trim().toUpperCase();
    }

    /**
     * @return the loaded status, "0" to "6" (0 not loaded, 1 loaded, 2 temporarily applied,
     *         3 permanently applied, 4 permanently removed, 5 damaged, 6 superseded)
     * @throws AS400Exception naming CPF6602 when the PTF does not exist, or when the description
     *             gives no status
     */
    public String getLoadedStatus() throws AS400Exception {
        return required("loadedStatus");
    }

    /**
     * @return the IPL action, 0 for none
     * @throws AS400Exception naming CPF6602 when the PTF does not exist, or when the description
     *             gives no whole number
     */
    public int getIPLAction() throws AS400Exception {
        String v = required("iplAction");
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new AS400Exception("System description key " + PREFIX + id
                    + ".iplAction: not a whole number: " + v);
        }
    }

    /**
     * @return the creation date ("ptf.&lt;ID&gt;.creationDate"), or null when the description
     *         gives none
     * @throws AS400Exception naming CPF6602 when the PTF does not exist, or for a bad date
     */
    public Date getCreationDate() throws AS400Exception {
        return date("creationDate");
    }

    /**
     * @return the date of the last status change ("ptf.&lt;ID&gt;.statusDate"), or null when the
     *         description gives none
     * @throws AS400Exception naming CPF6602 when the PTF does not exist, or for a bad date
     */
    public Date getStatusDate() throws AS400Exception {
        return date("statusDate");
    }

    /**
     * @throws AS400Exception naming CPF6602 when the description does not name the PTF
     */
    private void checkExists() throws AS400Exception {
        if (id.length() == 0 || !SystemDescription.has(PREFIX + id + ".")) {
            throw new AS400Exception("CPF6602: PTF " + id + " not found.");
        }
    }

    /**
     * @return the field's value
     */
    private String required(String field) throws AS400Exception {
        checkExists();
        String v = SystemDescription.get(PREFIX + id + "." + field);
        if (v == null) {
            throw new AS400Exception("PTF " + id + ": the system description gives no " + PREFIX + id
                    + "." + field + ".");
        }
        return v;
    }

    /**
     * @return the date field, or null when absent
     */
    private Date date(String field) throws AS400Exception {
        checkExists();
        try {
            return SystemDescription.date(PREFIX + id + "." + field);
        } catch (IllegalArgumentException e) {
            throw new AS400Exception(e.getMessage());
        }
    }
}
