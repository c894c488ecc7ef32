package com.ibm.are.report;

import com.ibm.are.core.Element;
import com.ibm.are.plugin.ResultInfo;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reporter for default logging.
 * 
 */
public class LoggingReporter extends PlainTextReporter {
  public static final String COPYRIGHT = "Licensed Materials - Property of Example, 5770-SS1 Copyright Example Corp. 2010, 2010. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  protected Logger log;
  protected Level thresholdLevel;

  /**
   * Constructs an instance of this class, logging at level FINER.
   * 
   * @param log Logger to use when reporting
   */
  public LoggingReporter(Logger log) {
    // Defaults to FINER, so nothing is logged unless the logger allows that level.
    this(log, Level.FINER);
  } // constructor

  /**
   * Constructs an instance of this class.
   * 
   * @param log Logger to use when reporting
   * @param threshold Logging level the reporter should use
   */
  public LoggingReporter(Logger log, Level threshold) {
    this.log = log;
    this.thresholdLevel = threshold;
  } // constructor

  /**
   * Output goes to the logger, not a stream, so the publisher has nothing to write.
   */
  @Override
  public Publisher publisher() {
    return new EmptyPublisher();
  } // publisher

  // Logs all reported contents at the threshold level
  @Override
  public void reportFinish(Element elem, ResultInfo result) {
    // Logs the whole buffer accumulated since construction, not only the latest report, and skips
    // building the string when the level is disabled. The superclass's result line is not written
    // here.
    if (log.isLoggable(thresholdLevel)) {
      log.log(thresholdLevel, "----------------- BEGIN log of plugin reporting contents -----------------");
      log.log(thresholdLevel, this.getContents().toString());
      log.log(thresholdLevel, "------------------ END log of plugin reporting contents ------------------");
    }
  } // reportFinish

} // LoggingReporter
