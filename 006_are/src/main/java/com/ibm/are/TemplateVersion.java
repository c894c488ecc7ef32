package com.ibm.are;

/**
 * TemplateVersion provides the version and build time of the application template.
 */
public class TemplateVersion {

	/**
	 * This is the version string identifying the template used to create this application.
	 */
	public static final String templateVersion = "1.0";

	/**
	 * This is the system time at which the template was built.
	 */
	public static final String buildTime = "Thu Jul 22 03:29:26 CDT 2010";

/**
 * Method which provides the version of the template used to create this application
 * @return application template version
 */
	public static final String getVersion() { return templateVersion; }

	/**
	 * Returns the build time as fixed, unparsed text; code reading buildTime directly gets the
	 * constant inlined at compile time.
	 */
	public static final String getBuildTime() { return buildTime; }
}
