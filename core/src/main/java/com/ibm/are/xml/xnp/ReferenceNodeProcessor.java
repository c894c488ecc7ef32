package com.ibm.are.xml.xnp;

import com.ibm.are.common.XmlUtils;
import com.ibm.are.xml.CheckReference;
import com.ibm.are.xml.FieldReference;
import com.ibm.are.xml.GlobalContext;
import com.ibm.are.xml.ListReference;
import com.ibm.are.xml.LiteralReference;
import com.ibm.are.xml.MapReference;
import com.ibm.are.xml.MethodReference;
import com.ibm.are.xml.ObjectReference;
import com.ibm.are.xml.Reference;
import com.ibm.are.xml.RuleReference;
import com.ibm.are.xml.XmlFormatException;
import com.ibm.are.xml.XmlParsingEngine;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

//======================================================================
// This class is responsible for processing XML "defineReference" and
// "undefineReference" nodes - essentially editing the current
// GlobalContext by adding and removing references.
//======================================================================

/**
 * This class is responsible for processing XML "defineReference" and
 * "undefineReference" nodes.  It adds/removes references to/from the
 * current GlobalContext
 */
public class ReferenceNodeProcessor implements XmlNodeProcessor
{
	// Contains copyright statement
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5722-SS1, 5761-SS1 Copyright Example Corp. 2008, 2009. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * Nothing to be registered with the parsing engine.
	 */
	public void registerRequirements(XmlParsingEngine theEngine) 
	{
        return;
    }
    
    /**
     * There is no pre-processing for reference nodes.
     */
    public int preProcess(XmlParsingEngine theEngine, Node theNode) 
    {
        return CONTINUE_PROCESSING;
    }
    
	/** 
     * Process "defineReference" and "undefineReference" child nodes.  The
     * references are constructed or destroyed appropriately.
     */
    public int process(XmlParsingEngine theEngine, Node theNode)
    {
        final String METHODNAME = "process";
        Logger log = theEngine.getLogger();
        log.entering(getClass().getName(), METHODNAME);
        
        try 
        {
            Reference ref;
            
            String name = theNode.getNodeName();

            GlobalContext gc = theEngine.globalContext();

            // Create a new reference
            if (name.equalsIgnoreCase("defineReference"))
            {
                // The cast assumes a node named defineReference is an element; a
                // ClassCastException would be wrapped by the catch below.
                Element refElement = (Element) theNode;
                
                String typeName = refElement.getAttribute("type");
                
                // Guarded so the name attribute is read only when FINE logging is enabled.
                if (log.isLoggable(Level.FINE))
                {
                   String refName = refElement.getAttribute("name");  
                   log.fine("    processing reference, name=" + refName + ", typeName=" + typeName);
                }
                
                ref = null;
                // Type names match regardless of case, and both "literal" and "string" build a
                // LiteralReference.
                if( typeName.equalsIgnoreCase("literal") || typeName.equalsIgnoreCase("string") ) ref = new LiteralReference();
                else if( typeName.equalsIgnoreCase("method") ) ref = new MethodReference();
                else if( typeName.equalsIgnoreCase("field") ) ref = new FieldReference();
                else if( typeName.equalsIgnoreCase("object") ) ref = new ObjectReference();
                else if( typeName.equalsIgnoreCase("map") ) ref = new MapReference();
                else if( typeName.equalsIgnoreCase("list") ) ref = new ListReference();
                else if( typeName.equalsIgnoreCase("rule") ) ref = new RuleReference();
                else if( typeName.equalsIgnoreCase("check")) ref = new CheckReference();
                
                // If the type attribute did not match any recognized reference type, then treat it
                // as the class name of a custom Reference type and instantiate it using reflection.
                else
                {
                    try
                    {
                        // Here the type must be a fully qualified class name, matched
                        // case-sensitively, with an accessible no-argument constructor. A class
                        // that is not a Reference fails the cast, and that error is wrapped by the
                        // catch below.
                        ref = (Reference)Class.forName(typeName).newInstance();
                    }
                    catch (ClassNotFoundException e)
                    {
                        throw new XmlFormatException("Unsupported reference type: " + typeName);                  
                   }
                }                    
                    
                
                ref.setLogger(log);
                // The reference name is only known once fromXml has read the element, so the
                // duplicate check has to follow it. A duplicate name leaves the global context
                // unchanged.
                ref.fromXml(theEngine, refElement);
                if( gc.getReference(ref.getName()) != null )
                    throw new XmlFormatException("Reference '" + ref.getName() + "' has already been defined");
                gc.addReference(ref);
                log.fine("    Reference '" + ref.getName() + "' successfully defined and added to the global context");

                // fromXml has consumed the whole element, so the engine must not descend into its
                // children.
                return STOP_PROCESSING;
            }
            // Delete a reference
            else if (name.equalsIgnoreCase("undefineReference"))
            {
                // an "undefine" command causes a prior reference to go away
                
                String refName = XmlUtils.getRequiredAttribute(theNode, "name");
                gc.removeReference(refName);
                
                return STOP_PROCESSING;
            }

            // Otherwise, we have not processed the node, so pass it on
            return CONTINUE_PROCESSING;
        }

        // Catch all other exceptions (typically at run-time) and wrap
        // it with an XML format exception
        catch (Exception theError) 
        {
            // The XmlFormatExceptions thrown inside the try also land here, so callers see them as
            // the cause of this outer exception.
            throw new XmlFormatException("Error processing Reference.", theError);
        }
        finally
        {
            // Logs the exit on every path, including when an exception propagates.
            log.exiting(getClass().getName(), METHODNAME);            
        }
    }
    
    /**
     * There is no post-processing for reference nodes.
     */
    public int postProcess(XmlParsingEngine theEngine, Node theNode) {
        return CONTINUE_PROCESSING;
    }

}
