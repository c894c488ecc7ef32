/*
 * Implements the platform file-system operations against the IBM i integrated file system,
 * building a fresh IFSFile or Permission on the connection from IBMi.getAS400() for each call,
 * keyed by the absolute path of the given File. Queries such as isDirectory and isSymbolicLink
 * print any exception and answer false. Authority and owner changes instead build a CL command
 * through CommandBuilderFactory, switch it to act on the link when the path is a symbolic link,
 * and run it through 'system' with CommandRunner. createSymbolicLink runs ln -s and then narrows
 * the new link's *PUBLIC authority, and createNewFile creates the file and then tags its CCSID
 * through setFileEncoding. Readers and writers are picked from the optional ccsid, shareOption and
 * append entries of an options map.
 */
package com.ibm.are.platform.impl;

import com.ibm.are.common.CommandRunner;
import com.ibm.are.common.StringList;
import com.ibm.are.common.Utils;
import com.ibm.are.core.RequirementResult;
import com.ibm.are.platform.FileSystem;
import com.ibm.are.platform.FileTypeIdentifier;
import com.ibm.are.platform.TextConverter;
import com.ibm.as400.access.IFSFile;
import com.ibm.as400.access.IFSFileReader;
import com.ibm.as400.access.IFSFileWriter;
import com.ibm.as400.access.Permission;
import com.ibm.as400.access.RootPermission;
import com.ibm.as400.access.UserPermission;
import com.ibm.ibmi.are.platform.CommandBuilder;
import com.ibm.ibmi.are.platform.CommandBuilderFactory;
import com.ibm.ibmi.are.platform.HostServerRequirement;

import java.io.File;
import java.io.Reader;
import java.io.Writer;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * IBMi-specific file system functions.
 */
public class IBMiFileSystem implements FileSystem {
    /**
     * Copyright declaration string.
     */
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 Copyright IBM Corp. 2009, 2010. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    /**
     * For logging.
     */
    private Logger logger;

    /**
     * Constructor
     * @param logger the logger to be used
     */
    IBMiFileSystem(Logger logger) {
        // The logger may be null here; createSymbolicLink tests it before choosing how to run ln,
        // and the other methods use it for command tracing and failures.
        this.logger = logger;
    }

