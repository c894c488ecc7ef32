/*
 * Passes when the actual values do not include every expected value: it negates Contains by
 * overriding apply, so the list conversion and wrapping done by CollectionBasedCheck are reused
 * unchanged. Only the name and descriptions differ from the parent.
 */
package com.ibm.are.xml.check;

/**
 *  DoesNotContain
 */
public class DoesNotContain extends Contains {
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5770-SS1 Copyright IBM Corp. 2010, 2010. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

 //------------------------------------------------------------------
 // Constructors
 //------------------------------------------------------------------
    protected DoesNotContain( Object expectedValue ) {
        super( expectedValue );
    }
    
 //------------------------------------------------------------------
 // Public
 //------------------------------------------------------------------
    /* (non-Javadoc)
     * @see com.ibm.are.xml.check.Check#apply(java.lang.Object)
     */
    public boolean apply( Object actualValue ) {
        
        // The whole of apply is negated, so a null actual value, which makes the parent return
        // false, makes this check return true.
        return !super.apply( actualValue );
    }
    
    /* (non-Javadoc)
     * @see com.ibm.are.xml.check.Check#getCheckName()
     */
    public String getCheckName() {
        return "does not contain";
    }

    /* (non-Javadoc)
     * @see com.ibm.are.xml.check.Check#getOkDescription()
     */
    public String getOkDescription() {
        return "does not contain";
    }

    /* (non-Javadoc)
     * @see com.ibm.are.xml.check.Check#getProblemDescription()
     */
    public String getProblemDescription() {
        return "not contain";
    }    
}
