/*
 * Retrieves a library's attributes from the IBM i host and keeps them as a name-to-string map. The
 * constructor turns a QSYS path into a library name and runs init. init packs the requested
 * attribute keys into a Bin4 array, calls the QLIRLIBD program and hands the returned buffer to
 * readAttributeValues. That method walks the variable-length entries, decodes each by its key and
 * stores the trimmed text under the name at the same index in Attributes. Failures are printed and
 * swallowed, which leaves the map empty or partly filled.
 */
package com.ibm.ibmi.are.xml.rules.fileattr.specific;

import com.ibm.are.platform.impl.IBMi;
import com.ibm.are.plugin.Plugin;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Array;
import com.ibm.as400.access.AS400Bin4;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.ProgramCall;
import com.ibm.as400.access.ProgramParameter;
import com.ibm.as400.access.QSYSObjectPathName;

import java.io.File;
import java.util.HashMap;

public class LIBSpecificAttributes implements SpecificAttribute 
{
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM 5722-SS1, 5761-SS1 " + //$NON-NLS-1$ 
	"Copyright IBM Corp. 2012, 2012. All rights reserved. US Government Users Restricted Rights - " + //$NON-NLS-1$ 
	"Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$
	
	/*** The id used in XML for enablement mapping***/
	public static String TYPEID = "LIB";
	
	public static String[][] Attributesxxx = { {"BytesReturned", "Bytes returned"}, 
										 {"ByteAvailable", "Bytes available"},
										 {"ProgramName", "Program name"},
										 {"ProgramLibraryName", "Program library name"},
										 {"ProgramOwner", "Program owner"}
										};
	
	/**
	 * Key and label pairs; readAttributeValues stores entry i under Attributes[i][0], so row i
	 * must describe the attribute requested by offsetField[i][0], as row 0, TypeOfLibrary, does
	 * for key 1.
	 */
	public static String[][] Attributes = { {"TypeOfLibrary", "Type of library"}, 
										 {"AuxiliaryStoragePoolNumber", "Auxiliary storage pool (ASP) number"},
										 {"CreateAuthority", "Create authority"},
										 {"CreateObjectAuditing", "Create object auditing"},
										 {"TextDescription", "Text description"},
										 {"LibrarySizeInformation", "Library size information"},
										 {"NumberOfObjectsInLibrary", "Number of objects in library"},
										 {"AuxiliaryStoragePoolASPDeviceName", "Auxiliary storage pool (ASP) device name"},
										 {"AuxiliaryStoragePoolASPGroupName", "Auxiliary storage pool (ASP) group name"},
										 {"CurrentlyJournaled", "Currently journaled"},
										 {"CurrentOrLastJournalName", "Current or last journal name"},
										 {"CurrentOrLastJournalLibraryName", "Current or last journal library name"},
										 {"JournalImages", "Journal images"},
										 {"OmitJournalEntry", "Omit journal entry"},
										 {"NewObjectsInheritJournaling", "New objects inherit journaling"},
										 {"JournalingLastStartedDateAndTime", "Journaling last started date and time"},
										 {"StartingJournalReceiverNameForApply", "Starting journal receiver name for apply"},
										 {"StartingJournalReceiverLibraryNameForApply", "Starting journal receiver library name for apply"},
										 {"StartingJournalReceiverLibraryAuxiliaryStoragePoolASPDeviceName", "Starting journal receiver library auxiliary storage pool (ASP) device name"},
										 {"StartingJournalReceiverLibraryAuxiliaryStoragePoolASPGroupName", "Starting journal receiver library auxiliary storage pool (ASP) group name"},
		 								 {"JournalInheritRules", "Journal inherit rules"}
										};
	
	private final static String program = "/QSYS.LIB/QLIRLIBD.PGM"; // the program name of QLIRLIBD API	
	private final static int outputDataLength = 1000; // the length of the output data from the API	
    /**
     * Layout of one returned entry relative to its start: the four bytes at 0 give the entry's
     * total length, used to step to the next entry; the four at 8 give the data size; the data
     * begins at 12.
     */
    private static int [][] offsetx = {{0,4,0}, {4,4,0}, {8,4,0}, {12,-1,-1}};
		
	/*
	 * offset in return structure, length of the attribute in return structure
	 * (-1 means to the end of the structure), and type of attribute:
	 *                    1 - AS400Text
	 *                    0 - AS400Bin4
	 *                    2 - AS400Bin2
	 */		
    private static int [][] offset = {{0,4,0}, {4,4,0}, {8,4,0}, {12,4,0}, {16,-1,-1}};
	
	/**
	 * init sends column 0 of each row as a requested key, and readAttributeValues chooses how to
	 * decode an entry from that same key.
	 */
	private static int [][] offsetField = { {1,  1, 1},
			{2,  4, 0},
			{3, 10, 1},
			{4, 10, 1},
			{5, 50, 1},
			{6, 12, 1},
			{7, 4, 0},
			{8, 10, 1},
			{9, 10, 1},
			{10, 1, 1},
			{11, 10, 1},
			{12, 10, 1},
			{13, 1, 1},
   			{14, 1, 1},
   			{15, 1, 1},
			{16, 8, 1},
			{17, 10, 1},
			{18, 10, 1},
			{19, 10, 1},
			{20, 10, 1},
			{21, -1,-1}
				};
	
	/**
	 * Offset, length and type rows for the nested data of key 6, passed to
	 * Util.readAttributeValues: two Bin4 values followed by two one-character fields.
	 * JournalInheritRules below does the same for key 21, with four Bin4 values, then fields of
	 * one and three characters.
	 */
	private static int[][] LibrarySizeInformationFormat = {
		{0, 4, 0}, 
		{4, 4, 0},
		{8, 1, 1},
		{9, 1, 1}
	};
	
