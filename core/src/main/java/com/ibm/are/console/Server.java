package com.ibm.are.console;

import java.util.Map;

/**
 * The server interface
 */
public interface Server 
{

	/**
	 * Server half of the console exchange. Its negotiatePortMapping takes a numeric port and
	 * returns a Map, while the Client side passes a service id and gets strings.
	 */
	public final static String COPYRIGHT =
		"Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1" +
		" Copyright IBM Corp. 2009, 2009." +
		" All rights reserved." +
		" US Government Users Restricted Rights - Use, duplication" +
		" or disclosure restricted by GSA ADP Schedule Contract" +
		" with IBM Corp.";

	
	/**
	 * Exchanges user info.  Authentication/authorization will be done as part of 
	 * this step, if necessary.
	 * @param userInfo The user info.  May not be null or empty.
	 */
	public void exchangeUserInfo(Map userInfo);
	
	
	/**
	 * Sets the remote system name. This is available if authentication/authorization was done, 
	 * otherwise the network address will be used.
	 */
	public void setSystemName();
	
	
	/**
	 * Determines port mapping for a service.
	 * @param port Port number to map
	 * @return Information to connect to this port.
	 */
	public Map negotiatePortMapping(int port);

}
