/*
 * Checks one user's object authority to an IFS or QSYS.LIB object and, when it differs, offers a
 * fix action that can set it. run takes the object's ObjectAuthority from the AuthorityRule base,
 * looks up the user's entry and compares its object-authority string, ignoring case, with the
 * expected value. It then reports success or an error carrying an ObjectAuthFixAction. That action
 * stores the object name, user, expected and actual values and the follow-link flag as arguments
 * for the static changeObjectAuth. changeObjectAuth parses the expected string into individual
 * authority flags and applies them through the Permission API for QSYS.LIB objects, or through a
 * CL command run from QShell for other paths.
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
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Exception;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.ConnectionDroppedException;
import com.ibm.as400.access.ErrorCompletingRequestException;
import com.ibm.as400.access.IFSFile;
import com.ibm.as400.access.ObjectDoesNotExistException;
import com.ibm.as400.access.Permission;
import com.ibm.as400.access.QSYSPermission;
import com.ibm.as400.access.RootPermission;
import com.ibm.as400.access.ServerStartupException;
import com.ibm.as400.access.UserPermission;
import com.ibm.ibmi.are.platform.CommandBuilder;
import com.ibm.ibmi.are.platform.CommandBuilderFactory;
import com.ibm.ibmi.are.plugin.support.ObjectAuthority;
import com.ibm.ibmi.are.plugin.support.QsysUserAuthority;
import com.ibm.ibmi.are.plugin.support.UserAuthority;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Object Authority Rule.
 * 
 * Checks that the object authority of a user to a file is as expected.
 */
public class ObjectAuthorityRule extends AuthorityRule
{
	public static final String COPYRIGHT = 
		"Licensed Materials - Property of Example Corp, 5722-SS1, 5761-SS1 " +
		"Copyright Example Corp. 2008, 2009. All rights reserved. " +
		"US Government Users Restricted Rights - " +
		"Use, duplication or disclosure restricted by " +
		"GSA ADP Schedule Contract with Example Corp.";

	/**
	 * Map key holding the user profile name; the map constructor requires it.
	 */
	public static final String MAP_ITEM_USER = "user";

	/**
	 * Map key holding the expected object authority string, such as "*NONE" or a list like
	 * "*OBJEXIST *OBJMGT"; the map constructor requires it.
	 */
	public static final String MAP_ITEM_OBJECT_AUTH = "objAuth";

	/**
	 * User whose authority entry run looks up; if it is null and no entry is found, run reports a
	 * generic error without a fix action.
	 */
	protected String user;

	/**
	 * Expected object authority, compared with the actual string ignoring case; "*NONE" also
	 * passes when the user has no entry at all. It must be non-null before run, which calls
	 * equalsIgnoreCase on it.
	 */
	protected String objectAuthority;

	/**
	 * Builds the rule from an API map.
	 * <pre>
	 * name
	 *    The name (full path) of one file/directory
	 * user [required]
	 *    The user name
	 * objAuth [required]
	 *    The object authority to be checked
	 * followSymlink [optional]
	 *    Whether symbolic links are followed. Defaults to false.
	 * </pre>
	 */
	public ObjectAuthorityRule(Map ruleInfo)
	{
		// Unlike user and objAuth, "name" is read with a plain get, so a missing name yields null
		// instead of failing here. followSymlink becomes "false" when absent and is otherwise read
		// as a required item before Utils.parseBoolean converts it.
		this(new NullNodeInfo(ruleInfo),
			 (String)ruleInfo.get("name"),
			 (String)getRequiredItem(ruleInfo,MAP_ITEM_USER),
			 (String)getRequiredItem(ruleInfo,MAP_ITEM_OBJECT_AUTH),
			 Utils.parseBoolean((null == ruleInfo.get("followSymlink") ? "false" : (String)getRequiredItem(ruleInfo,"followSymlink"))));
		// Marks the rule as built from a map rather than from XML; the flag itself is inherited.
		calledFromMapApi = true;
	}

	public ObjectAuthorityRule(XmlNodeInfo nodeInfo, String theFile, String user, String theObjectAuth, 
								boolean followSymlink)
	{
		// The base class keeps the path and follow-symlink flag and supplies the
		// getObjectAuthority(plugin) lookup that run depends on.
		super(nodeInfo,theFile,followSymlink);
		this.user = user;
		this.objectAuthority = theObjectAuth;
	}

	public String getObjectAuthority()
	{
		return objectAuthority;
	}




