/*
 * Reverses the result of the apply inherited through In, keeping In's expected list and its
 * containsAll test.
 */
package com.ibm.are.xml.check;

public class NotIn extends In {
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5770-SS1 Copyright Example Corp. 2010, 2010. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	protected NotIn(Object expectedValue) {
		super(expectedValue);
	}
	public boolean apply(Object actualValue) {
		// Any exception from the inherited apply propagates unchanged; only a boolean result is
		// negated.
		return !super.apply(actualValue);
	}

	public String getCheckName() {
		return "not in";
	}

	public String getOkDescription() {
		return "is not in";
	}

	public String getProblemDescription() {
		return "not be in";
	}
}
