package com.ibm.are.xml.rules;

import com.ibm.are.plugin.XmlDrivenPlugin;
import com.ibm.are.xml.GlobalContext;

import java.util.HashMap;
import java.util.Iterator;

/**
 * This custom global context is used to provide ability to perform other 
 * rules-specific items.  This includes:
 * - support for registered/enabled "checks", which is used by the rules-driven
 *   engine to determine if a particular rule set is currently "eligible" for
 *   any checking.
 */
public class RuleBasedGlobalContext extends GlobalContext
{
	public final static String COPYRIGHT = "Licensed Materials - Property of Acme Systems, 5722-SS1, 5761-SS1 Copyright Acme Systems 2009, 2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Systems.";
	// Instance data
	private XmlDrivenPlugin xmlPlugin;  // used to hold plugin used to build a check
	/**
	 * Maps a check name to its Boolean enabled flag; registerCheck(name) stores TRUE.
	 */
	protected HashMap registeredChecks;

	/**
	 * Constructor used to create a RuleBasedGlobalContext object.
	 */
	public RuleBasedGlobalContext()
	{
		super();
		registeredChecks = new HashMap(16);
	}

	/**
	 * Constructor used to create a RuleBasedGlobalContext object.
	 * @param xmlPlugin the XML-driven plugin to use when creating the checks for this
	 * context.
	 */
	public RuleBasedGlobalContext(XmlDrivenPlugin xmlPlugin)
	{
		this.setPlugin(xmlPlugin);
	}

	public void cleanSlate()
	{
		super.cleanSlate();
		// Drops every registration along with the base context state.
		registeredChecks = new HashMap(16);
	}

	public void mirror(GlobalContext ctxToMirror)
	{
		Iterator myIter;
		Object key;
		RuleBasedGlobalContext rbCtx;
		
		super.mirror(ctxToMirror);
		rbCtx = (RuleBasedGlobalContext)ctxToMirror;
		// Copies entries into this map. Names that exist only here are kept, and shared names take
		// the mirrored value. A context that is not a RuleBasedGlobalContext fails the cast.
		if (rbCtx.registeredChecks != null)
		{
			for (myIter = rbCtx.checks(); myIter.hasNext();)
			{
				key = myIter.next();
				registeredChecks.put(key, rbCtx.registeredChecks.get(key));
			}
		}
	}

	public XmlDrivenPlugin getPlugin()
	{
		return xmlPlugin;
	}
	
	public void setPlugin(XmlDrivenPlugin xmlPlugin)
	{
		this.xmlPlugin = xmlPlugin;
	}

	public void registerCheck(String name)
	{
		registeredChecks.put(name, Boolean.TRUE);
	}

	public void registerCheck(String name, Boolean enabled)
	{
		registeredChecks.put(name, enabled);
	}

	public void unregisterCheck(String name)
	{
		registeredChecks.remove(name);
	}

	public void enableCheck(String name)
	{
		// Enable and disable both need an earlier registration; an unknown name throws
		// IllegalArgumentException instead of being registered.
		this.verifyRegistered(name);
		this.unregisterCheck(name);
		this.registerCheck(name, Boolean.TRUE);
	}

	public void disableCheck(String name)
	{
		this.verifyRegistered(name);
		this.unregisterCheck(name);
		this.registerCheck(name, Boolean.FALSE);
	}
	
	public boolean isCheckEnabled(String name)
	{
		Boolean value;
		
		// Unknown names throw here. A check registered with a null Boolean makes booleanValue()
		// throw NullPointerException.
		this.verifyRegistered(name);
		value = (Boolean)(registeredChecks.get(name));
		
		return value.booleanValue();
	}

	public int numberOfChecks()
	{
		return registeredChecks.size();
	}
	
	public Iterator checks()
	{
		return registeredChecks.keySet().iterator();
	}

	private void verifyRegistered(String name)
	{
		if (false == registeredChecks.containsKey(name))
		{
			throw new IllegalArgumentException("Check '" + name + "' is not registered");	
		}
	}
}
