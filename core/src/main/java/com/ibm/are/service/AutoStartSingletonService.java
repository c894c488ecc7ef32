package com.ibm.are.service;

/**
 * Interface for AREJava singleton services which are automatically started 
 * during ARE initialization when the ARE platform is started.
 * <p> 
 * For more details, see the Services chapter in the ARE Programmer's Guide.
 * </p>
 */
public interface AutoStartSingletonService extends SingletonService
{
  /**
   * Every service implementing this interface carries this constant; it adds no methods to
   * SingletonService.
   */
  public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5722-SS1, 5761-SS1 Copyright Example Corp. 2008, 2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
}
