/*
 * Stand-in, not the host library: holds the profile-token settings the callers pass. The
 * stand-in host issues no profile tokens, so a sign-on that needs one fails (see
 * AS400.validateSignon).
 */
package com.ibm.as400.security.auth;

/**
 * Stand-in token provider: a holder for the token settings.
 */
public class DefaultProfileTokenProvider {

    private int tokenType;
    private int timeoutInterval;
    private String userId;
    private int passwordSpecialValue;

    /**
     * An empty provider.
     */
    public DefaultProfileTokenProvider() {
    }

    /**
     * @param type the token type
     */
    public void setTokenType(int type) {
        this.tokenType = type;
    }

    /**
     * @return the token type
     */
    public int getTokenType() {
        return tokenType;
    }

    /**
     * @param seconds the token timeout in seconds
     */
    public void setTimeoutInterval(int seconds) {
        this.timeoutInterval = seconds;
    }

    /**
     * @return the token timeout in seconds
     */
    public int getTimeoutInterval() {
        return timeoutInterval;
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
        this.passwordSpecialValue = value;
    }

    /**
     * @return the password special value
     */
    public int getPasswordSpecialValue() {
        return passwordSpecialValue;
    }
}
