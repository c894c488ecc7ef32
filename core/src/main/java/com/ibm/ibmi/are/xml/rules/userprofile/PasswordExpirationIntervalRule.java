package com.ibm.ibmi.are.xml.rules.userprofile;

import com.ibm.are.xml.check.Check;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.as400.access.User;

import java.util.Map;

/**
 * Rule for a user profile's password expiration interval.
 */
public class PasswordExpirationIntervalRule extends UserProfileRule 
{

    public static final String COPYRIGHT =
        "Licensed Materials - Property of IBM, 5770-SS1 " +
        "Copyright IBM Corp. 2010, 2010. All rights reserved. " + 
        "US Government Users Restricted Rights - Use, duplication or disclosure " + 
        "restricted by GSA ADP Schedule Contract with IBM Corp.";

    public PasswordExpirationIntervalRule( Map parentRuleInfo )
    {
        super( parentRuleInfo );
    }

    /**
     * Constructor for PasswordExpirationIntervalRule that is configured by passing in info that is required for
     * all rules.
     * 
     * @param nodeInfo Information about the new rule
     * @param userName
     * @param checkOperation
     */
    public PasswordExpirationIntervalRule( XmlNodeInfo nodeInfo, String userName, Check checkOperation )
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
        
        actualValue = theUser.getPasswordExpirationInterval();
        // Unlike the sibling rules that return Strings, this one returns a boxed Integer, e.g. 90
        // stays the number 90, not "90". Anything that compares this value must handle an Integer.
        finalResult = new Integer(actualValue);
        
        return finalResult;
    }

    /* (non-Javadoc)
     * @see com.ibm.ibmi.are.xml.rules.userprofile.UserProfileRule#getFieldName()
     */
    public String getFieldName()
    {
        return "Password Expiration Interval"; //PARAMETER
    }
    
    /**
     * Parameter keyword, distinct from the readable "Password Expiration Interval".
     */
    protected String getFieldParamName()
    {
        return "PWDEXPITV"; //PARAMETER
    }

}
