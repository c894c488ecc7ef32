/*
 * Builds MethodParameterInfo directly from small XML fragments, using a rule engine whose logger
 * is silenced. It checks the Java type and value each parameter type attribute yields, a nested
 * serializedXml parameter, and the rejection of an unknown type.
 */
package com.ibm.are.xml;

import com.ibm.are.common.XmlUtils;
import com.ibm.are.plugin.GeneralXmlPlugin;
import com.ibm.are.xml.rules.RuleBasedXmlParsingEngine;

import java.io.StringReader;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import junit.framework.TestCase;

/**
 * The parameter types of a method or object reference that the job test does not use.
 */
public class MethodParameterInfoTest extends TestCase
{
	private XmlParsingEngine engine;

	protected void setUp()
	{
		Logger log = Logger.getAnonymousLogger();
		// Level.OFF keeps the engine's log messages out of the test output.
		log.setLevel(Level.OFF);
		engine = new RuleBasedXmlParsingEngine(log, new GeneralXmlPlugin());
	}

	public void testParameterTypes() throws Exception
	{
		String xml = "<defineReference><parameters>"
			+ "<parameter type='char' value='c'/><parameter type='byte' value='1'/>"
			+ "<parameter type='short' value='2'/><parameter type='long' value='3'/>"
			+ "<parameter type='float' value='4.5'/><parameter type='double' value='6.5'/>"
			+ "<parameter type='boolean' value='true'/>"
			+ "<parameter type='serializedXml' className='com.ibm.are.xml.MethodParameterInfo'>"
			+ "<parameter type='int' value='7'/></parameter>"
			+ "</parameters></defineReference>";
		MethodParameterInfo info = new MethodParameterInfo(engine,
				XmlUtils.getXmlDocumentFromStream(new StringReader(xml)).getDocumentElement());
		// Primitive type names map to the primitive Class objects, not their wrappers.
		// serializedXml maps to the class named by className.
		assertEquals(Arrays.asList(new Class[] {char.class, byte.class, short.class, long.class, float.class,
				double.class, boolean.class, MethodParameterInfo.class}), Arrays.asList(info.types()));
		Object[] values = info.parameters();
		// The first seven values are boxed, and each prints as written in the XML: c, 1, 2, 3,
		// 4.5, 6.5, true.
		assertEquals("[c, 1, 2, 3, 4.5, 6.5, true]", Arrays.asList(values).subList(0, 7).toString());
		// The nested element becomes a MethodParameterInfo of its own, and its single int
		// parameter 7 arrives as an Integer.
		assertEquals(new Integer(7), ((MethodParameterInfo) values[7]).parameters()[0]);
	}

	public void testUnknownTypeIsRejected() throws Exception
	{
		try
		{
			// 'date' is not a supported type name, so construction throws XmlFormatException.
			new MethodParameterInfo(engine, XmlUtils.getXmlDocumentFromStream(
					new StringReader("<d><parameter type='date' value='x'/></d>")).getDocumentElement());
			fail("unknown parameter type");
		}
		catch (XmlFormatException expected)
		{
		}
	}
}
