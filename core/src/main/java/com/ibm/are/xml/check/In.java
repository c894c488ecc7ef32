/*
 * Collection check that passes when the expected list contains all items of the actual list, so
 * the actual values must form a subset of the expected ones.
 */
package com.ibm.are.xml.check;

import com.ibm.are.common.GenericList;

public class In extends CollectionBasedCheck {
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5770-SS1 Copyright Example Corp. 2010, 2010. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	protected In(Object expectedValue) {
		super(expectedValue);
	}
	
	boolean applyImpl(GenericList actualCollection) {
		// Expected [A, B, C] with actual [A, C] passes; actual [A, D] fails because D is not among
		// the expected values.
		return ((GenericList)expectedValue).containsAll(actualCollection);
	}

	public String getCheckName() {
		return "in";
	}

	public String getOkDescription() {
		return "is in";
	}

	public String getProblemDescription() {
		return "be in";
	}
}
