/*
 * Checks one named column of the shared SQL result set against a Check, requiring either every row
 * to pass or at least one. runImpl picks the mode from resultType. Both modes rewind the cursor,
 * read the column row by row, report each value they test, and stop at the first row that settles
 * the outcome.
 */
package com.ibm.are.xml.rules.sql;

import com.ibm.are.plugin.Plugin;
import com.ibm.are.xml.check.Check;
import com.ibm.are.xml.rules.XmlNodeInfo;

import java.sql.ResultSet;
import java.util.logging.Level;

public class FieldRule extends ResultRule 
{
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5770-SS1 Copyright IBM Corp. 2011, 2011. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    protected String columnName, resultType;
    
    /**
     * Constructor.
     */
    public FieldRule(XmlNodeInfo nodeInfo, SqlRule sqlRule, String columnName, String resultType, 
                     Check check) 
    {
        super(nodeInfo,sqlRule, check);
        this.columnName = columnName;
        this.resultType = resultType;
    }
    
    /**
     * Checks the column value of every row ("all") or of at least one row.
     */
    public boolean runImpl(Plugin plugin, ResultSet result)
    {
        // A resultType of "all", in any letter case, selects checkAll. Any other value, including
        // an empty one, selects checkAny.
        if(resultType.equalsIgnoreCase("all"))
            return checkAll(plugin, result);
        return checkAny(plugin, result);
    }

    private boolean checkAny(Plugin plugin, ResultSet result)
    {
        try
        {
            // Rewinding is needed because the cursor may already sit past the last row, after
            // SqlRule logged the result or another sub-rule moved it.
            result.beforeFirst();
            
            boolean success = false;
            
            while(result.next()) 
            {
                Object actual = result.getObject(columnName);
                // SQL NULL becomes the string "<NULL>", so the Check always receives a value and
                // the report can print it.
                if(actual == null)
                    actual = "<NULL>";
                
                boolean ret = check.apply(actual);

                if( ret )
                {
                    plugin.getReporter().reportSubStepDetail("OK: " + check.getFormattedDescription(actual));
                    success = true;
                    break;
                }
                else
                {
                    plugin.getReporter().reportSubStepDetail(">X: " + check.getFormattedDescription(actual));    
                }
            }
            
            // An empty result set leaves success false, so checkAny fails when there are no rows.
            if(!success)
                report(plugin, "Error: All values in result set do not match expected result.");
            
            return success;
        } 
        catch (Exception e) 
        {
            plugin.getLogger().logp(Level.SEVERE, this.getClass().getName(), "run", "", e);
            report(plugin, "Exception occured during verifying field " + columnName + ". Check log for details.");
        }
        return false;
    }

    private boolean checkAll(Plugin plugin, ResultSet result)
    {
        try
        {
            result.beforeFirst();
            
            // Starting from true means an empty result set passes checkAll: with zero rows, no row
            // can fail.
            boolean success = true;
            
            while(result.next()) 
            {
                Object actual = result.getObject(columnName);
                if(actual == null)
                    actual = "<NULL>";
                
                boolean ret = check.apply(actual);

                // The first failing row ends the loop, so later rows are neither checked nor
                // reported. For example, values 5, 2, 9 under a check that rejects 2 stop after 2.
                if( !ret )
                {
                    report(plugin, "Fail: " + check.getFormattedDescription(actual));
                    success = false;
                    break;
                }
                else
                {
                    plugin.getReporter().reportSubStepDetail(">V: " + check.getFormattedDescription(actual));
                }
            }
            
            if(success)
                plugin.getReporter().reportSubStep("Success:   - All values in result set match expected result.");
            
            return success;
        } 
        catch (Exception e) 
        {
            plugin.getLogger().logp(Level.SEVERE, this.getClass().getName(), "run", "", e);
            report(plugin, " - Exception occured during verifying field " + columnName + ". Check log for details.");
        }
        return false;
    }
}
