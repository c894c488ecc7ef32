package com.ibm.are.report;

import java.io.Writer;
import java.util.LinkedList;
import java.util.List;

/**
 * 
 * A publisher for plug-ins and services that just writes out the global text report, i.e. the
 * first report in the list.
 * 
 */
public class GlobalTextReportPublisher extends TextPublisher {
  public static final String COPYRIGHT = "Licensed Materials - Property of Example, 5722-SS1, 5761-SS1 Copyright Example Corp. 2009, 2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  /**
   * Only the first report is handed to TextPublisher, in a new one-element list. An empty list
   * publishes nothing; a null list throws NullPointerException.
   */
  public void publish(Writer out, List reportsToPublish) throws Exception {
    if (reportsToPublish.size() > 0){
      LinkedList singleItem = new LinkedList();
      singleItem.addFirst(reportsToPublish.get(0));
      super.publish(out, singleItem);
    }
  } // publish

} // GlobalTextReportPublisher
