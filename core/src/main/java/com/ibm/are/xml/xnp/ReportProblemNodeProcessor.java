package com.ibm.are.xml.xnp;

import com.ibm.are.common.StringList;
import com.ibm.are.common.XmlUtils;
import com.ibm.are.xml.Reference;
import com.ibm.are.xml.XmlFormatException;
import com.ibm.are.xml.XmlParsingEngine;
import com.ibm.are.xml.rules.ReportRule;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.are.xml.rules.XmlRuleParsingEngine;
import com.ibm.are.xml.rules.text.StepDetailRule;
import com.ibm.are.xml.rules.text.StepRule;
import com.ibm.are.xml.rules.text.SubStepDetail;
import com.ibm.are.xml.rules.text.SubStepRule;

import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

//======================================================================
// This class is responsible for processing XML "reportProblem" and
// "reportStatus" nodes.   They are very similar, the main difference being
// that reportProblem nodes produce ReportRules and reportStatus nodes produce
// step / sub-step status text rules. These rules
// are added to the current set of rules being built by the parsing engine.
//======================================================================

/**
 * This class is responsible for processing XML "reportProblem" and "reportStatus" 
 * elements.  They are very similar, the main difference being that reportProblem 
 * nodes produce ReportRules and reportStatus nodes produce
 * step / sub-step status text rules. These rules
 * are added to the current set of rules being built by the rule parsing engine.
 */
public class ReportProblemNodeProcessor implements XmlNodeProcessor
{
	// Contains copyright statement
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5722-SS1, 5761-SS1 Copyright Example Corp. 2008, 2011. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * Nothing to be registered with the parsing engine.
	 */
	public void registerRequirements(XmlParsingEngine theEngine) 
	{
        return;
    }
    
    /**
     * There is no pre-processing for reportProblem or reportStatus nodes.
     */
    public int preProcess(XmlParsingEngine theEngine, Node theNode) 
    {
        return CONTINUE_PROCESSING;
    }
    
	/** 
     * Process reportProblem and reportStatus child nodes.  For reportProblem
     * nodes,  the Report rule built is added to the current list of rules built 
     * so far by the calling rule parsing engine.
     */
    public int process(XmlParsingEngine theEngine, Node theNode)
    {
        // Only applies to reportProblem and reportStatus nodes
        String name = theNode.getNodeName();
        
        // Both branches apply only under an XmlRuleParsingEngine. With any other engine these
        // nodes fall through to CONTINUE_PROCESSING.
        if (name.equalsIgnoreCase("reportProblem")  &&
    	   (theEngine instanceof XmlRuleParsingEngine))
    	   
    	{
    	    XmlRuleParsingEngine rulePlugin = (XmlRuleParsingEngine) theEngine;
    	    NamedNodeMap theMap = theNode.getAttributes();
    	    String text = XmlUtils.getItemFromMap(theMap, "text");
    	    // errorLevel defaults to "error" when the attribute is absent.
    	    String errorLevel = 
                XmlUtils.getItemFromMap(theMap, "errorLevel", "error");
                    
            theEngine.getLogger().fine(
                    "    Found reportProblem node - errorLevel=" + errorLevel + " : text=" + text);

            // If we have text to be decoded, do it right away
            
            if (text != null)
            {
                // Analyze the string to see if it contains a reference to be decoded
                text = Reference.decodeAnywhere(theEngine, text);
                theEngine.getLogger().fine("    Decoded text - now it is: " + text);                
            }
            
            // See if we have any detail children in the <reportProblem> node
            Element[] detailNodes = XmlUtils.findAllChildElements(theNode, "details");
            // Stays null rather than empty when there are no <details> children, and is passed to
            // ReportRule that way.
            StringList detailList = null;
            
            theEngine.getLogger().finer(
                "    reportProblem node has " + detailNodes.length + " <details> child nodes");
 
            if (detailNodes.length > 0)
            {
                detailList = new StringList();
                
                for (int i = 0; i < detailNodes.length; i++)
                {
                    // Every <details> child must carry a text attribute.
                    String detailText = 
                        XmlUtils.getRequiredAttribute(detailNodes[i], "text");
                                                
                    // Replace any decodable references in the text with their current value
                    detailText = Reference.decodeAnywhere(theEngine, detailText);
                    // Details keep document order. Decoding happens now, so the rule holds the
                    // reference values that are current at parse time.
                    detailList.addLast(detailText);
                }
            }
            
         	// When the text attribute is absent, the text is passed on as null.
         	rulePlugin.addRule(new ReportRule(new XmlNodeInfo(theNode, errorLevel), text, detailList));
         	
         	// Nothing more to do with this node
            return STOP_PROCESSING;
    	}
        
        // Process "reportStatus" nodes
    	else if (name.equalsIgnoreCase("reportStatus")  &&
 	       (theEngine instanceof XmlRuleParsingEngine)) 	       
 	    	{
            XmlRuleParsingEngine rulePlugin = (XmlRuleParsingEngine) theEngine;
            
        	String text = XmlUtils.getItemFromNode(theNode, "text"); 
        	// Lowercased with Locale.US so that, for example, "SubStepDetail" matches
        	// "substepdetail" whatever the default locale is.
        	String depth = XmlUtils.getRequiredAttribute(theNode, "depth").toLowerCase(Locale.US);
        	
            theEngine.getLogger().fine(
                "    Found reportStatus node - depth=" + depth + " : text=" + text);

            // If we have text to be decoded, do it right away
            
            if (text != null)
            {
                // Analyze the string to see if it contains a reference to be decoded
                text = Reference.decodeAnywhere(theEngine, text);
                theEngine.getLogger().fine("    Decoded text - now it is: " + text);                
            }
            
        	if (depth.equals("step"))
        	{
        	    rulePlugin.addRule(new StepRule(text));
        	}
        	else if (depth.equals("stepdetail"))
            {
                rulePlugin.addRule(new StepDetailRule(text));
            }
        	else if (depth.equals("substep"))
            {
                rulePlugin.addRule(new SubStepRule(text));
            }
        	else if (depth.equals("substepdetail"))
            {
                rulePlugin.addRule(new SubStepDetail(text));
            }
        	else
        	{
        	    // Any other depth is rejected and no rule is added.
        	    throw new XmlFormatException("Unsupported status reporting depth: " + depth);
        	}
         	
         	// Nothing more to do with this node
            return STOP_PROCESSING;
    	}
        
    	return CONTINUE_PROCESSING;
    }
    
    /**
     * There is no post-processing for reportProblem or reportStatus nodes.
     */
    public int postProcess(XmlParsingEngine theEngine, Node theNode) {
        return CONTINUE_PROCESSING;
    }

}
