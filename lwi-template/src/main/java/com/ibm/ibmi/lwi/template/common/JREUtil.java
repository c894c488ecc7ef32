/*
 * Answers whether a Java runtime, chosen by one of three int selectors, is installed by asking the
 * IBMi platform object about a fixed option of the Java product at the Java release level. The
 * string constants are fixed directory paths that no method in this class reads.
 */
package com.ibm.ibmi.lwi.template.common;

import com.ibm.are.platform.impl.IBMi;

public class JREUtil 
{
  public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5722-DG1, 5761-SS1 " //$NON-NLS-1$
        + "Copyright IBM Corp. 2009, 2009. "//$NON-NLS-1$
        + "All rights reserved. "//$NON-NLS-1$
        + "US Government Users Restricted Rights - " //$NON-NLS-1$
        + "Use, duplication or disclosure restricted " //$NON-NLS-1$ 
        + "by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$
  
  public static final String JAVA_HOME_CLASSIC_14 = "/QIBM/ProdData/Java400/jdk14"; //$NON-NLS-1$
  
  public static final String JAVA_HOME_J2SE_50_32BIT = "/QOpenSys/QIBM/ProdData/JavaVM/jdk50/32bit"; //$NON-NLS-1$
  
  public static final String JAVA_HOME_J2SE_60_32BIT = "/QOpenSys/QIBM/ProdData/JavaVM/jdk60/32bit"; //$NON-NLS-1$
  
  public static final int JAVA_CLASSIC_14 = 11;
  
  public static final int JAVA_J2SE_50_32BIT = 12;
  
  public static final int JAVA_J2SE_60_32BIT = 13;
  
  /**
   * Each of the three cases passes the Java product id, a fixed option string and the Java release
   * level to isProductInstalled, so the answer depends on the running system; any other selector
   * falls to the default and yields false without querying anything.
   */
  public static boolean isJavaOptionInstalled(int javaOption)
  {
    IBMi execEnv = IBMi.get();
    switch (javaOption)
    {
    
    case JAVA_CLASSIC_14:
      return execEnv.isProductInstalled(execEnv.getJavaProductId(), "7", execEnv.getJavaReleaseLevel()); //$NON-NLS-1$
    
    case JAVA_J2SE_50_32BIT:
      return execEnv.isProductInstalled(execEnv.getJavaProductId(), "8", execEnv.getJavaReleaseLevel()); //$NON-NLS-1$
      
    case JAVA_J2SE_60_32BIT:
      return execEnv.isProductInstalled(execEnv.getJavaProductId(), "11", execEnv.getJavaReleaseLevel()); //$NON-NLS-1$
    
    default:
      return false;
    }
  }
}
