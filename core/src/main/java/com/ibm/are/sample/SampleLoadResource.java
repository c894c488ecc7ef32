package com.ibm.are.sample;

import com.ibm.are.common.Version;
import com.ibm.are.plugin.BasePlugin;
import com.ibm.are.plugin.ResultInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * This example shows how to load a properties file and an XML file 
 *    which can be found in the template.
 *  
 *  The template properties and XML files can be found at:
 *    /xml/myConfig.properties
 *    /xml/myConfig.xml
 * 
 */
public class SampleLoadResource extends BasePlugin
{
  /**
   * The version reported for this plugin is fixed at 1.0.0.
   */
  protected Version initPluginVersion()
  {
    return new Version(1, 0, 0);
  }
  
  // Get a unique common name for this plugin.
  public String getCommonName()
  {
    return "SampleLoadResource";
  }
  
  public String getDescription()
  {
    return "This plugin demonstrate using resource within template";
  }
  
  protected ResultInfo runImpl()
  {
    // Set by either failed load, but both loads still run, so a single run reports every missing
    // resource.
    boolean errorOccurred = false;
    
    // load .properties file
    String resName = "xml/myConfig.properties";
    reportStep("Loading resource " + resName);    
    Properties prop = loadProperty(resName);
    if ( prop != null )
      reportStepDetail("SUCCESS: The properties are: " + prop.toString());
    else
    {
      reportError("FAILURE: The resource " + resName + " in this template can NOT be found.");
      errorOccurred = true;
    }
    
    // load .xml file
    resName = "xml/myConfig.xml";
    reportStep("Loading resource " +  resName);
    InputStream is = getTemplateResource(resName);
    if (is == null)
    {
      reportError("FAILURE: The resource "  + resName + " in this template can NOT be found.");
      errorOccurred = true;
    }
    else
    {
      reportStepDetail("SUCCESS: The resource "  + resName + " in this template can be found.");
      // The stream is opened only to prove the resource exists, so a failing close is ignored.
      try {is.close();} catch(Exception e) {}
    }

    // The result is successful only when both resources were found.
    return new ResultInfo(!errorOccurred );
  }  
  
  /**
   * Method to get properties
   * @param resName The resource name
   * @return The properties, or null if the resource is missing or cannot be read
   */
  protected Properties loadProperty(String resName)
  {
    // The outer finally pairs this entry record with the exit record on every return path,
    // including both null returns.
    log.entering(getClass().getName(), "loadProperty");
    try
    {
      // Get the resource
      InputStream is = getTemplateResource(resName);
      
      // Make sure resource was found
      if (is == null)
      {
        log.severe("Resource in template not found: " + resName);
        return null;
      }

      // Create and load properties
      Properties prop = new Properties();
      try
      {
        prop.load(is);
      }
      catch (IOException e)
      {
        log.severe(e.toString());
        return null;
      }
      finally
      {
        // This runs whether the load succeeded or threw, so the stream is always closed; a failing
        // close does not change the returned value.
        try {is.close();} catch(Exception e) { }
      }
      
      return prop;
    }
    finally
    {
      log.exiting(getClass().getName(), "loadProperty");
    }
  }
}