	private int[][] JournalInheritRules = {
			{0, 4, 0},
			{4, 4, 0},
			{8, 4, 0},
			{12, 4, 0},
			{16, 1, 1},
			{17, 3, 1}};
	
	
	
	private HashMap attrMap = new HashMap();
	
	/**
	 * All retrieval happens here; a failed program call leaves an empty map instead of throwing,
	 * so getAttribute then returns null.
	 */
	public LIBSpecificAttributes(String fileName) 
	{
		File file = new File(fileName);
		init(file);
	}
	
	public boolean run(Plugin plugin) {
		return false;
	}
	
	 /**
     * Initialize the attributes.
     */
	public String init(File theFile) 
	{		
		// Parsing comes before the try, so a path that QSYSObjectPathName rejects throws out of
		// the constructor instead of being printed.
		QSYSObjectPathName path = new QSYSObjectPathName(theFile.getAbsolutePath()); 
		String objName = path.getObjectName(); // library name for a .LIB file
		// Nothing assigns result, so init always returns the empty string; the values go to
		// attrMap.
		String result = "";

		AS400 as400 = IBMi.getAS400();

		try {
			// The selection buffer is a count followed by the keys: with 21 rows it holds 22 Bin4
			// values (21, 1, 2, ..., 21), which is 88 bytes.
			AS400Array conv = new AS400Array(new AS400Bin4(), offsetField.length +1);
			Object[] attributesIds = new Object[offsetField.length +1];
			attributesIds[0]= new Integer(offsetField.length);
			for(int i = 0; i < offsetField.length; i++)
				attributesIds[i+1]= new Integer(offsetField[i][0]);
			byte[] attributesRetrieve = conv.toBytes(attributesIds);
						
			ProgramParameter[] parms = new ProgramParameter[5];
			parms[0] = new ProgramParameter(outputDataLength); // the user-defined output parameter buffer
			parms[1] = new ProgramParameter(new AS400Bin4().toBytes(outputDataLength)); // length of the output data
			parms[2] = new ProgramParameter(new AS400Text(10).toBytes(objName));
			parms[3] = new ProgramParameter(attributesRetrieve);
			// Four zero bytes form an error code structure with no room for error data, so errors
			// come back as messages and run returns false, which is handled below.
			parms[4] = new ProgramParameter(new byte[4]);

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
				// Jumps to the catch after every message is printed, so readAttributeValues never
				// runs on a failed call.
				throw new Exception("Unsuccessful run of the Program Call QLIRLIBD");
			}

			// Get the output data
			byte[] outbytes = parms[0].getOutputData();			
			readAttributeValues(outbytes);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private void readAttributeValues(byte[] outbytes) 
	{
		// Bytes 4 to 7 of the header give the length of valid data, and entries start at byte 16,
		// so the slice keeps len - 16 bytes; for example, 400 keeps bytes 16 to 399.
		int len = Util.byteToInt(Util.readBytes(outbytes, offset[1][0], offset[1][1]));
		outbytes = Util.readBytes(outbytes, offset[4][0], len - offset[4][0]);
		int start = 0;
		for(int i=0; i < offsetField.length; i++)
		{
			String value = null;
			int length = Util.byteToInt(Util.readBytes(outbytes, start + offsetx[0][0], offsetx[0][1])); 
			int size = Util.byteToInt(Util.readBytes(outbytes, start + offsetx[2][0], offsetx[2][1])); 
			// Keys 2 and 7 hold Bin4 numbers that become decimal strings, keys 6 and 21 are
			// structures decoded through their layout tables, and every other key is read as text.
			if (offsetField[i][0] == 2 || offsetField[i][0] == 7){ // Data types are 4-byte binary 
				int x = Util.byteToInt(Util.readBytes(outbytes, start + offsetx[3][0], size));
				value = String.valueOf(x);
			}
			else if (offsetField[i][0] == 6){ // Data type - Library Size Information
				byte[] info = Util.readBytes(outbytes, start + offsetx[3][0], size);
				value = Util.readAttributeValues(info, LibrarySizeInformationFormat);
			}
			else if (offsetField[i][0] == 21){ // Data type - Journal inherit rules
				byte[] jir = Util.readBytes(outbytes, start + offsetx[3][0], size);
				value = Util.readAttributeValues(jir, JournalInheritRules);
			}
			else{ // Default is character data
				value = Util.byteToString(Util.readBytes(outbytes, start + offsetx[3][0], size));
			}
			// The name comes from index i, not from the returned key, so this pairing depends on
			// the entries coming back in the order they were requested.
			attrMap.put(Attributes[i][0], value.trim());
			start += length;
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
	
	public static void main(String[] args)
	{
		check();
		test();
	}
	
	//for development only
	private static void check()
	{
		// The two counts must match for Attributes[i] to pair with offsetField[i].
		System.out.println("Attr Length="+Attributes.length);
		System.out.println("offset length="+offsetField.length);
	}
	
	private static void test()
	{
		File file = new File("/QSYS.LIB/TESTLIB.LIB");
		String fileName = "/QSYS.LIB/TESTLIB.LIB";
		System.out.println("res="+file);
		LIBSpecificAttributes sa = new LIBSpecificAttributes(fileName);
		for(int i=0; i < Attributes.length; i++)
		{
			System.out.println(Attributes[i][0] + "=" + sa.getAttribute(Attributes[i][0]) + "/");
		}
				
	}
	
}
