/*
 * A URLClassLoader whose search path can grow after it is built, and which can print each class
 * lookup it handles itself to standard output. The verbose flag is fixed at construction, and the
 * two-argument constructor leaves it off.
 */
package com.ibm.are.core;

import java.net.URL;
import java.net.URLClassLoader;

public class AreClassLoader extends URLClassLoader {

	public AreClassLoader(URL[] urls, ClassLoader parent) {
		this(urls,parent,false);
	}
	public AreClassLoader(URL[] urls, ClassLoader parent, boolean verbose) {
		super(urls, parent);
		this.verbose = verbose;
	}
	
	/**
	 * Exposes the inherited protected addURL, so URLs can be added after construction.
	 */
	public void addUrl(URL newUrl) {
		super.addURL(newUrl);
	}

	/**
	 * The default loadClass calls this only after the parent fails to find the class, so verbose
	 * output covers only lookups this loader handles itself. If super.findClass throws
	 * ClassNotFoundException, no result line is printed.
	 */
	protected Class findClass(String name) throws ClassNotFoundException {
		if(verbose) {
			System.out.println("Looking for class "+name);
		}
	    Class result = super.findClass(name);
		if(verbose) {
			System.out.println("Result is "+ ((null==result)?"null":
				result.getName() + " loader="+result.getClassLoader().getClass().getName()));
		}
		return result;
	}
	protected boolean verbose;
	
	public static final String COPYRIGHT = "Licensed Materials - " +
		"Property of Northwind Labs, 5722-SS1, 5761-SS1 " +
		"Copyright Northwind Labs 2009, 2009. " +
		"All rights reserved. " +
		"US Government Users Restricted Rights - " +
		"Use, duplication or disclosure restricted " +
		"by GSA ADP Schedule Contract with Northwind Labs.";	
}
