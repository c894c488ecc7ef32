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
 * Description: This class provides the details of each file.
 *              The section attributes for this class:
 *              The System API QDBRTVFD is used to retrieve all file definition attributes. 
 *              First bytes is File definition section header, then according to header's indicator, 
 *              retrieve File physical section or logical section, then the journal section.
 * 
 * Usage: FILESpecificAttributes fileAttr = new FILESpecificAttributes(filePath);
 *        fileAttr.getAttribute("Qdbfhfky"); --access path
 */
public class FILESpecificAttributes implements SpecificAttribute{	
	
	public static final String COPYRIGHT =
	    "Licensed Materials - Property of IBM 5722-SS1, 5761-SS1" +
	    " Copyright IBM Corp. 2012, 2012." +
	    " All rights reserved." +
	    " US Government Users Restricted Rights -" +
	    " Use, duplication or disclosure restricted by GSA ADP Schedule" +
	    " Contract with IBM Corp.";
	private final static String program = "/QSYS.LIB/QDBRTVFD.PGM";
	private final static String formatName = "FILD0100"; 
	/**
	 * Initial receiver size shared by parms[0] and parms[1]. If the header reports more bytes
	 * available, the call is repeated with a receiver of that size.
	 */
	private final static int outputDataLength = 3000;
	
	//type identifier of this attribute class
	public static String TYPEID="FILE";
	
	//positions in the header where the offsets of the physical, logical and journal sections are stored
	private static int offset_pf=364;
	private static int offset_lf=368;
	private static int offset_journal=378;
	
	
	//section header Qdb_Qdbfh defines
	public static String attr_Qdb_Qdbfh[][] = {
    	{"Qdbfhfpl", "Type of file"},
    	{"Qdbfhfsu", "File type (FILETYPE)"},
    	{"Qdbfhfky", "Access path"},
    	{"Qdbfhflc", "Record format level check (LVLCHK)."},

    	{"Qdbfkfso", "Select or omit"},
    	{"Qdbfigcd", "Double-byte character set (DBCS) or Graphic data"},
    	{"Qdbfigcl", "Double-byte character set (DBCS) or Graphic literals"},
    	{"Qdbflbnum", "Number of data members"},

    	{"Qdbfkmxl", "Maximum key length for the file"},
    	{"Qdbfkfcs", "Alternate collating sequence (ALTSEQ)"},
    	{"Qdbfkfrc", "Force keyed access path (FRCACCPTH)"},
    	{"Qdbfkflt", "Floating point key indicator."},

    	{"Qdbfkfdm", "Access path maintenance (MAINT)"},
    	{"Qdbfhaut", "Public authority (AUT)"},
    	{"Qdbfhupl", "Preferred storage unit (UNIT)"},
    	{"Qdbfhmxm", "Maximum members (MAXMBRS)"},

    	{"Qdbfwtfi", "Maximum file wait time (WAITFILE)"},
    	{"Qdbfhfrt", "Records to force a write (FRCRATIO)"},
    	{"Qdbfhmnum", "Number of members"},
    	{"Qdbfapsize", "Access path page size"},

    	{"Qdbfbrwt", "Maximum record wait time (WAITRCD). "},
    	{"Qdbfpgmd", "Program described file indicator."},
    	{"Qdbffmtnum", "Total number of record formats"},
    	{"Qdbfjnap", "Access path journaled"},

    	{"Qdbfrdcp", "Allow read operation"},
    	{"Qdbfwtcp", "Allow write operation"},
    	{"Qdbfupcp", "Allow update operation (ALWUPD)"},
    	{"Qdbfdlcp", "Allow delete operation (ALWDLT)"},

    	{"Qdbfkfnd", "Null values cause duplicates indicator (UNIQUE)"},
    	{"Qdbfvrm", "First supported version release modification level"},
    	{"Qdbfknll", "Allow null value key indicator (ALWNULL)"},
    	{"Qdbf_nfld", "Allow null value data (ALWNULL)"},
    	
    	{"Qdbfvfld", "Variable length data (VARLEN)"},
    	{"Qdbftfld", "Date/time/timestamp data"},
    	{"Qdbfgrph", "Graphic data"},
    	{"Qdbfpkey", "Primary key (*PRIKEY)"},
    	
    	{"Qdbfunqc", "Unique constraint (*UNQCST)"},
    	{"Qdbfapsz", "Access path size (ACCPTHSIZ)"},
    	{"Qdbfdisf", "Distributed file"},
    	{"Qdbfhcrt", "File level identifier"},
    	
    	{"Qdbfhtx", "File text description"},
    	{"Qdbfhtxt", "Text description (TEXT)"},
    	{"Qdbfsrc", "Source file fields"},
    	{"Qdbfsrcf", "Source file name"},
    	
    	{"Qdbfsrcm", "Source file member name"},
    	{"Qdbfsrcl", "Source file library name"},
    	{"Qdbfkrcv", "Access path recovery (RECOVER)"},
    	{"Qdbfh_dfp_round", "Rounding mode to be used for decimal floating point (DECFLOAT) calculations"},
    	
    	{"Qdbfh_dfp_warnings", "Indicates whether warnings should be returned from decimal floating point (DECFLOAT) calculations"},
    	{"Qdbfasp", "Auxiliary storage pool (ASP)"},
    	{"Qdbfsqlvol", "If is SQL Volatile Table"},
    	{"Qdbfmxfnum", "Maximum number of fields"},
    	
    	{"Qdbf_File_Has_Identity_Column", "If the file record format has an identity column"},
    	{"Qdbf_File_Has_Rowid", "If the file record format has a row ID column"},
    	{"Qdbfh_Row_Change_Timestamp","if the file record format has a Row Change Timestamp column"},
    	{"Qdbf_Keep_In_Memory", "Keep in memory or not"}, 
    	
    	{"Qdbffigl", "File generic key length, 0 through 2000"},
    	{"Qdbfmxrl", "Maximum record length"},
    	{"Qdbfgkct", "File generic key field count, 0 through 120"},
    	{"Qdbfpact", "Access path type"},
    	
    	{"Qdbfhrls", "File version, release, and modification level"},
    	{"Qdbfsscs", "Sort sequence table (SRTSEQ) indicators"},
    	{"Qdbflang", "Language identifier (LANGID)"},
    	{"Qdbfcnty", "Country or region identifier (CNTRYID)"},
    	
    	{"Qdbfevid", "Initial number of distinct values an encoded vector access path was allowed at creation"}
	 };
	
