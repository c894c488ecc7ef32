/*
 * Declares the lookup contract for an object's attributes: one value by key, or the whole
 * key-to-value map.
 */
package com.ibm.ibmi.are.xml.rules.fileattr.specific;

import java.util.HashMap;

public interface SpecificAttribute
{
  public static final String COPYRIGHT = "Licensed Materials - Property of IBM 5722-SS1, 5761-SS1 Copyright IBM Corp. 2012, 2012. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
  public String getAttribute(String attributeKey);
  
  public HashMap getAttributesMap();

}
