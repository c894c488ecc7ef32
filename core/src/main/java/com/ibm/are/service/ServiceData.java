package com.ibm.are.service;

import com.ibm.are.core.ElementData;
import com.ibm.are.core.State;

/************************************************************************
 * Name:         ServiceData.java
 * Description:  This class defines the data that must be associated with each 
 *               installed service.
 ************************************************************************
 */
public final class ServiceData extends ElementData
{
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Company, 5722-SS1, 5761-SS1 " +
    "Copyright Example Company 2008, 2009. All rights reserved. US Government Users Restricted " +
    "Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with " +
    "Example Company.";
    
    /**
     * Default constructor for this class.
     */
    public ServiceData()
    {
        ;
    }
    
    /**
     * Construct a new instance based on one that is passed in.
     *
     * @param dataToCopy The object whose data is to be copied into the new object.
     */
    public ServiceData(ElementData dataToCopy)
    {
        // All field copying is left to ElementData's copy constructor.
        super(dataToCopy);
    }
    
    /**
     * Package-private, so only classes in this package can change a service's state. It writes the
     * currentState field inherited from ElementData.
     */
    void setState(State newState)
    {
        currentState = newState;
    }
}
