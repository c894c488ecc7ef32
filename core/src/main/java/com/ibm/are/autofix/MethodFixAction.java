package com.ibm.are.autofix;

import com.ibm.are.xml.MethodParameterInfo;
import com.ibm.are.xml.MethodReference;
import com.ibm.are.xml.Reference;

import java.util.logging.Logger;

/**
 * This problem has a fix that is suggested by a call to a certain method
 */
public class MethodFixAction extends FixAction
{
  public static final String COPYRIGHT =
    "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 Copyright IBM Corp. 2009, 2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

  private String classAndMethodName;

  /**
   * No-argument constructor for XML type creation. It leaves classAndMethodName null and sets no
   * fix method.
   */
  public MethodFixAction()
  {
    // XML Type constructor
  }
  
  /**
   * Constructor
   * 
   * @param logger The logger, can be null if the logging is not necessary
   * @param classAndMethodName the name of the method to be executed, including the class name
   * @param parameters the parameters to be passed in to the method
   * @param problemCategory the problem category, can be null or empty
   * @param description -- a more detailed description to be displayed instead of the default
   *   description provided by the method call, can be null if not needed.
   */
  public MethodFixAction(Logger logger, String classAndMethodName, Object[] parameters, 
    String problemCategory, String description)
  {
    super(problemCategory, description);
    // Kept only for getClassAndMethodName. The call itself goes through the fix method built
    // below.
    this.classAndMethodName = classAndMethodName;
    
    MethodParameterInfo paramInfo = new MethodParameterInfo(parameters);
    // Each action gets a newly generated reference name, so two actions naming the same class and
    // method are not bound to one name.
    setFixMethod(new MethodReference(logger, 
      Reference.generateUniqueName(), classAndMethodName, paramInfo));
  }

  
  /**
   * Constructor
   * 
   * @param logger The logger, can be null if the logging is not necessary
   * @param classAndMethodName the name of the method to be executed, including class
   * @param parameters the parameters to be passed in to the method
   * @param problemCategory the problem category, can be null or empty
   */
  public MethodFixAction(Logger logger, String classAndMethodName, Object[] parameters, 
    String problemCategory)
  {
    // A null description means the default description provided by the method call is used.
    this(logger, classAndMethodName, parameters, problemCategory, null);
  }

  
  /**
   * Constructor for subclasses only to call, without a logger.
   * 
   * @param classAndMethodName the name of the method to be executed
   * @param parameters the parameters to be passed in to the method
   * @param problemCategory - the problem category
   */
  protected MethodFixAction(String classAndMethodName, Object[] parameters, 
    String problemCategory)
  {
    // Passes a null logger, so the method reference is created without a logger.
    this(null, classAndMethodName, parameters, problemCategory);
  }

  
  /**
   * @return the class and method name
   */
  public String getClassAndMethodName()
  {
    return this.classAndMethodName;
  }
}
