/*
 * Holds an ordered list of argument types and a parallel list of argument values for a reflective
 * method or constructor call, and converts them to and from a "parameters" DOM element. Values
 * arrive through the constructors, the typed add overloads, or fromXml, which reads each
 * "parameter" child and dispatches on its type attribute to the matching add call. toXml walks
 * both lists by index and writes one "parameter" element per entry, and types() and parameters()
 * expose the lists as arrays. Entry i of one list describes entry i of the other, so every mutator
 * appends to both together. Class objects for the wrapper types are cached in static fields that
 * loadClass fills on first use.
 */
package com.ibm.are.xml;

import com.ibm.are.common.Utils;
import com.ibm.are.common.XmlUtils;

import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Defines a parameter list type and values.  Provides parsing and 
 * marshaling to and from a serialized xml form.
 */
public class MethodParameterInfo implements XmlSerializable {
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5722-SS1, 5761-SS1 Copyright Example Vendor Corp. 2009, 2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.";

	/**
	 * Declared type of the value at the same index; primitive adds store the primitive class such
	 * as int.class while argValues holds the wrapper, so reflection can match primitive
	 * signatures.
	 */
	protected LinkedList argTypes = new LinkedList();
    /**
     * Values in argument order, boxed for primitives; kept the same length as argTypes.
     */
    protected LinkedList argValues = new LinkedList();

    /**
     * Constructs a set of parameter types and values which are not
     * initially defined.  These can be later defined using add() methods. 
     */
    public MethodParameterInfo() {
        // A null array makes the array constructor skip its loop, leaving both lists empty.
        this(null);
    }
    
