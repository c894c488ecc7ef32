package com.ibm.are.platform;

import com.ibm.are.common.Utils;
import com.ibm.are.core.AreCore;

import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Enables us to work in an environment-agnostic manner.
 */
public abstract class Platform
{
    public final static String COPYRIGHT = "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1, 5770-SS1 Copyright IBM Corp. 2008, 2010. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    /**
     * Current platform instance.
     */
    private static Platform currentPlatform = null;

    /** Logger for the Platform class. */
    protected static Logger logger;


    /**
     * Access for the current platform using the detectPlatform method.
     *
     * @return the current platform we're in
     */
    public synchronized static Platform current()
    {
        // This method is synchronized, so concurrent first callers run detection only once. If
        // detection fails, the field stays null, so every later call tries again and returns null
        // until one attempt succeeds.
        if(currentPlatform == null) // first access of current??
        {
            detectPlatform();
        }

        return currentPlatform;
    }  // end of current()


    /**
     * Determines the current platform.
     */
    private static void detectPlatform()
    {
        String osName = System.getProperty("os.name");
        // Locale.US keeps lowercasing independent of the default locale, so "WINDOWS" still
        // becomes "windows" under a Turkish locale.
        osName = osName.toLowerCase(Locale.US);

        // Decide what 'Platform' type is needed by Strings identifying
        // the OS in use.  If none matches, the platform stays null.

        try
        {
            // "os/400" and "aix" must match exactly, while Windows and Linux match by prefix, so
            // "windows 7" selects IBMx.
            if(osName.equals("os/400"))
            {
                // Classes are loaded by name through reflection, so only the class for the running
                // OS is loaded. Each needs an accessible no-argument constructor.
                currentPlatform = (Platform)Class.forName("com.ibm.are.platform.impl.IBMi").newInstance();
            }
            else if ( osName.equals("aix") )
            {
                currentPlatform = (Platform)Class.forName("com.ibm.are.platform.impl.IBMp").newInstance();
            }

            else if ( osName.startsWith("windows") )
            {
                currentPlatform = (Platform)Class.forName("com.ibm.are.platform.impl.IBMx").newInstance();
            }

            else if ( osName.startsWith("linux") )
            {
                currentPlatform = (Platform)Class.forName("com.ibm.are.platform.impl.Linux").newInstance();
            }

            else
            {
                // This is caught by the catch below, so an unknown OS is printed rather than
                // propagated, and current() then returns null.
                throw new UnsupportedPlatformException("Unknown OS: " + osName);
            }

        }
        catch(Exception e)
        {
            //We want this to be loud.
            e.printStackTrace(AreCore.get().environment().streams().stdout());
            currentPlatform = null;
        }
    }


    /** The FileSystem of this platform.
     */
    public FileSystem fileSystem()
    {
        // No code here assigns fileSystem, shell, user or productInfo. Only subclasses can set
        // them, and until then they are null.
        return fileSystem;
    }

    /** The Shell of this platform.
     */
    public Shell shell()
    {
        return shell;
    }

    /**
    * The Operating system name, we assume the current operating system is the one
    * used by AreCore at runtime
    * @return current Operating System name.
    */
    public String getOsName()
    {
        //We assume that the current operating system is the one AreCore runs on
        return System.getProperty("os.name");
    }


    /** The Operating system version and revision level, we assume the current operating system is the one
     * used by AreCore at runtime
     * @return current Operating System version and revision level.
     */
    public String getOsVersion()
    {
        //We assume that the current operating system is the one AreCore runs on
        return System.getProperty("os.version");
    }


    /**
     * The current user, that is, the user running the AreCore.
     *
     * @return A copy of the user that is running the AreCore.
     */
    public UserInfo currentUser()
    {
        // copy the UserInfo into a new UserInfo instance before returning it,
        // so that clients cannot modify the current user.

        return new UserInfo(user);
    }


    /** Get product specific information.
     * @return The Product information.
     */
    public ProductInfo productInfo()
    {
        return productInfo;
    }

    /** Execute commands needed for platform to start up properly.
     */
    public abstract void onStartup();

    /** Execute commands needed for platform to shut down properly.
     */
    public abstract void onShutdown();

    /**
    * Whether or not to enforce authority checks at runtime.
    * @return returns true to enforce authority checks at runtime.
    */
    public abstract boolean runtimeUserAuthorityChecks();

    /**
    * Platform IBMi check.
    * @return true if this is the IBMi platform.
    */
    public abstract boolean isIBMi();

    /**
    * Platform IBMp check.
    * @return true if this is the IBMp platform.
    */
    public abstract boolean isIBMp();

    /**
    * Platform Linux check.
    * @return true if this is the Linux platform.
    */
    public abstract boolean isLinux();

    /**
    * Platform Windows check.
    * @return true if this is the IBMx platform.
    */
    public abstract boolean isIBMx();


    /**
     * Platform File System.
     */
    protected FileSystem fileSystem;

    /**
     * Platform Shell.
     */
    protected Shell shell;


    /**
     * AreCore Host user.
     */
    protected UserInfo user;

    /**
     * Platform Product Information.
     */
    protected ProductInfo productInfo;


    /**
     * Sets up the logger from the "&lt;package&gt;.level" system property;
     * logging is off if the property is not set.
     */
    static
    {

        // The key is the package name plus ".level", that is "com.ibm.are.platform.level". If it
        // is not set, logging is off.
        String PACKAGE_NAME = Platform.class.getPackage().getName();
        String PROPERTY_KEY = PACKAGE_NAME + ".level";
        String PROPERTY_VALUE = System.getProperty(PROPERTY_KEY);
        if(null == PROPERTY_VALUE)
        {
            logger = Utils.createEmptyLogger();
            logger.setLevel(Level.OFF);
        }
        else
        {
            // An unrecognised value makes Level.parse throw IllegalArgumentException, which fails
            // initialization of Platform.
            Level level = Level.parse(PROPERTY_VALUE);
            // Passes a limit of 1024 * 1024 = 1,048,576 and a count of 2, with the pattern
            // "com.ibm.are.platform.log".
            final int DEFAULT_LOG_LIMIT = 1024 * 1024;
            final int DEFAULT_LOG_COUNT = 2;
            String PLATFORM_LOG_PATTERN = PACKAGE_NAME + ".log";
            logger = Utils.createLogger(PACKAGE_NAME,
            PLATFORM_LOG_PATTERN, DEFAULT_LOG_LIMIT, DEFAULT_LOG_COUNT);
            logger.setLevel(level);
        }
    }

}
