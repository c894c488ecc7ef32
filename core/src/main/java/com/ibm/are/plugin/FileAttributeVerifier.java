package com.ibm.are.plugin;

import com.ibm.are.common.ListPosition;
import com.ibm.are.common.StringList;
import com.ibm.are.common.Utils;
import com.ibm.are.common.Version;
import com.ibm.are.common.XmlUtils;
import com.ibm.are.platform.FileTypes;
import com.ibm.are.platform.Platform;
import com.ibm.are.platform.PlatformRequirement;
import com.ibm.are.report.ProblemContext;
import com.ibm.are.xml.XmlParsingEngine;
import com.ibm.are.xml.XmlParsingEngineException;
import com.ibm.are.xml.rules.RuleBasedGlobalContext;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.are.xml.rules.XmlRuleParsingEngine;
import com.ibm.are.xml.rules.fileattr.FileEmptyRule;
import com.ibm.are.xml.rules.fileattr.FileExistenceRule;
import com.ibm.are.xml.rules.fileattr.FileLastModifiedRule;
import com.ibm.are.xml.rules.fileattr.FileSizeRule;
import com.ibm.are.xml.rules.fileattr.FileTypeRule;
import com.ibm.are.xml.rules.fileattr.SymlinkTargetRule;
import com.ibm.are.xml.rules.text.StepDetailRule;
import com.ibm.are.xml.xnp.XmlNodeProcessor;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * FileAttributeVerifier verifies attributes of files on the file system, based 
 * on rules that are generated from information in an XML file.
 * 
 */
