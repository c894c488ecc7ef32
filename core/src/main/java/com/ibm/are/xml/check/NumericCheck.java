package com.ibm.are.xml.check;

import com.ibm.are.common.StringList;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

/**
 * Base class for numeric checks
 * <p>
 * <ul>
 * <li>equals</li>
<li>doesNotEqual</li>
 * <li>lessThan</li>
 * <li>greaterThan</li>
<li>inRange</li>
<li>notInRange</li>
 * <li>exists</li>
 * <li>doesNotExist</li>
 * </ul>
 * 
 * 
 */
public abstract class NumericCheck extends Check {
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5770-SS1 Copyright Example Corp. 2010, 2010. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * Used by InRange, which sets expectedValue itself to a two-item list.
	 */
	protected NumericCheck() {
		super();
	}

	/**
	 * @param expectedValue
	 */
	protected NumericCheck(Object expectedValue) {
		/*
		 * Will throw an illegal argument exception if not a number
		 */
		this.expectedValue = ensureIsNumber(expectedValue);
	}
	
	/**
	 * Ensure input is (or represents) a list of numbers.
	 * 
	 * @throws IllegalArgumentException if value is not a list of numbers
	 * @param value Value must be a list of numbers or a String that represents one
	 */
	public static List ensureIsNumericList(Object value) {
		// Accepts a List, Iterator, Enumeration or String. Every element goes through
		// ensureIsNumber, so one bad element throws and no partial list is returned.
		// NumberFormatException is a subclass of IllegalArgumentException.
		if (null == value) {
			throw new NumberFormatException("Value must be a list.  It cannot be null"); //$NON-NLS-1$
		}
		Check.logger.fine("value class is "+value.getClass().getName()); //$NON-NLS-1$
		if (value instanceof List) {
			List numberList = (List)value;
			return buildNumberList(numberList.listIterator());
		}
		if (value instanceof String) {
			if (StringList.isList((String)value)) {
				StringList numberList = StringList.parse((String)value);
				return buildNumberList(numberList.listIterator());
			}
			// A string not in list form is parsed with Long.valueOf, so it must be a whole number:
			// "5" gives [5L].
			Long singleValue = Long.valueOf((String)value);
			LinkedList retList = new LinkedList();
			retList.addLast(singleValue);
			return retList;
		}
		
		if (value instanceof Iterator) {
			Iterator numberList = (Iterator)value;
			return buildNumberList(numberList);
		}
		if (value instanceof Enumeration) {
			Enumeration numberList = (Enumeration)value;
			LinkedList resultList = new LinkedList();
			while (numberList.hasMoreElements()) {
				resultList.addLast(ensureIsNumber(numberList.nextElement()));
			}
			return resultList;
		}
		throw new NumberFormatException(
			"Value must be a number - value is ("+value+") - class is "+value.getClass().getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
	/**
	 * Ensure that obj is a <code>Number</code> or a string that represents a number.
	 * 
	 * @throws NumberFormatException if value is neither a Number nor a string that represents a number.
	 * @param value object to check
	 * @return A number that represents the input value
	 */
	public static Number ensureIsNumber(Object value) {
		if (null == value) {
			throw new NumberFormatException("Value must be a number.  It cannot be null"); //$NON-NLS-1$
		}
		Check.logger.fine("value class is "+value.getClass().getName()); //$NON-NLS-1$
		// A one-item list is unwrapped, so [5] gives 5; a list of any other size throws.
		if (value instanceof List) {
			if (((List)value).size() != 1) {
				throw new NumberFormatException("Value is a list with more or fewer than one " + //$NON-NLS-1$
							"elements.  Value is: " + value); //$NON-NLS-1$
			}
			else {
				value = ((List)value).get(0);
			}
		}
		if (value instanceof Number) {
			Check.logger.finer("Returning a Number"); //$NON-NLS-1$
			// Integer, Short and Byte widen to Long, and Double narrows to Float. This way
			// compareNumbers mostly sees Long or Float and can take its exact same-type path.
			if (value instanceof Integer) {
				return new Long(((Integer)value).longValue());
			}
			if (value instanceof Short) {
				return new Long(((Short)value).longValue());
			}
			if (value instanceof Byte) {
				return new Long(((Byte)value).longValue());
			}
			if (value instanceof Double) {
				return new Float(((Double)value).floatValue());
			}
			return (Number)value;
		} if (value instanceof String) {
			String strNum = (String)value;
			// A string without "." parses as a Long and one with "." as a Float: "10" gives 10L
			// and "2.5" gives 2.5f. "1e3" has no dot, so Long.valueOf throws.
			if (-1 == strNum.indexOf(".")) { //$NON-NLS-1$
				Check.logger.finer("Returning a Long"); //$NON-NLS-1$
				return Long.valueOf(strNum);
			}
			Check.logger.finer("Returning a Float"); //$NON-NLS-1$
			return Float.valueOf(strNum);
		} else {
			throw new NumberFormatException(
					"Value must be a number - value is ("+value+") - class is "+value.getClass().getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
	}
	
	/**
	 * Compare two numeric objects
	 * 
	 * @param value1
	 * @param value2
	 * @return first value is less than second value (return &lt; 0), first is equal to second (return 0), 
	 *  first is greater than second (returns &gt; 0).  Values of mixed types are compared as double values
	 * when either is a Float or Double, otherwise as long integer values.
	 */
	public static int compareNumbers(Number value1, Number value2) {
		if (Check.logger.isLoggable(Level.FINE)) {
			Check.logger.fine("value1 class is "+value1.getClass().getName() +  //$NON-NLS-1$
				" : value2 class is "+value2.getClass().getName()); //$NON-NLS-1$
			if (Check.logger.isLoggable(Level.FINEST)) {
				Check.logger.finest("value1="+value1+" : value2="+value2);  //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		// Pairs of the same type compare exactly.
		if ((value1 instanceof Integer) && (value2 instanceof Integer)) {
			return ((Integer)value1).compareTo((Integer)value2);
		}
		if ((value1 instanceof Long) && (value2 instanceof Long)) {
			return ((Long)value1).compareTo((Long)value2);
		}
		if ((value1 instanceof Float) && (value2 instanceof Float)) {
			return ((Float)value1).compareTo((Float)value2);
		}
		if ((value1 instanceof Double) && (value2 instanceof Double)) {
			return ((Double)value1).compareTo((Double)value2);
		}
		// Mixed types with a Float or Double compare as doubles: Long 3 against Float 3.9 gives
		// a result below 0. Other mixed types compare as longs.
		if ((value1 instanceof Float) || (value1 instanceof Double)
				|| (value2 instanceof Float) || (value2 instanceof Double)) {
			return Double.compare(value1.doubleValue(), value2.doubleValue());
		}
		long val1 = value1.longValue();
		long val2 = value2.longValue();
		if (Check.logger.isLoggable(Level.FINE)) {
			Check.logger.fine("Mixed types - forcing to long : val1="+val1+" : val2="+val2);  //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (val1 < val2) {
			return -1;
		}
		if (val1 == val2) {
			return 0;
		}
		return 1;
	}
	/**
	 * Build a list of numbers
	 * @param myIter
	 * @return
	 */
	public static List buildNumberList(Iterator myIter) {
		Check.logger.finer("Building numeric list"); //$NON-NLS-1$
		LinkedList resultList = new LinkedList();
		while (myIter.hasNext()) {
			resultList.addLast(ensureIsNumber(myIter.next()));
		}
		Check.logger.finest("Numeric list that was built contains "+resultList.size() +  //$NON-NLS-1$
						" elements"); //$NON-NLS-1$
		return resultList;
	}
}
