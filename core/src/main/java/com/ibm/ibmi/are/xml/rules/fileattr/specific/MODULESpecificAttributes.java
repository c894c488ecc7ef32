/*
 * Retrieves descriptive attributes of an IBM i module object by calling the QBNRMODI API with
 * format MODI0100, and turns the returned byte buffer into a map from attribute key to string
 * value. The constructor converts the given integrated-file-system path into a library and object
 * name. init then builds the API's five parameters and runs the call through a toolbox ProgramCall
 * on the connection from IBMi.getAS400. It passes the receiver bytes, together with the Attributes
 * and offset tables, to Util.readAttributeValues. The two tables are parallel: row i of offset
 * locates the value stored under key Attributes[i][0]. After construction the object is only read,
 * through getAttribute and getAttributesMap.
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

public class MODULESpecificAttributes implements SpecificAttribute {
	 public static final String COPYRIGHT="Licensed Materials - Property of IBM 5722-SS1, 5761-SS1" 
			 +" Copyright IBM Corp. 2012, 2012. All rights reserved. US Government Users Restricted "
			 +"Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM"
			 +" Corp.";
	 /**
	  * Path form of the API program that init runs; ProgramCall takes the /QSYS.LIB path of the
	  * program object rather than a separate library and name.
	  */
	 private static final String program = "/QSYS.LIB/QBNRMODI.PGM";    
	 /**
	  * Selects the receiver layout returned by the API; every start position in the offset table
	  * refers to this format, so changing it means rebuilding that table.
	  */
	 private static final String formatName="MODI0100"; 
	 /**
	  * Used both as the receiver buffer size and as the length value passed to the API. It must
	  * reach the end of the last field read, here SQLpathlength at 544 + 4 = 548, or the final
	  * attributes fall outside the returned data.
	  */
	 private static final int outputDataLength=1000;
	 public static String TYPEID="MODULE";
	 /**
	  * Each row is {map key, readable label}; the key is what getAttribute looks up. A row's
	  * position must match the same position in offset, so rows are added, removed or reordered in
	  * both arrays together. In the trailing comments the first number is the field width and the
	  * second, where present, its start in the receiver; for example Modulename is 10 wide at 8.
	  */
	 public static String[][] Attributes={
	        {"Modulename",                    "Module name" },                   //10  //8
	        {"Modulelibraryname",             "Module library name" },           //10  //18
	        {"Moduleattribute",               "Module attribute" },              //10  //28
	        {"Modulecreationdateandtime",     "Module creation date and time"}, //13  //38
	        {"Sourcefilename",                "Source file name" },              //10  //51
	        {"Sourcefilelibraryname",         "Source file library name" },      //10  //61

	        {"Sourcemembername",              "Source member name"  },           //10  //71
	        {"Sourcefilechangedateandtime",   "Source file change date and time"},//13 //81
	        
	        {"Moduleowner",                   "Module owner"   },                //10
	        {"ModuleCCSID", "Module CCSID" },                              //4
	        
	        {"Textdescription",               "Text description"},               //50  //120
	        
	        {"Creationdata",                  "Creation data"},                  //1
	        
	        {"Sortsequencetablename",         "Sort sequence table name" },      //10
	        {"Sortsequencetablelibraryname",  "Sort sequence table library name" }, //10
	        {"Languageidentifier",            "Language identifier" },           //10
	        
	        {"Optimizationlevel",             "Optimization level"   },          //4
	        {"Maximumoptimizationlevel",      "Maximum optimization level"},     //4

	        {"Debugdata",                     "Debug data" },                    //1
	        
	        {"Modulecompressedstatus",        "Module compressed status" },      //1
	        {"Minimumnumberofparameters",     "Minimum number of parameters"},   //4
	        {"Maximumnumberofparameters",     "Maximum number of parameters"},   //4

	        {"Modulestate",                   "Module state" },                  //1
	        {"Moduledomain",                  "Module domain" },                 //1
	        {"Numberofexporteddefinedsymbols", "Number of exported defined symbols"}, //4
	        {"Numberofimportedunresolvedsymbols", "Number of imported (unresolved symbols" },//4

	        {"Releasemodulecreatedon",        "Release module created on" },     //6
	        {"Releasemodulecreatedfor",       "Release module created for" },    //6
	        {"Earliestreleasemodulecanberestoredto", "Earliest release module can be restored to"}, //6
	        {"Enableperformancecollection",   "Enable performance collection" }, //1
	        {"Conversionrequired",            "Conversion required"},            //1

	        {"Offsettoprogramentryprocedurename", "Offset to program entry procedure name"},//4
	        {"Lengthofprogramentryprocedurename", "Length of program entry procedure name" },//4

	        {"Programentryprocedurenameindicator", "Program entry procedure name indicator"},//1
	        {"Profiledata",                   "Profile data" },                  //10
	        
	        {"IntermediatelanguageILdata",    "Intermediate language (IL data"}, //1
	        
	        {"Teraspacestorageenabled",       "Teraspace storage enabled" },     //1
	        
	        {"Storagemodel",                  "Storage model" },                 //1
	        {"Conversiondetails",             "Conversion details"},             //1
	        
	        {"AllowRTVCLSRC",                 "Allow RTVCLSRC" },                //1
	        
	        {"OffsettoLicensedInternalCodeoptions", "Offset to Licensed Internal Code options" }, //4
	        {"LengthofLicensedInternalCodeoptions", "Length of Licensed Internal Code options" },//4
	        
	        {"NumberofSQLstatements",        "Number of SQL statements" } ,   //4  
	        {"Relationaldatabase",           "Relational database" },         //18
	        {"Commitmentcontrol",            "Commitment control" },          //10
	
	        {"Allowcopyofdata",              "Allow copy of data" },          //10
	        {"CloseSQLcursor",               "Close SQL cursor" },            //10
	        
	        {"Namingconvention",             "Naming convention" },           //10
	        
	        {"Dateformat",                   "Date format" },                 //10
	        {"Dateseparator",                "Date separator" },              //1 
	        {"Timeformat",                   "Time format" },                 //10
	        {"Timeseparator",                "Time separator" },              //1
	        
	        {"DelayPREPARE",                 "Delay PREPARE" },               //10
	        {"Allowblocking",                "Allow blocking" },              //10
	        {"Defaultcollectionname",        "Default collection name" },     //10
	        {"SQLpackagename",               "SQL package name" },            //10
	        
	        {"SQLpackagelibraryname",        "SQL package library name" },    //10       	        
	        {"Dynamicuserprofile",           "Dynamic user profile" },        //10
	        
			{"SQLsortsequencetablename",     "SQL sort sequence table name" },
			{"SQLsortsequencetablelibraryname", "SQL sort sequence table library name" },
		    {"SQLlanguageidentifier",           "SQL language identifier" },//10
			
		     {"Connectionmethod",            "Connection method" }, //10
			 {"SQLpathoffset",                "SQL path offset" },// 4
		     {"SQLpathlength",               "SQL path length" } // 4
	         
	       };
	    
	 
	 /**
	  * Rows are paired with Attributes by index alone. Fields need not be contiguous:
	  * Sourcefilechangedateandtime covers 81 to 93 and Moduleowner starts at 104, so bytes 94 to
	  * 103 are never read. The lowest start is 8, so the first 8 bytes are not read either. Every
	  * 4-byte field carries type 0 and every other field type 1; how each type is decoded is left
	  * to Util.readAttributeValues.
	  */
	 private static int[][] offset={
		 // {offset, length, value type} for each entry of Attributes, in the same order
		 {8,10,1},                //Modulename
		 {18,10,1},                //Modulelibraryname
		 {28,10,1},                //Moduleattribute
		 {38,13,1},                //Modulecreationdateandtime    
		 {51,10,1},                //Sourcefilename
		 {61,10,1},                //Sourcefilelibraryname
		 
		 {71,10,1},                //Sourcemembername 
		 {81,13,1},                //Sourcefilechangedateandtime
		 
		 {104,10,1},                //Moduleowner            
		 {116,4,0},    //ModuleCCSID
	
		 {120,50,1},               //Textdescription	    
		 {170,1,1},                //Creationdata
		 
		 
		 {171,10,1},               //Sortsequencetablename
		 {181,10,1},               //Sortsequencetablelibraryname
		 {191,10,1},               //Languageidentifier
		 {204,4,0},  //Optimizationlevel
		 {208,4,0},    //Maximum optimization level
		 {212,1,1},                //Debug data
		 {213,1,1},                //Module compressed status
		 {216,4,0},    //Minimum number of parameters
		 {220,4,0},    //Maximum number of parameters
		 
		 {224,1,1},                 //Module state
		 {225,1,1},                 //Module domain
		 {228,4,0},  //Number of exported defined symbols
		 {232,4,0},  //Number of imported (unresolved symbols

		 
		 {236,6,1},              //Release module created on  
		 {242,6,1},              //Release module created for
		 {248,6,1},              //Earliest release module can be restored to

		 {254,1,1},                 //Enable performance collection
		 {255,1,1},               //Conversion required
		 {256,4,0},   //Offset to program entry procedure name
		 {260,4,0},    //Length of program entry procedure name

		 {264,1,1},                    //Program entry procedure name indicator
		 {265,10,1},                  //Profile data
		 
		 {275,1,1},         //Intermediate language (IL data
		 {276,1,1},         //Teraspace storage enabled
		 {277,1,1},         //Storage model
		 {278,1,1},       	 //Conversion details
		 {279,1,1},         //Allow RTVCLSRC
		 
		 {280,4,0},    //Offset to Licensed Internal Code options
		 {284,4,0},    //Length of Licensed Internal Code options
		 {356,4,0},   //Number of SQL statements
		 {360,18,1},              //Relational database
		 {378,10,1},                //Commitment control        
		 {388,10,1},                //Allow copy of data        
		 {398,10,1},                //Close SQL cursor        
		 {408,10,1},                //Naming convention        
		 {418,10,1},                //Dateformat        
		 {428,1,1},                //Dateseparator
		 {429,10,1},                //Timeformat
		 {439,1,1},                //Timeseparator
		 {440,10,1},                //Delay PREPARE
		 {450,10,1},                //Allowblocking
		 {460,10,1},                //Defaultcollectionname
		 {470,10,1},                //SQLpackagename
		 {480,10,1},           //SQLpackagelibraryname
		 {490,10,1},           //Dynamicuserprofile
		 {500,10,1},         //SQLsortsequencetablename
		 {510,10,1},                //SQLsortsequencetablelibraryname
		 {520,10,1},                //SQLlanguageidentifier
		 {530,10,1},                //Connectionmethod
		 {540,4,0},   //SQLpathoffset
		 {544,4,0},    //SQLpathlength
	 
	 };
		    

    /**
     * Starts empty and is replaced only when the API call succeeds, so after a failed call every
     * getAttribute returns null instead of throwing.
     */
    private HashMap attrMap=new HashMap();

   
    /**
     * Load the values into a hash map 
     */
    public MODULESpecificAttributes(String fileName) {    	
                // The File is used only so init can take its absolute path; nothing is read from
                // the file system through it.
                File file=new File(fileName);   
    			init(file);
    }
   
    
    /**
     * Runs the API once and fills attrMap. Exceptions raised inside the try are printed and
     * swallowed, so the object is still built, with an empty map.
     */
    private void init( File theFile) {
        AS400 mySystem;
          
        // Parsing happens before the try, so a path that QSYSObjectPathName rejects throws its
        // runtime exception out of the constructor instead of being caught below. For
        // /QSYS.LIB/TESTLIB.LIB/AAA.MODULE this yields library TESTLIB and object AAA.
        QSYSObjectPathName path=new QSYSObjectPathName(theFile.getAbsolutePath());
        String libName=path.getLibraryName();
        String objName=path.getObjectName();
        mySystem = IBMi.getAS400();        

        try
        { 
            // The parameters are in the API's required order: receiver, receiver length, format
            // name, qualified module name and error code.
            ProgramParameter[] parms=new ProgramParameter[5];
            
            // Set up the API parameters.            
            parms[0]=new ProgramParameter(outputDataLength);           
            // AS400Bin4 produces the 4-byte big-endian binary form of 1000, which the API reads as
            // the receiver length.
            parms[1]=new ProgramParameter(new AS400Bin4().toBytes(outputDataLength));
            // AS400Text(8) converts the format name to host text, padded to exactly 8 bytes.
            parms[2]=new ProgramParameter((new AS400Text(8)).toBytes(formatName));
            // The API reads a 20-byte qualified name, with the object name in the first 10 bytes
            // and the library in the last 10. Util.format builds the string and AS400Text pads and
            // converts it to 20 bytes.
            parms[3]=new ProgramParameter(new AS400Text(20).toBytes(Util.format(objName,libName)));
            // Four zero bytes form an error-code structure with no room for data, which makes the
            // API report errors as messages; run then returns false and those messages appear in
            // getMessageList.
            parms[4]=new ProgramParameter(new byte[4]);
                        
            ProgramCall apiCall=new ProgramCall(mySystem);
                        
            // When run returns false, the messages are printed first. The exception is thrown
            // afterwards only to leave the try, and it lands in the catch below.
            if(apiCall.run(program,parms)!=true)
            {
                        //Unsuccessful...show messages that were returned by api
                        AS400Message[] messageList=apiCall.getMessageList();
                      for(int i=0;i<messageList.length;i++)
                      {
                          System.out.println(messageList[i].getText());
                          // load fetches the full message details from the system, which getHelp
                          // relies on; getText already works before it.
                          messageList[i].load();                        
                          System.out.println(messageList[i].getHelp());
                      }
                      throw new Exception("Unsuccessful run of the Program Call");
             }          

              else //success
              {
                  // The receiver is read only on success; its size is outputDataLength, and the
                  // API fills the fields of the requested format.
                  byte[] outbytes=parms[0].getOutputData();                 
                  // Replaces the empty map with one keyed by Attributes[i][0]. Both tables must
                  // have the same number of rows, which check() prints for comparison.
                  attrMap=Util.readAttributeValues(outbytes,Attributes,offset);                   
                  }
            }//try
            catch(Exception e)
            {
             // The stack trace goes to standard error, and attrMap keeps its empty initial value.
             e.printStackTrace();
            }
      }
    
 
   
    /**
     * Returns null for an unknown key, and for every key when the API call failed; the cast relies
     * on Util.readAttributeValues storing String values.
     */
    public String getAttribute( String attributeKey) {
        return (String)attrMap.get(attributeKey);
    }
    
    
    /**
     * Returns the live map, not a copy, so changes a caller makes are seen by later getAttribute
     * calls.
     */
    public HashMap getAttributesMap() {
        return attrMap;
    }
    
    /**
     * Console check against a live system: prints the two table lengths, then every attribute of
     * one fixed module.
     */
    public static void main(String[] args) {
        check();
        test();
    }
    
    private static void test() { 
 
        String fileName = "/QSYS.LIB/TESTLIB.LIB/AAA.MODULE";
        MODULESpecificAttributes sa = new MODULESpecificAttributes(fileName);
	// The trailing slash marks where each value ends, so padding blanks in the value are visible.
	for(int i=0;i<Attributes.length;i++) 
	     System.out.println((Attributes[i][0])+"="+sa.getAttribute(Attributes[i][0])+"/");
    }
    
    /**
     * The two counts must be equal for the positional pairing of Attributes and offset to hold.
     */
    private static void check() {
    	  System.out.println("Attr Length="+Attributes.length);
    	  System.out.println("offset length=" +offset.length);
    }
    
}