    /**
     * Constructs an initial set of parameter types/values using an array
     * of java.lang objects.
      */
    public MethodParameterInfo(Object[] args) {
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                // The type is the runtime class, so a boxed Integer records Integer.class, not
                // int.class; a method declared with an int parameter needs the two-array
                // constructor or addParameter(int) instead.
                argTypes.add(args[i].getClass());
                argValues.add(args[i]);
            }
        }
    }

    /**
     * Constructs an initial set of parameter types/values using an array
     * of java.lang objects and their corresponding types array.
     */
    public MethodParameterInfo(Object[] args, Class[] types) {
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                // Types come from the caller's parallel array at the same index, which lets
                // primitive classes be given for boxed values; types must have at least as many
                // entries as args.
                argTypes.add(types[i]);
                argValues.add(args[i]);
            }
        }
    }

    /**
     * Initializes the object types and values using information
     * found in the folloing Xml:     
     * <code><pre>
     *   <parameters>
     *     <parameter type="literal" value="xyz" />
     *     <parameter type='class name (optional)' usingReference="refname" />
     *     <parameter type='object' value="java.lang object string value" />
     *     <parameter type='serializedXml' className='class name' >xml content ...</parameter>
     *   </parameters>
     * </pre></code>
     * 
     * Each serializedXml Xml content section is defined by the class
     * specified in the element's className attribute.
     * 
     * @param parameterParentContainer
     *  DOM Node containing the parameter list elements
     * @throws XmlFormatException
     */
    public MethodParameterInfo(XmlParsingEngine parsingEngine, Node parameterParentContainer) throws XmlFormatException {
        // The node must be an Element for this cast; fromXml then fills the lists from its
        // children.
        fromXml(parsingEngine, (Element) parameterParentContainer);
    }
   
    /**
     * @return An array of the parameter types.
     */
    public Class[] types() {
        // An empty list gives a fresh zero-length array.
        if (argTypes.isEmpty()) {
        	return new Class[0];
        }
        // The typed array argument makes toArray return a Class[] rather than an Object[].
        return (Class[]) argTypes.toArray(new Class[argTypes.size()]);
    }
    
    /**
     * @return An array of the parameter values.
     */
    public Object[] parameters() {
        if (argValues.isEmpty()) {
        	return new Object[0];
        }
        return argValues.toArray();
    }

    /**
     * Adds a single parameter of type java.lang.Object.
     * 
     * @param o
     */
    public void addParameterAsObjectType(Object o) {
        argValues.add(o);
        // Records Object.class whatever the value's runtime class, so lookup matches a method
        // declared with an Object parameter; the class is loaded once and cached.
        argTypes.add(objectClass == null ? (objectClass = loadClass("java.lang.Object")) : objectClass);
    }    
    
    /**
     * Adds a parameter from an non-primitive object.
     * 
     * @param o
     */
    public void addParameter(Object o) {
        argValues.add(o);
        // The type is the runtime class, so o must not be null.
        argTypes.add(o.getClass());
    }
    
    /**
     * Adds a simple boolean parameter.
     * 
     * @param b
     */
    public void addParameter(boolean b) {
        // The value is boxed but the recorded type is the primitive class, so a method taking
        // boolean, not Boolean, is matched; the other primitive overloads follow the same pattern.
        argValues.add(Boolean.valueOf(b));
        argTypes.add(boolean.class);
    }
    
    /**
     * Adds a simple byte parameter.
     * 
     * @param b
     */
    public void addParameter(byte b) {
        argValues.add(new Byte(b));
        argTypes.add(byte.class);
    }
    
    /**
     * Adds a simple short parameter.
     * 
     * @param s
     */
    public void addParameter(short s) {
        argValues.add(new Short(s));
        argTypes.add(short.class);
    }
    
    /**
     * Adds a simple char parameter.
     * 
     * @param c
     */
    public void addParameter(char c) {
        argValues.add(new Character(c));
        argTypes.add(char.class);
    }
    
    /**
     * Adds a simple int parameter.
     * 
     * @param i
     */
    public void addParameter(int i) {
        argValues.add(new Integer(i));
        argTypes.add(int.class);
    }
    
    /**
     * Adds a simple long parameter type for a long.
     * 
     * @param l
     */
    public void addParameter(long l) {
        argValues.add(new Long(l));
        argTypes.add(long.class);
    }
    
    /**
     * Adds a simple float parameter type for a float.
     * 
     * @param f
     */
    public void addParameter(float f) {
        argValues.add(new Float(f));
        argTypes.add(float.class);
    }
    
    /**
     * Adds a simple double parameter type for a dobule.
     * 
     * @param d
     */
    public void addParameter(double d) {
        argValues.add(new Double(d));
        argTypes.add(double.class);
    }
    
    /**
     * @return The types array as a string.
     */
    public String getTypesForDisplay() {
        StringBuffer returnBuffer = new StringBuffer(128);
        returnBuffer.append('(');
        // Using types() means an empty list displays as "()".
        Class[] types = types();
        for (int i=0; i<types.length; i++) {
            if (i > 0) returnBuffer.append(',');
            String simpleClassName = types[i].getName();
            if (simpleClassName.length() > 0) {
                // Trims the package prefix, so "java.lang.String" and int display as
                // "(String,int)"; primitive names have no dot and stay whole, and a name ending in
                // a dot is left unchanged.
                int lastDot = simpleClassName.lastIndexOf('.');
                if ((lastDot > 0) && (lastDot < simpleClassName.length()-1)) {
                    simpleClassName = simpleClassName.substring(lastDot+1); 
                }
            }
            returnBuffer.append(simpleClassName);
        }
        returnBuffer.append(')');
        return returnBuffer.toString();
    }
    
    
    /**
     * Replaces the parameter types and values with those
     * found in the following Xml:     
     * <code>
     *   <parameters>
     *     <parameter type="literal" value="xyz" />
     *     <parameter type='class name (optional)' usingReference="refname" />
     *     <parameter type='object' value="java.lang object string value" />
     *     <parameter type='serializedXml' className='class name' >xml content ...</parameter>
     *   </parameters>
     * </code>
     */
    public void fromXml(XmlParsingEngine parsingEngine, Element xmlNode) throws XmlFormatException {
    	// Both lists are cleared first, so parsing replaces earlier entries instead of appending
    	// to them.
    	this.argValues.clear();
    	this.argTypes.clear();
        // When the element wraps its entries in a "parameters" child, the call recurses on that
        // child, which clears again and reads its "parameter" children, then stops here.
        Node containerNode = XmlUtils.findNodeInList(xmlNode.getChildNodes(), "parameters");
        if (containerNode != null) {
        	fromXml(parsingEngine, (Element) containerNode);
        	return;
        }
        
        Node[] params = XmlUtils.findNodesInList(xmlNode.getChildNodes(), "parameter");
        Logger log = parsingEngine.getLogger();

        for (int i=0; i<params.length; i++) {
            // Only element nodes are processed; other node types in the list are skipped.
            if (params[i].getNodeType() == Node.ELEMENT_NODE) {
                Element node = (Element) params[i];
                String type = XmlUtils.getItemFromNode(node, "type");
                String usingReference = XmlUtils.getItemFromNode(node, "usingReference");
                // A usingReference attribute takes priority over value: the value is the named
                // reference's getValue() at parse time, and a type attribute, when present, is
                // loaded by name as the declared type.
                if (usingReference != null) {
                    log.finer("        Processing parameter type=" + type + " : usingReference=" + usingReference);
                    Reference theReference = XmlUtils.getReferenceFromName(parsingEngine, usingReference);
                    Object referenceValue = theReference.getValue();
                    if (null == type) {
                    	// Without a type attribute the declared type is the value's runtime class,
                    	// so the referenced value must not be null here.
                    	this.argTypes.addLast(referenceValue.getClass());
                    } else {
                        try {
                        	this.argTypes.addLast(Class.forName(type));
                        } catch (ClassNotFoundException e) {
                            log.log(Level.SEVERE, e.getMessage(), e);
                            // The class-loading failure is logged and rethrown as
                            // XmlFormatException before anything is appended for this entry, so
                            // the lists stay paired.
                            throw new XmlFormatException("Class '" + type + "' not found.", e);
                        }
                    }
                    this.argValues.addLast(referenceValue);
                } else {
                    String val = node.getAttribute("value");
                    // "literal" and "string", in any case, give a String parameter whose value is
                    // first decoded through the engine's translator; String.class is recorded as
                    // its type.
                    if (type.equalsIgnoreCase("literal") || type.equalsIgnoreCase("string")) {
                        if (val != null) val = parsingEngine.getTranslator().decode(parsingEngine, val); 
                            addParameter(val);
                        }
                    else if (type.equals(char.class.getName())) {
                    	// Only the first character of the value is used, so "xyz" yields 'x'.
                    	Character c = new Character(val.charAt(0));
                        addParameter(c.charValue());
                    } else if (type.equals(byte.class.getName())) {
                    	Byte b = Byte.valueOf(val);
                        addParameter(b.byteValue());
                    } else if (type.equals(short.class.getName())) {
                    	Short s = Short.valueOf(val);
                        addParameter(s.shortValue());
                    }
                    else if (type.equals(int.class.getName())) {
                    	Integer integer = Integer.valueOf(val);
                        addParameter(integer.intValue());
                    }
                    else if (type.equals(boolean.class.getName())) {
                        // Boolean.valueOf yields true only for "true" in any case; any other text
                        // yields false.
                        Boolean bool = Boolean.valueOf(val);
                        addParameter(bool.booleanValue());
                    }
                    else if (type.equals(long.class.getName())) {
                        Long lng = Long.valueOf(val);
                        addParameter(lng.longValue());
                    }
                    else if (type.equals(float.class.getName())) {
                        Float f = Float.valueOf(val);
                        addParameter(f.floatValue());
                    }
                    else if (type.equals(double.class.getName())) {
                        Double d = Double.valueOf(val);
                        addParameter(d.doubleValue());
                    }
                    else if (type.equalsIgnoreCase(OBJECT) || type.equals(Object.class.getName())) {
                        addParameterAsObjectType(val);
                    }
                    else if (type.equalsIgnoreCase(SERIALIZED_XML)) {
                        // The class named by className must have a no-argument constructor and
                        // implement XmlSerializable; a missing class, a failed instantiation or a
                        // failed cast all become an XmlFormatException.
                        String className = node.getAttribute(CLASS_NAME);
                        XmlSerializable o = null;
                        try {
                            Class paramClass = Class.forName(className);
                            o = (XmlSerializable) paramClass.newInstance();
                        } catch (Exception e) {
                            log.log(Level.SEVERE, e.getMessage(), e);
                            throw new XmlFormatException("Fail restoring parameter class: " + className, e);
                        }
                        // The new instance reads its own content from this parameter element, then
                        // is added with its runtime class as the type.
                        o.fromXml(parsingEngine, node);
                        addParameter(o);
                    } else {
                        // Any other type string is logged and rejected, which aborts the whole
                        // parse.
                        XmlFormatException e = new XmlFormatException("Parameter class type '" + type + "' is not currently supported.");
                        log.log(Level.SEVERE, e.getMessage(), e);
                        throw e;
                    }
                }
            }
        }
    }
    
	/**
	 * Attribute names and type markers shared by fromXml and toXml, so what one writes the other
	 * recognizes.
	 */
	private static final String SERIALIZED_XML = "serializedXml";
	private static final String CLASS_NAME = "className";
	private static final String OBJECT = "object";

	/*
     * (non-Javadoc)
     * @see com.ibm.are.xml.XmlSerializable#toXml(com.ibm.are.xml.XmlElementFactory)
     */
    public Element toXml(XmlElementFactory elementFactory) {
        // The root is named "parameters", the container fromXml looks for, so a stored list can be
        // read back.
        Element rootElem = elementFactory.createElement("parameters");
        for (int i=0; i<this.argTypes.size(); i++) {
            Element e = elementFactory.createElement("parameter");
            Class c = (Class) this.argTypes.get(i);
            Object val = this.argValues.get(i);
            // Null values are rejected because both the runtime class and toString are needed
            // below.
            if (val == null) {
                throw new RuntimeException("MethodParameterInfo: Null parameter is not supported currently.");
            }
            // A primitive declared type is replaced by the wrapper's runtime class so the wrapper
            // branches match; int.class with Integer 5 becomes Integer.class and is written as
            // type="int" value="5", which fromXml reads back through addParameter(int).
            if (c.isPrimitive()) c = val.getClass();
            if (c.equals(stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass)) {
                e.setAttribute("type", "literal");
                e.setAttribute("value", val.toString());
            }
            else if (Utils.classImplementsInterface(c, (xmlSerializableClass == null ? (xmlSerializableClass = loadClass("com.ibm.are.xml.XmlSerializable")) : xmlSerializableClass).getName(), null)) {
                e.setAttribute("type", SERIALIZED_XML);
                e.setAttribute(CLASS_NAME, val.getClass().getName());
                XmlSerializable o = (XmlSerializable) val;
                Element subtree = o.toXml(elementFactory);
                e.appendChild(subtree);
            }
            else if (c.equals(booleanClass == null ? (booleanClass = loadClass("java.lang.Boolean")) : booleanClass)) {
                e.setAttribute("type", boolean.class.getName());
                e.setAttribute("value", val.toString());
            }
            else if (c.equals(characterClass == null ? (characterClass = loadClass("java.lang.Character")) : characterClass)) {
                e.setAttribute("type", char.class.getName());
                e.setAttribute("value", val.toString());
            }
            else if (c.equals(byteClass == null ? (byteClass = loadClass("java.lang.Byte")) : byteClass)) {
                e.setAttribute("type", byte.class.getName());
                e.setAttribute("value", val.toString());
            }
            else if (c.equals(shortClass == null ? (shortClass = loadClass("java.lang.Short")) : shortClass)) {
                e.setAttribute("type", short.class.getName());
                e.setAttribute("value", val.toString());
            }
            else if (c.equals(integerClass == null ? (integerClass = loadClass("java.lang.Integer")) : integerClass)) {
                e.setAttribute("type", int.class.getName());
                e.setAttribute("value", val.toString());
            }
            else if (c.equals(longClass == null ? (longClass = loadClass("java.lang.Long")) : longClass)) {
                e.setAttribute("type", long.class.getName());
                e.setAttribute("value", val.toString());
            }
            else if (c.equals(floatClass == null ? (floatClass = loadClass("java.lang.Float")) : floatClass)) {
                e.setAttribute("type", float.class.getName());
                e.setAttribute("value", val.toString());
            }
            else if (c.equals(doubleClass == null ? (doubleClass = loadClass("java.lang.Double")) : doubleClass)) {
                e.setAttribute("type", double.class.getName());
                e.setAttribute("value", val.toString());
            }
            else if (c.equals(objectClass == null ? (objectClass = loadClass("java.lang.Object")) : objectClass)) {
                e.setAttribute("type", (objectClass == null ? (objectClass = loadClass("java.lang.Object")) : objectClass).getName());
                e.setAttribute("value", val.toString());
            }
            else {
                // Any other declared class that is not XmlSerializable stops serialization of the
                // whole list.
                throw new XmlFormatException("Parameter class type '" + c.getName() + "' is currently not supported.");
            }
            // Elements are appended in list order, preserving argument positions.
            rootElem.appendChild(e);
        }
        
        return rootElem;
    }
    
    /**
     * Caches filled on first use by the ternary expressions that read them.
     */
    static Class objectClass, stringClass, xmlSerializableClass, booleanClass, characterClass, byteClass, shortClass, integerClass, longClass, floatClass, doubleClass;

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the
     * original as its cause, so the caching expressions can be used inline without try blocks.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
