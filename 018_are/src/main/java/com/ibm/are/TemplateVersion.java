/*
 * Holds fixed template version and build-time strings, each returned unchanged by a static getter.
 */
package com.ibm.are;

public class TemplateVersion {
	
	public static final String templateVersion = "1.0";
	public static final String buildTime       = "Tue Jul 20 01:38:59 CDT 2010";
	
	public static final String getVersion()   {
		return templateVersion;
	}
	
	public static final String getBuildTime() {
		return buildTime;
	}

}
