/*
 * Looks up the attributes of one IBM i command object and keeps them as a string map keyed by
 * attribute name. The constructor splits the QSYS path into library and object names and calls the
 * QCDRCMDI API with format CMDI0200 through the Toolbox ProgramCall. It then passes the returned
 * byte buffer, with the Attributes and offset tables, to Util.readAttributeValues. After
 * construction the map does not change, and getAttributesMap and getAttribute only read it. If the
 * call fails the map stays empty, so every lookup returns null.
 */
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

public class CMDSpecificAttributes implements SpecificAttribute {

	public final static String COPYRIGHT = "Licensed Materials - " +
   	"Property of IBM " +
   	"5722-SS1, 5761-SS1 " +
   	"Copyright IBM Corp. 2012, 2012. " +
   	"All rights reserved. " +
   "US Government Users Restricted Rights - Use, duplication or disclosure restricted "
   + "by GSA ADP Schedule Contract with IBM Corp.";

	private static final String program = "/QSYS.LIB/QCDRCMDI.PGM";
	private static final String formatName = "CMDI0200";
	/**
	 * Size in bytes of the receiver buffer, also sent as its length; the furthest field read, at
	 * offset 444 with length 4, ends at byte 448, well inside 1000.
	 */
	private static final int outputDataLength = 1000;

	public static String TYPEID = "CMD";
	/**
	 * Each row pairs a lookup key (the label with spaces removed) with a readable label; the keys
	 * are what getAttribute expects, and row i is decoded with row i of offset.
	 */
	public static String[][] Attributes = {
		{"Commandname", "Command name"},
		{"Commandlibraryname", "Command library name"},
		{"Commandprocessingprogramorproxytargetcommand", "Command processing program or proxy target command"},
		{"Commandprocessingprogramsorproxytargetcommandslibraryname", "Command processing program's or proxy target command's libr"},
		{"Sourcefilename", "Source file name"},
		{"Sourcefilelibraryname", "Source file library name"},
		{"Sourcefilemembername", "Source file member name"},
		{"Validitycheckprogramname", "Validity check program name"},
		{"Validitycheckprogramlibraryname", "Validity check program library name"},
		{"Modeinformation", "Mode information"},
		{"Whereallowedtorun", " Where allowed to run"},
		{"Allowlimiteduser", "Allow limited user"},
		{"Maximumpositionalparameters", " Maximum positional parameters"},
		{"Promptmessagefilename", "Prompt message file name"},
		{"Promptmessagefilelibraryname", "Prompt message file library name"},
		{"Messagefilename", "Message file name"},
		{"Messagefilelibraryname", "Message file library name"},
		{"Helppanelgroupname", "Help panel group name"},
		{"Helppanelgrouplibraryname", "Help panel group library name"},
		{"Helpidentifier", "Help identifier"},
		{"Searchindexname","Search index name"},
		{"Searchindexlibraryname", "Search index library name"},
		{"Currentlibrary","Current library"},
		{"Productlibrary","Product library"},
		{"Promptoverrideprogramname","Prompt override program name"},
		{"Promptoverrideprogramlibraryname", "Prompt override program library name"},
		{"Restrictedtotargetrelease", "Restricted to target release"},
		{"Textdescription", " Text description"},
		{"Commandprocessingprogramcallstate","Command processing program call state"},
		{"Validitycheckprogramcallstate","Validity check program call state"},
		{"Promptoverrideprogramcallstate", "Prompt override program call state"},
		{"Offsettohelpbookshelfinformation", "Offset to help bookshelf information"},
		{"Lengthofhelpbookshelfinformation", "Length of help bookshelf information"},
		{"CodedcharactersetIDCCSID","Coded character set ID (CCSID)"},
		{"EnabledforGUIindicator","Enabled for GUI indicator"},
		{"Threadsafeindicator", "Threadsafe indicator"},
		{"Multithreadedjobaction", "Multithreaded job action"},
		{"Proxycommandindicator", "Proxy command indicator"},
		{"Promptmessagefiletextindicator","Prompt message file text indicator"},
		{"REXXsourcefilename", "REXX source file name"},
		{"REXXsourcefilelibraryname", "REXX source file library name"},
		{"REXXsourcefilemembername", "REXX source file member name"},
		{"REXXcommandenvironmentname", "REXX command environment name"},
		{"REXXcommandenvironmentlibraryname", "REXX command environment library name"},
		{"NumberofREXXexitentries", "Number of REXX exit entries"},
		{"LengthofaREXXexitentry", "Length of a REXX exit entry"}
	};

