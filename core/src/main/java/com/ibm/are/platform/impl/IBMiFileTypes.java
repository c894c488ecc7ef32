/*
 * Maps IBM i object types to FileTypes instances and works out the type of an integrated file
 * system path. Each constant carries the short type name that fromPath compares with a path's last
 * suffix, or with the subtype the system reports for a .FILE object. When the class is
 * initialized, the static block merges the constants into the inherited fileTypeSet array and
 * sorts it, because fromPath later binary-searches that array. Paths outside /QSYS.LIB, and .FILE
 * objects with an unrecognized subtype, go to the superclass lookup. Any failure is logged and
 * yields UNKNOWN.
 */
package com.ibm.are.platform.impl;

import com.ibm.are.common.GenericAreException;
import com.ibm.are.common.Utils;
import com.ibm.are.core.ServiceUtils;
import com.ibm.are.platform.FileTypes;
import com.ibm.as400.access.IFSFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A final subclass of FileTypes whose instances are compared by name. The is-methods below each
 * test this instance against one constant through the inherited equals. Their result therefore
 * depends on how FileTypes defines equality.
 */
public final class IBMiFileTypes extends FileTypes
{
  public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 " + "Copyright IBM Corp. 2008, 2009. All rights reserved. US Government Users Restricted Rights - " + "Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
  /**
   * The string given to each constructor becomes the type's name, read back through getName.
   * fromPath matches an upper-cased suffix or subtype against it exactly, so these names must stay
   * upper case. CLASS uses the name CLS and is tested by isJobClass.
   */
  public static final IBMiFileTypes CLASS = new IBMiFileTypes("CLS");
  public static final IBMiFileTypes COMMAND = new IBMiFileTypes("CMD");
  public static final IBMiFileTypes USER_PROFILE = new IBMiFileTypes("USRPRF");
  public static final IBMiFileTypes LIBRARY = new IBMiFileTypes("LIB");
  public static final IBMiFileTypes MODULE = new IBMiFileTypes("MODULE");
  public static final IBMiFileTypes PROGRAM = new IBMiFileTypes("PGM");
  public static final IBMiFileTypes SERVICE_PROGRAM = new IBMiFileTypes("SRVPGM");
  public static final IBMiFileTypes JOB_QUEUE = new IBMiFileTypes("JOBQ");
  public static final IBMiFileTypes JOB_DESCRIPTION = new IBMiFileTypes("JOBD");
  public static final IBMiFileTypes SUBSYSTEM_DESCRIPTION = new IBMiFileTypes("SBSD");
  public static final IBMiFileTypes MESSAGE_FILE = new IBMiFileTypes("MSGF");
  public static final IBMiFileTypes MESSAGE_QUEUE = new IBMiFileTypes("MSGQ");
  /**
   * PF and PF38 below are different names, so PHYSICAL_FILE and PHYSICAL_FILE_38 are different
   * types. The same split holds for LF, DSPF and PRTF.
   */
  public static final IBMiFileTypes PHYSICAL_FILE = new IBMiFileTypes("PF");
  public static final IBMiFileTypes LOGICAL_FILE = new IBMiFileTypes("LF");
  public static final IBMiFileTypes SAVE_FILE = new IBMiFileTypes("SAVF");
  /**
   * MBR is matched through the suffix search in fromPath, for example for a path ending in .MBR.
   */
  public static final IBMiFileTypes FILE_MEMBER = new IBMiFileTypes("MBR");
  public static final IBMiFileTypes DATA_QUEUE = new IBMiFileTypes("DTAQ");
  public static final IBMiFileTypes OUT_QUEUE = new IBMiFileTypes("OUTQ");
  public static final IBMiFileTypes USER_QUEUE = new IBMiFileTypes("USRQ");
  public static final IBMiFileTypes PRODUCT_LOAD = new IBMiFileTypes("PRDLOD");
  public static final IBMiFileTypes PRODUCT_DEFINITION = new IBMiFileTypes("PRDDFN");
  public static final IBMiFileTypes PANEL_GROUP = new IBMiFileTypes("PNLGRP");
  public static final IBMiFileTypes MENU = new IBMiFileTypes("MENU");
  public static final IBMiFileTypes JOURNAL = new IBMiFileTypes("JRN");
  public static final IBMiFileTypes JOURNAL_RECEIVER = new IBMiFileTypes("JRNRCV");
  public static final IBMiFileTypes USER_INDEX = new IBMiFileTypes("USRIDX");
  public static final IBMiFileTypes DATA_AREA = new IBMiFileTypes("DTAARA");
  public static final IBMiFileTypes AUTHORIZATION_LIST = new IBMiFileTypes("AUTL");
  public static final IBMiFileTypes DEVICE_DESCRIPTION = new IBMiFileTypes("DEVD");
  public static final IBMiFileTypes LOCALE = new IBMiFileTypes("LOCALE");
  public static final IBMiFileTypes QUERY_DEFINITION = new IBMiFileTypes("QRYDFN");
  public static final IBMiFileTypes TABLE = new IBMiFileTypes("TBL");
  public static final IBMiFileTypes TIMEZONE = new IBMiFileTypes("TIMZON");
  public static final IBMiFileTypes DISPLAY_FILE = new IBMiFileTypes("DSPF");
  public static final IBMiFileTypes PRINT_FILE = new IBMiFileTypes("PRTF");
  public static final IBMiFileTypes ALERT_TABLE = new IBMiFileTypes("ALRTBL");
  public static final IBMiFileTypes BLOCK_SPECIAL_FILE = new IBMiFileTypes("BLKSF");
  public static final IBMiFileTypes BINDING_DIRECTORY = new IBMiFileTypes("BNDDIR");
  public static final IBMiFileTypes CONFIGURATION_LIST = new IBMiFileTypes("CFGL");
  public static final IBMiFileTypes CHARACTER_SPECIAL_FORMAT = new IBMiFileTypes("CHRSF");
  public static final IBMiFileTypes CHART_FORMAT = new IBMiFileTypes("CHTFMT");
  public static final IBMiFileTypes C400_LOCALE_DESCRIPTION = new IBMiFileTypes("CLD");
  public static final IBMiFileTypes CONNECTION_LIST = new IBMiFileTypes("CNNL");
  public static final IBMiFileTypes CLASS_OF_SERVICE_DESCRIPTION = new IBMiFileTypes("COSD");
  public static final IBMiFileTypes CLUSTER_RESOURCE_GROUP = new IBMiFileTypes("CRG");
  public static final IBMiFileTypes CHANGE_REQUEST_DESCRIPTION = new IBMiFileTypes("CRQD");
  public static final IBMiFileTypes COMMUNICATIONS_SIDE_INFORMATION = new IBMiFileTypes("CSI");
  public static final IBMiFileTypes CROSS_SYSTEM_PRODUCT_MAP = new IBMiFileTypes("CSPMAP");
  public static final IBMiFileTypes CROSS_SYSTEM_PRODUCT_TABLE = new IBMiFileTypes("CSPTBL");
  public static final IBMiFileTypes CONTROLLER_DESCRIPTION = new IBMiFileTypes("CTLD");
  public static final IBMiFileTypes DISTRIBUTED_FILE_DIRECTORY = new IBMiFileTypes("DDIR");
  public static final IBMiFileTypes DOCUMENT = new IBMiFileTypes("DOC");
  public static final IBMiFileTypes DISTRUBUTED_STREAM_FILE = new IBMiFileTypes("DSTMF");
  public static final IBMiFileTypes DATA_DICTIONARY = new IBMiFileTypes("DTADCT");
  public static final IBMiFileTypes EDIT_DESCRIPTION = new IBMiFileTypes("EDTD");
  public static final IBMiFileTypes EXIT_REGISTRATION = new IBMiFileTypes("EXITRG");
  public static final IBMiFileTypes FORMS_CONTROL_TABLE = new IBMiFileTypes("FCT");
  public static final IBMiFileTypes FIRST_IN_FIRST_OUT_SPECIAL_FILE = new IBMiFileTypes("FIFO");
  public static final IBMiFileTypes FOLDER = new IBMiFileTypes("FLR");
  public static final IBMiFileTypes FONT_RESOURCES = new IBMiFileTypes("FNTRSC");
  public static final IBMiFileTypes FONT_MAPPING_TABLE = new IBMiFileTypes("FNTTBL");
  public static final IBMiFileTypes FORM_DEFINITION = new IBMiFileTypes("FORMDF");
  public static final IBMiFileTypes FILTER = new IBMiFileTypes("FTR");
  public static final IBMiFileTypes GRAPHICS_SYMBOL_SET = new IBMiFileTypes("GSS");
  public static final IBMiFileTypes DBCS_CONVERSION_DICTIONARY = new IBMiFileTypes("IGCDCT");
  public static final IBMiFileTypes DBCS_SORT_TABLE = new IBMiFileTypes("IGCSRT");
  public static final IBMiFileTypes DBCS_FONT_TABLE = new IBMiFileTypes("IGCTBL");
  public static final IBMiFileTypes IMAGE_CATALOG = new IBMiFileTypes("IMGCLG");
  public static final IBMiFileTypes INTERNETWORK_PACKET_EXCHANGE_DESCRIPTION = new IBMiFileTypes("IPXD");
  public static final IBMiFileTypes JOB_SCHEDULE = new IBMiFileTypes("JOBSCD");
  public static final IBMiFileTypes LINE_DESCRIPTION = new IBMiFileTypes("LIND");
  public static final IBMiFileTypes MEDIA_DEFINITION = new IBMiFileTypes("MEDDFN");
  public static final IBMiFileTypes MANAGEMENT_COLLECTION = new IBMiFileTypes("MGTCOL");
  public static final IBMiFileTypes MODE_DESCRIPTION = new IBMiFileTypes("MODD");
  /**
   * M36 and M36CFG are separate entries; each has its own is-method.
   */
  public static final IBMiFileTypes ADVANCED_36_MACHINE = new IBMiFileTypes("M36");
  public static final IBMiFileTypes ADVANCED_36_MACHINE_CONFIGURATION = new IBMiFileTypes("M36CFG");
  public static final IBMiFileTypes NODE_GROUP = new IBMiFileTypes("NODGRP");
  public static final IBMiFileTypes NODE_LIST = new IBMiFileTypes("NODL");
  public static final IBMiFileTypes NET_BIOS_DESCRIPTION = new IBMiFileTypes("NTBD");
  public static final IBMiFileTypes NETWORK_INTERFACE_DESCRIPTION = new IBMiFileTypes("NWID");
  public static final IBMiFileTypes NETWORK_SERVER_CONFIGURATION = new IBMiFileTypes("NWSCFG");
  public static final IBMiFileTypes NETWORK_SERVER_DESCRIPTION = new IBMiFileTypes("NWSD");
  public static final IBMiFileTypes OVERLAY = new IBMiFileTypes("OVL");
  public static final IBMiFileTypes PAGE_DEFINITION = new IBMiFileTypes("PAGDFN");
  public static final IBMiFileTypes PAGE_SEGMENT = new IBMiFileTypes("PAGSEG");
  public static final IBMiFileTypes PDF_MAP = new IBMiFileTypes("PDFMAP");
  public static final IBMiFileTypes PRINT_DESCRIPTOR_GROUP = new IBMiFileTypes("PDG");
  public static final IBMiFileTypes PRODUCT_AVAILABILITY = new IBMiFileTypes("PRDAVL");
  public static final IBMiFileTypes PRINT_SERVICES_FACILITY_CONFIGURATION = new IBMiFileTypes("PSFCFG");
  public static final IBMiFileTypes QUERY_MANAGEMENT_FORM = new IBMiFileTypes("QMFORM");
  public static final IBMiFileTypes QUERY_MANAGEMENT_QUERY = new IBMiFileTypes("QMQRY");
  public static final IBMiFileTypes REFERENCE_CODE_TRANSLATE_TABLE = new IBMiFileTypes("RCT");
  public static final IBMiFileTypes SEARCH_INDEX = new IBMiFileTypes("SCHIDX");
  public static final IBMiFileTypes SOCKET = new IBMiFileTypes("SOCKET");
  public static final IBMiFileTypes SPELLING_AID_DICTIONARY = new IBMiFileTypes("SPADCT");
  public static final IBMiFileTypes SQL_PACKAGE = new IBMiFileTypes("SQLPKG");
  public static final IBMiFileTypes USER_DEFINED_SQL_TYPE = new IBMiFileTypes("SQLUDT");
  public static final IBMiFileTypes SESSION_DESCRIPTION = new IBMiFileTypes("SSND");
  public static final IBMiFileTypes SERVER_STORAGE_SPACE = new IBMiFileTypes("SVRSTG");
  public static final IBMiFileTypes SYSTEM_36_MACHINE_DESCRIPTION = new IBMiFileTypes("S36");
  public static final IBMiFileTypes USER_SPACE = new IBMiFileTypes("USRSPC");
  public static final IBMiFileTypes VALIDATION_LIST = new IBMiFileTypes("VLDL");
  public static final IBMiFileTypes WORKSTATION_USER_CUSTOMIZATION_OBJECT = new IBMiFileTypes("WSCST");
  public static final IBMiFileTypes INTERSYSTEM_COMMUNICATIONS_FUNCTION = new IBMiFileTypes("ICFF");
  public static final IBMiFileTypes DISKETTE_FILE = new IBMiFileTypes("DKTF");
  public static final IBMiFileTypes TAPE_FILE = new IBMiFileTypes("TAPF");
  public static final IBMiFileTypes DISTRIBUTED_DATA_MANAGEMENT_FILE = new IBMiFileTypes("DDMF");
  public static final IBMiFileTypes BINARY_SYNC_COMMUNICATIONS_FILE_38 = new IBMiFileTypes("BSCF38");
  public static final IBMiFileTypes COMMUNICATIONS_FILE_38 = new IBMiFileTypes("CMNF38");
  public static final IBMiFileTypes DATA_FILE_UTILITIES_FILE = new IBMiFileTypes("DFU");
  public static final IBMiFileTypes RUNNABLE_DATA_FILE_UTILITIES_FILE_38 = new IBMiFileTypes("DFUEXC");
  /**
   * The name is DFUNOTEXC, which fromPath compares only against a .FILE object's subtype in its
   * explicit chain.
   */
  public static final IBMiFileTypes NON_RUNNABLE_DATA_FILE_UTILITIES_FILE_38 = new IBMiFileTypes("DFUNOTEXC");
  public static final IBMiFileTypes DISPLAY_FILE_38 = new IBMiFileTypes("DSPF38");
  public static final IBMiFileTypes LOGICAL_FILE_38 = new IBMiFileTypes("LF38");
  public static final IBMiFileTypes MIXED_DEVICE_FILE_38 = new IBMiFileTypes("MXDF38");
  public static final IBMiFileTypes PHYSICAL_FILE_38 = new IBMiFileTypes("PF38");
  public static final IBMiFileTypes PRINT_FILE_38 = new IBMiFileTypes("PRTF38");

