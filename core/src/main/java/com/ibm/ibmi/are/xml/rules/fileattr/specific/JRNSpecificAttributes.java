/*
 * Retrieves the attributes of one journal by calling QjoRetrieveJournalInformation in the QJOURNAL
 * service program with format RJRN0100, and stores the returned fields keyed by name. The
 * constructor runs everything: it splits the path into library and object names, builds six
 * parameters and runs the call through the AS400 object from IBMi.getAS400(). It then passes the
 * output bytes, with the Attributes and offset tables, to Util.readAttributeValues. getAttribute
 * and getAttributesMap read the resulting attrMap, which stays empty when the call or parsing
 * fails.
 */
package com.ibm.ibmi.are.xml.rules.fileattr.specific;

import com.ibm.are.platform.impl.IBMi;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Array;
import com.ibm.as400.access.AS400Bin4;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.ProgramParameter;
import com.ibm.as400.access.QSYSObjectPathName;
import com.ibm.as400.access.ServiceProgramCall;

import java.io.File;
import java.util.HashMap;

public class JRNSpecificAttributes implements SpecificAttribute {
	public static final String COPYRIGHT="Licensed Materials - Property of IBM 5722-SS1, 5761-SS1 " +
			"Copyright IBM Corp. 2012, 2012. All rights reserved. " +
			"US Government Users Restricted Rights - Use, duplication or disclosure " +
			"restricted by GSA ADP Schedule Contract with IBM Corp.";
			
	private static final String serviceProgram = "/QSYS.LIB/QJOURNAL.SRVPGM";
	private static final String formatName = "RJRN0100";
	private static final String procedureName = "QjoRetrieveJournalInformation";
	/**
	 * Used as the buffer size and as the length reported in parameter 1; the last offset row ends
	 * at 448 + 4 = 452, inside the 1000 bytes.
	 */
	private static final int outputDataLength = 1000;
	
