/*
 * Checks only that a named user profile exists on the IBM i system, without comparing any of its
 * fields. A missing name attribute is reported. A missing user yields an OK step detail when the
 * node's error level is "none" and a reported problem otherwise. Any exception is logged at
 * SEVERE, reported, and makes run return false.
 */
package com.ibm.ibmi.are.xml.rules.userprofile;

import com.ibm.are.platform.impl.IBMi;
import com.ibm.are.plugin.Plugin;
import com.ibm.are.xml.rules.Rule;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.as400.access.User;

import java.util.logging.Level;

public class SilentUserExistenceRule extends Rule {
	public static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5722-SS1, 5761-SS1 Copyright Examplesoft Corp. 2010, 2010. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.";
	private String userName;

	public SilentUserExistenceRule(XmlNodeInfo nodeInfo, String userName) {
		super(nodeInfo);
		this.userName = userName;
	}

	public boolean run(Plugin plugin) {
		try {
			if (null == userName) {
				report(plugin, "User name attribute could not be found");
			} else {
				if (false == new User(IBMi.getAS400(), userName).exists()) {
					// An error level of "none" (any case) means absence is acceptable, so nothing
					// is reported as a problem.
					if (nodeInfo.getErrorLevel().equalsIgnoreCase("none")) {
						plugin.getReporter().reportStepDetail("OK: User does not exist so no checks will be performed");
					} else {
						report(plugin, "User does not exist: " + userName);
					}


				}
			}
			// Reached even after reporting a missing name or user, so false comes only from an
			// exception.
			return true;
		} catch (Exception e) {
			plugin.getLogger().log(Level.SEVERE, e.getMessage(), e);
			report(plugin, "Unable to determine if user exists: " + userName);
			return false;
		}

	}
}
