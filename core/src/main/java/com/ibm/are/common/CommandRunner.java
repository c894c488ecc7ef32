package com.ibm.are.common;

import com.ibm.are.platform.Platform;
import com.ibm.are.platform.TextConverter;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Executes shell commands, forking and consuming the output streams
 * 
 */
public class CommandRunner
{

  public static final String COPYRIGHT =
    "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 Copyright IBM Corp. 2009, 2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

  /**
   * Name of the default system command shell.
   */
  public static final String DEFAULT_SHELL = "default";  //$NON-NLS-1$
  
  
  /**
   * Value to use for the charSetName parameter of the run method to indicate
   * that the character set of the output should be auto-detected.
   */
  public static final String AUTO_DETECT_CHARSET = "auto"; //$NON-NLS-1$
  
  private String shellName;
  /**
   * Holds either a String or a String[]. getCommand, toString and runImpl tell the two apart with
   * instanceof.
   */
  private Object command;
  private String[] envp;
  private File dir;
  private Logger logger;

  /**
   * Constructor
   */
  public CommandRunner()
  {
    this(null, null);
    this.command = null;
  }

  /**
   * Constructor
   * @param command
   * @param envp
   * @param dir
   */
  public CommandRunner(String command, String[] envp, File dir)
  {
    this(envp, dir);
    this.command = command;
  }

  /**
   * Constructor
   * @param cmdarray
   * @param envp
   * @param dir
   */
  public CommandRunner(String[] cmdarray, String[] envp, File dir)
  {
    this(envp, dir);
    this.command = cmdarray;
  }

  /**
   * Constructor
   * @param command
   */
  public CommandRunner(String command)
  {
    this(null, null);

    this.command = command;
  }
  
  /**
   * Constructor
   * @param cmdarray
   */
  public CommandRunner(String[] cmdarray)
  {
    this(null, null);

    this.command = cmdarray;
  }  

  /**
   * Performs constructor tasks.  All subclasses should use this constructor
   * to perform constructor tasks
   * 
   * @param envp
   * @param dir
   */
  protected CommandRunner(String[] envp, File dir)
  {
    // The logger starts as an empty logger, so runImpl can log without null checks. shellName
    // starts as DEFAULT_SHELL.
    this.envp = envp;
    this.dir = dir;
    this.logger = Utils.createEmptyLogger();
    this.shellName = DEFAULT_SHELL;
  }

  /**
   * @return the shell name
   */
  public String getShellName()
  {
  	return this.shellName;
  }
  
  /**
   * Set the shell name.
   */
  protected void setShellName(String shellName)
  {
  	this.shellName = shellName;
  }
  
  /**
   * @return the command
   */
  public Object getCommand()
  {
  	// A String is returned as is. An array is joined with a prefix and a trailing space; for
  	// example {"ls","-l"} gives "[Command array] ls -l ".
  	if (this.command == null)
  	{
  		return null;
  	}
  	if (this.command instanceof String)
  	{
    	return this.command;
  	}

    StringBuffer sb = new StringBuffer("[Command array] "); //$NON-NLS-1$
    for (int i=0; i<((String[]) this.command).length; i++)
    {
      sb.append(((String[]) this.command)[i]).append(' ');
    }
    return sb.toString();
  }

  /**
   * Prepend the shell command if necessary
   * @return will either be a string[], if the commands passed in were actually run
   *    through the shell, or a String if the command is being run directly with Runtime.exec
   *    without the shell
   */
  protected Object formatCommandForShell()
  {
    // Hook for subclasses. It must return a String or a String[], because runImpl casts to one of
    // the two.
    return this.command;
  }

  /**
   * Sets the command
   * @param command
   */
  public void setCommand(String command)
  {  
    this.command = command;
  }  

  /**
   * Sets the command
   * @param cmdarray
   */
  public void setCommand(String[] cmdarray)
  {  
    this.command = cmdarray;
  }  
  
  /**
   * @return the logger used by this class, an empty logger by default
   */
  public Logger getLogger()
  {
    return this.logger;
  }

