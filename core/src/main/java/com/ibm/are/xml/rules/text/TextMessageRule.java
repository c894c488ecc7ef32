package com.ibm.are.xml.rules.text;

import com.ibm.are.plugin.Plugin;
import com.ibm.are.xml.rules.Rule;
import com.ibm.are.xml.rules.XmlNodeInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A base class for rules that represent text messages. It stores the text and provides a fluent API
 * for specifying that text has one or more substitution parameters.
 */
public class TextMessageRule extends Rule {
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 "
            + "Copyright IBM Corp. 2008, 2011. All rights reserved. "
            + "US Government Users Restricted Rights - Use, duplication or disclosure "
            + "restricted by GSA ADP Schedule Contract with IBM Corp.";
    
    /** The message text that gets passed to the Reporter class. */
    protected String messageText;
    
    /** The depth that gets passed to the Reporter class. */
    protected int depth;
    
    /** The params that will get passed in to the Reporter call. */
    protected Map params;
    
    /**
     * Constructor.
     * 
     * @param messageText The text to send to the Reporter
     * @param depth The depth of this message
     */
    public TextMessageRule(String messageText, int depth) {
        // Public rules carry no node info, so null is passed through to Rule.
        this(null, messageText, depth);
    }
    
    /**
     * Constructor.
     * 
     * @param messageText The text to send to the Reporter
     * @param depth The depth of this message
     * @param attrs The report values.
     */
    public TextMessageRule(String messageText, int depth, Map attrs) {
        // Every key and value is cast to String, so a non-String entry in attrs throws
        // ClassCastException. A null map leaves params null.
        this(null, messageText, depth);
        if (attrs != null) {
            Iterator myIter = attrs.keySet().iterator();
            while (myIter.hasNext()) {
                String key = (String) myIter.next();
                String value = (String) attrs.get(key);
                setAttribute(key, value);
            }
        }
    }
    
    /**
     * Protected constructor.
     * 
     * @param nodeInfo The node info for this rule
     * @param messageText The text to send to the Reporter
     * @param depth The depth of this message
     */
    protected TextMessageRule(XmlNodeInfo nodeInfo, String messageText, int depth) {
        super(nodeInfo);
        this.messageText = messageText;
        this.depth = depth;
    }

    /**
     * Gets the message text that will get passed to the Reporter on run.
     * 
     * @return The message text
     */
    public String getText() {
        return messageText;
    }
    
    /**
     * Sets the text that will get passed to the Reporter on run.
     * 
     * @param stepText The step text
     */
    public void setText(String stepText) {
        this.messageText = stepText;
    }
    
    /**
     * Sets a parameter that will be taken by the Reporter to populate substitution parameters.
     * 
     * @param key The key for this parameter
     * @param value The value for this parameter
     * @return This object
     */
    public TextMessageRule setAttribute(String key, String value) {
        // params is created lazily, so it stays null until the first setAttribute call. getParams
        // can therefore return null.
        if (params == null) {
            params = new HashMap();
        }
        // A repeated key replaces the earlier value. Returning this lets several setAttribute
        // calls be chained.
        params.put(key, value);
        return this;
    }
    
    /**
     * Gets the parameters that will be taken by the Reporter to populate substitution parameters.
     * May be null. 
     */
    public Map getParams() {
        return params;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.are.xml.rules.Rule#run(com.ibm.are.plugin.Plugin)
     */
    public boolean run(Plugin plugin) {
        // params may still be null here when no attribute was set, and it is passed on as is.
        // Always returns true, so a text message never fails the run.
        plugin.getReporter().report(messageText, depth, params);
        return true;
    }

}
