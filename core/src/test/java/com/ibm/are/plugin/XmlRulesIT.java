/*
 * Builds a sample file system under a temporary folder: plain, empty and extra files, properties,
 * XML and httpd-style configuration files, an entity DTD, and three symbolic links, one of them
 * dangling. A local HTTP server serves the rules file, and a translator service class is packed
 * into a template jar built from templates/rules. Each test starts the launcher in a child JVM
 * with the folder and the server port as system properties, then checks the report text of the
 * three plugins. The first test takes the plugins from the template. The second names them with
 * -pluginName and gives both a file: and an http: rule source.
 */
package com.ibm.are.plugin;

import com.ibm.are.test.AreRun;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import junit.framework.TestCase;

/**
 * Runs FileAttributeVerifier, ConfigurationFileVerifier and GeneralXmlPlugin through the real start on
 * one rules file (xml/rules/checks.xml of the template "rules"), first from the template's plugin
 * list, then from -pluginName with file: and http: rule files and without sub-tasks.
 */
public class XmlRulesIT extends TestCase
{
	/**
	 * Relative to the test JVM's working directory. The HTTP handler reads this file on every
	 * request, and the second test passes its absolute path.
	 */
	private static final String RULES = "src/test/resources/templates/rules/xml/rules/checks.xml";

	private File dir;
	private HttpServer server;
	private File template;

