package com.ibm.ibmi.are.platform;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * This class provides all of the general command building support needed by en
 * masse. Typical usage would look like the following:
 * 
 * <pre>
 * CommandBuilder cmdBuilder = new CommandBuilder(&quot;QSYS&quot;, &quot;SBMJOB&quot;);
 * cmdBuilder.append(&quot;CMD&quot;, &quot;MY COMMAND&quot;);
 * cmdBuilder.append(&quot;JOB&quot;, &quot;MY JOB NAME&quot;);
 * cmdBuilder.append(&quot;JOBD&quot;, &quot;MY JOBD&quot;);
 * cmdBuilder.prepend(&quot;LOGCLPGM&quot;, &quot;*YES&quot;);
 * cmdBuilder.prepend(&quot;LOGCLPGM&quot;, &quot;*NO&quot;);
 * cmdBuilder.override(&quot;JOBD&quot;, &quot;MY GOOD JOBD&quot;);
 * cmdBuilder.append(&quot;NOPARAM&quot;, &quot;&quot;);
 * String theCmd = cmdBuilder.buildIt();
 * </pre>
 * 
 * Note: There is no requirement in this layer for the calling code to know
 * which parameters are required for which commands. However, any parm can be
 * set to the string *NONE, i.e. the null object for command parms.
 */
public class CommandBuilder {

    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 "
        + "Copyright IBM Corp. 2009, 2009. All rights reserved. "
        + "US Government Users Restricted Rights - "
        + "Use, duplication or disclosure restricted by GSA ADP "
        + "Schedule Contract with IBM Corp.";

    protected String library;
    protected String command;

    /**
     * Holds only CommandItem objects, in the order they appear in the built command. Duplicate
     * keywords are kept and all are written.
     */
    protected LinkedList commandItems;

    /**
     * One keyword(value) pair of the command. The value is turned into a string when the item is
     * created, so later changes to the passed object do not show in the command.
     */
    protected static class CommandItem {

        public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 "
            + "Copyright IBM Corp. 2009, 2009. All rights reserved. "
            + "US Government Users Restricted Rights - "
            + "Use, duplication or disclosure restricted by GSA ADP "
            + "Schedule Contract with IBM Corp.";

        private String keyword;
        private String value;
        // boolean flag to wrap this parameter in
        // single-quotes (apostrophes) for certain
        // commands like CHGAUT, etc.
        private boolean singleQuotes;

        public CommandItem(String keyword, Object value) {
            this(keyword, value, false);
        }

        public CommandItem(String keyword, Object value, boolean singleQuotes) {
            super();

            this.keyword = keyword;
            // A null value throws NullPointerException here, so callers must pass a value; an
            // empty string is allowed and gives KEYWORD().
            this.value = value.toString();
            this.singleQuotes = singleQuotes;
        }

        /**
         * Writes a leading space, then KEYWORD(value), so items can be chained after the command
         * name. For example, keyword OBJ with value /a'b and singleQuotes set gives "
         * OBJ('/a''b')".
         */
        public void format(StringBuffer cmdBuffer) {
            cmdBuffer.append(' ');
            cmdBuffer.append(keyword);
            cmdBuffer.append('(');
            if (singleQuotes)
                cmdBuffer.append("'"); // single-quote for example 'TEST/TEST'
            // apostrophes inside a quoted value are doubled
            cmdBuffer.append(singleQuotes && value != null ? value.replace("'", "''") : value);
            if (singleQuotes)
                cmdBuffer.append("'");
            cmdBuffer.append(')');
        }

        public String getKeyword() {
            return keyword;
        }

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        public String getValue() {
            return value;
        }

        /**
         * No check is made here; a null set through this method is written as the text null by
         * format, because StringBuffer appends null that way.
         */
        public void setValue(String value) {
            this.value = value;
        }
    }// end inner class CommandItem

    /**
     * Creates a new command builder for the command and library specified.
     * 
     * @param library
     *            name of the library where the command resides
     * @param command
     *            short name of the CL command to build
     */
    public CommandBuilder(String library, String command) {
        this.library = library;
        this.command = command;

        this.commandItems = new LinkedList();
    }

