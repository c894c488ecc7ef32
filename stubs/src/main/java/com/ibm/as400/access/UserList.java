/*
 * Stand-in, not the host library: the list of user profiles of the stand-in IBM i, that is the
 * profiles the system description names ("user.<PROFILE>.<field>") plus the current user of
 * this machine.
 */
package com.ibm.as400.access;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Lists every user profile of the stand-in host.
 */
public class UserList {

    private final AS400 system;

    /**
     * @param system the system whose profiles are listed
     */
    public UserList(AS400 system) {
        this.system = system;
    }

    /**
     * @return an Enumeration of {@link User}, sorted by name
     */
    public java.util.Enumeration getUsers() {
        List names = SystemDescription.names(User.PREFIX);
        String current = AS400.localUser();
        if (current.length() > 0 && !names.contains(current)) {
            names.add(current);
            java.util.Collections.sort(names);
        }
        Vector users = new Vector();
        for (Iterator it = names.iterator(); it.hasNext();) {
            users.add(new User(system, (String) it.next()));
        }
        return users.elements();
    }

    /**
     * Releases the list. The stand-in builds it anew on each getUsers, so nothing is held.
     */
    public void close() {
    }
}
