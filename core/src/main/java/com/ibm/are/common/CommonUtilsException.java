/*
 * Signals a failure in the common utilities as a GenericAreException, handing no argument, a
 * message or a cause straight to the matching superclass constructor.
 */
package com.ibm.are.common;

public class CommonUtilsException extends GenericAreException
{
  public static final String COPYRIGHT =
    "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 Copyright IBM Corp. 2009, 2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

  /**
   * Fixed so serialized instances stay readable while the class fields are unchanged.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Constructor
   */
  public CommonUtilsException()
  {
    super();
  }
  
  /**
   * Constructor
   */
  public CommonUtilsException(String s)
  {
    super(s);
  }

  /**
   * Constructor
   */
  public CommonUtilsException(Throwable t)
  {
    super(t);
  }  

}
