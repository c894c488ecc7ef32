package com.ibm.ibmi.are.xml.rules.userprofile;

import com.ibm.are.xml.check.Check;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.as400.access.User;

import java.util.Map;

/**
 * Rule whose value is whether the user profile has no password. The readable name speaks of *NONE,
 * while the keyword is PASSWORD.
 */
public class PasswordRule extends UserProfileRule 
{

    public static final String COPYRIGHT =
        "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 " +
        "Copyright IBM Corp. 2008, 2009. All rights reserved. " + 
        "US Government Users Restricted Rights - Use, duplication or disclosure " + 
        "restricted by GSA ADP Schedule Contract with IBM Corp.";

    public PasswordRule( Map parentRuleInfo )
    {
        super( parentRuleInfo );
    }

    /**
     * Constructor for PasswordRule that is configured by passing in info that is required for
     * all rules.
     * 
     * @param nodeInfo Information about the new rule
     * @param userName
     * @param checkOperation
     */
    public PasswordRule( XmlNodeInfo nodeInfo, String userName, Check checkOperation )
    {
    	super( nodeInfo,
    		   userName,
    		   checkOperation );
    }

    /* (non-Javadoc)
     * @see com.ibm.ibmi.are.xml.rules.userprofile.UserProfileRule#getActualValue(com.ibm.as400.access.User)
     */
    public Object getActualValue( User theUser )
    {
        boolean    actualValue = false;
        Object     finalResult = null;
        
        actualValue = theUser.isNoPassword();
        
        // Returned as the String "true" or "false", e.g. a profile with no password gives "true".
        finalResult = Boolean.toString( actualValue );
        
        return finalResult;
    }

    /* (non-Javadoc)
     * @see com.ibm.ibmi.are.xml.rules.userprofile.UserProfileRule#getFieldName()
     */
    public String getFieldName()
    {
        return "Password equals *NONE"; //PARAMETER
    }
    
    protected String getFieldParamName()
    {
        return "PASSWORD"; //PARAMETER
    }

}
