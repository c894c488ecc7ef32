/*
 * Retrieves the general object description of the IBM i object named by a QSYS path and keeps it
 * as a string map keyed by attribute name. The constructor splits the path into library, object
 * and type and calls QUSROBJD with format OBJD0400 through ProgramCall. It then decodes the
 * returned buffer with Util.readAttributeValues, using the Attributes and offset tables.
 * Afterwards getAttributesMap and getAttribute only read the stored map. When the call fails the
 * map stays empty and every lookup yields null.
 */
package com.ibm.ibmi.are.xml.rules.fileattr.specific;

import com.ibm.are.platform.impl.IBMi;
import com.ibm.are.plugin.Plugin;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Bin4;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.ProgramCall;
import com.ibm.as400.access.ProgramParameter;
import com.ibm.as400.access.QSYSObjectPathName;

import java.io.File;
import java.util.HashMap;

public class CommonAttributes  {	


  public static final String COPYRIGHT = "Licensed Materials - " +
    	"Property of IBM " +
    	"5722-SS1, 5761-SS1 " +
    	"Copyright IBM Corp. 2012, 2012. " +
    	"All rights reserved. " +
    "US Government Users Restricted Rights - Use, duplication or disclosure restricted "
    + "by GSA ADP Schedule Contract with IBM Corp.";

	private static final String program = "/QSYS.LIB/QUSROBJD.PGM";
	private static final String formatName = "OBJD0400";
	/**
	 * Receiver size, also passed as its length; the last field read, at offset 665 with length 1,
	 * ends at byte 666, inside the 1000-byte buffer.
	 */
	private static final int outputDataLength = 1000;

	public static String TYPEID = "COMMON";
	/**
	 * Lookup keys with readable labels; row i is decoded with row i of offset, so adding a key
	 * means adding its offset row at the same position.
	 */
	public static String[][] Attributes = {
		{"Objectname","Object name"},
		{"Objectlibraryname", "Object library name"},
		{"Returnlibrary","Return library"},
		{"ObjectauxiliarystoragepoolASPnumber", "Object auxiliary storage pool (ASP) number"},
		{"ObjectownerOffset","Object owner Offset"},
		{"Objectdomain", "Object domain"},
		{"Extendedobjectattribute","Extended object attribute"},
		{"Textdescription", "Text description"},
		{"Sourcefilename", "Source file name"},
		{"Sourcefilelibraryname", "Source file library name"},
		{"Sourcefilemembername", "Source file member name"},
		{"Sourcefileupdateddateandtime", "Source file updated date and time"},
		{"Objectsaveddateandtime", "Object saved date and time"},
		{"Objectrestoreddateandtime", "Object restored date and time"},
		{"Creatorsuserprofile", "Creator's user profile"},
		{"Systemwhereobjectwascreated", "System where object was created"},
		{"Resetdate", "Reset date"},
		{"Savedsize", "Saved size"},
		{"Savesequencenumber", "Save sequence number"},
		{"Storage", "Storage"},
		{"Savecommand", "Save command"},
		{"SavevolumeID", "Save volume ID"},
		{"Savedevice", "Save device"},
		{"Savefilename", "Save file name"},
		{"Savefilelibraryname", "Save file library name"},
		{"Savelabel", "Save label"},
		{"Systemlevel", "System level"},
		{"Compiler", "Compiler"},
		{"Objectlevel", "Object level"},
		{"Userchanged","User changed"},
		{"Licensedprogram", "Licensed program"},
		{"ProgramtemporaryfixPTF", "Program temporary fix (PTF)"},
		{"AuthorizedprogramanalysisreportAPAR", "Authorized program analysis report (APAR)"},
		{"Last-useddate", "Last-used date"},
		{"Usageinformationupdated", "Usage information updated"},
		{"Days-usedcount", "Days-used count"},
		{"Objectsizemultiplier", "Object size multiplier"},
		{"Objectcompressionstatus", "Object compression status"},
		{"Allowchangebyprogram", "Allow change by program"},
		{"Changedbyprogram", "Changed by program"},
		{"User-definedattribute","User-defined attribute"},
		{"ObjectoverflowedauxiliarystoragepoolASPindicator", "Object overflowed auxiliary storage pool (ASP) indicator"},
		{"Saveactivedateandtime", "Save active date and time"},
		{"Objectauditingvalue", "Object auditing value"},
		{"Primarygroup", "Primary group"},
		{"Journalstatus", "Journal status"},
		{"Journalname", "Journal name"},
		{"Journallibraryname","Journal library name"},
		{"Journalimages", "Journal images"},
		{"Journalentriestobeomitted", "Journal entries to be omitted"},
		{"Journalstartdateandtime", "Journal start date and time"},
		{"Digitallysigned", "Digitally signed"},
		{"Savedsizeinunits","Saved size in units"},
		{"Savedsizemultiplier", "Saved size multiplier"},
		{"LibraryauxiliarystoragepoolASPnumber", "Library auxiliary storage pool (ASP) number" },
		{"ObjectauxiliarystoragepoolASPdevicename", "Object auxiliary storage pool (ASP) device name" },
		{"LibraryauxiliarystoragepoolASPdevicename", "Library auxiliary storage pool (ASP) device name" },
		{"Digitallysignedbysystem-trustedsource", "Digitally signed by system-trusted source"},
		{"Digitallysignedmorethanonce", "Digitally signed more than once"},
		{"Primaryassociatedspacesize","Primary associated space size"},
		{"Optimumspacealignment", "Optimum space alignment"},
        {"ObjectauxiliarystoragepoolASPgroupname", "Object auxiliary storage pool (ASP) group name"},
        {"LibraryauxiliarystoragepoolASPgroupname", "Library auxiliary storage pool (ASP) group name"},
        {"Startingjournalreceivernameforapply", "Starting journal receiver name for apply"},
        {"Startingjournalreceiverlibraryname", "Starting journal receiver library name"},
        {"StartingjournalreceiverlibraryauxiliarystoragepoolASPdevicename", "Starting journal receiver library auxiliary storage pool (ASP) device name"},
        {"StartingjournalreceiverlibraryauxiliarystoragepoolASPgroupname", "Starting journal receiver library auxiliary storage pool (ASP) group name"},
        {"Remotejournalfilter", "Remote journal filter"}        		
	};

