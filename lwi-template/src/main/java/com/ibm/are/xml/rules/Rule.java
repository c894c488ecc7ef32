package com.ibm.are.xml.rules;

import com.ibm.are.autofix.FixAction;
import com.ibm.are.common.Utils;
import com.ibm.are.plugin.Plugin;
import com.ibm.are.report.ProblemContext;
import com.ibm.are.xml.check.Check;
import com.ibm.are.xml.check.Factory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * A rule is a high-level check for something that cannot be performed by an
 * atomic check. For example, check that a program is at the current release.
 * Something like this typically requires invoking multiple atomic checks.
 */
abstract public class Rule {
    
    public static final String COPYRIGHT = 
    	"Licensed Materials - Property of Sample Vendor, " +
        "5722-SS1, 5761-SS1 " +
        "Copyright Sample Vendor 2008, 2011. All rights reserved. " +
        "US Government Users Restricted Rights - " +
        "Use, duplication or disclosure restricted by GSA ADP Schedule " +
        "Contract with Sample Vendor.";    
    
    /**
     * Defined keys for use in the rule info map
     */
    public static final String MAP_ITEM_CHECK_OBJECT = "checkObject";
    public static final String MAP_ITEM_CHECK_CLASS = "checkClass";
    public static final String MAP_ITEM_CHECK_TYPE = "checkType";
    public static final String MAP_ITEM_MATCH_CASE = "matchCase";
    public static final String MAP_ITEM_EXPECTED_VALUE = "expectedValue";
    
    public static final String MAP_ITEM_ERROR_LEVEL = "errorLevel";
    
    protected XmlNodeInfo nodeInfo = null;

   /**
    * Constructor for child classes.
    * 
    * @param nodeInfo node info for this rule; a null value is replaced by a
    *        NullNodeInfo
    */
    protected Rule (XmlNodeInfo nodeInfo)
    {
        // Keeps nodeInfo non-null for the object's whole life, so report() and subclasses can call
        // nodeInfo.getErrorLevel() without their own null check.
        if (null == nodeInfo)
        {
            //Construct our own node info if none was provided
            this.nodeInfo = new NullNodeInfo();
        }
        else
        {
            this.nodeInfo = nodeInfo;
        }
    }

    /**
     * Reports a problem at this rule's error level.
     * 
     * @return The context of the reported problem
     */
    public ProblemContext report(Plugin plugin, String problemText) {
    	ProblemContext pctx = null;
    	pctx = plugin.getReporter().report(problemText, nodeInfo.getErrorLevel());
    	return pctx;
    } 
    
	/**
	 * A null input yields an empty string. Otherwise the text is form-encoded as UTF-8, so "a b&c"
	 * becomes "a+b%26c". Every Java platform must support UTF-8, so the catch branch is not
	 * expected to run.
	 */
	private static String addESC(String strData){		
		if(strData == null)return "";
		String strEsc ="";
		try{
			strEsc = URLEncoder.encode(strData, "UTF-8");
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}
		return strEsc;
	}

    public ProblemContext report(Plugin plugin, String problemText, FixAction fix) {
    	ProblemContext pctx = null;
    	// Only an error level of "error", in any letter case, passes the fix action on to the
    	// reporter; any other level goes through the two-argument overload and the fix is not
    	// attached.
    	if(nodeInfo.getErrorLevel().equalsIgnoreCase("error"))pctx=plugin.getReporter().report(problemText, nodeInfo.getErrorLevel(), fix);
    	else {
    		pctx = report(plugin, problemText);
    	}
    	return pctx;
    } 
    /**
     * @return The node info for this rule
     */
    public XmlNodeInfo getNodeInfo() {
    	return nodeInfo;
    }

    abstract public boolean run(Plugin plugin);
       

    /**
     * Simple helper method to handle required items in the rule info map. Use
     * this method to retrieve the item from the rule into map.
     * 
     * @param ruleInfo
     * @param key
     * @return The item for the key
     * @throws RuleApiException if no value is found for the key
     */
    static protected Object getRequiredItem(Map ruleInfo, String key)
    {
	// A key mapped to null is treated the same as a key that is absent.
	Object item = ruleInfo.get(key);

	if (null == item)
	{
	    throw new RuleApiException(
		    "Required item not found in the rule info map.  No value found for key " + key);
	}

	return item;
    }

    /**
     * Construct a check instance from the rule info map.
     * 
     * A check object stored in the map is used as is; otherwise the check is
     * built from the individual map entries that describe it.
     * 
     * @param ruleInfo
     * @return The check described by the map
     * @throws RuleApiException if the expected value is missing
     */
    static protected Check buildCheckFromMapApiInterface(Map ruleInfo)
    {
	Check check = null;

	// Look for a prebuilt check object first
	Object checkObj = ruleInfo.get(MAP_ITEM_CHECK_OBJECT);
	// A prebuilt check object takes precedence, and all other map entries are then ignored. No
	// expected value is required in that case.
	if (null == checkObj)
	{
	    // Ok, no check object was found. We'll need to build the Check from
	    // the individual parts.
	    // Get the bigger parts first
	    String checkClass = (null == ruleInfo.get(MAP_ITEM_CHECK_CLASS) ? 
		    "string"
		    : (String) ruleInfo.get(MAP_ITEM_CHECK_CLASS));

	    Boolean matchCase = (null == ruleInfo.get(MAP_ITEM_MATCH_CASE) ? null
		    : Boolean.valueOf(Utils.parseBoolean((String) ruleInfo
			    .get(MAP_ITEM_MATCH_CASE))));

	    String checkType = (null == (String) ruleInfo.get(MAP_ITEM_CHECK_TYPE) ? 
		    "equals"
		    : (String) ruleInfo.get(MAP_ITEM_CHECK_TYPE));
	    
	    // The expected value is the only required part, so a map without it throws before Factory
	    // is called.
	    String expectedValue = (String) Rule.getRequiredItem(ruleInfo,
		    MAP_ITEM_EXPECTED_VALUE);

	    check = Factory.newCheck(checkClass, checkType,
		    expectedValue, matchCase);
	}
	else
	{
	    // This throws ClassCastException if the stored object is not a Check.
	    check = (Check) checkObj;
	}

	return check;
    }
}
