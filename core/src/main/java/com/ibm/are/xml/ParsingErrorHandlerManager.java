package com.ibm.are.xml;

import com.ibm.are.common.GenericList;

import java.util.Iterator;

/**
 * Passes each parsing error to every registered handler, in the order the list's iterator yields
 * them. Null handlers are never stored, so handle() calls each one without a null check.
 */
public class ParsingErrorHandlerManager {
   public static final String COPYRIGHT
   = "Licensed Materials - Property of IBM, " +
      "5722-SS1, 5761-SS1 " +
     "Copyright IBM Corp. 2009, 2009. All rights reserved. " +
     "US Government Users Restricted Rights - Use, duplication " +
     "or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

   
   private GenericList handlerList = new GenericList();
   
   /**
    * Add an error handler.
    * 
    * @param errorHandler Handler to add; <code>null</code> is ignored.
    */
   public void add(ParsingErrorHandler errorHandler) {
      if(null != errorHandler) {
         handlerList.add(errorHandler);
      }
   }
   
   /**
    * Remove an error handler.
    * 
    * @param errorHandler Handler to remove; <code>null</code> is ignored.
    */
   public void remove(ParsingErrorHandler errorHandler) {
      if(null != errorHandler) {
         handlerList.remove(errorHandler);
      }
   }
   
   /**
    * Handle an error by passing it on to all our handlers.
    * 
    * @param message Description of the problem.
    * @param cause Cause of the problem.
    */
   public void handle(String message, Throwable cause) {
      Iterator myIter = handlers();
      while(myIter.hasNext()) {
         ParsingErrorHandler oneHandler = (ParsingErrorHandler) myIter.next();
         // A handler that throws ends the loop, so handlers later in the list never see this
         // error.
         oneHandler.handleParsingError(message, cause);
      }
   }
   
   /**
    * Get an iterator over all our handlers.
    * 
    * @return Iterator over the registered handlers.
    */
   public Iterator handlers() {
      return handlerList.listIterator();
   }
}
