package com.ibm.are;

/**
 * The template version implementation.
 *
 */
public class TemplateVersion {

    /**
     * Literal constants are inlined into classes compiled against them, so changing this value
     * requires recompiling those callers too.
     */
    public static final String templateVersion = "1.0";
    
    /**
     * Fixed literal returned unchanged by getBuildTime; it changes only when this line is edited.
     */
    public static final String buildTime = "Thu Jul 22 04:45:50 CDT 2010";
    
    /**
     * Gets the ARE template release version.
     * 
     * @return the ARE template release version.
     */
    public static final String getVersion() {
    	
    	return TemplateVersion.templateVersion;		// the version of the ARE template distributed currently
    	
    }
    
    /**
     * Gets the build time of this distribution.
     * 
     * @return the build time of this distribution.
     */
    public static final String getBuildTime() {
    	
    	return TemplateVersion.buildTime;			// the build time of this distribution
    	
    }
    
}
