/*
 * Stand-in, not the host library: a user profile of the stand-in IBM i. Profiles are read from
 * the system description (keys "user.<PROFILE>.<field>", profile names upper-case; see
 * stubs/system-description.properties). The current user of this machine (system property
 * "user.name", upper-cased) always exists, with the attributes the description gives that name.
 * Any other profile exists only when the description holds a key for it.
 */
package com.ibm.as400.access;

/**
 * A user profile, read from the system description. The getters throw an unchecked
 * IllegalStateException for a profile that does not exist and for an attribute the description
 * does not give; list attributes that are absent have no entries.
 */
public class User {

    /** Prefix of every user-profile key. */
    static final String PREFIX = "user.";

    private final String name;

    /**
     * @param system the system that holds the profile
     * @param name the profile name (case does not matter)
     */
    public User(AS400 system, String name) {
        this.name = name == null ? "" : name.trim().toUpperCase();
    }

    /**
     * @return true when the profile exists: the current user, or a profile the description names
     */
    public boolean exists() {
        return name.length() > 0
                && (name.equals(AS400.localUser()) || SystemDescription.has(PREFIX + name + "."));
    }

    /**
     * @return the profile name, upper-case
     */
    public String getName() {
        return name;
    }

    /**
     * @return the status ("user.&lt;P&gt;.status"), e.g. "*ENABLED"
     */
    public String getStatus() {
        return text("status");
    }

    /**
     * @return the user class ("user.&lt;P&gt;.userClass"), e.g. "*USER"
     */
    public String getUserClassName() {
        return text("userClass");
    }

    /**
     * @return the special authorities ("user.&lt;P&gt;.specialAuthority", blank-separated);
     *         empty when the profile has none
     */
    public String[] getSpecialAuthority() {
        return list("specialAuthority");
    }

    /**
     * @return the group profile ("user.&lt;P&gt;.groupProfile"), e.g. "*NONE"
     */
    public String getGroupProfileName() {
        return text("groupProfile");
    }

    /**
     * @return the supplemental groups ("user.&lt;P&gt;.supplementalGroups", blank-separated);
     *         empty when the profile has none
     */
    public String[] getSupplementalGroups() {
        return list("supplementalGroups");
    }

    /**
     * @return the owner of objects the user creates ("user.&lt;P&gt;.owner")
     */
    public String getOwner() {
        return text("owner");
    }

    /**
     * @return the group authority ("user.&lt;P&gt;.groupAuthority")
     */
    public String getGroupAuthority() {
        return text("groupAuthority");
    }

    /**
     * @return the group authority type ("user.&lt;P&gt;.groupAuthorityType")
     */
    public String getGroupAuthorityType() {
        return text("groupAuthorityType");
    }

    /**
     * @return the job description ("user.&lt;P&gt;.jobDescription"), an IFS path or special value
     */
    public String getJobDescription() {
        return text("jobDescription");
    }

    /**
     * @return the message queue ("user.&lt;P&gt;.messageQueue"), an IFS path or special value
     */
    public String getMessageQueue() {
        return text("messageQueue");
    }

    /**
     * @return the output queue ("user.&lt;P&gt;.outputQueue"), an IFS path or special value
     */
    public String getOutputQueue() {
        return text("outputQueue");
    }

    /**
     * @return the accounting code ("user.&lt;P&gt;.accountingCode")
     */
    public String getAccountingCode() {
        return text("accountingCode");
    }

    /**
     * @return the language ID ("user.&lt;P&gt;.languageId")
     */
    public String getLanguageID() {
        return text("languageId");
    }

    /**
     * @return the country or region ID ("user.&lt;P&gt;.countryId")
     */
    public String getCountryID() {
        return text("countryId");
    }

    /**
     * @return the CCSID ("user.&lt;P&gt;.ccsid"); the value "*SYSVAL" gives -2
     */
    public int getCCSID() {
        if ("*SYSVAL".equalsIgnoreCase(text("ccsid"))) {
            return -2;
        }
        return (int) number("ccsid");
    }

    /**
     * @return the character identifier control ("user.&lt;P&gt;.chridControl")
     */
    public String getCHRIDControl() {
        return text("chridControl");
    }

    /**
     * @return the locale path name ("user.&lt;P&gt;.localePathName")
     */
    public String getLocalePathName() {
        return text("localePathName");
    }

    /**
     * @return the password expiration interval in days ("user.&lt;P&gt;.passwordExpirationInterval")
     */
    public int getPasswordExpirationInterval() {
        return (int) number("passwordExpirationInterval");
    }

    /**
     * @return the days until the password expires ("user.&lt;P&gt;.daysUntilPasswordExpire");
     *         0 means it has expired
     */
    public int getDaysUntilPasswordExpire() {
        return (int) number("daysUntilPasswordExpire");
    }

    /**
     * @return true when the profile has no password ("user.&lt;P&gt;.noPassword", true or false)
     */
    public boolean isNoPassword() {
        String v = text("noPassword");
        if ("true".equalsIgnoreCase(v)) {
            return true;
        }
        if ("false".equalsIgnoreCase(v)) {
            return false;
        }
        throw new IllegalStateException("System description key " + key("noPassword")
                + ": not true or false: " + v);
    }

    /**
     * @return the special environment ("user.&lt;P&gt;.specialEnvironment")
     */
    public String getSpecialEnvironment() {
        return text("specialEnvironment");
    }

    /**
     * @return the limit-capabilities setting ("user.&lt;P&gt;.limitCapabilities")
     */
    public String getLimitCapabilities() {
        return text("limitCapabilities");
    }

    /**
     * @return the user ID number ("user.&lt;P&gt;.userId")
     */
    public long getUserID() {
        return number("userId");
    }

    /**
     * @return the group ID number ("user.&lt;P&gt;.groupId")
     */
    public long getGroupID() {
        return number("groupId");
    }

    /**
     * @return the home directory ("user.&lt;P&gt;.homeDirectory")
     */
    public String getHomeDirectory() {
        return text("homeDirectory");
    }

    /**
     * @return "user.&lt;P&gt;.&lt;field&gt;"
     */
    private String key(String field) {
        return PREFIX + name + "." + field;
    }

    /**
     * Fails unless the profile exists.
     */
    private void checkExists() {
        if (!exists()) {
            throw new IllegalStateException("User profile " + name + " does not exist.");
        }
    }

    /**
     * @return the attribute's value
     * @throws IllegalStateException when the profile does not exist or the description lacks it
     */
    private String text(String field) {
        checkExists();
        String v = SystemDescription.get(key(field));
        if (v == null) {
            throw new IllegalStateException("User profile " + name + ": the system description gives no "
                    + key(field) + ".");
        }
        return v;
    }

    /**
     * @return the attribute as a number
     * @throws IllegalStateException when the profile or the value is missing or not a number
     */
    private long number(String field) {
        String v = text(field);
        try {
            return Long.parseLong(v);
        } catch (NumberFormatException e) {
            throw new IllegalStateException("System description key " + key(field)
                    + ": not a whole number: " + v);
        }
    }

    /**
     * @return the list attribute's entries; none when the description does not give it
     * @throws IllegalStateException when the profile does not exist
     */
    private String[] list(String field) {
        checkExists();
        String[] l = SystemDescription.list(key(field));
        return l == null ? new String[0] : l;
    }
}
