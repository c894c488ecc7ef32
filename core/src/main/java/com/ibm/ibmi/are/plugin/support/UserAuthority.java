package com.ibm.ibmi.are.plugin.support;

import com.ibm.are.common.AlignableString;
import com.ibm.are.common.XmlUtils;
import com.ibm.are.platform.FileTypes;
import com.ibm.are.platform.impl.IBMiFileTypes;
import com.ibm.are.xml.Translator;
import com.ibm.are.xml.XmlParsingEngine;
import com.ibm.as400.access.RootPermission;

import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

////////////////////////////////////////////////////////////////////////////////////
//    CLASS: UserAuthority
//  This class reports information about a specific user and their rights, if any,
//  for a specific object.
////////////////////////////////////////////////////////////////////////////////////
public class UserAuthority
{
	public static final String	COPYRIGHT	= "Licensed Materials - Property of Example Corp., 5722-SS1, 5761-SS1 Copyright Example Corp. 2008, 2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	/**
	 * Element name for one user's authority; matched ignoring case when read.
	 */
	public static final String	NODE_NAME	= "privateAuthority";

	protected AuthoritySet	myAuthSet;	// Easy access to my set
	protected String	userId;				// This user's identification
	protected String	dataAuthority;		// This user's access rights
	protected String	errorLevel;			// The errorLevel for the user: error or warning.
	protected boolean   exist;				// object existence authority
	protected boolean 	manage;				// object management authority
	protected boolean   alter;
	protected boolean   reference;
    /**
     * When false, equals() also skips the four object flags. The setters leave this flag
     * unchanged.
     */
    protected boolean   areObjectAuthFieldsValid; // Whether the object authority fields hold reliable values

	// If false, getObjectAuthority() returns null.


	/**
	 * UserAuthority constructor that only sets the authority set and the default error level.
	 */
	public UserAuthority(AuthoritySet setIn)
	{
		// areObjectAuthFieldsValid keeps its default of false, so getObjectAuthority() returns
		// null until a subclass constructor sets it.
		myAuthSet = setIn;
		errorLevel = "error";

		return;
	}

	/////////////////////////////////////////////////////////////////////////////
	//                  constructor
	//  This constructor does not guarantee the reliability of the object authority
	//  data.
	/////////////////////////////////////////////////////////////////////////////
	public UserAuthority(AuthoritySet setIn, String user, String dataAuth, String errorIn)
	{
		myAuthSet = setIn;
		userId = user;
		dataAuthority = dataAuth;
		errorLevel = errorIn;
		reference	= alter = manage = exist = false;

		// The object authority fields are not known, so getObjectAuthority() returns null.
		areObjectAuthFieldsValid = false;

		return;
	}   // UserAuthority constructor


	// Constructing directly from components
	public UserAuthority(AuthoritySet setIn, String user, String dataAuth, String errorIn, boolean canExist, boolean canManage,
				boolean canAlter, boolean canReference)
	{
		myAuthSet = setIn;
		userId = user;
		dataAuthority = dataAuth;
		// errorIn is stored as given; only the XML readers default a missing level to "error".
		errorLevel = errorIn;

		exist	= canExist;
		manage = canManage;
		alter = canAlter;
		reference	= canReference;

		areObjectAuthFieldsValid = true;
	}   // UserAuthority constructor
	/////////////////////////////////////////////////////////////////////////////////////////////////


	// Constructing from a RootPermission
	public UserAuthority(AuthoritySet setIn, RootPermission perm)
	{
		myAuthSet = setIn;
		userId = perm.getUserID();
		// The data authority string is taken from the permission unchanged.
		dataAuthority = perm.getDataAuthority();
		exist = perm.isExistence();
		manage = perm.isManagement();
		alter = perm.isAlter();
		reference = perm.isReference();
		errorLevel = "error";

		areObjectAuthFieldsValid = true;
		return;
	}


	public static boolean isUserAuthorityNode(Node aNode)
	{
		return aNode.getNodeName().equalsIgnoreCase(NODE_NAME);
	}



