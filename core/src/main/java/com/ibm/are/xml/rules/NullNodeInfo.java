package com.ibm.are.xml.rules;

import java.util.Map;

/**
 * This class extends XmlNodeInfo but always has a null node.  It
 * exists only to provide a non-null reference to the "owning" node for a rule
 * when it is constructed from the Map API (instead of the XML API, where the 
 * node would exist).
 * 
 * This class extends XmlNodeInfo so that it will pick up the errorLevel support,
 * even though getNode() returns a null.
 */
public final class NullNodeInfo extends XmlNodeInfo
{
public final static String COPYRIGHT = "Licensed Materials - Property of Acme Systems, 5722-SS1, 5761-SS1 Copyright Acme Systems 2008, 2011. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Systems.";

	/**
	 * Constructor to use when a "none" errorLevel is wanted
	 */
	public NullNodeInfo()
	{
		// Uses level "none"; Rule uses this constructor whenever it is given a null nodeInfo.
		super(null, "none");
	}
	
	/**
	 * Constructor used to map a rule construction using the Map API to one using the
	 * XML API.  It supports the errorLevel item, normally part of an XML definition for
	 * the errorLevel to use.  The default is error.
	 * @param ruleInfo the configuration-specific rule info map.
	 */
	public NullNodeInfo(Map ruleInfo)
	{
		// A missing or null errorLevel entry defaults to "error". A non-String value fails the
		// cast with ClassCastException, and a null map throws NullPointerException.
		super(null, 
			  (null == ruleInfo.get(Rule.MAP_ITEM_ERROR_LEVEL)?
			   "error" : (String)ruleInfo.get(Rule.MAP_ITEM_ERROR_LEVEL)));
	}

	/**
	 * Constructor to use when the errorLevel is known (most likely for a subrule where 
	 * the parent's errorLevel should be used).  As with all XMlNodeInfo objects, the
	 * errorLevel value is passed thru the mapping routine so that it is always 
	 * one of error, warning, info, or none.
	 * @param errorLevel the string identifying the errorLevel to use.
	 */
	public NullNodeInfo(String errorLevel)
	{
		// The value is passed on exactly as given; ReportRule maps it to lower case before calling
		// this.
		super(null, errorLevel);
	}
}
