/*
 * Runs the instance's lwiplugin.sh -status script on a worker thread and reports OSGi bundle
 * status for an IAS server. init must be called first, because it stores the
 * IasInstanceInfoService in a static field that both runImpl and the worker read. runImpl starts a
 * ChildThread and waits up to five minutes for it. For a user instance it then prints the captured
 * stdout lines. For an admin instance it checks each name in the release-specific list from
 * getRequiredBundleList against the third colon-separated field of those lines, reporting missing
 * bundles as errors while still returning a successful ResultInfo.
 */
package com.ibm.ibmi.lwi.template.plugin;

import com.ibm.are.common.CommandRunner;
import com.ibm.are.common.StringList;
import com.ibm.are.common.Utils;
import com.ibm.are.common.Version;
import com.ibm.are.core.AreCore;
import com.ibm.are.core.ElementManager;
import com.ibm.are.platform.impl.IBMi;
import com.ibm.are.plugin.BasePlugin;
import com.ibm.are.plugin.ResultInfo;
import com.ibm.ibmi.lwi.template.common.IasUtils;
import com.ibm.ibmi.lwi.template.service.IasInstanceInfoService;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

public class IasBundleStatusChecker extends BasePlugin {
	
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5722-DG1, 5761-SS1 Copyright Example Corp. 2008, 2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	
	
	/**
	 * Basic inner class to run the lwiplugin.sh script to retrieve the current bundle status information
	 * in a separate thread.
	 */
	public static class ChildThread implements Runnable
	{
		public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5770-SS1 Copyright Example Corp. 2010, 2010. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

		protected BasePlugin parent;
		/**
		 * Holds -1 until run assigns the script's exit code, or -6 if run caught an exception;
		 * runImpl treats any nonzero value as a failed retrieval.
		 */
		protected int returnValue;
		protected StringList cmdStdout;
		protected StringList cmdStderr;
		
		public ChildThread(BasePlugin parent)
		{
			this.parent = parent;
			returnValue = -1;
			cmdStdout = new StringList();
			cmdStderr = new StringList();
			
			return;			
		}
	
		public int getReturnValue()
		{
			return returnValue;
		}
		
		public StringList getStdout()
		{
			return cmdStdout;
		}
		
		public StringList getStderr()
		{
			return cmdStderr;
		}
		
		/**
		 *  This is called as a child thread to execute the lwiplugin.sh script to retrieve the OSGi bundle list.
		 */
		public void run()
		{
			try
			{
				String javaHome;
				String path = "PATH=/usr/bin:.:/QOpenSys/usr/bin";
				// Picks JAVA_HOME by OS release. Before V6R1, jdk50 is used when the Java product
				// option 8 is installed; otherwise jdk14 is used and the admin2 lwi bin directory
				// is appended to PATH. V6R1 uses jdk50, V7R1 and later use jdk60, and any other
				// release falls back to jdk50.
				if (IBMi.get().isPriorToV6R1())
				{
					if (IBMi.get().isProductInstalled(IBMi.get().getJavaProductId(), "8"))
					{
						javaHome = "JAVA_HOME=/QOpenSys/QIBM/ProdData/JavaVM/jdk50/32bit";
					}
					else
					{
						javaHome = "JAVA_HOME=/QIBM/ProdData/Java400/jdk14";
						path = path + ":/QIBM/UserData/OS/OSGi/LWISysInst/admin2/lwi/bin";
					}
				}
				else if (IBMi.get().isV6R1())
				{
					javaHome = "JAVA_HOME=/QOpenSys/QIBM/ProdData/JavaVM/jdk50/32bit";
				}
				else if (IBMi.get().isV7R1OrHigher())
				{
					javaHome = "JAVA_HOME=/QOpenSys/QIBM/ProdData/JavaVM/jdk60/32bit";					
				}
				else
				{
					javaHome = "JAVA_HOME=/QOpenSys/QIBM/ProdData/JavaVM/jdk50/32bit";
				}
				
				String stdioEnv = "QIBM_PASE_DESCRIPTOR_STDIO=T";
				
				// These three strings are the only environment entries handed to CommandRunner, so
				// any variable the script needs must be added here.
				String envVars[] = {javaHome, path, stdioEnv};
								
				// Command to run comes from the LWI root of the instance
				String lwiBaseDir = Utils.ensureEndsWithSlash(iasInfo.getLwiRoot());
				
				// The script's output lines are collected into cmdStdout and cmdStderr, which
				// runImpl reads only after the thread has finished.
				returnValue = new CommandRunner(lwiBaseDir + "bin/lwiplugin.sh -status", envVars, null).run(cmdStdout, cmdStderr, "auto");
				// Both lists are formatted into text only when FINER logging is enabled, so no
				// buffers are built on the normal path.
				if (parent.getLogger().isLoggable(Level.FINER))
				{
					StringWriter strWriter = new StringWriter(2048);
					PrintWriter pw = new PrintWriter(strWriter);
					Utils.printContents(pw, cmdStdout.listIterator(), "stdout", "stdout");
					parent.getLogger().finer("stdout for bundle status child thread" + Utils.lineSep + strWriter.getBuffer().toString());					
					strWriter = new StringWriter(2048);
					pw = new PrintWriter(strWriter);
					Utils.printContents(pw, cmdStderr.listIterator(), "stderr", "stderr");
					parent.getLogger().finer("stderr for bundle status child thread" + Utils.lineSep + strWriter.getBuffer().toString());
				}
			}
			catch (Exception e)
			{
				parent.getLogger().log(Level.WARNING, "Exception retrieving bundle status: " + e.getMessage(), e);
				// -6 separates a Java-side failure from a script exit code; runImpl reports it
				// like any other nonzero return code.
				returnValue = -6;
			}
			
			return;			
		}			
	}	
	
