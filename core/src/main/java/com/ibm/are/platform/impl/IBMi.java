package com.ibm.are.platform.impl;

import com.ibm.are.common.GenericAreException;
import com.ibm.are.common.StringList;
import com.ibm.are.core.AreCore;
import com.ibm.are.core.RuntimeEnvironment;
import com.ibm.are.platform.Platform;
import com.ibm.are.platform.UserInfo;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.PTF;
import com.ibm.as400.access.Product;
import com.ibm.as400.security.auth.DefaultProfileTokenProvider;
import com.ibm.ibmi.are.plugin.PtfVerifier;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

/**
 * Platform support for the IBM i operating system.
 * 
 */
public class IBMi extends Platform {

	/**
	 * Copyright String
	 */
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 Copyright IBM Corp. 2008, 2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

	/**
	 * Setting for AS400 connections that are shared by the every cached java platform using and connecting to the local host.
	 */
	public static final int POLICY_SHARE_GLOBAL_AS400 = 0;

	/**
	 * Setting for AS400 connections to be shared by thread which implements the same user ID and is using the same platform thread.
	 */
	public static final int POLICY_SHARE_THREAD_AS400 = 1;

	/**
	 * Setting for AS400 connections to specific to each thread using the platform services.
	 */
	public static final int POLICY_THREAD_LOCAL_AS400 = 2;
	
	/**
	 * Read once at class load and uppercased with Locale.US, so every release check below compares
	 * against a fixed "V#R#M#" form, e.g. V6R1M0.
	 */
	private static String osVersion = System.getProperty("os.version").toUpperCase(Locale.US); //$NON-NLS-1$ // e.g., V6R1M0
    private static IBMi cachedObject = null;

    // Thread locals holding the user ID and the AS400 object of the current thread.
    private static ThreadLocal currentThreadUserId = new ThreadLocal();
    private static ThreadLocal tlAS400 =
        new ThreadLocal() {
            // The null initial value makes the first get() on each thread build its own
            // connection.
            protected synchronized Object initialValue() {
                return null;
            }
        };

    /**
     * Reached only through the synchronized getAS400, which guards the shared tlAS400List. The
     * list keeps a reference so onShutdown can disconnect objects held by other threads.
     */
    private static AS400 getThreadLocalAS400() {
        AS400 as400 = (AS400) tlAS400.get();
        if (null == as400) {
            as400 = buildAndValidateAS400();
            tlAS400.set(as400);
            tlAS400List.add(as400);
        }
        return as400;
    }
	


	/**
	 * Caches AS400 connections. This list is used when the POLICY_SHARE_GLOBAL_AS400 or POLICY_SHARE_THREAD_AS400 is enabled.
	 */
	private static List cachedAS400 = new ArrayList();
	
    // Cached QSECOFR AS400 connection. Used when the POLICY_SHARE_THREAD_AS400 is enabled.
    private static AS400 as400Qsecofr = null;

    // List of AS400 objects for thread local share policy.  Used only for the cleanup method.
    private static List tlAS400List = new ArrayList();
	
	private static int as400SharePolicy = POLICY_THREAD_LOCAL_AS400; // Default is to support the thread local profile.

    static {
        // The static initializer runs in textual order, after every static field declared above
        // it, so the constructor already sees the caches and policy set.
        cachedObject = new IBMi();
    }

    /**
     * Returns a reference to the cached IBMi object.
     * 
     * @return The IBMi object.
     */
    public static IBMi get() {
        return cachedObject;
    }

    /**
     * Do not instantiate the instance; build uses {@link #get()} to access the default implementation.
     */

    public IBMi() {

        fileSystem = new IBMiFileSystem(logger);
        shell = new IBMiShell();
        user = buildUserInfo();
        productInfo = new IBMiProductInfo();

    }

