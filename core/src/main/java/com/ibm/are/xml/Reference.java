package com.ibm.are.xml;

import java.util.logging.Logger;

import org.w3c.dom.Element;

/**
 * A named value that is written to and read from a defineReference element. Subclasses supply only
 * the value part, through storeXmlContent and restoreXmlContent.
 */
public abstract class Reference implements XmlSerializable {
  /** Standard copyright statement. */
  public static final String COPYRIGHT
  = "Licensed Materials - Property of IBM, " +
    "5722-SS1, 5761-SS1 " +
    "Copyright IBM Corp. 2009, 2009. All rights reserved. " +
    "US Government Users Restricted Rights - Use, duplication " +
    "or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
  
  /** Marker used when outputting references inside XML. */
  static final String PREFIX_WHEN_REFERENCE_XML_ATTRIBUTE_VALUE = "@";
  
  /** XML element for a reference. */
  public static final String TAG_DEFINEREFERENCE = "defineReference";

  /** XML element for an undefine reference. */
  public static final String TAG_UNDEFINEREFERENCE = "undefineReference";

  /** XML attribute name for a reference. */
  public static final String ATTR_NAME = "name";
  
  /** XML attribute type for a reference. */
  public static final String ATTR_TYPE = "type";
  
  // ========================================================================
  // Static Fields
  // ========================================================================
  /** Last numeric suffix used to make a unique name. */
  private static int lastCount     = 0;

  /** All unique name begin with this marker. */
  private static final String PREFIX = "_REFERENCE_";

  /** Name of this object. */
  private String name;
  
  /** Current value of this object. */
  protected Object value;

  /** Our error and diagnostics logger. */
  protected Logger log;


  // ========================================================================
  // Ctors
  // ========================================================================

  /** Default empty ctor. */
  protected Reference() {
  }
  
  /** 
   * Standard ctor for all full creations. 
   * 
   * @param name Name for this value.
   */
  public Reference(Logger log, String name, Object value) {
    this.log       = log;
    this.name      = name;
    this.value     = value;
  }

  /** 
   * Standard ctor for all empty type creations. 
   * 
   * @param name Name for this value.
   */
  Reference(Logger log, String name) {
    this(log, name, null);
  }


// =============================================================================
// Public Methods
// =============================================================================

  /**
   * Name for this value (maybe <code>null</code>).
   * 
   * @return Name for this value.
   */
  public String getName() {
    return name;
  }

  /**
   * Set the name (used when this value object is created).
   * 
   * @param name Name for this value.
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * Retrieve the value of this reference.
   * 
   * @return Value of this reference.
   */
  public Object getValue() {
    return value;
  }

  /**
   * Set the value of this reference.
   * 
   * @param value The value of this reference.
   */
  public void setValue(Object value) {
    this.value = value;
  }

  /**
   * Determine if the string contains a reference. If it does, the value that
   * is returned will be the name of the reference otherwise <code>null</code>
   * is returned.
   * 
   * @param encodedStr String to check.
   * 
   * @return Name of the reference.
   */
  public static String decode(String encodedStr) {
    // encodedStr must not be null. For example, "@count" gives "count", "count" gives null, and
    // "@" alone gives an empty name.
    if(encodedStr.startsWith(PREFIX_WHEN_REFERENCE_XML_ATTRIBUTE_VALUE)) {
      return encodedStr.substring(PREFIX_WHEN_REFERENCE_XML_ATTRIBUTE_VALUE.length());
    }
    return null;
  }

