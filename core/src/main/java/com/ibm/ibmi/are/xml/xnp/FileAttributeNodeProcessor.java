package com.ibm.ibmi.are.xml.xnp;

import com.ibm.are.common.Utils;
import com.ibm.are.common.XmlUtils;
import com.ibm.are.xml.XmlParsingEngine;
import com.ibm.are.xml.rules.RuleBasedXmlParsingEngine;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.are.xml.xnp.XmlNodeProcessor;
import com.ibm.ibmi.are.platform.HostServerRequirement;
import com.ibm.ibmi.are.xml.rules.fileattr.FileCcsidRule;
import com.ibm.ibmi.are.xml.rules.fileattr.FileCreationTimeRule;
import com.ibm.ibmi.are.xml.rules.fileattr.specific.SpecificAttributesRule;

import java.util.ArrayList;
import java.util.logging.Logger;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Processes the information about a file node and adds the rules
 * for its attribute checks.
 */
public class FileAttributeNodeProcessor implements XmlNodeProcessor {
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 Copyright IBM Corp. 2009, " + //$NON-NLS-1$
            "2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure " + //$NON-NLS-1$
            "restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

    /**
     * These check type names are passed to isCheckEnabled. A subclass can override that method to
     * turn the ccsid or creation-time rule off.
     */
    protected static final String CHECK_TYPE_CCSID = "ccsid";//$NON-NLS-1$
    protected static final String CHECK_TYPE_CREATION_TIME = "creationTime";//$NON-NLS-1$

    public FileAttributeNodeProcessor() {
    }

    /* (non-Javadoc)
     * @see XmlNodeProcessor#registerRequirements(XmlParsingEngine)
     */
    public void registerRequirements(XmlParsingEngine engine) {
        engine.addRequirement(new HostServerRequirement("FILE", Utils.classNameOnly(this.getClass()) + " XML node processor")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /* (non-Javadoc)
     * @see com.ibm.are.xml.xnp.XmlNodeProcessor#preProcess(com.ibm.are.xml.XmlParsingEngine, org.w3c.dom.Node)
     */
    public int preProcess(XmlParsingEngine engine, Node theNode) {
    	return CONTINUE_PROCESSING;
    }
    
    /*
     * @see com.ibm.are.xml.xnp.XmlNodeProcessor#process(com.ibm.are.xml.XmlParsingEngine, org.w3c.dom.Node)
     */
    public int process(XmlParsingEngine engine, Node theNode) {
        String classname = this.getClass().getName();
        String methodname = "process"; //$NON-NLS-1$

        Logger logger = engine.getLogger();
        // This is paired with exiting in the finally block, so the exit is also logged on the
        // early return for non-file nodes and when an exception is thrown.
        logger.entering(classname, methodname);

        try {
            final String nodeName = theNode.getNodeName();
            // Non-file nodes add no rules and return 1, so their children are still processed.
            if (! nodeName.equalsIgnoreCase("file")) { //$NON-NLS-1$
                return CONTINUE_PROCESSING;
            }

            //pick up data about the file.
            final NamedNodeMap attributes = theNode.getAttributes();
            // A null ccsid or creation time skips only that one rule. The specific-attributes rule
            // below is added regardless.
            final String fileName = XmlUtils.getItemFromMap(attributes, "name");
            final String fileCcsid = XmlUtils.getItemFromMap(attributes, "ccsid");
            final String fileCreationTime = XmlUtils.getItemFromMap(attributes, "creationTime");

            // One XmlNodeInfo is shared by the ccsid rule and the creation-time rule.
            XmlNodeInfo nodeInfo = new XmlNodeInfo(theNode);
            logger.finest("    Processing file " + fileName);//$NON-NLS-1$

            //add the checks for the inner contents of the 'file' node 
            if (fileCcsid != null && isCheckEnabled(engine, CHECK_TYPE_CCSID)) {
                ((RuleBasedXmlParsingEngine)engine).addRule(new FileCcsidRule(nodeInfo, fileName, fileCcsid));
            }

            if (fileCreationTime != null && isCheckEnabled(engine, CHECK_TYPE_CREATION_TIME)) {
                ((RuleBasedXmlParsingEngine)engine).addRule(new FileCreationTimeRule(nodeInfo, fileName, fileCreationTime));
            }

            //add the rule for the specific attribute checks
            processSpecificProperties(engine, theNode);

            //process children
            return CONTINUE_PROCESSING;
        }
        finally {
            logger.exiting(classname, methodname);
        }
    }

    /**
     * Collects the specific attributes of the file node and adds a rule for them.
     * 
     * @param engine
     * @param theNode
     */
    public void processSpecificProperties(XmlParsingEngine engine, Node theNode) {
        Logger logger = engine.getLogger();

        NamedNodeMap attributes = theNode.getAttributes();

        ArrayList nodeList = new ArrayList();
        // NamedNodeMap has no guaranteed order, so nodeList need not follow the order in which the
        // attributes appear in the document.
        for(int ii = 0; ii < attributes.getLength(); ii++){
            Node node = attributes.item(ii);

            if(isSpecificPropertiesNode(node)){
                logger.finest( " processSpecificProperties   nodeName=" + node.getNodeName()); //$NON-NLS-1$
                nodeList.add(node);
            }
        }
        // The SpecificAttributesRule is added even when no attribute matched; in that case it gets
        // an empty nodeList.
        String fileName = XmlUtils.getItemFromMap(attributes, "name");
        ((RuleBasedXmlParsingEngine) engine).addRule(new SpecificAttributesRule(new XmlNodeInfo(theNode), fileName, nodeList));
    }

    /**
     * Do nothing.
     * 
     * @see XmlNodeProcessor#postProcess(XmlParsingEngine, Node)
     */
    public int postProcess(XmlParsingEngine engine, Node theNode) {
        return CONTINUE_PROCESSING;
    }

    /**
     * @param parsingEngine
     * @param checkType
     * @return <code>true</code> if the requested check type is enabled for execution
     */
    protected boolean isCheckEnabled(XmlParsingEngine parsingEngine, String checkType) {
        //every check type is enabled
        return true;
    }

    /**
     * @param node
     * @return true if the node name has the form PREFIX_name, e.g. upper-case letters, an underscore and letters.
     */
    protected static boolean isSpecificPropertiesNode(Node node) {
        String nodeName = node.getNodeName();
        // matches requires the whole name to fit the pattern. "ABC_size" qualifies, while "ccsid",
        // "Abc_size", "ABC_" and "ABC_size2" do not. Only ASCII letters are accepted.
        return nodeName.matches("[A-Z]+_[A-Za-z]+");
    }
    
    
}
