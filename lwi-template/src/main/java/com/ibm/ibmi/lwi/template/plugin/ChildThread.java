/*
 * Runs the LWI plug-in status script under the LWI root as an operating-system command, builds its
 * PATH and JAVA_HOME from the detected OS release, and captures the exit code, stdout and stderr.
 * A caller constructs it with the parent plug-in, whose logger it uses, runs it on a thread, and
 * after run ends reads getReturnValue, getStdout and getStderr. The LWI root comes from the static
 * iasInfo on IasBundleStatusChecker, so that must be set first; if it is null, the resulting
 * exception is caught and the return value becomes -6.
 */
package com.ibm.ibmi.lwi.template.plugin;

import com.ibm.are.common.CommandRunner;
import com.ibm.are.common.StringList;
import com.ibm.are.common.Utils;
import com.ibm.are.platform.impl.IBMi;
import com.ibm.are.plugin.BasePlugin;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Level;

/**
 * Gets the bundle status by launching a command on the operating system;
 * intended to be run on a child thread.
 */
public class ChildThread implements Runnable
{
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5770-SS1 " //$NON-NLS-1$
                                                        + "Copyright IBM Corp. 2010, 2010. "//$NON-NLS-1$
                                                        + "All rights reserved. "//$NON-NLS-1$
                                                        + "US Government Users Restricted Rights - " //$NON-NLS-1$
                                                        + "Use, duplication or disclosure restricted " //$NON-NLS-1$ 
                                                        + "by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

    protected BasePlugin parent;
    /**
     * Stays -1 until run assigns it, then holds either the command's exit code or -6 if an
     * exception escaped.
     */
    protected int returnValue;
    
    /**
     * Filled by CommandRunner during run; the getters return these same list objects, so callers
     * see whatever run has added.
     */
    protected StringList cmdStdout;
    protected StringList cmdStderr;
	
    public ChildThread(BasePlugin parent)
    {
        this.parent = parent;
        this.returnValue = -1;
        
        cmdStdout = new StringList();
        cmdStderr = new StringList();
    }

    public int getReturnValue()
    {
        return returnValue;
    }

    public StringList getStdout()
    {
        return cmdStdout;
    }

    public StringList getStderr()
    {
        return cmdStderr;
    }

    public void run()
    {
        try
        {
            /** Set up the environment **/
            String path = "PATH=/usr/bin:.:/QOpenSys/usr/bin"; //$NON-NLS-1$
            String javaHome = null;
            
            // Before V6R1, JAVA_HOME depends on whether Java product option "8" is installed;
            // without it, the classic path is used and the admin2 instance's lwi/bin is also added
            // to PATH.
            if (IBMi.get().isPriorToV6R1())
            {
                if(true == IBMi.get().isProductInstalled(IBMi.get().getJavaProductId(), "8")) //$NON-NLS-1$
                {
                    javaHome = "JAVA_HOME=/QOpenSys/QIBM/ProdData/JavaVM/jdk50/32bit"; //$NON-NLS-1$
                }
                else
                {
                    javaHome = "JAVA_HOME=/QIBM/ProdData/Java400/jdk14"; //$NON-NLS-1$
                    // The directory is appended after the system directories, so a command of the
                    // same name found earlier in PATH takes precedence.
                    path = path + ":/QIBM/UserData/OS/OSGi/LWISysInst/admin2/lwi/bin"; //$NON-NLS-1$
                }
            }
            else if(IBMi.get().isV6R1())
            {
                // v6r1 always uses JVA32
                javaHome = "JAVA_HOME=/QOpenSys/QIBM/ProdData/JavaVM/jdk50/32bit"; //$NON-NLS-1$
            }
            else if(IBMi.get().isV7R1OrHigher())
            {
                // v7r1 always uses JVA32 (6.0)
                javaHome = "JAVA_HOME=/QOpenSys/QIBM/ProdData/JavaVM/jdk60/32bit"; //$NON-NLS-1$
            }
            else
            {
                // Assume v6r1
                // v6r1 always uses JVA32
                javaHome = "JAVA_HOME=/QOpenSys/QIBM/ProdData/JavaVM/jdk50/32bit"; //$NON-NLS-1$
            }
            
            final String stdioEnv = "QIBM_PASE_DESCRIPTOR_STDIO=T"; //$NON-NLS-1$
            final String[] envVars = { javaHome, path, stdioEnv };
            
            /** Run the command **/
            final String lwiBaseDir = Utils.ensureEndsWithSlash(IasBundleStatusChecker.iasInfo.getLwiRoot());
            // A trailing slash is ensured on the root before joining, so a root of /a/lwi or
            // /a/lwi/ both give /a/lwi/bin/lwiplugin.sh -status; output lines go into the two
            // lists passed here.
            returnValue = new CommandRunner(lwiBaseDir + "bin/lwiplugin.sh -status",  //$NON-NLS-1$
                                            envVars, 
                                            null).run(cmdStdout, cmdStderr, "auto"); //$NON-NLS-1$

            // The output is formatted only when FINER is enabled, so no buffers are built at
            // normal log levels.
            if(parent.getLogger().isLoggable(Level.FINER))
            {
                StringWriter strWriter = new StringWriter(2048);
                PrintWriter pw = new PrintWriter(strWriter);
                Utils.printContents(pw, cmdStdout.listIterator(), "stdout", "stdout");  //$NON-NLS-1$//$NON-NLS-2$
                parent.getLogger().finer("stdout for bundle status child thread" + Utils.lineSep  //$NON-NLS-1$
                                                  + strWriter.getBuffer().toString());

                // A fresh writer is used so the stderr text is not appended to the stdout text
                // that was already logged.
                strWriter = new StringWriter(2048);
                pw = new PrintWriter(strWriter);
                Utils.printContents(pw, cmdStderr.listIterator(), "stderr", "stderr");  //$NON-NLS-1$//$NON-NLS-2$
                parent.getLogger().finer("stderr for bundle status child thread" + Utils.lineSep  //$NON-NLS-1$
                                                  + strWriter.getBuffer().toString());
            }
        }
        catch(Exception e)
        {
            parent.getLogger().log(Level.WARNING, "Exception retrieving bundle status: " + e.getMessage(), e); //$NON-NLS-1$
            // This overwrites any exit code already stored, so an exception thrown while logging
            // after the command has finished also reports -6.
            returnValue = -6;
        }
    }
    
}
