/*
 * Stand-in, not the host library: converts a Java Object[] to the concatenated host forms of
 * its elements, each converted by the element converter. Pure computation.
 */
package com.ibm.as400.access;

/**
 * Stand-in array converter.
 */
public class AS400Array implements AS400DataType {

    private final AS400DataType element;
    private final int count;

    /**
     * @param element the converter of one element
     * @param count the number of elements
     */
    public AS400Array(AS400DataType element, int count) {
        this.element = element;
        this.count = count;
    }

    /**
     * @return count times the element length
     */
    public int getByteLength() {
        return count * element.getByteLength();
    }

    /**
     * @param javaValue an Object[] of at most count elements; missing elements stay zero bytes
     * @return the elements' host bytes, one after the other
     */
    public byte[] toBytes(Object javaValue) {
        Object[] values = (Object[]) javaValue;
        int len = element.getByteLength();
        byte[] out = new byte[getByteLength()];
        for (int i = 0; i < values.length; i++) {
            byte[] one = element.toBytes(values[i]);
            System.arraycopy(one, 0, out, i * len, len);
        }
        return out;
    }
}
