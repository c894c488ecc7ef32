/*
 * Stand-in, not the host library: checks the IBM i host servers of a system. The host here is
 * this machine, so a host server of a name that resolves to this machine is up, unless the
 * system description says "hostServer.<NAME>.up=false" (NAME one of FILE, PRINT, COMMAND,
 * DATA_QUEUE, DATABASE, RECORD_ACCESS, CENTRAL, SIGNON; "DATA\ QUEUE" and "RECORD\ ACCESS"
 * are read too). A name that is not this machine has no stand-in host servers.
 * Service numbers: 0 FILE, 1 PRINT, 2 COMMAND, 3 DATA QUEUE, 4 DATABASE, 5 RECORD ACCESS,
 * 6 CENTRAL, 7 SIGNON.
 */
package com.ibm.as400.access;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;

/**
 * Stand-in host server ping.
 */
public class AS400JPing {

    /** The host server names, by service number. */
    private static final String[] SERVICES = {"FILE", "PRINT", "COMMAND", "DATA QUEUE",
        "DATABASE", "RECORD ACCESS", "CENTRAL", "SIGNON"};

    private final String systemName;
    private PrintWriter out;

    /**
     * @param systemName the system to check, e.g. "localhost"
     */
    public AS400JPing(String systemName) {
        this.systemName = systemName;
    }

    /**
     * @param stream where to write one line per checked host server; null for nowhere
     */
    public void setPrintWriter(OutputStream stream) {
        this.out = stream == null ? null : new PrintWriter(stream, true);
    }

    /**
     * @return true when every host server answers
     */
    public boolean ping() {
        boolean all = true;
        for (int i = 0; i < SERVICES.length; i++) {
            all &= ping(i);
        }
        return all;
    }

    /**
     * @param service the service number (0 FILE ... 7 SIGNON)
     * @return true when that host server answers
     */
    public boolean ping(int service) {
        String name = SERVICES[service];
        boolean up;
        String why;
        if (!isThisMachine(systemName)) {
            up = false;
            why = systemName + " is not this machine";
        } else {
            String v = SystemDescription.get("hostServer." + name.replace(' ', '_') + ".up");
            if (v == null) {
                v = SystemDescription.get("hostServer." + name + ".up");
            }
            up = v == null || !v.equalsIgnoreCase("false");
            why = up ? "" : "the system description marks it down";
        }
        if (out != null) {
            out.println("as-" + name.toLowerCase().replace(' ', '-') + " host server on "
                    + systemName + (up ? ": successful" : ": failed (" + why + ")"));
        }
        return up;
    }

    private static boolean isThisMachine(String name) {
        if (name == null || name.length() == 0 || name.equalsIgnoreCase("localhost")) {
            return true;
        }
        try {
            InetAddress[] addrs = InetAddress.getAllByName(name);
            for (int i = 0; i < addrs.length; i++) {
                if (addrs[i].isLoopbackAddress() || addrs[i].isAnyLocalAddress()
                        || NetworkInterface.getByInetAddress(addrs[i]) != null) {
                    return true;
                }
            }
        } catch (Exception e) {
            // unknown name: not this machine
        }
        return false;
    }
}
