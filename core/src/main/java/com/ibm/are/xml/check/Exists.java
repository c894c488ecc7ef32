/*
 * Decides whether an actual value is present: null, an empty string, or a string equal, ignoring
 * case, to either marker string counts as absent. Lists are judged by size, and a one-item list by
 * its single entry.
 */
package com.ibm.are.xml.check;

import java.util.List;

public class Exists extends Check {
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5770-SS1 Copyright Example Corp. 2010, 2010. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	protected Exists() {
		super("");  // no expected value for an exists check
	}
	
	public boolean apply(Object actualValue) {
		if (null == actualValue) {
			return false; // null implies does not exist
		} 
		if (actualValue instanceof String) {
			if ("<BLANK>".equalsIgnoreCase((String)actualValue) ||
				"<NULL>".equalsIgnoreCase((String)actualValue)) {
					return false;
			}
			return ((String)actualValue).length() > 0;
		} 
		// A list of two or more entries passes without its entries being examined, so ["", ""]
		// exists while ["<null>"] does not.
		if (actualValue instanceof List) {
			List valueList = (List)actualValue;
			if (0 == valueList.size()) {
				return false;
			}
			if (valueList.size() == 1) {
				String value = (String)valueList.get(0);
				if ("<BLANK>".equalsIgnoreCase(value) ||
					"<NULL>".equalsIgnoreCase(value)) {
						return false;
				}
				return value.length() > 0;
			}
			return true;
		}
		// Any other object passes when its toString is non-empty.
		return actualValue.toString().length() > 0;
	}

	public String getCheckName() {
		return "exists";
	}

	public String getOkDescription() {
		return "exists";
	}

	public String getProblemDescription() {
		return "exist";
	}
}