    /**
     * Adds a command parameter to the begining of the paramater list. If there
     * are existing parameters in the command, this parameter is added before
     * them.
     * 
     * @param keyword
     *            the parameter keyword to add (e.g. OBJ)
     * @param value
     *            the value of the parameter
     * @return this CommandBuilder object
     */
    public CommandBuilder prepend(String keyword, Object value) {
        return prepend(keyword, value, false);
    }

    /**
     * Adds a command parameter to the begining of the paramater list. If there
     * are existing parameters in the command, this parameter is added before
     * them.
     * 
     * @param keyword
     *            the parameter keyword to add (e.g. OBJ)
     * @param value
     *            the value of the parameter
     * @param singleQuotes
     *            boolean flag to wrap this parameter in single-quotes
     *            (apostrophes) for certain commands like CHGAUT
     * @return this CommandBuilder object
     */
    public CommandBuilder prepend(String keyword, Object value,
        boolean singleQuotes) {
        // Each prepend goes in front of the earlier ones, so prepending A and then B gives B
        // before A.
        commandItems.addFirst(new CommandItem(keyword, value, singleQuotes));
        return this;
    }

    /**
     * Adds a command parameter to the end of the paramater list. If there are
     * existing parameters in the command, this parameter is added after them.
     * 
     * @param keyword
     *            the parameter keyword to add (e.g. OBJ)
     * @param value
     *            the value of the parameter
     * @return this CommandBuilder object
     */
    public CommandBuilder append(String keyword, Object value) {
        return append(keyword, value, false);
    }

    /**
     * Adds a command parameter to the end of the paramater list. If there are
     * existing parameters in the command, this parameter is added after them.
     * 
     * @param keyword
     *            the parameter keyword to add (e.g. OBJ)
     * @param value
     *            the value of the parameter
     * @param singleQuotes
     *            boolean flag to wrap this parameter in single-quotes
     *            (apostrophes) for certain commands like CHGAUT
     * @return this CommandBuilder object
     */
    public CommandBuilder append(String keyword, Object value,
        boolean singleQuotes) {
        // Items keep the order of the append calls.
        commandItems.addLast(new CommandItem(keyword, value, singleQuotes));
        return this;
    }

    /**
     * Overrides an existing parameter in the current command. If the specified
     * parameter exists in the current command, it's value is set to the new
     * value specified. If it doesn't exist in the command, no work is performed
     * and no exception is thrown.
     * 
     * @param keyword
     *            keyword of the parameter to override (e.g. OBJ)
     * @param newValue
     *            new value of the parameter
     * @return this CommandBuilder object
     */
    public CommandBuilder override(String keyword, String newValue) {
        // Matches the keyword without regard to case and changes only the first match; later
        // duplicates keep their values. The item keeps its position and its singleQuotes flag, and
        // no item is added when nothing matches.
        Iterator myIter = commandItems.listIterator();
        while (myIter.hasNext()) {
            CommandItem oneItem = (CommandItem) myIter.next();
            // An item whose keyword is null makes this throw NullPointerException; a null keyword
            // argument matches nothing.
            if (oneItem.getKeyword().equalsIgnoreCase(keyword)) {
                oneItem.setValue(newValue);
                return this;
            }
        }

        // Once we get here, the keyword was not found as a parm.
        return this;
    }// override()

    /**
     * Build and return the actual command string.
     * 
     * @return the complete command string
     */
    public String buildIt() {
        // Builds from scratch on every call and leaves the item list unchanged, so it may be
        // called repeatedly. For example, library QSYS, command CHGAUT and one item OBJ('/x') give
        // "QSYS/CHGAUT OBJ('/x')".
        StringBuffer cmdBuffer = new StringBuffer();

        cmdBuffer.append(library);
        cmdBuffer.append('/');
        cmdBuffer.append(command);

        Iterator myIter = commandItems.listIterator();
        while (myIter.hasNext()) {
            CommandItem oneItem = (CommandItem) myIter.next();
            oneItem.format(cmdBuffer);
        }// end while

        return cmdBuffer.toString();
    }// buildIt()

    /**
     * The whole command is one array element, so spaces inside it do not split it into separate
     * arguments.
     */
    public String[] buildQShellCommand() {
        return new String[] { "system", buildIt() };
    }// buildQShellCommand()
    
    /**
     * Rebuilds the command string on every call.
     */
    public String toString() {
        return buildIt();
    }

}
