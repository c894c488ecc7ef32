package com.ibm.are.core;

import java.net.URL;
import java.util.Collection;

/**
 * Constrained element manager for user-created objects (e.g. in scripts).  To make life easier on the users,
 * this class constrains the access to certain methods on ElementManager.  The purpose is to limit access to
 * ElementManager objects from expected user code.
 */
public class UserElementManager extends ElementManager {

    /** Standard Copyright Statement */
    public static final String COPYRIGHT = "Licensed Materials - Property of Acme Software, 5770-SS1 Copyright Acme Software 2010, 2010. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Software.";
    
    /** 
     * Adds the passed jar file
     * @param jarName
     */
    public synchronized void addJar(URL jarName) {
    	// These three overrides only add synchronization on this instance before delegating.
    	// Inherited methods not overridden here gain no lock from this class.
    	super.addJar(jarName);
    }
    
    /**
     * Adds all of the passed jar files
     * @param jarsToAdd
     */
    public synchronized void addJars(Collection jarsToAdd) {
    	super.addJars(jarsToAdd);
    }
    
    /**
     * Discovers new objects and adds them to our list
     */
    public synchronized void discover() {
    	super.discover();
    }
}
