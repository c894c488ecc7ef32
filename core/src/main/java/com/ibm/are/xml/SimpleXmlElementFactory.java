package com.ibm.are.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Simple implementation of an element factory using a single XML Document.
 */
public class SimpleXmlElementFactory implements XmlElementFactory {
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
    * All elements come from this one document, so they can be appended into it without importNode.
    */
   private Document doc;
   
   /**
    * Constructor.
    * 
    * @param doc Document that we use as a factory.
    */
   public SimpleXmlElementFactory(Document doc) {
      this.doc = doc;
   }

   /**
    * Create a new element to be inserted into the document.
    */
   public Element createElement(String tagName) {
      // The new element is owned by the document but not attached; the caller inserts it.
      return doc.createElement(tagName);
   }
}
