/*
 * Declares what every service adds to Element: a start and a stop operation, each given a raw List
 * of arguments whose element types and meaning are left to the implementing service.
 */
package com.ibm.are.service;

import com.ibm.are.core.Element;

import java.util.List;

/************************************************************************
 * Name:         Service.java
 * Description:  This is the class that defines the interface for all services.
 ************************************************************************
 */
public interface Service extends Element
{
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Company, 5722-SS1, 5761-SS1 " +
    "Copyright Example Company 2008, 2009. All rights reserved. US Government Users Restricted " +
    "Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with " +
    "Example Company.";

    public void start(List startArgs);
    public void stop(List stopArgs);
}
