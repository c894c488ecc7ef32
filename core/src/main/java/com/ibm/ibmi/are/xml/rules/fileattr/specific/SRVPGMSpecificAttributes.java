package com.ibm.ibmi.are.xml.rules.fileattr.specific;

import com.ibm.are.platform.impl.IBMi;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Bin4;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.ProgramCall;
import com.ibm.as400.access.ProgramParameter;
import com.ibm.as400.access.QSYSObjectPathName;

import java.io.File;
import java.util.HashMap;

/**
 * Reads one service program's attributes by calling QBNRSPGM with format SPGI0100. The values are
 * stored in a map keyed by the first column of Attributes.
 */
public class SRVPGMSpecificAttributes implements SpecificAttribute
{
  public static final String COPYRIGHT = "Licensed Materials - Property of IBM 5722-SS1, 5761-SS1 Copyright IBM Corp. 2012, 2012. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";  private static final String program = "/QSYS.LIB/QBNRSPGM.PGM";
  private static final String formatName = "SPGI0100";
  /**
   * This is both the receiver size and the length passed to the API. The last field read ends at
   * byte 434, so 1000 bytes holds every field in the offset table.
   */
  private static final int outputDataLength = 1000;
  
  public static String TYPEID = "SRVPGM";
  /**
   * Row i here pairs with row i of offset, so both tables need the same number of rows in the same
   * order. The first column is the lookup key; the second is the text used in reports.
   */
  public static String[][] Attributes = {
	  {"Serviceprogramname", "Service program name"},
	  {"Serviceprogramlibraryname", "Service program library name"},
	  {"Serviceprogramowner", "Service program owner"},
	  {"Serviceprogramattribute", "Service program attribute"},
	  {"Creationdateandtime", "Creation date and time"},
	  {"Exportsourcefilename", "Export source file name"},
	  {"Exportsourcefilelibraryname", "Export source file library name"},
	  {"Exportsourcefilemembername", "Export source file member name"},
	  {"Activationgroupattribute", "Activation group attribute"},
	  {"Currentexportsignature", "Current export signature"},
	  {"Userprofile", "User profile"},
	  {"Observableinformationcompressed", "Observable information compressed"},
	  {"Runtimeinformationcompressed", "Run-time information compressed"},
	  {"ServiceprogramCCSID", "Service program CCSID"},
	  {"Numberofmodules", "Number of modules"},
	  {"Numberofserviceprograms", "Number of service programs"},
	  {"Numberofcopyrights", "Number of copyrights"},
	  {"Textdescription", "Text description"},
	  {"Sharedactivationgroup", "Shared activation group"},
	  {"Allowupdate", "Allow update"},
	  {"Numberofunresolvedreferences", "Number of unresolved references"},
	  {"Useadoptedauthority", "Use adopted authority"},
	  {"AllowboundSRVPGMlibrarynameupdate", "Allow bound *SRVPGM library name update"},
	  {"Profilingdata", "Profiling data"},
	  {"Teraspacestorageenabledmodules", "Teraspace storage enabled modules"},
	  {"Storagemodel", "Storage model"},
	  {"UsesargumentoptimizationARGOPT", "Uses argument optimization (ARGOPT)"},
	  {"Serviceprogramstate", "Service program state"},
	  {"Serviceprogramdomain", "Service program domain"},
	  {"Associatedspacesize", "Associated space size "},
	  {"Staticstoragesize", "Static storage size"},
	  {"Serviceprogramsize", "Service program size"},
	  {"Releaseserviceprogramcreatedon", "Release service program created on"},
	  {"Earliestreleaseserviceprogramcanrun", "Earliest release service program can run"},
	  {"Releaseserviceprogramcreatedfor", "Release service program created for"},
	  {"Allowstaticstoragereinitialization", "Allow static storage reinitialization"},
	  {"Conversionrequired", "Conversion required"},
	  {"Allcreationdata", "All creation data"},
	  {"Conversiondetails", "Conversion details"},
	  {"Pagingpool", "Paging pool"},
	  {"Pagingamount", "Paging amount"}
	  
  };
  
