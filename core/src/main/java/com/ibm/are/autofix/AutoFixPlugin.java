package com.ibm.are.autofix;

import com.ibm.are.common.AreMissingResourceException;
import com.ibm.are.common.ListPosition;
import com.ibm.are.common.StringList;
import com.ibm.are.common.Utils;
import com.ibm.are.common.Version;
import com.ibm.are.core.ListParameter;
import com.ibm.are.core.Mri;
import com.ibm.are.platform.Platform;
import com.ibm.are.plugin.ResultInfo;
import com.ibm.are.plugin.XmlDrivenPlugin;
import com.ibm.are.xml.MethodReference;
import com.ibm.are.xml.rules.Rule;
import com.ibm.are.xml.rules.XmlRuleParsingEngine;
import com.ibm.are.xml.xnp.ElementReportNodeProcessor;
import com.ibm.are.xml.xnp.FixActionProcessor;
import com.ibm.are.xml.xnp.ProblemNodeProcessor;
import com.ibm.are.xml.xnp.ReportNodeProcessor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

import org.w3c.dom.Document;

/**
 * Plugin that loads an XML report and runs the "fix actions" in that report
 */
public class AutoFixPlugin extends XmlDrivenPlugin {
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp. Copyright Example Corp. All rights reserved.";

    // What the user can return from inputs
    private static final int YES = 0;
    /**
     * The other values only need to be distinct, because they serve as switch labels.
     */
    private static final int NO = 1;
    private static final int FIX_ALL = 2;
    private static final int SKIP_ALL = 3;
    private static final int QUIT = 4;

    /**
     * One reader is shared by all prompts and created lazily, so input buffered while reading one
     * answer is still there for the next prompt.
     */
    private static BufferedReader inputReader;

    // Track which ones to fix. If this is empty, we were not called with a tag restriction
    private StringList idsToFix = new StringList();

    // Keep track if we are running in interactive mode
    private boolean isInteractive;

    /** List of inputfile names */
    protected StringList inputFileNames;

    /** name of the output file or stdout */
    protected String outputFileName;

    /** if the output should be closed */
    protected boolean closeOut;

    //***************************************************************************
    // Overrides of methods inherited from Plugin base classes
    //***************************************************************************

    /**
     * Gets the version of this implementation of the <code>Plugin</code> interface.
     *
     * @return the version of this plugin
     *
     * @see Plugin
     */
    protected Version initPluginVersion() {
        return new Version(1, 0, 0);
    }


    /**
     * The common name for this plugin.  The common name is used in the "RunPlugins" tool to identify plugins at runtime.
     *
     * @return Returns a <code>String</code> containing the common name of this plugin.
     *
     * @see Plugin
     */
    public String getCommonName() {
        return "Auto-Fix Plugin";
    }


    /**
     * Gets a short description of this plugin, e.g. what the plugin does.
     *
     * @return Returns a <code>String</code> containing the description of this plugin.
     *
     * @see Plugin
     */
    public String getDescription() {
        return
            "Provides a menu driven interface to walk through problems identified by the " +
            Platform.current().productInfo().getName() +
            " and allows a user to selectively have problems fixed by this plugin.  For" +
            " more advanced users, this plugin also provides a silent mode for automatically fixing" +
            " all problems it is capable of doing."
            ;
    }


    /**
     * Gets the description of checks performed by this plugin, e.g. what this plugin will look for.
     *
     * @return Returns a <code>String</code> containing the description of checks performed by this plugin.
     *
     * @see Plugin
     */
    public String getCheckDescription() {
        return "Auto-Fix Plugin";
    }

	/**
	 * Initializes this instance of the plugin.  If a plugin utilizes an argument list, it must parse the arguments and use the contents
	 * appropriately.
	 *
	 * @param initArgs A <code>List</code> containing the runtime arguments for the plugin.
	 *
	 * @see Plugin
	 */
	public void init(List initArgs) {
		//call super to process XML input files
		super.init(initArgs);

		//link this plugin to fix actions
		FixActionMessageHelper.setPlugin(this);
	}

