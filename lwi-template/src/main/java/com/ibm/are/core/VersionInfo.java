package com.ibm.are.core;

/**
 * <code>VersionInfo</code> provides the ARE Core version information.  Every time a new version of the ARE is released, this class needs to be updated.
 */
public final class VersionInfo
{
    public static final String COPYRIGHT =
        "Licensed Materials - Property of IBM, 5770-SS1 " +
        "Copyright IBM Corp. 2010, 2011. All rights reserved. " +
        "US Government Users Restricted Rights - Use, duplication or disclosure restricted " +
        "by GSA ADP Schedule Contract with IBM Corp.";

    /* Active artifact */
    private static final int ARE_CORE_MAJOR = 1;
    /**
     * main and the three getters read only these constants, so a release changes every reported
     * version part here.
     */
    private static final int ARE_CORE_MINOR = 6;
    private static final int ARE_CORE_REVISION = 22;
    
    /**
     * Prevent construction.
     */
    private VersionInfo()
    {
    }

    /**
     * Output the version number.
     */
    public static void main(String args[])
    {
        // Joined with dots as major.minor.revision, so the current values print as 1.6.22.
        String version = ARE_CORE_MAJOR + "." + ARE_CORE_MINOR + "." + ARE_CORE_REVISION;
        // CheckStyle:MultipleStringLiteralsCheck OFF - Ignore the next line for CheckStyle
        System.out.println(version);
        // CheckStyle:MultipleStringLiteralsCheck ON
    }
    
    /* methods */
    
    public static int getMajorCoreVersion()
    {
        // The getters return the parts as plain ints, not the dotted string main prints.
        return ARE_CORE_MAJOR;
    }
    
    public static int getMinorCoreVersion()
    {
        return ARE_CORE_MINOR;
    }
    
    public static int getRevisionCoreVersion()
    {
        return ARE_CORE_REVISION;
    }
}
