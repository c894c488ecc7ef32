package com.ibm.are.core;

import com.ibm.are.common.Version;

/**
 * Contract for runtime elements. Each exposes its data, a common name, a description and its own
 * version, which is separate from the core runtime version returned by AreCore.version().
 */
public interface Element {
	/**
	 * Get the element data for this element.
	 * @return the element data
	 */
	public ElementData getElementData();
	
	/**
	 * Set the element data for this element.
	 * @param elementData the element data
	 */
	public void setElementData(ElementData elementData);	

	/**
	 * Get the common name for this element. 
	 * @return the common name for this element.
	 */
	public String getCommonName();

	/**
	 * Get the description for this element. 
	 * @return the description for this element.
	 */
	public String getDescription();

	/**
	 * @return The version of this element
	 */
	public Version getVersion();
	
	public static final String COPYRIGHT = "Licensed Materials - " +
		"Property of Northwind Labs, 5722-SS1, 5761-SS1 " +
		"Copyright Northwind Labs 2008, 2009. " +
		"All rights reserved. " +
		"US Government Users Restricted Rights - " +
		"Use, duplication or disclosure restricted " +
		"by GSA ADP Schedule Contract with Northwind Labs.";
}
