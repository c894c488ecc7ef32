package com.ibm.ibmi.are.plugin;

import com.ibm.are.common.AlignableString;
import com.ibm.are.common.ListPosition;
import com.ibm.are.common.Version;
import com.ibm.are.common.XmlUtils;
import com.ibm.are.plugin.XmlDrivenPlugin;
import com.ibm.are.xml.XmlFormatException;
import com.ibm.are.xml.XmlParsingEngine;
import com.ibm.are.xml.rules.NullNodeInfo;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.are.xml.rules.text.StepRule;
import com.ibm.are.xml.xnp.XmlNodeProcessor;
import com.ibm.as400.access.AS400Bin4;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.ProgramParameter;
import com.ibm.as400.access.ServiceProgramCall;
import com.ibm.ibmi.are.platform.HostServerRequirement;
import com.ibm.ibmi.are.platform.IUtils;
import com.ibm.ibmi.are.plugin.support.ExitPointInfo;
import com.ibm.ibmi.are.xml.rules.exitpoint.ExitProgramCountRule;
import com.ibm.ibmi.are.xml.rules.exitpoint.ExitProgramListRule;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>This plugin is for checking or listing attributes of registered and unregistered
 * exit programs for any exit point on the system.</p>
 * 
 * <p>Parameters for this plugin include:
 * 
 * <ul>
 * <li><code>&lt;exitPoint&gt;</code>: Specifies the name of the exit point to be checked.</li>
 * </ul>
 * </p>
 */
public class ExitPointVerifier extends XmlDrivenPlugin implements XmlNodeProcessor {
	 
	/**
	 * Data cached in exitPointInfo is never cleared here, so repeated <exitPoint> tags for one
	 * name reuse the first successful retrieval for the life of the plugin.
	 */
	public static final String COPYRIGHT =
		"Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 "
			+ "Copyright IBM Corp. 2009, 2009. All rights reserved. "
			+ "US Government Users Restricted Rights - Use, duplication or disclosure "
			+ "restricted by GSA ADP Schedule Contract with IBM Corp.";
  
  /**
   * Map containing the results of the system exit point information checks, in
   * order to save system resources and re-use data that has been 
   * retrieved.  This map lives for the life of this plugin object. <code>String</code> keys
   * contain the name of the exit point whose information is contained within
   * and the <code>ExitPointInfo</code> values contain the information for the exit point.
   */
  protected HashMap exitPointInfo = new HashMap(8);
  
  /**
   * Constructor.
   */
  public ExitPointVerifier() {
  }
  
  /**
   * Method for initializing the plugin.
   */
  public void init(List initArgs) {
    super.init(initArgs);
    
    // Add this plugin as a node processor so that we can process the
    // custom tags that we support.
    getParsingEngine().addNodeProcessor(this, ListPosition.HEAD);
    
    // Add a platform requirement to ensure that the command is run only
    // on systems that support running commands via the host server.
    addRequirement(new HostServerRequirement("COMMAND", getCommonName() + " plugin"));
  }
  

