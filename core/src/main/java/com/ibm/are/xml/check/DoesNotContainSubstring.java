/*
 * Passes when no actual value contains any expected value as a substring, by negating the result
 * of ContainsSubstring's matching. Because the negation sits in applyImpl rather than apply, list
 * conversion, wrapping and the case rule stay exactly as in the parent.
 */
package com.ibm.are.xml.check;

import com.ibm.are.common.GenericList;

/**
 *  DoesNotContainSubstring
 */
public class DoesNotContainSubstring extends ContainsSubstring {
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5770-SS1 Copyright IBM Corp. 2010, 2010. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

 //------------------------------------------------------------------
 // Constructors
 //------------------------------------------------------------------
    protected DoesNotContainSubstring( Object expectedValue ) {
        super( expectedValue );
    }
    
 //------------------------------------------------------------------
 // Public
 //------------------------------------------------------------------
    /* (non-Javadoc)
     * @see com.ibm.are.xml.check.CollectionBasedCheck#applyImpl(com.ibm.are.common.GenericList)
     */
    boolean applyImpl( GenericList actualCollection ) {
        
        // Negating applyImpl rather than apply keeps the null test in CollectionBasedCheck.apply
        // in charge, so a null actual value still fails this check instead of passing it.
        return !super.applyImpl( actualCollection );
    }
    
    /* (non-Javadoc)
     * @see com.ibm.are.xml.check.Check#getCheckName()
     */
    public String getCheckName() {
        return "does not contain substring";
    }

    /* (non-Javadoc)
     * @see com.ibm.are.xml.check.Check#getOkDescription()
     */
    public String getOkDescription() {
        return "does not contain the substring";
    }

    /* (non-Javadoc)
     * @see com.ibm.are.xml.check.Check#getProblemDescription()
     */
    public String getProblemDescription() {
        return "not contain the substring";
    }    
}
