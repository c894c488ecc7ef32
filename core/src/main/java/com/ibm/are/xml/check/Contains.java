package com.ibm.are.xml.check;

import com.ibm.are.common.GenericList;

/**
 *  Contains
 */
public class Contains extends CollectionBasedCheck {

    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5770-SS1 Copyright IBM Corp. 2010, 2010. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

 //------------------------------------------------------------------
 // Constructors
 //------------------------------------------------------------------
    protected Contains( Object expectedValue ) {
        // Passes only when every expected value occurs in the actual values, and duplicates are
        // not counted. For example, expected [a,b] passes on actual [b,a,c] but fails on [a].
        super( expectedValue );
    }
    
 //------------------------------------------------------------------
 // Public
 //------------------------------------------------------------------
    /* (non-Javadoc)
     * @see com.ibm.are.xml.check.CollectionBasedCheck#applyImpl(com.ibm.are.common.GenericList)
     */
    boolean applyImpl( GenericList actualCollection ) {
        
        // Require that all values exist in target document or control region via "contains"
        // This means that Expected MUST be a sub-set or equal to Actual
        return actualCollection.containsAll( (GenericList)expectedValue );
    }
    
    /* (non-Javadoc)
     * @see com.ibm.are.xml.check.Check#getCheckName()
     */
    public String getCheckName() {
        // The name equals the CHECK_TYPE_CONTAINS key. The subclasses return readable text
        // instead.
        return Check.CHECK_TYPE_CONTAINS;
    }

    /* (non-Javadoc)
     * @see com.ibm.are.xml.check.Check#getOkDescription()
     */
    public String getOkDescription() {
        return "contains";
    }

    /* (non-Javadoc)
     * @see com.ibm.are.xml.check.Check#getProblemDescription()
     */
    public String getProblemDescription() {
        // Uses the plain verb form, whereas getOkDescription uses "contains".
        return "contain";
    }    
}