  // Merge the IBM i object types into the inherited type set and keep it sorted for binary search
  static
  {
    // 256 is only the starting capacity. The list grows if the constants plus the inherited types
    // need more room. The static fields above are set in textual order before this block runs, so
    // none of the added references is null.
    ArrayList<FileTypes> tempList = new ArrayList<>(256);
    tempList.add(CLASS);
    tempList.add(COMMAND);
    tempList.add(USER_PROFILE);
    tempList.add(LIBRARY);
    tempList.add(MODULE);
    tempList.add(PROGRAM);
    tempList.add(SERVICE_PROGRAM);
    tempList.add(JOB_QUEUE);
    tempList.add(JOB_DESCRIPTION);
    tempList.add(SUBSYSTEM_DESCRIPTION);
    tempList.add(MESSAGE_FILE);
    tempList.add(PHYSICAL_FILE);
    tempList.add(SAVE_FILE);
    tempList.add(FILE_MEMBER);
    tempList.add(DATA_QUEUE);
    tempList.add(OUT_QUEUE);
    tempList.add(USER_QUEUE);
    tempList.add(PRODUCT_LOAD);
    tempList.add(PRODUCT_DEFINITION);
    tempList.add(PANEL_GROUP);
    tempList.add(MENU);
    tempList.add(JOURNAL);
    tempList.add(JOURNAL_RECEIVER);
    tempList.add(USER_INDEX);
    tempList.add(DATA_AREA);
    tempList.add(AUTHORIZATION_LIST);
    tempList.add(DEVICE_DESCRIPTION);
    tempList.add(LOCALE);
    tempList.add(QUERY_DEFINITION);
    tempList.add(TABLE);
    tempList.add(TIMEZONE);
    tempList.add(DISPLAY_FILE);
    tempList.add(PRINT_FILE);
    tempList.add(BLOCK_SPECIAL_FILE);
    tempList.add(BINDING_DIRECTORY);
    tempList.add(CONFIGURATION_LIST);
    tempList.add(CHARACTER_SPECIAL_FORMAT);
    tempList.add(CHART_FORMAT);
    tempList.add(C400_LOCALE_DESCRIPTION);
    tempList.add(CONNECTION_LIST);
    tempList.add(CLASS_OF_SERVICE_DESCRIPTION);
    tempList.add(CLUSTER_RESOURCE_GROUP);
    tempList.add(CHANGE_REQUEST_DESCRIPTION);
    tempList.add(COMMUNICATIONS_SIDE_INFORMATION);
    tempList.add(CROSS_SYSTEM_PRODUCT_MAP);
    tempList.add(CROSS_SYSTEM_PRODUCT_TABLE);
    tempList.add(CONTROLLER_DESCRIPTION);
    tempList.add(DISTRIBUTED_FILE_DIRECTORY);
    tempList.add(DOCUMENT);
    tempList.add(DISTRUBUTED_STREAM_FILE);
    tempList.add(DATA_DICTIONARY);
    tempList.add(EDIT_DESCRIPTION);
    tempList.add(EXIT_REGISTRATION);
    tempList.add(FORMS_CONTROL_TABLE);
    tempList.add(FIRST_IN_FIRST_OUT_SPECIAL_FILE);
    tempList.add(FOLDER);
    tempList.add(FONT_RESOURCES);
    tempList.add(FONT_MAPPING_TABLE);
    tempList.add(FORM_DEFINITION);
    tempList.add(FILTER);
    tempList.add(GRAPHICS_SYMBOL_SET);
    tempList.add(DBCS_CONVERSION_DICTIONARY);
    tempList.add(DBCS_SORT_TABLE);
    tempList.add(DBCS_FONT_TABLE);
    tempList.add(IMAGE_CATALOG);
    tempList.add(INTERNETWORK_PACKET_EXCHANGE_DESCRIPTION);
    tempList.add(JOB_SCHEDULE);
    tempList.add(LINE_DESCRIPTION);
    tempList.add(MEDIA_DEFINITION);
    tempList.add(MANAGEMENT_COLLECTION);
    tempList.add(MODE_DESCRIPTION);
    tempList.add(ADVANCED_36_MACHINE);
    tempList.add(ADVANCED_36_MACHINE_CONFIGURATION);
    tempList.add(NODE_GROUP);
    tempList.add(NODE_LIST);
    tempList.add(NET_BIOS_DESCRIPTION);
    tempList.add(NETWORK_INTERFACE_DESCRIPTION);
    tempList.add(NETWORK_SERVER_CONFIGURATION);
    tempList.add(NETWORK_SERVER_DESCRIPTION);
    tempList.add(OVERLAY);
    tempList.add(PAGE_DEFINITION);
    tempList.add(PAGE_SEGMENT);
    tempList.add(PDF_MAP);
    tempList.add(PRINT_DESCRIPTOR_GROUP);
    tempList.add(PRODUCT_AVAILABILITY);
    tempList.add(PRINT_SERVICES_FACILITY_CONFIGURATION);
    tempList.add(QUERY_MANAGEMENT_FORM);
    tempList.add(QUERY_MANAGEMENT_QUERY);
    tempList.add(REFERENCE_CODE_TRANSLATE_TABLE);
    tempList.add(SEARCH_INDEX);
    tempList.add(SOCKET);
    tempList.add(SPELLING_AID_DICTIONARY);
    tempList.add(SQL_PACKAGE);
    tempList.add(USER_DEFINED_SQL_TYPE);
    tempList.add(SESSION_DESCRIPTION);
    tempList.add(SERVER_STORAGE_SPACE);
    tempList.add(SYSTEM_36_MACHINE_DESCRIPTION);
    tempList.add(USER_SPACE);
    tempList.add(VALIDATION_LIST);
    tempList.add(WORKSTATION_USER_CUSTOMIZATION_OBJECT);
    tempList.add(LOGICAL_FILE);
    tempList.add(ALERT_TABLE);
    tempList.add(INTERSYSTEM_COMMUNICATIONS_FUNCTION);
    tempList.add(MESSAGE_QUEUE);
    tempList.add(DISKETTE_FILE);
    tempList.add(TAPE_FILE);
    tempList.add(DISTRIBUTED_DATA_MANAGEMENT_FILE);
    tempList.add(BINARY_SYNC_COMMUNICATIONS_FILE_38);
    tempList.add(COMMUNICATIONS_FILE_38);
    tempList.add(DATA_FILE_UTILITIES_FILE);
    tempList.add(RUNNABLE_DATA_FILE_UTILITIES_FILE_38);
    tempList.add(NON_RUNNABLE_DATA_FILE_UTILITIES_FILE_38);
    tempList.add(DISPLAY_FILE_38);
    tempList.add(LOGICAL_FILE_38);
    tempList.add(MIXED_DEVICE_FILE_38);
    tempList.add(PHYSICAL_FILE_38);
    tempList.add(PRINT_FILE_38);
    // The inherited types are appended after the IBM i ones. The superclass is initialized before
    // this class, so fileTypeSet already holds its own entries here. Duplicate names are not
    // removed; if one occurs, the binary search may return either entry.
    for (int idx = 0; idx < fileTypeSet.length; idx++)
    {
      tempList.add(fileTypeSet[idx]);
    }
    // This replaces the shared inherited array. The merged set exists only once IBMiFileTypes has
    // been initialized; before that, fileTypeSet holds just the inherited types.
    fileTypeSet = tempList.toArray(new FileTypes[tempList.size()]);
    // Sorting uses the natural ordering of FileTypes. It must come before any lookup, because
    // Arrays.binarySearch in fromPath gives undefined results on an unsorted array.
    Arrays.sort(fileTypeSet);
  }

