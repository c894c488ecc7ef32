package com.ibm.are.plugin;

import com.ibm.are.autofix.FixAction;
import com.ibm.are.report.ProblemContext;
import com.ibm.are.report.StatusReporting;

/** Reporting that a plugin offers to its rules: status lines, and problems at an error level
 * that return the context under which details can be reported. */
public interface PluginReporting extends StatusReporting
{
	/** Report an informational problem.
	 * @param msg the message
	 * @return the context of the reported problem */
	public ProblemContext reportInfo(String msg);

	/** Report a warning.
	 * @param msg the message
	 * @return the context of the reported problem */
	public ProblemContext reportWarning(String msg);

	/** Report an error.
	 * @param msg the message
	 * @return the context of the reported problem */
	public ProblemContext reportError(String msg);

	/** Report an error with a fix action.
	 * @param msg the message
	 * @param fixAction the action that fixes the problem
	 * @return the context of the reported problem */
	public ProblemContext reportError(String msg, FixAction fixAction);

	/** Report a problem at an error level.
	 * @param msg the message
	 * @param errorLevel "error", "warning", "info" or "none"
	 * @return the context of the reported problem */
	public ProblemContext report(String msg, String errorLevel);

	/** Report a problem at an error level with a fix action.
	 * @param msg the message
	 * @param errorLevel "error", "warning", "info" or "none"
	 * @param fixAction the action that fixes the problem
	 * @return the context of the reported problem */
	public ProblemContext report(String msg, String errorLevel, FixAction fixAction);
} // PluginReporting
