package com.ibm.are.common;

import com.ibm.are.core.Mri;
import com.ibm.are.platform.Platform;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * This class recursively collects the files and directories below a root
 * directory and makes them browsable via an iterator.
 * <p>
 * The produced entries are instances of DirectoryTreeItem. The contents of a
 * directory are collected after those of its subdirectories, and the root
 * directory itself is added last. The entire list can optionally be sorted.
 */
public class DirectoryTreeBuilder implements FileFilter {

	public static final String COPYRIGHT =
		"Licensed Materials - Property of Acme Inc., 5722-SS1, 5761-SS1 " +
		"Copyright Acme Inc. 2008, 2009. All rights reserved. US Government " +
		"Users Restricted Rights - Use, duplication or disclosure restricted " +
		"by GSA ADP Schedule Contract with Acme Inc."; 
	/** Use this value to indicate unlimited depth of search */ 
	public static final int INFINITE_DEPTH = Integer.MAX_VALUE;

	/**
	 * Entries accumulate across buildTree calls; nothing in this class clears the list, and sort
	 * replaces it with a new one.
	 */
	protected ArrayList entireList = new ArrayList(50);
	
	protected FileFilter fileFilter;
	private File rootDir;
	private int numberOfDirectories;
	private int numberOfFiles;
	private boolean followSymlinks;
	private int maxDepth;
	private StringList excludeDirList;
	

	/**
	 * Build a recursive tree structure of children of the specified
	 * directory rootDir. All children and sub children are included 
	 * in this tree.
	 * <p>
	 * Symbolic links are followed, depth is INFINITE_DEPTH. This constructor
	 * uses {@link #accept(File)} as filter.
	 * 
	 * @param root path of the rootDir
	 */
	public DirectoryTreeBuilder(String root) {
		// A null filter makes the builder use its own accept method, so a subclass can filter by
		// overriding accept.
		this(root, null);
	}
	
	
	/**
	 * Build a recursive tree structure of children of the specified
	 * directory rootDir. All children and sub children are included 
	 * in this tree.
	 * <p>
	 * Symbolic links are followed, depth is INFINITE_DEPTH. 
	 * 
	 * @param root path of the rootDir
	 * @param filter FileFilter that will be applied when traversing the file system;
	 *               null to use {@link #accept(File)}
	 */
	public DirectoryTreeBuilder(String root, FileFilter filter) {
		this.rootDir = new File(root);
		this.followSymlinks = true;
		this.maxDepth = INFINITE_DEPTH;
		if (null == filter) {
			this.fileFilter = this;
		} else {
			this.fileFilter = filter;
		}
		this.excludeDirList = new StringList();
	}
	
		
	/**
	 * Add a directory to the list of directories that should not be traversed.
	 * 
	 * @param dirName directory to exclude
	 */
	public void addExcludeDirectory(String dirName) {
		// The trailing slash makes matching work by whole directory name: "/a/b/" does not match
		// "/a/bc/". During traversal, entries are compared with absolute paths, ignoring case.
		excludeDirList.add(Utils.ensureEndsWithSlash(dirName));
	}
	
	
	/**
	 * Add multiple directories to the list of directories that should not be traversed.
	 * 
	 * @param dirList directories to exclude
	 */
	public void addExcludeDirectories(StringList dirList) {
		if (null == dirList) {
			// A null list is rejected here, before anything is added, with a localized message.
			throw new NullPointerException(Mri.get("ARE_ERROR_NULL_ARG", "dirList"));
		}
		for (Iterator myIter = dirList.iterator(); myIter.hasNext(); ) {
			String oneDir = (String)myIter.next();
			addExcludeDirectory(oneDir);
		}
	}
	
	
	/**
	 * Build a list of files and directories. If sorted==true, then sort the
	 * entire list.
	 * 
	 * @param sorted whether the list should be sorted
	 * @return iterator over the DirectoryTreeItem entries
	 */
	public Iterator buildTree(boolean sorted) {
		// The children of the root get level 0, and the root itself is also added with level 0.
		this.buildListOfFilesAndDirs(this.rootDir, 0);
		// last but not least, add the rootDir itself
		entireList.add(new DirectoryTreeItem(this.rootDir, 0));
		if (sorted) {
			this.sort();
		}
		return this.getTree();
	}
	

	/**
	 * Sort the directory tree
	 */
	public void sort() {
		// sort the entire list by converting ArrayList to an array, sorting
	    // the array, and then converting the array back to an ArrayList
		Object[] sortedList = entireList.toArray();
	    // Items are Files, so this sorts by File.compareTo, which orders by path name. Whether
	    // case matters depends on the platform.
	    Arrays.sort(sortedList);
    	// Arrays.asList returns a fixed-size list, so it is copied into an ArrayList that accepts
    	// later adds.
    	entireList = new ArrayList(Arrays.asList(sortedList));
	}
	
	
	/**
	 * Get an iterator over the already built directory tree.
	 */
	public Iterator getTree() {
		// The iterator works on the current list. A later sort swaps in a new list, so an existing
		// iterator keeps the old order.
		return entireList.iterator();
	}
	
	
			
