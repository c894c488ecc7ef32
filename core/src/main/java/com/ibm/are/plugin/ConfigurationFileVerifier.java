package com.ibm.are.plugin;

import com.ibm.are.common.GenericAreException;
import com.ibm.are.common.ListPosition;
import com.ibm.are.common.StringList;
import com.ibm.are.common.Utils;
import com.ibm.are.common.Version;
import com.ibm.are.common.XmlUtils;
import com.ibm.are.platform.PlatformRequirement;
import com.ibm.are.plugin.support.ConfigurationParser;
import com.ibm.are.plugin.support.Descriptor;
import com.ibm.are.plugin.support.FileContents;
import com.ibm.are.plugin.support.PropertyFileConfigParser;
import com.ibm.are.plugin.support.SimpleXmlConfigParser;
import com.ibm.are.plugin.support.SmartXmlConfigParser;
import com.ibm.are.xml.XmlParsingEngine;
import com.ibm.are.xml.check.Factory;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.are.xml.rules.config.ConfigurationRule;
import com.ibm.are.xml.rules.config.FileExistenceRule;
import com.ibm.are.xml.rules.config.KeyCountEqualsRule;
import com.ibm.are.xml.rules.config.KeyExistenceRule;
import com.ibm.are.xml.rules.config.KeySetEqualsRule;
import com.ibm.are.xml.rules.config.TotalKeysRule;
import com.ibm.are.xml.rules.config.ValueExistenceRule;
import com.ibm.are.xml.rules.text.StepDetailRule;
import com.ibm.are.xml.xnp.CustomConfigNodeProcessor;
import com.ibm.are.xml.xnp.XmlNodeProcessor;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * This plugin can be invoked in 2 different ways.
 * <ol>
 * <li>
 * <B>By ARE (Based on content of XML file)</B><BR>
 * The information to parse the configuration file is contained in the xml file (via parameters or as part of a
 * particular rule.) It also contains the checks that should be run.</li>
 * <li> <B>By Another Plugin (For core checking)</B><BR>
 * A pre-requirement for this plugin is a list of configuration files to check and a list of rules to run against those
 * configuration files. The configuration files can be specified via setConfigurationFileContent(), which is
 * called by the plugin that needs to pass in this information, or via an XML document
 * 
 * </ol>
 * 
 */
public class ConfigurationFileVerifier extends XmlDrivenPlugin implements XmlNodeProcessor
{
    /**
     * Holds copyright statement.
     */
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, "
                                           + "5722-SS1, 5761-SS1 "
                                           + "Copyright IBM Corp. 2008, 2011. All rights reserved. "
                                           + "US Government Users Restricted Rights - Use, duplication "
                                           + "or disclosure restricted by GSA ADP Schedule Contract with "
                                           + "IBM Corp.";

    /**
     * Holds list of Configuration parsers. A user can call {@link #addConfigurationParser(ConfigurationParser)} to
     * override or extend the default parsers.
     */
    protected LinkedList configParsers = new LinkedList();

    /**
     * Mapping of config file names to their contents, either read from the XML-described files or given to the
     * plugin by some other plugin.
     */
    protected HashMap configFileContents = new HashMap();

    /**
     * Mapping from XML configFile Identifiers to File Names associated with the Identifier.
     */
    protected HashMap mapIdToFileInfo = new HashMap();

    /**
     * This should be called if there is a different or more sophisticated way of parsing the configuration. The new
     * parser is placed ahead of the parsers already registered.
     * 
     * @param newParser new parser to use
     */
    public void addConfigurationParser(ConfigurationParser newParser)
    {
        // Inserted at the front, so the newest parser is asked first and overrides any earlier
        // parser that claims the same format.
        configParsers.addFirst(newParser);
    }

