package com.ibm.are.console;

import java.util.Map;

/**
 * Client half of the console exchange. negotiatePortMapping answers with a String array, or null
 * when the port was undefined or not numeric. exchangeUserInfo returns a raw Map.
 */
public interface Client 
{

	public final static String COPYRIGHT =
		"Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1" +
		" Copyright IBM Corp. 2009, 2009." +
		" All rights reserved." +
		" US Government Users Restricted Rights - Use, duplication" +
		" or disclosure restricted by GSA ADP Schedule Contract" +
		" with IBM Corp.";

	
	/**
	 * Exchanges user info. If authentication is required for the connection, it will
	 * be done as part of this step.
	 * @return User info associated with the new connection.
	 */
	public Map exchangeUserInfo();
	
	
	/**
	 * Sets the remote system name. This is available if authentication/authorization was done, 
	 * otherwise the network address will be used.
	 */
	public void setSystemName();
	
	
	/**
	 * Determines port mapping for a service.
	 * @param serviceId The service to map.
	 * @return The port number; or null if the port failed to map to a number or was not defined.
	 */
	public String[] negotiatePortMapping(String serviceId);

}
