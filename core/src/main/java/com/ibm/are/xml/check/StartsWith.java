/*
 * Collection check that passes when each actual value starts with one of the expected values,
 * ignoring case for case-insensitive strings.
 */
package com.ibm.are.xml.check;

public class StartsWith extends StartsOrEndsWithCheck {
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5770-SS1 Copyright Example Corp. 2010, 2010. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	protected StartsWith(Object expectedValue) {
		// With case ignored, expected ["AB"] and actual ["abc"] compare "ABC" with "AB" and pass.
		super(expectedValue, true);
	}

	public String getCheckName() {
		return "starts with";
	}

	public String getOkDescription() {
		return "starts with";
	}

	public String getProblemDescription() {
		return "start with";
	}
}
