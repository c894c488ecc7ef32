package com.ibm.ibmi.are.service;

import com.ibm.are.core.AreCore;
import com.ibm.are.core.ConsoleClient;
import com.ibm.are.core.ServiceUtils;
import com.ibm.are.core.StreamMapper;
import com.ibm.are.service.PluginRunnerService;
import com.ibm.as400.access.AS400;

import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Executable plug-in runner service designed to run plugins in a remote environment. 
 * Output is mapped to streams that are constructed as Socket where possible
 */
public class RemotePluginRunnerService extends PluginRunnerService{
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 " +  //$NON-NLS-1$
	"Copyright IBM Corp. 2008, 2009. All rights reserved. US " + //$NON-NLS-1$
    "Government Users Restricted Rights - Use, duplication or " +  //$NON-NLS-1$
    "disclosure restricted by GSA ADP Schedule Contract with " + //$NON-NLS-1$
    "IBM Corp."; //$NON-NLS-1$
	
	protected static final String STANDARD_OUTPUT_STREAM_NAME = "<stdout>"; //$NON-NLS-1$

	protected static final String REALTIME_STATUS_STREAM_NAME = "<status>"; //$NON-NLS-1$
	
	/**
	 * The list of reports that will be mapped to output streams on both sides
	 */
	protected static final Class[] REPORT_STREAM_NAMES = new Class[]{
		loadClass("com.ibm.are.report.PlainTextReporter"), //$NON-NLS-1$
		loadClass("com.ibm.are.report.XmlReporter"), //$NON-NLS-1$
		loadClass("com.ibm.are.report.SummaryReporter") //$NON-NLS-1$
	};

	/**
	 * The global service logger
	 */
	protected Logger appLogger = ServiceUtils.getGlobalServiceLogger();
	
	/**
	 * The client for console
	 */
	protected ConsoleClient remoteConsole = AreCore.get().environment().console();
	
