/*
 * A Logger that bypasses java.util.logging handlers and writes straight to one PrintWriter. The
 * constructor reads the level from the are.core.log.level property. A "+EE" suffix turns on entry
 * and exit tracing. Output goes to the file named by are.core.log.file, or to standard output.
 * Each public method compares the configured level with a fixed constant, then writes and flushes.
 */
package com.ibm.are.core;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

final class CoreLogger extends Logger{
	/**
	 * Higher numbers mean more detail: a message prints when the configured level is at least its
	 * constant, and NONE (0) suppresses everything except entry and exit tracing.
	 */
	private static final int LEVEL_SEVERE = 1;
	private static final int LEVEL_WARNING = 2;
	private static final int LEVEL_CONFIG = 3;
	private static final int LEVEL_INFO = 4;
	private static final int LEVEL_FINE = 5;
	private static final int LEVEL_FINER = 6;
	private static final int LEVEL_FINEST = 7;
	private static final int LEVEL_NONE = 0;
	private static final int DEFAULT_LOGGING_LEVEL = LEVEL_WARNING;
	private boolean isToFile;
	private boolean logEntryExit = false;
	
	private int level;
	private PrintWriter outWriter;
	
	CoreLogger() {
		super("Core Runtime Logger",null);
		String logLevel = System.getProperty("are.core.log.level");
		if(logLevel!=null) {
			// The suffix test is case-insensitive. For example, "fine+ee" loses its last three
			// characters, giving level FINE with tracing on.
			if(logLevel.toUpperCase(Locale.US).endsWith("+EE")) {
				logLevel = logLevel.substring(0,logLevel.length()-3);
				logEntryExit = true;
			}
			// Names are matched ignoring case, and any unrecognized name falls back to WARNING.
			if(logLevel.equalsIgnoreCase("FINEST")) level = LEVEL_FINEST;
			else if(logLevel.equalsIgnoreCase("FINER")) level = LEVEL_FINER;
			else if(logLevel.equalsIgnoreCase("FINE")) level = LEVEL_FINE;
			else if(logLevel.equalsIgnoreCase("INFO")) level = LEVEL_INFO;
			else if(logLevel.equalsIgnoreCase("CONFIG")) level = LEVEL_CONFIG;
			else if(logLevel.equalsIgnoreCase("WARNING")) level = LEVEL_WARNING;
			else if(logLevel.equalsIgnoreCase("SEVERE")) level = LEVEL_SEVERE;
			else if(logLevel.equalsIgnoreCase("NONE")) level = LEVEL_NONE;
			else level = DEFAULT_LOGGING_LEVEL;
		}
		else {
			level = DEFAULT_LOGGING_LEVEL;
		}
		outWriter = null;
		isToFile = false;
		// At NONE without entry and exit tracing no writer is created, so every write path must
		// stay behind a level or tracing check.
		if(level!=LEVEL_NONE || logEntryExit) {
			String outputFileName = System.getProperty("are.core.log.file");
			if(outputFileName!=null) {
				try {
					// FileOutputStream truncates an existing file, and text is encoded as UTF-8.
					// If the open fails, the stack trace is printed and output falls back to
					// standard output with isToFile left false.
					outWriter = new PrintWriter(new OutputStreamWriter(new FileOutputStream(outputFileName),"UTF-8"));
					isToFile = true;
				}
				catch(Exception e){
					e.printStackTrace();
					outWriter = new PrintWriter(System.out);
				}
			}
			else {
				outWriter = new PrintWriter(System.out);
			}
		}
	}
	
	/**
	 * Closes the writer only when it targets a file, so standard output is never closed. Any
	 * failure during close is ignored.
	 */
	public void close() {
		try {
			if(isToFile && outWriter!=null) {
				outWriter.close();
			}
		}catch(Exception e) {}
	}
	
	/**
	 * Prints at FINEST, or at any level when "+EE" tracing was requested.
	 */
	public void entering(String className,String methodName) {
		if(level >= LEVEL_FINEST || logEntryExit) {
			log("Entering ",className+"."+methodName);
		}
	}
	
	public void exiting(String className,String methodName) {
		if(level >= LEVEL_FINEST || logEntryExit) {
			log("Exiting ",className+"."+methodName);
		}
	}
	
	/**
	 * Flushing after every message makes output visible at once even if close is never called.
	 */
	private void log(String str) {
		outWriter.println(str);
		outWriter.flush();
	}
	private void log(String str1,String str2) {
		outWriter.print(str1);
		outWriter.println(str2);
		outWriter.flush();
	}

	/**
	 * The test passes at every level except NONE.
	 */
	public void exception(Throwable t) {
		if(level >= LEVEL_SEVERE) {
			outWriter.println("Logging exception");
			outWriter.println(t.getMessage());
			t.printStackTrace(outWriter);
			outWriter.flush();
		}
	}

	/**
	 * Overrides the standard method but ignores its Level argument, printing the message and stack
	 * trace at every configured level except NONE.
	 */
	public void log(Level level, String msg, Throwable t) {
		if(this.level >= LEVEL_SEVERE) {
			outWriter.println(msg);
			t.printStackTrace(outWriter);
			outWriter.flush();
		}
	}

	/**
	 * The convenience methods share this pattern, each comparing the configured level against its
	 * own constant; for example, at INFO (4), info prints but fine (5) does not.
	 */
	public void severe(String str) {
		if(level >= LEVEL_SEVERE) {
			log(str);
		}
	}

	public void warning(String str) {
		if(level >= LEVEL_WARNING) {
			log(str);
		}
	}

	public void config(String str) {
		if(level >= LEVEL_CONFIG) {
			log(str);
		}
	}

	public void info(String str) {
		if(level >= LEVEL_INFO) {
			log(str);
		}
	}

	public void fine(String str) {
		if(level >= LEVEL_FINE) {
			log(str);
		}
	}

	public void finer(String str) {
		if(level >= LEVEL_FINER) {
			log(str);
		}
	}

	public void finest(String str) {
		if(level >= LEVEL_FINEST) {
			log(str);
		}
	}

	public static final String COPYRIGHT = "Licensed Materials - " +
		"Property of Northwind Labs, 5722-SS1, 5761-SS1 " +
		"Copyright Northwind Labs 2008, 2009. " +
		"All rights reserved. " +
		"US Government Users Restricted Rights - " +
		"Use, duplication or disclosure restricted " +
		"by GSA ADP Schedule Contract with Northwind Labs.";	


}
