/*
 * Numeric check that passes when the actual value lies between a lower and an upper bound, with
 * both bounds included; the bounds are converted to numbers once, at construction.
 */
package com.ibm.are.xml.check;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

public class InRange extends NumericCheck {
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5770-SS1 Copyright Example Corp. 2010, 2010. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * Sets expectedValue itself instead of calling NumericCheck(Object), because its
	 * ensureIsNumber rejects any list that does not hold exactly one item.
	 */
	protected InRange(List value) {
		if (value.size() != 2) { 
			throw new IllegalArgumentException("Expected value list must have exactly two items." + //$NON-NLS-1$
					"  List size is: " + value.size());  //$NON-NLS-1$
		}
		List valueList = value;
		/*
		 * Create a list with exactly two values (lower and upper bounds)
		 */
		LinkedList finalList = new LinkedList();
		// Index 0 is taken as the lower bound and index 1 as the upper; they are not reordered, so
		// bounds [5, 1] reject every value.
		finalList.addLast(ensureIsNumber(valueList.get(0)));
		finalList.addLast(ensureIsNumber(valueList.get(1)));
		expectedValue = finalList;
	}
	
	public boolean apply(Object actualValue) {
		if (null == actualValue) {
			if (Check.logger.isLoggable(Level.FINER)) {
				Check.logger.finer("Actual value was null");  //$NON-NLS-1$
			}
			return false;
		}
		boolean finest = Check.logger.isLoggable(Level.FINEST);
		int result;
		List boundsList = (List)expectedValue;
		Number actualValueNumber = ensureIsNumber(actualValue);
		// check for value below lower bound
		result = compareNumbers((Number)boundsList.get(0), actualValueNumber);
		if (finest) {
			Check.logger.finest("lower bound check result="+result);  //$NON-NLS-1$
		}
		if (result > 0) {
			return false;
		}
		// check for value above upper bound = return false
		result = compareNumbers((Number)boundsList.get(1), actualValueNumber);
		if (finest) {
			Check.logger.finest("upper bound check result="+result);  //$NON-NLS-1$
		}
		// With bounds [1, 5] and actual "5", compareNumbers(5, 5) is 0, which is not below 0, so
		// the upper bound itself passes.
		if (result < 0) {
			return false;
		}
		
		return true;
	}

	public String getCheckName() {
		return "in range";
	}

	public String getOkDescription() {
		return "is within the range of";
	}

	public String getProblemDescription() {
		return "be within the range";
	}
}
