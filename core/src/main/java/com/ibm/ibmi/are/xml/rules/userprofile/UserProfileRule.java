package com.ibm.ibmi.are.xml.rules.userprofile;

import com.ibm.are.autofix.FixAction;
import com.ibm.are.autofix.FixActionMessageHelper;
import com.ibm.are.autofix.MethodFixAction;
import com.ibm.are.common.CommandRunner;
import com.ibm.are.common.StringList;
import com.ibm.are.common.Utils;
import com.ibm.are.platform.impl.IBMi;
import com.ibm.are.plugin.BasePlugin;
import com.ibm.are.plugin.Plugin;
import com.ibm.are.xml.check.Check;
import com.ibm.are.xml.check.DoesNotEqual;
import com.ibm.are.xml.check.NotIn;
import com.ibm.are.xml.rules.NullNodeInfo;
import com.ibm.are.xml.rules.Rule;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.as400.access.QSYSObjectPathName;
import com.ibm.as400.access.User;
import com.ibm.ibmi.are.platform.CommandBuilder;
import com.ibm.ibmi.are.platform.CommandBuilderFactory;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base for rules that compare one user profile field with an expected value. Subclasses supply the
 * value, a display name and the parameter name used to change the profile. The parameter name also
 * decides whether a fix is offered.
 */
public abstract class UserProfileRule extends Rule {
	public static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5722-SS1, 5761-SS1 Copyright Examplesoft Corp. 2008, 2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.";
	public static final String MAP_ITEM_NAME = "name";
	protected String userName;
	protected Check checkOperation;
	protected boolean calledFromMapApi;

	/**
	 * The "name" item is required. Setting calledFromMapApi makes a missing user a reported
	 * problem, not just a log entry.
	 */
	public UserProfileRule(Map ruleInfo) {
		super(new NullNodeInfo(ruleInfo));
		userName = (String) getRequiredItem(ruleInfo, MAP_ITEM_NAME);
		checkOperation = buildCheckFromMapApiInterface(ruleInfo);
		calledFromMapApi = true;
	}

	/**
	 * Built from XML. A missing user is only logged, so the rule fails without a report.
	 */
	public UserProfileRule(XmlNodeInfo nodeInfo, String name, Check checkOperation) {
		super(nodeInfo);
		this.userName = name;
		this.checkOperation = checkOperation;
		calledFromMapApi = false;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String theName) {
		userName = theName;
	}

	/**
	 * Returns null when the name is null, the profile does not exist, or the lookup throws.
	 * Callers treat null as "cannot check". Lookup exceptions are always reported.
	 */
	public User getUser(Plugin plugin) {
		try {
			String userName = getUserName();
			if (null == userName) {
				if (calledFromMapApi) {
					report(plugin, "User does not exist: " + userName);
				}
				plugin.getLogger().fine("User profile does not exist and thus cannot be verified: " + userName);
				return null;
			} else {
				User theUser = new User(IBMi.getAS400(), userName);
				if (false == theUser.exists()) {
					if (calledFromMapApi) {
						report(plugin, "User does not exist: " + userName);
					}
					plugin.getLogger().fine("User profile does not exist and thus cannot be verified: " + userName);
					return null;
				}
				return theUser;
			}
		} catch (Exception e) {
			// log the exception for devs.
			plugin.getLogger().log(Level.WARNING, e.getMessage(), e);

			// report the problem for users.
			plugin.getReporter().reportError("Error retrieving information for user profile " + getUserName());
			return null;
		}
	}

	public abstract Object getActualValue(User theUser);

	public abstract String getFieldName();

	protected abstract String getFieldParamName();

	public boolean run(Plugin plugin) {
		// A null user fails the rule without comparing. Any report was already made in getUser.
		User theUser = getUser(plugin);
		if (null == theUser) {
			return false;
		}

		try {
			Object actualValue = getActualValue(theUser);

			boolean result = checkOperation.apply(actualValue);
			if (result) {
				String msg = "OK: " + getFieldName() + " value is " + Check.formatValue(actualValue)
						+ " which " + checkOperation.getOkDescription()
						+ " the expected value " + checkOperation.formattedExpectedValue();
				plugin.getReporter().reportStepDetail(msg);
				return true;
			} else {
				// report the mismatch to users, with a fix action if one applies.
				String formattedExpectedValue = checkOperation.formattedExpectedValue();

				// Both values go to the fix as strings. buildFixAction may return null, and the
				// report then carries no fix.
				FixAction fixAction = buildFixAction(userName, checkOperation.getExpectedValue().toString(),
						actualValue.toString());
				report(plugin,
						"Value for the field " + getFieldName() + " of user profile " + getUserName()
								+ " does not match its expected value", fixAction).details(
						"Expected " + getFieldName() + " to " + checkOperation.getProblemDescription() + " "
								+ formattedExpectedValue).details(
						"Actual value for " + getFieldName() + " is " + Check.formatValue(actualValue));
				return false;
			}
		} catch (Exception e) {
			// log the exception for devs.
			plugin.getLogger().log(Level.WARNING, e.getMessage(), e);

			// report the problem for users.
			plugin.getReporter().reportError(
					"Error retrieving " + getFieldName() + " for user profile " + getUserName());
			return false;
		}
	}

