package com.ibm.are.xml.rules;

import com.ibm.are.platform.Platform;
import com.ibm.are.plugin.Plugin;

import java.io.File;
import java.util.logging.Level;

/**
 * Rule for checking existence of a file. If the file doesn't exist, then a
 * message is reported but the rule passes.
 */
public class SilentFileExistenceRule extends Rule {
	public static final String COPYRIGHT 
		= "Licensed Materials - Property of Example Corp., 5722-SS1, 5761-SS1 Copyright Example Corp. 2010, 2010. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	
	private File theFile;
	private boolean followSymlink;

	public SilentFileExistenceRule(XmlNodeInfo nodeInfo, String fileName, boolean followSymlink) {
		this(nodeInfo, new File(fileName), followSymlink);
	}

	public SilentFileExistenceRule(XmlNodeInfo nodeInfo, File theFile, boolean followSymlink) {
		super(nodeInfo);
		this.theFile = theFile;
		this.followSymlink = followSymlink;
	}

	/**
	 * Passes in every case except an exception; a missing file is only reported. When symlinks are
	 * not followed, a symbolic link passes at once, with no existence check.
	 */
	public boolean run(Plugin plugin) {
		try {
			if (false == followSymlink) {
				boolean result = Platform.current().fileSystem().isSymbolicLink(theFile);
				if (result) {
					return true;
				}
			}
			// The error level is stored lowercase, so the "none" test below ignores case. A null
			// level makes equalsIgnoreCase throw, and the catch then fails the rule.
			if (false == theFile.exists()) {
				// only report an error if the error level is not none - if it is none,
				// then show the result only.
				if (nodeInfo.getErrorLevel().equalsIgnoreCase("none")) {
					plugin.getReporter().reportSubStep("OK: File does not exist so no checks will be performed");
				} else {
					report(plugin, "File does not exist: "+theFile);
				}
			}
			
			// this is by design - we do this regardless of whether the file exists or not
			// because this is a file existence rule after all... if the file does not exist
			// that's ok, it's not an error condition.
			return true;
		} catch (Exception e) {
			// Only an exception makes this rule fail.
			plugin.getLogger().log(Level.SEVERE, e.getMessage(), e);
			report(plugin, "Unable to determine if file exists: "+theFile);
			return false;
		}
	}
}
