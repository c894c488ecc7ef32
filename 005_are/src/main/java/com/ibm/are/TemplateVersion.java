/*
 * Holds a fixed version string and build-time string as constants, returned unchanged by two
 * static getters.
 */
package com.ibm.are;

public class TemplateVersion {

     public final static String templateVersion = "1.0"; 
     public final static String buildTime = "Fri Jul 16 01:39:24 CDT 2010"; 
     public final static String getVersion() {
    	 return templateVersion;
     }
     public final static String getBuildTime() {
    	 return buildTime;
     }
}
