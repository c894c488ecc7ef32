/*
 * Reads the launcher's command line into per-run settings, binds each report type to an output
 * writer, then discovers runtime elements, starts services, runs the requested plugins, publishes
 * the reports and exits with a code that reflects the outcome. launch builds one instance around
 * the shared AreCore and calls processArgsAndProps. It calls run only when that returns 0, and
 * then always closes the core logger and stdout before calling System.exit. processArgsAndProps
 * must come first because it fills the name lists, parameter lists, startServiceArgMap and stream
 * mappings that run reads. returnCode starts at RC_NOT_YET_SET; run's finally block derives a code
 * from problem statistics only when no earlier step has set one.
 */
package com.ibm.are.core;

import com.ibm.are.common.StringList;
import com.ibm.are.common.Version;
import com.ibm.are.platform.Platform;
import com.ibm.are.plugin.Plugin;
import com.ibm.are.report.BitBucketWriter;
import com.ibm.are.report.PlainTextReporter;
import com.ibm.are.report.StatisticsReporter;
import com.ibm.are.report.SummaryReporter;
import com.ibm.are.report.XmlReporter;
import com.ibm.are.service.PluginRunnerService;
import com.ibm.are.service.Service;
import com.ibm.are.service.ServiceData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Single-use launcher state: one instance collects the options from one command line and is then
 * run once, so its fields are not reset between calls.
 */
final class LauncherImpl {

	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5722-SS1, 5761-SS1 Copyright Example Corp. 2008, 2009. All rights reserved. "
			+ "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	/**
	 * Used only when the system property are.log.level is absent; it is not final, so it can be
	 * changed before processArgsAndProps reads it.
	 */
	public static Level DEFAULT_LOG_LEVEL = Level.INFO;
	
	/**
	 * Sentinel meaning that no exit code has been decided yet; launch maps it to RC_UNKNOWN_ERROR,
	 * and run's finally block replaces it with a code based on statistics.
	 */
	private static final int RC_NOT_YET_SET = -1;

	/**
	 * Null unless -pluginName is given; the value is split on File.pathSeparator, so "a:b" on a
	 * platform whose separator is ':' yields two plugins, which run in that order.
	 */
	private StringList pluginsToRun;

    private StringList servicesToRun;

    /**
     * May stay null, because -pluginConfigFile accepts a missing value; it is handed to the
     * element manager as it is, whether null or not.
     */
    private StringList pluginConfigFiles;

    private StringList serviceConfigFiles;

    private String outputFileName;

    /**
     * Built from -pluginParameter; each element is either a String or the result of
     * ListParameter.parse, and every plugin run receives this same list, or null when the option
     * is absent.
     */
    private List pluginInputArguments;
    
    /**
     * Added to the ServiceData of each service passed through configureAndStartService, including
     * the plugin runner service.
     */
    private List serviceInputArguments;

    /**
     * Null until run sets it after initAllElements; logCommandLineArgs, logFeatureStatus and
     * configureAndStartService depend on it being set first.
     */
    private Logger appLogger;
    
    private Level logLevel;
    
    private AreCore areRuntime;
    
    /**
     * Maps a service class name to an ArrayList of "key=value" strings; it is filled by
     * addParameterToService during argument processing and passed to startAutoStartServices.
     */
    private HashMap startServiceArgMap;
    /**
     * Nothing in this class adds entries to this map, so stopAutoStartServices receives an empty
     * map.
     */
    private HashMap stopServiceArgMap;
    private int returnCode;
	
	
    public LauncherImpl(AreCore areRuntime) {
        this.areRuntime = areRuntime;
        returnCode = RC_NOT_YET_SET;
        startServiceArgMap = new HashMap();
        stopServiceArgMap = new HashMap();
    }
    
    /**
     * Processes the arguments, runs the launcher and exits the VM with the return code.
     * 
     * @param args command line arguments
     */
    static void launch(String[] args) {
        AreCore areRuntime = AreCore.get(); 
        LauncherImpl mainApp = new LauncherImpl(areRuntime);
        try {
            int val = mainApp.processArgsAndProps(args);
            // A nonzero value means unrecognized arguments were found and RC_BAD_ARG is already
            // set, so nothing is run.
            if (0 == val) {
                mainApp.run( args );
            }
        } catch (Throwable e) {
            // Any Throwable lands here, including an AreLaunchException raised during argument
            // checks; returnCode keeps whatever was set before the failure.
            AreCore.coreLogger.exception(e);
            e.printStackTrace(areRuntime.environment().streams().stdout());
        } finally {
            // Each close has its own try so that a failure there cannot skip the System.exit
            // below.
            try {
                AreCore.coreLogger.close();
            } catch (Throwable e) {
                // Cannot allow an exception from closing the log to prevent cleanup
            }
            try {
                areRuntime.environment().streams().stdout().close();
            } catch (Throwable e) {
                // Cannot allow an exception from closing the stream to prevent cleanup
            }
            try {
                int rc = mainApp.getReturnCode();
                // Example: a -consolePort of 80 throws from logAndThrowLaunchException without
                // setting a code, so the exit code becomes RC_UNKNOWN_ERROR.
                System.exit(RC_NOT_YET_SET == rc ? ExitCodes.RC_UNKNOWN_ERROR : rc);
            } catch (Throwable e) {
                // Make sure ARE exits even if the return code cannot be obtained
                System.exit(ExitCodes.RC_SHUTDOWN_EXCEPTION);
            }
        }    
    }

