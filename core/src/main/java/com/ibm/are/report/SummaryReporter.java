package com.ibm.are.report;

import com.ibm.are.core.Element;
import com.ibm.are.plugin.Plugin;
import com.ibm.are.plugin.ResultInfo;
import com.ibm.are.service.Service;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * This reporter will print summary messages and error reports for a scan
 * executed for a single system.
 */

public class SummaryReporter extends PlainTextReporter {

  public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 " +
      "Copyright IBM Corp. 2009, 2009. All rights reserved. " +
      "US Government Users Restricted Rights - Use, duplication or " +
      "disclosure restricted by GSA ADP Schedule Contract with IBM " +
      "Corp."; //$NON-NLS-1$


  /**
   * The list of all the summary message that must be inserted in the buffer upon scan completion
   */
  private LinkedList subContent = new LinkedList();


  /**
   * Write a line announcing the started element and mark the start of its content.
   */
  public void reportStart(Element elem) {
    // Plugin is tested before Service. An element that is both is announced as a plugin.
    String msg;
    if (elem instanceof Plugin) {
      msg = "Running plugin " + elem.getCommonName(); //$NON-NLS-1$
    }
    else if (elem instanceof Service) {
      msg = "Running service " + elem.getCommonName(); //$NON-NLS-1$
    }
    else {
      msg = "Running element " + elem.getCommonName(); //$NON-NLS-1$
    }

    out.println();
    out.print(msg);
    out.println();
    out.flush();
    // Marks where this element's own content begins, just after the "Running ..." line.
    // importContent uses it to skip the header and older output. For example, a 120-char buffer at
    // this point means importing starts at index 120.
    startOfContentIndex = rawBuffer.getBuffer().length();
  }


  /**
   * Write the collected sub-content and mark the end of the element's content.
   */
  public void reportFinish(Element elem, ResultInfo result) {
    writeSubContent();
    out.flush();
    // This is the index of the last character, not a length. An empty buffer gives -1.
    endOfContentIndex = rawBuffer.getBuffer().length() - 1;
  }


  /**
   * Write the statistic as "description: value".
   */
  public void reportStatistic(String description, Object value, int depth) {
    // The value is concatenated with its toString, so 5 prints as "Items: 5" and null prints as
    // "Items: null".
    String msg = description + ": " + value; //$NON-NLS-1$
    doActualWrite(msg, depth);

  }


  /**
   * Plain messages are not part of the summary.
   */
  public void report(String msg, int depth, Map params) {

    // nothing to do;

  }


  /**
   * Report the problem through the plain text reporter.
   */
  public void report(String msg, String errorLevel) {
    // Kept as an explicit pass-through so that problems are written even though depth messages are
    // dropped by this class.
    super.report(msg, errorLevel);
  }


  /**
   * @ibm-not-published
   */
  public synchronized void importContent(
      com.ibm.are.report.ReporterReporting contents) {
    // contents must be a SummaryReporter, otherwise ClassCastException.
    SummaryReporter sumReport = (SummaryReporter) contents;
    String allLines = sumReport.getContents().toString();

    // Make sure that we do not import older messages.
    allLines = allLines.substring(sumReport.startOfContentIndex);

    // The imported text is only queued. It reaches the output at the next reportFinish or
    // syncReportBuffers.
    addSubContent(allLines);
  }


  /**
   * {@inheritDoc}
   */
  public void syncReportBuffers() {
    writeSubContent();
  }


  /**
   * Do the actual write to the output destination.
   * 
   * @param msg The message to be written
   * @param depth The report depth of the message.
   */

  private void doActualWrite(String msg, int depth) {
    // Goes straight to the superclass, because this class's own report(msg, depth, params)
    // discards every message.
    super.report(msg, depth, null);
  }


  /**
   * Move all collected subcontent to the current output.
   */

  private synchronized void writeSubContent() {
    Iterator myIter = subContent.listIterator();
    String content;

    while (myIter.hasNext()) {
      content = myIter.next().toString();
      // Chunks that are empty or all whitespace are skipped. Other chunks are printed unchanged
      // with no separator added between them.
      if (content.trim().length() > 0) {
        out.print(content);
      }
    }

    // The queue is cleared so that a later flush does not write the same chunks again.
    subContent.clear();
  }


  /**
   * Store the provided string.
   * 
   * @param content The string to be added to the set of strings.
   */
  private synchronized void addSubContent(String content) {
    subContent.addLast(content);
  }
}
