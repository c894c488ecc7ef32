/*
 * Retrieves the attributes of one journal receiver by calling the QjoRtvJrnReceiverInformation
 * procedure of the QJOURNAL service program with format RRCV0100, then slices the returned bytes
 * into named values. The constructor does all the work: it splits the path into library and object
 * names and runs the call on the AS400 object from IBMi.getAS400(). It then hands the output
 * bytes, with the Attributes and offset tables, to Util.readAttributeValues. Results live in
 * attrMap and are read through getAttribute or getAttributesMap; a failure inside the call leaves
 * the map empty.
 */
package com.ibm.ibmi.are.xml.rules.fileattr.specific;

import com.ibm.are.platform.impl.IBMi;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Bin4;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.ProgramParameter;
import com.ibm.as400.access.QSYSObjectPathName;
import com.ibm.as400.access.ServiceProgramCall;

import java.io.File;
import java.util.HashMap;

public class JRNRCVSpecificAttributes implements SpecificAttribute {
    public static final String COPYRIGHT =
        "Licensed Materials - Property of IBM 5722-SS1, 5761-SS1 "
            + "Copyright IBM Corp. 2012, 2012. All rights reserved. "
            + "US Government Users Restricted Rights - Use, duplication or disclosure "
            + "restricted by GSA ADP Schedule Contract with IBM Corp.";


	private static final String serviceProgram = "/QSYS.LIB/QJOURNAL.SRVPGM";
	private static final String formatName = "RRCV0100";
	private static final String procedureName = "QjoRtvJrnReceiverInformation";
	/**
	 * Size of the receiver variable in bytes, used both for the buffer in parameter 0 and for the
	 * length passed in parameter 1; it must cover the highest offset plus length in the table,
	 * here 501 + 1 = 502.
	 */
	private static final int outputDataLength = 1000;
	
