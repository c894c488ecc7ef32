/*
 * Stand-in, not the host library: one record of a physical file member of the stand-in IBM i,
 * as SequentialFile reads it from the system description
 * ("physicalFile.<LIB>/<FILE>(<MBR>).record.<n>"; see AS400FileRecordDescription).
 */
package com.ibm.as400.access;

/**
 * The field values of one record; every value is a String.
 */
public class Record {

    private final String[] names;
    private final String[] values;

    /**
     * @param names the field names, in order
     * @param values the values, one for each name
     */
    Record(String[] names, String[] values) {
        this.names = names;
        this.values = values;
    }

    /**
     * @param name the field name (exact)
     * @return the field's value
     * @throws IllegalArgumentException when the record format has no such field
     */
    public Object getField(String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return values[i];
            }
        }
        throw new IllegalArgumentException("Field " + name + " is not in the record format.");
    }
}
