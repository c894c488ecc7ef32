package com.ibm.are.report;

import com.ibm.are.autofix.FixAction;
import com.ibm.are.core.Element;
import com.ibm.are.plugin.ResultInfo;

import java.util.Map;

/**
 * Plugin Reporting interface. All reports may be nested and/or hierarchical in nature.
 * <p>
 * This is a hierarchical report handler. Type of the report generated is kept in generic objects,
 * which the implementation is responsible for providing sub-class handling of.
 * 
 */
public interface ReporterReporting extends StatusReporting {
  /**
   * errorLevel is one of "error", "warning", "info" or "none"; PlainTextReporter compares
   * case-insensitively, prints nothing for "none" and throws IllegalArgumentException for anything
   * else. reportStart and reportFinish bracket one element's report, and PlainTextReporter copies
   * the section between them in importContent, so both must run, in that order, before importing.
   * The publisher must accept whatever getContents returns, a String for PlainTextReporter.
   * Fix-action overloads may discard the fix action, as ReporterReportingAdapter does.
   * ProblemContext sends its details back through reportDetail at its own fixed level, and params
   * may be null there.
   */
  public static final String COPYRIGHT = "Licensed Materials - Property of Example, 5770-SS1 Copyright Example Corp. 2010, 2010. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  /**
   * Gets the output format this reporter generates. Reporter output may be text/console,
   * XML document, etc.
   * 
   * @return One of the conventional output formats.
   */
  public int getOutputFormat();

  /**
   * Report some information at the current level.
   * 
   * @param msg Message to report
   */
  public void reportInfo(String msg);

  /**
   * Report some information at the current level.<br>
   * SPECIAL NOTE FOR ARE AUTOFIX: If you add a fix action, the information is added even if a fix
   * action already exists.
   * 
   * @param msg Message to report
   * @param fixAction Fix suggested for the info message
   */
  public void reportInfo(String msg, FixAction fixAction);

  /**
   * Report a warning at the current level. If details are desired they may follow this.
   * 
   * @param msg Message to report
   */
  public void reportWarning(String msg);

  /**
   * Report a warning at the current level. If details are desired they may follow this.<br>
   * SPECIAL NOTE FOR ARE AUTOFIX: If you add a fix action, the information is added even if a fix
   * action already exists.
   * 
   * @param msg Message to report
   * @param fixAction Fix suggested for the information message
   */
  public void reportWarning(String msg, FixAction fixAction);

  /**
   * Report an error at the current level. If details are desired they may follow this. An error
   * which happens here is considered unrecoverable and this entity will terminate.
   * 
   * @param msg Message to report
   */
  public void reportError(String msg);

  /**
   * Report an error at the current level. If details are desired they may follow this. An error
   * which happens here is considered unrecoverable and this entity will terminate.
   * 
   * @param msg Message to report
   * @param fixAction Fix suggested for the error message
   */
  public void reportError(String msg, FixAction fixAction);

  /**
   * Report with the specified message and error level.
   * 
   * @param msg Message to report
   * @param errorLevel Level of interest; must be one of: ("error" | "warning" | "info" | "none")
   */
  public void report(String msg, String errorLevel);

  /**
   * Report with the specified message and error level.
   * 
   * @param msg Message to report
   * @param errorLevel Level of interest; must be one of: ("error" | "warning" | "info" | "none")
   * @param fixAction Fix suggested for the message
   */
  public void report(String msg, String errorLevel, FixAction fixAction);

  /**
   * Reports an info level detail line to a specified ProblemContext. Support for details are
   * optional; translated to simple debug reported messages if not supported.
   * 
   * @param problemCtx a previously stored problem context, where a problem was referenced
   * @param msg Message to report
   */
  public void reportInfoDetail(ProblemContext problemCtx, String msg);

  /**
   * Reports a warning level detail line to a specified ProblemContext. Support for details are
   * optional; translated to simple debug reported messages if not supported.
   * 
   * @param problemCtx a previously stored problem context, where a problem was referenced
   * @param msg Message to report
   */
  public void reportWarningDetail(ProblemContext problemCtx, String msg);

  /**
   * Reports an error level detail line to a specified ProblemContext. Support for details are
   * optional; translated to simple debug reported messages if not supported.
   * 
   * @param problemCtx a previously stored problem context, where a problem was referenced
   * @param msg Message to report
   */
  public void reportErrorDetail(ProblemContext problemCtx, String msg);

  /**
   * Reports a detail line to a given problem context with the specified error level
   * 
   * @param problemCtx a previously stored problem context, where a problem was referenced.
   * @param msg Message to report
   * @param errorLevel Level of interest; must be one of: ("error" | "warning" | "info" | "none")
   * @param params key name - value pairs of attributes to associate with the message. May be null
   */
  public void reportDetail(ProblemContext problemCtx, String msg, String errorLevel, Map params);

  /**
   * Starts a new report
   * 
   * @param elem being reported on
   */
  public void reportStart(Element elem);

  /**
   * Ends the report
   * 
   * @param elem being reported on
   * @param result Result object provided when the plugin executed
   */
  public void reportFinish(Element elem, ResultInfo result);

  /**
   * Gets the contents of the reporter expressed in the contents object type.
   * 
   * @return Object which contains the contents. The {@link #publisher} method may be called to
   *         obtain an instance of the {@link Publisher} which translates the contents to a format.
   * @see #publisher
   */
  public Object getContents();

  /**
   * Returns a new instance of the reporter's publisher which translates the contents of a report
   * object to its output format.
   * 
   * @return Object which knows how to publish content.
   * @see #getContents
   */
  public Publisher publisher();

  /**
   * Imports the contents of another reporter object into this one.
   * 
   * @param contents contents of reporter which should be added to the contents of this reporter.
   */
  public void importContent(ReporterReporting contents);

  /**
   * Flushes any buffers implemented by the reporter and publisher.
   */
  public void syncReportBuffers();
} // ReporterReporting
