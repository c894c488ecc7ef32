/*
 * Holds a fixed template version and build timestamp as string constants and returns each
 * unchanged from a static getter.
 */
package com.ibm.are;

public class TemplateVersion 
{	
	public final static String templateVersion="1.0";
	public final static String buildTime = "Sun Jul 25 23:41:20 CDT 2010";
        
        public static final String getVersion()
        {
          return templateVersion;
        }
        public static final String getBuildTime()
        {
          return buildTime;
        }
        
}
