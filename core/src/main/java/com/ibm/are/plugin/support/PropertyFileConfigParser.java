/*
 * Reads a Java properties file through the platform file system reader into a KeyValueConfigData
 * and can write such contents back out with Properties.store. Reading loads the whole file into a
 * Properties object first, then turns each trimmed value into a StringList stored under a
 * metadata-free Descriptor. Writing goes the other way: each value must be a one-element
 * StringList or is converted with toString, and any multi-element list stops the write before the
 * file is opened. A logger must be set before either method runs.
 */
package com.ibm.are.plugin.support;

import com.ibm.are.common.StringList;
import com.ibm.are.common.Utils;
import com.ibm.are.platform.Platform;
import com.ibm.are.plugin.ConfigurationParseException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The PropertyFileConfigParser reads a Java property file format.
 *
 */


public class PropertyFileConfigParser implements ConfigurationParser {
	public static final String COPYRIGHT =
		"Licensed Materials - Property of Example Vendor, 5722-SS1, 5761-SS1 " +
		"Copyright Example Vendor 2008, 2009. All rights reserved. " +
		"US Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
		"GSA ADP Schedule Contract with Example Vendor.";
			
	/**
	 * Stays null after the no-argument constructor; readConfiguration and writeConfiguration call
	 * it without a null check, so setLogger must run first.
	 */
	protected Logger log;
	
	public PropertyFileConfigParser() {
	}

	public PropertyFileConfigParser(Logger logger) {
		setLogger(logger);
	}

	public void setLogger(Logger logger) {
		log = logger;
	}
	
	public StringList supportedConfigurationFormats() {
		return new StringList("['propertyFile']");
	}
	
    /**
     * Extra configuration info is not used by this parser.
     */
    public void setAdditionalConfigurationInfo(Map configFileInfo) {}
	
	public FileContents readConfiguration(String configLocation) throws ConfigurationParseException {
	    log.entering(getClass().getName(), "readConfiguration");
	
	    Reader configInputStream = null;
	    
	    final boolean finer = log.isLoggable(Level.FINER);
	    final boolean finest = log.isLoggable(Level.FINEST);
	    try {        	
	        log.fine(new StringBuffer().append("Opening configuration file ").append(configLocation).toString());
	        // A failure opening the file is caught below and rethrown as
	        // ConfigurationParseException rather than returning null.
	        configInputStream = Platform.current().fileSystem().createFileReader(new File(configLocation), null);
	
	        KeyValueConfigData resultSet = new KeyValueConfigData(configLocation);
	        
	        // Create a new Properties with the fully loaded file. If there are any IO problems, an IOException
	        // will be thrown. This is ok, because there is no need to attempt to do anything unless all of
	        // the properties file can be loaded into the Properties object.
	        Properties props = loadPropertiesFromReader(configInputStream);
	
	        // Iterate over the keys in the props.
	        Iterator myIter = props.keySet().iterator();
	        // Properties iterates in hash order, so entries are added to the result in no
	        // particular file order.
	        while (myIter.hasNext()) {
	            String strKey = (String)myIter.next();
	            String strValue = props.getProperty(strKey);
	            if (finer || finest)
	            	log.finer("k/v pair: "  + strKey + "=" + strValue);
	            
	            if (null != strKey)
	            	strKey = strKey.trim();
	    
	            StringList finalValueList;
	            if (null != strValue) {
	            	strValue = strValue.trim();
		            // Every stored value is a StringList, which the FINEST dump below and
		            // writeConfiguration rely on when they cast.
		            finalValueList = StringList.parse(strValue);
	            } else {
	            	finalValueList = new StringList();
	            }
	            
	            if (finest)
	            	log.finest("finalValueList=" + finalValueList);
	            // Keys are stored by trimmed name, so two property keys that trim to the same text
	            // collapse into one entry and the later one in iteration wins.
	            resultSet.putValue(new Descriptor(strKey), finalValueList);
	        }
	
	        if (finest) {
	        	log.finest("Final k/v pairs loaded from configuration file " + configLocation);
	        	// The keys are String names because KeyValueConfigData stores getName(), not the
	        	// Descriptor.
	        	Iterator myIter1 = resultSet.keys().iterator();
	        	while (myIter1.hasNext()) {
	        		String key = (String)myIter1.next();
	        		StringList value = (StringList)resultSet.getValue(new Descriptor(key));
	        		log.finest("    k/v pair: "  + key + "=" + value);
	        	}
	        }
	        
	        // The finally block still closes the reader and logs the exit after this return.
	        return resultSet;
	
	     } catch (Exception e) {
	         ConfigurationParseException theException = new ConfigurationParseException(
	                 new StringBuffer().append("Exception while parsing configuration (").append(configLocation).append("): ").append(e.getMessage()).toString(),
	                 e);
	         log.throwing(getClass().getName(), "readConfiguration", theException);
	         // The original exception is kept as the cause.
	         throw theException;
	    
	     } finally {
	        if (configInputStream != null) {
	            try {
	                configInputStream.close();
	            } catch (Exception ignored) {}
	        }
	        
	        // Logged in finally, so success and failure both record the exit.
	        log.exiting(getClass().getName(), "readConfiguration");
	     }
	}
	
