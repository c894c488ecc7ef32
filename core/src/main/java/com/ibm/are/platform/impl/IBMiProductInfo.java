/*
 * Describes the IBM i edition of the product: its display name, the fixed product-data directories
 * for jars and scripts, which jar files belong to it, and a check that the installed IBM Toolbox
 * for Java meets a required version. That required version comes from the global configuration
 * property named by PROP_REQ_TOOLBOX_VERSION when it is set, and otherwise from
 * MIN_REQUIRED_TOOLBOX_VERSION.
 */
package com.ibm.are.platform.impl;

import com.ibm.are.common.Version;
import com.ibm.are.core.AreCore;
import com.ibm.are.platform.ProductInfo;
import com.ibm.ibmi.are.platform.IUtils;

import java.io.File;
import java.util.Locale;
import java.util.logging.Logger;

/**
 * Product information interface for IBM i.
 */
public class IBMiProductInfo implements ProductInfo {
    /**
    * Copyright declaration string.
    */
    public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 Copyright IBM Corp. 2009, 2010. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    /**
     * When this configuration key is present, its value replaces MIN_REQUIRED_TOOLBOX_VERSION as
     * the required toolbox version.
     */
    public static final String PROP_REQ_TOOLBOX_VERSION = "are.requirement.toolbox.version";

    public static final String MIN_REQUIRED_TOOLBOX_VERSION = "6.6";

    /** 
     * {@inheritDoc}
     */
    public String getName() {
        return "IBM Application Runtime Expert for i";
    }
    
    /** 
     * {@inheritDoc}
     */
    public File getJarDirectory() {
        return new File("/QIBM/ProdData/OS/OSGi/healthcheck/lib/");
    }
    
    /** 
     * {@inheritDoc}
     */
    public File getScriptDirectory() {
        return new File("/QIBM/ProdData/OS/OSGi/healthcheck/bin/");
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean isProductJar(File jarFileName) {
        // The match is on the lower-cased path suffix, so any directory and any letter case
        // counts, as in /x/AreCore.JAR, and so does a longer name such as myarecore.jar.
        String fileName = jarFileName.getAbsolutePath().toLowerCase(Locale.US);
        if (fileName.endsWith("arecore.jar")) return true;
        if (fileName.endsWith("areibmi.jar")) return true;
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public boolean checkProductRequirements(Logger logger) {
        Version version = IUtils.getToolboxVersion();

        Version reqVersion;
        String reqVersionStr = AreCore.get().globalConfiguration().getProperty(PROP_REQ_TOOLBOX_VERSION);
        if (null == reqVersionStr) {
            reqVersion = com.ibm.are.common.Version.parse(MIN_REQUIRED_TOOLBOX_VERSION); 
        } else {
            reqVersion = com.ibm.are.common.Version.parse(reqVersionStr);
        }

        // An equal version passes, so an installed 6.6 meets the default 6.6; the outcome is
        // logged at FINE when it passes or SEVERE when it fails, and then returned.
        boolean ok = version.isEqualOrNewerThan(reqVersion);
        if (ok) {
            logger.fine("Version of IBM Toolbox for Java is sufficient. Required version: " + reqVersion  + ", current version: " + version);
        } else {
            logger.severe("Need a newer version of IBM Toolbox for Java. Required version: " + reqVersion  + ", current version: " + version);
        }

        return ok;
    }
}