    public int getReturnCode() {
		return returnCode;
	}

	private void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}

	/**
	 * Option order matters here: -outFile is handled before -outXML and -outSummary because their
	 * default names are derived from outputFileName, and -consoleAddress is handled before
	 * -consolePort, which needs it. Returns 0 or RC_BAD_ARG, and throws AreLaunchException for a
	 * missing value or an unusable file.
	 */
	public int processArgsAndProps( String[] args) throws MalformedURLException {

        // Process command line ARGS/PROPS
        boolean isZipOutput = false;
        InetAddress consoleAddress = null;
        int consolePort = -1;
        RuntimeEnvironment areEnv = areRuntime.environment();
        
        // Arguments will be shifted, so keep the original list
        String[] cmdLineArgs = new String[args.length];
        // findAndShiftArgumentWithParam overwrites consumed entries with "", so it works on this
        // copy; the untouched args are logged later in run.
        System.arraycopy(args, 0, cmdLineArgs, 0, args.length);
        
        /////////////////
        // PROCESS ARGS
        /////////////////
        String param;
        // Only the first occurrence of an option is consumed; a repeated "-pluginName x" is left
        // non-blank and is reported as unrecognized at the end.
        param = findAndShiftArgumentWithParam(cmdLineArgs, "-pluginName", false);
        if (param != null) {
            pluginsToRun = new StringList(param.split(File.pathSeparator));
        }

        param = findAndShiftArgumentWithParam(cmdLineArgs, "-serviceName", false);
        if (param != null) {
            servicesToRun = new StringList(param.split(File.pathSeparator));
        }

        // allowNull is true, so "-pluginConfigFile -pluginName p" leaves param null, blanks only
        // the option itself and keeps "-pluginName p" for its own lookup.
        param = findAndShiftArgumentWithParam(cmdLineArgs, "-pluginConfigFile", true);
        if (param != null) {
            pluginConfigFiles = new StringList(param.split(File.pathSeparator));
        }

        param = findAndShiftArgumentWithParam(cmdLineArgs, "-serviceConfigFile", true);
        if (param != null) {
            serviceConfigFiles = new StringList(param.split(File.pathSeparator));
        }

        // When output goes to a ZIP file, the other output file names are ignored
        param = findAndShiftArgumentWithParam(cmdLineArgs, "-zipFile", false);
        // With a zip file, any -outFile, -outXML and -outSummary values are still consumed but
        // ignored; the same zip parameter is queued for two services through startServiceArgMap.
        if (param != null) {
            isZipOutput = true;
            // Add the zip argument to the resource collector startup parms list
            addParameterToService(
                "com.ibm.are.service.ResourceCollectorService",
                "are.zip.file.name=" + param
            );
            // ...and to the logging service startup parms list, too
            addParameterToService(
                "com.ibm.are.service.LoggingService",
                "are.zip.file.name=" + param
            );
        }
        
        param = findAndShiftArgumentWithParam(cmdLineArgs, "-outFile", false);
        if ( (param != null) && (! isZipOutput) ) {
            // The "<stdout>" and "<stderr>" values are matched case-insensitively and leave
            // outputFileName null, so no XML or summary file names are derived from them.
            if (param.equalsIgnoreCase("<stdout>")) {
                areEnv.streams().map(
                    PlainTextReporter.class,
                    System.out
                );
            } else if (param.equalsIgnoreCase("<stderr>")) {
                areEnv.streams().map(
                    PlainTextReporter.class,
                    System.err
                );
            } else {
                // outputFileName must be set before setOutputWriterToFile, which reads it.
                outputFileName = param;
                setOutputWriterToFile();
            }
        } else {
            // This branch covers both zip output and an absent -outFile, so plain text goes to
            // System.out.
            areEnv.streams().map(
                PlainTextReporter.class,
                System.out
            );
        }

        String xmlReportFile = null;
        param = findAndShiftArgumentWithParam(cmdLineArgs, "-outXML", false);
        if ( (param != null) && (! isZipOutput) ) {
            // Use the XML name given by the user
            xmlReportFile = param;
        } else {
            // User did not provide an XML output file name
            if (outputFileName != null) {
                // The output file was specified, so make the report file name match it
                xmlReportFile = replaceFileNamePostfix(outputFileName, ".txt", ".xml");
            }
            // else no output file name is known (no -outFile, "<stdout>" or "<stderr>"), so the XML
            // file name remains null, indicating no file for the XML report itself.
        }
        
        // Create and register the XML reporter now
        if (xmlReportFile != null) {
            try {
                // The file is created and its authority set before the stream is opened; any
                // failure in these steps becomes an ARE_CORE_00004 launch exception naming the
                // file.
                validateAuthorityToFile(xmlReportFile);
                areEnv.streams().map(
                    XmlReporter.class,
                    new PrintWriter(
                        new OutputStreamWriter(new FileOutputStream(xmlReportFile), "UTF-8")
                    )
                );
            } catch (Exception e) {
                logAndThrowLaunchException("ARE_CORE_00004", xmlReportFile, e);
            }
        } else {
            // When there is no file for the XML report, the XML report gets bit bucketed.
            // This report writer is opened always.
            areEnv.streams().map(
                XmlReporter.class,
                new BitBucketWriter()
            );
        }
    
        String summaryReportFile = null;
        param = findAndShiftArgumentWithParam(cmdLineArgs, "-outSummary", false);
        if ( (param != null) && (! isZipOutput) ) {
            // Use the summary name given by the user
            summaryReportFile = param;
        } else {
            // User did not provide an summary report output file name
            if (outputFileName != null) {
                // The output file was specified, so make the report file name match it
                summaryReportFile = replaceFileNamePostfix(outputFileName, ".txt", ".summary.txt");
            }
            // else the SUMMARY file name remains null, indicating no file for the Summary report itself.
        }
        
        // Set up to create the Summary so that we either output to the
        // specified summary name, or to a BitBucketWriter when no name is provided.
        if (summaryReportFile != null) {
            try {
                validateAuthorityToFile(summaryReportFile);
                PrintWriter summaryWriter = new PrintWriter(
                    new OutputStreamWriter(new FileOutputStream(summaryReportFile), "UTF-8")
                );
                areEnv.streams().map(
                    SummaryReporter.class,
                    summaryWriter
                );
            } catch (Exception e) {
                logAndThrowLaunchException("ARE_CORE_00005", summaryReportFile, e);
            }
        } else {
            // Redirect output into an ignored output stream
            areEnv.streams().map(
                SummaryReporter.class,
                new BitBucketWriter()
            );
        }
    
        // Statistics are always mapped to a BitBucketWriter; their text reaches output only when
        // run copies it into the last summary report.
        areEnv.streams().map(
            StatisticsReporter.class,
            new BitBucketWriter()
        );
        areEnv.streams().anchor(
            StatisticsReporter.class
        );
    
        String inputParameterString;
        // The value is split on "::" by processInputArguments, so "a::b" yields two parameters.
        inputParameterString = findAndShiftArgumentWithParam(cmdLineArgs, "-pluginParameter", false);
        if (inputParameterString != null) {
            pluginInputArguments = processInputArguments(inputParameterString);
        }
        
        inputParameterString = findAndShiftArgumentWithParam(cmdLineArgs, "-serviceParameter", false);
        if (inputParameterString != null) {
            serviceInputArguments = processInputArguments(inputParameterString);
        }
        
        param = findAndShiftArgumentWithParam(cmdLineArgs, "-consoleAddress", false);
        if (param != null) {
            try {
                // Accepts a host name or a literal address; a lookup failure becomes
                // ARE_CORE_00006.
                consoleAddress = InetAddress.getByName(param);
            } catch (Exception e) {
                logAndThrowLaunchException("ARE_CORE_00006", param, e);
            }
        }
        param = findAndShiftArgumentWithParam(cmdLineArgs, "-consolePort", false);
        if (param != null) {
            try {
                // A non-numeric value and an out-of-range value both report ARE_CORE_00007; the
                // accepted range is 256 to 65535 inclusive, so 8080 passes and 80 fails.
                consolePort = Integer.parseInt(param);
            } catch (NumberFormatException nfe) {
                logAndThrowLaunchException("ARE_CORE_00007", param, nfe);
            }
            if (consolePort < 256 || consolePort > 65535) {
                logAndThrowLaunchException("ARE_CORE_00007", param);
            }
            // The console options must be given together: a port without an address fails with
            // ARE_CORE_00009, and an address without a port fails with ARE_CORE_00010.
            if (null == consoleAddress) {
                logAndThrowLaunchException("ARE_CORE_00009");
            }

            areEnv.console().setAddress(consoleAddress);
            areEnv.console().setPort(consolePort);
        } else {
            if (consoleAddress != null) {
                logAndThrowLaunchException("ARE_CORE_00010");
            }
        }

        // Handle template position arg here
        param = findAndShiftArgumentWithParam(cmdLineArgs, "-template", false);
        if (param != null) {
            // Replace/override the current template name with that supplied on the command line.
            areEnv.setTemplateName(new URL(param));
        }
    
        // Determine logging level
        String logLevelProp = System.getProperty("are.log.level");
        if (logLevelProp != null) {
            // Level.parse accepts names such as "FINE" or integer strings; any other value throws
            // IllegalArgumentException, which propagates to launch.
            logLevel = Level.parse(logLevelProp);
        } else {
            logLevel = DEFAULT_LOG_LEVEL;
        }
    
        boolean valid = true;
        
        // Any argument that has not been blanked out by now is not recognized
        for (int i = 0; i < cmdLineArgs.length; i++) {
            // Consumed entries are now "", so every other remaining entry is unknown: each one is
            // printed, logged in English and sets RC_BAD_ARG.
            if (cmdLineArgs[i].length() == 0) {
                continue;
            }
            areEnv.streams().stdout().println(Mri.get("ARE_CORE_00008", cmdLineArgs[i]));
            AreCore.coreLogger.warning(Mri.getEnglish("ARE_CORE_00008", cmdLineArgs[i]));
            valid = false;
            setReturnCode(ExitCodes.RC_BAD_ARG);
        }
        
        return valid ? 0 : ExitCodes.RC_BAD_ARG;
    }
    
	public void run( String[] args ) throws Exception {

        // Set only after startAutoStartServices returns, so the finally block stops services only
        // when that call completed.
        boolean servicesStarted = false;
		RuntimeEnvironment areEnv = areRuntime.environment();
		
    	// Print header messages
    	String areVersion = areRuntime.version().toString();
    	String versionMsg1 = Platform.current().productInfo().getName();
    	String versionMsg2 = Mri.get("ARE_VERSION_STRING_MIXED", areVersion);
        String time = new java.util.Date().toString();
        
        AreCore.coreLogger.info(versionMsg1 + " " + areVersion);
        
    	areEnv.streams().stdout().println(versionMsg1);
        areEnv.streams().stdout().println(versionMsg2);
        areEnv.streams().stdout().println(time);

        // Each header line goes to three places: stdout, the first text report and the first
        // summary report.
        areEnv.firstTextReport().reportPlain(versionMsg1);
        areEnv.firstTextReport().reportPlain(versionMsg2);
        areEnv.firstTextReport().reportPlain(time);
        areEnv.firstSummaryReport().reportPlain(versionMsg1);
        areEnv.firstSummaryReport().reportPlain(versionMsg2);
        areEnv.firstSummaryReport().reportPlain(time);

        areEnv.attributes().put(versionMsg1, areVersion);
        areEnv.attributes().put("verification time", time);

        // Start up the platform specialization
    	Platform.current().onStartup();

        ReportCollector collector = areRuntime.reportCollector();
        collector.setReportStreamMap(areEnv.streams());

        // Create URLs for all jars and capture them within the new manager
        String runtimeElementLocationProperty = System.getProperty("are.element.path");
        // Entries of are.element.path are separated by "::". Entries starting with "jar:" or
        // "file:" (in any case) are used as URLs; other non-empty entries become file URLs.
        // Example: "file:/a.jar::/opt/b.jar" yields file:/a.jar and file:/opt/b.jar.
        String[] elementEntries = runtimeElementLocationProperty.split("::");
        LinkedList elementJars = new LinkedList();
        for (int idx = 0; idx < elementEntries.length; idx++) {
            String oneEntry = elementEntries[idx];
            if (0 != oneEntry.length()) {
                if ( oneEntry.toLowerCase(Locale.US).startsWith("jar:") || oneEntry.toLowerCase(Locale.US).startsWith("file:") ) {
                    elementJars.addLast(new URL(oneEntry));
                } else {
                    elementJars.addLast(new URL("file", "", oneEntry));
                }
            }
        }

        ElementManager elementMgr = areRuntime.elementManager();
        
        // Any exception in this block sets RC_LAUNCH_EXCEPTION only when no code is set yet, so a
        // specific code recorded before a throw, as in checkRequirements, is kept.
        try {
            ////////////////////////////////////////
            // CREATE CONFIGURATION OBJECTS & LOAD
            ////////////////////////////////////////
            // Initialize elements jars
            elementMgr.addJars(elementJars);
            elementMgr.addPluginConfigFiles(pluginConfigFiles);
            elementMgr.addServiceConfigFiles(serviceConfigFiles);
            elementMgr.discover();
    
            if (0 == elementMgr.numberOfElements()) {
                // Finding no elements at all aborts the run with a message that quotes the element
                // path.
                logAndThrowLaunchException("ARE_CORE_00011", runtimeElementLocationProperty);
                
            } else {
                // Output information indicating which templates are being used
                checkAndReportTemplateInfo(elementMgr);
            }

    
            // Initialize the services that need init at startup
            // and start services that need to start
            elementMgr.startAutoStartServices(startServiceArgMap);
            servicesStarted = true;
    
            elementMgr.initAllElements();
    
            // Initialize the application logger
            Logger globalLogger = ServiceUtils.getGlobalServiceLogger();
            // The level is raised to ALL first so that the logger itself accepts the FINE record
            // naming the chosen level, and is then set to that level.
            globalLogger.setLevel(Level.ALL);
            globalLogger.fine("Logging level = " + logLevel);
            globalLogger.setLevel(logLevel);
            appLogger = globalLogger;
            logCommandLineArgs(args);
            logFeatureStatus();
    
            appLogger.info("Console address is " + areEnv.console().getAddress());
            appLogger.info("Console port is " + areEnv.console().getPort());
    
            ////////////////////////////////
            // START SERVICES AND PLUGINS
            ////////////////////////////////
            if (servicesToRun != null) {
                Iterator myIter = servicesToRun.iterator();
                while (myIter.hasNext()) {
                    String serviceName = (String) myIter.next();
                    // An unknown service name throws and ends the whole block; services earlier in
                    // the list have already been configured and started.
                    Service theService = elementMgr.findService(serviceName, false);
                    if (null == theService) {
                        logAndThrowLaunchException("ARE_CORE_00012", serviceName);
                    }
                    configureAndStartService(theService, true);
                }
            }
    
            if (pluginsToRun != null) {
                String serviceToFind = PluginRunnerService.class.getName();
                // The plugin runner is looked up by its class name; it is configured with stdout
                // and the service parameters but is not started here.
                PluginRunnerService  runnerService = (PluginRunnerService) elementMgr.findService(serviceToFind, false);
                if (null == runnerService) {
                    logAndThrowLaunchException("ARE_CORE_00014", serviceToFind);
                }
    
                configureAndStartService(runnerService, false);
                Iterator myIter = pluginsToRun.iterator();
                while (myIter.hasNext()) {
                    String pluginName = (String) myIter.next();
                    Plugin thePlugin = elementMgr.findPlugin( pluginName );
                    if (null == thePlugin) {
                        logAndThrowLaunchException("ARE_CORE_00013", pluginName);
                    }
                    // Plugins run one after another in command-line order, each receiving the same
                    // pluginInputArguments list.
                    runnerService.runPlugin(thePlugin, pluginInputArguments);
                }
            }
        } catch (Exception e) {
			AreCore.coreLogger.exception(e);
			e.printStackTrace();
			if (RC_NOT_YET_SET == getReturnCode()) {
				setReturnCode(ExitCodes.RC_LAUNCH_EXCEPTION);
			}
        } finally {

            /////////////////////////////
            // STOP SERVICES AND PLUGINS
            /////////////////////////////
            try {
                // Every cleanup step has its own try so that one failure cannot skip the later
                // ones: status change, report publishing, stopping services, closing streams, the
                // return code and platform shutdown.
                areEnv.status().stateChange("Finished");
            } catch (Exception e) {
                // Eat this error until there is a logging system...
            }

            try {
                // Statistics are appended to the last summary report before publishing, and
                // publishing happens before closeAll closes the streams the reports write to.
                areEnv.lastSummaryReport().reportPlain (
                    StatisticsReporter.createNewInstance().getContents().toString() );

                areRuntime.reportCollector().addReport(areEnv.lastTextReport());
                areRuntime.reportCollector().addReport(areEnv.lastSummaryReport());
                areRuntime.reportCollector().publish();
            } catch (Exception e) {
                // Eat this error until there is a logging system...
                e.printStackTrace(areEnv.streams().stdout());
            }
            
            try {
                if ( servicesStarted ) {
                    // Cleanly stop all services that are started
                    elementMgr.stopAutoStartServices(stopServiceArgMap);
                }
            } catch (Exception e) {
                // Eat this error until there is a logging system...
            }

            try {
                areEnv.streams().closeAll();
            } catch (Exception e) {
                // Eat this error until there is a logging system...
            }
            
            try {
                // Severity decides the code only when none is set: errors outrank warnings, and
                // warnings outrank info. Example: 0 errors and 3 warnings give
                // RC_HIGHEST_SEVERITY_WARNING.
                if (RC_NOT_YET_SET == getReturnCode()) {
                    if (StatisticsReporter.getTotalErrorCount() != 0) {
                        setReturnCode(ExitCodes.RC_HIGHEST_SEVERITY_ERROR);
                    } else if (StatisticsReporter.getTotalWarningCount() != 0) {
                        setReturnCode(ExitCodes.RC_HIGHEST_SEVERITY_WARNING);
                    } else if (StatisticsReporter.getTotalInfoCount() != 0) {
                        setReturnCode(ExitCodes.RC_HIGHEST_SEVERITY_INFO);
                    } else {
                        setReturnCode(ExitCodes.RC_NO_PROBLEMS_FOUND);
                    }
                }
            } catch (Exception e) {
                // Eat this error until there is a logging system...
            }
            
            try {
                Platform.current().onShutdown();
            } catch (Exception e) {
            }        
        }

	}

	private void logCommandLineArgs(String[] args) {
        // The check skips building per-argument strings when FINE records would be discarded
        // anyway.
        if (appLogger.isLoggable(Level.FINE)) {
            appLogger.fine("Number of command line arguments: " + args.length);
            for (int idx = 0; idx < args.length; idx++) {
                appLogger.fine("    arg[" + idx + "]=" + args[idx]);
            }
        }
    }

    private void logFeatureStatus() {
        if (appLogger.isLoggable(Level.FINEST)) {
            GlobalConfiguration globalConfig = areRuntime.globalConfiguration();
            appLogger.finest("Fix Action Report feature: " +
                globalConfig.isFixActionReportEnabled());
        }
    }

    /**
     * Failures do not propagate: they are logged and printed, and returnCode becomes
     * RC_SERVICE_START_FAILED, overwriting any earlier code, while the caller goes on to the next
     * service or plugin.
     */
    private void configureAndStartService(Service service, boolean startService) {
    
        try {
            ServiceData serviceData = (ServiceData) service.getElementData();
            serviceData.setStandardOut(areRuntime.environment().streams().stdout());
    
            if (serviceInputArguments != null) {
                Iterator i = serviceInputArguments.iterator();
                while (i.hasNext()) {
                    Object parm = i.next();
                    String msg = "Adding parameter to service data: " + parm;
                    appLogger.fine(msg);
                    AreCore.coreLogger.fine(msg);
                    serviceData.addParameter(parm);
                }
            }

            String msg = "Starting service " + service.getCommonName();
            appLogger.fine(msg);
            AreCore.coreLogger.info(msg);
            if (startService) {
                // start receives a new empty list; the startServiceArgMap entries are used only
                // for auto-start services.
                service.start(new ArrayList());
            }
        } catch (Exception e) {
            appLogger.log(Level.INFO, "Caught exception while starting service: " + service.getClass().getName(), e);
            e.printStackTrace(areRuntime.environment().streams().stdout());
            setReturnCode(ExitCodes.RC_SERVICE_START_FAILED);
        }
    }
    
    /**
     * Finds a string value in the array of strings.  The supplied text 
     * must match 'searchArg' (ignoring case).  As soon as this string is found
     * in the input array (args), then the string "" is substituted for
     * the searchArg string (ex: "-outFile" would be replaced with the
     * empty string ""), and for its parameter if one was found.
     * 
     * @param args
     * @param searchArg
     * @param allowNull
     * @return the parameter following searchArg, or null
     */
    private String findAndShiftArgumentWithParam(String[] args, String searchArg, boolean allowNull) {
        // Finds the first case-insensitive match, so "-OUTFILE" matches "-outFile".
        int idx = -1; 
        for (int i = 0; i < args.length; i++) {
            if (args[i].equalsIgnoreCase(searchArg)) {
                idx = i;
                break;
            }
        }
        if (idx == -1) {
            return null;
        }
    
        idx++;
        String param = null;
        // The value counts as missing when the option is last, when the next entry starts with
        // "-", or when the next entry is "" because it was already consumed. Example: ["-outFile",
        // "-zipFile", "z"] fails for -outFile with ARE_CORE_00001. This also means a value that
        // starts with "-" can never be passed.
        if (idx >= args.length || (   (param = args[idx]).startsWith("-") ) || 0 == args[idx].length()  ) {
            if (allowNull) {
                // Resetting param to null keeps the following option from being blanked below.
                param = null;
            } else {
                logAndThrowLaunchException("ARE_CORE_00001", searchArg);
            }
        }
        
        // Blank out the parm by replacing it with an empty string.
        idx--;
        // Example: ["-pluginName", "p1", "-x"] becomes ["", "", "-x"] and "p1" is returned.
        args[idx] = "";
        if (param != null) {
            args[idx + 1] = "";
        }
        return param;
    }

    /**
     * Creates the output file for text output and maps the plain text
     * reporter to it.
     * 
     *  This routine needs to run AFTER the environment() has been initialized.
     */
    private void setOutputWriterToFile() {
        try {
                File outFile = new File(outputFileName);
                // The file is created through the platform file system with UTF-8 before it is
                // opened. Any failure prints ARE_CORE_00002 with a stack trace and throws
                // AreLaunchException, which aborts argument processing.
                Platform.current().fileSystem().createNewFile(outFile, "UTF-8");
                areRuntime.environment().streams().map(
                    PlainTextReporter.class,
                    new PrintWriter(new OutputStreamWriter
                        (new FileOutputStream(outputFileName), 
                         "UTF-8") )
                    );

                // These are the same authority arguments that validateAuthorityToFile applies to
                // the XML and summary files.
                Platform.current().fileSystem().setFileAuthority(outFile, "!@#$%^&*()__ANYUSER__!@#$%^&*()", "NONE");
        } catch (Exception e) {
                AreCore.coreLogger.warning(Mri.getEnglish("ARE_CORE_00002" ) + ": " + outputFileName);
                String msg = Mri.get("ARE_CORE_00002", outputFileName);
                areRuntime.environment().streams().stdout().println(msg);
                e.printStackTrace(areRuntime.environment().streams().stdout());
                throw new AreLaunchException(msg, e);
        }
    } // End of SetOutputWriterToFile()

    /**
     * Creates the file and sets its authority without catching anything, so the callers wrap any
     * exception as ARE_CORE_00004 or ARE_CORE_00005.
     */
    private void validateAuthorityToFile(String fileName) {
        File theFile = new File(fileName);
        Platform.current().fileSystem().createNewFile(theFile, "UTF-8");

        Platform.current().fileSystem().setFileAuthority (theFile, "!@#$%^&*()__ANYUSER__!@#$%^&*()", "NONE");
    }

    /**
     * Only the last path component is examined; its suffix is compared in lower case and the
     * parent directory is kept as it is. Without the suffix, newPostfix is appended, so "run.log"
     * becomes "run.log.xml".
     */
    private static String replaceFileNamePostfix (String fileName, String oldPostfix, String newPostfix) {
        
        File f = new File(fileName);
        String shortName = f.getName();
        if (shortName.toLowerCase().endsWith(oldPostfix)) {
            shortName = shortName.substring(0, shortName.length() - oldPostfix.length());
        }
        shortName = shortName + newPostfix;

        String result;
        if (f.getParent() == null) {
            result = shortName;
        } else {
            // A parent that already ends in a separator, such as "/" for "/run.txt", is joined
            // without adding another one, giving "/run.xml".
            if (f.getParent().endsWith(File.separator)) {
                result = f.getParent() + shortName;
            } else {
                result = f.getParent() + File.separatorChar + shortName;
            }
        }
        return result;
    }

    private void logAndThrowLaunchException(String msgId) {
        logAndThrowLaunchException(msgId, null);
    }
    
    /**
     * Prints the localized message to stdout, logs the English text as severe and always throws,
     * so callers rely on this throw to skip the code that follows a failed check.
     */
    private void logAndThrowLaunchException(String msgId, Object arg) {
        String msg;
        if (null == arg) {
            msg = Mri.get(msgId);
        } else {
            msg = Mri.get(msgId, new Object[] {arg});
        }
        areRuntime.environment().streams().stdout().println(msg);
        AreLaunchException ex = new AreLaunchException(msg);

        msg = Mri.getEnglish(msgId, new Object[] {arg});
        AreCore.coreLogger.severe(msg);
        throw ex;
    }
    
    /**
     * @throws AreLaunchException
     */
    private void logAndThrowLaunchException(String msgId, Object arg, Exception origEx) {
        // Like the two-argument form, but it also prints the original stack trace and chains the
        // original exception as the cause of the thrown AreLaunchException.
        String msg = Mri.get(msgId, new Object[] {arg});
        areRuntime.environment().streams().stdout().println(msg);
        origEx.printStackTrace(areRuntime.environment().streams().stdout());
        AreLaunchException ex = new AreLaunchException(msg, origEx);

        msg = Mri.getEnglish(msgId, new Object[] {arg});
        AreCore.coreLogger.log(Level.SEVERE, msg, ex);
        throw ex;
    }

    /**
     * Reports each template jar and checks its requirements; the first failed check throws and
     * ends the loop. Null keys and the product's own jar are skipped, and the key is lower-cased
     * with Locale.US both for display and for the product-jar test.
     */
    private void checkAndReportTemplateInfo(ElementManager elementMgr) {
		RuntimeEnvironment areEnv = areRuntime.environment();
		
		Map allTemplateInfo = elementMgr.getAllTemplateInfo();
        
        String allTemplates = "";
        
        Iterator i = allTemplateInfo.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry)i.next();
            String fileName = (String) entry.getKey();
            if (null == fileName) {
                continue;
            }
            fileName = fileName.toLowerCase(Locale.US);
            if ( Platform.current().productInfo().isProductJar(new File(fileName))) {
                continue;  // This is the product's own jar, don't report on it
            }
            TemplateConfig templateConfig = (TemplateConfig) entry.getValue();
            
            String templateInfo = fileName;
            String versionString = templateConfig.getVersionString();
            if (versionString == null) {
                versionString = "UNSPECIFIED VERSION";
            }
            
            // Example: "lib/ext.jar" with no version gives "lib/ext.jar (UNSPECIFIED VERSION)",
            // which is added to allTemplates with a trailing "; ".
            templateInfo = templateInfo + " (" + versionString + ')';
            
            allTemplates = allTemplates +  templateInfo + "; ";
            String msg = "Using template: " + templateInfo;
            areEnv.streams().stdout().println(msg);
            areEnv.firstTextReport().reportPlain(msg);
            areEnv.firstSummaryReport().reportPlain(msg);

            checkRequirements(templateConfig);
        }
        areEnv.attributes().put("Runtime element jars", allTemplates);
        
        // The count is taken from elementMgr.numberOfElements, so it also includes elements from
        // the skipped product jar and from entries with null names.
        String msg = "Number of runtime elements: " + elementMgr.numberOfElements();
        AreCore.coreLogger.info(msg);
        areEnv.streams().stdout().println(msg);
        areEnv.firstTextReport().reportPlain(msg);
        areEnv.firstSummaryReport().reportPlain(msg);

        areEnv.attributes().put("Number of runtime elements",
            Integer.toString(elementMgr.numberOfElements()));
    }

    /**
     * @throws AreLaunchException
     */
    private void checkRequirements(TemplateConfig templateConfig) {
        // Check template <requires> completed successfully
        String reqVersion = templateConfig.getRequiredAreCoreVersion();
        if (reqVersion != null) {
            Version req = Version.parse(reqVersion);
            Version current = AreCore.get().version();
            // The check fails when the running core version is older than the version parsed from
            // the template.
            if (! current.isEqualOrNewerThan(req)) {
                setReturnCode(ExitCodes.RC_CORE_SOFTWARE_REQUIREMENT_NOT_MET);
                AreCore.coreLogger.severe("A newer version of the ARE Core is required. Required version: " + req + 
                    ", current version: " + current);
                logAndThrowLaunchException("ARE_CORE_00015", reqVersion);
            } else {
                AreCore.coreLogger.fine("Version of ARE Core is sufficient. Required version: " + req + 
                    ", current version: " + current);
            }
        } else {
            AreCore.coreLogger.fine("No minimum required ARE Core version specified by the template");
        }

        // Check product <requires> completed successfully
        if ( ! Platform.current().productInfo().checkProductRequirements(AreCore.coreLogger)) {
            setReturnCode(ExitCodes.RC_PLATFORM_SOFTWARE_REQUIREMENT_NOT_MET);
            logAndThrowLaunchException("ARE_CORE_00016");
        }
    }
    
    /**
     * Converts the string of input parameters into a LIST of objects
     * 
     * @param inputParameterString parameters separated by "::"
     * @return list of the parameters, list parameters parsed
     */
    private List processInputArguments(String inputParameterString) {
        // Splits on "::" and keeps the order. Each piece becomes a ListParameter.parse result when
        // ListParameter.isList accepts it, and stays a plain String otherwise. Trailing empty
        // pieces are dropped by split, so "a::b::" yields two entries.
        String[] inputArgs = inputParameterString.split("::");
        ArrayList returnList = new ArrayList(inputArgs.length);
        for (int idx = 0; idx < inputArgs.length; idx++) {
            String oneArg = inputArgs[idx];
            if ( ListParameter.isList(oneArg) ) {
                returnList.add(ListParameter.parse(oneArg));  // will be part of final list
            } else {
                returnList.add(oneArg);  // will be part of final list
            }
        }
        return returnList;
    }

    private void addParameterToService(String serviceName, String param) {
        // The list for a service is created on first use; duplicate parameters are kept, and the
        // lists are keyed by service class name.
        ArrayList argList = (ArrayList) startServiceArgMap.get(serviceName);
        if (null == argList) {
            argList = new ArrayList();
            startServiceArgMap.put(serviceName, argList);
        }
        argList.add(param);
    }
 }
