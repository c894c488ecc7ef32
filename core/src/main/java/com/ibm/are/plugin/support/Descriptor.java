package com.ibm.are.plugin.support;

/**
 * Each Descriptor instance defines two attributes:
 * <ul>
 * <li>
 * <i>keyName</i>: the intended string key, and 
 * </li><li>
 *	<i>metaData</i>: any arbitrary object (can be null) that provides additional information necessary for retrieving 
 *	a value from the corresponding <code>FileContents</code> instance
 * </li></ul>
 * 
 * Each plugin defines the keys and meta data needed to collect information through the configuration 
 * parsers and record the information in the <code>FileContents</code> instances appropriately. With this 
 * information, each subclass of <code>ScopeBasedConfigParser</code> simply needs to locate a pair of keys 
 * and values, then construct a <code>Descriptor</code> object from the key and supplementary data, and then 
 * call {@link FileContents#putValue(com.ibm.are.plugin.support.Descriptor, java.lang.Object)} to retain the value.
 *
 */
public class Descriptor {
	public static final String COPYRIGHT =
		"Licensed Materials - Property of Example Vendor, 5722-SS1, 5761-SS1 " +
		"Copyright Example Vendor 2008, 2011. All rights reserved. " +
		"US Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
		"GSA ADP Schedule Contract with Example Vendor.";


	/**
	 * Must not be null, because hashCode and equals call methods on it.
	 */
	protected String keyName;

	protected Object metaData;
	

	/**
	 * Constructor
	 *
	 * @param name Name of the intended key
	 */

	public Descriptor(String name) {
		this(name, null);
	}
	
	/**
	 * Constructor
	 * 
	 * @param name Name of the intended key
	 * @param metaData  The additional data necessary for retrieving the intended value from the collection
	 */

	public Descriptor(String name, Object metaData) {
		this.keyName = name;
		this.metaData = metaData;
	}
	
	public String getName() {
		return keyName;
	}

	public String getDescription() {
		return keyName;
	}
	
	public String getContextDescription() {
		return null;
	}
	
	public Object getMetaData() {
		return metaData;
	}

	public String toString() {
		return getName();
	}

	/**
	 * Metadata adds the hash of its toString text. Metadata values that are equal should also give
	 * equal toString text, so that equal descriptors hash alike.
	 */
	public int hashCode() {
		int myHashCode= keyName.hashCode();
		if (metaData != null) 
			myHashCode += metaData.toString().hashCode();
		
		return myHashCode;
	}

	public boolean equals(Object o) {
		// A plain String is equal when it matches the name, and the metadata is ignored for this
		// comparison.
		if (o instanceof String) {
			return ((String)o).equals(getName());
		}

		if (o instanceof Descriptor) {
			Descriptor otherOne = (Descriptor)o;
			if (false == keyName.equals(otherOne.keyName)) {
				return false;
			}
			
			// Metadata matches only when both sides are null, or when both are non-null and equal.
			if (null == metaData && null == otherOne.metaData) {
				return true;
			}
			
			if (metaData != null && otherOne.metaData != null) {
				return metaData.equals(otherOne.metaData);
			}
			
			return false;
		}

		// Here o is not a Descriptor, so this identity check is false.
		return super.equals(o);
	}
}
