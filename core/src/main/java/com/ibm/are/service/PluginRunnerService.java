package com.ibm.are.service;

import com.ibm.are.common.SimpleThreadPoolExecutorForJava14;
import com.ibm.are.common.Utils;
import com.ibm.are.common.Version;
import com.ibm.are.common.XmlUtils;
import com.ibm.are.core.AreCore;
import com.ibm.are.core.AreLaunchException;
import com.ibm.are.core.ElementManager;
import com.ibm.are.core.RuntimeEnvironment;
import com.ibm.are.platform.Platform;
import com.ibm.are.platform.UserInfo;
import com.ibm.are.plugin.BasePlugin;
import com.ibm.are.plugin.Plugin;
import com.ibm.are.plugin.PluginData;
import com.ibm.are.plugin.ResultInfo;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/************************************************************************
 * Name:         PluginRunnerService.java
 * Description:  Runner for plugins, based on information specified in an XML file
 ************************************************************************
 */
public class PluginRunnerService extends BaseService
{
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Company, 5722-SS1, 5761-SS1 " +
    "Copyright Example Company 2008, 2009. All rights reserved. US Government Users Restricted " +
    "Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with " +
    "Example Company.";
          
    protected PrintWriter out;
    
//  Constants
    private static String QSECOFR = "QSECOFR" ;
   
    /**
     * Plugin names that may still run when the process user is QSECOFR and the callerName system
     * property names a different user. The name read from the XML must equal one of these strings
     * exactly, including case.
     */
    private static String[] pluginWhiteList = new String[]{
    "com.ibm.are.console.remotetask.TaskRunnableExecutor",
    "com.ibm.are.plugin.ConfigurationFileVerifier",
    "com.ibm.are.plugin.FileAttributeVerifier",
    "com.ibm.are.plugin.GeneralXmlPlugin",
    "com.ibm.are.plugin.NetworkVerifier", 
    "com.ibm.are.plugin.PortVerifier",
    "com.ibm.are.plugin.ResourceCollector",
    "com.ibm.are.plugin.SqlQueryVerifier",
    "com.ibm.ibmi.are.plugin.AuthorityVerifier",
    "com.ibm.ibmi.are.plugin.DatabaseFileVerifier",
    "com.ibm.ibmi.are.plugin.EnvironmentVariableVerifier",
    "com.ibm.ibmi.are.plugin.ExitPointVerifier",
    "com.ibm.ibmi.are.plugin.NetworkConfigurationChecker",
    "com.ibm.ibmi.are.plugin.NlsSettingsVerifier",
    "com.ibm.ibmi.are.plugin.PortVerifierIBMi",
    "com.ibm.ibmi.are.plugin.ProductVerifier",   
    "com.ibm.ibmi.are.plugin.PtfVerifier",   
    "com.ibm.ibmi.are.plugin.SystemValueVerifier", 
    "com.ibm.ibmi.are.plugin.UserProfileVerifier",   
    
    };
     /************************************************************************
    * A worker task that runs a single plugin.  
    *
    *************************************************************************
    */
    private static final class Worker implements Runnable 
    {
        public static final String COPYRIGHT = "Licensed Materials - Property of Example Company, 5722-SS1, 5761-SS1 " +
        "Copyright Example Company 2008, 2009. All rights reserved. US Government Users Restricted " +
        "Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with " +
        "Example Company.";
       
        protected PluginInfo pluginInfo;
        protected Logger appLogger;
        protected PluginRunnerService  owner;
        /** a constructor */
        Worker(PluginRunnerService  owner, PluginInfo pluginInfo, Logger appLogger)
        {
            this.owner = owner;
            this.pluginInfo = pluginInfo;
            this.appLogger = appLogger;
        }
        public void run() 
        {
            // No input arguments are passed here. The thread of an ownThread plugin started from
            // the pool is joined before this task ends.
            Thread ownThread = owner.runPluginImpl(pluginInfo, appLogger, null);
            if (ownThread != null) {
                try {
                    ownThread.join();
                } catch (InterruptedException e) {
                    appLogger.log(Level.WARNING, e.getMessage(), e);
                }
            }
        }
    }
    
