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
 * Verifies system file or directory attributes: existence, file type,
 * emptiness, size, last modified date and symbolic link target.
 * 
 * <h2>Overview</h2> The plugin works by reading an XML file that contains the
 * file names and attributes to check. Each <code>file</code> element names a
 * file and may carry the attributes <i>exists</i>, <i>type</i>, <i>empty</i>,
 * <i>size</i>, <i>lastModified</i>, <i>symlinkTarget</i> and
 * <i>symlinkSource</i>; a rule is created for every attribute present whose
 * check is enabled. The files named are examined on the system the plugin is
 * running on.
 * 
 * <h2>Advanced configuration</h2> An <code>advancedConfig</code> element may
 * contain the following child elements:
 * <ul>
 * <li><i>contentMatch</i> - with value="exact", directories are verified to
 * contain no unexpected items. The <i>errorLevel</i> attribute (default
 * "error") sets the severity of the reported problem.</li>
 * <li><i>missingSymlinkTarget</i> - the <i>action</i> attribute selects whether
 * a missing link target is reported as a problem ("reportProblem") or only
 * noted; <i>errorLevel</i> (default "error") sets the severity.</li>
 * <li><i>fileNotFound</i> - with action="ignore", missing files are not
 * reported.</li>
 * </ul>
 */
