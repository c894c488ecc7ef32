package com.ibm.are.console;

import com.ibm.are.common.StringList;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.logging.Logger;

/**
 * A message sent or received over interactive console
 */
public class Message 
{

	public final static String COPYRIGHT =
		"Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1" +
		" Copyright IBM Corp. 2009, 2009." +
		" All rights reserved." +
		" US Government Users Restricted Rights - Use, duplication" +
		" or disclosure restricted by GSA ADP Schedule Contract" +
		" with IBM Corp.";

	
	/**
	 * The item separator string.  Separates different items within the message
	 */
	protected static final String ITEM_SEPARATOR = ":::";


	/**
	 * The header separator string.  Separates different headers within the headers section of the message
	 */
	protected static final String HEADER_SEPARATOR = ";;";


	/**
	 * The header if the message is empty
	 */
	public static final String EMPTY_HEADER = "EmptyHeader";

	
	/**
	 * The message header used to send/receive user info
	 */
	public static final String USER_INFO_HEADER = "UserInfo";
	
	
	/**
	 * The message header used to send/receive the system name
	 */
	public static final String SYSTEM_NAME_HEADER = "SystemName";
	
	
	/**
	 * The message header used to send/receive the port map
	 */
	public static final String PORT_MAP_HEADER = "PortMap";
	
	
	/**
	 * The status OK header
	 */
	public static final String STATUS_OK_HEADER = "StatusOk";
	
	
	/**
	 * The status error header
	 */
	public static final String STATUS_ERROR_HEADER = "StatusError";
	
	
	/**
	 * The All done header
	 */
	public static final String ALL_DONE_HEADER = "AllDone";
	
	
	/**
	 * The headers
	 */
	protected StringList headers;
	
	
	/**
	 * The contents
	 */
	protected String contents;

	
	/**
	 * The logger
	 */
	protected Logger log;
	
	
	/**
	 * The default constructor
	 */
	public Message()
	{
		// Without a logger, send writes the message but logs nothing.
		this(null);
	}
	
	
	/**
	 * The constructor with logger
	 * @param log The logger
	 */
	public Message(Logger log)
	{
		this.log = log;
		this.headers = new StringList();
		// A message never given contents carries this literal text, and it comes back unchanged
		// after a send and receive.
		this.contents = "<blank>";
	}
	
	
	/**
	 * Adds an additional header.
	 * @param additionalHeader The header to add.  May not be null.
	 * @return This object
	 * @throws NullPointerException If additionalHeader is null
	 */
	public Message addHeader(String additionalHeader)
	{
		if (null == additionalHeader)
		{
			throw(new NullPointerException("null header is not allowed"));
		}
		this.headers.addLast(additionalHeader);
		return(this);
	}
	
	
	/**
	 * Gets a shallow copy of the message headers
	 * @return the headers.  This will be a shallow copy.
	 */
	public StringList getHeaders()
	{
		return(new StringList(this.headers));
	}
	
	
	/**
	 * Gets the contents
	 * @return the contents
	 */
	public String getContents()
	{
		return(this.contents);
	}
	
	
	/**
	 * Sets the contents, for messages that have additional contents in addition to 
	 * the header.
	 * @param contents The contents.  May not be null, but may be empty.
	 * @return This object
	 * @throws NullPointerException If contents is null
	 */
	public Message setContents(String contents)
	{
		if (null == contents)
		{
			throw(new NullPointerException("contents cannot be null"));
		}
		this.contents = contents;
		return(this);
	}
	
	
	/**
	 * Determines if the message contains the specified header.
	 * @param header The header to look for.
	 * @return True if it is contained; false if it is not contained or the send
	 * or header is null.
	 */
	public boolean containsHeader(String header)
	{
		// The match ignores case, and a header anywhere in the list counts, not only the first.
		return(this.headers.containsIgnoreCase(header));
	}


	/**
	 * Determines if the message is an OK status.
	 * @return True if this message is an OK status.
	 */
	public boolean isOkStatus()
	{
		// The same case-insensitive lookup applies, so a message carrying both status headers is
		// both OK and error.
		return(this.headers.containsIgnoreCase(Message.STATUS_OK_HEADER));
	}


