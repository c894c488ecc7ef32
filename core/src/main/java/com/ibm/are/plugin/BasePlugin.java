package com.ibm.are.plugin;

import com.ibm.are.autofix.FixAction;
import com.ibm.are.common.Utils;
import com.ibm.are.common.Version;
import com.ibm.are.core.AreCore;
import com.ibm.are.core.Element;
import com.ibm.are.core.ElementData;
import com.ibm.are.core.Requirement;
import com.ibm.are.core.RequirementResult;
import com.ibm.are.core.State;
import com.ibm.are.report.PlainTextReporter;
import com.ibm.are.report.ProblemContext;
import com.ibm.are.report.Publisher;
import com.ibm.are.report.ReporterReporting;
import com.ibm.are.report.ReporterReportingAdapter;
import com.ibm.are.report.StatisticsReporter;
import com.ibm.are.report.SummaryReporter;
import com.ibm.are.report.XmlReporter;

import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Base class that provides a skeletal implementation of the Plugin API 
 * to minimize the effort required to implement a new plugin. */
public abstract class BasePlugin implements Runnable, Plugin, PluginReporting
{
	public static final String COPYRIGHT = 
		"Licensed Materials - Property of Example Vendor, " +
		"5722-SS1, 5761-SS1 " + 
		"Copyright Example Vendor 2008, 2009. All rights reserved. " +
		"US Government Users Restricted Rights - Use, duplication or " + 
		"disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

    /**
     * Read once, when the class loads. When the property is absent, setUseSubTasks keeps whatever
     * value it is given. When the property is present, its parsed value decides, and a false value
     * forces every plugin to false.
     */
    private static final boolean USE_SUB_TASKS_PROPERTY =
        (null == System.getProperty("are.plugin.subtasks")) ? true : Utils.parseBoolean(System.getProperty("are.plugin.subtasks"));

	/** Stream to be used by the plugin for any direct output. */
	protected PrintWriter out = null;
	
	/** Shared Logger instance of the application */
	protected Logger log = null;

	/** Plugin version. */
	protected Version pluginVersion = initPluginVersion();
	
	/** Plugin data. */
	protected PluginData pluginData;
	
	/** Result information structure for the plugin. */
	protected ResultInfo result = null;

	/** The reporting instances that handles the plugin's normal reporting (i.e. various formats such as XML, text, etc..). */
	protected ReporterCollection reporter = new ReporterCollection();
	
	/** The sub task -- can be null if this plugin is not the sub task of another plugin */
	protected SubTask subTask = null;

    /** Whether this plugin uses sub tasks. */
    private boolean useTasks;

	/** List of requirements that the plugin requires to be met in order to run. */	
	private ArrayList requirements;
	{ // initializer
        // Instance initializers run before the constructor body, so every plugin starts with sub
        // tasks off. A subclass must call setUseSubTasks(true) to turn them on.
        setUseSubTasks(false);
		requirements = null;
	} // initializer


	/** Construct the plugin. */
	protected BasePlugin() 
	{ // BasePlugin
	} // BasePlugin


	/** Initialize the plugin to make it ready to run.
	 * This method verifies that the plugin has been discovered but not yet initialized.
	 * If the plugin is initializable, then this method registers the 
	 * <code>PlainTextReporter</code>, the <code>SummaryReporter</code>, the
	 * <code>XmlReporter</code> and a <code>StatisticsReporter</code>.
	 * @param initArgs The initialization arguments from the command line. */
	public void init(List/*<String>*/ initArgs)
	{ // init 
		/* Ensure the plugin is initializable by checking for the correct state. */
		if (false == pluginData.getState().equals(State.DISCOVERED))
		{ // bad state
			// init is accepted only once, from DISCOVERED. pluginData must already be set through
			// setElementData, because it is never assigned a default value.
			throw new InvalidPluginStateException("Plugin state is not DISCOVERED as expected.  Actual state is " + pluginData.getState());
		} // bad state

		/* Save the standard out and plugin logger. */
		out = pluginData.getStandardOut();
		
		// log stays null until this point. The catch blocks in run and logReportMessage use it, so
		// reporting before init would fail.
		log = pluginData.getLogger();

		/* Add the built-in reporters.  */
		addReporter(new PlainTextReporter());
		// Each reporter is added unconditionally. Because init runs only once per plugin, each
		// built-in reporter appears once unless a subclass adds another.
		addReporter(new SummaryReporter());
		addReporter(new XmlReporter());
		addReporter(StatisticsReporter.createNewInstance());
		
		/* Change the plugin state to INITIALIZED. */
		pluginData.setState(State.INITIALIZED);
		
	} // init 