	///////////////////////////////////////////////////////////////////////////////////////////////
	//  METHOD: processXmlTree
	///////////////////////////////////////////////////////////////////////////////////////////////
	public static void processXmlTree(XmlParsingEngine parsingEngine, AuthoritySet authSet, ObjectAuthority objectAuth,
		            							   Node parentNode) {
		UserAuthority userAuth;
		String id, errorLevel;

		// Reads each privateAuthority child. dataAuth and objAuth come from nested check elements
		// holding field and value items; other children are skipped.
		NodeList	 childNodes = parentNode.getChildNodes();
		for (int idx = 0; idx < childNodes.getLength(); idx++) {
			userAuth = null;
			Node aNode = childNodes.item(idx);
			if (!aNode.getNodeName().equalsIgnoreCase(NODE_NAME)) {
				continue;
			}

			String dataAuth = null;
			String userObjAuth = null;

			id = XmlUtils.getItemFromNode(aNode, "user");
			errorLevel = XmlUtils.getItemFromNode(aNode, "errorLevel");
			errorLevel = (null == errorLevel) ? "error" :   // Default condition
							errorLevel;

			NodeList checkNodes = aNode.getChildNodes();
			for (int innerIdx = 0; innerIdx < checkNodes.getLength(); ++innerIdx) {
				Node checkNode = checkNodes.item(innerIdx);
				if (checkNode.getNodeName().equalsIgnoreCase("check")) {
					String fieldName = XmlUtils.getItemFromNode(checkNode, "field");
					String fieldValue = XmlUtils.getItemFromNode(checkNode, "value");
					// A check without a value is ignored, and one with a value must also have a
					// field. When several checks name the same field, the last one wins. Field
					// names other than dataAuth and objAuth are ignored.
					if (null != fieldValue) {
						if (fieldName.equalsIgnoreCase("dataAuth")) {
							dataAuth = fieldValue;
						}
						else {
							if (fieldName.equalsIgnoreCase("objAuth")) {
								userObjAuth = fieldValue;
							}
						}
					}
				}
			}

			userAuth = buildUserAuthority(parsingEngine, authSet, objectAuth, id, errorLevel, dataAuth, userObjAuth);
			if (userAuth != null)
				objectAuth.addUserAuthority(userAuth);
		}
	}	// processXmlTree

	protected static UserAuthority buildUserAuthority(XmlParsingEngine parsingEngine, AuthoritySet authSet,
				  ObjectAuthority objectAuth, String id, String errorLevel, String dataAuth, String userObjAuth) {
		UserAuthority userAuth = null;
		if (null != userObjAuth) userObjAuth = userObjAuth.toUpperCase(Locale.US);
		FileTypes objType = objectAuth.getObjectType();
		// A null type, or any type that is not IBMiFileTypes, counts as a root object.
		boolean isRootFile = (!(objType instanceof IBMiFileTypes)) ? true : ((IBMiFileTypes)objType).isRootObjectType();

		// Root objects get a plain UserAuthority, all others a QsysUserAuthority.
		// Without an object authority string the object authority fields are marked invalid.
		if (isRootFile) {
			// These resolve to the helpers of this class, which need *ALL and *NONE as the whole
			// string, unlike the QsysUserAuthority versions.
			boolean exist = (null == userObjAuth) ? false : isExistAuthorityInString(userObjAuth);
			boolean manage = (null == userObjAuth) ? false : isManageAuthorityInString(userObjAuth);
			boolean alter = (null == userObjAuth) ? false : isAlterAuthorityInString(userObjAuth);
			boolean reference = (null == userObjAuth) ? false : isReferenceAuthorityInString(userObjAuth);

			userAuth = new UserAuthority(authSet, id, dataAuth, errorLevel, exist, manage, alter, reference);
			if (null == userObjAuth){
				// Must follow construction, because the constructors mark the object fields valid.
				userAuth.invalidateObjectAuthorityFields();
			}
		}
		else {
			userAuth = new QsysUserAuthority(authSet, id, dataAuth, userObjAuth);
			if (null == userObjAuth){
				// With a null objAuth the Qsys constructor has set the flags from a combined
				// keyword. They stay in the object but are reported as null and skipped by
				// equals().
				userAuth.invalidateObjectAuthorityFields();
			}
		}


	    return userAuth;
	}


	/////////////////////////////////////////////////////////////////////////////////////////////////
	//  METHOD: fromXml
	/////////////////////////////////////////////////////////////////////////////////////////////////
	public static UserAuthority fromXml(XmlParsingEngine parsingEngine,
				   AuthoritySet authSet, ObjectAuthority objectAuth, Node userNode) {
		UserAuthority userAuth = null;
		String id, dataAuth, userObjAuth, errorLevel;
		NamedNodeMap nodeMap = userNode.getAttributes();
		// Attribute form of the element that processXmlTree reads from nested check elements. Both
		// paths share buildUserAuthority and the "error" default.
		id = XmlUtils.getItemFromMap(nodeMap, "user");
		dataAuth = XmlUtils.getItemFromMap(nodeMap, "dataAuth");
		userObjAuth = XmlUtils.getItemFromMap(nodeMap, "objAuth");
		errorLevel = XmlUtils.getItemFromMap(nodeMap, "errorLevel");
		if (null == errorLevel){
			errorLevel = "error";    // Default condition
		}
		userAuth = buildUserAuthority(parsingEngine, authSet, objectAuth, id, errorLevel, dataAuth, userObjAuth);

		return userAuth;
	}


