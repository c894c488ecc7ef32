package com.ibm.are;

/**
 * Provides the version and build time information of this JAR file.
 */
public class TemplateVersion
{
    /**
     * Both constants are returned unchanged by the static getters below; nothing is computed.
     */
    public static final String templateVersion = "1.0";
    public static final String buildTime = "Wed Jul 29 13:55:19 CDT 2015";
  
    public final static String getVersion() { return templateVersion; }
    public final static String getBuildTime() { return buildTime; }
}