  /**
   * Determine if the string contains one or more references embedded somewhere
   * within the string based on the presence of the '@' symbol marker.  If one
   * is present, the actual value of the reference is substituted instead. There
   * can be more than one reference included in the string. A reference is x
   * characters to a space or the end of the line. A reference ending at a space
   * has leading and trailing white space trimmed before looking up the value.
   * 
   * @param encodedStr String to check.
   * 
   * @return String updated as necessary including the values of references.
   */
  public static String decodeAnywhere(XmlParsingEngine parsingEngine, String encodedStr) {
    if(null == encodedStr) {
      return encodedStr;
    }
    
    // Is the value only a reference initially specified without other data? 
    String newValue = encodedStr;
    // Only an "@" starts a reference. Text without one is returned unchanged.
    int startIndex = newValue.indexOf( PREFIX_WHEN_REFERENCE_XML_ATTRIBUTE_VALUE);
    if(-1 == startIndex) {
      return newValue; // If no reference found, just return the original
    }
    // A reference name runs to the next space after the "@", or to the end of the string when
    // there is no space.
    int endIndex = newValue.indexOf(" ", startIndex);

    // Special use case ... if just a reference, retrieve it directly thas 
    // we get the real intrinsic value including all blanks.
    if(0 == startIndex && -1 == endIndex) {
      String varName = newValue.substring(PREFIX_WHEN_REFERENCE_XML_ATTRIBUTE_VALUE.length());
      Reference theRef = parsingEngine.globalContext().getReference(varName);
      if(null == theRef) {
        parsingEngine.getLogger().finer("No reference found for name " + varName);
        return newValue;
      }
      
      Object tempVal = theRef.getValue();
      if(null == tempVal) {
        return newValue;
      } else {
        return tempVal.toString();
      }
    }
    
    // Otherwise there's a known reference included in the text somewhere, find 
    // the corresponding value and substitute it.
    do {
      // In mixed text an unknown or null-valued reference is replaced by nothing, so "@name"
      // disappears. This differs from the whole-value case above. For example, "a @x b" with x set
      // to 5 gives "a 5 b".
      StringBuffer sb = new StringBuffer(newValue.length() + 128);
      sb.append(newValue.substring(0, startIndex));
      String varName;
      if(-1 == endIndex) {
        varName = newValue.substring(startIndex + PREFIX_WHEN_REFERENCE_XML_ATTRIBUTE_VALUE.length());
      } else {
        varName = newValue.substring(startIndex + PREFIX_WHEN_REFERENCE_XML_ATTRIBUTE_VALUE.length(), endIndex).trim();
      }
      
      // Variable name already has the prefix stripped off
      Reference theRef = parsingEngine.globalContext().getReference(varName);
      Object tempVal;
      if(null == theRef) {
        parsingEngine.getLogger().finer("No reference found for name " + varName);
        tempVal = null;
      } else {
        tempVal = theRef.getValue();
      }
      
      if(tempVal != null) {
        sb.append(tempVal.toString());
      }
      int resumeIndex = sb.length();
      
      // A reference running to the end of the string is the last one processed
      if(-1 == endIndex) {
        return sb.toString();
      }
      // The remainder is copied from the space onward, so the space that ended the name is kept.
      sb.append(newValue.substring(endIndex));

      // The next search starts just after the substituted value, so any "@" inside a
      // substituted value is kept as it is.
      newValue = sb.toString();
      
      // Look for another reference ... if another found then adjust indicies and try again.
      startIndex = newValue.indexOf( PREFIX_WHEN_REFERENCE_XML_ATTRIBUTE_VALUE, resumeIndex);
      if(startIndex != -1) {
        endIndex = newValue.indexOf(" ", startIndex);
      }

    } while(startIndex != -1);
    
    return newValue;
  }

  /**
   * Return a unique name starting with "_REFERENCE_".
   * 
   * @return Unique name starting with "_REFERENCE_".
   */
  public static synchronized String generateUniqueName() {
    // Synchronized, so concurrent callers never get the same suffix. The first call gives
    // "_REFERENCE_0" and the next gives "_REFERENCE_1". After Integer.MAX_VALUE the int counter
    // wraps to negative numbers.
    int n = lastCount++;
    return PREFIX+ n;
  }


  /**
   * Set the logger to use.
   * 
   * @param log The logger to use.
   */
  public void setLogger(Logger log) {
    this.log = log;
  }


// =============================================================================
// XmlSerializable Implementation
// =============================================================================
  
