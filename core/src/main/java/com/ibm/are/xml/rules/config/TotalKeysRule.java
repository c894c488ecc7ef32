package com.ibm.are.xml.rules.config;

import com.ibm.are.plugin.Plugin;
import com.ibm.are.plugin.support.FileContents;
import com.ibm.are.xml.check.Check;
import com.ibm.are.xml.rules.XmlNodeInfo;

import java.util.logging.Level;

/**
 * Rule which verifies the total number of keys in the configuration file. 
 */
public class TotalKeysRule extends ConfigurationRule
{
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5770-SS1 Copyright IBM Corp. 2011, 2011. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
    
    /**
     * Specifies what check to apply to the total number of keys in the configuration file.
     */
    public TotalKeysRule(XmlNodeInfo nodeInfo, FileContents fileContents, Check keyCheck)
    {
        // we won't need a key for this class (NULL)
        super(nodeInfo, null, fileContents, null) ;
        
        // The key is null for this rule. Only the number of keys in the contents is checked, using
        // keyCheck.
        this.checkOperation = keyCheck ;
    }

    /**
     * Using the FileContents constructor, perform the check
     */
    public boolean run(Plugin plugin) {
        try
        {
            // The count is boxed because Check.apply takes an Object. A file with 12 keys passes
            // Integer 12 to the check.
            Integer actualCount = new Integer(this.configFileContents.size()) ;
            boolean result = this.checkOperation.apply(actualCount) ;
            
            if (result) {
                plugin.getReporter().reportSubStep(new StringBuffer("OK: Total number of keys is ")
                .append(Check.formatValue(actualCount))
                .append(" which ").append(this.checkOperation.getOkDescription()).append(" the expected value ")
                .append(this.checkOperation.formattedExpectedValue())
                .toString()) ;
            }
            else {
                // given name of file, get a problem reporter context
                report(plugin,
                        new StringBuffer("Problem found in configuration file ")
                            .append(configFileContents.getFileName()).toString())                        
                    .details("The total number of keys in the configuration file does not match its expected value")
                    .details(new StringBuffer("Expected the total number of keys to ").append(this.checkOperation.getProblemDescription()).append(" ").append(this.checkOperation.formattedExpectedValue()).toString())
                    .details(new StringBuffer("Actual value for the total number of keys is ").append(Check.formatValue(actualCount)).toString());
            }
            
            // The check result is returned directly. On failure the problem has already been
            // reported above.
            return result ;
        }
        catch (Exception e) {
            plugin.getLogger().log(Level.WARNING, e.getMessage(), e);
            // This error message carries no file name.
            plugin.getReporter().reportError("Error while checking configuration file");
            return false;
        }
    }

}
