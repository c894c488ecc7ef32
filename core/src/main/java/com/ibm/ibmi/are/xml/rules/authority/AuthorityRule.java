package com.ibm.ibmi.are.xml.rules.authority;

import com.ibm.are.common.Utils;
import com.ibm.are.platform.Platform;
import com.ibm.are.platform.impl.IBMi;
import com.ibm.are.plugin.Plugin;
import com.ibm.are.xml.rules.Rule;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.as400.access.IFSFile;
import com.ibm.ibmi.are.plugin.AuthorityVerifier;
import com.ibm.ibmi.are.plugin.support.AuthoritySet;
import com.ibm.ibmi.are.plugin.support.ObjectAuthority;

import java.io.File;
import java.util.logging.Level;

/**
 * Abstract rule for plugin authority verification.
 */
public abstract class AuthorityRule extends Rule {
	public static final String COPYRIGHT="Licensed Materials - Property of IBM, " + //$NON-NLS-1$
	"5722-SS1, 5761-SS1 Copyright IBM Corp. 2008, 2009. All rights reserved. US " + //$NON-NLS-1$
	"Government Users Restricted Rights - Use, duplication or " + //$NON-NLS-1$
	"disclosure restricted by GSA ADP Schedule Contract with " + //$NON-NLS-1$
	"IBM Corp."; //$NON-NLS-1$
	
	public static final String MAP_ITEM_NAME = "name"; //$NON-NLS-1$
	public static final String MAP_ITEM_FOLLOW_SYMLINK = "followSymlink"; //$NON-NLS-1$
	
	protected File theFile;
	
	protected boolean followSymlink;
	
	/**
	 * Prepares the common information required by all instances of this 
	 * authority rule.
	 * 
	 * @param nodeInfo The object encapsulating the XML information for the node being evaluated.
	 * @param theFile The file for which information will be obtained.
	 * @param followSymlink Should symbolic links be followed.
	 */
	protected AuthorityRule(XmlNodeInfo nodeInfo, String theFile, boolean followSymlink) {
		super(nodeInfo);
		this.theFile = new File(theFile);
		this.followSymlink = followSymlink;
		// This defaults to false. It only changes how a missing file is handled in
		// getObjectAuthority.
		calledFromMapApi = false;
	}
	
	//set when the rule is invoked through the map API
	protected boolean calledFromMapApi;
	
	
	/**
	 * Builds the object authority for the rule's file, using the plugin's authority set
	 * if the plugin is an AuthorityVerifier.
	 * 
	 * @param plugin The plug-in attempting to get the object authority.
	 * 
	 * @return The fully structured object authority, or null if the file does not exist or an error has occurred.
	 */
	protected ObjectAuthority getObjectAuthority(Plugin plugin) {
		try {
			boolean symlinkExists=false;
			
			// When links are not followed, a symbolic link counts as present even if its target is
			// missing, because File.exists resolves links.
			if (false==followSymlink) {
				boolean result = 
					Platform.current().fileSystem().isSymbolicLink(theFile);
				if (result) {
					symlinkExists=true;
				}
			}

			// A missing file is reported as a finding only through the map API. Otherwise it is
			// logged at FINER and the rule is skipped. Both paths return null.
			if( (false==symlinkExists) && (!theFile.exists()) ){
				if (calledFromMapApi) {
					report(plugin, "File does not exist: "+theFile); //$NON-NLS-1$
				} else {
					plugin.getLogger().finer("Skipped rule "+Utils.classNameOnly(this.getClass())+  //$NON-NLS-1$
						" because file ("+theFile+") does not exist"); //$NON-NLS-1$  //$NON-NLS-2$
				}
				return null;
			}
	
			AuthoritySet authSet;
			// Plugins that are not AuthorityVerifiers get a new default AuthoritySet.
			if (plugin instanceof AuthorityVerifier) {
				authSet=((AuthorityVerifier)plugin).getAuthoritySet();
			}
			else {
				authSet = new AuthoritySet();
			}
			
			// The IFS path is taken from the absolute path, so a relative rule path resolves
			// against the current directory.
			IFSFile oneFile = new IFSFile( IBMi.getAS400(), theFile.getAbsolutePath()); 
			
			return new ObjectAuthority(authSet, oneFile, followSymlink);
		
		} 
		
		catch (Exception e) {
			plugin.getReporter().reportError(
					"Unable to retrieve authority info for: "+theFile.getAbsolutePath()). //$NON-NLS-1$
					details("Exception was: "+e.getMessage()); //$NON-NLS-1$
			plugin.getLogger().log(Level.SEVERE, e.getMessage(), e);
			return null;
		}
	}
}
