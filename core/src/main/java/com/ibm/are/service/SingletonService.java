package com.ibm.are.service;

/************************************************************************
 * Name:         SingletonService.java
 * Description:  This is the class that defines the interface for all singleton services.
 ************************************************************************
 */
public interface SingletonService extends Service
{
    /**
     * Declares no methods beyond Service. Implementing it only marks the type.
     */
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Company, 5722-SS1, 5761-SS1 " +
    "Copyright Example Company 2008, 2009. All rights reserved. US Government Users Restricted " +
    "Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with " +
    "Example Company.";
    
}
