package com.ibm.ibmi.are.plugin;

import com.ibm.are.common.ListPosition;
import com.ibm.are.common.Utils;
import com.ibm.are.common.Version;
import com.ibm.are.common.XmlUtils;
import com.ibm.are.plugin.XmlDrivenPlugin;
import com.ibm.are.xml.XmlParsingEngine;
import com.ibm.are.xml.check.Factory;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.are.xml.rules.XmlRuleParsingEngine;
import com.ibm.are.xml.rules.text.StepRule;
import com.ibm.are.xml.xnp.XmlNodeProcessor;
import com.ibm.ibmi.are.platform.HostServerRequirement;
import com.ibm.ibmi.are.xml.rules.userprofile.AccountingCodeRule;
import com.ibm.ibmi.are.xml.rules.userprofile.CcsidRule;
import com.ibm.ibmi.are.xml.rules.userprofile.CharacterIdRule;
import com.ibm.ibmi.are.xml.rules.userprofile.CountryIdRule;
import com.ibm.ibmi.are.xml.rules.userprofile.GroupAuthorityRule;
import com.ibm.ibmi.are.xml.rules.userprofile.GroupAuthorityTypeRule;
import com.ibm.ibmi.are.xml.rules.userprofile.GroupIdRule;
import com.ibm.ibmi.are.xml.rules.userprofile.GroupProfileRule;
import com.ibm.ibmi.are.xml.rules.userprofile.JobDescriptionRule;
import com.ibm.ibmi.are.xml.rules.userprofile.LanguageIdRule;
import com.ibm.ibmi.are.xml.rules.userprofile.LimitCapabilitiesRule;
import com.ibm.ibmi.are.xml.rules.userprofile.LocaleRule;
import com.ibm.ibmi.are.xml.rules.userprofile.MessageQueueRule;
import com.ibm.ibmi.are.xml.rules.userprofile.OutputQueueRule;
import com.ibm.ibmi.are.xml.rules.userprofile.OwnerRule;
import com.ibm.ibmi.are.xml.rules.userprofile.PasswordExpirationIntervalRule;
import com.ibm.ibmi.are.xml.rules.userprofile.PasswordExpiredRule;
import com.ibm.ibmi.are.xml.rules.userprofile.PasswordRule;
import com.ibm.ibmi.are.xml.rules.userprofile.SilentUserExistenceRule;
import com.ibm.ibmi.are.xml.rules.userprofile.SpecialAuthorityRule;
import com.ibm.ibmi.are.xml.rules.userprofile.SpecialEnvironmentRule;
import com.ibm.ibmi.are.xml.rules.userprofile.StatusRule;
import com.ibm.ibmi.are.xml.rules.userprofile.SupplementalGroupRule;
import com.ibm.ibmi.are.xml.rules.userprofile.UserClassRule;
import com.ibm.ibmi.are.xml.rules.userprofile.UserIdRule;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Turns a "userProfiles" XML document into user profile rules. It handles <user>, <check> and
 * <advancedConfig> nodes and returns 1 for any other node so that other processors can take it.
 */
