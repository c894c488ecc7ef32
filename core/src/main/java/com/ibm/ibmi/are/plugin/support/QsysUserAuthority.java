package com.ibm.ibmi.are.plugin.support;

import com.ibm.are.common.AlignableString;
import com.ibm.as400.access.QSYSPermission;

/**
 * Adds the add, delete and operational flags to the base authority. The data authority field holds
 * only the R/W/X part or *EXCLUDE. D and A are kept in the delete and add flags, and
 * getDataAuthority() appends them again.
 */
public class QsysUserAuthority extends UserAuthority
{
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5722-SS1, 5761-SS1 Copyright Example Corp. 2008, 2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	protected boolean	add;
	protected boolean	delete;
	protected boolean	operational;

	// Constructing from QSYSPermission
	public QsysUserAuthority(AuthoritySet authSet, QSYSPermission perm)
	{
		super(authSet);

		userId			= perm.getUserID();
		dataAuthority	= mapQsysDataPermission(perm);
		exist			= perm.isExistence();
		manage		 	= perm.isManagement();
		alter			= perm.isAlter();
		reference		= perm.isReference();
		add				= perm.isAdd();
		delete			= perm.isDelete();
		operational		= perm.isOperational();
		areObjectAuthFieldsValid = true;
	}

	// Constructing from the data and object authority strings read from XML
	public QsysUserAuthority(AuthoritySet authSet, String user, String data, String obj)
	{
		super(authSet);

		userId			= user;
		// With no object authority, data is read as one of the combined keywords *ALL, *CHANGE,
		// *USE or *EXCLUDE, which set data and object fields together. Any other value leaves
		// every field at its default. buildUserAuthority then marks the object fields invalid, so
		// getObjectAuthority() returns null even though the flags were set.
		if (null == obj)									// If only dataAuth is present from user
		{
			mapQsysDataAndObjectPermission(data);
		}
		else												// The user specified both data and object auth
		{
													// The data authority may carry trailing D and/or A values;
                                                    // pull them out into the delete and add flags.
			String modifiedDataField = checkForQsysAuthoritiesInDataPermissions(data);
			dataAuthority = modifiedDataField;   // It may have updated add and/or delete
			// These are the static helpers of this class, which hide the base versions. Apart from
			// the operational one, they find *ALL anywhere in the string, case-sensitively.
			operational = isOperationalAuthorityInString(obj);
			exist = isExistAuthorityInString(obj);
			manage = isManageAuthorityInString(obj);
			alter = isAlterAuthorityInString(obj);
			reference = isReferenceAuthorityInString(obj);
		}
		// Set true here; callers that had no object authority string clear it again afterwards.
		areObjectAuthFieldsValid = true;
	}

