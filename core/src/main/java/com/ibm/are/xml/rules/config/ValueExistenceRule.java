package com.ibm.are.xml.rules.config;

import com.ibm.are.common.StringList;
import com.ibm.are.plugin.Plugin;
import com.ibm.are.plugin.support.Descriptor;
import com.ibm.are.plugin.support.FileContents;
import com.ibm.are.xml.rules.XmlNodeInfo;

import java.util.Iterator;
import java.util.Locale;
import java.util.logging.Level;

/**
 * Rule which checks whether a configuration key has a useful value, or has none,
 * depending on 'shouldExist'.
 */
public class ValueExistenceRule extends ConfigurationRule
{
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5770-SS1 Copyright IBM Corp. 2010, 2010. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
    
    /**
     * Parameter indicating if we want to positive check that the key should
     * exist or not exist.
     */
    protected boolean shouldExist ;

    /**
     * Key descriptor of interest and whether that key should have a value
     */
    public ValueExistenceRule(XmlNodeInfo nodeInfo, Descriptor key, FileContents fileContents, boolean shouldExist)
    {
        // we won't need a check operation for this class (NULL)
        super(nodeInfo, key, fileContents, null) ;
        
        // There is no check operation. shouldExist decides whether having a useful value or having
        // none is the OK outcome.
        this.shouldExist = shouldExist ;
    }

    /**
     * Using the FileContents constructor, perform the check
     */
    public boolean run(Plugin plugin)
    {
        // The decision runs in three stages: the key is missing; the key has a null or empty list;
        // the list is scanned for a useful value. At each stage shouldExist picks OK or problem.
        try {
            // is the key defined or not
            if (false == configFileContents.keyExists(key)) {
                // key not found, this is a problem if we think it should exist, but just report all is right if
                // we think it should not exist
                if (shouldExist) {
                    // A missing key and a key without a useful value produce the same "does not
                    // exist" message, so the report does not tell them apart.
                    report(plugin,
                            new StringBuffer("The key '")
                                    .append(key.getName())
                                    .append("' does not exist in configuration file ")
                                    .append(configFileContents.getFileName())
                                    .toString());
                    return false;
                }
                else {
                    // just report that all is fine
                    plugin.getReporter().reportSubStep(new StringBuffer(
                            "OK: Value for key '").append(key.getName())
                            .append("' does not exist").toString());
                    return true;
                }
            }
            
            // The value must be a StringList. Any other type throws, and the catch below reports
            // it.
            StringList actualValueList = (StringList) configFileContents.getValue(key);
            
            boolean valueExists = false ;
            // This keeps the first useful value so it can be shown when a value exists but should
            // not.
            String valueItem = null ;
            
            // one-or-more keys with that specified name exist so its value is stored in a StringList
            // this value's string is what we check. See if there is ANY value for that key. If
            // none of the configurations values are "useful" sayit does NOT exist
            if ( (actualValueList == null) || (actualValueList.isEmpty())) {
                    // we know there is no value, but the key does exist
                    if (shouldExist) {
                        report(plugin, new StringBuffer("The key '").append(key.getName()).append("' does not exist in configuration file ").append(configFileContents.getFileName()).toString());
                        return false;
                    }
                    else {
                        // just report that all is fine
                        plugin.getReporter().reportSubStep(new StringBuffer("OK: Value for key '").append(key.getName()).append("' does not exist").toString());
                        return true;
                    }
            }
            
            // so there is at 'some value' for this key, lets check if there is some "useful" value to
            // count this as the key having a value
            Iterator myIter = actualValueList.iterator() ;
            // The first useful value ends the scan. An item is useful when it is non-null, not
            // blank after trimming, and not "null" in any case, unless the override allows it. For
            // example, ["", "  ", "NULL"] has no value, while ["", "x"] has the value "x".
            while (myIter.hasNext()) {
                String oneItem = (String) myIter.next() ;
                if (oneItem != null) {
                    // An item of only whitespace counts as no value.
                    if (oneItem.trim().length()>0) {
                        // the literal string "null" counts as no value unless the
                        // override property says to accept it
                        
                        if (oneItem.trim().toLowerCase(Locale.US).equals("null")) {
                            // special case... see if we should accept "null"
                            String override = System.getProperty("com.ibm.are.plugin.ConfigurationFileVerifier.acceptNullAsValue") ;
                            
                            // When the property is unset, a "null" item is skipped and the scan
                            // moves to the next item.
                            if (override!= null) {
                                // Lowercasing with Locale.US makes the test independent of the
                                // default locale, so "TRUE" and "True" both match.
                                override = override.toLowerCase(Locale.US);
                                
                                // Only "true" after lowercasing is accepted. The property is not
                                // trimmed, so " true" does not enable the override.
                                if (override.equals("true")) {
                                    plugin.getLogger().info(new StringBuffer("Accepting literal String null as a valid value for key ").append(key.getName()).append(" due to presence of override property").toString()) ;
                                    
                                    // interpret this as having a non-null value
                                    valueExists = true ;
                                    // The untrimmed original text is kept for the problem report.
                                    valueItem = oneItem ;
                                    break ;
                                }
                                
                                // continue with the next value because override not set to accept null
                            }
                        }
                        else {
                           // we found some non-empty string in something that came from the user.
                           valueExists = true ;
                           valueItem = oneItem ;
                            break ;         // terminate loop
                        }
                        
                    }
                }
            }

            
            // valueExists is true only if the scan above found a useful item.
            if (valueExists) {
                // we know the value is not null

                if (shouldExist) {
                    // just report that all is fine
                    plugin.getReporter().reportSubStep(new StringBuffer("OK: Value for key '").append(key.getName()).append("' exists").toString());
                    return true;
                }
                else {
                    // did exist, but it should not
                    // but that is NOT what we expected
                    report(plugin, new StringBuffer("The key '").append(key.getName()).append("' has a value, but it should not").toString())
                    .details(new StringBuffer("Value for the key is: ").append(valueItem).toString()) ;
                    
                    // problem has been reported...
                    return false ;
                }
            }
            else {
                // did not exist

                if (shouldExist) {
                    // A non-empty list with only blank or "null" items is reported the same way as
                    // a missing key.
                    report(plugin, new StringBuffer("The key '").append(key.getName()).append("' does not exist in configuration file ").append(configFileContents.getFileName()).toString());
                    return false;
                }
                else {
                    // just report that all is fine
                    plugin.getReporter().reportSubStep(new StringBuffer("OK: Value for key '").append(key.getName()).append("' does not exist").toString());
                    return true;
                }
                
            }
        }
        catch (Exception e) {
            // Any exception, such as a value that is not a StringList, is logged and reported as
            // an error, and the rule returns false.
            plugin.getLogger().log(Level.WARNING, e.getMessage(), e);
            plugin.getReporter().reportError(new StringBuffer("Error while checking configuration file: ").append(configFileContents.getFileName()).toString());
            return false;
        }
    }

}
