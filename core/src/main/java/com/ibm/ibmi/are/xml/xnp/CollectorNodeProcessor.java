/*
 * Turns each saveFile element into a SaveFileRule on a rule-based parsing engine, so that the rule
 * handles the element's children instead of this processor. process returns STOP_PROCESSING for
 * saveFile nodes and CONTINUE_PROCESSING for every other node, and preProcess and postProcess
 * always continue. When the saveFile sits inside a collectorOutput element, the new rule gets the
 * zip file held by a ZipFileCleanup rule that is already on the engine. That rule must therefore
 * have been added before the saveFile node is reached.
 */
package com.ibm.ibmi.are.xml.xnp;

import com.ibm.are.common.ListPosition;
import com.ibm.are.common.StringList;
import com.ibm.are.common.Utils;
import com.ibm.are.common.VirtualZipFile;
import com.ibm.are.common.XmlUtils;
import com.ibm.are.xml.XmlParsingEngine;
import com.ibm.are.xml.rules.RuleBasedXmlParsingEngine;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.are.xml.rules.collector.ZipFileCleanup;
import com.ibm.are.xml.xnp.XmlNodeProcessor;
import com.ibm.ibmi.are.platform.HostServerRequirement;
import com.ibm.ibmi.are.platform.IUtils;
import com.ibm.ibmi.are.xml.rules.collector.SaveFileRule;

import org.w3c.dom.Node;

public class CollectorNodeProcessor implements XmlNodeProcessor {

    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5770-SS1 Copyright IBM Corp. 2011, " + //$NON-NLS-1$
            "2011. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure " + //$NON-NLS-1$
            "restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

    /* (non-Javadoc)
     * @see XmlNodeProcessor#registerRequirements(XmlParsingEngine)
     */
    public void registerRequirements(XmlParsingEngine engine) {
        // The requirement names only the COMMAND server and is labelled with this class's short
        // name. checkRequirements goes on to ping the FILE server as well.
        engine.addRequirement(new HostServerRequirement("COMMAND", Utils.classNameOnly(this.getClass()) + " XML node processor")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public boolean checkRequirements(XmlParsingEngine engine, StringList errorMessages) {
        // Both pings must succeed. Because && short-circuits, the COMMAND ping is skipped when the
        // FILE ping fails, so its error message is never added.
        return (IUtils.pingHostServerFromNodeProcessor(this, errorMessages, "FILE", 0))  //$NON-NLS-1$
                && (IUtils.pingHostServerFromNodeProcessor(this, errorMessages, "COMMAND", 2)); //$NON-NLS-1$
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.are.xml.xnp.XmlNodeProcessor#preProcess(com.ibm.are.xml.XmlParsingEngine, org.w3c.dom.Node)
     */
	public int preProcess(XmlParsingEngine engine, Node theNode) {
		return CONTINUE_PROCESSING;
	}

    /*
     * (non-Javadoc)
     * @see com.ibm.are.xml.xnp.XmlNodeProcessor#process(com.ibm.are.xml.XmlParsingEngine, org.w3c.dom.Node)
     */
    public int process(XmlParsingEngine engine, Node theNode) {
        final String nodeName = theNode.getNodeName();
        
        if (nodeName.equalsIgnoreCase("saveFile")) {
            // Only a rule-based engine can take the new rule. For any other engine the node is
            // left to normal child processing.
            if (!(engine instanceof RuleBasedXmlParsingEngine)) {
                return CONTINUE_PROCESSING;
            }

            // Stays null when the node has no collectorOutput ancestor, and the rule is then built
            // without a zip file.
            VirtualZipFile vzf = null;

            Node collectorOutput = XmlUtils.findParentNode(theNode, "collectorOutput"); //$NON-NLS-1$
            if (collectorOutput != null) {
                // The rule is looked up with ListPosition.TAIL, so it must already be registered
                // on this engine.
                ZipFileCleanup zfcRule = (ZipFileCleanup)((RuleBasedXmlParsingEngine) engine).findRule(
                        ZipFileCleanup.class,
                        ListPosition.TAIL);
                vzf = zfcRule.getZipFile();
            }

            String commandString = XmlUtils.getRequiredAttribute(theNode, "commandString"); //$NON-NLS-1$

            // Each saveFile node gets its own rule, carrying the node info, the command string and
            // the zip file, which may be null.
            SaveFileRule sfRule = new SaveFileRule(new XmlNodeInfo(theNode), commandString, vzf);
            ((RuleBasedXmlParsingEngine)engine).addRule(sfRule);

            //don't process the saveFile children since we've added a rule that will handle those
            return STOP_PROCESSING;
        }

        return CONTINUE_PROCESSING;
    }

    /**
     * Do nothing.
     * 
     * @see XmlNodeProcessor#postProcess(XmlParsingEngine, Node)
     */
    public int postProcess(XmlParsingEngine engine, Node theNode) {
        return CONTINUE_PROCESSING;
    }

}
