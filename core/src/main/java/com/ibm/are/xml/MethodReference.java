package com.ibm.are.xml;

import com.ibm.are.common.MethodInvoker;
import com.ibm.are.common.XmlUtils;
import com.ibm.are.core.AreCore;
import com.ibm.are.core.ElementManager;
import com.ibm.are.service.Service;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;

/**
 * Reference representing a method or service method call.
 * This type of reference is evaluated when its getValue() 
 * method is called.
 */
public class MethodReference extends Reference {
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5722-SS1, 5761-SS1 Copyright Example Vendor Corp. 2009, 2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.";

	private static final String ATTR_METHODNAME = "methodName";
    
	private static final String ATTR_CLASSNAME = "className";
    private static final String ATTR_SERVICENAME = "serviceName";
    private static final String ATTR_USINGREFERENCE = "usingReference";
    
    private static final int TYPE_STATIC_CLASS_METHOD = 0;
    private static final int TYPE_SERVICE = 1;
    private static final int TYPE_USING_REFERENCE = 2;

    private int type;
    private Reference usingReference;

    public MethodReference() { 
    	super();
    }
    
    /**
     * Constructs a reference which when evaluated invokes a method either
     * statically, or via a Java object instance (and the constructed
     * reference is named).
     * 
     * @param log
     *  Logger to be used with this instance.
     * @param name
     *  The name to give this reference.
     * @param classAndMethodName
     *  Name of the class/object to evaluate (use the format <Pacakge>.<classname>)
     * @param parmInfo
     *  Set of parameters defining any parameters required by the method
     */
    public MethodReference(Logger log, String name, String classAndMethodName, MethodParameterInfo parmInfo) {
        construct(log, name, classAndMethodName, parmInfo);
    }

    /**
     * Constructs a reference which when evaluated findes and invokes a 
     * specific method on a named service.
     * 
     * @param log
     *  Logger to be used with this instance.
     * @param name
     *  The name to give this reference.
     * @param serviceName
     *  Name of the service to invoke
     * @param methodName
     *  Name of the service method to evaluate
     * @param parmInfo
     *  Set of parameters defining any parameters required by the service method
     */
    public MethodReference(Logger log, String name, String serviceName, String methodName, MethodParameterInfo parmInfo) {
        construct(log, name, serviceName, methodName, parmInfo);
    }

    /**
     * Constructs a reference which when evaluated invokes a method on a
     * specific object instance (identified by a referenced).  This 
     * constructor does not post the reference in the global context (thereby
     * creating a 'snapshot' of the referend).
     * 
     * @param log
     *  Logger to be used with this instance.
     * @param name
     *  The name to give this reference.
     * @param theReference
     *  Reference to the instance object on which the method should be evaluated.
     * @param methodName
     *  Name of the service method to evaluate
     * @param parmInfo
     *  Set of parameters defining any parameters required by the service method
     */        
    public MethodReference(Logger log, String name, Reference theReference, String methodName, MethodParameterInfo parmInfo) {
        construct(log, name, theReference, methodName, parmInfo);
    }
    
    /* Constructs a reference to invoke a method statically.
     */
    private void construct(Logger log, String name, String classAndMethodName, MethodParameterInfo parmInfo) {
        this.log = log;
        setName(name);
        MethodInvoker invokeHelper = new MethodInvoker(log, classAndMethodName, parmInfo.types(), parmInfo.parameters());
        setValue(invokeHelper);
        this.type = TYPE_STATIC_CLASS_METHOD;
    }
    
    /* Constructs a reference to invoke a service method
     */
    private void construct(Logger log, String name, String serviceName, String methodName, MethodParameterInfo parmInfo) {
        this.log = log;
        setName(name);
        ElementManager elementMgr = AreCore.get().elementManager();
        Service theService = elementMgr.findService(serviceName, true);
        XmlUtils.verifyNotNull(theService, "Service '" + serviceName + "' could not be found");
        MethodInvoker invokeHelper = new MethodInvoker(log, theService, methodName, parmInfo.types(), parmInfo.parameters());
        setValue(invokeHelper);
        this.type = TYPE_SERVICE;
    }

