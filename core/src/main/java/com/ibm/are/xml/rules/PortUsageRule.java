package com.ibm.are.xml.rules;

import com.ibm.are.common.Utils;
import com.ibm.are.plugin.Plugin;

import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.logging.Level;

/**
 * This class represents a rule used to check to determine if a particular network port is
 * in use on the local system.  It is intended to be used to detect "port clashes" when a 
 * configuration expects to be the only thing using that port.
 * 
 * The following items are used to control the actual check:
 * - how to determine if the port is in use?  A Socket will be bound to the port to
 *   avoid having to actually "connect" to it.  If the bind succeeds, then the port is not in
 *   use.  If the bind fails, then the port is already in use (or something else has gone wrong,
 *   which is okay since this is a problem case for the caller anyways).
 * - should this port be in use or not?  If so, then the port is expected to be unavailable;
 *   otherwise, the port is expected to be free.  A problem is reported when the port
 *   state does not match the expectation.
 */
public class PortUsageRule extends Rule
{
	public final static String COPYRIGHT = "Licensed Materials - Property of Acme Systems, 5722-SS1, 5761-SS1 Copyright Acme Systems 2008, 2011. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Systems.";
	// Instance data
	protected int portNum;
	/**
	 * When true, a failed bind is the passing outcome and a successful bind is reported.
	 */
	protected boolean expectedInUse;
	/**
	 * Constructor used to map a rule construction using the Map API to one using the
	 * XML API
	 * @param ruleInfo the configuration-specific rule info map.
	 */
	public PortUsageRule(Map ruleInfo)
	{
		// Reads the keys "port" and "inUse". A missing "port" makes Integer.parseInt throw
		// NumberFormatException while the rule is built.
		this(new NullNodeInfo(ruleInfo),
			 (String)ruleInfo.get("port"),
			 (String)ruleInfo.get("inUse"));
	}
	/**
	 * Constructor to define this rule with the configuration-specific information 
	 * required.  The configuration-specific information is typically extracted from the
	 * received XML document (by the factory creator) and passed to the constructor for use 
	 * during rule processing.
	 * @param nodeInfo the information about the configuration-specific input associated 
	 * with this rule.
	 * @param portStr the string denoting the port number to check on.
	 * @param inUseExpected the string denoting whether the port should be in use (true) or
	 * not (false).
	 */
	public PortUsageRule(XmlNodeInfo nodeInfo,
						 String portStr,
						 String inUseExpected)
	{
		super(nodeInfo);

		// Parsed here, so a malformed port fails rule creation rather than run(). An out-of-range
		// port is only caught at run time, when InetSocketAddress throws.
		this.portNum = Integer.parseInt(portStr, 10);
		this.expectedInUse = Utils.parseBoolean(inUseExpected);
	}

	public boolean run(Plugin plugin)
	{
		Socket mySocket = null;
		boolean result = false;
		try
		{
			plugin.getReporter().reportStep("Checking if port " + portNum + " is in use");
            mySocket = new Socket();
            // Bind only, with no connect, so nothing is sent to whatever already holds the port.
            mySocket.bind(new InetSocketAddress("localhost", portNum));
			// Set after a successful bind. A mismatch with the expectation is reported, and
			// the return value carries it as well.
			result = !expectedInUse;
			if (expectedInUse)
			{
				// Port is not used, but it was expected to be used
				report(plugin, "Bind to port was successful.  The port was expected to be in " +
							   "use, but it is not.");
			}
			else
			{
				// Port is not used, and it was not expected to be used
				plugin.getReporter().reportStepDetail("OK: Bind to port was successful.  " +
													  "Port is not in use as expected.");
			}
		}
		catch (BindException be)
		{
			// Only BindException is taken to mean "in use"; every other failure goes to the
			// general catch below.
			result = expectedInUse;
			if (expectedInUse)
			{
				// Port is used, and it was expected to be used
				plugin.getReporter().reportStepDetail("OK: Bind to port was not successful.  " +
													  "Port is already in use as expected.");
			}
			else
			{
				// Port is used, but it was not expected to be used
				report(plugin, "Bind to port was not successful.  " +
							   "The port was expected to be free, but it is already in use.");
			}
		}
		catch(Exception e)
		{
			// Any other failure, such as an out-of-range port, is logged and reported whatever the
			// expectation.
			plugin.getLogger().log(Level.SEVERE, e.getMessage(), e);
			report(plugin, "Unable to validate if port (" + portNum + ") is in use: " + e.getMessage());
		}
		finally
		{
			try
			{
				// Null when a failure happened before the socket was created. A failed close() is
				// reported but leaves result unchanged.
				if (mySocket != null)
				{
					mySocket.close();
				}
			}
			catch (Exception e)
			{
				report(plugin, "Unable to perform close() on socket for port " + portNum);
			}
		}
		return result;
	}
}
