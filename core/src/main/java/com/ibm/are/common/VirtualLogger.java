package com.ibm.are.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/** The VirtualLogger is a special subclass of java.util.logging.Logger, one that performs
 * no IO at all. Rather, it logs its messages to an in-memory buffer. The contents of this buffer
 * can be extracted by the getContents/getContentsAsByteArray methods.
 */
public class VirtualLogger 
extends Logger{
  public static final String COPYRIGHT = "Licensed Materials - Property of Sample Vendor Ltd., 5770-SS1 Copyright Sample Vendor Ltd. 2011, 2011. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor Ltd.";

  /** Creates a virtual logger using the given name.
	 * @param name
	 */
	public VirtualLogger( String name ){
			super( name, null );

			setUseParentHandlers( false );
			// Always start fresh
			Handler[] handlers = getHandlers();
			for( int idx = 0; idx < handlers.length; idx++ ){
				removeHandler( handlers[idx] );
			}

			// Create our in-memory mechanism that writes directly to a byte array
			try{
				logHandler = new VirtualLogHandler();
				logHandler.setEncoding( "UTF-8" );
				logHandler.setFormatter( new LoggingFormatter());
				logHandler.setLevel( Level.FINEST );
				addHandler( logHandler );

				// Add the logger to our global list
				LogManager.getLogManager().addLogger( this );
			}
			catch( Exception e ){
				e.printStackTrace();
			}
	}

	/** Returns the virtual log contents in a byte array.  The format will be the configured UTF-8
	 * format.
	 * @return byte[] contents.
	 */
	public byte[] getContentsAsByteArray(){
	  // First, make sure any buffered messages get flushed to the byte array
	  return logHandler.getBytes();
	}
	
	/** Returns the virtual log contents as a string, decoding the buffered
	 * bytes as UTF-8.
	 * @return String of log contents.
	 */
	public String getContents(){
    byte[] contents = logHandler.getBytes();
	  try{
	    return new String( contents, 0, contents.length, "UTF-8" );
	  }
	  catch( Exception e ){
	    e.printStackTrace();
	    return "<bad>";
	  }
	}
	
	private static class VirtualLogHandler
	extends Handler{
	  public static final String COPYRIGHT = "Licensed Materials - Property of Sample Vendor Ltd., 5770-SS1 Copyright Sample Vendor Ltd. 2011, 2011. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor Ltd.";

		private ByteArrayOutputStream outStream;
		/** Simple Handler that writes directly to a ByteArrayOutputStream instead of java.util.logging.FileHandler
		 * 
		 */
	  public VirtualLogHandler(){
	    outStream = new ByteArrayOutputStream( 512 );
	  }

	  /** Returns byte contents.  Makes sure to flush the stream first
	   * @return byte[] of contents
	   */
	  public byte[] getBytes(){
	    flush();
	    return outStream.toByteArray();
	  }
	  
	  /** (non-Javadoc)
	   * @see java.util.logging.Handler#close()
	   */
	  @Override
	  public void close(){
	    try{
	      outStream.close();
	    }
	    catch( IOException ioe ){
	      ioe.printStackTrace();
	    }
	  }

	  /** (non-Javadoc)
	   * @see java.util.logging.Handler#flush()
	   */
	  @Override
	  public void flush(){
	    try{
	      outStream.flush();
	    }
	    catch( IOException ioe ){
	      ioe.printStackTrace();
	    }
	  }

	  /** (non-Javadoc)
	   * @see java.util.logging.Handler#publish(java.util.logging.LogRecord)
	   */
	  @Override
	  public void publish( LogRecord record ){
	    Formatter formatter = getFormatter();
	    // Format the record, then store it as UTF-8 bytes
	    String theValue = formatter.format( record );
	    try{
	      outStream.write( theValue.getBytes( "UTF-8" ));
	    }
	    catch( IOException ioe ){
	      ioe.printStackTrace();
	    }
	  }
	}

	protected VirtualLogHandler logHandler;
}
