/*
 * Holds one file's configuration values in a HashMap keyed by each Descriptor's name string, so a
 * descriptor's metadata never takes part in storing or finding a value. keys() hands back the
 * map's live key set of plain String names, while values() returns a fresh ArrayList copy. The
 * file name is kept only so getFileName can report it.
 */
package com.ibm.are.plugin.support;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class KeyValueConfigData extends FileContents {
	public static final String COPYRIGHT =
		"Licensed Materials - Property of Example Vendor, 5722-SS1, 5761-SS1 " +
		"Copyright Example Vendor 2008, 2011. All rights reserved. " +
		"US Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
		"GSA ADP Schedule Contract with Example Vendor.";
	
	private String fileName;
	
	protected HashMap contents;

	public KeyValueConfigData(String fileName) {
		this.fileName = fileName;
		contents = new HashMap();
	}
	
	public Descriptor newDescriptor(String name) {
		return new Descriptor(name);
	}

	public Descriptor newDescriptor(String name, Object metaData) {
		return new Descriptor(name, metaData);
	}

	public boolean keyExists(Descriptor key) {
		// Lookup uses only getName(), so descriptors with equal names but different metadata share
		// one entry and the later put replaces the earlier value.
		return (contents.containsKey(key.getName()));
	}

	public Object putValue(Descriptor key, Object value) {
		return (contents.put(key.getName(), value));
	}

	public Object getValue(Descriptor key) {
		return (contents.get(key.getName()));
	}

	public Set keys() {
		return contents.keySet();
	}

	public List values() {
		return new ArrayList(contents.values());
	}

    public int size() {
		return contents.size();
	}

	public String getFileName() {
		return fileName;
	}
}
