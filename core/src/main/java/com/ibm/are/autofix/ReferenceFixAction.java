package com.ibm.are.autofix;

import com.ibm.are.common.XmlUtils;
import com.ibm.are.xml.MethodParameterInfo;
import com.ibm.are.xml.MethodReference;
import com.ibm.are.xml.Reference;
import com.ibm.are.xml.XmlElementFactory;
import com.ibm.are.xml.XmlFormatException;
import com.ibm.are.xml.XmlParsingEngine;

import java.util.logging.Logger;

import org.w3c.dom.Element;

/**
 * Can use to indicate that a problem has a fix by calling a method on a reference
 *
 */
public class ReferenceFixAction extends FixAction
{
  public static final String COPYRIGHT =
    "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 Copyright IBM Corp. 2009, 2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

  private Reference reference;
  
  /**
   * No-argument constructor for XML type creation. It leaves reference null until fromXml
   * restores it.
   */
  public ReferenceFixAction()
  {
    // XML Type constructor
  }
  
  /**
   * Constructor
   * 
   * @param logger the logger to use, can be null if logging is not required
   * @param theReference the reference that contains the method to be executed
   * @param methodName the name of the method to be executed
   * @param parameters the parameters to be passed in to the method
   * @param problemCategory the problem category, can be null or empty
   * @param description -- a more detailed description to be displayed instead of the default
   *   description provided by the method call
   */
  public ReferenceFixAction(Logger logger, Reference theReference, String methodName, Object[] parameters, 
    String problemCategory, String description)
  {
    super(problemCategory, description);
    this.reference = theReference;
    
    MethodParameterInfo paramInfo = new MethodParameterInfo(parameters);
    // The fix method calls methodName on theReference, not on a named class or service.
    setFixMethod(new MethodReference(logger, 
      Reference.generateUniqueName(), theReference, methodName, paramInfo));
  }

  
  /**
   * Constructor
   * 
   * @param logger the logger to use, can be null if logging is not required
   * @param theReference the reference that contains the method to be executed
   * @param methodName the name of the method to be executed
   * @param parameters the parameters to be passed in to the method
   * @param problemCategory the problem category, can be null or empty
   */
  public ReferenceFixAction(Logger logger, Reference theReference, String methodName, Object[] parameters, 
    String problemCategory)
  {
    this(logger, theReference, methodName, parameters, problemCategory, null);
  }
  
 
  /** 
   * @see com.ibm.are.autofix.FixAction#fromXml(com.ibm.are.xml.XmlParsingEngine, Element)
   */
  @Override
  public void fromXml(XmlParsingEngine parsingEngine, Element xmlNode) 
    throws XmlFormatException
  {
    super.fromXml(parsingEngine, xmlNode);
    // toXml writes the reference first among the children, and super.fromXml has defined it.
    this.reference = XmlUtils.getReferenceFromName(parsingEngine, XmlUtils.getItemFromNode(
      XmlUtils.findNodeInList(xmlNode.getChildNodes(), Reference.TAG_DEFINEREFERENCE), Reference.ATTR_NAME));
  }
  
  
  /** 
   * @see com.ibm.are.autofix.FixAction#toXml(XmlElementFactory)
   */
  public Element toXml(XmlElementFactory elementFactory)
  {
    Element root = super.toXml(elementFactory);
    
    // Dereferences reference, which the full constructors or fromXml set.
    Element refNode = this.reference.toXml(elementFactory);
    // Places the reference element first among the children, ahead of what FixAction.toXml wrote.
    // If root has no child yet, getFirstChild is null and DOM insertBefore appends instead.
    root.insertBefore(refNode, root.getFirstChild());
    return root;
  }

}
