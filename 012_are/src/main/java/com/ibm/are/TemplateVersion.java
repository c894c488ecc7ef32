package com.ibm.are;

/**
 * Class that defines the version of the template.
 */
public class TemplateVersion
{
	/**
	 * Compile-time constant, so classes reading this field directly keep the value they were
	 * compiled against.
	 */
	public static final String templateVersion = "1.0";

	/**
	 * Fixed text set in the source, not read from the clock at run time.
	 */
	public static final String buildTime = "Thu Jul 22 03:43:40 CDT 2010";

	/**
	 * Get the version.
	 *
	 * @return the version of the template.
	 */
	public static final String getVersion()
	{
		return templateVersion;
	}
	
	/**
	 * Get the build time.
	 *
	 * @return the build time
	 */
	public static final String getBuildTime()
	{
		return buildTime;
	}
}
