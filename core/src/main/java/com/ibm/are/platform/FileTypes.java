package com.ibm.are.platform;

import com.ibm.are.common.GenericAreException;
import com.ibm.are.core.AreCore;
import com.ibm.are.core.ElementManager;
import com.ibm.are.core.RequirementResult;
import com.ibm.are.service.LoggingService;
import com.ibm.are.service.Service;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.logging.Level;

/**
 * Identifies a limited number of common types of files and provides
 * methods to identify and test them.  Identification of a file on disk is
 * delegated to the FileSystem of the current Platform.
 */
public class FileTypes implements FileTypeIdentifier, Comparable
{
    public final static String COPYRIGHT = "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 Copyright IBM Corp. 2008, 2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    /**
     * Directory object
     */
    public final static FileTypes DIRECTORY = new FileTypes("DIR");

    /**
     * Reference to a plain file.
     */
    public final static FileTypes FILE = new FileTypes("FILE");


    /**
     * Reference to a symbolic link.
     */
    public final static FileTypes SYMLINK = new FileTypes("SYMLNK");


    /**
     * This is reserved for files we can't determine for some reason...
     */
    public final static FileTypes UNKNOWN = new FileTypes("UNKNOWN");


    /**
     * A set of the FileTypes objects in this implementation, sorted by name.
     */
    protected static FileTypes fileTypeSet[];


    /**
     * Create the set of allowed FileTypes in the implementation.
     *
     */
    static
    {
        ArrayList tempList = new ArrayList (8);
        // The four constants are declared above this block, so their initializers have already run
        // and the list never holds nulls. Moving this block above them would break that.
        tempList.add(FileTypes.DIRECTORY);
        tempList.add(FileTypes.FILE);
        tempList.add(FileTypes.SYMLINK);
        tempList.add(FileTypes.UNKNOWN);

        // Place the static instances in the fileTypeSet.

        fileTypeSet = (FileTypes [])tempList.toArray(new FileTypes[tempList.size()]);
        // fromString relies on this sort for binarySearch. Sorting by name gives DIR, FILE,
        // SYMLNK, UNKNOWN at indexes 0 to 3.
        Arrays.sort(fileTypeSet);

    }


    /**
     * The name used to reference the object.
     */
    private String shortName;



    /**
     * Creates a FileTypes object.
     *
     * @param name The name of the file type.
     */
    public FileTypes(String name)
    {
        // The name must not be null, because equals, hashCode and compareTo all dereference it.
        shortName = name;

    }  // end of FileTypes()


    /** Get the name of the fileType.
     * @return The name of the fileType.
     */
    public String getName()
    {
        return shortName;
    }

    /** Determines if the file is a directory
     * @return true if the file is a directory.
     * false otherwise.
     */
    public boolean isDirectory()
    {
        // Equality is by name, so any instance named "DIR" counts here, not only the DIRECTORY
        // constant.
        return equals(FileTypes.DIRECTORY);
    }  // end of isDirectory()

    /** Determines if the file is a plain file.
     * @return true if the file is a plain file.
     * false otherwise.
     */
    public boolean isFile()
    {
        return equals(FileTypes.FILE);
    }  // end of isFile()


    /** Determines if the file is a symbolic link.
     * @return true if the file is a symbolic link.
     * false otherwise.
     */
    public boolean isSymbolicLink()
    {
        return equals(FileTypes.SYMLINK);

    }


    /** Determines if the file type is unknown.
     * @return true if the file type is unknown.
     * false otherwise.
     */
    public boolean isUnknown()
    {
        return equals(FileTypes.UNKNOWN);
    }


    /**
     * This method determines whether the necessary system requirements
     * to support FileSystem dependent tasks have been satisfied.
     * <p>
     * @param checkInfo a key-value map for passing requests
     * to the FileSystem class implementation.
     * @return a RequirementResult object which indicates whether requirements
     * were met or not.
     */
    public RequirementResult checkRequirements(Map checkInfo)
    {
        // The check is delegated to the current platform's FileSystem, not to a FileTypeIdentifier
        // of its own.
        return Platform.current().fileSystem().checkRequirements(checkInfo);
    }