	//offset descriptors of the header attributes, one entry per attribute of attr_Qdb_Qdbfh
	private static int[][] offset_Qdb_Qdbfh = {
		{8,1,-1,2,1},{8,1,-1,4,1},{8,1,-1,6,1},{9,1,-1,0,1},
		{9,1,-1,1,1},{9,1,-1,6,1},{9,1,-1,7,1},{14,2,2},{18,2,2},{20,1,-1,1,1},
		{20,1,-1,6,1},{20,1,-1,7,1},{21,1,1},{30,10,1},{40,1,1},{41,2,2},{43,2,2},
		{45,2,2},{47,2,2},{49,2,2},{58,2,2},{60,1,-1,7},{61,2,2},{63,1,-1,0,1},
		{63,1,-1,2,1},{63,1,-1,3,1},{63,1,-1,4,1},{63,1,-1,5,1},{64,1,-1,7},{65,2,2},
		{67,1,-1,2,1},{67,1,-1,3,1},{67,1,-1,4,1},{67,1,-1,5,1},{67,1,-1,6,1},
		{67,1,-1,7,1},{68,1,-1,0,1},{68,1,-1,3,1},{68,1,-1,4,1},{69,13,1},{82,52,1},
		{84,50,1},{147,30,1},{147,10,1},{157,10,1},{167,10,1},{177,1,1},{178,1,1},{179,1,1},
		{203,2,2},{205,1,-1,7},{206,2,2},{282,1,-1,5,1},{282,1,-1,6,1},{282,1,-1,7,1},
		{283,1,-1,6,1},{302,2,2},{304,2,2},{314,2,2},{336,2,1},{338,6,1},{372,1,-11,0,3},
		{373,3,1},{376,2,1},{382,4,0}};
	
	//Qdb_Qdbfphys physical file section attributes
	public static String attr_Qdb_Qdbfphys[][] = {
    	{"Qdbfpalc", "Allocate/contiguous storage (ALLOCATE and CONTIG)"},
    	{"Qdbfcmps", "Maximum percentage of deleted records allowed (DLTPCT). "},
    	{"Qdbfprinum", "Maximum number of increments (SIZE)"},
    	
    	{"Qdbfsqlt", "SQL table indicator"},
    	{"Qdbfmqt", "SQL materialized query table indicator"},
    	{"Qdbfsqpt", "Partitioned table indicator"},
    	
    	{"Qdbftrgn", "Number of triggers"},
    	{"Qdbfcstn", "Number of constraints for the file"},
	 };
	
