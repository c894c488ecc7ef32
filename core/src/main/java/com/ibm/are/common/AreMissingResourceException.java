/*
 * Reports a missing resource as a GenericAreException whose message text comes from Mri lookups: a
 * described resource uses one message key, a file uses another with its absolute path filled in,
 * and each form has a variant that also passes a cause to the superclass.
 */
package com.ibm.are.common;

import com.ibm.are.core.Mri;

import java.io.File;

public class AreMissingResourceException extends GenericAreException
{
  public static final String COPYRIGHT =
    "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 Copyright IBM Corp. 2010, 2010. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

  private static final long serialVersionUID = 1L;

  /**
   * Constructor
   */
  public AreMissingResourceException(String resourceDescription)
  {
    super(Mri.get("ARE_COMMON_00026", resourceDescription)); //$NON-NLS-1$
  }
  
  public AreMissingResourceException(String resourceDescription, 
    Throwable cause)
  {
    super(Mri.get("ARE_COMMON_00026", resourceDescription), cause); //$NON-NLS-1$
  }
  
  /**
   * The file must not be null, because its absolute path is read while the message is built,
   * before the superclass constructor runs.
   */
  public AreMissingResourceException(File resourceFile)
  {
    super(Mri.get("ARE_COMMON_00025", resourceFile.getAbsolutePath())); //$NON-NLS-1$
  }
  
  public AreMissingResourceException(File resourceFile, Throwable cause)
  {
    super(Mri.get("ARE_COMMON_00025", resourceFile.getAbsolutePath()), cause); //$NON-NLS-1$
  }

}
