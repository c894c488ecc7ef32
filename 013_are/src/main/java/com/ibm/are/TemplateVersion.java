package com.ibm.are;

/**
 * Holds the template version of this project and the time it was built.
 */
public class TemplateVersion {
    /**
     * Compile-time constant, so classes reading this field directly keep the old value until
     * recompiled.
     */
    public final static String templateVersion="1.0";
    // build time is in java.util.Date toString format
    public final static String buildTime="Tue Jul 20 02:14:27 CDT 2010";
    public static final String getVersion(){
        return templateVersion;
    }
    public static final String getBuildTime(){
        return buildTime;
    }

} // end of TemplateVersion class
