/*
 * Checks that the login configuration file named in the java.security file of the instance's JRE
 * exists as a regular file. init looks up IasInstanceInfoService, and runImpl then calls
 * checkLoginConfigUrl. That method asks getLoginConfFilePath for the path, which picks the
 * java.security file from the JRE code, loads it as Properties and takes whichever login key is
 * set. normalizePath then strips a file: prefix and resolves ${user.home} and ${java.home} through
 * the service. init must run before runImpl, because only init sets iasInfo.
 */
package com.ibm.ibmi.lwi.template.plugin;

import com.ibm.are.common.Version;
import com.ibm.are.core.AreCore;
import com.ibm.are.core.ElementManager;
import com.ibm.are.platform.impl.IBMi;
import com.ibm.are.plugin.BasePlugin;
import com.ibm.are.plugin.ResultInfo;
import com.ibm.as400.access.User;
import com.ibm.ibmi.lwi.template.common.JREUtil;
import com.ibm.ibmi.lwi.template.service.IasInstanceInfoService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

public class JavaSecurityConfigChecker extends BasePlugin {
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5722-DG1, 5761-SS1 " +
			"Copyright IBM Corp. 2009, 2009. All rights reserved. US Government Users Restricted Rights " +
			"- Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	
	private final static String JAVA_SECURITY_FILE_CLASSIC_14 = "/QIBM/ProdData/Java400/jdk14/lib/security/java.security";
	private final static String JAVA_SECURITY_FILE_J2SE_50_32BIT = "/QOpenSys/QIBM/ProdData/JavaVM/jdk50/32bit/jre/lib/security/java.security";
	private final static String JAVA_SECURITY_FILE_J2SE_60_32BIT = "/QOpenSys/QIBM/ProdData/JavaVM/jdk60/32bit/jre/lib/security/java.security";
	
	private final static String KEY_1 = "login.config.url";
	private final static String KEY_2 = "login.config.url.1";

	/**
	 * Set only by init; every path lookup below calls through it, so it must be set before a run.
	 */
	protected IasInstanceInfoService iasInfo;

	
	protected Version initPluginVersion() {
		return new Version(1,1,0);
	}
	
	
	public String getCommonName() {
		return "Java Security Configuration Checker";
	}

	
	public String getDescription() {
		return "Checks the java.security configuration file for the JRE used by the IAS instance";
	}
	
	
	public void init(List initArgs) {
		super.init(initArgs);
		ElementManager elementMgr = AreCore.get().elementManager();        
		// The service is looked up by its class name, and the result is cast.
		iasInfo = (IasInstanceInfoService)elementMgr.findService(IasInstanceInfoService.class.getName() );
	}
		
	
	protected ResultInfo runImpl() {
		try {
			// Starting at true and AND-ing each check lets more checks be added, so that any
			// single failure fails the run.
			boolean success = true; //assume success
			success &= checkLoginConfigUrl();
			return new ResultInfo(success);
		}
		catch (Exception e) {
			// Any exception thrown by the checks is logged and reported here, and the run returns
			// a failed result instead of propagating it.
			log.log(Level.SEVERE, e.getMessage(), e);
			this.reportError(new StringBuffer("Error while trying to verify Java security file: ").append(e.getMessage()).toString());
			return new ResultInfo(false);
		}
	}
	
