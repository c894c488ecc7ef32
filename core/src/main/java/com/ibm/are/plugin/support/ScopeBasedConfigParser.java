package com.ibm.are.plugin.support;

import com.ibm.are.common.StringList;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base class for all of the plugin helper configuration parsers. This class implements all of the common methods
 * used by the supplied helper <code>ConfigurationParsers</code>. 
 * 
 *
 */
public abstract class ScopeBasedConfigParser implements ConfigurationParser {
	public static final String COPYRIGHT =
		"Licensed Materials - Property of Example Vendor, 5722-SS1, 5761-SS1 " +
		"Copyright Example Vendor 2008, 2011. All rights reserved. " +
		"US Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
		"GSA ADP Schedule Contract with Example Vendor.";
			
	/** 
	 * Separates nested keys in {@link FileContents} concrete instances 
	 */
	public static final String SCOPE_SEPARATOR= ":::";

	/** The result of the parsing is stored in here */
	protected KeyValueConfigData resultSet;
	
	/** Java Logger */
	protected Logger log;
	
	/** The configFileInfo is set by the plugin, and can be used as required by the ConfigurationParser */
	protected Map configFileInfo;
	

	/**
	 * Default Constructor
	 */
	public ScopeBasedConfigParser() {
		// A null logger is stored as is. Subclasses must set one before parsing, because
		// updateScope and the read paths log without a null check.
		this(null);
	}
	
	public ScopeBasedConfigParser(Logger log) {
		setLogger(log);
		
		// This starts empty so that subclasses can read it without a null check.
		// setAdditionalConfigurationInfo replaces it with whatever map it is given, including
		// null.
		configFileInfo = new HashMap();
	}

	public void setLogger(Logger logger) {
		log = logger;
	}
	
	public void setAdditionalConfigurationInfo(Map configFileInfo) {
		this.configFileInfo = configFileInfo;
	}

	/**
	 * Convenience method that adds to the resultSet, the key (scoped key) and value pairs. This
	 * method will take care of converting the <code>String</code> keys to <code>Descriptor</code>
	 * instances.
	 * 
	 * <p>
	 * If the value is null or an empty string / 0 length string, it will not be added to the resultSet
	 *  
	 * @param key   <code>String</code> Scoped key, to be converted to a <code>Descriptor</code> instance
	 * @param value <code>String</code> Value associated with the scoped key
	 */
	public void addToResultSet(String key, String value) {
		addToResultSet(key, value, null);
	}

	public void addToResultSet(String key, String value, String metaData) {
		
		// Only null and empty values are skipped. A whitespace-only value is kept unless the
		// caller trims it first, as HttpConfigParser does.
		if (null == value || 0 == value.length()) {
			return;
		}
		
		// The result set is a StringList, because it is unknown at this point how many values there are
		// going to be for this key
		Descriptor keyDesc = resultSet.newDescriptor(key, metaData);
		// Any value already stored under this key must be a StringList. Repeated keys append in
		// the order they are read, so "property3b" appearing twice gives ['value3b.1',
		// 'value3b.2'].
		StringList valueSet = (StringList)resultSet.getValue(keyDesc);
		if (null == valueSet) {
			StringList newValueSet = new StringList();
			newValueSet.addLast(value);
			resultSet.putValue(keyDesc, newValueSet);
		} else {
			// The list held by resultSet is changed in place, so no second putValue is needed.
			valueSet.addLast(value);
		}
	}
	
