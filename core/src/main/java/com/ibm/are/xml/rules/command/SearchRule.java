/*
 * Checks one of the two captured output lists of a CommandRunRule with a Check. run() runs the
 * command first (later runs reuse the cached result), picks the list named by the search source
 * ignoring case, and applies the check to the whole list. A pass is reported as a step detail. A
 * failure is reported with the expected value and the actual lines, cut to a line limit that a
 * system property can change.
 */
package com.ibm.are.xml.rules.command;

import com.ibm.are.common.InvalidObjectStateException;
import com.ibm.are.common.StringList;
import com.ibm.are.common.Utils;
import com.ibm.are.plugin.Plugin;
import com.ibm.are.xml.check.Check;
import com.ibm.are.xml.rules.NullNodeInfo;
import com.ibm.are.xml.rules.Rule;
import com.ibm.are.xml.rules.XmlNodeInfo;

import java.util.Iterator;
import java.util.Map;

public class SearchRule extends Rule
{
    /***************************************************************************
     * Copyright notice
     **************************************************************************/
    public static final String COPYRIGHT =
          "Licensed Materials - Property of IBM, 5770-SS1 "
            + "Copyright IBM Corp. 2010, 2011. All rights reserved."
            + " US Government Users Restricted Rights - Use, duplication "
            + "or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    /**
     * Key for the output source in the map constructor; it is required.
     */
    public static final String MAP_ITEM_SOURCE = "source";
    
    /**
     * Source values compared ignoring case in run(); any other value makes run() throw.
     */
    public static final String STANDARD_OUT = "stdout";
    public static final String STANDARD_ERR = "stderr";

    // The number of output lines to report in the substep
    private static final int DEFAULT_MAX_OUTPUT_LENGTH = 32;

    
    protected Check checkOperation;
    protected CommandRunRule commandRule;
    protected String searchSource;

    // API Interface
    public SearchRule( Map ruleInfo ) 
    {
        super( new NullNodeInfo( ruleInfo ));
        this.checkOperation = buildCheckFromMapApiInterface( ruleInfo );
        this.commandRule = new CommandRunRule( ruleInfo );
        this.searchSource = (String) getRequiredItem(ruleInfo,MAP_ITEM_SOURCE);
    }

    // XML interface
    public SearchRule( XmlNodeInfo nodeInfo, Check checkOperation, 
                       CommandRunRule commandRule, String source ) 
    {
        super( nodeInfo );
        this.checkOperation = checkOperation;
        this.commandRule = commandRule;
        searchSource = source;
    }
    
    public boolean run( Plugin plugin ) 
    {
        // The returned boolean is ignored; if the command failed, the check sees whatever the
        // lists hold, possibly empty.
        commandRule.run( plugin );
        StringList actualValue;
        String description;
        if (searchSource.equalsIgnoreCase( STANDARD_OUT))
        {
            actualValue = commandRule.getStandardOut();
            description = "standard out";
        }
        else if (searchSource.equalsIgnoreCase( STANDARD_ERR))
        {
            actualValue = commandRule.getStandardError();
            description = "standard error";
        }
        else
        {
            // An unknown source is detected only here at run time, and this exception is not
            // caught in this method.
            throw new InvalidObjectStateException("Unrecognized search source: "
                + searchSource);
        }
        
        boolean result = checkOperation.apply( actualValue );
        if (result)
        {
            plugin.getReporter().reportStepDetail( "OK: The "+description
                + " output " + checkOperation.getOkDescription()
                + " value " + checkOperation.formattedExpectedValue());
        }
        else
        {
            // For readability, truncate the reported value if necessary
            StringList valueToReport;
            int maxLen = getMaxOutputLength();
            // For example, 40 lines with a limit of 32 report the first 32 lines with a marker
            // line added before and after, 34 lines in all.
            if( actualValue.size() > maxLen )
            {
                valueToReport = new StringList( actualValue.subList(0, maxLen) );
                valueToReport.addFirst( ">>>>>> Output trucated because its length exceeds the maximum (" + maxLen + ") lines allowed <<<<<<");
                valueToReport.addLast(  ">>>>>> Output trucated because its length exceeds the maximum (" + maxLen + ") lines allowed <<<<<<");
            }
            else
            {
                valueToReport = actualValue;
            }
            valueToReport.listFormatter();

            // For readability, convert to a multi-line string
            StringBuffer sb = new StringBuffer( 1024);
            // The leading line separator starts the actual output on a new line after the "output
            // is:" text.
            sb.append( Utils.lineSep );
            for( Iterator myIter = valueToReport.listIterator(); myIter.hasNext(); ) {
            	sb.append(myIter.next());
            }
            
            report( plugin, "Problem found searching the " + description 
                + " output for command: " + commandRule.getCommand())
                .details( "Expected the " + description + " output to " 
                    + checkOperation.getProblemDescription() + " value "
                    + checkOperation.formattedExpectedValue() )
                .details( "Actual value for " + description + " output is: " 
                    + sb);
        }
        // The check result alone decides the return value; run() does not turn the command's own
        // failure into false.
        return result;
    }
    
    /**
     * Get the maximum lines to be reported in the substep
     * 
     * To override the default (DEFAULT_MAX_OUTPUT_LENGTH), set the system 
     *    property are.plugin.CommandVerifier.max.output.length
     */    
    protected int getMaxOutputLength( )
    {
        // Integer.getInteger falls back to 32 when the property is unset or not a valid integer.
        return Integer.getInteger("are.plugin.CommandVerifier.max.output.length", DEFAULT_MAX_OUTPUT_LENGTH );
    }
}
