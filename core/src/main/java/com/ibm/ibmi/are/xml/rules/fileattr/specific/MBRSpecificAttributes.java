/*
 * Retrieves a database file member's description from the IBM i host and stores it as a
 * name-to-string map. init takes the library, file and member names from a QSYS path and calls
 * QUSRMBRD with format MBRD0300. It reads the receiver in three passes: the fixed fields through
 * Util.readAttributeValues, then two smaller groups placed relative to an offset found in the
 * receiver. Each name table must pair row by row with its offset table. Failures are printed and
 * swallowed, which leaves the map empty.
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

public class MBRSpecificAttributes implements SpecificAttribute 
{
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM 5722-SS1, 5761-SS1 " + //$NON-NLS-1$ 
		"Copyright IBM Corp. 2012, 2012. All rights reserved. US Government Users Restricted Rights - " + //$NON-NLS-1$ 
		"Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$	
	/*** The id used in XML for enablement mapping***/
	public static String TYPEID = "MBR";
	
	/**
	 * Names of the fixed fields; row i is read with offset[i], so both tables hold 34 rows in the
	 * same order.
	 */
	public static String[][] Attributes = { 
										 {"Databasefilename", "Database file name"}, 
										 {"Databasefilelibraryname", "Database file library name"},
										 {"Membername", "Member name"},
										 {"Fileattribute", "File attribute"},
										 {"Sourcetype", "Source type"},
										 {"Creationdateandtime", "Creation date and time"},
										 {"Membertextdescription", "Member text description"},
										 {"Sourcefile", "Source file"},
										 {"Remotefile", "Remote file"},
										 {"Logicalfileorphysicalfile", "Logical file or physical file"},
										 {"ODPsharing", "ODP sharing"},
										 {"Dataspacesize", "Data space size"},
										 {"Accesspathsize", "Access path size"},
										 {"Numberofbased-onphysicalfilemembers", "Number of based-on physical file members"},
										 {"Expirationdate", "Expiration date"},
										 {"Dataspacesizemultiplier", "Data space size multiplier"},
										 {"Accesspathsizemultiplier", "Access path size multiplier"},
										 {"Joinmember", "Join member"},
										 {"Accesspathmaintenance", "Access path maintenance"},
										 {"SQLfiletype", "SQL file type"},
										 {"Allowreadoperation", "Allow read operation"},
										 {"Allowwriteoperation", "Allow write operation"},
										 {"Allowupdateoperation", "Allow update operation"},
										 {"Allowdeleteoperation", "Allow delete operation"},
										 {"Recordstoforceawrite", "Records to force a write"},
										 {"Maximumpercentdeletedrecordsallowed", "Maximum percent deleted records allowed"},
										 {"Initialnumberofrecords", "Initial number of records"},
										 {"Incrementnumberofrecords", "Increment number of records"},
										 {"Maximumnumberofincrements", "Maximum number of increments"},
										 {"Currentnumberofincrements", "Current number of increments"},
										 {"Recordcapacity", "Record capacity"},
										 {"Recordformatselectorprogramname", "Record format selector program name"},
										 {"Recordformatselectorlibraryname", "Record format selector library name"},
										 {"Numberofconstraintindexes", "Number of constraint indexes"}
										};	
	
	private final static String program = "/QSYS.LIB/QUSRMBRD.PGM"; // the program name of QUSRMBRD API
	/**
	 * The receiver format requested; every offset in the tables below is a position within data
	 * returned in this format.
	 */
	private final static String formatName = "MBRD0300";
	private final static int outputDataLength = 1000; // the length of the output data from the API	
	
	/*
	 * offset in return structure, length of the attribute in return structure
	 * (-1 means to the end of the structure), and type of attribute:
	 *                    1 - AS400Text
	 *                    0 - AS400Bin4
	 *                    2 - AS400Bin2
	 */		
    private static int [][] offset = {{8,10,1}, {18,10,1}, {28,10,1}, {38,10,1}, {48,10,1}, {58,13,1}, {84,50,1}, 
    								 {134,1,1},{135,1,1},{136,1,1}, {137,1,1}, {148,4,0},{152,4,0},{156,4,0},
    								 {199,7,1},{232,4,0},{236,4,0},{266,1,1},{267,1,1},{268,10,1},
    								 {279,1,1},{280,1,1},{281,1,1},{282,1,1},{284,4,0},{288,4,0},
    								 {292,4,0},{296,4,0},{300,4,0},{304,4,0},{308,4,0},{312,10,1},
    								 {322,10,1},{332,2,2}};
    
    /**
     * Two more fields, paired by row with offset_additional_MBRD0200 (one character at 124 and ten
     * at 126), read relative to the additional-information base.
     */
    public static String[][] attr_additional_MBRD0200 = {{"Rollbackendedstate", "Rollback ended state"},
    	{"Journalreceiversnamefortransactionrecovery","Journal receiver's name for transaction recovery "}
    };
    
    private static int [][] offset_additional_MBRD0200 = {{124,1,1}, {126,10,1}};
    
    /**
     * One field, a single character at 60, read with the same base as the group above.
     */
    public static String[][] attr_Record_Format = {{"Accesspathshared", "Access path shared"}};
    private static int [][] offset_Record_Format = {{60,1,1}};
   
    /**
     * Starts empty and is replaced by the map that Util.readAttributeValues returns; the later
     * groups are then added into that new map.
     */
    private HashMap attrMap = new HashMap();
	
	/**
	 * Retrieval runs at construction; a failed program call leaves attrMap empty, so getAttribute
	 * returns null for every name.
	 */
	public MBRSpecificAttributes(String fileName) 
	{
		File file = new File(fileName);
		init(file);
	}
	
	 /**
     * Initialize the attributes.
     */
	private void init(File theFile) 
	{		
		// Parsing comes before the try, so a path that QSYSObjectPathName rejects throws out of
		// the constructor instead of being printed.
		QSYSObjectPathName path = new QSYSObjectPathName(theFile.getAbsolutePath()); 
		String libName = path.getLibraryName(); // object name for a .LIB file
		String objName = path.getObjectName(); // file name for a .FILE object
		String memberName = path.getMemberName();
		AS400 as400 = IBMi.getAS400();
		try {
			// The called program takes its parameters in a fixed order: receiver, receiver length,
			// format, qualified file name, member, a one-character option, the error code, then a
			// second one-character option.
			ProgramParameter[] parms = new ProgramParameter[8];
			parms[0] = new ProgramParameter(outputDataLength); // the user-defined output parameter buffer
			parms[1] = new ProgramParameter(new AS400Bin4().toBytes(outputDataLength)); // length of the output data
			parms[2] = new ProgramParameter(new AS400Text(8).toBytes(formatName)); // format of the API call
			parms[3] = new ProgramParameter(new AS400Text(20).toBytes(Util.format(objName, libName)));
			parms[4] = new ProgramParameter(new AS400Text(10).toBytes(memberName));
			parms[5] = new ProgramParameter(new AS400Text(1).toBytes("0"));
			// Four zero bytes give an error code structure with no room for data, so errors come
			// back as messages and run returns false.
			parms[6] = new ProgramParameter(new byte[4]);
			parms[7] = new ProgramParameter(new AS400Text(1).toBytes("1"));

			ProgramCall apiCall = new ProgramCall(as400);

			// if the API did not run successfully, the messages are printed
			if (apiCall.run(program, parms) != true) {
				AS400Message[] messageList = apiCall.getMessageList();
				for (int i = 0; i < messageList.length; ++i) {
					// Show each message
					System.out.println(messageList[i].getText());
					// Show help text
					messageList[i].load();
					System.out.println(messageList[i].getHelp());
				}
				throw new Exception("Unsuccessful run of the Program Call");
			}

			// Get the output data
			byte[] outbytes = parms[0].getOutputData();
			// Each offset row gives position, length and type: for example, {84,50,1} reads 50
			// characters at byte 84 as Membertextdescription, and {148,4,0} reads a Bin4 at 148 as
			// Dataspacesize.
			attrMap = Util.readAttributeValues(outbytes, Attributes, offset);
			// Both later calls receive this base with their offset tables, so where those fields
			// sit depends on the value returned here rather than on a fixed position.
			int additionalBase = Util.byteToInt(Util.readBytes(outbytes, 244, 4)); // offset to additional information
			Util.readAttributes(outbytes, additionalBase, attr_additional_MBRD0200, offset_additional_MBRD0200, attrMap);
			// Uses the same base as the previous call; both calls add entries to attrMap in place
			// instead of replacing it.
			Util.readAttributes(outbytes, additionalBase, attr_Record_Format, offset_Record_Format, attrMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public String getAttribute(String attributeKey)
	{
		return (String) attrMap.get(attributeKey);
	}
	
	public HashMap getAttributesMap() 
	{
		return attrMap;
	}
	
	/**
	 * Manual check: prints each name beside its offset, then retrieves a sample member and prints
	 * every attribute from all three groups.
	 */
	public static void main(String[] args)
	{
		check();
		test();
	}
	
	private static void test()
	{
		String fileName = "/QSYS.LIB/xxx.LIB/TESTTABLE.FILE/TESTTABLE.MBR";
		MBRSpecificAttributes sa = new MBRSpecificAttributes(fileName);
		for(int i=0; i < Attributes.length; i++)
		{
			System.out.println(Attributes[i][0] + "=" + sa.getAttribute(Attributes[i][0]) + "/");
		}
		for(int i=0; i < attr_additional_MBRD0200.length; i++)
		{
			System.out.println(attr_additional_MBRD0200[i][0] + "=" + sa.getAttribute(attr_additional_MBRD0200[i][0]) + "/");
		}
		for(int i=0; i < attr_Record_Format.length; i++)
		{
			System.out.println(attr_Record_Format[i][0] +"="+sa.getAttribute(attr_Record_Format[i][0])+"/");
		}
		
	}
	
	private static void check()
	{
		System.out.println("Attr Length="+Attributes.length);
		System.out.println("offset length="+offset.length);
		for(int i=0; i < Attributes.length; i++)
		{
			// Shows Attributes[i] next to offset[i], so a misaligned row appears as a name beside
			// the wrong position; more names than offsets would throw here.
			System.out.println(Attributes[i][0]+"="+offset[i][0]);
		}
	}

}