    /* Constructs a reference to invoke a method on an object (identified by
     * a reference)
     */        
    private void construct(Logger log, String name, Reference theReference, String methodName, MethodParameterInfo parmInfo) {
        this.log = log;
        setName(name);
        MethodInvoker invokeHelper = new MethodInvoker(log, theReference.getValue(), methodName, parmInfo.types(), parmInfo.parameters());
        setValue(invokeHelper);
        this.usingReference = theReference;
        this.type = TYPE_USING_REFERENCE;
    }
    
    public Object getValue() {
        MethodInvoker invokeHelper = (MethodInvoker) super.getValue(); 
        try {
            return invokeHelper.invoke();
        } catch (Exception e) {
            log.log(Level.SEVERE, e.getMessage(), e);
        }
        return null;
    }
    
    public String getClassName() {
        MethodInvoker i = (MethodInvoker) super.getValue();
        return i.getClassName();
    }
    
    public String getMethodName() {
        MethodInvoker i = (MethodInvoker) super.getValue();
        return i.getMethodName();
    }
    
    public int getType() {
        return this.type;
    }
    
    public MethodParameterInfo getParameterInfo() {
        MethodInvoker invoker = (MethodInvoker) super.getValue();
        return new MethodParameterInfo(invoker.getArguments());
    }
    
    protected void restoreXmlContent(XmlParsingEngine parsingEngine, Element xmlNode) throws XmlFormatException {
        String methodName = XmlUtils.getItemFromNode(xmlNode, ATTR_METHODNAME);
        XmlUtils.verifyNotEmpty(methodName, "Attribute 'methodName' could not be found");

        MethodParameterInfo paramInfo = new MethodParameterInfo(parsingEngine, xmlNode);
        String methodOwnerName = XmlUtils.getItemFromNode(xmlNode, ATTR_CLASSNAME);
        if (methodOwnerName != null) {
            if (log.isLoggable(Level.FINE)) {
                log.fine("    Defining method reference 'className=" + methodOwnerName + ", methodName=" + methodName
                    + ", types=" + paramInfo.getTypesForDisplay());
            }
            construct(parsingEngine.getLogger(), getName(), methodOwnerName + "." + methodName, paramInfo);
            return;
        }
        
        methodOwnerName = XmlUtils.getItemFromNode(xmlNode, ATTR_SERVICENAME);
        if (methodOwnerName != null) {
            log.fine("    Defining method reference 'serviceName=" + methodOwnerName + ", methodName=" + methodName
                + ", types=" + paramInfo.getTypesForDisplay());
            construct(parsingEngine.getLogger(), getName(), methodOwnerName, methodName, paramInfo);
            return;
        }
        
        methodOwnerName = XmlUtils.getItemFromNode(xmlNode, ATTR_USINGREFERENCE);
        if (methodOwnerName != null) {
            log.fine("    Defining method reference 'usingReference=" + methodOwnerName + ", methodName=" + methodName
                + ", types=" + paramInfo.getTypesForDisplay());
            Reference theReference = XmlUtils.getReferenceFromName(parsingEngine, methodOwnerName);
            construct(parsingEngine.getLogger(), getName(), theReference, methodName, paramInfo);
            return;
        }
        
        throw new XmlFormatException("Fail restoring Method Reference: " + "None of 'className', 'serviceName', 'usingReference' attribute is found.");
    }
    
    protected void storeXmlContent(Element referenceRootNode, XmlElementFactory elementFactory) {
        String attr, value;
        if (getType()==TYPE_STATIC_CLASS_METHOD) {
            attr = ATTR_CLASSNAME;
            value = getClassName();
        } else if (getType()==TYPE_SERVICE) {
            attr = ATTR_SERVICENAME;
            value = getClassName();
        } else if (getType()==TYPE_USING_REFERENCE) {
            attr = ATTR_USINGREFERENCE;
            value = usingReference.getName();
        } else {
            throw new RuntimeException("XML content type '" + getType() + "' is not currently supported");
        }
        referenceRootNode.setAttribute(attr, value);
        referenceRootNode.setAttribute(ATTR_METHODNAME, getMethodName());
        Element paramNode = getParameterInfo().toXml(elementFactory);
        referenceRootNode.appendChild(paramNode);
    }
}