  /**
   * Sets the logger to use when this class logs messages
   * @param logger the logger to use.
   */
  public void setLogger(Logger logger)
  {
    // Must not be null, because runImpl calls the logger without checking.
    this.logger = logger;
  }

  /**
   * Sets the envp to run the command
   * 
   * @param envp
   */
  public void setEnv(String[] envp)
  {
    this.envp = envp;
  }

  public File getDir()
  {
    return this.dir;
  }

  public void setDir(File dir)
  {
    this.dir = dir;
  }  

  /**
   * Executes the command, and returns its exit status
   * 
   * @param stdoutOutput - optional list in which the standard output of the command should
   *    be stored.  If null, output data will be discarded.
   * @param stderrOutput - optional list in which the standard error output of the command
   *    should be stored.  If null, error output will be discarded.
   * @param charSetName - the character encoding of the output of the command. If null, system
   *    default will be used. This allows the caller to decide how to interpret the (stdout and stderr) 
   *    data that will be placed in the 'stdoutOutput' and 'stderrOutput' StringLists.
   * @return the exit status of the command
   * @throws IOException
   */
  public int run(StringList stdoutOutput, StringList stderrOutput, String charSetName)
    throws IOException, InterruptedException
  {
    return runImpl(stdoutOutput, stderrOutput, charSetName, false);
  }
  
  
  /**
   * Executes the command, and returns its exit status
   * 
   * @param stdoutOutput - optional list in which the standard output of the command should
   *    be stored.  If null, output data will be discarded.
   * @param stderrOutput - optional list in which the standard error output of the command
   *    should be stored.  If null, error output will be discarded.
   * @param charSetName - the character encoding of the output of the command. If null, system
   *    default will be used. This allows the caller to decide how to interpret the (stdout and stderr) 
   *    data that will be placed in the 'stdoutOutput' and 'stderrOutput' StringLists.
   * @param logResult - not used
   * @return the exit status of the command
   * @throws IOException
   */
  public int run(StringList stdoutOutput, StringList stderrOutput, String charSetName, boolean logResult)
    throws IOException, InterruptedException
  {
    return runImpl(stdoutOutput, stderrOutput, charSetName, logResult);
  }



  /**
   * Executes the command with the system default character encoding, and returns its exit status.
   * 
   * @return the exit status of the command
   * @throws IOException
   */
  public int run(StringList stdoutOutput, StringList stderrOutput)
    throws IOException, InterruptedException
  {
    return runImpl(stdoutOutput, stderrOutput, null, false);
  }  
  
  
  /**
   * Executes the command, and returns its exit status.
   * This is a simpler version if you don't care to get the stdout and stderr of the command
   * 
   * @return the exit status of the command
   * @throws IOException
   */
  public int run()
    throws IOException, InterruptedException
  {
    // Output is collected into fresh lists and then dropped.
    return runImpl(new StringList(), new StringList(), null, false);
  }
  
  /**
   * Executes the command, and returns its exit status.
   * This is a simpler version if you don't care to get the stdout and stderr of the command
   * 
   * @param logger - the logger to use for any issues in running the command
   * @return the exit status of the command
   * @throws IOException
   */
  public int run(Logger logger)
    throws IOException, InterruptedException
  {
    // Replaces the logger for this run and for every later run on this object.
    setLogger(logger);
    return runImpl(new StringList(), new StringList(), null, false);
  }