	/**
	 * Lists of bundles that we expect to be present in the various instance types
	 */
	
	protected static final StringList COMMON_REQUIRED_ADMIN_BUNDLES = new StringList("['i5/OS Java Toolbox' 'i5/OS XML support' 'i5/OS JavaMail']");
	/**
	 * Static initializers run in textual order, so this append happens before the later blocks
	 * copy COMMON_REQUIRED_ADMIN_BUNDLES. On V7R1 and later, every list built from it therefore
	 * also requires the startup bundle.
	 */
	static
	{
		if (IBMi.get().isV7R1OrHigher())
		{
			COMMON_REQUIRED_ADMIN_BUNDLES.add("IBM i IAS Startup");
		}
	}
		
	protected static final StringList REQUIRED_V5R4_ADMIN2_BUNDLES;
	static
	{
		REQUIRED_V5R4_ADMIN2_BUNDLES = new StringList("['i5/OS WebAdmin GUI' 'i5/OS WebAdmin GUI AUIML' 'i5/OS WS Admin']");
		// The common entries are merged first so that the following remove can drop JavaMail from
		// the V5R4 list.
		REQUIRED_V5R4_ADMIN2_BUNDLES.addAll(COMMON_REQUIRED_ADMIN_BUNDLES);
		// V5R4 admin instances don't have i5/OS JavaMail
		REQUIRED_V5R4_ADMIN2_BUNDLES.remove("i5/OS JavaMail");
	}
			
	protected static final StringList REQUIRED_V6R1_ADMIN_BUNDLES;
	static
	{
		REQUIRED_V6R1_ADMIN_BUNDLES = new StringList(COMMON_REQUIRED_ADMIN_BUNDLES);
	}
	

	protected static final StringList REQUIRED_V6R1_ADMIN2_BUNDLES;	
	static
	{
		REQUIRED_V6R1_ADMIN2_BUNDLES = new StringList("['com.ibm.i5OS.webnav.SystemiNavigator' 'IBM Abstract User Interface Markup Language (AUIML) Runtime' 'IBM Abstract User Interface Markup Language (AUIML) Runtime Implementation' 'com.ibm.isclite']");
		REQUIRED_V6R1_ADMIN2_BUNDLES.addAll(COMMON_REQUIRED_ADMIN_BUNDLES);
	}
	
	 /**
	  * Unlike the other admin lists, this one does not merge COMMON_REQUIRED_ADMIN_BUNDLES. Only
	  * XML support and JavaMail from the common set are listed explicitly.
	  */
	 protected static final StringList REQUIRED_V7R1_ADMIN2_BUNDLES = new StringList("['i5/OS XML support' 'i5/OS JavaMail' 'com.ibm.i5OS.webnav.SystemiNavigator' 'IBM Abstract User Interface Markup Language (AUIML) Runtime' 'IBM Abstract User Interface Markup Language (AUIML) Runtime Implementation' 'com.ibm.isclite']");

	protected static final StringList REQUIRED_V6R1_ADMIN3_BUNDLES;	
	static
	{
		REQUIRED_V6R1_ADMIN3_BUNDLES = new StringList("['Web Services Explorer' 'Web Services Gateway' 'Web Services Security']");
		REQUIRED_V6R1_ADMIN3_BUNDLES.addAll(COMMON_REQUIRED_ADMIN_BUNDLES);
	}
	
