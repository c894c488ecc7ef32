package com.ibm.are.core;

import com.ibm.are.common.XmlUtils;

import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * This class represents the configuration settings found in a template file.
 * Once it has been instantiated, the loadFromDoc method is invoked as part of the
 * template processing.  Statements that cause properties to be added to this object
 * can be made in the &lt;config&gt; block of the XML file.
 * The settings are kept in an internal Properties object.
 */
public class TemplateConfig {
    
    /** Standard Copyright Statement */
    public static final String COPYRIGHT = "Licensed Materials - Property of Acme Software, 5722-SS1, 5761-SS1 Copyright Acme Software 2008, 2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Software.";
    
    /** This contains the version string */
    public static final String PROP_VERSION = "version";
    
    /** A human-readable string that contains a description of the template */
    public static final String PROP_DESCRIPTION = "description";

    /** 
     * The minimum required version of the core ARE Engine
     */
    public static final String PROP_REQ_ARE_CORE_VERSION = "are.requirement.core.version";
    
    /** This is where we keep the properties */
    Properties properties = new Properties();

    /**
     * Returns the internal properties object associated with the templateConfig configuration object
     * @return
     */
    Properties getProperties() {
        // Returns the live Properties, not a copy.
        return properties;
    }
    
    /**
     * This method loops through the configuration block of the XML document and
     * adds the discovered parameters to the configuration object.  Be sure
     * to call this method before you need to access the configuration.
     */
    public void loadFromDoc(Document templateConfigDoc) {
        // Get the "config" node and add all "templateConfig" children of it
        Node topConfigNode = XmlUtils.findNodeInList(templateConfigDoc.getDocumentElement().getChildNodes(), "config");
        org.w3c.dom.Element[] configNodes = XmlUtils.findAllChildElements(topConfigNode, "templateConfig");
        
        for (int n = 0; n < configNodes.length; n++) {
            org.w3c.dom.Element node = configNodes[n];
            // DOM getAttribute returns an empty string for a missing attribute, so the length
            // check is what skips unnamed entries.
            String key = node.getAttribute("name");
            
            if (null == key || key.length() <= 0) continue;
            
            String value = XmlUtils.getNodeTextContent(node);
            // Properties.setProperty rejects null, so missing text is stored as an empty string.
            if (value == null) { value = ""; }  // We don't set nulls
            // A repeated name overwrites the earlier value.
            properties.setProperty(key, value);
            
            // Only "true" in any letter case marks an entry global; a missing attribute means
            // false. Global entries also stay in the template properties.
            if (Boolean.valueOf(node.getAttribute("global")).booleanValue()) {
                AreCore.get().globalConfiguration().setProperty(key, value);
            }
        }

        // Save the properties to the log if they want it
        AreCore.coreLogger.fine("Template configuration properties:");
        // The properties string is built even when fine logging is off.
        AreCore.coreLogger.fine(properties.toString());
        AreCore.coreLogger.fine("Global configuration properties:");
        AreCore.coreLogger.fine(AreCore.get().globalConfiguration().toString());
    }
    
    /**
     * Utility method that extracts the version string from the templateConfig
     * 
     * @return
     */
    public String getVersionString() {
        // Null when the template sets no version.
        return properties.getProperty(PROP_VERSION);
    }
    
    /**
     * Utility method that extracts the description template from the properties
     * 
     * @return
     */
    public String getDescription() {
        return properties.getProperty(PROP_DESCRIPTION);
    }
    
    /**
     * Utility method that extracts the minimum core version required to run this template.
     * 
     * @return
     */
    public String getRequiredAreCoreVersion() {
        return properties.getProperty(PROP_REQ_ARE_CORE_VERSION);
    }
}
