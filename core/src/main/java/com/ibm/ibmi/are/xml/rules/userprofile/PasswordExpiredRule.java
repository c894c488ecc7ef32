/*
 * Gives a user profile rule the text "true" or "false" for whether a user's password counts as
 * expired. The value is derived from the number of days until the password expires rather than
 * read from a flag.
 */
package com.ibm.ibmi.are.xml.rules.userprofile;

import com.ibm.are.xml.check.Check;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.as400.access.User;

import java.util.Map;

public class PasswordExpiredRule extends UserProfileRule 
{

    public static final String COPYRIGHT =
        "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 " +
        "Copyright IBM Corp. 2008, 2009. All rights reserved. " + 
        "US Government Users Restricted Rights - Use, duplication or disclosure " + 
        "restricted by GSA ADP Schedule Contract with IBM Corp.";

    public PasswordExpiredRule( Map parentRuleInfo )
    {
        super( parentRuleInfo );
    }

    /**
     * Constructor for PasswordExpiredRule that is configured by passing in info that is required for
     * all rules.
     * 
     * @param nodeInfo Information about the new rule
     * @param userName
     * @param checkOperation
     */
    public PasswordExpiredRule( XmlNodeInfo nodeInfo, String userName, Check checkOperation )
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
        int      actualValue = 0;
        Object   finalResult = null;
        
        actualValue = theUser.getDaysUntilPasswordExpire();
        
        // Only exactly zero counts as expired: 0 gives "true", while 5 or any negative count gives
        // "false".
        if(0 == actualValue)
        {
            // The result is the string form "true", not a Boolean object.
            finalResult = Boolean.TRUE.toString();
        }
        else
        {
            finalResult = Boolean.FALSE.toString();
        }
        
        return finalResult;
    }

    /* (non-Javadoc)
     * @see com.ibm.ibmi.are.xml.rules.userprofile.UserProfileRule#getFieldName()
     */
    public String getFieldName()
    {
        return "Password expired"; //PARAMETER
    }
    
    protected String getFieldParamName()
    {
        // No parameter keyword is supplied for this field, so this returns null.
        return null;
    }

}
