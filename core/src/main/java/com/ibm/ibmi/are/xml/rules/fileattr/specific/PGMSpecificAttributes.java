/*
 * Retrieves descriptive attributes of an IBM i program object through the QCLRPGMI API in format
 * PGMI0200, and exposes them as a map from attribute key to string value. The constructor hands
 * the path to init, which splits it into library and object and runs the API through a toolbox
 * ProgramCall on the connection from IBMi.getAS400. init then decodes the receiver with
 * Util.readAttributeValues, using the parallel Attributes and offset tables. A failed call leaves
 * the map empty rather than failing construction. Callers read results through getAttribute or
 * getAttributesMap; main is a console check of both tables against one program.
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

public class PGMSpecificAttributes implements SpecificAttribute {
	 public static final String COPYRIGHT="Licensed Materials - Property of IBM 5722-SS1, 5761-SS1" 
			 +" Copyright IBM Corp. 2012, 2012. All rights reserved. US Government Users Restricted "
			 +"Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM"
			 +" Corp.";
	 /**
	  * Path form of the API program that init runs through ProgramCall.
	  */
	 private static final String program = "/QSYS.LIB/QCLRPGMI.PGM";    
	 /**
	  * Receiver layout requested from the API; every start position in offset refers to this
	  * format, so the two change together.
	  */
	 private static final String formatName="PGMI0200"; 
	 /**
	  * Both the buffer size and the receiver length declared to the API. It has to cover the last
	  * field read, UsesargumentoptimizationARGOPT at 733 + 10 = 743, which fits inside 1000.
	  */
	 private static final int outputDataLength=1000;
	 public static String TYPEID="PGM";
	 /**
	  * Rows are {map key, readable label} and are matched to offset by index alone. Every
	  * insertion, removal or reorder must therefore be made at the same position in both arrays.
	  * In the trailing comments the first number is a width and the second, on the early lines, a
	  * start position; for example Textdescription is 50 wide at 110.
	  */
	 public static String[][] Attributes={
	        {"Programname",                   "Program name" },                   //10  //8
	        {"Programlibraryname",             "Program library name" },           //10  //18
	        {"Programowner",   	           "Program owner"},    //10  //28
	        {"Programattribute",               "Program attribute" },              //10  //38
	        {"Creationdateandtime",	          "Creation date and time" }, 	//13  //48
	        {"Sourcefilename",                "Source file name" },              //10  //61
	        {"Sourcefilelibraryname",         "Source file library name"},         //10  //71
	        {"Sourcefilemembername",	           "Source file member name"},          //10  //81
	        {"Sourcefileupdateddateandtime",         "Source file updated date and time"},//13 //91
	        {"Observableinformation",          "Observable information"},           //1  //104
	        {"Userprofileoption",              "User profile option"},          //1
	         
	        {"Useadoptedauthority",            "Use adopted authority"},        //1
	        {"Logcommands",                    "Log commands"},                 //1
	         
	        {"AllowRTVCLSRC",                  "Allow RTVCLSRC"},               //1 
	        {"Fixdecimaldata",                 "Fix decimal data"},        //1   
	          
	        {"Textdescription",                "Text description"},              //50  //110     
            
        	{"Typeofprogram",                  "Type of program"},         //1   //160
	        {"Teraspacestorage-enabledprogram",	   "Teraspace storage-enabled program"},        //1 
	        
	        {"Minimumnumberofparameters",     "Minimum number of parameters"},    //4
	        {"Maximumnumberofparameters",     "Maximum number of parameters"},    //4
	        {"Programsize",                  "Program size"},                       //4
            {"Associatedspacesize",           "Associated space size"},               //4  
            {"Staticstoragesize",             "Static storage size"},                 //4  
            {"Automaticstoragesize",          "Automatic storage size" },             //4 
            {"NumberofMIinstructions",        "Number of MI instructions" },          //4
            {"NumberofMIODTentries",          "Number of MI ODT entries"},            //4
             
	        {"Programstate",                  "Program state" },                    //1
			{"Compileridentification",            "Compiler identification" },//14
	        {"Earliestreleaseprogramcanrun",    "Earliest release program can run"}, //6
	         
	        {"Sortsequencetablename",           "Sort sequence table name" },
	        {"Sortsequencetablelibraryname",    "Sort sequence table library name" },//10
	          
	        {"Languageidentifier",              "Language identifier" },//10	       
	        {"Programdomain",                 "Program domain"},                      //1
	        {"Conversionrequired",            "Conversion required"},                //1  
	        
	        {"Conversiondetails",             "Conversion details"},                   //1
	        {"Optimization",                  "Optimization"},                       //1
	       
	        {"Pagingpool",                    "Paging pool"},                        //1
	        
	        
	        {"UpdateprogramautomaticstorageareaPASA", "Update program automatic storage area (PASA" },//1
	        
	        {"ClearprogramautomaticstorageareaPASA","Clear program automatic storage area (PASA" } , //1
	        
	        {"Pagingamount",                  "Paging amount"},     //1
	        
			
	        {"NumberofSQLstatements",        "Number of SQL statements" } ,
	        {"Relationaldatabase",           "Relational database" },     //18
	        
	        {"Commitmentcontrol",            "Commitment control" },      //10
	         	        
	        {"Allowcopyofdata",              "Allow copy of data" },       //10 
	        {"CloseSQLcursor",               "Close SQL cursor" },        //10
	        {"Namingconvention",             "Naming convention" },        //10   
	
	        {"Dateformat",                   "Date format" },              //10
	        {"Dateseparator",                "Date separator" },           //1
	        {"Timeformat",                   "Time format" },               //10    
	        
	        {"Timeseparator",                "Time separator" },            //1        
	        {"DelayPREPARE",                 "Delay PREPARE" },            //10  
	        {"Allowblocking",                "Allow blocking" },           //10
	         
	        {"Programentryproceduremodule",        "Program entry procedure module"},            //10 
	        {"Programentryproceduremodulelibrary", "Program entry procedure module library" },  //10  
	        {"Activationgroupattribute",       "Activation group attribute"},        //30
			{"Observableinformationcompressed",     "Observable information compressed"},  // 1   
			{"Run-timeinformationcompressed",        "Run-time information compressed"},     // 1
	        {"Releaseprogramcreatedon",            "Release program created on"},       //6   
	        {"Sharedactivationgroup",              "Shared activation group"},      
	        {"Allowupdate",                       "Allow update"},          //1
	         
	       
			
	        {"ProgramCCSID",                     "Program CCSID"},         //4
	        {"Numberofmodules",                  "Number of modules"},         //4
	        {"Numberofserviceprograms",          "Number of service programs"}, //4
	        {"Numberofcopyrights",              "Number of copyrights"},        //4
	        {"Numberofunresolvedreferences",    "Number of unresolved references"},  //4
			 	        
	        {"Releaseprogramcreatedfor",    "Release program created for"},
	        {"Allowstaticstoragereinitialization",         "Allow static storage reinitialization"},	//1              
	        
			
			
	        {"Defaultcollectionname",         "Default collection name" },     //10  
	        {"SQLpackagename",               "SQL package name" },            //10 	        
	        
	        {"SQLpackagelibraryname",        "SQL package library name" },    //10 	        
	        {"Dynamicuserprofile",           "Dynamic user profile" },        //10
	        
			{"SQLsortsequencetablename",     "SQL sort sequence table name" },
			{"SQLsortsequencetablelibraryname", "SQL sort sequence table library name" },
		    {"SQLlanguageidentifier",           "SQL language identifier" },//10
			
		    {"Connectionmethod",            "Connection method" }, //10
		    
			 {"SQLpathoffset",                "SQL path offset" },// 4
		     {"SQLpathlength",               "SQL path length" }, // 4
		     
	         {"Allcreationdata",              "All creation data"},
	         {"AllowboundSRVPGMlibrarynameupdate",       "Allow bound *SRVPGM library name update"},
	         {"Profilingdata",           "Profiling data"},
	         
	         {"Teraspacestorage-enabledmodules",           "Teraspace storage-enabled modules"},
	         {"Storagemodel",              "Storage model"},
	        
	         {"UsesargumentoptimizationARGOPT",         "Uses argument optimization (ARGOPT"},
	         
	         
	       };
	    
	 
	 /**
	  * offset[i] gives start, length and value type for Attributes[i][0]. Some source lines hold
	  * several rows: 228, 232 and 236 belong to Programsize, Associatedspacesize and
	  * Staticstoragesize in that order, so counting rows by line misleads. The gaps are real:
	  * Teraspacestorage-enabledprogram ends at 161 and Minimumnumberofparameters starts at 220,
	  * and SQLpathlength ends at 627 while Allcreationdata starts at 719. Every 4-byte field
	  * carries type 0 and every other field type 1.
	  */
	 private static int[][] offset={
		// {offset, length, value type} for each entry of Attributes, in the same order
		{8,10,1},                //Programname
		{18,10,1},                //Programlibraryname
		{28,10,1},                //Programowner
		{38,10,1},                //Programattribute    
		{48,13,1},                //Creationdateandtime
		{61,10,1},                //Sourcefilename
		
		{71,10,1},                //Sourcefilelibraryname 
		{81,10,1},                //Sourcefilemembername
		{91,13,1},                //Sourcefileupdateddateandtime
		
		{104,1,1},                //Observableinformation
		{105,1,1},                //Userprofileoption
		
		{106,1,1},                //Useadoptedauthority
		{107,1,1},                //Logcommands
		
		{108,1,1},                //AllowRTVCLSRC
		{109,1,1},                //Fixdecimaldata
		{110,50,1},               //Textdescription
		{160,1,1},                //Typeofprogram 
		
		{161,1,1},                //Teraspacestorage-enabledprogram
		{220,4,0},  //Minimumnumberofparameters
		{224,4,0},  //MaximumNumberOfParameters
		
		{228,4,0},  	{232,4,0},  	        {236,4,0},  // ProgramSize,AssociatedSpaceSize,StaticStorageSize	
		
		{240,4,0},	 {244,4,0},		 {248,4,0},  	    
		//AutomaticStorageSize MINumberOfInst  NumberOfODTEntries
		
		
		{252,1,1},                                                    // Programstate
		{253,14,1},             // Compileridentification 	
		{267,6,1},                 // Earliestreleaseprogramcanrun
		

		
		{273,10,1},  //SortSequenceTableName 
		{283,10,1},  //SortSequenceTableLibraryName
		{293,10,1},  //LanguageIdentifier
		
		{303,1,1},   //ProgramDomain
		{304,1,1},   //ConversionRequired
		{305,1,1},   //ConversionDetails
		
		{325,1,1},   //Optimization
		{326,1,1},   //PagingPool
		{327,1,1},   //UpdateProgramAutomaticStorageArea
		{328,1,1},   //ClearProgramAutomaticStorageArea
		{329,1,1},   //PagingAmount
		{348,4,0},	                //NumberofSQLstatements
		{352,18,1},                 //Relationaldatabase
		{370,10,1},                 //Commitmentcontrol 
		{380,10,1},                //Allowcopyofdata
		{390,10,1},                //Closecursor
		{400,10,1},                //Naming
		{410,10,1},                //DateFormat
		{420,1,1},                 //DateSeparator
		{421,10,1},                //TimeFormat
		{431,1,1},                 //TimeSeparator 
		{432,10,1},                //DelayPrepare
		{442,10,1},                //Allowblocking
		{452,10,1},                //ProgramEntryProcModule
		{462,10,1},                //ProgramEntryProcLibrary
		{472,30,1},              //ActivationGroupAttribute  
		{502,1,1},              //ObservableInformationCompressed
		{503,1,1},              //RunTimeInformationCompressed
		{504,6,1},              //ReleaseProgramCreatedOn
		{510,1,1},              //SharedActivationGroup
		{511,1,1},              //AllowUpdate
		{512,4,0},                        //ProgramCCSID
		{516,4,0},  //NumberOfModules
		{520,4,0},    //NumberOfServicePgms
		{524,4,0},  //NumberOfCopyrights
		{528,4,0},  //NumberOfUnResolvedRefs
		{532,6,1},                 //ReleaseProgramCreatedFor
		{538,1,1}, //AllowStaticREinit
		{539,10,1},                 //Defaultcollectionname
		{549,10,1},                 //SQLpackagename
		{559,10,1},                 //SQLpackagelibraryname
		{569,10,1},                 //Dynamicuserprofile
		{579,10,1},                 //SQLsortsequencetablename
		{589,10,1},                 //SQLsortsequencetablelibraryname
		{599,10,1},                 //SQLlanguageidentifier
		{609,10,1},                 //Connectionmethod
		{620,4,0},  //SQLpathoffset
		{624,4,0},  //SQLpathlength
		{719,1,1},   //Allcreationdata
		{720,1,1},                               //Allowboundsrvpgmlibnameupdate
		{721,10,1},                               //ProfileData
		{731,1,1},   //TeraspaceEnabledModules
		{732,1,1},                                    //StorageModel
		{733,10,1},                             //UseArgumentOptimization 
	 };
		    
    
    /**
     * Starts empty and is replaced only by a successful API call, so after a failure every lookup
     * yields null.
     */
    private HashMap attrMap=new HashMap();

   
    /**
     * Load the values into a hash map 
     */
    public PGMSpecificAttributes(String theFile) {    	
    	// The File is used only for its absolute path in init; the file system is not read through
    	// it.
    	File file=new File(theFile);       
        init(file);
    }
   
    
    /**
     * Performs the single API call that fills attrMap. Exceptions raised inside the try are
     * printed and swallowed, so the constructor still completes.
     */
    private void init( File theFile) {
        AS400 mySystem;
          
        // This sits outside the try, so a path QSYSObjectPathName cannot parse throws from the
        // constructor. For /QSYS.LIB/LIB.LIB/OBJ.PGM it gives library LIB and object OBJ.
        QSYSObjectPathName path=new QSYSObjectPathName(theFile.getAbsolutePath());
        String libName=path.getLibraryName();
        String objName=path.getObjectName();
        mySystem = IBMi.getAS400();        

        try
        { 
            // Order is fixed by the API: receiver, receiver length, format, qualified program
            // name, error code.
            ProgramParameter[] parms=new ProgramParameter[5];
            
            // Set up the API parameters.            
            parms[0]=new ProgramParameter(outputDataLength);           
            // The 4-byte binary form of outputDataLength, telling the API how many receiver bytes
            // it may fill.
            parms[1]=new ProgramParameter(new AS400Bin4().toBytes(outputDataLength));
            // Format names are exactly 8 bytes; AS400Text pads and converts the string to host
            // text.
            parms[2]=new ProgramParameter((new AS400Text(8)).toBytes(formatName));
            // A 20-byte qualified name, object name in the first 10 bytes and library in the last
            // 10; Util.format builds the string from the two parts split off above.
            parms[3]=new ProgramParameter(new AS400Text(20).toBytes(Util.format(objName,libName)));
            // A zero-length error-code structure, which makes the API report errors as messages
            // that surface through run returning false.
            parms[4]=new ProgramParameter(new byte[4]);
                        
            ProgramCall apiCall=new ProgramCall(mySystem);
                        
            // On a false result, each returned message's text and help are printed before the
            // exception below is raised.
            if(apiCall.run(program,parms)!=true)
            {
                        //Unsuccessful...show messages that were returned by api
                        AS400Message[] messageList=apiCall.getMessageList();
                      for(int i=0;i<messageList.length;i++)
                      {
                          System.out.println(messageList[i].getText());
                          // getHelp needs the message details that load retrieves from the system.
                          messageList[i].load();                        
                          System.out.println(messageList[i].getHelp());
                      }
                      // The exception text names the API; it is caught just below, where only its
                      // stack trace is printed.
                      throw new Exception("Unsuccessful run of the Program Call QCLRPGMI");
             }          

              else //success
              {
                  // The receiver is read only after a successful call; fields of PGMI0200 sit at
                  // the positions listed in offset.
                  byte[] outbytes=parms[0].getOutputData();                
                    // Replaces the empty map with values keyed by Attributes[i][0]; a length
                    // mismatch between Attributes and offset would pair keys with the wrong
                    // fields.
                    attrMap=Util.readAttributeValues(outbytes,Attributes,offset);                 
                     }
            }//try
            catch(Exception e)
            {
             // The trace goes to standard error and attrMap stays at its empty initial value.
             e.printStackTrace();
            }
      }
    
 
   
    /**
     * Yields null for a key not present in Attributes, and for every key after a failed call; the
     * cast relies on the map holding String values.
     */
    public String getAttribute( String attributeKey) {
        return (String)attrMap.get(attributeKey);
    }
    
    
    /**
     * Returns the map object itself, so a caller's changes affect later getAttribute results on
     * this instance.
     */
    public HashMap getAttributesMap() {
        return attrMap;
    }
    
    /**
     * Console check against a live system: prints both table lengths, then every attribute of one
     * fixed program.
     */
    public static void main(String[] args) {
        check();
        test();
    }
    
    private static void test() { 
       
        // A fixed program path used only by this check; the program must exist on the connected
        // system for any values to print.
        String fileName = "/QSYS.LIB/QHTTPSVR.LIB/DB2WWW.PGM";
        PGMSpecificAttributes sa = new PGMSpecificAttributes(fileName);
	// Iterates Attributes in table order; the trailing slash shows where each value ends, so
	// padding blanks stay visible.
	for(int i=0;i<Attributes.length;i++) 
	     System.out.println((Attributes[i][0])+" ="+sa.getAttribute(Attributes[i][0])+"/");
    }
    
    /**
     * Prints both row counts; they must match, because Util.readAttributeValues pairs Attributes
     * and offset by index.
     */
    private static void check() {
    	  System.out.println("AttrLength="+Attributes.length);
    	  System.out.println("offset length=" +offset.length);
    }
    
}
