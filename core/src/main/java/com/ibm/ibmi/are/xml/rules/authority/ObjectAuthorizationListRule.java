/*
 * Checks that an object's authorization list matches an expected name and offers a fix action that
 * can set it. run takes the object's ObjectAuthority from the AuthorityRule base and compares its
 * authorization list with the expected name, ignoring case. It then reports success or an error
 * carrying an AuthListFixAction, which stores the object name, expected and actual list names and
 * the follow-link flag. Its static changeAuthList re-reads the list from the host and stops if it
 * already matches; otherwise it runs a CL command through QShell to change it.
 */
package com.ibm.ibmi.are.xml.rules.authority;

import com.ibm.are.autofix.FixActionMessageHelper;
import com.ibm.are.autofix.MethodFixAction;
import com.ibm.are.common.CommandRunner;
import com.ibm.are.common.Utils;
import com.ibm.are.platform.impl.IBMi;
import com.ibm.are.plugin.BasePlugin;
import com.ibm.are.plugin.Plugin;
import com.ibm.are.xml.rules.NullNodeInfo;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.as400.access.IFSFile;
import com.ibm.as400.access.Permission;
import com.ibm.ibmi.are.platform.CommandBuilder;
import com.ibm.ibmi.are.platform.CommandBuilderFactory;
import com.ibm.ibmi.are.plugin.support.ObjectAuthority;

import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Object Authorization List Rule.
 * 
 * Checks that an object's authorization list is as expected.
 */
public class ObjectAuthorizationListRule extends AuthorityRule
{
	public static final String COPYRIGHT = 
		"Licensed Materials - Property of Example Corp, 5722-SS1, 5761-SS1 " +
		"Copyright Example Corp. 2008, 2009. All rights reserved. " +
		"US Government Users Restricted Rights - " +
		"Use, duplication or disclosure restricted by " +
		"GSA ADP Schedule Contract with Example Corp.";

	/**
	 * Builds the rule from an API map.
	 * <pre>
	 * name [required]
	 *    The name (full path) of one file/directory
	 * authList [required]
	 *    The name of the authorization list.
	 * followSymlink [optional]
	 *    Whether symbolic links are followed. Defaults to false.
	 * </pre>
	 */
	public ObjectAuthorizationListRule(Map ruleInfo)
	{
		// Both name and authList are required here, while followSymlink becomes "false" when
		// absent.
		this(new NullNodeInfo(ruleInfo),
			 (String)getRequiredItem(ruleInfo,"name"),
			 (String)getRequiredItem(ruleInfo,MAP_ITEM_AUTH_LIST),
			 Utils.parseBoolean((null == ruleInfo.get("followSymlink") ? "false" : (String)getRequiredItem(ruleInfo,"followSymlink"))));
		// Marks the rule as built from a map rather than from XML.
		calledFromMapApi = true;
	}  

	public ObjectAuthorizationListRule(XmlNodeInfo nodeInfo, String theFile, String authList, 
			 							boolean followSymlink)
	{
		super(nodeInfo,theFile,followSymlink);
		// authList and its map key are declared at the end of the class; the static key is usable
		// in the constructor all the same.
		this.authList = authList;
	}
	
	public String getAuthorizationList()
	{
		return authList;
	}
	
	public void setAuthorizationList(String authorizationList)
	{
		this.authList = authorizationList;
	}
	
	/**
	 * @return True if the rule passed, false otherwise.
	 */
	public boolean run(Plugin plugin)
	{
		// A null result ends the check as failed without a report from this method.
		ObjectAuthority objAuth = getObjectAuthority(plugin);
		if (null == objAuth)
		{
			return false;
		}
		
		String objName = objAuth.getObjectPath();
		boolean result = false;
		// Upper-casing both sides with Locale.US keeps the comparison free of the default locale's
		// case rules, so "mylist" equals "MYLIST".
		if (objAuth.getAuthorizationList().toUpperCase(Locale.US).equals(authList.toUpperCase(Locale.US)))
		{
			plugin.getReporter().reportSubStep("OK: Authorization list set to " + authList + " for " + objName);
			result = true;
		}
		else
		{
			// The actual list name goes into both the fix action and the details text.
			report(plugin,"Authorization list for " + objName + " is not what is expected",
					new AuthListFixAction(objName,authList,objAuth.getAuthorizationList(),followSymlink)).
						details("Expected: " + authList + "  Actual: " + objAuth.getAuthorizationList());
		}
		return result;
	}
	
	
	public static class AuthListFixAction extends MethodFixAction
	{
		public static final String COPYRIGHT = 
			"Licensed Materials - Property of Example Corp, 5722-SS1, 5761-SS1 " +
    		"Copyright Example Corp. 2009, 2009. All rights reserved. " +
			"US Government Users Restricted Rights - " +
			"Use, duplication or disclosure restricted by " +
			"GSA ADP Schedule Contract with Example Corp."; 

