package com.ibm.are.platform;

import com.ibm.are.core.RequirementResult;

import java.io.File;
import java.io.Reader;
import java.io.Writer;
import java.util.Map;

/**
 * This FileSystem interface is provided as a handle for obtaining
 * file system handlers that are specific to the platform being dealt with.
 */
public interface FileSystem
{
    /**
     * Interface fields are implicitly public, static and final, so every implementation sees these
     * constants without qualification. FILE_OWNER and ANY_USER are passed as theRequester to
     * setFileAuthority in place of a real user name, selecting the file's owner or all users. The
     * AUTH_ strings are the authority arguments for setFileAuthority and createNewFile. Combined
     * forms list their letters in R, W, X order, so "RW" is valid and "WR" is not among them.
     * AUTH_NONE means no authority at all. isFile and isDirectory return false when the answer
     * cannot be determined, so false from both does not prove the file is absent;
     * FileTypes.fromPath reports that case as UNKNOWN. getSymbolicLinkTarget is undefined for
     * anything but a link, so callers test isSymbolicLink first.
     */
    final static String COPYRIGHT = "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 Copyright IBM Corp. 2009, 2010. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    /**
     * The corresponding owner of the file.  To be used when evaluating authority.
     */
    final static String FILE_OWNER = "!@#$%^&*()__OWNER__!@#$%^&*()";

    /**
     * User qualifier specifying that any user has permission to do something.
     */
    final static String ANY_USER = "!@#$%^&*()__ANYUSER__!@#$%^&*()";

    /**
      * Authority test meaning read.
      */
     final static String AUTH_READ = "R";

     /**
      * Authority test meaning write.
      */
     final static String AUTH_WRITE = "W";

     /**
      * Authority test meaning execute.
      */
     final static String AUTH_EXECUTE = "X";

     /**
      * Authority test meaning read and execute.
      */
     final static String AUTH_READ_EXECUTE = "RX";

     /**
      * Authority test meaning read and write.
      */
     final static String AUTH_READ_WRITE = "RW";

     /**
      * Authority test meaning write and execute.
      */
     final static String AUTH_WRITE_EXECUTE = "WX";

     /**
      * Authority test meaning read, write, and execute.
      */
     final static String AUTH_READ_WRITE_EXECUTE = "RWX";

     /**
      * No authority at all.
      */
     final static String AUTH_NONE = "NONE";

    /**
     * This method determines whether the necessary system requirements
     * to support FileSystem dependent tasks have been satisfied.
     * <p>
     * @param checkInfo a key-value map for passing requests
     * to the FileSystem class implementation.
     * @return a RequirementResult object which indicates whether requirements
     * were met or not.
     */
    RequirementResult checkRequirements(Map checkInfo);


    /**
     * Determine if link is a symbolic link.  If so, true will be returned.
     * If link is of any file type other than a symbolic link, then false
     * will be returned.
     * <pre>
     *   if(Platform.current().fileSystem().isSymbolicLink(theLink)) {
     *       // It is a symbolic link, determine the target.
     *
     *       File target = Platform.current().fileSystem().getSymbolicLinkTarget(theLink);
     *   }
     * </pre>
     *
     * @param theLink The link (File) that needs to be checked.
     * @return true if the 'File' param is a symbolic link; false otherwise.
     */
    boolean isSymbolicLink(File theLink);


    /**
     * This method determines whether the parameter file is a 'normal' file.
     * @param theFile the File to be tested.
     *
     * @return true if the parameter definitely represents a 'normal' file; false otherwise.
     */
    boolean isFile(File theFile);


    /**
     * This method determines whether the parameter file is a directory
     * @param theFile The file under test.
     *
     * @return true if the parameter is definitely a directory; false if not
     * or if the isDirectory indication cannot be determined.
     */
    boolean isDirectory(File theFile);


    /**
     * This method determines the target of the input file that has been
     * determined to be a symbolic link.  If theLink does not represent a symbolic
     * link, the results will be undefined.
     * @param theLink The symbolic link to find a target for.
     * @return A File object that represents the target of theLink.
     */
    File getSymbolicLinkTarget(File theLink);


