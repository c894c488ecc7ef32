package com.ibm.are.xml.check;

import java.util.logging.Level;

/**
 * Used to implement numeric comparisons of wrapped values
 * 
 */
public class NumericWrapper implements ComparatorWrapper {
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5770-SS1 Copyright Example Corp. 2010, 2010. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	private Number value;
	
	/**
	 * Prototype constructor
	 */
	NumericWrapper() {
		// This is a prototype only; real instances come from wrap.
		this(new Long(0));
	}
	/**
	 * @param value number to wrap
	 */
	public NumericWrapper(Number value) {
		this.value = value;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object o) {
		if (null == o) {
			Check.logger.fine("o is null"); //$NON-NLS-1$
			return false;
		}
		if (Check.logger.isLoggable(Level.FINER)) {
			Check.logger.fine("o class is "+o.getClass().getName()+ //$NON-NLS-1$
						" : value="+o); //$NON-NLS-1$
		}
		if (o instanceof NumericWrapper) {
			// Wrappers and raw values both go through compareNumbers, so a wrapper of 5 equals the
			// String "5".
			return 0 == NumericCheck.compareNumbers(value, NumericCheck.ensureIsNumber(((NumericWrapper)o).value));
		} else {	 
			return 0 == NumericCheck.compareNumbers(value, NumericCheck.ensureIsNumber(o));
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// Values that are equal in equals, such as 3 and 3.0f, share the hash code 3.
		return value.intValue();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return value.toString();
	}
	public ComparatorWrapper wrap(Object o) {
		Check.logger.finer("Wrapping object - class is " + //$NON-NLS-1$
				(null == o ? "<null>" : o.getClass().getName())); //$NON-NLS-1$
		// ensureIsNumber throws on null or non-numeric input, so wrap never returns a wrapper of
		// null.
		return new NumericWrapper(NumericCheck.ensureIsNumber(o));
	}
}
