/*
 * Supplies a user profile's special authorities to the UserProfileRule comparison, labelled
 * Special authority with the SPCAUT parameter. buildFixAction in UserProfileRule excludes SPCAUT,
 * so mismatches are reported without an automatic fix.
 */
package com.ibm.ibmi.are.xml.rules.userprofile;

import com.ibm.are.common.StringList;
import com.ibm.are.xml.check.Check;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.as400.access.User;

import java.util.Map;

public class SpecialAuthorityRule extends UserProfileRule {
	public static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5722-SS1, 5761-SS1 Copyright Examplesoft Corp. 2008, 2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.";

	public SpecialAuthorityRule(Map ruleInfo) {
		super(ruleInfo);
	}

	public SpecialAuthorityRule(XmlNodeInfo nodeInfo, String name, Check checkOperation) {
		super(nodeInfo, name, checkOperation);
	}

	public Object getActualValue(User theUser) {
		String[] specialAuthorities = theUser.getSpecialAuthority();
		// A null or zero-length array becomes the single string *NONE, so a profile without
		// authorities is compared as that constant, not as an empty list.
		if (null != specialAuthorities && 0 != specialAuthorities.length) {
			return new StringList(specialAuthorities);
		} else {
			return "*NONE";
		}
	}

	public String getFieldName() {
		return "Special authority";
	}

	protected String getFieldParamName() {
		return "SPCAUT";
	}
}
