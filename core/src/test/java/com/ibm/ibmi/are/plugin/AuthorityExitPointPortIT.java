package com.ibm.ibmi.are.plugin;

import com.ibm.are.test.AreRun;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import junit.framework.TestCase;

/**
 * Starts the program as the README does on a template with the IBM i authority, exit point and
 * port checks and the IBM i node processors, on the stand-in and a system description made here;
 * and runs the main methods of the object-specific attribute classes. A library-file-system object
 * is a path as on the host: the test makes it and removes what it made.
 */
public class AuthorityExitPointPortIT extends TestCase
{
	private static final String QSYS_OBJECT = "/QSYS.LIB/ARETEST.LIB/AREOBJ.FILE";

	/** Folders this test made, in the order made. */
	private List made = new ArrayList();

	protected void tearDown() throws Exception
	{
		for (int i = made.size() - 1; i >= 0; i--)
		{
			((File) made.get(i)).delete();
		}
	}

	public void testAuthorityExitPointPortAndNodeProcessorChecks() throws Exception
	{
		File dir = AreRun.tempDir();
		Path a = new File(dir, "a.txt").toPath();
		Files.write(a, "hello".getBytes("US-ASCII"));
		Files.setPosixFilePermissions(a, PosixFilePermissions.fromString("rw-r-----"));
		Files.createSymbolicLink(new File(dir, "link").toPath(), a);
		long created = Files.readAttributes(a, BasicFileAttributes.class).creationTime().toMillis();
		List dirs = new ArrayList();
		for (File d = new File(QSYS_OBJECT); !d.exists(); d = d.getParentFile())
		{
			dirs.add(0, d);
		}
		for (int i = 0; i < dirs.size(); i++)
		{
			((File) dirs.get(i)).mkdir();
			made.add(dirs.get(i));
		}
		File description = new File(dir, "system.properties");
		FileWriter w = new FileWriter(description);
		w.write("object." + a + ".authority.QLWISVR=*RX\n"
				+ "object." + a + ".authorizationList=APPAUTL\n"
				+ "object." + QSYS_OBJECT + ".owner=QSYS\n"
				+ "object." + QSYS_OBJECT + ".authority.QLWISVR=*USE\n"
				+ "exitPoint.QIBM_QZDA_INIT.1=ZDAI0100,1,1,1,ZDAINIT,QGPL,0,1,0,0\n"
				+ "exitPoint.QIBM_QZDA_INIT.2=ZDAI0200,1,1,1,ZDAINIT2,QGPL,37,2,1,0\n"
				+ "physicalFile.QUSRSYS/QATOCPORT(PORTS).field.1=LOWERPORT\n"
				+ "physicalFile.QUSRSYS/QATOCPORT(PORTS).field.2=UPPERPORT\n"
				+ "physicalFile.QUSRSYS/QATOCPORT(PORTS).record.1=0|0\n"
				+ "physicalFile.QUSRSYS/QATOCPORT(PORTS).record.2=2001|2010\n");
		w.close();
		ServerSocket listening = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		AreRun run;
		try
		{
			run = AreRun.run(dir, new String[] {"-Dibmi.standin.description=" + description,
					"-Dare.test.dir=" + dir, "-Dare.test.port=" + listening.getLocalPort(),
					"-Dare.test.created=" + created,
					"-Dare.test.owner=" + Files.getOwner(a).getName().toUpperCase(Locale.US)}, null,
					new String[] {"-template", AreRun.template("templates/ibmi2").getPath(),
							"-outXML", "report.xml"}, null);
		}
		finally
		{
			listening.close();
		}
		String out = run.output;
		String[] expected = {
			// authorities: owner and permission bits of this machine, the rest from the description
			"OK: Owner of " + a + " is ",
			"OK: User QLWISVR has *RX data authority to " + a,
			"User *PUBLIC data authorities to object " + a + " is not what we expect",
			"Expected: *RX  Actual: *EXCLUDE",
			"Checking authority for " + dir + "/link (follow symlink = false)",
			"OK: Owner of " + dir + "/link is ",
			"File does not exist: " + dir + "/missing.txt",
			"OK: Authorization list set to APPAUTL for " + a,
			"OK: File does not exist so no checks will be performed",
			// a library-file-system object: a local path, its state from the description
			"OK: Owner of " + QSYS_OBJECT + " is QSYS",
			"User QLWISVR data authorities to object " + QSYS_OBJECT + " is not what we expect",
			"Expected: *CHANGE  Actual: *RX",
			// exit points
			"OK: Exit point has 2 exit programs as expected",
			"ZDAINIT2    QGPL        ZDAI0200",
			"Exit point QIBM_QPWFS_FILE_SERV does not have the expected number of exit programs",
			"EXIT POINT GROUP FAILED",
			// ports
			"OK: Port " + listening.getLocalPort() + " is currently in use as expected.",
			"Port " + listening.getLocalPort() + " was expected to be free, but it is currently in use.",
			"A port restriction exists in CFGTCP option 4 that includes ports in the range 2005 to 2006",
			"OK: No conflicting port restrictions were found.",
			// file attribute node processor
			"OK: Creation date for file is ",
			"File " + a + " CCSID is not what is expected",
			"COMMON, Text description is not expected",
			// command node processor after a cl command the stand-in does not run
			"Actual value for exit code is 1",
			"There are no message list to search - unable to attempt searching for CPF",
			"There are no spooled file to search - unable to attempt searching for QGPL",
			// collector node processor in a collector output
			"Run command failed. Command=QSYS/CRTSAVF FILE(QGPL/ARESAVF)",
			"The save command is not supported, or not valid: SAVOBJ OBJ(A) LIB(QGPL) SAVF(QGPL/ARESAVF)"};
		for (int i = 0; i < expected.length; i++)
		{
			assertTrue(expected[i] + "\n" + run, out.indexOf(expected[i]) >= 0);
		}
		// the unsupported exit point check type is reported and the run goes on
		assertTrue(run.toString(), out.indexOf("ERROR! Error parsing XML file") >= 0);
		String xml = new String(Files.readAllBytes(new File(dir, "report.xml").toPath()), "UTF-8");
		assertTrue(xml, xml.indexOf("DataAuthorityRule$DataAuthFixAction") >= 0);
		assertEquals(run.toString(), 70, run.exitCode);
	}

