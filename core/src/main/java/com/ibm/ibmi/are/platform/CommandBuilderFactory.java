/*
 * Builds preloaded CommandBuilder objects for the QSYS commands CHGAUT, CHGOWN, CHGPGP, CHGUSRPRF
 * and SBMJOB. The public methods either build their own parameter list or start from a protected
 * default builder and adjust it with append, prepend or override. Each method returns the builder
 * unbuilt, so callers can still change parameters before calling buildIt.
 */
package com.ibm.ibmi.are.platform;

public class CommandBuilderFactory {

    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 "
        + "Copyright IBM Corp. 2009, 2009. All rights reserved. "
        + "US Government Users Restricted Rights - "
        + "Use, duplication or disclosure restricted by GSA ADP "
        + "Schedule Contract with IBM Corp.";

    /**
     * This class should never be instantiated.
     */
    private CommandBuilderFactory() {
    }

    public static CommandBuilder changeAuthority(String objectName,
        String authorizationList) {
        // AUTL is added after the five defaults, so DTAAUT and OBJAUT stay *SAME and the command
        // ends with SYMLNK(*NO) AUTL(list).
        CommandBuilder cmdBuilder = defaultChangeAuthority(objectName).append(
            "AUTL", authorizationList);
        return cmdBuilder;
    }

    public static CommandBuilder changeAuthority(String objectName,
        String user, String dataAuth) {
        // Object authority defaults to *SAME, so only the data authority changes.
        return changeAuthority(objectName, user, dataAuth, "*SAME");
    }

    public static CommandBuilder changeAuthority(String objectName,
        String user, String dataAuth, String objAuth) {

        // USER is placed ahead of OBJ, and override replaces the *SAME defaults in place, keeping
        // their positions; changeAuthority("/a", "BOB", "*RX") builds QSYS/CHGAUT USER(BOB)
        // OBJ('/a') DTAAUT(*RX) OBJAUT(*SAME) SUBTREE(*NONE) SYMLNK(*NO).
        CommandBuilder cmdBuilder = defaultChangeAuthority(objectName).prepend(
            "USER", user).override("DTAAUT", dataAuth).override("OBJAUT",
            objAuth);

        return cmdBuilder;
    }

    public static CommandBuilder changeOwner(String objectName, String newOwner) {
        return defaultChangeOwner(objectName, newOwner);
    }

    public static CommandBuilder changePrimaryGroup(String objectName,
        String newGroup) {
        return defaultChangePrimaryGroup(objectName, newGroup);
    }

    public static CommandBuilder changeAuthorizationList(String objectName,
        String newAutlName) {
        CommandBuilder cmdBuilder = new CommandBuilder("QSYS", "CHGAUT");

        // Only OBJ is quoted; the list name goes in as given, and no DTAAUT or OBJAUT parameters
        // are sent.
        cmdBuilder.append("OBJ", objectName, true).append("AUTL", newAutlName)
            .append("SUBTREE", "*NONE").append("SYMLNK", "*NO");

        return cmdBuilder;
    }// end changeAuthorizationList()

    public static CommandBuilder submitJob(String command) {
        return defaultSubmitJob(command);
    }// end submitJob()

    public static CommandBuilder changeUserProfile(String objectName,
        String fieldName, String newValue) {
        CommandBuilder cmdBuilder = new CommandBuilder("QSYS", "CHGUSRPRF");

        // fieldName becomes the parameter keyword unchecked, so any CHGUSRPRF keyword can be set;
        // neither value is quoted.
        cmdBuilder.append("USRPRF", objectName).append(fieldName, newValue);

        return cmdBuilder;
    }// end changeUserProfil()

    /*---------------------------------------------------------------*
     * PROTECTED MEMBERS START HERE
     *---------------------------------------------------------------*/

