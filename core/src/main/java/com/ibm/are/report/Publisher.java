package com.ibm.are.report;

import java.io.Writer;
import java.util.List;

/**
 * Base class for report publishers, such as {@link com.ibm.are.report.TextPublisher}...
 * 
 */
public abstract class Publisher {
  /**
   * Subclasses choose how much of the list to write: EmptyPublisher writes nothing,
   * GlobalTextReportPublisher only the first entry. isRealTime decides whether publish runs while
   * reporting or afterwards.
   */
  public static final String COPYRIGHT = "Licensed Materials - Property of Example, 5722-SS1, 5761-SS1 Copyright Example Corp. 2009, 2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  public Publisher() {
    super();
  }

  /**
   * Publishes the given report or reports collection to the given stream. Implementations of
   * publishers should be able to handle any instance of the Reporter returned from
   * {@link ReporterReporting#getContents()}.
   * 
   * @param out Stream to which the report is published.
   * @param reportsToPublish Report object or List of reports.
   * @throws Exception when input cannot be published for any reason based on subclass logic.
   */
  public abstract void publish(Writer out, List reportsToPublish) throws Exception;

  /**
   * 
   * @return true if this publisher should be called in real time to publish the report as
   *         information is reported into the reporter, rather then call later.
   */
  public abstract boolean isRealTime();
} // Publisher
