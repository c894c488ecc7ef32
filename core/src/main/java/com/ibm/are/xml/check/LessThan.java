/*
 * Numeric check that passes only when the actual value, converted by ensureIsNumber, is strictly
 * below the expected number; a null actual fails.
 */
package com.ibm.are.xml.check;

public class LessThan extends NumericCheck {
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5770-SS1 Copyright Example Corp. 2010, 2010. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	protected LessThan(Number value) {
		super(value);
	}
	
	public boolean apply(Object actualValue) {
		if (null == actualValue) {
			return false;
		}
		// Actual "10" and expected 10 both become Long and compare to 0, so equal values never
		// pass.
		return compareNumbers(ensureIsNumber(actualValue), (Number)expectedValue) < 0;
	}

	public String getCheckName() {
		return "less than";
	}

	public String getOkDescription() {
		return "is less than";
	}

	public String getProblemDescription() {
		return "be less than";
	}
}
