package com.ibm.are.core;

import java.lang.reflect.Field;

/**
 * Check specific conditions during runtime operation.
 */
final class ConditionChecker {
	public static final String COPYRIGHT = "Licensed Materials - " +
		"Property of Northwind Labs, 5722-SS1, 5761-SS1 " +
		"Copyright Northwind Labs 2009, 2009. " +
		"All rights reserved. " +
		"US Government Users Restricted Rights - " +
		"Use, duplication or disclosure restricted " +
		"by GSA ADP Schedule Contract with Northwind Labs.";

	private ConditionChecker() {};
	
	/**
	 * This method validates the specified report key to determine if the
	 * FixAction is to be executed. If the specified key matches the value
	 * computed from the build time of the current template, the method
	 * returns true. Otherwise, false is returned.
	 * @param key the specified key to compare with the key computed
	 * from the template build time.
	 * @return true if the keys match, false otherwise
	 */
	static boolean validateFixActionReportKey(String key) {
		// A null or non-numeric key, a missing TemplateVersion class or buildTime field, or a
		// non-String value all give false rather than an exception.
		if(key == null) {
			return false;
		}
		long nKey;
		try {
			nKey = Long.valueOf(key);
			Class template= Class.forName("com.ibm.are.TemplateVersion");
			// buildTime must be a static String field, since get(null) reads it without an
			// instance.
			Field f = template.getDeclaredField("buildTime");
			String actualKey = (String)f.get(null);
			return(nKey==string2Long(actualKey));
		} catch(Exception e) {
			return false;
		}
	}
	
	/**
	 * Method to map a string into a numeric value
	 * We use this method to map distinct keys into a numeric value
	 * for use in comparing the key from a command line switch used
	 * to create a FixAction class with the key created from the 
	 * common template information.
	 * @param s the string to be mapped
	 * @return the numeric value as a long
	 */
	private static long string2Long(String s) {
		// Weights characters from the right by powers of 31, as String.hashCode does, but in a
		// long: "ab" gives 98 + 97*31 = 3105. Long inputs wrap silently. The sum is then masked
		// and its sign dropped.
		long v = 0l;
		long m = 1l;
		char [] data = s.toCharArray();
		for(int i=data.length-1; i>=0; i--) {
			long t = data[i] * m;
			v += t;
			// m*32 - m, that is m*31.
			m = (m<<5) - m;
		}
		v ^= 0x6a57939771819d2bL;
		return (v>0)? v : -v;
	}

}
