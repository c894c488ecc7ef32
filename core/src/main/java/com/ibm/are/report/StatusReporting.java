package com.ibm.are.report;

import java.util.Map;

/**
 * @ibm-internal-api
 * Status reporting while plugins are running.
 * <P>
 * The purpose of this interface to separate out the status reporting
 * that occurs while plugins are running from final reporter
 * functionality.
 */
public interface StatusReporting extends Reporting {
    static final String COPYRIGHT =
        "Licensed Materials - Property of IBM, 5770-SS1 " +
            "Copyright IBM Corp. 2010, 2010. All rights reserved. " +
            "US Government Users Restricted Rights - Use, duplication or " +
            "disclosure restricted by GSA ADP Schedule Contract with IBM " +
            "Corp."; //$NON-NLS-1$   
    
    /** Report depths of steps, sub-steps and their details. */
    int DEPTH_STEP            = 1;
    /**
     * Each level is one deeper than the one before it: step 1, step detail 2, sub-step 3, sub-step
     * detail 4. All four lie inside MIN_REPORT_DEPTH..MAX_REPORT_DEPTH (1..16), and step detail
     * sits between a step and its sub-steps.
     */
    int DEPTH_STEP_DETAIL     = 2;
    int DEPTH_SUB_STEP        = 3;
    int DEPTH_SUB_STEP_DETAIL = 4;

    /**
     *  Report the start of a step within the current scan.
     * The message should be something like "step 3.  <description>"
     *
     *  @param step a description of this step
     *  @ibm-internal-api
     */
    public void reportStep(String step);

    /**
     *  Report detail for the step last reported via a call to
     *  <code>reportStep</code>. This detail is usually an completion
     *  status message of some kind at the conclusion of a step
     *  but may be of some other sort.
     *  @param detail a status message to report about the step
     *  @ibm-api
     *  @ibm-internal-api
     */
    public void reportStepDetail(String detail);

    /**
     *  Report the start of a sub-step within the current scan step.
     *  <p>
     *  The concept of a sub-step is to allow some customers to drill into
     *  a particular step to see more detail but others who perhaps are only
     *  interested an a more simple step-by-step status can leave the sub-step
     *  information turned off.
     *
     *  @param step a description of this sub-step
     *  @ibm-api
     *  @ibm-internal-api
     */
    public void reportSubStep(String step);

    /**
     *  Report detail for the sub-step last reported via a call to
     *  <code>reportSubStep</code>. This detail is usually an completion
     *  status message of some kind at the conclusion of a sub-step
     *  but may be of some other sort. This message will be prefixed with
     *  an indent deeper than a sub-step message itself.  The concept of the sub-step
     * detail is to allow some customers to drill into
     *  some particular sub-step to see more detail but others who perhaps are only
     *  interested an a more simple step-by-step status can leave the detailed
     *  step information turned off.
     *  @param detail a status message to report about the step
     *  @ibm-api
     *  @ibm-internal-api
     */
    public void reportSubStepDetail(String detail);
    
    /**
     * @ibm-internal-api
     */
    public void reportStatistic(String description,Object value,int severity);

    /**
    
     * @ibm-internal-api
     */
    public void report(String message, int depth);
    
    /**
    
     * @ibm-internal-api
     */
    public void report(String msg, int depth, Map params);
}