	//offset descriptors relative to the start of the physical file section
	private static int[][] offset_Qdb_Qdbfphys = {{0,2,1},{2,1,-12},
		{17,2,2},{23,1,-1,4,1},{23,1,-1,5,1},{23,1,-1,6,1},{28,2,2},{34,4,0}};
	
	//section header Qdb_Qdbflogl logical file section attributes
	public static String attr_Qdb_Qdbflogl[][] = {
    	{"Qdbfscsn", "Total number of select/omit statements for all record formats, 1 through 32,767"},
		{"Qdbflxp", "Record format selector program (FMTSLR)"},
		{"Qdbflxl", "Record format selector program library (FMTSLR)"},
		
		{"Qdbfjoin", "Join logical file indicator (JFILE)"},
		{"Qdbfdyns", "Dynamic selection indicator (DYNSLT)"},
		{"Qdbfsqlv", "SQL view indicator"},
		
		{"Qdbfsqli", "SQL index indicator"},
		{"Qdbfjtyp", "Join file type"},
		{"Qdbfwchk", "With check option"},
		
		{"Qdbfltrgn", "Number of triggers"},
		{"Qdbf_sqli_idx", "SQL Index with a derived key"},
		{"Qdbf_sqli_idx_udf", "SQL Index with a user defined UDF"},
		
		{"Qdbf_sqli_where", "SQL Index with a Where clause"},
		{"Qdbf_sqli_where_udf", "SQL Index with a Where clause with a user defined UDF"},
		
	 };
	/**
	 * One descriptor row per row of attr_Qdb_Qdbflogl, in the same order. Adding an attribute
	 * means adding its descriptor at the same index.
	 */
	private static int[][] offset_Qdb_Qdbflogl = {{4,2,2},{6,10,1},{16,10,1},{30,1,-1,2,1},{30,1,-1,3,1},{30,1,-1,4,1},{30,1,-1,5,1},{31,1,1},{34,1,1},
		{39,2,2},{41,1,-1,0,1},{41,1,-1,1,1},{41,1,-1,2,1},{41,1,-1,3,1}};
	
	//journal file section attributes
	public static String attr_Qdb_Qdbfjoal[][] = {
    	{"Qdbfojrn", "Journal name"},
		{"Qdbfolib", "Journal library name"},
		{"Qdbfjbim", "Before image indicator"},

		{"Qdbfjaim", "After image indicator"},
		{"Qdbfjomt", "Omit journal entries indicator"},
		{"Qdbfjact", "Journaling options"},
	 };
	/**
	 * Same pairing rule. Both journal tables have six entries.
	 */
	private static int[][] offset_Qdb_Qdbfjoal = {{0,10,1},{10,10,1},{20,1,-1,1,1},{20,1,-1,2,1},{20,1,-1,4,1},{21,1,1}};
	
	//key is the attribute name, value is the attribute value.
	private HashMap attrMap = new HashMap();
	/**
	 * Flag attributes are compared against these exact strings.
	 */
	private final static String ON="on";
	private final static String OFF="off";
	
	/**
	 * constructor 
	 * @param fileName is the IFS path of the file object.
	 */
	public FILESpecificAttributes(String fileName){
		File file = new File(fileName);
		init(file);
	}
	
