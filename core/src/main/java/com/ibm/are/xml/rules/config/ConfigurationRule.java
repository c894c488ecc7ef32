package com.ibm.are.xml.rules.config;

import com.ibm.are.common.StringList;
import com.ibm.are.plugin.ConfigurationFileVerifier;
import com.ibm.are.plugin.Plugin;
import com.ibm.are.plugin.support.ConfigurationParser;
import com.ibm.are.plugin.support.Descriptor;
import com.ibm.are.plugin.support.FileContents;
import com.ibm.are.plugin.support.HttpConfigParser;
import com.ibm.are.plugin.support.PropertyFileConfigParser;
import com.ibm.are.plugin.support.SimpleXmlConfigParser;
import com.ibm.are.plugin.support.SmartXmlConfigParser;
import com.ibm.are.report.ProblemContext;
import com.ibm.are.xml.check.Check;
import com.ibm.are.xml.rules.NullNodeInfo;
import com.ibm.are.xml.rules.Rule;
import com.ibm.are.xml.rules.XmlNodeInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This rule will perform a verification check on the given Configuration
 * file. It is assumed that the FileContents is the contents of that read file.
 */
public class ConfigurationRule extends Rule
{
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 Copyright IBM Corp. 2008, 2011. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
    
    // map keys consumed by the rule itself; any other key is passed along to the parser
    private static final StringList KNOWN_MAP_KEYS = StringList.parse("['errorLevel' 'key' 'keyMetaData' 'fileName' 'fileType' 'checkObject' 'checkClass' 'checkType' 'matchCase' 'expectedValue']") ;
    
    /**
     * Parameter providing the information on the key to look for. Of type Descriptor.
     */
    protected Descriptor key;
    
    /**
     * Parameter providing the contents of the file we want to look in. 
     * Of type FileContents
     */
    protected FileContents configFileContents ;

    /**
     * If this is a file based check (from a map) then keep track of the operation with which to 
     * verify this rule
     */
    protected Check checkOperation ;
    
    /**
     * If this is a file based check (from a map)
     * then provide traceability to the file to be checked
     */
    protected String configFileName ;
    
    /**
     * If this is a file based check (from a map)
     * then provide traceability to the type of the file to be checked
     * which is used to determine to which parser to use
     */
    protected String configFileType ;
    
    /**
     * Any additional configuration information which will pass to the parser.
     */
    protected Map additionalInfoMap ;
    
    /**
     * Name of the key within the map which provides the name of the config file
     * that rule can self extract, used when no file name entry is given.
     */
    public static final String MAP_ITEM_NAME = "name" ;
    /**
     * Name of the key within the map which provides the type of the config file
     * that rule can self extract, used when no file type entry is given.
     */
    public static final String MAP_ITEM_TYPE = "type" ; 
    /**
     * Name of the key within the map where the Rule expects to find the key to verify the config file
     * for.
     */
    public static final String MAP_ITEM_KEY = "key" ;
    /**
     * Name of the key within the map where the Rule expects to find optional meta data for key.
     */
    public static final String MAP_ITEM_KEY_METADATA = "keyMetaData" ;
    
    /**
     * Constructor with the map of names:values which constitute those configuration items
     * which this rule can read itself.
     */
    public ConfigurationRule(Map ruleInfo)
    {
        // The map-based rule has no XML node, so the base class gets a NullNodeInfo built from the
        // same map.
        super(new NullNodeInfo(ruleInfo));
        
        // get this rule's key
        this.key  = new Descriptor((String)getRequiredItem(ruleInfo, MAP_ITEM_KEY), ruleInfo.get(MAP_ITEM_KEY_METADATA)) ;
        
        // get the file name and type, falling back to the older map keys
        configFileName = (String) ruleInfo.get("fileName");
        // 'fileName' wins. The 'name' entry is read through getRequiredItem only when 'fileName'
        // is absent or mapped to null.
        configFileName = (null==configFileName) ? (String) getRequiredItem(ruleInfo, MAP_ITEM_NAME) : configFileName;
        
        // 'fileType' wins. The 'type' entry is read through getRequiredItem only when 'fileType'
        // is absent or mapped to null.
        configFileType = (String) ruleInfo.get("fileType");
        configFileType = (null==configFileType) ? (String) getRequiredItem(ruleInfo, MAP_ITEM_TYPE) : configFileType;
        
        /*
         * Allow to pass in any additional arguments which will be sent to the config parser
         * (besides file name and file type)
         */
        additionalInfoMap = new HashMap();
        
        // as this is a file based constructor, config contents will not be set (will not have a file content object)
        this.configFileContents = null ;
        
        // build the check this rule wants from the map
        this.checkOperation = buildCheckFromMapApiInterface(ruleInfo) ;
        
        // see if any other keys in the map which we might want to pass along to the parser
        Iterator myIter = ruleInfo.keySet().iterator() ;
        // Every map entry whose key is not in KNOWN_MAP_KEYS goes to the parser. 'name' and 'type'
        // are not in that list, so they are passed along too. For example, {key, fileName,
        // fileType, separator} leaves only 'separator' in additionalInfoMap.
        while (myIter.hasNext()) {
            // This local 'key' hides the field of the same name. Inside this loop it is the map
            // key string, not the Descriptor.
            String  key = (String) myIter.next() ;
            
            // The test ignores case, so 'FILETYPE' or 'Key' are also kept out of the parser map,
            // while the get calls above match names exactly.
            if (false == KNOWN_MAP_KEYS.containsIgnoreCase(key)) {
                // The map holds the same value objects as ruleInfo, not copies.
                additionalInfoMap.put(key, ruleInfo.get(key)) ;
            }
        }
    }
    