    /**
     * This method will be called by a plugin that wants to use this plugin to do heavy lifting for it rather than
     * doing the heavy lifting itself.
     * 
     * 
     * @param configFileName configuration file name, used as the key for the stored contents
     * @param content configuration file information
     */
    public void setConfigurationFileContent(String configFileName, FileContents content)
    {
        // Replaces any contents already stored under this name. The key must match the configFile
        // "name" attribute exactly, because check nodes look up their contents by that string.
        configFileContents.put(configFileName, content);
    }

    /**
     * @return "configuration"
     */
    public String getCheckDescription()
    {
        return "configuration";
    }

    /**
     * {@inheritDoc}
     */
    public String getCommonName()
    {
        return "Configuration Attribute Verifier";
    }

    /**
     * {@inheritDoc}
     */
    public String getDescription()
    {
        return "Checks configuration files using rules that are generated from information in an XML file.";
    }

    /**
     * Initializes plug-in with the specified plug-in arguments and registers the node processors and the default
     * configuration parsers.
     * 
     * @param initArgs plug-in arguments
     */
    public void init(List initArgs)
    {
        super.init(initArgs);

        getParsingEngine().addNodeProcessor(this, ListPosition.HEAD);

        // Add one of ARE's node processors to handle some of the repetitive XML tags
        getParsingEngine().addNodeProcessor(new CustomConfigNodeProcessor(), ListPosition.HEAD);

        // Register an instance of the different configuration parsers that
        // we currently support. NOTE: Order here matters - the parser added last is queried first
        addConfigurationParser(new PropertyFileConfigParser(pluginData.getLogger()));
        addConfigurationParser(new SimpleXmlConfigParser(pluginData.getLogger()));
        // With front insertion the query order ends up Smart XML, Simple XML, then property file.
        // A format claimed by more than one goes to the earliest in that order.
        addConfigurationParser(new SmartXmlConfigParser(pluginData.getLogger()));

        // Add in a requirement that we want a file system
        addRequirement(PlatformRequirement.FILE_SYSTEM);
    }

    /**
     * {@inheritDoc}
     */
    public void createRulesFromXmlDocument(Document xmlDoc)
    {
        // If there is no Document to parse, then just return.
        if (null == xmlDoc)
        {
            // A null document produces no rules and no error.
            return;
        }

        createRulesFromXmlDocument(xmlDoc, "configFiles");
    }

    /**
     * NO-OP.
     * 
     * {@inheritDoc}
     */
    public void registerRequirements(XmlParsingEngine parsingEngine)
    {
    }

    /**
     * For a <B>configFile</B> node with a name, adds a step detail rule noting that the file is being read.
     * 
     * {@inheritDoc}
     */
    public int preProcess(XmlParsingEngine parsingEngine, Node theNode)
    {
        // Only checking processing if the node is for a <configFile>
        if (false == theNode.getNodeName().equalsIgnoreCase("configFile"))
        {
            // Any node other than configFile is left for normal processing.
            return CONTINUE_PROCESSING;
        }

        // Start by determining the configuration file name and whether it's valid
        String configFileName = XmlUtils.getItemFromNode(theNode, "name");
        // Here "name" is optional, unlike in process(). A configFile without one gets no step
        // detail rule and then fails in process() when the name is required.
        if (configFileName != null)
        {
            // Log a message that we are now processing a given config file
            String text = "Reading configuration from file " + configFileName;
            addRule(new StepDetailRule(text).setAttribute("target", configFileName));
            return STOP_PROCESSING;
        }
        return CONTINUE_PROCESSING;
    }

