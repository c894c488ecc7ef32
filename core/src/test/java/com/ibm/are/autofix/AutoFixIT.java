package com.ibm.are.autofix;

import com.ibm.are.test.AreRun;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import junit.framework.TestCase;

/**
 * A verification run records the fix actions of a missing symbolic link, of a user profile
 * mismatch and of a system value mismatch in the XML report; the Auto-Fix Plugin replays them from that report.
 */
public class AutoFixIT extends TestCase
{
	private static final String PLUGIN = "com.ibm.are.autofix.AutoFixPlugin";

	private File dir;
	private String[] jvmArgs;
	private String template;

	private AreRun run(String[] args, String stdin) throws Exception
	{
		String[] all = new String[args.length + 2];
		all[0] = "-template";
		all[1] = template;
		System.arraycopy(args, 0, all, 2, args.length);
		return AreRun.run(dir, jvmArgs, null, all, stdin);
	}

	private static String read(File f) throws Exception
	{
		FileInputStream in = new FileInputStream(f);
		byte[] b = new byte[(int) f.length()];
		in.read(b);
		in.close();
		return new String(b, "UTF-8");
	}

	private static void write(File f, String text) throws Exception
	{
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
	}

	private static void has(AreRun run, String text)
	{
		assertTrue(text + " in " + run, run.output.indexOf(text) >= 0);
	}

	public void testRecordAndReplayFixActions() throws Exception
	{
		dir = AreRun.tempDir();
		write(new File(dir, "a.txt"), "hello");
		File desc = new File(dir, "system.properties");
		write(desc, "user.QSECOFR.status=*ENABLED\nsystemValue.QSECURITY.type=1\nsystemValue.QSECURITY.value=40\n");
		jvmArgs = new String[] {"-Dare.test.dir=" + dir, "-Dibmi.standin.description=" + desc};
		template = AreRun.template("templates/autofix").getPath();
		File link = new File(dir, "link");
		String report = "file:" + new File(dir, "report.xml").getPath();

		// Verification run: both problems carry a fix action, the statistics count them
		AreRun run = run(new String[] {"-outXML", "report.xml", "-outSummary", "summary.txt"}, null);
		assertEquals(run.toString(), 70, run.exitCode);
		String xml = read(new File(dir, "report.xml"));
		Matcher m = Pattern.compile("<fixAction className=\"[^\"]*SymlnkFixAction\"[^>]*uniqueId=\"(\\w+)\"").matcher(xml);
		assertTrue(xml, m.find());
		String linkFix = m.group(1);
		assertTrue(xml, xml.indexOf("<fixAction className=\"com.ibm.ibmi.are.xml.rules.userprofile.UserProfileRule$UserProfileFixAction\"") >= 0);
		assertTrue(xml, xml.indexOf("methodName=\"makeSymlnk\"") >= 0);
		assertTrue(xml, xml.indexOf("methodName=\"changeUserProfile\"") >= 0);
		assertTrue(xml, xml.indexOf("methodName=\"changeSystemValue\"") >= 0);
		assertTrue(read(new File(dir, "summary.txt")).indexOf("Fix actions: 3") >= 0);

		// Replay all: the link is made, the user profile fix fails (no CL here) and the run goes on
		run = run(new String[] {"-pluginName", PLUGIN, "-pluginParameter", report}, null);
		has(run, "Error changing user profile");
		has(run, "Error changing system value QSECURITY");
		has(run, "A total of 3 fix actions were processed: 1 were successful and 2 failed");
		assertTrue(run.toString(), link.getCanonicalPath().equals(new File(dir, "a.txt").getCanonicalPath()));

		// A second verification no longer reports the link
		run = run(new String[0], null);
		has(run, "OK: symbolic link target is");
		assertTrue(run.toString(), run.output.indexOf("link does not exist") < 0);

		// Selection by id, with an unknown id
		assertTrue(link.delete());
		run = run(new String[] {"-pluginName", PLUGIN, "-pluginParameter",
				report + "::list:fixId={" + linkFix + ",areFixAction99}"}, null);
		has(run, "Fix action ID areFixAction99 was not found in the provided report");
		has(run, "A total of 1 fix actions were successfully processed");
		assertTrue(run.toString(), run.output.indexOf("Changing field") < 0);
		assertTrue(run.toString(), link.getCanonicalPath().equals(new File(dir, "a.txt").getCanonicalPath()));

		// A list parameter with another name
		run = run(new String[] {"-pluginName", PLUGIN, "-pluginParameter", report + "::list:other={a}"}, null);
		has(run, "The value other is not valid.");

		// Interactive: ENTER, a wrong answer, then yes to the first and no to the other actions
		run = run(new String[] {"-pluginName", PLUGIN, "-pluginParameter", report,
				"-property", "are.plugin.interactive=true"}, "\nx\ny\nn\nn\n");
		has(run, "Press ENTER to continue");
		has(run, "Incorrect input.");
		has(run, "          Processed: 1");
		has(run, "    Skipped by user: 2");

		// Interactive, input ends at the confirmation of "fix all": counted as no, then as quit
		run = run(new String[] {"-pluginName", PLUGIN, "-pluginParameter", report,
				"-property", "are.plugin.interactive=true"}, "\na\n");
		has(run, "    Skipped by user: 3");
	}
}