	/**
	 * Change the share policy used for AS400 connections.
	 * 
	 * <p> Policy choices that are supported include the following:</p>
	 * 
	 * <ul>
	 * <li>{@link #POLICY_SHARE_GLOBAL_AS400}</li>
	 * <li>{@link #POLICY_SHARE_THREAD_AS400}</li>
	 * <li>{@link #POLICY_THREAD_LOCAL_AS400}</li>
	 * </ul>
	 * 
	 * @param policy A new sharing policy.
	 */
   public synchronized static void setAS400SharePolicy(final int policy) {
        // Any other value throws and leaves the current policy unchanged.
        if (policy == POLICY_SHARE_GLOBAL_AS400 ||
            policy == POLICY_SHARE_THREAD_AS400 ||
            policy == POLICY_THREAD_LOCAL_AS400) {
            as400SharePolicy = policy;            
        } else {
            throw new IllegalArgumentException("Policy '" + policy + "' is not currently supported"); //$NON-NLS-1$ //$NON-NLS-2$
        }
	}


	/**
	 * Return the AS400 connection supported for the current configuration.
	 * 
	 * <p>
	 * This method returns an AS400 connection configured for the local i5/OS system. Depending on the share policy, the returned connection is cached and reused by later calls.
	 * Alternately, the {@link #setAS400(AS400)} method may be called to replace the cached AS400 connection.
	 * <p>In the current implementation, access to the returned AS400 connection is not synchronized.</p>
	 * 
	 * @return A connection to the local i5/OS system.  
	 */
    public synchronized static AS400 getAS400() {

        // The policy is read on each call. Changing it later neither moves nor disconnects
        // connections already cached under the old policy.
        if (as400SharePolicy == POLICY_SHARE_GLOBAL_AS400) {
            if (cachedAS400.isEmpty()) {
                AS400 as400 = buildAndValidateAS400();
                cachedAS400.add(as400);
            }
            // Under the global policy, the first call builds one connection and every thread and
            // user gets that same object until setAS400 or onShutdown replaces or clears it.
            return (AS400) cachedAS400.get(0);
        } else if (as400SharePolicy == POLICY_SHARE_THREAD_AS400) {
            return getThreadUserAS400();
        } else {
            return getThreadLocalAS400();
        }
    }

    private static void disconnectAllServices(AS400 as400) {
		try {
			if( null != as400 )
				as400.disconnectAllServices();
		}
		catch(Exception e) {
			// Ignore
		}
    }
	

	
	/**
	 * Set the default AS400 connection that this runtime should use when connecting to i5/OS services.
	 * 
	 * <p><em><strong>Warning:</strong> This method is for advanced use only and intended to be called at startup.</em></p>
	 * 
	 * <p>
	 * When this method is called, the specified AS400 replaces a connection previously cached by {@link #getAS400()}.
	 *  After a new AS400 is set, a call to {@link #getAS400()} will return it.
	 *  The runtime will disconnect the previously cached connection.
	 * </p>
	 * 
	 * @param newi5 The new i5 to use.
	 */
	public synchronized static void setAS400(AS400 newi5) {

        // Only the global policy has a single slot that one connection can replace. The other
        // policies keep per-thread or per-user objects.
        if (as400SharePolicy != POLICY_SHARE_GLOBAL_AS400) {
            throw new IllegalStateException("Can not set AS400 when the share policy is not global."); //$NON-NLS-1$
        }

        // Disconnect any existing connections prior to overwritting 
        // the local.
        if (!cachedAS400.isEmpty()) {
            // Callers still holding the old object are left with a disconnected connection.
            disconnectAllServices((AS400) cachedAS400.get(0));
        }

        cachedAS400.clear();
        // The list is no longer empty, so getAS400 returns newi5 as given, including null, without
        // building a new one.
        cachedAS400.add(newi5);
	}