	/**
	 * Extracts the fixId parameter, then traverses the contents of the XML files
	 * and processes the fix actions found in them.
	 *
	 */
	protected ResultInfo runImpl()
	{
	    // Extract any fixId parameter here
	    LinkedList argsToRemove = new LinkedList();
	    // Only list parameters are looked at here. A fixId list selects the IDs to fix, and any
	    // other list parameter aborts the run. Plain parameters stay in place and later serve as
	    // input file names.
	    Iterator myIter = pluginData.getParameters();
	    while(myIter.hasNext()) {
	        Object oneParm = myIter.next();
	        if(oneParm instanceof ListParameter) {
	            ListParameter listParm = (ListParameter)oneParm;
	            log.fine("Found a list parameter: " + listParm);
	            if(listParm.getName().equalsIgnoreCase("fixId")) {
	                // If fixId appears more than once, each occurrence replaces the previous list,
	                // so the last one wins.
	                idsToFix = new StringList(listParm.getContents());
	                argsToRemove.add(listParm);
	                log.fine("Plugin parameter for this plugin: " + listParm);
	            } else {
                    throw new IllegalArgumentException(Mri.get("ARE_ERROR_INVALID_ARG_SHOW_VALUE", listParm.getName()));
	            }
	        }
	    }
	    // Remove things that we pulled off from the normal list
	    Iterator rmvIter = argsToRemove.iterator();
	    // Removal happens after the scan so the parameter iterator is not changed while in use. It
	    // must also come before super.runImpl, or fixId would be taken as an input file name.
	    while(rmvIter.hasNext()) {
	        pluginData.removeParameter(rmvIter.next());
	    }

	    //process XML input files
        ResultInfo info = super.runImpl();

        //close the output stream if it was opened by this plugin
        if (closeOut) {
            // closeOut is true only when initOutput opened a file, so System.out is never closed
            // here.
            out.close();
        }

		return info;
	}

	/**
     * Creates rules based on the provided Xml document.
     * <br>
     * This class provides an implementation for this method that uses the xmlelement named 'reportBody'
     * to actually parse the xml node tree.  If this is not correct for this implementation, then
     * this method could be overriden by a more specific implementation
     *
     * @param xmlDoc the <code>Document</code> to read
     */
    public void createRulesFromXmlDocument(Document xmlDoc)
    {
    	if (null == xmlDoc) {
    		// A null document is reported with the ID of the document being parsed.
    		throw new AreMissingResourceException(getParsingEngine().globalContext().getXmlDocumentId().toString());
    	}

    	// Only the subtree under the reportBody element is turned into rules.
    	createRulesFromXmlDocument(xmlDoc,"reportBody");
    }

	//***************************************************************************
	// Methods specific to this implementation of the the <code>AutoFixPlugin</code> interface.
	//***************************************************************************

	/**
	 * Initializes an <code>XmlRuleParsingEngine</code>.
	 *
	 * @return Returns an <code>XmlRuleParsingEngine</code>.
	 *
	 * @see XmlRuleParsingEngine
	 */
	protected XmlRuleParsingEngine initializeParsingEngine() {
		// Each processor is inserted at the head, so they end up in reverse of this order:
		// FixActionProcessor, ProblemNodeProcessor, ReportNodeProcessor,
		// ElementReportNodeProcessor, then the inherited ones.
		XmlRuleParsingEngine parsingEngine = super.initializeParsingEngine();
		//add node processors specific to this plugin ahead of the basic ones
		parsingEngine.addNodeProcessor(new ElementReportNodeProcessor(), ListPosition.HEAD);
		parsingEngine.addNodeProcessor(new ReportNodeProcessor(), ListPosition.HEAD);
		parsingEngine.addNodeProcessor(new ProblemNodeProcessor(), ListPosition.HEAD);
		parsingEngine.addNodeProcessor(new FixActionProcessor(), ListPosition.HEAD);

		return parsingEngine;
	}


