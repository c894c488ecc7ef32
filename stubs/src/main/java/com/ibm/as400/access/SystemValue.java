/*
 * Stand-in, not the host library: a system value of the stand-in IBM i, read from the system
 * description: "systemValue.<NAME>.type" (1 text, 2 decimal, 3 integer, 4 list of texts,
 * 5 date and time) and "systemValue.<NAME>.value". A name whose type the description does not
 * give is unknown to the host: getType() fails with an unchecked exception.
 */
package com.ibm.as400.access;

import java.math.BigDecimal;

/**
 * One system value.
 */
public class SystemValue {

    /** Prefix of every system-value key. */
    static final String PREFIX = "systemValue.";

    private final String name;

    /**
     * @param system the system that holds the value
     * @param name the system value name, e.g. "QCCSID" (case does not matter)
     */
    public SystemValue(AS400 system, String name) {
        this.name = name == null ? "" : name.trim().toUpperCase();
    }

    /**
     * @return the type: 1 String, 2 BigDecimal, 3 Integer, 4 String[], 5 java.util.Date
     * @throws IllegalArgumentException (unchecked) when the host does not know the system value,
     *             or the description gives a type outside 1..5
     */
    public int getType() {
        String v = SystemDescription.get(PREFIX + name + ".type");
        if (v == null) {
            throw new IllegalArgumentException("System value " + name + " is not known on this system.");
        }
        int type;
        try {
            type = Integer.parseInt(v);
        } catch (NumberFormatException e) {
            type = 0;
        }
        if (type < 1 || type > 5) {
            throw new IllegalArgumentException("System description key " + PREFIX + name
                    + ".type: not a type from 1 to 5: " + v);
        }
        return type;
    }

    /**
     * @return the value, as the class its type names; a text value is taken as written (blanks
     *         kept), a list value is split at blanks, a date value is written
     *         "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"
     * @throws ObjectDoesNotExistException when the host does not know the system value
     * @throws ErrorCompletingRequestException when the description gives no value, or one that
     *             does not fit the type
     */
    public Object getValue() throws ObjectDoesNotExistException, ErrorCompletingRequestException {
        int type;
        try {
            type = getType();
        } catch (IllegalArgumentException e) {
            if (SystemDescription.get(PREFIX + name + ".type") == null) {
                throw new ObjectDoesNotExistException(e.getMessage());
            }
            throw new ErrorCompletingRequestException(e.getMessage());
        }
        String key = PREFIX + name + ".value";
        String v = SystemDescription.get(key);
        if (v == null) {
            throw new ErrorCompletingRequestException("System value " + name
                    + ": the system description gives no " + key + ".");
        }
        try {
            switch (type) {
            case 1:
                return SystemDescription.raw(key);
            case 2:
                return new BigDecimal(v);
            case 3:
                return Integer.valueOf(v);
            case 4:
                return SystemDescription.list(key);
            default:
                return SystemDescription.date(key);
            }
        } catch (IllegalArgumentException e) {
            // NumberFormatException is one too
            throw new ErrorCompletingRequestException("System description key " + key
                    + ": the value does not fit type " + type + ": " + v);
        }
    }
}