    /**
     * Go ahead and process the node. A <B>configFile</B> node is parsed with a suitable configuration parser, and a
     * <B>check</B> node becomes a rule against the contents of its enclosing config file.
     * 
     * {@inheritDoc}
     */
    public int process(XmlParsingEngine parsingEngine, Node theNode)
    {
        // A GenericAreException leaves this method unchanged through the first catch. Since
        // process() declares no throws, it must be unchecked. Any other exception is logged and
        // reported, and 1 is returned.
        try
        {
            String nodeName = theNode.getNodeName();

            // If our purpose here is to parse the configuration, we should do that first and then
            // go in and evaluate the rules.
            if (nodeName.equalsIgnoreCase("configFile"))
            {
                String configFileName = XmlUtils.getRequiredAttribute(theNode, "name");
                String configFileType = XmlUtils.getRequiredAttribute(theNode, "type");

                // Find the correct configuration parser that can handle the configuration and parse it
                ConfigurationParser configParser = findParserForConfiguration(
                        (ConfigurationParser[])configParsers.toArray(new ConfigurationParser[configParsers.size()]),
                        configFileType, log);
                // Thrown rather than reported, so an unsupported type stops processing. The parser
                // lookup comes before the existence check, so this happens even when the file is
                // missing.
                if (null == configParser)
                {
                    throw new GenericAreException("Unable to find a suitable configuration parser for config file type "
                                                  + configFileType);
                }

                // Verify that the configuration file exists, if it doesn't, report an error that it doesn't exist
                // and move on with life
                if (false == (new File(configFileName)).exists())
                {
                    // No contents are stored for a missing file, so any check against it finds
                    // null and is skipped.
                    reportError("Configuration file " + configFileName + " does not exist");
                    return CONTINUE_PROCESSING;
                }

                // We have to process any additional attributes in the configFile element and give it to the
                // configParser so that it can be used in its parse
                Map additionalInfo = extractAdditionalConfigFileInfo(parsingEngine, theNode);
                // Parser instances are shared by every configFile node, so the map is set again on
                // each read. An empty map replaces values left by an earlier node.
                configParser.setAdditionalConfigurationInfo(additionalInfo);

                FileContents fileContents = configParser.readConfiguration(configFileName);
                if (fileContents == null)
                {
                    reportError("Error reading configuration file: " + configFileName);
                    // The error is reported and also thrown. The exception is rethrown out of
                    // process() by the first catch.
                    throw new GenericAreException("Unable to read configuration file: " + configFileName);
                }
                else
                {
                    // Store off the file contents for the <check> nodes that follow
                    setConfigurationFileContent(configFileName, fileContents);

                    // Continue processing the children nodes.
                    parsingEngine.processXmlNodes(theNode.getChildNodes());
                }
                return CONTINUE_PROCESSING;
            }
            else if (nodeName.equalsIgnoreCase("check"))
            {

                // Go up the chain until we get to the config file that we're associated with
                Node configFileNode = XmlUtils.findParentNode(theNode, "configFile");
                XmlUtils.verifyNotNull(configFileNode, "Unable to find <configFile> associated with <check> node");
                String configFileName = XmlUtils.getRequiredAttribute(configFileNode, "name");

                // The contents were stored when the enclosing <configFile> node was processed - check file
                // contents against the specification
                FileContents fileContents = (FileContents)configFileContents.get(configFileName);
                // Null here usually means the file was missing and was already reported, so this
                // is logged only at FINER.
                if (null == fileContents)
                {
                    parsingEngine.getLogger().finer(
                            "Unable to process <check> node for config file due to its contents being null");
                    return CONTINUE_PROCESSING;
                }

                return processConfigFileCheckNode(parsingEngine, fileContents, theNode);
            }
            else
            // don't understand this node
            {
                return CONTINUE_PROCESSING;
            }
        }
        catch (GenericAreException ex)
        { throw ex; }
        catch (Exception e)
        {
            // Log the stack trace so the exact information about what happened isn't lost
            log.log(Level.SEVERE, e.getMessage(), e);
            // Processing continues after this report, because the method falls through to return
            // 1.
            reportError("Error while extracting info from XML file.  XML file may be improperly formatted");
        }
        return CONTINUE_PROCESSING;
    }

