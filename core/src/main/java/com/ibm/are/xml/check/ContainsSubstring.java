/*
 * Passes when at least one actual value contains at least one expected value as a substring. Both
 * lists come from CollectionBasedCheck.apply, and matching ignores case when the expected elements
 * are CaseInsensitiveString wrappers. A one-by-one case takes a shortcut that does the same test
 * without loops; otherwise every expected value is tried against every actual value until the
 * first match is found.
 */
package com.ibm.are.xml.check;

import com.ibm.are.common.GenericList;

import java.util.Iterator;

/**
 *  ContainsSubstring
 */
public class ContainsSubstring extends CollectionBasedCheck {
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5770-SS1 Copyright IBM Corp. 2010, 2010. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

 //------------------------------------------------------------------
 // Constructors
 //------------------------------------------------------------------
    protected ContainsSubstring( Object expectedValue ) {
        super( expectedValue );
    }
    
 //------------------------------------------------------------------
 // Public
 //------------------------------------------------------------------
    /* (non-Javadoc)
     * @see com.ibm.are.xml.check.CollectionBasedCheck#applyImpl(com.ibm.are.common.GenericList)
     */
    boolean applyImpl( GenericList actualCollection ) {
        
        GenericList expectedValueList = (GenericList)expectedValue;
        
        // Case handling is chosen from the first expected element only; when it is a
        // case-insensitive wrapper, both sides are upper-cased before indexOf.
        boolean matchCase = !(expectedValueList.getFirst() instanceof CaseInsensitiveString);

        // Optimization for the typical case which occurs (1=size for expected and actual)
        if( (1 == expectedValueList.size()) && (1 == actualCollection.size()) ){
            // Shortcut for exactly one expected value and one actual value; it gives the same
            // answer as the loops below.
            logger.fine( "In fast path for containsSubstring" );
            String expected = expectedValueList.getFirst().toString();
            expected = matchCase ? expected : expected.toUpperCase();
            String actual = actualCollection.getFirst().toString();
            actual = matchCase ? actual : actual.toUpperCase();
            // For example, expected "abc" with actual "xxABCyy" under case-insensitive matching
            // becomes "ABC" and "XXABCYY"; indexOf returns 2, which is at least 0, so the check
            // passes.
            return (actual.indexOf( expected ) >= 0);
        }

        // Require that at least one of the actual values contains an expected value as a substring
        boolean found = false;
        // The outer loop runs over expected values and the inner loop over actual values, so the
        // total work is the product of the two list sizes in the worst case.
        Iterator expectedIter = expectedValueList.iterator();
        while( expectedIter.hasNext() ) {
            String expected = expectedIter.next().toString();
            expected = matchCase ? expected : expected.toUpperCase();
            
            Iterator actualIter = actualCollection.iterator();
            while( actualIter.hasNext() ) {
                Object item = actualIter.next();
                String actual = matchCase ? item.toString() : item.toString().toUpperCase();
                // An empty expected string gives indexOf 0, so it matches any actual value.
                if( actual.indexOf( expected ) >= 0 ) {
                    found = true;
                    break;
                }
            }
            
            // The inner break only leaves the loop over actual values; this second test stops the
            // outer loop as soon as one match has been found.
            if( found ) {
                break;
            }                            
        }
        return found;
    }

    /* (non-Javadoc)
     * @see com.ibm.are.xml.check.Check#getCheckName()
     */
    public String getCheckName() {
        return "contains substring";
    }

    /* (non-Javadoc)
     * @see com.ibm.are.xml.check.Check#getOkDescription()
     */
    public String getOkDescription() {
        return "contains the substring";
    }

    /* (non-Javadoc)
     * @see com.ibm.are.xml.check.Check#getProblemDescription()
     */
    public String getProblemDescription() {
        return "contain the substring";
    }    
}