	/**
	 * Type code for journal receivers, matching the .JRNRCV suffix of the path used in test.
	 */
	public static String TYPEID = "JRNRCV";
	/**
	 * Column 0 is the key under which a value is stored and looked up, column 1 a readable label.
	 * Entry i is described by row i of offset, so adding, removing or reordering an entry needs
	 * the same change in offset.
	 */
	public static String [][] Attributes = {
		{"Journalreceivername", "Journal receiver name"},
		{"Journalreceiverlibraryname", "Journal receiver library name"},
		{"Journalname", "Journal name"},
		{"Journallibraryname", "Journal library name"},
		{"Threshold", "Threshold"},
		{"Size", "Size"},
		{"AuxiliarystoragepoolASP", "Auxiliary storage pool (ASP)"},
		{"Numberofjournalentries", "Number of journal entries"},
		{"Maximumentry-specificdatalength", "Maximum entry-specific data length"},
		{"Maximumnullvalueindicators", "Maximum null value indicators"},
		{"Firstsequencenumber", "First sequence number"},
		{"Minimizeentryspecificdatafordataareas", "Minimize entry specific data for data areas"},
		{"Minimizeentryspecificdataforfiles", "Minimize entry specific data for files"},
		{"Lastsequencenumber", "Last sequence number"},
		{"Status", "Status"},
		{"ReceiversizeoptionMINFIXLEN", "Receiver size option *MINFIXLEN"},
		{"Receivermaximumsoption", "Receiver maximums option"},
		{"Attacheddateandtime", "Attached date and time"},
		{"Detacheddateandtime", "Detached date and time"},
		{"Saveddateandtime", "Saved date and time"},
		{"Text", "Text"},
		{"Pendingtransactions", "Pending transactions"},
		{"Remotejournaltype", "Remote journal type"},
		{"Localjournalname", "Local journal name"},
		{"Localjournallibraryname", "Local journal library name"},
		{"Localjournalsystem", "Local journal system"},
		{"Localjournalreceiverlibraryname", "Local journal receiver library name"},
		{"Sourcejournalname", "Source journal name"},
		{"Sourcejournallibraryname", "Source journal library name"},
		{"Sourcejournalsystem", "Source journal system"},
		{"Sourcejournalreceiverlibraryname", "Source journal receiver library name"},
		{"Redirectedjournalreceiverlibrary", "Redirected journal receiver library"},
		{"Dualjournalreceivername", "Dual journal receiver name"},
		{"Dualjournalreceiverlibraryname", "Dual journal receiver library name"},
		{"Previousjournalreceivername", "Previous journal receiver name"},
		{"Previousjournalreceiverlibraryname", "Previous journal receiver library name"},
		{"Previousdualjournalreceivername", "Previous dual journal receiver name"},
		{"Previousdualjournalreceiverlibraryname", "Previous dual journal receiver library name"},
		{"Nextjournalreceivername", "Next journal receiver name"},
		{"Nextjournalreceiverlibraryname", "Next journal receiver library name"},
		{"Nextdualjournalreceivername", "Next dual journal receiver name"},
		{"Nextdualjournalreceiverlibraryname", "Next dual journal receiver library name"},
		{"Numberofjournalentries-long", "Number of journal entries - long"},
		{"Maximumentry-specificdatalength-long", "Maximum entry-specific data length - long"},
		{"Firstsequencenumber-long", "First sequence number - long"},
		{"Lastsequencenumber-long", "Last sequence number - long"},
		{"ASPdevicename", "ASP device name"},
		{"LocaljournalASPgroupname", "Local journal ASP group name"},
		{"SourcejournalASPgroupname", "Source journal ASP group name"},
		{"FixedlengthdataJOB", "Fixed length data *JOB"},
		{"FixedlengthdataUSR", "Fixed length data *USR"},
		{"FixedlengthdataPGM", "Fixed length data *PGM"},
		{"FixedlengthdataPGMLIB", "Fixed length data *PGMLIB"},
		{"FixedlengthdataSYSSEQ", "Fixed length data *SYSSEQ"},
		{"FixedlengthdataRMTADR", "Fixed length data *RMTADR"},
		{"FixedlengthdataTHD", "Fixed length data *THD"},
		{"FixedlengthdataLUW", "Fixed length data *LUW"},
		{"FixedlengthdataXID", "Fixed length data *XID"},
		{"Journalentriesfiltered", "Journal entries filtered"},
		{"Offsettofilterbyprogramarray", "Offset to filter by program array"},
		{"Numberofprogramstofilter", "Number of programs to filter"},
		{"Filterbyobject", "Filter by object"},
		{"Filterimages", "Filter images"}
		};
		
		
		// One entry per attribute: position in the receiver variable, field length, field type
		private static int [][] offset = 
		{{8, 10, 1},
		{18, 10, 1},
		{28, 10, 1},
		{38, 10, 1},
		{48, 4, 0},
		{52, 4, 0},
		{56, 4, 0},
		{60, 4, 0},
		{64, 4, 0},
		{68, 4, 0},
		{72, 4, 0},
		{76, 1, 1},
		{77, 1, 1},
		{80, 4, 0},
		{88, 1, 1},
		{89, 1, 1},
		{90, 1, 1},
		{95, 13, 1},
		{108, 13, 1},
		{121, 13, 1},
		{134, 50, 1},
		{184, 1, 1},
		{185, 1, 1},
		{186, 10, 1},
		{196, 10, 1},
		{206, 8, 1},
		{214, 10, 1},
		{224, 10, 1},
		{234, 10, 1},
		{244, 8, 1},
		{252, 10, 1},
		{262, 10, 1},
		{272, 10, 1},
		{282, 10, 1},
		{292, 10, 1},
		{302, 10, 1},
		{312, 10, 1},
		{322, 10, 1},
		{332, 10, 1},
		{342, 10, 1},
		{352, 10, 1},
		{362, 10, 1},
		{372, 20, 1},
		{392, 20, 1},
		{412, 20, 1},
		{432, 20, 1},
		{452, 10, 1},
		{462, 10, 1},
		{472, 10, 1},
		{482, 1, 1},
		{483, 1, 1},
		{484, 1, 1},
		{485, 1, 1},
		{486, 1, 1},
		{487, 1, 1},
		{488, 1, 1},
		{489, 1, 1},
		{490, 1, 1},
		{491, 1, 1},
		{492, 4, 0},
		{496, 4, 0},
		{500, 1, 1},
		{501, 1, 1}};
		
		/**
		 * Starts as an empty map so that getAttribute returns null, rather than throwing, when
		 * init never reaches the assignment below.
		 */
		private HashMap attrMap = new HashMap();
		
		/**
		 * Performs the whole retrieval during construction; a failed call is printed, not thrown,
		 * so an empty map is the only sign of failure.
		 */
		public JRNRCVSpecificAttributes(String theFile) {
			   File file = new File(theFile);
			   init(file);    
			   
		}
	
