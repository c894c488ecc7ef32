/*
 * Passes when the actual values end with the expected values; the matching itself is done by
 * StartsOrEndsWithCheck, chosen by the flag given to its constructor. This class only fixes that
 * flag and supplies the name and descriptions used in formatted messages, and it is the parent of
 * DoesNotEndWith.
 */
package com.ibm.are.xml.check;

/**
 *  EndsWith
 */
public class EndsWith
 extends StartsOrEndsWithCheck {
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5770-SS1 Copyright IBM Corp. 2010, 2010. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

 //------------------------------------------------------------------
 // Constructors
 //------------------------------------------------------------------
    protected EndsWith( Object expectedValue ) {
        // The false flag selects the ends-with mode of StartsOrEndsWithCheck; passing true would
        // turn this into a starts-with check.
        super( expectedValue, false ); // Note ends with == false
    }

 //------------------------------------------------------------------
 // Public
 //------------------------------------------------------------------
    /* (non-Javadoc)
     * @see com.ibm.are.xml.check.Check#getCheckName()
     */
    public String getCheckName() {
        return "ends with";
    }

    /* (non-Javadoc)
     * @see com.ibm.are.xml.check.Check#getOkDescription()
     */
    public String getOkDescription() {
        return "ends with";
    }

    /* (non-Javadoc)
     * @see com.ibm.are.xml.check.Check#getProblemDescription()
     */
    public String getProblemDescription() {
        return "end with";
    }    
}
