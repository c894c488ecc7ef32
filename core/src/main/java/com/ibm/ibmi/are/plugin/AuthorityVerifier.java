package com.ibm.ibmi.are.plugin;

import com.ibm.are.common.ListPosition;
import com.ibm.are.common.Version;
import com.ibm.are.common.XmlUtils;
import com.ibm.are.plugin.XmlDrivenPlugin;
import com.ibm.are.xml.XmlParsingEngine;
import com.ibm.are.xml.rules.RuleBasedGlobalContext;
import com.ibm.are.xml.rules.SilentFileExistenceRule;
import com.ibm.are.xml.rules.XmlNodeInfo;
import com.ibm.are.xml.rules.XmlRuleParsingEngine;
import com.ibm.are.xml.rules.text.StepDetailRule;
import com.ibm.are.xml.xnp.XmlNodeProcessor;
import com.ibm.ibmi.are.platform.HostServerRequirement;
import com.ibm.ibmi.are.plugin.support.AuthoritySet;
import com.ibm.ibmi.are.plugin.support.ObjectAuthority;
import com.ibm.ibmi.are.plugin.support.UserAuthority;
import com.ibm.ibmi.are.xml.rules.authority.DataAuthorityRule;
import com.ibm.ibmi.are.xml.rules.authority.ObjectAuthorityRule;
import com.ibm.ibmi.are.xml.rules.authority.ObjectAuthorizationListRule;
import com.ibm.ibmi.are.xml.rules.authority.ObjectOwnerRule;
import com.ibm.ibmi.are.xml.rules.authority.PrimaryGroupRule;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The authority verifier is a plugin that performs authority checks for
 * objects. The checks (owner, primary group, authorization list, data
 * authority and object authority) are generated as rules from the
 * <code>authorities</code> XML document.
 * <p>
 * During initialization the plugin registers itself as a node processor of
 * its parsing engine and registers the checks it can perform. Each object
 * authority node then produces a step detail rule, a file existence rule and
 * one rule for each enabled check.
 */
public class AuthorityVerifier extends XmlDrivenPlugin implements XmlNodeProcessor
{

    public static final String COPYRIGHT = //
            "Licensed Materials - Property of Example Vendor. " //$NON-NLS-1$
            + "Copyright Example Vendor 2008, 2010. All rights reserved. "//$NON-NLS-1$
            + "US Government Users Restricted Rights - Use, duplication or "//$NON-NLS-1$
            + "disclosure restricted by GSA ADP Schedule Contract with Example Vendor."; //$NON-NLS-1$

    public static final String CHECK_TYPE_OWNER = "owner";
    public static final String CHECK_TYPE_PRIMARY_GROUP = "primaryGroup";
    public static final String CHECK_TYPE_AUTHORIZATION_LIST = "authorizationList";
    public static final String CHECK_TYPE_DATA_AUTHORITY = "dataAuthority";
    public static final String CHECK_TYPE_OBJECT_AUTHORITY = "objectAuthority";   
    
    /**
     * The key used to access user data from the global context that tells the
     * caller whether to report missing files.
     */
    public static final String REPORT_MISSING_FILE_KEY = "_ARE_AuthorityVerifier_ReportMissingFile"; //$NON-NLS-1$

    /**
     * The key used to get the <code>AuthoritySet</code>. The data associated
     * with this key is an <code>AuthoritySet</code> object.
     */
    public static final String AUTHORITY_SET_KEY = "_ARE_AuthorityVerifier_AuthoritySet"; //$NON-NLS-1$

    /**
     * Creates an instance of this plugin.
     */
    public AuthorityVerifier()
    {
        // Sub-tasks are on by default, so init() splits its work between the parent instance and
        // its sub-task instances.
        setUseSubTasks(true);
    }

