/*
 * Verifies a command's exit code against an expected value. run() first runs the associated
 * CommandRunRule, which executes its command only on its first run, then boxes the exit code and
 * applies the Check to it. A passing check is reported as an OK sub-step with actual and expected
 * values, and a failing one as a problem with detail lines. Any exception is logged at SEVERE,
 * reported, and turned into a false result.
 */
package com.ibm.are.xml.rules.command;

import com.ibm.are.plugin.Plugin;
import com.ibm.are.xml.check.Check;
import com.ibm.are.xml.rules.NullNodeInfo;
import com.ibm.are.xml.rules.Rule;
import com.ibm.are.xml.rules.XmlNodeInfo;

import java.util.Map;
import java.util.logging.Level;

public class ExitCodeRule extends Rule
{
    /***************************************************************************
     * Copyright notice
     **************************************************************************/
    public static final String COPYRIGHT =
          "Licensed Materials - Property of IBM, 5770-SS1 "
            + "Copyright IBM Corp. 2010, 2011. All rights reserved."
            + " US Government Users Restricted Rights - Use, duplication "
            + "or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    
    protected Check checkOperation;
    protected CommandRunRule commandRule;

    // API Interface
    public ExitCodeRule( Map ruleInfo ) 
    {
        super( new NullNodeInfo( ruleInfo ));
        // The same map feeds both the Check and a new CommandRunRule, so it must also hold the
        // type and commandString keys.
        this.checkOperation = buildCheckFromMapApiInterface( ruleInfo );
        this.commandRule = new CommandRunRule( ruleInfo );
    }

    // XML interface
    public ExitCodeRule( XmlNodeInfo nodeInfo, Check checkOperation, CommandRunRule commandRule ) 
    {
        super( nodeInfo );
        this.checkOperation = checkOperation;
        this.commandRule = commandRule;
    }
    
    public boolean run( Plugin plugin ) 
    {
        try
        {
            // Run the command context.
            commandRule.run( plugin );
            // The boolean returned by commandRule.run is ignored; if the command threw before
            // producing a code, the check runs against the default -1.
            Object actualValue = new Integer( commandRule.getExitCode());

            plugin.getReporter().reportStepDetail("Checking the exit code");
            boolean result = checkOperation.apply( actualValue );
            if (result)
            {
                String msg = "OK: Exit code value is "+Check.formatValue(actualValue)
                    + " which " + checkOperation.getOkDescription()
                    + " the expected value "+checkOperation.formattedExpectedValue();
                plugin.getReporter().reportSubStep( msg );
                
                // Only a passing check returns true; a mismatch or an exception gives false.
                return true;
            }
            else
            {
                String formattedExpectedValue = checkOperation.formattedExpectedValue();
                report( plugin, "Problem found with the exit code for command: " 
                    + commandRule.getCommand()).details(
                    "Value for the exit code does not match its expected value")
                    .details("Expected exit code to " 
                    + checkOperation.getProblemDescription() + " " 
                    + formattedExpectedValue)
                    .details("Actual value for exit code is " 
                    + Check.formatValue(actualValue));
                return false;
            }
        }
        // Report a failure instead of throwing.
        catch( Exception e )
        {
            plugin.getLogger().log(Level.SEVERE, e.getMessage(), e);
            report(plugin, "Unable to verify the exit code: "+e.getMessage());
            return false;
        }
    }
}