    /**
     * The user ID is cached per thread. QSECOFR gets one token-based connection held apart from
     * cachedAS400, while other users share entries in cachedAS400 matched by user ID.
     */
    private static AS400 getThreadUserAS400() {
        String userId = (String) currentThreadUserId.get();
        AS400 itemAS400;

        if (userId == null) {
            // On failure the empty ID is cached too, since it is non-null, so this thread does not
            // look it up again.
            userId = getCurrentThreadUserID();
            currentThreadUserId.set(userId);
        }
        if (userId.equals("QSECOFR")) { //$NON-NLS-1$
            if (as400Qsecofr == null) {
                DefaultProfileTokenProvider tokenProvider = new DefaultProfileTokenProvider();
                // Same token settings as in buildAndValidateAS400; a timeout of 3600 seconds is 60
                // minutes.
                tokenProvider.setTokenType(3);
                tokenProvider.setTimeoutInterval(3600);
                tokenProvider.setUserId("QSECOFR"); //$NON-NLS-1$
                tokenProvider.setPasswordSpecialValue(2);
                as400Qsecofr = new AS400("localhost", tokenProvider); //$NON-NLS-1$
            }
            return as400Qsecofr;
        }

        Iterator iterator = cachedAS400.iterator();
        while (iterator.hasNext()) {
            itemAS400 = (AS400) iterator.next();
            if (itemAS400.getUserId().equals(userId)) {
                return itemAS400;
            }
        }
        itemAS400 = buildAndValidateAS400();

        cachedAS400.add(itemAS400);

        return itemAS400;
    }
	
	public synchronized static String getCurrentThreadUserID() {

        AS400 as400 = null;
        String userId = "";

        try {
            // This AS400 exists only to read the default user ID. It is disconnected in the
            // finally block whether or not the read succeeds.
            as400 = new AS400();
            userId = as400.getUserId();
            currentThreadUserId.set(userId);
        } catch (Exception exc) {
            // Exception on getting userID - so treat it as if nothing is found...
            userId = ""; //$NON-NLS-1$
        } finally {
            //  Be sure to disconnect the AS400 connection...
            disconnectAllServices(as400);        
        }
        return userId;
    }

    /**
     * Frees up the cached AS400 connection for the user the current thread is running under.
     */
    public synchronized static void destroyThreadUserAS400() {

        // Only the ID cached in this thread is used. A thread that never resolved its user ID
        // frees nothing.
        String userId = (String) currentThreadUserId.get();
        if (userId == null) {
            return;
        }

        destroyThreadUserAS400(userId);
    }

    /**
     * Frees up the cached AS400 connection for the specified user id      
     * @param userId The user ID whose cached connection is freed.
     */
    public synchronized static void destroyThreadUserAS400(String userId) {

        AS400 itemAS400;

        Iterator iterator = cachedAS400.iterator();
        while (iterator.hasNext()) {
            itemAS400 = (AS400) iterator.next();
            // At most the first entry matching the user ID is removed. The QSECOFR connection is
            // held separately and stays.
            if (itemAS400.getUserId().equals(userId)) {
                iterator.remove();
                disconnectAllServices(itemAS400);
                break;
            }

        }
    }

    public boolean isIBMi() {
        return true;
    }

    public boolean isIBMp() {
        return false;
    }

    public boolean isLinux() {
        return false;
    }

    public boolean isIBMx() {
        return false;
    }

    public void onStartup() {
    }

	public void onShutdown() {
		// This locks the same class monitor as the static synchronized methods, so shutdown cannot
		// interleave with getAS400 or setAS400.
		synchronized(IBMi.class) {
			AS400 as400;
			// Disconnect and clean up any cached service connections to the IBM i.
			for( Iterator cachedIterator = cachedAS400.iterator(); cachedIterator.hasNext(); ) {
				as400 = (AS400)cachedIterator.next();
				disconnectAllServices( as400 );
			}
			cachedAS400.clear();

            // Disconnect and clean up any thread local service connections to the IBM i.
            for (Iterator tlIterator = tlAS400List.iterator(); tlIterator.hasNext();) {
                as400 = (AS400) tlIterator.next();
                disconnectAllServices(as400);
            }
            tlAS400List.clear();

            // Disconnect and clean up the cached QSECOFR connection to the IBM i.
            disconnectAllServices(as400Qsecofr);
            as400Qsecofr = null;
		}
	}

