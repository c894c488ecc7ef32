package com.ibm.are.xml.xnp;

import com.ibm.are.common.XmlUtils;
import com.ibm.are.xml.Reference;
import com.ibm.are.xml.XmlParsingEngine;
import com.ibm.are.xml.rules.AndRule;
import com.ibm.are.xml.rules.OrRule;
import com.ibm.are.xml.rules.Rule;
import com.ibm.are.xml.rules.RuleGroup;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.are.xml.rules.XmlRuleParsingEngine;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;

import org.w3c.dom.Node;

//======================================================================
// This class is responsible for processing XML "and" and "or" nodes.
// These nodes specify a group of rules that need to be applied. They
// are slightly different from "check" nodes, which specify a simple
// reference to be evaluated (and usually the reference has previously
// been defined in a "defineReference" statement).
//======================================================================

/**
 * This class is responsible for processing XML "and" node and "or" elements.  
 * These elements specify a group of rules that need to be applied. They
 * are slightly different from "check" elements, which specify a simple
 * reference to be evaluated (and usually the reference has previously
 * been defined in a "defineReference" statement).
 */
public class RuleGroupNodeProcessor implements XmlNodeProcessor
{
	// Contains copyright statement
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5770-SS1 Copyright Example Corp. 2011, 2011. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * Nothing to be registered with the parsing engine.
	 */
	public void registerRequirements(XmlParsingEngine theEngine) 
	{
        return;
    }
    
    /**
     * There is no pre-processing for rule group nodes.
     */
    public int preProcess(XmlParsingEngine theEngine, Node theNode) 
    {
        return CONTINUE_PROCESSING;
    }
    
	/** 
     * Process "and" and "or" child nodes.  Sub-rules appearing in those nodes
     * are processed by the XmlRuleParsingEngine first.  The sub-rules are then removed from
     * the engine and added to the current rule group (i.e. the AND or OR rule that
     * is being processed).  The AND or OR rule is then added to the XmlRuleParsingEngine.
     */
    public int process(XmlParsingEngine theEngine, Node theNode)
    {   
        // Only applies to and/or nodes
        String name = theNode.getNodeName();

        // Matching is case-insensitive. Under a non-rule engine these nodes return
        // CONTINUE_PROCESSING, and their children are handled normally.
        if (name.equalsIgnoreCase("and") 
        ||  name.equalsIgnoreCase("or") )
        {
            // We cannot process this kind of node when a different type of parsing engine is in use.

            if (theEngine instanceof XmlRuleParsingEngine)
            {
            	XmlRuleParsingEngine ruleEngine = (XmlRuleParsingEngine) theEngine;
                Logger log = ruleEngine.getLogger();
                
                // Without a description attribute this defaults to, for example, "Performing OR
                // group check". Upper-casing with Locale.US keeps that text independent of the
                // default locale.
                String description = 
                    XmlUtils.getItemFromNode(theNode, 
                        "description",
                        "Performing " + name.toUpperCase(Locale.US) + " group check");
                        
                // Decode the group description in case it contains references
                
                description = Reference.decodeAnywhere(theEngine, description);                        

                // Construct the rule group!
                
                log.fine("Begin <" + name + "> rule with description=" + description);
            
            	RuleGroup logicRule;
            	XmlNodeInfo nodeInfo = new XmlNodeInfo(theNode);
            	
            	// Create an AND or OR rule object
            	
            	if (name.equalsIgnoreCase("and"))
            	{
            		logicRule = new AndRule(nodeInfo, description);
            	}
            	else
            	{
            		// Only OR groups take a problemText, which is decoded at parse time like the
            		// description.
            		logicRule = new OrRule(nodeInfo, 
            		                       description,
                    		               Reference.decodeAnywhere(
                    		                   ruleEngine, 
                    		                   XmlUtils.getItemFromNode(
                    		                           theNode, 
                    		                           "problemText")));
            	}
            	            	            	 
            	// This must be read before the children are processed. Example: with 3 rules
            	// already held and 2 added by the children, startIndex is 3 and endIndex is 5, so
            	// the slice covers positions 3 and 4.
            	int startIndex = ruleEngine.numberOfRules();

            	// Process the child nodes, which will recursively add the contents of this
            	// group to the current list of rules in the parsing engine.

            	ruleEngine.processXmlNodes(theNode.getChildNodes());
            	
            	// A nested and/or child has already folded its own rules into one group rule by
            	// the time it returns, so it counts as a single rule here.
            	int endIndex = ruleEngine.numberOfRules();
            	
            	// slice out all of the rules that were just added and put them in the 
            	// logic rule
            	
            	List slicedRules = ruleEngine.sliceRules(startIndex, endIndex);
    
            	ruleEngine.getLogger().fine("Sliced " + slicedRules.size() + 
                                            " rules from parsing engine - adding them to rule group");
            	
            	// Sub-rules are added to the group in document order.
            	Iterator myIter = slicedRules.listIterator();
            	while (myIter.hasNext())
            	{
            		Rule thisRule = (Rule) myIter.next();
            		logicRule.addRule(thisRule);
            	}
            	
            	// Add the AND/OR rule to the parsing engine - so that prior/subsequent rules
            	// processing includes this rule group
            	
            	ruleEngine.addRule(logicRule);
            	
                // The children were processed above, so STOP_PROCESSING below keeps the engine
                // from processing them a second time.
                log.fine("End <" + name + "> rule with description=" + description);

            	
            	// No further processing necessary
            	return STOP_PROCESSING; 
            }
        }

        return CONTINUE_PROCESSING;
    }
    
    /**
     * There is no post-processing for rule group nodes.
     */
    public int postProcess(XmlParsingEngine theEngine, Node theNode) {
        return CONTINUE_PROCESSING;
    }

}
