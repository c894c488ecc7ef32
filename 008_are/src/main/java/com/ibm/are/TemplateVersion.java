/*
 * Holds constant template version and build-time strings, which the static getters return
 * unchanged.
 */
package com.ibm.are;

public class TemplateVersion {

	final public static String templateVersion = "1.0";
	final public static String buildTime = "Sun Jul 18 22:19:34 CDT 2010";
	
	public final static String getVersion(){return templateVersion;}
	public final static String getBuildTime(){return buildTime;}
	

}
