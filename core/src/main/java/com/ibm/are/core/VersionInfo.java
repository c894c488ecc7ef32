package com.ibm.are.core;

/**
 * This class provides the version number for the ARE Core.  It includes a
 * 'main' method to emit the version number so that script execution
 * can be avoided if performance is important.
 */
public final class VersionInfo {

    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5770-SS1 Copyright IBM Corp. 2010, 2011. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    /**
     * The major component of the version number.
     */
    private static final int ARE_CORE_MAJOR = 1;


    /**
     * The minor component of the version number.
     */
    private static final int ARE_CORE_MINOR = 6;


    /**
     * The revision component of the version number.
     */
    private static final int ARE_CORE_REVISION = 20;


    /** Constructor is private to prevent instantiation of this class. */
    private VersionInfo() {
         // currently no processing for private constructor
    }


    /**
     * Prints the version number of the current ARE Core.
     * @param theArgs ignored (from command line)
     */
    public static void main(String[] theArgs) {
        // The three parts are joined with dots, so 1, 6 and 20 print as "1.6.20".
        String areVersion = getMajorCoreVersion() + "." + getMinorCoreVersion()
                + "." + getRevisionCoreVersion();

        // Only the version string goes to standard output, so a script can capture it without
        // parsing other text.
        System.out.println(areVersion);
    }


    /**
     * The major component of the version number.
     * @return The major component of the version number.
     */
    public static int getMajorCoreVersion() {
        return ARE_CORE_MAJOR;
    }


    /**
     * The minor component of the version number.
     * @return The minor component of the version number.
     */
    public static int getMinorCoreVersion() {
        return ARE_CORE_MINOR;
    }


    /**
     * The revision component of the version number.
     * @return The revision component of the version number.
     */
    public static int getRevisionCoreVersion() {
        return ARE_CORE_REVISION;
    }
}