		/**
		 * Fully qualified name of the static method the fix action invokes, derived from this
		 * class's own name.
		 */
		private static final String fixMethodName = 
			ObjectAuthorizationListRule.AuthListFixAction.class.getName() + ".changeAuthList";
		
		public AuthListFixAction()
		{
			
		}

		public AuthListFixAction(String objectName, String expected, String actual, boolean followLink)
		{
			// Argument order must match changeAuthList, and getDetailedDescription reads positions
			// 0 to 2; the flag is boxed for the Object array.
			super(fixMethodName,new Object[] {objectName, expected, actual, new Boolean(followLink) },"AuthorizationList");
		}
		
		public String getDetailedDescription()
		{
			Object[] params = fixMethod.getParameterInfo().parameters();
		    StringBuffer desc = new StringBuffer();
		    
		    desc.append("  Target=").append(params[0]).append(Utils.lineSep)
		    	.append("  expected=").append(params[1])
		    	.append(", actual=").append(params[2])
		    	;
		    return desc.toString();
		}


		public static boolean changeAuthList(String objectName, String expected, String actual, boolean followLink)
		{
			BasePlugin reporter = FixActionMessageHelper.getPlugin();
			boolean success = false;
			String msg = "Changing authorization list for " + objectName;
			Logger logger = reporter.getLogger();
			logger.entering("AuthListFixAction","changeAuthList");
	        logger.fine("Target: data authority of '" + objectName + "', followLink=" + followLink
	                + ", expected=" + expected 
	                + ", actual=" + actual);

	        reporter.reportSubStep(msg);

	        try
	        {
	        	// Reads the host's present permissions, so the comparison uses the current list
	        	// rather than the value run saw.
	        	Permission perm = new Permission(new IFSFile(IBMi.getAS400(),objectName),false,followLink);
	        	String currentListName = perm.getAuthorizationList();
	        	// An already matching list ends with an info message only; success stays false, so
	        	// the method returns false.
	        	if (currentListName.toUpperCase(Locale.US).equals(expected.toUpperCase(Locale.US)))
	        	{
	        		reporter.reportInfo("Authorization list is already set to its expected value");
	        	}
	        	else
	        	{
	        		reporter.reportSubStep("Changing authorization list from '" + currentListName + "' to '" 
	        				+ expected + "'");
					CommandBuilder cb = CommandBuilderFactory.changeAuthorizationList(objectName,expected);
					// SYMLNK is *NO when followLink is true, so the command acts on a link's
					// target, and *YES otherwise, which changes the link itself.
					cb.override("SYMLNK", (followLink ? "*NO" : "*YES"));
					CommandRunner r = new CommandRunner(cb.buildQShellCommand());
					// Exit code 0 counts as success; any other code reports an error and leaves
					// success false.
					if (r.run(logger) == 0)
	        		{
	        			success = true;
	        		}
	        		else
	        		{
	        			reporter.reportError("Error running CL command. Check log file for details.");
	        		}
	        	}
	        }
	        catch (Exception e)
	        {
	        	// Any exception, including failures reading permissions, leaves success false; the
	        	// exiting log entry still follows.
	        	reporter.reportError("Error changing authorization list. Check log file for details.");
	        	logger.log(Level.WARNING,"Error changing authorization list.",e);
	        	e.printStackTrace();
	        }
			logger.exiting("AuthListFixAction","changeAuthList");
	        return success;
		}  // changeAuthList
		
	}  // AuthListFixAction
	
    /**
     * Map key for the expected authorization list name; the map constructor requires it.
     */
    public static final String MAP_ITEM_AUTH_LIST = "authList";

    /**
     * Expected authorization list name, compared ignoring case with the object's actual list.
     */
    protected String authList;
	
}
