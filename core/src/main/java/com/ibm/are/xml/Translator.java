package com.ibm.are.xml;

import com.ibm.are.common.GenericAreException;
import com.ibm.are.common.Utils;
import com.ibm.are.common.XmlUtils;
import com.ibm.are.core.Mri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * This class allows for the translation of arbitray simple strings based on a 
 * set of simple substitutions. Provide the text either has special
 * characters that must be handled to allow the XML to be parsed or for string
 * variables to be declared inside property-type actions inside the flow.
 */
public class Translator {
   /** Standard copyright tag. */
   public static final String COPYRIGHT
   = "Licensed Materials - Property of IBM, " +
     "5722-SS1, 5761-SS1 " +
    "Copyright IBM Corp. 2008, 2009. All rights reserved. " +
    "US Government Users Restricted Rights - Use, duplication " +
    "or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
  
  /** Beginning of an embedded replacment variable in a string. */
  public static final String REPLACEMENT_VARIABLE_PREFIX = "_${";
  
  /** End of an embedded replacment variable in a string. */
  public static final String REPLACEMENT_VARIABLE_POSTFIX = "}$_";
  
  // =======================================================================
  // Static Fields
  // ========================================================================
  /** Global replacement variable substitution map. */  
  private static Properties replacementVarMap = new Properties(System.getProperties());

  /** <code>true</code> when not running on a 1.4 Java runtime. */
  private static boolean isDom3 = !System.getProperty("java.version").startsWith("1.4");


  // =======================================================================
  // Static Methods
  // ========================================================================

  /**
   * Ensure that the global replacement variable map has been initialized.
   * 
   * @return Number of entries in the variable map.
   */
  public static synchronized int initialize() {
    // The count covers only entries set here. The system-property defaults are not included in
    // Properties.size().
    return replacementVarMap.size();
  }

  /**
   * Retrieve a value in the global replacement variable substitution map.
   * 
   * @param name Name of the regular process-level property.
   * 
   * @return Value associated with this name (maybe <code>null</code>).
   */
  public static synchronized String getReplacementVariable(String name) {
    // The lookup falls back to the JVM system properties, so any system property name resolves
    // unless it is set here.
    String value = replacementVarMap.getProperty(name);
    return value;
  }

  /**
   * Record a name-value pair in the global replacement variable
   * substitution map.
   * 
   * @param name Name of the regular process-level property.
   * @param value Value associated with this name.
   */
  public static synchronized void setReplacementVariable(String name, String value) {
    // Writes go only to the local table and never change system properties. A null value throws.
    replacementVarMap.setProperty(name, value);
  }
  
  // ========================================================================
  // Fields
  // ========================================================================
  /** Regular expression to replacement text mappings. */
  protected HashMap mappings = new HashMap(8);

  
  // ========================================================================
  // Methods
  // ========================================================================
  /**
   * Add a mapping to this object. Each mapping consists of a from (a java
   * regular expression) and an associated to. If that expression is found, it
   * will be replaced by the to.
   * 
   * @param from Regular expression to look for.
   * @param to Associated (renamed to).
   * 
   * @throws IllegalArgumentException Bad arguments provided.
   */
  public void addMapping(String from, String to) {
    if(null == from) {
      throw new IllegalArgumentException(Mri.get("ARE_ERROR_NULL_ARG", "from"));
    }

    if(null == to) {
      throw new IllegalArgumentException(Mri.get("ARE_ERROR_NULL_ARG", "to"));
    }

    // Mappings are kept in a HashMap, so their order is unspecified. The same from replaces an
    // earlier mapping.
    mappings.put(from, to);
  }
  
  /**
   * Get the number of mappings.
   * 
   * @return Number of mappings in this translator.
   */
  public int numberOfMappings() {
    return mappings.size();
  }
  
