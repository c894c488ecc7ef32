/*
 * Reports environment variables that exist on the IBM i system but are not among the names
 * registered with addEnvVarName, so callers must add every expected name before run. run walks the
 * system's full variable list and calls report once for each unknown name, giving its value and
 * CCSID. Extra variables do not change the return value. Only an exception makes run return false
 * and add a warning.
 */
package com.ibm.ibmi.are.xml.rules.other;

import com.ibm.are.platform.impl.IBMi;
import com.ibm.are.plugin.Plugin;
import com.ibm.are.xml.rules.NullNodeInfo;
import com.ibm.are.xml.rules.Rule;
import com.ibm.as400.access.EnvironmentVariable;
import com.ibm.as400.access.EnvironmentVariableList;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;

public class EnvironmentVariableSetRule extends Rule
{      
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 " +
                                            "Copyright IBM Corp. 2009, 2009. All rights reserved. US Government Users Restricted " + 
                                            "Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract " + 
                                            "with IBM Corp.";

    /**
     * Names expected by the template. addEnvVarName skips duplicates, and lookups use
     * List.contains, so matching is exact and case-sensitive.
     */
    private List envVarNameList = null;
    
    public EnvironmentVariableSetRule() { 
        super( new NullNodeInfo("warning")); 

        envVarNameList = new ArrayList();
    } 
    
    public void addEnvVarName(String name)
	{
		if (!this.envVarNameList.contains(name)) {
			this.envVarNameList.add(name);
		}	
	}
    
    public boolean run(Plugin plugin) 
    { 
        boolean success = true;
        
        plugin.getReporter().reportStepDetail( "Listing other environment variables on the current system" );
        
        // get a list of environment variables
        try {
            
            EnvironmentVariableList envList = new EnvironmentVariableList(IBMi.getAS400());
            
            Enumeration myEnum = envList.getEnvironmentVariables();
            // Stays true only if every listed variable is registered, so an empty system list
            // still produces the OK message.
            boolean noExtraVariables = true;
            
            while(myEnum.hasMoreElements()) {
                
                EnvironmentVariable oneEnv = (EnvironmentVariable)myEnum.nextElement();
                String name = oneEnv.getName();
                
                // A name that differs only in letter case from a registered one counts as an extra
                // variable.
                if (!envVarNameList.contains(name)) {
                    
                    report(plugin, new StringBuffer()
                    .append("An additional environment variable ")
                    .append( name )
                    .append(" exists with value ")
                    .append(oneEnv.getValue())
                    .append(" and CCSID ")
                    .append(oneEnv.getCCSID())
                    .toString());
                    
                    noExtraVariables = false;
                }
            }
            
            if (noExtraVariables) {
                plugin.getReporter().reportSubStep("OK: All environment variables on the system were found in the template");
            }
           
        } catch (Exception e) {
            // Any reports made before the exception remain, and the warning below is added after
            // them.
            success = false;         
            plugin.getLogger().log(Level.SEVERE, e.getMessage(), e);            
        }
        
        if (!success) {
            plugin.getReporter().reportWarning("Unable to validate all environment variables on the system due to an exception. See the log file for details.") ;
        }
        
        return success;
    }
}