public class FileAttributeVerifier extends XmlDrivenPlugin implements
        XmlNodeProcessor
{
    public static final String COPYRIGHT =
        "Licensed Materials - Property of IBM, "
    + "5722-SS1, 5761-SS1, 5770-SS1 "
    + "Copyright IBM Corp. 2008, 2010. All rights reserved. "
    + "US Government Users Restricted Rights - Use, duplication or disclosure restricted "
    + "by GSA ADP Schedule Contract with IBM Corp.";

    // Codes for isCheckEnabled(), used to specify file attribute rules
    protected static final String CHECK_TYPE_EXISTS = "exists";
    /**
     * Each code equals the file element attribute it guards and is registered in init.
     * symlinkSource has no code because it only feeds the directory map.
     */
    protected static final String CHECK_TYPE_FILE_TYPE = "type";
    protected static final String CHECK_TYPE_EMPTY = "empty";
    protected static final String CHECK_TYPE_SIZE = "size";
    protected static final String CHECK_TYPE_LAST_MODIFIED = "lastModified";
    protected static final String CHECK_TYPE_SYMLINK_TARGET = "symlinkTarget";

    /**
     * Keys into the parsing engine's global-context user data. The map stored under this key goes
     * from a directory path without a trailing slash to a StringList of the short names expected
     * in that directory.
     */
    public static final String DIRECTORY_MAP_KEY =
        "_ARE_FileAttributeVerifier_DirMap";
    
    /**
     * Stored whenever contentMatch stores the map; runRules throws if the map is present without
     * it.
     */
    public static final String DIRECTORY_MAP_ERROR_LEVEL_KEY =
        "_ARE_FileAttributeVerifier_DirMap_ErrorLevel";
    
    public static final String MISSING_LINK_TARGET_ACTION_KEY =
        "_ARE_FileAttributeVerifier_MissingLinkAction";
    
    public static final String MISSING_LINK_TARGET_ACTION_ERROR_LEVEL_KEY =
        "_ARE_FileAttributeVerifier_MissingLinkAction_ErrorLevel";
    
    /**
     * processAdvancedConfigNode only ever stores one of these two values under
     * MISSING_LINK_TARGET_ACTION_KEY.
     */
    public static final String MISSING_LINK_TARGET_ACTION_REPORT_PROBLEM = "reportProblem";
    public static final String MISSING_LINK_TARGET_ACTION_NOTE = "noteOnly";
    

    /**
     * Holds a Boolean. initializeParsingEngine sets it to TRUE, and fileNotFound replaces it, with
     * FALSE only for action ignore.
     */
    public static final String REPORT_MISSING_FILE_KEY =
        "_ARE_FileAttributeVerifier_ReportMissingFile";
    
    /**
     * Constructor
     */
    public FileAttributeVerifier()
    {
        // Have this plugin handled as a subtask
        setUseSubTasks(true);
    }
    
    // CheckStyle:VisibilityModifierCheck OFF - Ignore the next line for CheckStyle
    public void init(List initArgs)
    // CheckStyle:VisibilityModifierCheck ON
    {
        // Make sure some filesystem requirement is registered before calling initialize method
        if (!isSubTask())
        {
            // Only the parent instance runs super.init and adds the FILE_TYPES requirement. A
            // subtask skips both and only wires up the parsing engine below.
            super.init(initArgs);
            
            // Add a requirement for File Types
            addRequirement(PlatformRequirement.FILE_TYPES);
        }
        
        // Set up anything required after registering a file system requirement.
        if (isSubTask() || !useSubTasks())
        {
            // HEAD puts this processor at the front of the engine's processor list rather than
            // after those already added.
            getParsingEngine().addNodeProcessor(this, ListPosition.HEAD);
            
            // Register the Rules
            RuleBasedGlobalContext globalContext = (RuleBasedGlobalContext) getParsingEngine()
                .globalContext();
            // These are the codes later passed to isCheckEnabled in process, one per file
            // attribute that can produce a rule.
            globalContext.registerCheck(CHECK_TYPE_EXISTS);
            globalContext.registerCheck(CHECK_TYPE_FILE_TYPE);
            globalContext.registerCheck(CHECK_TYPE_EMPTY);
            globalContext.registerCheck(CHECK_TYPE_SIZE);
            globalContext.registerCheck(CHECK_TYPE_LAST_MODIFIED);
            globalContext.registerCheck(CHECK_TYPE_SYMLINK_TARGET);
        }
    }
    
    /**
     * @see com.ibm.are.plugin.AbstractPlugin#getCommonName()
     */
    public String getCommonName()
    {
        return "File Attribute Verifier";
    }

    /**
     * @see com.ibm.are.plugin.AbstractPlugin#getDescription()
     */
    public String getDescription()
    {
        return "Checks file attributes using rules that are generated from information in an XML file.";
    }
    
    /**
     * @see com.ibm.are.plugin.XmlDrivenPlugin#getCheckDescription()
     */
    public String getCheckDescription()
    {
        return "file attribute";
    }
    
    /**
     * @see com.ibm.are.plugin.XmlDrivenPlugin#createRulesFromXmlDocument(org.w3c.dom.Document)
     */
    public void createRulesFromXmlDocument(Document xmlDoc)
    {
        // A null document produces no rules and no error.
        if (null == xmlDoc)
        {
            return;
        }
        
        // Add rules for each file in xmlDoc
        createRulesFromXmlDocument(xmlDoc, "files");
    }
    
    /**
     * @see com.ibm.are.plugin.XmlDrivenPlugin#runRules()
     */
    public int runRules()
    {
        // File rules run first, so missing files are already reported when the directory check
        // below runs. That check only adds reports of unexpected items and never changes retVal.
        int retVal = super.runRules();
        
        // check the directory map and verify that there are no unexpected items
        HashMap dirMap = (HashMap) getParsingEngine().globalContext().getUserData(DIRECTORY_MAP_KEY);
        // The map is created by a contentMatch element with value exact; without it no directory
        // content check runs.
        if (null == dirMap)
        {
            // no directory map so just return
            return retVal;
        }
        
        // Checked once so the per-directory size logging is skipped cheaply when FINER is off.
        boolean finer = log.isLoggable(Level.FINER);
        
        reportStepDetail("Verifying directories contain no unexpected items");
        
        // Get the error level for the directory content check error
        String severityLevel = (String) getParsingEngine().globalContext().getUserData(DIRECTORY_MAP_ERROR_LEVEL_KEY);
        // A map without its error level aborts runRules with an exception instead of returning the
        // rule result.
        if (null == severityLevel)
        {
            // no severity level so throw an exception
            throw new XmlParsingEngineException("Severity level for directory content match reporting is not set");
        }
        // for each directory listed in the directory map
        Iterator myIter = dirMap.keySet().iterator();
        while (myIter.hasNext())
        {
            // Get the directory name
            String oneDir = (String) myIter.next();
            // Get the list of expected directory contents
            StringList expectedContents = (StringList) dirMap.get(oneDir);
            // Get the actual directory contents
            StringList actualContents = new StringList(new File(oneDir).list());
            // check the sizes to determine whether we will execute a less efficient report
            boolean sizeMatches = expectedContents.size() == actualContents.size();
            // A size difference is only logged here. Whether it means missing items is decided
            // after the unexpected items are removed.
            if (finer && !sizeMatches)
            {
                log.finer("(" + oneDir + "): " + "expected contents != actual contents: " +
                        " " + expectedContents.size() + " != " + actualContents.size());
                log.finest("Expected contents: " + expectedContents);
                log.finest("Actual contents: " + actualContents);
            }
            // create a list for unexpected contents 
            StringList unexpectedContents = actualContents;
            // and remove all expected items
            if (Platform.current().fileSystem().isFileSystemCaseSensitive(oneDir))
            {
                // unexpectedContents is the same list as actualContents, so this edits it in
                // place. For example, expected [a, b] and actual [a, b, c] leave [c].
                unexpectedContents.removeAll(expectedContents);
            }
            else
            {
                // Names are matched ignoring case where the file system is not case-sensitive.
                unexpectedContents.removeAllIgnoreCase(expectedContents);
            }
            // are there any unexpected contents left in the list?
            if (unexpectedContents.isEmpty())
            {
                // there can't be any missing if there are no unexpected items
                if (sizeMatches)
                {
                    // do nothing - just report a sub step that the directory matches -
                    // which means no unexpected nor missing
                    reportSubStep(oneDir + " contains no unexpected nor missing items");
                }
                else
                {
                    // report a sub-step that the directory contains fewer items than
                    // expected
                    reportSubStep(oneDir + " has fewer items than expected. The missing items have already been reported.");
                }
            }
            else
            {
                // there are some unexpected items
                ProblemContext probCtx = report(oneDir + " has unexpected items in it", severityLevel);
                
                probCtx.details("The following items should not exist:");
                
                // Each unexpected item is printed as the directory path followed by one slash and
                // the item name.
                String baseDirName = Utils.ensureEndsWithSlash(oneDir);
                
                Iterator contentIter = unexpectedContents.listIterator();
                while (contentIter.hasNext())
                {
                    probCtx.details(baseDirName + contentIter.next().toString());
                }
            }
        }
        
        return retVal;
    }
    
    /**
     * @see com.ibm.are.xml.xnp.XmlNodeProcessor#registerRequirements(com.ibm.are.xml.XmlParsingEngine)
     */
    public void registerRequirements(XmlParsingEngine parsingEngine)
    {
        // Register the Requirements
        addRequirement(PlatformRequirement.FILE_SYSTEM);
    }
    
    /**
     * @see com.ibm.are.xml.xnp.XmlNodeProcessor#preProcess(com.ibm.are.xml.XmlParsingEngine, org.w3c.dom.Node)
     */
    public int preProcess(XmlParsingEngine parsingEngine, Node theNode)
    {
        // Non-file nodes return 1; a named file returns -1 after its step detail is queued.
        if (false == theNode.getNodeName().equalsIgnoreCase("file"))
        {
            // We are only interested in file elements.  Skip everything else.
            return 1;
        }
        
        // Add a StepDetailRule
        String fileName = XmlUtils.getItemFromNode(theNode, "name");
        if (fileName != null)
        {
            String text = "Checking attributes of file " + fileName;
            // Queued here so it comes before the attribute rules that process adds for the same
            // element.
            addRule(new StepDetailRule(text).setAttribute("target", fileName));
            return -1;
        }
        return 1;
    }
    
    /**
     * @see com.ibm.are.xml.xnp.XmlNodeProcessor#process(com.ibm.are.xml.XmlParsingEngine, org.w3c.dom.Node)
     */
    public int process(XmlParsingEngine parsingEngine, Node theNode)
    {
        String theNodeName = theNode.getNodeName();
        if (theNodeName.equalsIgnoreCase("file"))
        {
            try
            {
                NamedNodeMap nodeMap = theNode.getAttributes();
                
                // Extract file elements from XML file
                String fileName = XmlUtils.getRequiredAttribute(theNode, "name");
                String exists = XmlUtils.getItemFromMap(nodeMap, "exists");
                // An attribute that yields null adds no rule. The type also decides below whether
                // the entry goes into the directory map.
                FileTypes objType = Platform.current().fileSystem().fileTypeIdentifier().fromString(XmlUtils.getItemFromMap(nodeMap, "type"));
                String emptyAttr = XmlUtils.getItemFromMap(nodeMap, "empty");
                String fileSize = XmlUtils.getItemFromMap(nodeMap, "size");
                String fileLastModified = XmlUtils.getItemFromMap(nodeMap, "lastModified");
                String symlinkTarget = XmlUtils.getItemFromMap(nodeMap, "symlinkTarget");
                String symlinkSource = XmlUtils.getItemFromMap(nodeMap, "symlinkSource");
                XmlNodeInfo nodeInfo = new XmlNodeInfo(theNode);
                
                // Add rules for this file
                log.finest("    Processing file " + fileName);
                
                // Update rule list that will be checked
                if ((exists != null) && isCheckEnabled(CHECK_TYPE_EXISTS))
                {
                    // whether a missing file is reported is taken from the
                    // parsing engine's user data
                    Boolean missingAction = 
                        (Boolean) parsingEngine.globalContext().getUserData(REPORT_MISSING_FILE_KEY);
                    // The cast Boolean is unboxed here, which relies on the TRUE default stored by
                    // initializeParsingEngine.
                    addRule(new FileExistenceRule(nodeInfo, fileName, Utils.parseBoolean(exists), missingAction.booleanValue()));
                }
                // A type of UNKNOWN adds no type rule.
                if ((false == objType.equals(FileTypes.UNKNOWN)) && isCheckEnabled(CHECK_TYPE_FILE_TYPE))
                {
                    addRule(new FileTypeRule(nodeInfo, fileName, objType));
                }
                // Each rule gets the raw attribute string and the node info; the value is not
                // validated here.
                if ((emptyAttr != null) && isCheckEnabled(CHECK_TYPE_EMPTY))
                {
                    addRule(new FileEmptyRule(nodeInfo, fileName, emptyAttr));
                }
                if ((fileSize != null) && isCheckEnabled(CHECK_TYPE_SIZE))
                {
                    addRule(new FileSizeRule(nodeInfo, fileName, fileSize));
                }
                if ((fileLastModified != null) && isCheckEnabled(CHECK_TYPE_LAST_MODIFIED))
                {
                    addRule(new FileLastModifiedRule(nodeInfo, fileName, fileLastModified));
                }
                
                // add a rule to verify the symbolic link target file name
                if ((symlinkTarget != null) && isCheckEnabled(CHECK_TYPE_SYMLINK_TARGET))
                {
                    addRule(new SymlinkTargetRule(nodeInfo, fileName, symlinkTarget));
                }
                
                // Add the file to the directory map
                if (objType.equals(FileTypes.DIRECTORY) || objType.equals("LIB"))
                {
                    // add the item to the directory map
                    HashMap dirMap = (HashMap) getParsingEngine().globalContext().getUserData(DIRECTORY_MAP_KEY);
                    // if the directory map exists, update it
                    if (dirMap != null)
                    {
                        // get the directory name, either the file name or if
                        // applicable, the symbolic link source file name
                        String dirName = (null == symlinkSource) ? fileName : symlinkSource;
                        // remove any trailing slash to match up with the
                        // expected contents in the future
                        dirName = Utils.ensureDoesNotEndWithSlash(dirName);
                        // get the existing entry from the directory map
                        List dirEntry = (List) dirMap.get(dirName);
                        // if the directory exists but not in the map
                        if (null == dirEntry)
                        {
                            // add the entry to the directory map
                            dirMap.put(dirName, new StringList());
                            // The key is the link's path when symlinkSource is given, so runRules
                            // lists the directory at that path. A directory listed twice keeps its
                            // first list.
                            log.finer("Adding directory entry to map: " + dirName);
                        }
                        // get the parent directory name
                        String parentDir = Utils.fileDirFromPath(Utils.ensureDoesNotEndWithSlash(dirName));
                        // Get the parent directory's entry
                        dirEntry = (List) dirMap.get(parentDir);
                        // if an entry exists for the parent directory
                        if (dirEntry != null)
                        {
                            // get the short name of dirName and append it to
                            // the entry
                            String dirSelfShortName = Utils.fileNameFromPath(dirName);
                            // The short name is recorded only if the parent directory is already
                            // in the map, so parents must come before their subdirectories in the
                            // XML. For example, /opt/app followed by /opt/app/lib adds lib to the
                            // /opt/app list.
                            dirEntry.add(dirSelfShortName);
                        }
                    }
                }
                // add a symbolic link to the directory map
                if (objType.equals(FileTypes.FILE) && symlinkSource != null)
                {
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
                
            }
            catch (Exception e)
            {
                // Something went wrong parsing the XML file
                log.log(Level.SEVERE, e.getMessage(), e);
                // Rules already added for this element before the failure stay queued. The element
                // reports one error and returns 1.
                reportError("Error while extracting info from XML file.  XML file may be improperly formatted");
                return 1;
            }
            
            return -1;
        }
        else if (theNodeName.equalsIgnoreCase("advancedConfig"))
        {
            // process the advanced config node
            NodeList childNodes = theNode.getChildNodes();
            
            log.fine("    Processing <advancedConfig> node");
            
            // getChildNodes also yields text and comment nodes; processAdvancedConfigNode ignores
            // any name it does not match.
            for (int idx = 0; idx < childNodes.getLength(); idx++)
            {
                Node aNode = childNodes.item(idx);
                
                // Each child is decoded by the engine's translator before its attributes are read.
                parsingEngine.getTranslator().decodeNode(parsingEngine, aNode);
                
                // process the child node
                processAdvancedConfigNode(parsingEngine, aNode);
            }
            
            return -1;
        }
        
        // Elements other than file and advancedConfig return 1 untouched.
        return 1;
    }
    
    /**
     * @see com.ibm.are.xml.xnp.XmlNodeProcessor#postProcess(com.ibm.are.xml.XmlParsingEngine, org.w3c.dom.Node)
     */
    public int postProcess(XmlParsingEngine parsingEngine, Node theNode)
    {
        return 1;
    }
    
    /**
     * @see com.ibm.are.plugin.AbstractPlugin#initPluginVersion()
     */
    protected Version initPluginVersion()
    {
        return new Version(1, 0, 0);
    }
    
    /**
     * Initialize the advanced config features
     */
    protected void processAdvancedConfigNode(XmlParsingEngine parsingEngine, Node aNode)
    {
        try
        {
            String aNodeName = aNode.getNodeName();
            
            log.finer("    Processing <" + aNodeName + "> child node");
            
            // Only value exact enables the directory check. Another value, or none, leaves any
            // existing map and level as they were.
            if (aNodeName.equalsIgnoreCase("contentMatch"))
            {
                // get the value of the "value" attribute
                String matchType = XmlUtils.getItemFromNode(aNode, "value");
                // get the errorLevel attribute, defaulting to "error"
                String matchErrorLevel = XmlUtils.getItemFromNode(aNode, "errorLevel", "error");
                
                log.finer("    Processing <contentMatch> child node : matchType=" + matchType + " : matchErrorLevel=" + matchErrorLevel);
                
                // make sure that the matchType is "exact"
                if (matchType != null && matchType.equalsIgnoreCase("exact"))
                {
                    // add the directory map to the user data of the global
                    // context
                    HashMap dirMap = (HashMap) parsingEngine.globalContext().getUserData(DIRECTORY_MAP_KEY);
                    
                    // File elements processed before this map exists are never recorded in it, so
                    // advancedConfig must precede the file elements it should cover. A repeated
                    // contentMatch keeps the existing map and only replaces the level.
                    if (null == dirMap)
                    {
                        dirMap = new HashMap();
                        parsingEngine.globalContext().addUserData(DIRECTORY_MAP_KEY, dirMap);
                    }
                    // add the errorLevel severity level
                    parsingEngine.globalContext().addUserData(DIRECTORY_MAP_ERROR_LEVEL_KEY, matchErrorLevel);
                }
            }
            else if (aNodeName.equalsIgnoreCase("missingSymlinkTarget"))
            {
                // get the action for reporting
                String theAction = XmlUtils.getItemFromNode(aNode, "action");
                // get the error level
                String actionErrorLevel = XmlUtils.getItemFromNode(aNode, "errorLevel", "error");
                
                // Without an action attribute nothing is stored, not even the error level. Any
                // action other than reportProblem, compared ignoring case, becomes noteOnly.
                log.finer("    Processing <missingSymlinkTarget> child node : theAction=" + theAction + " : actionErrorLevel=" + actionErrorLevel);
                
                // check whether anything was extracted from the action attribute
                // since it drives whether or how the missing target is reported
                if (theAction != null)
                {
                    // store the matching action to the global context
                    if (theAction.equalsIgnoreCase(MISSING_LINK_TARGET_ACTION_REPORT_PROBLEM))
                    {
                        // setup the problem reporting for missing symbolic
                        // links
                        parsingEngine.globalContext().addUserData(MISSING_LINK_TARGET_ACTION_KEY, MISSING_LINK_TARGET_ACTION_REPORT_PROBLEM);
                    }
                    else
                    {
                        // for any other value setup
                        // the note on missing symbolic links
                        parsingEngine.globalContext().addUserData(MISSING_LINK_TARGET_ACTION_KEY, MISSING_LINK_TARGET_ACTION_NOTE);
                    }
                    // set the action error level
                    parsingEngine.globalContext().addUserData(MISSING_LINK_TARGET_ACTION_ERROR_LEVEL_KEY, actionErrorLevel);
                }
            }
            else if (aNodeName.equalsIgnoreCase("fileNotFound"))
            {
                // get the action for reporting
                String actionAttr = XmlUtils.getRequiredAttribute(aNode, "action");
                
                log.finer("    Processing <fileNotFound> child node : actionAttr=" + actionAttr);
                
                // make sure we don't report missing files if instructed to ignore the problem
                boolean reportFileNotFound = (null == actionAttr) ? true : !actionAttr.equalsIgnoreCase("ignore");
                // A null action keeps reporting on; only ignore, in any case, turns it off. The
                // boolean is boxed, matching the Boolean cast in process.
                parsingEngine.globalContext().addUserData(REPORT_MISSING_FILE_KEY, reportFileNotFound);
                
            }
        }
        catch (Exception e)
        {
            // Something went wrong parsing the XML file
            log.log(Level.SEVERE, e.getMessage(), e);
            // The failure is reported, and the caller's loop goes on with the next child node.
            reportError("Error while extracting info from XML file.  XML file may be improperly formatted");
        }
        
    }
    
    /**
     * Override the base to add user data which controls the behavior of some file attribute rules.
     */
    protected XmlRuleParsingEngine initializeParsingEngine()
    {
        // The missing-file default must be stored before any file element is processed, since
        // process unboxes it for every exists attribute.
        XmlRuleParsingEngine parsingEngine = super.initializeParsingEngine();

        // add user data to the parsing engine to specify that we DO want
        // a problem reported if/when a file does not exist.  This is the default.
        parsingEngine.globalContext().addUserData(REPORT_MISSING_FILE_KEY, Boolean.TRUE);
        
        return parsingEngine;
    }
}
