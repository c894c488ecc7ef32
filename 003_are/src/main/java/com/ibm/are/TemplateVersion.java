/*
 * Exposes fixed template version and build-time strings through static getters that return the
 * constants unchanged.
 */
package com.ibm.are;

public class TemplateVersion {
	
	
	
	public final static String templateVersion = "1.0"; // template version
	public final static String buildTime = "Tue Jul 21 09:37:39 CDT 2020"; // when the package were built
	
    public static final String getVersion() {
        return templateVersion;
    }
    
    /**
     * The timestamp is a fixed literal, not read from the clock.
     */
    public static final String getBuildTime() {
        return buildTime;
    }

}
