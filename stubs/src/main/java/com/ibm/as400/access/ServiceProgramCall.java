/*
 * Stand-in, not the host library: calls a procedure of a host service program (*SRVPGM).
 * Host procedures are not emulated on the stand-in host (run() returns false, with one
 * message, ID "STANDIN", saying so), except two:
 *
 * /QSYS.LIB/QHCRHELPER.SRVPGM qhcrGetExitPointInformation: parameter 1 the exit point name
 * (20 bytes UTF-8), parameter 2 the output buffer. The integer return value is the number of
 * exit programs; the buffer holds one 120-byte UTF-8 record per program, fields blank-padded:
 * format 10, registered 10, complete 10, program number 20, program name 10, library 10,
 * CCSID 20, threadsafe 10, multithreaded job action 10, system value used 10. The programs
 * come from the system description, one key per program,
 *     exitPoint.<EXIT POINT NAME>.<n>=format,registered,complete,number,name,library,ccsid,
 *                                     threadsafe,multiThreadedAction,systemValueUsed
 * in the order of n (registered, complete and systemValueUsed: 1/0 or true/false). An exit
 * point the description does not name has no exit programs (return value 0); a malformed
 * entry gives return value -1 and a message naming the key.
 *
 * /QSYS.LIB/QTOCNETSTS.SRVPGM QtocLstNetCnn (format NCNN0100): lists this machine's listening
 * TCP sockets (/proc/net/tcp and /proc/net/tcp6, state 0A) into the user space named by
 * parameter 1 (20 bytes CCSID 37: name, library). Only what the caller reads is written: the
 * offset of the list (at 124), the number of entries (at 132), the entry size (at 136), and in
 * each entry the local port (at 44). The error code parameter returns no error.
 */
package com.ibm.as400.access;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in service program call.
 */
public class ServiceProgramCall extends ProgramCall {

    /** The procedure returns no value. */
    public static final int NO_RETURN_VALUE = 0;

    /** The procedure returns an integer. */
    public static final int RETURN_INTEGER = 1;

    private static final String EXIT_HELPER = "/QSYS.LIB/QHCRHELPER.SRVPGM";
    private static final String EXIT_PROC = "qhcrGetExitPointInformation";
    private static final String NET_STATUS = "/QSYS.LIB/QTOCNETSTS.SRVPGM";
    private static final String NET_PROC = "QtocLstNetCnn";

    /** Widths of the fields of one exit program record. */
    private static final int[] EXIT_WIDTHS = {10, 10, 10, 20, 10, 10, 20, 10, 10, 10};
    /** Length of one exit program record. */
    private static final int EXIT_RECORD = 120;

    /** Offset of the list in the connection list user space. */
    private static final int LIST_OFFSET = 144;
    /** Size of one entry of the connection list. */
    private static final int ENTRY_SIZE = 48;
    /** Offset of the local port in one entry. */
    private static final int PORT_OFFSET = 44;

    private String procedureName;
    private int returnValueFormat = NO_RETURN_VALUE;
    private int integerReturnValue;

    /**
     * @param system the system
     */
    public ServiceProgramCall(AS400 system) {
        super(system);
    }

    /**
     * @param program the service program's path
     * @param parameterList the parameters
     */
    public void setProgram(String program, ProgramParameter[] parameterList) {
        setProgram(program);
        setParameterList(parameterList);
    }

    /**
     * @param procedureName the procedure's name (case matters)
     */
    public void setProcedureName(String procedureName) {
        this.procedureName = procedureName;
    }

    /**
     * @param format NO_RETURN_VALUE or RETURN_INTEGER
     */
    public void setReturnValueFormat(int format) {
        this.returnValueFormat = format;
    }

    /**
     * @param value true to align the parameters on 16 bytes (no effect on the stand-in host)
     */
    public void setAlignOn16Bytes(boolean value) {
        // no effect on the stand-in host
    }

    /**
     * @return the integer the procedure returned (RETURN_INTEGER), 0 otherwise
     */
    public int getIntegerReturnValue() {
        return integerReturnValue;
    }

    /**
     * Calls the procedure; see the file comment for the procedures the stand-in answers.
     *
     * @return true when the call succeeded
     */
    boolean call() {
        integerReturnValue = 0;
        String program = getProgram().toUpperCase(Locale.US);
        if (procedureName == null) {
            throw new IllegalStateException("No procedure name is set.");
        }
        if (program.equals(EXIT_HELPER) && procedureName.equals(EXIT_PROC)) {
            return exitPointInformation();
        }
        if (program.equals(NET_STATUS) && procedureName.equals(NET_PROC)) {
            return listNetConnections();
        }
        setMessages(notAvailable("Procedure " + procedureName + " of service program "
                + getProgram()));
        return false;
    }

    private void zeroOutputs() {
        ProgramParameter[] parms = getParameterList();
        for (int i = 0; i < parms.length; i++) {
            if (parms[i].getOutputDataLength() > 0) {
                parms[i].setOutputData(new byte[parms[i].getOutputDataLength()]);
            }
        }
    }

    private boolean fail(String text) {
        setMessages(new AS400Message(STANDIN_ID, text, null));
        return false;
    }