    /**
     * Constructor which includes the special XmlNodeInfo object which gives the rule access to
     * methods to extract its nested children. Constructor has key which describes what it
     * is checking and a file whose contents we will verify.
     * Contents of config files are expected to be supplied to this constructor
     */
    public ConfigurationRule(XmlNodeInfo nodeInfo, Descriptor key, FileContents fileContents, Check checkOperation)
    {
        // The contents are supplied up front. run() then skips loading and never reads or parses a
        // file for this instance.
        super(nodeInfo);
        
        this.key  = key ;
        this.configFileContents = fileContents ;
        
        this.checkOperation = checkOperation ;
        
        this.additionalInfoMap = new HashMap() ;
        
        // Name and type stay null. If the contents were also null, getConfigFileContents would
        // skip the parser and report a read error.
        this.configFileName = null ;
        this.configFileType = null ;
    }

    /**
     * Generic check to see if a configuration file key value is set to the expect value.
     * Problems, both with the file and with the values are reported.
     * Logging information is produced as well.
     */
    public boolean run(Plugin plugin)
    {
        // Steps run in order: load the contents if they are missing, confirm the key exists, read
        // the value, then apply the check. Loaded contents stay in the field, so a later run
        // reuses them instead of reading the file again. Any reported problem or exception gives
        // false.
        try {
            // if contents is null, then try to get these
            // if configFileName or configFileType are null, too bad!!
            if ( (null == configFileContents) &&
                 (false == getConfigFileContents(plugin)) ) {
                // nothing to check!!
                return false ;
            }
            
            // is the key valid
            if (false == configFileContents.keyExists(key)) {
                report(plugin, new StringBuffer("The key '").append(key.getName()).append("' does not exist in configuration file ").append(configFileContents.getFileName()).toString()) ;
                // problem has been reported...
                return false ;
            }
            
            // The value is read only after keyExists passed, so a missing key never reaches the
            // check.
            Object actualValue = configFileContents.getValue(key) ;
            
            // checkOperation must be non-null here. Every subclass that passes null to the
            // constructor overrides run().
            boolean result = checkOperation.apply(actualValue);
            
            if (result) {
                // A context description is optional. When present it becomes the step detail and
                // the OK message nests under it as a sub step; otherwise the OK message is the
                // step detail.
                String contextInfo = key.getContextDescription();
                
                if (contextInfo!=null) {
                    plugin.getReporter().reportStepDetail(contextInfo);
                }
                
                String msg = new StringBuffer("OK: ")
                        .append(key.getDescription())
                        .append(" value is ").append(Check.formatValue(actualValue)).append(" which ")
                        .append(checkOperation.getOkDescription()).append(" the expected value ")
                        .append(checkOperation.formattedExpectedValue()).toString();
                
                if (contextInfo!=null) {
                    plugin.getReporter().reportSubStep(msg);
                }
                else {
                    plugin.getReporter().reportStepDetail(msg);
                }
            }
            else {
                // sorry, but the value is not set to what was expected
                
                String formattedExpectedValue = checkOperation.formattedExpectedValue() ;
                // The wording comes from the check, so the detail reads "Expected <description> to
                // <problem description> <expected value>".
                String checkTypeDescription = checkOperation.getProblemDescription() ;
                
                // get a problem context
                ProblemContext probCtx = report(plugin, new StringBuffer("Problem found in configuration file ").append(configFileContents.getFileName()).toString());
                
                String contextInfo = key.getContextDescription();
                
                // The context detail is added before the value details so the location is listed
                // first.
                if (contextInfo!=null) {
                    // report a lower level context, such as at what xpath was this key's value set in this file
                    probCtx.details(contextInfo);
                }
                
                probCtx.details(new StringBuffer("Value for ").append(key.getDescription()).append(" does not match its expected value").toString()) ;
                probCtx.details(new StringBuffer("Expected ").append(key.getDescription()).append(" to ").append(checkTypeDescription).append(" ").append(formattedExpectedValue).toString());
                probCtx.details(new StringBuffer("Actual value for ").append(key.getDescription()).append(" is ").append(Check.formatValue(actualValue)).toString());
                
                // problem has been reported...
                return false ;
            }
            
            // everything was fine
            return true ;
        }
        catch (Exception e) {
            // Any exception from loading, lookup or the check is logged with its stack trace and
            // turned into a reported error and a false result; nothing propagates to the caller.
            plugin.getLogger().log(Level.WARNING, e.getMessage(), e);
            plugin.getReporter().reportError(new StringBuffer("Error while checking configuration file: ").append(configFileContents.getFileName()).toString());
            return false;
        }
    }
    
