/*
 * Base type for every check that compares an actual value against an expected value. Subclasses
 * supply apply plus a name and two descriptions, and this class turns values into display text
 * through formatValue and getFormattedDescription. A package-wide logger is set up once when the
 * class loads and is shared with all subclasses, which test isLoggable before building costly
 * messages. The expected value is set in the constructor and may be replaced by subclasses such as
 * CollectionBasedCheck, which turn it into a list.
 */
package com.ibm.are.xml.check;

import com.ibm.are.common.FileLogger;
import com.ibm.are.common.GenericList;
import com.ibm.are.common.Utils;
import com.ibm.are.platform.Platform;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *  Check
 */

public abstract class Check {
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5770-SS1 Copyright IBM Corp. 2010, 2010. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
    
 //------------------------------------------------------------------
 // Constants
 //------------------------------------------------------------------
    public static final String BLANK_STRING = "<BLANK>";
    /**
     * Display text for a null value; BLANK_STRING above is the display text for a value whose
     * string form has length 0.
     */
    public static final String NULL_STRING = "<NULL>";

    /**
     * Check type keywords. getCheckName returns some of these constants, for example Equals
     * returns "equals".
     */
    public static final String CHECK_TYPE_EXISTS = "exists";
    public static final String CHECK_TYPE_DOES_NOT_EXIST = "doesNotExist";
    public static final String CHECK_TYPE_EQUALS = "equals";
    public static final String CHECK_TYPE_DOES_NOT_EQUAL = "doesNotEqual";
    public static final String CHECK_TYPE_IN = "in";
    public static final String CHECK_TYPE_NOT_IN = "notIn";
    public static final String CHECK_TYPE_CONTAINS = "contains";
    public static final String CHECK_TYPE_DOES_NOT_CONTAIN = "doesNotContain";
    public static final String CHECK_TYPE_EXCLUDES = "excludes";
    public static final String CHECK_TYPE_DOES_NOT_EXCLUDE = "doesNotExclude";
    public static final String CHECK_TYPE_STARTS_WITH = "startsWith";
    public static final String CHECK_TYPE_DOES_NOT_START_WITH = "doesNotStartWith";
    public static final String CHECK_TYPE_ENDS_WITH = "endsWith";
    public static final String CHECK_TYPE_DOES_NOT_END_WITH = "doesNotEndWith";
    public static final String CHECK_TYPE_CONTAINS_SUBSTRING = "containsSubstring";
    public static final String CHECK_TYPE_DOES_NOT_CONTAIN_SUBSTRING = "doesNotContainSubstring";
    public static final String CHECK_TYPE_IN_RANGE = "inRange";
    public static final String CHECK_TYPE_NOT_IN_RANGE = "notInRange";
    public static final String CHECK_TYPE_LESS_THAN = "lessThan";
    public static final String CHECK_TYPE_GREATER_THAN = "greaterThan";
    public static final String CHECK_TYPE_BETWEEN = "between";
    public static final String CHECK_TYPE_NOT_BETWEEN = "notBetween";
    public static final String CHECK_TYPE_BEFORE = "before";
    public static final String CHECK_TYPE_AFTER = "after";
    public static final String CHECK_TYPE_REPORT_ONLY = "reportOnly";
    public static final String CHECK_TYPE_ALWAYS_TRUE = "alwaysTrue";
    public static final String CHECK_TYPE_ALWAYS_FALSE = "alwaysFalse";

 //------------------------------------------------------------------
 // Static Data
 //------------------------------------------------------------------
    // Setup logging 
    static Logger logger;
    static {
        // The logger name is this package's name, and the system property "<package>.level"
        // controls whether logging is enabled at all.
        String loggerName = Check.class.getPackage().getName();
        String logPropName = loggerName + ".level";
        String logLevel = System.getProperty( logPropName );
        if( null != logLevel ){
            // A level given in the property enables a file logger named after the package;
            // Level.parse accepts level names such as FINE or integer values and throws
            // IllegalArgumentException for anything else.
            logger = Utils.createLogger( loggerName, loggerName + ".log", 1024*1024, 2 );
            logger.setLevel( Level.parse( logLevel ) );
            
            // File authority and encoding are set only when the logger actually has a file name.
            if( null != ((FileLogger)logger).getFileName() ){
                Platform.current().fileSystem().setFileAuthority( ((FileLogger)logger).getFileName(), "!@#$%^&*()__ANYUSER__!@#$%^&*()", "NONE" );
                Platform.current().fileSystem().setFileEncoding( ((FileLogger)logger).getFileName(), "UTF-8");            
            }
        }
        else{
            // Without the property, an empty logger set to OFF makes every isLoggable test false,
            // so the log messages are never built.
            logger = Utils.createEmptyLogger();
            logger.setLevel( Level.OFF );
        }
    }