    /**
     * Pairs a plugin with the ownThread flag read from its XML entry.
     */
    private static final class PluginInfo {
        public static final String COPYRIGHT = "Licensed Materials - Property of Example Company, 5770-SS1 " +
            "Copyright Example Company 2010, 2010. All rights reserved. US Government Users Restricted " +
            "Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with " +
            "Example Company.";
        private Plugin plugin;
        private boolean ownThread;
        PluginInfo(Plugin plugin, String ownThreadStr) {
            this.plugin = plugin;
            // A missing ownThread item means the plugin runs inline on the caller's thread. Any
            // other string is handed to Utils.parseBoolean.
            if (ownThreadStr != null) {
                this.ownThread = Utils.parseBoolean(ownThreadStr);
            } else{
                this.ownThread = false;//default
            }
        }

        protected Plugin getPlugin() {
            return plugin;
        }

        protected boolean isOwnThread() {
            return ownThread;
        }
    }
    
    /**
     * Order matters. The plugin list and its count are set, and the user is reported, before the
     * template check. So the status and reports carry them even when launch fails.
     */
    protected void startImpl(List startArgs)
    {
        AreCore areRuntime = AreCore.get();
        RuntimeEnvironment areEnv = areRuntime.environment();
        ElementManager elementMgr = areRuntime.elementManager();
        Logger appLogger = ((LoggingService) elementMgr.findService(LoggingService.class.getName())).getGlobalLogger();        
        areEnv.status().stateChange("Starting");
        
        out = serviceData.getStandardOut();
        
        // Integer.getInteger yields 0 when the property is unset or not an integer. Values below 2
        // give the sequential path; 2 or more set the pool size.
        int parallelCount = Integer.getInteger("are.pluginRunnerService.parallel", 0).intValue();
        appLogger.fine(new StringBuffer().append("Running PluginRunnerService with parallel count: ").append(parallelCount).toString());
        
        // Yields an empty array when the service has no parameters, so no plugin runs.
        PluginInfo[] plugins = getPluginsToRun(elementMgr, appLogger);
        areEnv.status().pluginCount(plugins.length);
        
        UserInfo currentUser = Platform.current().currentUser();
        String msg;
        if (null == currentUser)
        {
            msg = "Unable to determine current user running this application";
        }
        else
        {
            msg = new StringBuffer().append("Running with user: ").append(currentUser.getName()).toString();
        }
        out.println(msg);
        areEnv.firstTextReport().reportPlain(msg);
        areEnv.firstSummaryReport().reportPlain(msg);
        // Add the user name to the environment attributes.
        if (null != currentUser)
        {
            areEnv.attributes().put("userName", currentUser.getName() );
        }
        
        
        // This runs after the user line is written, so the reports name the user even if this call
        // throws.
        Platform.current().runtimeUserAuthorityChecks();

        // Throwing here ends startImpl before any plugin runs, with the status left at "Template
        // Not Found".
        if (false == areEnv.isTemplateFound())
        {
            areEnv.status().stateChange("Template Not Found");
            throw new AreLaunchException("Deployment template (" + areEnv.getTemplateName() + ") could not be accessed");
        }

        else
        {
            areEnv.status().stateChange("Running");
        }
        // Plugins are set up and run in list order on this thread. An ownThread plugin is started
        // and then overlaps the plugins after it. All its threads are joined below, so startImpl
        // returns only when they finish.
        if (parallelCount < 2) {
            ArrayList threadList = new ArrayList(plugins.length);
            for (int idx = 0; idx < plugins.length; idx++)
            {
                Thread ownThread = runPluginImpl(plugins[idx], appLogger, null);
                if (ownThread != null) {
                    threadList.add(ownThread);
                }
            }
            Iterator myIter = threadList.iterator();
            while (myIter.hasNext()) {
                Thread oneThread = (Thread) myIter.next();
                try {
                    // An interrupt while joining is logged, and the loop goes on to join the
                    // remaining threads.
                    oneThread.join();
                } catch (InterruptedException e) {
                    appLogger.log(Level.WARNING, e.getMessage(), e);
                }
            }
        }
        else {                  
            // One Worker per plugin, in the same index order as plugins.
            Runnable[] tasks = new Runnable[plugins.length];
            for (int i = 0; i < plugins.length; ++i) 
            {
                PluginInfo onePlugin = plugins[i];
                if (null != onePlugin)
                {
                    tasks[i] = new Worker(this, onePlugin, appLogger); 
                }
            }

            SimpleThreadPoolExecutorForJava14 es = new SimpleThreadPoolExecutorForJava14(parallelCount, tasks);
            List exceptions = es.getAllExceptions();

            // Each exception gathered by the executor is logged at SEVERE and prints one generic
            // line to out.
            Iterator it = exceptions.iterator();
            while (it.hasNext()) 
            {
                Exception e = (Exception) it.next();
                appLogger.log(Level.SEVERE, e.getMessage(), e);
                out.println("Exception while running plugin. Refer to log file for details.");
            }
        }
        
    }// end startImpl

