package com.ibm.are.xml;

import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Node;

/**
 * ParsingContext maintains state during parsing process of an 
 * Xml file, such as the current node and the collection of
 * defined references.
 */
public class ParsingContext {
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, 5722-SS1, 5761-SS1 Copyright Example Vendor Corp. 2009, 2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.";
    private Node currentNode;
    protected HashMap references;
    
    /**
     * Empty constructor using no initial state parameters
     */
    public ParsingContext() { 
        this(null); 
    }
    
    /**
     * Constructor using a current Node for the reference state
     * @param currentNode
     *  The initial value of the current node state
     */
    public ParsingContext(Node currentNode) {
        setCurrentNode(currentNode);
        this.references = null;
    }
    
    /**
     * @return The node used during the parse
     */
    public Node getCurrentNode() {
        return currentNode;
    }
    
    /**
     * @param currentNode
     *  The node that represents the parseing state
     */
    public void setCurrentNode(Node currentNode) {
        this.currentNode = currentNode;
    }
    
    /**
     * @param newReference
     *  Adds a reference to this parsing state
     */
     public void addReference(Reference newReference) {
        if (null == references) {
            references = new HashMap(8);
        }
        references.put(newReference.getName(), newReference);
    }
    
    /**
     * @param theReference
     *  Removes a reference from this parsing state
     */
    public void removeReference(Reference theReference) {
        removeReference(theReference.getName());
    }
    
    /**
     * @param referenceName
     *  Defines the name of a reference to remove from this parsing state
     */
    public void removeReference(String referenceName) {
        if (null == references) {
            return;
        }
        references.remove(referenceName);
    }
   
    /**
     * @param referenceName
     *  The name of the reference to get from the current context
     * @return
     *  The named reference, or null if it is not defined
     */
    public Reference getReference(String referenceName) {
        if (null == references) {
            return null;
        }
        return (Reference) references.get(referenceName);
    }
        
    /**
     * @return
     *  An Iterator for the references known in the current context
     */
    public Iterator references() {
        if (null == references) {
            references = new HashMap(8);
        }
        return references.values().iterator();
    }
    
    protected void clearReferences() {
        this.references = null;
    }
    
}
