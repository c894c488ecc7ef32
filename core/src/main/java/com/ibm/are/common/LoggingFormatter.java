package com.ibm.are.common;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

/**
 * Formatter for logging output that includes the timestamp, source class and
 * method, and the message.
 */
public class LoggingFormatter extends SimpleFormatter {

	public static final String COPYRIGHT =
		"Licensed Materials - Property of Acme Inc., 5722-SS1, 5761-SS1 " +
		"Copyright Acme Inc. 2008, 2009. All rights reserved. US Government " +
		"Users Restricted Rights - Use, duplication or disclosure restricted " +
		"by GSA ADP Schedule Contract with Acme Inc."; 

	
    /**
     * Format the given LogRecord.
     * 
     * Log messages are formatted using the class of the error source, the
     * method name of the error source, and the message text. If an exception
     * has been thrown and recorded with the logger, the latter is dumped
     * following the message.
     * 
     * The date of the log message is always included.
     * 
     * @param record - the log record to be formatted.
     * @return a formatted log record
     */
    public synchronized String format(LogRecord record) {
        String srcClass = record.getSourceClassName();
        String srcMethod = record.getSourceMethodName();
        // This is the raw message. Parameters and resource-bundle lookup are not applied, because
        // formatMessage is not called.
        String msg = record.getMessage();
        final Throwable ex = record.getThrown();
        // The placeholders keep "null" out of the output and keep the length() calls below from
        // failing.
        if (null == srcClass) {
        	srcClass = "<NoClass>";
        }
        if (null == srcMethod) {
        	srcMethod = "<NoMethod>";
        }
        if (null == msg) {
        	msg = "<NoMsg>";
        }
        // The extra 128 characters cover the timestamp and separators. A stack trace will grow the
        // buffer past this.
        final StringBuffer sb = new StringBuffer(srcClass.length() + 
        		srcMethod.length() + msg.length() + 128);
        // Always write timestamp in a locale-independent fashion.
        sb.append(new Date(record.getMillis()).toString());
        sb.append(' ');
        sb.append(srcClass);
        sb.append('.');
        sb.append(srcMethod);
        sb.append(": ");
        sb.append(msg);
        if (ex != null) {
            // The stack trace starts on its own line, after the message.
            sb.append(Utils.lineSep);
            final StringWriter strWriter = new StringWriter(512);
            ex.printStackTrace(new PrintWriter(strWriter));
            sb.append(strWriter.getBuffer());
        }
        // Every record ends with a line separator, so each record begins on a new line.
        sb.append(Utils.lineSep);
        return sb.toString();
    }
	
    
}