	/** Returns the result of the most recent run of the plugin.
	 * @return the result information of the most recent run of the plugin or <code>null</code>
	 * if the plugin has never been run. */	
	public ResultInfo result()
	{ // result
		return result;
	} // result


	/** {@inheritDoc} */
	public ElementData getElementData() 
	{ // getElementData
		return pluginData;
	} // getElementData

	/** {@inheritDoc} */
	public void setElementData(ElementData newData) 
	{ // setElementData
		// The stored value is a new PluginData built from newData, so getElementData returns that
		// wrapper and not the object passed in.
		pluginData = new PluginData(newData);
	} // setElementData


	/**
	 * Returns a reporting object that can be used to post different kinds of 
	 * messages to the appropriate output locations.
	 * @return A <code>Reporter</code> object that can be used to report 
	 * 			non-stepwise messages.
	 */
	public final PluginReporting getReporter()
	{ // getReporter
		// Reporting calls made through the returned object reach this plugin's own reporter
		// collection.
		return this;
	} // getReporter

	
	/** {@inheritDoc} */
	public Version getVersion()
	{ // getVersion
		// The result is a new Version built from pluginVersion, so callers never hold the field's
		// own instance.
		return new Version(pluginVersion);
	} // getVersion

	
	/** {@inheritDoc} */
	public PluginData getPluginData() 
	{ // getPluginData
		return pluginData;
	} // getPluginData


	/** Set logger. 
	 * @param appLogger logger for the application
	 */
	public void setLogger(Logger appLogger)
	{ // setLogger
		log = appLogger;
	} // setLogger


	/** Get logger.
	 * @return Logger used by this application
	 */
	public Logger getLogger()
	{ // getLogger
		return log;
	} // getLogger


	/** Get the standard output writer for this plugin
     * @return The writer to this plugin's standard output
	 */
	public PrintWriter getStandardOut()
	{ // getStandardOut
		return out;
	} // getStandardOut
	
	
	/** Determine whether the plugin uses sub tasks
	 * @return whether the plugin uses sub tasks
	 */
	public boolean useSubTasks()
	{ // useSubTasks
		return useTasks;
	} // useSubTasks
	

	/** Set whether this plugin uses sub tasks.  The value is always <code>false</code>
	 * when the system property <code>are.plugin.subtasks</code> is set to false.
	 * @param useTasks whether this plugin uses sub tasks
	 * */
	public void setUseSubTasks(boolean useTasks)
	{ // setUseSubTasks
        if (false == USE_SUB_TASKS_PROPERTY)
        {
            this.useTasks = false;
        }
        else
        {
            this.useTasks = useTasks;
        }
	} // setUseSubTasks
	

	/** {@inheritDoc} */
	public final ProblemContext reportInfo(String msg)
	{ // report
		return reportInfo(msg, null);
	} // report

	/** {@inheritDoc} */
	public final ProblemContext reportInfo(String msg, FixAction fixAction)
	{ // report
		return report(msg, "info", fixAction);
	} // report


	/** {@inheritDoc} */
	public final ProblemContext reportWarning(String msg)
	{ // report
		return reportWarning(msg, null);
	} // report

	/** {@inheritDoc} */
	public final ProblemContext reportWarning(String msg, FixAction fixAction)
	{ // report
		return report(msg, "warning", fixAction);
	} // report


	/** {@inheritDoc} */
	public final ProblemContext reportError(String msg)
	{ // report
		return reportError(msg, null);
	} // report

	/** {@inheritDoc} */
	public final ProblemContext reportError(String msg, FixAction fixAction)
	{ // report
		return report(msg, "error", fixAction);
	} // report


	/** Report a message with a specified error level and return a problem context object that can be
	 * used to simplify subsequent calls.
	 * @param msg the message to report
	 * @param errorLevel the error level of the message
	 * @return a problem context object with the problem context
	 */
	public final ProblemContext report(String msg, String errorLevel)
	{ // report
		return report(msg, errorLevel, null);
	} // report


