package com.ibm.are.core;

import com.ibm.are.common.StringList;

import java.util.Iterator;

/** This object represents the passed/failed status of a requirement */
public class RequirementResult
{
	/** Standard copyright statement */
	public static final String COPYRIGHT = "Licensed Materials - Property of Acme Software, 5770-SS1 Copyright Acme Software 2011, 2011. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Software.";
	
	/** TRUE if the test passed, FALSE otherwise */
	private boolean passed;
	/** Message explaining current status (typically only displayed for failures) */
	private String message;
	/** List of strings describing the failure */
	private StringList details;
	
	/** Constant object indicating 'passed' status */
	public static final RequirementResult PASSED = new RequirementResult(true);
	
	/**
	 * Constructs a new RequirementResult object
	 * 
	 * @param passed - TRUE for passed requirement; FALSE for failed requirement
	 */
	public RequirementResult(boolean passed)
	{
		this.passed = passed;
		// The detail list is created on the first addDetail.
		details = null;
	}
	
	/** Indicates whether the requirement passed */
	public boolean passed()
	{
		return passed;
	}
	
	/** Indicates whether the requirement failed */
	public boolean failed()
	{
		return false == passed;
	}
	
	/** Returns the current message for this requirement (non-null) */
	public String getMessage()
	{
		// Never returns null; an unset message reads as an empty string.
		return (null == message) ? "" : message;
	}
	
	/** Updates the messsage for this requirement */
	public void setMessage(String message)
	{
		// PASSED is one shared instance, so setting its message or details changes it for every
		// user.
		this.message = message;
	}
	
	/** Adds a description of the problem to the list of problem details */
	public void addDetail(String msg)
	{
		if (null == details) {
			details = new StringList();
		}
		
		details.addLast(msg);
	}
	
	/** Returns an iterator which contains the detail strings */
	public Iterator getDetails()
	{
		// With no details, a fresh empty iterator is returned, so callers need no null check.
		return (null == details) ? new StringList().listIterator() : details.listIterator();
	}
}
