package com.ibm.ibmi.are.util;

import com.ibm.as400.access.AS400JPing;

import java.io.ByteArrayOutputStream;

/**
 * Utility class used to ping the host servers on a host system.
 */
public class PingHostServers {
	public static final String COPYRIGHT="Licensed Materials - Property of IBM, " + //$NON-NLS-1$
	"5770-SS1 Copyright IBM Corp. 2010, 2010. All rights reserved. " + //$NON-NLS-1$
	"US Government Users Restricted Rights - Use, duplication or " + //$NON-NLS-1$
	"disclosure restricted by GSA ADP Schedule Contract with " + //$NON-NLS-1$
	"IBM Corp."; //$NON-NLS-1$
	
    private String systemName; 
    private ByteArrayOutputStream outWriter;
    

    /**
     * Constructor for the local system.
     */
    public PingHostServers()
    {
        this("localhost"); //$NON-NLS-1$
    }


    /**
     * Constructor.
     * 
     * @param systemName     system name
     */
    public PingHostServers(String systemName){
        this.systemName = systemName;
        // All ping output is kept in memory. The 512-byte buffer grows as needed.
        outWriter = new ByteArrayOutputStream(512);
    }

    
    /**
     * @return true if all pings were successful; returns false if one or more pings failed.
     */
    public boolean ping(){
        try{ 
            AS400JPing serviceToPing = new AS400JPing(systemName);
            serviceToPing.setPrintWriter( outWriter );
            // Only text written by AS400JPing ends up in outWriter.
            return( serviceToPing.ping() );
        }
        catch(Throwable caughtException){
            caughtException.printStackTrace();
            return false;
        }
    }
    
    
    /**
     * Main.
     * 
     * @param args      optional system name as the first argument
     */
    public static void main(String[] args)
    {
        String systemName;
        // With no argument this falls back to localhost, the same as the no-argument constructor.
        if (0 == args.length){
            systemName = "localhost";//$NON-NLS-1$
        }
        else{
            systemName = args[0];
        }
        PingHostServers pingServersObj = new PingHostServers(systemName);
        boolean result = pingServersObj.ping();
        // Prints the buffered ping details before the overall result.
        System.out.println(pingServersObj.outWriter.toString());
        System.out.println("Result = "+result);
    }
}