  /**
   * A package-private constructor that builds an instance carrying UNKNOWN's string form as its
   * name.
   */
  IBMiFileTypes()
  {
    super(UNKNOWN.toString());
  }

  /**
   * An instance built here is not added to fileTypeSet. The suffix search in fromPath only ever
   * returns elements of that array, so this instance is never what it returns.
   */
  public IBMiFileTypes(String name)
  {
    super(name);
  }

  /**
   * A root object is anything the superclass classifies as a directory, a plain file or a symbolic
   * link.
   */
  public boolean isRootObjectType()
  {
    return (isDirectory()) || (isFile()) || (isSymbolicLink());
  }

  /**
   * A QSYS object is defined by exclusion. It is any type that is neither a root object type nor
   * UNKNOWN, so an inherited non-root type also counts.
   */
  public boolean isQsysObjectType()
  {
    return (!isRootObjectType()) && (!isUnknown());
  }

  public boolean isUserProfile()
  {
    return equals(USER_PROFILE);
  }

  /**
   * Holds for the value fromPath returns for /QSYS.LIB itself, and for a path whose last suffix is
   * LIB, such as /QSYS.LIB/QGPL.LIB.
   */
  public boolean isLibrary()
  {
    return equals(LIBRARY);
  }

  public boolean isProgram()
  {
    return equals(PROGRAM);
  }

