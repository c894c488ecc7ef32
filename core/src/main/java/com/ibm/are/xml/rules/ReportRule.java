package com.ibm.are.xml.rules;

import com.ibm.are.common.GenericList;
import com.ibm.are.common.StringList;
import com.ibm.are.plugin.Plugin;
import com.ibm.are.report.ProblemContext;

import java.util.Iterator;

/**
 * This class defines a simple text report rule.  When the rule is processed, the 
 * text will be "reported" to the plugin along with any detail messages.
 */
public class ReportRule extends Rule
{
public final static String COPYRIGHT = "Licensed Materials - Property of Acme Systems, 5722-SS1, 5761-SS1 Copyright Acme Systems 2008, 2011. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Systems.";
	// Instance data
	protected String messageText;
	/**
	 * May stay null; getDetails() and addDetail() both allow for that.
	 */
	protected StringList detailsText;

	/**
	 * Constructor used to create the rule without an XML node.  The errorLevel
	 * must be one of error, warning, info, or none.
	 */
	public ReportRule(String messageText, String errorLevel)
	{
		// The level is checked and lowered to one of four values before use. An unknown level
		// throws IllegalArgumentException, and a null level throws NullPointerException.
		this(new NullNodeInfo(mapErrorLevel(errorLevel)), messageText, null);
	}

	/**
	 * Constructor used to create the rule without an XML node.  The errorLevel
	 * must be one of error, warning, info, or none.
	 */
	public ReportRule(String messageText, StringList detailsText, String errorLevel)
	{
		this(new NullNodeInfo(mapErrorLevel(errorLevel)), messageText, detailsText);
	}

	/**
	 * Constructor to define this rule with the configuration-specific information 
	 * required.  The configuration-specific information is typically extracted from the
	 * received XML document (by the factory creator) and passed to the constructor for use 
	 * during rule processing.
	 * @param nodeInfo the information about the configuration-specific input associated 
	 * with this rule.
	 * @param messageText the text to display when this rule is run.
	 */
	public ReportRule(XmlNodeInfo nodeInfo, String messageText)
	{
		this(nodeInfo, messageText, null);
	}

	/**
	 * Constructor to define this rule with the configuration-specific information 
	 * required.  The configuration-specific information is typically extracted from the
	 * received XML document (by the factory creator) and passed to the constructor for use 
	 * during rule processing.
	 * @param nodeInfo the information about the configuration-specific input associated 
	 * with this rule.
	 * @param messageText the text to display when this rule is run.
	 * @param detailsText the list of text items representing details to add to the message.
	 */
	public ReportRule(XmlNodeInfo nodeInfo, String messageText, StringList detailsText)
	{
		super(nodeInfo);
		this.messageText = messageText;
		this.detailsText = detailsText;
	}

	public boolean run(Plugin plugin)
	{
		// Reported at this rule's error level. All details go on the same problem context.
		ProblemContext probCtx = report(plugin, messageText);

		if (detailsText != null)
		{
			for (Iterator myIter = detailsText.listIterator(); myIter.hasNext();)
			{
				probCtx.details((String)myIter.next());
			}
		}
		
		// Always true, so processing goes on even though a problem was reported.
		return true;
	}
	
	public String getText()
	{
		return messageText;
	}

	public void setText(String stepText)
	{
		this.messageText = stepText;
	}

	public Iterator getDetails()
	{
		if (null == detailsText)
		{
			// Returns an empty iterator rather than null, so OrRule can loop over the details
			// without a null check.
			return (new GenericList()).iterator();
		}
		return detailsText.listIterator();
	}

	public void addDetail(String detailMsg)
	{
		if (null == detailsText)
		{
			// The list is created on the first detail added.
			detailsText = new StringList();
		}
		detailsText.addLast(detailMsg);
	}
	
	/**
	 * Matching ignores case but returns the lower-case form; for example, "Warning" gives
	 * "warning".
	 */
	private static String mapErrorLevel(String errorLevel)
	{
		if (errorLevel.equalsIgnoreCase("error"))
		{
			return "error";
		}
		else if (errorLevel.equalsIgnoreCase("warning"))
		{
			return "warning";
		}
		else if (errorLevel.equalsIgnoreCase("info"))
		{
			return "info";
		}
		else if (errorLevel.equalsIgnoreCase("none"))
		{
			return "none";
		}

		throw new IllegalArgumentException("Unsupported error level specified: " +
										   errorLevel);
	}
}
