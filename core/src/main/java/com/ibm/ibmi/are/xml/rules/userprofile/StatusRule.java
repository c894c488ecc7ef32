/*
 * Reads a user profile's status and hands it to UserProfileRule.run, which applies the configured
 * check and reports under the name Status. STATUS is not on the base class's exclusion list, so a
 * mismatch under a check other than DoesNotEqual or NotIn carries a fix that sets STATUS to the
 * expected value.
 */
package com.ibm.ibmi.are.xml.rules.userprofile;

import com.ibm.are.xml.check.Check;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.as400.access.User;

import java.util.Map;

public class StatusRule extends UserProfileRule {
	public static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5722-SS1, 5761-SS1 Copyright Examplesoft Corp. 2008, 2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.";

	public StatusRule(Map ruleInfo) {
		super(ruleInfo);
	}

	public StatusRule(XmlNodeInfo nodeInfo, String name, Check checkOperation) {
		super(nodeInfo, name, checkOperation);
	}

	public Object getActualValue(User theUser) {
		return theUser.getStatus();
	}

	public String getFieldName() {
		return "Status";
	}

	protected String getFieldParamName() {
		return "STATUS";
	}
}
