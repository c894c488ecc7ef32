package com.ibm.ibmi.are.plugin;

import com.ibm.are.test.AreRun;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

import junit.framework.TestCase;

/**
 * Starts the program as the README does on the stand-in IBM i described by ibmi.properties: user
 * profile, system value, NLS, environment variable, PTF and product checks in one run, the current
 * user's *ALLOBJ line and the QSECOFR callerName filter; and the host-server ping.
 */
public class IbmiChecksIT extends TestCase
{
	private static final String DESCRIPTION = "-Dibmi.standin.description="
			+ new File("src/test/resources/ibmi.properties").getAbsolutePath();

	private String output;

	private void has(String text)
	{
		assertTrue(text + " in:\n" + output, output.indexOf(text) >= 0);
	}

	private void inOrder(String first, String second)
	{
		has(second);
		assertTrue(first + " before " + second + " in:\n" + output, output.indexOf(first) >= 0
				&& output.indexOf(first) < output.indexOf(second));
	}

	public void testChecksOnTheDescribedSystem() throws Exception
	{
		File dir = AreRun.tempDir();
		File xml = new File(dir, "report.xml");
		AreRun run = AreRun.run(dir, new String[] {DESCRIPTION, "-Duser.name=qsecofr", "-DcallerName=WEBUSER"},
				null, new String[] {"-template", AreRun.template("templates/ibmi").getPath(), "-outXML", xml.getPath()},
				null);
		output = run.toString();
		assertEquals(output, 70, run.exitCode);
		has("Skip plugin - com.ibm.are.plugin.CommandVerifier. (Not allowed to run by QSECOFR)");
		has("User QSECOFR has *ALLOBJ authority");
		// user profiles: every field, a mismatch, a check without value, userNotFound report and ignore
		has("OK: Special authority value is ['*ALLOBJ' '*SECADM'] which contains the expected value *ALLOBJ");
		has("OK: Accounting Code value is <BLANK>");
		has("OK: UID value is 100 which is greater than the expected value 0");
		has("OK: GID value is 0 which equals");
		assertEquals(output, 23, output.split("o OK: [^\n]* value is ").length - 1);
		has("ERROR! Value for the field Status of user profile QSECOFR does not match its expected value");
		has("ERROR! User does not exist: NOBODY");
		has("OK: User does not exist so no checks will be performed");
		has("(xml/rules/userProfiles.xml) for user profile\nERROR! Error parsing XML file");
		// system values: numeric, unknown name (the next checks still run), string mismatch, list, reportOnly
		has("OK: System value QCCSID is set to 37");
		inOrder("Warning: Unable to retrieve current value for system value: QNOSUCH",
				"ERROR! System value 'QSECURITY' does not match its expected value");
		has("OK: System value QAUDLVL has values: ['*AUTFAIL' '*SECURITY']");
		has("OK: (no verification performed) System value QMAXSIGN is set to 3");
		has("OK: (no verification performed) System value QDATFMT is set to YMD");
		// NLS: defaults from CPX8416, a blank default, a mismatch, a missing message file
		has("OK: System value QLANGID is set to ENU");
		has("OK: System value QDECFMT is set to <BLANK>");
		has("Details: Expected QDATFMT to equal MDY");
		has("Warning: Unable to load default NLS settings from message file /QSYS.LIB/QSYS2928.LIB/QCPFMSG.MSGF");
		// environment variables: value and CCSID, a missing one, then the other variables once
		has("OK: the CCSID for environment variable QIBM_MULTI_THREADED is 37");
		has("ERROR! Environment variable QIBM_USE_DESCRIPTOR_STDIO does not match its expected value");
		has("ERROR! The CCSID for environment variable QIBM_USE_DESCRIPTOR_STDIO does not match its expected value");
		inOrder("ERROR! Environment variable QIBM_NOT_SET does not exist",
				"Warning: An additional environment variable QIBM_EXTRA exists with value 1 and CCSID 37");
		assertEquals(output, output.lastIndexOf("Listing other environment variables"),
				output.indexOf("Listing other environment variables"));
		// PTFs: group status and levels, single status and dates, both tables
		has("OK: Group PTF SF99740 status is INSTALLED");
		has("OK: Group PTF SF99740 meets minimum level.  Group PTF level is 24100");
		has("Details: Recommended level: 25000  Current level: 24100");
		has("ERROR! Group PTF SF99999 could not be found on the system");
		has("OK: PTF SI12345 creation date is Tue May 02 10:15:00");
		has("ERROR! PTF SI12345 status date is not what is expected");
		assertEquals(output, 4, output.split("o OK: PTF SI12345 [a-z]+ date is ").length - 1);
		has("Unsupported comparison type: sameDay");
		has("Details: Expected: installed  Actual: Loaded");
		has("OK: PTF SI99999 status is DOES NOT EXIST ON SYSTEM");
		has("SF99739                  12     Apply at next IPL     GROUP HIPER");
		has("SI23456          Loaded                          Yes");
		has("ERROR! PTF SI99999 does not exist on the system");
		has("Date rule on missing PTF SI99999 failed");
		assertTrue(output, output.indexOf("Unable to find any level") < 0);
		// products: status by load state, a missing product, CHKPRDOPT, a check without status, dependencies
		has("OK: 5770SS1 option 0000 status is Installed");
		has("OK: 5770SS1 option 0033 status is Installed (but in *ERROR state)");
		has("ERROR! Product 5770DG1 option 0000 (V7R4M0) is not installed");
		has("ERROR! CHKPRDOPT failed for product 5770SS1 option 0000 (V7R4M0)");
		has("Details: STANDIN : CL commands are not available on the stand-in host: QSYS/CHKPRDOPT PRDID(5770SS1)");
		has("(xml/rules/products.xml) for product\nERROR! Error parsing XML file");
		has("Actual: Installed (but in *ERROR state)");
		has("ERROR! Required product 5770JV1 option 0000 (V7R4M0) could not be found");
		has("OK: Only product 5770SS1 option 0000 (V7R4M0) is installed");
		// the XML report carries the user profile fix
		output = read(xml);
		has("methodName=\"changeUserProfile\"");
		has("<parameter type=\"literal\" value=\"STATUS\"/>");
		// a value that must differ from the expected ones gets no fix
		assertTrue(output, output.indexOf("value=\"OUTQ\"") < 0 && output.indexOf("value=\"YMD\"") < 0);
	}

