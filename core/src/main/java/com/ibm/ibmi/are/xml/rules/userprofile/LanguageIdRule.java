package com.ibm.ibmi.are.xml.rules.userprofile;

import com.ibm.are.xml.check.Check;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.as400.access.User;

import java.util.Map;

/**
 * Rule for a user profile's language ID. The checking is in UserProfileRule; this class supplies
 * the value and names.
 */
public class LanguageIdRule extends UserProfileRule 
{

    public static final String COPYRIGHT =
        "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 " +
        "Copyright IBM Corp. 2008, 2009. All rights reserved. " + 
        "US Government Users Restricted Rights - Use, duplication or disclosure " + 
        "restricted by GSA ADP Schedule Contract with IBM Corp.";


    public LanguageIdRule( Map parentRuleInfo )
    {
        super( parentRuleInfo );
    }

    /**
     * Constructor for LanguageIdRule that is configured by passing in info that is required for
     * all rules.
     * 
     * @param nodeInfo Information about the new rule
     * @param userName
     * @param checkOperation
     */
    public LanguageIdRule( XmlNodeInfo nodeInfo, String userName, Check checkOperation )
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
        String        actualValue = null;
        Object        finalResult = null;
        
        // The value goes out as User returns it, with no conversion.
        actualValue = theUser.getLanguageID();
        
        finalResult = actualValue;
        
        return finalResult;
    }

    /* (non-Javadoc)
     * @see com.ibm.ibmi.are.xml.rules.userprofile.UserProfileRule#getFieldName()
     */
    public String getFieldName()
    {
        return "Language ID";
    }
    
    /**
     * Parameter keyword, distinct from the readable "Language ID".
     */
    protected String getFieldParamName()
    {
        return "LANGID";
    }
}
