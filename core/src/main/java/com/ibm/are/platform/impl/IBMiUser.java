package com.ibm.are.platform.impl;

import com.ibm.are.common.StringList;
import com.ibm.are.platform.UserInfo;
import com.ibm.as400.access.User;

/**
 * The user the runtime runs under, as the IBM i host knows it. Its attribute "specialAuthority"
 * holds the special authorities of the user profile in StringList form.
 */
public class IBMiUser extends UserInfo
{
    /**
     * Constructs the current user from the host's user profile.
     * @throws Exception when the user profile cannot be retrieved
     */
    public IBMiUser() throws Exception
    {
        super(IBMi.getCurrentThreadUserID());
        User profile = new User(IBMi.getAS400(), getName());
        setAttribute("specialAuthority", new StringList(profile.getSpecialAuthority()).toString()); //$NON-NLS-1$
    }

    /**
     * Constructs a copy of a UserInfo.
     * @param objToCopy User information; null gives a user with an empty name.
     */
    public IBMiUser(UserInfo objToCopy)
    {
        super(null == objToCopy ? new UserInfo("") : objToCopy); //$NON-NLS-1$
    }
}
