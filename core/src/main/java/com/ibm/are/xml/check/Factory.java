package com.ibm.are.xml.check;

import java.util.Map;
import java.util.logging.Level;

/**
 * Utility class for building check objects
 * 
 */
public final class Factory {
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5770-SS1 Copyright Example Corp. 2010, 2011. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	
	public static final String ATTR_CLASS = "checkClass";		//$NON-NLS-1$
	public static final String ATTR_TYPE = "type";				//$NON-NLS-1$
	public static final String ATTR_TYPE_FROM_API = "checkType";	//$NON-NLS-1$
	public static final String ATTR_VALUE = "value";			//$NON-NLS-1$
	public static final String ATTR_VALUE_FROM_API = "expectedValue"; //$NON-NLS-1$
	public static final String ATTR_MATCH_CASE = "matchCase";	  //$NON-NLS-1$

	
	private Factory() {
		
	}
	/**
	 * The "type" and "value" keys win over "checkType" and "expectedValue". A missing matchCase
	 * means case-insensitive, and Boolean.valueOf makes only "true" (in any case) true.
	 */
	public static Check newCheck(Map attributes) {
		String checkClass = (String)attributes.get(ATTR_CLASS	);
		String checkType = (String)attributes.get(ATTR_TYPE);
		checkType = null == checkType ? (String)attributes.get(ATTR_TYPE_FROM_API) : checkType;
		String expectedValue = (String)attributes.get(ATTR_VALUE);
		expectedValue = null == expectedValue ? (String)attributes.get(ATTR_VALUE_FROM_API) : expectedValue;
		String matchCaseStr = (String)attributes.get(ATTR_MATCH_CASE);
		Boolean matchCase = null == matchCaseStr ? Boolean.FALSE : Boolean.valueOf(matchCaseStr);
		return newCheck(checkClass, checkType, expectedValue, matchCase);
	}
	/**
	 * Build new check
	 * @param checkClass class of check ("string" or "numeric")
	 * @param checkType type of check (e.g., "equals")
	 * @param expectedValue expected value
	 * @param otherParms depends on check class.  String implies whether or not the match is case senstive
	 * @return A new check
	 */
	public static Check newCheck(String checkClass, String checkType, Object expectedValue, Object otherParms) {
		// Class names are matched ignoring case and surrounding blanks. "literal" is an alias for
		// "string", and "number" is an alias for "numeric".
		checkClass = checkClass.trim();
		
		if (checkClass.equalsIgnoreCase("string") || //$NON-NLS-1$		
			checkClass.equalsIgnoreCase("literal")) { //$NON-NLS-1$
			// For string checks otherParms must be a Boolean when present; null means
			// case-insensitive.
			boolean matchCase = null == otherParms ? false : ((Boolean)otherParms).booleanValue();
			return stringCheck(checkType, expectedValue, matchCase);
		}
		if (checkClass.equalsIgnoreCase("numeric") || //$NON-NLS-1$
		    checkClass.equalsIgnoreCase("number")) { //$NON-NLS-1$
			return numericCheck(checkType, expectedValue);
		}
		throw new IllegalArgumentException("Check class '" + checkClass + "' is not supported"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	/**
	 * Build a string check (casing or substring of string values)
	 * @param checkType string check type (must not be null or blank)
	 * @param expectedValue expected value(s)
	 * @param matchCase Case sensitive if value is <b>true</b>, not case sensitive if value is <b>false</b>
	 */
	public static Check stringCheck(String checkType, Object expectedValue, boolean matchCase) {
		if (Check.logger.isLoggable(Level.INFO)) {
			Check.logger.info("checkType=" + checkType + " : " + //$NON-NLS-1$ //$NON-NLS-2$
				"expectedValue=" + expectedValue + " : " + //$NON-NLS-1$ //$NON-NLS-2$
				"matchCase=" + matchCase);	 //$NON-NLS-1$
		}
		// Only case-insensitive checks convert the expected value. With matchCase true, the value
		// reaches the collection checks unchanged.
		if (!matchCase) {
			/*
			 * Make sure string type collection-based checks are CASE INSENSITIVE
			 */
			ComparatorWrapper prototype = new CaseInsensitiveString(""); //$NON-NLS-1$
			expectedValue = CollectionBasedCheck.ensureGenericList(expectedValue, prototype);
		}
		return handleCollectionBasedChecks(checkType, expectedValue);
	}
	
	/**
	 * Build a numeric check (comparing numbers)
	 * @param checkType numeric check type
	 * @param expectedValue expected value (a number or a value that represents a number)
	 * @return
	 */
	public static Check numericCheck(String checkType, Object expectedValue) {
		if (Check.logger.isLoggable(Level.INFO)) {
			Check.logger.info("checkType=" + checkType + " : " + //$NON-NLS-1$ //$NON-NLS-2$
				"expectedValue=" + expectedValue);	 //$NON-NLS-1$
		}
		// lessThan and greaterThan need one number. inRange and notInRange need a list, and
		// InRange requires it to hold exactly two items.
		if (checkType.equalsIgnoreCase("lessThan")) { //$NON-NLS-1$
			return new LessThan(NumericCheck.ensureIsNumber(expectedValue));
		}
		if (checkType.equalsIgnoreCase("greaterThan")) {	 //$NON-NLS-1$
			return new GreaterThan(NumericCheck.ensureIsNumber(expectedValue));
		}
		if (checkType.equalsIgnoreCase("inRange")) { //$NON-NLS-1$
			return new InRange(NumericCheck.ensureIsNumericList(expectedValue));
		}
		if (checkType.equalsIgnoreCase("notInRange")) {		 //$NON-NLS-1$
			return new NotInRange(NumericCheck.ensureIsNumericList(expectedValue));
		}
		
		// These checks take no expected value, so they are built before the expected value is
		// wrapped as numbers below.
		if (checkType.equalsIgnoreCase("reportOnly")) {  //$NON-NLS-1$
			return new AlwaysTrue();
		}
		else if (checkType.equalsIgnoreCase("exists")) {  //$NON-NLS-1$
			return new Exists();
		}
		else if (checkType.equalsIgnoreCase("doesNotExist")) {  //$NON-NLS-1$
			return new DoesNotExist();
		}
		
		/*
		 * Remaining checks compare collections of numeric values
		 * (for example, equality of two numbers)
		 */
		ComparatorWrapper prototype = new NumericWrapper();
		expectedValue = CollectionBasedCheck.ensureGenericList(expectedValue, prototype);
		return handleCollectionBasedChecks(checkType, expectedValue);
	}
	
	/**
	 * Builder specific to checks derived from {@link CollectionBasedCheck}.
	 * <p>
	 * <b>equals, doesNotEqual, doesNotContain, doesNotExclude, contains, in, notIn, excludes, startsWith, endsWith</b>
	 * @param checkType check type
	 * @param expectedValue collection of expected values
	 * @return
	 */
	private static Check handleCollectionBasedChecks(String checkType, Object expectedValue) {
		if (checkType.equalsIgnoreCase("equals")) {  //$NON-NLS-1$
			return new Equals(expectedValue);
		}
		//
		// check types comparing "does not" cases...
		//
		char firstChar = checkType.charAt(0);
		if ('d' == firstChar || 'D' == firstChar) {

			if (checkType.equalsIgnoreCase("doesNotEqual")) {  //$NON-NLS-1$
				return new DoesNotEqual(expectedValue);
			}
			if (checkType.equalsIgnoreCase("doesNotContain")) {  //$NON-NLS-1$
				return new DoesNotContain(expectedValue);
			}
			if (checkType.equalsIgnoreCase("doesNotExclude")) {  //$NON-NLS-1$
				return new DoesNotExclude(expectedValue);
			}
			if (checkType.equalsIgnoreCase("doesNotStartWith")) {  //$NON-NLS-1$
				return new DoesNotStartWith(expectedValue);
			}
			if (checkType.equalsIgnoreCase("doesNotEndWith")) {  //$NON-NLS-1$
				return new DoesNotEndWith(expectedValue);
			}
			if (checkType.equalsIgnoreCase("doesNotContainSubstring")) {  //$NON-NLS-1$
				return new DoesNotContainSubstring(expectedValue);
			}
		}

		if (checkType.equalsIgnoreCase("contains")) {  //$NON-NLS-1$
			return new Contains(expectedValue);
		}
		
		if (checkType.equalsIgnoreCase("in")) {  //$NON-NLS-1$
			return new In(expectedValue);
		}
		
		if (checkType.equalsIgnoreCase("notIn")) {  //$NON-NLS-1$
			return new NotIn(expectedValue);
		}
		
		if (checkType.equalsIgnoreCase("excludes")) {  //$NON-NLS-1$
			return new Excludes(expectedValue);
		}
		
		if (checkType.equalsIgnoreCase("startsWith")) {  //$NON-NLS-1$
			return new StartsWith(expectedValue);
		}
		
		if (checkType.equalsIgnoreCase("endsWith")) {  //$NON-NLS-1$
			return new EndsWith(expectedValue);
		}
		
		if (checkType.equalsIgnoreCase("containsSubstring")) {  //$NON-NLS-1$
			return new ContainsSubstring(expectedValue);
		}
		
		return handleCommonChecks(checkType);
	}
	/**
	 * Common checks that are not collection based (exists, doesNotExist, reportOnly, alwaysTrue, alwaysFalse)
	 * @param checkType
	 * @return
	 */
	private static Check handleCommonChecks(String checkType) {
		if (checkType.equalsIgnoreCase("exists")) { //$NON-NLS-1$
			return new Exists();
		}
		if (checkType.equalsIgnoreCase("doesNotExist")) { //$NON-NLS-1$
			return new DoesNotExist();
		}
		
		if (checkType.equalsIgnoreCase("reportOnly")) {  //$NON-NLS-1$
			return new AlwaysTrue();
		}
		
		if (checkType.equalsIgnoreCase("alwaysTrue")) {  //$NON-NLS-1$
			return new AlwaysTrue();
		}
		
		if (checkType.equalsIgnoreCase("alwaysFalse")) {  //$NON-NLS-1$
			return new AlwaysFalse();
		}
		
		// Unknown types from both stringCheck and numericCheck end here.
		throw new IllegalArgumentException("Check type not supported: " + checkType); //$NON-NLS-1$
	}

}
