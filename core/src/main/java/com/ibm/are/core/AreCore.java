package com.ibm.are.core;

import com.ibm.are.common.Version;
import com.ibm.are.xml.Translator;

/**
 * Static fields initialize in textual order: coreLogger first, then the singleton, then the
 * Translator block. Anything the constructor uses must be declared above singleton or it is still
 * null, and the translator is not yet initialized while the singleton is built.
 */
public final class AreCore {
	
	/**
	 * Return the singleton instance of the core.
	 * @return the singleton AreCore instance
	 */
	public static AreCore get() {
		return singleton;
	}
	
	/** 
	 * Logger shared by the core classes.
	 */
	static CoreLogger coreLogger = new CoreLogger();

	/**
	 * Singleton for this class
	 */
	private static final AreCore singleton = new AreCore();
	
	static {
		/* Initialize the translator. */
		Translator.initialize();
	}

	/**
	 * Return the version of the core runtime.
	 * @return a copy of the runtime version
	 */
	public Version version() {
		// Builds a new Version on every call from the runtime version fixed when the singleton was
		// created.
		return new Version(runtimeVersion);
	}
	
	private Version runtimeVersion = new Version(
			VersionInfo.getMajorCoreVersion(), 
			VersionInfo.getMinorCoreVersion(), 
			VersionInfo.getRevisionCoreVersion()
		);

		
	/**
	 * Get the manager of elements for this runtime.
	 * @return the element manager
	 */
	public ElementManager elementManager() {
		return elementManager;
	}
	private ElementManager elementManager = new ElementManager();

	/**
	 * Get the manager of runtime environment
	 * @return the runtime environment
	 */
	public RuntimeEnvironment environment() {
		return runtimeEnvironment;
	}
	private RuntimeEnvironment runtimeEnvironment;
	
	/**
	 * Get the manager of runtime configuration data
	 * @return the global configuration
	 */
	public GlobalConfiguration globalConfiguration() {
		return globalConfiguration;
	}
	private GlobalConfiguration globalConfiguration = new GlobalConfiguration();

	/**
	 * Get the report collector
	 * @return the report collector
	 */
	public ReportCollector reportCollector() {
		return reportCollector;
	}
	private ReportCollector reportCollector = new ReportCollector(); 

	/**
	 * Field initializers run before this body, so reportCollector already exists when it is handed
	 * over; runtimeEnvironment stays null until here.
	 */
	private AreCore() {
		runtimeEnvironment = new RuntimeEnvironment(reportCollector);
	}
	
	public static final String COPYRIGHT = "Licensed Materials - " +
		"Property of Northwind Labs, 5722-SS1, 5761-SS1, 5770-SS1 " +
		"Copyright Northwind Labs 2009, 2010. " +
		"All rights reserved. " +
		"US Government Users Restricted Rights - " +
		"Use, duplication or disclosure restricted " +
		"by GSA ADP Schedule Contract with Northwind Labs.";
	
    public static final String ARE_PRODUCT_NAME = "Northwind Labs Application Runtime Expert";

}