    /**
     * Nothing to undo here. Threads started for ownThread plugins are not stopped by this service.
     */
    protected void stopImpl(List stopArgs)
    {}
    
    /**
     * Runs a plugin without input arguments. Equivalent to runPlugin(plugin, null). 
     *
     * @param plugin to be run
     */
    public void runPlugin(Plugin plugin)
    {
        runPlugin(plugin, null);
    }
    
    /**
     * This method is to kick off a plugin with input arguments 
     *
     * @param plugin to be run
     * @param inputArgs is a list, which should contain what plugin expects to have.
     */
    public void runPlugin(Plugin plugin, List inputArgs)
    {
        // Direct calls always run the plugin inline on the calling thread, whatever ownThread the
        // XML gave it.
        PluginInfo pluginInfo = new PluginInfo(plugin, "false");
        runPlugin(pluginInfo, inputArgs);
    }

    /**
     * Finds a plugin by name and runs it without input arguments.
     * Equivalent to runPlugin(name, null). 
     *
     * @param name plugin name to be run
     * @return the result of the plugin, or a failed result if the plugin was not found
     */
    public ResultInfo runPlugin(String name)
    {
        return runPlugin(name, null);
    }
    /**
     * This method is to find a plugin by calling elementManager().findPlugin()
     * Then run the plugin found with the given input arguments.
     * If the plugin is not found, a failed result is returned.
     *
     * @param name plugin name to be run
     * @param inputArgs is a list, which should contain what plugin expects to have.
     * @return the result of the plugin, or a failed result if the plugin was not found
     */
    public ResultInfo runPlugin(String name, List inputArgs)
    {
        AreCore areRuntime = AreCore.get();
        ElementManager elementMgr = areRuntime.elementManager();
        Logger appLogger = ((LoggingService) elementMgr.findService(LoggingService.class.getName())).getGlobalLogger();
        appLogger.fine(new StringBuffer().append("Searching for plugin ").append(name).toString());
        Plugin thePlugin = elementMgr.findPlugin(name);
        // Built before the null check, but used only when the plugin was found.
        PluginInfo pluginInfo = new PluginInfo(thePlugin, "false");
        if (thePlugin != null)
        {
            appLogger.fine("Found plugin");
            runPlugin(pluginInfo, inputArgs);
            // ownThread is "false", so run has finished on this thread before the result is read.
            return thePlugin.result();
        }
        else
        {
            appLogger.fine("Unable to find plugin");
            // A name that is not found yields a failed ResultInfo rather than an exception.
            return new ResultInfo(false);
        } 
    }
    
    /**
     * This method is to run plugin info.
     *
     * @param pluginInfo is plugin info needs to be run.
     */
    protected void runPlugin(PluginInfo pluginInfo)
    {
        runPlugin(pluginInfo, null);
    }

    /**
     * This method is to run plugin info with input argument.
     *
     * @param pluginInfo is plugin info needs to be run.
     * @param inputArgs is a list, which should contain what plugin expects to have.
     */
    protected void runPlugin(PluginInfo pluginInfo, List inputArgs)
    {
        AreCore areRuntime = AreCore.get();
        ElementManager elementMgr = areRuntime.elementManager();
        Logger appLogger = ((LoggingService) elementMgr.findService(LoggingService.class.getName())).getGlobalLogger();
        runPluginImpl(pluginInfo, appLogger,  inputArgs);
    }
    
