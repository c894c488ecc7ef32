package com.ibm.are.xml;

import com.ibm.are.common.Utils;
import com.ibm.are.common.XmlUtils;

import java.lang.reflect.Field;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;

/**
 * Named reference to a field of a class.
 * <p>
 * The value of the reference is the value of the field, read from its
 * owning instance, or without one for a static field.
 *
 */
public class FieldReference extends Reference {

	public static final String COPYRIGHT =
		  "Licensed Materials - Property of Acme Systems, 5722-SS1, 5761-SS1 "
		+ "Copyright Acme Systems 2009, 2009. All rights reserved. "
		+ "US Government Users Restricted Rights - Use, duplication or disclosure "
		+ "restricted by GSA ADP Schedule Contract with Acme Systems.";

	/** Object owning the field, or null for a static field. */
	private Object fieldOwner;

	/**
	 * Do nothing, create a totally uninitialized reference.
	 */
	public FieldReference() {
		// Do nothing.
		super();
	}
	
	/**
	 * Create a new reference from an actual value.
	 * @param log Logger for logging messages.
	 * @param name Name of that reference in the global context.
	 * @param className Class to define the field from.
	 * @param fieldName Field name, belonging to the class.
	 * @throws Exception  Problem occurred.
	 */
	public FieldReference(Logger log, String name, 
						String className, String fieldName)
		throws Exception
	{
		super(log, name);
		// The Field object itself is stored, and getValue reads it on every call, so later changes
		// to the field show through.
		Field theField = Utils.findField(className, fieldName);
		this.setValue(theField);
	}
	
	/**
	 * Force getValue so that we return the value of the field instead of the field.
	 * @return The value of the static field. 
	 */
	public Object getValue() {
		// The stored value must be a Field, which both ways of setting it here ensure.
		Field theField = (Field) super.getValue();
		try {
			// With a null target, get reads a static field. Any failure is logged at SEVERE and
			// reported as null, which callers cannot tell apart from a field holding null.
			return theField.get(fieldOwner);
		} catch (Exception e) {
			log.log(Level.SEVERE, e.getMessage(), e);
			return null;
		}
	}
	
	/**
	 * Restore content from an XML node.
	 * @param theParsingEngine Engine currently parsing the XML rules file.
	 * @param xmlNode         Node that we must interpret.
	 * @throws XmlFormatException  XML is not valid or cannot be decoded properly.
	 */
	protected void restoreXmlContent(
			XmlParsingEngine theParsingEngine, Element xmlNode)
		throws XmlFormatException
	{
		String classNameLocal = XmlUtils.getItemFromNode(xmlNode, "className");
		String fieldNameLocal = XmlUtils.getItemFromNode(xmlNode, "fieldName");
		String  refNameLocal  = XmlUtils.getItemFromNode(xmlNode, "usingReference");

		log.finest("classNameLocal=" + classNameLocal
					+ " : fieldNameLocal=" + fieldNameLocal
					+ " : refNameLocal=" + refNameLocal);
		
		// Field name is always checked.
		XmlUtils.verifyNotNull(fieldNameLocal,
								"Attribute 'fieldName' could not be found");
		// Either className or usingReference must be present, and className wins when both are
		// given.
		if (null == classNameLocal) {
			// We have to find the object to which this field belong.
			XmlUtils.verifyNotNull(refNameLocal,
									"Attribute 'usingReference' could not be found");
			log.fine("    Defining field reference '" + this.getName()
					+ "', usingReference=" + refNameLocal
					+ ", field=" + fieldNameLocal);
		} else {
			// It's a static field.
			log.fine("    Defining field reference '" + this.getName()
					+ "', class=" + classNameLocal
					+ ", field=" + fieldNameLocal);
		}
		// Errors are wrapped as XmlFormatException
		Field theField;
		Object owner = null;
		try {
			// usingReference names a reference already in the global context, and the field is
			// looked up on that reference's current value.
			if (null == classNameLocal) {
				// Dynamic field.
				Reference theRef
					= theParsingEngine.globalContext().getReference(refNameLocal);
				owner = theRef.getValue();
				theField = Utils.findField(owner, fieldNameLocal);
			} else {
				// Static field
				theField = Utils.findField(classNameLocal, fieldNameLocal);
			}

		} catch (Exception e) {
			// Any exception from the lookup is wrapped, so callers see only XmlFormatException.
			throw new XmlFormatException(e);
		}
		
		// Store it.
		this.setValue(theField);
		this.fieldOwner = owner;
		log.fine("    Field reference '" + this.getName()
						+ "' successfully defined.");
	}

	/**
	 * Saving as XML is not supported for this reference type.
	 * @param referenceRootNode Empty "reference" node, must initialize its own
	 *                  type and add whatever is required to retreive the value.
	 *                  This can be a sub-node to the reference root.
	 * @param elementFactory Factory that we will use to create elements for the
	 *                  reference to be restored.
	 */
	protected void storeXmlContent(
			Element referenceRootNode, XmlElementFactory elementFactory)
	{
		throw new RuntimeException("TODO");
	}


}