	/** Report a message with a specified error level and return a problem context object that can be
	 * used to simplify subsequent calls.
	 * @param msg the message to report
	 * @param errorLevel the error level of the message
	 * @return a problem context object with the problem context
	 */
	public final ProblemContext report(String msg, String errorLevel, FixAction fixAction)
	{ // report
		// The context holds the same reporter collection and level, so details added through it
		// reach the same reporters as this message.
		ProblemContext problemCtx = new ProblemContext(reporter, errorLevel);
		reporter.report(msg, errorLevel, fixAction);
		return problemCtx;
	} // report
	

	/** Report a statistic
	 * @param description description of the statistic to report 
	 * @param value statistic to report
	 * @param depth depth of the statistic to report
	 */
	public final void reportStatistic(String description, Object value, int depth)
	{ // reportStatistic
		reporter.reportStatistic(description, value, depth);
	} // reportStatistic


	/** Report a step message.
	 * @param msg the message to report */
	public final void reportStep(String msg)
	{ // reportStep
		// Depths 1 to 4 are step, step detail, sub-step and sub-step detail, in that order.
		report(msg, DEPTH_STEP);
	} // reportStep


	/** Report a step detail, extra information to provide user awareness.
	 * @param msg the message to report */
	public final void reportStepDetail(String msg)
	{ // reportStepDetail
		report(msg, DEPTH_STEP_DETAIL);
	} // reportStepDetail


	/** Report a sub-step message.
	 * @param msg the message to report */
	public final void reportSubStep(String msg)
	{ // report
		report(msg, DEPTH_SUB_STEP);
	} // report


	/** Report a sub-step detail, extra information to provide user awareness.
	 * @param msg the message to report */
	public final void reportSubStepDetail(String msg)
	{ // reportSubStepDetail
		report(msg, DEPTH_SUB_STEP_DETAIL);
	} // reportSubStepDetail


	/** {@inheritDoc} */
	public void addReporter(ReporterReporting reporter)
	{ // addReporter
		this.reporter.addReporter(reporter);
	} // addReporter


	/** {@inheritDoc} */
	public void removeReporter(String className)
	{ // removeReporter
		reporter.removeReporter(className);
	} // removeReporter


	/** {@inheritDoc} */
	public void removeAllReporters()
	{ // removeAllReporters
		reporter.removeAllReporters();
	} // removeAllReporters


	/** {@inheritDoc} */
	public final void report(String msg, int depth)
	{ // report 
		reporter.report(msg, depth);
	} // report



	/** {@inheritDoc} */
	public void report(String msg, int depth, Map params)
	{ // report 
		reporter.report(msg, depth, params);
	} // report

	
	/** Perform the work of the plugin.
	 * This method verifies that the plugin has been initialized but not yet ended.
	 * If runnable, then this method invokes the <code>runImpl()</code> method.
	 * Finally, this method cleans up by calling <code>cleanup()</code>. 
	 * 
	 * @throws RuntimeException if the plugin is in the wrong state when invoked
	 * @see #runImpl()
	 * @see #cleanup()
	 */
	public final void run()
	{ // run

		/* Ensure the plugin is runnable */
		if (false == pluginData.getState().equals(State.INITIALIZED))
		{ // bad state
			// run is allowed once per init. After the finally sets ENDED, a second call throws
			// here.
			throw new InvalidPluginStateException("Plugin state is not INITIALIZED as expected.  Actual state is " + pluginData.getState());
		} // bad state

		
		/* Try-finally used to ensure that the cleanup() method is called.
		 * Catch block is required to report any exceptions that result in the finalizer
		 * being invoked. */
		
		try
		{ // catch block

			// The inner block catches any Throwable from reportStart, the requirement check or
			// runImpl and turns it into a failed result, and always runs cleanup. The outer
			// finally then always reports the finish, sets ENDED and hands the reports on. Each of
			// those steps has its own try, so one failing step never skips the later ones.
			try
			{ // finally - call cleanup
				
				/* Set the plugin state to running and report the start of the plugin */	
				reporter.reportStart(this);
				// The start is reported while the state is still INITIALIZED. If reportStart
				// throws, the state never becomes RUNNING, yet the finally still moves it to
				// ENDED.
				pluginData.setState(State.RUNNING);
				
				/* Call runImpl() unless requirements have not been met. */
				if (true == checkRequirements())
				{ // call runImpl()
					// Whatever runImpl returns, null included, is what result() and reportFinish
					// see.
					result = runImpl();
				} // call runImpl()
				else
				{ // skip plugin
					reportError(getCommonName() + " cannot be run because one or more requirements have not been met");
					// runImpl is never called here. checkRequirements has already reported the
					// specific failing requirement before this general error.
					result = new ResultInfo(false);
				} // skip plugin
			} // finally - call cleanup
			catch (Throwable t)
			{ // catch block - report exceptions
				// Catching Throwable also turns Errors into a failed result instead of letting
				// them leave run. The trace goes both to standard error and to the log.
				t.printStackTrace();
				log.log(Level.WARNING, t.getMessage(), t);
				result = new ResultInfo(false);
			} // catch block - report exceptions
			finally
			{ // finally
				try
				{
					/* Perform any required cleanup. */
					cleanup();
				}
				catch (Throwable t)
				{
					log.log(Level.WARNING, t.getMessage(), t);
				}

			} // finally
		} // catch block 

		finally
		{ // finally - report exit status
			// report finish to each reporter with the appropriate output format
			try
			{
				reporter.reportFinish(this, result());
			}
			catch (Throwable t)
			{
				log.log(Level.WARNING, t.getMessage(), t);
			}

			try
			{
				pluginData.setState(State.ENDED);
			}
			catch (Exception e)
			{
				// A failure to set ENDED is logged only at FINE, so by default it is silent.
				log.log(Level.FINE, e.getMessage(), e);
			}

			// This must be done after each plugin\subplugin setting its own state finished. 
			try
			{
				// A sub-task never pushes to the collector itself. Its content reaches the
				// collector only through its parent's reporters, and only for reporter classes the
				// parent also holds.
				if (this.isSubTask())
				{
					// Merge the reports of this SubTask with Parent-Plugin's
					subTask.parentPlugin.reporter.mergeReports(reporter);
				}
				else
				{
					// Plugin report content to Collector
					reporter.pushReportsToCollector();
				}
			}
			catch (Throwable t)
			{
				log.log(Level.WARNING, t.getMessage(), t);
			}

		} // finally - report exit status
		
	} // run