public class UserProfileVerifier extends XmlDrivenPlugin implements
		XmlNodeProcessor {

	/**
	 * The copyright notice for this class
	 */
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 Copyright IBM Corp. 2008, 2009. All rights reserved. US "
			+ "Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule "
			+ "Contract with IBM Corp.";

	/**
	 * The key that is used to track whether or not we report user profiles not
	 * found on the system
	 */
	public static final String REPORT_MISSING_USER_KEY = "_ARE_UserProfileVerifier_ReportMissingUser";

	public UserProfileVerifier() {
	}

	/**
	 * Plugin initialization.
	 * 
	 * @param initArgs
	 *            the same list of arguments as that passed to the plugin on the
	 *            command line
	 */
	public void init(List initArgs) {
		super.init(initArgs);
		// Register as a node processor at the head of the list
		getParsingEngine().addNodeProcessor(this, ListPosition.HEAD);

		// Add the host server requirement for this plugin
		addRequirement(new HostServerRequirement("COMMAND", getCommonName()
				+ " plugin"));
	}

	public String getCommonName() {
		return "User Profile Verifier";
	}

	public String getDescription() {
		return "Checks user profile attributes using rules that are generated from information in an XML file.";
	}

	/**
	 * Returns the brief description of the check that this plugin performs - a
	 * small number of words that identifies the type of objects and the
	 * attribute that is being checked.
	 * 
	 * @return Check description
	 */
	public String getCheckDescription() {
		return "user profile";
	}

	/**
	 * A null document adds no rules.
	 */
	public void createRulesFromXmlDocument(Document xmlDoc) {
		// If there is no XML document, just return
		if (null == xmlDoc)
			return;

		// Create the Rules
		createRulesFromXmlDocument(xmlDoc, "userProfiles");
	}

	/**
	 * Registers the requirements for the XML document parsing
	 * 
	 * @param parsingEngine
	 *            The parsing engine that will register the requirements with
	 */
	public void registerRequirements(XmlParsingEngine parsingEngine) {
		// NOTE: There are no external requirements - the requirements resolved
		// by the engine are enough
	}

	/**
	 * Preprocessing steps prior to processing the actual node
	 * 
	 * @param parsingEngine
	 *            The parsing engine that is going to do the processing
	 * @param theNode
	 *            The XML node that the processor has chosen to process
	 * @return Whether or not the parsing engine should continue processing the
	 *         node or not
	 */
	public int preProcess(XmlParsingEngine parsingEngine, Node theNode) {
		// This runs before process for the same node. The step rule is added here, so it precedes
		// the existence and field rules created for that user.
		if (theNode.getNodeName().equalsIgnoreCase("user")) {
			String name = findUserProfile(parsingEngine, theNode);
			// A <user> that yields no name gets no step rule and is passed on with 1.
			if (name != null) {
				addRule(new StepRule("Checking User Profile " + name)
						.setAttribute("target", name));
				return STOP_PROCESSING;
			} else {
				return CONTINUE_PROCESSING;
			}
		} else {
			return CONTINUE_PROCESSING;
		}
	}

	/**
	 * Processes a node in the document - this is the main method for
	 * transforming the nodes in the XML document into rules that are added to
	 * the process.
	 * 
	 * @param parsingEngine
	 *            The parsing engine that is doing the parsing work
	 * @param theNode
	 *            The node to process
	 * @return Whether or not the parsing engine should continue processing the
	 *         node or not
	 */
	public int process(XmlParsingEngine parsingEngine, Node theNode) {
		if (theNode.getNodeName().equalsIgnoreCase("user")) {
			// Get the list of nodes inside the user
			NodeList childNodes = theNode.getChildNodes();
			log.finer("Processing " + childNodes.getLength()
					+ " child nodes of <user> tag");

			// Get the user data out of the parsing engine that indicates how to
			// handle the lookup of user profiles that are not found on the
			// system
			Boolean missingAction = (Boolean) parsingEngine.globalContext()
					.getUserData(REPORT_MISSING_USER_KEY);
			// Unboxing relies on the default put in by initializeParsingEngine; without that entry
			// missingAction would be null and this line would throw. The value is read when each
			// <user> node is processed, so a <userNotFound> option only affects users processed
			// after its <advancedConfig> node.
			boolean reportUserNotFound = missingAction.booleanValue();
			if (reportUserNotFound) {
				// Add the reporting rule
				XmlNodeInfo nodeInfo = new XmlNodeInfo(theNode, "error");
				// Both branches add the same existence rule for this profile and differ only in
				// the severity given to XmlNodeInfo: "error" when reporting, "none" when ignoring.
				addRule(new SilentUserExistenceRule(nodeInfo,
						findUserProfile(parsingEngine, theNode)));
			} else {
				// Add the ignoring rule
				XmlNodeInfo nodeInfo = new XmlNodeInfo(theNode, "none");
				addRule(new SilentUserExistenceRule(nodeInfo,
						findUserProfile(parsingEngine, theNode)));
			}

			// Process the child nodes
			processXmlDocumentNodes(theNode.getChildNodes());
			// The children are processed here with this <user> as their ancestor, so each nested
			// <check> can resolve its profile name through findUserProfile.
			return STOP_PROCESSING;
		} else if (theNode.getNodeName().equalsIgnoreCase("check")) {
			// The lookup starts at the parent and walks up through all ancestors, so a <check>
			// nested deeper than directly under <user> still finds its profile.
			String userProfile = findUserProfile(parsingEngine, theNode
					.getParentNode());
			if (userProfile != null) {
				return processCheckNode(userProfile, theNode);
			} else {
				// Could not find the enclosing <user> node
				log
						.finer("Unable to find user profile associated with <check> node - incorrrect rule");
				// With no enclosing named <user>, no rule is added and the node is passed on with
				// 1.
				return CONTINUE_PROCESSING;
			}
		} else if (theNode.getNodeName().equalsIgnoreCase("advancedConfig")) {
			log.fine("    Processing <advancedConfig> node");
			// Process the global options
			NodeList childNodes = theNode.getChildNodes();

			// Check for options that may be present in the global configuration
			// node
			Node childNode = XmlUtils.findNodeInList(childNodes,
					"userNotFound"); // Check for this option
			parsingEngine.getTranslator().decodeNode(parsingEngine, childNode);
			// With no <userNotFound> child, the global key keeps its current value, which is true
			// unless an earlier <advancedConfig> changed it.
			if (childNode != null) {
				String actionAttr = XmlUtils.getRequiredAttribute(childNode,
						"action");
				log
						.finer("    Processing <userNotFound> child node : actionAttr="
								+ actionAttr);

				boolean reportUserNotFound;
				// A missing action attribute means report. Only "ignore", in any case, turns
				// reporting off: action="IGNORE" gives false, while action="warn" gives true.
				reportUserNotFound = (null == actionAttr) ? true : !actionAttr
						.equalsIgnoreCase("ignore");
				parsingEngine.globalContext().addUserData(
						REPORT_MISSING_USER_KEY,
						new Boolean(reportUserNotFound));
			}

			// <advancedConfig> returns -1 whether or not a <userNotFound> child was present.
			return STOP_PROCESSING;
		} else {
			// Not a node handled by this processor
			return CONTINUE_PROCESSING;
		}
	}

	/**
	 * Post processes a node in the document. This method simply returns 1 -
	 * further processing is allowed.
	 * 
	 * @param parsingEngine
	 *            The parsing engine that is doing the parsing work
	 * @param theNode
	 *            The node to process
	 * @return The flags used by the parsing engine
	 */
	public int postProcess(XmlParsingEngine parsingEngine, Node theNode) {
		// Post-processing adds no rules for any node.
		return CONTINUE_PROCESSING;
	}

	/**
	 * Initializes the plugin version.
	 */
	protected Version initPluginVersion() {
		return new Version(1, 0, 0);
	}

	/**
	 * Process a <check></check> node
	 * 
	 * @param name
	 *            - Name of the user profile
	 * @param aNode
	 *            - The node to process
	 * @return Indicates to further process this node or not
	 */
	protected int processCheckNode(String name, Node aNode) {
		// This returns 1 for any node that is not a <check>, so callers may pass other nodes.
		if (aNode.getNodeName().equalsIgnoreCase("check")) {
			NamedNodeMap nodeMap = aNode.getAttributes();
			// Find all the attributes
			String fieldName = XmlUtils
					.getRequiredAttribute(aNode, "field");
			String fieldValue = XmlUtils.getRequiredAttribute(aNode,
					"value");
			// The optional attributes default to matchCase=false and type="equals".
			boolean matchCase = Utils.parseBoolean(XmlUtils.getItemFromMap(
					nodeMap, "matchCase", "false"));
			String checkType = XmlUtils.getItemFromNode(aNode, "type", "equals");

			XmlNodeInfo nodeInfo = new XmlNodeInfo(aNode);

			// Field names are matched without regard to case. Each known field adds exactly one
			// rule for the profile and returns -1.
			if (fieldName.equalsIgnoreCase("locale")) {
				addRule(new LocaleRule(nodeInfo, name, Factory.stringCheck(checkType, fieldValue, matchCase)));
				return STOP_PROCESSING;
			} else if (fieldName.equalsIgnoreCase("specialAuthorities")) {
				addRule(new SpecialAuthorityRule(nodeInfo, name,
						Factory.stringCheck(checkType, fieldValue, matchCase)));
				return STOP_PROCESSING;
			} else if (fieldName.equalsIgnoreCase("languageId")) {
				addRule(new LanguageIdRule(nodeInfo, name, Factory.stringCheck(checkType, fieldValue, matchCase)));
				return STOP_PROCESSING;
			} else if (fieldName.equalsIgnoreCase("countryId")) {
				addRule(new CountryIdRule(nodeInfo, name, Factory.stringCheck(checkType, fieldValue, matchCase)));
				return STOP_PROCESSING;
			} else if (fieldName.equalsIgnoreCase("ccsid")) {
				// ccsid, passwordExpirationInterval and accountingCode accept a checkClass
				// attribute that defaults to "string". The other text fields always use a string
				// check.
				String checkClass = XmlUtils.getItemFromNode(aNode, "checkClass", "string");
				addRule(new CcsidRule(nodeInfo, name, Factory.newCheck(checkClass, checkType, fieldValue, new Boolean(matchCase))));
				return STOP_PROCESSING;
			} else if (fieldName.equalsIgnoreCase("characterId")) {
				addRule(new CharacterIdRule(nodeInfo, name, Factory.stringCheck(checkType, fieldValue, matchCase)));
				return STOP_PROCESSING;
			} else if (fieldName.equalsIgnoreCase("status")) {
				addRule(new StatusRule(nodeInfo, name, Factory.stringCheck(checkType, fieldValue, matchCase)));
				return STOP_PROCESSING;
			} else if (fieldName.equalsIgnoreCase("password")) {
				addRule(new PasswordRule(nodeInfo, name, Factory.stringCheck(checkType, fieldValue, matchCase)));
				return STOP_PROCESSING;
			} else if (fieldName.equalsIgnoreCase("passwordExpired")) {
				addRule(new PasswordExpiredRule(nodeInfo, name, Factory.stringCheck(checkType, fieldValue, matchCase)));
				return STOP_PROCESSING;
			} else if (fieldName.equalsIgnoreCase("userClass")) {
				addRule(new UserClassRule(nodeInfo, name, Factory.stringCheck(checkType, fieldValue, matchCase)));
				return STOP_PROCESSING;
			} else if (fieldName.equalsIgnoreCase("groupProfile")) {
				addRule(new GroupProfileRule(nodeInfo, name, Factory.stringCheck(checkType, fieldValue, matchCase)));
				return STOP_PROCESSING;
			} else if (fieldName.equalsIgnoreCase("groupAuthority")) {
				addRule(new GroupAuthorityRule(nodeInfo, name, Factory.stringCheck(checkType, fieldValue, matchCase)));
				return STOP_PROCESSING;
			} else if (fieldName.equalsIgnoreCase("groupAuthorityType")) {
				addRule(new GroupAuthorityTypeRule(nodeInfo, name, Factory.stringCheck(checkType, fieldValue, matchCase)));
				return STOP_PROCESSING;
			} else if (fieldName.equalsIgnoreCase("owner")) {
				addRule(new OwnerRule(nodeInfo, name, Factory.stringCheck(checkType, fieldValue, matchCase)));
				return STOP_PROCESSING;
			} else if (fieldName.equalsIgnoreCase("supplementalGroup")) {
				addRule(new SupplementalGroupRule(nodeInfo, name, Factory.stringCheck(checkType, fieldValue, matchCase)));
				return STOP_PROCESSING;
			} else if (fieldName.equalsIgnoreCase("limitCapabilities")) {
				addRule(new LimitCapabilitiesRule(nodeInfo, name, Factory.stringCheck(checkType, fieldValue, matchCase)));
				return STOP_PROCESSING;
			} else if (fieldName.equalsIgnoreCase("jobDescription")) {
				addRule(new JobDescriptionRule(nodeInfo, name, Factory.stringCheck(checkType, fieldValue, matchCase)));
				return STOP_PROCESSING;
			} else if (fieldName.equalsIgnoreCase("messageQueue")) {
				addRule(new MessageQueueRule(nodeInfo, name, Factory.stringCheck(checkType, fieldValue, matchCase)));
				return STOP_PROCESSING;
			} else if (fieldName.equalsIgnoreCase("outputQueue")) {
				addRule(new OutputQueueRule(nodeInfo, name, Factory.stringCheck(checkType, fieldValue, matchCase)));
				return STOP_PROCESSING;
			} else if (fieldName.equalsIgnoreCase("specialEnvironment")) {
				addRule(new SpecialEnvironmentRule(nodeInfo, name, Factory.stringCheck(checkType, fieldValue, matchCase)));
				return STOP_PROCESSING;
			} else if (fieldName.equalsIgnoreCase("passwordExpirationInterval")) {
				String checkClass = XmlUtils.getItemFromNode(aNode, "checkClass", "string");
				addRule(new PasswordExpirationIntervalRule(nodeInfo, name, Factory.newCheck(checkClass, checkType, fieldValue, new Boolean(matchCase))));
				return STOP_PROCESSING;
			} else if (fieldName.equalsIgnoreCase("accountingCode")) {
				String checkClass = XmlUtils.getItemFromNode(aNode, "checkClass", "string");
				addRule(new AccountingCodeRule(nodeInfo, name, Factory.newCheck(checkClass, checkType, fieldValue, new Boolean(matchCase))));
				return STOP_PROCESSING;
			} else if (fieldName.equalsIgnoreCase("uid")) {
				// uid and gid default to a "numeric" check class instead of "string".
				String checkClass = XmlUtils.getItemFromNode(aNode, "checkClass", "numeric");
				addRule(new UserIdRule(nodeInfo, name, Factory.newCheck(checkClass, checkType, fieldValue, new Boolean(matchCase))));
				return STOP_PROCESSING;
			} else if (fieldName.equalsIgnoreCase("gid")) {
				String checkClass = XmlUtils.getItemFromNode(aNode, "checkClass", "numeric");
				addRule(new GroupIdRule(nodeInfo, name, Factory.newCheck(checkClass, checkType, fieldValue, new Boolean(matchCase))));
				return STOP_PROCESSING;
			} else {
				// An unrecognised field adds no rule and returns 1.
				return CONTINUE_PROCESSING;
			}
		} else
			return CONTINUE_PROCESSING;
	}

	/**
	 * Finds the name of the user profile that is referenced at the designated
	 * node in the document
	 * 
	 * @param parsingEngine
	 *            - The engine that is doing the parsing
	 * @param theNode
	 *            - The node
	 * @return The name of the user profile
	 */
	protected String findUserProfile(XmlParsingEngine parsingEngine, Node theNode) {
		// See if the node is null - if so, we have reached the top of the
		// document and no userProfile was found
		if (null == theNode) {
			// Reaching past the document root means there is no enclosing <user>, so the caller
			// gets null.
			return null;
		}

		// Else see if the node is a < user > node
		if (theNode.getNodeName().equalsIgnoreCase("user"))
			return XmlUtils.getItemFromNode(theNode, "name");

		// Didn't find anything here, try our parent node
		return findUserProfile(parsingEngine, theNode.getParentNode());
	}

	/**
	 * Sets up the global context for the parsing engine with the user data
	 * required for this plugin.
	 */
	protected XmlRuleParsingEngine initializeParsingEngine() {
		XmlRuleParsingEngine parsingEngine = super.initializeParsingEngine();

		// Add a default in the user data for the parsing engine
		parsingEngine.globalContext().addUserData(REPORT_MISSING_USER_KEY,
				new Boolean(true));

		return parsingEngine;
	}
}
