package com.ibm.are.plugin.support;

import com.ibm.are.common.StringList;
import com.ibm.are.platform.Platform;
import com.ibm.are.plugin.ConfigurationParseException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The HttpConfigParser reads HTTP server style configuration files. The following rules are used in reading
 * these files:
 * <blockquote><pre>
 *      key1 value1
 *      key2 value2
 *      key3 value3
 *      &lt;sectionA&gt;
 *          sectionKey1 sectionValue1
 *          sectionKey2 sectionValue2
 *      &lt;/sectionA&gt;
 *      &lt;sectionB&gt;
 *          sectionKey1 sectionValue1
 *      &lt;/sectionB&gt;
 * </pre></blockquote>
 * 
 * The above HTTP configuration file rules are parsed into a <code>[key : value]</code> format as follows:
 * <blockquote><code>
 * 		[key1 : value1]
 *		[key2 : value2]
 *		[key3 : value3]
 *
 *		[[sectionA]:::sectionKey1 : sectionValue1]
 *		[[sectionA]:::sectionKey2 : sectionValue2]
 *
 *		[[sectionB]:::sectionKey1 : sectionValue1]
 * </code></blockquote>
 * 
 * If a key is not scoped under any sections, then its parsed key is simply the original key.
 * A key that is scoped inside a section is formed by concatenating the scope and the original key.
 * Each of these scopes are delimited by a {@link ScopeBasedConfigParser#SCOPE_SEPARATOR}
 * 
 * <p>
 * The HttpConfigParser parses an HTTP configuration file as designed by the {@link #readConfiguration(String)} method
 * and returns a <code>FileContents</code> instance containing the values from this HTTP configuration file. This instance can 
 * be queried for a key and associated values using the {@link FileContents#getValue(com.ibm.are.plugin.support.Descriptor)} or iterated over.
 * 
 * 
 */
public class HttpConfigParser extends ScopeBasedConfigParser {
	
	public static final String COPYRIGHT =
		"Licensed Materials - Property of Example Vendor, 5722-SS1, 5761-SS1 " +
		"Copyright Example Vendor 2008, 2009. All rights reserved. " +
		"US Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
		"GSA ADP Schedule Contract with Example Vendor.";


	/**
	 * Default Constructor
	 */
	public HttpConfigParser() {
		// With a null logger, readConfiguration fails on its first log call, so setLogger must be
		// called before reading.
		this(null);
	}
	
	public HttpConfigParser(Logger logger) {
		super(logger);
	}
	
	public StringList supportedConfigurationFormats() {
		return new StringList("['httpConfigFile']");
	}
    
	public FileContents readConfiguration(String configLocation) throws ConfigurationParseException {
        log.entering(getClass().getName(), "readConfiguration");
        // addToResultSet writes into this instance field, so one parser instance should handle
        // only one read at a time.
        resultSet = new KeyValueConfigData(configLocation);

        BufferedReader configReader = null;
        Reader fileReader = null;

        try {
            log.fine(new StringBuffer().append("Opening configuration file ").append(configLocation).toString());
        	fileReader = Platform.current().fileSystem().createFileReader(new File(configLocation), null);
        
        } catch (Exception e) {
            log.log(Level.WARNING, e.getMessage(), e);
            log.exiting(getClass().getName(), "readConfiguration");
            // An open failure returns null after logging a warning. Failures while reading lines
            // throw ConfigurationParseException instead.
            return null;
        }
        
        String currentScope = "";
        log.fine(new StringBuffer().append("Initial scope is (").append(currentScope).append(")").toString());        
        
        try {
            configReader = new BufferedReader(fileReader);
            String oneLine = null;

            while ((oneLine = configReader.readLine()) != null) {
                // Check the line we just read and see if maybe we're changing scopes
                oneLine = oneLine.trim();
                log.finest(new StringBuffer().append("Read configuration line: ").append(oneLine).toString());
                // Any line starting with "<" is a scope tag, and "</" closes one. A closing tag
                // pops the last level whatever name it carries. Example: "<VirtualHost *:80>" at
                // top level gives the scope "[VirtualHost *:80]:::".
                if (oneLine.startsWith("<")) {
                    currentScope = updateScope(currentScope, oneLine, !oneLine.startsWith("</"));
                    log.fine(new StringBuffer().append("currentScope is now = ").append(currentScope).toString());
                } else {
                    // Only the first space splits the key from the value. "key1 value1 more" gives
                    // key "key1" and value "value1 more". A tab does not count as a separator.
                    int separator = oneLine.indexOf(" ");
                    log.finer(new StringBuffer().append("Found separator at index ").append(separator).toString());
                    // Blank lines and single-word lines have no space, so they are dropped.
                    if (-1 == separator) {
                        // No key/value separator on this line, so it is skipped
                    } else {
                        String theKey = oneLine.substring(0, separator).trim();
                        String theValue = oneLine.substring(separator+1);
                        theValue = (null == theValue)?theValue:theValue.trim();
                        log.finer(new StringBuffer().append("Adding key/value pair: (key) = ").append(theKey).append(" : (value) = ").append(theValue).toString());
                        // The key is prefixed with the scope, for example
                        // "[sectionA]:::sectionKey1". A key that repeats appends to the same
                        // StringList, and an empty value is dropped.
                        addToResultSet(new StringBuffer().append(currentScope).append(theKey).toString(), theValue);
                    }
                }
            }
        } catch (Exception e) {
            ConfigurationParseException theException = new ConfigurationParseException(
                    new StringBuffer().append("Exception while parsing configuration : ").append(e.getMessage()).toString(),
                    e);
            log.throwing(getClass().getName(), "readConfiguration", theException);
            throw theException;
        } finally {
            // Closing the BufferedReader also closes the wrapped reader. The second close is kept
            // for the case where the wrapper was never created.
            if (configReader != null) {
                try {
                    configReader.close();
                } catch (IOException ioe) {}
            }
            
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException ioe) {}
            }
        }

        // This has no effect unless FINEST logging is enabled.
        logResultSet();

        log.exiting(getClass().getName(), "readConfiguration");
        return resultSet;
    }
	
	public void writeConfiguration(String configLocation, FileContents content) {
		throw new UnsupportedOperationException("Unsupported yet.");
	}
}