	public void testSpecificAttributeMains() throws Exception
	{
		ProcessBuilder pb = new ProcessBuilder(new String[] {System.getProperty("are.test.java"),
				"-Dos.name=OS/400", "-Dos.version=V7R4M0", "-cp",
				System.getProperty("are.test.core") + File.pathSeparator + System.getProperty("are.test.standin")
						+ File.pathSeparator + new File("target/test-classes").getAbsolutePath(),
				Mains.class.getName()});
		pb.directory(AreRun.tempDir());
		pb.redirectErrorStream(true);
		Process p = pb.start();
		p.getOutputStream().close();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		InputStream in = p.getInputStream();
		for (int n; (n = in.read()) >= 0;)
		{
			buf.write(n);
		}
		String out = buf.toString("UTF-8");
		assertEquals(out, 0, p.waitFor());
		assertEquals(out, Mains.NAMES.length, out.split("is not available on the stand-in host").length - 1);
		assertTrue(out, out.indexOf("TypeOfLibrary=null/") >= 0);
	}

	/**
	 * Runs the main method of each object-specific attribute class in turn.
	 */
	public static class Mains
	{
		static final String[] NAMES = {"CommonAttributes", "LIBSpecificAttributes", "PGMSpecificAttributes",
			"SRVPGMSpecificAttributes", "CMDSpecificAttributes", "MODULESpecificAttributes", "JRNSpecificAttributes",
			"JRNRCVSpecificAttributes", "FILESpecificAttributes", "MBRSpecificAttributes"};

		public static void main(String[] args) throws Exception
		{
			for (int i = 0; i < NAMES.length; i++)
			{
				Class.forName("com.ibm.ibmi.are.xml.rules.fileattr.specific." + NAMES[i])
						.getMethod("main", new Class[] {String[].class}).invoke(null, new Object[] {new String[0]});
			}
		}
	}
}
