package com.ibm.are.core;

import com.ibm.are.common.StringList;
import com.ibm.are.report.BitBucketWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This class maps reporters to output streams; you use this object to
 * declare that all reports ran by a specific reports should go to a specific
 * output stream
 */
public class StreamMapper {
    /** Standard Copyright Statement */
    public static final String COPYRIGHT = "Licensed Materials - Property of Acme Software, 5722-SS1, 5761-SS1 Copyright Acme Software 2009, 2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Software.";

    /** This is the actual map - it maps class names to objects */
    protected HashMap classToStream = new HashMap();

    /** The default stream if nothing is mapped to a reporter - default it to System.out... */
    protected Writer defaultStream = new PrintWriter(System.out);
    
    /** The default output stream for messages that are intended to be seen by the user (e.g. warnings) */
    protected PrintWriter standardOutStream;
    
    /** The default output stream for messages that show the running status of the application */
    protected PrintWriter statusStream;
    
    /** List of sockets that we should close when we're done */
    protected ArrayList socketsToClose;
    
    /** List of streams that are anchored (cannot be changed) inside the class */
    protected StringList anchoredStreams;
    
    /** Constructs a new instances of this class */
    public StreamMapper() {
        // Initialize things
        statusStream = new PrintWriter(new BitBucketWriter());  // Discards status output by default
        // Sockets listed here are closed by closeAll after the mapped writers.
        socketsToClose = new ArrayList(8);
        anchoredStreams = new StringList();
    }

    /**
     * help Returns the total number of streams (mapped streams + standard out + status)
     * help @return
     */
    public int numberOfStreams() {
        // The 2 counts standard out and status even when standard out is unset. The default stream
        // is not counted.
        return classToStream.size() + 2;
    }
    
    /**
     * help Returns an iterator of Strings which contains the class names visible in this
     * help object.  To get the stream associated with a class name, use {@link #get(String)}.
     * help @return
     */
    public Iterator names() {
        // Lists only mapped names; names that fall through to the default stream are not included.
        return classToStream.keySet().iterator();
    }
    
    /**
     * help Iterates over the streams and returns one name per distinct stream; this is useful if you want to 
     * help avoid duplicate closes and such
     * help @return
     */
    public Iterator uniqueNames() {
    	// Keeps the first name seen for each distinct writer. HashMap order decides which name
    	// represents a shared writer. containsValue is a linear scan, so the cost grows with the
    	// square of the mappings.
    	HashMap uniqueMap = new HashMap();

    	Iterator myIter = classToStream.keySet().iterator();
    	while (myIter.hasNext()) {
    		String key = (String) myIter.next();
    		Writer value = (Writer) classToStream.get(key);
    		
    		if (false == uniqueMap.containsValue(value)) {
    			uniqueMap.put(key, value);
    		}
    	}
    	
    	return uniqueMap.keySet().iterator();
    }
    
    /**
     * Anchors the value for the named class so we'll not be able to change the mapping once set; this allows
     * the concept of streams for reporters to work in a predictable way.  Once you've set a value of one of the anchored reporters,
     * you can't change it; this is handy for collectors, for example, that need to control the output stream associated
     * with a reporter - once the collector takes control of it, nobody else can change it. 
     * @param reportClass 
     */
    public void anchor(Class reportClass) {
        // Anchoring blocks every later map call for that name, so map first and then anchor to pin
        // a stream. Anchoring first leaves the class on the default stream.
        anchor(reportClass.getName());
    }
    
    /**
     * Anchors the value for the named class so we'll not be able to change the mapping once set; this allows
     * the concept of streams for reporters to work in a predictable way.  Once you've set a value of one of the anchored reporters,
     * you can't change it; this is handy for collectors, for example, that need to control the output stream associated
     * with a reporter - once the collector takes control of it, nobody else can change it. 
     * @param reportClass 
     */
    public void anchor(String reportClass) {
        anchoredStreams.add(reportClass);
    }
    
    /**
     * help Maps the named class to the passed in stream - you can use this to set up the stream
     * ahead of time so that (say) all plain text reports appear in the same output stream as
     * the real-time status output
     * help @param reporterClass
     * help @param outputStream
     */
    public void map(Class reporterClass, Writer outputStream) {
        map(reporterClass.getName(), outputStream);
    }
    
