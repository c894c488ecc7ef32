/*
 * Runs one shell command for a rule at most once and keeps its exit code and two captured line
 * lists for other code to read. The constructors get a command runner for the named shell from the
 * current platform and give it the command. The first call to run() executes it, caches whether it
 * ran without an exception, and returns that cached value on every later call. After a successful
 * execution, logCommandOutput either writes the command, its output and its exit code as a text
 * entry in the global collector zip, or, when no zip exists and result logging was requested, logs
 * and reports each output line.
 */
package com.ibm.are.xml.rules.command;

import com.ibm.are.common.CommandRunner;
import com.ibm.are.common.EntryAlreadyExistsException;
import com.ibm.are.common.StringList;
import com.ibm.are.common.VirtualZipFile;
import com.ibm.are.core.ServiceUtils;
import com.ibm.are.platform.Platform;
import com.ibm.are.plugin.Plugin;
import com.ibm.are.plugin.PluginReporting;
import com.ibm.are.xml.rules.NullNodeInfo;
import com.ibm.are.xml.rules.Rule;
import com.ibm.are.xml.rules.XmlNodeInfo;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The result fields start as empty lists with exit code -1, and only the first call to run() fills
 * them, so the getters return these defaults until then.
 */
public class CommandRunRule extends Rule 
{
    /***************************************************************************
     * Copyright notice
     **************************************************************************/
    public static final String COPYRIGHT =
          "Licensed Materials - Property of IBM, 5770-SS1 "
            + "Copyright IBM Corp. 2010, 2011. All rights reserved."
            + " US Government Users Restricted Rights - Use, duplication "
            + "or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    
    /** 
     * Keys for items in the MAP interface
     */
    public static final String MAP_ITEM_TYPE= "type";
    /**
     * Both keys are read by the map constructor through getRequiredItem, so a rule map must carry
     * a shell type and a command string.
     */
    public static final String MAP_ITEM_COMMAND_STRING = "commandString";
    
    /**
     * Type values 
     */
    public static final String QSHELL_SHELL = "qshell";
    /**
     * Shell names are compared with this value ignoring case; any name other than "cl" gets the
     * Stdout/Stderr labels in logCommandOutput.
     */
    public static final String CL_SHELL = "cl";
    
    /**
     * Members
     */
    protected int exitCode;
    /**
     * For the cl shell this list is labelled as the message list; for every other shell it is
     * labelled as standard output.
     */
    protected StringList stdoutOutputOrMessageList;
    /**
     * For the cl shell this list is labelled as the spooled file; for every other shell it is
     * labelled as standard error.
     */
    protected StringList stderrOutputOrSpooledFile;
    protected CommandRunner commandRunner;
    /**
     * Null until run() finishes; TRUE means the run and logging threw nothing, whatever the exit
     * code, and FALSE means an exception was caught.
     */
    protected Boolean runResult;
    protected String shellName;
    protected boolean logResult;
    
    // API interface
    public CommandRunRule( Map ruleInfo ) 
    {
        // The map is wrapped in a NullNodeInfo, and the shell type and command string are taken
        // from it as strings.
        this( new NullNodeInfo( ruleInfo ),
              (String) getRequiredItem( ruleInfo,MAP_ITEM_TYPE),
              (String) getRequiredItem( ruleInfo,MAP_ITEM_COMMAND_STRING));
    }

    // XML interface
    public CommandRunRule( XmlNodeInfo nodeInfo, String shellName, String command ) 
    {
    	// A null logResult string becomes false in the four-argument constructor.
    	this( nodeInfo, shellName, command, null );
    }

    // XML interface with the result logging option
    public CommandRunRule( XmlNodeInfo nodeInfo, String shellName, String command, String logResult) 
    {
        super( nodeInfo );
        this.shellName = shellName;
        commandRunner = Platform.current().shell().newCommandRunner( shellName );
        commandRunner.setCommand(command);
        stdoutOutputOrMessageList= new StringList();
        stderrOutputOrSpooledFile= new StringList();
        // -1 stays the exit code until commandRunner.run returns, including when the run throws.
        exitCode = -1;
        // Boolean.valueOf(String) yields true only for "true" in any letter case; null or any
        // other text gives false.
        this.logResult = Boolean.valueOf( logResult );
    }
    
