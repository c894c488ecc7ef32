package com.ibm.are.report;

import com.ibm.are.autofix.FixAction;
import com.ibm.are.common.XmlUtils;
import com.ibm.are.core.AreCore;
import com.ibm.are.plugin.ResultInfo;
import com.ibm.are.xml.SimpleXmlElementFactory;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XmlReporter produces a report in a well defined XML format.
 */
public class XmlReporter extends ReporterReportingAdapter
{
	public static final String COPYRIGHT = "Licensed Materials - Property of Northwind, " //$NON-NLS-1$
			+ "5722-SS1, 5761-SS1 " //$NON-NLS-1$
			+ "Copyright Northwind 2009, 2009. All rights reserved. " //$NON-NLS-1$
			+ "US Government Users Restricted Rights - Use, duplication or disclosure restricted by " //$NON-NLS-1$
			+ "GSA ADP Schedule Contract with Northwind."; //$NON-NLS-1$

	public static final String TAG_ELEMENTREPORT = "elementReport"; //$NON-NLS-1$

	public static final String ATTR_CLASSNAME = "className"; //$NON-NLS-1$

	public static final String ATTR_COMMONNAME = "commonName"; //$NON-NLS-1$

	public static final String ATTR_VERSION = "version"; //$NON-NLS-1$

	public static final String TAG_REPORT = "report"; //$NON-NLS-1$

	public static final String ATTR_MESSAGE = "message"; //$NON-NLS-1$

	public static final String ATTR_STAT_DESCRIPTION = "statDescription"; //$NON-NLS-1$

	public static final String ATTR_STAT_VALUE = "statValue"; //$NON-NLS-1$

	public static final String TAG_RESULT = "result"; //$NON-NLS-1$

	public static final String ATTR_SUCCESSFUL = "successful"; //$NON-NLS-1$

	public static final String TAG_PROBLEM = "problem"; //$NON-NLS-1$

	public static final String TAG_PROBLEM_DETAIL = "details";

	public static final String ATTR_SEVERITY = "severity"; //$NON-NLS-1$

	public static final String TAG_FIXACTION = "fixAction";

	private Document doc;

