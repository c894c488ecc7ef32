/*
 * Stand-in, not the host library: the PTF groups of the stand-in IBM i, that is every group the
 * system description names ("ptfGroup.<NAME>.level", ".status", ".description").
 */
package com.ibm.as400.access;

import java.util.Iterator;
import java.util.List;

/**
 * Lists the PTF groups of the stand-in host.
 */
public class PTFGroupList {

    /** Prefix of every PTF-group key. */
    static final String PREFIX = "ptfGroup.";

    /**
     * @param system the system whose groups are listed
     */
    public PTFGroupList(AS400 system) {
        // the description holds the groups
    }

    /**
     * @return every group the description names, sorted by name
     * @throws ErrorCompletingRequestException when the description lacks a group's level, status
     *             or description, or gives a level or status that is not a whole number
     */
    public PTFGroup[] getPTFGroup() throws ErrorCompletingRequestException {
        List names = SystemDescription.names(PREFIX);
        PTFGroup[] groups = new PTFGroup[names.size()];
        int i = 0;
        for (Iterator it = names.iterator(); it.hasNext(); i++) {
            String name = (String) it.next();
            groups[i] = new PTFGroup(name, number(name, "level"), number(name, "status"),
                    required(name, "description"));
        }
        return groups;
    }

    /**
     * @return the group's field
     */
    private static String required(String name, String field) throws ErrorCompletingRequestException {
        String v = SystemDescription.get(PREFIX + name + "." + field);
        if (v == null) {
            throw new ErrorCompletingRequestException("PTF group " + name
                    + ": the system description gives no " + PREFIX + name + "." + field + ".");
        }
        return v;
    }

    /**
     * @return the group's field as a whole number
     */
    private static int number(String name, String field) throws ErrorCompletingRequestException {
        String v = required(name, field);
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new ErrorCompletingRequestException("System description key " + PREFIX + name + "."
                    + field + ": not a whole number: " + v);
        }
    }
}
