package com.ibm.are.platform;

/**
 * Conversion utility for use when text conversion objects need
 * to be used.
 */
public interface TextConverter
{

    /**
     * An instance is obtained from FileSystem.textConverter(). The two convert forms differ only
     * in using the whole array or just its first size elements.
     */
    public final static String COPYRIGHT = "Licensed Materials - Property of IBM, 5770-SS1 Copyright IBM Corp. 2010, 2010. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";


    /**
     * Construct a string from the byte array.
     * Perform these operations in an implementation-dependent manner.
     *
     * @param bArray The byte array to convert to String.
     *
     * @return The resulting String.
     */
    String convert(byte bArray[]);


    /**
     * Construct a string from the byte array.
     * Perform these operations in an implementation-dependent manner.
     *
     * @param bArray The byte array to convert to String.
     * @param size the number of elements within the byte array to be used.
     *
     * @return The resulting String.
     */
    String convert(byte bArray[], int size);

}
