package com.ibm.are.platform;

import java.io.File;
import java.util.logging.Logger;

/**
 * Provides product specific information.
 */
public interface ProductInfo
{
    /**
     * Interface fields are implicitly public, static and final, and the methods are implicitly
     * public and abstract. Each Platform subclass supplies an implementation through its
     * productInfo field, which Platform.productInfo() returns.
     */
    public final static String COPYRIGHT = "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 Copyright IBM Corp. 2009, 2010. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";


    /** Get name of the product.
     * @return The name of the product.
     */
    String getName();

    /** Get the directory of the product jar archive files.
     * @return The directory of the product archives.
     */
    File getJarDirectory();

    /** Get product filesystem script location.
     * @return The name of the directory to place the scripts to run this program.
     */
    File getScriptDirectory();


    /** Check whether a jar file belongs to the product.
     * @param theFile The jar file to test.
     * @return true if the jar file belongs to the product.
     */
	boolean isProductJar(File theFile);

	/** Check for required products.
	* @param theLogger the logger to write information to.
	* @return true if all required products are installed.
	*/
	boolean checkProductRequirements(Logger theLogger);

}