    private boolean exitPointInformation() {
        ProgramParameter[] parms = getParameterList();
        if (parms.length < 2 || parms[0].getInputData() == null) {
            return fail("Procedure " + EXIT_PROC + " needs the exit point name and an output buffer.");
        }
        zeroOutputs();
        String name = new String(parms[0].getInputData(), java.nio.charset.Charset.forName("UTF-8"))
                .trim().toUpperCase(Locale.US);
        String prefix = "exitPoint." + name + ".";
        List numbered = new ArrayList();
        for (Iterator it = SystemDescription.keys(prefix).iterator(); it.hasNext();) {
            String k = (String) it.next();
            String n = k.substring(prefix.length());
            try {
                numbered.add(new Object[] {new Long(Long.parseLong(n)), k});
            } catch (NumberFormatException e) {
                // not a program entry
            }
        }
        java.util.Collections.sort(numbered, new java.util.Comparator() {
            public int compare(Object a, Object b) {
                return ((Long) ((Object[]) a)[0]).compareTo((Long) ((Object[]) b)[0]);
            }
        });
        byte[] out = new byte[Math.max(0, parms[1].getOutputDataLength())];
        int count = 0;
        for (Iterator it = numbered.iterator(); it.hasNext();) {
            String key = (String) ((Object[]) it.next())[1];
            byte[] rec = exitRecord(key, SystemDescription.get(key));
            if (rec == null) {
                integerReturnValue = returnValueFormat == RETURN_INTEGER ? -1 : 0;
                setMessages(new AS400Message(STANDIN_ID, "System description key " + key
                        + " is not format,registered,complete,number,name,library,ccsid,"
                        + "threadsafe,multiThreadedAction,systemValueUsed within the field widths "
                        + "10,10,10,20,10,10,20,10,10,10.", null));
                return true;
            }
            int at = count * EXIT_RECORD;
            if (at + EXIT_RECORD <= out.length) {
                System.arraycopy(rec, 0, out, at, EXIT_RECORD);
            }
            count++;
        }
        parms[1].setOutputData(out);
        integerReturnValue = returnValueFormat == RETURN_INTEGER ? count : 0;
        setMessages(null);
        return true;
    }

    private static byte[] exitRecord(String key, String value) {
        String[] f = value.split(",", -1);
        if (f.length != EXIT_WIDTHS.length) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < f.length; i++) {
            String v = f[i].trim();
            if (i == 1 || i == 2 || i == 9) {
                if (v.equalsIgnoreCase("true")) {
                    v = "1";
                } else if (v.equalsIgnoreCase("false")) {
                    v = "0";
                }
            }
            if (v.length() > EXIT_WIDTHS[i]) {
                return null;
            }
            sb.append(v);
            for (int j = v.length(); j < EXIT_WIDTHS[i]; j++) {
                sb.append(' ');
            }
        }
        byte[] b = sb.toString().getBytes(java.nio.charset.Charset.forName("UTF-8"));
        return b.length == EXIT_RECORD ? b : null;
    }

    private boolean listNetConnections() {
        ProgramParameter[] parms = getParameterList();
        if (parms.length < 6 || parms[0].getInputData() == null || parms[1].getInputData() == null) {
            return fail("Procedure " + NET_PROC + " needs the user space name, the format, the "
                    + "list qualifier and its length and format, and the error code.");
        }
        String format = new AS400Text(8, 37).toObject(parms[1].getInputData()).toString().trim();
        if (!format.equals("NCNN0100")) {
            return fail("Format " + format + " of " + NET_PROC + " is not available on the stand-in host.");
        }
        String qname = new AS400Text(20, 37).toObject(parms[0].getInputData()).toString();
        if (qname.length() < 20) {
            return fail("User space name '" + qname + "' is not a qualified name.");
        }
        String space = new QSYSObjectPathName(qname.substring(10).trim(), qname.substring(0, 10).trim(),
                "USRSPC").getPath();
        List ports = new ArrayList();
        try {
            readListening("/proc/net/tcp", ports);
            readListening("/proc/net/tcp6", ports);
        } catch (IOException e) {
            return fail("The listening TCP ports of this machine cannot be read: " + e.getMessage());
        }
        byte[] list = new byte[ports.size() * ENTRY_SIZE];
        for (int i = 0; i < ports.size(); i++) {
            BinaryConverter.intToByteArray(((Integer) ports.get(i)).intValue(), list,
                    i * ENTRY_SIZE + PORT_OFFSET);
        }
        byte[] four = new byte[4];
        BinaryConverter.intToByteArray(LIST_OFFSET, four, 0);
        if (!UserSpace.write(space, 124, four)) {
            return fail("User space " + space + " not found.");
        }
        BinaryConverter.intToByteArray(ports.size(), four, 0);
        UserSpace.write(space, 132, four);
        BinaryConverter.intToByteArray(ENTRY_SIZE, four, 0);
        UserSpace.write(space, 136, four);
        UserSpace.write(space, LIST_OFFSET, list);
        zeroOutputs();
        setMessages(null);
        return true;
    }

    /**
     * Adds the local ports of the listening sockets in one /proc/net table.
     *
     * @param table the table's path
     * @param ports where to add them (Integer)
     * @throws IOException when the IPv4 table cannot be read (a missing IPv6 table is no error)
     */
    private static void readListening(String table, List ports) throws IOException {
        BufferedReader in;
        try {
            in = new BufferedReader(new FileReader(table));
        } catch (java.io.FileNotFoundException e) {
            if (table.endsWith("6")) {
                return;
            }
            throw e;
        }
        try {
            String line = in.readLine();
            while ((line = in.readLine()) != null) {
                String[] f = line.trim().split("\\s+");
                if (f.length < 4 || !f[3].equalsIgnoreCase("0A")) {
                    continue;
                }
                int colon = f[1].lastIndexOf(':');
                if (colon < 0) {
                    continue;
                }
                try {
                    ports.add(new Integer(Integer.parseInt(f[1].substring(colon + 1), 16)));
                } catch (NumberFormatException e) {
                    // not a socket line
                }
            }
        } finally {
            in.close();
        }
    }
}
