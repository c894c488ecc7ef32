/*
 * Reads a profile's user class name for the UserProfileRule check, reported as User Class. Because
 * USRCLS is excluded in buildFixAction, a mismatch is reported with no automatic fix.
 */
package com.ibm.ibmi.are.xml.rules.userprofile;

import com.ibm.are.xml.check.Check;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.as400.access.User;

import java.util.Map;

public class UserClassRule extends UserProfileRule {
	public static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5722-SS1, 5761-SS1 Copyright Examplesoft Corp. 2008, 2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.";

	public UserClassRule(Map ruleInfo) {
		super(ruleInfo);
	}

	public UserClassRule(XmlNodeInfo nodeInfo, String name, Check checkOperation) {
		super(nodeInfo, name, checkOperation);
	}

	public Object getActualValue(User theUser) {
		// The class comes back as its name in text, so the check compares strings.
		return theUser.getUserClassName();
	}

	public String getFieldName() {
		return "User Class";
	}

	protected String getFieldParamName() {
		return "USRCLS";
	}
}
