/*
 * Checks whether any entry of the IBM i TCP/IP host table satisfies a configured Check. run reads
 * every field of the HOSTS member of QUSRSYS/QATOCHOST and gathers the four host-name fields of
 * each record into a StringList. It stops at the first record whose list the Check accepts. If no
 * record matches, it reports one failure that lists the names from all records it examined. An
 * exception also returns false, with the error message in the report.
 */
package com.ibm.ibmi.are.xml.rules.other;

import com.ibm.are.common.StringList;
import com.ibm.are.platform.impl.IBMi;
import com.ibm.are.plugin.Plugin;
import com.ibm.are.xml.check.Check;
import com.ibm.are.xml.rules.NullNodeInfo;
import com.ibm.are.xml.rules.Rule;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.ibmi.are.platform.PhysicalFileReader;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public class HostNameRule extends Rule{

	public static final String COPYRIGHT = 
		"Licensed Materials - Property of IBM, 5770-SS1 " +
		"Copyright IBM Corp. 2011, 2011. All rights reserved. US Government Users Restricted " +
		"Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract " +
		"with IBM Corp.";

	/**
	 * Applied to one StringList per record, holding the four host-name fields exactly as read,
	 * empty ones included.
	 */
	protected Check checkOperation;
	
	public HostNameRule(Map ruleInfo)
	{
		this(new NullNodeInfo(ruleInfo), buildCheckFromMapApiInterface(ruleInfo));
	}

	public HostNameRule(XmlNodeInfo nodeInfo, Check checkOperation){
		super(nodeInfo);

		this.checkOperation = checkOperation;
	}
	
	public boolean run(Plugin plugin) {
		plugin.getReporter().reportStepDetail("Checking the TCP/IP host table");

       	try {
        	PhysicalFileReader myReader = new PhysicalFileReader(IBMi.getAS400(), "QUSRSYS", "QATOCHOST", "HOSTS");
            myReader.addFieldsToRetrieve(new StringList(myReader.getFieldNames()));
            HashMap[] resultSet = myReader.getRecords();
            StringList allValues = new StringList();
            // The element at index 0 is never examined. If the result set holds only that element,
            // the loop body never runs, allValues stays empty, and the failure report lists no
            // names.
            for (int idx = 1; idx < resultSet.length; idx++) {
            	StringList hostNames = new StringList();

            	hostNames.add(resultSet[idx].get("HOSTNME1"));
            	hostNames.add(resultSet[idx].get("HOSTNME2"));
            	hostNames.add(resultSet[idx].get("HOSTNME3"));
            	hostNames.add(resultSet[idx].get("HOSTNME4"));

            	if (checkOperation.apply(hostNames)) {
            		// Empty entries are removed only for the message, after the Check has already
            		// seen the full four-field list.
            		hostNames.removeEmptyEntries();
            		
            		String msg = new StringBuffer()
            			.append("OK: The TCP/IP host table value ")
            			.append(Check.formatValue(hostNames))
            			.append(" for IP address ")
            			.append(resultSet[idx].get("INTERNET")).append(" ")
            			.append(checkOperation.getOkDescription())
            			.append(" the expected value ") 
            			.append(checkOperation.formattedExpectedValue())
            			.toString(); 
            		
            		plugin.getReporter().reportSubStep(msg); 
            		// The first matching record ends the run, and later records are neither tested
            		// nor reported.
            		return true;
            	}
            	else // keep looking 
            	{
            		// Names from records that do not match are kept, so the failure details can
            		// show every value that was compared.
            		allValues.addAll(hostNames);
            	}
            }
            
            // Empty entries from all examined records are dropped at once here, before the
            // combined list is formatted.
            allValues.removeEmptyEntries();
			report(plugin, "The TCP/IP host table does not match its expected value")
				.details( new StringBuffer()
					.append("Expected the TCP/IP host table entries to ")
					.append(checkOperation.getProblemDescription())
					.append(" the value ")
					.append(checkOperation.formattedExpectedValue())
					.toString()
				 )
				.details( new StringBuffer()
					.append("Actual value for the TCP/IP host table entries is ")
					.append( Check.formatValue( allValues ))
					.toString()
					); 
			
			return false;
            
        } catch (Exception e) {
        	plugin.getLogger().log(Level.SEVERE, e.getMessage(), e);
        	report(plugin, new StringBuffer().append("Error while verifying host names: ")
        			.append(e.getMessage()).toString());
        	return false;
        }
    } 
	
	
}
