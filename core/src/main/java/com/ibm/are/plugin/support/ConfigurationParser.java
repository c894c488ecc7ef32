package com.ibm.are.plugin.support;

import com.ibm.are.common.StringList;
import com.ibm.are.plugin.ConfigurationParseException;

import java.util.Map;
import java.util.logging.Logger;

/**
 * An implementation of this interface is used to read and write a plugin's configuration
 * 
 */

public interface ConfigurationParser {

	/**
	 * Implementations here differ on this contract. readConfiguration may return null instead of
	 * throwing when the file is missing or cannot be opened. writeConfiguration may throw
	 * UnsupportedOperationException, or it may only log a failure. Callers must handle all of
	 * these. The shown parsers log without checking for a null logger, so setLogger, or a
	 * constructor taking a logger, must supply one before any read or write.
	 */
	public static final String COPYRIGHT =
		"Licensed Materials - Property of Example Vendor, 5722-SS1, 5761-SS1 " +
		"Copyright Example Vendor 2008, 2009. All rights reserved. " +
		"US Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
		"GSA ADP Schedule Contract with Example Vendor.";
	
	
	/**
	 * Injects a java.util.logging.Logger instance into the parser. The parser can save this and use
	 * it for logging as necessary
	 * 
	 * @param logger An instance of java.util.logging.Logger intended to be used for all 
	 *               logging purposes by the object implementing this interface
	 */
	public void setLogger(Logger logger);
	
	
	/**
	 * @return StringList containing the human-readable types of configuration files supported 
	 *				 by this configuration parser. For example:<br>
	 * 		<code>[
	 * <br>	&nbsp;&nbsp;&nbsp;'simpleConfigFile', 
	 * <br>	&nbsp;&nbsp;&nbsp;'jdbcProperties', 
	 * <br>	&nbsp;&nbsp;&nbsp;...
	 * <br>]</code>
	 */	
	public StringList supportedConfigurationFormats();
	
	/**
	 * Passes additional contextual information about the input configuration file to the parser.
	 * The parser may use this data as appropriate for its context, but is not required to do so.
	 * 
	 * @param configFileInfo Map containing contextual information about the configuration file
	 */  
	public void setAdditionalConfigurationInfo(Map configFileInfo);

	/**
	 * @param configLocation Input. Location of the configuration file to be loaded
	 * @return FileContents Parsed and loaded configuration. For example, if we have a configuration file:<br>
	 * 		<code>
	 *	# Key :::::::: Value<br>
	 *<br>
	 *	property1b : value1b<br>
	 *	property2b : value2b<br>
	 *<br>
	 *	property3b : value3b.1<br>
	 *	property3b : value3b.2<br>
	 *<br>
	 *	property5b : value5b<br> 
	 *									 
	 * 		</code>
	 * 
	 *		An example implementation of this method would return a collection such as:<br>
	 * 		<code>
	 * 			key.1 = value.1<br>
	 * 			key.2= ['value.2.1', 'value.2.2', ...]<br>
	 * 		</code>
	 */
	public FileContents readConfiguration(String configLocation) throws ConfigurationParseException;
	
	/**
	 * Write the specified configuration out to the specified location
	 * 
	 * @param configLocation Input. Location where the configuration file is to be written
	 * @param fileContents Input. FileContents containing the complete information for the configuration
	 * 	data to be written to the location specified in configLocation
	 */
	public void writeConfiguration(String configLocation, FileContents fileContents);

}
