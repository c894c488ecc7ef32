/*
 * Checks a user profile's numeric user ID through UserProfileRule, using UID as both the reported
 * field name and the parameter name. UID is excluded from automatic fixes, so a mismatch is only
 * reported.
 */
package com.ibm.ibmi.are.xml.rules.userprofile;

import com.ibm.are.xml.check.Check;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.as400.access.User;

import java.util.Map;

public class UserIdRule extends UserProfileRule {
	public static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5770-SS1 Copyright Examplesoft Corp. 2011, 2011. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.";

	public UserIdRule(Map ruleInfo) {
		super(ruleInfo);
	}

	public UserIdRule(XmlNodeInfo nodeInfo, String name, Check checkOperation) {
		super(nodeInfo, name, checkOperation);
	}
	@Override
	public Object getActualValue(User theUser) {
		long actualUserId = theUser.getUserID();
		// The ID becomes decimal text, so the check and the report see the same form; for example
		// 107 becomes "107".
		return Long.toString(actualUserId);
	}

	@Override
	public String getFieldName() {
		return "UID";
	}

	@Override
	protected String getFieldParamName() {
		return "UID";
	}
}
