/*
 * A plug-in check that reads the HTTP admin server's custom configuration file in UserData and
 * warns if it holds any line that is neither blank nor a # comment. runImpl reports the step,
 * scans the lines in order, stops at the first directive, and reports OK only when none is found.
 * Both of those outcomes return a successful ResultInfo. An exception while reading is logged at
 * SEVERE, reported as a warning, and returns a failed result.
 */
package com.ibm.ibmi.lwi.template.plugin;

import com.ibm.are.common.Utils;
import com.ibm.are.common.Version;
import com.ibm.are.plugin.BasePlugin;
import com.ibm.are.plugin.ResultInfo;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

/**
 * Checks whether the admin-cust.conf custom configuration file for the built-in
 * HTTP Administration Server contains any directives.
 */
public class HttpCustomConfigFileChecker extends BasePlugin
{
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5770-SS1 " //$NON-NLS-1$
                                                        + "Copyright IBM Corp. 2011, 2011. "//$NON-NLS-1$
                                                        + "All rights reserved. "//$NON-NLS-1$
                                                        + "US Government Users Restricted Rights - " //$NON-NLS-1$
                                                        + "Use, duplication or disclosure restricted " //$NON-NLS-1$ 
                                                        + "by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

    public HttpCustomConfigFileChecker()
    {
        super();
    }

    public String getCommonName()
    {
        return "HTTP Admin Server Custom Configuration File Checker"; //$NON-NLS-1$
    }

    public String getDescription()
    {
        return "Checks the admin-cust.conf file in UserData to see if there are any directives in the file."; //$NON-NLS-1$
    }

    
    protected ResultInfo runImpl()
    {
        final File theFile = new File("/QIBM/UserData/HTTPA/Admin/conf/admin-cust.conf"); //$NON-NLS-1$
        try
        {
            reportStep( "Checking for directives in HTTP Admin custom configuration file " //$NON-NLS-1$
                                + theFile.getAbsolutePath() );
            List contents = Utils.readFile(theFile.getAbsolutePath(), "ISO-8859-1"); //$NON-NLS-1$
            Iterator myIter = contents.listIterator();
            // Stays true unless a directive is seen; the loop breaks at the first one, so at most
            // one warning is issued however many directives the file has.
            boolean empty = true;
            while(myIter.hasNext())
            {
                String oneLine = (String) myIter.next();
                // Null entries and lines that are blank after trimming are skipped, so a file of
                // only spaces and empty lines counts as empty.
                if(oneLine == null) continue;
                oneLine = oneLine.trim();
                if(oneLine.length() == 0) continue;
                // The test looks at the first character after trimming: "  # Listen 80" is skipped
                // as a comment, but "Listen 80 # note" counts as a directive.
                if('#' == oneLine.charAt(0)) continue;
                reportWarning("Configuration file contains at least one directive"); //$NON-NLS-1$
                empty = false;
                break;
            }
            if(empty)
            {
                reportStepDetail("OK: Configuration file is empty"); //$NON-NLS-1$
            }
        }
        catch(Exception e)
        {
            log.log(Level.SEVERE, e.getMessage(), e);
            reportWarning("Error while checking HTTP configuration file " //$NON-NLS-1$
                                + theFile.getAbsolutePath());
            // This is the only path that returns false; a file that does contain directives still
            // returns true, with only a warning.
            return new ResultInfo(false);
        }
        return new ResultInfo(true);
    }

    /**
     * @return The initial version of this plug-in
     */
    protected Version initPluginVersion()
    {
        return new Version(1,0,0);
    }
}