  public boolean isServiceProgram()
  {
    return equals(SERVICE_PROGRAM);
  }

  public boolean isJobQueue()
  {
    return equals(JOB_QUEUE);
  }

  public boolean isJobDescription()
  {
    return equals(JOB_DESCRIPTION);
  }

  /**
   * The constant tested is CLASS, named CLS. There is no separate job-class constant.
   */
  public boolean isJobClass()
  {
    return equals(CLASS);
  }

  public boolean isSubsystemDescription()
  {
    return equals(SUBSYSTEM_DESCRIPTION);
  }

  public boolean isMessageFile()
  {
    return equals(MESSAGE_FILE);
  }

  public boolean isMessageQueue()
  {
    return equals(MESSAGE_QUEUE);
  }

  public boolean isCommand()
  {
    return equals(COMMAND);
  }

  /**
   * False for PHYSICAL_FILE_38; PF and PF38 are separate constants.
   */
  public boolean isPhysicalFile()
  {
    return equals(PHYSICAL_FILE);
  }

  /**
   * False for LOGICAL_FILE_38; LF and LF38 are separate constants.
   */
  public boolean isLogicalFile()
  {
    return equals(LOGICAL_FILE);
  }

  /**
   * For a .FILE object, fromPath picks SAVE_FILE from the subtype SAVF, not from the suffix.
   */
  public boolean isSaveFile()
  {
    return equals(SAVE_FILE);
  }

