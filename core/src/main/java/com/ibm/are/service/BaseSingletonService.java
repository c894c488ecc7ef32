package com.ibm.are.service;

import com.ibm.are.core.ElementData;
import com.ibm.are.core.State;

import java.util.List;

/**
 * Abstract implementation of SingletonService.
 * <p>
 * Extend this base class when creating a new SingletonService.  
 * </p>
 * <p> 
 * For more details, see the Services chapter in the ARE Programmer's Guide.
 * </p>
 */
public abstract class BaseSingletonService implements SingletonService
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
    // start and stop dereference serviceData, so setElementData must be called before either of
    // them.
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
  // Implement SingletonService
  //
  
  /**
   * {@inheritDoc}   
   */
  public final void start(List startArgs)
  {
    // The instance lock serializes start and stop, so the state check and the state change cannot
    // interleave between threads.
    synchronized (this)
    {
      // Any state other than STARTED permits a start; this includes a service that was stopped
      // earlier.
      if  (serviceData.getState() == State.STARTED)
        throw new InvalidServiceStateException(
            "Service (" + this.getCommonName() + ") is already started");

      startImpl(startArgs);
      
      // The state is set only after startImpl returns; an exception from startImpl leaves the
      // state unchanged.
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
        // The state is set in finally, so a throwing stopImpl still leaves the service
        // restartable.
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
