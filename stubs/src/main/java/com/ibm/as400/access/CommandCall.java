/*
 * Stand-in, not the host library: runs a CL command. CL commands are not emulated on the
 * stand-in host: run() returns false, and getMessageList() holds one message (ID "STANDIN")
 * saying that CL commands are not available there. (QShell commands run through the
 * stand-in qsh, which hands them to /bin/sh.)
 */
package com.ibm.as400.access;

/**
 * Stand-in CL command call.
 */
public class CommandCall {

    private AS400Message[] messageList = new AS400Message[0];

    /**
     * @param system the system
     */
    public CommandCall(AS400 system) {
        // the stand-in host is this machine
    }

    /**
     * @param option which messages to keep (not used: the stand-in returns one message)
     */
    public void setMessageOption(int option) {
        // one message either way
    }

    /**
     * Runs a CL command.
     *
     * @param command the command
     * @return true when it ran successfully; false on the stand-in host, see getMessageList()
     */
    public boolean run(String command) {
        messageList = new AS400Message[] {new AS400Message(ProgramCall.STANDIN_ID,
                "CL commands are not available on the stand-in host: " + command,
                "The stand-in IBM i host does not run CL commands; only the IBM i state this "
                        + "machine has or the system description gives is available.")};
        return false;
    }

    /**
     * @return the messages of the last run
     */
    public AS400Message[] getMessageList() {
        return messageList;
    }
}
