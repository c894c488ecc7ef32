package com.ibm.ibmi.are.xml.rules.userprofile;

import com.ibm.are.xml.check.Check;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.as400.access.User;

import java.util.Map;

/**
 * Rule for a user profile's group ID number. "GID" serves as both the readable name and the
 * parameter keyword.
 */
public class GroupIdRule extends UserProfileRule 
{

    /**
     * Constructor for GroupIdRule that is configured by passing in parent rule info.
     * 
     * @param parentRuleInfo - information handed on to the parent rule
     */
    public GroupIdRule( Map parentRuleInfo )
    {
        super( parentRuleInfo );
    }

    /**
     * Constructor for GroupIdRule that is configured by passing in info that is required for
     * all rules.
     * 
     * @param nodeInfo Information about the new rule
     * @param userName
     * @param checkOperation
     */
    public GroupIdRule( XmlNodeInfo nodeInfo, String userName, Check checkOperation )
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
        long       actualValue = 0;
        Object     finalResult = null;
        
        actualValue = theUser.getGroupID();
        
        // The long is handed on as decimal text, e.g. 1002 gives "1002". Zero is returned as "0",
        // not as null.
        finalResult = Long.toString(actualValue);
        
        return finalResult;
    }

    /* (non-Javadoc)
     * @see com.ibm.ibmi.are.xml.rules.userprofile.UserProfileRule#getFieldName()
     */
    public String getFieldName()
    {
        return "GID"; //PARAMETER
    }    

    protected String getFieldParamName()
    {
        return "GID"; //$NON-NLS-1$
    }

    //
    //  Copyright
    //
    public static final String COPYRIGHT =
        "Licensed Materials - Property of IBM, 5770-SS1 " +
        "Copyright IBM Corp. 2011, 2011. All rights reserved. " + 
        "US Government Users Restricted Rights - Use, duplication or disclosure " + 
        "restricted by GSA ADP Schedule Contract with IBM Corp.";
}