	public boolean isV5R4() {
		return IBMi.osVersion.startsWith("V5R4"); //$NON-NLS-1$
	}
	
	public boolean isV6R1() {
		return IBMi.osVersion.startsWith("V6R1"); //$NON-NLS-1$		
	}
    
    /*  Should look for the last 2 digits to differentiate between V7R1M0 or V7R1M1 or future versions.
    */
    public boolean isV7R1() {

        return IBMi.osVersion.startsWith("V7R1");   //$NON-NLS-1$
    }

    /*  Should look for the last 2 digits to differentiate between V7R1M0 or V7R1M1 or future versions.
    * Future and higher are considered V7R1OrHigher
    */
    public boolean isV7R1OrHigher() {

        return !isPriorToV7R1();
    }
    /**
     * Returns <code>true</code> if running under a release of the IBM i operating system prior to V7R1 (ie. V6R1 / V5R4).
     * 
     * <p>Returns <code>false</code> if running under V7R1 or subsequent versions of the IBM i operating system.</p>
     * 
     * @return See notes above.
     */
    public boolean isPriorToV7R1() {
        // Only V5 and V6 prefixes count as earlier, so any other value, including an unexpected
        // format, counts as V7R1 or higher.
        return IBMi.osVersion.startsWith("V6") || IBMi.osVersion.startsWith("V5"); //$NON-NLS-1$
    }


	/**
	 * Returns <code>true</code> if running under V6R1 or V5R4 OS of the IBM i operating system.
	 * 
	 * <p>Returns <code>false</code> if running under subsequent versions of the IBM i operating system (ie. V7R1).</p>
	 * 
	 * @return See notes above.
	 */
	public boolean isV6R1OrEarlier() {
		// This is an exact release match, so V5R3M0 gives false here while isPriorToV6R1 gives
		// true.
		return isV5R4() || isV6R1();
	}

	/**
	 * Returns <code>true</code> if running under V6R1 or subsequent OS of the IBM i operating system.
	 * 
	 * <p>Returns <code>false</code> if running under earlier versions of the IBM i operating system (ie. V5R4).</p>
	 * 
	 * @return See notes above.
	 */
	public boolean isV6R1OrHigher() {
		return !isPriorToV6R1();
	}

    /**
     * Returns <code>true</code> if running under a release of the IBM i operating system prior to V6R1 (ie. V5R4).
     * 
     * <p>Returns <code>false</code> if running under V6R1 or subsequent versions of the IBM i operating system.</p>
     * 
     * @return See notes above.
     */
    public boolean isPriorToV6R1() {
        // Any prefix other than V5, including an unexpected format, counts as V6R1 or higher.
        return IBMi.osVersion.startsWith("V5");     //$NON-NLS-1$
    }


    public boolean isValidVRM(String releaseVrm) {
        if(null == releaseVrm) return false;
        releaseVrm = releaseVrm.toUpperCase(Locale.US);
        // Check if VRM is of format {"V#R#M#"}.
        if ((releaseVrm.length() == 6) && (releaseVrm.charAt(0) == 'V' && releaseVrm.charAt(2) == 'R' && releaseVrm.charAt(4) == 'M')) {
            // Character.isDigit also accepts non-ASCII Unicode digits.
            if (Character.isDigit(releaseVrm.charAt(1)) != false && Character.isDigit(releaseVrm.charAt(3)) != false && Character.isDigit(releaseVrm.charAt(5)) != false) {
                return true;
            }
        }
        return false;
    }

    
	public String getProductIdPrefix() {
		if( isPriorToV6R1() )
			return "5722"; //$NON-NLS-1$
		else if( isV6R1() )
			return "5761"; //$NON-NLS-1$		
		else if( isV7R1() )
			return "5770"; //$NON-NLS-1$	
		// Releases past V7R1 throw here even though isV7R1OrHigher is true for them, e.g. V7R2M0.
		throw new GenericAreException( "Unsupported release: " + osVersion );           //$NON-NLS-1$
	}

