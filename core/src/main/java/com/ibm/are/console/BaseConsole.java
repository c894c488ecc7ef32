package com.ibm.are.console;

import com.ibm.are.common.StringList;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.util.logging.Logger;

/**
 * Shared send helpers for both ends of a console connection. Each status is written to outStream
 * as one marshaled Message line.
 */
public class BaseConsole 
{

	public final static String COPYRIGHT =
		"Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1" +
		" Copyright IBM Corp. 2009, 2009." +
		" All rights reserved." +
		" US Government Users Restricted Rights - Use, duplication" +
		" or disclosure restricted by GSA ADP Schedule Contract" +
		" with IBM Corp.";

	
	/**
	 * Status OK string
	 */
	public static final String STATUS_OK = "OK";
	
	/**
	 * Status error string
	 */
	public static final String STATUS_ERROR = "ERROR";
	
	/**
	 * The item separator string
	 */
	public static final String ITEM_SEPARATOR = "###";
		
	/**
	 * Passed to every Message built here. A null logger turns off message logging.
	 */
	protected Logger log;
	protected PrintWriter outStream;
	protected BufferedReader inStream;
	protected InetAddress address;
	protected int port;
	
	/**
	 * Gets the network address used for the connection
	 * @return the address.
	 */
	public InetAddress getAddress()
	{
		return(this.address);
	}
	
	
	/**
	 * Returns the port used for the connection
	 * @return the port
	 */
	public int getPort()
	{
		return(this.port);
	}
	

	/**
	 * Sends an OK status.
	 */
	public void sendOkStatus()
	{
		new Message(log).addHeader(Message.STATUS_OK_HEADER).send(outStream);
	}

	
	/**
	 * Sends an error status.
	 * @param details Additional error details.  May be null.
	 */
	public void sendErrorStatus(String details)
	{
		// Without details the contents stay "<blank>", so the line reads "StatusError:::<blank>".
		Message msg = new Message(log).addHeader(Message.STATUS_ERROR_HEADER);
		if (details != null)
		{
			msg.setContents(details);
		}
		msg.send(outStream);
	}

	
	/**
	 * Sends the exception as an error status.
	 * @param ex The exception.  May not be null.
	 */
	public void sendErrorStatus(Throwable ex)
	{
		// The full stack trace becomes the error contents, its lines joined by ITEM_SEPARATOR so
		// that the message stays one line. The 4096 is only an initial buffer size, and a null ex
		// throws NullPointerException.
		StringWriter rawBuffer = new StringWriter(4096);
		PrintWriter tempWriter = new PrintWriter(rawBuffer, true);
		ex.printStackTrace(tempWriter);
		sendErrorStatus(rawBuffer.getBuffer().toString().trim().replaceAll("\\s*[\\r\\n]+\\s*", ITEM_SEPARATOR));		
	}

	
	/**
	 * Sends the all done message.
	 */
	public void sendAllDone()
	{
		new Message(log).addHeader(Message.ALL_DONE_HEADER).send(outStream);
	}

	
	/**
	 * Validates that the response is a correct response for the sent message.
	 * @param sent The message that was sent.
	 * @param response The message that was received.
	 * @throws UnexpectedMessageException If the message returned is valid and not a status OK, but is
	 * not the message type expected.
	 * @throws ErrorMessageException If the message returned is an error status.
	 */
	protected void validateResponseIsToThisMessage(Message sent, Message response)
	{
		if (response.isErrorStatus())
		{
			throw new ErrorMessageException(response);
		}
		StringList sentHeaders = sent.getHeaders();
		StringList responseHeaders = response.getHeaders();
		// Header lists are compared ignoring case. A status OK is accepted too.
		if (false == response.isOkStatus() && false == sentHeaders.equalsIgnoreCase(responseHeaders))
	 	{
	 		throw new UnexpectedMessageException("Sent message=[" + sent.toString() +
	 				"] : response message=[" + response.toString() + "]");
	 	}
	}

}
