/*
 * Stand-in, not the host library: one parameter of a program or procedure call: input bytes
 * and an output length (how it is passed makes no difference on the stand-in host). The
 * stand-in host fills the output of the few calls it answers (see ServiceProgramCall).
 */
package com.ibm.as400.access;

/**
 * Stand-in call parameter.
 */
public class ProgramParameter {

    /** The parameter is passed by value. */
    public static final int PASS_BY_VALUE = 1;

    /** The parameter is passed by reference. */
    public static final int PASS_BY_REFERENCE = 2;

    private byte[] inputData;
    private int outputDataLength;
    private byte[] outputData;

    /**
     * An input parameter.
     *
     * @param inputData the input bytes
     */
    public ProgramParameter(byte[] inputData) {
        this.inputData = inputData;
    }

    /**
     * An output parameter.
     *
     * @param outputDataLength the output length in bytes
     */
    public ProgramParameter(int outputDataLength) {
        this.outputDataLength = outputDataLength;
    }

    /**
     * An input parameter passed as given.
     *
     * @param parameterType PASS_BY_VALUE or PASS_BY_REFERENCE
     * @param inputData the input bytes
     */
    public ProgramParameter(int parameterType, byte[] inputData) {
        this.inputData = inputData;
    }

    /**
     * An output parameter passed as given.
     *
     * @param parameterType PASS_BY_VALUE or PASS_BY_REFERENCE
     * @param outputDataLength the output length in bytes
     */
    public ProgramParameter(int parameterType, int outputDataLength) {
        this.outputDataLength = outputDataLength;
    }

    /**
     * @param parameterType PASS_BY_VALUE or PASS_BY_REFERENCE
     */
    public void setParameterType(int parameterType) {
        // no difference on the stand-in host
    }

    /**
     * @return the input bytes, null for none
     */
    public byte[] getInputData() {
        return inputData;
    }

    /**
     * @return the output length in bytes
     */
    public int getOutputDataLength() {
        return outputDataLength;
    }

    /**
     * @return the output bytes of the last call, null when there are none
     */
    public byte[] getOutputData() {
        return outputData;
    }

    /**
     * @param data the output bytes the call returned
     */
    void setOutputData(byte[] data) {
        this.outputData = data;
    }
}