	/**
	 * Handles standard interactive setup.
	 *
	 * @return Returns <code>true</code> if standard setup is successful, otherwise <code>false</code>.
	 */
	protected boolean standardInteractiveSetup() {

		// This is the only place the field is set. When the interactive property is off this
		// method is not called, the field stays false, and runRules runs silently.
		isInteractive = true;
		if(false == idsToFix.isEmpty()) {
		    // We are not in interactive mode if specific IDs were requested
		    isInteractive = false;
		}

		// With parameters present, every one of them is an input file name. No output is
		// configured and closeOut stays false.
		if (pluginData.numberOfParameters() == 0) {
			return standardInteractiveSetupImpl();
		} else
			inputFileNames = new StringList(pluginData.getParameters());
		return true;
	}


	/**
	 * Prompts the user for the input and output files and sets up the output stream.
	 *
	 * @return Returns <code>true</code> if setup is successful, otherwise <code>false</code>.
	 */
	protected boolean standardInteractiveSetupImpl() {

		//get the input and output from the user
		String inputFileName = getInput("XML file name");
		outputFileName = getInput("Output location (stdout | filename)");

		// getInput returns null at end of input or on a read error, so null and blank both fall
		// back to stdout.
		if (null == outputFileName || outputFileName.trim().length()==0) {
            //if we weren't given an output specification, use stdout
            outputFileName = "stdout";
		}

		//init the output stream
		closeOut = initOutput(outputFileName);

		if(null == inputFileName)
		{
			out.println( "No file name entered");
			return false;
		}

		//update Reporters with the new output writer
		updateReporterOutputWriters();

		//convert input string to string array
		inputFileNames = new StringList( inputFileName.split( "::"));

		//check to see if the input file exists
		Iterator myIter = inputFileNames.iterator();
		// The first missing file ends setup with false, and getXmlFileList then returns an empty
		// list.
		while(myIter.hasNext()) {
		    String oneFileName = (String)myIter.next();
		    //check to see if the input file exists
		    if(false == new File(oneFileName).exists())
		    {
		        out.println("Input file (" + oneFileName + ") does not exist");
		        return false;
		    }
		}


		return true;
	}