	/**
	 * Load a properties object from a Reader.
	 * @param reader
	 * @return the loaded Properties object
	 * @throws IOException
	 */
	private static Properties loadPropertiesFromReader(Reader reader) throws IOException {
		
		// Fully load the input stream into a String
		BufferedReader rdr = new BufferedReader(reader);
		// Rejoining the lines with Utils.lineSep gives Properties.load consistent line endings;
		// the whole file is held in memory.
		StringBuffer sb = new StringBuffer();
		String line;
        while ((line = rdr.readLine()) != null) sb.append(line).append(Utils.lineSep);
        StringReader is = new StringReader(sb.toString());
        	
        // Now create a properties object
        Properties props = new Properties();
        // load(Reader) reads characters, so the platform reader's decoding is kept rather than
        // Properties' own byte decoding.
        props.load(is);
        
        return props;
        	
	}
	
	public void writeConfiguration(String configLocation, FileContents content) {
	    log.entering(getClass().getName(), "writeConfiguration");
	
	    OutputStream configOutputStream = null;
	    try {        	
	        log.fine(new StringBuffer().append("Opening configuration file ").append(configLocation).toString());
	    	Properties props = new Properties();
	    	for (Iterator myIter = content.keys().iterator(); myIter.hasNext();) {
	    		// The cast assumes the contents expose String keys, as KeyValueConfigData does.
	    		String key = (String)myIter.next() ;
	    		Object value = content.getValue(new Descriptor(key));
	    		String strValue;
	    		if (value instanceof StringList) {
	    			// A list with zero or two or more elements, for example ['a','b'] of size 2,
	    			// aborts the write; the file has not been opened yet, so an existing file is
	    			// left untouched.
	    			if (((StringList)value).size() != 1) {
	            		log.severe("Error writing configuration file: the value is a StringList contains multiple elements." );
	            		return;
	    			}
	    			strValue = (String)((StringList)value).getFirst();
	    		} else {
	    			strValue = value.toString();
	    		}
	    		props.put(key, strValue);
	    	}
	    	// Properties.store writes in hash order and always adds a timestamp comment line. The
	    	// original key order is not kept.
	        // Opening truncates an existing file, and it stays empty until store runs.
	        configOutputStream = new FileOutputStream(configLocation);
	    	props.store(configOutputStream, null);

	     } catch (IOException e) {
             // Write failures are only logged; the caller gets no exception or status.
             log.severe(new StringBuffer().append("Exception while writing configuration: ").append(e.getMessage()).toString());
             return;
	    
	     } finally {
	        if (configOutputStream != null) {
	            try {
	                configOutputStream.close();
	            } catch (Exception ignored) {}
	        }
	        
	        // Also runs for the early return on a multi-element value, so the exit is always
	        // logged.
	        log.exiting(getClass().getName(), "writeConfiguration");
	     }
	}
}