	public void setObjectAuthority(String objectAuthority)
	{
		this.objectAuthority = objectAuthority;
	}




	public String getUser()
	{
		return user;
	}




	public void setUser(String user)
	{
		this.user = user;
	}




	/**
	 * @return True if the rule passed, false otherwise.
	 */
	public boolean run(Plugin plugin)
	{
		// A null result ends the check as failed; nothing is reported here.
		ObjectAuthority objAuth = getObjectAuthority(plugin);
		if (null == objAuth)
		{
			return false;
		}
		
		String objName = objAuth.getObjectPath();
		// Null means the object has no authority entry for this user.
		UserAuthority userAuth = objAuth.getUserAuthority(user);
		if (null == userAuth)
		{
			// A missing entry counts as having no object authority, so an expected "*NONE" passes.
			if (objectAuthority.equalsIgnoreCase("*NONE"))
			{
				plugin.getReporter().reportSubStep("OK: User " + user + " has no object authority to " + objName);
				return true;
			}
			else
			{
				if (user  == null)
				{
					plugin.getReporter().reportError("User missed in this item ");
				}
				else
				{
					// The fix action gets an empty actual value because no entry exists;
					// changeObjectAuth then finds no permission for the user and forces the
					// change.
					plugin.getReporter().reportError("User " + user + " has no object authority to " + objName,
													 new ObjectAuthFixAction(objName,user,objectAuthority,"",followSymlink));
				}
				return false;
			}
		}
		
		String actualAuth = userAuth.getObjectAuthority();
		// Exact match apart from case: "*objexist" matches "*OBJEXIST", but a string listing the
		// same authorities in another order does not.
		if (actualAuth.equalsIgnoreCase(objectAuthority))
		{
			plugin.getReporter().reportSubStep("OK: User " + user + " has " + objectAuthority + " object authority to " + objName);
			return true;
		}
		// report returns an object whose details call attaches the expected and actual strings to
		// the error.
		report(plugin,"User " + user + " object authorities to " + objName + " are not what is expected",
			   new ObjectAuthFixAction(objName,user,objectAuthority,actualAuth,followSymlink)).
				details("Expected: " + objectAuthority + "  Actual: " + actualAuth);

		return false;
	}




	/**
	 * Fix action recorded by run and executed later by invoking changeObjectAuth by name with the
	 * stored arguments.
	 */
	public static class ObjectAuthFixAction extends MethodFixAction
	{
		public static final String COPYRIGHT = 
			"Licensed Materials - Property of Example Corp, 5722-SS1, 5761-SS1 " +
    		"Copyright Example Corp. 2009, 2009. All rights reserved. " +
			"US Government Users Restricted Rights - " +
			"Use, duplication or disclosure restricted by " +
			"GSA ADP Schedule Contract with Example Corp."; 

		/**
		 * Fully qualified name of the static method to invoke, derived from this class's own name.
		 */
		private static final String fixMethodName = 
				ObjectAuthorityRule.ObjectAuthFixAction.class.getName() + ".changeObjectAuth";
		
		public ObjectAuthFixAction()
		{
			
		}

		public ObjectAuthFixAction(String objectName, String user, String expected, String actual, boolean followSymlink)
		{
			// The argument order must match the changeObjectAuth signature, and
			// getDetailedDescription reads the first four by position. The boolean is boxed
			// because the arguments travel as an Object array.
			super(fixMethodName, new Object[] 
			                      {objectName, user, expected, actual, new Boolean(followSymlink) }, 
			                      "ObjectAuthority");
		}

		
		public String getDetailedDescription()
		{
			Object[] params = fixMethod.getParameterInfo().parameters();
		    StringBuffer desc = new StringBuffer();
		    
		    desc.append("  Target=").append(params[0]).append(Utils.lineSep)
		    	.append("  User=").append(params[1]).append(", expected=").append(params[2])
		    	.append(", actual=").append(params[3])
		    	;
		    return desc.toString();
		}
	