		/**
		 * Only the code inside the try is covered by its catch, so anything thrown while parsing
		 * the path or obtaining the AS400 object leaves the constructor as an exception.
		 */
		private void init(File theFile){
			QSYSObjectPathName path = new QSYSObjectPathName(theFile.getAbsolutePath());
			String libName = path.getLibraryName();
			String objName = path.getObjectName();
			AS400 as400 = IBMi.getAS400();
			
			try {
				int BY_REF = ProgramParameter.PASS_BY_REFERENCE;
				AS400Bin4 bin4 = new AS400Bin4();
				// Eight bytes of text in the system's CCSID, holding the format name.
				AS400Text format = new AS400Text(8, as400);
				ProgramParameter[] parameterList = new ProgramParameter[5];
				// Four zero bytes form the error code parameter; with zero bytes provided, errors
				// are not returned in it, so failure is detected through run() and its message
				// list instead.
				byte[] errcodeBytes = new byte[4];
				// Output buffer that the procedure fills; parameter 1 tells it the same length as
				// a 4-byte binary.
				parameterList[0] = new ProgramParameter(BY_REF, outputDataLength);
				parameterList[1] = new ProgramParameter(BY_REF, bin4.toBytes(outputDataLength));
				// A 20-byte qualified receiver name built by Util.format from the object name and
				// the library name, passed in that order.
				parameterList[2] = new ProgramParameter(new AS400Text(20).toBytes(Util.format(objName, libName)));
				parameterList[3] = new ProgramParameter(BY_REF, format.toBytes(formatName));
				parameterList[4] = new ProgramParameter(BY_REF, errcodeBytes);

				ServiceProgramCall sPGMCall = new ServiceProgramCall(as400);
				sPGMCall.setProgram(serviceProgram, parameterList);
				sPGMCall.setProcedureName(procedureName);
				// Success is judged from the boolean returned by run(), not from this integer
				// return value.
				sPGMCall.setReturnValueFormat(ServiceProgramCall.RETURN_INTEGER);

    		if (!sPGMCall.run()) {
    			 AS400Message[] messageList = sPGMCall.getMessageList();
    			 for (int i = 0; i < messageList.length; ++i) {
    				 System.out.println(messageList[i].getText());
    				 // load() fetches the message's full details, which getHelp needs in order to
    				 // return the help text.
    				 messageList[i].load();
    				 System.out.println(messageList[i].getHelp());
    			 }
    			 // Caught just below, so the caller sees only the printed messages and stack
    			 // trace, and attrMap stays empty.
    			 throw new Exception("Unsuccessful run of the  Call QJOURNAL");

    		 }
    		byte[] outbytes = parameterList[0].getOutputData();
    		// Each attribute is read at its offset row. For example, Journalreceivername uses {8,
    		// 10, 1}, the 10 bytes from 8 through 17, and the next name starts at 18. Bytes 0 to 7
    		// map to no attribute, and type 0 appears here only on 4-byte fields.
    		attrMap = Util.readAttributeValues(outbytes, Attributes, offset);
    		
		} catch (Exception e) {
	        e.printStackTrace();
	    }
			
	}
		/**
		 * Returns the object's own map, so changes made by a caller also change what getAttribute
		 * returns.
		 */
		public HashMap getAttributesMap() {
			return attrMap;
		}

		/**
		 * An unknown key, or any key after a failed call, yields null.
		 */
		public String getAttribute(String key) {
			return (String) attrMap.get(key);
		}
		/**
		 * Prints the two table sizes, which must be equal, and then every attribute of one
		 * receiver.
		 */
		public static void main(String[] args) {
			check();
			test();
			
		}

		private static void test(){
			String fileName = "/QSYS.LIB/XXX.LIB/QSQJRN0001.JRNRCV";
			JRNRCVSpecificAttributes sa = new JRNRCVSpecificAttributes(fileName);
			for (int i = 0; i < Attributes.length; i++) {
				// The trailing slash marks where each value ends, so padding blanks stay visible.
				System.out.println(Attributes[i][0] + "=" + sa.getAttribute(Attributes[i][0]) + "/");
			    
			}
			
		}
		/**
		 * A difference between these lengths means some attribute is paired with the wrong offset
		 * row.
		 */
		private static void check(){
			System.out.println("AttrLength=" + Attributes.length);
			System.out.println("offset length=" + offset.length);
			
		}

}
