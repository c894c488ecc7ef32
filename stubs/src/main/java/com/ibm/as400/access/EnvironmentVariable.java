/*
 * Stand-in, not the host library: a system-level environment variable of the stand-in IBM i.
 * The variables are those of this machine's process environment, together with those the system
 * description gives ("environmentVariable.<NAME>.value" and ".ccsid"), which take precedence.
 * A variable in neither does not exist: getValue() and getCCSID() throw
 * ObjectDoesNotExistException. The CCSID of a process variable is that of the charset this JVM
 * reads the environment in (1208 for UTF-8, 819 for ISO-8859-1, 367 for US-ASCII), or the
 * job CCSID of the system for any other charset.
 */
package com.ibm.as400.access;

import java.nio.charset.Charset;

/**
 * One environment variable, by name (names are case-sensitive).
 */
public class EnvironmentVariable {

    /** Prefix of every environment-variable key. */
    static final String PREFIX = "environmentVariable.";

    private final AS400 system;
    private final String name;

    /**
     * @param system the system that holds the variable
     * @param name the variable name
     */
    public EnvironmentVariable(AS400 system, String name) {
        this.system = system;
        this.name = name;
    }

    /**
     * @return the variable name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the value
     * @throws ObjectDoesNotExistException when the variable does not exist
     */
    public String getValue() throws ObjectDoesNotExistException {
        if (described()) {
            String v = SystemDescription.raw(PREFIX + name + ".value");
            if (v == null) {
                throw new ObjectDoesNotExistException("Environment variable " + name
                        + ": the system description gives no " + PREFIX + name + ".value.");
            }
            return v;
        }
        String v = name == null ? null : System.getenv(name);
        if (v == null) {
            throw new ObjectDoesNotExistException("Environment variable " + name + " does not exist.");
        }
        return v;
    }

    /**
     * @return the CCSID of the value
     * @throws ObjectDoesNotExistException when the variable does not exist
     * @throws ErrorCompletingRequestException when the description gives no CCSID for a variable
     *             it describes, or one that is not a whole number
     */
    public int getCCSID() throws ObjectDoesNotExistException, ErrorCompletingRequestException {
        getValue();
        if (described()) {
            String key = PREFIX + name + ".ccsid";
            String v = SystemDescription.get(key);
            if (v == null) {
                throw new ErrorCompletingRequestException("Environment variable " + name
                        + ": the system description gives no " + key + ".");
            }
            try {
                return Integer.parseInt(v);
            } catch (NumberFormatException e) {
                throw new ErrorCompletingRequestException("System description key " + key
                        + ": not a whole number: " + v);
            }
        }
        return processCcsid(system);
    }

    /**
     * @return true when the description holds a key for this variable
     */
    private boolean described() {
        return name != null && SystemDescription.has(PREFIX + name + ".");
    }

    /**
     * @param system the system, for its job CCSID
     * @return the CCSID of the charset this JVM reads the process environment in
     */
    static int processCcsid(AS400 system) {
        String enc = System.getProperty("sun.jnu.encoding");
        Charset cs;
        try {
            cs = enc == null ? Charset.defaultCharset() : Charset.forName(enc);
        } catch (RuntimeException e) {
            cs = Charset.defaultCharset();
        }
        String n = cs.name();
        if (n.equals("UTF-8")) {
            return 1208;
        }
        if (n.equals("ISO-8859-1")) {
            return 819;
        }
        if (n.equals("US-ASCII")) {
            return 367;
        }
        return system == null ? new AS400().getCcsid() : system.getCcsid();
    }
}
