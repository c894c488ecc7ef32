/*
 * Passes when the actual values fail the starts-with test that StartsWith applies through
 * StartsOrEndsWithCheck. The negation is placed in applyImpl, so the actual value is converted to
 * a list and wrapped by CollectionBasedCheck.apply just as in the parent. Only the name and
 * descriptions differ.
 */
package com.ibm.are.xml.check;

import com.ibm.are.common.GenericList;

/**
 *  DoesNotStartWith
 */
public class DoesNotStartWith extends StartsWith {
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5770-SS1 Copyright IBM Corp. 2010, 2010. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

 //------------------------------------------------------------------
 // Constructors
 //------------------------------------------------------------------
    protected DoesNotStartWith( Object expectedValue ) {
        super( expectedValue );
    }
    
 //------------------------------------------------------------------
 // Public
 //------------------------------------------------------------------
    /* (non-Javadoc)
     * @see com.ibm.are.xml.check.CollectionBasedCheck#applyImpl(com.ibm.are.common.GenericList)
     */
    boolean applyImpl( GenericList actualCollection ) {
        
        // Because only applyImpl is negated, a null actual value still fails in
        // CollectionBasedCheck.apply and never becomes a pass.
        return !super.applyImpl( actualCollection );
    }
    
    /* (non-Javadoc)
     * @see com.ibm.are.xml.check.Check#getCheckName()
     */
    public String getCheckName() {
        return "does not start with";
    }

    /* (non-Javadoc)
     * @see com.ibm.are.xml.check.Check#getOkDescription()
     */
    public String getOkDescription() {
        return "does not start with";
    }

    /* (non-Javadoc)
     * @see com.ibm.are.xml.check.Check#getProblemDescription()
     */
    public String getProblemDescription() {
        return "not start with";
    }
}