	/**
	 * Returns null for a null parameter name, an excluded field or a value that must differ from
	 * the expected one, so those mismatches are reported without a fix. Subclasses may override
	 * to change the value the fix writes.
	 */
	protected FixAction buildFixAction(String userName, String expectedValue, String actualValue) {
		FixAction autofix = null;

		String fieldParamName = getFieldParamName();

		// These fields are never changed automatically.
		if(fieldParamName != null 
				&& !(checkOperation instanceof DoesNotEqual)
				&& !(checkOperation instanceof NotIn)
				&& !fieldParamName.equalsIgnoreCase("PASSWORD")
				&& !fieldParamName.equalsIgnoreCase("USRCLS")
				&& !fieldParamName.equalsIgnoreCase("GRPPRF")
				&& !fieldParamName.equalsIgnoreCase("GRPAUT")
				&& !fieldParamName.equalsIgnoreCase("GRPAUTTYP")
				&& !fieldParamName.equalsIgnoreCase("SUPGRPPRF")
				&& !fieldParamName.equalsIgnoreCase("SPCAUT")
				&& !fieldParamName.equalsIgnoreCase("GID")
				&& !fieldParamName.equalsIgnoreCase("UID")) {
			autofix = new UserProfileFixAction(userName, fieldParamName, expectedValue, actualValue);
		}

		return autofix;
	}

	/**
	 * Runs changeUserProfile by name through MethodFixAction. The four constructor arguments
	 * become that method's parameters in the same order.
	 */
	public static class UserProfileFixAction extends MethodFixAction {
		public static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5722-SS1, 5761-SS1 Copyright Examplesoft Corp. 2009, 2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.";
		private static final String fixMethodName = UserProfileFixAction.class.getName() + "." + "changeUserProfile";

		public UserProfileFixAction() {
			super();
		}

		public UserProfileFixAction(String objectName, String fieldName, String expected, String actual) {
			super(fixMethodName, new Object[] { objectName, fieldName, expected, actual }, "UserProfile");
		}

		@Override
		public String getDetailedDescription() {
			// Indexes follow the constructor order: target, field, expected, actual.
			Object[] params = fixMethod.getParameterInfo().parameters();
			return "  Target=" + params[0] + ", field name=" + params[1] + Utils.lineSep + "  Expected=" + params[2]
					+ ", actual=" + params[3];
		}

		/**
		 * Change the given parameter for the specified user profile.
		 * This method is invoked 'behind the scenes' via reflection to perform the fix action.
		 */
		public static boolean changeUserProfile(String objectName, String fieldName, String expected, String actual) {
			// The plugin comes from FixActionMessageHelper because the method is called with only
			// the four strings.
			BasePlugin reporter = FixActionMessageHelper.getPlugin();
			Logger logger = reporter.getLogger();
			logger.entering("UserProfileFixAction", "changeUserProfile");

			boolean success = false;

			String msg = "Target: user profile=" + objectName + ", field='" + fieldName + ", expected=" + expected
					+ ", actual=" + actual;
			logger.fine(msg);

			reporter.reportSubStep("Changing field " + fieldName + " of user profile " + objectName
					+ " from '" + actual + "' to '" + Check.formatValue(StringList.parse(expected)) + "'");

			// The expected value will be our replacement, but it
			// probably won't be suitable for use in the CHG* command
			// without processing. ie, if it is an object path, it needs
			// to be converted to its library-qualified name, if it is a list, we just
			// change it to its first value, etc.
			expected = normalizeExpectedValue(fieldName, expected);

			try {

				// By this point expected is a single value, already normalized above.
				CommandBuilder cb = CommandBuilderFactory.changeUserProfile(objectName, fieldName, expected);

				CommandRunner r = new CommandRunner(cb.buildQShellCommand());

				int rc = r.run(logger);
				// Only return code 0 counts as success. Any other code or an exception leaves
				// success false and is reported.
				if (rc == 0) {
					success = true;
				} else {
					reporter.reportError("Error changing the user profile. Check log file for details.");

				}
			} catch (Exception e) {
				reporter.reportError("Error changing user profile. Check log file for details.");
				logger.log(Level.WARNING, "Error changing user profile.", e);
				e.printStackTrace();
			}

			logger.exiting("UserProfileFixAction", "changeUserProfile");
			return success;
		}

		/**
		 * Reduces expected to one command argument. A list gives its first item, e.g. *NONE and
		 * *ALL gives *NONE. A value starting with * is kept as is. For MSGQ, JOBD and OUTQ a path
		 * is turned into library/object form.
		 */
		private static String normalizeExpectedValue(String fieldName, String expected) {
			// If the expected is a list object, we need to turn it into
			// a single value. So, if the expected value is *NONE, the fix
			// can only set one value of *NONE.
			if (StringList.isList(expected)) {
				StringList list = StringList.parse(expected);
				expected = (String) list.getFirst();
			}

			// If the expected value starts with *, either we've
			// been given a constant value that the CHG* command can use
			// or the user selected a constant from the expected list.
			// Either way, just return it.
			if (expected != null && expected.startsWith("*")) {
				return expected;
			}

			// If the specific attribute is expected to have a library qualified
			// value, then take the expected value and make it so.
			if (fieldName.equalsIgnoreCase("MSGQ")
					|| fieldName.equalsIgnoreCase("JOBD")
					|| fieldName.equalsIgnoreCase("OUTQ")) {
				// Expects an integrated file system path, e.g. /QSYS.LIB/MYLIB.LIB/MYQ.MSGQ
				// becomes MYLIB/MYQ.
				QSYSObjectPathName path = new QSYSObjectPathName(expected);
				expected = path.getLibraryName() + "/" + path.getObjectName();
			}

			return expected;
		}
	}
}
