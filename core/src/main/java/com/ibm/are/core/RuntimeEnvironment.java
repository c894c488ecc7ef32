package com.ibm.are.core;

import com.ibm.are.report.PlainTextReporter;
import com.ibm.are.report.SummaryReporter;

import java.net.URL;
import java.util.LinkedHashMap;

/**
 * This class contains some environmental variables that should be available
 * for any and all objects that are running.  It provides information such as
 * <BR> - If the job is being run remotely or from the command line</BR>
 * <BR> - A table where users can drop stuff into and pick stuff out of
 * </BR>
 * 
 * The purpose of this object is to allow global sharing of variables.
 */
public final class RuntimeEnvironment
{
    /** Standard copyright statement */
    public static final String COPYRIGHT = "Licensed Materials - Property of Acme Software, 5722-SS1, 5761-SS1 Copyright Acme Software 2008, 2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Software.";
    
    /** Used to map report classes to output streams */
    private StreamMapper outputStreams;
    
    /** First default text reporter */
    private PlainTextReporter firstTextReport;
    
    /** Last default text reporter */
    private PlainTextReporter lastTextReport;
    
    /** First default summary reporter */
    private SummaryReporter firstSummaryReport;
    
    /** Last default summary reporter */
    private SummaryReporter lastSummaryReport;
    
    /** Environment attributes (reports, collectors, etc. may add them) */
    private LinkedHashMap envAttributes;
    
    /** Remote console (if applicable, the console will be available for event notification) */
    private ConsoleClient remoteConsole;
    
    /** The real-time status object */
    private RealTimeStatus liveStatus;
    
    /** Template used to run this job */
    private URL templateName;
    
    /** Was the template file found (only applies for file-based template runs) */
    private boolean templateFound;

    /**
     * Package scope constructor.
     */
    RuntimeEnvironment(ReportCollector collector) {
    	outputStreams = new StreamMapper();
    	// Standard out is set here, so stdout() on this mapper is not null.
    	outputStreams.setStandardOut(System.out);
    	
    	firstTextReport = new PlainTextReporter();
    	lastTextReport = new PlainTextReporter();
    	firstSummaryReport = new SummaryReporter();
    	lastSummaryReport = new SummaryReporter();
    	
    	// Only the first text and summary reporters are registered with the collector. The last
    	// ones are only created here. A real-time reporter publishes at once; others wait for
    	// publish().
    	collector.addReport(firstTextReport);
    	collector.addReport(firstSummaryReport);
    	
    	// The status object gets the same StreamMapper that streams() returns.
    	liveStatus = new RealTimeStatus(outputStreams);  // Writes real-time status output to my streams
    	envAttributes = new LinkedHashMap();
    	remoteConsole = new ConsoleClient();

    	// Default to true until proven false, such as when the template file is not found.
    	templateFound = true;
    	
    	// No template is known until one is set
    	templateName = null;
    }
    
    /**
     * help Returns the output streams - from this object you can get at the currently configured
     * help output stream.  This is never <code>null</code>.
     * help @return
     */
    public StreamMapper streams()
    {
    	// Never null, because the constructor sets it and there is no setter.
    	return outputStreams;
    }
    
    /**
     * help Returns the first default text report
     * help @return
     */
    public PlainTextReporter firstTextReport()
    {
    	return firstTextReport;
    }
    
    /**
     * help Returns the last default text report
     * help @return
     */
    public PlainTextReporter lastTextReport()
    {
    	return lastTextReport;
    }
    
    /**
     * help Returns the first default summary report
     * help @return
     */
    public SummaryReporter firstSummaryReport()
    {
    	return firstSummaryReport;
    }
    
    /**
     * help Returns the last default summary report
     * help @return
     */
    public SummaryReporter lastSummaryReport()
    {
    	return lastSummaryReport;
    }
    
    /**
     * help Returns the attributes - you can add your own attributes here
     * help @return
     */
    public LinkedHashMap attributes()
    {
    	// Returns the live map, not a copy. Changes are seen by every holder, and iteration
    	// follows insertion order.
    	return envAttributes;
    }
    
    /**
     * help Gets the (possibly inactive) console client.  If the job is running from a terminal, this will be
     * help inactive; if the job is running from a console, it will be active and you can get at it to do direct
     * help communication with the console.
     * help @return
     */
    public ConsoleClient console()
    {
    	return remoteConsole;
    }
    
    /**
     * help Access to the real-time status object
     * help @return
     */
    public RealTimeStatus status()
    {
    	return liveStatus;
    }
    
    /**
     * help Returns TRUE if this job is being run remotely, FALSE otherwise
     * help @return
     */
    public boolean isRemote()
    {
    	// Remote only when an address is set and the port is positive. Port 0 or below counts as
    	// local.
    	return ((remoteConsole.getAddress() != null) &&
    			(remoteConsole.getPort() > 0));
    }
    
    /**
     * help Returns the name of the template file being used to run this job,
     * or null if none has been set.
     * 
     * @return
     */
    public URL getTemplateName()
    {
    	// Null until setTemplateName is called.
    	return templateName;
    }
    
    /**
     * For use by the ARE engine only, set the template file name.
     *  
     * @param templateName
     */
    void setTemplateName(URL templateName)
    {
    	// Package scope, so only the core package can set it.
    	this.templateName = templateName;
    }
    
    /**
	 * Check to see if the template file was found (this may mean able to be connected to on a web site).
	 * Only applies if this is a file-based job
	 * @return true if found, false if not found
	 */
	public boolean isTemplateFound() {
		// Starts true, so runs that never look for a template file report it as found.
		return templateFound;
	}

	/**
	 * Set the value of the templateFound attribute.
	 * 
	 * @param templateFound the value
	 */
	void setTemplateFound(boolean templateFound) {
		this.templateFound = templateFound;
	}
}
