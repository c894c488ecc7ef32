/*
 * Stand-in, not the host library: a message file of the stand-in IBM i, read from the system
 * description: "messageFile.<message file path>.<MSGID>.text" and ".help", for example
 * "messageFile./QSYS.LIB/QCPFMSG.MSGF.CPX8416.help". Texts are taken as written (blanks kept;
 * write a leading blank as "\ "). The path is matched without regard to case.
 */
package com.ibm.as400.access;

import java.util.Iterator;

/**
 * One message file.
 */
public class MessageFile {

    /** Prefix of every message-file key. */
    static final String PREFIX = "messageFile.";

    private final String path;

    /**
     * @param system the system that holds the message file
     * @param path the IFS path of the message file, e.g. "/QSYS.LIB/QCPFMSG.MSGF"
     */
    public MessageFile(AS400 system, String path) {
        this.path = path == null ? "" : path.trim();
    }

    /**
     * @param id the message ID, e.g. "CPX8416" (case does not matter)
     * @return the message with its text and help
     * @throws ObjectDoesNotExistException when the description holds neither the message file nor
     *             the message
     */
    public AS400Message getMessage(String id) throws ObjectDoesNotExistException {
        String msgId = id == null ? "" : id.trim().toUpperCase();
        String filePrefix = null;
        for (Iterator it = SystemDescription.keys(PREFIX).iterator(); it.hasNext() && filePrefix == null;) {
            String k = (String) it.next();
            String p = PREFIX + path + ".";
            if (k.length() > p.length() && k.substring(0, p.length()).equalsIgnoreCase(p)) {
                filePrefix = k.substring(0, p.length());
            }
        }
        if (filePrefix == null) {
            throw new ObjectDoesNotExistException("Message file " + path + " not found.");
        }
        String text = SystemDescription.raw(filePrefix + msgId + ".text");
        String help = SystemDescription.raw(filePrefix + msgId + ".help");
        if (text == null && help == null) {
            throw new ObjectDoesNotExistException("Message " + msgId + " not found in message file "
                    + path + ".");
        }
        return new AS400Message(msgId, text == null ? "" : text, help == null ? "" : help);
    }
}