    /**
     * Returns the FileTypes object from fileTypeSet whose name matches the string.
     *
     * @param theFile The name of the file type.
     *
     * @return The matching FileTypes object, or UNKNOWN if the parameter is null.
     */
    public FileTypes fromString(String theFile)
    {
        if(null == theFile)
        {
            return FileTypes.UNKNOWN;
        }

        // binarySearch hands the String key to each element's compareTo, which accepts Strings.
        // For example, "FILE" gives index 1, and "file" is not found because the comparison is
        // case-sensitive.
        int idx = Arrays.binarySearch(fileTypeSet, theFile);

        if(idx < 0)
        {
            throw new GenericAreException("Unable to map file type for string: " + theFile);
        }

        return fileTypeSet[idx];
    }


    /** Returns the name of this file type.
     * @return The embedded String
     */
    public String toString()
    {
        return shortName;
    }


    /**
     * Compares this object to another FileTypes object or to a String.
     *
     * @param obj Comparison object that is matched against
     * this object
     *
     * @return true if the element has the same String value; false otherwise.
     *
     */
    public boolean equals(Object obj)
    {
        if(obj instanceof FileTypes)
        {
            return this.shortName.equals(((FileTypes)obj).shortName);
        }
        else if(obj instanceof String)
        {
            return this.shortName.equals((String)obj) == true ? true : false;
        }
        else
        {
            return false;
        }
    }


    /**
     * We're implementing an object for which there is an "equals" method so
     * there needs to be an associated hashCode method.
     *
     * @return the hashCode() for the shortName of this object
     */
    public int hashCode()
    {
        // This matches equals, since equal names give equal hash codes. The value is the same as
        // the name String's own hash code.
        return this.shortName.hashCode();
    }


    /** Allows elements of this type to be compared with FileTypes objects or Strings.
     */
    public int compareTo(Object obj)
    {
        // Compare by name, so that a String can be used as a search key.
        if(obj instanceof FileTypes)
        {
            return this.shortName.compareTo(((FileTypes)obj).shortName);
        }
        else if(obj instanceof String)
        {
            return this.shortName.compareTo((String)obj);
        }
        else
        {
            // Any other type, including null, fails instanceof and reaches this throw, so the
            // error is a GenericAreException rather than a ClassCastException.
            throw new GenericAreException("Cannot compare these two objects");
        }
    }



    /**
     * Returns the file type of the given file.
     * @param theFile The file to check.
     *
     * @return The type of the file, or UNKNOWN if it cannot be determined.
     */
    public FileTypes fromPath(File theFile)
    {
        // Any exception that occurs should be logged, and assigned type
        // UNKNOWN.

        try
        {
            // The link test comes first, so a link is classed as SYMLINK whatever the directory
            // and file tests would say about it.
            if(Platform.current().fileSystem().isSymbolicLink(theFile))
            {
                return FileTypes.SYMLINK;
            }
            else if(Platform.current().fileSystem().isDirectory(theFile))
            {
                return FileTypes.DIRECTORY;
            }
            else if(Platform.current().fileSystem().isFile(theFile))
            {
                return FileTypes.FILE;
            }
            else
            {
                return FileTypes.UNKNOWN;
            }
        }
        catch(Exception e)
        {
            // Failures are logged at WARNING and mapped to UNKNOWN, so fromPath never throws.
            logException(e);
            return FileTypes.UNKNOWN;
        }
    }


    /**
     * Log the throwable.
     * @param th is the throwable to log.
    */
    private static void logException(Throwable th)
    {
        // Any failure while finding the logger is swallowed, so logging cannot itself throw out of
        // fromPath.
        try
        {
            AreCore areRuntime = AreCore.get();
            ElementManager elementMgr = areRuntime.elementManager();
            Service loggingService = elementMgr.findService(LoggingService.class.getName());
            // Without a logging service, the exception is dropped without any output.
            if(loggingService != null)
            {
                java.util.logging.Logger logger = ((LoggingService)loggingService).getGlobalLogger();
                logger.log(Level.WARNING, th.getMessage(), th);
            }
        }
        catch(Exception ex)
        {
        }
    }


}
