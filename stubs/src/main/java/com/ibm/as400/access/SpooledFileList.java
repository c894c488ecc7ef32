/*
 * Stand-in, not the host library: the list of spooled files matching the filters set. The
 * stand-in host runs no jobs and keeps no spooled files: the list opens and is empty, as on a
 * host where the user has no spooled files in the time span.
 */
package com.ibm.as400.access;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Stand-in spooled file list.
 */
public class SpooledFileList {

    private String userFilter;
    private String startDateFilter;
    private String endDateFilter;
    private String startTimeFilter;
    private String endTimeFilter;

    /**
     * @param system the system
     */
    public SpooledFileList(AS400 system) {
        // the stand-in host is this machine
    }

    /**
     * @param user the user whose spooled files are listed
     */
    public void setUserFilter(String user) {
        this.userFilter = user;
    }

    /**
     * @param date the earliest creation date, "CYYMMDD"
     */
    public void setStartDateFilter(String date) {
        this.startDateFilter = date;
    }

    /**
     * @param date the latest creation date, "CYYMMDD"
     */
    public void setEndDateFilter(String date) {
        this.endDateFilter = date;
    }

    /**
     * @param time the earliest creation time, "HHMMSS"
     */
    public void setStartTimeFilter(String time) {
        this.startTimeFilter = time;
    }

    /**
     * @param time the latest creation time, "HHMMSS"
     */
    public void setEndTimeFilter(String time) {
        this.endTimeFilter = time;
    }

    /**
     * Builds the list: empty, the stand-in host keeps no spooled files.
     *
     * @throws AS400Exception never here; declared as by the host
     */
    public void openSynchronously() throws AS400Exception {
        // no spooled files to list
    }

    /**
     * @return the spooled files listed: none on the stand-in host
     */
    public Enumeration getObjects() {
        return new Vector().elements();
    }
}
