package com.ibm.are.report;

import java.io.Writer;
import java.util.Iterator;
import java.util.List;

/**
 * Publish content from a Reporter to a Writer
 * <P>
 * The contents of a Reporter are HTML or simple text
 * (for Reporters derived from PlainTextReporter).
 */

public class TextPublisher extends Publisher {
  
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 " +
      "Copyright IBM Corp. 2009, 2009. All rights reserved. " +
      "US Government Users Restricted Rights - Use, duplication or " +
      "disclosure restricted by GSA ADP Schedule Contract with IBM " +
      "Corp."; //$NON-NLS-1$

  /**
   * {@inheritDoc}
   */
  public void publish(Writer outWriter, List reportsToPublish) throws Exception {
    ReporterReporting oneReport;

    Iterator myIter = reportsToPublish.listIterator();
    while (myIter.hasNext()) {
      oneReport = (ReporterReporting) myIter.next();
      // Every report's contents must be a String, otherwise ClassCastException. Reports are
      // written in list order with nothing between them.
      outWriter.write((String) oneReport.getContents());
    }

  }


  /**
   * {@inheritDoc}
   */
  public boolean isRealTime() {
    return false;
  }

}
