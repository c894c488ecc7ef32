package com.ibm.are.report;

import com.ibm.are.autofix.FixAction;
import com.ibm.are.core.AreCore;
import com.ibm.are.core.Element;
import com.ibm.are.plugin.ResultInfo;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Accumulate some statistics from multiple reports and produce a single
 * summary report.
 * <P>
 * A global singleton is available for reporting summary information to the
 * console. It works by accumulating statistics from multiple reports and
 * producing a single report.
 */

public class StatisticsReporter extends ReporterReportingAdapter {

  public static final String COPYRIGHT =
      "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 " +
          "Copyright IBM Corp. 2009, 2009. All rights reserved. " +
          "US Government Users Restricted Rights - Use, duplication or " +
          "disclosure restricted by GSA ADP Schedule Contract with IBM " +
          "Corp."; //$NON-NLS-1$



  /**
   * Class AtomInt
   * <P>This class defines an atomic integer that is counted in a multithread environment.
   */
  private static class AtomInt {

    public static final String COPYRIGHT =
        "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 " +
            "Copyright IBM Corp. 2009, 2009. All rights reserved. " +
            "US Government Users Restricted Rights - Use, duplication or " +
            "disclosure restricted by GSA ADP Schedule Contract with IBM " +
            "Corp."; //$NON-NLS-1$


    /**
     * Value of the counter
     */
    int n = 0;


    /**
     * Constructor
     */
    public AtomInt() {

      // Nothing to do.

    }


    /**
     * <P>Increment the counter.
     */
    synchronized void inc() {
      // Synchronized so that reporters running on several threads do not lose increments to the
      // same counter.
      n++;
    }


    /**
     * <P>Add the given amount to the counter.
     */
    synchronized void inc(int n) {
      // The parameter shadows the field, so this.n is the counter and n is the amount added. A
      // negative amount lowers the count.
      this.n += n;
    }


    /**
     * <P>Decrement the counter.
     */
    synchronized void dec() {
      n--;
    }


    /**
     * <P>get the counter value.
     */
    int get() {
      return n;
    }
  }


  /**
   * The number of errors that have been reported
   */
  private AtomInt errorCount = new AtomInt();

  /**
   * The number of warnings that have been reported
   */
  private AtomInt warningCount = new AtomInt();

  /**
   * The number of information messages that have been reported
   */
  private AtomInt infoCount = new AtomInt();


  /**
   * The number of messages that have been reported
   */
  private int messageCount = 0;

  /**
   * The number of elements that have been reported
   */
  private AtomInt elementCount = new AtomInt();

  /**
   * The number of elements that have applied fixActions
   */
  private AtomInt fixActionCount = new AtomInt();

  /**
   * The count of checkpoints evaluated.
   */
  private AtomInt checkPointCount = new AtomInt();

  /**
   * This is a statistics singleton.
   */
  private static final StatisticsReporter singleton = new StatisticsReporter();

  /**
   * The list of all the StatisticsReporter so that all the stats can be computed
   */
  private static ArrayList reportList = new ArrayList(16);


  /**
   * Return the singleton.
   * 
   */

  static public StatisticsReporter globalInstance() {
    // The singleton is never added to reportList. Its own counts therefore never appear in
    // getContents or the getTotal* sums, which cover only instances made by createNewInstance.
    return StatisticsReporter.singleton;
  }


  /**
   * Create a new instance of the StatisticsReporter.
   */

  static synchronized public StatisticsReporter createNewInstance() {
    // Synchronized on the class, the same lock as the static getTotal* methods, so the list is not
    // changed while they iterate it.
    StatisticsReporter statsReport = new StatisticsReporter();

    // now in the global list for statistics collections
    reportList.add(statsReport);
    // The instance stays registered for the life of the class. Nothing here removes it from
    // reportList.
    return statsReport;
  }


  /**
   * Private constructor for singleton object.
   */

  private StatisticsReporter() {

  }


  public int getOutputFormat() {
    return Reporting.FORMAT_PLAIN_TEXT;
  }


  /**
   * Contents are a string containing the summary report.
   */

  public synchronized Object getContents() {
    // The summary adds up every registered instance, not just this one. For example, two instances
    // with 3 and 2 errors print "Error: 5". With no instances, every count prints 0.
    StringWriter rawBuffer = new StringWriter(512);
    PrintWriter out = new PrintWriter(rawBuffer);

    int elemCount = 0;
    int chkCount = 0;
    int errCount = 0;
    int warnCount = 0;
    int infCount = 0;
    int fixCount = 0;

    synchronized (StatisticsReporter.class) {
    Iterator myIter = reportList.iterator();
    StatisticsReporter statsReport;

    while (myIter.hasNext()) {
      statsReport = (StatisticsReporter) myIter.next();
      
      elemCount += statsReport.getElementCount();
      chkCount += statsReport.getCheckPointCount();
      errCount += statsReport.getErrorCount();
      warnCount += statsReport.getWarningCount();
      infCount += statsReport.getInfoCount();
      fixCount += statsReport.getFixActionCount();
    }
    }

    out.println();
    out.println("--------------------------------------"); //$NON-NLS-1$
    out.println("Application Runtime Expert completed with: "); //$NON-NLS-1$
    out.println("    Plugins run: " + elemCount); //$NON-NLS-1$
    out.println("  Items checked: " + chkCount); //$NON-NLS-1$
    out.println("          Error: " + errCount); //$NON-NLS-1$
    out.println("        Warning: " + warnCount); //$NON-NLS-1$
    out.println("           Info: " + infCount); //$NON-NLS-1$

    // Fix actions are counted either way. The configuration only decides whether the line is
    // printed.
    if (AreCore.get().globalConfiguration().isFixActionReportEnabled()) {
      String msg = "    Fix actions: " + fixCount; //$NON-NLS-1$
      out.println(msg);
    }

    out.println("--------------------------------------"); //$NON-NLS-1$
    out.println();

    return rawBuffer.getBuffer().toString();
  }


