package com.ibm.are.report;

import java.io.Writer;
import java.util.List;

/**
 * Publisher which publishes nothing.
 * 
 */
public class EmptyPublisher extends Publisher {
  public static final String COPYRIGHT = "Licensed Materials - Property of Example, 5770-SS1 Copyright Example Corp. 2011, 2011. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  public EmptyPublisher() {
    super();
  }

  /**
   * Both arguments are ignored and nothing is written, so the writer is never touched.
   */
  @Override
  public void publish(Writer outWriter, List reportsToPublish) throws Exception {
    // Do nothing!
  } // publish

  /**
   * False means this publisher is called after reporting rather than while content arrives.
   */
  @Override
  public boolean isRealTime() {
    return false; // not streaming this report out as it is generated
  } // isRealTime
} // EmptyPublisher
