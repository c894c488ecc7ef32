package com.ibm.ibmi.lwi.template;

import com.ibm.are.test.AreRun;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

/**
 * Starts the program as the README does on the LWI template jar. The IFS paths the template reads
 * are fixed absolute paths: the test makes them and removes what it made. Everything else (LWI
 * root, user instance root, home directories) lies in a temporary folder.
 */
public class LwiTemplateIT extends TestCase
{
	private static final String JAVA_SECURITY = "/jre/lib/security/java.security";

	private static final String ADMIN_CUST = "/QIBM/UserData/HTTPA/Admin/conf/admin-cust.conf";

	private static final String SERVICES = "physicalFile.QUSRSYS/QATOCPS(SERVICES).";

	/** Files and folders this test made, in the order made. */
	private List made = new ArrayList();

	private File dir;

	protected void setUp() throws Exception
	{
		dir = AreRun.tempDir();
	}

	protected void tearDown() throws Exception
	{
		for (int i = made.size() - 1; i >= 0; i--)
		{
			((File) made.get(i)).delete();
		}
	}

	private File write(String path, String text) throws Exception
	{
		File f = new File(path);
		List dirs = new ArrayList();
		for (File d = f.getParentFile(); !d.exists(); d = d.getParentFile())
		{
			dirs.add(0, d);
		}
		for (int i = 0; i < dirs.size(); i++)
		{
			((File) dirs.get(i)).mkdir();
			made.add(dirs.get(i));
		}
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		made.add(f);
		return f;
	}

	private AreRun run(String instance, String description) throws Exception
	{
		String desc = write(dir + "/description.properties", SERVICES + "field.1=SERVICE\n" + SERVICES
				+ "field.2=PORT\n" + SERVICES + "field.3=PROTOCOL\n" + description).getPath();
		String[] jvmArgs = null == instance ? new String[] {"-Dibmi.standin.description=" + desc}
				: new String[] {"-Dibmi.standin.description=" + desc, "-Dias.instance.name=" + instance};
		return AreRun.run(dir, jvmArgs, null, new String[] {"-template", System.getProperty("are.test.template")}, null);
	}

	/**
	 * ADMIN2 with J2SE 6 installed: empty custom config, right HTTP and wrong HTTPS service
	 * entries, login config in the home of QLWISVR, one required bundle missing.
	 */
	public void testAdminInstance() throws Exception
	{
		write("/QIBM/UserData/OS/OSGi/LWISysInst/admin2/conf/i5OSStartup.properties",
				"engine.workingDir=" + dir + "/lwi\n");
		write(dir + "/lwi/conf/overrides/config.properties", "com.ibm.lwi.admin.http.port=2004\n");
		write(dir + "/lwi/bin/lwiplugin.sh", "#!/bin/sh\necho '1:ACTIVE:i5/OS XML support:1.0'\n"
				+ "echo '2:ACTIVE:i5/OS JavaMail:1.0'\necho '3:ACTIVE:com.ibm.isclite:1.0'\n").setExecutable(true);
		write(ADMIN_CUST, "# nothing\n\n");
		write("/QOpenSys/QIBM/ProdData/JavaVM/jdk60/32bit" + JAVA_SECURITY,
				"login.config.url=file:${user.home}/login.conf\n");
		write(dir + "/home/login.conf", "");
		AreRun run = run("ADMIN2", "user.QLWISVR.homeDirectory=" + dir + "/home\n"
				+ "product.5761JV1.11.release=V6R1M0\nproduct.5761JV1.11.loadState=90\n"
				+ SERVICES + "record.1=as-admin-http|2001|tcp\n" + SERVICES + "record.2=as-admin-http|2001|udp\n"
				+ SERVICES + "record.3=as-admin-https|2011|tcp\n" + SERVICES + "record.4=as-admin-https|2010|udp\n");
		String out = run.output;
		assertTrue(run.toString(), out.indexOf("OK: Configuration file is empty") >= 0);
		assertTrue(run.toString(), out.indexOf("OK: TCP port is 2001 as expected") >= 0);
		assertTrue(run.toString(), out.indexOf("Warning: TCP port (2011) is not the same as the UDP port (2010)") >= 0);
		assertTrue(run.toString(), out.indexOf("Warning: TCP port is not what is expected.  Expected: 2010  Actual: 2011") >= 0);
		assertTrue(run.toString(), out.indexOf("Using java.security file: /QOpenSys/QIBM/ProdData/JavaVM/jdk60/32bit") >= 0);
		assertTrue(run.toString(), out.indexOf("OK: File " + dir + "/home/login.conf exists.") >= 0);
		assertTrue(run.toString(), out.indexOf("OK: Found bundle com.ibm.isclite") >= 0);
		assertTrue(run.toString(), out.indexOf("ERROR! Required bundle IBM Abstract User Interface Markup Language (AUIML) Runtime was not found") >= 0);
		assertEquals(run.toString(), 70, run.exitCode);
	}

	/**
	 * A user instance from the registry, run by the profile its startup properties name: a
	 * directive in the custom config, a login config missing from that profile's home, the
	 * status script ends with 3.
	 */
	public void testUserInstance() throws Exception
	{
		write("/QIBM/UserData/OS/OSGi/Registry/registry.data", "OTHER:x:/nowhere\nMYINST:x:" + dir + "/inst\n");
		write(dir + "/inst/conf/i5OSStartup.properties", "engine.workingDir=" + dir + "/lwi\n"
				+ "startup.lwiAssignUserID=MYUSER\n");
		write(dir + "/lwi/conf/overrides/config.properties", "");
		write(dir + "/lwi/bin/lwiplugin.sh", "#!/bin/sh\nexit 3\n").setExecutable(true);
		write(ADMIN_CUST, "# custom\nListen 2005\n");
		write("/QOpenSys/QIBM/ProdData/JavaVM/jdk50/32bit" + JAVA_SECURITY,
				"login.config.url.1=file:${user.home}/login.conf\n");
		AreRun run = run("myinst", "user.MYUSER.homeDirectory=" + dir + "/myhome\n");
		String out = run.output;
		assertTrue(run.toString(), out.indexOf("Warning: Configuration file contains at least one directive") >= 0);
		assertTrue(run.toString(), out.indexOf("Warning: Result set size is not what we expect.  Expected: 2   Actual: 0") >= 0);
		assertTrue(run.toString(), out.indexOf("Warning: File " + dir + "/myhome/login.conf does not exist.") >= 0);
		assertTrue(run.toString(), out.indexOf("Info: Error retrieving bundle status - return code was 3") >= 0);
		assertEquals(run.toString(), 60, run.exitCode);
	}

	public void testMissingInstanceName() throws Exception
	{
		AreRun run = run(null, "");
		assertTrue(run.toString(), run.output.indexOf("Please specify the instance name using the ias.instance.name property") >= 0);
	}
}
