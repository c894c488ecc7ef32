package com.ibm.ibmi.are.plugin;

import com.ibm.are.common.AlignableString;
import com.ibm.are.common.ListPosition;
import com.ibm.are.common.StringList;
import com.ibm.are.common.Version;
import com.ibm.are.common.XmlUtils;
import com.ibm.are.platform.impl.IBMi;
import com.ibm.are.plugin.XmlDrivenPlugin;
import com.ibm.are.xml.XmlFormatException;
import com.ibm.are.xml.XmlParsingEngine;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.are.xml.xnp.XmlNodeProcessor;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.MessageFile;
import com.ibm.ibmi.are.platform.HostServerRequirement;
import com.ibm.ibmi.are.xml.rules.other.SystemValueRule;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>This plugin is for checking the expected values of the NLS
 * settings for an IBM i system based on the defaults for the
 * system's primary language.</p>
 * 
 * <p>Parameters for this plugin include:
 * 
 * <ul>
 * <li><code>&lt;nlsDefaultSettings&gt;</code>: Specifies a message file containing the default
 * values for NLS settings according to the system's primary language.  In addition, a string 
 * identifier must be provided for referring to the message file at a later time.</li>
 *
 * <li><code>&lt;checkNlsSystemValues&gt;</code>: Specifies a collection of checks to perform
 * against system values to verify that they are the default value for the system's
 * primary language.</li>
 * </ul>
 * </p>
 */
public class NlsSettingsVerifier extends XmlDrivenPlugin implements XmlNodeProcessor {
	 
	public static final String COPYRIGHT =
		"Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 "
			+ "Copyright IBM Corp. 2009, 2009. All rights reserved. "
			+ "US Government Users Restricted Rights - Use, duplication or disclosure "
			+ "restricted by GSA ADP Schedule Contract with IBM Corp.";
  
  /**
   * Map containing the default value of the NLS settings for the system's primary
   * language. <code>String</code> keys contain the string identifier that was assigned to the message
   * file containing the default settings for the system's primary language.  The <code>HashMap</code>
   * values contain mappings of the NLS system value to its
   * default value for the system's primary language.
   */
  protected HashMap defaultNlsSettings = new HashMap(8);
  
  /**
   * Constructor.
   */
  public NlsSettingsVerifier() {
  }
  
  /**
   * Method for initializing the plugin.
   */
  public void init(List initArgs) {
    super.init(initArgs);
    
    // Add this plugin as a node processor so that we can process the
    // custom tags that we support.
    getParsingEngine().addNodeProcessor(this, ListPosition.HEAD);
    
    // Add a platform requirement to ensure that the command is run only
    // on systems that support running commands via the host server.
    addRequirement(new HostServerRequirement("COMMAND", getCommonName() + " plugin"));
  }
  

