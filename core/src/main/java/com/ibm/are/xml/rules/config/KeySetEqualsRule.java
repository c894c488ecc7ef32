package com.ibm.are.xml.rules.config;

import com.ibm.are.common.StringList;
import com.ibm.are.plugin.Plugin;
import com.ibm.are.plugin.support.FileContents;
import com.ibm.are.report.ProblemContext;
import com.ibm.are.xml.rules.XmlNodeInfo;

import java.util.Iterator;
import java.util.logging.Level;

/**
 * Generic rule which looks at the keys contained within the given configuration file.
 * The expected key set and if of match case for all keys is given on the constructor.
 * This key set contains the "expected" keys.
 * <p>
 * If the actual configuration keys does not contain ALL of the expected keys then an error is reported for
 * that configuration property key.
 * <p>
 * If the actual configuration keys does contain keys not in the expected key set then an error is reported 
 * for that configuration property key.
 */
public class KeySetEqualsRule extends ConfigurationRule {

    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5770-SS1 Copyright IBM Corp. 2010, 2010. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    /**
     * Parameter indicating if the case of each key should be considered or not 
     */
    protected boolean matchCase ;
    
    /**
     * Parameter indicating the expected keys that should exist in the configuration
     */
    protected StringList expectedKeySet ;

    /**
     * Specified the expected keys that are suppose to exist in the configuration and if those 
     * keys are to match by case-sensative or case-insensative manner.
     */
    public KeySetEqualsRule(XmlNodeInfo nodeInfo, FileContents fileContents, String expectedKeys, boolean matchCase) {
        // we won't need a check operation for this class (NULL)
        super(nodeInfo, null, fileContents, null) ;
        
        // No single key is involved, so null goes to super. The rule works only on the full key
        // list from keys().
        this.expectedKeySet = new StringList(expectedKeys) ;
        this.matchCase = matchCase ;
    }

    /**
     * Using the FileContents constructor, perform the check
     */
    public boolean run(Plugin plugin) {
        try
        {
            boolean result ;
            boolean retVal=true ;
            
            // for simplicity, get list of keys from the configuration and that which
            // we expect to see (but preserving the original expected key set)
            StringList actualKeys = new StringList(configFileContents.keys()) ;
            // Only actualKeys is changed by the removals below. The expected set is only iterated,
            // so every run checks the same expectations.
            StringList theExpectedKeys = expectedKeySet ;
            
            // check that each expected key exists in the actual configuration
            Iterator myIter = theExpectedKeys.iterator() ;
            while (myIter.hasNext()) {
               String oneKeyToCompare = myIter.next().toString() ;
               
               if (matchCase) {
                  result = actualKeys.contains(oneKeyToCompare);
               }
               else {
                  // With matchCase false, 'Port' in the expected set is satisfied by 'port' in the
                  // file.
                  result = actualKeys.containsIgnoreCase(oneKeyToCompare);
               }
               // A missing key does not stop the loop. Each missing key gets its own problem
               // report.
               if (false==result) {
                  // expecting this key to exist, but it does not!!
                  report(plugin, new StringBuffer("Problem found in configuration file ").append(configFileContents.getFileName()).toString())
                      .details("Key '" + oneKeyToCompare + "' does not exist in the configuration file, but it was expected to")
                      ;
                   
                  retVal=false ;
               }
               else {
                  plugin.getReporter().reportSubStep(new StringBuffer("OK: Key '").append(oneKeyToCompare).append("' exists").toString());

                  /*
                   *  Since this one key matches we are going to remove that key
                   *  from the actual set so that we don't later report it as a
                   *  problem.
                   */
                  if (matchCase) {
                     actualKeys.remove(oneKeyToCompare) ;
                  }
                  else {
                     actualKeys.removeIgnoreCase(oneKeyToCompare) ;
                  }
               }
            }
            
            // any keys still left in the actual configuration were not in the expected key set
            
            if (actualKeys.size()>0) {
                // there are some keys which are in the actual file but they were not expected
                retVal = false ;
                // Unexpected keys share one problem context, with one detail line per key. For
                // example, expected [a b] and actual [b c]: 'a' is reported missing, 'b' is OK and
                // removed, and 'c' is left over as unexpected.
                ProblemContext probCtx = report(plugin, new StringBuffer("Problem found in configuration file ").append(configFileContents.getFileName()).toString());
                
                Iterator myIter1 = actualKeys.iterator() ;
                while (myIter1.hasNext()) {
                    String oneKey = (String) myIter1.next() ;
                    
                    probCtx.details("Key '" + oneKey + "' exists in the configuration, but it was not expected to") ;
                }
            }
            
            // True only when no expected key was missing and no actual key was left over. An empty
            // expected set and an empty file give true.
            return retVal ;
        }
        catch (Exception e) {
            plugin.getLogger().log(Level.WARNING, e.getMessage(), e);
            // Unlike the other rules, this error message carries no file name.
            plugin.getReporter().reportError("Error while checking configuration file");
            return false;
        }
    }

}
