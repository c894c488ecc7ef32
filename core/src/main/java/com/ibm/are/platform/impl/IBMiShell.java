package com.ibm.are.platform.impl;

import com.ibm.are.common.CommandRunner;
import com.ibm.are.common.Utils;
import com.ibm.are.core.RequirementResult;
import com.ibm.are.platform.Shell;
import com.ibm.ibmi.are.platform.HostServerRequirement;
import com.ibm.ibmi.are.platform.IBMiCommandRunner;

import java.io.File;
import java.util.Map;

/**
 * IBM i shell interface.
 */
public class IBMiShell implements Shell {
    /**
     * Copyright declaration string.
     */
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 Copyright IBM Corp. 2009, 2011. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
    
    /**
     * The name of the qshell shell on IBM i 
     */
    public static final String QSHELL_SHELL = "qshell";
    
    /**
     * The name of the 'cl' shell on IBM i 
     */
    public static final String CL_SHELL = "cl";
    
    /**
     * Constructor
     */
    IBMiShell() {}
    
    /**
     * {@inheritDoc}
     */
    public RequirementResult checkRequirements(Map checkInfo) {
        return new HostServerRequirement("COMMAND", Utils.classNameOnly(getClass()) + " platform object").check(checkInfo);
    }
    
    /**
     * {@inheritDoc}
     */
    public File getCLIPath() {
        // The same fixed path is returned whatever shell name is later passed to newCommandRunner.
        return new File("/usr/bin/sh");
    }
    
    /**
     * {@inheritDoc}
     */
    public CommandRunner newCommandRunner(String shellName) {
        // The shell name is passed on unchanged. QSHELL_SHELL and CL_SHELL are the names this
        // class defines for it.
        return new IBMiCommandRunner(shellName);
    }
}
