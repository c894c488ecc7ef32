/*
 * Tests one named field of a record against a list of allowed values. Bit flags in filterOptions
 * choose whether case must match and whether a match lets the record pass or rejects it. New
 * filters default to honoring case and passing on a match.
 */
package com.ibm.ibmi.are.platform;

import com.ibm.are.common.StringList;
import com.ibm.as400.access.Record;

public class RecordFilter {
	
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Company, 5722-SS1, 5761-SS1 Copyright Example Company 2008, 2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Company.";
	
	
	/** Indicate that upper/lower case must match as specified for the filter to count. */
	public static final int FILTER_OPTION_HONOR_CASE = (1 << 0);
	/** Indicate that upper/lower case should be ignored when applying the filter. */
	public static final int FILTER_OPTION_IGNORE_CASE = (1 << 1);
	/** Indicate that the values in the filter list must match for the filter to apply. */
	public static final int FILTER_OPTION_INCLUSIVE = (1 << 2);
	/** Indicate that the values in the filter list must not match for the filter to apply. */
	public static final int FILTER_OPTION_EXCLUSIVE = (1 << 3);
	
	
	/**
	 * apply reads only the HONOR_CASE and EXCLUSIVE bits: without HONOR_CASE the comparison
	 * ignores case, and without EXCLUSIVE a matching value passes.
	 */
	protected int filterOptions;
	protected String key;
	protected StringList values;
	
	
	public RecordFilter(String key, String value) {
		this.key = key;
		values = new StringList();
		values.add(value);
		setDefaultFilterOptions();
	}
	
	public RecordFilter(String key, StringList values) {
		this.key = key;
		this.values = new StringList(values);
		setDefaultFilterOptions();
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public StringList getValues() {
		return new StringList(values);
	}

	public void setValues(StringList values) {
		this.values = values;
	}

	public int getFilterOptions() {
		return filterOptions;
	}

	public void setFilterOptions(int filterOptions) {
		this.filterOptions = filterOptions;
	}
	
	/**
	 * Example: with values {"A","B"} and default options, a field of " a " is trimmed to "a",
	 * finds no match and returns false; with IGNORE_CASE alone it matches and returns true; adding
	 * EXCLUSIVE then returns false.
	 */
	public boolean apply(Record record) throws Exception {
		// A missing key or an empty value list passes every record, whatever the options.
		if (null == key || null == values || 0 == values.size()) {
			return true;
		}
		Object recordValue = record.getField(key);
		// A null field value counts as no match, so it passes only exclusive filters.
		if (null == recordValue) {
			return isExclusive();
		}
		String recordValueString = recordValue.toString().trim();
		boolean result;
		if (isHonorCase()) {
			result = values.contains(recordValueString);
		} else {
			result = values.containsIgnoreCase(recordValueString);
		}
		if (true == result) {
			return !isExclusive();
		} else {
			return isExclusive();
		}
		
	}

	protected void setDefaultFilterOptions() {
		filterOptions = FILTER_OPTION_HONOR_CASE | FILTER_OPTION_INCLUSIVE;
	}
	
	protected boolean isHonorCase() {
		if ((filterOptions & FILTER_OPTION_HONOR_CASE)==FILTER_OPTION_HONOR_CASE) {
			return true;
		} 
		return false;
	}
	
	protected boolean isIgnoreCase() {
		if ((filterOptions & FILTER_OPTION_IGNORE_CASE)==FILTER_OPTION_IGNORE_CASE) {
			return true;
		}
		return false;
	}
	
	protected boolean isInclusive() {
		if ((filterOptions & FILTER_OPTION_INCLUSIVE)==FILTER_OPTION_INCLUSIVE) {
			return true;
		}
		return false;
	}
	
	protected boolean isExclusive() {
		if ((filterOptions & FILTER_OPTION_EXCLUSIVE)==FILTER_OPTION_EXCLUSIVE) {
			return true;
		}
		return false;
	}
	
	
}
