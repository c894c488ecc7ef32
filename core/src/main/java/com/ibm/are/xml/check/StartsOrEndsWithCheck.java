package com.ibm.are.xml.check;

import com.ibm.are.common.GenericList;

import java.util.Iterator;

/**
 * Base class for starts with, ends with, etc.
 * 
 */
public abstract class StartsOrEndsWithCheck extends CollectionBasedCheck {
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5770-SS1 Copyright Example Corp. 2010, 2010. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/*
	 * true checks "starts with", false checks "ends with"
	 */
 	private boolean checkStartsWith;
	/**
	 * @param expectedValue
	 */
	protected StartsOrEndsWithCheck(Object expectedValue, boolean checkStartsWith) {
		super(expectedValue);
		this.checkStartsWith = checkStartsWith;
	}
	
	/**
	 * Passes only when every actual item starts (or ends) with at least one expected value. Items
	 * are compared by their toString values.
	 */
	boolean applyImpl(GenericList actualCollection) {
		// Case sensitivity is read from the first expected item. CaseInsensitiveString items come
		// from Factory.stringCheck when matchCase is false, and both sides are then uppercased.
		GenericList expectedValueList = (GenericList)expectedValue;
		
		/*
		 * The <b>matchCase</b> flag is determined by the type of the list
		 */
		boolean matchCase = !(expectedValueList.getFirst() instanceof CaseInsensitiveString);
		/*
		 * Optimize the case of a single value in both the expected and actual lists
		 */
		if (1 == expectedValueList.size() && 1 == actualCollection.size()) {
			String expected = expectedValueList.getFirst().toString(); // convert object to string so can apply upper case
			expected = matchCase ? expected : expected.toUpperCase();
			String actual = actualCollection.getFirst().toString(); // convert object to string so can apply upper case
			actual = matchCase ? actual : actual.toUpperCase();
			return checkStartsWith ? actual.startsWith(expected) : actual.endsWith(expected);
		}
		/*
		 * General case for lists with more than one element
		 */
		GenericList resultList = new GenericList(actualCollection);
		Iterator expectedIter = expectedValueList.iterator();
		
		/*
		 * Iterate over expected values (need to remove values from actual list
		 * as they are found)
		 */
		while (expectedIter.hasNext()) {
			String expected = expectedIter.next().toString(); //  convert object to string so can apply upper case
			expected = matchCase ? expected : expected.toUpperCase();
			Iterator actualIter = actualCollection.iterator();
			while (actualIter.hasNext()) {
				Object item = actualIter.next();		// get original object from list
				String actual = matchCase ? item.toString() : item.toString().toUpperCase();
				if (checkStartsWith) {
					if (actual.startsWith(expected)) {
						resultList.remove(item);
					}
				} else {
					if (actual.endsWith(expected)) {
						resultList.remove(item);
					}
				}
			}
			/*
			 * If no values left, can return immediately
			 */
			if (resultList.isEmpty()) {
				break;
			}
		}
		/*
		 * Must return true if the remaining list (resultList) is empty (success)
		 */
		return resultList.isEmpty();
	}
}
