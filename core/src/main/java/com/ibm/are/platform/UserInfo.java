package com.ibm.are.platform;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Represents information about a user as seen by the system.
 */
public class UserInfo
{

    public final static String COPYRIGHT = "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 Copyright IBM Corp. 2009, 2010. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    /**
     * User name.
     */
    private String name;

    /**
     * User information.
     */
    private HashMap attributes;


    /**
     * Constructs an instance of UserInfo.
     * @param name A username as provided by the platform.
     */
    public UserInfo(String name)
    {
        this.name = name;
        this.attributes = new HashMap(8);
    }


    /**
     * Constructs a copy of a UserInfo.
     * @param objToCopy User information.
     */
    public UserInfo(UserInfo objToCopy)
    {
        this.name = objToCopy.name;
        // Every entry is copied into a new map, so later setAttribute calls on either object do
        // not affect the other. Platform.currentUser relies on this.
        this.attributes = new HashMap(objToCopy.attributes.size());

        // copy the hashmap contents

        Iterator myIter = objToCopy.attributes.keySet().iterator();

        while(myIter.hasNext())
        {
            // Only setAttribute fills the private map, and it takes Strings, so these casts always
            // succeed.
            String oneKey = (String)myIter.next();
            String oneValue = (String)objToCopy.attributes.get(oneKey);
            this.attributes.put(oneKey, oneValue);
        }
    }


    /**
     * Constructs an instance of UserInfo with an empty name.
     */
    protected UserInfo()
    {
        // The name starts empty; subclasses can set it later with setName.
        this("");
    }

    /**
     * Gets the name of the UserInfo.
     *
     * @return the name of the current UserInfo Object.
     */
    public String getName()
    {
        return name;
    }


    /**
     * Establishes the name of the UserInfo.
     *
     * @param newName is the name of the new user as detected by the system.
     */
    protected void setName(String newName)
    {
        this.name = newName;
    }


    /**
     * Gets the value of the named attribute.
     *
     * @param name The name of the attribute to get.
     * @return the value of the attribute.
     */
    public String getAttribute(String name)
    {
        // Returns null both for an unknown name and for an attribute that was set to null.
        return (String)attributes.get(name);
    }


    /**
     * Sets a name-value pair in the attributes.
     *
     * @param name The name of the attribute.
     * @param value The value of the name attribute.
     */
    public void setAttribute(String name, String value)
    {
        // Setting an existing name replaces its previous value.
        attributes.put(name, value);
    }

}