	/**
	 * Type code for journals, matching the .JRN suffix of the path in test.
	 */
	public static String TYPEID = "JRN";
	/**
	 * Column 0 holds the lookup keys, column 1 readable labels. The list is positional: entry i
	 * uses row i of offset, so both tables must be edited together and keep the same length, which
	 * check prints.
	 */
	public static String [][] Attributes = { {"Offsettokeyinformation", "Offset to key information"},
		{"Journalname", "Journal name"},
		{"Journallibraryname", "Journal library name"},
		{"AuxiliarystoragepoolASP", "Auxiliary storage pool (ASP"},
		{"Messagequeuename", "Message queue name"},
		{"Messagequeuelibraryname", "Message queue library name"},
		{"Managereceiveroption", "Manage receiver option"},
		{"Deletereceiveroption", "Delete receiver option"},
		{"ReceiversizeoptionRMVINTENT", "Receiver size option *RMVINTENT"},
		{"ReceiversizeoptionMINFIXLEN", "Receiver size option *MINFIXLEN"},
		{"ReceiversizeoptionMAXOPT1", "Receiver size option *MAXOPT1"},
		{"ReceiversizeoptionMAXOPT2", "Receiver size option *MAXOPT2"},
		{"ReceiversizeoptionMAXOPT3", "Receiver size option *MAXOPT3"},
		{"Journaltype", "Journal type"},
		{"Remotejournaltype", "Remote journal type"},
		{"Journalstate", "Journal state"},
		{"Journaldeliverymode", "Journal delivery mode"},
		{"Localjournalname", "Local journal name"},
		{"Localjournallibraryname", "Local journal library name"},
		{"Localjournalsystem", "Local journal system"},
		{"Sourcejournalname", "Source journal name"},
		{"Sourcejournallibraryname", "Source journal library name"},
		{"Sourcejournalsystem", "Source journal system"},
		{"Redirectedreceiverlibraryname", "Redirected receiver library name"},
		{"Journaltext", "Journal text"},
		{"Minimizeentryspecificdatafordataareas", "Minimize entry specific data for data areas"},
		{"Minimizeentryspecificdataforfiles", "Minimize entry specific data for files"},
		{"JournalCache", "Journal Cache"},
		{"Numberofattachedjournalreceivers", "Number of attached journal receivers"},
		{"Attachedjournalreceivername", "Attached journal receiver name"},
		{"Attachedjournalreceiverlibraryname", "Attached journal receiver library name"},
		{"Localjournalsystemassociatedwiththeattachedjournalreceiver", "Local journal system associated with the attached journal receiver"},
		{"Sourcejournalsystemassociatedwiththeattachedjournalreceiver", "Source journal system associated with the attached journal receiver"},
		{"Attacheddualjournalreceivername", "Attached dual journal receiver name"},
		{"Attacheddualjournalreceiverlibraryname", "Attached dual journal receiver library name"},
		{"Managereceiverdelay", "Manage receiver delay"},
		{"Deletereceiverdelay", "Delete receiver delay"},
		{"ASPdevicename", "ASP device name"},
		{"LocaljournalASPgroupname", "Local journal ASP group name"},
		{"SourcejournalASPgroupname", "Source journal ASP group name"},
		{"FixedlengthdataJOB", "Fixed length data JOB"},
		{"FixedlengthdataUSR", "Fixed length data USR"},
		{"FixedlengthdataPGM", "Fixed length data PGM"},
		{"FixedlengthdataPGMLIB", "Fixed length data PGMLIB"},
		{"FixedlengthdataSYSSEQ", "Fixed length data SYSSEQ"},
		{"FixedlengthdataRMTADR", "Fixed length data RMTADR"},
		{"FixedlengthdataTHD", "Fixed length data THD"},
		{"FixedlengthdataLUW", "Fixed length data LUW"},
		{"FixedlengthdataXID", "Fixed length data XID"},
		{"Journaledobjectlimit", "Journaled object limit"},
		{"Totalnumberofjournaledobjects", "Total number of journaled objects"},
		{"Totalnumberofjournaledfiles", "Total number of journaled files"},
		{"Totalnumberofjournaledmembers", "Total number of journaled members"},
		{"Totalnumberofjournaleddataareas", "Total number of journaled data areas"},
		{"Totalnumberofjournaleddataqueues", "Total number of journaled data queues"},
		{"TotalnumberofjournaledintegratedfilesystemobjectsoftypeDIRSTMFandSYMLNK", "Total number of journaled integrated file system objects of type *DIR, *STMF, and *SYMLNK"},
		{"Totalnumberofjournaledaccesspaths", "Total number of journaled access paths"},
		{"Totalnumberofcommitmentdefinitions", "Total number of commitment definitions"},
		{"Journalrecoverycount", "Journal recovery count"},
		{"Totalnumberofjournaledlibraries", "Total number of journaled libraries"},
		{"Estimatedhundredthsofsecondsbehind", "Estimated hundredths of seconds behind"},
		{"Maximumestimatedhundredthsofsecondsbehind", "Maximum estimated hundredths of seconds behind"},
		{"Maximumestimatedhundredthsofsecondsbehinddateandtime", "Maximum estimated hundredths of seconds behind date and time"},
		{"Activationdateandtime", "Activation date and time"},
		{"Journalentriesfiltered", "Journal entries filtered"},
		{"Numberofkeysinkeysection", "Number of keys in key section"} };
	
	
	// One entry per attribute: position in the receiver variable, field length, field type
	private static int [][] offset = 
		{{8, 4, 0},
		{12, 10, 1},
		{22, 10, 1},
		{32, 4, 0},
		{36, 10, 1},
		{46, 10, 1},
		{56, 1, 1},
		{57, 1, 1},
		{58, 1, 1},
		{59, 1, 1},
		{60, 1, 1},
		{61, 1, 1},
		{62, 1, 1},
		{65, 1, 1},
		{66, 1, 1},
		{67, 1, 1},
		{68, 1, 1},
		{69, 10, 1},
		{79, 10, 1},
		{89, 8, 1},
		{97, 10, 1},
		{107, 10, 1},
		{117, 8, 1},
		{125, 10, 1},
		{135, 50, 1},
		{185, 1, 1},
		{186, 1, 1},
		{195, 1, 1},
		{196, 4, 0},
		{200, 10, 1},
		{210, 10, 1},
		{220, 8, 1},
		{228, 8, 1},
		{236, 10, 1},
		{246, 10, 1},
		{256, 4, 0},
		{260, 4, 0},
		{264, 10, 1},
		{274, 10, 1},
		{284, 10, 1},
		{294, 1, 1},
		{295, 1, 1},
		{296, 1, 1},
		{297, 1, 1},
		{298, 1, 1},
		{299, 1, 1},
		{300, 1, 1},
		{301, 1, 1},
		{302, 1, 1},
		{307, 1, 1},
		{308, 4, 0},
		{312, 4, 0},
		{316, 4, 0},
		{320, 4, 0},
		{324, 4, 0},
		{328, 4, 0},
		{332, 4, 0},
		{336, 4, 0},
		{340, 4, 0},
		{344, 4, 0},
		{348, 4, 0},
		{352, 4, 0},
		{356, 13, 1},
		{369, 13, 1},
		{382, 1, 1},
		{448, 4, 0}};
		
		/**
		 * Stays empty unless init reaches its assignment, so it is never null.
		 */
		private HashMap attrMap = new HashMap();
		
