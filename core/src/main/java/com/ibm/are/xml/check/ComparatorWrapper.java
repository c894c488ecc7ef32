package com.ibm.are.xml.check;

/**
 * The purpose of this interface is so that the class implementing this can
 * be used to replace List elements (e.g. Objects contained inside an
 * <code>GenericList</code>) and control how comparisons of these objects are
 * performed.
 * 
 * Implementations of this interface must override <code>equals(Object o)</code> 
 * to handle comparing it's self to any other object type it wishes to check
 * against, and return true/false accordingly.
 */
public interface ComparatorWrapper {
    public static String COPYRIGHT = "Licensed Materials - Property of IBM, 5770-SS1 Copyright IBM Corp. 2010, 2010. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    /**
     * List operations such as containsAll, retainAll and list equality call this method. An
     * implementation must therefore accept raw values as well as other wrappers, and keep hashCode
     * consistent with it, as CaseInsensitiveString does.
     */
    public boolean equals( Object o );

    /**
     * Wrap the supplied object so that it behaves according to this wrappers semantics
     * @param o the object to wrap
     * @return the wrapped object
     */
    public ComparatorWrapper wrap(Object o);
    
}
