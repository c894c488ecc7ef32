package com.ibm.are.autofix;

import com.ibm.are.common.XmlUtils;
import com.ibm.are.xml.MethodReference;
import com.ibm.are.xml.XmlElementFactory;
import com.ibm.are.xml.XmlFormatException;
import com.ibm.are.xml.XmlParsingEngine;
import com.ibm.are.xml.XmlSerializable;

import java.util.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * a FixAction defines an operation to act upon a verification failure
 */
public class FixAction implements XmlSerializable
{
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp. Copyright Example Corp. All rights reserved.";
	//XML header tags
	/** tag for fix actions */ public static final String TAG_FIXACTION = "fixAction";
	/** attribute which defines a unique java class */ public static final String ATTR_CLASSNAME = "className";
	/** attribute which defines a unique fixaction class */ public static final String ATTR_UNIQUE_ID = "uniqueId";

	private static final String ATTR_PROBLEMNAME = "problemName";
	private static final String ATTR_FIX_METHOD_REFERENCE = "fixMethodReference";
	private static final String TAG_DESCRIPTION = "description";

	private static long uniqueIdCounter = 0;
	/**
	 * IDs run "areFixAction0", "areFixAction1", and so on. They are synchronized so concurrent
	 * constructors never share a number, and they are unique only within one JVM run.
	 */
	protected static synchronized String getNextUniqueId() {
	    String retVal = "areFixAction" + uniqueIdCounter;
	    uniqueIdCounter++;
	    return(retVal);
	}

	/** method which should be invoked to perform the fix action */
	protected MethodReference fixMethod;
	/** the problem that we are going to fix */
	protected String problemCategory;
	/** A more detailed description of the problem */
	protected String description;

	/**	identifier which is used to reference this fix action in XML documents */
	private String uniqueId;

	/**
	 * Category, description and fix method stay null until fromXml or the setters fill them.
	 */
	protected FixAction()
	{
	    uniqueId = getNextUniqueId();
	}

	protected FixAction(String problemCategory, String description)
	{
	    // Specialized code for dealing with NULL problem names
	    if(problemCategory == null || problemCategory.trim().length() == 0) {
	        problemCategory = "(NO NAME)";
	    }
		this.problemCategory = problemCategory;
		this.description = description;
	    uniqueId = getNextUniqueId();
	}

	public String getUniqueId()
	{
	    return(uniqueId);
	}

	/**
	 * @return Returns the description.
	 */
	public String getDescription()
	{
		return description;
	}

    /**
     * @param description The description to set.
     */
    public void setDescription(String description)
    {
        this.description = description;
    }

	/**
	 * @return Returns the problemName.
	 */
	public String getProblemCategory()
	{
		return problemCategory;
	}

	/**
	 * Retrieves the fix method that should be called to perform the fix for this problem
	 * @return Returns the fixMethod.
	 */
	public MethodReference getFixMethod()
	{
		return fixMethod;
	}

	/**
	 * Sets the fix method that should be called to perform the fix for this problem
	 * @param methodRef The fixMethod to set.
	 */
	protected void setFixMethod(MethodReference methodRef)
	{
		this.fixMethod = methodRef;
	}

	/**
	 * Calls the fix method and attempts to repair the verification failure
	 * @return true if the fix was successful and false if not
	 */
	public Object doFix()
	{
		// Requires a fix method to be set. Whatever the method returns is passed through, and
		// AutoFixPlugin treats only a Boolean as a result.
		return fixMethod.getValue();
	}

	/**
	 * Builds a string that describes what this fixaction is trying to fix and which
	 * method will be called to attempt the fix.
	 * @return the description followed by the fix method name
	 */
	public String getDetailedDescription()
	{
		// A null description is appended as the text "null". A fix method is required.
		StringBuffer retVal = new StringBuffer();
		retVal.append(description);
		retVal.append(". ");
		retVal.append("Fix method is '");
		retVal.append(fixMethod.getClassName());
		retVal.append('.');
		retVal.append(fixMethod.getMethodName());
		retVal.append('\'');
		return retVal.toString();
	}

	/* (non-Javadoc)
	 * @see com.ibm.are.xml.XmlSerializable#fromXml(com.ibm.are.xml.XmlParsingEngine, org.w3c.dom.Element)
	 */
	public void fromXml(XmlParsingEngine parsingEngine, Element xmlNode) throws XmlFormatException {
		//make sure that this processor is handling an appropriate node
		if (!TAG_FIXACTION.equalsIgnoreCase(xmlNode.getTagName())) {
			throw new XmlFormatException("Parsing unexpected element in FixAction. Expected tag: " + TAG_FIXACTION + ", actual tag: " + xmlNode.getTagName());
		}
		Logger log = parsingEngine.getLogger();

		String className = xmlNode.getAttribute(ATTR_CLASSNAME);

		//verify value against className
		if (!getClass().getName().equals(className)) {
			throw new XmlFormatException("Error processing FixAction node. Expected class: " + getClass().getName() + ", actual class: " + className);
		}

		problemCategory = xmlNode.getAttribute(ATTR_PROBLEMNAME);

		// The stored ID replaces the one generated by the constructor, although the counter has
		// already advanced.
		uniqueId = xmlNode.getAttribute(ATTR_UNIQUE_ID);

		//get the description
		Node descriptionNode = XmlUtils.findNodeInList(xmlNode.getChildNodes(), TAG_DESCRIPTION);
		if (null != descriptionNode) {
			description = XmlUtils.getNodeTextContent(descriptionNode);
		}

		log.fine("    Restoring FixAction from XML: className=" + className);

		//get the fix method reference name
		String referenceName = xmlNode.getAttribute(ATTR_FIX_METHOD_REFERENCE);

		//process all inner nodes
		parsingEngine.processXmlNodes(xmlNode.getChildNodes());

		//get the method reference
		log.fine("    Finding MethodReference for fix method: " + referenceName);
		MethodReference ref = (MethodReference)parsingEngine.globalContext().getReference(referenceName);

		setFixMethod(ref);

		log.fine("    FixAction (id=" + uniqueId + ") successfully restored with MethodReference: " + ref.getName() + ", method=" + ref.getClassName() + '.' + ref.getMethodName());
	}

	/* (non-Javadoc)
	 * @see com.ibm.are.xml.XmlSerializable#toXml(com.ibm.are.xml.XmlElementFactory)
	 */
	public Element toXml(XmlElementFactory elementFactory) {
		Element fixActionNode = elementFactory.createElement(TAG_FIXACTION);

		// The attributes and children written here are the ones fromXml reads back. A fix method
		// is required.
		fixActionNode.setAttribute(ATTR_UNIQUE_ID, uniqueId);
		fixActionNode.setAttribute(ATTR_CLASSNAME, getClass().getName());
		fixActionNode.setAttribute(ATTR_PROBLEMNAME, problemCategory);
		fixActionNode.setAttribute(ATTR_FIX_METHOD_REFERENCE, fixMethod.getName());

		//create and add node for the description
		Node descriptionNode = elementFactory.createElement(TAG_DESCRIPTION);
		XmlUtils.setNodeTextContent(descriptionNode, description);
		fixActionNode.appendChild(descriptionNode);

		//add node for fix method reference
		Element e = fixMethod.toXml(elementFactory);
		fixActionNode.appendChild(e);

		return fixActionNode;
	}
}
