/*
 * Holds a fixed template version and build-time string as public constants, each also returned by
 * a static getter.
 */
package com.ibm.are;

public class TemplateVersion {

  public static final String buildTime = "Thu Jul 22 04:22:05 CDT 2010";
  
  public static final String getVersion() {
  	return TemplateVersion.templateVersion;
  }
  
  public static final String getBuildTime() {
  	return TemplateVersion.buildTime;
  }
  
  public static final String templateVersion = "1.0";
}