    /** 
     * {@inheritDoc}
     */
    public RequirementResult checkRequirements(Map checkInfo) {
        // Delegates the check to a host server requirement for the FILE server, labelled with this
        // class's short name, so callers can learn before use whether the connection this class
        // relies on is available.
        return new HostServerRequirement("FILE", Utils.classNameOnly(getClass()) + " Platform object").check(checkInfo);
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean isDirectory(File theFile) {
        try {
            // A new IFSFile is built on every call, so the answer reflects the file as it is now;
            // any failure, including a connection error, is printed and reported as false rather
            // than thrown.
            IFSFile ifsFile = new IFSFile(IBMi.getAS400(), theFile.getAbsolutePath());
            return ifsFile.isDirectory();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean isFile(File theFile) {
        try {
            IFSFile ifsFile = new IFSFile(IBMi.getAS400(), theFile.getAbsolutePath());
            return ifsFile.isFile();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean isSymbolicLink(File theFile) {
        try {
            IFSFile ifsFile = new IFSFile(IBMi.getAS400(), theFile.getAbsolutePath());
            return ifsFile.isSymbolicLink();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public File getSymbolicLinkTarget(File theFile) {
        try {
            // Paths that are not links are handed back unchanged; since isSymbolicLink turns its
            // own failures into false, a failed check also gives back the original file.
            if (false == isSymbolicLink(theFile)) return theFile;
            IFSFile ifsFile = new IFSFile(IBMi.getAS400(), theFile.getAbsolutePath());
            // Null is returned only when building the IFSFile or reading the stored target fails.
            return new File(ifsFile.getPathPointedTo());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean createSymbolicLink(File symLinkTarget, File symLinkName) throws Exception {
        // Both paths are made absolute against the JVM's working directory before ln -s runs as a
        // separate process, so a relative symLinkTarget is stored as an absolute path.
        String[] command = {"/usr/bin/ln", "-s", symLinkTarget.getAbsolutePath(), symLinkName.getAbsolutePath()};
        CommandRunner cmdRunner = new CommandRunner(command);
        boolean success;
        
        // Success means an exit code of zero in either branch; the only difference is whether the
        // runner is given the logger.
        if (null == logger) {
            success = (0 == cmdRunner.run());
        } else {
            success = (0 == cmdRunner.run(logger));
        }
        
        if (success) {
            try {
                // Once the link exists, its *PUBLIC entry is read through a Permission object, and
                // it is only adjusted when that entry is a RootPermission.
                Permission permission = new Permission(IBMi.getAS400(), symLinkName.getAbsolutePath(), false, false);
                UserPermission userPermission = permission.getUserPermission("*PUBLIC");
                if (userPermission instanceof RootPermission) {
                    RootPermission rootPermission = (RootPermission)userPermission;
                    String dataAuth = rootPermission.getDataAuthority().toUpperCase(Locale.US);
                    // Any data authority containing W is narrowed to the R and X letters it
                    // already held: *RWX becomes *RX, *WX becomes *X, and a W-only authority
                    // becomes *NONE.
                    if (-1 != dataAuth.indexOf('W')) {
                        // write access needs removed
                        String newDataAuth = "";
                        if (-1 != dataAuth.indexOf('R')) {
                            newDataAuth += "R";
                        }
                        if (-1 != dataAuth.indexOf('X')) {
                            newDataAuth += "X";
                        }
                        if (0 == newDataAuth.length()) {
                            newDataAuth = "*NONE";
                        } else {
                            newDataAuth = "*" + newDataAuth;
                        }
                        
                        logger.finer("Setting *PUBLIC data authority for link (" + symLinkName + ") to " + newDataAuth);
                        rootPermission.setDataAuthority(newDataAuth);
                        // The alter, existence, management and reference object authorities are
                        // cleared as well, and none of these changes is applied until
                        // permission.commit().
                        rootPermission.setAlter(false);
                        rootPermission.setExistence(false);
                        rootPermission.setManagement(false);
                        rootPermission.setReference(false);
                        permission.commit();
                    } else {
                        logger.finer("Data authority for *PUBLIC does not include write authority.  Authority is: " + dataAuth);
                    }
                } else {
                    logger.fine("Permission is not for a root permission.  Permission type is: " + userPermission.getClass().getName());
                }
            } catch (Exception e) {
                // Failures while adjusting permissions are logged but leave the result alone, so
                // the return value reflects only whether ln succeeded.
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
        return success;
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean setFileAuthority(File fileName, String userOrGroupName, String authority) {
        CommandBuilder cmdBuilder;
        boolean traceOn = logger.isLoggable(java.util.logging.Level.FINEST);
        boolean cmdResult = false;

        // Authority names become CL special values: NONE becomes *EXCLUDE and any other value gets
        // an asterisk after upper-casing, so rwx becomes *RWX.
        String authLocal = authority.toUpperCase(Locale.US);
        if (authLocal.equals("NONE")) {
            authLocal = "*EXCLUDE";
        } else {
            authLocal = "*" + authLocal;
        }
    
        String userLocal;
        // Special meaning for owner 
        if (userOrGroupName.equals("!@#$%^&*()__OWNER__!@#$%^&*()")) {
            // For the owner marker, the file's current owner name is read so that the command
            // targets that profile; if reading it fails, the call ends with false before any
            // command is built.
            try {
                IFSFile ifsFile = new IFSFile(IBMi.getAS400(), fileName.getAbsolutePath());
                userLocal = ifsFile.getOwnerName();
            } catch (Exception e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
                return false;
            }
        } else {
            if (userOrGroupName.equals("!@#$%^&*()__ANYUSER__!@#$%^&*()")) {
                // The any-user marker maps to *PUBLIC; every other name is upper-cased.
                userLocal = "*PUBLIC";
            } else {
                userLocal = userOrGroupName.toUpperCase(Locale.US);
            }
        }
        
        // The last argument is passed as *NONE; for a symbolic link the SYMLNK parameter is
        // overridden to *YES, so the command acts on the link entry.
        cmdBuilder = CommandBuilderFactory.changeAuthority(fileName.getAbsolutePath(), userLocal, authLocal, "*NONE");
        if (isSymbolicLink(fileName)) {
            cmdBuilder.override("SYMLNK", "*YES");
        }
        
        StringList stdout = new StringList();
        StringList stderr = new StringList();
        // The built CL command runs through the 'system' utility; its stdout and stderr are
        // captured but only written to the log when FINEST is enabled.
        CommandRunner cmdRunner = new CommandRunner("system " + cmdBuilder.buildIt());
        
        if (traceOn) logger.finest(cmdRunner.getCommand().toString());
        
        try {
            // Success requires exit code zero; an exception while running is logged and turned
            // into false, so callers never see it.
            cmdResult = (0 == cmdRunner.run(stdout, stderr, "auto"));
            if (traceOn) {
                Iterator myIter;
                for (myIter = stdout.listIterator(); myIter.hasNext(); ) {
                    logger.finest((String)myIter.next());
                }
                for (myIter = stderr.listIterator(); myIter.hasNext(); ) {
                    logger.finest((String)myIter.next());
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            cmdResult = false;            
        }
        
        return cmdResult;
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean setFileOwner(File fileName, String userName) {
        CommandBuilder cmdBuilder;
        boolean traceOn = logger.isLoggable(java.util.logging.Level.FINEST);
        boolean cmdResult = false;

        // The owner name is only upper-cased; unlike setFileAuthority, no marker names are
        // recognised here.
        String userLocal = userName.toUpperCase(Locale.US);
        
        cmdBuilder = CommandBuilderFactory.changeOwner(fileName.getAbsolutePath(), userLocal);
        // The same SYMLNK override as in setFileAuthority applies, so a link's own owner is
        // changed.
        if (isSymbolicLink(fileName)) {
            cmdBuilder.override("SYMLNK", "*YES");
        }
        
        StringList stdout = new StringList();
        StringList stderr = new StringList();
        CommandRunner cmdRunner = new CommandRunner("system " + cmdBuilder.buildIt());
        
        if (traceOn) logger.finest(cmdRunner.getCommand().toString());
        
        try {
            // The exit code decides the result, and the captured output is logged only at FINEST.
            cmdResult = (0 == cmdRunner.run(stdout, stderr, "auto"));
            if (traceOn) {
                Iterator myIter;
                for (myIter = stdout.listIterator(); myIter.hasNext(); ) {
                    logger.finest((String)myIter.next());
                }
                for (myIter = stderr.listIterator(); myIter.hasNext(); ) {
                    logger.finest((String)myIter.next());
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            cmdResult = false;            
        }

        return cmdResult;
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean createNewFile(File theFile, String encoding) {
        try {
            IFSFile newFile = new IFSFile(IBMi.getAS400(), theFile.getAbsolutePath());
            // The boolean from createNewFile is not checked, so an already existing file still
            // gets the requested encoding, and the method's result comes from setFileEncoding
            // alone.
            newFile.createNewFile();
            return setFileEncoding(theFile, encoding);
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            return false;
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean setFileEncoding(File theFile, String encoding) {
        try {
            IFSFile newFile = new IFSFile(IBMi.getAS400(), theFile.getAbsolutePath());
            // A missing file gives false without any CCSID being set.
            if (false == newFile.exists()) return false;
            // Encoding names are matched case-insensitively to a fixed CCSID: utf-8 sets 1208,
            // iso-8859-1 sets 819, cp037 sets 37, and any name starting with "unicode" sets 13488.
            if (encoding.equalsIgnoreCase("UTF8") || encoding.equalsIgnoreCase("UTF-8")) {
                newFile.setCCSID(1208);
                return true;
            } else if (encoding.equalsIgnoreCase("ASCII") || encoding.equalsIgnoreCase("US-ASCII") || encoding.equalsIgnoreCase("ISO-8859-1")) {
                newFile.setCCSID(819);
                return true;
            } else if (encoding.equalsIgnoreCase("ebcdic") || encoding.equalsIgnoreCase("Cp037")) {
                newFile.setCCSID(37);
                return true;
            } else if (encoding.toLowerCase(Locale.US).startsWith("unicode") || encoding.equalsIgnoreCase("UTF-16") || encoding.equalsIgnoreCase("UTF16") || encoding.equalsIgnoreCase("UTF-16BE")) {
                newFile.setCCSID(13488);
                return true;
            } 
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            return false;
        }
        
        // Any name outside the listed ones falls through to false and leaves the file's CCSID as
        // it was.
        return false;
    }
    
    /**
     * {@inheritDoc}
     */
    public FileTypeIdentifier fileTypeIdentifier() {
        // A new identifier is created on each call rather than cached.
        return new IBMiFileTypes();
    }
    
    /**
     * {@inheritDoc}
     */
    public TextConverter textConverter() {
        // A new converter is created on each call rather than cached.
        return new IBMiTextConverter();
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean isFileSystemCaseSensitive() {
        // Assume that most files on the IBM i are in a case insensitive part of the integrated file system.
        return false;
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean isFileSystemCaseSensitive(String directoryPath) {
        // Only the QOpenSys file system is treated as case sensitive.
        String dirUC = directoryPath.toUpperCase(Locale.US);
        // The test runs on the upper-cased path, so /qopensys/dir counts as case sensitive, while
        // /QOpenSysData does not, because only the exact root or paths below "/QOPENSYS/" match.
        if (dirUC.equals("/QOPENSYS") || dirUC.startsWith("/QOPENSYS/")) return true;
        return false;
    }

    /**
     * Creates a file reader.
     * @param pathToFile the path to the file to read.
     * @param readerOptions a map of readerOptions or null if no options should be set.
     * May contain the the following keys:
     * <ul>
     * <li> "ccsid" - an Integer CCSID value.  if this is -1, this routine will guess at the CCSID. 
     * <li> "shareOption" - an Integer.  
     * </ul>
     * It is illegal to specify a share option without a CCSID.
     * @return the file reader.
     * @throws Exception 
     */
    public Reader createFileReader(File pathToFile, Map readerOptions) throws Exception {
        // With no options map, the reader is built with IFSFileReader's defaults.
        if (null == readerOptions) {
            return new IFSFileReader(new IFSFile(IBMi.getAS400(), pathToFile.getAbsolutePath()));
        }

        Integer ccsid = (Integer) readerOptions.get("ccsid");
        Integer shareOption = (Integer) readerOptions.get("shareOption");
        // A CCSID of -1 is replaced by the value IBMiTextConverter guesses from the file's
        // contents path before any reader is built, so the guessed value flows into the
        // constructors below.
        if ((ccsid != null) && (-1 == ccsid.intValue())) {
            ccsid = new Integer(IBMiTextConverter.guessFileCcsid(pathToFile.getAbsolutePath()));
        }

        if (null == ccsid) {
            // Cannot specify share option without ccsid...
            if (null == shareOption) {
                return new IFSFileReader(new IFSFile(IBMi.getAS400(), pathToFile.getAbsolutePath()));
            } else {
                // A share option given without a CCSID is rejected with IllegalArgumentException
                // rather than silently dropped.
                throw new IllegalArgumentException("CCSID must be specified if share option is");
            }
        } else {
            if (null == shareOption) {
                return new IFSFileReader(new IFSFile(IBMi.getAS400(), pathToFile.getAbsolutePath()), ccsid.intValue());
            } else {
                return new IFSFileReader(new IFSFile(IBMi.getAS400(), pathToFile.getAbsolutePath()), ccsid.intValue(), shareOption.intValue());
            }
        }
    }

    /**
     * Creates a file writer.
     * @param pathToFile the path to the file to write.
     * @param writerOptions a map of writerOptions or null if no options should be set.
     * May contain the the following keys:
     * <ul>
     * <li> "ccsid" - an Integer CCSID value. 
     * <li> "shareOption" - an Integer.  
     * <li> "append" - a Boolean
     * </ul>
     * The share option is ignored if "append" is not set.
     * @return the file writer.
     * @throws Exception 
     */
    public Writer createFileWriter(File pathToFile, Map writerOptions) throws Exception {
        // With no options map, the writer is built with IFSFileWriter's defaults.
        if (null == writerOptions) {
            return new IFSFileWriter(new IFSFile(IBMi.getAS400(), pathToFile.getAbsolutePath()));
        }

        Integer ccsid = (Integer) writerOptions.get("ccsid");
        Integer shareOption = (Integer) writerOptions.get("shareOption");
        Boolean appendOption = (Boolean) writerOptions.get("append");

        // When append is present, the constructor depends on which of ccsid and shareOption are
        // also present: both give the four-argument form, shareOption alone gives the
        // three-argument form, and any other case passes only append.
        if (appendOption != null) {
            if ((null == ccsid) && (null == shareOption)) {
                return new IFSFileWriter(new IFSFile(IBMi.getAS400(), pathToFile.getAbsolutePath()), appendOption.booleanValue());
            } else if ((ccsid != null) && (shareOption != null)) {
                return new IFSFileWriter(new IFSFile(IBMi.getAS400(), pathToFile.getAbsolutePath()), appendOption.booleanValue(), shareOption.intValue(), ccsid.intValue());
            } else if (shareOption != null) {
                return new IFSFileWriter(new IFSFile(IBMi.getAS400(), pathToFile.getAbsolutePath()), appendOption.booleanValue(), shareOption.intValue());
            } else {
                return new IFSFileWriter(new IFSFile(IBMi.getAS400(), pathToFile.getAbsolutePath()), appendOption.booleanValue());
            }
        } else {
            // Without append, a CCSID selects the CCSID constructor and its absence selects the
            // default one.
            if (null == ccsid) {
                return new IFSFileWriter(new IFSFile(IBMi.getAS400(), pathToFile.getAbsolutePath()));
            } else {
                return new IFSFileWriter(new IFSFile(IBMi.getAS400(), pathToFile.getAbsolutePath()), ccsid.intValue());
            }
        }
    }
}
