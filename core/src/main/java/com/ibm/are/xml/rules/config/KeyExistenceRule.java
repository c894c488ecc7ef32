package com.ibm.are.xml.rules.config;

import com.ibm.are.plugin.Plugin;
import com.ibm.are.plugin.support.Descriptor;
import com.ibm.are.plugin.support.FileContents;
import com.ibm.are.xml.rules.XmlNodeInfo;

import java.util.logging.Level;

/**
 * Generic rule which looks to see if a configuration property key is listed.
 * If there is a flag set to say that the key is not supposed to exist in the contents, 
 * then check to make sure that it does not exist in the contents. If the key does exist
 * in the contents, then create a check error level problem.
 * <p>
 * If there is a flag set to say that the key is supposed to exist in the contents, 
 * then check to make sure that it does exist in the contents. If the key does not exist
 * in the contents, then create a check error level problem.
 */
public class KeyExistenceRule extends ConfigurationRule {

    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5770-SS1 Copyright IBM Corp. 2010, 2010. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    /**
     * Parameter indicating if we want to test that the key does exist
     */
    protected boolean shouldExist ;

    /**
     * Key descriptor of interest
     */
    public KeyExistenceRule(XmlNodeInfo nodeInfo, Descriptor key, FileContents fileContents, boolean shouldExist) {
        // we won't need a check operation for this class (NULL)
        super(nodeInfo, key, fileContents, null) ;
        
        // shouldExist decides which outcome is OK. The value of the key is never read.
        this.shouldExist = shouldExist ;
    }

    /**
     * Using the FileContents constructor, perform the check
     */
    public boolean run(Plugin plugin) {
        try
        {
            // exists and should exist gives OK. Exists and should not gives a problem. Missing and
            // should exist gives a problem. Missing and should not gives OK. Only the two
            // mismatches return false.
            if (configFileContents.keyExists(key)) {
                // the key does exist...
                if (shouldExist) {
                    // ...and that is what is to be expected
                    plugin.getReporter().reportSubStep(new StringBuffer("OK: Key '").append(key.getName()).append("' exists in the configuration file").toString());
                }
                else {
                    // but that is NOT what we expected
                    report(plugin, new StringBuffer("Problem found in configuration file ").append(configFileContents.getFileName()).toString())
                        .details("The key '" + key.getName() + "' exists in the configuration file, but it was not supposed to")
                        ;
                    
                    // problem has been reported...
                    return false ;
                }
            }
            else {
                // the key does NOT exist...
                if (shouldExist) {
                    // ...but it was supposed to
                    report(plugin, new StringBuffer("The key '").append(key.getName()).append("' does not exist in configuration file ").append(configFileContents.getFileName()).toString()) ;
                    // problem has been reported...
                    return false ;
                }
                else {
                    // and it was expected
                    plugin.getReporter().reportSubStep(new StringBuffer("OK: Key '").append(key.getName()).append("' does not exist in configuration file ").append(configFileContents.getFileName()).toString());
                }
            }
            
            // everything was fine
            return true ;
        }
        catch (Exception e) {
            plugin.getLogger().log(Level.WARNING, e.getMessage(), e);
            plugin.getReporter().reportError(new StringBuffer("Error while checking configuration file: ").append(configFileContents.getFileName()).toString());
            return false;
        }
    }

}