		/**
		 * Runs the retrieval during construction; call failures are printed and swallowed, leaving
		 * an empty map as the only sign.
		 */
		public JRNSpecificAttributes(String theFile) {
		   File file = new File(theFile);
		   init(file);    
		   
		}
		/**
		 * Path parsing and getAS400 run before the try, so their exceptions escape the constructor
		 * instead of being printed.
		 */
		private void init(File theFile){
			QSYSObjectPathName path = new QSYSObjectPathName(theFile.getAbsolutePath());
			String libName = path.getLibraryName();
			String objName = path.getObjectName();
			AS400 as400 = IBMi.getAS400();
			

			try {
				int BY_REF = ProgramParameter.PASS_BY_REFERENCE;
				AS400Bin4 bin4 = new AS400Bin4();
				// Eight bytes of text in the system's CCSID, used for the format name.
				AS400Text format = new AS400Text(8, as400);
				// Four zero bytes for the error code parameter; errors are then not returned in
				// it, so run() and its messages report failure.
				byte[] errcodeBytes = new byte[4];
				// Encodes a single 4-byte binary integer of value 0, through a one-element array,
				// for parameter 4.
				AS400Array conv = new AS400Array(new AS400Bin4(), 1);
				final Object[] journalInfoToRetrieve = new Object[] { new Integer(0) };
				byte[] journalInfoBytes = conv.toBytes(journalInfoToRetrieve);			
				
				ProgramParameter[] parameterList = new ProgramParameter[6];
				// The receiver buffer and its length in parameter 1 both come from
				// outputDataLength, so the two cannot disagree.
				parameterList[0] = new ProgramParameter(BY_REF, outputDataLength);
				parameterList[1] = new ProgramParameter(BY_REF, bin4.toBytes(outputDataLength));
				// A 20-byte qualified journal name from Util.format, object name first and then
				// library.
				parameterList[2] = new ProgramParameter(new AS400Text(20).toBytes(Util.format(objName, libName)));
				parameterList[3] = new ProgramParameter(BY_REF, format.toBytes(formatName));
				parameterList[4] = new ProgramParameter(BY_REF, journalInfoBytes);
				// This call takes six parameters, so the error code sits at index 5 rather than 4
				// as in JRNRCVSpecificAttributes.
				parameterList[5] = new ProgramParameter(BY_REF, errcodeBytes);

				ServiceProgramCall sPGMCall = new ServiceProgramCall(as400);
				sPGMCall.setProgram(serviceProgram, parameterList);
				sPGMCall.setProcedureName(procedureName);
				sPGMCall.setReturnValueFormat(ServiceProgramCall.RETURN_INTEGER);

    		// A false result from run() is the failure signal; each message's text, and its help
    		// text once load() has fetched the details, are printed.
    		if (!sPGMCall.run()) {
    			 AS400Message[] messageList = sPGMCall.getMessageList();
    			 for (int i = 0; i < messageList.length; ++i) {
    				 System.out.println(messageList[i].getText());
    				 messageList[i].load();
    				 System.out.println(messageList[i].getHelp());
    			 }
    			 // Caught immediately below, so the constructor still returns normally, with
    			 // attrMap empty.
    			 throw new Exception("Unsuccessful run of the Program Call ");

    		 }
    		byte[] outbytes = parameterList[0].getOutputData();
    		// Rows are read by position and length. For example, Journalname uses {12, 10, 1},
    		// bytes 12 through 21, and Journallibraryname follows at 22. Some ranges map to no
    		// attribute, such as 63 to 64, 187 to 194 and 383 to 447, and Numberofkeysinkeysection
    		// is read at 448. Type 0 appears only on 4-byte rows.
    		attrMap = Util.readAttributeValues(outbytes, Attributes, offset);
    		
		} catch (Exception e) {
	            e.printStackTrace();
	        }
			
	}
		
		/**
		 * Returns the internal map itself, so a caller's changes affect later lookups.
		 */
		public HashMap getAttributesMap() {
			return attrMap;
		}

		/**
		 * Looks up a column 0 name; the result is null for an unknown key and for every key when
		 * the call failed.
		 */
		public String getAttribute(String key) {
			return (String) attrMap.get(key);
		}
		/**
		 * Prints the table lengths, then retrieves and prints every attribute of one journal.
		 */
		public static void main(String[] args) {
			check();
			test();
			
		}
		private static void test(){
			// Needs a system reachable through IBMi.getAS400() and an existing journal at this
			// path.
			String fileName = "/QSYS.LIB/XXX.LIB/QSQJRN.JRN";
			JRNSpecificAttributes sa = new JRNSpecificAttributes(fileName);
			for (int i = 0; i < Attributes.length; i++) {
				// Each value ends at the slash, so trailing blanks are visible.
				System.out.println(Attributes[i][0] + "=" + sa.getAttribute(Attributes[i][0]) + "/");
			    
			}
			
		}
		/**
		 * Names and offset rows line up only when these two lengths are equal.
		 */
		private static void check(){
			System.out.println("Attr Length=" + Attributes.length);
			System.out.println("offset length=" + offset.length);
			
		}

}