	protected static final StringList REQUIRED_V6R1_ADMIN4_BUNDLES;	
	static
	{
		REQUIRED_V6R1_ADMIN4_BUNDLES = new StringList("['i5/OS WebAdmin GUI' 'i5/OS WebAdmin GUI AUIML' 'i5/OS WS Admin' 'HatManager' 'RoleAdmin' 'LwiCommon']");
		REQUIRED_V6R1_ADMIN4_BUNDLES.addAll(COMMON_REQUIRED_ADMIN_BUNDLES);
	}
	
	/**
	 * Static and assigned in init; both the plugin thread and ChildThread.run read it, so runImpl
	 * relies on init having run.
	 */
	protected static IasInstanceInfoService iasInfo;
	
	
	public IasBundleStatusChecker()
	{
		return;
	}
	
	public void init(List initArgs)
	{
		super.init(initArgs);
		
		ElementManager elementMgr = AreCore.get().elementManager();
		// The service is looked up by its fully qualified class name string, and the result is
		// cast to IasInstanceInfoService.
		iasInfo = (IasInstanceInfoService) elementMgr.findService("com.ibm.ibmi.lwi.template.service.IasInstanceInfoService");
	
		return;
	}
	
	protected Version initPluginVersion() 
	{
		return new Version(2, 2);
	}
	
	public String getCommonName()
	{
		return "IAS Bundle Status Checker";
	}
	
	
	public String getDescription()
	{
		return "Reports the status of several common bundles in Admin or user instances.  " +
			"If an expected bundle is not present this will be reported.  Note that this " +
			"plugin only reports (it does NOT check) the status of bundles.";
	}
	
	protected ResultInfo runImpl()
	{
		String instanceName = iasInfo.getInstanceName();
		
		ChildThread childChecker = new ChildThread(this);
		Thread childThread = new Thread(childChecker);
		// The fixed name is what lets isParentThread tell the worker apart from the calling
		// thread.
		childThread.setName(getConstantChildThreadName());
		
		reportStep("Retrieving status for all bundles in IAS server " + instanceName);
		childThread.start();
		
		try 
		{
			// Wait up to 5 minutes for the child thread to finish.
			childThread.join(300000);
		} 
		catch (InterruptedException ie) 
		{
			// If interrupted, the worker is interrupted too, the caller's interrupt flag is
			// restored for code further up, and the run reports failure.
			log.log(Level.WARNING, ie.getMessage(), ie);
			childThread.interrupt();
			Thread.currentThread().interrupt();
			reportInfo("Unable to retrieve bundle status because the wait was interrupted");
			return new ResultInfo(false);
		}
			
		// A thread that is still alive after join returned has hit the 300000 ms limit. Its
		// current stack is copied into a RuntimeException so the logger records where the script
		// run was stuck.
		if (childThread.isAlive())
		{
			reportInfo("Bundle status could not be retrieved within a reasonable period of time");
			StackTraceElement[] stackTrace = childThread.getStackTrace();
			RuntimeException ex =  new RuntimeException("child thread stack trace");  // Allows the child's stack trace to be put in the log file
			ex.setStackTrace(stackTrace);
			log.log(Level.WARNING, ex.getMessage(), ex);
			childThread.interrupt();   // Just in case...
			return new ResultInfo(false);
		}
		
		// Examine retrieval results only in case of success
		try
		{
			// Any nonzero value, including -1 and -6, is reported as a retrieval error instead of
			// being parsed.
			if (childChecker.getReturnValue() != 0)
			{
				reportInfo("Error retrieving bundle status - return code was " + childChecker.getReturnValue());
				reportInfo("The IAS server may not be active");
			}
			else
			{				
				// User instances have no required list; every captured stdout line is printed
				// unchanged.
				if (!IasUtils.isAdminInstance(instanceName))
				{								
					// For user instances, print the full bundle status output
					Utils.printContents(out, childChecker.getStdout().iterator(), null, null);
				}
				else  // Admin instance
				{										
					reportStep("Searching bundle status information for required bundles for " + instanceName);
					
					StringList requiredBundles = getRequiredBundleList(iasInfo.getInstanceRoot());
					
					// A null list means the instance root matched none of the known admin roots
					// for this release, which counts as success.
					if (requiredBundles == null)
					{
						reportInfo("No required bundle list found for instance " + instanceName);
						return new ResultInfo(true);
					}
					else
					{
						// Now go through the list of required bundles and report if any are missing.  If they are present report it.
						Iterator myIter = requiredBundles.iterator();
						while (myIter.hasNext())
						{
							String bundleName = (String) myIter.next();
							// The containment search only narrows the candidate lines. The exact
							// comparison on the third field stops, for example, a line for 'i5/OS
							// WebAdmin GUI AUIML' from satisfying the shorter name 'i5/OS WebAdmin
							// GUI'.
							StringList resultSet = childChecker.getStdout().findElementsContainingText(bundleName);
							boolean foundMatch = false;
							Iterator bundleIter = resultSet.iterator();
							while (bundleIter.hasNext())
							{
								String oneResult = (String) bundleIter.next();
								String fields[] = oneResult.split(":");
								// Lines that split into fewer than three colon-separated fields
								// cannot hold a bundle name in that position and are skipped.
								if (fields.length >= 3)
								{
									if (fields[2].equals(bundleName))
									{
										reportStepDetail("OK: Found bundle " + bundleName);
										reportSubStep(oneResult);
										foundMatch = true;
										// The first exact match is enough, so later lines for the
										// same name are not reported.
										break;
									}
								}								
							}
							
							if (!foundMatch)
							{
								// A missing bundle is reported as an error, but the method still
								// returns a successful ResultInfo.
								reportError("Required bundle " + bundleName + " was not found");
							}
						}							
					}
				}
			}			
		}
		catch (Exception e)
		{
			// This also catches the RuntimeException from getRequiredBundleList for an unknown
			// release, which is then reported with the generic server-not-active message.
			log.log(Level.INFO, e.getMessage(), e);
			reportInfo("Unable to retrieve bundle status - the LWI server may not be active : " + e.getMessage());
		}
		
		return new ResultInfo(true);
	}