    /**
     * NO-OP.
     * 
     * {@inheritDoc}
     */
    public int postProcess(XmlParsingEngine parsingEngine, Node theNode)
    {
        return CONTINUE_PROCESSING;
    }

    /**
     * {@inheritDoc}
     */
    protected Version initPluginVersion()
    {
        return new Version(1, 2, 0);
    }

    /**
     * Process the <B>check</B> node against the contents of the configuration file.
     * 
     * @param parsingEngine engine used for processing
     * @param contents contents of config file provided to plugin
     * @param theNode XML node
     * @return 1 to continue processing, or -1 to skip the child nodes
     */
    protected int processConfigFileCheckNode(XmlParsingEngine parsingEngine,
                                             FileContents contents,
                                             Node theNode)
    {
        String checkType = XmlUtils.getRequiredAttribute(theNode, "type");

        // By default attribute comparison is case insensitive, but user can over-ride
        boolean matchCase = Utils.parseBoolean(XmlUtils.getItemFromNode(theNode, "matchCase", "false"));

        // The caller in process() already excludes null. This guards other callers of this
        // protected method. Note that "type" was read first, so a missing type fails before this
        // test.
        if (contents == null)
        {
            parsingEngine.getLogger()
                    .warning("No configuration file content.  File may be inaccessible or may not exist.");
            return CONTINUE_PROCESSING;
        }

        // Get the configuration test that will be executed - default is to
        // treat the configuration property or configuration file as a String
        XmlNodeInfo nodeInfo = new XmlNodeInfo(theNode);

        // The two file-wide checks are handled before "key" is read, so they need no key
        // attribute.
        if (checkType.equalsIgnoreCase("keySetEquals"))
        {
            addRule(new KeySetEqualsRule(nodeInfo,
                                         contents,
                                         XmlUtils.getRequiredAttribute(theNode, "value"),
                                         matchCase));

            return STOP_PROCESSING;
        }

        // If type is "totalKeys" then we use a "numericCheck" factory
        if (checkType.equalsIgnoreCase("totalKeys"))
        {
            addRule(new TotalKeysRule(nodeInfo,
                                      contents,
                                      Factory.numericCheck(XmlUtils.getRequiredAttribute(theNode, "checkType"),
                                                           XmlUtils.getRequiredAttribute(theNode, "value"))));

            return STOP_PROCESSING;
        }

        // keyMetaData for the file is optional - used if the user wants to
        // store meta data about the key that can be retrieved in the future
        String keyMetaData = XmlUtils.getItemFromNode(theNode, "keyMetaData");
        // Every check type below needs a "key" attribute. keyMetaData may be null.
        Descriptor key = contents.newDescriptor(XmlUtils.getRequiredAttribute(theNode, "key"), keyMetaData);

        // The existence checks need no "value". The boolean chooses between the positive test and
        // the negated one.
        if (checkType.equalsIgnoreCase("fileExists"))
        {
            addRule(new FileExistenceRule(nodeInfo, key, contents, true));
            return STOP_PROCESSING;
        }
        else if (checkType.equalsIgnoreCase("fileDoesNotExist"))
        {
            addRule(new FileExistenceRule(nodeInfo, key, contents, false));
            return STOP_PROCESSING;
        }
        else if (checkType.equalsIgnoreCase("keyExists"))
        {
            addRule(new KeyExistenceRule(nodeInfo, key, contents, true));
            return STOP_PROCESSING;
        }
        else if (checkType.equalsIgnoreCase("keyDoesNotExist"))
        {
            addRule(new KeyExistenceRule(nodeInfo, key, contents, false));
            return STOP_PROCESSING;
        }
        else if (checkType.equalsIgnoreCase("valueExists"))
        {
            addRule(new ValueExistenceRule(nodeInfo, key, contents, true));
            return STOP_PROCESSING;
        }
        else if (checkType.equalsIgnoreCase("valueDoesNotExist"))
        {
            addRule(new ValueExistenceRule(nodeInfo, key, contents, false));
            return STOP_PROCESSING;
        }

        // From here on a "value" attribute is required.
        String expectedValue = XmlUtils.getRequiredAttribute(theNode, "value");

        // We will only use checkClass for our actual check types, those associated with ConfigurationRule
        if (checkType.equalsIgnoreCase("keyCountEquals"))
        {
            addRule(new KeyCountEqualsRule(nodeInfo, key, contents, expectedValue));
        }
        else
        // Is a ConfigurationRule
        {
            // Any type not matched above ends up here. Factory.newCheck interprets it together
            // with checkClass, which defaults to "string".
            String checkClass = XmlUtils.getItemFromNode(theNode, "checkClass", "string");

            addRule(new ConfigurationRule(nodeInfo,
                                          key,
                                          contents,
                                          Factory.newCheck(checkClass, checkType, expectedValue, matchCase)));
        }

        // All rule-creating paths return -1, the documented value for skipping the check node's
        // children.
        return STOP_PROCESSING;
    }