  /**
   * Returns the common name of this plugin.
   *
   * @return The common name of the plugin.
   */
  public String getCommonName() {
    return "NLS Settings Verifier";
  }
  
   
  /**
   * Returns a human-readable description of what this plugin does.
   *
   * @return The plugin's description.
   */
  public String getDescription() {
    return "Validates that NLS settings on the system are what is expected " +
    		"for the system's primary language.";
  }
  
  
  /**
   * Returns a name for the type of item that this plugin processes in the XML format. For
   * example, if this plugin targets remote systems, then a good word to use might be "server".
   * The returned value will be used by the ARE output engine to display the count of
   * successful and failed plugin checks, i.e. "15 Servers Succeeded" or "20 Windows Services Failed".
   * 
   * @return An appropriate word for the type of item being processed.
   */
  public String getCheckDescription() {
    return "NLS settings";
  }
  
  
  /* Overridden method. */
  public void createRulesFromXmlDocument(Document xmlDoc) {
    // A null document is ignored; otherwise rules are built under the "nlsSettings" tag name.
    if (null == xmlDoc) { return; }
    
    createRulesFromXmlDocument(xmlDoc, "nlsSettings");
  }
  
  
  /* (non-Javadoc)
   * @see com.ibm.are.plugin.XmlDrivenPlugin#registerRequirements(com.ibm.are.xml.XmlParsingEngine)
   */
  public void registerRequirements(XmlParsingEngine parsingEngine) {
  }

  
  /* (non-Javadoc)
   * @see com.ibm.are.xml.xnp.XmlNodeProcessor#preProcess(com.ibm.are.xml.XmlParsingEngine, org.w3c.dom.Node)
   */
  public int preProcess(XmlParsingEngine parsingEngine, Node theNode) {
    return CONTINUE_PROCESSING;
  }

  
  /* (non-Javadoc)
   * @see com.ibm.are.xml.xnp.XmlNodeProcessor#process(com.ibm.are.xml.XmlParsingEngine, org.w3c.dom.Node)
   */
  public int process(XmlParsingEngine parsingEngine, Node theNode) {
    String nodeName = theNode.getNodeName();
    
    if (nodeName.equalsIgnoreCase("nlsDefaultSettings")) {
      // The location is read before the try block, so anything thrown while reading it propagates
      // instead of becoming the warning below.
      String messageFileName = XmlUtils.getRequiredAttribute(theNode, "location");
      
      try {
        // Retrieve the identifier that will be used to reference these default settings.
        String id = XmlUtils.getRequiredAttribute(theNode, "id");
        
        // Store the default settings under the id so that later checks can refer to them.
        defaultNlsSettings.put(id, retrieveDefaultSettings(messageFileName));
        // A second <nlsDefaultSettings> with the same id replaces the earlier map.
        log.fine("Default NLS settings loaded and stored in map with an ID of " + id);
        return STOP_PROCESSING;
      } catch (Exception e) {
        log.log(Level.SEVERE, e.getMessage(), e);
        // On failure nothing is stored under the id, so later checks that name it throw
        // XmlFormatException.
        reportWarning("Unable to load default NLS settings from message file " + 
                      messageFileName + " : " + e.getMessage());
        return CONTINUE_PROCESSING;
      }
    }
    
    if (nodeName.equalsIgnoreCase("checkNlsSystemValues")) {
      // The id is resolved only when each <check> child is processed. The matching
      // <nlsDefaultSettings> must therefore be processed earlier, or every check throws
      // XmlFormatException.
      String defaultValuesId = XmlUtils.getRequiredAttribute(theNode, "defaultSettingsId");
      NodeList childNodes = theNode.getChildNodes();
      log.finer("Processing " + childNodes.getLength() + " child nodes of <checkNlsSystemValues> tag");
      
      boolean finalResult = true;
      
      for (int idx = 0; idx < childNodes.getLength(); idx++) {
        Node aNode = childNodes.item(idx);
        // A non-<check> child clears finalResult, including a whitespace text node. Rules added
        // for other children remain.
        finalResult &= processCheckNode(aNode, defaultValuesId);
      }
      
      return finalResult ? 
                -1 :  // Processed.
                1;
    }  // <checkNlsSystemValues> tag.
    
    return CONTINUE_PROCESSING;
  }

  
  /* (non-Javadoc)
   * @see com.ibm.are.xml.xnp.XmlNodeProcessor#postProcess(com.ibm.are.xml.XmlParsingEngine, org.w3c.dom.Node)
   */
  public int postProcess(XmlParsingEngine parsingEngine, Node theNode) {
    return CONTINUE_PROCESSING;
  }
  
  
  /**
   * Overridden method to return a reasonable version number for this plugin.
   *
   * @return This plugin's version number.
   */
  protected Version initPluginVersion() {
    return new Version(1, 0, 0);
  }
  
  
  /**
   * Retrieves the message CPX8416 from the given message file, which
   * contains the system's default NLS values.  Returns these values as a 
   * <code>HashMap</code> object where the name of the NLS system value is the
   * key and its default value is the map value.  If these values cannot be
   * loaded for any reason, an exception is thrown.
   *
   * @param messageFileName The message file that is to be loaded.
   * @return A <code>HashMap</code> containing the default values of the requested message file.
   * @throws Exception If the default values could not be retrieved.
   */
  protected HashMap retrieveDefaultSettings(String messageFileName) throws Exception {
    log.fine("Loading default NLS settings from message file " + messageFileName);
    
    AS400 system = IBMi.getAS400();
    
    // Message file for retrieving default NLS values.
    MessageFile msgFile = new MessageFile(system, messageFileName);
    
    // The message that holds the default NLS values.
    AS400Message langMsg = msgFile.getMessage("CPX8416");
    langMsg.load();
    
    // The message help text that holds the default values.
    String messageHelp = langMsg.getHelp();
    
    // Break out each of the fields into its own HashMap value.  The substring
    // offsets correspond to the fixed positions of each value in the help text.
    HashMap nlsValues = new HashMap(16);

    // Contains the character set ID and ID of its corresponding code page.
    String chridInfo = messageHelp.substring(11, 32).trim();
    // After trimming, the two CHRID values must be separated by exactly one space. Fewer than two
    // tokens makes the parts[1] access throw, and extra spaces produce empty tokens.
    String parts[] = chridInfo.split(" ");
    
    // Align each part within 10 characters, padded with '0'.
    parts[0]=new AlignableString(parts[0], 10, AlignableString.RIGHT_ALIGN, '0').toString();
    parts[1]=new AlignableString(parts[1], 10, AlignableString.RIGHT_ALIGN, '0').toString();
    // The substring offsets below are fixed positions in the help text. Help text shorter than 245
    // characters makes substring throw, which process turns into a warning with no map stored.
    // One-character fields are not trimmed, so a blank value stays a single space.
    nlsValues.put("QCHRID", new StringList(parts).toString());
    
    // Contains the currency symbol.
    nlsValues.put("QCURSYM", messageHelp.substring(44, 45));
    
    // Contains the date format.
    nlsValues.put("QDATFMT", messageHelp.substring(57, 60).trim());
    
    // Contains the date separator.
    nlsValues.put("QDATSEP", messageHelp.substring(72, 73));
    
    // Contains the decimal format.
    nlsValues.put("QDECFMT", messageHelp.substring(85, 86));
    
    // Contains the leap year adjustment.
    nlsValues.put("QLEAPADJ", messageHelp.substring(98, 99));
    
    // Contains the coded character set ID.
    nlsValues.put("QCCSID", messageHelp.substring(111, 116).trim());
    
    // Contains the time separator.
    nlsValues.put("QTIMSEP", messageHelp.substring(128, 129));
    
    // Contains the language ID.
    nlsValues.put("QLANGID", messageHelp.substring(141, 144).trim());
    
    // Contains the country ID.
    nlsValues.put("QCNTRYID", messageHelp.substring(156, 158).trim());
    
    // Contains the coded font setting.
    nlsValues.put("QIGCCDEFNT", messageHelp.substring(170, 191).trim());
    
    // Contains the locale object name.
    nlsValues.put("QLOCALE", messageHelp.substring(203, 245).trim());
    
    // The guard avoids building the map's string form when FINER logging is off.
    if (log.isLoggable(Level.FINER)) {
      log.finer("NLS values loaded:" + nlsValues);
    }
    
    // Return the map.
    return nlsValues;
  }
  
  
  /**
   * Returns true if the node that is being processed was successfully processed,
   * otherwise false.  The purpose of this method is to isolate the logic needed
   * to process the custom tags that we support.
   *
   * @param aNode The node to process.
   * @param defaultSettingsId The identifier of the default settings to compare against.
   * @return True if the node was successfully processed, otherwise false.
   */
  protected boolean processCheckNode(Node aNode, String defaultSettingsId) {
    String nodeName = aNode.getNodeName();
    
    if (nodeName.equalsIgnoreCase("check")) {
      // Retrieve/convert the values to use for the rule.
      HashMap defaultValues = (HashMap)defaultNlsSettings.get(defaultSettingsId);
      String name = XmlUtils.getRequiredAttribute(aNode, "name");
      XmlNodeInfo nodeInfo = new XmlNodeInfo(aNode);
     
      if (null == defaultValues) {
        throw new XmlFormatException("No default value map found for ID " + defaultSettingsId);
      }
      
      // Keys are the exact, case-sensitive system value names used in retrieveDefaultSettings,
      // such as "QCCSID".
      String defaultValue = (String)defaultValues.get(name);
      if (null == defaultValue) {
        throw new XmlFormatException("Unable to find a default setting for system value " + name);
      }
      
      // Create a new SystemValueRule to verify that the NLS setting is its
      // default value for this system's primary language.  Note that the
      // default setting is used for the value against which the system's
      // setting is compared.
      addRule(new SystemValueRule(nodeInfo, 
                                  name, 
                                  "string", 
                                  "equals", 
                                  false,
                                  defaultValue));
      
      return true;
    }
      
    return false;
  }
}
