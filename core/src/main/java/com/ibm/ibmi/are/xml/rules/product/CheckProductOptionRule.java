package com.ibm.ibmi.are.xml.rules.product;

import com.ibm.are.platform.impl.IBMi;
import com.ibm.are.plugin.Plugin;
import com.ibm.are.report.ProblemContext;
import com.ibm.are.xml.rules.NullNodeInfo;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.CommandCall;

import java.util.Map;

/**
 * Checks if a product option is validly signed, using the CHKPRDOPT command.
 */
public class CheckProductOptionRule extends ProductRule {
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5722-SS1, 5761-SS1 " + //$NON-NLS-1$
			"Copyright Example Corp. 2008, 2009. All rights reserved. " + //$NON-NLS-1$
			"US Government Users Restricted Rights - Use, duplication or disclosure " + //$NON-NLS-1$
			"restricted by GSA ADP Schedule Contract with Example Corp."; //$NON-NLS-1$

	/**
	 * Constructor taking the rule configuration as a map
	 * 
	 * @param ruleInfo Map containing the configuration information for this rule
	 */
	public CheckProductOptionRule(Map ruleInfo) {
		// "release" wins over "osVersion". If both are absent, null is passed on and ProductInfo
		// falls back to the current OS version. "name" and "option" must be present.
		this(new NullNodeInfo(ruleInfo), (String) getRequiredItem(ruleInfo, MAP_ITEM_PRODUCT_NAME), (String) getRequiredItem(ruleInfo,
				MAP_ITEM_OPTION), (null == (String) ruleInfo.get("release")) ? (String) ruleInfo
				.get(ProductRule.MAP_ITEM_OS_VERSION) : (String) ruleInfo.get("release"));
	}
	
	/**
	 * Constructor
	 * 
	 * @param productName Product ID (or short product ID)
	 * @param productOption Product option
	 * @param osVersion OS version, or null (for default)
	 * 
	 */
	public CheckProductOptionRule(XmlNodeInfo nodeInfo, String productName, String productOption, String osVersion) {
		// The super will create the ProductInfo
		super(nodeInfo, productName, productOption, osVersion);
	}

	/*
	 * Runs CHKPRDOPT for the product option and reports its messages
	 */
	public boolean run(Plugin plugin) {

		plugin.getReporter().reportStep("Checking product " + formattedName()); //$NON-NLS-1$
		
		CommandCall command = new CommandCall(IBMi.getAS400());
		command.setMessageOption(2);
		
		final String cmdString = "QSYS/CHKPRDOPT PRDID(" //$NON-NLS-1$
				+ productInfo.getProductName()
				+ ") RLS(*ALL)" // Note that we always check ALL releases //$NON-NLS-1$
				+ " OPTION(" + productInfo.getProductOption() +
				") CHKSIG(*SIGNED) DETAIL(*BASIC)"; //$NON-NLS-1$
		
		try {
			// While this stays null, command messages go out as plain step details. Once a failure
			// is reported, they are attached to that problem instead.
			ProblemContext probCtx = null;
			// A false result does not throw. The message list is still read below in both cases.
			boolean result = command.run(cmdString);
			AS400Message[] messageList = command.getMessageList();

			if (!result) {
				// A product that is not installed is reported only as info, not as a problem, but
				// the rule still fails.
				if (findProductNotInstalledMessage(messageList)) {
					// Product is not installed
					plugin.getReporter().reportInfo("Product " + formattedName() + " is not installed") //$NON-NLS-1$ //$NON-NLS-2$
							.details("CHKPRDOPT cannot be run for this product because it is not installed"); //$NON-NLS-1$
					return false;
				}
				
				// Actual failure occurred
				probCtx = report(plugin, "CHKPRDOPT failed for product " + formattedName()); //$NON-NLS-1$
				plugin.getLogger().info("CHKPRDOPT failed for product " + formattedName() + " - Command was: " + cmdString); //$NON-NLS-1$ //$NON-NLS-2$
			}

			// Messages are listed on success too, so a passing check still shows what CHKPRDOPT
			// said.
			if (messageList != null) {
				for (int i = 0; i < messageList.length; i++) {
					if (null == probCtx) {
						plugin.getReporter().reportStepDetail(messageList[i].getID() + " : " //$NON-NLS-1$
								+ messageList[i].getText());
					} else {
						probCtx.details(messageList[i].getID() + " : " //$NON-NLS-1$
								+ messageList[i].getText());
					}
				}
			}

			// The rule passes only when CHKPRDOPT itself succeeded.
			return result;

		} catch (Exception e) {
			// Any exception from the command call fails the rule, and no messages are listed.
			plugin.getReporter().reportError("CHKPRDOPT failed for product " + formattedName()); //$NON-NLS-1$
			plugin.getLogger().info("CHKPRDOPT failed for product " + formattedName() + " - Command was: " + cmdString); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
	}

	/**
	 * Returns whether the message list contains the "product not installed" message (CPF0C4A).
	 *  
	 * @param messageList
	 */
	protected boolean findProductNotInstalledMessage(AS400Message[] messageList) {

		if (messageList != null) {
			for (int idx = 0; idx < messageList.length; ++idx) {
				// The first matching ID is enough. The comparison ignores case.
				if (messageList[idx].getID().equalsIgnoreCase("CPF0C4A")) {
					return true;
				}
			}
		}
		return false;
	}
	
}
