package com.ibm.are.autofix;

import com.ibm.are.xml.MethodParameterInfo;
import com.ibm.are.xml.MethodReference;
import com.ibm.are.xml.Reference;

import java.util.logging.Logger;

/**
 * Can use to indicate that a problem has a fix by calling a service method
 */
public class ServiceFixAction extends FixAction
{
  public static final String COPYRIGHT =
    "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 Copyright IBM Corp. 2009, 2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

  private String serviceName;
  private String methodName;

  /**
   * No-argument constructor for XML type creation. It leaves serviceName and methodName null and
   * sets no fix method.
   */
  public ServiceFixAction()
  {
    // XML Type constructor
  }
  
  /**
   * Constructor
   * 
   * @param serviceName the name of the service that contains the method
   * @param logger the logger to use, can be null if logging is not required
   * @param methodName the name of the method to be executed
   * @param parameters the parameters to be passed in to the method
   * @param problemCategory the problem category, can be null or empty
   * @param description -- a more detailed description to be displayed instead of the default
   *   description provided by the method call
   */
  public ServiceFixAction(Logger logger, String serviceName, String methodName, Object[] parameters, 
    String problemCategory, String description)
  {
    super(problemCategory, description);
    // Both names are kept only for the getters. The call itself goes through the fix method built
    // below.
    this.serviceName = serviceName;
    this.methodName = methodName;
    
    MethodParameterInfo paramInfo = new MethodParameterInfo(parameters);
    // This MethodReference form takes the service name and method name as two strings, with no
    // Reference object.
    setFixMethod(new MethodReference(logger, 
      Reference.generateUniqueName(), serviceName, methodName, paramInfo));
  }

  
  /**
   * Constructor
   * 
   * @param serviceName the name of the service that contains the method
   * @param logger the logger to use, can be null if logging is not required
   * @param methodName the name of the method to be executed
   * @param parameters the parameters to be passed in to the method
   * @param problemCategory the problem category, can be null or empty
   */
  public ServiceFixAction(Logger logger, String serviceName, String methodName, Object[] parameters, 
    String problemCategory)
  {
    // A null description means the default description provided by the method call is used.
    this(logger, serviceName, methodName, parameters, problemCategory, null);
  }

  /**
   * @return method name
   */
  public String getMethodName()
  {
    return methodName;
  }
  
  /**
   * @return service name
   */
  public String getServiceName()
  {
    return serviceName;
  }
 

  
}
