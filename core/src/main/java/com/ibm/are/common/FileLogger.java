package com.ibm.are.common;

import java.io.File;
import java.lang.reflect.Field;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * Extend Logger to use log rotation.
 * <p>The log messages are written only to the rotating log file handler.
 */
public class FileLogger extends Logger {

	public static final String COPYRIGHT =
		"Licensed Materials - Property of Acme Inc., 5770-SS1 " +
		"Copyright Acme Inc. 2010, 2010. All rights reserved. US Government " +
		"Users Restricted Rights - Use, duplication or disclosure restricted " +
		"by GSA ADP Schedule Contract with Acme Inc."; 

	protected File logFile;
	
	
	/**
	 * Our special logger that rotates files
	 * <p>
	 * @param name
	 * @param logFileName
	 */
	public FileLogger(String name, String logFileName) {
		// 8388608 bytes is 8 * 1024 * 1024, or 8 MiB per file. With 5 files, at most about 40 MiB
		// of log is kept.
		this(name, null, logFileName, 8388608, 5);
	}
	

	/**
	 * Our special logger that rotates files
	 * <p>
	 * @param name The name of the Logger
	 * @param logFileName The name of the log file
	 * @param maxFileSize The maximum size for the logging file in bytes
	 * @param rotateFiles The maximum number of log files
	 */
	public FileLogger(String name, String logFileName, 
			          int maxFileSize, int rotateFiles) {
		this(name, null, logFileName, maxFileSize, rotateFiles);
	}
	

	/**
	 * Create our own logger that writes to the logging handler and that rotates
	 * files.
	 * 
	 * @param name The name of the Logger
	 * @param resourceBundleName The name of the resource bundle
	 * @param logFileName The name of the log file
	 * @param maxFileSize The maximum size for the logging file in bytes
	 * @param rotateFiles The maximum number of log files
	 */
	protected FileLogger(String name, String resourceBundleName, 
			             String logFileName, int maxFileSize, int rotateFiles) {
		super(name, resourceBundleName);
		// Records go only to the file handler below, not to the parent loggers' handlers such as
		// the console, unless the file handler cannot be created.
		setUseParentHandlers(false);
		// remove existing logging handlers
		Handler[] handlers = getHandlers();
		// This leaves the file handler added below as the only handler.
		for (int idx = 0; idx < handlers.length; idx++) {
			removeHandler(handlers[idx]);
		}
		try {
			// If this throws, no handler is added, logFile stays null, and the logger is not
			// registered with the LogManager.
			FileHandler logHandler = new FileHandler(logFileName, 
					                                 maxFileSize, rotateFiles);
			logHandler.setEncoding("UTF-8");
			logHandler.setFormatter(new LoggingFormatter());
			// FINEST lets the logger's own level decide what gets written.
			logHandler.setLevel(Level.FINEST);
			addHandler(logHandler);

			// FileHandler does not expose the active filename,
			// so reflection is used to get it
			Field fileNameField = logHandler.getClass().getDeclaredField("files");
			fileNameField.setAccessible(true);
			File[] allFiles = (File[])fileNameField.get(logHandler);
			// Rotation renames older generations, so the file at index 0 is always the one
			// currently written.
			logFile = new File(allFiles[0].getAbsolutePath());

			LogManager.getLogManager().addLogger(this);
		} catch (Exception e) {
			e.printStackTrace();
			if (getHandlers().length == 0) {
				setUseParentHandlers(true);
				setParent(LogManager.getLogManager().getLogger(""));
			}
		}
	}

	
	/**
	 * Get name of the active log file
	 * <p>
	 * @return File The name of the log file 
	 */
	public File getFileName() {
		// This may return null if setting up the handler failed.
		return logFile;
	}
	
}
