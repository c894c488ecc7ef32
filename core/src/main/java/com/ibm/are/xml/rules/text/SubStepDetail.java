package com.ibm.are.xml.rules.text;

/**
 * A TextMessageRule that simply prints its internal text with a specific 
 * depth and does so at the "substep detail" level.
 */
public class SubStepDetail extends TextMessageRule {
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 "
            + "Copyright IBM Corp. 2008, 2009. All rights reserved. "
            + "US Government Users Restricted Rights - Use, duplication or disclosure "
            + "restricted by GSA ADP Schedule Contract with IBM Corp.";
    
    /**
     * Constructor.
     * 
     * @param stepText The text to echo
     */
    public SubStepDetail(String stepText) {
        // Depth 4 is the deepest of the step levels, one below SubStepRule at depth 3, and goes to
        // the Reporter unchanged.
        super(null, stepText, 4);
    }
}
