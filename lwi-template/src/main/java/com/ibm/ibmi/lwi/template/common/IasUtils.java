package com.ibm.ibmi.lwi.template.common;

import com.ibm.are.common.Utils;
import com.ibm.are.platform.impl.IBMi;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * @brief Common Utilities for LWI
 * 
 */
final public class IasUtils
{

    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5722-DG1, 5761-SS1 " //$NON-NLS-1$
            + "Copyright IBM Corp. 2008, 2009. "//$NON-NLS-1$
            + "All rights reserved. "//$NON-NLS-1$
            + "US Government Users Restricted Rights - " //$NON-NLS-1$
            + "Use, duplication or disclosure restricted " //$NON-NLS-1$ 
            + "by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

    private static final String DEFAULT_HTTP_RUNTIME_PROFILE = "QTMHHTTP"; //$NON-NLS-1$

    private static final String DEFAULT_LWI_RUNTIME_PROFILE = "QLWISVR"; //$NON-NLS-1$

    // Cached class object used for entry/exit tracing.
    static Class ownClass;

    /**
     * @brief Return the default user profile name for HTTP.
     * 
     * @return The name of the default user profile name for HTTP.
     */
    public static String getDefaultHttpRuntimeProfile()
    {
        return DEFAULT_HTTP_RUNTIME_PROFILE;
    }

    /**
     * @brief Return the default user profile name for LWI.
     * 
     * @return The name of the default user profile name for LWI.
     */
    public static String getDefaultLwiRuntimeProfile()
    {
        return DEFAULT_LWI_RUNTIME_PROFILE;
    }

    /**
     * Returns true if a given LWI instance name represents an administrative
     * instance.
     * 
     * @param instName The instance name to be examined. Uppercase and lowercase
     *            tolerated.
     * @return <code>true</code> if <code>instName</code> is an administrative
     *         instance name.
     */
    public static boolean isAdminInstance(String instName)
    {
        if(instName == null) return false;

        String instanceName = instName.toUpperCase(Locale.US); // Just in case... 
        // The accepted names are ADMIN and ADMIN1 through ADMIN6. This list must stay in step with
        // mapAdminInstanceNameToRootDir and isAnyAdminInstanceRoot.
        if(instanceName.equals("ADMIN")) return true; //$NON-NLS-1$
        if(instanceName.equals("ADMIN1")) return true; //$NON-NLS-1$
        if(instanceName.equals("ADMIN2")) return true; //$NON-NLS-1$
        if(instanceName.equals("ADMIN3")) return true; //$NON-NLS-1$
        if(instanceName.equals("ADMIN4")) return true; //$NON-NLS-1$
        if(instanceName.equals("ADMIN5")) return true; //$NON-NLS-1$
        if(instanceName.equals("ADMIN6")) return true; //$NON-NLS-1$
        return false;
    }

