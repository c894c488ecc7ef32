/*
 * Reads the records of one member of a physical file on the given system and returns them as maps
 * of field name to value. Callers first name the fields they want and add any RecordFilter
 * objects, then call getRecords. That method opens the member with the chosen record format and
 * reads it in order. It keeps only the records that pass every filter and copies just the
 * requested fields into each map.
 */
package com.ibm.ibmi.are.platform;

import com.ibm.are.common.StringList;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400FileRecordDescription;
import com.ibm.as400.access.QSYSObjectPathName;
import com.ibm.as400.access.Record;
import com.ibm.as400.access.RecordFormat;
import com.ibm.as400.access.SequentialFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class PhysicalFileReader {
	
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Company, 5722-SS1, 5761-SS1 Copyright Example Company 2008, 2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Company.";
	
	private String libraryName;
	private String fileName;
	private String memberName;
	/**
	 * Holds RecordFilter objects only, since applyFilters casts each element to that type when it
	 * walks the list.
	 */
	protected ArrayList filters;
	/**
	 * Names of the fields copied into each result map; if it is empty, each passing record still
	 * yields an empty map.
	 */
	protected StringList fieldsToGet;
	protected AS400 theSystem;
	
	public PhysicalFileReader(AS400 theSystem, String library, String file, String member) {
		this.theSystem = theSystem;
		setLibraryName(library);
		setFileName(file);
		setMemberName(member);
		filters = new ArrayList();
		fieldsToGet = new StringList();
	}
	
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getLibraryName() {
		return libraryName;
	}

	public void setLibraryName(String libraryName) {
		this.libraryName = libraryName;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}
	
	public void addFilter(RecordFilter newFilter) {
		filters.add(newFilter);
	}
	
	public void addFieldToRetrieve(String key) {
		fieldsToGet.add(key);
	}
	
	public void addFieldsToRetrieve(Collection fieldList) {
		fieldsToGet.addAll(fieldList);
	}
	
	/**
	 * Builds the member path from library, file and member, then returns the field names of the
	 * record format at index whichFormat; an index past the last format throws.
	 */
	public String[] getFieldNames(int whichFormat) throws Exception {
		QSYSObjectPathName filePathName =
	            new QSYSObjectPathName(getLibraryName(), getFileName(), getMemberName(), "MBR");
	    AS400FileRecordDescription recordDescription = new AS400FileRecordDescription(theSystem, filePathName.getPath());
		RecordFormat[] format = recordDescription.retrieveRecordFormat();
		return format[whichFormat].getFieldNames();
	}
	
	public String[] getFieldNames() throws Exception {
		return getFieldNames(0);
	}
	
	
	public HashMap[] getRecords() throws Exception {
		return getRecords(0);
	}
	
	public HashMap[] getRecords(int whichFormat) throws Exception {
		ArrayList resultSet = new ArrayList();
		QSYSObjectPathName filePathName =
            new QSYSObjectPathName(getLibraryName(), getFileName(), getMemberName(), "MBR");
        SequentialFile theFile =
            new SequentialFile(theSystem, filePathName.getPath());
        AS400FileRecordDescription recordDescription = new AS400FileRecordDescription(theSystem, filePathName.getPath());
        RecordFormat[] format = recordDescription.retrieveRecordFormat();
        // The record format has to be set on the file before it is opened and read, so this step
        // comes before open.
        theFile.setRecordFormat(format[whichFormat]);
        theFile.open(0,
                        100,
                        3);
        // The finally block closes the file even when a read, a filter or a field lookup throws
        // part way through.
        try {
            Record record = theFile.readNext();
            String[] fieldNames = fieldsToGet.toStringArray();
            while (record != null) {
            	// A record that fails the filters still needs the next read before continue;
            	// without it the loop would test the same record forever.
            	if (false == applyFilters(record)) {
            		record = theFile.readNext();
            		continue;
            	}
                HashMap newRecord = new HashMap();
            	for (int idx = 0; idx < fieldNames.length; idx++) {
            		Object obj = record.getField(fieldNames[idx]);
            		// Values that are present are stored trimmed as strings, and a null field is
            		// stored as a null entry, so every requested name appears as a key.
            		if (null != obj) {
            			String strRec = obj.toString().trim();
                    	newRecord.put(fieldNames[idx], strRec);
            		} else {
            			newRecord.put(fieldNames[idx], obj);
            		}
            	}
            	resultSet.add(newRecord);
            	record = theFile.readNext();
            }
        } finally {
            theFile.close();
        }
        return (HashMap[]) ((HashMap[])resultSet.toArray(new HashMap[resultSet.size()]));
	}
	
	/**
	 * ANDs the results of all filters, and an empty list lets every record through; because &=
	 * evaluates its right side every time, each filter runs even after one has failed.
	 */
	protected boolean applyFilters(Record record) throws Exception {
		if (0 == filters.size()) {
			return true;
		}
		boolean finalResult = true;
		Iterator myIter = filters.iterator();
		while (myIter.hasNext()) {
			RecordFilter theFilter = (RecordFilter)myIter.next();
			finalResult &= theFilter.apply(record);
		}
		return finalResult;
	}
	
	
}