  /**
   * Scan the string for mapped values and then substitute our original text
   * (value) for the encoded text (from).
   * 
   * @param value String to inspect. Maybe <code>null</code>.
   * 
   * @return Original text (substituted) as necessary.
   */
  public String encode(String value) {
    if(null == value) {
      return value;
    }
    
    if(0 == mappings.size()) {
      return value;
    }

    String newValue = value;
    for(Iterator myIter = mappings.keySet().iterator(); myIter.hasNext(); ) {
      String from = (String) myIter.next();
      String to = (String) mappings.get(from);
      // This is the reverse of decoding: to is used as the regular expression and from as the
      // replacement. With from "&lt;" and to "<", decode turns "&lt;" into "<" and encode turns
      // "<" back into "&lt;".
      newValue = newValue.replaceAll(to, from);
    }
    
    return newValue;
  }

  /**
   * Substitute the mapped values into the original text for each original value, for
   * all attributes in a given node, in place.  The node is updated and no results are
   * returned.  Note that this processing uses the same routine to adjust values and 
   * resolve overrides that all the other substitutions use.
   * 
   * @param parsingEngine XML parsing engine.
   * @param theNode Node to inspect and update.
   */
  public void decodeNode(XmlParsingEngine parsingEngine, Node theNode) {
    if (null == theNode) {
      return;
    }
    // Only element nodes have attributes to decode.
    if (theNode.getNodeType() != Node.ELEMENT_NODE) {
      return;
    }

    // If no attributes present, nothing to decode
    NamedNodeMap attrMap = theNode.getAttributes();
    // Overrides run before the attribute loop, so overridden values are decoded as well.
    if (null == attrMap) {
      return;
    }

    // Do overrides specified for this node in case there are replacement variables
    // specified in the overrides. This can only be done for element level overrides
    // at this time but that should suffice for most purposes.
    processOverrides(parsingEngine, theNode);
    
    // Walk through the attributes of this element node.
    for (int idx = 0; idx < attrMap.getLength(); idx++) {
      Node oneNode = attrMap.item(idx);
      if (oneNode.getNodeType() == Node.ATTRIBUTE_NODE
       && oneNode instanceof org.w3c.dom.Attr) {
        Attr oneAttr = (Attr) oneNode;
        
        // Get requested attribute value and update if necessary
        Object trueOriginal = null;
        String origValue = (null == trueOriginal) ? oneAttr.getValue() : trueOriginal.toString();
        if (origValue != null) {
          DecodeResult newValue = decodeNoOverrides(parsingEngine, origValue);
          // isChanged is true whenever any mapping exists, because each mapping pass calls
          // setValue even when nothing matched.
          if (newValue.isChanged()) {
            oneAttr.setValue(newValue.getValue());
          }
        }
      }
    }
  }

  /**
   * Scan the string for mapped values and then substitute the encoded text
   * (from) for our original text (value).
   * 
   * @param value String to inspect. Maybe <code>null</code>.
   * 
   * @return Encoded text (substituted) as necessary.
   */
  public String decode(String value) {
    return decode(null, value);
  }
  
  /**
   * Scan the string for mapped values and then substitute the encoded text
   * (from) for our original text (value).
   * 
   * @param parsingEngine XML parsing engine to look up references in. Maybe <code>null</code>.
   * @param value String to inspect. Maybe <code>null</code>.
   * 
   * @return Encoded text (substituted) as necessary.
   */
  public String decode(XmlParsingEngine parsingEngine, String value) {
    if(null == value) {
      return value;
    }
    
    // Process overrides for the current node before decoding the value.
    String newValue = value;
    // This updates attributes of the engine's current node in place. The value passed in is still
    // decoded as given.
    processOverrides(parsingEngine);
    
    // With the final input value, allow for the special value decoding we do.
    return decodeNoOverrides(parsingEngine, newValue).getValue();
  }
  