  /**
   * Implementation of the 'run' method
   * 
   * @param stdoutOutput - optional list in which the standard output of the command should
   *    be stored.  If null, output data will be discarded.
   * @param stderrOutput - optional list in which the standard error output of the command
   *    should be stored.  If null, error output will be discarded.
   * @param charSetName - the character encoding of the output of the command. If null, system
   *    default will be used. This allows the caller to decide how to interpret the (stdout and stderr) 
   *    data that will be placed in the 'stdoutOutput' and 'stderrOutput' StringLists.
   * @param logResult - not used
   * @return the exit status of the command
   * @throws IOException
   */
  private int runImpl(StringList stdoutOutput, StringList stderrOutput, String charSetName, boolean logResult)
    throws IOException, InterruptedException
  {
    try
    {
      this.logger.fine("Running command: " + this); //$NON-NLS-1$
      
      Process proc;
      
      // A null charset becomes the JVM file.encoding, so each consumer always gets a name. "auto"
      // passes through unchanged.
      if (null == charSetName)
      {
        // Fall back to the JVM file encoding
        charSetName = System.getProperty("file.encoding"); //$NON-NLS-1$ 
      }
    
      // A String goes to Runtime.exec(String), which splits it on whitespace. An array passes each
      // element as one argument.
      Object finalCmd = formatCommandForShell();
      if (finalCmd instanceof String)
      {
        this.logger.fine("Formatted command: " + finalCmd); //$NON-NLS-1$
        proc = Runtime.getRuntime().exec((String) finalCmd, envp, dir);
      }
      else
      {
        this.logger.fine("Formatted command array: " + new StringList((String[]) finalCmd)); //$NON-NLS-1$
        proc = Runtime.getRuntime().exec((String[]) finalCmd, this.envp, this.dir);
      }
      proc.getOutputStream().close();
      
      // Caller lists are cleared, so they hold only this run's output. Null lists are replaced by
      // throwaway ones, so the consumers always have a target.
      if (stdoutOutput == null)
      {
        stdoutOutput = new StringList();
      }
      else
      {
        stdoutOutput.clear();
      }
      if (stderrOutput == null)
      {
        stderrOutput = new StringList();
      }
      else
      {
        stderrOutput.clear();
      }
      
    
      // Both streams are drained at the same time on their own threads. If either were left
      // unread, the child could block on a full pipe and waitFor would never return.
      StreamConsumer stdoutConsumer =
          new StreamConsumer(
            "Standard Out Consumer Thread", //$NON-NLS-1$
            proc.getInputStream(), stdoutOutput, charSetName);
      StreamConsumer stderrConsumer =
        new StreamConsumer(
          "Standard Error Consumer Thread", //$NON-NLS-1$
          proc.getErrorStream(), stderrOutput, charSetName);
      stdoutConsumer.start();
      stderrConsumer.start();
    
      // Joining after waitFor ensures all output is in the lists before it is logged or returned.
      int retVal = proc.waitFor();
      stdoutConsumer.join();
      stderrConsumer.join();
      
      if (retVal != 0)
      {
        logger.finer("  Running of command returns with non-zero value: "  //$NON-NLS-1$
          + retVal +
          ", command=[" + this + "], stdout=" + stdoutOutput + ", stderr=" + stderrOutput); //$NON-NLS-1$ //$NON-NLS-2$
      }
      else
      {
        logger.finer("  Return=" + retVal +  //$NON-NLS-1$
          ", stdout=" + stdoutOutput + ", stderr=" + stderrOutput); //$NON-NLS-1$ //$NON-NLS-2$
      }
      return retVal;
    }
    catch (IOException ioe)
    {
      // Logged and rethrown; the caller still sees the exception.
      logger.log(Level.WARNING, "Exception running command: " + this, ioe); //$NON-NLS-1$
      throw ioe;
    }
    catch (InterruptedException ie)
    {
      logger.log(Level.WARNING, "Exception running command: " + this, ie); //$NON-NLS-1$
      throw ie;
    } 
  }


