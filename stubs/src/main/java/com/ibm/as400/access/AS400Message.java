/*
 * Stand-in, not the host library: a message (ID, text, help) as the stand-in host returns it
 * from command, program and message-file calls. A plain value object; load() has nothing more
 * to fetch.
 */
package com.ibm.as400.access;

/**
 * Stand-in message value.
 */
public class AS400Message {

    private final String id;
    private final String text;
    private final String help;

    /**
     * @param id the message ID, e.g. "CPF0001"
     * @param text the first-level text
     * @param help the second-level (help) text, or null
     */
    public AS400Message(String id, String text, String help) {
        this.id = id;
        this.text = text;
        this.help = help;
    }

    /**
     * @return the message ID
     */
    public String getID() {
        return id;
    }

    /**
     * @return the first-level text
     */
    public String getText() {
        return text;
    }

    /**
     * @return the help text, or null when the message has none
     */
    public String getHelp() {
        return help;
    }

    /**
     * Loads the help text; the stand-in message holds it already.
     */
    public void load() {
        // nothing to fetch
    }
}
