/*
 * Calls the launcher's option processing and VersionInfo inside this JVM, with no child process.
 * It covers console options that must fail with a given message id, the printed core version, and
 * parsing of the list: parameter form.
 */
package com.ibm.are.core;

import java.util.Arrays;

import junit.framework.TestCase;

/**
 * Option errors of LauncherImpl.processArgsAndProps that the job tests do not reach, the
 * list: parameter form and the core version that VersionInfo prints.
 */
public class LauncherImplTest extends TestCase
{
	/**
	 * Passes only if processArgsAndProps throws AreLaunchException whose message starts with the
	 * id and a colon, e.g. "ARE_CORE_00007:". If the call returns normally, fail reports the id as
	 * its message.
	 */
	private static void assertLaunchError(String msgId, String[] args) throws Exception
	{
		try
		{
			new LauncherImpl(AreCore.get()).processArgsAndProps(args);
			fail(msgId);
		}
		catch (AreLaunchException e)
		{
			assertTrue(e.getMessage(), e.getMessage().startsWith(msgId + ":"));
		}
	}

	public void testConsoleOptionErrors() throws Exception
	{
		// The cases differ in one respect each. Port 255 and the non-number x both give 00007. A
		// port without an address gives 00009, an address without a port gives 00010, and a host
		// name that does not resolve gives 00006.
		assertLaunchError("ARE_CORE_00007", new String[] {"-consoleAddress", "localhost", "-consolePort", "255"});
		assertLaunchError("ARE_CORE_00007", new String[] {"-consoleAddress", "localhost", "-consolePort", "x"});
		assertLaunchError("ARE_CORE_00009", new String[] {"-consolePort", "65535"});
		assertLaunchError("ARE_CORE_00010", new String[] {"-consoleAddress", "localhost"});
		assertLaunchError("ARE_CORE_00006", new String[] {"-consoleAddress", "no.such.host.invalid", "-consolePort", "999"});
	}

	public void testVersionInfoPrintsCoreVersion() throws Exception
	{
		java.io.PrintStream out = System.out;
		java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
		// System.out is swapped for a buffer so the printed version can be compared. The finally
		// block restores the old stream even if main throws.
		System.setOut(new java.io.PrintStream(buf, true));
		try
		{
			VersionInfo.main(new String[0]);
		}
		finally
		{
			System.setOut(out);
		}
		assertEquals("1.6.20", buf.toString().trim());
	}

	public void testListParameter() throws Exception
	{
		// Both LIST and list are accepted as the prefix. The name is the text before =, and the
		// contents are the items inside the braces. With no name, as in list:{x}, the name is the
		// empty string; with no braces, parse throws IllegalArgumentException.
		ListParameter list = ListParameter.parse("LIST:fixId={a,b}");
		assertEquals("fixId", list.getName());
		assertEquals(Arrays.asList(new String[] {"a", "b"}), list.getContents());
		assertEquals("", ListParameter.parse("list:{x}").getName());
		try
		{
			ListParameter.parse("list:fixId=a,b");
			fail();
		}
		catch (IllegalArgumentException e)
		{
			// no brace
		}
	}
}
