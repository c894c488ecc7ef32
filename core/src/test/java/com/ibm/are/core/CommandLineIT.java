/*
 * Integration tests that start the runtime as a separate process through AreRun, each in a fresh
 * temporary directory, and then check the exit code, the console output and the files the run
 * wrote there. Each test passes launcher options and -property values, then reads reports and logs
 * back as UTF-8 text, either from the directory or from zip entries. testSingleJarStart builds its
 * class path by unzipping the two jars named by the are.test.core and are.test.standin system
 * properties into one directory and packing the template with them. The tests share no state,
 * since each one makes its own directories.
 */
package com.ibm.are.core;

import com.ibm.are.test.AreRun;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import junit.framework.TestCase;

/**
 * The launcher's options, configuration files, services and reports, started as the README does
 * on the template templates/cli (plus the local config files in config/).
 */
public class CommandLineIT extends TestCase
{
	private static String read(File f) throws Exception
	{
		// The whole file is decoded as UTF-8, so report text is compared exactly as it was
		// written.
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	private static void assertHas(String text, String part)
	{
		// The failure message carries the full text, so a failed run shows what was searched.
		assertTrue(part + " in:\n" + text, text.indexOf(part) >= 0);
	}

	/** -template as file: URL, extra config files, report files, -property, log properties; exit 60. */
	public void testConfigFilesReportsAndLogs() throws Exception
	{
		File dir = AreRun.tempDir();
		// Made absolute because a relative path would resolve against this test's working
		// directory, not the run directory.
		String config = new File("src/test/resources/config").getAbsolutePath();
		AreRun run = AreRun.run(dir, null, null, new String[] {
				"-template", AreRun.template("templates/cli").toURI().toString(),
				"-serviceConfigFile", config + "/services.xml", "-pluginConfigFile", config + "/plugins.xml",
				"-outFile", "out.txt", "-outSummary", "sum.txt",
				"-property", "are.test.dir=" + dir + "/a=b", "-property", "are.test.level=warning",
				"-property", "are.loggingService.output=my.log", "-property", "are.log.level=FINE",
				"-property", "are.core.log.level=FINE+EE", "-property", "are.core.log.file=core.log",
				"-property", "are.core.classload.trace=1", "-property", "are.test.empty",
				"-property", "are.pluginRunnerService.parallel=2"}, null);
		// The exit code varies with are.test.level: warning gives 60 here, info gives 50 in the
		// next test, and none gives 0 in testSingleJarStart.
		assertEquals(run.toString(), 60, run.exitCode);
		assertHas(run.output, "Element path is: ");
		assertHas(run.output, "Looking for class com.ibm.are.core.LauncherImpl");
		String text = read(new File(dir, "out.txt"));
		assertHas(text, ".jar (2.5)");
		assertHas(text, "Warning: Global value from-services");
		assertHas(text, "Running plugin Command Verifier");
		assertHas(text, "a=b/missing.txt does not exist");
		// No mention of never.xml may reach the text report.
		assertTrue(text, text.indexOf("never.xml") < 0);
		assertHas(read(new File(dir, "out.xml")), "<problem message=\"Global value from-services\" severity=\"warning\"");
		String summary = read(new File(dir, "sum.txt"));
		assertHas(summary, "Plugins run: 3");
		assertHas(summary, "Warning: 2");
		// The log output named my.log is checked as the file my.log.0 in the run directory.
		assertHas(read(new File(dir, "my.log.0")), "Logging level = FINE");
		assertHas(read(new File(dir, "core.log")), "Entering com.ibm.are.core.ElementManager.discover");
	}

	/**
	 * -template as jar: URL, QSECOFR filter, -serviceName/-serviceParameter, -pluginName/-pluginParameter,
	 * -zipFile; exit 50.
	 */
	public void testQsecofrNamedServiceAndPluginIntoZip() throws Exception
	{
		File dir = AreRun.tempDir();
		AreRun run = AreRun.run(dir, new String[] {"-Duser.name=qsecofr",
				"-Dibmi.standin.description=" + new File("src/test/resources/config/qsecofr.properties").getAbsolutePath()},
				null, new String[] {
				"-template", "jar:" + AreRun.template("templates/cli").toURI() + "!/",
				"-property", "callerName=BOB", "-property", "are.test.level=info", "-property", "are.test.dir=" + dir,
				"-property", "are.core.log.level=NONE+EE",
				"-serviceName", "com.ibm.are.service.PluginRunnerService", "-serviceParameter", "xml/rules/list2.xml",
				"-pluginName", "com.ibm.are.plugin.FileAttributeVerifier",
				"-pluginParameter", "xml/rules/files.xml::xml/rules/files.xml", "-zipFile", "out.zip"}, null);
		assertEquals(run.toString(), 50, run.exitCode);
		assertHas(run.output, "Skip plugin - com.ibm.are.plugin.CommandVerifier. (Not allowed to run by QSECOFR)");
		assertHas(run.output, "Running with user: QSECOFR");
		assertHas(run.output, "User QSECOFR has *ALLOBJ authority");
		assertHas(run.output, "Entering com.ibm.are.core.");
		ZipFile zip = new ZipFile(new File(dir, "out.zip"));
		String text = new String(read(zip, "reports/detailedReport.txt"), "UTF-8");
		assertHas(text, "A total of 2 XML rule files will be processed");
		assertHas(text, "Info: Global value from-services");
		assertHas(new String(read(zip, "reports/xmlReport.xml"), "UTF-8"), "severity=\"info\"");
		assertHas(new String(read(zip, "reports/summaryReport.txt"), "UTF-8"), "Info: 3");
		assertHas(new String(read(zip, "logs/are.log.0"), "UTF-8"), "Skip plugin - com.ibm.are.plugin.CommandVerifier");
		zip.close();
		// With -zipFile the log is written only to the zip's logs/ entry and not to the directory.
		assertFalse(new File(dir, "are.log.0").exists());
	}

	private static byte[] read(ZipFile zip, String name) throws Exception
	{
		ZipEntry entry = zip.getEntry(name);
		assertNotNull(name, entry);
		// The buffer is sized from the entry, and readFully loops until the buffer is full, where
		// a single read could return fewer bytes.
		byte[] buf = new byte[(int) entry.getSize()];
		new java.io.DataInputStream(zip.getInputStream(entry)).readFully(buf);
		return buf;
	}

	/** Class path is one jar holding core, stand-in and template; parallel plugin runner; exit 0. */
	public void testSingleJarStart() throws Exception
	{
		File classes = AreRun.tempDir();
		unzip(new File(System.getProperty("are.test.core")), classes);
		unzip(new File(System.getProperty("are.test.standin")), classes);
		// The template jar is built to also hold the unpacked classes, so this single jar is the
		// whole class path.
		File jar = AreRun.template("templates/cli", new File[] {classes});
		File dir = AreRun.tempDir();
		AreRun run = AreRun.runClassPath(dir, null, jar.getPath(), new String[] {
				"-property", "are.test.level=none", "-property", "are.pluginRunnerService.parallel=2",
				"-property", "are.log.level=FINE", "-serviceParameter", "xml/rules/list.xml"});
		assertEquals(run.toString(), 0, run.exitCode);
		assertHas(run.output, "Using template: " + jar.toURI().toString().toLowerCase() + " (2.5)");
		// split returns one more piece than there are matches, so 5 pieces means the plugin ran 4
		// times.
		assertEquals(run.toString(), 5, run.output.split("Running plugin General XML Plugin").length);
		assertHas(read(new File(dir, "are.log.0")), "Running PluginRunnerService with parallel count: 2");
	}

	private static void unzip(File jar, File dir) throws Exception
	{
		ZipInputStream in = new ZipInputStream(new FileInputStream(jar));
		for (ZipEntry e; null != (e = in.getNextEntry());)
		{
			File f = new File(dir, e.getName());
			// Parents are made for every entry, so a file entry listed before its directory entry
			// still has a directory to go into.
			f.getParentFile().mkdirs();
			if (!e.isDirectory())
			{
				// REPLACE_EXISTING lets an entry present in both jars be overwritten instead of
				// failing, so the later jar wins.
				Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		in.close();
	}

	/** Template requirements: core version too new gives 9, toolbox version above the stand-in's gives 10. */
	public void testTemplateRequirements() throws Exception
	{
		AreRun run = AreRun.run(AreRun.tempDir(), null, null,
				new String[] {"-template", AreRun.template("templates/newcore").getPath()}, null);
		assertEquals(run.toString(), 9, run.exitCode);
		assertHas(run.output, "ARE_CORE_00015: The template requires core version 99.0 or later.");
		run = AreRun.run(AreRun.tempDir(), null, null,
				new String[] {"-template", AreRun.template("templates/toolbox").getPath()}, null);
		assertEquals(run.toString(), 10, run.exitCode);
		assertHas(run.output, "ARE_CORE_00016");
	}

	/** Launch failures and their exit codes. */
	public void testLaunchFailures() throws Exception
	{
		File dir = AreRun.tempDir();
		String cli = AreRun.template("templates/cli").getPath();
		AreRun run = AreRun.run(dir, null, null, new String[0], null);
		assertEquals(run.toString(), 2, run.exitCode);
		assertHas(run.output, "No template was specified");

		run = AreRun.run(dir, null, null, new String[] {"-template", cli, "-bogus"}, null);
		assertEquals(run.toString(), 7, run.exitCode);
		assertHas(run.output, "ARE_CORE_00008: Unrecognized argument: -bogus");

		// This run combines two failures, a template jar that does not exist and an unknown
		// service after the ':' separator, and expects exit 8 with both messages.
		run = AreRun.run(dir, null, cli, new String[] {"-template", new File(dir, "none.jar").getPath(),
				"-serviceName", "com.ibm.are.service.PluginRunnerService:com.x.NoService"}, null);
		assertEquals(run.toString(), 8, run.exitCode);
		assertHas(run.output, "none.jar) could not be accessed");
		assertHas(run.output, "ARE_CORE_00012: The service com.x.NoService was not found.");

		run = AreRun.run(dir, null, null, new String[] {"-template", cli, "-pluginName", "com.x.NoPlugin"}, null);
		assertEquals(run.toString(), 6, run.exitCode);
		assertHas(run.output, "ARE_CORE_00013: The plugin com.x.NoPlugin was not found.");

		// The element path is set by system property with two entries joined by "::", and the run
		// must still report that no elements were found and exit with 6.
		run = AreRun.runClassPath(dir, new String[] {"-Dare.element.path=" + new File("target/classes").getAbsolutePath()
				+ "/::" + System.getProperty("are.test.standin")}, System.getProperty("are.test.launcher"),
				new String[] {"-template", cli});
		assertEquals(run.toString(), 6, run.exitCode);
		assertHas(run.output, "ARE_CORE_00011: No runtime elements were found");
	}
}
