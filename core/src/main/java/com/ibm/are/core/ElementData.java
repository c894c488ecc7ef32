package com.ibm.are.core;

import java.io.PrintWriter;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Storage class (per element) for data that all elements need
 */
public class ElementData {
	
	/** copyright statement */
	public static final String COPYRIGHT = 
	"Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 Copyright IBM Corp. 2008, 2009. All rights reserved. "+
	"US Government Users Restricted Rights - Use, duplication or disclosure restricted "+
	"by GSA ADP Schedule Contract with IBM Corp.";

	
	/**
	 * Holds the URL of the JAR this element was loaded from, or null until setSourceJarFile is
	 * called.
	 */
	protected URL sourceJarFile; // a JAR source jar name
	
	protected LinkedList parameters; // the command line/file parameters to an element

	protected State currentState;
	
	protected PrintWriter standardOut; // used for tracing and user messaging by all (caution)
	
 
	/**
	 * Default constructor
	 */
	public ElementData() {
		// Every new element starts in State.DISCOVERED with an empty parameter list, so parameters
		// is not null after this constructor.
		currentState = State.DISCOVERED;
		parameters = new LinkedList();
	}

	/**
     * Public constructor that creates a copy of the supplied instance 
	 * @param dataToCopy
	 */
	public ElementData(ElementData dataToCopy) {
		this.sourceJarFile = dataToCopy.sourceJarFile;
		// The copy gets its own State object built from the source's state, so later state changes
		// on either element are not seen by the other.
		this.currentState = new State(dataToCopy.currentState);
		// The writer is shared rather than copied, so output from the copy goes to the same
		// destination as the original.
		this.standardOut = dataToCopy.standardOut;
		this.parameters = new LinkedList();
		// the parameter objects themselves are shared, only the list is copied
		if (null != dataToCopy.parameters) {
			// Parameters are appended in the source's order, so indexes in the copy match those in
			// the original.
			for (Iterator myIter = dataToCopy.getParameters();myIter.hasNext();){
				this.addParameter(myIter.next());
			}
		}
	}

	/**
	 * @return the number of parameters currently known to the element
	 */
	public int numberOfParameters() {
		return parameters.size();
	}
	
	/**
	 * @return an iterator for all Parameters
	 */
	public Iterator getParameters() {
		// This iterates the live list, so removing through it changes this element's parameters.
		return parameters.listIterator();
	}
	
	/**
	 * @return the specified parameter
	 */
	public Object getParameter(int index) {
		return parameters.get(index);
	}
	
	/**
	 * Append another parameter to this element
	 * @param arg
	 */
	public void addParameter(Object arg) {
		parameters.addLast(arg);
	}//end method
	
	/**
	 * Insert a parameter at a specific position
	 * @param index
	 * @param arg
	 */
	public void addParameter(int index, Object arg) {
		// The index must be between 0 and numberOfParameters(); passing the size appends.
		parameters.add(index,arg);
	}
	
	/**
	 * Remove the specified parameter from the element data block.
	 * @param arg
	 * @return true if parameter was found and successfully removed.
	 */
	public boolean removeParameter(Object arg) {
		// Only the first entry equal to arg is removed; any duplicates after it stay.
		return parameters.remove(arg);
	}
	
	/**
	 * @return the current state of the element
	 */
	public State getState() {
		return currentState;
	}


	/**
	 * @return the standardOut
	 */
	public PrintWriter getStandardOut() {
		return standardOut;
	}

	/**
	 * @param newOut the standardOut to set
	 */
	public void setStandardOut(PrintWriter newOut) {
		this.standardOut = newOut;
	}
	
	/**
	 * @return returns the Jar file handling this part if set
	 */
	public URL getSourceJarFile() {
		return sourceJarFile;
	}

	/**
	 * Sets the Jar file handling this part
	 */
	protected void setSourceJarFile( URL sourceJarFile ) {
		this.sourceJarFile = sourceJarFile;
	}
	
}///ElementData