  // ========================================================================
  // Member Methods
  // ========================================================================
  /**
   * Scan the string for mapped values and then substitute the encoded text
   * (from) for our original text (value).
   * 
   * @param value String to inspect. Maybe <code>null</code>.
   * 
   * @return Encoded text (substituted) as necessary.
   */
  protected DecodeResult decodeNoOverrides(XmlParsingEngine parsingEngine, String value) {
    String newValue;
    // The steps run in this order: replacement variables, then a whole-value "@" reference, then
    // literal mappings. The mappings therefore also see text that came from variables and
    // references.
    DecodeResult result = new DecodeResult(value);

    // Allow for string variable substituions to be performed.
    processReplacementVariables(result);
    
    // Process references
    if(parsingEngine != null) {
      // Only a value starting with "@" counts, and the entire rest of it is the name, spaces
      // included. An unknown or null-valued reference leaves the value unchanged.
      String referenceName = Reference.decode(result.getValue());
      if(referenceName != null) {
        Reference refObj = parsingEngine.globalContext().getReference(referenceName);
        if(refObj != null) {
          Object tempVal = refObj.getValue();
          if(tempVal != null) {
            result.setValue(tempVal.toString());
          }
        }
      }
    }
    
    // Process any "literal-to-literal"
    if(mappings.size() > 0) {
      newValue = result.getValue();
      for(Iterator myIter = mappings.keySet().iterator(); myIter.hasNext(); ) {
        String from = (String) myIter.next();
        String to   = (String) mappings.get(from);
        // mappings is protected, so entries can bypass the null checks in addMapping.
        if(null == from) {
          throw new GenericAreException(Mri.get("ARE_XML_00001"));
        }
        if(null == to) {
          throw new GenericAreException(Mri.get("ARE_XML_00002", from));
        }
        
        // from is a regular expression, and "$" and "\" in to are special in the replacement.
        // Results depend on HashMap order when mappings overlap.
        newValue = newValue.replaceAll(from, to);
        result.setValue(newValue);
      }
    }
    
    return result;
  }

  
  public String toString() {
    StringBuffer sb = new StringBuffer();
    
    for(Iterator myIter = mappings.keySet().iterator(); myIter.hasNext(); ) {
      String oneKey = (String) myIter.next();
      sb.append(oneKey);
      sb.append(" = ");
      sb.append(mappings.get(oneKey));
      sb.append(Utils.lineSep);
    }
    
    return sb.toString();
  }

  /**
   * Process any overrides for the current node of the parsing engine.
   * Nothing is done when no parsing engine is given.
   */
  protected void processOverrides(XmlParsingEngine parsingEngine) {
    if(null == parsingEngine) {
      return;
    }
    processOverrides(parsingEngine, parsingEngine.currentContext().getCurrentNode());
  }
  
  /**
   * Process any overrides for the attributes of this node. Each override
   * that applies to the current attribute value replaces it with the
   * override's new value, in the order the overrides are listed.
   * 
   * @param theNode Node to inspect and update.
   */
  protected void processOverrides(XmlParsingEngine parsingEngine, Node theNode) {
    if(null == parsingEngine) {
      return;
    }
    
    // Overrides are looked up by node name and apply only to element attributes.
    if(theNode.getNodeType() != Node.ELEMENT_NODE) {
      return;  // Currently, only element nodes can be overriden
    }

    if(false == theNode.hasAttributes()) {
      return;
    }
    
    AttributeOverrides attrOverrides = parsingEngine.globalContext().getOverrides();
    ArrayList attrItems = attrOverrides.get(theNode.getNodeName());
    if(attrItems != null) { // Any overrides for the current node?
      Logger log = parsingEngine.getLogger();
      boolean isFine = log.isLoggable(Level.FINE);
      if(isFine) {
        log.fine("    Found " + attrItems.size() + " attribute overrides for XML node <" + theNode.getNodeName() + ">");
      }

      // Overrides apply in list order, and each one tests the value left by the earlier ones, so
      // one override can enable or block the next.
      for(int idx = 0; idx < attrItems.size(); idx++) {
        AttributeOverrideInfo oneItem = (AttributeOverrideInfo) attrItems.get(idx);
        String actualAttrValue = XmlUtils.getItemFromNode(theNode, oneItem.getAttributeName());
        if(isFine) {
          log.finest("    Actual value for attribute '" + oneItem.getAttributeName() + "' is: " + actualAttrValue);
        }

        // If the attribute exists and the override applies to its current
        // value, then update.
        if(actualAttrValue != null
        && oneItem.isApplicable(actualAttrValue)) {
          if(isFine) {
            log.finer("    Changing attribute '" + oneItem.getAttributeName() + "' value from (" + XmlUtils.getItemFromNode(theNode, oneItem.getAttributeName())  + ") to (" + oneItem.getNewValue() + ")");
          }
          
          XmlUtils.setItemInNode(theNode, oneItem.getAttributeName(), oneItem.getNewValue());
        } else if(isFine) {
          log.finer("    Did NOT change attribute '" + oneItem.getAttributeName() + "' - the attribute does not exist or did not match the override condition");
        }
      }
    }
  }
  
