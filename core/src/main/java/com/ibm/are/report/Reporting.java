package com.ibm.are.report;

/** 
 * Generic Interface for reporting.
 * @ibm-api 
 */
public interface Reporting {
 
    /**
     * The FORMAT_ constants below are distinct single bits, so they can be OR-ed into one mask and
     * tested with &. FORMAT_USER_DEFINED is the top bit, which makes it negative as an int
     * (Integer.MIN_VALUE), so test it with == or a mask, never with < or >.
     */
    public static final String COPYRIGHT =
        "Licensed Materials - Property of IBM, 5770-SS1 " +
            "Copyright IBM Corp. 2010, 2010. All rights reserved. " +
            "US Government Users Restricted Rights - Use, duplication or " +
            "disclosure restricted by GSA ADP Schedule Contract with IBM " +
            "Corp."; //$NON-NLS-1$
    
    /** 
     * Constant indicating that a report will contain plain-text. 
     * 
     */
    public static final int FORMAT_PLAIN_TEXT = 0x00000001;

    /** 
     * Constant indicating that a report will contain HTML. 
     * 
     */
    public static final int FORMAT_HTML = 0x00000002;
    
    /** 
     * Constant indicating that a report will contain XML. 
     * 
     */
    public static final int FORMAT_XML = 0x00000004;
    
    /** 
     * Constant indicating that a report will contain a binary data stream. 
     * 
     */
    public static final int FORMAT_BINARY = 0x00000008; 
    
     /** 
     * Constant indicating that a report will contain serialized Java objects. 
     * 
     */
    public static final int FORMAT_SERIALIZED = 0x00000010;
    
    /** 
     * Constant indicating that a report will contain a list of rules
     * representing the data within a report object. 
     * 
     */
    public static final int FORMAT_XML_RULES = 0x00000020;
    
    /** 
     * Constant indicating that a report will contain a plugin result summary. 
     * 
     */
    public static final int FORMAT_PLUGIN_RESULT_SUMMARY = 0x00000040;
    
    /** 
     * Constant indicating that a report will contain user-specified content. 
     */
    public static final int FORMAT_USER_DEFINED = 0x80000000;
        
    /** Constant indicating the absense of an error level. */
    public static final String LEVEL_NONE = "none";
    
    /** Constant indicating an informational error level. */
    public static final String LEVEL_INFO = "info";
    
    /** Constant indicating a warning error level. */
    public static final String LEVEL_WARNING = "warning";
    
    /** Lower and upper bounds of the report depth. */
    public static final int MIN_REPORT_DEPTH = 1;
    /**
     * Depths are expected in 1..16 inclusive. Nothing here enforces the range, so any
     * implementation that relies on it has to check it.
     */
    public static final int MAX_REPORT_DEPTH = 16;
    
    /** Constant indicating an error error level. */
    public static final String LEVEL_ERROR = "error";
    
}
