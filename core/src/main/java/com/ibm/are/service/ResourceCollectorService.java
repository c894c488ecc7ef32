/*
 * Keeps one in-memory zip archive that other code can add entries to, and writes it to a file when
 * the service stops. startImpl creates the archive only when a first start argument names the
 * target file, then points each stream name the environment's stream mapper reports at one
 * ZipWriter over the archive's stream. stopImpl adds the global log if it is held in memory, then
 * writes the finished archive bytes to that file. Both run under the instance lock, so a stop
 * cannot interleave with a start.
 */
package com.ibm.are.service;

import com.ibm.are.common.Version;
import com.ibm.are.common.VirtualLogger;
import com.ibm.are.common.VirtualZipFile;
import com.ibm.are.core.AreCore;
import com.ibm.are.core.ElementManager;
import com.ibm.are.core.StreamMapper;
import com.ibm.are.platform.Platform;
import com.ibm.are.report.ZipWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/************************************************************************
 * Name:         ResourceCollectorService.java
 * Description:  Provides access to a single, global zip file
 ************************************************************************
 */
public final class ResourceCollectorService extends BaseSingletonService implements AutoStartSingletonService
{
    public static final String COPYRIGHT = "Licensed Materials - Property of Example Company, 5770-SS1 " +
    "Copyright Example Company 2011, 2011. All rights reserved. US Government Users Restricted " +
    "Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with " +
    "Example Company.";
    
    /**
     * Target file on disk; when null, stopImpl writes nothing.
     */
    private File zipFileName;
    private VirtualZipFile zipFile;

    protected void startImpl(List startArgs)
    {
        synchronized(this)
        {
            if ( startArgs.size() > 0 )
            {
                // The substring drops the first 18 characters, the length of the prefix; for
                // "are.zip.file.name=out.zip" this leaves "out.zip".
                zipFile = new VirtualZipFile();
                // The first argument has the form "are.zip.file.name=<path>"
                zipFileName = new File(((String)startArgs.get(0)).substring("are.zip.file.name=".length()));
                
                // A single ZipWriter is shared by all mapped streams, so they all write into the
                // same archive stream.
                ZipWriter zipWriter = new ZipWriter(zipFile.getZipStream());

                StreamMapper mapper = AreCore.get().environment().streams();

                Iterator myIter = mapper.names();
                while ( myIter.hasNext() )
                { 
                    String oneStream = (String) myIter.next();
                    mapper.map(oneStream, zipWriter);
                }
            }
            else
            {
                // With no arguments both fields are reset, so a restart without arguments drops
                // any earlier archive and getZipFile returns null.
                zipFileName = null;
                zipFile = null;                
            }
        }
    }// end startImpl

    protected void stopImpl(List stopArgs)
    {
        synchronized(this)
        {
            try
            {
                if ( zipFileName != null )
                {
                    ElementManager elementMgr = AreCore.get().elementManager();
                    Service loggingService = elementMgr.findService(LoggingService.class.getName());
                    // The logging service may not be registered; the logger is then null and the
                    // log entry is skipped.
                    Logger globalLogger = (null == loggingService ? null : ((LoggingService) loggingService).getGlobalLogger());
                    // The log goes into the archive only when the global logger is a
                    // VirtualLogger. The entry path uses a forward slash on every
                    // platform.
                    if (globalLogger != null && globalLogger instanceof VirtualLogger )
                    {
                        byte [] contents = ((VirtualLogger)globalLogger).getContentsAsByteArray();
                        zipFile.addEntry("logs/are.log.0", contents);
                    }
                    
                    // Opening the stream replaces any existing file; the finally block closes it
                    // even when the authority call or the write throws.
                    FileOutputStream fileOutStream = new FileOutputStream(zipFileName);
                    try
                    {
                    Platform.current().fileSystem().setFileAuthority(zipFileName, "!@#$%^&*()__ANYUSER__!@#$%^&*()", "NONE");

                    // finish() supplies the complete archive bytes, which are written in one call.
                    fileOutStream.write(zipFile.finish());
                    }
                    finally
                    {
                        fileOutStream.close();
                    }
                    
                    Platform.current().fileSystem().setFileAuthority(zipFileName, "!@#$%^&*()__ANYUSER__!@#$%^&*()", "NONE");
                }
            }
            catch (Exception e)
            {
                // No Exception escapes stopImpl; it is printed to standard error instead.
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Returns null before the service starts or after a start with no arguments.
     */
    public VirtualZipFile getZipFile()
    {
        return zipFile;
    }

   public String getCommonName()
    {
        return "Resource Collector Service";
    }
    
    public String getDescription()
    {
        return "Provides access to a single, global zip file that can be utilized by any plugin that wants " +
               "to leverage the ARE collector mode to collect files.";
    }

    public Version getVersion()
    {
        return new Version(1, 0, 0);
    }
}// end ResourceCollectorService
