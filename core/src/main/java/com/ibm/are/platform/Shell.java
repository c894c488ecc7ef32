package com.ibm.are.platform;

import com.ibm.are.common.CommandRunner;
import com.ibm.are.core.RequirementResult;

import java.io.File;
import java.util.Map;

/**
 * This Shell interface is provided as a handle for obtaining
 * shells that are specific to the platform being dealt with.
 * Characteristics will likely differ across platforms, and
 * dependent code needs to know how to use it.
 */
public interface Shell
{
    /**
     * Interface fields are implicitly public, static and final. PlatformRequirement.SHELL
     * delegates its check to checkRequirements here. Each command string gets its own
     * platform-specific CommandRunner.
     */
    final static String COPYRIGHT = "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 Copyright IBM Corp. 2009, 2010. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";


    /**
     * This method determines whether the necessary system requirements
     * to support shell dependent tasks have been satisfied.
     * <p>
     * @param checkInfo is a key-value map for passing requests
     * to the Shell class implementation.
     *
     * @return a RequirementResult object which indicates whether requirements
     * were met or not.
     */
    RequirementResult checkRequirements(Map checkInfo);


    /**
     * This method returns a File that corresponds to the CLI (command line interpreter)
     * of this platform.
     *
     * @return The path of the command line interpreter.
     */
    File getCLIPath();


    /**
     * This method returns a CommandRunner object that can be used to
     * execute a passed in string. The CommandRunner object returned is
     * platform specific.
     *
     * @param aStringCommand The string to be executed.
     *
     * @return the CommandRunner object which will execute the command.
     */
    CommandRunner newCommandRunner(String aStringCommand);

}