    /**
     * Create a symbolic link with the name 'symLink' to the file 'target'.
     * @param symLink - The symbolic link to be created.
     * @param target - The target to be pointed to.
     * @return true if the symbolic link was successfully created.
     */
    boolean createSymbolicLink(File symLink, File target) throws Exception;

   /**
     * Enables file authorities by a particular user.  To specify a file owner,
     * use FILE_OWNER for the theRequester argument.  To specify any user at all,
     * use ANY_USER.
     *
     * @param theFile The file affected by the change
     * @param theRequester The user to whom the authority(ies) is (are) granted.
     * @param theAuthority is one of the FileSystem authority settings, such as
     * FileSystem.AUTH_READ, FileSystem.AUTH_WRITE, FileSystem.AUTH_READ_WRITE, and FileSystem.AUTH_NONE
     * @return true if the authority change was successfully made; false otherwise.
     *
     * <PRE>
     *     Platform.current().fileSystem().setFileAuthority(theFile, FileSystem.FILE_OWNER, FileSystem.AUTH_READ_WRITE);
     *
     *     Platform.current().fileSystem().setFileAuthority(theFile, FileSystem.ANY_USER, FileSystem.AUTH_READ);
     * </PRE>
     */
    boolean setFileAuthority(File theFile, String theRequester, String theAuthority);


   /**
     * Enables file ownership by a particular user.
     *
     * @param theFile The file affected by the change
     * @param user The user to whom the ownership is granted.
     * @return true if the ownership setting was successfully made; false otherwise.
     */
    boolean setFileOwner(File theFile, String user);


    /**
     * Create a new file, setting its authority.
     *<PRE>
     * example call:
     *     boolean result = Platform.current().fileSystem().createNewFile(theFile, FileSystem.AUTH_READ_WRITE);
     *</PRE>
     *
     * @param theFile The file to be created
     * @param theAuthority is one of the FileSystem authority settings, such as
     * FileSystem.AUTH_READ, FileSystem.AUTH_WRITE, FileSystem.AUTH_READ_WRITE, and FileSystem.AUTH_NONE
     * @return true if the file was successfully created; false otherwise.
     */
    boolean createNewFile(File theFile, String theAuthority);


    /**
     * Sets a file's encoding as specified.
     *
     * @param file The file to set encoding for.
     * @param encoding The encoding to be set.
     *
     * @return A boolean value describing whether no operation was required
     * or the encoding setting was successful.
     *
     * <PRE>
     *     Platform.current().fileSystem().setFileEncoding(theFile, "UTF8");
     * </PRE>
     */
    boolean setFileEncoding(File file, String encoding);


    /**
     * Returns the FileTypeIdentifier for this platform that enables clients
     * to resolve and identify file types.
     *
     * @return A FileTypeIdentifier instance that can be used on this platform.
     */
    FileTypeIdentifier fileTypeIdentifier();


    /**
     * Provides an object that can convert text into the proper format
     * for the platform where execution is taking place.
     *
     * @return A converter that is designed for this platform.
     *
     * @see com.ibm.are.platform.TextConverter
     */
    TextConverter textConverter();

    /**
     * Reports whether the current file system is case sensitive.
     *
     * @return true if the current file system is case sensitive.
     */
    boolean isFileSystemCaseSensitive();


    /**
     * Reports on a specific file system for its case sensitivity.
     *
     * @param fileSystem - A String value must be provided.
     * @return A boolean value describing whether the supplied file system is case
     * sensitive (true) or not (false).
     */
    boolean isFileSystemCaseSensitive(String fileSystem);


    /**
     * Attempt to create an appropriate text reader to read the file.
     *
     * @param theFile The file to read.
     *
     * @param options A Map containing the options that the FileSystem
     * implementation is to attempt to match.
     *
     * @return The reader for the file.
     */
     Reader createFileReader(File theFile, Map options) throws Exception;


    /**
     * Attempt to create an appropriate output writer to write to the file.
     *
     * @param theFile The file to be written.
     *
     * @param options A Map containing the options that the FileSystem
     * implementation is to attempt to match.
     *
     * @return The writer for the file.
     */
    Writer createFileWriter(File theFile, Map options) throws Exception;

}
