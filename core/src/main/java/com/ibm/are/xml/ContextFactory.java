package com.ibm.are.xml;

import org.w3c.dom.Node;

/**
 * Factory for creating contexts while scanning an XML rule file.
 *
 */
public interface ContextFactory {

	/**
	 * Interface fields are implicitly public, static and final, so every implementing class
	 * inherits this constant.
	 */
	static final String COPYRIGHT =
		  "Licensed Materials - Property of Acme Systems, 5722-SS1, 5761-SS1 "
		+ "Copyright Acme Systems 2009, 2009. All rights reserved. "
		+ "US Government Users Restricted Rights - Use, duplication or disclosure "
		+ "restricted by GSA ADP Schedule Contract with Acme Systems.";

    /**
     * Create an instance of ParsingContext.
     * @param root Any node or node list that should be looked at first.
     * @return New instance of a parsing context object.
     */
    public ParsingContext newParsingContext(Node root);
    /**
     * Create an instance of GlobalContext.
     * @return New instance of a global context object.
     */
    public GlobalContext newGlobalContext();

}
