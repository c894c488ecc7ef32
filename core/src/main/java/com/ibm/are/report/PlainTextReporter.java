package com.ibm.are.report;

import com.ibm.are.common.StringList;
import com.ibm.are.core.Element;
import com.ibm.are.plugin.Plugin;
import com.ibm.are.plugin.ResultInfo;
import com.ibm.are.service.Service;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

/**
 * An implementation of Reporter which pretty-prints text into an internal buffer.
 * 
 */
public class PlainTextReporter extends ReporterReportingAdapter {
  public static final String COPYRIGHT = "Licensed Materials - Property of Example, 5722-SS1, 5761-SS1 Copyright Example Corp. 2008, 2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  /** # spaces to use for indenting levels. Read-only */
  private int indentation;

  /** The output object */
  protected PrintWriter out;

  /** Internal storage for reported messages */
  protected StringWriter rawBuffer = new StringWriter();

  /** Reusable String holding one indentation's worth of spaces */
  protected String oneIndentation;

  protected StringList reportSymbols;
  protected StringList errorSymbols;
  protected StringList errorDetailSpaces;
  protected String defaultSymbol;

  /**
   * Index of where this report starts, from start of buffer.
   * Updated in reportStart 
   */
  protected int startOfContentIndex;

  /**
   * Index of where this report ends, from start of buffer.
   * Updated in reportFinish
   */
  protected int endOfContentIndex;

  /**
   * Constructs a default instance of this class.
   */
  public PlainTextReporter() {
    this(4);
  } // constructor

  /**
   * Constructs an instance of this class.
   * 
   * @param indentation Indentation level to use.
   */
  public PlainTextReporter(int indentation) {
    // out writes into rawBuffer, which getContents and the start/end indices read; once
    // setOutputWriter replaces out, later output is invisible to them.
    out = new PrintWriter(rawBuffer);
    setIndentation(indentation);
    // Symbols are picked by depth: depth 1 '>', 2 'o', through depth 6 '@'; deeper reports use
    // '_'.
    reportSymbols = StringList.parse("['>' 'o' '-' '#' '*' '@']");
    errorSymbols = StringList.parse("['ERROR!' 'Warning:' 'Info:']");
    errorDetailSpaces = StringList.parse("['      ' '        ' '     ']");
    defaultSymbol = "()";
    // -1 marks an index not yet set by reportStart or reportFinish.
    this.endOfContentIndex = -1; // uninitialized
    this.startOfContentIndex = -1;
  } // PlainTextReporter

  @Override
  public Object getContents() {
    return rawBuffer.getBuffer().toString();
  } // getContents

  @Override
  public Publisher publisher() {
    return new com.ibm.are.report.TextPublisher();
  } // publisher

  /**
   * Gets indentation value in number of spaces.<br>
   * 
   * @return indentation
   */
  public int getIndentation() {
    return indentation;
  } // getIndentation

  /**
   * Sets indentation value in number of spaces. This method also updates {@code oneIndentation}, a
   * string which holds the one level of indentation.
   * 
   * @param indentation the indentation to set
   */
  public void setIndentation(int indentation) {
    // Zero or negative indentation leaves oneIndentation empty.
    this.indentation = indentation;
    StringBuffer sb = new StringBuffer();
    for (int idx = 0; idx < this.indentation; idx++) {
      sb.append(' ');
    } // for
    oneIndentation = sb.toString();
  } // setIndentation

  /**
   * Gets the output writer
   * 
   * @return out output writer stream
   */
  public PrintWriter getOutputWriter() {
    return out;
  } // getOutputWriter

  /**
   * Sets the output writer stream
   * 
   * @param out the out to set
   */
  public void setOutputWriter(PrintWriter out) {
    this.out = out;
  } // setOutputWriter

  @Override
  public int getOutputFormat() {
    return 1;
  } // getOutputFormat

  @Override
  public void reportStart(Element elem) {
    String msg;
    if (elem instanceof Plugin)
      msg = new StringBuffer().append("Running plugin ").append(elem.getCommonName()).toString();
    else if (elem instanceof Service)
      msg = new StringBuffer().append("Running service ").append(elem.getCommonName()).toString();
    else
      msg = new StringBuffer().append("Running element ").append(elem.getCommonName()).toString();
    out.println();
    out.print(msg);
    out.println();
    out.flush();
    // The flush must come before reading the length so the header is already in rawBuffer; the
    // start index therefore points just past the header, which importContent leaves out.
    this.startOfContentIndex = rawBuffer.getBuffer().length(); // For this report
  } // reportStart

