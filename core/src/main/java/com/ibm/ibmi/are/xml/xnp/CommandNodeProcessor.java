/*
 * Turns check elements into search rules on a rule-based engine, but only when the nearest
 * enclosing output element has a source of message, messages or spooledFile. The check's
 * attributes become a Check from Factory. That Check is wrapped in a message or spooled-file
 * search rule tied to the CommandRunRule looked up at the engine's tail, so a command rule must be
 * registered before its checks are reached. Handled checks stop child processing. Every other
 * node, and checks with other sources, continue so that other processors can take them.
 */
package com.ibm.ibmi.are.xml.xnp;

import com.ibm.are.common.ListPosition;
import com.ibm.are.common.XmlUtils;
import com.ibm.are.xml.XmlParsingEngine;
import com.ibm.are.xml.check.Check;
import com.ibm.are.xml.check.Factory;
import com.ibm.are.xml.rules.RuleBasedXmlParsingEngine;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.are.xml.rules.command.CommandRunRule;
import com.ibm.are.xml.xnp.XmlNodeProcessor;
import com.ibm.ibmi.are.xml.rules.command.IBMiMessageSearchRule;
import com.ibm.ibmi.are.xml.rules.command.IBMiSpooledFileSearchRule;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Node;

public class CommandNodeProcessor implements XmlNodeProcessor {
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5770-SS1 Copyright IBM Corp. 2011, " + //$NON-NLS-1$
            "2011. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure " + //$NON-NLS-1$
            "restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

    /**
     * Holds no state, so one instance can serve every node.
     */
    public CommandNodeProcessor() {
    }

    /*
     * (non-Javadoc)
     * @see XmlNodeProcessor#registerRequirements(XmlParsingEngine)
     */
    public void registerRequirements(XmlParsingEngine engine) {}

    /* (non-Javadoc)
     * @see com.ibm.are.xml.xnp.XmlNodeProcessor#preProcess(XmlParsingEngine, Node)
     */
    public int preProcess(XmlParsingEngine engine, Node theNode) {
    	// All work happens in process, so preProcess always lets the node through.
    	return CONTINUE_PROCESSING;
    }
    
    /*
     * (non-Javadoc)
     * @see com.ibm.are.xml.xnp.XmlNodeProcessor#process(com.ibm.are.xml.XmlParsingEngine, org.w3c.dom.Node)
     */
    public int process(final XmlParsingEngine engine, final Node theNode) {
        final String nodeName = theNode.getNodeName();

        if (nodeName.equalsIgnoreCase("check")) {

            // The source is read from the nearest ancestor named output, not from the check
            // element itself.
            final Node output = XmlUtils.findParentNode(theNode, "output"); //$NON-NLS-1$
            final String source = XmlUtils.getRequiredAttribute(output, "source"); //$NON-NLS-1$

            // The comparisons ignore case, so source="SPOOLEDFILE" is accepted, while source="job"
            // returns CONTINUE_PROCESSING and leaves the check to another processor.
            if (!source.equalsIgnoreCase("message") && !source.equalsIgnoreCase("messages") && !source.equalsIgnoreCase("spooledFile")) { //$NON-NLS-1$ //$NON-NLS-2$
                return CONTINUE_PROCESSING;
            }

            // The cast is needed for findRule and addRule. It fails with a ClassCastException for
            // an engine that is not rule-based, but only once a check with an accepted source is
            // reached.
            final RuleBasedXmlParsingEngine rbEngine = (RuleBasedXmlParsingEngine) engine;
            final Logger logger = rbEngine.getLogger();

            //TODO: cache attrs and just return if same thing???
            final Map attrs = XmlUtils.createAttributeMap(theNode);

            // One Check is built from all of the node's attributes, and both branches below use
            // it.
            final Check check = Factory.newCheck(attrs);

            if (source.equalsIgnoreCase("message") || source.equalsIgnoreCase("messages")) { //$NON-NLS-1$ //$NON-NLS-2$
                // The guard avoids building the log string when FINER logging is off.
                if (logger.isLoggable(Level.FINER)) {
                    logger.finer("    Adding IBMi message check:  " + attrs); //$NON-NLS-1$
                }

                // The raw source is passed on, so the rule sees whether it was message or
                // messages.
                final IBMiMessageSearchRule rule = new IBMiMessageSearchRule(
                        new XmlNodeInfo(theNode),
                        check,
                        (CommandRunRule) rbEngine.findRule(
                                CommandRunRule.class,
                                ListPosition.TAIL),
                        source);

                rbEngine.addRule(rule);
            }
            else if (source.equalsIgnoreCase("spooledFile")) { //$NON-NLS-1$
                if (logger.isLoggable(Level.FINER)) {
                    logger.finer("    Adding IBMi spooled file check:  " + attrs); //$NON-NLS-1$
                }

                // Built with the same arguments as the message rule, but used only for spooledFile
                // sources.
                final IBMiSpooledFileSearchRule rule = new IBMiSpooledFileSearchRule(
                        new XmlNodeInfo(theNode),
                        check,
                        (CommandRunRule) rbEngine.findRule(
                                CommandRunRule.class,
                                ListPosition.TAIL),
                        source);
                rbEngine.addRule(rule);
            }
            // Only the three accepted sources reach this point, so exactly one rule has been added
            // before the check's children are skipped.
            return STOP_PROCESSING;
        }

        // Any node other than check passes through untouched.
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
