package com.ibm.ibmi.are.xml.rules.userprofile;

import com.ibm.are.xml.check.Check;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.as400.access.User;

import java.util.Map;

/**
 * Rule for a user profile's accounting code. The checking itself is in UserProfileRule; this class
 * only supplies the value and the field's names.
 */
public class AccountingCodeRule extends UserProfileRule 
{

    public static final String COPYRIGHT =
        "Licensed Materials - Property of IBM, 5770-SS1 " +
        "Copyright IBM Corp. 2010, 2010. All rights reserved. " + 
        "US Government Users Restricted Rights - Use, duplication or disclosure " + 
        "restricted by GSA ADP Schedule Contract with IBM Corp.";

    public AccountingCodeRule( Map parentRuleInfo )
    {
        super( parentRuleInfo );
    }

    /**
     * Constructor for AccountingCodeRule that is configured by passing in info that is required for
     * all rules.
     * 
     * @param nodeInfo Information about the new rule
     * @param userName
     * @param checkOperation
     */
    public AccountingCodeRule( XmlNodeInfo nodeInfo, String userName, Check checkOperation )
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
        String     actualValue = null;
        Object     finalResult = null;
        
        // The value goes out as User returns it, with no trimming or conversion.
        actualValue = theUser.getAccountingCode();
        
        finalResult = actualValue;
        
        return finalResult;
    }

    /* (non-Javadoc)
     * @see com.ibm.ibmi.are.xml.rules.userprofile.UserProfileRule#getFieldName()
     */
    public String getFieldName()
    {
        return "Accounting Code";
    }
    
    /**
     * Parameter keyword for this field, kept apart from the readable name in getFieldName.
     */
    protected String getFieldParamName()
    {
        return "ACGCDE";
    }

}