    /**
     * Returns the instance root directory for the given admin instance name.
     * 
     * @param instName The instance name. If the caller provides a name that is
     *            not an admin instance, an exception is thrown.
     * @return The instance root directory
     * @throws IllegalArgumentException If the caller provides a name that is not
     *             an admin instance.
     */
    public static String mapAdminInstanceNameToRootDir(String instName)
    {
        // There is no null check here, so a null name throws NullPointerException rather than
        // IllegalArgumentException.
        String instanceName = instName.toUpperCase(Locale.US);
        // The release is read once per call. Before V6R1 the roots live under ProdData, otherwise
        // under UserData.
        boolean priorToV6R1 = IBMi.get().isPriorToV6R1();
        if(instanceName.equals("ADMIN")) //$NON-NLS-1$
        {
            return (priorToV6R1) ? "/QIBM/ProdData/OS/OSGi/LWISysInst/admin/" : "/QIBM/UserData/OS/OSGi/LWISysInst/admin/";//$NON-NLS-1$ $NON-NLS-2$
        }
        // ADMIN1 maps to the same admin/ directory as ADMIN, so two names share one root.
        if(instanceName.equals("ADMIN1")) //$NON-NLS-1$
        {
            return (priorToV6R1) ? "/QIBM/ProdData/OS/OSGi/LWISysInst/admin/" : "/QIBM/UserData/OS/OSGi/LWISysInst/admin/"; //$NON-NLS-1$ $NON-NLS-2$
        }
        if(instanceName.equals("ADMIN2")) //$NON-NLS-1$
        {
            return (priorToV6R1) ? "/QIBM/ProdData/OS/OSGi/LWISysInst/admin2/" : "/QIBM/UserData/OS/OSGi/LWISysInst/admin2/";//$NON-NLS-1$ $NON-NLS-2$
        }
        if(instanceName.equals("ADMIN3")) //$NON-NLS-1$
        {
            return (priorToV6R1) ? "/QIBM/ProdData/OS/OSGi/LWISysInst/admin3/" : "/QIBM/UserData/OS/OSGi/LWISysInst/admin3/";//$NON-NLS-1$ $NON-NLS-2$
        }
        if(instanceName.equals("ADMIN4")) //$NON-NLS-1$
        {
            return (priorToV6R1) ? "/QIBM/ProdData/OS/OSGi/LWISysInst/admin4/" : "/QIBM/UserData/OS/OSGi/LWISysInst/admin4/";//$NON-NLS-1$ $NON-NLS-2$
        }
        if(instanceName.equals("ADMIN5")) //$NON-NLS-1$
        {
            return (priorToV6R1) ? "/QIBM/ProdData/OS/OSGi/LWISysInst/admin5/" : "/QIBM/UserData/OS/OSGi/LWISysInst/admin5/";//$NON-NLS-1$ $NON-NLS-2$
        }
        if(instanceName.equals("ADMIN6")) //$NON-NLS-1$
        {
            return (priorToV6R1) ? "/QIBM/ProdData/OS/OSGi/LWISysInst/admin6/" : "/QIBM/UserData/OS/OSGi/LWISysInst/admin6/";//$NON-NLS-1$ $NON-NLS-2$
        }

        // Any name that is not in the isAdminInstance list ends here.
        throw new IllegalArgumentException("Not an Admin instance: " + instName); //$NON-NLS-1$
    }