	/////////////////////////////////////////////////////////////////////////////////////////////////
	//	 METHOD: toXml() -
	// 			<privateAuthority user="*PUBLIC" dataAuth="*EXCLUDE" objAuth="*NONE" errorLevel="error" />
	/////////////////////////////////////////////////////////////////////////////////////////////////
	public Element toXml(Document xmlDoc,
						 ObjectAuthority objectAuth)
	{
		Element newNode;

		Translator xlate = myAuthSet.getTranslator(); // Easy access to my set's translator

		newNode = xmlDoc.createElement(NODE_NAME);
		// Only the user ID goes through the set's translator. The getters are virtual, so a
		// QsysUserAuthority writes its D/A suffixes and *OBJOPR.
		newNode.setAttribute("user", xlate.encode(getUserId())); // Encode if necessary;
		newNode.setAttribute("dataAuth", getDataAuthority());
		newNode.setAttribute("objAuth", getObjectAuthority());
		newNode.setAttribute("errorLevel", errorLevel);

		return newNode;
	}   // toXml()
	/////////////////////////////////////////////////////////////////////////////////////////////////


	public String toString()
	{
		StringBuffer sb = new StringBuffer(512);

		// ASCII "X" for truth value
		sb.append(new AlignableString(getUserId(), 20, AlignableString.LEFT_ALIGN));
		// Fixed widths of 20, 9, 7, 6, 6 and 6 keep rows aligned as a table.
		sb.append(new AlignableString(getDataAuthority(), 9, AlignableString.LEFT_ALIGN));
		sb.append(new AlignableString(booleanToString(isExistence()), 7, AlignableString.RIGHT_ALIGN));
		sb.append(new AlignableString(booleanToString(isManagement()), 6, AlignableString.RIGHT_ALIGN));
		sb.append(new AlignableString(booleanToString(isAlter()), 6, AlignableString.RIGHT_ALIGN));
		sb.append(new AlignableString(booleanToString(isReference()), 6, AlignableString.RIGHT_ALIGN));

		return sb.toString();
	}

    /////////////////////////////////////////////////////////////////////////////////////////////
    //          equals() method
    //  Equal if the encoded user IDs and data authorities match and, when both hold reliable
    // object authority fields, those fields match too.
    /////////////////////////////////////////////////////////////////////////////////////////////
	public boolean equals(Object obj) {
		// OBJECT 1: Type check
		if (!(obj instanceof UserAuthority)) {
			return false;
		}

		UserAuthority otherObj;
		String user1;
		String user2;

		// OBJECT 1 cast
		otherObj = (UserAuthority)obj;

		// COMPARE encoded user IDs.
		user1 = myAuthSet.getTranslator().encode(getUserId());
		// Each side uses its own set's translator, so users are compared by their encoded form.
		user2 = otherObj.myAuthSet.getTranslator().encode(otherObj.getUserId());
		if (false == user1.equals(user2)) {
			return false;
		}

		if (false == getDataAuthority().equals(otherObj.getDataAuthority())) {
			return false;
		}

		// Both sides must agree on validity. When both are invalid, the four flags are not
		// compared.
		boolean areValidHere = areObjectAuthFieldsValid;
		boolean areValidThere = otherObj.areObjectAuthFieldsValid;

		if (areValidHere != areValidThere) {
			return false;
		}
		else {
			if (areValidHere && areValidThere) {
				if (isAlter() != otherObj.isAlter()) {
					return false;
				}

				if (isExistence() != otherObj.isExistence()) {
					return false;
				}

				if (isManagement() != otherObj.isManagement()) {
					return false;
				}

				if (isReference() != otherObj.isReference()) {
					return false;
				}
			}
			// No else: the object auth is not guaranteed to be reliable if this state was not true.
		}

		// No differences found
		return true;
	}


	// Built only from the encoded user ID and data authority, which equals() always compares.
	public int hashCode() {
		String user = (null == getUserId()) ? null : myAuthSet.getTranslator().encode(getUserId());
		String data = getDataAuthority();
		int result = (null == user) ? 0 : user.hashCode();
		result = 31 * result + ((null == data) ? 0 : data.hashCode());
		return result;
	}


	/**
	 * @return Returns the data authority.
	 */
	public String getDataAuthority()
	{
		return dataAuthority;
	}   // getDataAuthority()


