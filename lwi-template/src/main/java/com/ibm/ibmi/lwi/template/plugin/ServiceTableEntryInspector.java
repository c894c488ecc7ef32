/*
 * Checks the system service table for the admin HTTP and HTTPS entries. For each service, runImpl
 * reads the SERVICES member of QUSRSYS/QATOCPS, filtered on the service name with case ignored,
 * and retrieves the SERVICE, PORT and PROTOCOL fields. It passes the rows to checkResults together
 * with the expected TCP port: 2001 for as-admin-http and 2010 for as-admin-https. Mismatches are
 * only warned about; the result is false only when reading or parsing throws.
 */
package com.ibm.ibmi.lwi.template.plugin;

import com.ibm.are.common.StringList;
import com.ibm.are.common.Version;
import com.ibm.are.platform.impl.IBMi;
import com.ibm.are.plugin.BasePlugin;
import com.ibm.are.plugin.ResultInfo;
import com.ibm.ibmi.are.platform.PhysicalFileReader;
import com.ibm.ibmi.are.platform.RecordFilter;

import java.util.HashMap;
import java.util.logging.Level;

public class ServiceTableEntryInspector extends BasePlugin {
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5722-DG1, 5761-SS1 " +
			"Copyright IBM Corp. 2008, 2009. All rights reserved. US Government Users Restricted Rights " +
			"- Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	
	public String getCommonName() {
		return "Service Table Entry Inspector";
	}
	
	public String getDescription() {
		return "Checks the service table to see if the Admin HTTP and HTTPS port values are what we expect.";
	}
	
	protected ResultInfo runImpl() {
		try {
			// ************************* Admin HTTP checks
			reportStep("Querying services configuration file for Admin HTTP ports");
			//Look in QATOCPS in library QUSRSYS for service named as-admin-http
			PhysicalFileReader myReader = new PhysicalFileReader(IBMi.getAS400(), "QUSRSYS", "QATOCPS", "SERVICES");
			// The filter selects rows whose SERVICE field matches the name, ignoring case.
			RecordFilter recordFilter = new RecordFilter("SERVICE", "as-admin-http");
			recordFilter.setFilterOptions(RecordFilter.FILTER_OPTION_IGNORE_CASE | RecordFilter.FILTER_OPTION_INCLUSIVE);
			myReader.addFilter(recordFilter);
			myReader.addFieldsToRetrieve(new StringList("['SERVICE' 'PORT' 'PROTOCOL']"));
			HashMap[] resultSet = myReader.getRecords();
			
			reportStep("Inspecting results for as-admin-http");
			checkResults(resultSet, 2001);

			
			// ************************* Admin HTTPS checks
			reportStep("Querying services configuration file for Admin HTTPS ports");
			//Look in QATOCPS in library QUSRSYS for service named as-admin-https
			myReader = new PhysicalFileReader(IBMi.getAS400(), "QUSRSYS", "QATOCPS", "SERVICES");
			recordFilter = new RecordFilter("SERVICE", "as-admin-https");
			recordFilter.setFilterOptions(RecordFilter.FILTER_OPTION_IGNORE_CASE | RecordFilter.FILTER_OPTION_INCLUSIVE);
			myReader.addFilter(recordFilter);
			myReader.addFieldsToRetrieve(new StringList("['SERVICE' 'PORT' 'PROTOCOL']"));
			resultSet = myReader.getRecords();

			reportStep("Inspecting results for as-admin-https");
			checkResults(resultSet, 2010);

		}
		catch (Exception e) {
			log.log(Level.SEVERE, e.getMessage(), e);
			reportWarning(new StringBuffer("Unable to read service table entry information: ").append(e.getMessage()).toString());
			return new ResultInfo(false);
		}
		
		// This is reached even when checkResults reported warnings, so warnings alone never fail
		// the run.
		return new ResultInfo(true);
	}

	
	/**
	 * Compares the rows for one service against an expected layout: exactly one TCP row and one
	 * UDP row, both with the same port, and a TCP port equal to expectedTcpPort. Each problem is
	 * reported as a warning.
	 */
	protected void checkResults(HashMap[] resultSet, int expectedTcpPort) {		
		if (resultSet == null) {
			reportWarning("No results returned");
		}
		else if (resultSet.length != 2) {
			reportWarning(new StringBuffer("Result set size is not what we expect.  Expected: 2 ").append("  Actual: ").append(resultSet.length).toString());
		}
		else {
			// Row 0 is taken as the TCP row if its protocol is tcp; otherwise row 1 is assumed.
			// For rows [udp, tcp], tcpIndex is 1. If neither row is tcp, the check on the next
			// lines catches it.
			int tcpIndex = (((String)resultSet[0].get("PROTOCOL")).equalsIgnoreCase("tcp") ? 0 : 1); 
			HashMap tcpProtocolItem = resultSet[tcpIndex];
			HashMap udpProtocolItem = resultSet[(tcpIndex==0 ? 1 : 0)]; 
			
			boolean tcpItemOk;
			if (((String)tcpProtocolItem.get("PROTOCOL")).equalsIgnoreCase("tcp")) {
				reportStepDetail("OK: Found entry for TCP protocol");
				tcpItemOk = true;
			}
			else {
				reportWarning(new StringBuffer("Protocol not TCP as expected.  Protocol is ").append(tcpProtocolItem.get("PROTOCOL")).toString());
				tcpItemOk = false;
			}
			if (((String)udpProtocolItem.get("PROTOCOL")).equalsIgnoreCase("udp")) {
				reportStepDetail("OK: Found entry for UDP protocol");
			}
			else {
				reportWarning(new StringBuffer("Protocol not UDP as expected.  Protocol is ").append(udpProtocolItem.get("PROTOCOL")).toString());
			}

			// Ports are compared only when the TCP row checks out. A non-numeric PORT makes
			// parseInt throw, and runImpl catches that and returns a failed result.
			if (tcpItemOk) {
				int tcpPort = Integer.parseInt((String)tcpProtocolItem.get("PORT"));
				int udpPort = Integer.parseInt((String)udpProtocolItem.get("PORT"));
				// Example: TCP 2001 and UDP 2001 pass here, and then also pass the expected-port
				// check for as-admin-http.
				if (tcpPort == udpPort) {
					reportStepDetail(new StringBuffer("OK: TCP and UDP ports are the same (").append(tcpPort).append(") as expected").toString());
				}
				else {
					reportWarning(new StringBuffer("TCP port (").append(tcpPort).append(") is not the same as the UDP port (").append(udpPort).append(")").toString());
				}
				if (tcpPort == expectedTcpPort) {
					reportStepDetail(new StringBuffer("OK: TCP port is ").append(tcpPort).append(" as expected").toString());
				}
				else {
					reportWarning(new StringBuffer("TCP port is not what is expected.  Expected: ").append(expectedTcpPort).append("  Actual: ").append(tcpPort).toString());
				}
			}
			else {
				reportInfo("TCP protocol item was not found to be valid.  No further inspection will be done");
			}
		}
	}


	protected Version initPluginVersion() {
		return new Version(1, 1);
	}
	
}
