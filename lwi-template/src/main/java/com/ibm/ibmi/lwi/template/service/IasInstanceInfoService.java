package com.ibm.ibmi.lwi.template.service;

import com.ibm.are.common.GenericAreException;
import com.ibm.are.common.Utils;
import com.ibm.are.common.Version;
import com.ibm.are.platform.impl.IBMi;
import com.ibm.are.service.AutoStartSingletonService;
import com.ibm.are.service.BaseSingletonService;
import com.ibm.ibmi.lwi.template.common.IasUtils;
import com.ibm.ibmi.lwi.template.common.JREUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Auto-started singleton that resolves, once in startImpl, the instance name, roots, runtime user
 * profile, JRE code and properties that other plugins read. Before startImpl runs, or after it
 * fails, the getters may return null or 0.
 */
public class IasInstanceInfoService extends BaseSingletonService implements AutoStartSingletonService {
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5722-DG1, 5761-SS1 " +
			"Copyright IBM Corp. 2008, 2009. All rights reserved. US Government Users Restricted Rights " +
			"- Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	
	protected String instanceName;
	protected String instanceRoot;
	protected String httpRoot;
	protected String lwiRoot;
	protected String runtimeUserProfile;
	protected Properties startupProps;
	protected Properties configProps;
	

	protected int javaVersion;

	
	protected void startImpl(List startArgs) {
		// Cleared first so that a failed start leaves no config properties from an earlier start
		// behind.
		this.configProps = null;
		Logger appLogger = Utils.getGlobalServiceLogger();
		
		//Get the instance name, which should have been specified as a system property
		this.instanceName = System.getProperty("ias.instance.name");
		// The instance name comes only from the ias.instance.name system property. Without it the
		// service cannot start.
		if (this.instanceName == null) {
			String msg = "Please specify the instance name using the ias.instance.name property";
			appLogger.severe(msg);
			throw new GenericAreException(msg);
		}
		
		//Based on the instance name, go get the instance's root directory
		if (IasUtils.isAdminInstance(this.instanceName)) {
			this.instanceRoot = IasUtils.mapAdminInstanceNameToRootDir(this.instanceName);
		}
		else {
			this.instanceRoot = IasUtils.mapUserInstanceNameToRootDir(this.instanceName, appLogger);
		}
		if (this.instanceRoot == null) {
			String msg = new StringBuffer("Unable to map instance name (").append(this.instanceName).append(") to an instance root").toString();
			appLogger.severe(msg);
			throw new GenericAreException(msg);
		}
		// A trailing slash is required because relative paths such as
		// "conf/i5OSStartup.properties" are appended directly.
		this.instanceRoot = Utils.ensureEndsWithSlash(this.instanceRoot);
		
		//Read i5OSStartup.properties to get more information
		String propFileName = new StringBuffer(String.valueOf(this.instanceRoot)).append("conf/i5OSStartup.properties").toString();
		// loadProperties either returns a Properties object or throws, so a missing
		// i5OSStartup.properties aborts the start.
		this.startupProps = loadProperties(propFileName, appLogger);
		if (this.startupProps != null) {
			//LWI Root is specified in i5OSStartup.properties
			this.lwiRoot = Utils.ensureEndsWithSlash(this.startupProps.getProperty("engine.workingDir"));
			//Get Http Root
			if ( IasUtils.isAdminInstance(this.instanceName) ) {
				//For the Admin instance, the HTTP root is the same as the instance root
				this.httpRoot = this.instanceRoot;
			}
			else {
				//For a user instance, the HTTP root is specified in i5OSStartup.properties
				this.httpRoot = Utils.ensureEndsWithSlash(this.startupProps.getProperty("engine.apache.serverroot"));
			}
		}
		else {
			this.httpRoot = null;
			this.lwiRoot = null;
		}
		
		// Retrieve the User Profile owner of the IAS instance 
		if (IasUtils.isAdminInstance(getInstanceName())){
			// QWEBADMIN is used only when the OS is V7R1 or later and the root is an Admin4 root.
			if (IBMi.get().isV7R1OrHigher() && IasUtils.isAdmin4InstanceRoot(this.getInstanceRoot()))
				this.runtimeUserProfile = "QWEBADMIN";
			else
				this.runtimeUserProfile = IasUtils.getDefaultLwiRuntimeProfile();
		}
		else{
			// The startup properties are always loaded by this point, because loadProperties
			// throws instead of returning null.
			this.runtimeUserProfile = this.getStartupProperties().getProperty("startup.lwiAssignUserID");
			if (runtimeUserProfile == null) {
				this.runtimeUserProfile = IasUtils.getDefaultLwiRuntimeProfile(); //make sure we have a valid profile name
			}
		}
		
		//Determine the JRE version
		this.determineIasInstanceJRE(appLogger);
		
		//Read the config.properties file to get more information
		propFileName = new StringBuffer(String.valueOf(this.lwiRoot)).append("conf/overrides/config.properties").toString();
		configProps = loadProperties(propFileName, appLogger);
	}
	
	
	protected void stopImpl(List stopArgs) {
	}

	
	public String getCommonName() {
		return "IAS Instance Info Service";
	}

	
	public String getDescription() {
		return "Provides information needed by many different plugins about the integrated Web " +
				" application server we are health checking.";
	}

	
	public Version getVersion() {
		return new Version(1,0);
	}

	
	/** Returns the httpRoot.
	 * @return String
	 */
	public String getHttpRoot() {
		return httpRoot;
	}

	
	/** Set the httpRoot.
	 * @param httpRoot The httpRoot to set
	 */
	public void setHttpRoot(String httpRoot) {
		this.httpRoot = httpRoot;
	}

	
	/** Returns the instanceName.
	 * @return String
	 */
	public String getInstanceName() {
		return instanceName;
	}

	
	/** Set the instanceName.
	 * @param instanceName The instanceName to set
	 */
	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}

	
	/** Returns the instanceRoot.
	 * @return String
	 */
	public String getInstanceRoot() {
		return instanceRoot;
	}

	
	/** Set the instanceRoot.
	 * @param instanceRoot The instanceRoot to set
	 */
	public void setInstanceRoot(String instanceRoot) {
		this.instanceRoot = instanceRoot;
	}

	
	/** Returns the lwiRoot.
	 * @return String
	 */
	public String getLwiRoot() {
		return lwiRoot;
	}

	
	/** Set the lwiRoot.
	 * @param lwiRoot The lwiRoot to set
	 */
	public void setLwiRoot(String lwiRoot) {
		this.lwiRoot = lwiRoot;
	}

	
	/** Returns the startupProps.
	 * @return Properties
	 */
	public Properties getStartupProperties() {
		return startupProps;
	}

	
	/** Set the startupProps.
	 * @param startupProps The startupProps to set
	 */
	public void setStartupProperties(Properties startupProps) {
		this.startupProps = startupProps;
	}

	
	/** Return the runtime user profile.
	 * In case of Admin instance
	 *   - QWEBADMIN if OS V7R1 or higher and an Admin4 instance root
	 *   - Default LWI runtime user profile otherwise
	 * In case of User instance
	 *   - Configured runtime user profile if any
	 *   - Default LWI runtime user profile otherwise
	 * @return String
	 */
	public String getRuntimeUserProfile() {
		return runtimeUserProfile;
	}
	

	/** Return the JRE (Java Runtime Environment) value used by the IAS instance runtime.
	 * @return int
	 * 		11 (classic JDK 1.4)
	 * 		12 (J2SE 5.0 32-bit)
	 * 		13 (J2SE 6 32-bit)
	 */
	public int getJRE() {
		return this.javaVersion;
	}
	
	
	/** Return the Java Home.
	 * @return String The Java 'home' directory used by the instance runtime.
	 * Possible values are :
	 * 		/QIBM/ProdData/Java400/jdk14
	 * 		/QOpenSys/QIBM/ProdData/JavaVM/jdk50/32bit
	 * 		/QOpenSys/QIBM/ProdData/JavaVM/jdk60/32bit
	 * In case of error, null is returned.  
	 */
	public String getJavaHome() {
		// Uses the same codes as JavaSecurityConfigChecker. Any other code, including 0 before
		// start, yields null.
		String javaHome = null;
		switch (javaVersion) {
			case JREUtil.JAVA_CLASSIC_14: // classic JDK 1.4
				javaHome = "/QIBM/ProdData/Java400/jdk14";
				break;
			case JREUtil.JAVA_J2SE_50_32BIT: // J2SE 5.0 (32-bit)
				javaHome = "/QOpenSys/QIBM/ProdData/JavaVM/jdk50/32bit";
				break;
			case JREUtil.JAVA_J2SE_60_32BIT: // J2SE 6 (32-bit)
				javaHome = "/QOpenSys/QIBM/ProdData/JavaVM/jdk60/32bit";
				break;
		}
		return javaHome;
	}
	

	/**
	 * Needs configProps set by startImpl. A missing or empty value gives -1, and a non-numeric
	 * value throws NumberFormatException. The two port getters below follow the same rules.
	 */
	public int getIasHttpAdminPort() {
		String portValue = this.configProps.getProperty("com.ibm.lwi.admin.http.port");
		if ((portValue == null) || (portValue.length() == 0)) {
			return -1;
		}
		else {
			return Integer.parseInt(portValue, 10);
		}
	}


	public int getIasWebContainerSslPort() {
		String portValue = this.configProps.getProperty("com.ibm.pvc.webcontainer.port.secure");
		if ((portValue == null) || (portValue.length() == 0)) {
			return -1;
		}
		else {
			return Integer.parseInt(portValue, 10);
		}
	}


	public int getIasWebContainerPort() {
		String portValue = this.configProps.getProperty("com.ibm.pvc.webcontainer.port");
		if ((portValue == null) || (portValue.length() == 0)) {
			return -1;
		}
		else {
			return Integer.parseInt(portValue, 10);
		}
	}

	
	//Helper to load properties file into a properties object
	protected Properties loadProperties(String propFileName, Logger appLogger) {
		Properties props = new Properties();
		FileInputStream fis = null;
		//Get the properties file
		try {
			appLogger.finer(new StringBuffer("Loading property file ").append(propFileName).toString());
			fis = new FileInputStream(propFileName);
			props.load(fis);
		}
		catch (Exception e) {
			appLogger.log(Level.WARNING, new StringBuffer("Unable to load ").append(propFileName).toString(), e);
			throw new GenericAreException(new StringBuffer("Exception while loading property file ").append(propFileName).toString());
		}
		finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ex) {
					//ignore!
				}
			}
		}
		
		// Only keys are logged, never values.
		if (appLogger.isLoggable(Level.FINEST)) {
			appLogger.finest("Start of property file contents");
			Iterator myIter = props.keySet().iterator();
			while (myIter.hasNext()) {
				appLogger.finest(myIter.next().toString());
			}
			appLogger.finest("End of property file contents");
		}
		return props;
	}


	/* Determine the JRE (Java Runtime Environment) used by the IAS instance.
	 * The determined value is stored within this.javaVersion.
	 * 
	 * Implementation Notes:
	 * 
	 * For the WebAdmin instance, the following order is used to detect the installed Java options :
	 * 1) If J2SE 6 (32-bit) is installed, J2SE 6 (32-bit) is used.
	 * 2) Else, if J2SE 5.0 (32-bit) is installed, J2SE 5.0 (32-bit) is used.
	 * 3) Else, the classic JDK 1.4 is used (J2SE 5.0 (32-bit) on V6R1 or higher).
	 * 
	 * For user instance (any version), J2SE 5.0 (32-bit) is always used.
	 */
	private void determineIasInstanceJRE(Logger appLogger) {
		// User instances always get code 12, without checking what is installed. For the admin
		// instance the order of preference is 13, then 12, then 11.
		if (!IasUtils.isAdminInstance(this.getInstanceName())) {
			//For user instance, J2SE 5.0 (32-bit) is always used, whatever the OS version level.
			this.javaVersion = JREUtil.JAVA_J2SE_50_32BIT;
		}
		else {
			//We have the Admin Instance
			if (JREUtil.isJavaOptionInstalled(JREUtil.JAVA_J2SE_60_32BIT)) {
				//J2SE 6 (32-bit) is installed
				this.javaVersion = JREUtil.JAVA_J2SE_60_32BIT;
			}
			else if (JREUtil.isJavaOptionInstalled(JREUtil.JAVA_J2SE_50_32BIT)) {
				//J2SE 5.0 (32-bit) is installed
				this.javaVersion = JREUtil.JAVA_J2SE_50_32BIT;
			}
			else {
				// Fall back to the classic JDK 1.4
				this.javaVersion = JREUtil.JAVA_CLASSIC_14;
				// On V6R1 or later, code 11 is replaced by 12, so 11 is returned only on earlier
				// releases.
				if (IBMi.get().isV6R1OrHigher()) {
					// On V6R1 or higher, fall back to J2SE 5.0 (32-bit) instead
					appLogger.severe("Neither J2SE 6 or J2SE 5.0 (32-bit) are installed - unable to determine JRE");
					this.javaVersion = JREUtil.JAVA_J2SE_50_32BIT;
				}
			}
		}
	}
}
