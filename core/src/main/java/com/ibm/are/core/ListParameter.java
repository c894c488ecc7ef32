package com.ibm.are.core;

import com.ibm.are.common.StringList;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Encapsulates the content within a List: type parameter.
 */
public class ListParameter {
	
	/** copyright statement */
	public static final String COPYRIGHT = 
	"Licensed Materials - Property of IBM, 5770-SS1 Copyright IBM Corp. 2010, 2010. All rights reserved. "+
	"US Government Users Restricted Rights - Use, duplication or disclosure restricted "+
	"by GSA ADP Schedule Contract with IBM Corp.";

	/**
	 * Holds a reference to the list: specifier.
	 */
	protected static final String LIST_PREFIX = "list:";
	
	/**
	 * Holds a reference to the name of the list: object
	 */
	private String name;
	
	/**
	 * Holds the list of objects that are part of the list
	 */
	protected List contents;
	
	/**
	 * Constructor. Does nothing on its own.
	 * @param name the name of the list 
	 */
	protected ListParameter(String name) {
		// contents stays null here. Only parse fills it, and toString needs it set.
		this.name = name;
	}
	
	/**
	 * Returns true if the candidate string is a list, false otherwise.
	 * @param candidate a string to check for being a list: parameter
	 * @return true if the candidate string is a list: string, false otherwise.
	 */
	public static boolean isList(String candidate) {
		// The prefix is matched without regard to case, so "LIST:x={a}" qualifies. A null
		// candidate throws NullPointerException.
		return candidate.toLowerCase(Locale.US).startsWith(LIST_PREFIX);
	}

	/**
	 * Parses a string of the form: list:some-list-name={a,b,g,e,a,g} into
	 * an encapsulated form. No validation is performed on the properties or
	 * the name.
	 * @return the encapsulated representation of this list
	 * @param listAsString the list, as a string
	 */
	public static ListParameter parse(String listAsString) {

		if (false == isList(listAsString)) {
			throw new IllegalArgumentException(Mri.get("ARE_ERROR_INVALID_ARG_SHOW_VALUE",listAsString));
		}

		// offset where the name starts
		int startIndex = LIST_PREFIX.length();

		// at minimum we have a '{' marking the start of the list
		int openBraceIdx = listAsString.indexOf("{");

		// throw an exception if not found. Signifies a invalid list.
		if (-1 == openBraceIdx) {
			throw new IllegalArgumentException(Mri.get("ARE_ERROR_INVALID_ARG_SHOW_VALUE",listAsString));
		}

		// extract the name of the list, which ends at the '{' or at an '=' before it
		String listName = listAsString.substring(startIndex, openBraceIdx);
		ListParameter listParam = new ListParameter(listName.endsWith("=") ? listName.substring(0, listName.length() - 1) : listName);

		// find the } marking the end of the list and throw an exception if not found
		int closeBraceIdx = listAsString.indexOf("}");
		// Only the first '{' and the first '}' are used, and any text after the '}' is ignored.
		// The name keeps the case it had in the input.
		if (-1 == closeBraceIdx) {
			throw new IllegalArgumentException(Mri.get("ARE_ERROR_INVALID_ARG_SHOW_VALUE",
					listAsString));
		}

		// there is a set of '}' so lets isolate the string after the {
		// and before the }
		String[] listContents = listAsString.substring(
				openBraceIdx + 1, closeBraceIdx).split(",");

		// Items are not trimmed, and trailing empty items are dropped. For example, "list:c={red,
		// green,}" gives the name "c" and the items "red" and " green". Empty braces "{}" give one
		// empty string item.
		listParam.contents = new StringList( listContents );

		return listParam;
	}
	
	/**
	 * Sets the name of the list
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Gets the name of the list
	 * @return the name of the list.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns a reference to the list of contents
	 * @return the contents of the list
	 */
	public List getContents() {
		return contents;
	}

	/**
	 * Pretty-prints the list 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		boolean isFirst = true;
		
		StringBuffer sb = new StringBuffer(128);
		sb.append(this.name);
		sb.append("={");
		
		// The output has no "list:" prefix, for example "c={red, green}", so it cannot be given
		// back to parse.
		for (Iterator myIter=this.contents.listIterator();myIter.hasNext();) {
			if (!isFirst) {
				sb.append(",");
			}
			else {
				isFirst = false;
			}
			Object contentObject = myIter.next();
			sb.append(contentObject);
		}
		
		sb.append("}");
		
		return sb.toString();
	}
}