    public String getProductIdPrefix(String forVersion) {
        
        // Matching is by prefix, so V7R1M0 and V7R1M1 both give "5770". Any other release throws.
        forVersion = forVersion.toUpperCase(Locale.US);
        
        if( forVersion.startsWith("V5R4") ) //$NON-NLS-1$
            return "5722"; //$NON-NLS-1$
        else if( forVersion.startsWith("V6R1") ) //$NON-NLS-1$
            return "5761"; //$NON-NLS-1$      
        else if( forVersion.startsWith("V7R1") ) //$NON-NLS-1$
            return "5770"; //$NON-NLS-1$      
        throw new GenericAreException( "Unsupported release: " + forVersion );           //$NON-NLS-1$
    }
    
	public String getJavaProductId() {
		// On V7R1 and later, JV1 maps to the V6R1 product ID and release level.
		if( isPriorToV6R1() )
			return "5722JV1"; //$NON-NLS-1$
		else // also true for V7R1
		    return "5761JV1"; //$NON-NLS-1$		
	}	
	
	
	public String getJavaReleaseLevel() {
		if( isPriorToV6R1() )
			return "V5R4M0"; //$NON-NLS-1$
		else // also true for V7R1
			return "V6R1M0"; //$NON-NLS-1$
	}
	
	
	public String getOsVersion() {
		 return osVersion;
	}

	
	public UserInfo currentUser() {	
		return new IBMiUser(user);
	}

	
	public boolean isProductInstalled( String productId, String productOption ) {
		return isProductInstalled( productId, productOption, getOsVersion() );
	}