	/**
	 * Get the number of directories in the tree
	 * 
	 * @return number of directories
	 */
	public int numberOfDirectories() {
		// The root is not counted. Excluded directories are listed but not counted.
		return numberOfDirectories;
	}
	
	
	public void setNumberOfDirectories(int numberOfDirectories) {
		this.numberOfDirectories = numberOfDirectories;
	}


	/**
	 * Get the number of files in the tree
	 * 
	 * @return number of files
	 */
	public int numberOfFiles() {
		return numberOfFiles;
	}
	
	
	public void setNumberOfFiles(int numberOfFiles) {
		this.numberOfFiles = numberOfFiles;
	}


	/**
	 * Get the root directory of the tree
	 * 
	 * @return rootDir
	 */
	public File getRootDirectory() {
		return rootDir;
	}
	
	
	/**
	 * Set the root directory of the tree.
	 * <p>
	 * This has no effect on the tree if buildTree(boolean sort) has already
	 * been called for a previous root directory.
	 * 
	 * @param rootDir Tree root directory
	 */
	public void setRootDirectory(String rootDir) {
		this.rootDir = new File(rootDir);
	}
	
	
	/**
	 * Specify whether symbolic links should be followed when building the tree.
	 * <p>
	 * The default is to follow symbolic links.
	 * 
	 * @param yesOrNo true -> symlinks are followed, false -> symlinks are not followed.
	 */
	public void setFollowSymbolicLinks(boolean yesOrNo) {
		followSymlinks = yesOrNo;
	}
	
	
	/**
	 * Specify to which depth the directory tree should be traversed.
	 * 1 limits the tree to the contents of the top directory. Note that files
	 * and directories encountered will always be added to the tree, only
	 * traversal of deeper nested directories will be limited to the maximum depth.
	 * <p>
	 * The default is INFINITE_DEPTH = Integer.MAX_VALUE, i.e. completely
	 * traverse the entire subtree
	 *  
	 * @param newDepth maximum traversal depth
	 */
	public void setMaximumDepth(int newDepth) {
		maxDepth = newDepth;
	}
	
	
	/**
	 * Build the file tree by taking into account files/dirs specified in the
	 * exclude_list of the DirectoryTreeBuilder. This method calls itself 
	 * recursively to descend down the entire directory structure tree.
	 *  
	 * @param rootDir directory to list
	 * @param level nesting level (0 for original/top dir being built)
	 */
	protected void buildListOfFilesAndDirs(File rootDir, int level) {
		// skip this subtree if specified maximum recursion depth is reached
		if (level >= maxDepth) {
			// With maxDepth 1, the root's entries are listed and its subdirectories are entered at
			// level 1, where they return at once. With maxDepth 0, the list holds only the root.
			return;
		}
		
		// skip this subtree if symlinks should not be followed
		if (false == followSymlinks) {
			// This check also applies to the root. If it fails, the trace is printed and the
			// directory is traversed as if it were not a link.
			try {
				if (Platform.current().fileSystem().isSymbolicLink(rootDir)) {
					return;
				}	
			} catch (Exception e) {
				// symlink check not available; continue without it
				e.printStackTrace(System.out);
			}
		}
		
		// The filter applies to directories too. A rejected directory is neither listed nor
		// entered.
		final File rootDirs[] = rootDir.listFiles(fileFilter);
		// listFiles returns null for non-directories and unreadable directories
		if (null == rootDirs) {
			return;
		}
		for (int idx = 0; idx < rootDirs.length; idx++) {
			File oneFile = rootDirs[idx];
			if (oneFile.isDirectory()) {
				// skip this directory if excluded
				if (false == excludeDirList.containsIgnoreCase(
							Utils.ensureEndsWithSlash(oneFile.getAbsolutePath()))) {
					// The directory's subtree is collected before the directory itself is added,
					// so children come before their parent.
					buildListOfFilesAndDirs(oneFile, level + 1);
					numberOfDirectories++;
				}
			} else {
				numberOfFiles++;
			}
			// An excluded directory is still added here, just not entered. Its level is the level
			// of the directory being listed.
			entireList.add(new DirectoryTreeItem(oneFile, level));
		}
		
	}
	
	
	/**
	 * This file filter accepts all files.
	 * Subclasses may selectively accept only certain/wanted files.
	 * <p>
	 * See {@link #DirectoryTreeBuilder(String, FileFilter)}.
	 * 
	 * @see java.io.FileFilter#accept(java.io.File)
	 */
	public boolean accept(File pathname) {
		return true;
	}
	
}