	/**
	 * init method, use QDBRTVFD api to extract data, suppose 3000 is a total length
	 * @param theFile
	 */
	private void init(File theFile) {
		// These lines run before the try, so an invalid path or connection failure here propagates
		// out of the constructor instead of being printed.
		QSYSObjectPathName path = new QSYSObjectPathName(theFile.getAbsolutePath());
		String libName = path.getLibraryName();
		String objName = path.getObjectName();
		AS400 as400 = IBMi.getAS400();
		try {
			// Ten parameters, in the order the API expects them. Each index below is fixed by that
			// order.
			ProgramParameter[] parms = new ProgramParameter[10];
			
			parms[0] = new ProgramParameter(outputDataLength);
			AS400Bin4 ibin4 = new AS400Bin4();
			// This length must equal the receiver size in parms[0] so the API never writes past
			// the buffer. Both start from outputDataLength and are enlarged together.
			parms[1] = new ProgramParameter(ibin4.toBytes(outputDataLength));
			parms[2] = new ProgramParameter(new byte[20]);
			AS400Text text8 = new AS400Text(8);
			parms[3] = new ProgramParameter(text8.toBytes(formatName));
			AS400Text text20 = new AS400Text(20);
			// AS400Text converts to exactly 20 bytes, so the qualified name is padded or cut to
			// that width.
			parms[4] = new ProgramParameter(text20.toBytes(Util.format(objName, libName)));
			AS400Text text10 = new AS400Text(10);
			parms[5] = new ProgramParameter(text10.toBytes("*FIRST"));
			AS400Text text1 = new AS400Text(1);
			parms[6] = new ProgramParameter(text1.toBytes("0"));
			
			AS400Text text10b = new AS400Text(10);
			parms[7] = new ProgramParameter(text10b.toBytes("*LCL"));
			
			AS400Text text10c = new AS400Text(10);
			parms[8] = new ProgramParameter(text10c.toBytes("*INT"));
			
			// All four bytes are zero, so bytes provided is 0. The API then reports errors as
			// messages, which make run() return false.
			parms[9] = new ProgramParameter(new byte[4]);//error code

			// Create new program call object.
			ProgramCall apiCall = new ProgramCall(as400);
			if (apiCall.run(program, parms) != true) {
				// Show list of error messages
				AS400Message[] messageList = apiCall.getMessageList();
				for (int i = 0; i < messageList.length; ++i) {
					// Show each message
					System.out.println(messageList[i].getText());
					// Help text is loaded on demand, so load() must come before getHelp().
					messageList[i].load();
					System.out.println(messageList[i].getHelp());
				}
				// This throw only leaves the try. The catch below prints it, so callers never see
				// it.
				throw new Exception("Unsuccessful run of the Program Call QCLRPGMI");
			}
			
			// Show results - The first parameter has the
			// output data.
			byte[] outbytes = parms[0].getOutputData();
			int available = getOffset(outbytes, 4);
			if (available > outputDataLength) {
				parms[0] = new ProgramParameter(available);
				parms[1] = new ProgramParameter(ibin4.toBytes(available));
				if (apiCall.run(program, parms) != true) {
					throw new Exception("Unsuccessful run of the Program Call QCLRPGMI");
				}
				outbytes = parms[0].getOutputData();
			}
			//section header
			readFileDefHeader(outbytes,attr_Qdb_Qdbfh,offset_Qdb_Qdbfh);
			
			// Only "off" reads the physical section and only "on" reads the logical one; any other
			// value reads neither. If the header gave no value here, the call on null throws, and
			// the catch ends init with only header values in the map.
			if(attrMap.get("Qdbfhfpl").equals(OFF)){
				int offset = getOffset(outbytes,offset_pf);
				readSectionAttr(outbytes,offset,attr_Qdb_Qdbfphys,offset_Qdb_Qdbfphys);
			}else if(attrMap.get("Qdbfhfpl").equals(ON)){
				int offset = getOffset(outbytes,offset_lf);
				readSectionAttr(outbytes,offset,attr_Qdb_Qdbflogl,offset_Qdb_Qdbflogl);
			}
			
			// The journal section is read for every file type, after the physical or logical
			// section.
			int offset = getOffset(outbytes,offset_journal);
			readSectionAttr(outbytes,offset,attr_Qdb_Qdbfjoal,offset_Qdb_Qdbfjoal);
		} catch (Exception e) {
			// Every failure after the path is parsed is printed and swallowed, so the constructor
			// still returns. The map may then be partial or empty, and getAttribute returns null
			// for what was not read.
			e.printStackTrace();
		} 
	}

	/**
	 * Reads the 4-byte value stored at a fixed header position. That value is the section's start
	 * within outbytes, and it becomes the base for that section's descriptors.
	 */
	private static int getOffset(byte[] outbytes, int offset) {
		byte[] bytes = Util.readBytes(outbytes,offset,4);
		return Util.byteToInt(bytes);
	}

	/**
	 * read section file definition header
	 * @param outbytes
	 * @param attributes
	 * @param offset
	 */
	private void readFileDefHeader(byte[] outbytes, String[][] attributes, 
			int[][] offset) {
		
		// The header starts the receiver, so its descriptors are relative to byte 0.
		Util.readAttributes(outbytes, 0, attributes, offset, attrMap);
	}
	
