package com.ibm.are.core;

import java.util.Properties;

/**
 * provide access to global configuration properties for capturing product
 * settings
 */
public final class GlobalConfiguration {
	   
	/** copyright statement */
	public static final String COPYRIGHT = 
	"Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 Copyright IBM Corp. 2009, 2009. All rights reserved. "+
	"US Government Users Restricted Rights - Use, duplication or disclosure restricted "+
	"by GSA ADP Schedule Contract with IBM Corp.";

	/** the property used to hold if fix report is enabled */
	static final String PROP_FEATURE_FIX_ACTION = "are.feature.fixAction";

	// -----------------------------------------------------
	// Instance - Definition
	// -----------------------------------------------------
	/**
	 * holding the properties for global config
	 */
	private Properties props = new Properties();

	/**
	 * the constructor for the global configuration
	 */
	GlobalConfiguration() {

	}

	/**
	 * Set the property
	 * 
	 * @param name --
	 *            the name of the property
	 * @param value --
	 *            the value of the property
	 */
	void setProperty(String name, String value) {
		// Properties is a Hashtable, so a null name or value throws NullPointerException.
		props.setProperty(name, value);
	}

	/**
	 * Gets the property
	 * 
	 * @param name --
	 *            name of the property
	 * @return value of the property
	 */
	public String getProperty(String name) {
		// Returns null when the name was never set.
		return props.getProperty(name);
	}

	/**
	 * Gets the property
	 * 
	 * @param name --
	 *            name of the property
	 * @param defaultValue --
	 *            default value is this property does not exist.
	 * @return value of the property
	 */
	public String getProperty(String name, String defaultValue) {
		// The default is only returned. It is not stored, so a later getProperty(name) still
		// returns null.
		return props.getProperty(name, defaultValue);
	}

	/**
	 * @return <code>true</code>; the fix report is always enabled
	 */
	public synchronized boolean isFixActionReportEnabled() {
	  // Always returns true. PROP_FEATURE_FIX_ACTION and the stored properties are never read
	  // here.
	  return true;
	}//end method
	

	/**
	 * @return the property list for the global configuration
	 */
	public String toString() {
		// Uses the Hashtable form, for example {a=1, b=2}, with no fixed order.
		return props.toString();
	}
}
