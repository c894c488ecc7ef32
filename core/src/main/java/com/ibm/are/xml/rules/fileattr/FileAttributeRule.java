package com.ibm.are.xml.rules.fileattr;

import com.ibm.are.xml.rules.Rule;
import com.ibm.are.xml.rules.XmlNodeInfo;

import java.io.File;

/**
 * Base for rules that check one attribute of a single file. Subclasses hold the expected value and
 * compare it with the file in run.
 */
public abstract class FileAttributeRule
	extends Rule
{
	public static final java.lang.String COPYRIGHT	= //
	    "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1"
	        + " Copyright IBM Corp. 2008, 2009. All rights reserved."
	        + " US Government Users Restricted Rights - Use, duplication"
	        + " or disclosure restricted by GSA ADP Schedule Contract with"
	        + " IBM Corp.";

	/** Map item name */
	public static final String   MAP_ITEM_NAME = "name";
	
	// The file to check
	protected File				theFile;
	
	// True if this rule object was created through the rules Map api
	protected boolean			calledFromMapApi;
	
	
	/**
	 * Create a new file attribute rule for a specific file
	 * 
	 * @param nodeInfo Node info for calling node.
	 * @param theFile The fully qualified path for the file
	 */
	protected FileAttributeRule(XmlNodeInfo nodeInfo, String theFile)
	{
		super(nodeInfo);
		
		// Only builds the path object. Nothing touches the file system until a subclass runs.
		this.theFile = new File(theFile);
		// The Map API constructors set this to true after this constructor has run.
		calledFromMapApi = false;
	}

}