  public boolean isFileMember()
  {
    return equals(FILE_MEMBER);
  }

  public boolean isDataQueue()
  {
    return equals(DATA_QUEUE);
  }

  public boolean isProductLoad()
  {
    return equals(PRODUCT_LOAD);
  }

  public boolean isProductDefinition()
  {
    return equals(PRODUCT_DEFINITION);
  }

  public boolean isPanelGroup()
  {
    return equals(PANEL_GROUP);
  }

  public boolean isMenu()
  {
    return equals(MENU);
  }

  public boolean isOutQueue()
  {
    return equals(OUT_QUEUE);
  }

  public boolean isJournal()
  {
    return equals(JOURNAL);
  }

  public boolean isJournalReceiver()
  {
    return equals(JOURNAL_RECEIVER);
  }

  public boolean isUserIndex()
  {
    return equals(USER_INDEX);
  }

  public boolean isDataArea()
  {
    return equals(DATA_AREA);
  }

  public boolean isAuthorizationList()
  {
    return equals(AUTHORIZATION_LIST);
  }

  public boolean isDeviceDescription()
  {
    return equals(DEVICE_DESCRIPTION);
  }

  public boolean isModule()
  {
    return equals(MODULE);
  }

  public boolean isLocale()
  {
    return equals(LOCALE);
  }

  public boolean isQueryDefinition()
  {
    return equals(QUERY_DEFINITION);
  }

  public boolean isTable()
  {
    return equals(TABLE);
  }

  public boolean isTimeZone()
  {
    return equals(TIMEZONE);
  }

  public boolean isUserQueue()
  {
    return equals(USER_QUEUE);
  }

  /**
   * False for DISPLAY_FILE_38; DSPF and DSPF38 are distinct.
   */
  public boolean isDisplayFile()
  {
    return equals(DISPLAY_FILE);
  }

  /**
   * False for PRINT_FILE_38; PRTF and PRTF38 are distinct.
   */
  public boolean isPrintFile()
  {
    return equals(PRINT_FILE);
  }

  public boolean isExitRegistration()
  {
    return equals(EXIT_REGISTRATION);
  }

  public boolean isCrossSystemProductMap()
  {
    return equals(CROSS_SYSTEM_PRODUCT_MAP);
  }

  public boolean isServerStorageSpace()
  {
    return equals(SERVER_STORAGE_SPACE);
  }

  public boolean isValidationList()
  {
    return equals(VALIDATION_LIST);
  }

  public boolean isControllerDescription()
  {
    return equals(CONTROLLER_DESCRIPTION);
  }

  public boolean isQueryManagementForm()
  {
    return equals(QUERY_MANAGEMENT_FORM);
  }

  public boolean isFolder()
  {
    return equals(FOLDER);
  }

  public boolean isFormDefinition()
  {
    return equals(FORM_DEFINITION);
  }

  public boolean isNetworkInterfaceDescription()
  {
    return equals(NETWORK_INTERFACE_DESCRIPTION);
  }