	public boolean isProductInstalled( String productId, String productOption, String osVersion  ) {
		String finalProductId;
		// Only three-character IDs get the release prefix, e.g. "SS1" on V6R1 becomes "5761SS1".
		// JV1 also swaps osVersion for the Java release level. IDs of any other length pass
		// unchanged.
		if( 3 == productId.length() ) {
			if (productId.equalsIgnoreCase("JV1")) { //$NON-NLS-1$
			    finalProductId = getJavaProductId();
				osVersion = getJavaReleaseLevel();				
			}
			else {
				// This call is outside the try, so an unsupported release throws to the caller
				// instead of returning false.
				finalProductId = getProductIdPrefix() + productId;
			}
		}
		else
			finalProductId = productId;
			
		try {
			
	        Product theProduct = new Product(getAS400(), finalProductId, productOption, osVersion, "*CODE"); //$NON-NLS-1$
	        if (theProduct.isInstalled() == false) {
	        	return false;
	        }			
			// A product that reports installed but has a load state other than "90" is treated as
			// not installed.
			if( ! theProduct.getLoadState().equals("90") ) {  //$NON-NLS-1$
				return false;
			}
		}
		catch (Exception e) {
			// Failures are printed to stdout and reported as not installed.
			logException( "productId=" + productId + " : productOption=" + productOption + " : osVersion=" + osVersion, e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return false;
		}		
		return true;
	}
	
	
	
	public boolean isProductInstalled(
		String productId,
		String productOption,
		String osVersion,
		String loadType,
		String langId ) {
			
		try {
			Product oneProduct = new Product(getAS400(), productId, productOption, osVersion, loadType, langId);
			
	        if (oneProduct.isInstalled() == false || !oneProduct.getLoadState().equals("90")) { //$NON-NLS-1$
	        	return false;
	        }
		}
		catch (Exception e) {			
			logException( "Input parameters: productId=" + productId + " : productOption=" + productOption + " : osVersion=" + osVersion + " : loadType=" + loadType + " : langId=" + langId, e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			return false;
		}		
		return true;
	}
	

	
	public boolean isPtfInstalled( String ptfName ) {
		// getAS400 and the PTF constructor are outside the try, so exceptions there reach the
		// caller.
		AS400 as400 = getAS400();
		PTF onePtf = new PTF( as400, ptfName );			
		try {
			String ptfStatus = PtfVerifier.mapStatusToString( onePtf );
			// Only these three statuses count as installed, compared ignoring case. Every other
			// status returns false.
			if ( ptfStatus.equalsIgnoreCase( "Temporarily applied" ) ||        //$NON-NLS-1$
	       	     ptfStatus.equalsIgnoreCase( "Permanently applied" ) || //$NON-NLS-1$
	        	 ptfStatus.equalsIgnoreCase( "Superseded" ) ) //$NON-NLS-1$
	    	{
	        	return true;
			}			
		}
		catch (Exception e) {
			logException( "PTF name=" + ptfName, e); //$NON-NLS-1$
			return false;
		}
		return false;
	}

	
	public boolean isLanguageInstalled(String productId, String language) {
		return this.isLanguageInstalled (productId, "*BASE", language); //$NON-NLS-1$
	}
		
	public boolean isLanguageInstalled(String  productId, String productOption, String language ) {
		try {
			final String finalProductId = buildFullProductId(productId);	
			
			// The release is given as "ANY" here, not the OS version used by isProductInstalled.
			Product theProduct = new Product(getAS400(), finalProductId, productOption, "ANY", language ); //$NON-NLS-1$
			theProduct.refresh();
			return theProduct.isInstalled();
			
		} catch (Throwable t) {
			logException( "product ID=" + productId + " : productOption=" + productOption + " : language=" + language, t); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return false;
		}
	}
	

	
	public boolean isProductPrimaryLanguage(String productId, String language) {
		try {
			final String finalProductId = buildFullProductId(productId);
			
			Product theProduct = new Product(getAS400(), finalProductId );
			theProduct.refresh();
			return theProduct.isInstalled() && language.equalsIgnoreCase( theProduct.getPrimaryLanguageFeatureID() );
			
		} catch (Throwable t) {
			logException( "product ID=" + productId + " : language=" + language, t ); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
	}

	
	public boolean isOsPrimaryLanguage(String language) {
		try {
			
			Product opsys = new Product(getAS400(), "*OPSYS" ); //$NON-NLS-1$
			opsys.refresh();

			return opsys.isInstalled() && language.equalsIgnoreCase( opsys.getPrimaryLanguageFeatureID() );
		} catch (Throwable t) {
			logException("language=" + language, t ); //$NON-NLS-1$
			return false;
		}
	}
	
	
    /**
     * @param productId - 3-character product identifier
     * @return 7-character product identifier
     */
    String buildFullProductId(String productId) {
       // Every ID that is not seven characters gets prefixed, not only three-character ones as in
       // isProductInstalled, e.g. "SS1" on V7R1 becomes "5770SS1".
       if (productId.length() != 7) {
           if (productId.equalsIgnoreCase("JV1")) {     //$NON-NLS-1$
               return getJavaProductId();
           }
           return getProductIdPrefix() + productId;  
       }
       return productId;
    }								
							
	private void logException( String msg, Throwable ex ) {	
		PrintWriter outWriter = AreCore.get().environment().streams().stdout();
		outWriter.println( msg );
		ex.printStackTrace(outWriter);
	}

	private UserInfo buildUserInfo() {
		try {
			return new IBMiUser();
		} catch (Exception e) {
			e.printStackTrace(AreCore.get().environment().streams().stdout());
			// The platform is still constructed, with user left null.
			return null;
		}
	}
    
    
    public boolean runtimeUserAuthorityChecks() {

        RuntimeEnvironment areEnv = AreCore.get().environment();
        // The cast holds when the current platform is this class, because currentUser returns an
        // IBMiUser.
        IBMiUser currentUser = (IBMiUser) Platform.current().currentUser();
        StringList specialAuth;
        String msg;

        specialAuth = StringList.parse(currentUser.getAttribute("specialAuthority")); //$NON-NLS-1$
        areEnv.attributes().put("userProfile.specialAuth", specialAuth.toString()); //$NON-NLS-1$

        if (specialAuth.containsIgnoreCase("*ALLOBJ")) { //$NON-NLS-1$
            msg = "User " + currentUser.getName() + " has *ALLOBJ authority"; //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            msg = "User " + currentUser.getName() + " does NOT have *ALLOBJ authority";   //$NON-NLS-1$ //$NON-NLS-2$
        }

        areEnv.streams().stdout().println(msg);
        areEnv.firstTextReport().reportPlain(msg);
        areEnv.firstSummaryReport().reportPlain(msg);

        // Always true. A missing *ALLOBJ authority is only reported, never treated as a failure.
        return true;
    }
    

    /**
     * Builds up an AS400 connection and validates it against the local system.
     * <p>
     * If the standard sign-on fails with a security exception, a connection based on a profile token
     * (DefaultProfileTokenProvider) is tried instead.
     * 
     * @return Authenticated AS400 object.
     */
    protected static AS400 buildAndValidateAS400() {
        AS400 as400 = null;
        AS400 tempAs400 = null;
        boolean usePT = false;
        try {
            try {
                as400 = new AS400();
                try {
                    // Sign-on is validated only when a non-empty user ID is known. Otherwise usePT
                    // stays false and the unvalidated default AS400 is returned as is.
                    if (as400.getUserId() != null && as400.getUserId().length() > 0) {
                        as400.validateSignon();
                    }
                } catch (AS400SecurityException e) {
                    // use a profile token
                    logger.log(Level.FINE, e.getMessage(), e);
                    usePT = true;
                } catch (IOException ioe) {
                    logger.log(Level.FINE, ioe.getMessage(), ioe);
                    usePT = false;  // We should fail at this point, but go ahead and allow an authentication check later to see if we can connect.
                }
                // Only an AS400SecurityException switches to the profile token path. An
                // IOException or skipped validation returns the standard object.
                if (!usePT) {
                    logger.fine("Using standard validation method for AS400"); //$NON-NLS-1$
                    return as400;
                }
                // Need to try to obtain the AS400 connection based on a profile token.
                disconnectAllServices(as400);  // Before creating another connection for the host, disconnect the one we know will fail.
                // This second default AS400 is used only to read the user ID for the token
                // provider. It is never returned and is disconnected in the finally block.
                tempAs400 = new AS400(); 
                DefaultProfileTokenProvider tokenProvider = new DefaultProfileTokenProvider();
                tokenProvider.setTokenType(3);
                tokenProvider.setTimeoutInterval(3600);  // 60 minutes
                tokenProvider.setUserId(tempAs400.getUserId());
                tokenProvider.setPasswordSpecialValue(2);
                try {
                    as400 = new AS400("localhost", tokenProvider); //$NON-NLS-1$
                    as400.validateSignon();
                    logger.fine("Using profile token validation method for AS400"); //$NON-NLS-1$
                } catch (Exception e) {
                    // Defaulting to using standard AS400 connection.  This will need to support elevation of authority should it be required.
                    logger.log(Level.FINE, e.getMessage(), e);
                    disconnectAllServices(as400);
                    logger.fine("Defaulting back to using standard validation method for AS400"); //$NON-NLS-1$
                    // A fresh default AS400 is built here, not the one disconnected before the
                    // token attempt.
                    as400 = new AS400();
                }
            } catch (Exception e) {
                // Any other failure is printed and answered with a fresh default AS400 instead of
                // being passed to the caller.
                e.printStackTrace(System.err);
                disconnectAllServices(as400);
                as400 = new AS400();
            }
        } finally {
            // This finally block runs on every path, including the early return of the standard
            // connection. tempAs400 is still null there, and disconnectAllServices ignores null,
            // so only the helper made for the token path is ever disconnected here.
            disconnectAllServices(tempAs400);  // We should always clean this up.
        }
        return as400;
    }
}
