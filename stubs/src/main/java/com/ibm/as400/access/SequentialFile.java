/*
 * Stand-in, not the host library: record-level reading of a physical file member of the
 * stand-in IBM i. The member's fields and records are read from the system description when the
 * file is opened (keys "physicalFile.<LIB>/<FILE>(<MBR>).field.<n>" and ".record.<n>"; see
 * AS400FileRecordDescription). Only reading is supported.
 */
package com.ibm.as400.access;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reads the records of a member one after the other.
 */
public class SequentialFile {

    private final String path;
    private RecordFormat format;
    private List records;
    private int next;

    /**
     * @param system the system that holds the file
     * @param path the IFS path of the member, "/QSYS.LIB/LIB.LIB/FILE.FILE/MBR.MBR"
     */
    public SequentialFile(AS400 system, String path) {
        this.path = path;
    }

    /**
     * @param format the record format to read with (from AS400FileRecordDescription)
     */
    public void setRecordFormat(RecordFormat format) {
        this.format = format;
    }

    /**
     * Opens the member and reads its records from the description.
     *
     * @param openType the open type (the stand-in only reads)
     * @param blockingFactor the number of records read at once (not used)
     * @param commitLockLevel the commitment-control lock level (not used)
     * @throws ObjectDoesNotExistException when the description does not give the member
     * @throws ErrorCompletingRequestException when a record has more values than the format has
     *             fields
     */
    public void open(int openType, int blockingFactor, int commitLockLevel)
            throws ObjectDoesNotExistException, ErrorCompletingRequestException {
        String member = AS400FileRecordDescription.memberKey(path);
        String[] described = AS400FileRecordDescription.fieldNames(member);
        String[] names = format == null ? described : format.getFieldNames();
        String prefix = member + ".record.";
        List loaded = new ArrayList();
        for (Iterator it = SystemDescription.byNumber(SystemDescription.keys(prefix), prefix).iterator(); it
                .hasNext();) {
            String key = (String) it.next();
            String line = SystemDescription.raw(key);
            String[] parts = line.split("\\|", -1);
            if (parts.length > names.length) {
                throw new ErrorCompletingRequestException("System description key " + key + ": "
                        + parts.length + " values for " + names.length + " fields.");
            }
            String[] values = new String[names.length];
            for (int i = 0; i < values.length; i++) {
                values[i] = i < parts.length ? parts[i].trim() : "";
            }
            loaded.add(new Record(names, values));
        }
        records = loaded;
        next = 0;
    }

    /**
     * @return the next record, or null after the last one
     * @throws IllegalStateException when the file is not open
     */
    public Record readNext() {
        if (records == null) {
            throw new IllegalStateException("File " + path + " is not open.");
        }
        return next < records.size() ? (Record) records.get(next++) : null;
    }

    /**
     * Closes the file.
     */
    public void close() {
        records = null;
    }
}
