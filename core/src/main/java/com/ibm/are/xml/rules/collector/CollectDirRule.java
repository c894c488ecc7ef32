package com.ibm.are.xml.rules.collector;

import com.ibm.are.common.EntryAlreadyExistsException;
import com.ibm.are.common.LargeDirTreeIterator;
import com.ibm.are.common.Utils;
import com.ibm.are.common.VirtualZipFile;
import com.ibm.are.plugin.Plugin;
import com.ibm.are.plugin.ResourceCollector;
import com.ibm.are.xml.rules.NullNodeInfo;
import com.ibm.are.xml.rules.Rule;
import com.ibm.are.xml.rules.XmlNodeInfo;

import java.io.File;
import java.io.FileFilter;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;

/**
 * Rule for retrieving the contents of a directory and adding it to the
 * collector zip file.
 */
public class CollectDirRule extends Rule implements FileFilter {
	public static final String COPYRIGHT 
		= "Licensed Materials - Property of Example Corp., 5770-SS1 Copyright Example Corp. 2011, 2011. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	
	// values for the various reason codes
	private static final int UNKNOWN_REASON = 1;
	/**
	 * Only the first non-zero reason is kept, so the summary reflects the earliest kind of
	 * failure.
	 */
	private static final int DUPLICATE_ENTRIES = 2;
	private static final int MAX_SIZE_EXCEEDED = 3;

	protected VirtualZipFile zipFile;
	protected File dirName;
	protected java.util.regex.Pattern pattern;
	protected boolean keepPath;
	protected boolean doSubDirs;
	protected Logger logger;

	/**
	 * The zip file is left null here, so it must be set before run. "subtree" must be present,
	 * because the constructor calls equalsIgnoreCase on it.
	 */
	public CollectDirRule(Map ruleInfo) {
		this(new NullNodeInfo(ruleInfo), null, (String) ruleInfo.get("name"),
				(String) ruleInfo.get("pattern"), (String) ruleInfo.get("subtree"), 
				Utils.parseBoolean((String) ruleInfo.get("keepPath")));
	}

	public CollectDirRule(XmlNodeInfo nodeInfo, VirtualZipFile zipFile, 
			String dirName, String pattern, String subTree, boolean keepPath) {
		super(nodeInfo);
		this.zipFile = zipFile;
		this.dirName = new File(dirName);
		this.keepPath = keepPath;
		
		// "all", "true" or "yes", in any case, enable recursion. Any other value collects only the
		// top directory.
		doSubDirs = (subTree.equalsIgnoreCase("all")
						|| subTree.equalsIgnoreCase("true") 
						|| subTree.equalsIgnoreCase("yes")
						);
		
		// a missing pattern or "*" means every file is collected, so no
		// pattern is compiled in that case.
		String temp = null == pattern ? "*" : pattern.trim();
        if (temp.equalsIgnoreCase("*")) {
            this.pattern = null;
        } else {
            // "*" alone is not a valid regex, hence the special case above. accept() matches the
            // whole absolute path, so a pattern like ".*\.log" is needed rather than "\.log".
            this.pattern = java.util.regex.Pattern.compile(temp);
        }
	}