  public boolean isDbcsSortTable()
  {
    return equals(DBCS_SORT_TABLE);
  }

  public boolean isClusterResourceGroup()
  {
    return equals(CLUSTER_RESOURCE_GROUP);
  }

  /**
   * Tests DISTRUBUTED_STREAM_FILE, whose name is DSTMF.
   */
  public boolean isDistrubutedStreamFile()
  {
    return equals(DISTRUBUTED_STREAM_FILE);
  }

  public boolean isMediaDefinition()
  {
    return equals(MEDIA_DEFINITION);
  }

  public boolean isConnectionList()
  {
    return equals(CONNECTION_LIST);
  }

  public boolean isUserDefinedSqlType()
  {
    return equals(USER_DEFINED_SQL_TYPE);
  }

  public boolean isChartFormat()
  {
    return equals(CHART_FORMAT);
  }

  public boolean isChangeRequestDescription()
  {
    return equals(CHANGE_REQUEST_DESCRIPTION);
  }

  public boolean isNodeGroup()
  {
    return equals(NODE_GROUP);
  }

  public boolean isManagementCollection()
  {
    return equals(MANAGEMENT_COLLECTION);
  }

  public boolean isDocument()
  {
    return equals(DOCUMENT);
  }

  public boolean isDbcsFontTable()
  {
    return equals(DBCS_FONT_TABLE);
  }

  public boolean isQueryManagementQuery()
  {
    return equals(QUERY_MANAGEMENT_QUERY);
  }

  public boolean isFormsControlTable()
  {
    return equals(FORMS_CONTROL_TABLE);
  }

  public boolean isPrintServicesFacilityConfiguration()
  {
    return equals(PRINT_SERVICES_FACILITY_CONFIGURATION);
  }

  public boolean isFirstInFirstOutSpecialFile()
  {
    return equals(FIRST_IN_FIRST_OUT_SPECIAL_FILE);
  }

  /**
   * Tests M36CFG only; isAdvanced36Machine tests M36.
   */
  public boolean isAdvanced36MachineConfiguration()
  {
    return equals(ADVANCED_36_MACHINE_CONFIGURATION);
  }

  public boolean isSystem36MachineDescription()
  {
    return equals(SYSTEM_36_MACHINE_DESCRIPTION);
  }

  public boolean isAdvanced36Machine()
  {
    return equals(ADVANCED_36_MACHINE);
  }

  public boolean isDbcsConversionDictionary()
  {
    return equals(DBCS_CONVERSION_DICTIONARY);
  }

  public boolean isProductAvailability()
  {
    return equals(PRODUCT_AVAILABILITY);
  }

  public boolean isSpellingAidDictionary()
  {
    return equals(SPELLING_AID_DICTIONARY);
  }

  public boolean isCrossSystemProductTable()
  {
    return equals(CROSS_SYSTEM_PRODUCT_TABLE);
  }

  public boolean isFontResources()
  {
    return equals(FONT_RESOURCES);
  }

  public boolean isNetBiosDescription()
  {
    return equals(NET_BIOS_DESCRIPTION);
  }

  public boolean isJobSchedule()
  {
    return equals(JOB_SCHEDULE);
  }

  public boolean isNodeList()
  {
    return equals(NODE_LIST);
  }

  public boolean isCharacterSpecialFormat()
  {
    return equals(CHARACTER_SPECIAL_FORMAT);
  }

  public boolean isDistributedFileDirectory()
  {
    return equals(DISTRIBUTED_FILE_DIRECTORY);
  }

  public boolean isClassOfServiceDescription()
  {
    return equals(CLASS_OF_SERVICE_DESCRIPTION);
  }

  public boolean isImageCatalog()
  {
    return equals(IMAGE_CATALOG);
  }

  public boolean isOverlay()
  {
    return equals(OVERLAY);
  }

  public boolean isPdfMap()
  {
    return equals(PDF_MAP);
  }

  public boolean isBlockSpecialFile()
  {
    return equals(BLOCK_SPECIAL_FILE);
  }

  public boolean isWorkstationUserCustomizationObject()
  {
    return equals(WORKSTATION_USER_CUSTOMIZATION_OBJECT);
  }

  public boolean isLineDescription()
  {
    return equals(LINE_DESCRIPTION);
  }

  public boolean isNetworkServerDescription()
  {
    return equals(NETWORK_SERVER_DESCRIPTION);
  }

  public boolean isFilter()
  {
    return equals(FILTER);
  }

  public boolean isModeDescription()
  {
    return equals(MODE_DESCRIPTION);
  }

  public boolean isNetworkServerConfiguration()
  {
    return equals(NETWORK_SERVER_CONFIGURATION);
  }

  public boolean isDataDictionary()
  {
    return equals(DATA_DICTIONARY);
  }

  public boolean isPageDefinition()
  {
    return equals(PAGE_DEFINITION);
  }

  public boolean isCommunicationsSideInformation()
  {
    return equals(COMMUNICATIONS_SIDE_INFORMATION);
  }

  public boolean isConfigurationList()
  {
    return equals(CONFIGURATION_LIST);
  }

  public boolean isSocket()
  {
    return equals(SOCKET);
  }

  public boolean isInternetworkPacketExchangeDescription()
  {
    return equals(INTERNETWORK_PACKET_EXCHANGE_DESCRIPTION);
  }

  public boolean isUserSpace()
  {
    return equals(USER_SPACE);
  }

  public boolean isSessionDescription()
  {
    return equals(SESSION_DESCRIPTION);
  }

  public boolean isReferenceCodeTranslateTable()
  {
    return equals(REFERENCE_CODE_TRANSLATE_TABLE);
  }