	/**
	 *  @return True if the current process (thread) is the parent thread; false if it is the child thread.
	 */
	protected synchronized boolean isParentThread()
	{
		// Any thread carrying the child name counts as the child, whichever plugin created it.
		return !Thread.currentThread().getName().equals(getConstantChildThreadName());
	}

	/**
	 * Common method to allow a constant name for the child thread so it can be properly identified.
	 * 
	 * @return the name of the child thread
	 */
	protected String getConstantChildThreadName()
	{
		// Evaluates to "IAS Bundle Status Checker - child thread" unless getCommonName is
		// overridden.
		return getCommonName() + " - child thread";
	}
	
	/**
	 * @return StringList object that contains the list of required bundles, or null if no such list exists
	 * for the instance.  Throws an exception for an unknown OS release.
	 */

	protected StringList getRequiredBundleList(String instanceRoot)
	{
		StringList requiredBundles = null;
		// On V5R4, only an admin2 root has a required list. On V6R1 and later, the admin, admin2,
		// admin3 and admin4 roots are tested in that order, and the first match wins. Any other
		// root leaves the result null, and a release that is neither V5R4 nor V6R1-or-higher
		// throws.
		if (IBMi.get().isV5R4())
		{
			if (IasUtils.isAdmin2InstanceRoot(instanceRoot))
			{
				requiredBundles = REQUIRED_V5R4_ADMIN2_BUNDLES;
			}
		}
		else if (IBMi.get().isV6R1OrHigher())
		{
			if (IasUtils.isAdminInstanceRoot(instanceRoot))
			{
				requiredBundles = REQUIRED_V6R1_ADMIN_BUNDLES;
			}
			else if (IasUtils.isAdmin2InstanceRoot(instanceRoot))
			{
				// Admin2 is the only root whose list also depends on whether the release is
				// exactly V6R1 or later.
				if (IBMi.get().isV6R1())
				{
					requiredBundles = REQUIRED_V6R1_ADMIN2_BUNDLES;
				}
				else
				{
					// V7R1 and later...
					requiredBundles = REQUIRED_V7R1_ADMIN2_BUNDLES;
				}
			}
			else if (IasUtils.isAdmin3InstanceRoot(instanceRoot))
			{
				requiredBundles = REQUIRED_V6R1_ADMIN3_BUNDLES;
			}
			else if (IasUtils.isAdmin4InstanceRoot(instanceRoot))
			{
				requiredBundles = REQUIRED_V6R1_ADMIN4_BUNDLES;
			}	
		}
		else
		{
			throw new RuntimeException("Unknown OS release");
		}
		
		return requiredBundles;
	}
	
}
