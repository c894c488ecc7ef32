package com.ibm.are.report;

import com.ibm.are.autofix.FixAction;

/**
 * Base reporter class. This class should do nearly all the work needed to manage reports.
 * 
 */
public abstract class ReporterReportingAdapter implements ReporterReporting {
  /**
   * Maps the convenience calls onto two primitives left to subclasses: report(msg, errorLevel) for
   * levelled messages and report(msg, depth, params) for steps. Every depth-based call here goes
   * through report(msg, depth), which checks the range first.
   */
  public static final String COPYRIGHT = "Licensed Materials - Property of Example, 5770-SS1 Copyright Example Corp. 2010, 2010. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  /**
   * Report a first level step to the current level reporting message subsystem.
   * 
   * @param msg Message to report
   */
  public void reportStep(String msg) {
    // Depths are fixed: step 1, step detail 2, sub-step 3, sub-step detail 4; PlainTextReporter
    // marks them '>', 'o', '-' and '#'.
    report(msg, DEPTH_STEP);
  } // reportStep

  /**
   * Report a first level step detail to the current level reporting message subsystem.
   * 
   * @param msg Message to report
   */
  public void reportStepDetail(String msg) {
    report(msg, DEPTH_STEP_DETAIL);
  } // reportStepDetail

  /**
   * Report a sub-step to the current level reporting message subsystem. Sub-steps are substeps
   * within a step.
   * 
   * @param msg Message to report
   */
  public void reportSubStep(String msg) {
    report(msg, DEPTH_SUB_STEP);
  } // reportSubStep

  /**
   * Report a sub-step detail to the current level reporting message subsystem.
   * 
   * @param msg Message to report
   */
  public void reportSubStepDetail(String msg) {
    report(msg, DEPTH_SUB_STEP_DETAIL);
  } // reportSubStepDetail

  /**
   * Report a statistic in the style: "description: value" at the specified level.
   * 
   * @param description The statistic's description. These should be unique!
   * @param value The statistic's value.
   * @param depth the depth of the report
   */
  public void reportStatistic(String description, Object value, int depth) {
    // value goes through StringBuffer.append(Object), so null prints "null"; ("Files checked", 12,
    // 2) reports "Files checked: 12" at depth 2. An out-of-range depth throws as in report(msg,
    // depth).
    report((new StringBuffer()).append(description).append(": ").append(value).toString(), depth);
  } // reportStatistic

  /**
   * Report some information at the current level.
   * 
   * @param msg Message to report
   */
  public void reportInfo(String msg) {
    // Level names are passed in lowercase, which every level check shown here accepts.
    report(msg, "info");
  } // reportInfo

  /**
   * Report an warning at the current level. If details are desired they may follow this.
   * 
   * @param msg Message to report
   */
  public void reportWarning(String msg) {
    report(msg, "warning");
  } // reportWarning

  /**
   * Report an error at the current level. If details are desired they may follow this. An error
   * which happens here is considered unrecoverable and this entity will terminate.
   * 
   * @param msg Message to report
   */
  public void reportError(String msg) {
    // This only reports the message; nothing in this class stops execution.
    report(msg, "error");
  } // reportError

  /**
   * Reports a message using the specified error level.
   * 
   * @param msg Message to report
   * @param errorLevel One of:
   *          <ul>
   *          <li>"info"</li>
   *          <li>"error"</li>
   *          <li>"warning"</li>
   *          <li>"none"</li>
   *          </ul>
   * @param fixAction Fix suggested for the message; ignored by this implementation
   * @throws IllegalArgumentException if the error level passed isn't one of the accepted ones.
   */
  public void report(String msg, String errorLevel, FixAction fixAction) {
    // The fix action is ignored in this implementation
    report(msg, errorLevel);
  } // report

  /**
   * Report some information at the current level.<br>
   * SPECIAL NOTE FOR ARE AUTOFIX: If you add a fix action, the information is added even if a fix
   * action already exists.
   * 
   * @param msg Message to report
   * @param fixAction Fix suggested for the info message
   */
  public void reportInfo(String msg, FixAction fixAction) {
    // The fix action reaches report(msg, errorLevel, fixAction), which in this class discards it;
    // a subclass must override that method to keep it.
    report(msg, "info", fixAction);
  } // reportInfo

  /**
   * Report a warning at the current level. If details are desired they may follow this.<br>
   * SPECIAL NOTE FOR ARE AUTOFIX: If you add a fix action, the information is added even if a fix
   * action already exists.
   * 
   * @param msg Message to report
   * @param fixAction Fix suggested for the information message
   */
  public void reportWarning(String msg, FixAction fixAction) {
    report(msg, "warning", fixAction);
  } // reportWarning

  /**
   * Report an error at the current level. If details are desired they may follow this. An error
   * which happens here is considered unrecoverable and this entity will terminate.<br>
   * SPECIAL NOTE FOR ARE AUTOFIX: If you add a fix action, the information is added even if a fix
   * action already exists.
   * 
   * @param msg Message to report
   * @param fixAction Fix suggested for the error message
   */
  public void reportError(String msg, FixAction fixAction) {
    report(msg, "error", fixAction);
  } // reportError

  /**
   * Reports a depth or message. This should only be used when no special error level is required.
   * Valid for step, sub-step, etc. reports. The valid depth range is 1 to 16 inclusive.
   * 
   * @param msg message to report
   * @param depth Level at which the message should be reported (not as errors, plain old steps,
   *          sub-steps, etc)
   * @throws IllegalArgumentException if the depth is out of bounds
   */
  public void report(String msg, int depth) {
    // Accepts 1 to 16 inclusive; 0 or 17 throws before anything is written. params are passed as
    // null, so the depth-based report must accept a null map.
    if (MIN_REPORT_DEPTH <= depth && depth <= MAX_REPORT_DEPTH)
      report(msg, depth, null);
    else
      throw new IllegalArgumentException((new StringBuffer())
          .append("Illegal report depth. Valid range: [1, 16], actual depth: ").append(depth).toString());
  } // report

  /**
   * Reports an error level detail line to a specified ProblemContext. Support for details are
   * optional; translated to simple debug reported messages if not supported.
   * 
   * @param problemCtx a previously stored problem context, where a problem was referenced
   * @param msg Message to report
   */
  public void reportErrorDetail(ProblemContext problemCtx, String msg) {
    // These pass null params, so reportDetail implementations must accept a null map.
    reportDetail(problemCtx, msg, "error", null);
  } // reportErrorDetail

  /**
   * Reports an info level detail line to a specified ProblemContext. Support for details are
   * optional; translated to simple debug reported messages if not supported.
   * 
   * @param problemCtx a previously stored problem context, where a problem was referenced
   * @param msg Message to report
   */
  public void reportInfoDetail(ProblemContext problemCtx, String msg) {
    reportDetail(problemCtx, msg, "info", null);
  } // reportInfoDetail

  /**
   * Reports a warning level detail line to a specified ProblemContext. Support for details are
   * optional; translated to simple debug reported messages if not supported.
   * 
   * @param problemCtx a previously stored problem context, where a problem was referenced
   * @param msg Message to report
   */
  public void reportWarningDetail(ProblemContext problemCtx, String msg) {
    reportDetail(problemCtx, msg, "warning", null);
  } // reportWarningDetail

  /**
   * Reports a plain line of text with no depth or level decoration. Default: ignored.
   * 
   * @param msg the text to report
   */
  public void reportPlain(String msg) {
  } // reportPlain

} // ReporterReportingAdapter
