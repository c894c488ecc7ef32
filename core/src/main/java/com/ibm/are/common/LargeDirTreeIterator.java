package com.ibm.are.common;

import com.ibm.are.core.Mri;
import com.ibm.are.platform.Platform;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * This class provides methods to browse a directory tree recursively via an
 * iterator.
 * <p>
 * The iterator performs a depth-first preorder traversal: each directory is
 * returned before its children, and the root directory is always the first
 * item. Subdirectories are expanded lazily, so the whole tree is never held
 * in memory at once.
 * <p>
 * Symbolic links are optionally followed, the siblings of each directory are
 * optionally sorted, the traversal depth can be limited, and a FileFilter can
 * be applied to skip undesired entries.
 */
public class LargeDirTreeIterator {

	public static final String COPYRIGHT =
		"Licensed Materials - Property of Acme Inc., 5770-SS1 " +
		"Copyright Acme Inc. 2010, 2010. All rights reserved. US Government " +
		"Users Restricted Rights - Use, duplication or disclosure restricted " +
		"by GSA ADP Schedule Contract with Acme Inc."; 
	/** Use this value to indicate unlimited depth of search */ 
	public static final int INFINITE_DEPTH = Integer.MAX_VALUE;
	/**
	 * The depth is counted in levels below the root. It bounds the traversal when symbolic links
	 * form a cycle.
	 */
	public static final int SAFE_MAX_DEPTH = 250;

	protected FileFilter filter;
	
	private File rootDir;
	private int maxDepth;
	private boolean followSymlinks;
	private boolean sort;
	private StringList excludeDirList;
	
