/*
 * Stand-in, not the host library: calls a host program (*PGM). Host API programs are not
 * emulated on the stand-in host: run() returns false, and getMessageList() holds one message
 * (ID "STANDIN") saying that the program is not available there.
 */
package com.ibm.as400.access;

/**
 * Stand-in program call.
 */
public class ProgramCall {

    /** Message ID of the stand-in host's own messages. */
    static final String STANDIN_ID = "STANDIN";

    private String program;
    private ProgramParameter[] parameterList = new ProgramParameter[0];
    private AS400Message[] messageList = new AS400Message[0];

    /**
     * @param system the system
     */
    public ProgramCall(AS400 system) {
        // the stand-in host is this machine
    }

    /**
     * @param program the program's path, e.g. "/QSYS.LIB/QUSROBJD.PGM"
     */
    public void setProgram(String program) {
        this.program = program;
    }

    /**
     * @return the program's path, null when not set
     */
    public String getProgram() {
        return program;
    }

    /**
     * @param parameterList the parameters
     */
    public void setParameterList(ProgramParameter[] parameterList) {
        this.parameterList = parameterList;
    }

    /**
     * @return the parameters
     */
    public ProgramParameter[] getParameterList() {
        return parameterList;
    }

    /**
     * Calls the program set.
     *
     * @return true when the call succeeded; false on the stand-in host, see getMessageList()
     */
    public boolean run() {
        if (program == null) {
            throw new IllegalStateException("No program is set.");
        }
        for (int i = 0; i < parameterList.length; i++) {
            parameterList[i].setOutputData(null);
        }
        return call();
    }

    /**
     * Calls a program.
     *
     * @param program the program's path
     * @param parameterList the parameters
     * @return true when the call succeeded; false on the stand-in host, see getMessageList()
     */
    public boolean run(String program, ProgramParameter[] parameterList) {
        setProgram(program);
        setParameterList(parameterList);
        return run();
    }

    /**
     * Does the call; the stand-in answers that the program is not available.
     *
     * @return false
     */
    boolean call() {
        setMessages(notAvailable("Program " + program));
        return false;
    }

    /**
     * @param what the program or procedure
     * @return the message that it is not available on the stand-in host
     */
    static AS400Message notAvailable(String what) {
        return new AS400Message(STANDIN_ID, what + " is not available on the stand-in host.",
                "The stand-in IBM i host does not emulate host API programs; only the IBM i "
                        + "state this machine has or the system description gives is available.");
    }

    /**
     * @param message the one message of the last call, null for none
     */
    void setMessages(AS400Message message) {
        this.messageList = message == null ? new AS400Message[0] : new AS400Message[] {message};
    }

    /**
     * @return the messages of the last call
     */
    public AS400Message[] getMessageList() {
        return messageList;
    }
}
