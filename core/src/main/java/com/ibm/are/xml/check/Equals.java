/*
 * Passes when the actual value, converted to a list, equals the expected list.
 * CollectionBasedCheck.apply first wraps the actual elements with the expected values' comparison
 * wrapper, so the list equality uses that wrapper's rules, for example ignoring case. DoesNotEqual
 * inverts this result.
 */
package com.ibm.are.xml.check;

import com.ibm.are.common.GenericList;

/**
 *  Equals
 */
public class Equals extends CollectionBasedCheck {
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5770-SS1 Copyright IBM Corp. 2010, 2010. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

 //------------------------------------------------------------------
 // Constructors
 //------------------------------------------------------------------
    protected Equals( Object expectedValue ) {
        super( expectedValue );
    }
    
 //------------------------------------------------------------------
 // Public
 //------------------------------------------------------------------
    /* (non-Javadoc)
     * @see com.ibm.are.xml.check.CollectionBasedCheck#applyImpl(com.ibm.are.common.GenericList)
     */
    boolean applyImpl( GenericList actualCollection ) {
        
        // The whole comparison is delegated to GenericList's equals on the expected list; for
        // example, expected "ABC" held as a CaseInsensitiveString and actual "abc" are wrapped
        // alike and so compare equal through the wrapper's equals.
        return expectedValue.equals( actualCollection );
    }
    
    /* (non-Javadoc)
     * @see com.ibm.are.xml.check.Check#getCheckName()
     */
    public String getCheckName() {
        return Check.CHECK_TYPE_EQUALS;
    }

    /* (non-Javadoc)
     * @see com.ibm.are.xml.check.Check#getOkDescription()
     */
    public String getOkDescription() {
        return "equals";
    }

    /* (non-Javadoc)
     * @see com.ibm.are.xml.check.Check#getProblemDescription()
     */
    public String getProblemDescription() {
        return "equal";
    }
}
