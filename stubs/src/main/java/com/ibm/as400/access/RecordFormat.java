/*
 * Stand-in, not the host library: the record format of a physical file member of the stand-in
 * IBM i: its field names, in order, as the system description gives them
 * ("physicalFile.<LIB>/<FILE>(<MBR>).field.<n>"; see AS400FileRecordDescription).
 */
package com.ibm.as400.access;

/**
 * The ordered field names of a record.
 */
public class RecordFormat {

    private final String[] fieldNames;

    /**
     * @param fieldNames the field names, in order
     */
    RecordFormat(String[] fieldNames) {
        this.fieldNames = fieldNames;
    }

    /**
     * @return a copy of the field names, in order
     */
    public String[] getFieldNames() {
        String[] copy = new String[fieldNames.length];
        System.arraycopy(fieldNames, 0, copy, 0, fieldNames.length);
        return copy;
    }
}