  /**
   * Returns the common name of this plugin.
   *
   * @return The common name of the plugin.
   */
  public String getCommonName() {
    return "Exit Point Verifier";
  }

   
  /**
   * Returns a human-readable description of what this plugin does.
   *
   * @return The plugin's description.
   */
  public String getDescription() {
    return "Checks or lists attributes of registered and unregistered exit programs " +
    		"for any exit point on the system.";
  }
  
  
  /**
   * Returns a name for the type of item that this plugin processes in the XML format. For
   * example, if this plugin targets remote systems, then a good word to use might be "server".
   * The returned value will be used by the ARE output engine to display the count of
   * successful and failed plugin checks, i.e. "15 Servers Succeeded" or "20 Windows Services Failed".
   * 
   * @return An appropriate word for the type of item being processed.
   */
  public String getCheckDescription() {
    return "exit point";
  }
  
  
  /* Overridden method. */
  public void createRulesFromXmlDocument(Document xmlDoc) {
    // A null document is ignored; otherwise rules are built from it under the "exitPointInfo" tag
    // name.
    if (null == xmlDoc) { return; }
    
    createRulesFromXmlDocument(xmlDoc, "exitPointInfo");
  }
  
  
  /* (non-Javadoc)
   * @see com.ibm.are.plugin.XmlDrivenPlugin#registerRequirements(com.ibm.are.xml.XmlParsingEngine)
   */
  public void registerRequirements(XmlParsingEngine parsingEngine) {
  }

  
  /* (non-Javadoc)
   * @see com.ibm.are.xml.xnp.XmlNodeProcessor#preProcess(com.ibm.are.xml.XmlParsingEngine, org.w3c.dom.Node)
   */
  public int preProcess(XmlParsingEngine parsingEngine, Node theNode) {
    // Returning 1 leaves the node to the engine; only process returns -1, meaning processed.
    return CONTINUE_PROCESSING;
  }

  
  /* (non-Javadoc)
   * @see com.ibm.are.xml.xnp.XmlNodeProcessor#process(com.ibm.are.xml.XmlParsingEngine, org.w3c.dom.Node)
   */
  public int process(XmlParsingEngine parsingEngine, Node theNode) {
    String nodeName = theNode.getNodeName();
    
    if (nodeName.equalsIgnoreCase("exitPoint")) {
      // Get the exit point name.
      String exitPointName = XmlUtils.getRequiredAttribute(theNode, "name");
      log.fine("Processing <exitPoint> node for exit point " + exitPointName);
      
      // Create a shared ExitPointInfo object for all of the rules that will
      // be processed for this exit point from now until the </exitPoint> closing
      // node is found.
      ExitPointInfo info = getExitPointInformation(exitPointName);
      
      // Add a step rule to print a message about the exit program that we're
      // currently checking.
      addRule(new StepRule("Checking exit point " + exitPointName)
                  .setAttribute("target", exitPointName));
      
      // Now process all of the <check> or <list> tags that were specified for
      // the exit point.
      NodeList childNodes = theNode.getChildNodes();
      // info is null when retrieval failed, and it is still passed to every rule created for this
      // exit point.
      log.finer("Processing " + childNodes.getLength() + " child nodes of <exitPoint> tag");
      
      boolean finalResult = true;
      
      for (int idx = 0; idx < childNodes.getLength(); idx++) {
        Node aNode = childNodes.item(idx);
        // A child that is neither <check> nor <listExitPrograms> makes processCheckNode return
        // false and clears finalResult. This includes whitespace text nodes between elements.
        // Rules already added for other children stay added either way.
        finalResult &= processCheckNode(info, aNode);
      }
      
      return finalResult ? 
                -1 :  // Processed.
                1;
    }  // <exitPoint> tag.
    
    // Nodes other than <exitPoint> are left for other processors.
    return CONTINUE_PROCESSING;
  }

  
  /* (non-Javadoc)
   * @see com.ibm.are.xml.xnp.XmlNodeProcessor#postProcess(com.ibm.are.xml.XmlParsingEngine, org.w3c.dom.Node)
   */
  public int postProcess(XmlParsingEngine parsingEngine, Node theNode) {
    return CONTINUE_PROCESSING;
  }
  
  
  /**
   * Overridden method to return a reasonable version number for this plugin.
   *
   * @return This plugin's version number.
   */
  protected Version initPluginVersion() {
    return new Version(1, 0, 0);
  }
  
  
  /**
   * Returns true if the node that is being processed was successfully processed,
   * otherwise false.  The purpose of this method is to isolate the logic needed
   * to process the custom tags that we support.
   *
   * @param exitInfo The information for the exit point being checked.
   * @param aNode The node to process.
   * @return True if the node was successfully processed, otherwise false.
   */
  protected boolean processCheckNode(ExitPointInfo exitInfo, Node aNode) {
    String nodeName = aNode.getNodeName();
    
    if (nodeName.equalsIgnoreCase("check")) {
      String checkType = XmlUtils.getRequiredAttribute(aNode, "type");
      log.finer("Processing <check> node of type " + checkType);
      
      XmlNodeInfo nodeInfo = new XmlNodeInfo(aNode);
      
      // Only programCount is supported, compared without regard to case. Any other type throws
      // XmlFormatException instead of being skipped.
      if (checkType.equalsIgnoreCase("programCount")) {
        // Create a new ExitProgramCountRule to check how many programs are
        // registered for an exit point.
        addRule(new ExitProgramCountRule(nodeInfo, 
                                         exitInfo, 
                                         XmlUtils.getRequiredAttribute(aNode, "value")));
      } else {
        // Unknown check type, so throw an exception.
        throw new XmlFormatException("check type not supported: " + checkType);
      }
      
      return true;
    }
    

    if (nodeName.equalsIgnoreCase("listExitPrograms")) {
      log.finer("Processing <listExitPrograms> node");
     
      // Unlike <check>, this rule gets a NullNodeInfo instead of info built from the node.
      addRule(new ExitProgramListRule(new NullNodeInfo(), exitInfo));
      
      return true;
    }
    
    // Any other node, text nodes included, is reported as not processed.
    return false;
  }
  
  
  /**
   * Returns an object containing the information for the requested exit point.
   * On the first call to this method for an exit point, the information will be
   * retrieved using the <code>qhcrGetExitPointInformation</code> procedure of the
   * <code>QHCRHELPER</code> service program and then its contents will be 
   * decoded and stored in an <code>ExitPointInfo</code> object.  This
   * object will be cached for future use.  If there is a re-request for the
   * same exit point in a future call to this method (i.e. during another
   * <code>&lt;check&gt;</code> or <code>&lt;list&gt;</code> call for the same
   * exit point), the information will be retrieved from this cache instead of
   * resulting in additional calls on the system.
   *
   * @param exitPointName The name of the exit point for which information is to be
   *                      returned.
   * @return The information for the requested exit point or null if it could not
   *         be retrieved.
   */
  protected synchronized ExitPointInfo getExitPointInformation(String exitPointName) {
    // Attempt to load the information from cache.
    ExitPointInfo info = (ExitPointInfo)exitPointInfo.get(exitPointName);
    // Lookup is by exact, case-sensitive name. Only non-null results are stored, so a failed
    // retrieval is tried again on the next request for the same name.
    if (null != info) { return info; }
    
    // Otherwise, actually retrieve the information.
    info = retrieveExitPointInformation(exitPointName);
    
    // If it was successfully retrieved, cache it.
    if (null != info) { 
      exitPointInfo.put(exitPointName, info);
    }
    
    // Return the information.
    return info;
  }
  
  
  /**
   * Calls the <code>qhcrGetExitPointInformation</code> procedure of the
   * <code>QHCRHELPER</code> service program on the system to retrieve
   * information for the specified exit point.  It then parses
   * the information and returns it.
   * 
   * <p>The {@link #getExitPointInformation(String)} method should be called
   * instead to ensure that cached information is used where possible and this
   * method is only called on demand once for each exit point name.</p>
   * 
   * <p>It is possible for this method to return null if either
   * the API reports an error or an exception occurs while
   * calling the API or parsing the data that is returned.</p>
   *
   * @param exitPointName The name of the exit point for which information is to be 
   *                      returned.
   * @return The information for the requested exit point or null if it could not
   *         be retrieved.
   */
  protected ExitPointInfo retrieveExitPointInformation(String exitPointName) {
    try {
      // Log an info message that we're retrieving exit point information.
      log.fine("Retrieving information for exit point " + exitPointName);
      
      // Set up the ProgramParameter objects for the call.
      //
      // 1. Input - the name of the exit point (byte []).
      //
      // 2. Output - contains 0 or more records, one for
      //             every exit program defined for the exit
      //             point.
      //
      // 3. Input - the length of the output parameter (4 byte int).
      //
      ProgramParameter[] parms = new ProgramParameter[3];
      
      // The name of the exit point, padded to exactly 20
      // characters in length.
      String paddedExitPointName = new AlignableString(exitPointName, 20, AlignableString.LEFT_ALIGN, ' ').getString();
      // CCSID 1208 is UTF-8, matching the UTF-8 decoding of the returned records below.
      AS400Text epName = new AS400Text(20, 1208);
      parms[0] = new ProgramParameter(ProgramParameter.PASS_BY_REFERENCE, 
                                      epName.toBytes(paddedExitPointName));
  
      // The output parameter for the exit point data.
      int bufferSize = 32768;
      // The 32768-byte buffer holds at most 273 whole 120-byte records (273 * 120 = 32760). A
      // larger program count makes System.arraycopy throw, and the catch below turns that into a
      // null result.
      parms[1] = new ProgramParameter(bufferSize);
      parms[1].setParameterType(ProgramParameter.PASS_BY_REFERENCE);
      
      // The length of the output parameter.
      AS400Bin4 bin4 = new AS400Bin4();
      // The third parameter passes the buffer length by value as a 4-byte binary integer, so it
      // must stay equal to bufferSize.
      parms[2] = new ProgramParameter(ProgramParameter.PASS_BY_VALUE, bin4.toBytes(bufferSize));
     
      // Run the API.
      ServiceProgramCall spc = IUtils.runServiceProgram(this, 
                                                        "/QSYS.LIB/QHCRHELPER.SRVPGM", 
                                                        "qhcrGetExitPointInformation",
                                                        parms,
                                                        true);
      
      // The actual number of programs returned.
      int numPgms = spc.getIntegerReturnValue();
      
      // This is the object that will be returned.
      ExitPointInfo info = new ExitPointInfo(exitPointName);
      
      // Zero programs gives an empty ExitPointInfo rather than null, so the caller caches it like
      // any other result.
      if (0 == numPgms) {
        // Nothing returned -- no programs registered.
        log.fine("No exit programs for the exit point");
        return info;
      }
        
      // If there was an error, log an error description and return null. 
      if (numPgms < 0) {
        // A negative return code is reported as an error and gives null, which
        // getExitPointInformation does not cache.
        reportError("Error while retrieving information for exit point " +
                    exitPointName + ": rc=" + numPgms);
                        
        return null;
      }
      
      log.fine("There are " + numPgms + " for the exit point");
      
      // Retrieve the data for the exit points from the programParameter.
      byte[] outputData = parms[1].getOutputData();
      

      // Create arrays that will represent each of the fields in the exit
      // program information and compute the total length of the record.
      byte[] format = new byte[10];
      byte[] registered = new byte[10];
      byte[] complete = new byte[10];
      byte[] programNumber = new byte[20];
      byte[] programName = new byte[10];
      byte[] programLibrary = new byte[10];
      byte[] programCcsid = new byte[20];
      byte[] threadsafe = new byte[10];
      byte[] multiThread = new byte[10];
      byte[] sysValUsed = new byte[10];
      
      // The fields add up to 120 bytes per record: seven 10-byte fields and two 20-byte fields.
      // The summing order differs from the read order below, but only the total is used.
      int recordSize = format.length +
                       registered.length +
                       complete.length +
                       programLibrary.length +
                       programName.length +
                       programNumber.length +
                       programCcsid.length +
                       threadsafe.length +
                       multiThread.length +
                       sysValUsed.length;
      
      log.finer("Record size for each exit point record is " + recordSize + " bytes");
      
      // Process each record (exit program name).
      for (int idx = 0; idx < numPgms; idx++) {      
        log.finer("Processing exit program " + idx);
        
        // The ExitPointInfo.ExitProgram object for this record.
        ExitPointInfo.ExitProgram exitPgm = new ExitPointInfo.ExitProgram();
        
        // Offsets restart at zero for every record because extractRawBytes adds idx * recordSize
        // itself. For example, the complete flag of record 2 starts at 2 * 120 + 20 = 260.
        // Skipping the trailing fields of an incomplete record therefore does not shift the next
        // one.
        int curIndex = 0;
       
        // Extract each field into its appropriate array.
        
        // Format.
        curIndex += extractRawBytes(outputData, recordSize, curIndex, idx, format);
        String pgmFormat = IUtils.getStringFromByteArray(format, "UTF-8");
        exitPgm.setFormat(pgmFormat);
        
        // Registered.
        curIndex += extractRawBytes(outputData, recordSize, curIndex, idx, registered);
        String isRegistered = IUtils.getStringFromByteArray(registered, "UTF-8");
        exitPgm.setRegistered(isRegistered.equals("1"));
        
        // Complete.
        curIndex += extractRawBytes(outputData, recordSize, curIndex, idx, complete);
        String isComplete = IUtils.getStringFromByteArray(complete, "UTF-8");
        // Only a complete flag of exactly "1" leads to reading the remaining fields. Otherwise
        // only the first 30 bytes of the record are read, and number, name and library stay unset.
        exitPgm.setComplete(isComplete.equals("1"));
        
        // If this exit point information is complete, parse it.  Otherwise,
        // skip the additional parsing.
        if (isComplete.equals("1")) {
          // Program number.
          curIndex += extractRawBytes(outputData, recordSize, curIndex, idx, programNumber);
          String pgmNumber = IUtils.getStringFromByteArray(programNumber, "UTF-8");
         
          // Program name.
          curIndex += extractRawBytes(outputData, recordSize, curIndex, idx, programName);
          String pgmName = IUtils.getStringFromByteArray(programName, "UTF-8");
          
          // Program library.
          curIndex += extractRawBytes(outputData, recordSize, curIndex, idx, programLibrary);
          String pgmLib = IUtils.getStringFromByteArray(programLibrary, "UTF-8");
          
          // Program CCSID.
          curIndex += extractRawBytes(outputData, recordSize, curIndex, idx, programCcsid);
          String pgmCcsid = IUtils.getStringFromByteArray(programCcsid, "UTF-8");
          
          // Threadsafe.
          curIndex += extractRawBytes(outputData, recordSize, curIndex, idx, threadsafe);
          String isThreadsafe = IUtils.getStringFromByteArray(threadsafe, "UTF-8");
          
          // Multithreaded action.
          curIndex += extractRawBytes(outputData, recordSize, curIndex, idx, multiThread);
          String multiThreadAction = IUtils.getStringFromByteArray(multiThread, "UTF-8");
          
          // System value used.
          curIndex += extractRawBytes(outputData, recordSize, curIndex, idx, sysValUsed);
          // The numeric fields go through Integer.parseInt below. Text that does not parse throws
          // NumberFormatException, so the whole exit point yields null rather than a partial list.
          String wasSystemValueUsed = IUtils.getStringFromByteArray(sysValUsed, "UTF-8");

          // Set all exit program properties.
          exitPgm.setNumber(Integer.parseInt(pgmNumber));
          exitPgm.setName(pgmName);
          exitPgm.setLibrary(pgmLib);
          exitPgm.setCcsid(Integer.parseInt(pgmCcsid));
          exitPgm.setThreadsafe(Integer.parseInt(isThreadsafe));
          exitPgm.setMultiThreadedAction(Integer.parseInt(multiThreadAction));
          exitPgm.setSystemValueUsed(wasSystemValueUsed.equals("1"));
        } else {
          // Information is not complete for this exit program.  Nothing else to do.
          log.finer("Exit program does not have complete information");
        }
        
        log.finest("Exit Program info: " + exitPgm);
        
        // Add the new exit program.
        info.addProgram(pgmFormat, exitPgm);
      }
     
      // Return the information.
      return info;
    } catch (Exception e) {
      // Any exception here is logged and reported, and the method then returns null; this includes
      // a failed call or a malformed record.
      log.log(Level.SEVERE, e.getMessage(), e);
      reportError("Exception while retrieving information for exit point " +
                      exitPointName + ": " + e.getMessage());
    }
    
    return null;
  }
  
  
  /**
   * Extracts a raw byte range from the specified record.
   * 
   * <p>The extraction region from the record that is returned will be
   * determined by the size of the passed-in <code>destBuffer</code>
   * array.  This is the array in which the extracted bytes will be stored.</p>
   *
   * @param outputData The buffer containing the data from which the field is to be extracted.
   * @param recordSize The size of the record that is being extracted from.  This is used for
   *                   computing the offset at which to begin extraction.
   * @param curIndex The offset within the record at which the sought field begins.
   * @param idx The index of the record within the buffer containing the overall extracted
   *            exit point data.
   * @param destBuffer The array into which the extracted data should be stored.
   * @return The number of bytes that were extracted.
   */
  protected int extractRawBytes(byte[] outputData, 
                                int recordSize, 
                                int curIndex, 
                                int idx, 
                                byte[] destBuffer) {
    // Get the bytes from the output data.
    System.arraycopy(outputData, curIndex + (idx * recordSize), destBuffer, 
                     0, destBuffer.length);
    
    // Return the number of bytes used.
    return destBuffer.length;
  }
}
