/*
 * Starts the launcher in a child JVM through AreRun, with a template jar built from
 * templates/files, and checks the combined output and exit code. One run uses a temporary folder
 * holding one written file; the other gives an option with no value.
 */
package com.ibm.are.core;

import com.ibm.are.test.AreRun;

import java.io.File;
import java.io.FileWriter;

import junit.framework.TestCase;

/**
 * Starts the program as the README does, on a template that checks two files.
 */
public class LaunchIT extends TestCase
{
	public void testFileChecksReportAndExitCode() throws Exception
	{
		File dir = AreRun.tempDir();
		FileWriter w = new FileWriter(new File(dir, "a.txt"));
		w.write("hello");
		w.close();
		// The folder is both the child's working directory and its are.test.dir property. The log
		// output points into a folder that does not exist, yet the assertions below still expect
		// the report lines and exit code 70.
		AreRun run = AreRun.run(dir, new String[] {"-Dare.test.dir=" + dir}, null,
				new String[] {"-template", AreRun.template("templates/files").getPath(),
				"-property", "are.loggingService.output=/nonexistent/dir/x.log"}, null);
		assertTrue(run.toString(), run.output.indexOf(".jar (9.8)") >= 0);
		assertTrue(run.toString(), run.output.indexOf("Running plugin File Attribute Verifier") >= 0);
		assertTrue(run.toString(), run.output.indexOf("missing.txt does not exist") >= 0);
		assertEquals(run.toString(), 70, run.exitCode);
		assertTrue(run.toString(), run.output.indexOf("Console address is") >= 0);
	}

	public void testMissingOptionValue() throws Exception
	{
		// -outFile is the last argument, so there is nothing after it to take as its value.
		AreRun run = AreRun.run(AreRun.tempDir(), null, null,
				new String[] {"-template", AreRun.template("templates/files").getPath(), "-outFile"}, null);
		assertTrue(run.toString(), run.output.indexOf("ARE_CORE_00001: The option -outFile requires a value.") >= 0);
		assertTrue(run.toString(), run.output.indexOf("NOT FOUND") < 0);
	}
}
