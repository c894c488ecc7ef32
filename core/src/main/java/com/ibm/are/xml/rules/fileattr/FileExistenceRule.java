package com.ibm.are.xml.rules.fileattr;

import com.ibm.are.autofix.FixAction;
import com.ibm.are.autofix.FixActionMessageHelper;
import com.ibm.are.autofix.MethodFixAction;
import com.ibm.are.common.InvalidObjectStateException;
import com.ibm.are.common.Utils;
import com.ibm.are.common.XmlUtils;
import com.ibm.are.platform.FileTypes;
import com.ibm.are.platform.Platform;
import com.ibm.are.plugin.BasePlugin;
import com.ibm.are.plugin.Plugin;
import com.ibm.are.plugin.XmlDrivenPlugin;
import com.ibm.are.xml.rules.NullNodeInfo;
import com.ibm.are.xml.rules.XmlNodeInfo;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Passes when the file's existence matches shouldExist. When the engine global context holds a
 * directory map, it also records the file's name under its parent directory.
 */
public class FileExistenceRule
	extends FileAttributeRule
{
	public static final String COPYRIGHT	= //
	    "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1"
	        + " Copyright IBM Corp. 2008, 2009. All rights reserved."
	        + " US Government Users Restricted Rights - Use, duplication"
	        + " or disclosure restricted by GSA ADP Schedule Contract with"
	        + " IBM Corp.";
	
	/** Whether or not the file should exist */
	protected boolean		shouldExist;
	
	/** Whether or not to report file not found */
	protected boolean		reportFileNotFound;
	
	
	/**
	 * Create a new file existence rule for a specific file (for the rules Map API)
	 * 
	 * @param ruleInfo The Map containing the rule data
	 */
	public FileExistenceRule(Map ruleInfo)
	{
		// "exists" is converted by Utils.parseBoolean. reportFileNotFound defaults to true through
		// the three-argument constructor.
		this(new NullNodeInfo(ruleInfo),
			// Required fields
			(String) getRequiredItem(ruleInfo, MAP_ITEM_NAME),
			Utils.parseBoolean((String) getRequiredItem(ruleInfo, "exists")));
		
		calledFromMapApi = true;
	}
	
	/**
	 * Create a new file existence rule for a specific file, report file not found policy
	 * 
	 * @param nodeInfo Node info for calling node.
	 * @param theFile The fully qualified path for the file
	 * @param shouldExist Whether or not the file should exist (true/false)
	 */
	public FileExistenceRule(XmlNodeInfo nodeInfo,
			String theFile, boolean shouldExist)
	{
		// Missing files are reported by default.
		this(nodeInfo, theFile, shouldExist, true);
	}	
	
	
	/**
	 * Create a new file existence rule for a specific file
	 * 
	 * @param nodeInfo Node info for calling node.
	 * @param theFile The fully qualified path for the file
	 * @param shouldExist Whether or not the file should exist (true/false)
	 * @param reportFileNotFound Whether or not to report file not found (true/false)
	 */
	public FileExistenceRule(XmlNodeInfo nodeInfo,
			String theFile, boolean shouldExist, boolean reportFileNotFound)
	{
		super(nodeInfo, theFile);
		this.shouldExist = shouldExist;
		this.reportFileNotFound = reportFileNotFound;
	}


	/**
	 * Returns true if this file should exist.
	 * 
	 * @return true if this file should exist; false otherwise
	 */
	public boolean isShouldExist() {
		return shouldExist;
	}

	/**
	 * Sets whether or not this file should exist.
	 * 
	 * @param b true if the file should exist; false otherwise
	 */
	public void setShouldExist(boolean b) {
		shouldExist = b;
	}


	/**
	 * Perform the rule against the specified file object.
	 * 
	 * @param plugin the calling plugin
	 * @return true if the rule passes, false otherwise.
	 */
	public boolean run(Plugin plugin)
	{
		try
		{
			// Existence is read once, so every branch below sees the same answer.
			boolean exists = theFile.exists();
			
			// Handling rule: File exists but it should not
            if (exists && !shouldExist)
			{
				report(plugin, "File " + theFile.getAbsolutePath() +
							" exists");
				// The directory map is updated whenever the file exists, and when it is missing
				// but expected. It is not updated when the file is absent and not expected.
				addEntryToDirContentsMap(plugin);
				return false;
			}
			// Handling rule: File exists and it should
			else if (exists && shouldExist)
			{
				plugin.getReporter().reportSubStep("OK: file exists");
				addEntryToDirContentsMap(plugin);
				return true;
			}
			// Handling rule: File does not exist but it should; a symbolic link
			// whose target is missing is reported differently
			else if (!exists && shouldExist)
			{
				addEntryToDirContentsMap(plugin);
				// File.exists follows links, so a link whose target is missing reads as not
				// existing. Here the link itself is checked.
				boolean isSymbolicLink = Platform.current().fileSystem().isSymbolicLink(theFile);
                if (isSymbolicLink)
                {
                	String errorLevel = null;
                	// Only an XmlDrivenPlugin carries the missing-link settings. Any other
                	// plugin type is treated as having no setting.
                	String missingLinkAction = (plugin instanceof XmlDrivenPlugin) ? (String) ((XmlDrivenPlugin) plugin).getParsingEngine().globalContext(). getUserData(
                "_ARE_FileAttributeVerifier_MissingLinkAction") : null;
                	// Only the exact value "reportProblem" raises a report, at the configured
                	// error level. Either way the rule passes, because the link itself exists.
                	if (missingLinkAction != null && missingLinkAction.equals("reportProblem"))
                	{
                   		errorLevel = (String) ((XmlDrivenPlugin) plugin).getParsingEngine().globalContext(). getUserData(
                        "_ARE_FileAttributeVerifier_MissingLinkAction_ErrorLevel");
                		plugin.getReporter().report("Symbolic link exists, but the target of the symbolic link does not", errorLevel);
                		return true;
                	}
                	else {
                		plugin.getReporter().reportSubStep("OK: file (symbolic link) exists (Note: the symbolic link target does not exist).");
                		return true;
                	}
				}
                else
                {
                	reportMissingFile(plugin, theFile.getAbsolutePath());
                	return false;
                }
				
			}
			// Handling rule: File does not exist and it should not
			else if (!exists && !shouldExist)
			{
				plugin.getReporter().reportSubStep("OK: file does not exist");
				return true;
			}
			else
				throw new InvalidObjectStateException("Unsupported operation");
		}
		catch (Exception e)
		{
			plugin.getLogger().log(Level.WARNING, e.getMessage(), e);
			plugin.getReporter().reportError("Error retrieving information on file " +
					theFile.getAbsolutePath());
			return false;
		}
	}
	
	/**
	 * Check if directory map is in use. If so, add entry for this node into the
	 * map. Map key is the directory of the file/dir.
	 * 
	 * @param p The plugin calling.
	 */
	private void addEntryToDirContentsMap(Plugin p)
	{
		// Only works for XmlDrivenPlugin
		if ( false == (p instanceof XmlDrivenPlugin))
			return;
		
		XmlDrivenPlugin plugin = (XmlDrivenPlugin) p;
		
		// Get map from engine global context user data
		HashMap dirMap = (HashMap)
			plugin.getParsingEngine().globalContext().getUserData(
										"_ARE_FileAttributeVerifier_DirMap");
		
		// Check if dir map is in use
		if (null == dirMap)
			return;
		
		boolean finest = plugin.getLogger().isLoggable(Level.FINEST);
		
		// Get type attribute from the node this is operating on
		Node theNode = nodeInfo.getNode();
		// The item's "type" attribute decides whether the path names a directory or a file.
		NamedNodeMap nodeMap = theNode.getAttributes();
		FileTypes objType = Platform.current().fileSystem().fileTypeIdentifier().fromString(
			XmlUtils.getItemFromMap(nodeMap, "type"));

		// Get parent directory of the item node
		String fileDir;
		
		// Is item is a directory?
		if (objType.isDirectory())
		{
			// Ensure that any ending slash is removed from the name
			fileDir = theFile.getAbsolutePath();
			// The trailing slash is stripped first, so a directory is filed under its containing
			// directory, the same way a file is.
			fileDir = Utils.ensureDoesNotEndWithSlash(fileDir);
			fileDir = Utils.fileDirFromPath(fileDir);
			
			if (finest)
				plugin.getLogger().finest(
					"##addEntryToDirContentsMap: In dir for item: " + fileDir);
		}
		else
		{
			// Get directory portion of item
			fileDir = Utils.fileDirFromPath(theFile.getAbsolutePath());

			if (finest)
				plugin.getLogger().finest(
					"##addEntryToDirContentsMap: In file for item: " + fileDir);
		}
		
		// Get dir entry from map
		List dirEntry = (List)dirMap.get(fileDir);
		
		if (dirEntry != null)
		{
			// Add file name to the list
			String fileToAdd = Utils.fileNameFromPath(theFile.getAbsolutePath());
			// Only the bare name is stored. The list is not deduplicated, so running the rule
			// twice adds the name twice.
			dirEntry.add(fileToAdd);
			
			if (finest)
				plugin.getLogger().finest(
					"++addEntryToDirContentsMap: Add file '" + fileToAdd +
					"' to directory entry " + fileDir);
		}
		else
		{
			plugin.getLogger().fine(
				"--addEntryToDirContentsMap: No directory entry found for item: " +
				theFile.getAbsolutePath());
		}
	}

	/**
	 * With reportFileNotFound false, this only logs an OK sub-step. Otherwise it reports the
	 * missing file, with a symlink fix action when one can be built.
	 */
	private void reportMissingFile(Plugin plugin, String filePath) {
		
		if (false == reportFileNotFound)
		{
			plugin.getReporter().reportSubStep("OK: File does not exist so no checks will be performed");
			return;
		}
		String reportMsg = "File " + filePath + " does not exist";
		
		FixAction fixAction = null;
		
        // No fix action is created for rules built through the rules Map API
        if (false == calledFromMapApi)
		{
    		Node theNode = nodeInfo.getNode();
    		NamedNodeMap nodeMap = theNode.getAttributes();
    		FileTypes objType = Platform.current().fileSystem().fileTypeIdentifier().fromString(
    				XmlUtils.getItemFromMap(nodeMap, "type"));
    		if (objType.isSymbolicLink())
    		{
    			String target = XmlUtils.getItemFromMap(nodeMap, "symlinkTarget");
    			// Without a symlinkTarget attribute the problem is reported with no fix action.
    			if (target!=null) fixAction = new SymlnkFixAction(filePath, target);
    		}
		}
		
		report(plugin, reportMsg, fixAction);

	}

	/**
	 * Fix action for making a symbolic link.
	 */
	public static class SymlnkFixAction
		extends MethodFixAction
	{
		public static final java.lang.String COPYRIGHT	= //
		    "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1"
		        + " Copyright IBM Corp. 2009, 2009. All rights reserved."
		        + " US Government Users Restricted Rights - Use, duplication"
		        + " or disclosure restricted by GSA ADP Schedule Contract with"
		        + " IBM Corp.";

		// Name of this fix method
		private static final String fixMethodName =
			SymlnkFixAction.class.getName() + ".makeSymlnk";
		
		
		/**
		 * Default constructor.
		 */
		public SymlnkFixAction()
		{
			super();
		}
		
		
		/**
		 * @param symlinkFileName Name of symbolic link to create.
		 * @param targetFileName Name of the symbolic link target
		 */
		public SymlnkFixAction(String symlinkFileName, String targetFileName)
		{
			// The method name resolves to
			// "com.ibm.are.xml.rules.fileattr.FileExistenceRule$SymlnkFixAction.makeSymlnk". The
			// parameter array must follow makeSymlnk's order: link first, then target.
			super(fixMethodName, new Object[] { symlinkFileName, targetFileName },
				"SymbolicLink");
		}

		/**
		 * @see com.ibm.are.autofix.FixAction#getDetailedDescription()
		 */
		public String getDetailedDescription()
		{
			// Index 0 is the link and index 1 the target, matching the constructor's parameter
			// array.
			Object[] params = fixMethod.getParameterInfo().parameters();
			return "  Symbolic link=" + params[0] + Utils.lineSep +
				"  Target=" + params[1];
		}
		
		/**
		 * Make a symbolic link with the given name.
		 * 
		 * @param symlinkFileName Name of the symbolic link to create (for example, foo).
		 * @param targetFileName Name of the file that symlinkFileName refers to (for example, bar).
		 * @return true if the symbolic link was created; false otherwise.
		 */
		public static boolean makeSymlnk(String symlinkFileName,
				String targetFileName)
		{
			// The method is static and invoked by name, so the plugin comes from the helper rather
			// than from an instance.
			BasePlugin plugin = FixActionMessageHelper.getPlugin();
			Logger logger = plugin.getLogger();
			
			logger.entering("SymlnkFixAction", "makeSymlnk");
			
			String msg = "Symbolic link: '" + symlinkFileName + "'" +
				", target=" + targetFileName;
			logger.fine(msg);
			plugin.reportSubStep("Creating symbolic link: " + symlinkFileName
				+ " -> " + targetFileName);
	
			// Check the result
			boolean success = false;

			try
			{
				// createSymbolicLink takes the target first and the link second, the reverse of
				// this method's parameters.
				success = Platform.current().fileSystem().createSymbolicLink(
					new File(targetFileName),
					new File(symlinkFileName));
				
				if (false == success)
					plugin.reportError(
						"Error while creating symbolic link. Check the log file for details.");
			}
			catch (Exception e)
			{
				plugin.reportError(
					"Error while creating the symbolic link");
				logger.log(Level.WARNING, "Error making symbolic link.", e);
				e.printStackTrace();

				// success is still false here, because the exception came before the assignment.
				// The finally block still logs the exit.
				return success;
			}
			finally
			{
		    	logger.exiting("SymlnkFixAction", "makeSymlnk");
			}
			
			return success;
		}
	}
}
