package com.ibm.are.xml;

import com.ibm.are.common.GenericList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Override the attributes of some nodes as we encounter them during XML validation.
 * <p>
 * Providing some attribute override rules allow to only change some field data
 * on the fly.
 *
 */
public class AttributeOverrides {

	public static final String COPYRIGHT =
		  "Licensed Materials - Property of Acme Systems, 5770-SS1 "
		+ "Copyright Acme Systems 2010, 2010. All rights reserved. "
		+ "US Government Users Restricted Rights - Use, duplication or disclosure "
		+ "restricted by GSA ADP Schedule Contract with Acme Systems.";

    /**
     * List of override configuration rules.
     */
    private AttributeOverrideInfo[] overrideList;
    
	/**
	 * Constructor.
	 */
	public AttributeOverrides() {
		super();
		this.overrideList = null;
	}
	
	/**
	 * Add one entry into the list of rules.
	 * @param keyForList Key used to store the item in the plain string list.
	 * @param item Item to add.
	 */
	public void add(String keyForList, AttributeOverrideInfo item) {
		// The key is written into the item itself, and remove matches on it without regard to
		// case.
		item.itemName = keyForList;
		// Each add copies the current rules into a list and builds a new array from it, replacing
		// the old one.
		GenericList itemList = new GenericList(this.overrideList);
		itemList.add(item);
		this.overrideList = (AttributeOverrideInfo[]) itemList.toArray(
									new AttributeOverrideInfo[itemList.size()]);
	}

	/**
	 * Remove one entry of the list of override items using the name of the item.
	 * @param keyForList Key used to remove the item, it's a plain string.
	 */
	public void remove(String keyForList) {
		// With no rules ever added there is nothing to drop, and the field stays null.
		if (null == this.overrideList) { return; }
		GenericList itemList = new GenericList();
		for (int idx = 0; idx < this.overrideList.length; idx ++) {
			// Every entry whose name equals the key, ignoring case, is dropped, so a key shared by
			// several rules removes them all.
			if (false == (this.overrideList[idx].itemName
							.equalsIgnoreCase(keyForList))) 
			{
				// Keep that one.
				itemList.addLast(this.overrideList[idx]);
			}
		}
		// Removing the last rule leaves an empty array rather than null.
		this.overrideList = (AttributeOverrideInfo[]) itemList.toArray(
									new AttributeOverrideInfo[itemList.size()]);
	}

	/**
	 * Obtain a list containing all the override items that match the specified
	 * name of a node.
	 * @param name Name of the node to reteive info for.
	 * @return List of overrides that match the specified name.
	 */
	public ArrayList get(String name) {
		// Null, not an empty list, means no match, so callers must test for it.
		if (null == this.overrideList) { return null; }
		int nodeNameLen = name.length();
		ArrayList resultSet = null;
		for (int idx = 0; idx < this.overrideList.length; idx ++) {
			// Check the length, this is easy.
			if (this.overrideList[idx].nodeNameLength == nodeNameLen) {
				// Now check the name.
				if (true == (this.overrideList[idx].nodeName
										.equalsIgnoreCase(name))) 
				{
					// We have a match. Create the list if needed.
					if (null == resultSet) {
						// The capacity is the number of rules, capped at 16: 5 rules give 5, and
						// 40 rules give 16.
						resultSet = new ArrayList(( (this.overrideList.length < 16)
													? this.overrideList.length
													: 16));
					}
					resultSet.add(this.overrideList[idx]);
				}
			}
		}
		// Be sure to send a null value back if there is nothing to return.
		return resultSet;
	}
	
	/**
	 * Get the overrides as a list.
	 * @return List of overrides (worst case, it's an empty list).
	 */
	public List overrides() {
		if (null == this.overrideList) { return new ArrayList(); }
		// An empty array, as left by remove, also gets a fresh list. A non-empty array is returned
		// as a fixed-size view, so add or remove on it throws.
		if (0 == this.overrideList.length) { return new ArrayList(); }
		
		// We have something, turn it into a list.
		return Arrays.asList(this.overrideList);
	}
}
