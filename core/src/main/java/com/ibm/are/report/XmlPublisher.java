package com.ibm.are.report;

import com.ibm.are.common.XmlUtils;
import com.ibm.are.core.AreCore;

import java.io.Writer;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Publishes XML output reports
 */
public class XmlPublisher extends Publisher {

	public static final String COPYRIGHT = "Licensed Materials - Property of Northwind, " //$NON-NLS-1$
			+ "5722-SS1, 5761-SS1 " //$NON-NLS-1$
			+ "Copyright Northwind 2009, 2009. All rights reserved. " //$NON-NLS-1$
			+ "US Government Users Restricted Rights - Use, duplication or disclosure restricted by " //$NON-NLS-1$
			+ "GSA ADP Schedule Contract with Northwind."; //$NON-NLS-1$

	public static final String TAG_ARE_REPORT = "applicationRuntimeExpertReport"; //$NON-NLS-1$

	public static final String ATTR_VERSION = "version"; //$NON-NLS-1$

	public static final String TAG_GENERAL_INFO = "generalInfo"; //$NON-NLS-1$

	public static final String TAG_INFO = "info"; //$NON-NLS-1$

	public static final String ATTR_NAME = "name"; //$NON-NLS-1$

	public static final String TAG_REPORT_BODY = "reportBody"; //$NON-NLS-1$


/**
 * Eager publishing is not supported for the XML report, so this does nothing.
 *
 * @param outWriter java.lang.Writer
 * @exception java.lang.Exception
 */
public void publish(Writer outWriter) throws Exception
{
}
/**
 * Publishes the report contents to the specified output stream.
 *
 * @param outWriter java.lang.Writer
 * @param reportsToPublish the reporters whose contents are published
 * @exception java.lang.Exception
 */
public void publish(Writer outWriter, List reportsToPublish) throws Exception
{
	// A new document is built on every call, so each publish writes a complete, standalone report.
	Document mainDoc = XmlUtils.createNewDocument();

	Element topNode = mainDoc.createElement(TAG_ARE_REPORT);
	topNode.setAttribute(ATTR_VERSION, "1.0");
	mainDoc.appendChild(topNode);

	// General info
	Element generalInfoNode = mainDoc.createElement(TAG_GENERAL_INFO);
	
	// Every environment attribute becomes one info element, in the set's iteration order; keys and
	// values are cast to String, so any other type throws ClassCastException.
	Set entries = AreCore.get().environment().attributes().entrySet();
	Iterator i = entries.iterator();
	while (i.hasNext())
	{
		Map.Entry e = (Map.Entry)i.next();
		Element elem = mainDoc.createElement(TAG_INFO);
		elem.setAttribute(ATTR_NAME, (String)e.getKey());
		XmlUtils.setNodeTextContent( elem, (String)e.getValue());
		generalInfoNode.appendChild(elem);
	}
	topNode.appendChild(generalInfoNode);

	Element reportBodyNode = mainDoc.createElement(TAG_REPORT_BODY);
	topNode.appendChild(reportBodyNode);

	Iterator myIter = reportsToPublish.listIterator();

	while( myIter.hasNext() )
	{
		ReporterReporting oneReport = (ReporterReporting)myIter.next();
		// Each reporter in the list must return a DOM Document from getContents, as XmlReporter
		// does.
		Document doc = (Document)oneReport.getContents();
		
		// Only the document's first child is copied; a reporter that produced nothing is skipped
		// rather than adding an empty node.
		Node root = doc.getFirstChild();
		if (root == null)
		{
			continue;
		}
		
		// Nodes from another Document cannot be appended directly, so the subtree is deep-copied
		// into mainDoc first.
		Node n = mainDoc.importNode(root, true);
		if (n != null)
		{
			reportBodyNode.appendChild(n);
		}
	}

	// Output is written only once the whole tree is assembled.
	XmlUtils.writeXmlDocumentToStream(mainDoc, outWriter);
}
/**
 * This reporter is not supporting eager publish for literal XML report.
 */
public boolean isRealTime() {
	// Matches the empty publish(Writer): output is produced only from the collected list.
	return false;
}
}
