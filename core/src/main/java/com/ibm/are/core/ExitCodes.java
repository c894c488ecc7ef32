package com.ibm.are.core;

/**
 * Exit status values by range: 0 is success, 5 to 10 mean ARE could not run, 49 to 70 mean it ran
 * but reported problems, and 255 is unknown. The severity codes rise with severity, so a larger
 * value means a worse outcome. Launcher.main exits with 2 on a startup failure, which is not one
 * of these values.
 */
public final class ExitCodes {
	
	/** copyright statement */
	public static final String COPYRIGHT = 
	"Licensed Materials - Property of IBM, 5770-SS1 Copyright IBM Corp. 2010, 2010. All rights reserved. "+
	"US Government Users Restricted Rights - Use, duplication or disclosure restricted "+
	"by GSA ADP Schedule Contract with IBM Corp.";


	///////////////////////////////////////////////////////////////////////////
	// These indicate whether an error prevented ARE from running.
	///////////////////////////////////////////////////////////////////////////
	/** No information or error messages were logged during execution. */
	public static final int RC_NO_PROBLEMS_FOUND = 0;
	/** The ARE could not start. */
	public static final int RC_COULD_NOT_LAUNCH = 5;
	/** The ARE issued an uncaught exception during execution. */
	public static final int RC_LAUNCH_EXCEPTION = 6;
	/** An invalid (or conflicting) argument was specified on the command line, or a required argument was not specified. */
	public static final int RC_BAD_ARG = 7;
	/** A required service could not start. */
	public static final int RC_SERVICE_START_FAILED = 8;
	/** A required element or software resource was not found. */
	public static final int RC_CORE_SOFTWARE_REQUIREMENT_NOT_MET = 9;
	/** A missing or unsupported platform resource was detected (e.g. supported jvm version). */
	public static final int RC_PLATFORM_SOFTWARE_REQUIREMENT_NOT_MET = 10;
	///////////////////////////////////////////////////////////////////////////
	// When ARE catches an error or exception of its own that does not prevent ARE from running.
	///////////////////////////////////////////////////////////////////////////
	/** An exception occurred while ARE was shutting down, but not fatally. */
	public static final int RC_SHUTDOWN_EXCEPTION = 49;
	/** The highest severity information message logged by ARE was CM_SEV_INFO. */
	public static final int RC_HIGHEST_SEVERITY_INFO = 50;
	/** The highest severity information message logged by was CM_SEV_WARNING. */
	public static final int RC_HIGHEST_SEVERITY_WARNING = 60;
	/** The highest severity information message logged by ARE was CM_SEV_ERROR. */
	public static final int RC_HIGHEST_SEVERITY_ERROR = 70;
	///////////////////////////////////////////////////////////////////////////
	// Unknown error.
	///////////////////////////////////////////////////////////////////////////
	/** An unknown error occurred.*/
	public static final int RC_UNKNOWN_ERROR = 255;
	
}///ExitCodes
