package com.ibm.are.report;

import com.ibm.are.common.GenericList;
import com.ibm.are.core.Element;
import com.ibm.are.plugin.ResultInfo;
import com.ibm.are.xml.rules.ReportRule;
import com.ibm.are.xml.rules.text.TextMessageRule;

import java.util.Map;

/**
 * Creates a list of XMLRules that will be used by other java classes to produce
 * a report.
 * <P>
 * This Reporter is a dummy reporter. It keeps the rules in memory and does not
 * report anything.
 * 
 */
public class RuleReporter extends ReporterReportingAdapter {
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5770-SS1 " +
            "Copyright IBM Corp. 2011, 2011. All rights reserved. " +
            "US Government Users Restricted Rights - Use, duplication or " +
            "disclosure restricted by GSA ADP Schedule Contract with IBM " +
            "Corp."; //$NON-NLS-1$

    /**
     * Stores rules in memory
     * 
     */
    protected GenericList ruleList = new GenericList();

    /**
     * Stores the report XMLRule instance for reporting the DETAIL message.
     */
    protected ReportRule lastProblemRule = null;

    /**
     * {@inheritDoc}
     */
    public Object getContents() {
        // Contents are a ListIterator over the collected rules in insertion order, not a String,
        // so callers must iterate it rather than print it.
        return ruleList.listIterator();
    }

    /**
     * {@inheritDoc}
     */
    public Publisher publisher() {
        // Nothing is published. The rules are only kept in memory and read back through
        // getContents.
        return new EmptyPublisher();
    }

    /**
     * {@inheritDoc}
     */
    public int getOutputFormat() {
        // Consumers can use this format to tell that getContents yields rules rather than text.
        return Reporting.FORMAT_XML_RULES;
    }

    /**
     * {@inheritDoc}
     */
    public void reportStart(Element elem) {
        // Currently does nothing for the XML Rule Reporter
    }

    /**
     * {@inheritDoc}
     */
    public void reportFinish(Element elem, ResultInfo result) {
        // Currently does nothing for XML Rule Reporter
    }

    /**
     * {@inheritDoc}
     */
    public void reportPlain(String msg) {
    }

    /**
     * {@inheritDoc}
     */
    public void report(String msg, int depth, Map params) {
        // Each depth message becomes its own TextMessageRule appended at the end. It does not
        // replace lastProblemRule, so later details still attach to the last problem.
        ruleList.addLast(new TextMessageRule(msg, depth, params));
    }

    /**
     * {@inheritDoc}
     */
    public void report(String msg, String errorLevel) {
        // Create a new XMLRule which holds the report
        lastProblemRule = new ReportRule(msg, errorLevel);
        // Add the messge rule to the list
        ruleList.addLast(lastProblemRule);
    }

    /**
     * {@inheritDoc}
     */
    public void reportDetail(ProblemContext problemCtx, String msg, String errorLevel, Map params) {
        // Ignore the level.none case because we don't want to write
        // problems without *some* sense of character - either informational
        //   warning, or error.
        if (Reporting.LEVEL_ERROR.equalsIgnoreCase(errorLevel) || Reporting.LEVEL_WARNING.equalsIgnoreCase(errorLevel)
                || Reporting.LEVEL_INFO.equalsIgnoreCase(errorLevel)) {
            // Precondition: report(msg, errorLevel) must have been called first. Otherwise
            // lastProblemRule is null and this throws NullPointerException.
            lastProblemRule.addDetail(msg);
        } else if (Reporting.LEVEL_NONE.equalsIgnoreCase(errorLevel)) {
        } else {
            // Levels match case-insensitively. LEVEL_NONE is dropped silently, and any other
            // value, including null, is rejected here.
            throw new IllegalArgumentException("Unsupported error level specified: " + errorLevel); //$NON-NLS-1$
        }
    }

    /**
     * {@inheritDoc}
     */
    public synchronized void importContent(com.ibm.are.report.ReporterReporting contents) {
    }

    /**
     * {@inheritDoc}
     */
    public void syncReportBuffers() {
    }
}
