package com.ibm.ibmi.are.platform;

import com.ibm.are.common.StringList;
import com.ibm.are.core.Requirement;
import com.ibm.are.core.RequirementResult;
import com.ibm.as400.access.AS400JPing;

import java.io.ByteArrayOutputStream;
import java.util.Map;

/**
 * This class determines if a host server is running
 */
public class HostServerRequirement implements Requirement {

    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5770-SS1 "
            + "Copyright IBM Corp. 2011, 2011. All rights reserved. "
            + "US Government Users Restricted Rights - "
            + "Use, duplication or disclosure restricted by GSA ADP "
            + "Schedule Contract with IBM Corp.";
    // Commonly used host server names.  These are the
    // names we will accept in the ctor.  'Private' is
    // these instances do not allow the caller to
    // deal with the underlying integers.
    public static final String FILE_SERVER = "FILE";
    public static final String PRINT_SERVER = "PRINT";
    public static final String COMMAND_SERVER = "COMMAND";
    public static final String DATA_QUEUE_SERVER = "DATA QUEUE";
    public static final String DATABASE_SERVER = "DATABASE";
    public static final String RECORD_ACCESS_SERVER = "RECORD ACCESS";
    public static final String CENTRAL_SERVER = "CENTRAL";
    public static final String SIGNON_SERVER = "SIGNON";

    /**
     * The position of a name in this list is the number passed to AS400JPing.ping. For example,
     * FILE gives 0 and DATABASE gives 4. Reordering or inserting names changes which server is
     * pinged.
     */
    private static final StringList SERVER_NAMES = 
            new StringList(
            new String[] { 
                FILE_SERVER, 
                PRINT_SERVER, 
                COMMAND_SERVER, 
                DATA_QUEUE_SERVER, 
                DATABASE_SERVER, 
                RECORD_ACCESS_SERVER,
                CENTRAL_SERVER,
                SIGNON_SERVER
            } );
    
    /** The Host Server Name (e.g. FILE) */
    private String name;
    
    /** The Host Server Number as known by AS400JPing */
    private int    number;
    
    /** The Description for the service */
    private String description;
    
    
    /**
     * Creates a new instance of HostServerRequirement
     * 
     * @param name The Host Server Name (e.g. FILE)
     * @param description The Description for the service
     */
    public HostServerRequirement(String name, String description) {
        this.name        = name;
        // An unknown name throws IllegalArgumentException here, so a bad name fails when the
        // object is built, not when it is checked.
        this.number      = mapNameToNumber(name);
        this.description = description;
    }
    
    
    /**
     * Checks if a host server is running
     * 
     * @param checkInfo Ignored
     * @return FALSE if the host server isn't running
     * 
     */
    public RequirementResult check(Map checkInfo) {
        try {
            // The ping output is collected in this buffer and is not read.
            ByteArrayOutputStream outWriter = new ByteArrayOutputStream(512);
            // Only the local system is checked; checkInfo is not used.
            AS400JPing hostServer = new AS400JPing("localhost");
            hostServer.setPrintWriter(outWriter);
            // A false result gives a failed requirement with a message and details naming the
            // server and description.
            if (hostServer.ping(this.number)) {
                return RequirementResult.PASSED;
            } else {
                RequirementResult reqResult = new RequirementResult(false);
                reqResult.setMessage("The "+ this.name + " host server cannot be reached");
                reqResult.addDetail(this.description + " requires this host server to run.");
                reqResult.addDetail("Unable to use the " + this.description + " due to failure to contact host server.");
                return reqResult;
            }
        }
        catch (Throwable t) {
            RequirementResult reqResult = new RequirementResult(false);
            reqResult.setMessage("Exception while trying to contact the "+ this.name + " host server");
            reqResult.addDetail(this.description + " requires this host server to run.");
            reqResult.addDetail("Unable to use the " + this.description + " due to failure to contact host server.");
            return reqResult;
        }
    }
    
    /**
     * Maps a host server name like FILE to the service number
     * used by AS400JPing.
     * 
     * @param serverName One of the pre-defined strings
     * @return The integer value for the name
     */
    private int mapNameToNumber(String serverName) {
        int nameIndex = SERVER_NAMES.indexOf(serverName);
        if (-1 == nameIndex) {
            throw new IllegalArgumentException(
                    "Unrecognized host server name: " + 
                    serverName);
        }
        return nameIndex; 
    }
}
