package com.ibm.ibmi.are.platform;

import com.ibm.are.platform.impl.IBMi;
import com.ibm.are.xml.XmlParsingEngine;
import com.ibm.as400.access.User;

import java.util.logging.Level;

/**
 * 
 * This is a class of static members where each member should return a value of a certain type. It's used by 
 * conditional objects in an XmlRequiredResources file to determine what type of components are to installed
 * 
 */
public class I5ConditionalStatementMethods {

    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 "
        + "Copyright IBM Corp. 2008, 2009. All rights reserved. "
        + "US Government Users Restricted Rights - "
        + "Use, duplication or disclosure restricted by GSA ADP "
        + "Schedule Contract with IBM Corp.";
    
    /**
     * Checks if a user has a password of *NONE
     * @param parsingEngine XML parsing engine holding important system information
     * @param userProfile user profile to query
     * @return TRUE if the user's password is *NONE
     */
    public static boolean isNoPassword(XmlParsingEngine parsingEngine, String userProfile) {
        // Starts as false so that any failure while looking up the profile gives false.
        boolean ret = false;
        try {
            parsingEngine.getLogger().fine("    Checking if user " + userProfile + " has a password of *NONE");
            User theUser = new User(IBMi.getAS400(), userProfile);
            ret = theUser.isNoPassword();
        }
        catch (Exception e) {
            parsingEngine.getLogger().log(Level.WARNING, e.getMessage(), e);
            parsingEngine.getErrorHandler().handle("Error retrieving information for user profile " + userProfile, e);
        }
        return ret;
    }
}//end class
