package com.ibm.ibmi.are.plugin.support;

import com.ibm.are.common.Utils;
import com.ibm.are.common.Version;
import com.ibm.are.common.XmlUtils;
import com.ibm.are.platform.FileTypes;
import com.ibm.are.platform.Platform;
import com.ibm.are.platform.impl.IBMiFileTypes;
import com.ibm.are.xml.Translator;
import com.ibm.are.xml.XmlParsingEngine;
import com.ibm.as400.access.IFSFile;
import com.ibm.as400.access.Permission;
import com.ibm.as400.access.QSYSPermission;
import com.ibm.as400.access.RootPermission;

import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * The authorities of one object. Natural ordering uses the raw object path. equals compares the
 * encoded path and owner, plus the other fields.
 */
public class ObjectAuthority implements Comparable {
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5722-SS1, 5761-SS1 Copyright Example Corp. 2008, 2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	//
	// A collection of authorities that apply to a single IFS object.
	//
	public static final String NODE_NAME = "object";
	//
	// Private data
	//
	private AuthoritySet myAuthSet;
	private String objectPath;
	private FileTypes objectType;
	private String owner;
	private String primaryGroup;
	private String authList;
	private String errorLevel;
	private HashMap userAuthorities;
	private boolean followSymlink;
	//
	// Constructor(s)
	//
	public ObjectAuthority(
				AuthoritySet authSet,
	    	    String objPath, 
	    	    FileTypes objType,
	    	    String own,
	    	    String primary,
		        String auth,
		        String errLevel,
		        String followSymlinkStr
	) {
		this.myAuthSet = authSet;
		this.objectPath = objPath;
		this.objectType = objType;
		this.owner  = own;
		this.primaryGroup = primary;
	  	this.authList = auth;
	  	this.errorLevel = errLevel;
	  	// Keys are user ids encoded with the set's translator.
	  	userAuthorities = new HashMap(6);
	  	// Any value except "false" (case ignored) means follow, including null. A missing
	  	// attribute therefore yields true.
	  	followSymlink = ("false".equalsIgnoreCase(followSymlinkStr)   ? false : true);
	}
	//
	// Constructor.  Gather the information via an IFSFile object.
	//
	public ObjectAuthority(
					AuthoritySet authSet,
					IFSFile file,
	                boolean followSymlink
	) throws Exception {
		// Uses the default error level "error".
		this(authSet,file,followSymlink,"error");
	}
	public ObjectAuthority(
					AuthoritySet authSet,
					IFSFile file,
	                boolean followSymlink,
	                String errorLevel
    ) throws Exception {
		//
		// Save the Authority Set in which we'll be building the object.
		//
		this.myAuthSet    = authSet;
		//
		// Get the object's type.
		//
		objectType = Platform.current().fileSystem().fileTypeIdentifier().
                         fromPath(new java.io.File(file.getAbsolutePath()));
		//
		// Get the primary permission object for this IFS object.
		//
		Permission perm = new Permission(file,false,followSymlink);
		//
		// Gather information from the permission object and
		// populate the rest of the data.
		//
		objectPath   = perm.getObjectPath();
		owner        = perm.getOwner();
		primaryGroup = perm.getPrimaryGroup();
		authList     = perm.getAuthorizationList();
		// This must be set before gatherUserPermissions, because each gathered user authority
		// copies it.
		this.errorLevel = errorLevel;
		//
		// Get all private user authorities for this object.
		//
		gatherUserPermissions(perm);
		//		
		this.followSymlink = followSymlink;
	}
	//
	// Access to the Translator object.
	//
	public com.ibm.are.xml.Translator getTranslator() {
		// Delegates to the owning set. Encoding therefore follows whatever translator that set
		// holds at call time.
		return myAuthSet.getTranslator();
	}
	//
	// Access to the object's path.
	//
	public String getObjectPath() { return objectPath; }
	//
	// Access to the object's type.
	//
	public FileTypes getObjectType() {
		return objectType;
	}
	//
	// Access the object's owner name.
	//
	public String getOwner() { return owner; }
	//
	// Access the object's primary group.
	//
	public String getPrimaryGroup() { return primaryGroup; }
	//
	// Access the object's authorization list.
	//
	public String getAuthorizationList() { return authList; }
	//
	// Access the object's error-level setting. 
	//
	public String getErrorLevel() { return errorLevel; }
	/**
	 * Changing this does not update user authorities that already copied the old level.
	 */
	public void setErrorLevel(String errorLevel) { this.errorLevel = errorLevel; }
	//
	// Access each of the private authorities for 
	// this object.
	//
	public Iterator getPrivateAuthorities() { return userAuthorities.values().iterator(); }
	public int numberOfPrivateAuthorities() { return userAuthorities.size(); }
	//
	// Add a user authority to the object.  Note that if
	// one by that name already exists, it will be replaced.
	//
	public void addUserAuthority(UserAuthority newAuth) {
		// The key is encoded with the translator current at the time of the add.
		userAuthorities.put(myAuthSet.getTranslator().encode(newAuth.getUserId()),newAuth);
	}
	//
	// Get a particular UserAuthority object that applies
	// to this ObjectAuthority object. Return null if
	// not found.
	//
	public UserAuthority getUserAuthority(String userProfile) {
		// A linear scan that compares raw user ids ignoring case, not the encoded map keys.
		Iterator myIter = getPrivateAuthorities();
		while (myIter.hasNext()) {
			UserAuthority userAuth = (UserAuthority)myIter.next();
			if (userAuth.getUserId().equalsIgnoreCase(userProfile))
				return userAuth;
		}
		return null;
	}
	//
	// Test to see if a particular XML node is an object node.
	//
	public static boolean isObjectAuthorityNode(org.w3c.dom.Node aNode) {
		// Node name match ignores case.
		return aNode.getNodeName().equalsIgnoreCase(NODE_NAME);
	}
	//
	// Dump the contents to XML format.
	//
	public org.w3c.dom.Element toXml(org.w3c.dom.Document xmlDoc) throws Exception {
		//
		// Used to encode userIds and paths.
		//
		Translator xlate = myAuthSet.getTranslator();
		//
		// Create a node that identifies the beginning of an object authority
		// node within the set.  Note that all attributes are ADDED to the
		// currently open node.
		//
		Element newNode = xmlDoc.createElement(NODE_NAME);
		// Only name and owner are encoded. Type, authList, primaryGroup and errorLevel are written
		// as they are.
		newNode.setAttribute("name",xlate.encode(getObjectPath()));
		if (null != getObjectType())
			newNode.setAttribute("type",getObjectType().toString());
		newNode.setAttribute("authList",getAuthorizationList());
		newNode.setAttribute("owner",xlate.encode(getOwner()));
		newNode.setAttribute("primaryGroup",getPrimaryGroup());
		newNode.setAttribute("errorLevel",this.errorLevel);
		//
		// If it's a symbolic link, then add extra info.
		//
		if (null != getObjectType() && getObjectType().isSymbolicLink()) {
			// Written only for symbolic links. When read back, a missing value means follow.
			newNode.setAttribute("followSymlink",Boolean.toString(isFollowingSymlink()));
		}
		//
		// Now for the private user authority information.
		//
		Iterator myIter = getPrivateAuthorities();
		// Children are added in HashMap order, so their order can differ between runs.
		while (myIter.hasNext()) {
			UserAuthority userAuth = (UserAuthority) myIter.next();
			Element userNode = userAuth.toXml(xmlDoc,this);
			newNode.appendChild(userNode);
		}
		//
		// We're done.
		//
		return newNode;
	}
	//
	// Import object authority info from XML.
	//
	public static ObjectAuthority fromXml(
		XmlParsingEngine parsingEngine,
		AuthoritySet authSet,
		org.w3c.dom.Node authNode
	) {
		//
		// Get the version number.
		//
		Version docVersion = authSet.getDocumentVersion();
		// The set's document version must be set before this is called. Only 1.0 and 2.0 are
		// accepted; any other version throws XmlFormatException.
		ObjectAuthority authObject = null;
		//
		if (docVersion.equals(AuthoritySet.VERSION_1_0_0)) {
			//
			// Version 1.0.0 - Authority information in attributes.
			//
			//
			// Get the attribute nodeMap for this node.
			//
			org.w3c.dom.NamedNodeMap nodeMap = authNode.getAttributes();
			//
			// Get data for each of the attributes for this node.
			//
			String name       = com.ibm.are.common.XmlUtils.getItemFromMap(nodeMap,"name");
			String type       = com.ibm.are.common.XmlUtils.getItemFromMap(nodeMap,"type");
			String authList   = com.ibm.are.common.XmlUtils.getItemFromMap(nodeMap,"authList");
			String owner      = com.ibm.are.common.XmlUtils.getItemFromMap(nodeMap,"owner");
			String primaryGroup = com.ibm.are.common.XmlUtils.getItemFromMap(nodeMap,"primaryGroup");
			// A missing errorLevel defaults to "error" below.
			String errorLevel   = com.ibm.are.common.XmlUtils.getItemFromMap(nodeMap,"errorLevel");
			String followSymlink = com.ibm.are.common.XmlUtils.getItemFromMap(nodeMap,"followSymlink");
			//
			// Create a new Object Authority, intially empty.
			//
			authObject = new ObjectAuthority(
				authSet,
				name,
				(type != null ? Platform.current().fileSystem().fileTypeIdentifier().fromString(type) : null),
				(owner != null ? owner  : null),
				primaryGroup, 
				authList,
				(null == errorLevel ? "error" : errorLevel),
				followSymlink
			);
			//
			// Find all sub-nodes.  Pick out the user authority information.
			//
			org.w3c.dom.NodeList userAuthNodes = authNode.getChildNodes();
			for (int idx=0;idx<userAuthNodes.getLength();++idx) {
				final org.w3c.dom.Node aNode = userAuthNodes.item(idx);
				// Skips children that are not user authority nodes, such as whitespace text.
				if (false != UserAuthority.isUserAuthorityNode(aNode)) {
					// The node is decoded with the engine's translator before
					// UserAuthority.fromXml reads it.
					parsingEngine.getTranslator().decodeNode(parsingEngine,aNode);
					UserAuthority newUserAuth = UserAuthority.fromXml(parsingEngine,authSet,authObject,aNode);
					authObject.addUserAuthority(newUserAuth);
				}
			}
		} else if (docVersion.equals(AuthoritySet.VERSION_2_0_0)) {
			//
			// Version 2.0.0.  The authority information is held in
			// child nodes rather than in attributes.
			//
			// Get the common attributes.
			//
			String name = XmlUtils.getItemFromNode(authNode,"name");
			String errorLevel = XmlUtils.getItemFromNode(authNode,"errorLevel");
			errorLevel = null == errorLevel ? "error" : errorLevel;
			String followSymlink = XmlUtils.getItemFromNode(authNode,"followSymlink");
			// Type, owner, primaryGroup and authList start null. They are filled only from
			// matching check children, and any that are absent stay null.
			authObject = new ObjectAuthority(
					authSet,name,null,null,null,null,errorLevel,followSymlink
			);
			//
			// Pick out any nodes that correspond to attributes.  We'll
			// create tags to tell us what they are. Pick these up first
			// to gain an understanding of the types of information here.
			//
			org.w3c.dom.NodeList childNodes = authNode.getChildNodes();
			for (int idx=0;idx<childNodes.getLength();++idx) {
				final org.w3c.dom.Node aNode = childNodes.item(idx);
				if (aNode.getNodeName().equalsIgnoreCase("check")) {
					String fieldName  = XmlUtils.getItemFromNode(aNode,"field");
					String fieldValue = XmlUtils.getItemFromNode(aNode,"value"); 
					// A check with no value is ignored, and so is an unrecognized field name. If a
					// field repeats, its later value wins.
					if (null != fieldValue) {
						if (fieldName.equalsIgnoreCase("type"))
							authObject.objectType = Platform.current().fileSystem().fileTypeIdentifier().fromString(fieldValue);
						else if (fieldName.equalsIgnoreCase("owner"))
							authObject.owner = fieldValue;
						else if (fieldName.equalsIgnoreCase("primaryGroup"))
							authObject.primaryGroup = fieldValue;
						else if (fieldName.equalsIgnoreCase("authList"))
							authObject.authList = fieldValue;
					}
				}
			}
			//
			// Find all sub-nodes.  Pick out the user authority information. These
			// come from the <privateAuthorities>...</privateAuthorities> tag.
			//
			for (int idx=0;idx<childNodes.getLength();++idx) {
				// A second pass, so processXmlTree sees the object with its check fields already
				// applied.
				final org.w3c.dom.Node aNode = childNodes.item(idx);
				if (aNode.getNodeName().equalsIgnoreCase("privateAuthorities")) { 
					UserAuthority.processXmlTree(parsingEngine,authSet,authObject,aNode);
				}
			}
		} else {
			//
			// Error!
			//
			throw new com.ibm.are.xml.XmlFormatException("Unsupported authority rule XML file version: " + docVersion);
		}
		//
		// Return the newly-created object.
		//
		return authObject;
	}
	//
	// A text form of dumping out the object.
	//
	public String toString() {
		StringBuffer sb = new StringBuffer(1024);
		//
		// Print out the object's attributes.
		//
		sb.append(Utils.lineSep);
		sb.append("Object . . . . . . . . . . . . :   " + getObjectPath());
		sb.append(Utils.lineSep);
		// A null type prints as "<null>".
		sb.append("Type . . . . . . . . . . . . . :   " +
				  (null == objectType ? "<null>" : objectType.toString()));
		sb.append(Utils.lineSep);
		sb.append("Owner  . . . . . . . . . . . . :   " + getOwner());
		sb.append(Utils.lineSep);
		sb.append("Primary group  . . . . . . . . :   " + getPrimaryGroup());
		sb.append(Utils.lineSep);
		sb.append("Authorization list . . . . . . :   " + getAuthorizationList());
		sb.append(Utils.lineSep);
		sb.append(Utils.lineSep);
		//
		// Print out private user authority information.
		//
		if ((objectType instanceof IBMiFileTypes) &&
            ((IBMiFileTypes) objectType).isQsysObjectType()) {
			//
			// QSYS object.
			//
			sb.append("                      Data       ----Object Authorities-----");
			sb.append(Utils.lineSep);
			sb.append("User                Authority    Exist  Mgt  Alter  Ref  Opr");
		} else {
			//
			// Ordinary IFS object.
			//
			sb.append("                      Data       --Object Authorities--");
			sb.append(Utils.lineSep);
			sb.append("User                Authority    Exist  Mgt  Alter  Ref");
		}
		sb.append(Utils.lineSep);
		sb.append("----                ---------");
		sb.append(Utils.lineSep);
		Iterator myIter = getPrivateAuthorities();
		while (myIter.hasNext()) {
			sb.append(myIter.next());
			sb.append(Utils.lineSep);
		}
		//
		// Clean up and get out.
		//
		return sb.toString();
	}
	//
	// Add compareTo - sort based on object path.
	//
	public int compareTo(Object otherObj) {
		// Orders by raw path, while the set's keys and equals use encoded paths.
		return objectPath.compareTo(((ObjectAuthority)otherObj).getObjectPath());
	}
	//
	// We need to provide an equals method.  Note that some encoded
	// values from User objects may differ between the two objects
	// being compared, so these translated values should be accessed
	// through the Translator object.
	//
	public boolean equals(Object obj) {
		if (!(obj instanceof ObjectAuthority)) return false;
		ObjectAuthority otherObj = (ObjectAuthority)obj;
		// Each side encodes with its own set's translator, so objects from sets with different
		// translators compare by their encoded form. Primary group and authorization list are
		// compared raw.
		String path1 = myAuthSet.getTranslator().encode(getObjectPath());
		String path2 = otherObj.myAuthSet.getTranslator().encode(otherObj.getObjectPath());
		String owner1 = myAuthSet.getTranslator().encode(getOwner());
		String owner2 = otherObj.myAuthSet.getTranslator().encode(otherObj.getOwner());

		if (false == path1.equals(path2)) return false;
		if (false == sameValue(getObjectType(),otherObj.getObjectType())) return false;
		if (false == sameValue(owner1,owner2)) return false;
		if (false == sameValue(getPrimaryGroup(),otherObj.getPrimaryGroup())) return false;
		if (false == sameValue(getAuthorizationList(),otherObj.getAuthorizationList())) return false;
		// Because the counts match, checking containment in one direction is enough. Example: with
		// 3 entries each, all 3 of ours found in the other means the key sets are equal.
		if (numberOfPrivateAuthorities() != otherObj.numberOfPrivateAuthorities()) return false;
		//
		// The only tricky part is comparing the user authority elements.  We can't just
		// rely on the HashMap Equals method for this.
		//
		Iterator myIter = getPrivateAuthorities();
		while (myIter.hasNext()) {
			UserAuthority userAuth = (UserAuthority) myIter.next();
			// This object's translator encodes the key that looks up the other's map. That map's
			// keys were encoded by the other set's translator when they were added.
			if (false == otherObj.userAuthorities.containsKey(myAuthSet.getTranslator().encode(userAuth.getUserId())))
				return false;
			if (false == userAuth.equals(otherObj.userAuthorities.get(myAuthSet.getTranslator().encode(userAuth.getUserId()))))
				return false;
		}
		return true;
	}
	//
	// Compare two values, either of which may be null.
	//
	private static boolean sameValue(Object a, Object b) {
		return (null == a) ? (null == b) : a.equals(b);
	}
	//
	// Simple case - assign the user Authorities to the userAuthorities
	// list variable.
	//
	private void gatherUserPermissions(Permission perm) {
		// Replaces any existing map. Only RootPermission and QSYSPermission entries become user
		// authorities; other kinds are skipped.
		userAuthorities = new HashMap(4);
		//
		java.util.Enumeration usersPermissions = perm.getUserPermissions();
		while (usersPermissions.hasMoreElements()) {
			Object obj = usersPermissions.nextElement();
			UserAuthority userAuth = null;
			if (obj instanceof RootPermission) {
				RootPermission auth = (RootPermission)obj;
				userAuth = new UserAuthority(myAuthSet, auth);
			} else if (obj instanceof QSYSPermission) {
				QSYSPermission auth = (QSYSPermission)obj;
				userAuth = new QsysUserAuthority(myAuthSet, auth);
			}
			if (userAuth != null) {
				// Each gathered authority inherits this object's error level.
				userAuth.setErrorLevel(errorLevel);;
				addUserAuthority(userAuth);
			}
		}
	}
	//
	// Is this following a symlink?
	//
	public boolean isFollowingSymlink() {
		return followSymlink;
	}
}