	/**
	 * Determines if the message is an error status.
	 * @return True if this message is an error status.
	 */
	public boolean isErrorStatus()
	{
		return(this.headers.containsIgnoreCase(Message.STATUS_ERROR_HEADER));
	}
	
	
	/**
	 * Sends this message over the output stream.
	 * @param out The output stream to send data over.
	 * @return This object
	 */
	public Message send(PrintWriter out)
	{
		String entireMsg = marshal();
		if (this.log != null)
		{
			this.log.finer("Send message: " + entireMsg);
		}
		// println ends the message with a line separator. receive reads exactly one line back, so
		// the format is one message per line.
		out.println(entireMsg);
		return(this);
	}
	
	
	/**
	 * Receives a message from the input stream.
	 * @param in The input stream.
	 * @return The message received, or null if nothing was read.
	 * @throws IOException If an error occurs reading from the input.
	 */
	public static Message receive(BufferedReader in)
		throws IOException
	{
		return(Message.receive(in, null));
	}
	
	
	/**
	 * Receives a message from the input stream.
	 * @param in The input stream.
	 * @param log The log
	 * @return The message received, or null if nothing was read.
	 * @throws IOException If an error occurs reading from the input.
	 */
	public static Message receive(BufferedReader in, Logger log)
		throws IOException
	{
		// One readLine per message. A null here means the stream ended, not that an empty message
		// arrived.
		String response = in.readLine();
		if (null == response)
		{
			return(null);
		}
		if (log != null)
		{
			log.finer("Receive message: " + response);
		}
		return(new Message(log).unmarshal(response));
	}
	
	
	/**
	 * Gets a string representation of this message.
	 * @return The marshaled message.
	 */
	public String toString()
	{
		return(marshal());
	}
	
	
	/**
	 * Marshals this object into a String
	 * @return A String representation of this object.
	 */
	protected String marshal()
	{
		String allHeaders;
		// An empty header list is sent as EmptyHeader, so the header part is never blank. Example:
		// headers [UserInfo, StatusOk] with contents "x" give "UserInfo;;StatusOk:::x". No headers
		// and no contents give "EmptyHeader:::<blank>".
		if (this.headers.isEmpty())
		{
			allHeaders = Message.EMPTY_HEADER;
		}
		else
		{
			StringBuffer sb = new StringBuffer(64);
			Iterator myIter = this.headers.listIterator();
			while(myIter.hasNext())
			{
				sb.append((String)(myIter.next()));
				if (myIter.hasNext())
				{
					sb.append(Message.HEADER_SEPARATOR);
				}
			}
			allHeaders = sb.toString();
		}
		return(allHeaders + Message.ITEM_SEPARATOR + this.contents);
	}
	
	
	/**
	 * Unmarshals this object from the specified String input.  This overwrites any data
	 * currently in this object.
	 * @param buffer The string input
	 * @return This object
	 * @throws MessageFormatException If the message is not valid
	 */
	protected Message unmarshal(String buffer)
	{
		// Keep a trailing empty item so that empty contents are accepted
		String[] parts = buffer.split(Message.ITEM_SEPARATOR, 2);
		// Neither separator contains regex metacharacters, so split matches them literally.
		// The headers end at the first ":::", so contents may contain ":::" too.
		if (parts.length != 2)
		{
			throw(new MessageFormatException("Message format is not valid: " + buffer));
		}
		
		// Only the header section as a whole is trimmed, so single headers keep inner surrounding
		// spaces. EmptyHeader comes back as an ordinary header, not as an empty list.
		this.headers = new StringList(parts[0].trim().split(Message.HEADER_SEPARATOR));
		if (this.headers.isEmpty())
		{
			throw(new MessageFormatException("No message headers found"));
		}
		// Leading and trailing whitespace in the contents is lost here.
		this.contents = parts[1].trim();
		
		return(this);
	}

}