	/**
	 * Build a tree to iterate over the specified root directory rootDir.
	 * All children and sub-children are included in this tree.
	 * <p>
	 * The root path is returned even if the directory does not exist or cannot
	 * be read. Symbolic links are followed, and no file filtering occurs. The
	 * maximum depth is limited to SAFE_MAX_DEPTH to avoid endless traversal
	 * due to symbolic links.
	 * The paths are returned in natural sort order.
	 * 
	 * @param root path of the rootDir
	 */
	public LargeDirTreeIterator(String root) {
		this(root, SAFE_MAX_DEPTH, true, true, null);
	}
	
	
	/**
	 * Build a recursive tree structure of children of the specified
	 * directory rootDir. All children and sub-children are included 
	 * in this tree.
	 * <p>
	 * The root path is returned even if the directory does not exist or cannot
	 * be read. Some filtering can be done by an optional file filter. Symbolic
	 * links are optionally followed, and the maximum depth can be limited to
	 * avoid endless traversal due to symbolic links.
	 * The paths are returned in natural sort order if requested.
	 * 
	 * @param root path of the rootDir
	 * @param maxDepth maximum traversal depth, INFINITE_DEPTH for unlimited
	 * @param followSymlinks whether symbolic links are followed
	 * @param sort whether the children of each directory are sorted
	 * @param filter FileFilter that will be applied when traversing the file system 
	 */
	public LargeDirTreeIterator(String root, int maxDepth, boolean followSymlinks, boolean sort, FileFilter filter) {
		this.rootDir = new File(root);
		this.followSymlinks = followSymlinks;
		this.maxDepth = maxDepth;
		this.sort = sort;
		// A null filter is passed to listFiles, which then returns all entries.
		this.filter = filter;
		this.excludeDirList = new StringList();
	}
	
		
	/**
	 * Add a directory to the list of directories that should not be traversed.
	 * 
	 * @param dirName directory to exclude
	 */
	public void addExcludeDirectory(String dirName) {
		excludeDirList.add(Utils.ensureEndsWithSlash(dirName));
	}
	
	
	/**
	 * Add multiple directories to the list of directories that should not be traversed.
	 * 
	 * @param dirList directories to exclude
	 */
	public void addExcludeDirectories(StringList dirList) {
		if (null == dirList) {
			throw new NullPointerException(Mri.get("ARE_ERROR_NULL_ARG", "dirList"));
		}
		for (Iterator myIter = dirList.iterator(); myIter.hasNext(); ) {
			String oneDir = (String)myIter.next();
			addExcludeDirectory(oneDir);
		}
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
	 * An iterator for a tree. An explicit stack is used to avoid using too much
	 * memory. 
	 * 
	 */
	private class MyIterator implements Iterator {

		public static final String COPYRIGHT =
			"Licensed Materials - Property of Acme Inc., 5770-SS1 " +
			"Copyright Acme Inc. 2010, 2010. All rights reserved. US Government " +
			"Users Restricted Rights - Use, duplication or disclosure restricted " +
			"by GSA ADP Schedule Contract with Acme Inc."; 
		/**
		 * These two lists are parallel stacks. The entry at an index in one belongs with the entry
		 * at the same index in the other, so they are always pushed and popped together.
		 */
		private ArrayList unexpandedList = new ArrayList();
		private List depthStack = new ArrayList();
		
		MyIterator() {
			// The root is pushed without any check, so the first next call returns it even if it
			// does not exist.
			unexpandedList.add(rootDir);
			depthStack.add(new Integer(0));
		}
		
		public boolean hasNext() {
			return ! unexpandedList.isEmpty();
		}
	
		public Object next() {
			if (unexpandedList.isEmpty()) {
				// When the traversal is finished, this returns null instead of throwing
				// NoSuchElementException.
				return null;
			}
			File next = (File) unexpandedList.remove(unexpandedList.size() - 1);
			Integer depth = (Integer) depthStack.remove(depthStack.size() - 1);
			// The children are pushed only when their parent is returned. They end up on top of
			// the stack, so they come before the parent's remaining siblings, and a directory is
			// expanded only when it is reached.
			populateSubtree(next, depth.intValue());
			return next;
		}
	
		public void remove() {
			throw new UnsupportedOperationException("Remove is not supported for directory iteration.");
		}
		
		private void populateSubtree(File file, int depth) {
			// skip this subtree if files is not a directory
			if (!file.isDirectory()) {
				return;
			}
			// skip this subtree if specified maximum recursion depth is reached
			if (depth >= maxDepth) {
				// The root has depth 0. With maxDepth 1, the root's children are returned but not
				// expanded. With maxDepth 0, only the root is returned.
				return;
			}

			// An excluded directory has already been returned. Only its children are skipped. This
			// check also applies to the root.
			if (excludeDirList.containsIgnoreCase(
					Utils.ensureEndsWithSlash(file.getAbsolutePath()))) {
				return;
			}

			// skip this subtree if symlinks should not be followed
			if (!followSymlinks) {
				// A linked directory is still returned, just not expanded. If the check fails, the
				// trace is printed and expansion goes on.
				try {
					if (Platform.current().fileSystem().isSymbolicLink(file)) {
						return;
					}	
				} catch (Exception e) {
					// symlink check not available; continue without it
					e.printStackTrace(System.out);
				}
			}
			
			// The filter applies to directories too; a rejected directory is neither returned nor
			// expanded. listFiles returns null for unreadable directories.
			File[] children = file.listFiles(filter);
			if (children == null) {
				return;
			}
			if (sort) {
				// Only the siblings within one directory are sorted, in File.compareTo path order.
				Arrays.sort(children);
			}
			// This reserves room for all children at once, so the list grows at most once.
			unexpandedList.ensureCapacity(unexpandedList.size() + children.length);
			// push in reverse order so the first child is returned first
			for (int i = children.length -1; i >= 0; i--) {
				unexpandedList.add(children[i]);
				depthStack.add(new Integer(depth + 1));
			}
		}
		
	}

	/**
	 * Get a new iterator over the directory tree.
	 */	
	public Iterator iterator() {
		// Each call starts a new traversal that reads the file system as it goes.
		return new MyIterator();
	}

	
	/**
	 * Convert the tree iterator to a StringList.
	 * 
	 * @return StringList of all entries in the tree
	 */
	public StringList toStringList() {
		StringList result = new StringList();
		for (Iterator myIter = iterator(); myIter.hasNext(); ) {
			File oneFile = (File)myIter.next();
			// Unlike the iterator, this keeps every path of the tree in memory.
			result.addLast(oneFile.getAbsolutePath());
		}
		return result;
	}
	
	
}