  /**
   * Write this reference to an XML node.
   * 
   * @return The XML node created.
   */
  public final Element toXml(XmlElementFactory elementFactory) {
    // The name and type attributes are always written here and subclasses add only the content.
    // The type is the fully qualified class name, which fromXml checks on read.
    Element rootElem = elementFactory.createElement(Reference.TAG_DEFINEREFERENCE);
    rootElem.setAttribute(Reference.ATTR_NAME, getName());
    rootElem.setAttribute(Reference.ATTR_TYPE, getClass().getName());
    storeXmlContent(rootElem, elementFactory);
    return rootElem;
  }
  
  /**
   * Read this reference from an XML node.
   * 
   * @param parsingEngine Current parsing engine.
   * @param xmlNode XML node defining the reference.
   */
  public final void fromXml(XmlParsingEngine parsingEngine, Element xmlNode) throws XmlFormatException {
    // DOM getAttribute returns an empty string for a missing attribute, so the name may be ""
    // rather than null.
    String name = xmlNode.getAttribute(Reference.ATTR_NAME);
    parsingEngine.getLogger().fine("Defining reference: " + name);

    // The name is set before the type check, so an element that is rejected still leaves this
    // object renamed.
    setName(name);

    // Verify type matches what we were expecting
    String typeName = xmlNode.getAttribute(Reference.ATTR_TYPE);
    
    // The type is accepted if it is this exact class name, or any of the short aliases ignoring
    // case. Aliases are not matched to the subclass, so "map" passes for every Reference subclass.
    // restoreXmlContent runs only after this check.
    if (false == getClass().getName().equals(typeName)) {
      if (!typeName.equalsIgnoreCase("literal")
       && !typeName.equalsIgnoreCase("string")
       && !typeName.equalsIgnoreCase("method")
       && !typeName.equalsIgnoreCase("field")
       && !typeName.equalsIgnoreCase("object")
       && !typeName.equalsIgnoreCase("map")
       && !typeName.equalsIgnoreCase("list")
       && !typeName.equalsIgnoreCase("rule")
       && !typeName.equalsIgnoreCase("check")) {
        throw new XmlFormatException("Unexpected Reference class. Expected: " + getClass().getName() + ", actual: " + typeName);
      }
    }

    // Restore the value
    restoreXmlContent(parsingEngine, xmlNode);
  }
  
  /**
   * Loaded on the first isMethodReferenceNode call and cached. Concurrent first calls may each
   * load it.
   */
  static Class methodReferenceClass;
  
  /**
   * True only for a defineReference element whose type is "method" in any case, or exactly the
   * MethodReference class name.
   */
  public static boolean isMethodReferenceNode(Element node) {
    if (!node.getTagName().equals(Reference.TAG_DEFINEREFERENCE))
      return false;
    String type = node.getAttribute(Reference.ATTR_TYPE);
    return (
      type.equalsIgnoreCase("method") ||
      type.equals((methodReferenceClass == null ? methodReferenceClass = loadClass("com.ibm.are.xml.MethodReference") : methodReferenceClass).getName())
    );
  }
  
  // ========================================================================
  // Required Methods
  // ========================================================================

  /**
   * Write the value of this reference to an XML node.
   * 
   * @param referenceRootNode XML node to store reference value.
   * @param elementFactory Factory for creating elements
   */
  protected abstract void storeXmlContent(Element referenceRootNode, XmlElementFactory elementFactory);

  /**
   * Set the value of this reference from an XML node. The name was set earlier
   * and the class is correct
   *
   * @param parsingEngine Current parsing engine
   * @param xmlNode Current XML node.
   */
  protected abstract void restoreXmlContent(XmlParsingEngine parsingEngine, Element xmlNode)
      throws XmlFormatException;

  /**
   * A missing class surfaces as NoClassDefFoundError with the ClassNotFoundException as its cause.
   * Everything else is rethrown unchanged, so callers need no throws clause.
   */
  static Class loadClass(String className) {
    try {
      try {
        return Class.forName(className);
      } catch (ClassNotFoundException e) {
        throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
      }
    } catch (Throwable t) {
      throw Reference.<RuntimeException>rethrow(t);
    }
  }
  /**
   * The cast to T is erased, so t is thrown as it is, checked or not. The RuntimeException return
   * type only lets callers write "throw rethrow(t)".
   */
  @SuppressWarnings("unchecked")
  static private <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
    throw (T)t;
  }
}
