package com.ibm.are.platform.impl;

import com.ibm.are.platform.TextConverter;
import com.ibm.as400.access.IFSFile;

/**
 * Converts the output of commands run by the runtime, which is in the job's default encoding.
 */
public class IBMiTextConverter implements TextConverter
{
    /**
     * {@inheritDoc}
     */
    public String convert(byte bArray[])
    {
        return convert(bArray, bArray.length);
    }

    /**
     * {@inheritDoc}
     */
    public String convert(byte bArray[], int size)
    {
        return new String(bArray, 0, size);
    }

    /**
     * Guess the CCSID of an integrated file system stream file.
     * @param path the absolute path of the file
     * @return the CCSID of the file as the host reports it
     * @throws Exception when the file cannot be queried
     */
    public static int guessFileCcsid(String path) throws Exception
    {
        return new IFSFile(IBMi.getAS400(), path).getCCSID();
    }
}
