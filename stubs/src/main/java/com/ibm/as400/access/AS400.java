/*
 * Stand-in, not the host library: the handle for "the local IBM i". The host here is this
 * machine: the signed-on user is the local user (System property "user.name", upper-cased),
 * the job CCSID comes from the system description (key "system.ccsid", default 37), and
 * there is no connection to drop.
 */
package com.ibm.as400.access;

import java.io.IOException;

import com.ibm.as400.security.auth.DefaultProfileTokenProvider;

/**
 * Stand-in for the system object the callers pass to every other stand-in class.
 */
public class AS400 {

    /** Description key of the job CCSID. */
    public static final String CCSID_KEY = "system.ccsid";

    private final String userId;
    private final DefaultProfileTokenProvider tokenProvider;

    /**
     * The local system, signed on as the local user.
     */
    public AS400() {
        this.userId = localUser();
        this.tokenProvider = null;
    }

    /**
     * A system signed on with a profile token from the given provider; the user is the
     * provider's user.
     *
     * @param systemName the system name
     * @param provider the token provider
     */
    public AS400(String systemName, DefaultProfileTokenProvider provider) {
        this.tokenProvider = provider;
        String u = provider == null ? null : provider.getUserId();
        this.userId = u == null ? "" : u.toUpperCase();
    }

    /**
     * @return the local user name, upper-cased
     */
    static String localUser() {
        String u = System.getProperty("user.name");
        return u == null ? "" : u.toUpperCase();
    }

    /**
     * @return the signed-on user profile name
     */
    public String getUserId() {
        return userId;
    }

    /**
     * @return the job CCSID: description key "system.ccsid", 37 when absent or not a number
     */
    public int getCcsid() {
        String v = SystemDescription.get(CCSID_KEY);
        if (v != null) {
            try {
                return Integer.parseInt(v);
            } catch (NumberFormatException e) {
                // not a number: the default
            }
        }
        return 37;
    }

    /**
     * Checks the sign-on. The local user is signed on already; a profile-token sign-on needs
     * a real token, which the stand-in host cannot issue, so it fails.
     *
     * @return true when the sign-on is valid
     * @throws AS400SecurityException when a profile token would be needed
     * @throws IOException never on this host; declared as by the host
     */
    public boolean validateSignon() throws AS400SecurityException, IOException {
        if (tokenProvider != null) {
            throw new AS400SecurityException("Profile token sign-on for " + userId
                    + " is not available on the stand-in host.");
        }
        return true;
    }

    /**
     * Disconnects all services; the stand-in holds no connection.
     */
    public void disconnectAllServices() {
        // nothing to drop
    }
}
