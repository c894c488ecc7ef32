package com.ibm.are.service;

import com.ibm.are.core.ElementData;
import com.ibm.are.core.State;

import java.util.List;

/**
 * Abstract implementation of Service.
 * <p>
 * Extend this base class when creating a new Service.  
 * </p>
 * <p> 
 * For more details, see the Services chapter in the ARE Programmer's Guide.
 * </p>
 * 
 */
public abstract class BaseService implements Service
{
  public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5722-SS1, 5761-SS1 Copyright Example Corp. 2008, 2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
 
  //
  // Fields
  //
  
  /** Service data for this service */
  protected ServiceData serviceData;
  
  //
  // ElementDataUser
  //
  
  /**
   * {@inheritDoc}   
   */
  public ElementData getElementData()
  {
    return serviceData;
  }
  
  /**
   * {@inheritDoc}   
   */
  public void setElementData(ElementData newData)
  {
    // start and stop read serviceData without a null check, so this method must run before either
    // of them.
    if ( null == newData )
    {
      // create default
      serviceData = new ServiceData();
    }
    else
    {
      serviceData = new ServiceData(newData);
    }
  }
  
  //
  // Implement Service
  //
  
  /**
   * {@inheritDoc}   
   */
  public final void start(List startArgs)
  {
    // Locking on the instance makes the state check and the start work a single step, so two
    // callers cannot both start the service.
    synchronized (this)
    {
      // Any state other than STARTED allows a start, including fresh default data and a stopped
      // service.
      if  (serviceData.getState() == State.STARTED)
        throw new InvalidServiceStateException(
            "Service (" + this.getCommonName() + ") is already started");

      startImpl(startArgs);
      
      // The state is set only after startImpl returns, so if startImpl throws, the service stays
      // unstarted and start can be tried again.
      serviceData.setState(State.STARTED);
    }
  }
  
  /**
   * {@inheritDoc}   
   */
  public final void stop(List stopArgs)
  {
    synchronized (this)
    {
      if  (serviceData.getState() != State.STARTED)
        throw new InvalidServiceStateException(
            "Service (" + this.getCommonName() + ") has not been started");
      
      if  (serviceData.getState() == State.STOPPED)
        throw new InvalidServiceStateException(
            "Service (" + this.getCommonName() + ") is already stopped");
      
      try
      {
        stopImpl(stopArgs);
      }
      finally
      {
        // A failing stopImpl still leaves the service marked stopped, so a later start is allowed.
        serviceData.setState(State.STOPPED);
      }
    }
  }
  
  /** 
   * Service-specific start work, called by {@link #start(List)} while
   * the service is not yet started.
   */
  protected abstract void      startImpl(List startArgs);

  /** 
   * Service-specific stop work, called by {@link #stop(List)}; the service
   * is marked stopped even if this method throws.
   */
  protected abstract void      stopImpl(List stopArgs);

}
