/*
 * Adds one file to a VirtualZipFile. run checks that the file exists and is a regular file, adds
 * it under a chosen entry name, and then reports success or the reason the file was skipped. The
 * Map constructor reads name, newName and keepPath from rule attributes and passes a null zip.
 * With that null zip, run fails inside the outer catch, reports the exception and returns false.
 */
package com.ibm.are.xml.rules.collector;

import com.ibm.are.common.EntryAlreadyExistsException;
import com.ibm.are.common.Utils;
import com.ibm.are.common.VirtualZipFile;
import com.ibm.are.plugin.Plugin;
import com.ibm.are.plugin.ResourceCollector;
import com.ibm.are.xml.rules.NullNodeInfo;
import com.ibm.are.xml.rules.Rule;
import com.ibm.are.xml.rules.XmlNodeInfo;

import java.io.File;
import java.util.Map;
import java.util.logging.Level;

/**
 * Rule for retrieving the contents of a file and adding it to the
 * collector zip file.
 */
public class CollectFileRule extends Rule {
	public static final String COPYRIGHT 
		= "Licensed Materials - Property of Example Corp., 5770-SS1 Copyright Example Corp. 2011, 2011. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	protected VirtualZipFile zipFile;
	protected File fileName;
	protected String newName;
	protected boolean keepPath;

	public CollectFileRule(Map ruleInfo) {
		this(new NullNodeInfo(ruleInfo), null, (String) ruleInfo.get("name"), (String) ruleInfo.get("newName"), 
				Utils.parseBoolean((String) ruleInfo.get("keepPath")));
	}

	/**
	 * fileName is wrapped in a File at once, so a null name throws here with a
	 * NullPointerException rather than later in run.
	 */
	public CollectFileRule(XmlNodeInfo nodeInfo, VirtualZipFile zipFile, String fileName, String newName, boolean keepPath) {
		super(nodeInfo);
		this.zipFile = zipFile;
		this.fileName = new File(fileName);
		this.newName = newName;
		this.keepPath = keepPath;
	}


	/*
	 * This is the method where the work for the rule is actually done.
	 */
	public boolean run(Plugin plugin) {
		try {
			plugin.getReporter().reportSubStep("Collecting file " + fileName);

			// Existence is checked before isFile, so the two messages tell a missing path apart
			// from a directory or other non-file item.
			if (false == fileName.exists()) {
				report(	plugin, "The specified file (" + fileName + ") does not exist and cannot be collected");
				return false;
			}

			if (false == fileName.isFile()) {
				report(	plugin, "The specified item (" + fileName + ") is not a file and cannot be collected");
				return false;
			}

			boolean alreadyExists = false;
			boolean result = false;
			// Only EntryAlreadyExistsException is caught here, to mark a duplicate. Any other
			// exception falls through to the outer catch.
			try {
				// a new name given by the user is used as the entry name in the zip
				// file, whatever the keepPath setting
				if (newName != null) {
					result = zipFile.addEntry(ResourceCollector.NAMESPACE_PREFIX + newName, fileName);
				} else {
					if (false == this.keepPath) {
						// Without keepPath, the entry name is the namespace prefix plus what
						// fileNameFromPath returns for the absolute path.
						result = zipFile.addEntry(ResourceCollector.NAMESPACE_PREFIX + Utils.fileNameFromPath(fileName.getAbsolutePath()), fileName);
					} else {
						// With keepPath, the one-argument addEntry derives the entry name from the
						// file itself.
						result = zipFile.addEntry(fileName);
					}
				}
			} catch (EntryAlreadyExistsException eaee) {
				result = false;
				alreadyExists = true;
			}

			if (result) {
				plugin.getReporter().reportSubStepDetail("OK: The file has been collected");
			} else {
				// The size limit is checked first, so a duplicate found after the limit was passed
				// is reported as a size failure.
				if (zipFile.maxSizeExceeded()) {
					report(plugin, "The specified item (" + fileName + ") was not collected"
							+ " because the maximum size of the collector zip file has been exceeded");
				} else if (alreadyExists) {
					report(plugin, "The specified item (" + fileName + ") was not collected"
							+ " because an entry by that name already exists in the collector zip file");
				} else {
					report(	plugin, "The specified item (" + fileName + ") was not collected due"
							+ " to an exception while trying to add the item to the zip file");
				}
			}

			// A false result has already been reported above; the caller just gets the add
			// outcome.
			return result;
		} catch (Exception e) {
			plugin.getLogger().log(Level.SEVERE, e.getMessage(), e);
			report(	plugin, "Unable to collect file (" + fileName + ") due to exception: " + e.getMessage());
			return false;
		}
	}
	

}
