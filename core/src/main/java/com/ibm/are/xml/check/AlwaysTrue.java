/*
 * A check that accepts every actual value. apply returns true for any input, including null, and
 * never looks at the expected value. The check name and both descriptions are the same placeholder
 * strings used by AlwaysFalse, so formatted messages cannot tell the two apart.
 */
package com.ibm.are.xml.check;

/**
 *  AlwaysTrue
 */
public class AlwaysTrue extends Check {

    
 //------------------------------------------------------------------
 // Constructors
 //------------------------------------------------------------------
    protected AlwaysTrue() {
        // Passes the empty string so the non-null rule in Check's constructor holds while this
        // check needs no real expected value.
        super("");
    }

 //------------------------------------------------------------------
 // Public
 //------------------------------------------------------------------
    /* (non-Javadoc)
     * @see com.ibm.are.xml.check.Check#apply(java.lang.Object)
     */
    public boolean apply(Object actualValue) {
        // Returns true without reading actualValue, so a null or empty actual value still passes.
        return true;

    }

    /* (non-Javadoc)
     * @see com.ibm.are.xml.check.Check#getCheckName()
     */
    public String getCheckName() {
        return "<no check>";
    }

    /* (non-Javadoc)
     * @see com.ibm.are.xml.check.Check#getOkDescription()
     */
    public String getOkDescription() {
        return "<skip checking>";
    }

    /* (non-Javadoc)
     * @see com.ibm.are.xml.check.Check#getProblemDescription()
     */
    public String getProblemDescription() {
        return "<skip checking>";
    }

}