	//run through all Rules and perform the fix actions
    public int runRules() {
		// Groups the fix actions by problem category and runs them, with prompts in interactive
		// mode or silently otherwise. It returns the number of actions attempted, failures
		// included, and skipped ones are not counted.
		log.entering( getClass().getName(), "runRules");

        // sort the actions into a HashMap
	    HashMap actionGroups = new HashMap();
	    int numTotalActions = 0;
	    int numActionProcessed = 0;
	    int numActionSkipped = 0;
	    int numTotalError = 0;

        // Rules that are not FixActionRules are ignored. Category order follows the HashMap and is
        // unspecified, but within a category the report order is kept.
        for(Iterator rules = ((XmlRuleParsingEngine)getParsingEngine()).rules();rules.hasNext();) {
            Rule rule = (Rule) rules.next();
            if(!(rule instanceof FixActionRule)) continue;
            FixAction action = ((FixActionRule) rule).getFixAction();

            String actionCategory = action.getProblemCategory();
            LinkedList actions = (LinkedList) actionGroups.get(actionCategory);
            if(actions == null) {
                // First action of the specific type
                actions = new LinkedList();
                actionGroups.put(actionCategory, actions);
            }
            actions.add(action);
            numTotalActions++;
        }

		String msg ="There are a total of " + numTotalActions +
		    " fix actions found in " + actionGroups.size() +
		    " categories.";
		reportStepDetail(msg);

        if (isInteractive)
        {
            //print out a diagnostic message to indicate the status
            System.out.println( "-----------------------------------------------------------------" );
            System.out.println();
            System.out.println( Platform.current().productInfo().getName() + " Auto-Fix plugin for fixing problems." );
            System.out.println();
            System.out.println( "NOTE: Not all problems can be automatically fixed by this plugin." );
            System.out.println( "Once the plugin has finished running, it is recommended that you " );
            System.out.println( "perform verification again using your template to identify any " );
            System.out.println( "problems that were not fixed by this plugin." );
            System.out.println();
            System.out.println( msg );
            System.out.println();

            if(numTotalActions > 0) {
                // We have something to do here
                getInput("Press ENTER to continue");

                // Go through each category one by one
                while(!actionGroups.isEmpty()) {
                    // Get the list of actions in the current category
                    LinkedList actions = (LinkedList) actionGroups.values().iterator().next();
                    // Remove the category from the list of groups to process
                    actionGroups.remove(((FixAction) actions.getFirst()).getProblemCategory());
                    // Go through actions
                    while(!actions.isEmpty()) {
                        FixAction fixAction = (FixAction) actions.getFirst();
                        // ask user
                        System.out.println();
                        System.out.println();
                        System.out.println();
                        // The current category is already out of the map, hence the +1. For
                        // example, 3 processed and 2 skipped out of 10 prints "5/10".
                        System.out.println(">> Progress: " + (numActionProcessed + numActionSkipped) + "/" + numTotalActions +
                                           " (" + numActionProcessed + " processed, " + numActionSkipped + " skipped). " + (actionGroups.size()+1) + " categories left." + Utils.lineSep);
                        int ret = getUserResponse(fixAction, actions.size());
                        switch(ret) {
                        case YES:
                            if(!performFixAction(fixAction)) {
                                numTotalError++;
                            }
                            actions.removeFirst();
                            numActionProcessed++;
                            break;
                        case NO:
                            actions.removeFirst();
                            numActionSkipped++;
                            break;
                        case FIX_ALL:
                            // If the user declines, nothing is removed and the same action is
                            // asked about again.
                            if(YES == getUserConfirmation("Are you sure you want to have all problems in the [" + actions.size() + "] '" + fixAction.getProblemCategory() + "' category fixed automatically? (y | n) ")) {
                                System.out.println("  Fixing " + actions.size() + " problems...");
                                while(!actions.isEmpty()) {
                                    fixAction = (FixAction) actions.getFirst();
                                    if(!performFixAction(fixAction)) {
                                        numTotalError++;
                                    }
                                    numActionProcessed++;
                                    actions.removeFirst();
                                }
                                System.out.println("  Done.");
                            }
                            break;
                        case SKIP_ALL:
                            System.out.println("" + actions.size() + " " + fixAction.getProblemCategory() + " problems skipped.");
                            numActionSkipped += actions.size();
                            actions.clear();
                            break;
                        case QUIT:
                            // Clearing both collections ends both loops. Everything not yet
                            // handled counts as skipped, for example total 10, processed 3 and
                            // skipped 2 gives skipped 7.
                            actions.clear();
                            actionGroups.clear();
                            numActionSkipped += numTotalActions - numActionSkipped - numActionProcessed;
                            break;
                        }
                    }
                }
                // Finished processing. Print summary.
                System.out.println();
                System.out.println("-----------------------------------------------------------------");
                System.out.println("Fix action processing results:");
                System.out.println("              Total: " + numTotalActions);
                System.out.println("          Processed: " + numActionProcessed);
                // Success is derived as processed minus failed, since failures are counted among
                // the processed actions.
                System.out.println("            Success: " + (numActionProcessed - numTotalError));
                System.out.println("            Failure: " + numTotalError);
                System.out.println("    Skipped by user: " + numActionSkipped);
                System.out.println("-----------------------------------------------------------------");
            }
            System.out.println("Complete.");
        }
        else {
	        // Non-interactive (silent) mode
            if(numTotalActions > 0) {


                // If we are fixing specific id's
                boolean fixAll = true;

                // With specific IDs, only matching actions run and the fix-all pass below is
                // skipped. Unlisted actions are left untouched.
                if(false == idsToFix.isEmpty()) {
                    log.fine("Fixing specific IDs");
                    fixAll = false;
                    // Trim in-list and out-list for fixID
                    StringList idsNotFound = new StringList(idsToFix);
                    Iterator groupIter = actionGroups.values().iterator();
                    while(groupIter.hasNext()) {
                        Iterator actionIter = ((LinkedList) groupIter.next()).iterator();
                        while(actionIter.hasNext()) {
                            FixAction oneAction = (FixAction) actionIter.next();
                            String actionId = oneAction.getUniqueId();
                            log.finest("Processing fix action with id=" + actionId);
                            // Is the current ID in the list of ID's to fix, if so
                            // fix it and remove it from the idsNotFound
                            if(idsToFix.containsIgnoreCase(actionId)) {
                                log.finer("Performing fix action id " + actionId);
                                idsNotFound.remove(actionId);
                                if(false == performFixAction(oneAction)) {
                                    numTotalError++;
                                }
                                numActionProcessed++;
                            }
                        }
                    }

                    // Report all items that were not found
                    Iterator notFoundIter = idsNotFound.iterator();
                    // Requested IDs that are absent from the report are reported as errors but not
                    // counted in numTotalError.
                    while(notFoundIter.hasNext()) {
                        reportError("Fix action ID " + notFoundIter.next() + " was not found in the provided report");
                    }
                }

                if(fixAll) {
                    while(!actionGroups.isEmpty()) {
                        // Get the list of actions in the current category
                        LinkedList actions = (LinkedList) actionGroups.values().iterator().next();
                        // Remove the category from the list of groups to process
                        actionGroups.remove(((FixAction) actions.getFirst()).getProblemCategory());
                        // Go through actions
                        while(!actions.isEmpty()) {
                            boolean success = performFixAction((FixAction) actions.getFirst());
                            if(!success) {
                                numTotalError++;
                            }
                            actions.removeFirst();
                            numActionProcessed++;
                        }
                    }
                }
            }
            // For example, 5 processed with 2 failures prints "5 fix actions were processed: 3
            // were successful and 2 failed".
            if(numTotalError > 0) {
                msg = "A total of " + numActionProcessed + " fix actions were processed: " +
                (numActionProcessed - numTotalError) + " were successful and " +
                numTotalError + " failed";
            } else {
                msg = "A total of " + numActionProcessed +  " fix actions were successfully processed";
            }

            System.out.println(msg);
            reportStep(msg);
        }

        // Done
		log.exiting( getClass().getName(), "runRules");

		// number of fix actions processed.
		return numActionProcessed;
	}