	/** Add a requirement that this plugin will required to be met in order
	 * to run.
	 * @param newReq the requirement that will be used to determine if the plugin
	 * can run or not. */
	public void addRequirement(Requirement newReq)
	{ // addRequirement
		// The list is created lazily. While it is null, checkRequirements passes without checking
		// anything.
		if (null == requirements)
		{ // create requirements list
			requirements = new ArrayList();
		} // create requirements list
	
		requirements.add(newReq);
		
	} // addRequirement


	/** Check the list of requirements for this plugin and return the state of the requirements.
	 * If one or more requirements fail then the plugin should be skipped.  If a requirement fails, 
	 * then an error message is reported with the failed requirement.
	 * @return <code>true</code> if all requirements pass, <code>false</code> otherwise. */
	private boolean checkRequirements()
	{ // checkRequirements
		if (null == requirements)
		{ // default to success
			return true;
		} // default to success

		/* We do have requirements so check each one to verify that it passes. If any one requirement fails then
		 * report the failure. */
		HashMap infoMap = new HashMap();
		// Requirements receive the running plugin under the key "plugin" and nothing else.
		infoMap.put("plugin", this);
		
		Iterator reqIter = requirements.listIterator();
		while (reqIter.hasNext())
		{ // check each requirement
			Requirement oneReq = (Requirement) reqIter.next();
			RequirementResult reqResult = oneReq.check(infoMap);
			// Checking stops at the first failed requirement. Later requirements are not evaluated
			// and their messages are never reported.
			if (true == reqResult.failed())
			{ // requirement failed -- report error and return failure
				ProblemContext probCtx = reportError(reqResult.getMessage());
				Iterator detailIter = reqResult.getDetails();
				while (detailIter.hasNext())
				{ // report details
					probCtx.details((String) detailIter.next());
				} // report details
				return false;
			} // requirement failed -- report error and return failure
		} // check each requirement

		/* If we get here all requirements passed. */
		return true;
	} // checkRequirements


	/** Returns <code>true</code> if this plugin is the sub task of another plugin. */
	protected final boolean isSubTask()
	{ // isSubTask
		return subTask != null;
	} // isSubTask


	/** This method should be implemented by the subclass and should return the version
	 * of the plugin.
	 * @return the version of the plugin. */
	protected abstract Version initPluginVersion();
	
	
	/** This method should be implemented by the subclass and should perform all work that the
	 * plugin knows how to accomplish.  
	 * @return a result information object that provides information about the results of the
	 * plugin that can be used in publising sections of the plugin. */
	protected abstract ResultInfo runImpl();


