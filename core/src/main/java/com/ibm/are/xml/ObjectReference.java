package com.ibm.are.xml;

import com.ibm.are.common.InvalidObjectStateException;
import com.ibm.are.common.MethodInvoker;
import com.ibm.are.common.XmlUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;

/**
 * A specific type of Reference to an object instance.  The
 * instance is either given directly, or constructed on first
 * use from a class name and constructor parameters, which can
 * be stored to and restored from xml.
 */
public class ObjectReference extends Reference {
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5722-SS1, 5761-SS1 Copyright Example Vendor Corp. 2009, 2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.";

    private String className;
    private MethodInvoker constructor;

    public ObjectReference() { 
        super();
    }
    
    /**
     * Constructs a lightweight reference to an Xml serializable object.
     * 
     * @param log
     *  Logger to be used with this instance.
     * @param name
     *  The name to give this reference.
     */
    public ObjectReference(Logger log, String name) { 
        super(log, name, null);
        this.className = null;
    }

    /**
     * Constructs a lightweight reference to an Xml serializable object. 
     * 
     * @param log
     *  Logger to be used with this instance.
     * @param name
     *  The name to give this reference.
     * @param value
     *  Value to assign.
     */
    public ObjectReference(Logger log, String name, Object value) {
        super(log, name, value);
        this.className = value.getClass().getName();
    }
    
    /**
     * Constructs a lightweight reference to an Xml serializable object, 
     * which is constructed when its reference is resolved and setValue()
     * is called (via a getValue() call).
     * 
     * @param log
     *  Logger to be used with this instance.
     * @param name
     *  The name to give this reference.
     * @param className
     *  Defines the java class of the object being represented.
     * @param constructorParams
     *  Defines the parameter types and values of this object's constructor 
     *  (which uses java.lang.Object instances as its parameters).
     */
    public ObjectReference(Logger log, String name, String className, Object[] constructorParams) throws Exception {
        this(log, name, className, new MethodParameterInfo(constructorParams));
    }
    
    /**
     * Constructs a lightweight reference to an Xml serializable object, 
     * which is constructed when its reference is resolved and setValue()
     * is called (via a getValue() call).
     * 
     * @param log
     *  Logger to be used with this instance.
     * @param name
     *  The name to give this reference.
     * @param className
     *  Defines the java class of the object being represented.
     * @param constructorParams
     *  Defines the parameter types and values of this object's constructor 
     *  (built using a MethodParameterInfo utility class).
     */
    public ObjectReference(Logger log, String name, String className, MethodParameterInfo constructorParams) throws Exception {
		super(log, name);
		this.className = className;
		this.constructor = new MethodInvoker(log, className, "<init>", constructorParams.types(), constructorParams.parameters());
    }

    /**
     * @return 
     *  The referenced object.  This object is ready to use. 
     */
    public Object getValue() {
        if (value == null) {
            if (constructor != null) {
                try {
                    setValue(constructor.invoke());
                } catch (Exception e) {
                    log.log(Level.SEVERE, e.getMessage(), e);
                }
            }
        }
        return value;
    }

    /* If the stored class name is that of the parsing engine, the engine
     * itself becomes the value.  Otherwise a constructor is set up from
     * the stored parameters and the object is created on the next
     * getValue() call.
      */        
    protected void restoreXmlContent(XmlParsingEngine parsingEngine, Element xmlNode) throws XmlFormatException {
        Object newObject = null;                
        String classNameLocal = XmlUtils.getItemFromNode(xmlNode, "className");
        log.finest("classNameLocal="+classNameLocal);
        XmlUtils.verifyNotNull(classNameLocal, "Attribute 'className' could not be found");
        className = classNameLocal;
        
        if (classNameLocal.equals((xmlParsingEngineClass == null ? (xmlParsingEngineClass = loadClass("com.ibm.are.xml.XmlParsingEngine")) : xmlParsingEngineClass).getName())) {
            newObject = parsingEngine;
        } else {
            MethodParameterInfo parmInfo = new MethodParameterInfo(parsingEngine, xmlNode);
            constructor = new MethodInvoker(log, classNameLocal, "<init>", parmInfo.types(), parmInfo.parameters());
            newObject = null;
        }
        
        // Set the reference value
        setValue(newObject);
        log.fine("    Object reference '" + getName() +  "' successfully defined and added to the global context");
    }
    
    /**
     * Stores the object reference content in Xml form.
     * 
     * @param referenceRootNode
     * @param elementFactory
     */
    protected void storeXmlContent(Element referenceRootNode, XmlElementFactory elementFactory) {
        referenceRootNode.setAttribute("className", className);
        if (constructor == null) {
        	throw new InvalidObjectStateException("Unsupported ObjectReference: storing of reference to existing object is not supported currently.");
        }
        MethodParameterInfo paramInfo = new MethodParameterInfo(constructor.getArguments(), constructor.getArgTypes());
        referenceRootNode.appendChild(paramInfo.toXml(elementFactory));
    }

    static Class xmlParsingEngineClass;

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
    
}