  /**
   * Each row is {byte position in the SPGI0100 receiver, byte length, code passed to
   * Util.readAttributeValues}. Bytes between 236 and 305 and between 342 and 431 are not read.
   */
  private static int[][] offset = {
      
      {8, 10, 1},     //Name
      {18, 10, 1},    //Object library name
      {28, 10, 1},    //Owner
      {38, 10, 1},    //Object attribute
      {48, 13, 1},    //Creation date and time
      {61, 10, 1},    //Export source file name
      {71, 10, 1},    //Export source file library name
      {81, 10, 1},    //Export source file member name
      {91, 30, 1},    //Activation group attribute
      {121, 16, 19},  //Current export signature
      {137, 1, 1},    //User profile
      {138, 1, 1},    //Observable information compressed
      {139, 1, 1},    //Run-time information compressed
      {140, 4, 0},    //Coded character set identifier (CCSID)
      {144, 4, 0},    //Number of modules
      {148, 4, 0},    //Number of service programs
      {152, 4, 0},    //Number of copyrights
      {156, 50, 1},   //Text description
      {206, 1, 1},    //Shared activation group
      {207, 1, 1},    //Allow update
      {208, 4, 0},    //Number of unresolved references
      {212, 1, 1},    //Use adopted authority
      {213, 1, 1},    //Allow *SRVPGM library name update
      {214, 10, 1},   //Profiling data
      {224, 1, 1},    //Teraspace storage enabled modules
      {225, 1, 1},    //Storage model
      {226, 10, 1},   //Uses argument optimization (ARGOPT)
      {306, 1, 1},    //Service program state
      {307, 1, 1},    //Service program domain
      {308, 4, 0},    //Associated space size 
      {312, 4, 0},    //Static storage size
      {316, 4, 0},    //Service program size
      {320, 6, 1},    //Release service program created on
      {326, 6, 1},    //Earliest release service program can run
      {332, 6, 1},    //Release service program created for
      {338, 1, 1},    //Allow static storage reinitialization
      {339, 1, 1},    //Conversion required
      {340, 1, 1},    //All creation data
      {341, 1, 1},    //Conversion details
      {432, 1, 1},    //Paging pool
      {433, 1, 1}     //Paging amount
  };
  /**
   * This stays empty if the API call fails, so every getAttribute then returns null.
   */
  private HashMap attrMap = new HashMap();
  
  public SRVPGMSpecificAttributes(String theFile)
  {
    File file = new File(theFile);
    init(file);
  }
  
  private void init(File theFile)
  {
    // The path must be in QSYS form, e.g. /QSYS.LIB/LIB.LIB/OBJ.SRVPGM. This runs before the try,
    // so a parse failure reaches the caller.
    QSYSObjectPathName path = new QSYSObjectPathName(theFile.getAbsolutePath());
    String libName = path.getLibraryName();
    String objName = path.getObjectName();
    
    AS400 as400 = IBMi.getAS400();
    try
    {
      // Parameter order is fixed by the API: receiver, receiver length, format name, 20-byte
      // qualified name, and error code. The error code is 4 zero bytes, meaning no bytes are
      // provided, so errors come back as messages and run returns false.
      ProgramParameter[] parms = new ProgramParameter[5];

      //output data
      parms[0] =new ProgramParameter(outputDataLength);
      
      //length of output  binary(4) input
      parms[1] = new ProgramParameter(new AS400Bin4().toBytes(outputDataLength));
      
      //format name char(8) in
      parms[2] = new ProgramParameter(new AS400Text(8).toBytes(formatName));
      
      //char(20) in the 20 byte name, 10 for service program name +10 for library name
      parms[3] = new ProgramParameter(new AS400Text(20).toBytes(Util.format(objName, libName)));
      
      //error code
      parms[4] = new ProgramParameter(new byte[4]);
      
      ProgramCall apiCall = new ProgramCall(as400);
      // On failure, each message's text and its loaded help are printed before giving up.
      if (!apiCall.run(program, parms))
      {
        AS400Message[] messageList = apiCall.getMessageList();
        for (int i = 0; i < messageList.length; i++)
        {
          System.out.println(messageList[i].getText());
          messageList[i].load();
          System.out.println(messageList[i].getHelp());          
        }
        // This is caught below, so the constructor still returns normally. Failure shows only as
        // missing attributes.
        throw new Exception("Unsuccessful run of the Program Call QBNRSPGM");
      } 
      // These are the raw receiver bytes. Fields are cut out of them by position, using the offset
      // table.
      byte[] outbytes = parms[0].getOutputData();
      attrMap = Util.readAttributeValues(outbytes, Attributes, offset);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  public String getAttribute(String attributeKey)
  {
    // Returns null for a key not in Attributes, or after a failed call.
    return (String)attrMap.get(attributeKey);
  }
  
  public HashMap getAttributesMap()
  {
    // Returns the internal map itself, so a caller's changes affect later getAttribute results.
    return attrMap;
  }
  
  public static void main(String[] args)
  {
    check();
    test();
  }
  
  private static void test()
  {
    String fileName = "/QSYS.LIB/QWAS7.LIB/QWASPMIDTA.SRVPGM";
    SRVPGMSpecificAttributes sa = new SRVPGMSpecificAttributes(fileName);
    for(int i=0; i<Attributes.length; i++)
    {
      System.out.println(Attributes[i][0] +"="+ sa.getAttribute(Attributes[i][0])+"/");
    }
  }
  
  /**
   * Prints both table lengths so a mismatch between Attributes and offset can be spotted.
   */
  private static void check()
  {
    System.out.println("Attr Length=" + Attributes.length);
    System.out.println("offset length=" + offset.length);
  }
}