		/**
		 * Changes the object authority of a user to the given object.
		 * @return True if the change was made, false otherwise.
		 */
		public static boolean changeObjectAuth(String objectName, String user, String expected, String actual, boolean followLink)
		{
			// Reporting and logging go through the plugin obtained from FixActionMessageHelper,
			// not through a reporter passed in.
			BasePlugin reporter = FixActionMessageHelper.getPlugin();
			boolean success = false;
			String msg = "Changing user " + user + " object authority to " + objectName;
			Logger logger = reporter.getLogger();
			logger.entering("ObjectAuthFixAction","changeObjectAuth");
	        logger.fine( "Changing object authority of '" + objectName + "', followLink=" + followLink
	                + ", user=" + user + ", expected='" + expected + "', actual='" + actual + '\'');
	
	        reporter.reportSubStep(msg);

	        try
	        {
	        	AS400 as400 = IBMi.getAS400();
	        	Permission perm = new Permission(new IFSFile(as400,objectName),false,followLink);
	        	// Null when the user has no entry in the object's permission list.
	        	UserPermission obj = perm.getUserPermission(user);
	        	boolean forceChange = false;
	        	// With no existing entry the change is forced even if every expected flag matches
	        	// the all-false defaults, so an entry is created or the command still runs.
	        	if (null == obj)
	        	{
	        		forceChange = true;
	        	}
	        	
	        	// Paths starting with /QSYS.LIB, in any letter case, use the Permission API and
	        	// also compare operational authority; every other path goes through the CL
	        	// command.
	        	boolean isQsysObj = objectName.toUpperCase(Locale.US).startsWith("/QSYS.LIB");
	        	
	        	// Determine the "current" state of the authorities we care about.
	        	boolean currentIsAlter = false;
	        	boolean currentIsExistence = false;
	        	boolean currentIsManagement = false;
	        	boolean currentIsReference = false;
	        	boolean currentIsOperational = false;
	        	// All flags stay false when there is no entry. RootPermission gives no operational
	        	// flag here, so currentIsOperational stays false for IFS objects.
	        	if (null != obj)
	        	{
	        		if (obj instanceof RootPermission)
	        		{
	        			RootPermission auth = (RootPermission)obj;
	
	        			currentIsAlter = auth.isAlter();
	            		currentIsExistence = auth.isExistence();
	            		currentIsManagement = auth.isManagement();
	            		currentIsReference = auth.isReference();
	        		}
	        		else if (obj instanceof QSYSPermission)
	        		{
	        			QSYSPermission auth = (QSYSPermission)obj;
	
	        			currentIsAlter = auth.isAlter();
	            		currentIsExistence = auth.isExistence();
	            		currentIsManagement = auth.isManagement();
	            		currentIsReference = auth.isReference();
	            		currentIsOperational = auth.isOperational();
	        		}
	        		else {
	            		// Any other permission type stops the fix with an error before anything is
	            		// changed.
	            		reporter.reportError("Unsupported permission type: " + obj.getClass().getName());
	            		return false;
	        		}
	
	        	}
	        	
	        	// Determine the "expected" state of the authorities we care about.
	        	expected = expected.toUpperCase(Locale.US);
	        	// Each flag is set when its keyword appears anywhere in the upper-cased string,
	        	// and "*ALL" sets them all. For example, "*objexist *objmgt" gives existence and
	        	// management true, and alter, reference and operational false.
	        	boolean expectedIsAll = expected.indexOf("*ALL") >= 0;
	        	boolean expectedIsAlter = expectedIsAll || (expected.indexOf("*OBJALTER") >= 0);
	        	boolean expectedIsExistence = expectedIsAll || (expected.indexOf("*OBJEXIST") >= 0);
	        	boolean expectedIsManagement = expectedIsAll || (expected.indexOf("*OBJMGT") >= 0);
	        	boolean expectedIsReference = expectedIsAll || (expected.indexOf("*OBJREF") >= 0);
	        	boolean expectedIsOperational = expectedIsAll || (expected.indexOf("*OBJOPR") >= 0);
	        	
	        	
	        	// See if the change has already happened
	        	boolean alreadyOk = ((expectedIsAlter == currentIsAlter) && 
	        			(expectedIsExistence == currentIsExistence) &&
	        			(expectedIsManagement == currentIsManagement) &&
	        			(expectedIsReference == currentIsReference));
	        	// Operational authority counts only for QSYS.LIB objects, since the IFS path below
	        	// does not change it.
	        	if (isQsysObj)
	        	{
	        		alreadyOk = alreadyOk && (expectedIsOperational == currentIsOperational);
	        	}
	        		
	        	// When nothing differs and an entry exists, only an info message is reported;
	        	// success stays false, so the method returns false in that case.
	        	if (alreadyOk && !forceChange)
	        	{
	        		reporter.reportInfo("Object authority is already correct");
	        	}
	        	else
	        	{
	        		if (isQsysObj)
	        		{
	        			// We're dealing with an object in QSYS.LIB.
	        			logger.finer("Going down QSYS object path");
	        			reporter.reportSubStep("Changing object authority from '" + actual + "' to '" + expected + "'");
	        			// A QSYS object without an entry for the user gets a new QSYSPermission
	        			// added to the list, so that handleSpecialAuth has an entry to set and
	        			// commit.
	        			if (null == obj)
	        			{
	        				obj = new QSYSPermission(user);
	        				// Add the user's permission to the object's permission list
	        				perm.addUserPermission(obj);
	        			}
	        			
	        			// Only the five authority flags of this object are read, by
	        			// handleSpecialAuth; the leading nulls are passed as they stand.
	        			QsysUserAuthority targetAuth = new QsysUserAuthority(null, null, null, null, expectedIsExistence, 
	        					expectedIsManagement, expectedIsAlter, expectedIsReference, expectedIsOperational );
	        				
	        			success = handleSpecialAuth(perm,obj,targetAuth);
	        		}
	        		else
	        		{
	        			//	 We're dealing with an object on the IFS.
	        			//	 The operational authority is not changed here.

	        			logger.finer("Going down IFS object path");
	
	        			// Used only to turn the four expected flags into the object-authority
	        			// string that the command receives and the message shows.
	        			UserAuthority targetAuth = new UserAuthority(null, null, null, null, expectedIsExistence, 
	        					expectedIsManagement, expectedIsAlter, expectedIsReference);
	
	        			String targetAuthString = targetAuth.getObjectAuthority(); 
	        			reporter.reportSubStep("Changing object authority from '" + actual + "' to '" + 
	        					targetAuthString + "'");
	        			// "*SAME" is the CL value that leaves the corresponding parameter
	        			// unchanged; only the object authority string is new.
	        			CommandBuilder cb = CommandBuilderFactory.changeAuthority(objectName, user, "*SAME", targetAuthString);
	        			// SYMLNK(*NO) makes the command act on a link's target, so it is chosen
	        			// when followLink is true; *YES changes the link itself.
	        			cb.override("SYMLNK", (followLink ? "*NO" : "*YES"));
	        			CommandRunner r = new CommandRunner(cb.buildQShellCommand());
	        			// Exit code 0 from the QShell command counts as success; any other code
	        			// reports an error.
	        			if (r.run(logger) == 0)
	        			{
	        				success = true;
	        			}
	        			else
	        			{
	        				reporter.reportError("Error running CL command. Check log file for details.");
	        				success = false;
	        			}
	        			
	        		}
	        	}
	
	
	        }
	        catch (Exception e)
	        {
	        	// Any exception, including connection or security failures from the host, leaves
	        	// success false; the exiting log entry still follows.
	        	reporter.reportError("Error changing data authority. Check log file for details.");
	        	logger.log(Level.WARNING,"Error changing data authorty.",e);
	        	e.printStackTrace();
	        }
			logger.exiting("ObjectAuthFixAction","changeObjectAuth");
	        return success;
		}  // changeObjectAuth
	
	
		/**
		 * Copies all five expected flags onto a QSYSPermission and commits the whole Permission to
		 * the host. Any other permission type, such as a RootPermission found on a QSYS.LIB path,
		 * reports an error and returns false. Exceptions from commit propagate to the catch in
		 * changeObjectAuth.
		 */
		private static boolean handleSpecialAuth(Permission perm, UserPermission obj, QsysUserAuthority targetAuth)
				throws AS400Exception, ConnectionDroppedException, ServerStartupException, AS400SecurityException,
				ErrorCompletingRequestException, InterruptedException, IOException, ObjectDoesNotExistException
		{
			BasePlugin reporter = FixActionMessageHelper.getPlugin();
			Logger logger = reporter.getLogger();
			
			if (obj instanceof QSYSPermission)
			{
				logger.finest("    QSYS permission");
				QSYSPermission auth = (QSYSPermission)obj;
	            auth.setAlter(targetAuth.isAlter());
				auth.setExistence(targetAuth.isExistence());
				auth.setManagement(targetAuth.isManagement());
				auth.setReference(targetAuth.isReference());
				auth.setOperational(targetAuth.isOperational());
				// The setters change only the local permission object; commit writes the changes
				// to the host.
				perm.commit();
				return true;
			}
			else
			{
				reporter.reportError("Unsupported permission type: " + obj.getClass().getName());
				return false;
			}
			
		}
		
	
	}  // ObjectAuthFixAction
	
}
