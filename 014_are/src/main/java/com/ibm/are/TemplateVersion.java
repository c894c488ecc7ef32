package com.ibm.are;

/**
 * Provides access to the current template version and build time.
 */
public class TemplateVersion {
	/**
	 * Compile-time constant, so direct readers of this field inline it, unlike getVersion()
	 * callers.
	 */
	public final static String templateVersion = "1.0";
	public final static String buildTime = "Tue Jul 21 09:34:48 CDT 2020";
	
	public final static String getVersion() {
		return templateVersion;
	}
	
	public final static String getBuildTime() {
		return buildTime;
	}
}
