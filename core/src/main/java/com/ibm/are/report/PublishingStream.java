package com.ibm.are.report;

/**
 * This interface is used to indicate that the implementing class supports the scheme where when a
 * publisher which supports publishing as it reports, this class is called by the master Reporter
 * object at the start and end of each sub-report which is imported into the master report. The
 * stream may choose to use the information for various reasons, like starting/ending an envelope if
 * publishing to an XML document.
 * 
 */
public interface PublishingStream {
  /**
   * begin and end come in pairs around each imported sub-report, begin first, so an implementation
   * can open an enclosing section in begin and close it in end; either may throw to signal a
   * publishing failure.
   */
  public static final String COPYRIGHT = "Licensed Materials - Property of Example, 5770-SS1 Copyright Example Corp. 2011, 2011. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  /**
   * Called by the master reporter object at the start of a sub-report imported into the master
   * reporter.
   * 
   * @param msg Message to report
   * @throws Exception upon error
   */
  public void begin(String msg) throws Exception;

  /**
   * Called by the master reporter object at the end of a sub-report imported into the master
   * reporter.
   * 
   * @param msg Message to report
   * @throws Exception upon error
   */
  public void end(String msg) throws Exception;
} // interface PublishingStream