  public boolean isPageSegment()
  {
    return equals(PAGE_SEGMENT);
  }

  public boolean isAlertTable()
  {
    return equals(ALERT_TABLE);
  }

  public boolean isGraphicsSymbolSet()
  {
    return equals(GRAPHICS_SYMBOL_SET);
  }

  public boolean isSearchIndex()
  {
    return equals(SEARCH_INDEX);
  }

  public boolean isPrintDescriptorGroup()
  {
    return equals(PRINT_DESCRIPTOR_GROUP);
  }

  public boolean isEditDescription()
  {
    return equals(EDIT_DESCRIPTION);
  }

  public boolean isFontMappingTable()
  {
    return equals(FONT_MAPPING_TABLE);
  }

  public boolean isC400LocaleDescription()
  {
    return equals(C400_LOCALE_DESCRIPTION);
  }

  public boolean isSqlPackage()
  {
    return equals(SQL_PACKAGE);
  }

  public boolean isBindingDirectory()
  {
    return equals(BINDING_DIRECTORY);
  }

  public boolean isIntersystemCommunicationsFunction()
  {
    return equals(INTERSYSTEM_COMMUNICATIONS_FUNCTION);
  }

  public boolean isDisketteFile()
  {
    return equals(DISKETTE_FILE);
  }

  public boolean isTapeFile()
  {
    return equals(TAPE_FILE);
  }

  /**
   * Tests DISTRIBUTED_DATA_MANAGEMENT_FILE, whose name is DDMF.
   */
  public boolean isDdmFile()
  {
    return equals(DISTRIBUTED_DATA_MANAGEMENT_FILE);
  }

  public boolean isBinarySyncCommunicationsFile38()
  {
    return equals(BINARY_SYNC_COMMUNICATIONS_FILE_38);
  }

  public boolean isCommunicationsFile38()
  {
    return equals(COMMUNICATIONS_FILE_38);
  }

  /**
   * Tests DFU only; DFUEXC and DFUNOTEXC have their own constants and predicates.
   */
  public boolean isDataFileUtilitiesFile()
  {
    return equals(DATA_FILE_UTILITIES_FILE);
  }

  public boolean isRunnableDataFileUtilitiesFile38()
  {
    return equals(RUNNABLE_DATA_FILE_UTILITIES_FILE_38);
  }

  public boolean isNonRunnableDataFileUtilitiesFile38()
  {
    return equals(NON_RUNNABLE_DATA_FILE_UTILITIES_FILE_38);
  }

  public boolean isDisplayFile38()
  {
    return equals(DISPLAY_FILE_38);
  }

  public boolean isLogicalFile38()
  {
    return equals(LOGICAL_FILE_38);
  }

  public boolean isMixedDeviceFile38()
  {
    return equals(MIXED_DEVICE_FILE_38);
  }

  public boolean isPhysicalFile38()
  {
    return equals(PHYSICAL_FILE_38);
  }

  public boolean isPrintFile38()
  {
    return equals(PRINT_FILE_38);
  }

