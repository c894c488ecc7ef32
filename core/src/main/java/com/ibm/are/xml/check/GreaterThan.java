/*
 * Numeric check that passes only when the actual value, converted by ensureIsNumber, is strictly
 * above the expected number; a null actual fails.
 */
package com.ibm.are.xml.check;

public class GreaterThan extends NumericCheck {
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5770-SS1 Copyright Example Corp. 2010, 2010. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	protected GreaterThan(Number value) {
		super(value);
	}
	
	public boolean apply(Object actualValue) {
		if (null == actualValue) {
			return false;
		}
		// Actual "3" becomes Long 3; against expected Float 2.5 the mixed types compare as
		// doubles, giving a result above 0 and so true.
		return compareNumbers(ensureIsNumber(actualValue), (Number)expectedValue) > 0;
	}

	public String getCheckName() {
		return "greater than";
	}

	public String getOkDescription() {
		return "is greater than";
	}

	public String getProblemDescription() {
		return "be greater than";
	}
}