  @Override
  public void reportFinish(Element elem, ResultInfo result) {
    out.flush();
    // Taken after the flush but before the result line is printed, so that line falls outside the
    // range importContent copies. It is the index of the last character written, not a length.
    this.endOfContentIndex = this.rawBuffer.getBuffer().length() - 1;
    if (null == result)
      out.println("Unexpected (null) result returned");
    else
      out.println(new StringBuffer().append("Result of running: ").append(result.isSuccessful()).toString());
  } // reportFinish

  @Override
  public void reportPlain(String msg) {
    out.println(msg);
  } // reportPlain

  @Override
  public void report(String msg, int depth, Map params) {
    out.print(buildIndentedString(depth));
    // depth must be at least 1 (the adapter enforces 1 to 16). Depth 3 with the default 4-space
    // indentation prints 12 spaces, then "- ". params are not used.
    String symbol = (depth - 1 >= reportSymbols.size()) ? "_" : (String) reportSymbols.get(depth - 1);
    out.print(symbol);
    out.print(' ');
    out.println(msg);
  } // report

  /**
   * Reports a string at the specified error level
   * @param msg String to print
   * @param errorLevel Level of interest; must be one of: ("error" | "warning" | "info" | "none")
   */
  public void report(String msg, String errorLevel) {
    // Level names match case-insensitively; "none" prints nothing, any other name throws
    // IllegalArgumentException, and null throws NullPointerException.
    if (errorLevel.equalsIgnoreCase("error")) {
      out.println(new StringBuffer().append(errorSymbols.get(0)).append(" ").append(msg).toString());
    } else if (errorLevel.equalsIgnoreCase("warning")) {
      out.println(new StringBuffer().append(errorSymbols.get(1)).append(" ").append(msg).toString());
    } else if (errorLevel.equalsIgnoreCase("info")) {
      out.println(new StringBuffer().append(errorSymbols.get(2)).append(" ").append(msg).toString());
    } else if (errorLevel.equalsIgnoreCase("none")) {
      // Do nothing!
    } else {
      throw new IllegalArgumentException(new StringBuffer().append("Unsupported error level specified: ")
          .append(errorLevel).toString());
    } // if
  } // report

  /**
   * Builds an indented string based on the supplied indentation level
   * 
   * @param level Indentation level. Must be 1 or more.
   * @return String indentation
   */
  protected String buildIndentedString(int level) {
    // Level 1 reuses the cached string; 0 or a negative level gives an empty string, and level 3
    // at 4 spaces gives 12.
    if (1 == level)
      return oneIndentation;
    StringBuffer sb = new StringBuffer(level * this.indentation + 2);
    for (int idx = 0; idx < level; idx++) {
      sb.append(oneIndentation);
    } // for
    return sb.toString();
  } // buildIndentedString

  @Override
  public void reportDetail(ProblemContext problemCtx, String msg, String errorLevel, Map params) {
    // A null message is dropped before the level is checked, so it never throws. All three levels
    // print the same prefix; problemCtx and params are not used.
    if (msg == null) {
      return;
    }
    if (errorLevel.equalsIgnoreCase("error")) {
      out.println(new StringBuffer().append("Details: ").append(msg).toString());
    } else if (errorLevel.equalsIgnoreCase("warning")) {
      out.println(new StringBuffer().append("Details: ").append(msg).toString());
    } else if (errorLevel.equalsIgnoreCase("info")) {
      out.println(new StringBuffer().append("Details: ").append(msg).toString());
    } else if (errorLevel.equalsIgnoreCase("none")) {
      // Do nothing!
    } else {
      throw new IllegalArgumentException(new StringBuffer().append("Unsupported error level specified: ")
          .append(errorLevel).toString());
    } // if
  } // reportDetail

  @Override
  public synchronized void importContent(ReporterReporting contents) {
    // contents must be a PlainTextReporter or the cast throws. Synchronized so concurrent imports
    // into one reporter do not interleave their lines.
    PlainTextReporter ptReporter = (PlainTextReporter) contents;
    // Add the content of the sub-reporter's report
    String allLines = ptReporter.getContents().toString();
    // Copies only the sub-report's own section between its reportStart and reportFinish. If
    // reportStart ran but reportFinish did not, the difference is negative and nothing is
    // imported.
    if (ptReporter.endOfContentIndex - ptReporter.startOfContentIndex >= 0) {
      // substring excludes the end index, so the last character written before reportFinish is
      // left out; println then ends the line.
      allLines = allLines.substring(ptReporter.startOfContentIndex, ptReporter.endOfContentIndex);
      // Write into our output all at once.
      this.out.println(allLines);
    }
  } // importContent

  @Override
  public void syncReportBuffers() {
    // Only the writer needs flushing; rawBuffer holds everything already written to it.
    out.flush();
  } // syncReportBuffers
} // class PlainTextReporter