	private Element[] levelElements ;
	private int currentLevel ;
	private Element lastProblemElement;
	private boolean enableFixActionReport ;

/**
 * Creates a new <code>XmlReporter</code>.
 */
public XmlReporter()
{
	super();

	try
	{
		// A failure here is only printed, which leaves doc null for every later call.
		doc = XmlUtils.createNewDocument();
	} catch( Exception e )
	{
		e.printStackTrace();
	}
	
	// Read once, so configuration changes after construction do not affect this reporter.
	enableFixActionReport = AreCore.get().globalConfiguration().isFixActionReportEnabled();
	
	// Assumes the depth of the element tree never exceeds 16. If it approaches
	// 16, levelElements[] needs to be increased in order to support deeper stack.
	levelElements = new Element[17];
}
/**
 * Returns the current contents of the report.
 *
 * @return java.lang.Object
 */
public Object getContents()
{
	return doc;
}
public Publisher publisher() {
	return new XmlPublisher();
}
public int getOutputFormat() {
	return 4;
}
/**
 * @param elem The element of the report that is starting.
 *
 * Inform this reporter that the analysis of an element has started.
 */
public void reportStart(com.ibm.are.core.Element elem)
{
	// Levels 0 and 1 refer to the first and second element in the report, respectively.
	// Because an element might be compound then element nodes contain report nodes,
	// which may contain further elements and so on.

	Element rootElem = doc.createElement(TAG_ELEMENTREPORT);
	rootElem.setAttribute(ATTR_CLASSNAME, elem.getClass().getName());
	rootElem.setAttribute(ATTR_COMMONNAME, elem.getCommonName());
	rootElem.setAttribute(ATTR_VERSION, elem.getVersion().toString());
	// A Document holds only one element child, so reportStart can run only once per reporter
	// instance.
	doc.appendChild(rootElem);
	levelElements[0] = rootElem;
	// Level 0 is the elementReport root and level 1 its first report node; all later nodes hang
	// below these.
	currentLevel = 1;

	Element firstElem = doc.createElement(TAG_REPORT);
	rootElem.appendChild(firstElem);
	levelElements[currentLevel] = firstElem;
}
/**
 * @param elem The element of the report that is finishing.
 * @param result The result of the report.
 *
 * Inform this reporter that the analysis of an element has completed.
 */
public void reportFinish(com.ibm.are.core.Element elem, ResultInfo result)
{
	// Add the result as an attribute of the element node.

	String msg = (result == null) ? "(null!)" : (Boolean.toString(result.isSuccessful())) ;
	// The result goes on the level 0 root; before reportStart nothing is recorded. A null result
	// is written as "(null!)".
	Element e = levelElements[0];
	if ( e != null ){
		e.setAttribute( ATTR_SUCCESSFUL, msg ) ;
	}
}
/**
 * @param description The name of the statistic.
 * @param value The value of the statistic.
 *
 * To produce this information in the XML report, create an element that references
 * the statistic and its value.
 */
public void reportStatistic( String description, Object value, int depth )
{
	// This implementation adds the message information to the report.

	super.report( description, depth ) ;
	// The node always goes at level 1, directly under the root, and becomes the current level 1
	// parent whatever depth was passed. A null value throws NullPointerException.
	Element e = createLevelNode( TAG_REPORT, 1, false ) ;
	e.setAttribute( ATTR_STAT_DESCRIPTION, description );
	e.setAttribute( ATTR_STAT_VALUE, value.toString() );
}
/**
 * @param msg            The message.
 * @param depth          The level of indentation.
 * @param parameters     Attributes to set on the report node.
 *
 * To produce this information in the XML report, create an element that contains a report node.
 */
public void report(String msg, int depth, Map parameters)
{
	// Non-functional, so this node becomes the parent for later nodes at depth + 1.
	Element e = createLevelNode( TAG_REPORT, depth, false );
	e.setAttribute(ATTR_MESSAGE, msg);
	setElementAttributes(e, parameters);
}
/**
 * @param msg        The message.
 * @param errorLevel What level the error is.
 *
 * To produce this information in the XML report, create an element that contains a problem node.
 */
public void report(String msg, String errorLevel)
{
	// The XML report does not contain a completely liberal error reporting mechanism.
	// It currently recognizes three types of report messages: errors, warnings, and info.

	if ( errorLevel.equalsIgnoreCase("error") ||
         errorLevel.equalsIgnoreCase("warning") ||
         errorLevel.equalsIgnoreCase("info") )
	{
		// Problem nodes are functional: they are added under levelElements[currentLevel-1] and
		// never become a level parent. With currentLevel 2, the problem becomes a sibling of the
		// level 2 report node.
		Element e = createLevelNode( TAG_PROBLEM );
		e.setAttribute( ATTR_SEVERITY, errorLevel ) ;
		e.setAttribute( ATTR_MESSAGE, msg ) ;
		// Never cleared, so details and fix actions attach to the latest problem even after other
		// nodes have been added.
		lastProblemElement = e;
	}
	else if ( errorLevel.equalsIgnoreCase("none") == false )
	{
		// If an error level was specified that is unknown to the reporter then
		// throw an exception.

		throw new IllegalArgumentException( "Unsupported error level specified: " + errorLevel) ;
	}
}
/**
 * @param problemCtx The problem context.
 * @param msg The detail problem message.
 * @param errorLevel The level of the error.
 * @param map Attributes to set on the detail node.
 *
 * To produce this information in the XML report, create and append an element
 * that contains problem detail nodes below the most recently added <code>problem</code> node.
 *
 * <dl>
 * <dt>
 * Precondition:</dt>
 * <dd>
 * The most recently called prior reporting operation was
 * <code>report(String, String)</code>.</dd>
 * </dl>
 */
public void reportDetail(ProblemContext problemCtx, String msg, String errorLevel, Map map) {
	// Constant-first comparison: a null level reaches the exception, while report(String, String)
	// throws NullPointerException instead.
	if ("error".equalsIgnoreCase( errorLevel ) ||
		   "warning".equalsIgnoreCase( errorLevel ) ||
		   "info".equalsIgnoreCase( errorLevel ) ) {
	
			Element e = createLevelNode( TAG_PROBLEM_DETAIL) ;
			e.setAttribute( ATTR_MESSAGE, msg );
			setElementAttributes( e, map);
			// createLevelNode has already attached the node at the current level; appendChild
			// moves it under the problem. With no earlier problem this throws
			// NullPointerException.
			lastProblemElement.appendChild(e);
	} else 	if ( "none".equalsIgnoreCase( errorLevel ) == false ) {
				// If an error level was specified that is unknown to the reporter then
				// throw an exception.

				throw new IllegalArgumentException( "Unsupported error level specified: " + errorLevel) ;
	}
	
}
/**
 * @param elem XML node
 * @param parameters Attributes to set, may be null
 *
 * Set the parameter map on the specified element.
 */
private void setElementAttributes(Element elem, Map parameters)
{
	if (parameters == null)
	{
		return;
	}
	
	Set keys = parameters.keySet();
	Iterator i = keys.iterator();

	while (i.hasNext())
	{
		Object key = i.next();
		Object value = parameters.get(key);
		// Applied after the message, so a "message" key in the map overwrites it. A null value is
		// written as the text "null".
		elem.setAttribute( key.toString(), String.valueOf(value));
	}
}
/**
 * Nothing to flush for this reporter.
 */
public void syncReportBuffers()
{
	return;
}
public synchronized void importContent( ReporterReporting contents ){
	
	// Only the children of the other report's elementReport are copied, not the root's own
	// attributes. reportStart must have run here first, since they go under levelElements[0].
	Document contentDoc = (org.w3c.dom.Document)(contents.getContents()) ;
	Node subContentRoot = XmlUtils.findNodeInList(contentDoc.getChildNodes(),TAG_ELEMENTREPORT);
	if(subContentRoot==null){
		throw new NullPointerException("Document root could not be found");
	}
	NodeList childNodes = subContentRoot.getChildNodes();
	int childNodeLen = childNodes.getLength();
	for(int idx=0;idx<childNodeLen;idx++){
		Node n = doc.importNode(childNodes.item(idx),true);
		if(n!=null){
			levelElements[0].appendChild(n);
		}
	}
}
private Element createLevelNode( String tag )
{
	return createLevelNode( tag, currentLevel, true ) ;
}
/**
 * Depth must be at least 1 and at most 16. Slots above the current level are stale but are always
 * overwritten before being read.
 */
private Element createLevelNode( String tag, int depth, boolean functionalTagNode )
{
	Element e = doc.createElement( tag ) ;
	// The depth may increase by more than one level at a time, so deeper levels
	// are filled in recursively.

	if ( currentLevel == depth )
	{
		Element parent = levelElements[depth-1] ;
		parent.appendChild( e ) ;
		if ( functionalTagNode == false )
		{
			levelElements[depth] = e ;
		}
	}
	else if ( currentLevel < depth )
	{
		// Going deeper adds one node per missing level, each with the same tag and each recorded
		// as a parent even when functional. From level 1 to depth 3, e1 goes under
		// levelElements[1] and e2 under e1, and e2 is returned.
		Element parent = levelElements[currentLevel] ;
		parent.appendChild( e ) ;
		currentLevel++ ;
		levelElements[currentLevel] = e ;

		if( currentLevel < depth ){
			return createLevelNode( tag, depth, functionalTagNode ) ;
		}

	}
	else // depth < currentLevel, decrease by however many levels
	{
		// Going up drops every level below depth; the new node replaces the one at that depth.
		currentLevel = depth ;
		Element parent = levelElements[currentLevel-1] ;
		parent.appendChild( e ) ;
		levelElements[currentLevel] = e ;
	}
	return e ;
}


/**
 * Reports the given problem and, if enabled, its fix action.
 *
 * @param msg
 * @param errorLevel
 * @param fixAction 
 */
public void report(String msg, String errorLevel, FixAction fixAction) {
		// The problem is added first so the fix action attaches under it. With level "none" no
		// problem is added, and the fix action goes under the previous one.
		report(msg, errorLevel);
		
		if (enableFixActionReport && fixAction != null)
			reportFixAction(fixAction);
		
}

/**
 * Reports the given fix action.
 * 
 * <dl>
 * <dt> Precondition: </dt>
 * <dd> The fixAction is not null. </dd>
 * <dd> lastProblemElement should not be null. </dd>
 * </dl>
 *
 * @param fixAction
 */
private void reportFixAction(FixAction fixAction) {
				// The factory is bound to doc, so the element can be appended without importing.
				Element e = fixAction.toXml(new SimpleXmlElementFactory(doc));

				lastProblemElement.appendChild(e);
}
}
