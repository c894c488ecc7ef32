package com.ibm.are.autofix;

import com.ibm.are.common.Version;
import com.ibm.are.core.ServiceUtils;
import com.ibm.are.plugin.BasePlugin;
import com.ibm.are.plugin.ResultInfo;

import java.util.logging.Logger;

/**
 * A singleton class used by messages that have fix actions available to obtain
 * the current plugin for message lookups.
 */
public class FixActionMessageHelper
{
  /**
   * Kept as a public constant, so the notice stays in the compiled class.
   */
  public static final String COPYRIGHT =
    "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1" + //$NON-NLS-1$
    " Copyright IBM Corp. 2009, 2009. " + //$NON-NLS-1$
    "All rights reserved. US Government Users Restricted Rights " + //$NON-NLS-1$
    "- Use, duplication or disclosure restricted by " + //$NON-NLS-1$
    "GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

  /**
   * An empty plugin used when no plugin has been set on the
   * FixActionMessageHelper
   */
  private static class EmptyPlugin extends BasePlugin
  {
    public static final String COPYRIGHT =
      "Licensed Materials - Property of IBM, 5770-SS1" + //$NON-NLS-1$
      " Copyright IBM Corp. 2010, 2010. " + //$NON-NLS-1$
      "All rights reserved. US Government Users Restricted Rights " + //$NON-NLS-1$
      "- Use, duplication or disclosure restricted by " + //$NON-NLS-1$
      "GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$
  
    /**
     * @see com.ibm.are.plugin.BasePlugin#initPluginVersion()
     */
    @Override
    protected Version initPluginVersion()
    {
      // Fixed version for the placeholder plugin, which is never a real plugin.
      return new Version(1, 0, 0);
    }

    /** 
     * @see com.ibm.are.plugin.BasePlugin#runImpl()
     */
    @Override
    protected ResultInfo runImpl()
    {
      // Placeholder result built with false. Running this plugin does no work.
      return new ResultInfo(false);

    }

    /**
     * @see com.ibm.are.plugin.Plugin#getCommonName()
     */
    public String getCommonName()
    {
      return "Empty Plugin"; //$NON-NLS-1$
    }

  
    /**
     * @see com.ibm.are.plugin.Plugin#getDescription()
     */
    public String getDescription()
    {
      return "Empty Plugin"; //$NON-NLS-1$
    }
       
    
    /**
     * @see com.ibm.are.plugin.Plugin#getLogger()
     */
    public Logger getLogger()
    {
      // Logs through the global service logger rather than a logger of its own.
      return ServiceUtils.getGlobalServiceLogger();
    }
  }
    
  /**
   * The singleton plugin currently set in for FixAction purposes
   */
  private static BasePlugin fixActionPlugin = new EmptyPlugin();
  
  /**
   * Sets the provided plugin as the current plugin for use with FixAction objects
   * @param plugin the plugin; a null value is ignored
   */
  public static void setPlugin(BasePlugin plugin)
  {
    // A null argument leaves the previous plugin in place. Because the field starts as an
    // EmptyPlugin, getPlugin never returns null.
    if (plugin != null)
    {
      fixActionPlugin = plugin;
    }
  }

  
  /**
   * Returns the current plugin to be used with FixAction objects.
   * Will never return null, but if setPlugin is not called, this may be a dummy plugin.
   * @return the current plugin to be used with FixAction objects.
   */
  public synchronized static BasePlugin getPlugin()
  {
    // Returns the EmptyPlugin until setPlugin has received a non-null plugin.
    return fixActionPlugin;
  }
  
}
