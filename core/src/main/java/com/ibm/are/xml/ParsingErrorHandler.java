package com.ibm.are.xml;

/**
 * Interface implemented by clients to allow the XML parsing engine to "hand off"
 * any controlled "recoverable" errors to the client for final processing.
 */
public interface ParsingErrorHandler {
   /**
    * Copyright statement.
    */
   public static final String COPYRIGHT
      = "Licensed Materials - Property of IBM, " +
         "5722-SS1, 5761-SS1 " +
        "Copyright IBM Corp. 2009, 2009. All rights reserved. " +
        "US Government Users Restricted Rights - Use, duplication " +
        "or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
   
   /**
    * Handle any parsing errors.
    * 
    * @param message Human-readable explanation of the problem.
    * @param cause Optional cause of the problem.
    */
   void handleParsingError(String message, Throwable cause);
}