	/**
	 * Called to handle the tracking of the current scope as we process the configuration file. Since the
	 * data comes in as a hierarchy of tags, and we record the parsed and stored information under the hierarchy
	 * of tags, we need an appropriate and consistent way to keep track of the hierarchy.
	 * 
	 * <p>
	 * This method keeps track of the location while we are processing the configuration file. It expects as input
	 * the current scope, the new key that is being entered, and whether or something is starting or ending at
	 * this point. For example, if the current scope is
	 * <blockquote><code>[SCHEDULER]:::[SCHEDULE]:::[POLL_INTERVAL]</code></blockquote>
	 * 
	 * ... and we have reached the end of the POLL_INTERVAL key (for which we will have already processed the value),
	 * ... then we are traversing up to the next level, so we should remove the last element from the currentScope
	 * ... so the returned updateScope will contain:
	 * <blockquote><code>[SCHEDULER]:::[SCHEDULE]:::&nbsp;</code></blockquote>
	 * 
	 * @param currentScope <code>String</code> The current location in the overall configuration
	 * @param theKey <code>String</code> The new element being encountered
	 * @param starting <code>boolean</code> Indicates if we are starting (true) or ending (false) at this point. 
	 *                                      This method is called once for the starting element, then later once
	 *                                      for the ending element.
	 * @return The updated scope
	 */
    public String updateScope(String currentScope, String theKey, boolean starting) {
        log.fine(new StringBuffer().append("Updating scope - currentScope = ").append(currentScope).toString());
        log.fine(new StringBuffer().append("theKey = ").append(theKey).toString());
        if (false == starting) {
            // This signals the end of a "block" of data, so we will need to pop off the last level of the
            // scope for the next run. So if the scope is this:
            //  [SCHEDULER]:::[SCHEDULE]:::[POLL_INTERVAL]
            // ... then we would want to generate this:
            //  [SCHEDULER]:::[SCHEDULE]:::
            // ... since we are closing off the POLL_INTERVAL section
            log.finer("ending scope");
            // The separator ":::" has no regex metacharacters, and split drops the trailing empty
            // string. "[A]:::[B]:::" splits into ["[A]", "[B]"], and the loop below rebuilds
            // "[A]:::".
            String[] scopes = currentScope.split(SCOPE_SEPARATOR);
            // Both an empty scope (split gives [""]) and a single-level scope return to the top
            // level. A closing tag at top level therefore leaves the scope empty.
            if (scopes.length < 2) {
                // We are returning to the uppermost level now
                log.finer("Returning to outermost scope");
                return "";
            }

            log.finer(new StringBuffer().append("Removing scope ").append(scopes[scopes.length-1]).toString());

            StringBuffer sb = new StringBuffer(128);
            for (int idx=0; idx < scopes.length-1; idx++) {
                sb.append(scopes[idx]);
                sb.append(SCOPE_SEPARATOR);
            }

            return sb.toString();
        } else {
            
            // Starting - if the currentScope is empty, then we are starting the really root 
            // scope - otherwise just append the new key.
            log.finer("starting scope");
            // Angle brackets become square brackets and the separator is appended. "<sectionA>"
            // becomes "[sectionA]:::". XML names have no brackets, so "config" becomes
            // "config:::".
            if (0 == currentScope.length())
                return new StringBuffer().append(theKey.replace('<','[').replace('>',']')).append(SCOPE_SEPARATOR).toString();
            else
                return new StringBuffer().append(currentScope).append(theKey.replace('<','[').replace('>',']')).append(SCOPE_SEPARATOR).toString();
        }
    }
	
	/**
	 * Log the contents of the result set. This is called as processing concludes
	 */
	protected void logResultSet() {
		try {
			// Nothing is done unless FINEST logging is enabled.
			if (false == log.isLoggable(Level.FINEST)) {
				return;
			}

			Iterator myIter = resultSet.keys().iterator();

			while (myIter.hasNext()) {
				Object key = myIter.next();
				Object value;
				// Keys may be Strings, as in KeyValueConfigData, or Descriptors from other
				// FileContents implementations.
				if (key instanceof String) {
					value = resultSet.getValue(new Descriptor((String)key));
				} else {
					value = resultSet.getValue((Descriptor)key);
				}

				if (value instanceof String) {
					log.finest(new StringBuffer().append("key = ").append(key).append(" : value = ").append(value).toString());
				} else {
					log.finest(new StringBuffer().append("key = ").append(key).toString());
					// Any value that is not a String is treated as a StringList. Any other type
					// raises an exception that is logged below.
					StringList valueSet = (StringList)value;
					for (Iterator valueIter = valueSet.iterator(); valueIter.hasNext();) {
						log.finest(new StringBuffer().append("    value = ").append(valueIter.next()).toString());
					}
				}

			}
			
		} catch (Exception e) {
			// A logging failure is reported at INFO and never stops parsing.
			log.log(Level.INFO, e.getMessage(), e);
		}
	}
	
}
