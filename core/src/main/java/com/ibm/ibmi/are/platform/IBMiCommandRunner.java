/*
 * Runs a command on IBM i either through QShell or as a CL command submitted as a batch job, and
 * for the CL case collects the submitted job's job log and spooled files as output. For CL, run
 * wraps the command in SBMJOB with a fixed LOG parameter and records the time window around the
 * call. It then takes the job's number, user and name from the returned messages and polls the job
 * until it reports a completion status. Output is read lazily: the job's spooled files are listed
 * once, the first one that looks like a job log becomes the message list, and the rest stay as the
 * spooled file list. Per-run results live in instance fields that each CL run resets, so the
 * getters describe the most recent run.
 */
package com.ibm.ibmi.are.platform;

import com.ibm.are.common.CommandRunner;
import com.ibm.are.common.StringList;
import com.ibm.are.common.Utils;
import com.ibm.are.core.ServiceUtils;
import com.ibm.are.platform.impl.IBMi;
import com.ibm.as400.access.AS400Exception;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.CommandCall;
import com.ibm.as400.access.Job;
import com.ibm.as400.access.PrintObjectTransformedInputStream;
import com.ibm.as400.access.PrintParameterList;
import com.ibm.as400.access.SpooledFile;
import com.ibm.as400.access.SpooledFileList;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This command runner runs on the IBM i platform. The programmer who uses this
 * class specifies whether the command is to be run by the CL or QShell shell.
 * QShell commands are run by the base runner; CL commands are submitted as a
 * batch job with SBMJOB.
 */
public class IBMiCommandRunner extends CommandRunner {
    public static final String COPYRIGHT =
            "Licensed Materials - Property of Acme, 5770-SS1 "
                    + "Copyright Acme Corp. 2011, 2011. All rights reserved. "
                    + "US Government Users Restricted Rights - Use, duplication "
                    + "or disclosure restricted by GSA ADP Schedule Contract "
                    + "with Acme Corp.";

    /** Available shell types for command runners on the IBM i platform. */
    public static final String QSHELL_SHELL = "qshell";
    /**
     * Shell names are compared ignoring case wherever they are checked.
     */
    public static final String CL_SHELL = "cl";

    /**
     * Wall-clock times taken just before and after the SBMJOB call; widened later to bound the
     * spooled file search.
     */
    private Date startDate;

    private Date endDate;

    /**
     * Identity of the submitted batch job, parsed from the SBMJOB messages; stays null if no
     * message matched.
     */
    private JobInfo jobInfo;

    /**
     * Cached spooled files of the job; after getMessageList finds the job log, this holds the
     * remaining files only.
     */
    private SpooledFile[] spooledFileList;

    /**
     * Set once the job log search has run, even if it found nothing, so the spooled files are not
     * read again.
     */
    private boolean hasSearchMessageList;

    private String[] messageList;

    protected String[] spooledFileContents;

    /**
     * The shell name selects the branch in run and formatCommandForShell; any name other than
     * qshell or cl falls back to the base runner.
     */
    public IBMiCommandRunner(String shellName) {
        setShellName(shellName);
    }

