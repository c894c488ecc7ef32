package com.ibm.are.platform;

import com.ibm.are.core.RequirementResult;

import java.io.File;
import java.util.Map;

/**
 * Determines file types, either by checking the file system or from
 * the name of a file type.
 */
public interface FileTypeIdentifier
{
    final static String COPYRIGHT = "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 Copyright IBM Corp. 2009, 2010. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
    /**
     * This method determines whether the necessary system requirements
     * to support FileSystem dependent tasks have been satisfied.
     * <p>
     * @param checkInfo is a key-value map for passing requests
     * to the FileSystem class implementation.
     * @return a RequirementResult object which indicates whether requirements
     * were met or not.
     *
     * @see com.ibm.are.core.RequirementResult
     */
    public RequirementResult checkRequirements(Map checkInfo);


    /**
     * Returns the FileTypes object for a file.
     *
     * @param theFile A File object to determine a type for.
     * Call fromString instead if you only have the name of a file type.
     *
     * @return A FileTypes object representing the file's type, if known.
     *
     * @see com.ibm.are.platform.FileTypes
     */
    public FileTypes fromPath(File theFile);


    /**
     * Returns the FileTypes object given the name of a FileTypes object.
     *
     * @param theFile The name of the file type.  This string must match the name
     * of a member of the FileTypes fileTypeSet exactly.
     *
     * @return A FileTypes object representing the named type.
     *
     * @see com.ibm.are.platform.FileTypes
     */
    public FileTypes fromString(String theFile);



}
