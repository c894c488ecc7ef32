/*
 * Stand-in, not the host library: a host job, named by name, user and number. The stand-in
 * host runs no jobs (CL commands, SBMJOB included, are not emulated), so every job is absent:
 * its status cannot be read.
 */
package com.ibm.as400.access;

/**
 * Stand-in job.
 */
public class Job {

    private final String name;
    private final String user;
    private final String number;

    /**
     * @param system the system
     * @param name the job name
     * @param user the job user
     * @param number the job number
     */
    public Job(AS400 system, String name, String user, String number) {
        this.name = name;
        this.user = user;
        this.number = number;
    }

    /**
     * @return the job's completion status
     * @throws AS400Exception always: the job does not exist on the stand-in host
     */
    public String getCompletionStatus() throws AS400Exception {
        throw new AS400Exception("Job " + number + "/" + user + "/" + name
                + " not found: the stand-in host runs no jobs.");
    }

    /**
     * Drops cached job values; the stand-in keeps none.
     */
    public void resetStatistics() {
        // nothing cached
    }
}