	protected void setUp() throws Exception
	{
		dir = AreRun.tempDir();
		new File(dir, "d").mkdir();
		new File(dir, "ent").mkdir();
		write("d/a.txt", "hello");
		write("d/empty.txt", "");
		write("d/extra.txt", "x");
		// empty= gives a key with an empty value, and nullKey holds the text null. dir points at
		// the d folder, so the file-exists check on key dir passes. These five keys are the 5 in
		// the "Total number of keys" line.
		write("app.properties", "port=8080\nhost=localhost\nempty=\nnullKey=null\ndir=" + dir + "/d\n");
		// Writes UTF-8 bytes directly, because FileWriter uses the platform default encoding; this
		// way é reaches the file as UTF-8.
		Files.write(new File(dir, "u.properties").toPath(), "PORT=1\nratio=10.5\nname=caf\u00e9\n".getBytes("UTF-8"));
		write("app.xml", "<server version=\"2\"/>");
		// The value attribute is the entity &port;, defined in ent/ents.dtd. The <port> check
		// below expects it to resolve to 9090.
		write("ents.xml", "<!DOCTYPE server SYSTEM \"ents.dtd\"><server><port value=\"&port;\"/><name>srv</name></server>");
		write("ent/ents.dtd", "<!ENTITY port \"9090\">");
		write("httpd.conf", "Listen 8080\n<VirtualHost *:80>\n  DocumentRoot /www/htdocs\n</VirtualHost>\n");
		// link points at a.txt, dangling at a path that is never created, and cfg at
		// app.properties. createSymbolicLink throws where the file system does not support
		// symbolic links.
		Files.createSymbolicLink(new File(dir, "d/link").toPath(), new File(dir, "d/a.txt").toPath());
		Files.createSymbolicLink(new File(dir, "d/dangling").toPath(), new File(dir, "nowhere").toPath());
		Files.createSymbolicLink(new File(dir, "d/cfg").toPath(), new File(dir, "app.properties").toPath());

		// Port 0 on the loopback address picks any free port. jvmArgs and the second test's URL
		// read the chosen port back from getAddress.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The context "/" matches every path, so any URL on this server returns the rules file;
		// /checks.xml is only a name.
		server.createContext("/", new HttpHandler()
		{
			public void handle(HttpExchange exchange) throws java.io.IOException
			{
				byte[] body = Files.readAllBytes(new File(RULES).toPath());
				// The body length is sent in the headers first, so the full body must be written
				// before close.
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();

		// The template author's translator service goes into the template jar, without the tests
		File classes = AreRun.tempDir();
		File pkg = new File(classes, "com/ibm/are/test/template");
		pkg.mkdirs();
		// The class must already be compiled under target/test-classes; otherwise the copy fails
		// with a missing-file error.
		copy(new File("target/test-classes/com/ibm/are/test/template/MappingTranslatorService.class"),
				new File(pkg, "MappingTranslatorService.class"));
		template = AreRun.template("templates/rules", new File[] {classes});
	}

	protected void tearDown()
	{
		// stop(0) stops the server without waiting for open exchanges to finish.
		server.stop(0);
	}

	private String[] jvmArgs()
	{
		// Passed to the child as -D options; the rules' "sysprop" step prints this port back.
		return new String[] {"-Dare.test.dir=" + dir, "-Dare.test.port=" + server.getAddress().getPort()};
	}

	public void testFromTemplatePluginList() throws Exception
	{
		AreRun run = AreRun.run(dir, jvmArgs(), null, new String[] {"-template", template.getPath()}, null);
		String out = run.output;
		// FileAttributeVerifier
		assertIn(run, "File " + dir + "/d/empty.txt size is not what is expected");
		assertIn(run, "Symbolic link exists, but the target of the symbolic link does not");
		assertIn(run, "OK: symbolic link target is " + dir + "/d/a.txt");
		assertIn(run, "Info: Symbolic link " + dir + "/d/link does not link to the expected target.");
		assertIn(run, "Info: File " + dir + "/app.xml exists");
		assertIn(run, "Warning: File " + dir + "/d/a.txt is not the expected type\nDetails: Expected: PGM - Actual: FILE");
		assertIn(run, "Info: File " + dir + "/d/a.txt size is not what is expected\nDetails: Expected size (in bytes): 7");
		// The size-7 message must appear exactly once. The trailing space in the second search
		// keeps it from matching larger sizes such as 10.
		assertEquals(run.toString(), 1, count(out, "Expected size (in bytes): 7"));
		assertEquals(run.toString(), -1, out.indexOf("Expected size (in bytes): 1 "));
		assertIn(run, "OK: File does not exist so no checks will be performed");
		assertIn(run, "Warning: " + dir + "/d has unexpected items in it\nDetails: The following items should not exist:\nDetails: "
				+ dir + "/d/extra.txt\n    > Finished");
		// Counts every file attribute item in the rules file; adding or removing an item there
		// changes 22.
		assertIn(run, "Total number of file attribute items checked: 22");
		// ConfigurationFileVerifier
		assertIn(run, "Configuration file " + dir + "/missing.properties does not exist");
		assertIn(run, "Expected host to equal remote");
		assertIn(run, "The key 'nullKey' does not exist");
		assertIn(run, "OK: Key 'dir' value " + dir + "/d file exists");
		assertIn(run, "OK: Total number of keys is 5 which is less than the expected value 10");
		assertIn(run, "Key 'empty' exists in the configuration, but it was not expected to");
		assertIn(run, "Expected the total number of keys to be greater than 10");
		assertIn(run, "Expected count: 2  Actual count: 1");
		assertIn(run, "ERROR! host is neither a nor b");
		assertIn(run, "Warning: Problem found in configuration file " + dir + "/app.properties");
		assertIn(run, "OK: server:::version value is 2 which equals the expected value 2");
		assertIn(run, "OK: <name> text content value is srv");
		assertIn(run, "<port> attribute 'value' value is 9090");
		assertIn(run, "OK: [VirtualHost *:80]:::DocumentRoot value is /www/htdocs");
		// From u.properties: 10.5 is greater than 10, and é must survive the UTF-8 round trip to
		// appear as written.
		assertIn(run, "OK: Key 'name' exists\n        o OK: ratio value is 10.5 which is greater than the expected value 10\n"
				+ "        o OK: name value is caf\u00e9 which equals the expected value caf\u00e9\n");
		// GeneralXmlPlugin and the rule language
		assertIn(run, "    > step text\n        o stepDetail text\n            - subStep text\n                # subStepDetail text\n"
				+ "Warning: warn problem\nDetails: detail one\n    > dir is " + dir + "\n    > sysprop "
				+ server.getAddress().getPort() + " and lit abc\n    > sb length is 3\n    > int is 42\n"
				+ "    > max 2147483647 from Logging Service\n            - map k1 = v1\n            - map k2 = abc\n"
				+ "            - list a\n            - list abc\n    > check in passed\n    > case custom value\n"
				+ "    > or: lit starts with a\n    > and failed: lit is not q\n");
		assertIn(run, "OK: Bind to port was not successful.  Port is already in use as expected.");
		assertIn(run, "            - from node set\n            - from node set\n    > after override\n    > before\n"
				+ "    > lit now \n    > mapped by the translator service\n");
		assertIn(run, "    > SELF is @self now\n");
		assertIn(run, "ARE_COMMON_00016: Unable to load the XML resource xml/rules/none.xml");
		// Three parse or extraction errors are expected in total, counted across both message
		// forms.
		assertEquals(run.toString(), 3, count(out, "Error while extracting info from XML file")
				+ count(out, "Error parsing XML file"));
		assertEquals(run.toString(), 70, run.exitCode);
	}

	public void testFromPluginNameWithFileAndHttpRules() throws Exception
	{
		// -pluginName joins the three plugin classes with ':', and -pluginParameter joins the two
		// rule sources with '::'. The file: source uses an absolute path because the child runs in
		// dir, not in the module folder.
		String rules = new File(RULES).getAbsolutePath();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/checks.xml";
		AreRun run = AreRun.run(dir, jvmArgs(), null, new String[] {"-template", template.getPath(),
				"-pluginName", "com.ibm.are.plugin.FileAttributeVerifier:com.ibm.are.plugin.ConfigurationFileVerifier:"
						+ "com.ibm.are.plugin.GeneralXmlPlugin",
				"-pluginParameter", "file:" + rules + "::" + url,
				"-property", "are.plugin.subtasks=false",
				"-property", "com.ibm.are.plugin.ConfigurationFileVerifier.acceptNullAsValue=true"}, null);
		String out = run.output;
		// Each count is 3 because each of the three plugins processes each rule source once.
		assertEquals(run.toString(), 3, count(out, "Processing XML rule file (" + rules + ")"));
		assertEquals(run.toString(), 3, count(out, "Processing XML rule file (" + url + ")"));
		assertEquals(run.toString(), 3, count(out, dir + "/d has unexpected items in it"));
		assertEquals(run.toString(), 3, count(out, "OK: Value for key 'nullKey' exists"));
		assertEquals(run.toString(), 3, count(out, "mapped by the translator service"));
		assertEquals(run.toString(), 70, run.exitCode);
	}

	private void write(String name, String text) throws Exception
	{
		FileWriter w = new FileWriter(new File(dir, name));
		w.write(text);
		w.close();
	}

	private static void copy(File from, File to) throws Exception
	{
		InputStream in = new FileInputStream(from);
		OutputStream out = new FileOutputStream(to);
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
		{
			out.write(buf, 0, n);
		}
		in.close();
		out.close();
	}

	private static void assertIn(AreRun run, String text)
	{
		assertTrue("missing: " + text + "\n" + run, run.output.indexOf(text) >= 0);
	}

	private static int count(String text, String part)
	{
		int n = 0;
		// Each search restarts one character after the last match, so overlapping matches all
		// count: "aa" in "aaa" counts 2.
		for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1))
		{
			n++;
		}
		return n;
	}
}
