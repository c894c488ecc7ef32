package com.ibm.are;

/**
 *	TemplateVersion class is used to generate plugins with dynamically identifiable versions.
 */
public class TemplateVersion
{
    /**
     * Both fields are compile-time constants, so classes that read them directly get the values
     * inlined and must be recompiled when these change.
     */
    public static final String templateVersion = "1.0";
    public static final String buildTime = "Wed Jul 29 15:01:19 CDT 2015";

    /**
     * Get the version of the Template used to generate this plugin.
     *
     * @return version of the template in [major].[minor] format
     */
    public static final String getVersion()
    {
        return templateVersion;
    }
    /**
     * Get the generation timestamp of the template used to generate this plugin.
     *
     * @return Time when the plugin was generated
     */
    public static final String getBuildTime()
    {
        return buildTime;
    }
}