    /**
     * Returns the instance root directory for the given user instance name.
     * 
     * @param instanceName The name of the user instance. Case insensitive match.
     * @param log A Logger to use for any logging. Must not be null.
     * @return The instance root directory that corresponds to the given instance
     *         name.
     */
    public static String mapUserInstanceNameToRootDir(String instanceName, Logger log)
    {
        // The Class object is looked up lazily and cached in ownClass without locking. Concurrent
        // first calls may each look it up, but all store the same Class.
        Class entryClass = ownClass;
        if(entryClass == null)
        {
            try
            {
                entryClass = Class.forName("com.ibm.ibmi.lwi.template.common.IasUtils");  //$NON-NLS-1$
            } catch(ClassNotFoundException cnfe)
            {
                // The checked exception becomes an Error so this method declares no checked
                // exceptions.
                throw new NoClassDefFoundError(cnfe.getMessage());
            }
            ownClass = entryClass;
        }
        log.entering(entryClass.getName(), "mapUserInstanceNameToRootDir");  //$NON-NLS-1$

        BufferedReader br = null;
        try
        {
            // ISO-8859-1 maps every byte to one char, so reading never depends on the platform
            // default encoding.
            br = new BufferedReader(new InputStreamReader(new FileInputStream("/QIBM/UserData/OS/OSGi/Registry/registry.data"), //$NON-NLS-1$
                                                          "ISO-8859-1")); //$NON-NLS-1$

            String oneLine = null;
            int currentLine = 0;
            log.finer("Reading contents of UserData registry"); //$NON-NLS-1$
            while((oneLine = br.readLine()) != null)
            {
                currentLine++;
                if(oneLine.trim().length() == 0)
                {
                    log.finer("Line " + currentLine + ": Skipping empty line"); //$NON-NLS-1$ //$NON-NLS-2$
                    continue;
                }
                // Each entry must split on ':' into exactly three fields, and the third field is
                // taken as the root directory. Lines with any other count are skipped. Split drops
                // trailing empty strings, so "NAME:x:" yields 2 tokens and is skipped, and a root
                // directory that itself contains ':' also makes the line malformed.
                String[] entryTokens = oneLine.split(":"); //$NON-NLS-1$
                if(entryTokens.length != 3)
                {
                    log.finer("Line " + currentLine + ": Skipping malformed entry (only " + entryTokens.length + " tokens)"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    continue;
                }
                // The name match ignores case, and the first matching line wins. The third field
                // is returned as stored, with no trailing slash added. A null instanceName never
                // matches, so it ends with null.
                if(entryTokens[0].equalsIgnoreCase(instanceName))
                {
                    br.close();
                    return entryTokens[2];
                }
            }
            br.close();
        } catch(Exception e)
        {
            // A missing or unreadable registry is only logged. The method then falls through and
            // returns null, the same result as "not found".
            log.log(Level.SEVERE, e.getMessage(), e);
        } finally
        {
            if(br != null)
            {
                try
                {
                    br.close();
                } catch(Exception ce)
                {
                    // Nothing more can be done if closing fails.
                }
            }
        }
        // This repeats the lazy lookup so the exit trace names the same class as the entry trace.
        Class exitClass = ownClass;
        if(exitClass == null)
        {
            try
            {
                exitClass = Class.forName("com.ibm.ibmi.lwi.template.common.IasUtils"); //$NON-NLS-1$
            } catch(ClassNotFoundException cnfe)
            {
                throw new NoClassDefFoundError(cnfe.getMessage());
            }
            ownClass = exitClass;
        }
        log.exiting(exitClass.getName(), "mapUserInstanceNameToRootDir"); //$NON-NLS-1$
        // Null means no registry line matched or the registry could not be read.
        return null;
    }

    /** 
     * Whether the given string is a known admin LWI instance root dir.
     * @param rootDir Is the string a known admin LWI instance root dir?
     * @return Whether the given string is a known admin LWI instance root dir.
     */
    public static boolean isAnyAdminInstanceRoot(String rootDir)
    {
        if(rootDir == null) return false;
        // The trailing slash is normalised once here so "/QIBM/UserData/OS/OSGi/LWISysInst/admin2"
        // matches too. Each isAdminNInstanceRoot normalises again, so they also work when called
        // directly.
        rootDir = Utils.ensureEndsWithSlash(rootDir);
        if(isAdminInstanceRoot(rootDir)) return true;
        // isAdmin1InstanceRoot tests the same directory as isAdminInstanceRoot, so it is true
        // exactly when the check above is.
        if(isAdmin1InstanceRoot(rootDir)) return true;
        if(isAdmin2InstanceRoot(rootDir)) return true;
        if(isAdmin3InstanceRoot(rootDir)) return true;
        if(isAdmin4InstanceRoot(rootDir)) return true;
        if(isAdmin5InstanceRoot(rootDir)) return true;
        if(isAdmin6InstanceRoot(rootDir)) return true;
        return false;
    }

    /**
     * Answers is the given directory path known to be the root dir for the
     * LWISYSINST admin instance?
     * 
     * @param rootDir The directory path to be examined; <code>null</code>
     *            yields <code>false</code>.
     * @return <code>true</code> is the given rootDir is the root dir of the
     *         LWISYSINST admin instance.
     */
    public static boolean isAdminInstanceRoot(String rootDir)
    {
        if(rootDir == null) return false;
        rootDir = Utils.ensureEndsWithSlash(rootDir);
        // The release is queried on every call, and the path comparison ignores case.
        if(IBMi.get().isPriorToV6R1())
        {
            return rootDir.equalsIgnoreCase("/QIBM/ProdData/OS/OSGi/LWISysInst/admin/"); //$NON-NLS-1$
        }
        return rootDir.equalsIgnoreCase("/QIBM/UserData/OS/OSGi/LWISysInst/admin/"); //$NON-NLS-1$
    }

    /**
     * Answers is the given directory path known to be the root dir for the
     * admin1 LWISYSINST administrative instance?
     * 
     * @param rootDir The directory path to be examined; null yields false.
     * @return true is the given rootDir is the root dir of the
     *         admin LWI instance.
     */
    public static boolean isAdmin1InstanceRoot(String rootDir)
    {
        if(rootDir == null) return false;
        rootDir = Utils.ensureEndsWithSlash(rootDir);
        if(IBMi.get().isPriorToV6R1())
        {
            // This is the same path as isAdminInstanceRoot, matching how ADMIN1 is mapped.
            return rootDir.equalsIgnoreCase("/QIBM/ProdData/OS/OSGi/LWISysInst/admin/"); //$NON-NLS-1$
        }
        return rootDir.equalsIgnoreCase("/QIBM/UserData/OS/OSGi/LWISysInst/admin/");//$NON-NLS-1$
    }

    /**
     * Answers is the given directory path known to be the root dir for the
     * admin2 LWISYSINST administrative instance?
     * 
     * @param rootDir The directory path to be examined; null yields false.
     * @return true is the given rootDir is the root dir of the
     *         admin2 LWI instance.
     */
    public static boolean isAdmin2InstanceRoot(String rootDir)
    {
        if(rootDir == null) return false;
        rootDir = Utils.ensureEndsWithSlash(rootDir);
        if(IBMi.get().isPriorToV6R1())
        {
            return rootDir.equalsIgnoreCase("/QIBM/ProdData/OS/OSGi/LWISysInst/admin2/");//$NON-NLS-1$
        }
        return rootDir.equalsIgnoreCase("/QIBM/UserData/OS/OSGi/LWISysInst/admin2/");//$NON-NLS-1$
    }

    /**
     * Answers is the given directory path known to be the root dir for the
     * admin3 LWISYSINST administrative instance?
     * 
     * @param rootDir The directory path to be examined; null yields false.
     * @return true is the given rootDir is the root dir of the
     *         admin3 LWI instance.
     */
    public static boolean isAdmin3InstanceRoot(String rootDir)
    {
        if(rootDir == null) return false;
        rootDir = Utils.ensureEndsWithSlash(rootDir);
        if(IBMi.get().isPriorToV6R1())
        {
            return rootDir.equalsIgnoreCase("/QIBM/ProdData/OS/OSGi/LWISysInst/admin3/");//$NON-NLS-1$
        }
        return rootDir.equalsIgnoreCase("/QIBM/UserData/OS/OSGi/LWISysInst/admin3/");//$NON-NLS-1$
    }

    /**
     * Answers is the given directory path known to be the root dir for the
     * admin4 LWISYSINST administrative instance?
     * 
     * @param rootDir The directory path to be examined; null yields false.
     * @return true is the given rootDir is the root dir of the
     *         admin4 LWI instance.
     */
    public static boolean isAdmin4InstanceRoot(String rootDir)
    {
        if(rootDir == null) return false;
        rootDir = Utils.ensureEndsWithSlash(rootDir);
        if(IBMi.get().isPriorToV6R1())
        {
            return rootDir.equalsIgnoreCase("/QIBM/ProdData/OS/OSGi/LWISysInst/admin4/");//$NON-NLS-1$
        }
        return rootDir.equalsIgnoreCase("/QIBM/UserData/OS/OSGi/LWISysInst/admin4/");//$NON-NLS-1$
    }

    /**
     * Answers is the given directory path known to be the root dir for the
     * admin5 LWISYSINST administrative instance?
     * 
     * @param rootDir The directory path to be examined; null yields false.
     * @return true is the given rootDir is the root dir of the
     *         admin5 LWI instance.
     */
    public static boolean isAdmin5InstanceRoot(String rootDir)
    {
        if(rootDir == null) return false;
        rootDir = Utils.ensureEndsWithSlash(rootDir);
        if(IBMi.get().isPriorToV6R1())
        {
            return rootDir.equalsIgnoreCase("/QIBM/ProdData/OS/OSGi/LWISysInst/admin5/");//$NON-NLS-1$
        }
        return rootDir.equalsIgnoreCase("/QIBM/UserData/OS/OSGi/LWISysInst/admin5/");//$NON-NLS-1$

    }

    /**
     * Answers is the given directory path known to be the root dir for the
     * admin6 LWISYSINST administrative instance?
     * 
     * @param rootDir The directory path to be examined; null yields false.
     * @return true is the given rootDir is the root dir of the
     *         admin6 LWI instance.
     */
    public static boolean isAdmin6InstanceRoot(String rootDir)
    {
        if(rootDir == null) return false;
        rootDir = Utils.ensureEndsWithSlash(rootDir);
        if(IBMi.get().isPriorToV6R1())
        {
            return rootDir.equalsIgnoreCase("/QIBM/ProdData/OS/OSGi/LWISysInst/admin6/");//$NON-NLS-1$
        }
        return rootDir.equalsIgnoreCase("/QIBM/UserData/OS/OSGi/LWISysInst/admin6/");//$NON-NLS-1$
    }

}
