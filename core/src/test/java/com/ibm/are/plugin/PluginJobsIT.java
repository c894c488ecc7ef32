/*
 * Runs one template (templates/plugins, plus the compiled test classes) in a child JVM and checks
 * the plugins' report text and the zips they write. setUp writes four small files under a fresh
 * temporary folder, each holding its own relative path. run passes that folder as are.test.dir and
 * puts the H2 driver's jar on the element path so the SQL checks can reach the in-memory database.
 * testReports sends reports to standard output; testCollectorZip uses -zipFile. Both expect exit
 * code 70.
 */
package com.ibm.are.plugin;

import com.ibm.are.test.AreRun;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import junit.framework.TestCase;

/**
 * Runs the command, SQL, task, port, collector and sample plugins from one template, once with
 * the reports on standard output and once in collector mode (-zipFile).
 */
public class PluginJobsIT extends TestCase
{
	/**
	 * A new folder for each test; it is also the child's working directory, so collected.zip is
	 * looked for here.
	 */
	private File dir;

	protected void setUp() throws Exception
	{
		dir = AreRun.tempDir();
		// d/e must exist before the writer opens d/e/y.log; mkdirs also creates d.
		new File(dir, "d/e").mkdirs();
		String[] files = {"a.txt", "d/x.log", "d/z.txt", "d/e/y.log"};
		for (int i = 0; i < files.length; i++)
		{
			FileWriter w = new FileWriter(new File(dir, files[i]));
			w.write(files[i]);
			w.close();
		}
	}

	/** Run the template with the H2 jar on the element path and the test classes in the template. */
	private AreRun run(String[] args) throws Exception
	{
		// Finds the jar or folder that holds org.h2.Driver in this JVM from its code source, and
		// passes it as the child's extra element-path entry.
		File h2 = new File(org.h2.Driver.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		File template = AreRun.template("templates/plugins", new File[] {new File("target/test-classes")});
		List all = new ArrayList(Arrays.asList(new String[] {"-template", template.getPath(),
				"-property", "are.test.dir=" + dir}));
		// The caller's options follow -template and are.test.dir in the child's argument list.
		all.addAll(Arrays.asList(args));
		return AreRun.run(dir, null, h2.getPath(), (String[]) all.toArray(new String[0]), null);
	}

	private static void assertHas(String text, String part)
	{
		assertTrue(part + " not in:\n" + text, text.indexOf(part) >= 0);
	}

	private static String read(ZipFile z, String name) throws Exception
	{
		// getEntry returns null for a missing name, so a missing entry fails here rather than in
		// the assertion. The body is read byte by byte and decoded as UTF-8.
		InputStream in = z.getInputStream(z.getEntry(name));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int c; (c = in.read()) >= 0;)
		{
			out.write(c);
		}
		in.close();
		return out.toString("UTF-8");
	}

	public void testReports() throws Exception
	{
		// Port 0 lets the system pick a free port. Binding it to localhost keeps it in use while
		// the child runs, so the template's port checks find it busy. It is closed only after the
		// child has exited.
		ServerSocket busy = new ServerSocket(0, 1, InetAddress.getByName("localhost"));
		AreRun run;
		try
		{
			run = run(new String[] {"-property", "are.test.port=" + busy.getLocalPort()});
		}
		finally
		{
			busy.close();
		}
		String out = run.output;
		assertEquals(run.toString(), 70, run.exitCode);
		// Command Verifier
		assertHas(out, "            - hello");
		assertHas(out, "OK: Exit code value is 3 which equals the expected value 3");
		assertHas(out, "Expected the standard error output to contain value nothere");
		assertHas(out, "OK: The standard out output contains value direct");
		assertHas(out, "OK: The standard out output contains value rc=0");
		assertHas(out, "Problem found with the exit code for command: DSPSYSVAL SYSVAL(QCCSID)");
		// SQL Query Verifier
		assertHas(out, "        2 y ");
		assertHas(out, "OK: the result count is as expected. 2 equals 2");
		assertHas(out, "OK: y equals y");
		assertHas(out, "ERROR! Fail: 2 less than 2");
		assertHas(out, "Performing SQL check: via data source");
		assertHas(out, "Success:   - All values in result set match expected result.");
		// Task Runnable Executor
		assertHas(out, "o greeting=hi");
		assertHas(out, "TaskRunnable [t1] finished.");
		assertHas(out, "Running TaskRunnable id=[null] com.ibm.are.test.NoSuchTask");
		assertHas(out, "ERROR! Error running TaskRunnable");
		// Port Verifier
		assertHas(out, "OK: Bind to port was not successful.  Port is already in use as expected.");
		assertHas(out, "The port was expected to be free, but it is already in use.");
		// One port check finds the port busy when it expected it free, yet the group-failed banner
		// must not appear anywhere.
		assertTrue(out, out.indexOf("OR PORT GROUP FAILED") < 0);
		assertHas(out, "Total number of port items checked: 3");
		// Resource Collector
		assertHas(out, "ERROR! The specified file (" + dir + "/missing.txt) does not exist");
		ZipFile z = new ZipFile(new File(dir, "collected.zip"));
		List names = new ArrayList();
		for (Enumeration e = z.entries(); e.hasMoreElements();)
		{
			names.add(((ZipEntry) e.nextElement()).getName());
		}
		z.close();
		// The names are compared as one string, so both the entry names and their order must
		// match.
		assertEquals("[collector/renamed.txt, collector/e/y.log, collector/x.log]", names.toString());
		// SampleLoadResource
		assertHas(out, "SUCCESS: The properties are: {greeting=hi}");
		assertHas(out, "FAILURE: The resource xml/myConfig.xml in this template can NOT be found.");
	}

	public void testCollectorZip() throws Exception
	{
		File zip = new File(dir, "out.zip");
		// -zipFile switches to collector mode. max.output.length=1 limits command output in the
		// detailed report to one line; the command's two stderr lines, oops and more, exceed it.
		AreRun run = run(new String[] {"-property", "are.test.port=0", "-zipFile", zip.getPath(),
				"-property", "are.plugin.CommandVerifier.max.output.length=1"});
		assertEquals(run.toString(), 70, run.exitCode);
		// In this mode collected.zip is not left in the working folder; it appears inside out.zip
		// as collector/collected.zip.
		assertFalse(new File(dir, "collected.zip").exists());
		ZipFile z = new ZipFile(zip);
		try
		{
			assertHas(read(z, "command/echo_hello__echo_oop.txt"), "[Stdout]\nhello\n[Stderr]\noops\nmore\nExit code = 3");
			assertHas(read(z, "command/DSPSYSVAL_SYSVAL_QCC.txt"), "Exit code = 1");
			assertNotNull(z.getEntry("collector/collected.zip"));
			// The command file above still holds both stderr lines, while the detailed report
			// shows the overflow notice with only the first, oops.
			assertHas(read(z, "reports/detailedReport.txt"), "exceeds the maximum (1) lines allowed <<<<<<\noops\n>>>>>>");
			assertHas(read(z, "reports/xmlReport.xml"), "message=\"TaskRunnable [t1] finished.\" result=\"7\"");
			assertHas(read(z, "logs/are.log.0"), "SQL statement is not allowed: It must start with SELECT. SQL=DELETE FROM T");
		}
		finally
		{
			// Closing in finally releases the zip even when an assertion fails.
			z.close();
		}
	}
}