	/**
	 * Extract section data
	 * @param outbytes
	 * @param offsetStart
	 * @param attributes
	 * @param offsets
	 */
	private void readSectionAttr(byte[] outbytes, int offsetStart, 
			String[][] attributes, int[][] offsets
			)
	{
		// Values go into the same map as the header, so an attribute name repeated across sections
		// would overwrite the earlier value.
		Util.readAttributes(outbytes, offsetStart, attributes, offsets, attrMap);
	}
	
	/**
	 * return attribute value by attribute name e.g "Qdbfhfpl"
	 * @param attributeKey
	 * @return 
	 */
	public String getAttribute(String attributeKey){
		// Returns null for keys never read, for example logical-file attributes of a physical
		// file, or any key after a failed call.
		return (String)attrMap.get(attributeKey);
	}
	
	/**
	 * return the attributes map
	 * @return
	 */
	public HashMap getAttributesMap(){
		// The live map is returned, so changes made by callers are seen by getAttribute.
		return attrMap;
	}
	
	/**
	 * Test method
	 * @param args
	 */
	public static void main(String[] args) {
		check();
		test();
	}

	/**
	 * test method
	 */
	private static  void test() {
		// The library and file must exist on the system returned by IBMi.getAS400().
		String fileName = "/QSYS.LIB/XXX.LIB/TESTTABLE.FILE";
		FILESpecificAttributes sa = new FILESpecificAttributes(fileName);
		System.out.println("----------header---------------");
		for(int i=0;i<attr_Qdb_Qdbfh.length;i++){
			System.out.println(attr_Qdb_Qdbfh[i][1]+"="+sa.getAttribute(attr_Qdb_Qdbfh[i][0])+"/");
		}
		System.out.println("----------physical----------------");
		for(int i=0;i<attr_Qdb_Qdbfphys.length;i++){
			System.out.println(attr_Qdb_Qdbfphys[i][0]+ " - "+attr_Qdb_Qdbfphys[i][1]+"="+sa.getAttribute(attr_Qdb_Qdbfphys[i][0])+"/");
		}
		// The journal section is not printed. For a physical file every logical value prints as
		// null.
		System.out.println("--------attr_Qdb_Qdbflogl Logical------------------");
		for(int i=0;i<attr_Qdb_Qdbflogl.length;i++){
			System.out.println(attr_Qdb_Qdbflogl[i][0]+ " - "+attr_Qdb_Qdbflogl[i][1]+"="+sa.getAttribute(attr_Qdb_Qdbflogl[i][0])+"/");
		}
	}

	/**
	 * Check the attributes offset and length of offset
	 */
	private static void check() {
		// The lengths are only printed, not compared. Each attribute table must match its
		// descriptor table in length.
		System.out.println("Attr Length="+attr_Qdb_Qdbfh.length);
		System.out.println("offset length="+offset_Qdb_Qdbfh.length);
		System.out.println("attr_Qdb_Qdbfphys Length="+attr_Qdb_Qdbfphys.length);
		System.out.println("offset length="+offset_Qdb_Qdbfphys.length);
		System.out.println("attr_Qdb_Qdbflogl Length="+attr_Qdb_Qdbflogl.length);
		System.out.println("offset length="+offset_Qdb_Qdbflogl.length);
		
		// Only header attributes are listed. Physical and logical offsets are not printed.
		for(int i=0;i<attr_Qdb_Qdbfh.length;i++){
			System.out.println(attr_Qdb_Qdbfh[i][0]+"\toffset="+(offset_Qdb_Qdbfh[i][0]));
		}		
	}

	public static void printByte(byte b){
		for( int i = 7; i >= 0; i-- ){
            // Prints the most significant bit first. For example, 5 prints 00000101 and -1 prints
            // 11111111.
            int shiftleft = (b >> i) & 1;
            System.out.print(shiftleft);
          }
		System.out.println();
	}
	
	public static void printInt(int b){
		for( int i = 31; i >= 0; i-- ){
            // Same bit order over 32 bits. For example, 6 prints 29 zeros followed by 110.
            int shiftleft = (b >> i) & 1;
            System.out.print(shiftleft);
          }
		System.out.println();
	}
}