public class FileAttributeVerifier 
	extends XmlDrivenPlugin
	implements XmlNodeProcessor
{
	// Source module copyright info
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5722-SS1, 5761-SS1, 5770-SS1 Copyright Example Corp. 2008, 2010. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	
	/**
	 * These strings are both the XML attribute names read in process() and the check names
	 * registered with the global context. Renaming one changes the rules-file syntax and also the
	 * name isCheckEnabled looks up.
	 */
	protected static final String CHECK_TYPE_EXISTS = "exists";
	protected static final String CHECK_TYPE_FILE_TYPE = "type";
	protected static final String CHECK_TYPE_EMPTY = "empty";
	protected static final String CHECK_TYPE_SIZE = "size";
	protected static final String CHECK_TYPE_LAST_MODIFIED = "lastModified";
	protected static final String CHECK_TYPE_SYMLINK_TARGET = "symlinkTarget";
	
	/**
	 * Global map for keeping track of every directory that's encountered during file
	 * verification.  At the end of all checks, if the directory map is enabled, then
	 * we traverse the list and determine whether unexpected files are present in
	 * any of these directories.
	 */
	public static final String DIRECTORY_MAP_KEY = "_ARE_FileAttributeVerifier_DirMap";
	
	/**
	 * Error level (NOTE, WARNING, ERROR, etc) for reporting detected mismatches between
	 * the expected directory contents and the actual directory contents.
	 */
	public static final String DIRECTORY_MAP_ERROR_LEVEL_KEY = "_ARE_FileAttributeVerifier_DirMap_ErrorLevel";
	
	/**
	 * Stores the user-specified action (report-problem, note-only), when an expected
	 * symlink target is not found.  The possible values are given below.
	 */
	public static final String MISSING_LINK_TARGET_ACTION_KEY = "_ARE_FileAttributeVerifier_MissingLinkAction";
	
	/**
	 * Error level (NOTE, WARNING, ERROR, etc) for reporting detected mismatches between
	 * the expected symlink location, and the actual location on the file system.
	 */
	public static final String MISSING_LINK_TARGET_ACTION_ERROR_LEVEL_KEY = 
		"_ARE_FileAttributeVerifier_MissingLinkAction_ErrorLevel";
	
	/**
	 * Actions that may be specified in the advancedConfig section of the rules file, for
	 * use in reporting missing symlink targets.
	 */
	public static final String MISSING_LINK_TARGET_ACTION_REPORT_PROBLEM = "reportProblem";
	/**
	 * processAdvancedConfigNode stores noteOnly for any action other than reportProblem
	 * (case-insensitive), so an unrecognized action becomes note-only.
	 */
	public static final String MISSING_LINK_TARGET_ACTION_NOTE = "noteOnly";
	
	/**
	 * On a file existence check, the default setting for whether to report unexpectedly
	 * missing files.
	 */
	public static final String REPORT_MISSING_FILE_KEY = "_ARE_FileAttributeVerifier_ReportMissingFile";
	

	/**
	 * Instantiate the object.
	 */
	public FileAttributeVerifier() 
	{
		super();
		
		// Run this plugin's checks as sub-tasks
		setUseSubTasks(true);
	}

	/* (non-Javadoc)
	 * @see com.ibm.are.plugin.Plugin#init(java.util.List)
	 */
	public void init(List initArgs)
	{
		// Only the base plugin runs the default implementation
		if(!isSubTask())
		{
			super.init(initArgs);
			
			// Register the requirement for this plugin
			addRequirement(PlatformRequirement.FILE_TYPES);
		}
		
		// If we're a subTask, or we're not using subTasks, add the node processor
		//  and register the check names
		if(isSubTask() || !useSubTasks())
		{
			// Add the XML node processor for processing the elements defined in the
			//  the associated XML file
			getParsingEngine().addNodeProcessor(this,ListPosition.HEAD);
			
			// Register all of the check names
			RuleBasedGlobalContext globalContext = (RuleBasedGlobalContext)getParsingEngine().globalContext();
			// Only an engine that carries this node processor registers the check names. In
			// sub-task mode, the base task registers none.
			globalContext.registerCheck(CHECK_TYPE_EXISTS);
			globalContext.registerCheck(CHECK_TYPE_FILE_TYPE);
			globalContext.registerCheck(CHECK_TYPE_EMPTY);
			globalContext.registerCheck(CHECK_TYPE_SIZE);
			globalContext.registerCheck(CHECK_TYPE_LAST_MODIFIED);
			globalContext.registerCheck(CHECK_TYPE_SYMLINK_TARGET);
		}
		
		return;
	}

	/* (non-Javadoc)
	 * @see com.ibm.are.plugin.BaseProblemPlugin#getCommonName()
	 */
	public String getCommonName()
	{
		return "File Attribute Verifier";
	}

	/* (non-Javadoc)
	 * @see com.ibm.are.plugin.BaseProblemPlugin#getDescription()
	 */
	public String getDescription()
	{
		return "Checks file attributes using rules that are generated from information in an XML file.";
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.are.plugin.XmlDrivenPlugin#getCheckDescription()
	 */
	public String getCheckDescription()
	{
		return "file attribute";
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.are.plugin.XmlDrivenPlugin#createRulesFromXmlDocument(org.w3c.dom.Document)
	 */
	public void createRulesFromXmlDocument(Document xmlDoc)
	{
		if(null == xmlDoc)
		{
			return;
		}
		
		// "files" is the element name given to the shared XmlDrivenPlugin method. GeneralXmlPlugin
		// passes "xml" instead.
		createRulesFromXmlDocument(xmlDoc,"files");
		
		return;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.are.plugin.BaseProblemPlugin#runRules()
	 */
	public int runRules()
	{
		// Run the rules first
		int retVal = super.runRules();
		
		// Find the directory map in the global context
		HashMap dirMap = (HashMap) getParsingEngine().globalContext().getUserData(DIRECTORY_MAP_KEY);
		// The map is created only when an advancedConfig contentMatch node has value "exact".
		// Without it, the rule result is returned and no directory is scanned.
		if(null == dirMap)
		{
			// The directory map wasn't available, so we'll take that as an indication
			//  that keeping track of directory contents wasn't enabled
			return retVal;
		}
		
		// Verify the contents of each directory
		boolean finer = log.isLoggable(Level.FINER);
		reportStepDetail("Verifying directories contain no unexpected items");
		// processAdvancedConfigNode stores this level in the same step that creates the map, using
		// "error" when no errorLevel is given. A map present without a level throws rather than
		// reporting at an unknown severity.
		String severityLevel = (String)getParsingEngine().globalContext().getUserData(DIRECTORY_MAP_ERROR_LEVEL_KEY);
		if(null == severityLevel)
		{
			throw new XmlParsingEngineException("Severity level for directory content match reporting is not set");
		}
		Iterator myIter = dirMap.keySet().iterator();
		while(myIter.hasNext())
		{
			String oneDir = (String)myIter.next();
			StringList expectedContents = (StringList) dirMap.get(oneDir);
			// Only the short names of direct children are listed. The expected lists must
			// therefore hold short names, and reported items are rebuilt with baseDirName.
			StringList actualContents = new StringList(new File(oneDir).list());
			
			// See whether the size of the actual contents array is equal to the size
			//  of the expected contents array. If they're equal, then there at least *might*
			//  not be unexpected items in the directory. If they're not equal, there *may* be
			//  missing items in the directory, which would be reported elsewhere.
			boolean sizeMatches = (expectedContents.size() == actualContents.size());
			// Many directories may be checked, so only log the details at "finer" level
			if(finer && !sizeMatches)
			{
				log.finer("(" + oneDir + "): expected contents != actual contents:  " + 
					expectedContents.size() + " != " + actualContents.size());
				log.finest("Expected contents: " +  expectedContents); 
				log.finest("Actual contents: " +  actualContents);
			}
			
			// Compare the lists
			StringList unexpectedContents = actualContents;
			// Case sensitivity depends on the file system holding the directory
			if(Platform.current().fileSystem().isFileSystemCaseSensitive(oneDir))
			{
				unexpectedContents.removeAll(expectedContents);
			}
			else
			{
				unexpectedContents.removeAllIgnoreCase(expectedContents);
			}
			// For example, expected [a, b, c] and actual [a, b] leave nothing unexpected, but 3 !=
			// 2 gives the "fewer items" message instead of a problem.
			if(unexpectedContents.isEmpty())
			{
				// It's possible that the directory is not empty, but contains no
				//  unexpected files. It's also possible that items are missing,
				//  but the missing file checks have already been done (they're
				//  not the responsibility of the directory contents match feature)
				if(sizeMatches)
				{
					reportSubStep(oneDir + " contains no unexpected nor missing items");
				}
				else
				{
					reportSubStep(oneDir + " has fewer items than expected. The missing items have already been reported.");
				}
				continue;
			}
			
			// Report the unexpected items
			ProblemContext probCtx = report(oneDir + " has unexpected items in it",severityLevel);
			probCtx.details("The following items should not exist:");
			// Map keys are stored without a trailing slash, so one is added before joining item
			// names. For example, "/tmp/d" and item "f" give "/tmp/d/f".
			String baseDirName = Utils.ensureEndsWithSlash(oneDir);
			Iterator contentIter = unexpectedContents.listIterator();
			while(contentIter.hasNext())
			{
				probCtx.details(baseDirName + contentIter.next().toString());
			}
		}
		
		return retVal;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.are.xml.xnp.XmlNodeProcessor#registerRequirements(com.ibm.are.xml.XmlParsingEngine)
	 */
	public void registerRequirements(XmlParsingEngine parsingEngine)
	{
		addRequirement(PlatformRequirement.FILE_SYSTEM);
		return;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.are.xml.xnp.XmlNodeProcessor#preProcess(com.ibm.are.xml.XmlParsingEngine, org.w3c.dom.Node)
	 */
	public int preProcess(XmlParsingEngine parsingEngine, Node theNode)
	{
		// Only a file element with a name gets a step-detail rule here. Any other node is returned
		// as 1 untouched.
		if(false == theNode.getNodeName().equalsIgnoreCase("file"))
		{
			return CONTINUE_PROCESSING;
		}
		
		// Get the required file name
		String fileName = XmlUtils.getItemFromNode(theNode,"name");
		if(null == fileName)
		{
			// Bad name
			return CONTINUE_PROCESSING;
		}
		String text = "Checking attributes of file " + fileName;
		addRule(new StepDetailRule(text).setAttribute("target", fileName));
		
		// The step detail has been added; stop here
		return STOP_PROCESSING;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.are.xml.xnp.XmlNodeProcessor#process(com.ibm.are.xml.XmlParsingEngine, org.w3c.dom.Node)
	 */
	public int process(XmlParsingEngine parsingEngine, Node theNode)
	{
		String theNodeName = theNode.getNodeName();
		if(theNodeName.equalsIgnoreCase("file"))
		{			
			try
			{
				NamedNodeMap nodeMap = theNode.getAttributes();
				
				// Get the required attributes, at least as concerns processing this node
				String fileName = XmlUtils.getRequiredAttribute(theNode,"name");
				
				// Get some optional attributes that determine which checks should be done
				String exists = XmlUtils.getItemFromMap(nodeMap,CHECK_TYPE_EXISTS);
				// The parsed type does two jobs. It drives the type check, and it decides whether
				// this entry is tracked as a directory for content matching.
				FileTypes objType = Platform.current().fileSystem().fileTypeIdentifier().fromString(
					XmlUtils.getItemFromMap(nodeMap,CHECK_TYPE_FILE_TYPE));
				String emptyAttr = XmlUtils.getItemFromMap(nodeMap,CHECK_TYPE_EMPTY);
				String fileSize = XmlUtils.getItemFromMap(nodeMap,CHECK_TYPE_SIZE);
				String fileLastModified = XmlUtils.getItemFromMap(nodeMap,CHECK_TYPE_LAST_MODIFIED);
				String symlinkTarget = XmlUtils.getItemFromMap(nodeMap,CHECK_TYPE_SYMLINK_TARGET);
				
				// Instantiate and add the file validator rules
				XmlNodeInfo nodeInfo = new XmlNodeInfo(theNode);				
				
				log.finest("    Processing file " + fileName);
				
				// The code shown always stores a Boolean under REPORT_MISSING_FILE_KEY: TRUE from
				// initializeParsingEngine, possibly overwritten by a fileNotFound node. This is
				// what lets the value be unboxed here.
				if((null != exists) && isCheckEnabled(CHECK_TYPE_EXISTS))
				{
					// See whether missing-file errors should be reported
					Boolean reportMissingFile = (Boolean)parsingEngine.globalContext().getUserData(REPORT_MISSING_FILE_KEY);
					addRule(new FileExistenceRule(nodeInfo,fileName,Utils.parseBoolean(exists),reportMissingFile.booleanValue()));
				}
				// Each check is added only when its attribute is present and the check is enabled,
				// so one file element yields anywhere from no rules to six.
				if((false == objType.equals(FileTypes.UNKNOWN)) && isCheckEnabled(CHECK_TYPE_FILE_TYPE))
				{
					// Verify the file type
					addRule(new FileTypeRule(nodeInfo,fileName,objType));
				}
				if((null != emptyAttr) && isCheckEnabled(CHECK_TYPE_EMPTY))
				{
					addRule(new FileEmptyRule(nodeInfo,fileName,emptyAttr));
				}
				if((null != fileSize) && isCheckEnabled(CHECK_TYPE_SIZE))
				{
					addRule(new FileSizeRule(nodeInfo,fileName,fileSize));
				}
				if((null != fileLastModified) && isCheckEnabled(CHECK_TYPE_LAST_MODIFIED))
				{
					addRule(new FileLastModifiedRule(nodeInfo,fileName,fileLastModified));
				}
				if((null != symlinkTarget) && isCheckEnabled(CHECK_TYPE_SYMLINK_TARGET))
				{
					// See where the symlink points to
					addRule(new SymlinkTargetRule(nodeInfo,fileName,symlinkTarget));
				}
				
				// If this is a directory, keep track of it in the global hash map.
				//  Note that we also have to deal with "LIB" directories (e.g. OS/400)
				if(objType.equals(FileTypes.DIRECTORY) || objType.equals("LIB"))
				{
					HashMap dirMap = (HashMap) getParsingEngine().globalContext().getUserData(DIRECTORY_MAP_KEY);
					// Without a directory map, directory content matching isn't enabled
					if(null != dirMap)
					{
						String symlinkSource = XmlUtils.getItemFromMap(nodeMap,"symlinkSource");
						// Ensure that the directory names contained in the hash map do not end with a slash.
						//  This simplifies operations like checking for a match. We're looking for the
						//  underlying directory name, and if the user mis-typed the path and specified
						//  a trailing slash, either in the XML or in the actual file system, it wouldn't
						//  be fair to penalize them for that formatting error 
						String dirName = (null == symlinkSource) ? fileName : symlinkSource;
						dirName = Utils.ensureDoesNotEndWithSlash(dirName);
						List dirEntry = (List) dirMap.get(dirName);
						// An existing entry keeps its list, so a directory named twice does not
						// lose names already collected for it.
						if(null == dirEntry)
						{
							dirMap.put(dirName, new StringList());
							log.finer("Adding directory entry to map: " + dirName);
						}
						
						// If this is a symlink, see whether we have an entry for the directory
						//  in which the symlink exists. If we do, add the symlink's "short" name
						//  to the list. If we don't, then don't worry about it; the directory
						//  in which the symlink exists isn't being checked
						if(null != symlinkSource)
						{
							// For example, symlinkSource "/opt/app/link/" trims to
							// "/opt/app/link", and "link" is added to the list for "/opt/app". The
							// lookup happens now, so the parent is counted only if its own file
							// element came earlier in the XML and created the entry.
							String parentDir = Utils.fileDirFromPath(Utils.ensureDoesNotEndWithSlash(symlinkSource));
							dirEntry = (List) dirMap.get(parentDir);
							if(null != dirEntry)
							{
								String symlinkSelfShortName = Utils.fileNameFromPath(symlinkSource);
								dirEntry.add(symlinkSelfShortName);
							}
						}
					}
				}
				
				// add a symbolic link to the directory map
				if (objType.equals(FileTypes.FILE) && (null != XmlUtils.getItemFromMap(nodeMap,"symlinkSource")))
				{
					String symlinkSource = XmlUtils.getItemFromMap(nodeMap,"symlinkSource");
					// add the item to the directory map
					HashMap dirMap = (HashMap) getParsingEngine().globalContext().getUserData(DIRECTORY_MAP_KEY);
					// if the directory map exists, update it
					if (dirMap != null)
					{
						// get the parent directory
						String parentDir = Utils.fileDirFromPath(Utils.ensureDoesNotEndWithSlash(symlinkSource));
						// get the contents of the parent directory
						List dirEntry = (List) dirMap.get(parentDir);
						// if the directory is not found
						if (null == dirEntry)
						{
							// update the directory map
							dirMap.put(parentDir, new StringList());
							log.finer("Adding directory entry to map: " + parentDir);
							// Unlike a directory, a file link creates its parent's entry when
							// missing, so that directory is checked even without a file element of
							// its own.
							dirEntry = (List) dirMap.get(parentDir);
						}
						// get the short name of the symbolic link file name
						// and append it to the directory's entry
						String symlinkSelfShortName = Utils.fileNameFromPath(symlinkSource);
						// For example, symlinkSource /opt/app/bin/run adds run to the /opt/app/bin
						// list.
						dirEntry.add(symlinkSelfShortName);
					}
				}
				
				// Done with this node
				return STOP_PROCESSING;
			}
			catch(Exception e)
			{
				// A failure in one file element is logged and reported, then 1 is returned, the
				// same value used for unhandled nodes. Rules already added for this element stay
				// in place.
				log.log(Level.SEVERE,e.getMessage(),e);
				reportError("Error while extracting info from XML file.  XML file may be improperly formatted");
				return CONTINUE_PROCESSING;
			}
		}
		else if(theNodeName.equalsIgnoreCase("advancedConfig"))
		{
			// Each child node sets an advanced rule-processing option, e.g. whether
			//  all content inside a directory should match the expected content
			NodeList childNodes = theNode.getChildNodes();
			log.fine("    Processing <advancedConfig> node");
			for(int idx = 0; idx < childNodes.getLength(); idx++)
			{
				// getChildNodes also returns text and comment nodes. Their names match none of the
				// checks in processAdvancedConfigNode, so they are ignored.
				Node aNode = childNodes.item(idx);
				
				// Decode the child node before processing it
				parsingEngine.getTranslator().decodeNode(parsingEngine,aNode);
				
				processAdvancedConfigNode(parsingEngine,aNode);
			}
			
			// The advanced configuration has been handled
			return STOP_PROCESSING;
		}
		
		// Some other node, we didn't understand it
		return CONTINUE_PROCESSING;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.are.xml.xnp.XmlNodeProcessor#postProcess(com.ibm.are.xml.XmlParsingEngine, org.w3c.dom.Node)
	 */
	public int postProcess(XmlParsingEngine parsingEngine, Node theNode)
	{
		return CONTINUE_PROCESSING;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.are.plugin.AbstractPlugin#initPluginVersion()
	 */
	protected Version initPluginVersion()
	{
		return new Version(1,0,0);
	}
	
	/**
	 * Processes a child node of &lt;advancedConfig&gt;.
	 * 
	 * @param parsingEngine
	 * @param aNode
	 */
	protected void processAdvancedConfigNode(XmlParsingEngine parsingEngine, Node aNode)
	{
		try
		{
			String aNodeName = aNode.getNodeName();
			log.finer("    Processing <" + aNodeName + "> child node");
			if(aNodeName.equalsIgnoreCase("contentMatch"))
			{
				// A missing value or any value other than "exact" leaves content matching off. A
				// repeated exact node reuses the existing map but overwrites the error level with
				// its own.
				String matchType = XmlUtils.getItemFromNode(aNode,"value");
				String matchErrorLevel = XmlUtils.getItemFromNode(aNode, "errorLevel", "error"); 
				
				log.finer("    Processing <contentMatch> child node : matchType="+
					matchType+" : matchErrorLevel="+matchErrorLevel);
				
				// Directory contents may be either exact or not-exact
				if((null != matchType) && matchType.equalsIgnoreCase("exact"))
				{
					// Create the directory map if it isn't there yet
					HashMap dirMap = (HashMap) parsingEngine.globalContext().getUserData(DIRECTORY_MAP_KEY);
					if(null == dirMap)
					{
						dirMap = new HashMap();
						parsingEngine.globalContext().addUserData(DIRECTORY_MAP_KEY,dirMap);
					}
					
					// Add the severity level info for reporting directory content mismatches
					parsingEngine.globalContext().addUserData(DIRECTORY_MAP_ERROR_LEVEL_KEY,matchErrorLevel);
				}
			}
			else if(aNodeName.equalsIgnoreCase("missingSymlinkTarget"))
			{
				// Look for the "action" attribute, e.g. <missingSymlinkTarget action="reportProblem"/>
				String theAction = XmlUtils.getItemFromNode(aNode,"action");
				String actionErrorLevel = XmlUtils.getItemFromNode(aNode,"errorLevel","error"); 
				
				log.finer("    Processing <missingSymlinkTarget> child node : theAction="+
					theAction+" : actionErrorLevel="+actionErrorLevel);
				
				// Without an action attribute, neither the action nor its error level is stored.
				if(null != theAction)
				{
					if(theAction.equalsIgnoreCase(MISSING_LINK_TARGET_ACTION_REPORT_PROBLEM))
					{
						parsingEngine.globalContext().addUserData(MISSING_LINK_TARGET_ACTION_KEY,
							MISSING_LINK_TARGET_ACTION_REPORT_PROBLEM);
					}
					else
					{
						parsingEngine.globalContext().addUserData(MISSING_LINK_TARGET_ACTION_KEY,
							MISSING_LINK_TARGET_ACTION_NOTE);
					}
					// One way or the other, we do add the error level to the global context
					parsingEngine.globalContext().addUserData(MISSING_LINK_TARGET_ACTION_ERROR_LEVEL_KEY,
						actionErrorLevel);
				}
			}
			else if(aNodeName.equalsIgnoreCase("fileNotFound"))
			{
				// A null action and any value other than "ignore" both store true. Only "ignore"
				// turns off missing-file reporting.
				String actionAttr = XmlUtils.getRequiredAttribute(aNode,"action");
				
				log.finer("    Processing <fileNotFound> child node : actionAttr="+
					actionAttr);
				
				// Missing files are reported unless the action is "ignore"
				boolean reportFileNotFound = (null == actionAttr) ? true : 
					(!actionAttr.equalsIgnoreCase("ignore"));
				parsingEngine.globalContext().addUserData(REPORT_MISSING_FILE_KEY,
					Boolean.valueOf(reportFileNotFound));
			}
		}
		catch(Exception e)
		{
			// A bad child node is logged and reported here, so the loop in process() still goes on
			// to the next child.
			log.log(Level.SEVERE,e.getMessage(),e);
			reportError("Error while extracting info from XML file.  XML file may be improperly formatted");
		}
		
		return;
	}

	/* (non-Javadoc)
	 * @see com.ibm.are.plugin.XmlDrivenPlugin#initializeParsingEngine()
	 */
	protected XmlRuleParsingEngine initializeParsingEngine()
	{
		// Call the parent method first
		XmlRuleParsingEngine parsingEngine = super.initializeParsingEngine();
		
		// Add the default value for whether missing files will be reported
		parsingEngine.globalContext().addUserData(REPORT_MISSING_FILE_KEY,Boolean.TRUE);
		
		// The default is stored when the engine is created, so the existence check finds a value
		// even when the rules file has no fileNotFound node.
		return parsingEngine;
	}
}