  /**
   * Create a publisher for the output that normally goes to stdout.
   * 
   * @return A Publisher derived for the particular output type
   */

  public Publisher publisher() {
    return new GlobalTextReportPublisher();
  }


  /**
   * Count the reported problem by its error level.
   */
  public void report(String msg, String errorLevel) {
    // errorLevel must not be null, because it is the receiver of equalsIgnoreCase. Matching
    // ignores case. LEVEL_NONE is accepted but counted nowhere.
    if (errorLevel.equalsIgnoreCase(LEVEL_ERROR)) {
      errorCount.inc();
    }

    else if (errorLevel.equalsIgnoreCase(LEVEL_WARNING)) {
      warningCount.inc();
    }

    else if (errorLevel.equalsIgnoreCase(LEVEL_INFO)) {
      infoCount.inc();
    }

    else if (!errorLevel.equalsIgnoreCase(LEVEL_NONE)) {
      throw new IllegalArgumentException("Unsupported error level specified: " + errorLevel); //$NON-NLS-1$
    }
  }


  /**
   * Count the reported message.
   */
  public synchronized void report(String msg, int depth, Map params) {
    // messageCount is not part of the summary or the getTotal* sums. It is read only through
    // getMessageCount.
    messageCount++;
  }


  /**
   * Count the reported problem and, if a fix action is given, the fix action.
   */
  public void report(String msg, String errorLevel, FixAction fixAction) {
    // The problem is counted before the fix action. If the level is rejected, the exception leaves
    // the fix action uncounted.
    report(msg, errorLevel);
    if (fixAction != null) {
      fixActionCount.inc();
    }
  }


  /**
   * Does nothing.
   */
  public void reportFinish(Element elem, ResultInfo result) {
    // No action required.

  }


  /**
   * Count the started element.
   */
  public void reportStart(Element elem) {
    // Every started element counts as one "Plugins run" in the summary, whatever its type.
    elementCount.inc();
  }


  /**
   * Add the numeric value to the checkpoint count; non-numeric values are ignored.
   */
  public void reportStatistic(String description, Object value, int depth) {
    try {
      // The value's text is parsed as a decimal int. "12" adds 12 and "-3" subtracts 3. A
      // non-numeric value, an out-of-range value or null throws, and the exception is swallowed,
      // so the count is left unchanged.
      checkPointCount.inc(Integer.valueOf(value.toString()).intValue());
    }
    catch (Exception e) {
    }
  }


  /**
   * @return a count of the errors reported to this reporter instance
   */

  public int getErrorCount() {
    return errorCount.get();
  }


  /**
   * @return a count of the warnings reported to this reporter instance
   */

  public int getWarningCount() {
    return warningCount.get();
  }


  /**
   * @return a count of the information messages reported to this reporter instance
   */

  public int getInfoCount() {
    return infoCount.get();
  }


  /**
   * @return a count of the message reported to this reporter instance
   */

  public int getMessageCount() {
    return messageCount;
  }


  /**
   * @return a count of the elements reported to this reporter instance
   */

  public int getElementCount() {
    return elementCount.get();
  }


  /**
   * @return a count of the fix actions reported to this reporter instance
   */

  public int getFixActionCount() {
    return fixActionCount.get();
  }


  /**
   * @return a count of the checkpoints reported to this reporter instance
   */

  public int getCheckPointCount() {
    return checkPointCount.get();
  }


  /**
   * Does nothing; We do not require details and lower levels from this report.
   */
  public void reportDetail(ProblemContext problemCtx, String msg, String errorLevel, Map params) {
  }


  /**
   * @return total number of errors that have been reported by this class
   */

  synchronized public static int getTotalErrorCount() {
    // Static and synchronized, so it holds the class lock that createNewInstance uses while it
    // walks reportList.
    int errCount = 0;
   
    Iterator myIter = reportList.iterator();
    StatisticsReporter statsReport;

    while (myIter.hasNext()) {
        statsReport = (StatisticsReporter) myIter.next();
        
        errCount += statsReport.getErrorCount();
      }

    return errCount;
  }


  /**
   * @return total number of warnings that have been reported by this class
   */

  synchronized public static int getTotalWarningCount() {
    int warnCount = 0;

    Iterator myIter = reportList.iterator();
    StatisticsReporter statsReport;

    while (myIter.hasNext()) {
        statsReport = (StatisticsReporter) myIter.next();
        
        warnCount += statsReport.getWarningCount();
      }
    
    return warnCount;
  }


  /**
   * @return total number of information messages that have been reported by this class
   */

  synchronized public static int getTotalInfoCount() {
    int infCount = 0;

    Iterator myIter = reportList.iterator();
    StatisticsReporter statsReport;

    while (myIter.hasNext()) {
        statsReport = (StatisticsReporter) myIter.next();
        
        infCount += statsReport.getInfoCount();
      }
    
    return infCount;
  }


  /**
   * {@inheritDoc}
   */
  public synchronized void importContent(
      com.ibm.are.report.ReporterReporting contents) {
    // Decrement the element count of the imported reporter so that only
    // the elements that were executed are counted.
    StatisticsReporter statsReport = (StatisticsReporter) contents;
    // Decrements the imported reporter's count, not this one. contents must be a
    // StatisticsReporter, otherwise ClassCastException. Importing the same reporter twice
    // decrements it twice.
    statsReport.elementCount.dec();
  }


  /**
   * {@inheritDoc}
   */
  public void syncReportBuffers() {

    // no action

  }

}
