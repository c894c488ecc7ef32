package com.ibm.are.platform;

import com.ibm.are.core.Requirement;
import com.ibm.are.core.RequirementResult;

import java.util.Map;

/**
 * This class describes some system requirement
 * that must be satisfied for the Platform to be in a well-defined state.
 * <p>
 * A call to check() is delegated to the
 * Platform.current() object.
 */
public class PlatformRequirement implements Requirement
{
    public final static String COPYRIGHT = "Licensed Materials - Property of IBM, 5770-SS1 Copyright IBM Corp. 2011, 2011. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";


    /**
     * The type code picks which part of the platform performs the check. The constructor is
     * package-private, so outside this package only the three constants below exist.
     */
    private final static int TYPE_SHELL = 1;


    private final static int TYPE_FILE_SYSTEM = 2;


    private final static int TYPE_FILE_TYPES = 3;


    /**
     * Requirement for a Shell within the Platform.
     */
    public final static PlatformRequirement SHELL = new PlatformRequirement(
            TYPE_SHELL);


    /**
     * Requirement for a FileSystem within the Platform.
     */
    public final static PlatformRequirement FILE_SYSTEM = new PlatformRequirement(
            TYPE_FILE_SYSTEM);


    /**
     * Requirement for a FileTypes within the Platform.
     */
    public final static PlatformRequirement FILE_TYPES = new PlatformRequirement(
            TYPE_FILE_TYPES);


    private int type;


    /**
     * Requirement object.
     * <p>
     * @param type is the internal constant for the requirement operation to
     * call for checking requirements.
     */
    PlatformRequirement(int type)
    {
        this.type = type;
    }


    /**
     * Check the requirement.
     * <p>
     * @param checkInfo
     * @return a RequirementResult object
     */
    public RequirementResult check(Map checkInfo)
    {
        switch(type)
        {
            case TYPE_SHELL:
                // Each check calls Platform.current(), so the first check also triggers platform
                // detection.
                return Platform.current().shell().checkRequirements(checkInfo);
            case TYPE_FILE_SYSTEM:
                return Platform.current().fileSystem().checkRequirements(
                        checkInfo);
            case TYPE_FILE_TYPES:
                return Platform.current().fileSystem().fileTypeIdentifier()
                        .checkRequirements(checkInfo);
            // Unreachable through the three constants. Any other code reports the requirement as
            // not met instead of throwing.
            default:
                return new RequirementResult(false);
        }
    }

}
