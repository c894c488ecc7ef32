package com.ibm.are.xml.rules.config;

import com.ibm.are.common.StringList;
import com.ibm.are.plugin.Plugin;
import com.ibm.are.plugin.support.Descriptor;
import com.ibm.are.plugin.support.FileContents;
import com.ibm.are.xml.rules.XmlNodeInfo;

import java.util.logging.Level;

/**
 * Generic rule which looks to see if a configuration property key is listed the expected number of times.
 * It is expected that a configuration contents contains keys of type StringList based upon the number of
 * times that key was encountered in the configuration object.
 * <p>
 * A key that is not present counts as zero occurrences.
 */
public class KeyCountEqualsRule extends ConfigurationRule {

    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5770-SS1 Copyright IBM Corp. 2010, 2010. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    /**
     * Parameter indicating the expected number of times this key should exist in the configuration file
     */
    protected int expectedKeyCount ;

    /**
     * Key descriptor of interest and the number of times that key should exist in the file
     */
    public KeyCountEqualsRule(XmlNodeInfo nodeInfo, Descriptor key, FileContents fileContents, String expectedCount) {
        // we won't need a check operation for this class (NULL)
        super(nodeInfo, key, fileContents, null) ;
        
        // expect the numeric or the integer to give us a valid key count which
        // we can parse.
        this.expectedKeyCount = Integer.parseInt(expectedCount) ;
    }

    /**
     * Using the FileContents constructor, perform the check
     */
    public boolean run(Plugin plugin) {
        // Supplied contents are required. A value that is not a StringList throws and is reported
        // as an error by the catch.
        try
        {
            // here we don't care if the key exists. If it does not, then the count is going to be zero
            // and we need to do a compare of zero
            StringList actualValueList = (StringList) configFileContents.getValue(key) ;
            int actualKeyCount ;
            
            // getValue is called without keyExists, so a missing key must give null and counts as
            // 0. An empty list also counts as 0. A key listed 3 times gives a list of size 3.
            if (null==actualValueList) {
                actualKeyCount = 0 ;
            }
            else {
                actualKeyCount = actualValueList.size() ;
            }
            
            // Only exact equality passes; there is no range or minimum.
            if (expectedKeyCount == actualKeyCount) {
                plugin.getReporter().reportSubStep(new StringBuffer("OK: Key '").append(key).append("' count is ").append(expectedKeyCount).append(" as expected").toString());
            }
            else {
                // Both counts go into the details, e.g. "Expected count: 2  Actual count: 0".
                report(plugin, new StringBuffer("Problem found in configuration file ").append(configFileContents.getFileName()).toString())
                    .details(new StringBuffer("Key '").append(key).append("' count is not what is expected").toString())
                    .details(new StringBuffer("Expected count: ").append(expectedKeyCount).append("  Actual count: ").append(actualKeyCount).toString())
                    ;
                
                // problem has been reported...
                return false ;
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