	/**
	 * Starts the plugin runner service in 
	 * a remote environment.
	 * 
	 * @param startArgs the startup arguments
	 */
	protected void startImpl(List startArgs) {
		try {
			//connect to the console
			try {
				appLogger.info("Attempting to connect with console on host " + //$NON-NLS-1$
						remoteConsole.getAddress() + " port " + //$NON-NLS-1$
						remoteConsole.getPort());
				// On failure this returns before the outer catch. No error status is sent and no
				// cleanup runs.
				remoteConsole.connect();
			} catch(Exception e) {
				appLogger.log(Level.SEVERE,"Failed to connect to console",e); //$NON-NLS-1$
				e.printStackTrace();
				return;
			}
			
			//share local/remote user info
			appLogger.finer("Exchanging user info");  //$NON-NLS-1$
			Map userInfo = remoteConsole.exchangeUserInfo();
			String userInfo1 = (String)userInfo.get("userinfo1"); //$NON-NLS-1$
			String userNameLocal = new AS400().getUserId();
			appLogger.fine("User is (remote): " + userInfo1);  //$NON-NLS-1$
			appLogger.fine("User is (local) : " + userNameLocal);  //$NON-NLS-1$
			
			//signal connection that user info transfer is complete
			appLogger.finer("Sending OK status");  //$NON-NLS-1$
			// Protocol order: connect, exchange user info, OK, system name, negotiate ports, OK,
			// open sockets, run, all done. The console side depends on this sequence.
			remoteConsole.sendOkStatus();
			
			//share system name
			appLogger.finer("Setting system info");  //$NON-NLS-1$
			remoteConsole.setSystemName();
			
			//get the stream mapper
			StreamMapper outStreams = AreCore.get().environment().streams();

			//negotiate the output streams
			StringBuffer sb = new StringBuffer(256);
			// Builds the stream list sent to the console: the three reporter class names, then
			// <stdout>, then <status>, joined by "###" with no trailing separator. Example:
			// "A###B###C###<stdout>###<status>".
			for(int idx=0; idx<REPORT_STREAM_NAMES.length; idx++) {
				sb.append(REPORT_STREAM_NAMES[idx].getName());
				sb.append("###"); //$NON-NLS-1$
			}
			sb.append(STANDARD_OUTPUT_STREAM_NAME);
			sb.append("###"); //$NON-NLS-1$
			sb.append(REALTIME_STATUS_STREAM_NAME);
			
			String portsToSend = sb.toString();
			appLogger.finer("Sending ports for negotiation: " + portsToSend); //$NON-NLS-1$
			// Each returned entry is expected as "name=port". logPorts and the mapping loop both
			// split on "=" and read the second part.
			String[] portNumbers = remoteConsole.negotiatePortMapping(portsToSend);
			logPorts(appLogger,portNumbers);
			
			//signal port number information received
			appLogger.finer("Sending OK status");  //$NON-NLS-1$
			remoteConsole.sendOkStatus();
			
			//map output streams
			try {
				appLogger.finer("Mapping output streams based on negotiated ports");  //$NON-NLS-1$
				for(int idx=0; idx<portNumbers.length; idx++) {
					// A malformed entry or non-numeric port throws here. The catch below sends an
					// error status and returns without running any plugin.
					String[] info = portNumbers[idx].split("=");
					Socket tempSocket = new Socket(remoteConsole.getAddress(),Integer.parseInt(info[1]));
					// Stream names are matched ignoring case. Any name other than stdout or status
					// is mapped under its string name.
					if(info[0].equalsIgnoreCase(STANDARD_OUTPUT_STREAM_NAME)) {
						outStreams.setStandardOut(tempSocket);
					}
					else if(info[0].equalsIgnoreCase(REALTIME_STATUS_STREAM_NAME)) {
						outStreams.setStatusStream(tempSocket);
					}
					else {
						outStreams.map(info[0],tempSocket);
					}
				}//for
				
				//map summary data to the statistics reporter on this side only
				outStreams.map(loadClass("com.ibm.are.report.StatisticsReporter"), //$NON-NLS-1$
						outStreams.get(loadClass("com.ibm.are.report.SummaryReporter"))); //$NON-NLS-1$
		
				appLogger.finer("All streams successfully mapped!");  //$NON-NLS-1$
			}
			catch(Exception e) {
				// Sending the error status is best effort, so a second failure is dropped. The
				// trace goes to the mapped stdout stream.
				try { remoteConsole.sendErrorStatus(e); } 
				catch(Exception f) { } //ignore
				e.printStackTrace(outStreams.stdout());
				return;
			}
			
			// Plugins run only after every negotiated stream has been opened and mapped.
			super.startImpl(startArgs);
			
			appLogger.finer("Sending all done message"); //$NON-NLS-1$
			// This is reached only if the plugin run returns normally. On success the connection
			// stays open until stopImpl.
			remoteConsole.sendAllDone();
		}
		catch(Exception e) {
			// Any other failure is logged and reported to the console on a best-effort basis, and
			// then the connection is cleaned up.
			appLogger.log(Level.SEVERE,"error",e); //$NON-NLS-1$
			e.printStackTrace();
			try { remoteConsole.sendErrorStatus(e); } 
			catch(Exception f) { } //ignore
			
			remoteConsole.cleanupConnection();
		}
	}
	
	protected void stopImpl(List stopArgs) {
		super.stopImpl(stopArgs);
		// Cleanup follows the superclass stop, so output from stopping can still reach the
		// console.
		remoteConsole.cleanupConnection();
	}

	
	/**
	 * Expects "name=port" entries. A malformed entry throws out to startImpl's outer catch.
	 */
	private void logPorts(Logger log, String[] ports) {
		for(int idx=0; idx<ports.length; idx++) {
			String[] info = ports[idx].split("=");
			log.info("Stream "+info[0]+" will be mapped to port "+info[1]);
		}
	}

	public String getCommonName() {
		return "Remote Plugin Runner Service";
	}

	//------------------------------------------------------------------------
	// class reference lookup
	//------------------------------------------------------------------------

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch(ClassNotFoundException e) {
			// Runs during static initialization for REPORT_STREAM_NAMES. A missing reporter class
			// therefore makes this class fail to initialize.
			throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
		}
	}
}
