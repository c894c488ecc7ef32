package com.ibm.are.xml.rules.sql;

import com.ibm.are.common.XmlUtils;
import com.ibm.are.plugin.Plugin;
import com.ibm.are.xml.check.Check;
import com.ibm.are.xml.rules.Rule;
import com.ibm.are.xml.rules.XmlNodeInfo;

import java.sql.ResultSet;

/**
 * Base for checks on an SqlRule's result set. It only has a result set while that SqlRule is
 * running its sub rules.
 */
public abstract class ResultRule extends Rule 
{
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5770-SS1 Copyright IBM Corp. 2011, 2011. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    /**
     * Check to apply to the SQL result.
     */
    protected Check check;

    private SqlRule sqlRule;
    
    /**
     * Constructor.
     * @param sqlRule SQL rule whose result set is checked.
     * @param check Check to apply to the SQL result. 
     */
    public ResultRule(XmlNodeInfo nodeInfo, SqlRule sqlRule, Check check) 
    {
        super(nodeInfo);
        this.check = check;
        this.sqlRule = sqlRule;
    }

    /**
     * Returns the XML "description" associated with this rule.
     */
    public String getDescription() 
    {
        return XmlUtils.getItemFromNode(nodeInfo.getNode(), "description", "");
    }
    
    public boolean run(Plugin plugin)
    {
        String description = getDescription();
        // An empty description is shown as "(UNSPECIFIED)".
        if ( 0 == description.length() )
        {
            description = "(UNSPECIFIED)";
        }
        plugin.getReporter().reportSubStep("Checking rule: " + description);
        
        // Outside SqlRule.run the result set field is null, and that null is what gets passed on.
        return runImpl(plugin, sqlRule.getResultSet());
    }
    
    protected abstract boolean runImpl(Plugin plugin, ResultSet result);
}