    /**
     * Scan the <configFile>, looking for attributes that aren't <B>type</B> or <B>name</B> and extract them into a map.
     * 
     * @param parsingEngine engine used for processing
     * @param theNode node to process
     * @return map containing element attributes
     */
    private Map extractAdditionalConfigFileInfo(XmlParsingEngine parsingEngine, Node theNode)
    {
        HashMap retMap = new HashMap();

        NamedNodeMap nodeMap = theNode.getAttributes();

        log.fine("Processing " + nodeMap.getLength() + " attributes for <configFile> node ");

        // If attribute map is 2 in size, then there are no additional element attributes that should be
        // returned
        if (2 == nodeMap.getLength())
        {
            return retMap;
        }

        for (int idx = 0; idx < nodeMap.getLength(); ++idx)
        {
            Node attrNode = nodeMap.item(idx);

            if (attrNode.getNodeType() != Node.ATTRIBUTE_NODE)
            {
                continue;
            }
            String attrName = attrNode.getNodeName();
            // Only extract attributes that don't match what we already know
            if ((null != attrName) && (!attrName.equalsIgnoreCase("name")) && (!attrName.equalsIgnoreCase("type")))
            {
                String attrValue = attrNode.getNodeValue();
                log.finer("Found config file attribute - name=" + attrName + " : value=" + attrValue);
                // Attributes with a null value are left out of the map.
                if (attrValue != null)
                {
                    retMap.put(attrName, attrValue);
                }
            }
        }
        // The isLoggable check avoids building the map's string form unless FINER output is
        // enabled.
        if ((false == retMap.isEmpty())
            && (log.isLoggable(Level.FINER)))
        {
            log.finer("Additional info map: " + retMap);
        }

        return retMap;
    }

    /**
     * Attempt to find a configuration parser that can parse the configuration type given in the XML configuration file.
     * 
     * @param parsers list of parsers to query
     * @param configType configuration type specified in configFile element
     * @param log logger
     * @return the configuration parser that can work with the configuration type, or null
     */
    public static ConfigurationParser findParserForConfiguration(ConfigurationParser[] parsers,
                                                                 String configType,
                                                                 Logger log)
    {
        // The log must not be null; it is used unconditionally.
        log.finer("Looking for configuration parser for file of type " + configType);

        // The first parser in array order whose formats contain the type, ignoring case, wins. An
        // empty array yields null.
        for (int idx = 0; idx < parsers.length; ++idx)
        {
            StringList supportedFormats = parsers[idx].supportedConfigurationFormats();
            if (supportedFormats.containsIgnoreCase(configType))
            {
                log.finer("Found one: " + parsers[idx].getClass().getName());
                return parsers[idx];
            }
        }
        log.finer("Unable to find a suitable configuration parser!");
        // Callers must handle null. process() turns it into a GenericAreException.
        return null;
    }

}
