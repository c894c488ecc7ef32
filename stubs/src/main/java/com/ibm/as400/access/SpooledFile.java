/*
 * Stand-in, not the host library: a spooled file and the job that made it. The stand-in host
 * runs no jobs and so has no spooled files; SpooledFileList never returns one, and the content
 * of one cannot be read.
 */
package com.ibm.as400.access;

/**
 * Stand-in spooled file.
 */
public class SpooledFile {

    private final String jobName;
    private final String jobUser;
    private final String jobNumber;

    /**
     * @param jobName the name of the job that made it
     * @param jobUser the user of that job
     * @param jobNumber the number of that job
     */
    SpooledFile(String jobName, String jobUser, String jobNumber) {
        this.jobName = jobName;
        this.jobUser = jobUser;
        this.jobNumber = jobNumber;
    }

    /**
     * @return the name of the job that made it
     */
    public String getJobName() {
        return jobName;
    }

    /**
     * @return the user of that job
     */
    public String getJobUser() {
        return jobUser;
    }

    /**
     * @return the number of that job
     */
    public String getJobNumber() {
        return jobNumber;
    }

    /**
     * @param parameters how to transform the content
     * @return the transformed content
     * @throws AS400Exception always: spooled files are not available on the stand-in host
     */
    public PrintObjectTransformedInputStream getTransformedInputStream(PrintParameterList parameters)
            throws AS400Exception {
        throw new AS400Exception("Spooled files of job " + jobNumber + "/" + jobUser + "/"
                + jobName + " are not available on the stand-in host.");
    }
}