	public String getObjectAuthority()
	{
		if (false == areObjectAuthFieldsValid)
		{
			return null;
		}

		// If all authorities are set, then the user has *ALL
		if (isAlter() && isExistence() && isManagement() && isReference())
		{
			return "*ALL";
		}

		// If none are set, then the user has *NONE
		boolean allUnset = !isAlter() && !isExistence() && !isManagement() && !isReference();

		if (allUnset)
		{
			return "*NONE";
		}

		// Names are joined with single spaces in a fixed order, e.g. alter and reference give
		// "*OBJALTER *OBJREF".
		StringBuffer sb = new StringBuffer();
		if (isAlter())
		{
			sb.append("*OBJALTER");
		}
		if (isExistence())
		{
			if (sb.length() > 0)
			{
				sb.append(' ');
			}
			sb.append("*OBJEXIST");
		}
		if (isManagement())
		{
			if (sb.length() > 0)
			{
				sb.append(' ');
			}
			sb.append("*OBJMGT");
		}
		if (isReference())
		{
			if (sb.length() > 0)
			{
				sb.append(' ');
			}
			sb.append("*OBJREF");
		}
		return sb.toString();
	}


	/**
	 * @return Returns the alter authority.
	 */
	public boolean isAlter()
	{
		return alter;
	}

	public boolean isExistence()
	{
		return exist;
	}

	public boolean isManagement()
	{
		return manage;
	}
	/**
	 * @return Returns the reference authority.
	 */
	public boolean isReference()
	{
		return reference;
	}

	/**
	 * @param authority The alter authority to set.
	 */
	public void setAlter(boolean authority)
	{
		alter = authority;
	}
	/**
	 * @param authority The data authority to set.
	 */
	public void setDataAuthority(String authority)
	{
		dataAuthority = authority;
	}
	/**
	 * @param authority The existence authority to set.
	 */
	public void setExistence(boolean authority)
	{
		exist = authority;
	}
	/**
	 * @param authority The management authority to set.
	 */
	public void setManagement(boolean authority)
	{
		manage = authority;
	}
	/**
	 * @param authority The reference authority to set.
	 */
	public void setReference(boolean authority)
	{
		reference = authority;
	}
	/**
	 * @return Returns the error level.
	 */
	public String getErrorLevel()
	{
		return errorLevel;
	}
	/**
	 * @param errorLevel The error level to set.
	 */
	public void setErrorLevel(String errorLevel)
	{
		this.errorLevel = errorLevel;
	}
	/**
	 * @return Returns the user ID.
	 */
	public String getUserId()
	{
		return userId;
	}
	/**
	 * @param userId The user ID to set.
	 */
	public void setUserId(String userId)
	{
		this.userId = userId;
	}
	/**
	 * Worker method to invalidate the object authority fields.
	 */
	protected void invalidateObjectAuthorityFields()
	{

		areObjectAuthFieldsValid = false;
	}

	protected static boolean isReferenceAuthorityInString(String objAuth)
	{
		// *ALL and *NONE count only as the whole string, ignoring case. Otherwise the keyword is a
		// case-sensitive substring match, e.g. "*OBJMGT *OBJREF" sets manage and reference.
		// objAuth must not be null; callers check first.
		if (objAuth.equalsIgnoreCase("*ALL"))
		{
			return true;
		}

		if (objAuth.equalsIgnoreCase("*NONE"))
		{
			return false;
		}

		return (objAuth.indexOf("*OBJREF") != -1);
	}

	protected static boolean isManageAuthorityInString(String objAuth)
	{
		if (objAuth.equalsIgnoreCase("*ALL"))
		{
			return true;
		}

		if (objAuth.equalsIgnoreCase("*NONE"))
		{
			return false;
		}

		return (objAuth.indexOf("*OBJMGT") != -1);
	}

	protected static boolean isAlterAuthorityInString(String objAuth)
	{
		if (objAuth.equalsIgnoreCase("*ALL"))
		{
			return true;
		}

		if (objAuth.equalsIgnoreCase("*NONE"))
		{
			return false;
		}

		return (objAuth.indexOf("*OBJALTER") != -1);
	}

	protected static boolean isExistAuthorityInString(String objAuth)
	{
		if (objAuth.equalsIgnoreCase("*ALL"))
		{
			return true;
		}

		if (objAuth.equalsIgnoreCase("*NONE"))
		{
			return false;
		}

		return (objAuth.indexOf("*OBJEXIST") != -1);
	}

	protected static String booleanToString(boolean value){
		// A space keeps the column width when the flag is false.
		return value ? "X" : " ";
	}
}
