/*
 * Passes when the actual list is not equal to the expected list, by negating Equals at the level
 * of apply. Conversion to GenericList and wrapping with the expected values' comparison wrapper
 * happen exactly as for Equals before the result is inverted.
 */
package com.ibm.are.xml.check;

/**
 *  DoesNotEqual
 */
public class DoesNotEqual extends Equals {
    
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5770-SS1 Copyright IBM Corp. 2010, 2010. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

 //------------------------------------------------------------------
 // Constructors
 //------------------------------------------------------------------
    protected DoesNotEqual( Object expectedValue ) {
        super( expectedValue );
    }
    
 //------------------------------------------------------------------
 // Public
 //------------------------------------------------------------------
    /* (non-Javadoc)
     * @see com.ibm.are.xml.check.Check#apply(java.lang.Object)
     */
    public boolean apply( Object actualValue ) {
        
        // Negating apply itself means a null actual value, for which the parent returns false, is
        // reported here as not equal, that is true.
        return !super.apply( actualValue );
    }
    
    /* (non-Javadoc)
     * @see com.ibm.are.xml.check.Check#getCheckName()
     */
    public String getCheckName() {
        return "does not equal";
    }

    /* (non-Javadoc)
     * @see com.ibm.are.xml.check.Check#getOkDescription()
     */
    public String getOkDescription() {
        return "does not equal";
    }

    /* (non-Javadoc)
     * @see com.ibm.are.xml.check.Check#getProblemDescription()
     */
    public String getProblemDescription() {
        return "equal any value except";
    }
}
