/*
 * Passes when at least one expected value is present among the actual values, by negating
 * Excludes. The negation sits in applyImpl, so the actual value is first converted and wrapped by
 * CollectionBasedCheck.apply exactly as for Excludes. The descriptions phrase the result as
 * containing at least one of the values.
 */
package com.ibm.are.xml.check;

import com.ibm.are.common.GenericList;

/**
 *  DoesNotExclude
 */
public class DoesNotExclude extends Excludes {
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5770-SS1 Copyright IBM Corp. 2010, 2010. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

 //------------------------------------------------------------------
 // Constructors
 //------------------------------------------------------------------
    protected DoesNotExclude( Object expectedValue ) {
        super( expectedValue );
    }
    
 //------------------------------------------------------------------
 // Public
 //------------------------------------------------------------------

    /* (non-Javadoc)
     * @see com.ibm.are.xml.check.CollectionBasedCheck#applyImpl(com.ibm.are.common.GenericList)
     */
    boolean applyImpl( GenericList actualCollection ) {
        
        // Excludes passes only when the overlap between expected and actual is empty, so negating
        // it passes when the overlap has one or more elements; a null actual value still fails in
        // apply before reaching here.
        return !super.applyImpl( actualCollection );
    }

    /* (non-Javadoc)
     * @see com.ibm.are.xml.check.Check#getCheckName()
     */
    public String getCheckName() {
        return "does not exclude";
    }

    /* (non-Javadoc)
     * @see com.ibm.are.xml.check.Check#getOkDescription()
     */
    public String getOkDescription() {
        return "contains at least one value in";
    }

    /* (non-Javadoc)
     * @see com.ibm.are.xml.check.Check#getProblemDescription()
     */
    public String getProblemDescription() {
        return "at least contain the value";
    }
}
