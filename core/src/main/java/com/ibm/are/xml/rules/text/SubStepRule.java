package com.ibm.are.xml.rules.text;

/**
 * A TextMessageRule that simply prints its internal text with a specific depth
 * and does so at a "substep" level.
 */
public class SubStepRule extends TextMessageRule {
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 "
            + "Copyright IBM Corp. 2008, 2009. All rights reserved. "
            + "US Government Users Restricted Rights - Use, duplication or disclosure "
            + "restricted by GSA ADP Schedule Contract with IBM Corp.";
    
    /**
     * Constructor.
     * 
     * @param stepText The text to echo
     */
    public SubStepRule(String stepText) {
        // Depth 3 sits between StepDetailRule (2) and SubStepDetail (4). The value goes to the
        // Reporter as given.
        super(null, stepText, 3);
    }
}
