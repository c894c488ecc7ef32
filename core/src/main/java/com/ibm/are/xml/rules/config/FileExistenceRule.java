package com.ibm.are.xml.rules.config;

import com.ibm.are.common.InvalidObjectStateException;
import com.ibm.are.common.StringList;
import com.ibm.are.plugin.Plugin;
import com.ibm.are.plugin.support.Descriptor;
import com.ibm.are.plugin.support.FileContents;
import com.ibm.are.xml.rules.XmlNodeInfo;

import java.io.File;
import java.util.Iterator;
import java.util.logging.Level;

/**
 * This rule will verify whether a specified file exist, or not does not exist. The name of the file
 * of interest will be relative to contents of the Configuration key this is verifying.
 */
public class FileExistenceRule extends ConfigurationRule {

    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5770-SS1 Copyright IBM Corp. 2010, 2010. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
    
    /**
     * Parameter indicating if we want to test that the file should exist
     */
    protected boolean shouldExist ;

    /**
     * Key descriptor whose values are the file paths to check, and whether those files should exist
     */
    public FileExistenceRule(XmlNodeInfo nodeInfo, Descriptor key, FileContents fileContents, boolean shouldExist) {
        // we won't need a check operation for this class (NULL)
        super(nodeInfo, key, fileContents, null) ;
        
        // There is no check operation. shouldExist alone decides whether an existing file or a
        // missing one counts as OK.
        this.shouldExist = shouldExist ;
    }

    /**
     * Check for the existence of the path for this key.
     */
    public boolean run(Plugin plugin) {
        // The contents must have been supplied at construction; this run never loads them. A
        // missing key is reported before any path is examined.
        try
        {
            // is the key defined or not
            if (false == configFileContents.keyExists(key)) {
                report(plugin,
                        new StringBuffer("The key '").append(key.getName())
                        .append("' does not exist in configuration file ")
                        .append(configFileContents.getFileName()).toString()) ;
                return false ;
            }
            
            // The value must be a StringList holding one path per occurrence of the key. Any other
            // type throws, and the catch below reports it.
            StringList actualValueList = (StringList) configFileContents.getValue(key) ;
                
            // one-or-more keys with that specified name exist so its value is stored in a StringList
            // simply loop over the values stored in the StringList
            boolean retValue=true ;
            // Each path is judged on its own, and a failure does not stop the loop, so every
            // mismatch is reported. An empty list returns true with nothing reported.
            Iterator myIter = actualValueList.iterator() ;
            while (myIter.hasNext()) {
                String oneItem = (String) myIter.next() ;
                // Relative paths resolve against the process working directory.
                File theFile = new File(oneItem) ;
                // The four branches cover every combination of exists() and shouldExist. The final
                // else is reached only if exists() gives different answers across the calls for
                // one path.
                if ( (theFile.exists()) && (shouldExist) ) {
                    // file exists as it should
                    plugin.getReporter().reportSubStep(new StringBuffer("OK: Key '").append(key).append("' value ").append(oneItem).append(" file exists").toString());
                }
                else if ( (theFile.exists()) && (false == shouldExist) ) {
                    // file exists but it should not
                    report(plugin, new StringBuffer("Problem found in configuration file ").append(configFileContents.getFileName()).toString())
                       .details(new StringBuffer("Key '").append(key).append("' value is not what is expected").toString())
                       .details(new StringBuffer("The file ").append(oneItem).append(" exists but it was not expected to").toString())
                       ;
                    // problem has been reported...
                    retValue =  false ;
                }
                else if ( (false == theFile.exists()) && (false==shouldExist) ) {
                    // file does not exist, as it should not
                    plugin.getReporter().reportSubStep(new StringBuffer("OK: Key '").append(key).append("' value ").append(oneItem).append(" file does not exist").toString());
                }
                else if ( (false == theFile.exists()) && (shouldExist) ) {
                    // file does not exist, but it should
                    report(plugin, new StringBuffer("Problem found in configuration file ").append(configFileContents.getFileName()).toString())
                       .details(new StringBuffer("Key '").append(key).append("' value is not what is expected").toString())
                       .details(new StringBuffer("The file ").append(oneItem).append(" does not exist but it was expected to").toString())
                       ;
                    // The result is set to false but checking goes on, so the remaining paths are
                    // still reported.
                    retValue =  false ;
                }
                else {
                    // how do we get here...
                    throw new InvalidObjectStateException("Unsupported operation") ;
                }
            }
            
            // true only if all value items checked fine
            return retValue ;
        }
        catch (Exception e) {
            plugin.getLogger().log(Level.WARNING, e.getMessage(), e);
            plugin.getReporter().reportError(new StringBuffer("Error while checking configuration file: ").append(configFileContents.getFileName()).toString());
            return false;
        }
    }

}
