/*
 * Stand-in, not the host library: the system-level environment variables of the stand-in IBM i:
 * this machine's process environment together with the variables the system description gives
 * (see EnvironmentVariable).
 */
package com.ibm.as400.access;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Lists the environment variables.
 */
public class EnvironmentVariableList {

    private final AS400 system;

    /**
     * @param system the system whose variables are listed
     */
    public EnvironmentVariableList(AS400 system) {
        this.system = system;
    }

    /**
     * @return an Enumeration of {@link EnvironmentVariable}, sorted by name
     */
    public Enumeration getEnvironmentVariables() {
        List names = SystemDescription.names(EnvironmentVariable.PREFIX);
        for (Iterator it = System.getenv().keySet().iterator(); it.hasNext();) {
            String n = (String) it.next();
            if (!names.contains(n)) {
                names.add(n);
            }
        }
        Collections.sort(names);
        Vector vars = new Vector();
        for (Iterator it = names.iterator(); it.hasNext();) {
            vars.add(new EnvironmentVariable(system, (String) it.next()));
        }
        return vars.elements();
    }
}
