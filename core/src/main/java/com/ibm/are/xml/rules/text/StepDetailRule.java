package com.ibm.are.xml.rules.text;

/**
 * A TextMessageRule that simply prints its internal text with a specific depth.
 */
public class StepDetailRule extends TextMessageRule {
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 "
            + "Copyright IBM Corp. 2008, 2009. All rights reserved. "
            + "US Government Users Restricted Rights - Use, duplication or disclosure "
            + "restricted by GSA ADP Schedule Contract with IBM Corp.";
    
    /**
     * Constructor.
     * 
     * @param stepText The text to echo
     */
    public StepDetailRule(String stepText) {
        // Depth 2 places this text one level below a StepRule (depth 1). No XmlNodeInfo is passed,
        // so the node info is null.
        super(null, stepText, 2);
    }
}
