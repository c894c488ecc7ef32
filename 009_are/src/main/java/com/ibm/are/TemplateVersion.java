package com.ibm.are;

public class TemplateVersion {
	/* 
	 The version of the template release 
	*/
	public static final String templateVersion = "1.0";
	
	/*
	 The buildTime the template was build with. 
	*/
	public static final String buildTime = "Fri Jul 16 01:33:08 CDT 2010";
	 
	/** 
	 * Get the version of the template release 
	 */
	public static final String getVersion(){
		// Compile-time constants are inlined into callers; this getter returns the current value
		// without recompiling them.
		return templateVersion;
	}
	
	/** 
	 * Get the build time that the template was built 
	 */
	public static final String getBuildTime(){
		return buildTime;
	}
}
