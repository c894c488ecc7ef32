/*
 * Exposes a fixed template version string and a build timestamp string through static getters that
 * return these constants directly.
 */
package com.ibm.are;

public class TemplateVersion {

	public static final String templateVersion = "1.0";
	public static final String buildTime = "Sun Jul 18 22:21:31 CDT 2010";

	public static final String getVersion() {
		return templateVersion;
	}

	public static final String getBuildTime() {
		return buildTime;
	}

}