	/** This method may be implemented by the subclass if the plugin requires some manner
	 * of clean-up after the plugin is finished running.  This empty method acts as a
	 * no-op default implementation. */
	protected void cleanup()
	{ // cleanup
	} // cleanup


	/** Return a resource loaded through the class loader of this class.
	 * @param resName the name of the resource
	 * @return the resource stream, or <code>null</code> if the resource is not found.
	 */
	public InputStream getTemplateResource(String resName) 
	{ // getTemplateResource
		// Resources resolve through the class loader of BasePlugin, not that of the concrete
		// plugin subclass.
		return BasePlugin.class.getClassLoader().getResourceAsStream(resName);		
	} // getTemplateResource


	/**
	 * An aggregation of reporting instances that are used by this plugin for the
	 * standard (non-debug and non-startup) reporting of the plugin.
	 */
	public class ReporterCollection extends ReporterReportingAdapter
	{ // class ReporterCollection

		public static final String COPYRIGHT = 
			"Licensed Materials - Property of Example Vendor, " +
			"5722-SS1, 5761-SS1 " + 
			"Copyright Example Vendor 2010, 2011. All rights reserved. " +
			"US Government Users Restricted Rights - Use, duplication or " + 
			"disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
		
		/** A list of the registered reporter instances. */
		protected ReporterReporting[] reporters = new ReporterReporting[0];
		
		protected ReporterCollection()
		{ // initializer
		}

		protected void pushReportsToCollector()
		{ // pushReportsToCollector
			// Plugin report content to Collector
			for (int i = 0; i < reporters.length; i++)
			{
				try
				{
					// A reporter the collector rejects is skipped, so the remaining reporters are
					// still pushed.
					AreCore.get().reportCollector().addReport(reporters[i]);
				}
				catch (Exception ce)
				{
					continue;
				}
			}
		} // pushReportsToCollector

		
		/** {@inheritDoc} */ 
		public final void reportStatistic(String description, Object value, int depth)
		{ // reportStatistic
			for (int i = 0; i < reporters.length; i++)
			{
				reporters[i].reportStatistic(description, value, depth);
			}
		} // reportStatistic


		/** {@inheritDoc} */
		public final void report(String msg, String errorLevel)
		{ // report
			logReportMessage(msg, errorLevel);
			for (int i = 0; i < reporters.length; i++)
			{ // loop over reporters
				reporters[i].report(msg, errorLevel);
			} // loop over reporters
		} // report

		/** {@inheritDoc} */
		public final void report(
			String msg, 
			String errorLevel, 
			FixAction fixAction)
		{ // report
			logReportMessage(msg, errorLevel);
			for (int i = 0; i < reporters.length; i++)
			{ // loop over reporters
				reporters[i].report(msg, errorLevel, fixAction);
			} // loop over reporters 
		} // report

        /** {@inheritDoc} */
		public void addReporter(ReporterReporting reporter)
		{ // addReporter
			// The array grows by one and keeps insertion order. Duplicates are not checked, so a
			// reporter added twice receives every call twice.
			ReporterReporting[] temp = new ReporterReporting[reporters.length + 1];
			System.arraycopy(reporters, 0, temp, 0, reporters.length);
			temp[reporters.length] = reporter;
			reporters = temp;
		} // addReporter


		/** {@inheritDoc} */
		public void removeReporter(String className)
		{ // removeReporter
			ArrayList newList = new ArrayList(reporters.length);
			for (int i = 0; i < reporters.length; i++)
			{ // loop over reporter classes
				ReporterReporting o = reporters[i];
				// Every reporter whose runtime class name equals className exactly is removed.
				// Subclasses with other names stay.
				if (false == o.getClass().getName().equals(className))
				{ // class is not removed
					newList.add(o);
				} // class is not removed
			} // loop over reporter classes
			reporters = new ReporterReporting[newList.size()];	
			newList.toArray(reporters);
		} // removeReporter


		/** {@inheritDoc} */
		public void removeAllReporters()
		{ // removeAllReporters
			reporters = new ReporterReporting[0];
		} // removeAllReporters


		/** {@inheritDoc} */
	    public final int getOutputFormat()
	    { // getOutputFormat
			// With no reporters the combined format is 0. Otherwise it is the bitwise OR of every
			// reporter's format.
			int finalResult = 0;
			for (int i = 0; i < reporters.length; i++)
			{ // loop over reporters
				finalResult |= reporters[i].getOutputFormat();
			} // loop over reporters
			return finalResult;
	    } // getOutputFormat