	/**
	 * @see com.ibm.are.plugin.XmlDrivenPlugin#getXmlFileList()
	 */
	protected com.ibm.are.common.StringList getXmlFileList() {
		// Boolean.getBoolean is true only when the system property equals "true", ignoring case.
		// This local variable shadows the field.
		boolean isInteractive = Boolean.getBoolean("are.plugin.interactive");
		if (isInteractive) {
			//Note that standardInteractiveSetup populates inputFileNames with user's input
			//If it fails, return an empty list instead!
			if (false == standardInteractiveSetup()) {
				return new StringList();
			} else
				return inputFileNames;
		} else
			return super.getXmlFileList();
	}

	/**
	 * Asks repeatedly until the answer is recognized. The answer is trimmed, and both short and
	 * long forms are accepted in any case.
	 */
	private int getUserResponse(FixAction fixAction, int numSameCategory) {
	    String name = fixAction.getProblemCategory();
        String prompt= "[" + name + " problem]" + Utils.lineSep +
                       "Details: " + Utils.lineSep +
                       fixAction.getDetailedDescription() + Utils.lineSep + Utils.lineSep +
                       "Do you want to have this problem fixed automatically?" + Utils.lineSep +
                       "  y (yes) | n (no) | a (fix all " + numSameCategory + " problems of this type) | s (skip all problems of this type) | q (quit)" + Utils.lineSep;

        while(true) {
            String ret = getInput(prompt);
            if(ret == null) return(QUIT);
            ret = ret.trim();
            if(ret.equalsIgnoreCase("y") || ret.equalsIgnoreCase("yes")) return(YES);
            if(ret.equalsIgnoreCase("n") || ret.equalsIgnoreCase("no")) return(NO);
            if(ret.equalsIgnoreCase("a") || ret.equalsIgnoreCase("all")) return(FIX_ALL);
            if(ret.equalsIgnoreCase("s") || ret.equalsIgnoreCase("skip")) return(SKIP_ALL);
            if(ret.equalsIgnoreCase("q") || ret.equalsIgnoreCase("quit")) return(QUIT);
            System.out.println("Incorrect input.");
        }
	}

	/**
	 * Anything other than y or yes, including blank input, counts as NO. The answer is not
	 * trimmed.
	 */
	private int getUserConfirmation(String prompt) {
	    String ret = getInput(prompt);
	    if(ret != null && (ret.equalsIgnoreCase("y") || ret.equalsIgnoreCase("yes"))) { return YES; }
	    return NO;
	}