	/**
	 * Unlike the command table, this one is public. Fields are mostly contiguous, e.g. Objectname
	 * at 8+10 ends where Objectlibraryname begins at 18. Bytes 28 to 37, 64 to 89, 472 to 475 and
	 * 598 to 599 are never read. Textdescription reads 50 bytes from 100, and every type-0 row is
	 * four bytes.
	 */
	public static int[][] offset = {
	//value offset, length, type
		{8,10,1},
		{18,10,1},
		{38,10,1},
		{48,4,0},
		{52,10,1},
		{62,2,1},
		{90,10,1},
		{100,50,1},
		{150,10,1},
		{160,10,1},
		{170,10,1},
		{180,13,1},
		{193,13,1},
		{206,13,1},
		{219,10,1},
		{229,8,1},
		{237,7,1},
		{244,4,0},
		{248,4,0},
		{252,10,1},
		{262,10,1},
		{272,71,1},
		{343,10,1},
		{353,10,1},
		{363,10,1},
		{373,17,1},
		{390,9,1},
		{399,16,1},
		{415,8,1},
		{423,1,1},
		{424,16,1},
		{440,10,1},
		{450,10,1},
		{460,7,1},
		{467,1,1},
		{468,4,0},
		{476,4,0},
		{480,1,1},
		{481,1,1},
		{482,1,1},
		{483,10,1},
		{493,1,1},
		{494,13,1},
		{507,10,1},
		{517,10,1},
		{527,1,1},
		{528,10,1},
		{538,10,1},
		{548,1,1},
		{549,1,1},
		{550,13,1},
		{563,1,1},
		{564,4,0},
		{568,4,0},
		{572,4,0},
		{576,10,1},
		{586,10,1},
		{596,1,1},
		{597,1,1},
		{600,4,0},
		{604,1,1},
		{605,10,1},
		{615,10,1},
		{625,10,1},
		{635,10,1},
		{645,10,1},
		{655,10,1},
		{665,1,1}
	};

	