	/**
	 * This is the method where the work for the rule is actually done. Collect
	 * the files from the specified directory, validate certain pieces of data
	 * and add the files to the collector zip.
	 */
	public boolean run(Plugin plugin) {
		// 0 means every file was added.
		int reasonCode = 0;

		try {
			if (doSubDirs) {
				plugin.getReporter().reportSubStep("Collecting all files from directory (" + dirName
						+ ") and its sub-directories");
			} else {
				plugin.getReporter().reportSubStep("Collecting all files from directory " + dirName);
			}

			if (false == dirName.exists()) {
				report(	plugin, "The specified directory (" + dirName + ") does not exist and cannot be collected");
				return false;
			}

			if (false == dirName.isDirectory()) {
				report(	plugin, "The specified item (" + dirName + ") is not a directory and cannot be collected");
				return false;
			}
			
			logger = plugin.getLogger();
			
			// Depth 250 when recursing, otherwise 1. This rule is the filter, so accept() decides
			// which items are returned.
			LargeDirTreeIterator dirIter = new LargeDirTreeIterator(
				dirName.getAbsolutePath(), 
				(doSubDirs ? LargeDirTreeIterator.SAFE_MAX_DEPTH : 1), 
				true, true, this);
			
			// The trailing slash makes substring(basePathEnd) relative with no leading slash. For
			// example, base "/a/b/" and file "/a/b/c/d.txt" give "c/d.txt".
			String basePath = Utils.ensureEndsWithSlash(dirName.getAbsolutePath());
			int basePathEnd = basePath.length();

			Iterator myIter = dirIter.iterator();
			while (myIter.hasNext()) {
				// if we've exceeded the allowed size for the zip file, then stop trying
				// to process the rest of the files. We know for a fact that sooner or
				// later we will encounter yet another file that will cause this to fail, 
				// so there is no reason to slowly iterate folks through multiple failures
				// while trying to collect an extremely large number of files.
				if (zipFile.maxSizeExceeded()) {
					report(plugin, "Collection of directory ("
						+ dirName.getAbsolutePath() + ") was not completed because "
						+ "the maximum size of the collector zip file has been exceeded");
					reasonCode = MAX_SIZE_EXCEEDED;
					break;
				}
				
				File oneFile = (File)myIter.next();
				// Directories are returned so recursion can reach their files, but they are never
				// entries themselves.
				if (oneFile.isDirectory()) {
					continue;
				}
				// Items that are neither files nor directories are reported but leave reasonCode
				// unchanged, so they do not make the rule fail.
				if (!oneFile.isFile()) {
					report(plugin, "The item (" + oneFile + ") is not"
						+ " a file and cannot be collected");
					continue;
				}
				boolean alreadyExists = false;
				boolean result;
				try {
					// With keepPath, addEntry(File) chooses the entry name. Otherwise the entry is
					// the prefix plus the path relative to the collected directory.
					if (keepPath) {
						result = zipFile.addEntry(oneFile);
					} else {
						result = zipFile.addEntry(ResourceCollector.NAMESPACE_PREFIX + oneFile.getAbsolutePath().substring(basePathEnd), oneFile);
					}
				} catch (EntryAlreadyExistsException eaee) {
					result = false;
					alreadyExists = true;
					reasonCode = 0 == reasonCode ? DUPLICATE_ENTRIES : reasonCode;
				}

				if (result) {
					plugin.getReporter().reportSubStepDetail("Adding entry " + oneFile.getAbsolutePath());
				} else {
					// if the result was false, then it's almost certainly because the
					// max size of the collector zip file was exceeded or an exception
					// was thrown. It could also have been that an entry by that name
					// already existed in the collector zip file, but that just isn't
					// very likely for a directory listing rule.
					reasonCode = 0 == reasonCode ? UNKNOWN_REASON : reasonCode;
					// The size check comes before the duplicate flag, so a duplicate found after
					// the limit is reported as a size failure.
					if (zipFile.maxSizeExceeded()) {
						report(plugin, "The specified item (" + oneFile.getAbsolutePath() + ") was not collected"
								+ " because the maximum size of the collector zip file has been exceeded");
					} else if (alreadyExists) {
						report(plugin, "The specified item (" + oneFile.getAbsolutePath() + ") was not collected"
								+ " because an entry by that name already exists in the collector zip file");
					} else {
						report(plugin, "The specified item (" + oneFile.getAbsolutePath() + ") was not collected"
							+ " due to an exception while trying to add the item to the zip file");
					}
				}
			}
			
			if (0 == reasonCode) {
				plugin.getReporter().reportSubStepDetail("OK: The directory has been collected");
			} else {
				if (DUPLICATE_ENTRIES == reasonCode) {
					plugin.getReporter().reportSubStepDetail("The directory was "
							+ "only partially collected because one or more duplicate entries"
							+ " were not added");
				} else if (MAX_SIZE_EXCEEDED == reasonCode) {
					plugin.getReporter().reportSubStepDetail("The directory was "
							+ "only partially collected due to the maximum size of the "
							+ "collector zip file being exceeded");
				} else {
					plugin.getReporter().reportSubStepDetail("The directory was "
							+ "only partially collected due to an unknown reason code of "
							+ reasonCode);
				}
			}
		} catch (Exception e) {
			plugin.getLogger().log(Level.SEVERE, e.getMessage(), e);
			report(	plugin, "Unable to collect directory (" + dirName + ") due to exception: " + e.getMessage());
			return false;
		}

		// The rule passes only when no add failed, including a stop because of the size limit.
		return 0 == reasonCode;
	}
	
	/**
	 * This method runs from the FileFilter interface. It determines which of 
	 * the items found in the directory structure it returns to the caller. If
	 * no pattern has been specified, then accept() always returns true. If a pattern
	 * has been specified, then only those items that match the pattern (and any dir
	 * items) will be returned to the caller.
	 */
	public boolean accept(File pathName) {
		if (null == pattern) {
			return true;
		}
		
		// Non-matching directories are still accepted, so files below them can be reached and
		// matched.
		if (pathName.isDirectory()) {
			return true;
		}
		
		Matcher theMatcher = pattern.matcher(pathName.getAbsolutePath());
		return theMatcher.matches();
	}
}