	/**
	 * Runs one fix action and reports the result. It returns true only if the fix method returned
	 * Boolean.TRUE, and every attempt is reported whatever the outcome.
	 */
	private boolean performFixAction(FixAction fixAction) {
	    String msg = "Performing fix action: " +
                       fixAction.problemCategory + " - " +
                       fixAction.getUniqueId();

	    String fixMethodInfo = null;

	    try {
    	    MethodReference method = fixAction.getFixMethod();
            fixMethodInfo = "Fix method = " + method.getClassName() + '.' + method.getMethodName();
	    }
	    catch(Exception e)
	    {
	        getLogger().warning(e.toString());
	    }

	    log.finer(msg + " : " + fixMethodInfo);
	    reportStep(msg);

	    // Do the fix
	    String fixResult = null;
	    Object ret = null;
	    try
	    {
	        ret=fixAction.doFix();
	    }
	    catch(Throwable t) {
	        String errMsg = "Exception while performing fix action: " + t.getMessage();
	        reportSubStep(errMsg);
	        getLogger().warning(errMsg);
	        getLogger().throwing(getClass().getName(), "performFixAction", t);
	        // fixResult is set below, which skips the result check, so success stays false.
	        ret = Boolean.FALSE;
	        try
	        {
	            fixResult = fixMethodInfo + " throws: " + t.getClass().getName() + ". Refer to log for details.";
	        }
	        catch(Exception e)
	        {
	            reportSubStep("Exception: " + e);
	            getLogger().warning(e.toString());
	        }
	    }

	    boolean success = false;

	    // A Boolean return gives the outcome. Any other object, or null, counts as failure.
	    if( fixResult == null ) {
	        if(ret != null) {
	            if( ret instanceof Boolean ) {
	                success = ((Boolean) ret).booleanValue();
	                fixResult = ret.toString();
	            }
	            else {
                    reportInfo("Fix method should return boolean, but it does not. Unable to verify fix action result. " + fixMethodInfo +
                                ". Actual return type:" + ret.getClass().getName() );
	                fixResult = "Object [" + ret.getClass().getName() + "] " + ret.toString();
	            }
	        }
	        else {
	            success = false;
                reportInfo("Problem occured. Possible causes: 1. Fix method should return a boolean, but it probably has a void return type. " +
                           "2. Exception occured. Check log for exceptions." + fixMethodInfo );
	            fixResult = "(null)";
	        }
	    }

	    reportFixResult(fixAction.getUniqueId(), fixResult);

	    if(isInteractive && !success) {
	        System.out.println("Fix action failed. Check log for details.");
	    }
	    return success;
	}

	private void reportFixResult(String id, String result) {
	    Properties prop = new Properties();
	    prop.setProperty("type", "autoFixResult");
	    prop.setProperty("fixId", id);
	    prop.setProperty("fixResult", result);
	    report("Fix complete", 2, prop);
	}

	/**
	 * Returns null at end of input or when reading fails.
	 */
	private String getInput(String prompt) {
	    try {
            System.out.print(prompt + ": ");
            return getBufferedInputReader().readLine();
        } catch (Exception e) {
            log.log(Level.INFO, e.getMessage(), e);
        }
        return null;
	}

	private static synchronized BufferedReader getBufferedInputReader() {
        if (null == inputReader)
            inputReader = new BufferedReader(new InputStreamReader(System.in));
        return inputReader;
    }

	/**
	 * Returns whether out now wraps a file the plugin must close. Stdout returns false. A failed
	 * open also returns false and leaves out as it was. Both writers auto-flush on println.
	 */
	private boolean initOutput(String outputFileName)
	{
		if (outputFileName.equalsIgnoreCase("stdout"))
		{
			//use System.out if the user didn't specify an output file
			out = new PrintWriter(System.out,true);
			return false;
		}
		else
		{
			try
			{
				//use a PrintWriter wrapped around a FileOutputStream
				//because System.setOut is passed just a PrintStream.
				out = new PrintWriter(new FileOutputStream(outputFileName), true);
				return true;
			}
			catch(Exception e)
			{
                log.log(Level.INFO, e.getMessage(), e);
			}
		}
		return false;
	}

}