  /**
   * Substitute string variable references in the result's value. Each
   * reference begins and ends with a special string. An unknown variable
   * is replaced by empty text. The result is marked as changed when any
   * substitution was made.
   * 
   * @param result Value to inspect and update.
   */
  protected void processReplacementVariables(DecodeResult result) {
    String newValue = result.getValue();
    
    int startIndex = newValue.indexOf(REPLACEMENT_VARIABLE_PREFIX);
    if(-1 == startIndex) {
      return; // If no reference found, just return the original
    }

    // Both markers are searched from the start of the string. If the first postfix comes before
    // the first prefix the loop never runs, so "}$_ _${a}$_" is left unchanged.
    int endIndex = newValue.indexOf(REPLACEMENT_VARIABLE_POSTFIX);
    
    // A value counts as changed even when its only variable was unknown and removed.
    boolean hasChanged = false;
    // With dir set to "/tmp", "_${dir}$_/log" gives "/tmp/log", and "a_${none}$_b" gives "ab". The
    // result is scanned again, so markers inside a value are expanded too.
    while(startIndex != -1 && endIndex != -1 && startIndex < endIndex) {
      // A substitution will be done, save the new string value.
      hasChanged = true;
      
      StringBuffer sb = new StringBuffer(newValue.length() + 128);
      sb.append(newValue.substring(0, startIndex));

      // Get the replacement variable name and value. (If the value is 
      // not present in the properties, then ignore the replacement
      // variable name).
      String varName = newValue.substring(startIndex + REPLACEMENT_VARIABLE_PREFIX.length(), endIndex);
      String propValue = replacementVarMap.getProperty(varName);
      if(propValue != null) {
        sb.append(propValue);
      } 

      // Copy the remainder of the original string
      sb.append(newValue.substring(endIndex + REPLACEMENT_VARIABLE_POSTFIX.length()));

      // Update the new results string and look again.
      newValue = sb.toString();
      
      startIndex = newValue.indexOf(REPLACEMENT_VARIABLE_PREFIX);
      endIndex = newValue.indexOf(REPLACEMENT_VARIABLE_POSTFIX);
    }
      
    if(hasChanged) {
      result.setValue(newValue);
    }
  }
  
  /**
   * Holds a value and whether any step set it. Once set, changed never returns to false.
   */
  static private class DecodeResult {
    public static final String COPYRIGHT
      = "Licensed Materials - Property of IBM, " +
        "5770-SS1 " +
        "Copyright IBM Corp. 2010, 2010. All rights reserved. " +
        "US Government Users Restricted Rights - Use, duplication " +
        "or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
    
    /** Result string (final version). */
    private String value;
    
    /** <code>true</code> means value was updated, <code>false</code> means still original value. */
    private boolean changed;
    
    /**
     * Secondary ctor.
     * 
     * @param value Initial value.
     */
    public DecodeResult(String value) {
      this(value, false);
    }
    
    /**
     * Standard ctor.
     * 
     * @param value Value.
     * @param changed <code>true</code> means value was updated already.
     */
    public DecodeResult(String value, boolean changed) {
      this.value = value;
      this.changed = changed;
    }
    
    /**
     * Value of this result.
     * 
     * @return Value of this result.
     */
    public String getValue() {
      return value;
    }
    
    /**
     * Set a new value and mark this result as changed.
     * 
     * @param newValue New value.
     */
    protected void setValue(String newValue) {
      // Marks the result as changed even when the new text equals the old.
      value = newValue;
      setChanged();
    }

    /**
     * Determine if the value was updated.
     * 
     * @return <code>true</code> means value was updated, <code>false</code> means still original value.
     */
    public boolean isChanged() {
      return changed;
    }

    /**
     * Mark this result as changed.
     */
    protected void setChanged() {
      changed = true;
    }
  }

    
}
