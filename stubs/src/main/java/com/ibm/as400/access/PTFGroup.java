/*
 * Stand-in, not the host library: a PTF group of the stand-in IBM i, as PTFGroupList reads it
 * from the system description ("ptfGroup.<NAME>.level", ".status", ".description").
 */
package com.ibm.as400.access;

/**
 * One PTF group with its level, status and description.
 */
public class PTFGroup {

    private final String name;
    private final int level;
    private final int status;
    private final String description;

    /**
     * @param name the group name
     * @param level the group level
     * @param status the status code, 0 to 9
     * @param description the description text
     */
    PTFGroup(String name, int level, int status, String description) {
        this.name = name;
        this.level = level;
        this.status = status;
        this.description = description;
    }

    /**
     * @return the group name, e.g. "SF99740"
     */
    public String getPTFGroupName() {
        return name;
    }

    /**
     * @return the installed level of the group
     */
    public int getPTFGroupLevel() {
        return level;
    }

    /**
     * @return the status: 0 unknown, 1 not applicable, 2 supported only, 3 not installed,
     *         4 installed, 5 error, 6 not found, 7 apply at next IPL, 8 related group, 9 on order
     */
    public int getPTFGroupStatus() {
        return status;
    }

    /**
     * @return the description text
     */
    public String getPTFGroupDescription() {
        return description;
    }
}