  /**
   * Returns a shared constant and uses no state of this instance, so any instance gives the same
   * answer. The result is never null: every failure path ends in UNKNOWN.
   */
  public FileTypes fromPath(File theFile)
  {
    try
    {
      // Upper-casing with Locale.US keeps the comparisons independent of the default locale, where
      // case mapping of letters such as i can differ. Both the prefix tests and the suffix search
      // below rely on upper-case text.
      String absPath = theFile.getAbsolutePath().toUpperCase(Locale.US);

      // The library root itself has no suffix after its last slash, so it is handled before the
      // suffix search.
      if (absPath.equals("/QSYS.LIB"))
      {
        return LIBRARY;
      }
      else if (absPath.startsWith("/QSYS.LIB/"))
      {
        // Every database or device file ends in .FILE, so the suffix cannot tell them apart. The
        // object's subtype must be fetched to choose the type.
        if (absPath.endsWith(".FILE"))
        {
          // A new IFSFile is built for each call, using the system connection from IBMi.getAS400.
          IFSFile ifsFile = new IFSFile(IBMi.getAS400(), absPath);

          // getSubtype can throw, for example on a communication or authority failure. Such an
          // error is caught below and the method returns UNKNOWN.
          String subType = ifsFile.getSubtype().toUpperCase(Locale.US);

          // The subtype is matched against each constant's name in turn. For example, a subtype of
          // PF returns PHYSICAL_FILE and PF38 returns PHYSICAL_FILE_38. Only the file kinds listed
          // here are recognized.
          if (subType.equals(PHYSICAL_FILE.getName()))
          {
            return PHYSICAL_FILE;
          }
          else if (subType.equals(LOGICAL_FILE.getName()))
          {
            return LOGICAL_FILE;
          }
          else if (subType.equals(SAVE_FILE.getName()))
          {
            return SAVE_FILE;
          }
          else if (subType.equals(DISPLAY_FILE.getName()))
          {
            return DISPLAY_FILE;
          }
          else if (subType.equals(PRINT_FILE.getName()))
          {
            return PRINT_FILE;
          }
          else if (subType.equals(DISKETTE_FILE.getName()))
          {
            return DISKETTE_FILE;
          }
          else if (subType.equals(TAPE_FILE.getName()))
          {
            return TAPE_FILE;
          }
          else if (subType.equals(DISTRIBUTED_DATA_MANAGEMENT_FILE.getName()))
          {
            return DISTRIBUTED_DATA_MANAGEMENT_FILE;
          }
          else if (subType.equals(BINARY_SYNC_COMMUNICATIONS_FILE_38.getName()))
          {
            return BINARY_SYNC_COMMUNICATIONS_FILE_38;
          }
          else if (subType.equals(COMMUNICATIONS_FILE_38.getName()))
          {
            return COMMUNICATIONS_FILE_38;
          }
          else if (subType.equals(DATA_FILE_UTILITIES_FILE.getName()))
          {
            return DATA_FILE_UTILITIES_FILE;
          }
          else if (subType.equals(RUNNABLE_DATA_FILE_UTILITIES_FILE_38.getName()))
          {
            return RUNNABLE_DATA_FILE_UTILITIES_FILE_38;
          }
          else if (subType.equals(NON_RUNNABLE_DATA_FILE_UTILITIES_FILE_38.getName()))
          {
            return NON_RUNNABLE_DATA_FILE_UTILITIES_FILE_38;
          }
          else if (subType.equals(DISPLAY_FILE_38.getName()))
          {
            return DISPLAY_FILE_38;
          }
          else if (subType.equals(LOGICAL_FILE_38.getName()))
          {
            return LOGICAL_FILE_38;
          }
          else if (subType.equals(MIXED_DEVICE_FILE_38.getName()))
          {
            return MIXED_DEVICE_FILE_38;
          }
          else if (subType.equals(PHYSICAL_FILE_38.getName()))
          {
            return PHYSICAL_FILE_38;
          }
          else if (subType.equals(PRINT_FILE_38.getName()))
          {
            return PRINT_FILE_38;
          }
          else if (subType.equals(INTERSYSTEM_COMMUNICATIONS_FUNCTION.getName()))
          {
            return INTERSYSTEM_COMMUNICATIONS_FUNCTION;
          }
          else
          {
            // This branch returns nothing. After logging, control leaves the if chain and reaches
            // the superclass lookup at the end of the try.
            logUnrecognizedObjectType(ifsFile, subType);
          }
        }
        else
        {
          // Any path here contains at least the dot in /QSYS.LIB/, so lastIndexOf never returns
          // -1. /QSYS.LIB/MYLIB.LIB/MYPGM.PGM gives PGM, and so PROGRAM. /QSYS.LIB/FOO gives
          // LIB/FOO, which matches no name.
          String suffix = absPath.substring(absPath.lastIndexOf(".") + 1);
          // The search compares the array elements with a String key. It therefore depends on the
          // FileTypes ordering accepting a String and agreeing with the ordering used by the sort
          // in the static block.
          int idx = Arrays.binarySearch(fileTypeSet, suffix);
          // A negative index means the suffix matched no type name, inherited or IBM i.
          if (idx < 0)
          {
            // The exception is thrown inside the try, so it is caught and logged just below.
            // Callers never see it; they get UNKNOWN instead.
            throw new GenericAreException("Unable to find object type for file: " + theFile.getAbsolutePath());
          }
          return fileTypeSet[idx];
        }
      }
      // Reached for paths outside /QSYS.LIB and for .FILE objects whose subtype was not
      // recognized.
      return super.fromPath(theFile);
    }
    catch (Exception e)
    {
      // Catches any Exception. That includes a NullPointerException for a null theFile, the lookup
      // failure above and IFSFile errors; each is logged before the method falls through to
      // UNKNOWN.
      logException(e);
    }
    return UNKNOWN;
  }

  /**
   * Called from inside fromPath's catch block. Its own catch keeps a logging failure from
   * escaping, so fromPath can still return UNKNOWN.
   */
  private static void logException(Throwable ex)
  {
    try
    {
      Logger logger = ServiceUtils.getGlobalServiceLogger();
      // The global logger may be absent. In that case the exception is dropped without any record.
      if (logger != null)
      {
        // getMessage may be null. The throwable is passed as well, so its stack trace is still
        // logged.
        logger.log(Level.WARNING, ex.getMessage(), ex);
      }
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Writes diagnostics for a .FILE subtype that none of the constants matched, including the raw
   * bytes, so that a character-set mismatch shows up in the log. Like logException, it swallows
   * every failure of its own.
   */
  private static void logUnrecognizedObjectType(IFSFile theFile, String subType)
  {
    try
    {
      Logger globalLogger = ServiceUtils.getGlobalServiceLogger();
      if (globalLogger != null)
      {
        globalLogger.warning("Unrecognized subtype for QSYS object");
        globalLogger.warning("Object name: " + theFile.getAbsolutePath());
        // This is the subtype as the system returned it, before fromPath upper-cased it.
        globalLogger.warning("Original subtype = " + theFile.getSubtype());
        globalLogger.warning("Unknown subtype = " + subType);
        // Re-reads the default-charset bytes of the subtype as Cp037, an EBCDIC code page. If that
        // charset is missing, the exception skips the remaining lines and ends in the catch below.
        globalLogger.warning("Subtype coverted = " + new String(theFile.getSubtype().getBytes(), "Cp037"));
        // getBytes uses the platform default charset. The byte count can therefore differ from the
        // character count.
        byte[] strBytes = theFile.getSubtype().getBytes();
        globalLogger.warning("Total bytes for subtype: " + strBytes.length);
        // The capacity is only a starting hint. The buffer grows, since each byte appends up to
        // four characters plus a space.
        StringBuffer sb = new StringBuffer(strBytes.length + 4);
        for (int idx = 0; idx < strBytes.length; idx++)
        {
          // The byte widens to int, so values above 127 print as signed negatives. For example,
          // the byte value 200 appears as -56.
          sb.append(strBytes[idx]);
          sb.append(' ');
        }
        sb.append(Utils.lineSep);
        globalLogger.warning(sb.toString());
        // A new Throwable captures the current call stack. The log then shows which caller asked
        // for the type of this object.
        Throwable stackTrace = new Throwable().fillInStackTrace();
        globalLogger.log(Level.WARNING, "stack trace", stackTrace);
      }
    }
    catch (Exception e)
    {
    }
  }
}
