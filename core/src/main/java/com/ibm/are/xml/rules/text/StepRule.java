package com.ibm.are.xml.rules.text;

/**
 * A TextMessageRule that simply prints its internal text with a specific depth.
 */
public class StepRule extends TextMessageRule {
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 "
            + "Copyright IBM Corp. 2008, 2009. All rights reserved. "
            + "US Government Users Restricted Rights - Use, duplication or disclosure "
            + "restricted by GSA ADP Schedule Contract with IBM Corp.";
    
    /**
     * Constructor.
     * 
     * @param stepText The text to echo
     */
    public StepRule(String stepText) {
        // Depth 1 is the shallowest of the step levels. StepDetailRule uses 2, SubStepRule 3 and
        // SubStepDetail 4.
        super(null, stepText, 1);
    }
}
