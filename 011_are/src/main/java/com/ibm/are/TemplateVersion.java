/*
 * Exposes a fixed template version and build timestamp as public constants and matching static
 * getters.
 */
package com.ibm.are;

public class TemplateVersion {
    public static final String templateVersion = "1.0";
    public static final String buildTime = "Wed Jan 30 19:40:48 CET 2019";
    
    public static final String getVersion() {
    	return templateVersion;
    }
    
    public static final String getBuildTime() {
			return buildTime;
		}
}
