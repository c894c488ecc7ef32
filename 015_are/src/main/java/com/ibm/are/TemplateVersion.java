/*
 * Holds the template version and build-time strings as constants that static getters return
 * unchanged.
 */
package com.ibm.are;

public class TemplateVersion {
	public final static String templateVersion="1.0";
	public  final static String buildTime="Tue Jul 21 09:38:58 CDT 2020";
	public static final String getVersion() {
		return templateVersion;
	}
	public static final String getBuildTime() {
		return buildTime;
	}
}