    /**
     * This method is to run plugin info with loger, and input argument.
     *
     * @param pluginInfo is plugin info needs to be run.
     * @param appLogger is a logger that passed to the plugin info.
     * @param inputArgs is a list, which should contain what plugin expects to have.
     * @return a thread is just created for the running plugin from plugin info. If the plugin info is not to have its own thread, then return null.
     */
    protected Thread runPluginImpl(PluginInfo pluginInfo, Logger appLogger,  List inputArgs)
    {
        RuntimeEnvironment areEnv = AreCore.get().environment();
        // Every run reassigns the shared out field to the environment's stdout. startImpl's later
        // prints go to this stream.
        out = areEnv.streams().stdout();
        Plugin thePlugin = pluginInfo.getPlugin();
        try
        {
            appLogger.fine(new StringBuffer().append("Running init() method for plugin class: ").append(thePlugin.getClass().getName()).toString());
            // Assumes the element data is a PluginData. A ClassCastException is caught below, and
            // the run still goes ahead.
            PluginData pluginData = (PluginData) thePlugin.getElementData();
            pluginData.setStandardOut(out);
            pluginData.setLogger(appLogger);
            
            // Arguments reach the plugin only as PluginData parameters, added in list order. init
            // itself always gets an empty list.
            if (inputArgs != null ) {
                Iterator myIter = inputArgs.listIterator();
                while (myIter.hasNext()) { 
                    Object parm = myIter.next();
                    
                    appLogger.fine(new StringBuffer().append("Adding parameter to plugin data: ").append(parm).toString());
                    pluginData.addParameter(parm);
                }
            }
            
            thePlugin.init(new ArrayList());
        }
        catch (Exception ex)
        { 
            // An init failure is logged but does not stop the run step below.
            appLogger.severe(new StringBuffer().append("plugin failed to initialize (").append(ex.getMessage()).append(")").toString());
            appLogger.log(Level.SEVERE, ex.getMessage(), ex);
        }
        try
        {
            String msg = new StringBuffer().append("Running plugin ").append(thePlugin.getCommonName()).toString();
            out.println();
            out.println(msg);                
            out.println();     
            
            // The plugin must be a BasePlugin to get its own thread. Otherwise the cast throws,
            // the exception is logged below, and nothing runs.
            if (pluginInfo.isOwnThread()) {
                Thread ownThread = new Thread((BasePlugin) thePlugin);
                ownThread.start();
                // The caller must join this thread. Only startImpl's sequential path does so.
                return ownThread;
            } else{
                // Returns only after run completes. Null tells the caller there is nothing to
                // join.
                thePlugin.run();
                return null; 
            }
        }
        catch (Exception e)
        {
            // A failed run also returns null, the same as a finished inline run.
            appLogger.log(Level.SEVERE, e.getMessage(), e);
            out.println(new StringBuffer().append("Exception while running plugin ").append(thePlugin.getCommonName()).toString());
            return null;
        }
    }

   public String getCommonName()
    {
        return "Plugin Runner Service";
    }
    
    public String getDescription()
    {
        return "Provides the capability to automatically run plugins based on information provided in one or more " +
        	   "XML files.  The XML file(s) used by this service to determine what plugins to run are specified " + 
        	   "as input parameters to this service.  Input parameters for this service must be specified in " + 
        	   "the services.xml file located in the xml/config/ directory of your template jar file.";
    }

    public Version getVersion()
    {
        return new Version(1, 0, 0);
    }
    
