/*
 * Client end of a console connection. Callers set the address and port, then call connect, which
 * opens a TCP socket and wraps its streams. The exchange methods each send one header message and
 * read one reply over those shared streams. cleanupConnection closes them. The logger and streams
 * come from BaseConsole and are only set by connect, so connect must run before any exchange.
 */
package com.ibm.are.core;

import com.ibm.are.console.BaseConsole;
import com.ibm.are.console.Client;
import com.ibm.are.console.ErrorMessageException;
import com.ibm.are.console.Message;
import com.ibm.are.console.MessageFormatException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public class ConsoleClient extends BaseConsole implements Client {
	public static final String COPYRIGHT = "Licensed Materials - " +
		"Property of Northwind Labs, 5722-SS1, 5761-SS1 " +
		"Copyright Northwind Labs 2009, 2009. " +
		"All rights reserved. " +
		"US Government Users Restricted Rights - " +
		"Use, duplication or disclosure restricted " +
		"by GSA ADP Schedule Contract with Northwind Labs.";
	/**
	 * Milliseconds, so connect waits up to 60 seconds before a SocketTimeoutException ends the
	 * attempt.
	 */
	public static final int CONNECTION_TIMEOUT = 60000;
	protected Socket mySocket = null;

	/**
	 * A null address and a port of -1 mark the target as unset. InetSocketAddress rejects port -1
	 * with an IllegalArgumentException, so both setters must run before connect.
	 */
	ConsoleClient() {
		address = null;
		port = -1;
	}

	void setAddress(InetAddress consoleAddress) {
		address = consoleAddress;
	}

	void setPort(int consolePort) {
		port = consolePort;
	}

	public void connect() throws IOException {
		log = ServiceUtils.getGlobalServiceLogger();
		mySocket = new Socket();
		InetSocketAddress addr = new InetSocketAddress(getAddress(),getPort());
		mySocket.connect(addr,CONNECTION_TIMEOUT);
		// Autoflush is on, so each println reaches the socket at once.
		outStream = new PrintWriter(mySocket.getOutputStream(), true);
		inStream = new BufferedReader(new InputStreamReader(mySocket.getInputStream()));
	}

	/**
	 * Sends a UserInfo request and checks that the reply answers it. The reply contents are split
	 * on "###", and only the first field is kept, under the key "userinfo1". Contents made only of
	 * separators, such as "######", split into zero fields and are rejected. An IOException is
	 * logged and null is returned.
	 */
	public Map exchangeUserInfo() {
		try {
			Message uiRequest = new Message(log).addHeader("UserInfo").send(outStream);

			Message uiResponse = Message.receive(inStream, log);
			validateResponseIsToThisMessage(uiRequest,uiResponse);
			String [] contents = uiResponse.getContents().split("###");
			if (contents.length < 1) {
				String msg = "Incorrect or unexpected user information returned";
				log.severe(msg);
				throw new MessageFormatException(msg);
			}
			Map infoMap = new HashMap();
			infoMap.put("userinfo1", contents[0]);
			return infoMap;
		}
		catch (IOException ioe) {
			log.log(Level.SEVERE, ioe.getMessage(), ioe);		
		}
		return null;
	}
	
	/**
	 * Sends the local host name. A reply without OK status raises ErrorMessageException. An
	 * IOException, including UnknownHostException from getLocalHost, is logged and not rethrown.
	 */
	public void setSystemName() {
		try {
			Message sysNameReq = new Message(log).addHeader("SystemName");
			sysNameReq.setContents(InetAddress.getLocalHost().getHostName());
			sysNameReq.send(outStream);
			Message sysNameResp = Message.receive(inStream,log);
			if(false == sysNameResp.isOkStatus()) {
				throw new ErrorMessageException(sysNameResp);
			}
		}
		catch (IOException ioe) {
			log.log(Level.SEVERE, ioe.getMessage(), ioe);		
		}
	}
	
	/**
	 * Returns the reply fields split on "###"; for example, "a###b" gives ["a", "b"]. Returns null
	 * after logging an IOException.
	 */
	public String[] negotiatePortMapping(String streamsToMap) {
		try {
			Message portMapReq = new Message(log).addHeader(Message.PORT_MAP_HEADER);
			portMapReq.setContents(streamsToMap).send(outStream);
			Message portMapResp=Message.receive(inStream,log);
			validateResponseIsToThisMessage(portMapReq,portMapResp);
			return portMapResp.getContents().split("###");
		}
		catch (IOException ioe) {
			log.log(Level.SEVERE, ioe.getMessage(), ioe);		
		}
		return null;
	}
	
	/**
	 * Each close has its own try, so a failure closing the writer or reader still lets the socket
	 * close.
	 */
	public void cleanupConnection() {
		if(outStream!=null)	{
			try	{
				outStream.close();
			}
			catch(Exception e){}
		}
		if(inStream!=null)	{
			try	{
				inStream.close();
			}
			catch(Exception e){}
		}
		if(mySocket!=null) {
			try	{
				mySocket.close();
			}
			catch(Exception e){}
		}
	}
}
