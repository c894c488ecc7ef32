/*
 * Passes when the actual value falls outside the inclusive bounds, by negating InRange's apply;
 * construction and the bound checks are inherited.
 */
package com.ibm.are.xml.check;

import java.util.List;

public class NotInRange extends InRange {
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5770-SS1 Copyright Example Corp. 2010, 2010. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	protected NotInRange(List value) {
		super(value);
	}
	public boolean apply(Object actualValue) {
		// A null actual makes InRange return false, so it passes here; a non-numeric string still
		// throws from ensureIsNumber.
		return !super.apply(actualValue);
	}

	public String getCheckName() {
		return "not in range";
	}

	public String getOkDescription() {
		return "is not within the range of";
	}

	public String getProblemDescription() {
		return "not be within the range";
	}
}
