/*
 * Passes when the actual value fails the Exists test, by negating Exists at the level of apply. It
 * uses the no-argument constructor, so no expected value is stored.
 */
package com.ibm.are.xml.check;

/**
 *  DoesNotExist
 */
public class DoesNotExist extends Exists {
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5770-SS1 Copyright IBM Corp. 2010, 2010. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

 //------------------------------------------------------------------
 // Constructors
 //------------------------------------------------------------------
    protected DoesNotExist() {
        super();
    }

 //------------------------------------------------------------------
 // Public
 //------------------------------------------------------------------
    /* (non-Javadoc)
     * @see com.ibm.are.xml.check.Check#apply(java.lang.Object)
     */
    public boolean apply( Object actualValue ) {
        
        // Whatever Exists.apply decides for an actual value, including null, is inverted here, so
        // the two checks always give opposite answers for the same input.
        return !super.apply( actualValue);
    }

    /* (non-Javadoc)
     * @see com.ibm.are.xml.check.Check#getCheckName()
     */
    public String getCheckName() {
        return "does not exist";
    }

    /* (non-Javadoc)
     * @see com.ibm.are.xml.check.Check#getOkDescription()
     */
    public String getOkDescription() {
        return "does not exist";
    }

    /* (non-Javadoc)
     * @see com.ibm.are.xml.check.Check#getProblemDescription()
     */
    public String getProblemDescription() {
        return "not exist";
    }
}
