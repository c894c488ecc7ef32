/*
 * Compares a user profile's special environment through UserProfileRule, using the SPCENV
 * parameter. Unlike the base class, it returns a fix action on every mismatch, even under
 * DoesNotEqual or NotIn checks, and the fix targets the first entry of the expected value.
 */
package com.ibm.ibmi.are.xml.rules.userprofile;

import com.ibm.are.autofix.FixAction;
import com.ibm.are.common.StringList;
import com.ibm.are.xml.check.Check;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.as400.access.User;

import java.util.Map;

public class SpecialEnvironmentRule extends UserProfileRule {
	public static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5722-SS1, 5761-SS1 Copyright Examplesoft Corp. 2008, 2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.";

	public SpecialEnvironmentRule(Map ruleInfo) {
		super(ruleInfo);
	}

	public SpecialEnvironmentRule(XmlNodeInfo nodeInfo, String name, Check checkOperation) {
		super(nodeInfo, name, checkOperation);
	}

	@Override
	public Object getActualValue(User theUser) {
		return theUser.getSpecialEnvironment();
	}

	@Override
	public String getFieldName() {
		return "Special Environment";
	}

	@Override
	protected String getFieldParamName() {
		return "SPCENV";
	}
	

	@Override
	protected FixAction buildFixAction(String userName, String expectedValue, String actualValue) {
		// If the expected value parses as a list of two entries, only the first becomes the fix
		// target, since the change writes one value.
		StringList expectedValueList = StringList.parse(expectedValue);
		String defaultValue = (String) expectedValueList.getFirst();
		return new UserProfileFixAction(userName, getFieldParamName(), defaultValue, actualValue);		
	}
	
}
