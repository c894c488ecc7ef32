/*
 * Base for checks that compare lists of values. The constructor turns the expected value into a
 * non-empty GenericList. apply turns the actual value into a list as well, wrapping each element
 * with the comparison wrapper found in the expected list, and then passes it to the subclass's
 * applyImpl. Because the actual elements are wrapped with the same wrapper as the expected ones,
 * list operations in applyImpl such as equals, containsAll or retainAll follow the wrapper's
 * rules, for example ignoring case.
 */
package com.ibm.are.xml.check;

import com.ibm.are.common.GenericList;
import com.ibm.are.common.StringList;

import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Level;

/**
 *  CollectionBasedCheck
 */
public abstract class CollectionBasedCheck extends Check {
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5770-SS1 Copyright IBM Corp. 2010, 2010. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

 //------------------------------------------------------------------
 // Constructors
 //------------------------------------------------------------------

    protected CollectionBasedCheck( Object expectedValue ) {
        super( expectedValue );
        
        // No prototype is given here, so the expected elements stay as the caller provided them; a
        // caller that wants a wrapper must supply already wrapped elements.
        this.expectedValue = ensureGenericList( expectedValue, null );
        
        // An empty expected list is refused with IllegalArgumentException, so the first element
        // can always be read later in apply and in subclasses.
        if( ((GenericList)this.expectedValue).isEmpty() ){
            throw new IllegalArgumentException( "Expected value cannot be empty"  );
        }
    }

 //------------------------------------------------------------------
 // Public
 //------------------------------------------------------------------
    abstract boolean applyImpl( GenericList actualCollection );

    /* (non-Javadoc)
     * @see com.ibm.are.xml.check.Check#apply(java.lang.Object)
     */
    public boolean apply( Object actualValue ) {
        // A null actual value fails before any conversion; subclasses that negate apply itself,
        // rather than applyImpl, therefore report true for null.
        if( null == actualValue || null == expectedValue ) {
            return false;
        }                
        
        // Find the wrapper so we can wrap the actual value properly
        ComparatorWrapper prototypeWrapper = null;
        // Only the first expected element is inspected: if it is a ComparatorWrapper, it becomes
        // the prototype used to wrap every actual element.
        if( !((GenericList)expectedValue).isEmpty() ){
            Object element = ((GenericList)expectedValue).getFirst();
            if( element instanceof ComparatorWrapper ){
                prototypeWrapper = (ComparatorWrapper) element;
            }
        }

        // Converting the actual value with the expected list's prototype makes both lists hold
        // wrappers of the same kind before they are compared.
        GenericList actualCollection = ensureGenericList( actualValue, prototypeWrapper );

        if( logger.isLoggable( Level.FINER ) )
            logger.finer( "expectedValue class is " + expectedValue.getClass().getName() + " : actualCollection class is " + actualCollection.getClass().getName() );
        
        if( logger.isLoggable( Level.FINEST ) ) {
            logger.finest(  "expectedValue=" + expectedValue + " : actualCollection=" + actualCollection );
            if( expectedValue instanceof GenericList)
                logContents( (GenericList)expectedValue, Level.FINEST, "Expected Value" );
            logContents( actualCollection, Level.FINEST, "Actual Value" );
        }

        return applyImpl( actualCollection );
    }

 //------------------------------------------------------------------
 // Protected
 //------------------------------------------------------------------
    static protected GenericList ensureGenericList( Object obj, ComparatorWrapper prototype ) {

        if( logger.isLoggable( Level.FINE ) )
            logger.fine( "obj=" + obj
                    + " : class=" + (null == obj ? "<null>" : obj.getClass().getName())
                    + " : prototype=" + (null == prototype ? "<null>" : prototype.getClass().getName()));

        GenericList ret;
        // An existing GenericList is returned as the same object, not copied, unless it has to be
        // wrapped below.
        if( obj instanceof GenericList ) {
            ret = (GenericList) obj;
        }
        else if( obj instanceof Collection ) {
            ret = new GenericList( (Collection)obj );
        }
        else if( obj instanceof Number ) {
            ret = new GenericList();
            ret.add( obj );
        }
        else if( obj instanceof String ) {
            // A String is split into a list by StringList.parse, so one string may yield several
            // elements.
            ret = StringList.parse( obj.toString() );
        }
        else
            throw new IllegalArgumentException( "Expected value type not supported: " + (null == obj ? "<null>" : obj.getClass().getName()) );
        
        if( null != prototype ) {
            // Wrapping is skipped when the first element is already a wrapper, which also keeps a
            // list that is already wrapped from being wrapped again; the decision rests only on
            // the first element.
            if( !ret.isEmpty() && !(ret.getFirst() instanceof ComparatorWrapper) ) {
                GenericList temp = new GenericList();
                Iterator i = ret.iterator();
                while( i.hasNext() ) {
                    temp.add( prototype.wrap(i.next()) );
                }
                ret = temp;
            }
            
        }
        if( logger.isLoggable( Level.FINER ) )
            logger.finer( "Return value class=" + ret.getClass().getName() + " : value=" + ret );

        return ret;
    }

}