    /**
     * If value is needed, then at runtime (when this rule is run) lets read and parse the configuration
     * file
     */
    protected boolean getConfigFileContents(Plugin plugin)
    {
        // The isLoggable guard avoids building the map's string form when FINER is off.
        if ((false==additionalInfoMap.isEmpty())  && (plugin.getLogger().isLoggable(Level.FINER))) {
            plugin.getLogger().finer(new StringBuffer("Additional info map: ").append(additionalInfoMap).toString());
        }
        
        // Both name and type are needed. If either is null no parse is tried, the contents stay
        // null and the error below is reported.
        if ((null!=configFileName) && (null!=configFileType)) {
            // if we have all three plugin, config file name, and type, try using them..
            configFileContents = getConfigFileContentsUsingParser(plugin.getLogger()) ;
        }
        
        
        // This also covers a missing file, a parser returning null, and an exception inside
        // getConfigFileContentsUsingParser. All of these come back as null.
        if (null == configFileContents) {
            // for some reason could not read the contents of higher level
            // config object, so lets report the problem
            report(plugin, new StringBuffer("Error reading configuration file ").append(configFileName).toString()) ;
            return false ;
        }

        // now that config file contents is not null, then re-create descriptor object
        // whose implentation matches type of what we read. Otherwise descriptor
        // being of default type, say always Descriptor, this.getValue(descriptor) will always
        // fail because we were expecting it to be of some other type
        key = configFileContents.newDescriptor(key.getName(), key.getMetaData());
        return true ;
    }
    
    /**
     * Invoke the appropriate config parse to extract the configuration file 
     * contents. 
     * If we were unable to extract the configuration file then return null.
     * 
     * @param log to pass down to the parsers
     */
    private FileContents getConfigFileContentsUsingParser(Logger log)
    {
        // first determine which parser to use
        ConfigurationParser[] parsers = new ConfigurationParser[4];
        // A new set of parsers, each given the caller's logger, is built on every call. The type
        // lookup picks one of them.
        parsers[0] = new PropertyFileConfigParser(log);
        parsers[1] = new HttpConfigParser(log);
        parsers[2] = new SimpleXmlConfigParser(log);
        parsers[3] = new SmartXmlConfigParser(log);
        
        // The parser is chosen from configFileType before the file's existence is tested.
        ConfigurationParser configParser = ConfigurationFileVerifier.findParserForConfiguration(parsers, configFileType, log);
        
        
        // a file that does not exist cannot be verified
        File checkFile = new File(configFileName) ;
        
        // A relative path resolves against the process working directory (the user.dir property).
        if (false == checkFile.exists()) {
            log.info(new StringBuffer("Configuration file does not exist so it cannot be verified: ").append(configFileName).toString());
            // This is only logged at info level here. The caller turns the null into the reported
            // "Error reading configuration file" problem.
            return null ;
        }
        
        FileContents fileContents ;
        
        // parse the files content
        try {
            // set any additional config info into the parser
            configParser.setAdditionalConfigurationInfo(additionalInfoMap) ;
            
            // have the configuration file contents read
            fileContents = configParser.readConfiguration(configFileName) ;
        }
        catch (Exception e) {
            // log the failure and treat the contents as unavailable
            log.log(Level.WARNING, e.getMessage(), e);
            // Any failure while setting the extra info or reading, including a null parser from
            // the lookup, gives null. The caller then reports a read error.
            fileContents = null;
        }
        
        return fileContents ;
    }
    
}
