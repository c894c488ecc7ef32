package com.ibm.are.common;

import java.io.File;
import java.net.URI;

/**
 * This class combines a File and a nesting level. It is used to browse 
 * and navigate in a DirectoryTreeBuilder structure.
 */
public class DirectoryTreeItem extends File {

	public static final String COPYRIGHT =
		"Licensed Materials - Property of Acme Inc., 5722-SS1, 5761-SS1 " +
		"Copyright Acme Inc. 2008, 2009. All rights reserved. US Government " +
		"Users Restricted Rights - Use, duplication or disclosure restricted " +
		"by GSA ADP Schedule Contract with Acme Inc."; 
	private static final long serialVersionUID = 1L;
	// nesting level (0 = first level, -1 = unknown)
	protected int nestingLevel;

	
	public DirectoryTreeItem(String pathname) {
		super(pathname);
		// -1 marks an unknown nesting level for constructors that take no level.
		nestingLevel = -1;
	}

	/**
	 * Construct a DirectoryTreeItem from a File object.
	 * 
	 * @param path file whose absolute path is used
	 * @param level nesting level
	 */
	public DirectoryTreeItem(File path, int level) {
		// The absolute path is stored, so comparing or sorting items compares full paths.
		super(path.getAbsolutePath());
		this.nestingLevel = level;
	}

	public DirectoryTreeItem(URI uri) {
		super(uri);
		nestingLevel = -1;
	}

	public DirectoryTreeItem(String parent, String child) {
		super(parent, child);
		nestingLevel = -1;
	}

	public DirectoryTreeItem(File parent, String child) {
		super(parent, child);
		nestingLevel = -1;
	}

	
	public int getNestingLevel() {
		return nestingLevel;
	}

	
	public void setNestingLevel(int nestingLevel) {
		this.nestingLevel = nestingLevel;
	}

}
