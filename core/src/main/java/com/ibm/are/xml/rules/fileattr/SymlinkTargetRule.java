/*
 * Checks that a file is a symbolic link pointing at an expected target path. A rule is built
 * either from a Map, which supplies "name" and "symlinkTarget" entries, or from an XML node with
 * the file and target given directly. run asks the current Platform's file system for the link's
 * target and passes both paths through the same trailing-slash helper. It then compares them with
 * or without case, depending on that file system, and returns true only when they match.
 */
package com.ibm.are.xml.rules.fileattr;

import com.ibm.are.common.Utils;
import com.ibm.are.platform.Platform;
import com.ibm.are.plugin.Plugin;
import com.ibm.are.xml.rules.NullNodeInfo;
import com.ibm.are.xml.rules.XmlNodeInfo;

import java.io.File;
import java.util.Map;
import java.util.logging.Level;

public class SymlinkTargetRule extends FileAttributeRule
{
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5770-SS1 Copyright IBM Corp. 2009, 2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    /**
     * Path to the expected target of the symlink.
     */
    protected String expectedSymlinkTarget;


    /**
     * Constructor for Java API usage
     */
    public SymlinkTargetRule(Map ruleInfo) {
        // Both entries are fetched through getRequiredItem, and the Map is wrapped in a
        // NullNodeInfo in place of an XML node.
        this(new NullNodeInfo(ruleInfo),
             (String)getRequiredItem(ruleInfo, "name"),
             (String)getRequiredItem(ruleInfo, "symlinkTarget"));
        // This is set after the delegating constructor runs, so that run reports a missing file as
        // a failure instead of only logging it.
        calledFromMapApi = true;
    }


    public SymlinkTargetRule(XmlNodeInfo nodeInfo, String theFile, String expectedSymlinkTarget) {
        super(nodeInfo, theFile);
        this.expectedSymlinkTarget = expectedSymlinkTarget;
    }
    
    
    
    public String getSymlinkTarget() {
        return expectedSymlinkTarget;
    }

    public void setSymlinkTarget(String expectedSymlinkTarget) {
        this.expectedSymlinkTarget = expectedSymlinkTarget;
    }


    public boolean run(Plugin plugin)
    {
        try
        {
            // File.exists follows links, so a dangling link also takes this path. XML-built rules
            // only log at FINER and return false here, while Map-built rules also report the
            // missing file.
            if ( false == theFile.exists() )
            {
                if ( calledFromMapApi )
                    report(plugin, "File does not exist: " + theFile);
                
                plugin.getLogger().finer("Skipped rule " + Utils.classNameOnly(getClass())
                                         + " because file (" + theFile + ") does not exist");
                return false;
            }


            File actualTarget = Platform.current().fileSystem().getSymbolicLinkTarget(theFile);
            // A null answer covers both a path that is not a link and a link whose target is
            // absent, so both cases get this one report.
            if (actualTarget == null)
            {
                report(plugin, "Failed to retrieve symbolic link target for file " + theFile).
                                  details("Either it is not a symbolic link, or the target does not exist.");
                return false;
            }


            boolean checkResult;
            
            // Case sensitivity is decided from the expected path, not from the link itself.
            boolean caseSensitive = Platform.current().fileSystem().isFileSystemCaseSensitive(expectedSymlinkTarget);
            
            String actualPath   = Utils.ensureDoesNotEndWithSlash(actualTarget.getPath());
            String expectedPath = Utils.ensureDoesNotEndWithSlash(expectedSymlinkTarget);

            // For example, on a case-insensitive file system an actual "/OPT/App" matches an
            // expected "/opt/app" through equalsIgnoreCase; on a case-sensitive one it fails.
            if ( caseSensitive )
                checkResult = expectedPath.equals(actualPath);
            else
                checkResult = expectedPath.equalsIgnoreCase(actualPath);  // file system ignores case
            
            if ( true == checkResult )
            {
                plugin.getReporter().reportSubStep("OK: symbolic link target is " + expectedSymlinkTarget);
                return true;
            }
            else
            {
                report(plugin, "Symbolic link " + theFile.getAbsolutePath() +
                               " does not link to the expected target.").
                          details("Expected: " + expectedPath + " - Actual: " + actualPath);


                return false;
            }
        }
        catch (Exception e)
        {
            plugin.getLogger().log(Level.WARNING, e.getMessage(), e);
            plugin.getReporter().reportError("Error retrieving information on file " + (theFile.getAbsolutePath()) );
            return false;
        }
    }
}