    /**
     * Family of commands like the following:
     * <ul>
     * <li>CHGAUT
     * </ul>
     * 
     * @return a CHGAUT command builder with default parameters
     */
    protected static CommandBuilder defaultChangeAuthority(String objectName) {
        CommandBuilder cmdBuilder = new CommandBuilder("QSYS", "CHGAUT");

        // OBJ is wrapped in apostrophes with inner ones doubled, so O'K becomes 'O''K'. A null
        // objectName fails with a NullPointerException from value.toString() in CommandItem.
        cmdBuilder.append("OBJ", objectName, true).append("DTAAUT", "*SAME")
            .append("OBJAUT", "*SAME").append("SUBTREE", "*NONE").append(
            "SYMLNK", "*NO");

        return cmdBuilder;
    }// end defaultChangeAuthority

    protected static CommandBuilder defaultChangeOwner(String objectName,
        String newOwner) {
        CommandBuilder cmdBuilder = new CommandBuilder("QSYS", "CHGOWN");

        // RVKOLDAUT(*YES) revokes the old owner's authority as ownership moves.
        cmdBuilder.append("OBJ", objectName, true).append("NEWOWN", newOwner)
            .append("RVKOLDAUT", "*YES").append("SUBTREE", "*NONE").append(
            "SYMLNK", "*NO");

        return cmdBuilder;
    }

    protected static CommandBuilder defaultChangePrimaryGroup(String objectName,
        String newGroup) {
        CommandBuilder cmdBuilder = new CommandBuilder("QSYS", "CHGPGP");

        // The new group gets the old group's data authority (*OLDPGP) but no object authority, and
        // the old group's authority is revoked.
        cmdBuilder.append("OBJ", objectName, true).append("NEWPGP", newGroup)
            .append("DTAAUT", "*OLDPGP").append("OBJAUT", "*NONE").append(
            "RVKOLDAUT", "*YES").append("SUBTREE", "*NONE").append("SYMLNK",
            "*NO");

        return cmdBuilder;
    }

    protected static CommandBuilder defaultSubmitJob(String command) {
        CommandBuilder cmdBuilder = new CommandBuilder("QSYS", "SBMJOB");

        // The command text goes into CMD(...) unquoted and unescaped; LOG takes three
        // space-separated values in one item, and each default can be replaced later through
        // override.
        cmdBuilder.append("CMD", command).append("JOB", "*JOBD").append("JOBD",
            "*USRPRF").append("JOBQ", "*JOBD").append("JOBPTY", "*JOBD")
            .append("OUTPTY", "*JOBD").append("PRTDEV", "*CURRENT").append(
            "OUTQ", "*CURRENT").append("USER", "*CURRENT").append("ACGCDE",
            "*CURRENT").append("PRTTXT", "*CURRENT").append("RTGDTA", "QCMDB")
            .append("SYSLIBL", "*CURRENT").append("CURLIB", "*CURRENT").append(
            "INLLIBL", "*CURRENT").append("INLASPGRP", "*CURRENT").append("LOG",
            "*JOBD *JOBD *JOBD").append("LOGCLPGM", "*JOBD").append(
            "LOGOUTPUT", "*JOBD").append("JOBMSGQMX", "*JOBD").append(
            "JOBMSGQFL", "*JOBD").append("INQMSGRPY", "*JOBD").append("HOLD",
            "*JOBD").append("SCDDATE", "*CURRENT").append("SCDTIME",
            "*CURRENT").append("DATE", "*JOBD").append("SWS", "*JOBD").append(
            "DSPSBMJOB", "*YES").append("SBMFOR", "*CURRENT").append("MSGQ",
            "*USRPRF").append("SRTSEQ", "*CURRENT").append("LANGID",
            "*CURRENT").append("CNTRYID", "*CURRENT").append("CCSID",
            "*CURRENT").append("CPYENVVAR", "*NO").append("ALWMLTTHD",
            "*YES").append("SPLFACN", "*CURRENT");

        return cmdBuilder;
    }

}