	public void testUserWithoutAllObjAndHostServerPing() throws Exception
	{
		File dir = AreRun.tempDir();
		AreRun run = AreRun.run(dir, new String[] {DESCRIPTION, "-Duser.name=webuser", "-DcallerName=WEBUSER",
				"-Dare.test.dir=" + dir}, null, new String[] {"-template", AreRun.template("templates/files").getPath()},
				null);
		output = run.toString();
		has("User WEBUSER does NOT have *ALLOBJ authority");
		assertTrue(output, output.indexOf("Skip plugin") < 0);

		File out = new File(dir, "ping.txt");
		ProcessBuilder pb = new ProcessBuilder(new String[] {System.getProperty("are.test.java"), DESCRIPTION, "-cp",
				System.getProperty("are.test.core") + File.pathSeparator + System.getProperty("are.test.standin"),
				"com.ibm.ibmi.are.util.PingHostServers"});
		pb.redirectErrorStream(true);
		pb.redirectOutput(out);
		assertEquals(0, pb.start().waitFor());
		output = read(out);
		has("as-command host server on localhost: successful");
		has("as-print host server on localhost: failed (the system description marks it down)");
		has("Result = false");
	}

	private static String read(File f) throws Exception
	{
		byte[] b = new byte[(int) f.length()];
		DataInputStream in = new DataInputStream(new FileInputStream(f));
		in.readFully(b);
		in.close();
		return new String(b, "UTF-8");
	}
}
