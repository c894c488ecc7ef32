package com.ibm.are.xml;

import org.w3c.dom.Element;

/**
 * Interface to allow for an implemented factory that can abstract away
 * the type of DOM object or documents generated, preserving that the
 * client must be XML based. 
 */
public interface XmlElementFactory {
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
    * Create an element to be associated with a document.
    * 
    * @param tagName The element tag name.
    * @return A new element
    */
   public Element createElement(String tagName);
}
