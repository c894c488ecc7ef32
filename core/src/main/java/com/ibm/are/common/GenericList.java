package com.ibm.are.common;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Generic list class that extends java.util.LinkedList to allow object iteration
 */
public class GenericList extends LinkedList {

	public static final String COPYRIGHT =
		"Licensed Materials - Property of Acme Inc., 5722-SS1, 5761-SS1 " +
		"Copyright Acme Inc. 2008, 2009. All rights reserved. US Government " +
		"Users Restricted Rights - Use, duplication or disclosure restricted " +
		"by GSA ADP Schedule Contract with Acme Inc."; 

	/** Default start marker for lists */
	public static final String DEFAULT_LIST_START_MARKER = "[";

	/** Default end marker for lists */
	public static final String DEFAULT_LIST_END_MARKER = "]";
	
	/** Default start marker for list items */
	public static final String DEFAULT_LIST_ITEM_START_MARKER = "'";

	/** Default end marker for list items */
	public static final String DEFAULT_LIST_ITEM_END_MARKER = "'";

	// default maximum list size (1M entries) to prevent generating huge 
	// lists without wanting to
	protected int maxInputListItems;

	private static final long serialVersionUID = 1L;

	// -----------------------------------------------------------------------
	
	
	public GenericList() {
		initFields();
	}

	public GenericList(Collection c) {
		super(c);
		// The elements are copied by the superclass before initFields sets the size limit.
		initFields();
	}
	
	
	public GenericList(Object[] objList) {
		initFields();
		if (objList != null) {
			// Adding to the front from the last element backward keeps array order: for {a, b, c},
			// adding c, then b, then a gives [a, b, c]. A null array gives an empty list.
			for (int idx = objList.length-1; idx >= 0; idx--) {
				addFirst(objList[idx]);
			}
		}
	}

	
	/**
	 * Order is ignored. Lists of equal size are equal if each element occurs the same number of
	 * times in both lists, so [a, b] equals [b, a].
	 */
	public boolean equals(Object o) {
		if (o instanceof List) {
			List otherList = (List)o;
			if (otherList.size() != this.size()) {
				return false;
			}
			List remaining = new LinkedList(otherList);
			for (Iterator myIter = iterator(); myIter.hasNext(); ) {
				Object oneItem = myIter.next();
				if (false == remaining.remove(oneItem)) {
					return false;
				}
			}
			return true;
		} else {
			// For an object that is not a List, LinkedList.equals returns false.
			return super.equals(o);
		}
	}
	
	
	/**
	 * Order is ignored, matching equals.
	 */
	public int hashCode() {
		int hash = 0;
		for (Iterator myIter = iterator(); myIter.hasNext(); ) {
			Object oneItem = myIter.next();
			hash += (oneItem == null) ? 0 : oneItem.hashCode();
		}
		return hash;
	}
	
	
	/**
	 * Reverses the order of the list members.
	 */
	public void reverse() {
		// Note that clear() must be called only after the list entries are 
		// put in an array.
		Object[] currentList = this.toArray();
		// The entries are already saved in the array, so clearing is safe here.
		this.clear();
		// Now, populate result again
		for (int idx = 0; idx < currentList.length; idx++) {
			// Adding each element to the front in order reverses the list: [a, b, c] becomes [c,
			// b, a].
			this.addFirst(currentList[idx]);
		}
	}


	/**
	 * Returns the entire list as a string by concatenating all members of the list.
	 */	
	public String toString() {
        // The output format is ['a' 'b']. An empty list gives [], and a null item shows as 'null'.
        boolean firstOne = true;
        StringBuffer sb = new StringBuffer();
        sb.append(DEFAULT_LIST_START_MARKER);
        for (Iterator myIter = this.iterator(); myIter.hasNext(); ) {
            if (firstOne) {
    			firstOne = false;
    		} else {
    			sb.append(' ');
    		}
            sb.append(DEFAULT_LIST_ITEM_START_MARKER);
            sb.append(myIter.next());
            sb.append(DEFAULT_LIST_ITEM_END_MARKER);
        }
		sb.append(DEFAULT_LIST_END_MARKER);
		return sb.toString();
	}


	// -----------------------------------------------------------------------
	
	
	protected void initFields() {
		// 1024 * 1024 = 1,048,576 entries.
		maxInputListItems = 1024 * 1024;
	}


}