    /**
     * For CL, returns 0 when the SBMJOB call itself reports success and 1 when it fails or throws;
     * the submitted job's own outcome does not change the code. When logResult is true the job log
     * lines go to the first list and the other spooled files' lines to the second.
     */
    public int run(StringList stdoutOutputOrMessageList,
            StringList stderrOutputOrSpooledFile, String charSetName,
            boolean logResult) throws java.io.IOException,
            InterruptedException {
        String theShell = getShellName();
        if (theShell.equalsIgnoreCase(QSHELL_SHELL))
            return super.run(stdoutOutputOrMessageList,
                    stderrOutputOrSpooledFile, charSetName, logResult);
        else if (theShell.equalsIgnoreCase(CL_SHELL)) {
            CommandCall command = new CommandCall(IBMi.getAS400());
            command.setMessageOption(2);

            // For the CL shell formatCommandForShell returns the command unchanged, so the cast
            // relies on it being a String.
            String cmdString = (String) formatCommandForShell();
            String wrapCmd;
            // A command that already contains SBMJOB is not wrapped again; only its LOG parameter
            // is forced. For example, "SBMJOB CMD(X) LOG(2 1 *MSG)" becomes "SBMJOB CMD(X) LOG(4 0
            // *SECLVL)", because the text from the first ")" after "log(" onward is kept.
            if (-1 != cmdString.toLowerCase().indexOf("sbmjob")) {
                int logParamIndex = cmdString.toLowerCase().indexOf("log(");
                if (logParamIndex == -1)
                    wrapCmd = cmdString + " LOG(4 0 *SECLVL)";
                else {
                    int logParamEndIndex =
                            cmdString.toLowerCase().indexOf(")", logParamIndex);
                    wrapCmd =
                            cmdString.substring(0, logParamIndex) + "LOG(4 0 "
                                    + "*SECLVL"
                                    + cmdString.substring(logParamEndIndex);
                }
            } else
                wrapCmd =
                        "SBMJOB CMD(" + cmdString + ") LOG(4 0 "
                                + "*SECLVL)";

            boolean result;
            try {
                // Clears the previous run's results so the lazy getters re-query for this job.
                jobInfo = null;
                spooledFileList = null;
                hasSearchMessageList = false;
                messageList = null;
                startDate = new Date();
                result = command.run(wrapCmd);
                endDate = new Date();

                // The first message whose text matches the job identity pattern wins; later
                // matches are ignored.
                AS400Message[] msgs = command.getMessageList();
                for (int i = 0; i < msgs.length; i++) {
                    JobInfo tmp = JobInfo.parseFromMsg(msgs[i]);
                    if (tmp != null) {
                        jobInfo = tmp;
                        break;
                    }
                }

                // Without a job identity there is nothing to poll or read, so only an error is
                // logged and the result of the SBMJOB call is still returned.
                if (jobInfo == null) {
                    Logger theLogger =
                            (null == getLogger()) ? ServiceUtils
                                    .getGlobalServiceLogger() : getLogger();
                    if (theLogger != null) {
                        theLogger.log(Level.SEVERE, new StringBuffer()
                                .append("Failed to run command (")
                                .append(getCommand()).append(
                                        ") due to exception").toString());
                    }
                } else {
                    Job job =
                            new Job(IBMi.getAS400(), jobInfo.name, jobInfo.user,
                                    jobInfo.number);
                    // 3600000 / 200 gives at most 18000 polls, roughly an hour of sleeping before
                    // giving up.
                    int REFRESH_INTERVAL = 200;
                    final int SAFE_WAIT_INTERVAL = 3600000;
                    // poll while the submitted job has no completion status yet
                    for (int i = 0; i < SAFE_WAIT_INTERVAL / REFRESH_INTERVAL; i++) {
                        Thread.sleep(REFRESH_INTERVAL);
                        boolean found = true;
                        try {
                            String s = job.getCompletionStatus();
                            // A single blank completion status is treated as still running; any
                            // other value, or an AS400Exception, ends the wait.
                            if (" ".equals(s)) {
                                found = false;
                                job.resetStatistics();
                            }
                        } catch (AS400Exception e) {
                            break;
                        }
                        if (found)
                            break;
                    }

                    // The lists are cleared even when logResult is false, so callers never see
                    // stale lines from an earlier use.
                    if (stdoutOutputOrMessageList == null)
                        stdoutOutputOrMessageList = new StringList();
                    else
                        stdoutOutputOrMessageList.clear();

                    if (stderrOutputOrSpooledFile == null)
                        stderrOutputOrSpooledFile = new StringList();
                    else
                        stderrOutputOrSpooledFile.clear();

                    if (logResult) {
                        String[] MessageListContents = getMessageList();
                        if (MessageListContents != null) {
                            for (int k = 0; k < MessageListContents.length; k++) {
                                stdoutOutputOrMessageList
                                        .add(MessageListContents[k]);
                            }
                        }
                        SpooledFile[] spooledFiles = getSpooledFileList();

                        if (spooledFiles != null && spooledFiles.length > 0) {
                            for (int k = 0; k < spooledFiles.length; k++) {
                                String[] SpooledFileContents =
                                        readSpooledFile(spooledFiles[k]);
                                for (int j = 0; SpooledFileContents != null && j < SpooledFileContents.length; j++) {
                                    stderrOutputOrSpooledFile
                                            .add(SpooledFileContents[j]);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure while running, polling or reading output is logged with its cause
                // and reported as exit code 1.
                Logger theLogger =
                        (null == getLogger()) ? ServiceUtils
                                .getGlobalServiceLogger() : getLogger();
                if (theLogger != null) {
                    theLogger.log(Level.SEVERE, new StringBuffer().append(
                            "Failed to run command (").append(getCommand())
                            .append(") due to exception").toString(), e);
                }
                result = false;
            }
            return (result) ? 0 : 1;
        } else
            return super.run(stdoutOutputOrMessageList,
                    stderrOutputOrSpooledFile, charSetName);
    }

    /**
     * Same as the four-argument run with logResult false, so the output lists are cleared but not
     * filled for CL commands.
     */
    public int run(StringList stdoutOutputOrMessageList,
            StringList stderrOutputOrSpooledFile, String charSetName)
            throws java.io.IOException, InterruptedException {
        return run(stdoutOutputOrMessageList, stderrOutputOrSpooledFile,
                charSetName, false);
    }

    /**
     * Reads each of the job's spooled files in turn until one passes isMessageListSpooledFile;
     * that file's lines are cached as the message list and the file is dropped from
     * spooledFileList. Returns null if no file qualifies or none could be listed.
     */
    public String[] getMessageList() {
        if (!hasSearchMessageList) {
            hasSearchMessageList = true;
            SpooledFile[] sfs = _getSpooledFileList();
            for (int i = 0; sfs != null && i < sfs.length; i++) {
                SpooledFile sf = sfs[i];
                String[] content = readSpooledFile(sf);
                if (content != null && isMessageListSpooledFile(content)) {
                    messageList = content;
                    // remove the job log spooled file from spooledFileList
                    SpooledFile[] newList = new SpooledFile[sfs.length - 1];
                    int index = 0;
                    for (int j = 0; j < sfs.length; j++) {
                        if (j == i)
                            continue;
                        else
                            newList[index++] = sfs[j];
                    }
                    spooledFileList = newList;
                    break;
                }
            }
        }
        return messageList;
    }

    /**
     * The five lowercase markers may appear on different lines and match as substrings anywhere,
     * so a line containing "instance" also sets inst; the method returns as soon as all five have
     * been seen.
     */
    private static boolean isMessageListSpooledFile(String[] content) {
        boolean joblog = false;
        boolean msgid = false;
        boolean frompgm = false;
        boolean topgm = false;
        boolean inst = false;
        for (int j = 0; j < content.length; j++) {
            String oneLine = content[j];
            if (oneLine == null)
                continue;
            oneLine = oneLine.toLowerCase();
            if (-1 != oneLine.indexOf("job log"))
                joblog = true;
            if (-1 != oneLine.indexOf("msgid"))
                msgid = true;
            if (-1 != oneLine.indexOf("from pgm"))
                frompgm = true;
            if (-1 != oneLine.indexOf("to pgm"))
                topgm = true;
            if (-1 != oneLine.indexOf("inst"))
                inst = true;
            if (joblog && msgid && frompgm && topgm && inst) {
                return true;
            }
        }
        return false;
    }

    /**
     * Triggers the job log search first so the job log file is never part of the returned list.
     */
    public SpooledFile[] getSpooledFileList() {
        if (!hasSearchMessageList)
            getMessageList();
        return spooledFileList;
    }

    /**
     * Queries the system only while the cache is null; a failed query returns null and is retried
     * on the next call.
     */
    public SpooledFile[] _getSpooledFileList() {
        if (spooledFileList == null)
            spooledFileList =
                    getSpooledFileList(jobInfo, IBMi.getAS400().getUserId(),
                            startDate, endDate);
        return spooledFileList;
    }

    /**
     * The user and time filters narrow the system-side list; the loop then keeps only files whose
     * job number, user and name all equal those in jobInfo.
     */
    private SpooledFile[] getSpooledFileList(JobInfo jobInfo, String user,
            Date startDate, Date endDate) {
        List ret = new ArrayList();

        /* get SpooledFileList */
        SpooledFileList sfList = new SpooledFileList(IBMi.getAS400());
        // Widen start date and end date by one hour each
        {
            // Each bound moves by one hour, so the searched window is the run's duration plus two
            // hours.
            Calendar cal = Calendar.getInstance();
            cal.setTime(startDate);
            cal.add(Calendar.HOUR_OF_DAY, -1);
            startDate = cal.getTime();

            cal.setTime(endDate);
            cal.add(Calendar.HOUR_OF_DAY, 1);
            endDate = cal.getTime();
        }

        try {
            sfList.setUserFilter(user);
            sfList.setStartDateFilter(convertDateToAS400Str(startDate, false));
            sfList.setEndDateFilter(convertDateToAS400Str(endDate, false));
            sfList.setStartTimeFilter(convertDateToAS400Str(startDate, true));
            sfList.setEndTimeFilter(convertDateToAS400Str(endDate, true));
            sfList.openSynchronously();
        } catch (Exception e) {
            // A failed filter setup or open yields null rather than an empty array.
            e.printStackTrace();
            return null;
        }
        Enumeration enu = sfList.getObjects();

        while (enu.hasMoreElements()) {
            Object o = enu.nextElement();
            if (o instanceof SpooledFile) {
                SpooledFile sf = (SpooledFile) o;
                if (sf.getJobNumber().equals(jobInfo.number) &&
                        sf.getJobUser().equals(jobInfo.user) &&
                        sf.getJobName().equals(jobInfo.name)) {
                    ret.add(sf);
                }
            }
        }
        return (SpooledFile[]) ret.toArray(new SpooledFile[0]);
    }

    /**
     * Dates become a century digit followed by yyMMdd, with 1 for years from 2000 and 0 before,
     * giving seven characters; times become HHmmss, so 14:07:09 becomes "140709".
     */
    private static String convertDateToAS400Str(Date date, boolean timeOfDay) {
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(date);
        String str;
        if (!timeOfDay) {
            int y = calendar.get(Calendar.YEAR);
            str = (y >= 2000) ? "1" : "0";
            SimpleDateFormat sdfd = new SimpleDateFormat("yyMMdd");
            str += sdfd.format(date);
        } else {
            SimpleDateFormat sdft = new SimpleDateFormat("HHmmss");
            str = sdft.format(date);
        }
        return str;
    }

    /**
     * QShell commands become an argument array that runs /usr/bin/qsh -c with the command; CL
     * commands pass through untouched so run can wrap them in SBMJOB; arrays and other shells use
     * the base formatting.
     */
    protected Object formatCommandForShell() {
        Object theCommand = getCommand();
        if (theCommand instanceof String[])
            return super.formatCommandForShell();
        String theShell = getShellName();
        if (theShell.equalsIgnoreCase("default")) {
            return super.formatCommandForShell();
        } else if (theShell.equalsIgnoreCase(QSHELL_SHELL)) {
            Object cmdObj = getCommand();
            StringList shellCommand =
                    new StringList(new String[] { "/usr/bin/qsh", "-c" });
            if (cmdObj instanceof String) {
                shellCommand.addLast(cmdObj);
            } else {
                shellCommand.addAll((String[]) cmdObj);
            }
            return shellCommand.toStringArray();
        } else if (theShell.equalsIgnoreCase(CL_SHELL)) {
            return getCommand();
        } else {
            return super.formatCommandForShell();
        }
    }

    /**
     * Read the contents of a spooled file from an IBM i system into lines.
     * 
     * @param splf
     *            The spooled file to be read.
     * @return the lines of the spooled file, or null if it could not be read.
     */
    public String[] readSpooledFile(SpooledFile splf) {
        PrintObjectTransformedInputStream in = null;
        String[] contents = null;
        try {
            // The stream is drained into memory in chunks of this size until read returns -1.
            byte[] buf = new byte[32767];
            PrintParameterList prtParm = new PrintParameterList();
            // transform with the default workstation customizing object
            prtParm.setParameter(65, "*WSCST");
            prtParm.setParameter(-8, "/QSYS.LIB/QWPDEFAULT.WSCST");

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int bytesRead = 0;

            // Open the spooled file input stream.
            in = splf.getTransformedInputStream(prtParm);
            // Read the spooled file.
            do {
                bytesRead = in.read(buf);
                if (bytesRead != -1)
                    bytes.write(buf, 0, bytesRead);
            } while (bytesRead != -1);
            in.close();

            // The whole text is trimmed before splitting, so leading and trailing blank lines are
            // dropped.
            String output = new String(bytes.toByteArray()).trim();
            output = new String(output.getBytes(), "utf8");
            contents = output.split(Utils.lineSep);

            // remove a trailing '\r' or '\n' from each entry
            for (int i = 0; i < contents.length; i++) {
                String entry = contents[i];
                // Removes at most one trailing carriage return or newline per line, so "abc\r"
                // becomes "abc" when the separator is "\n".
                if (entry.length() > 0
                        && (entry.substring(entry.length() - 1, entry.length())
                                .equals("\r") || entry.substring(
                                entry.length() - 1, entry.length()).equals("\n"))) {
                    contents[i] = entry.substring(0, entry.length() - 1);
                }
            }
        } catch (Exception e) {
            // A failure before the split returns null; the error is logged through the runner's
            // logger or the global service logger.
            Logger theLogger =
                    (null == getLogger()) ? ServiceUtils
                            .getGlobalServiceLogger() : getLogger();
            if (theLogger != null) {
                theLogger.log(Level.SEVERE,
                        "Failed to read spooled file content due to exception",
                        e);
            }
            return contents;
        } finally {
            // Close the input stream.
            if (null != in) {
                try {
                    // Also reached after the normal close; an IOException from this close is
                    // ignored.
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return contents;
    }

    private static class JobInfo {
        public String number;

        public String user;

        public String name;

        /**
         * Matches text whose second space-separated token is a six-digit number, user and job name
         * joined by slashes, such as "Job 123456/USER1/MYJOB submitted", which yields number
         * 123456, user USER1 and name MYJOB.
         */
        private static Pattern jobInfoMsgPattern = Pattern
                .compile("^\\S* ((\\d{6})/(\\w{1,10})/(\\w{1,10})) .*");

        public JobInfo(String number, String user, String name) {
            this.number = number;
            this.user = user;
            this.name = name;
        }

        /**
         * Returns null for any message text that does not match the whole pattern.
         */
        static JobInfo parseFromMsg(AS400Message msg) {
            String txt = msg.getText();
            Matcher matcher = jobInfoMsgPattern.matcher(txt);
            if (matcher.matches() && matcher.groupCount() == 4) {
                return new JobInfo(matcher.group(2), matcher.group(3),
                        matcher.group(4));
            }
            return null;
        }

        /**
         * Renders number/user/name, the same order as in the submit message.
         */
        public String toString() {
            return new StringBuffer().append("").append(number).append('/')
                    .append(user).append('/').append(name).toString();
        }
    }
}
