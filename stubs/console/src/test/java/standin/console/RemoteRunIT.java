package standin.console;

import com.ibm.are.test.AreRun;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

/**
 * Runs the example template remotely (-consoleAddress, -consolePort) against the stand-in console
 * started in this JVM, and locally, and compares the reports.
 */
public class RemoteRunIT extends TestCase
{
	public void testRemoteRunDeliversReportsAndStatus() throws Exception
	{
		File dir = AreRun.tempDir();
		File folder = new File(dir, "console");
		final StandInConsole console = new StandInConsole(0, folder);
		final Exception[] failure = new Exception[1];
		Thread serving = serve(console, failure);
		String template = System.getProperty("are.test.example");
		AreRun remote = AreRun.run(dir, null, null, new String[] {"-template", template,
				"-consoleAddress", "127.0.0.1", "-consolePort", "" + console.getPort()}, null);
		serving.join(30000);
		assertNull(remote.toString(), failure[0]);
		AreRun local = AreRun.run(dir, null, null,
				new String[] {"-template", template, "-outFile", new File(dir, "local.txt").getPath()}, null);

		assertEquals(remote.toString(), local.exitCode, remote.exitCode);
		String text = read(new File(folder, "com.ibm.are.report.PlainTextReporter.txt"));
		assertTrue(text, text.indexOf("Running plugin File Attribute Verifier") >= 0);
		assertEquals(read(new File(dir, "local.txt")), text);
		assertEquals(read(new File(dir, "local.xml")), read(new File(folder, "com.ibm.are.report.XmlReporter.txt")));
		assertEquals(read(new File(dir, "local.summary.txt")), read(new File(folder, "com.ibm.are.report.SummaryReporter.txt")));
		assertTrue(read(new File(folder, "stdout.txt")).indexOf("Running plugin File Attribute Verifier") >= 0);
		assertEquals("STATE:Starting\nPLUGINCOUNT:2\nSTATE:Running\nPLUGINSTART:File Attribute Verifier\n"
				+ "PLUGINFINISH:File Attribute Verifier\nPLUGINSTART:Configuration Attribute Verifier\n"
				+ "PLUGINFINISH:Configuration Attribute Verifier\nSTATE:Finished\n", read(new File(folder, "status.txt")));
		assertTrue(read(new File(folder, "control.txt")).endsWith("StatusOk:::<blank>\nAllDone:::<blank>\n"));
	}

	public void testConsoleRefusesThePortMap() throws Exception
	{
		File dir = AreRun.tempDir();
		File folder = new File(dir, "console");
		final StandInConsole console = new StandInConsole(0, folder)
		{
			public Map negotiatePortMapping(int port)
			{
				sendErrorStatus("no ports");
				return new HashMap();
			}
		};
		Thread serving = serve(console, new Exception[1]);
		AreRun remote = AreRun.run(dir, null, null, new String[] {"-template", System.getProperty("are.test.example"),
				"-consoleAddress", "127.0.0.1", "-consolePort", "" + console.getPort()}, null);
		serving.join(30000);
		assertTrue(remote.toString(), remote.output.indexOf("ErrorMessageException: Unexpected error message received: "
				+ "StatusError:::no ports") >= 0);
		// the run answers with its stack trace in one message
		String control = read(new File(folder, "control.txt"));
		assertTrue(control, control.indexOf("StatusError:::com.ibm.are.console.ErrorMessageException: "
				+ "Unexpected error message received: StatusError:::no ports###at com.ibm.are.console.BaseConsole") >= 0);
	}

	public void testNoConsoleListening() throws Exception
	{
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		AreRun run = AreRun.run(AreRun.tempDir(), null, null, new String[] {"-template",
				System.getProperty("are.test.example"), "-consoleAddress", "127.0.0.1", "-consolePort", "" + port}, null);
		assertTrue(run.toString(), run.output.indexOf("java.net.ConnectException") >= 0);
		assertTrue(run.toString(), run.output.indexOf("Running plugin") < 0);
		// RemotePluginRunnerService logs the failure and returns: the run ends with no problem found.
		assertEquals(run.toString(), 0, run.exitCode);
	}

	/** Serves one run on a thread of its own; a failure goes to failure[0]. */
	private static Thread serve(final StandInConsole console, final Exception[] failure)
	{
		Thread serving = new Thread()
		{
			public void run()
			{
				try
				{
					console.serveOneRun();
				}
				catch (Exception e)
				{
					failure[0] = e;
				}
			}
		};
		serving.start();
		return serving;
	}

	/** The file's text, its times of day blanked (they differ between runs). */
	private static String read(File file) throws Exception
	{
		InputStream in = new FileInputStream(file);
		byte[] buf = new byte[(int) file.length()];
		for (int n = 0; n < buf.length; n += in.read(buf, n, buf.length - n));
		in.close();
		return new String(buf, "UTF-8").replaceAll("\\d\\d:\\d\\d:\\d\\d", "");
	}
}
