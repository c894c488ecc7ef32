package com.ibm.are.xml;

import com.ibm.are.xml.check.Check;
import com.ibm.are.xml.check.Factory;

/**
 * AttributeOverrideInfo is a container class to store attribute override rules
 * that tell what attributes to change and when to change them.
 * <p>
 * This is a minimalist kind of class. Other classes of this package use
 * direct field access. We need the fastest possible
 * processing to decide whether or not an attribute is applicable to a node and
 * this is what this class is for.
 *
 */
public class AttributeOverrideInfo {

	public static final String COPYRIGHT =
		  "Licensed Materials - Property of Acme Systems, 5770-SS1 "
		+ "Copyright Acme Systems 2010, 2010. All rights reserved. "
		+ "US Government Users Restricted Rights - Use, duplication or disclosure "
		+ "restricted by GSA ADP Schedule Contract with Acme Systems.";

	/**
	 * Name of this override.
	 * <p>
	 * Name is set when the rule is added to an AttributeOverrides object.
	 */
	protected String itemName;
	/**
	 * Name of the node that has the attribute.
	 */
	protected String nodeName;
	/**
	 * Name of the attribute that we want to override.
	 */
	protected String attrName;
	/**
	 * Original value of the attribute, as found on the node.
	 */
	protected String originalValue;
	/**
	 * New value to override the attribute, as specified by user.
	 */
	protected String newValue;
	/**
	 * Check to apply on the original value of the attribute.
	 */
	protected Check theCheck;
	/**
	 * Length of node name.
	 * <p>
	 * This is useful to compare with the length of a node name to
	 * discriminate what rules are worth investigating.
	 */
	protected int nodeNameLength;

	/**
	 * Constructor.
	 */
	public AttributeOverrideInfo() {
		// Delegating with a null node name leaves nodeNameLength at -1, which no real name length
		// can equal, so get never returns this rule.
		this(null, null, null, null);
	}
	
	/**
	 * Constructor.
	 * @param origNodeName Name of node that has the attribute that will be overriden.
	 * @param origAttrName Name of attribute to override.
	 * @param origValue Original value of the attribute, as found on the node.
	 * @param newValue New value to use in place of the original value.
	 */
	public AttributeOverrideInfo(
		String origNodeName, String origAttrName, String origValue, String newValue)
	{
		this.nodeName      = origNodeName;
		this.attrName      = origAttrName;
		this.originalValue = origValue;
		this.newValue      = newValue;
		// Without a node name, the length never matches any node.
		this.nodeNameLength = (null == origNodeName) ? -1 : origNodeName.length();
		// The check stays null until setCheckAttributes runs, and isApplicable and toString both
		// need it set.
		this.theCheck      = null;
		// AttributeOverrides.add fills in the name when the rule is stored.
		this.itemName      = null;
	}

	/**
	 * @return Return Name used to store the override item in a list. It's a 
	 *         plain string.
	 */
	public String getOverrideName() {
		return this.itemName;
	}

	/**
	 * @return Name of the node that we want to override.
	 */
	public String getNodeName() {
		return this.nodeName;
	}
	
	/**
	 * @return Name of the attribute that we want to override.
	 */
	public String getAttributeName() {
		return this.attrName;
	}
	
	/**
	 * @return Original value of the attribute that we want to override.
	 */
	public String getOriginalValue() {
		return this.originalValue;
	}
	
	/**
	 * @return New value of the attribute that we want to inject into the DOM.
	 */
	public String getNewValue() {
		return this.newValue;
	}
	
	/**
	 * Create the check used to compare the original value.
	 * @param dataType Data type of the values to compare.
	 * @param compareModeStr Compare mode (type of check).
	 * @param isMatchCaseStr Whether or not to match case during compare, "true"
	 *                       or "false".
	 */
	public void setCheckAttributes(String dataType,
										 String compareModeStr,
										 String isMatchCaseStr)
	{
		// A rule with no original value gets the "alwaysTrue" string check, so the data type,
		// compare mode and case arguments are ignored.
		if (null == this.originalValue) {
			this.theCheck = Factory.stringCheck(
				"alwaysTrue", "", false);
		} else {
			// Boolean.valueOf gives true only for "true" in any case, so "TRUE" turns case
			// matching on, while "yes", "1" or null turn it off.
			this.theCheck
				= Factory.newCheck(
					dataType,
					compareModeStr,
					this.originalValue,
					Boolean.valueOf(isMatchCaseStr));
		} 
	}

	/**
	 * Use the internal comparison rule to answer whether or not a piece
	 * of runtime data is valid for the rules we have been passed.
	 * @param actualValue Value that will be checked against expected values.
	 * @return True if we can apply the rules, else false.
	 */
	public boolean isApplicable(Object actualValue) {
		// Let the check figure out whether that's true.
		return this.theCheck.apply(actualValue);
	}
	
	/**
	 * @return A one-line string of all fields.
	 */
	public String toString() {
		// 128 is only the starting capacity; the buffer grows for longer values.
		StringBuffer sb = new StringBuffer(128);
		sb.append("itemName="  ); sb.append(this.itemName);  sb.append(" : ");
		sb.append("nodeName="  ); sb.append(this.nodeName);  sb.append(" : ");
		sb.append("attrName="  ); sb.append(this.attrName);  sb.append(" : ");
		sb.append("origValue="); sb.append(this.originalValue); sb.append(" : ");
		sb.append("newValue="  ); sb.append(this.newValue);  sb.append(" : ");
		// The check is shown by its class name, so setCheckAttributes must have run first.
		sb.append("checkType=");  sb.append(this.theCheck.getClass().getName());
		return sb.toString();
	}
	
	/**
	 * @return Length of the name of the node that owns this attribute.
	 */
	protected int getNodeNameLength() {
		// This is -1 when the rule has no node name.
		return this.nodeNameLength;
	}
	
}
