package com.ibm.are.report;

import com.ibm.are.plugin.BasePlugin;

import java.util.HashMap;
import java.util.Map;

/**
 * This context is passed back by report calls to identify problem contexts when adding details to
 * reports. On every plugin to which it is given, it tells it to record the text as details of
 * whatever the last report was it reported.
 * 
 * 
 */
public class ProblemContext {
  public static final String COPYRIGHT = "Licensed Materials - Property of Example, 5722-SS1, 5761-SS1 Copyright Example Corp. 2010, 2010. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  /**
   * Reporter and level are fixed at construction; every details call forwards to that reporter at
   * that level, so one context reports at a single level.
   */
  private BasePlugin.ReporterCollection reporter;
  private String errorLevel;

  /**
   * Constructor returned problem context presumes the given reporter!
   * 
   * @param reporter Reporter to which this problem context corresponds
   * @param errorLevel Level of issue to report to the plugin(s)
   */
  public ProblemContext(BasePlugin.ReporterCollection reporter, String errorLevel) {
    this.reporter = reporter;
    this.errorLevel = errorLevel;
  } // constructor

  /**
   * Used to add some details to any messages reported at this level.
   * Support for details are optional; translated to simple debug reported messages if not
   * supported.
   * 
   * @param msg to be sent.
   * @return self so this can be chained.
   */
  public ProblemContext details(String msg) {
    // Passes null params, which reportDetail must accept.
    return details(msg, null);
  } // details

  /**
   * Used to add some details to any messages reported at this level. Uses supplied attribute name
   * and value.
   * 
   * @param msg Message to report
   * @param attr XmlChar.valid attribute name to use for value
   * @param value String value to associate with the attribute
   * 
   * @return self so this can be chained.
   */
  public ProblemContext details(String msg, String attr, String value) {
    // Builds a one-entry map; a null attr or value is stored as given, since HashMap allows null
    // keys and values.
    Map prop = new HashMap();
    prop.put(attr, value);
    return details(msg, prop);
  } // details

  /**
  * Used to add some details to any messages reported at this level.
  * Support for details are optional; translated to simple debug reported messages if not
  * supported. Attribute name - value pairs supplied in params, and all are at the supplied level
  * 
  * @param msg Message to report
  * @param params key name - value pairs of attributes to associate with the message. May be null
  * @return self so this can be chained.
  */
  public ProblemContext details(String msg, Map params) {
    // Returns this so several detail lines can be chained onto the same problem.
    reporter.reportDetail(this, msg, errorLevel, params);
    return this;
  } // details
} // ProblemContext