	/**
	 * 
	 * @return boolean 	false if there is a problem { the file referred to by login.config.url / login.config.url.1
	 * 					does not exist, or its path can not be determined }
	 * 					true if all ok or can not explicitly determine status 
	 */
	private boolean checkLoginConfigUrl() {
		boolean success = false;
		// This one-element array is an output parameter, so the boolean return can stay free to
		// signal a lookup failure; a null in it with a true return means no key was present.
		String path[] = new String[1];
		
		reportStep("Checking property " + KEY_1 + "/" + KEY_2 + " in java.security file.");

		// On a false return, success stays false; getLoginConfFilePath has already reported the
		// cause.
		if (getLoginConfFilePath(path)) {
			String loginConfFilePath = path[0];
			if (loginConfFilePath == null) {
				success = true; //assume success because we can't definitively determine there is a problem
			}
			else {
				File f = new File(loginConfFilePath);
				// The path must name an existing regular file, so a directory at that path also
				// fails the check.
				if (f.exists() && f.isFile()) {
					reportStep(new StringBuffer("OK: File ").append(loginConfFilePath).append(" exists.").toString());
					success = true;
				}
				else {
					// This is reported only as a warning, but the method still returns false.
					reportWarning(new StringBuffer("File ").append(loginConfFilePath).append(" does not exist.").toString());
				}
			}
		}
		
		return success;
		
	}
	
	
	/**
	 * 
	 * @return true if no errors finding path, path may be null, ie no login.config.url entry exists
	 */
	private boolean getLoginConfFilePath(String[] path) {
		// The slot is cleared first, so the caller never sees a value left over from an earlier
		// use of the array.
		path[0] = null;
		String fileName;
		reportStep("Retrieving path to java.securty file");
		fileName = getJavaSecurityFilePath();
		// This is null when the instance's JRE code matches none of the three known JREs.
		if(fileName==null){
			reportError("Java version can not be identified.");
			return false;
		}
		reportStepDetail(new StringBuffer("Using java.security file: ").append(fileName).toString());
		Properties prop = new Properties();
		FileInputStream fis = null;
    	try {
			reportStep(new StringBuffer("Reading content of ").append(fileName).toString());
			fis = new FileInputStream(fileName);
	    	prop.load(fis);
		}
		catch (FileNotFoundException e) {
			reportError(new StringBuffer("Java.security file does not exists: ").append(fileName).toString());
			return false;
		} 
		catch (IOException e) {
			reportError(new StringBuffer("Error loading file: [").append(fileName).append("], exception=").append(e).toString());
			return false;
		}
		finally {
			// The stream is closed on every exit path, including the early returns in the catch
			// blocks.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ex) {
					//ignore!
				}
			}
		}
		
		String value1 = prop.getProperty(KEY_1);
		String value2 = prop.getProperty(KEY_2);
		String value;
		// When both keys are set, the choice is ambiguous, so the lookup fails instead of picking
		// one of them.
		if (value1 != null) {
			if (value2 != null) {
				reportError(new StringBuffer("Both " + KEY_1 + " and " + KEY_2 + " exists in java.security file.").toString());
				return false;
			}
			value = value1;
		}
		else if (value2 != null) {
			value = value2;
		}
		else {
			reportStep("OK: login.config.url or login.config.url.1 do not exist in java.security file.");
			return true;
		}
		
		reportStepDetail(new StringBuffer("login.config.url found in java.security: [").append(value).append("]").toString());
				
		// normalizePath returns null only when a variable can't be resolved, and it has already
		// reported why.
		String loginConfFilePath = normalizePath(value);
		if (loginConfFilePath == null) {
			return false;
		}
		path[0] = loginConfFilePath;
		return true;
	}
	
	
	/**
	 * 
	 * @param path
	 * @return the path without the file: prefix and with ${user.home} and ${java.home} resolved,
	 * 			or null if a variable can not be resolved
	 */
	private String normalizePath(String path) {
		// Checking that the length is greater than 5 leaves a bare "file:" untouched. The prefix
		// test ignores case, so "FILE:/a/jaas.conf" becomes "/a/jaas.conf".
		if (path.length() > 5) {
			String s = path.substring(0, 5).toLowerCase(); 
			if (s.equals("file:")) {
				path = path.substring(5);
			}
		}

		String varName = "${user.home}";
		// Only the first occurrence of each variable is replaced.
		int i = path.indexOf(varName);
		if (i >= 0) {
			//we need to get the user profile's home directory!
			String userHome = null;
			try {
				// The home directory is read from the IAS runtime user profile on the system. Any
				// exception is logged and leaves userHome null, which is then reported below.
				User user = new User(IBMi.getAS400(), iasInfo.getRuntimeUserProfile());
				userHome = user.getHomeDirectory();
			}
			catch (Exception e) {
				log.log(Level.SEVERE, e.getMessage(), e);
			}
			if (userHome == null) {
				reportError(new StringBuffer("Failed retrieving user home directory for IAS runtime user: [").append(iasInfo.getRuntimeUserProfile()).append("]").toString());
				return null;
			}
			// Example: "${user.home}/jaas.conf" with home "/home/WEBUSR" becomes
			// "/home/WEBUSR/jaas.conf".
			path = new StringBuffer(String.valueOf(path.substring(0, i))).append(userHome).append(path.substring(i + varName.length(), path.length())).toString();
		}

		varName = "${java.home}";
		i = path.indexOf(varName);
		if (i >= 0) {
			//we need to get the java.home of the IAS server!
			String javaHome = iasInfo.getJavaHome();
			if (javaHome == null) {
				reportError("Failed retrieving java home for IAS server.");
				return null;
			}
			path = new StringBuffer(String.valueOf(path.substring(0, i))).append(javaHome).append(path.substring(i + varName.length(), path.length())).toString();
		}
		
		return path;
	}
	
	
	/**
	 * 
	 * @return full path to the java.security file to be read
	 */
	private String getJavaSecurityFilePath() {
		// Each known JRE code maps to a fixed java.security path, and any other code falls through
		// to null.
		switch (iasInfo.getJRE()) {
			case JREUtil.JAVA_CLASSIC_14: // classic JDK 1.4
				return JAVA_SECURITY_FILE_CLASSIC_14;
			case JREUtil.JAVA_J2SE_50_32BIT: // J2SE 5.0 (32-bit)
				return JAVA_SECURITY_FILE_J2SE_50_32BIT;
			case JREUtil.JAVA_J2SE_60_32BIT: // J2SE 6 (32-bit)
				return JAVA_SECURITY_FILE_J2SE_60_32BIT;
		}
		return null;
	}	
}