	/**
	 * Starts empty and is replaced only when the call and decoding both succeed, so callers never
	 * get null from getAttributesMap.
	 */
	private HashMap attrMap = new HashMap();

	/**
	 * The only constructor here; it wraps the path in a File so init can work from the absolute
	 * path.
	 */
	public CommonAttributes(String theFile) {
		File file = new File(theFile);
		init(file);
	}

	public boolean run(Plugin plugin)
	{
		return false;
	}

	/**
	 * Builds the six QUSROBJD parameters in order: receiver, receiver length, format, qualified
	 * object name, object type and error code.
	 */
	private void init(File theFile) {

      // Created outside the try, so a path QSYSObjectPathName rejects fails the constructor
      // instead of being caught and printed.
      QSYSObjectPathName path = new QSYSObjectPathName(theFile.getAbsolutePath());
    	  String libName = path.getLibraryName();
    	  String objName = path.getObjectName();
    	  // The type comes from the path's extension, e.g. CMD for /QSYS.LIB/STRTCPSVR.CMD, and is
    	  // sent below as *CMD.
    	  String objType = path.getObjectType();

    	  AS400 as400 = IBMi.getAS400();

		try {
			// The format name and object type are converted with the system's CCSID via
			// AS400Text(length, as400), while the qualified name uses the default converter. Each
			// converter pads to its fixed length, e.g. *CMD fills 10 bytes.
			ProgramParameter[] parms = new ProgramParameter[6];

			// Set up first parameter (return info)
			parms[0] = new ProgramParameter(outputDataLength);

			// Set up second parameter
			parms[1] = new ProgramParameter(new AS400Bin4().toBytes(outputDataLength));

			// Setup third parameter (Format Name)
			parms[2] = new ProgramParameter(new AS400Text(8,as400).toBytes(formatName));

			// Set up fourth parameter (qualified object name)
			parms[3] = new ProgramParameter(new AS400Text(20).toBytes(Util.format(objName, libName)));

			// Set up 5th parameter (object type)
			parms[4] = new ProgramParameter(new AS400Text(10,as400).toBytes("*"+objType));

			// Set up 6th parameter (error code)
			parms[5] = new ProgramParameter(new byte[4]);

			ProgramCall apiCall = new ProgramCall(as400);

			// Run the program.
			if (apiCall.run(program,parms) != true)
			{
				// Report the error messages.
				AS400Message[] messageList = apiCall.getMessageList();
				// On failure each message's text is printed, then load() retrieves its help so
				// getHelp() returns the help text.
				for (int i = 0; i < messageList.length; ++i)
				{
					System.out.println(messageList[i].getText());
					messageList[i].load();
					System.out.println(messageList[i].getHelp());
				}
				// Thrown only to reach the catch below, which prints the trace and leaves attrMap
				// empty.
				throw new Exception("Unsuccessful run of the Program Call QUSROBJD");
			}

			// The receiver was declared output-only with 1000 bytes, so this is the raw OBJD0400
			// record that the offset table indexes into.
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
	 * Returns null for a key not in Attributes, or for any key when the API call failed.
	 */
	public String getAttribute(String key) {
		return (String) attrMap.get(key);
	}

	public static void main(String[] args) {
		check();
		test();
	}

	/**
	 * Uses a command object, so the common description is fetched for STRTCPSVR in library QSYS
	 * and every key is printed.
	 */
	private static void test() {
		CommonAttributes attrs = new CommonAttributes("/QSYS.LIB/STRTCPSVR.CMD");
		for(int i=0; i<Attributes.length; i++) {
			System.out.println(Attributes[i][0]+" ="+attrs.getAttribute(Attributes[i][0])+"/");
		}
	}

	/**
	 * Prints both table lengths so a mismatch between Attributes and offset shows before they are
	 * decoded together.
	 */
	private static void check() {
		System.out.println("Attr Length="+Attributes.length);
		System.out.println("offset length="+offset.length);
	}


}
