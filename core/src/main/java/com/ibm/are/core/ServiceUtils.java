package com.ibm.are.core;

import com.ibm.are.common.VirtualZipFile;
import com.ibm.are.service.LoggingService;
import com.ibm.are.service.ResourceCollectorService;
import com.ibm.are.service.Service;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * This class is a utility class to reference and extract information from the services.
 * It is for the convenience of developers in obtaining the global logger, zip file etc.
 * 
 *
 */
public class ServiceUtils {

	public static final String COPYRIGHT = "Licensed Materials - Property of Acme Software, 5770-SS1 Copyright Acme Software 2011, 2011. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Software.";

	/**
	 * This method will obtain a reference to the global logger and return it.
	 * 
	 * @return global logger
	 */
	public static Logger getGlobalServiceLogger(){
		ElementManager elementMgr = AreCore.get().elementManager();
		// The service is looked up by its class name as a string.
		Service loggingService = elementMgr.findService("com.ibm.are.service.LoggingService");
		if (loggingService != null){
			LoggingService logService = (LoggingService)loggingService;
			return logService.getGlobalLogger();
		}else{
			// Logger.getLogger returns the same named logger on every call. The level is forced to
			// OFF each time, so this fallback never emits output.
			Logger globalLogger = Logger.getLogger("__are.dummyLogger");			
			globalLogger.setLevel(Level.OFF);  // Disable any logging for this pseudo-logger
			return globalLogger;
		}
	}

	/** Cached class of the resource collector service, loaded on first use */
	static Class resourceCollectorServiceClass;

	/**
	 * This method will obtain a reference to the global collector zip file and return it.
	 * 
	 * @return global collector zip file
	 */
	public static VirtualZipFile getGlobalCollectorZip(){
		ElementManager elementMgr = AreCore.get().elementManager();
		// The Class is loaded on first use and kept in a static field. Two threads racing here
		// both resolve to the same Class.
		ResourceCollectorService zipService = (ResourceCollectorService)elementMgr.findService((resourceCollectorServiceClass!=null?resourceCollectorServiceClass:(resourceCollectorServiceClass=classForName("com.ibm.are.service.ResourceCollectorService"))).getName());
		// Null when no resource collector service is registered.
		return zipService==null?null:zipService.getZipFile();
	}

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			// ClassNotFoundException becomes an unchecked error with the original cause, so
			// callers need no throws clause.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

}
