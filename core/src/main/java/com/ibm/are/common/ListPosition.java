package com.ibm.are.common;

import com.ibm.are.core.Mri;

import java.util.Locale;

/**
 * This utility class defines an enumeration to identify the head or tail 
 * of a linked list.
 */
public class ListPosition {

	public static final String COPYRIGHT =
		"Licensed Materials - Property of Acme Inc., 5722-SS1, 5761-SS1 " +
		"Copyright Acme Inc. 2010, 2010. All rights reserved. US Government " +
		"Users Restricted Rights - Use, duplication or disclosure restricted " +
		"by GSA ADP Schedule Contract with Acme Inc."; 
	/** Head position of a list (first entry) */
	public static final ListPosition HEAD = new ListPosition(-2);
	/** Tail position of a list (last entry) */
	public static final ListPosition TAIL = new ListPosition(-1);
	/**
	 * These values must match the ones passed to HEAD and TAIL above.
	 */
	private static final int HEAD_POSITION = -2;
	private static final int TAIL_POSITION = -1;
	
	private int position;
	
	
	private ListPosition(int position) {
		this.position = position;
	}
	

	/**
	 * Construct a ListPosition value from a string argument.
	 * 
	 * Known values for the str argument are "head" or "tail", case-insensitive.
	 * 
	 * @param str The identifying string
	 * @return ListPosition The corresponding ListPosition enum value
	 * @throws IllegalArgumentException Invalid enum value
	 */
	public static ListPosition fromString(String str) {
		// Locale.US keeps the match independent of the default locale. In a Turkish locale, "tail"
		// would otherwise become "TAİL" and fail to match. A null str throws NullPointerException.
		final String posStr = str.toUpperCase(Locale.US);
		if (posStr.equals("HEAD")) {
			return HEAD;
		} else if (posStr.equals("TAIL")) {
			return TAIL;
		} else {
			// The message shows the original string, not the uppercased one.
			throw new IllegalArgumentException(
						Mri.get("ARE_ERROR_INVALID_ARG_VALUE", str));
		}
	}

	
	/**
	 * Boolean predicate to check whether the enum value identifies 
	 * the head of a list 
	 */
	public boolean isHead() {
		return HEAD_POSITION == position;
	}

	
	/**
	 * Boolean predicate to check whether the enum value identifies 
	 * the tail of a list 
	 */
	public boolean isTail() {
		return TAIL_POSITION == position;
	}
	
	
	/** Return string representation */
	public String toString() {
		// Only two instances exist, so any position that is not the head is the tail.
		if (isHead()) {
			return "HEAD";
		} else {
			return "TAIL";
		}
	}
	
}