    /**
     * help Maps the named class to the passed in stream - you can use this to set up the stream
     * ahead of time so that (say) all plain text reports appear in the same output stream as
     * the real-time status output
     * help @param reporterClass
     * help @param outputStream
     */
    public void map(String reporterClass, Writer outputStream) {
        // Do not allow modification of this mapping if it is "anchored" (set via #anchor)
    	if (false == anchoredStreams.containsIgnoreCase(reporterClass)) {
    		// An anchored name is skipped silently. Anchor checks ignore case, but map keys are
    		// case-sensitive.
    		classToStream.put(reporterClass, outputStream);
    	}
    }

    
    /**
     * help Maps the reporter class name to the passed in stream - you can use this to control
     * exactly where the reporters will publish their data to
     * help @param reporterClass
     * help @param outputStream
     */
    public void map(Class reporterClass, OutputStream outputStream) {
        // The wrapping PrintWriter auto-flushes on println.
        map(reporterClass.getName(), new PrintWriter(outputStream, true));
    }
    
    /**
     * help Maps the reporter class name to the passed in stream - you can use this to control
     * exactly where the reporters will publish their data to
     * help @param reporterClass
     * help @param outputStream
     */
    public void map(String reporterClass, OutputStream outputStream) {
        // Do not allow modification of this mapping if it is "anchored" (set via #anchor)
    	if (false == anchoredStreams.containsIgnoreCase(reporterClass)) {
    		classToStream.put(reporterClass, new PrintWriter(outputStream, true));
    	}
    }
    
    /**
     * help Maps the reporter class name to the passed in socket - you can use this to control
     * exactly where the reporters will publish their data to
     * help @param reporterClass
     * help @param outputSocket
     * throws IOException - can be thrown from Socket.getOutputStream()
     * see #map(String, OutputStream)
     */
    public void map(Class reporterClass, Socket outputSocket) throws IOException {
        map(reporterClass.getName(), outputSocket);
    }
    
    /**
     * help Maps the reporter class name to the passed in socket - you can use this to control
     * exactly where the reporters will publish their data to
     * help @param reporterClass
     * help @param outputSocket
     * throws IOException - can be thrown from Socket.getOutputStream()
     * see #map(String, OutputStream)
     */
    public void map(String reporterClass, Socket outputSocket) throws IOException {
    	// getOutputStream may throw before the socket is recorded. Once obtained, the socket is
    	// recorded for closing even when an anchor refused the mapping.
    	map(reporterClass, outputSocket.getOutputStream());
    	socketsToClose.add(outputSocket);
    }
    
    
    /**
     * help Returns the output stream mapped to a given reporter (if none is mapped, the default it used)
     * help @param reporterClass
     * help @return
     */
    public Writer get(Class reporterClass) {
        return get(reporterClass.getName());
    }
    
    /**
     * help Returns the output stream mapped to a given reporter (if none is mapped, the default it used)
     * help @param reporterClass
     * help @return
     */
    public Writer get(String reporterClass) {
        // If nothing is mapped, they'll get the default
        Writer outStream = (Writer) classToStream.get(reporterClass);
        // Every unmapped name shares one default writer. It is not in classToStream, so closeAll
        // neither flushes nor closes it.
        return (null == outStream) ? defaultStream : outStream;
    }
    
    /**
     * Closes all mapped streams, the status stream and all registered sockets
     */
    public void closeAll() {
        // Close every mapped stream
    	Iterator myIter = classToStream.values().iterator();
    	// Each writer is closed in its own try, so one failure does not stop the rest. A writer
    	// mapped under several names is flushed and closed once per name.
    	while (myIter.hasNext()) {
    		try {
    			Writer oneStream = (Writer) myIter.next();
    			
    			// This shouldn't happen,  but let's handle the null case just in case
		        if (oneStream != null) {
		            oneStream.flush();
		            oneStream.close();
		        }
	        }
	        catch (Exception e) {
    			try {
	                // If no standard out is set, printStackTrace(null) throws and the trace is
	                // dropped.
	                e.printStackTrace(standardOutStream);
    			} catch (Exception ex) {};
	        }
    	}
    	
        // Close the status stream
        try {
	        // Standard out is not closed here, only the status stream.
	        if (statusStream != null) {
	        	statusStream.flush();
	        	statusStream.close();
	        }
        }
        catch (Exception e) {
    		try {
                e.printStackTrace(standardOutStream);
    		} catch (Exception ex) {};
        }
        
        // Finally, close the sockets
    	myIter = socketsToClose.iterator();
    	while (myIter.hasNext()) {
    		Socket oneSocket = (Socket) myIter.next();
    		
    		// If we cannot close the socket, just ignore it (this is the last access)
    		try {
	    		// Sockets are closed last, so writers on them were flushed first.
	    		oneSocket.close();
    		} catch (Exception e) {};
    	}
    }

