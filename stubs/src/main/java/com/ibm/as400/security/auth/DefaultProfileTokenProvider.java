/*
 * Stand-in, not the host library: holds the user of the profile token the callers ask for; the
 * other token settings are taken and not kept. The stand-in host issues no profile tokens, so a
 * sign-on that needs one fails (see AS400.validateSignon).
 */
package com.ibm.as400.security.auth;

/**
 * Stand-in token provider: a holder for the token's user.
 */
public class DefaultProfileTokenProvider {

    private String userId;

    /**
     * An empty provider.
     */
    public DefaultProfileTokenProvider() {
    }

    /**
     * @param type the token type
     */
    public void setTokenType(int type) {
        // no token is issued
    }

    /**
     * @param seconds the token timeout in seconds
     */
    public void setTimeoutInterval(int seconds) {
        // no token is issued
    }

    /**
     * @param userId the user profile the token is for
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * @return the user profile the token is for
     */
    public String getUserId() {
        return userId;
    }

    /**
     * @param value the password special value
     */
    public void setPasswordSpecialValue(int value) {
        // no token is issued
    }
}
