/*
 * Wraps a String so that comparisons with strings, numbers, dates and other wrappers ignore letter
 * case. An instance is placed in an expected-value list and then serves as a prototype: its wrap
 * method converts each actual value into a new wrapper, so list comparisons in the collection
 * checks call this equals. The hash is computed lazily from the lower-cased text and cached in a
 * field.
 */
package com.ibm.are.xml.check;

import java.util.Date;

/**
 *  CaseInsensitiveString
 *
 *  This class is used to compare strings while ignoring case.
 *  TODO: Does not handle internationalization at all!
 */
public class CaseInsensitiveString 
    implements ComparatorWrapper 
{
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5770-SS1 Copyright IBM Corp. 2010, 2010. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    /**
     * Cached hash; 0 means not yet computed, so a text whose lower-cased hash really is 0 is
     * recomputed on every call.
     */
    private int hashCode = 0;
    private String value;

 //------------------------------------------------------------------
 // Constructors
 //------------------------------------------------------------------
    protected CaseInsensitiveString(String value) {
        this.value = value;
    }

 //------------------------------------------------------------------
 // Public
 //------------------------------------------------------------------

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object o) {
        if (o instanceof String) {
            // A plain String is compared directly, so wrapping "ABC" makes equals("abc") true.
            return value.equalsIgnoreCase((String)o);
        } else if (o instanceof CaseInsensitiveString) {
            return value.equalsIgnoreCase(((CaseInsensitiveString)o).value); 
        }
        else if (o instanceof Number || o instanceof Date) {
            // Numbers and dates are compared through their toString text, so a wrapper of "42"
            // equals Integer 42 because "42".equalsIgnoreCase("42") holds.
            return value.equalsIgnoreCase(o.toString());
        }
        
        // Any other type, or null, falls back to the case-sensitive String equals.
        return value.equals(o);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        if (0 == hashCode) {
            // Lower-casing before hashing gives "ABC" and "abc" the same hash, matching the
            // case-blind equals between two wrappers.
            hashCode = value.toLowerCase().hashCode();
        }
        return hashCode;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return value;
    }

    /* (non-Javadoc)
     * @see com.ibm.are.xml.check.ComparatorWrapper#wrap(java.lang.Object)
     */
    public ComparatorWrapper wrap(Object o) {
        // Builds a fresh wrapper from the given value; this instance's own text is not used, it
        // only supplies the comparison rule.
        if (o instanceof String) {
            return new CaseInsensitiveString((String) o);
        } else if (o instanceof Number) {
            return new CaseInsensitiveString(o.toString());
        } else if (o instanceof Date) {
            return new CaseInsensitiveString(o.toString());
        }
        
        // Only String, Number and Date can be wrapped; any other class is rejected with
        // IllegalArgumentException.
        throw new IllegalArgumentException( "Unsupported type: " + o.getClass() );
        
    }
}