    /**
     * {@inheritDoc}
     */
    public void init(List initArgs)
    {
        // Only the parent instance runs the base initialization and declares that the FILE and
        // COMMAND host servers are needed. Sub-tasks skip this so the requirements are not added
        // twice.
        if (!this.isSubTask())
        {
            super.init(initArgs);
            addRequirement(new HostServerRequirement("FILE", getCommonName() + " plugin")); //$NON-NLS-1$ //$NON-NLS-2$
            addRequirement(new HostServerRequirement("COMMAND", getCommonName() + " plugin")); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // The instance that actually parses registers the node processor and the checks. That is a
        // sub-task, or the single instance when sub-tasks are turned off. A parent with sub-tasks
        // on never sees the nodes itself.
        if (this.isSubTask() || (this.useSubTasks() == false))
        {
            XmlParsingEngine engine = getParsingEngine();
            // HEAD places this processor ahead of the processors already in the engine's list.
            engine.addNodeProcessor(this, ListPosition.HEAD);
            // The cast requires the engine's global context to be a RuleBasedGlobalContext; any
            // other type throws ClassCastException here.
            RuleBasedGlobalContext context = (RuleBasedGlobalContext) engine.globalContext();
            // These names must match the ones passed to isCheckEnabled() in the addRulesFor
            // methods below, or those checks can never be enabled.
            context.registerCheck(CHECK_TYPE_OWNER);
            context.registerCheck(CHECK_TYPE_PRIMARY_GROUP);
            context.registerCheck(CHECK_TYPE_AUTHORIZATION_LIST);
            context.registerCheck(CHECK_TYPE_DATA_AUTHORITY);
            context.registerCheck(CHECK_TYPE_OBJECT_AUTHORITY);            
        }
    }

    /**
     * {@inheritDoc}
     */
    public String getCommonName()
    {
        return "Authority Verifier"; //$NON-NLS-1$
    }

    /**
     * @return Returns the plugin description.
     */
    public String getDescription()
    {
        return "Checks object authorities using rules that are generated from information in an XML file."; //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     */
    public String getCheckDescription()
    {
        return "object authority";//$NON-NLS-1$
    }

    /**
     * Get the global <code>AuthoritySet</code> object associated with this
     * plugin.
     * 
     * @return The <code>AuthoritySet</code> stored in the global context.
     */
    public AuthoritySet getAuthoritySet()
    {
        // This is null until createRulesFromXmlDocument(Document) has stored a set in this
        // engine's global context.
        return (AuthoritySet) getParsingEngine().globalContext().getUserData(
                AUTHORITY_SET_KEY);
    }

    /**
     * {@inheritDoc}
     */
    public void registerRequirements(XmlParsingEngine parsingEngine)
    {
    }

    /**
     * Pre-process an XML tag.
     * 
     * @param parsingEngine
     *            The parsing engine that is processing the current node.
     * @param theNode
     *            The current node.
     * @return <code>-1</code> when a step detail rule was added for an
     *         object authority node, otherwise <code>1</code>.
     */
    public int preProcess(XmlParsingEngine parsingEngine, Node theNode)
    {

        if (false == ObjectAuthority.isObjectAuthorityNode(theNode))
        {
            return CONTINUE_PROCESSING;
        }

        // Only display the step detail if a name was found for this object.
        //        
        String target = XmlUtils.getItemFromNode(theNode, "name"); //$NON-NLS-1$
        // An object authority node without a name gets no step detail rule and falls through to
        // return 1.
        if (target != null)
        {
            // If the type is "SYMLNK", the followSymlink setting is also
            // shown.
            //
            String message = "Checking authority for " + target;// $NON-NLS-1$
            if ("SYMLNK".equalsIgnoreCase(XmlUtils.getItemFromNode(theNode, "type"))) //$NON-NLS-1$ //$NON-NLS-2$
            {
                // The followSymlink setting defaults to true. Only the text "false", in any case,
                // turns it off, so an absent or "no" value still gives true.
                boolean followSymlink = !"false".equalsIgnoreCase(XmlUtils.getItemFromNode(theNode, "followSymlink")); //$NON-NLS-1$ //$NON-NLS-2$
                message = message + " (follow symlink = " + followSymlink + ")";
            }

            addRule(new StepDetailRule(message).setAttribute("target", target));
            // The step detail rule is added here, before process() adds the existence and
            // authority rules for the same node.
            return STOP_PROCESSING;
        }

        return CONTINUE_PROCESSING;
    }

    /**
     * Process an XML tag.
     * 
     * @param parsingEngine
     *            The parsing engine that is processing the current node.
     * @param theNode
     *            The current node.
     * @return <code>-1</code> for object authority and
     *         <code>advancedConfig</code> nodes, otherwise <code>1</code>.
     */
    public int process(XmlParsingEngine parsingEngine, Node theNode)
    {

        if (ObjectAuthority.isObjectAuthorityNode(theNode))
        {
            // The set comes from createRulesFromXmlDocument(Document). If parsing started some
            // other way, fromXml() receives null.
            AuthoritySet authSet = (AuthoritySet) parsingEngine.globalContext().getUserData(
                    AUTHORITY_SET_KEY);
            ObjectAuthority objAuth = ObjectAuthority.fromXml(parsingEngine, authSet, theNode);

            processAuthorityChecksForObject(parsingEngine, theNode, objAuth);
            
            return STOP_PROCESSING;
        }
        else if (theNode.getNodeName().equalsIgnoreCase("advancedConfig"))
        {
            log.fine("    Processing <advancedConfig> node"); //$NON-NLS-1$

            // Determine if we should report missing files.
            //
            NodeList nodes = theNode.getChildNodes();
            Node fileNotFoundNode = XmlUtils.findNodeInList(nodes, "fileNotFound"); //$NON-NLS-1$ 
            parsingEngine.getTranslator().decodeNode(parsingEngine, fileNotFoundNode);
            if (fileNotFoundNode != null)
            {
                String actionAttr = XmlUtils.getRequiredAttribute(fileNotFoundNode, "action"); //$NON-NLS-1$
                log.finer("    Processing <fileNotFound> child node : actionAttr=" //$NON-NLS-1$
                        + actionAttr);

                // An absent action attribute reports missing files. So does any value except
                // "ignore", in any case: "IGNORE" gives false and "warn" gives true.
                boolean reportFileNotFound = null == actionAttr ? true : !actionAttr.equalsIgnoreCase("ignore"); //$NON-NLS-1$

                // The flag is only overwritten when a fileNotFound child exists. Otherwise the
                // default of true from initializeParsingEngine() stays.
                parsingEngine.globalContext().addUserData(
                        AuthorityVerifier.REPORT_MISSING_FILE_KEY, new Boolean(reportFileNotFound));
            }

            // Return -1 for advancedConfig, whether or not it had a fileNotFound child.
            return STOP_PROCESSING;
        }
        else
        {
            return CONTINUE_PROCESSING;
        }
    }

    /**
     * Post-process an XML tag.
     * 
     * @param parsingEngine
     *            The parsing engine that is processing the current node.
     * @param theNode
     *            The current node.
     * @return Always <code>1</code>.
     */
    public int postProcess(XmlParsingEngine parsingEngine, Node theNode)
    {
        return CONTINUE_PROCESSING;
    }

    /**
     * Creates rules from the specified XML document.
     * 
     * @param xmlDoc
     *            The source document.
     */
    public void createRulesFromXmlDocument(Document xmlDoc)
    {

        if (null == xmlDoc)
            return;

        // DOM returns an empty string for an absent attribute, so a missing or empty version is
        // treated as "1.0".
        String docVersion = xmlDoc.getDocumentElement().getAttribute("version"); //$NON-NLS-1$
        if (null == docVersion || 0 == docVersion.length())
        {
            docVersion = "1.0"; // $NON-NLS-1$
        }

        // Store the authority set for the document before the tree is parsed.
        //
        XmlParsingEngine parsingEngine = getParsingEngine();
        // Each document gets a fresh set, which replaces any earlier one. It must be stored before
        // parsing starts because process() reads it for every object authority node.
        AuthoritySet authSet = new AuthoritySet(parsingEngine.getTranslator());
        authSet.setDocumentVersion(Version.parse(docVersion));
        parsingEngine.globalContext().addUserData(AUTHORITY_SET_KEY, authSet);

        // The document's rule nodes are expected under the "authorities" element.
        createRulesFromXmlDocument(xmlDoc, "authorities"); //$NON-NLS-1$
    }

    protected Version initPluginVersion()
    {
        return new Version(1, 1, 0);
    }

    /**
     * Creates the rules for a single object authority entry.
     * 
     * @param parsingEngine
     *            The parsing engine whose global context tells whether
     *            missing files are reported.
     * @param theNode
     *            The object authority node, used to create the node info.
     * @param objAuth
     *            The object authority read from the node.
     * @return <code>true</code> if the rules were added, <code>false</code> if
     *         an error occurred.
     */
    protected boolean processAuthorityChecksForObject(XmlParsingEngine parsingEngine, Node theNode,
            ObjectAuthority objAuth)
    {

        try
        {
            String objectName = objAuth.getObjectPath();
            String objectOwner = objAuth.getOwner();
            String primaryGroup = objAuth.getPrimaryGroup();
            String authList = objAuth.getAuthorizationList();
            String errorLevel = objAuth.getErrorLevel();
            // Without an explicit error level, the object's rules are reported as "error".
            errorLevel = null == errorLevel ? "error" : errorLevel;
            XmlNodeInfo nodeInfo = new XmlNodeInfo(theNode, errorLevel);
            boolean followSymlink = objAuth.isFollowingSymlink();

            log.finest("    Processing object " + objectName);

            // If the advancedConfig tag had a fileNotFound setting
            // of "ignore", the existence rule uses the error level "none".
            // Otherwise, it uses the object's error level.
            //
            Boolean reportMissingFileValue = (Boolean) parsingEngine.globalContext().getUserData(
                    REPORT_MISSING_FILE_KEY);

            // Unboxing relies on initializeParsingEngine() having stored a Boolean under this key.
            // A null would throw here and end up in the catch below.
            boolean reportFileNotFound = reportMissingFileValue.booleanValue();
            if (reportFileNotFound)
            {
                addRule(new SilentFileExistenceRule(nodeInfo, objectName, followSymlink));
            }
            else
            {
                // With fileNotFound set to "ignore", only the existence rule is downgraded to
                // "none". The owner and authority rules still use the object's error level.
                addRule(new SilentFileExistenceRule(new XmlNodeInfo(theNode,
                        "none"), objectName, followSymlink));
            }

            // Rules are added in a fixed order: existence, owner, primary group, authorization
            // list, then per-user data and object authorities.
            addRulesForObjectOwner(nodeInfo, objectName, objectOwner, followSymlink);
            addRulesForPrimaryGroup(nodeInfo, objectName, primaryGroup, followSymlink);
            addRulesForAuthList(nodeInfo, objectName, authList, followSymlink);

            for (Iterator myIter = objAuth.getPrivateAuthorities(); myIter.hasNext();)
            {
                UserAuthority userAuth = (UserAuthority) myIter.next();
                String user = userAuth.getUserId();
                String dataAuth = userAuth.getDataAuthority();
                String objectAuth = userAuth.getObjectAuthority();
                String errorLevelLocal  = userAuth.getErrorLevel();
                // A user's error level falls back to the object's level, which itself falls back
                // to "error". If neither is set, the level is "error"; if only the object sets
                // "warning", the user's rules use "warning".
                errorLevelLocal = null == errorLevelLocal ? errorLevel : errorLevelLocal;
                XmlNodeInfo nodeInfoUserAuth = new XmlNodeInfo(theNode, errorLevelLocal);

                addRulesForDataAuthorities(nodeInfoUserAuth, objectName, user, dataAuth,
                        followSymlink);
                addRulesForObjectAuthorities(nodeInfoUserAuth, objectName, user, objectAuth,
                        followSymlink);
            }

            return true;
        }
        catch (Exception e)
        {
            // Any exception ends this object's rules here. Rules already added before the failure
            // are kept, and the method returns false.
            log.log(Level.SEVERE, e.getMessage(), e);
            reportError("Error while extracting info from XML file.  XML file may be improperly formatted"); //$NON-NLS-1$
        }

        return false;
    }

    /**
     * Adds a rule for the object owner.
     * 
     * @param nodeInfo
     *            Node information for logging to the debug file.
     * @param objectName
     *            The name of the object being checked.
     * @param objectOwner
     *            The expected owner of the object.
     * @param followSymlink
     *            <code>true</code> if a symbolic link is to be followed to its
     *            target.
     */
    protected void addRulesForObjectOwner(XmlNodeInfo nodeInfo, String objectName,
            String objectOwner, boolean followSymlink)
    {

        // Xml Driven plugin method to see if the check has been disabled or
        // not.
        //
        if ((objectOwner != null) && isCheckEnabled(CHECK_TYPE_OWNER))
        {
            // A null owner means the XML gave none, so no owner rule is created.
            addRule(new ObjectOwnerRule(nodeInfo, objectName, objectOwner, followSymlink));
        }
    }

    /**
     * Adds a rule for primary group.
     * 
     * @param nodeInfo
     *            Node information for logging to the debug file.
     * @param objectName
     *            The name of the object.
     * @param primaryGroup
     *            The primary group on which to check.
     * @param followSymlink
     *            <code>true</code> if a symbolic link is to be followed to its
     *            target.
     */
    protected void addRulesForPrimaryGroup(XmlNodeInfo nodeInfo, String objectName,
            String primaryGroup, boolean followSymlink)
    {
        // Xml Driven plugin method to see if the check has been disabled or
        // not.
        //
        if ((primaryGroup != null) && isCheckEnabled(CHECK_TYPE_PRIMARY_GROUP))
        {
            // A null primary group skips this rule, as does a disabled primaryGroup check.
            addRule(new PrimaryGroupRule(nodeInfo, objectName, primaryGroup, followSymlink));
        }
    }

    /**
     * Add a rule for authorization list.
     * 
     * @param nodeInfo
     *            Node information for logging to the debug file.
     * @param objectName
     *            The name of the object.
     * @param authList
     *            The authorization list to check against.
     * @param followSymlink
     *            <code>true</code> if a symbolic link is to be followed to its
     *            target.
     */
    protected void addRulesForAuthList(XmlNodeInfo nodeInfo, String objectName,
            String authList, boolean followSymlink)
    {
        // Xml Driven plugin method to see if the check has been disabled or
        // not.
        //
        if ((authList != null) && isCheckEnabled(CHECK_TYPE_AUTHORIZATION_LIST))
        {
            // A null authorization list skips this rule, as does a disabled authorizationList
            // check.
            addRule(new ObjectAuthorizationListRule(nodeInfo, objectName, authList,
                    followSymlink));
        }
    }

    /**
     * Add a rule for data authorities.
     * 
     * @param nodeInfo
     *            Node information for logging to the debug file.
     * @param objectName
     *            The name of the object.
     * @param user
     *            The user whose authority is checked.
     * @param dataAuth
     *            The expected data authority of the user.
     * @param followSymlink
     *            <code>true</code> if a symbolic link is to be followed to its
     *            target.
     */
    protected void addRulesForDataAuthorities(XmlNodeInfo nodeInfo, String objectName,
            String user, String dataAuth, boolean followSymlink)
    {                     
      
        // Xml Driven plugin method to see if the check has been disabled or
        // not.
        //
        if ((dataAuth != null) && isCheckEnabled(CHECK_TYPE_DATA_AUTHORITY))
        { 
            // Only the data authority part is checked here; the object authority of the same user
            // gets its own rule.
            addRule(new DataAuthorityRule(nodeInfo, objectName, user, dataAuth, followSymlink));
        }
        
    }

    /**
     * Add a rule for object authorities.
     * 
     * @param nodeInfo
     *            Node information for logging to the debug file.
     * @param objectName
     *            The name of the object.
     * @param user
     *            The user whose authority is checked.
     * @param objectAuth
     *            The expected object authority of the user.
     * @param followSymlink
     *            <code>true</code> if a symbolic link is to be followed to its
     *            target.
     */
    protected void addRulesForObjectAuthorities(XmlNodeInfo nodeInfo, String objectName,
            String user, String objectAuth, boolean followSymlink)
    {
        // Xml Driven plugin method to see if the check has been disabled or
        // not.
        //
        if ((objectAuth != null) && isCheckEnabled(CHECK_TYPE_OBJECT_AUTHORITY))
        { 
            // This rule is created per user, using that user's error level rather than the
            // object's.
            addRule(new ObjectAuthorityRule(nodeInfo, objectName, user, objectAuth, followSymlink));
        }
    }    

    /**
     * Find the children of the check node for the given field.
     * 
     * @param startNode
     *            The node to start from.
     * @param targetNodeName
     *            The node name or check field to search for.
     * @return The child nodes of the found node or <code>null</code> if no
     *         node is found.
     */
    protected NodeList findObjectCheckNode(Node startNode, String targetNodeName)
    {

        // If the start node is the target node, just return its children.
        //
        if (startNode.getNodeName().equalsIgnoreCase(targetNodeName))
            return startNode.getChildNodes();

        // Otherwise, treat the children as a list of
        // <check field="...">XX</check>
        //
        NodeList childNodes = startNode.getChildNodes();
        // Only the first check child whose field matches, ignoring case, is returned.
        for (int idx = 0; idx < childNodes.getLength(); idx++)
        {
            Node aNode = childNodes.item(idx);

            if (aNode.getNodeName().equalsIgnoreCase("check"))
            {
                String fieldName = XmlUtils.getItemFromNode(aNode, "field");
                // The field value is compared without regard to case.
                if (fieldName.equalsIgnoreCase(targetNodeName))
                {
                    return aNode.getChildNodes();
                }
            }
        }

        return null;
    }

    /**
     * Find the check node of a user's private authority in the start node.
     * 
     * @param startNode
     *            The node whose children are to be searched for the node.
     * @param user
     *            The user of the private authority.
     * @param targetNodeName
     *            The node name or check field to search for.
     * @return The child nodes of the found node or <code>null</code> if the
     *         node is not found.
     */
    protected NodeList findPrivateAuthorityCheckNode(Node startNode, String user,
            String targetNodeName)
    {

        // If the start node is the target node, just return its children.
        //
        if (startNode.getNodeName().equalsIgnoreCase(targetNodeName))
            return startNode.getChildNodes();

        // Only the first privateAuthorities child is searched.
        Node privateAuthoritiesNode = XmlUtils.findNodeInList(startNode.getChildNodes(),
                "privateAuthorities");
        if (null == privateAuthoritiesNode)
            return null;

        // The first privateAuthority whose user attribute equals the user is taken; later entries
        // for the same user are not reached.
        Node singleNode = XmlUtils.findNodeWithAttributeValue(privateAuthoritiesNode.getChildNodes(),
                "privateAuthority", 
                "user", user);
        if (null == singleNode)
            return null;
        
        Node checkNode = XmlUtils.findNodeWithAttributeValue(singleNode.getChildNodes(), 
                "check",
                "field", targetNodeName);
        
        // Null is returned when no check with the matching field exists under that user.
        return null == checkNode ? null : checkNode.getChildNodes();
    }

    /**
     * Returns the parsing engine of the superclass, with missing files
     * reported by default.
     * 
     * @return The <code>XmlRuleParsingEngine</code>.
     */
    protected XmlRuleParsingEngine initializeParsingEngine()
    {
        XmlRuleParsingEngine parsingEngine = super.initializeParsingEngine();
        // Missing files are reported by default. An advancedConfig node can later turn this off
        // for the engine.
        parsingEngine.globalContext().addUserData(
                REPORT_MISSING_FILE_KEY, 
                new Boolean(true));
        return parsingEngine;
    }
    
}
