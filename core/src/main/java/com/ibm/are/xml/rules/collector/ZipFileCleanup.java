/*
 * Finishes a VirtualZipFile at cleanup time and stores its bytes. If a global collector zip
 * exists, the bytes go into it as an entry named by the prefix plus the file's name. Otherwise
 * they are written to the file on disk. run only reports which of these will happen and always
 * returns true, so output is produced only when cleanup is called. A null file name makes both
 * methods do nothing.
 */
package com.ibm.are.xml.rules.collector;

import com.ibm.are.common.Utils;
import com.ibm.are.common.VirtualZipFile;
import com.ibm.are.core.ServiceUtils;
import com.ibm.are.platform.Platform;
import com.ibm.are.plugin.Plugin;
import com.ibm.are.plugin.ResourceCollector;
import com.ibm.are.xml.rules.Cleanup;
import com.ibm.are.xml.rules.NullNodeInfo;
import com.ibm.are.xml.rules.Rule;

import java.io.File;
import java.io.FileOutputStream;
import java.util.logging.Level;

public class ZipFileCleanup extends Rule implements Cleanup {
	public static final String COPYRIGHT 
		= "Licensed Materials - Property of Example Corp., 5770-SS1 Copyright Example Corp. 2011, 2011. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	
	protected File zipFile;
	protected VirtualZipFile vzipFile;

	public ZipFileCleanup(VirtualZipFile zipFile, String fileName) {
		super(new NullNodeInfo());
		this.vzipFile = zipFile;
		this.zipFile = null == fileName ? null : new File(fileName);
	}

	public void cleanup(Plugin plugin) {
		try {
			if (zipFile != null) {
				VirtualZipFile globalZipFile = ServiceUtils.getGlobalCollectorZip();
				if (globalZipFile != null) {
					globalZipFile.addEntry(ResourceCollector.NAMESPACE_PREFIX + Utils.fileNameFromPath(zipFile.getAbsolutePath()), vzipFile.finish());
				} else {
					// only write out this file if its parent directory exists.
					if (zipFile.getAbsoluteFile().getParentFile().exists()) {
						FileOutputStream fileOutStream = new FileOutputStream(zipFile);
						try {
							// The authority call is made on the newly created file before writing,
							// and again after the stream closes. Both calls use the same fixed
							// user string and the value NONE.
							Platform.current().fileSystem().setFileAuthority(zipFile, "!@#$%^&*()__ANYUSER__!@#$%^&*()", "NONE");
							fileOutStream.write(vzipFile.finish());
						} finally {
							// Closing in finally releases the stream even if finish or write
							// throws.
							fileOutStream.close();
						}
						Platform.current().fileSystem().setFileAuthority(zipFile, "!@#$%^&*()__ANYUSER__!@#$%^&*()", "NONE");
					} else {
						plugin.getReporter().report("Output zip file parent directory does not exist. Zip file is: " + zipFile.getAbsolutePath(),"error");
					}
				}
			}
		} catch (Exception e) {
			// Failures are only logged as warnings, so cleanup never throws to its caller and the
			// zip may be left unwritten.
			plugin.getLogger().log(Level.WARNING, e.getMessage(), e);
		}
	}

	public boolean run(Plugin plugin) {
		if (zipFile == null) {
			return true;
		}

		VirtualZipFile globalZipFile = ServiceUtils.getGlobalCollectorZip();

		String msg = "Collecting resources  for zip file: " + zipFile.getPath();
		if (globalZipFile != null) {
			msg += ". Since the current mode is collector mode (-zipFile), this file will be deleted after being packaged in the final zip file.";
		}

		plugin.getReporter().reportStepDetail(msg);
		return true;
	}

	/**
	 * Exposes the in-memory zip that cleanup later finishes.
	 */
	public VirtualZipFile getZipFile() {
		return vzipFile;
	}
}