 //------------------------------------------------------------------
 // Instance Data
 //------------------------------------------------------------------
    protected Object expectedValue = null;
    
 //------------------------------------------------------------------
 // Constructors
 //------------------------------------------------------------------
    protected Check() { }

    /**
     * Rejects a null expected value with NullPointerException, so every check built through this
     * constructor holds a non-null expected value.
     */
    protected Check( Object expectedValue ) {
        if( null == expectedValue ){
            throw new NullPointerException( "Expected value cannot be null");
        }
        
        this.expectedValue = expectedValue;

    }
    
 //------------------------------------------------------------------
 // Public
 //------------------------------------------------------------------
    abstract public boolean apply( Object actualValue );

    public Object getExpectedValue() {
        return expectedValue;
    }
    
    public abstract String getOkDescription();
    public abstract String getProblemDescription();
    public abstract String getCheckName();

    /**
     * Produces "actual name expected"; for example, actual list ["abc"] against an Equals check
     * with expected ["abc"] gives "abc equals abc".
     */
    public String getFormattedDescription( Object actualValue ) {
        
        StringBuffer sb = new StringBuffer(64);
        
        sb.append( formatValue(actualValue) );
        sb.append( ' ' ).append( getCheckName() ).append( ' ' );
        sb.append( formatValue(expectedValue) );
        
        return sb.toString();
    }
    
    /**
     * Return a string represenation of the expected value
     * @return the formatted expected value
     */
    public String formattedExpectedValue() {
        return formatValue( expectedValue );
    }

    /**
     * Return a string represenation of the given value
     * @param valueToFormat the value that is to be formatted.  The object will be converted to a string, and if the string is 0 length the string "<BLANK>" will be returned
     * if the value is null "<NULL>" (<code>NULL_STRING</code>) will be returned.
     * @return the formatted string, or "<BLANK>" if value is an 0 length string, or "<NULL>" if the value argument is null.
     */
    static public String formatValue( Object valueToFormat ) {
        // A one-element list is replaced by its only element, so ["abc"] shows as abc; empty lists
        // and lists of two or more elements are shown through GenericList's toString, and a plain
        // List is first copied into a GenericList for that.
        if( null == valueToFormat )
            return NULL_STRING;
        else if( valueToFormat instanceof List ) {
            // If list contains one item just process that single item, otherwise format list for display
            List valueList = (List)valueToFormat;
            if( 1 == valueList.size() )
                valueToFormat = valueList.get(0);
            else if( valueList instanceof GenericList )
                return valueList.toString();
            else
                return (new GenericList(valueList)).toString(); 
        }

        // The single element taken from a list may itself be null, so null is tested again before
        // calling toString.
        if( null == valueToFormat )
            return NULL_STRING;
        String str = valueToFormat.toString();
        return (0 == str.length()) ? BLANK_STRING : str;
    }

 //------------------------------------------------------------------
 // Protected
 //------------------------------------------------------------------
    protected static void logContents( GenericList theList, Level level, String desc ) {
        // Writes one header line and then one line per element with its index, class, value and
        // string length, or "<null>" for a null element; callers should check the level first,
        // since every line is built before logging.
        logger.log( level, "Contents of " + desc + " list:" );
        int idx = 0;
        Iterator myIter = theList.listIterator();
        while( myIter.hasNext() ) {
            Object item = myIter.next();
            if( null == item )
                logger.log( level, "    [" + idx + "]: <null>" );
            else {
                logger.log( level, "    [" + idx + "]: class=" + item.getClass().getName() + " : value=" + item + " : len=" + item.toString().length() );
            }
            ++idx;
        }
    }
}