    /***************************************************************************
     * Runs the command in the command runner.
     **************************************************************************/
    public synchronized boolean run( Plugin plugin )
    {
        try
        {
            // To make sure we run the command only once, we cache the result 
            // value.
            if (runResult != null)
            {
                // The cached value is returned whether it is TRUE or FALSE, so a failed command is
                // not retried and the output is not logged twice; synchronization keeps concurrent
                // callers from running it twice.
                return runResult.booleanValue();
            }

            commandRunner.setLogger(plugin.getLogger());

            plugin.getLogger().fine("Running command: " + commandRunner.getCommand());
            plugin.getReporter().reportStep("Running command: " + commandRunner.getCommand());

            // The last argument is true exactly when logCommandOutput will use the output, that is
            // when a collector zip exists or logResult is set.
            boolean isZip = ServiceUtils.getGlobalCollectorZip() != null;
            exitCode = commandRunner.run(stdoutOutputOrMessageList, stderrOutputOrSpooledFile, "auto", isZip || logResult );
            
            // Log the command output.
            logCommandOutput( plugin.getLogger(), plugin.getReporter() );
            
            // The command was executed without any problem.
            runResult = Boolean.TRUE;
        }
        catch (Exception e)
        {
            // An exception from the runner or from logCommandOutput lands here; in the latter case
            // exitCode already holds the real code even though run() returns false.
            plugin.getLogger().log(Level.SEVERE, e.getMessage(), e);
            report( plugin, "Error while running command: " + e.getMessage());
            runResult = Boolean.FALSE;
        }
        // Only reached with runResult set, either TRUE at the end of the try block or FALSE in the
        // catch block.
        return runResult.booleanValue();
    }
    
    /***************************************************************************
     * Returns the command to be run by this context's command runner.
     **************************************************************************/
    public String getCommand()
    {
        // The runner's command is either a single String, returned as is, or a String array,
        // joined below.
        Object cmdObj = commandRunner.getCommand();
        if (cmdObj instanceof String)
        {
            return (String)cmdObj;
        }
        
        // Array parts are joined with one space and the trailing space is trimmed, e.g. {"ls",
        // "-l"} becomes "ls -l".
        String[] cmdArray = (String[])cmdObj;
        StringBuffer sb = new StringBuffer(128);
        for (int idx=0; idx<cmdArray.length; idx++)
        {
            sb.append(cmdArray[idx]);
            sb.append(' ');
        }
        return sb.toString().trim();
    }
    
    /***************************************************************************
     * Returns the command runner set in this context.
     **************************************************************************/
    public CommandRunner getCommandRunner()
    {
        return commandRunner;
    }
    
    /***************************************************************************
     * Returns the exit code of the command that has been run.
     **************************************************************************/
    public int getExitCode()
    {
        return exitCode;
    }
    
    /***************************************************************************
     * Returns the standard output of the command that has been run.
     **************************************************************************/
    public StringList getStandardOut()
    {
        // Returns the field itself, so callers see the same list that run() fills.
        return stdoutOutputOrMessageList;
    }
    
    /***************************************************************************
     * Returns the standard error output of the command that has been run.
     **************************************************************************/
    public StringList getStandardError()
    {
        return stderrOutputOrSpooledFile;
    }
    