	/**
	 * Returns the standard output stream.  This stream is used to display
	 * information to the user that is important.
	 * @return the output stream for any messages the user ought to see.
	 */
	public PrintWriter stdout() {
        // Null until a setStandardOut method is called.
        return standardOutStream;
    }

	/**
	 * Returns the status stream.
	 * This stream is used to continuously display information while the job is running.
	 * By default it discards everything written to it.
	 * @return the output stream for any status information the user needs to know.
	 */
	public PrintWriter status() {
        return statusStream;
    }

	/**
	 * Sets the output stream for status to the output stream of the given socket; the socket
	 * is closed by {@link #closeAll()}.
	 * @param newOut - the new stream for status output - must not be null or else it 
     * raises a NullPointerException
	 */
    public void setStatusStream(Socket newOut) throws IOException {
        // Checked explicitly so the NullPointerException carries a message, before getOutputStream
        // is called.
        if (null == newOut) throw new NullPointerException("New status stream cannot be null");
        
        setStatusStream(newOut.getOutputStream());
        
        // Make sure we close this socket when we're done
    	socketsToClose.add(newOut);
    }
    
	/**
	 * Sets the output stream for status.
	 * @param newOut - the new stream for status output - must not be null or else it 
	 * raises a NullPointerException
	 */
    public void setStatusStream(Writer newOut) {
        if (null == newOut) throw new NullPointerException("New status stream cannot be null");
        
        // The previous status stream is replaced without being closed. This Writer form does not
        // auto-flush.
        statusStream = new PrintWriter(newOut);
    }
    
	/**
	 * Sets the output stream for status.
	 * @param newOut - the new stream for status output - must not be null or else it 
	 * raises a NullPointerException
	 */
    public void setStatusStream(OutputStream newOut) {
        if (null == newOut) throw new NullPointerException("New status stream cannot be null");
        
        // Auto-flushes on println, unlike the Writer form.
        statusStream = new PrintWriter(newOut, true);
    }
    
	/**
	 * Sets the standard output stream to the output stream of the given socket; the socket
	 * is closed by {@link #closeAll()}.
     * 
	 * @param newOut - the new stream for standard output - must not be null or else it 
	 * raises a NullPointerException
     * 
     * throws IOException - can be thrown from Socket.getOutputStream()
	 */
    public void setStandardOut(Socket newOut) throws IOException {
        if (null == newOut) throw new NullPointerException("New standard out cannot be null");
        
        // The socket is closed by closeAll even though standardOutStream itself is not.
        setStandardOut(newOut.getOutputStream());
        
        // Make sure we close this socket when we're done
    	socketsToClose.add(newOut);
    }
    
	/**
	 * Sets the standard output stream.
     * 
	 * @param newOut - the new stream for standard output - must not be null or else it 
	 * raises a NullPointerException
	 */
    public void setStandardOut(Writer newOut) {
        if (null == newOut) throw new NullPointerException("New standard out cannot be null");
        
        // Replaces the previous writer without closing it, and does not auto-flush.
        standardOutStream = new PrintWriter(newOut);
    }
    
	/**
	 * Sets the standard output stream.
     * 
	 * @param newOut - the new stream for standard output - must not be null or else it 
	 * raises a NullPointerException
	 */
    public void setStandardOut(OutputStream newOut) {
        if (null == newOut) throw new NullPointerException("New standard out cannot be null");
        
        standardOutStream = new PrintWriter(newOut, true);
    }
}