	/**
	 * Read together with Attributes by index, so both tables must keep the same order and count
	 * (46 rows each). Most rows start where the previous one ends, e.g. 8+10=18, but bytes 337 to
	 * 349 and 400 to 439 are never read; every type-0 row is four bytes long.
	 */
	private static int[][] offset = {
	//value offset, length, type
		{8, 10, 1},
		{18, 10, 1},
		{28, 10, 1},
		{38, 10, 1},
		{48, 10, 1},
		{58, 10, 1},
		{68, 10, 1},
		{78, 10, 1},
		{88, 10, 1},
		{98, 10, 1},
		{108, 15, 1},
		{123, 1, 1},
		{124, 4, 0},
		{128, 10, 1},
		{138, 10, 1},
		{148, 10, 1},
		{158, 10, 1},
		{168, 10, 1},
		{178, 10, 1},
		{188, 10, 1},
		{198, 10, 1},
		{208, 10, 1},
		{218, 10, 1},
		{228, 10, 1},
		{238, 10, 1},
		{248, 10, 1},
		{258, 6, 1},
		{264, 50, 1},
		{314, 2, 1},
		{316, 2, 1},
		{318, 2, 1},
		{320, 4, 0},
		{324, 4, 0},
		{328, 4, 0},
		{332, 1, 1},
		{333, 1, 1},
		{334, 1, 1},
		{335, 1, 1},
		{336, 1, 1},
		{350, 10, 1},
		{360, 10, 1},
		{370, 10, 1},
		{380, 10, 1},
		{390, 10, 1},
		{440, 4, 0},
		{444, 4, 0}
	};
	/**
	 * Starts empty and is replaced only after a successful call and decode, so a failed lookup
	 * leaves callers an empty map rather than null.
	 */
	private HashMap attrMap = new HashMap();

	public CMDSpecificAttributes(String theFile) {
		File file = new File(theFile);
		init(file);
	}

	public CMDSpecificAttributes(File file) {
		init(file);
	}

	/**
	 * Builds the five QCDRCMDI parameters in the order the API takes them: receiver, receiver
	 * length, format name, qualified command name and error code.
	 */
	private void init(File theFile) {
		
		// Created outside the try, so a path QSYSObjectPathName rejects escapes the constructor
		// instead of being caught; for /QSYS.LIB/STRTCPSVR.CMD the library is QSYS and the object
		// STRTCPSVR.
		QSYSObjectPathName path = new QSYSObjectPathName(theFile.getAbsolutePath());
		String libName = path.getLibraryName();
		String objName = path.getObjectName();
		
		AS400 as400 = IBMi.getAS400();

		try {
			ProgramParameter[] parms = new ProgramParameter[5];

			// Set up first parameter (return info)
			parms[0] = new ProgramParameter(outputDataLength);

			// Set up second parameter
			parms[1] = new ProgramParameter(new AS400Bin4().toBytes(outputDataLength));

			// Setup third parameter (Format Name)
			parms[2] = new ProgramParameter(
					new AS400Text(8).toBytes(formatName));

			// Set up fourth parameter (qualified command name)
			parms[3] = new ProgramParameter(
					new AS400Text(20).toBytes(Util.format(objName, libName)));

	

			// Set up 5th parameter (error code)
			parms[4] = new ProgramParameter(new byte[4]);

			ProgramCall apiCall = new ProgramCall(as400);

			// Run the program.
			if (apiCall.run(program,parms) != true)
			{
				// Report the error messages.
				AS400Message[] messageList = apiCall.getMessageList();
				// On failure each message's text is printed, then load() fetches its help text so
				// getHelp() has something to print.
				for (int i = 0; i < messageList.length; ++i)
				{
					System.out.println(messageList[i].getText());
					messageList[i].load();
					System.out.println(messageList[i].getHelp());
				}
				// Thrown only to reach the catch below, which prints the trace and leaves attrMap
				// empty.
				throw new Exception("Unsuccessful run of the Program Call QCDRCMDI");
			}

			// The first parameter was declared output-only with 1000 bytes, so its output data is
			// the raw CMDI0200 record that the offset table indexes into.
			byte[] outbytes = parms[0].getOutputData();
			attrMap = Util.readAttributeValues(outbytes, Attributes, offset);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public HashMap getAttributesMap() {
		return attrMap;
	}

	/**
	 * Returns null for a key not in Attributes, or for any key when the constructor's API call
	 * failed.
	 */
	public String getAttribute(String key) {
		return (String) attrMap.get(key);
	}

	/**
	 * Manual check: prints the table sizes, then every attribute of STRTCPSVR on the connected
	 * system.
	 */
	public static void main(String[] args) {
		check();
		test();
	}

	private static void test() {		
		CMDSpecificAttributes cmda;
		cmda = new CMDSpecificAttributes("/QSYS.LIB/STRTCPSVR.CMD");
		for(int i=0; i<Attributes.length; i++) {
			System.out.println(Attributes[i][0]+"="+cmda.getAttribute(Attributes[i][0])+"/");
		}				
	}
	
	/**
	 * Prints both table lengths so a mismatch between Attributes and offset shows before they are
	 * used together.
	 */
	private static void check() {
		System.out.println("AttrLength="+Attributes.length);
		System.out.println("offset length="+offset.length);
	}

}
