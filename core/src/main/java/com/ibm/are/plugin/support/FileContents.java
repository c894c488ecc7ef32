package com.ibm.are.plugin.support;

import java.util.List;
import java.util.Set;

/**
 * An instance of this class is used to load the configuration of and write out the configuration 
 * from plugins. Implementations can use various ways to collect and store the information from the configuration,
 * depending on the internal needs of the each plugin. This abstract class acts as a common abstract 
 * facade over the various implementations.
 * 
 * <p>
 * Most configuration files will use keys that are simple strings. More complex configuration files, however, will
 * need to collect values that a simple per-key string cannot identify. For example, consider below configuration file,
 * which collects key/value configuration parameters that might be gathered from a simple HTTP configuration file.
 * <blockquote><pre>
 *	key1 value1<br>
 *	key2 value2<br>
 *	key3 value3<br>
 *	&lt;sectionA&gt;<br>
 *	    sectionKey1 sectionValue1<br>
 *	    sectionKey2 sectionValue2<br>
 *	&lt;/sectionA&gt;<br>
 *	&lt;sectionB&gt;<br>
 *	    sectionKey1 sectionValue1<br>
 * &lt;/sectionB&gt;<br>
 *</pre></blockquote>
 * 
 * <p>
 * An example of complex processing would be how the {@link HttpConfigParser} processes this configuration file.
 * The configuration is naturally hierarchical with the key/value pairs inside the <code>sectionA</code> and
 * <code>sectionB</code> elements being inherently scoped to those elements. To manage this, the {@link HttpConfigParser}
 * prefixes each of the keys under each of the sections with the scope of that section, giving the following
 * Descriptor names:
 * <blockquote><pre>
 * 		[sectionA]:::sectionKey1
 * 		[sectionA]:::sectionKey2
 * 		[sectionB]:::sectionKey1
 *</pre></blockquote>
 *
 * In the case of key/value pairs that are not nested, the {@link HttpConfigParser} instance simply
 * uses the key name as the Descriptor name
 */
public abstract class FileContents {
	/**
	 * Lookups depend on how an implementation keys its entries. KeyValueConfigData keys only by
	 * descriptor name, so it ignores metadata, and its keys() holds Strings. Other implementations
	 * may hold Descriptor objects, which is why ScopeBasedConfigParser.logResultSet accepts both.
	 * getValue returns null both for an absent key and for a stored null, so use keyExists to tell
	 * them apart. putValue replaces an existing entry and returns the old value. The parsers in
	 * this package always store StringList values, even for a single occurrence.
	 * PropertyFileConfigParser.writeConfiguration accepts plain values too and writes them through
	 * toString. getFileName is null when no file backs the contents.
	 */
	public static final String COPYRIGHT =
		"Licensed Materials - Property of Example Vendor, 5722-SS1, 5761-SS1 " +
		"Copyright Example Vendor 2008, 2011. All rights reserved. " +
		"US Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
		"GSA ADP Schedule Contract with Example Vendor.";
	
	/**
	 * Factory method that creates a new <code>Descriptor</code> instance with a specific type that 
	 * depends on the concrete implementation
	 * 
	 * @param name The simple name of the key
	 * 
	 * @return A concrete instance of <code>Descriptor</code>
	 */
	public abstract Descriptor newDescriptor(String name);
	
	/**
	 * Factory method that creates a new <code>Descriptor</code> instance with a specific type that 
	 * depends on the concrete implementation
	 * 
	 * @param name The simple key name
	 * @param metaData Arbitrary object (can be null) that provides additional context for retrieving a 
	 * 				   value from the <code>FileContents</code> instance
	 * 
	 * @return A concrete instance of <code>Descriptor</code>
	 */
	public abstract Descriptor newDescriptor(String name, Object metaData);
	
	/**
	 *
	 * @return <code>true</code> if the descriptor exists in the collection, <code>false</code> if not
	 */
	public abstract boolean keyExists(Descriptor key);
	
	/**
	 * Add a <code>key</code>,<code>value</code> pair to the collection
	 * 
	 * @param key Descriptor wrapping the simple string key and an optional <code>Object</code> which 
	 *            represents any meta data required by the concrete <code>FileContents</code> implementation
	 * @param value Object containing the value
	 * 
	 * @return Object for the previous object of the same key
	 *         null, if there is no association before
	 */
	public abstract Object putValue(Descriptor key, Object value);
	
	/**
	 * Retrieve the value corresponding to this <code>Descriptor</code> from the collection
	 * 
	 * @param key Descriptor wrapping the simple string key and an optional <code>Object</code> which 
	 *            represents any meta data required by the concrete <code>FileContents</code> implementation
	 * @return Object for the retrieved value
	 *         null, if there is no association before
	 */
	public abstract Object getValue(Descriptor key);
	
	/**
	 * @return <code>Set</code> of keys
	 */
	public abstract Set keys();
	
	/**
	 * @return <code>List</code> of values
	 */
	public abstract List values();
	
	/**
	 * @return int for the number of key/value pairs contained in the collection
	 */
	public abstract int size();
	
	/**
	 * @return String for the file name, note if the FileContents is not attached to any file, 
	 * the value is null
	 */
	public abstract String getFileName();
}