    /***************************************************************************
     * Writes the output of the CommandRunner's run() execution to an entry of
     * the global collector zip if there is one; otherwise, if logResult is set,
     * logs and reports the output.
     **************************************************************************/
    private void logCommandOutput( Logger logger, PluginReporting pluginReporting )
    {
        // The zip is looked up again here, so the choice between the zip and the log follows the
        // collector state at logging time.
        VirtualZipFile zip = ServiceUtils.getGlobalCollectorZip();
        if (zip != null)
        {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);

            // Write the command string
            pw.println(getCommand());
            // The blank line separates the command line from the labelled output sections.
            pw.println();
            
            // Write the output from the command based on the command type
            if(shellName.equalsIgnoreCase(CL_SHELL))
            {
            	pw.println("[MessageList]");
                for (Iterator stdoutIterator = stdoutOutputOrMessageList.iterator() ; stdoutIterator.hasNext();) 
                {
                    pw.println((String) stdoutIterator.next());
                }	
                pw.println("[SpooledFile]");
                for (Iterator stderrIterator = stderrOutputOrSpooledFile.iterator() ; stderrIterator.hasNext();) 
                {
                    pw.println((String) stderrIterator.next());
                }
            }
            else
            {
            	pw.println("[Stdout]");
                for (Iterator stdoutIterator = stdoutOutputOrMessageList.iterator() ; stdoutIterator.hasNext();) 
                {
                    pw.println((String) stdoutIterator.next());
                }	
                pw.println("[Stderr]");
                for (Iterator stderrIterator = stderrOutputOrSpooledFile.iterator() ; stderrIterator.hasNext();) 
                {
                    pw.println((String) stderrIterator.next());
                }
            }
            
            // Write the exit code for this command
            pw.print("Exit code = " + exitCode);
    
            // Closing flushes the PrintWriter, so sw holds the whole text before it is added to
            // the zip.
            pw.close();
            // Entries go under "command/", named from at most the first 20 characters of the
            // command.
            String name = "command/" + getConvertedName();
            try
            {
                String uniqueName = name+".txt";
                // The loop tries name.txt, then name(0).txt up to name(999).txt; if even the last
                // is taken, addEntry throws EntryAlreadyExistsException, the catch below swallows
                // it, and no entry is added.
                for (int i=0; zip.hasEntry(uniqueName) && i<1000; i++)
                {
                    uniqueName = name+'('+i+").txt";
                }
                zip.addEntry(uniqueName, sw.toString());
            }
            catch (EntryAlreadyExistsException e)
            {
                // Ignored: a free entry name is searched for above.
            }
        }
        else if (logResult)
        {
            // Section headers are logged at FINE and reported as steps, while each output line is
            // logged at INFO and reported as a sub-step.
            if(shellName.equalsIgnoreCase(CL_SHELL))
            {
                logger.fine("MessageList:");
                pluginReporting.reportStep("MessageList");
                for (Iterator stdoutIterator = stdoutOutputOrMessageList.iterator() ; stdoutIterator.hasNext();) 
                {
                    String  s = (String) stdoutIterator.next();
                    logger.info( s );
                    pluginReporting.reportSubStep(s);
                }   
                logger.fine("SpooledFile:");
                pluginReporting.reportStep("SpooledFile");
                for (Iterator stderrIterator = stderrOutputOrSpooledFile.iterator() ; stderrIterator.hasNext();) 
                {
                    String s = (String) stderrIterator.next();
                    logger.info( s );
                    pluginReporting.reportSubStep(s);
                }
            }
            else
            {
                logger.fine("Stdout:");
                pluginReporting.reportStep("Stdout");
                for (Iterator stdoutIterator = stdoutOutputOrMessageList.iterator() ; stdoutIterator.hasNext();) 
                {
                    String s = (String) stdoutIterator.next();
                    logger.info( s );
                    pluginReporting.reportSubStep(s);
                }  
                logger.fine("Stderr:");
                pluginReporting.reportStep("Stderr");
                for (Iterator stderrIterator = stderrOutputOrSpooledFile.iterator() ; stderrIterator.hasNext();) 
                {
                    String s = (String) stderrIterator.next();
                    logger.info( s );
                    pluginReporting.reportSubStep(s);
                }
            }
        }
    }
    
    /***************************************************************************
     * Computes a name from the command string to be used to file-name the 
     * command output file.
     **************************************************************************/
    private String getConvertedName()
    {
        String cmd = getCommand();
        StringBuffer sb = new StringBuffer(cmd.length());
        // Each of up to 20 characters is kept if it may appear in a Java identifier and otherwise
        // becomes '_', e.g. "ls -l /tmp" gives "ls__l__tmp"; an empty command gives an empty name.
        for (int i=0; i< cmd.length() && i<20; i++) // at most 20 characters
        {
            char c = cmd.charAt(i);
            if (Character.isJavaIdentifierPart(c))
            {
                sb.append(c);
            }
            else
            {
                sb.append('_');
            }
        }
        return sb.toString();
    }
}
