package com.ibm.are.xml;

/**
 * Exception generated when the XML is formatted improperly.
 */
public class XmlFormatException extends RuntimeException {
   /**
    * Copyright statement.
    */
   public static final String COPYRIGHT
      = "Licensed Materials - Property of IBM, " +
         "5722-SS1, 5761-SS1 " +
         "Copyright IBM Corp. 2008, 2009. All rights reserved. " +
         "US Government Users Restricted Rights - Use, duplication " +
         "or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
 
    /**
     * Fixed, so serialized instances stay readable across recompiles. It must change if the
     * serialized form changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Default empty ctor.
     */
    public XmlFormatException() {
       super();
    }

    /**
     * Default ctor with a simple string message.
     * 
     * @param message Error message.
     */
    public XmlFormatException(String message) {
       // This is a RuntimeException, so callers are not forced to catch or declare it.
       super(message);
    }

    /**
     * Default ctor with an exception.
     * 
     * @param t Cause.
     */
    public XmlFormatException(Throwable t) {
       // getMessage() then returns the cause's toString(), which RuleReference logs.
       super(t);
    }

    /**
     * Ctor with a message; the global context is not used.
     * 
     * @param message Error message.
     * @param globalContext Global context in effect.
     */
    public XmlFormatException(String message, GlobalContext globalContext) {
       super(message);
    }

    /**
     * Default ctor with a Throwable and string message.
     * 
     * @param message Error message.
     * @param t Cause.
     */
    public XmlFormatException(String message, Throwable t) {
       super(message, t);
    }
 }