	// Constructing directly from components
	public QsysUserAuthority(AuthoritySet authSet, String user, String dataAuth, String errorLevel, boolean canExist, boolean canManage,
				boolean canAlter, boolean canReference, boolean canOperational)
	{
		super(authSet, user, dataAuth, errorLevel, canExist, canManage, canAlter, canReference);

		// add and delete are not set here and stay false, so dataAuth is stored and reported
		// exactly as given.
		operational = canOperational;
		areObjectAuthFieldsValid = true;
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// METHOD: getDataAuthority
	//  Returns the stored data authority with 'D' appended when delete is set and 'A' appended
	//  when add is set.
	////////////////////////////////////////////////////////////////////////////////////////////////
	public String getDataAuthority()
	{
		// A null data authority stays null even when add or delete is set.
		if (null == dataAuthority)
		{
			return null;
		}

		StringBuffer sb = new StringBuffer(8);

		sb.append(dataAuthority);

		// Delete is always written before add, e.g. "*RX" with both flags gives "*RXDA".
		if (isDelete())
		{
			sb.append('D');
		}
		if (isAdd())
		{
			sb.append('A');
		}

		return sb.toString();
	}


	public String getObjectAuthority()
	{
		if (false == areObjectAuthFieldsValid)
		{
			return null;
		}

		// Unlike the base class, *ALL here also needs operational. *OBJOPR is listed last, e.g.
		// reference and operational give "*OBJREF *OBJOPR".
		if (operational && manage && exist && alter && reference)
		{
			return "*ALL";
		}

		if (!operational && !manage && !exist && !alter && !reference)
		{
			return "*NONE";
		}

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
		if (isOperational())
		{
			if (sb.length() > 0)
			{
				sb.append(' ');
			}
			sb.append("*OBJOPR");
		}

		return sb.toString();
	}

	// Report this object as a string
	public String toString()
	{
		StringBuffer sb = new StringBuffer(super.toString());	// Get the superclass fields
		// Adds an operational column after the base columns.
		sb.append(new AlignableString(booleanToString(isOperational()), 5, AlignableString.RIGHT_ALIGN));

		return sb.toString();
	}

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //          equals() method
	//  Equal if the superclass fields match and the add, delete and operational flags match.
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public boolean equals(Object obj)
	{
		// OBJECT 1: Type check
		 if (!(obj instanceof QsysUserAuthority))
		{
			return false;
		}

		QsysUserAuthority otherObj;

		// OBJECT cast
		 otherObj = (QsysUserAuthority) obj;

		// The base comparison calls getDataAuthority(), which here already includes the D and A
		// suffixes.
		if (false == super.equals(obj))    // Take care of userId, dataAuthority and object authority compare
		{
			return false;
		}

		// Compare 'add'.
		if (isAdd() != otherObj.isAdd()){
			return false;
		}

		// Compare 'delete'.
		if (isDelete() != otherObj.isDelete()){
			return false;
		}

		if (isOperational() != otherObj.isOperational()){
			return false;
		}

		// No differences found
		return true;
	}

	/**
	 * @return Returns the add flag.
	 */
	public boolean isAdd() {
		return add;
	}
	/**
	 * @param add The add flag to set.
	 */
	public void setAdd(boolean add) {
		this.add = add;
	}
	/**
	 * @return Returns the delete flag.
	 */
	public boolean isDelete() {
		return delete;
	}
	/**
	 * @param delete The delete flag to set.
	 */
	public void setDelete(boolean delete) {
		this.delete = delete;
	}

	public boolean isOperational() {
		return operational;
	}

	public void setOperational(boolean operational) {
		this.operational = operational;
	}


	/////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//	 METHOD: checkForQsysAuthoritiesInDataPermissions(String)
	//   Sets the delete and add flags from the data authority string and returns the string with the
	//   trailing D and/or A removed; *ALL maps to *RWX with both flags set.
	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	protected String checkForQsysAuthoritiesInDataPermissions(String dataAuth)
	{
		// Flags are only ever set true here, except for *EXCLUDE; a flag that is not found keeps
		// its field default of false.
		if (null == dataAuth)
		{
			return null;
		}

		if (dataAuth.equalsIgnoreCase("*EXCLUDE"))
		{
			delete = false;
			add = false;
			return  dataAuth;
		}

		if (dataAuth.equalsIgnoreCase("*ALL"))
		{
			delete = true;
			add = true;
			return  "*RWX";
		}

		String remaining = dataAuth;

		// D is removed before A and checked again after it, so "*RXAD" and "*RXDA" both give "*RX"
		// with add and delete set.
		if (remaining.endsWith("D"))
		{
			delete = true;
			remaining = remaining.substring(0, remaining.length() - 1);
		}
		if (remaining.endsWith("A"))
		{
			add = true;
			remaining = remaining.substring(0, remaining.length() - 1);
		}
		if (!delete && remaining.endsWith("D"))
		{
			delete = true;
			remaining = remaining.substring(0, remaining.length() - 1);
		}

		return remaining;
	}


	protected static boolean isOperationalAuthorityInString(String objAuth)
	{
		// Unlike the other four helpers, *ALL counts here only as the whole string, ignoring case.
		if (objAuth.equalsIgnoreCase("*ALL")){
			return true;
		}

		if (objAuth.equalsIgnoreCase("*NONE")){
			return false;
		}

		return (objAuth.indexOf("*OBJOPR") != -1);
	}


	protected static boolean isReferenceAuthorityInString(String objAuth)
	{
		// *ALL anywhere in the string counts, so "*ALL" followed by other values still gives true.
		// objAuth must not be null.
		if (objAuth.indexOf("*ALL") != -1)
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
		if (objAuth.indexOf("*ALL") != -1)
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
		if (objAuth.indexOf("*ALL") != -1)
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
		// If *ALL is present in the string, then we need to return true; if the string is *NONE, then
		// we need to return false
		if (objAuth.indexOf("*ALL") != -1)
		{
			return true;
		}

		if (objAuth.equalsIgnoreCase("*NONE"))
		{
			return false;
		}

		return (objAuth.indexOf("*OBJEXIST") != -1);
	}

	/**
	 * Builds '*' plus R, W and X from read, update and execute. It returns *EXCLUDE only when none
	 * of those, nor delete, nor add is set. With only delete or add the result is "*", which
	 * getDataAuthority() reports as e.g. "*D".
	 */
	protected String mapQsysDataPermission(QSYSPermission perm)
	{
		StringBuffer sb = new StringBuffer(4);

		sb.append('*');

		if (perm.isRead())
		{
			sb.append('R');
		}
		if (perm.isUpdate())
		{
			sb.append('W');
		}
		if (perm.isExecute())
		{
			sb.append('X');
		}
		if (1 == sb.length() && !perm.isDelete() && !perm.isAdd())
		{
			// No data authority at all
			return "*EXCLUDE";
		}
		return sb.toString();
	}

	protected void mapQsysDataAndObjectPermission(String authority)
	{
		// authority must not be null. Values other than the four keywords change nothing. *CHANGE
		// gives the same data authority, add and delete as *ALL, but operational is its only
		// object flag.
		if (authority.equalsIgnoreCase("*ALL"))
		{
			dataAuthority	= "*RWX";
			operational		= true;
			delete			= true;
			add				= true;
			reference		= true;
			alter			= true;
			manage			= true;
			exist			= true;
		}
		else if (authority.equalsIgnoreCase("*CHANGE"))
		{
			dataAuthority	= "*RWX";
			delete			= true;
			add				= true;
			operational		= true;
			reference		= false;
			alter			= false;
			manage			= false;
			exist			= false;
		}
		else if (authority.equalsIgnoreCase("*USE"))
		{
			dataAuthority	= "*RX";
			operational		= true;
			delete			= false;
			add				= false;
			reference		= false;
			alter			= false;
			manage			= false;
			exist			= false;
		}
		else if (authority.equalsIgnoreCase("*EXCLUDE"))
		{
			dataAuthority	= "*EXCLUDE";
			operational		= false;
			delete			= false;
			add				= false;
			reference		= false;
			alter			= false;
			manage			= false;
			exist			= false;
		}
	}
}
