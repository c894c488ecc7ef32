package com.ibm.ibmi.are.xml.rules.userprofile;

import com.ibm.are.xml.check.Check;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.as400.access.User;

import java.util.Map;

/**
 * Rule for a user profile's CCSID. Unlike most sibling rules it turns a number into a String, with
 * one special value mapped to text.
 */
public class CcsidRule extends UserProfileRule 
{

    public static final String COPYRIGHT =
        "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 " +
        "Copyright IBM Corp. 2008, 2009. All rights reserved. " + 
        "US Government Users Restricted Rights - Use, duplication or disclosure " + 
        "restricted by GSA ADP Schedule Contract with IBM Corp.";

    public CcsidRule( Map parentRuleInfo )
    {
        super( parentRuleInfo );
    }

    /**
     * Constructor for CcsidRule that is configured by passing in info that is required for
     * all rules.
     * 
     * @param nodeInfo Information about the new rule
     * @param userName
     * @param checkOperation
     */
    public CcsidRule( XmlNodeInfo nodeInfo, String userName, Check checkOperation )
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
        int        actualCcsid = -999;
        Object     finalResult = null;
        
        actualCcsid = theUser.getCCSID();
        
        // This is a special case, where it is set to *SYSVAL.  In that case, change the result.
        if ( -2 == actualCcsid ) {
        	// report the special value instead of the number
            finalResult = "*SYSVAL";
        }
        else {
        	// Any other value, including other negatives, becomes its decimal text, e.g. 37 gives
        	// "37". Both branches return a String.
        	finalResult = Integer.toString(actualCcsid);
        }
        
        return finalResult;
    }

    /* (non-Javadoc)
     * @see com.ibm.ibmi.are.xml.rules.userprofile.UserProfileRule#getFieldName()
     */
    public String getFieldName()
    {
        return "CCSID";
    }
    
    /**
     * Here the readable name and the parameter keyword are the same text.
     */
    protected String getFieldParamName()
    {
        return "CCSID";
    }

}
