/*
 * Supplies a user profile's supplemental group profiles to the UserProfileRule comparison,
 * reported as Supplemental Groups. SUPGRPPRF is on the base class's exclusion list, so mismatches
 * never get an automatic fix.
 */
package com.ibm.ibmi.are.xml.rules.userprofile;

import com.ibm.are.common.StringList;
import com.ibm.are.xml.check.Check;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.as400.access.User;

import java.util.Map;

public class SupplementalGroupRule extends UserProfileRule {
	public static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5722-SS1, 5761-SS1 Copyright Examplesoft Corp. 2008, 2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.";

	public SupplementalGroupRule(Map ruleInfo) {
		super(ruleInfo);
	}

	public SupplementalGroupRule(XmlNodeInfo nodeInfo, String name, Check checkOperation) {
		super(nodeInfo, name, checkOperation);
	}

	public Object getActualValue(User theUser) {
		String[] supplementalGroups = theUser.getSupplementalGroups();
		// Null or zero-length group arrays collapse to the single value *NONE, so a profile with
		// no groups compares as that constant rather than as an empty list.
		if (null != supplementalGroups && 0 != supplementalGroups.length) {
			return new StringList(supplementalGroups);
		} else {
			return "*NONE";
		}
	}

	public String getFieldName() {
		return "Supplemental Groups";
	}

	protected String getFieldParamName() {
		return "SUPGRPPRF";
	}
}