  /**
   * @see java.lang.Object#toString()
   */
  public String toString()
  {
    // Includes envp and dir, so log lines show the full run context.
    StringBuffer returnBuffer = new StringBuffer(256);
    if (this.command instanceof String)
    {
      returnBuffer.append(this.command);
    }
    else if (this.command != null)
    {
      String[] cmdarray = (String[]) this.command;
      for (int i=0; i<cmdarray.length; i++)
      {
        returnBuffer.append(cmdarray[i]);
        returnBuffer.append(' ');
      }
    }
    
    if (this.envp != null)
    {
      returnBuffer.append(" envp={");  //$NON-NLS-1$
      for (int i=0; i<this.envp.length; i++)
      {
        returnBuffer.append(" ");  //$NON-NLS-1$
        returnBuffer.append(this.envp[i]);
        returnBuffer.append(", ");  //$NON-NLS-1$
      }
      returnBuffer.append("}");  //$NON-NLS-1$
    }
    if (this.dir != null)
    {
      returnBuffer.append(" dir=");  //$NON-NLS-1$
      returnBuffer.append(this.dir.getPath());
    }
    return returnBuffer.toString();
  }    
 

  /**
   * A worker thread that reads in a stream and dumps it to a string list
   */
  private static class StreamConsumer extends Thread
  {
    public static final String COPYRIGHT =
      "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 Copyright IBM Corp. 2009, 2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

    InputStream in;
    StringList out;
    String charsetName;
    String threadName;

    /**
     * @param threadName the name given to the thread when it is started
     * @param in inputstream
     * @param out the output String array to write the data to
     * @param charsetName the character encoding of the output of the command. If null, system
     *    default will be used. This allows the caller to decide how to interpret the data that
     *    will be placed in the 'out' StringList
     */
    StreamConsumer(String threadName, InputStream in, StringList out, String charsetName)
    {
      this.in = in;
      this.out = out;
      this.charsetName = charsetName;
      this.threadName = threadName;
    }


    /**
     * @see java.lang.Thread#start()
     */
    public synchronized void start()
    {
      super.start();
      this.setName(threadName);
    }



    /**
     * Processes the input stream
     */
    public void run()
    {
      // "auto" is matched case-insensitively. It switches to byte-level conversion through the
      // platform text converter.
      if (this.charsetName != null && this.charsetName.equalsIgnoreCase(AUTO_DETECT_CHARSET))
      {
        readAndConvertStream();
        return;
      }
                
      BufferedReader br = null;
      try
      {
        InputStreamReader isr;
        if (this.charsetName == null)
        {  
          isr = new InputStreamReader(this.in);
        }
        else
        {
          isr = new InputStreamReader(this.in, this.charsetName);
        }
        br = new BufferedReader(isr);

        String line = null;
        // readLine strips line terminators, so each entry is one line without its separator.
        while( (line = br.readLine()) != null)
        {
          out.add(line);
        }      

      }
      catch (IOException e)
      {
        // Read errors are printed and swallowed. Lines already read stay in out, and run still
        // returns the exit status.
        e.printStackTrace();
      }
      finally
      {
        if (br != null)
        {
          try
          {
            // Closing the reader also closes in. The second close covers the case where building
            // the reader failed, such as an unsupported charset name.
            br.close();
          }
          catch (IOException e)
          {
          }
        }
        if (this.in != null)
        {
          try
          {
            this.in.close();
          }
          catch (IOException e)
          {
          }
        }
      }
    } 

    
    private void readAndConvertStream()
    {
      try
      {
        int result = 0;
        byte[] inputData = new byte[8192];
        StringBuffer allText = new StringBuffer();
        ByteArrayOutputStream allBytes = new ByteArrayOutputStream();

        TextConverter textConv = Platform.current().fileSystem().textConverter();
        
        // read returns -1 at end of stream. The chunks of up to 8192 bytes are collected and
        // converted together.
        while ((result = in.read(inputData)) >= 0)
        {
          allBytes.write(inputData, 0, result);
        }
        String str = textConv.convert(allBytes.toByteArray(), allBytes.size());
        allText.append(str);
        
        // String.split treats the separator as a regular expression and drops trailing empty
        // strings. Empty output still adds one empty entry.
        this.out.addAll(allText.toString().split(Utils.lineSep));
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      finally
      {
        if (this.in != null)
        {
          try
          {
            this.in.close();
          }
          catch (IOException e)
          {
          }
        }
      }
    }
    

  }
}
