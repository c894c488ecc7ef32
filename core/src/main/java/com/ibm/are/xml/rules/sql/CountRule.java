/*
 * Counts the rows of the SQL result set handed over by the owning SqlRule, then passes the count
 * as an Integer to a Check and reports pass or fail.
 */
package com.ibm.are.xml.rules.sql;

import com.ibm.are.plugin.Plugin;
import com.ibm.are.xml.check.Check;
import com.ibm.are.xml.rules.XmlNodeInfo;

import java.sql.ResultSet;
import java.util.logging.Level;

public class CountRule extends ResultRule 
{
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5770-SS1 Copyright IBM Corp. 2011, 2011. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    /**
     * Constructor.
     */
    public CountRule(XmlNodeInfo nodeInfo, SqlRule sqlRule, Check check) 
    {
        super(nodeInfo,sqlRule, check);
    }
    
    /**
     * Checks the number of rows in the result set.
     */
    public boolean runImpl(Plugin plugin, ResultSet result)
    {
        try
        {
            int count;
            // Moving to the last row makes getRow return the row count, so 3 rows give 3. last
            // returns false on an empty set, which gives 0. This needs the scrollable result set
            // that SqlRule creates.
            if(!result.last())
                count = 0;
            else
                count = result.getRow();
            
            Integer actual = new Integer(count);
            boolean success = check.apply(actual);

            if( success )
            {
                plugin.getReporter().reportSubStep("OK: the result count is as expected. " + check.getFormattedDescription(actual));
            }
            else
            {
                report(plugin, "Fail: the result count is not expected. " + check.getFormattedDescription(actual) + " is false!");
            }
            
            return success;
        } 
        catch (Exception e) 
        {
            // Any exception, such as one from a closed result set, is logged and reported, and the
            // rule then returns false.
            plugin.getLogger().logp(Level.WARNING, this.getClass().getName(), "run", "", e);
            report(plugin, "Exception occured during verifying result count. Check log for details.");
        }
        return false;
    }
}