    // This method returns an array of the plugins correctly specified in the xml file(s) given as
    // input parameters to this service.
    protected PluginInfo[] getPluginsToRun(ElementManager elementMgr, Logger appLogger)
    {
        // Each service parameter names an XML file, loaded from the jar through this class's
        // loader. Plugins are queued in file order and then node order. A name listed twice is
        // queued twice.
        ArrayList resultList = new ArrayList(32);
        
        AreCore areRuntime = AreCore.get();
        RuntimeEnvironment areEnv = areRuntime.environment();

        // Missing parameters only log warnings. The result is then an empty array.
        if (false == serviceData.getParameters().hasNext())
        {
            appLogger.warning(new StringBuffer().append("No input parameters for service ").append(getClass().getName()).append(" - please check your services.xml configuration file").toString());
            appLogger.warning("No plugins will be run by this service");
        }
        
        Iterator myIter = serviceData.getParameters();        
        while (myIter.hasNext()) 
        {
            String pluginsToRunFile = (String) myIter.next();
            
            Document xmlDoc = XmlUtils.getXmlDocumentFromJar(pluginsToRunFile, getClass().getClassLoader());
            
            appLogger.fine("Processing list of plugins to run");
            Node topConfigNode = XmlUtils.findNodeInList(xmlDoc.getDocumentElement().getChildNodes(), "config");
            NodeList configNodes = topConfigNode.getChildNodes();
            
            // Reset per file. skip holds one message per skipped plugin, each ending in "\r\n".
            // skippedPlugins holds names, each followed by ", ".
            StringBuffer skip = new StringBuffer();
            StringBuffer skippedPlugins = new StringBuffer();
            //get current user here, so that we can call it once.
            UserInfo runningUser = Platform.current().currentUser();
            String currentUser = null == runningUser ? null : runningUser.getName();
            for (int idx = 0; idx < configNodes.getLength(); idx++)
            {
                Node theNode = configNodes.item(idx);
                appLogger.finer(new StringBuffer().append("Processing node ").append(theNode.getNodeName()).toString());
    
                // Only children of the "config" node named "plugin" count, in any letter case. A
                // plugin node without a name item is passed over silently.
                if (theNode.getNodeName().equalsIgnoreCase("plugin"))
                {
                    String name = XmlUtils.getItemFromNode(theNode,"name");
                    if (name != null)
                    {
                        appLogger.fine(new StringBuffer().append("    Searching for element named ").append(name).toString());
                        Plugin thePlugin = elementMgr.findPlugin(name);
                        if (thePlugin != null)
                        {
                            String ownThread = XmlUtils.getItemFromNode(theNode, "ownThread");
                            
                            // Filter out plugins can't run by QSECOFR
                            String callerName = System.getProperty("callerName");
                            // The filter applies only when callerName is set and is not QSECOFR
                            // while the process runs as QSECOFR. Otherwise every found plugin is
                            // queued. Both comparisons are case-sensitive.
                            if ( callerName != null && !callerName.equals(QSECOFR) && QSECOFR.equals(currentUser) )
                            {
                                if (inPluginWhiteList(name))
                                {
                                    appLogger.fine(new StringBuffer().append("    Found plugin - adding to run list (ownThread=").append(ownThread).append(")").toString());
                                    resultList.add(new PluginInfo(thePlugin, ownThread));
                                }
                                else
                                {
                                    String msg = new StringBuffer().append("Skip plugin - ").append(name).append(". (Not allowed to run by QSECOFR)").toString();
                                    skip.append(msg);
                                    skip.append("\r\n");
                                    skippedPlugins.append(name);
                                    skippedPlugins.append(", ");
                                    appLogger.info(new StringBuffer().append("    ").append(msg).toString());
                                }
                            }
                            else
                            {
                                appLogger.fine(new StringBuffer().append("    Found plugin - adding to run list (ownThread=").append(ownThread).append(")").toString());
                                resultList.add(new PluginInfo(thePlugin, ownThread));
                            }
                            
                            
                        }
                        else
                        {
                            // An unknown name is warned about and dropped. It does not fail the
                            // file.
                            appLogger.warning(new StringBuffer().append("    Unable to find plugin ").append(name).toString());
                        }
                    }
                }
            }

            // Drops the final "\r\n". For example, "Skip plugin - A. (...)\r\n" is printed without
            // its last two characters.
            if( skip.length()>=2 )
            {
                String msg = skip.substring(0, skip.length()-2);
                areEnv.streams().stdout().println(msg);
                areEnv.firstTextReport().reportPlain(msg);
                areEnv.firstSummaryReport().reportPlain(msg);
            }
            if( skippedPlugins.length() >=2 ){
                // For example, "A, B, " becomes "A, B". The attribute is put once per file, so a
                // later file with skips replaces an earlier file's list.
                areEnv.attributes().put( "skipedPlugins",  skippedPlugins.substring(0, skippedPlugins.length()-2 ));
            }
        }
            
        return (PluginInfo[]) resultList.toArray(new PluginInfo[resultList.size()]);
    }
    
    private static boolean inPluginWhiteList(String pluginName)
    {
        // Linear, exact and case-sensitive match against the whole list.
        for(int i=0; i<pluginWhiteList.length; i++)
        {
             if(pluginName.equals(pluginWhiteList[i]))
             {
                  return true;
             }
        }
        return false;
    }
}// end PluginRunnerService
