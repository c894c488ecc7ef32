package com.ibm.are.xml.check;

import com.ibm.are.common.GenericList;

/**
 *  Excludes
 */
public class Excludes extends CollectionBasedCheck {

    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5770-SS1 Copyright IBM Corp. 2010, 2010. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

 //------------------------------------------------------------------
 // Constructors
 //------------------------------------------------------------------
    protected Excludes( Object expectedValue ) {
        // Passes only when no expected value occurs in the actual values. For example, expected
        // [a,b] passes on actual [c] but fails on [b,c]. Working on a copy keeps retainAll from
        // altering the stored expected list between calls.
        super( expectedValue );
    }

 //------------------------------------------------------------------
 // Public
 //------------------------------------------------------------------
    /* (non-Javadoc)
     * @see com.ibm.are.xml.check.CollectionBasedCheck#applyImpl(com.ibm.are.common.GenericList)
     */
    boolean applyImpl( GenericList actualCollection ) {
        // Require that none of the expected values exist in target document via "excludes"
        // This means that Expected MUST be properly within Complement( Actual )

        // Copy the expected values
        GenericList temp = new GenericList( (GenericList)expectedValue );

        // Keep only the values that are also in target / actual values.
        temp.retainAll( actualCollection );

        // If nothing is left the Excludes rule is satisfied
        return temp.isEmpty();
    }

    /* (non-Javadoc)
     * @see com.ibm.are.xml.check.Check#getCheckName()
     */
    public String getCheckName() {
        // The name equals the CHECK_TYPE_EXCLUDES key, so DoesNotExclude overrides it.
        return Check.CHECK_TYPE_EXCLUDES;
    }

    /* (non-Javadoc)
     * @see com.ibm.are.xml.check.Check#getOkDescription()
     */
    public String getOkDescription() {
        return "does not contain any of the values in";
    }

    /* (non-Javadoc)
     * @see com.ibm.are.xml.check.Check#getProblemDescription()
     */
    public String getProblemDescription() {
        // Uses the plain verb form, whereas getOkDescription reads "does not contain".
        return "not contain any of the values in";
    }

}