	    /** {@inheritDoc} */
		public final void reportStart(Element elem)
		{ // reportStart
			for (int i = 0; i < reporters.length; i++)
			{ // loop over reporters
				reporters[i].reportStart(elem);
			} // loop over reporters
			// Only top-level plugins post start and finish to the environment status. Sub-tasks
			// report only to their own reporters.
			if(false == BasePlugin.this.isSubTask())
			{
				AreCore.get().environment().status().pluginStart(elem.getCommonName());
			}
		} // reportStart


	    /** {@inheritDoc} */
		public final void reportFinish(Element elem, ResultInfo result)
		{ // reportFinish
			for (int i = 0; i < reporters.length; i++)
			{ // loop over reporters
				reporters[i].reportFinish(elem, result);
			} // loop over reporters
			if(false == BasePlugin.this.isSubTask())
			{
				AreCore.get().environment().status().pluginFinish(elem.getCommonName());
			}
		} // reportFinish


		/** {@inheritDoc} */
		public void report(String msg, int depth, Map params)
		{ // report
			for (int i = 0; i < reporters.length; i++)
			{ // loop over reporters 
				reporters[i].report(msg, depth, params);
			} // loop over reporters 
		} // report

		
		/** Log a reported message according to its error level.
		 * @param msg the message to log
		 * @param errorLevel the error level of the message */
		private void logReportMessage(String msg, String errorLevel)
		{ // report

			// Levels are matched ignoring case. Any other level is not logged, but is still
			// forwarded to every reporter.
			if (errorLevel.equalsIgnoreCase("error"))
			{ // error
				BasePlugin.this.log.severe("(" + BasePlugin.this.getCommonName() + ") ERROR! " + msg);
			} // error
			else if (errorLevel.equalsIgnoreCase("warning"))
			{ // warning
				BasePlugin.this.log.warning("(" + BasePlugin.this.getCommonName() + ") Warning: " + msg);
			} // warning
			else if (errorLevel.equalsIgnoreCase("info"))
			{ // info
				BasePlugin.this.log.info("(" + BasePlugin.this.getCommonName() + ") Info: " + msg);
			} // info
		} // report


		/** {@inheritDoc } */
		public void reportDetail(
			ProblemContext problemCtx, 
			String msg, 
			String errorLevel,
			Map params)
		{ // reportDetail

			for (int i = 0; i < reporters.length; i++)
			{ // loop over reporters -- notify of detail
				reporters[i].reportDetail(problemCtx, msg, errorLevel, params);
			} // loop over reporters -- notify of detail

		} // reportDetail

		
		/** {@inheritDoc} */
		public Object getContents()
		{ return null; }

		/** {@inheritDoc} */
		public Publisher publisher()
		{ return null; }

		/** {@inheritDoc} */
		public void importContent(ReporterReporting contents)
		{ /* do nothing */ }

		/** Synchronize any buffers that contain previous report invocations
		 * with the report target(s). */
		public void syncReportBuffers()
		{ // syncReportBuffers
			for (int i = 0; i < reporters.length; i++)
			{ // loop over reporters -- sync buffers
				reporters[i].syncReportBuffers();
			} // loop over reporters -- sync buffers
		} // syncReportBuffers


		/** Merge the content from a plugin's Reporters to this Reporters (supports multiple sub-plugins)
		 * @param pluginSubTaskReporter the reporters of the plugin sub task */
		protected synchronized void mergeReports(ReporterCollection pluginSubTaskReporter)
		{ // mergeReports
			// Each sub-task reporter is matched to a reporter of this collection by exact class
			// name. A sub-task reporter whose class has no match here is dropped. Being
			// synchronized, merges from several sub-tasks into one parent run one at a time.
			ReporterReporting[] subTaskReporters = pluginSubTaskReporter.reporters;

			for (int idx = 0; idx < subTaskReporters.length; ++idx)
			{ // idx
				ReporterReporting oneReporter = subTaskReporters[idx];
				
				String oneReporterClassName = oneReporter.getClass().getName();

				for (int innerIdx = 0; innerIdx < reporters.length; ++innerIdx)
				{ // innerIdx
					if (reporters[innerIdx].getClass().getName().equals(oneReporterClassName))
					{
						reporters[innerIdx].importContent(oneReporter);
						// Only the first reporter of a matching class imports the content, even if
						// this collection holds several of that class.
						break;
					}
				} // innerIdx
			} // idx
		} // mergeReports

	} // class ReporterCollection


} // class BasePlugin
