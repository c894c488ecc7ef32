package com.ibm.are.test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

/**
 * Runs the program in a child JVM as the README starts it: the launcher jar on the class path,
 * arecore.jar and the stand-in on the element path, a template jar built from test resources.
 */
public class AreRun
{
	/** The exit code of the child JVM. */
	public int exitCode;

	/** Its standard output and standard error. */
	public String output;

	/**
	 * Jar a folder of test resources into a template jar.
	 * @param resourceDir the folder under src/test/resources
	 * @param extraDirs further folders (e.g. target/test-classes) whose content goes in the jar too
	 * @return the template jar, a temporary file
	 */
	public static File template(String resourceDir, File[] extraDirs) throws Exception
	{
		File jar = File.createTempFile("template", ".jar");
		jar.deleteOnExit();
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
		try
		{
			add(out, new File("src/test/resources/" + resourceDir), "");
			for (int i = 0; null != extraDirs && i < extraDirs.length; i++)
			{
				add(out, extraDirs[i], "");
			}
		}
		finally
		{
			out.close();
		}
		return jar;
	}

	/**
	 * @param resourceDir the folder under src/test/resources
	 * @return the template jar of that folder
	 */
	public static File template(String resourceDir) throws Exception
	{
		return template(resourceDir, null);
	}

	private static void add(JarOutputStream out, File dir, String prefix) throws Exception
	{
		File[] files = dir.listFiles();
		Arrays.sort(files);
		for (int i = 0; i < files.length; i++)
		{
			String name = prefix + files[i].getName();
			if (files[i].isDirectory())
			{
				add(out, files[i], name + "/");
			}
			else
			{
				out.putNextEntry(new ZipEntry(name));
				copy(new FileInputStream(files[i]), out);
				out.closeEntry();
			}
		}
	}

	private static void copy(InputStream in, OutputStream out) throws Exception
	{
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
		{
			out.write(buf, 0, n);
		}
		in.close();
	}

	/**
	 * Start the launcher in a child JVM on the stand-in IBM i.
	 * @param workDir the working directory of the child
	 * @param jvmArgs extra JVM arguments (e.g. -Dibmi.standin.description=...), may be null
	 * @param elementPath extra element-path entries joined by "::" after core and stand-in, may be null
	 * @param args the program's arguments
	 * @param stdin text for standard input, may be null
	 * @return the run with its exit code and output
	 */
	public static AreRun run(File workDir, String[] jvmArgs, String elementPath, String[] args, String stdin) throws Exception
	{
		List all = new ArrayList();
		all.add("-elementPath");
		all.add(System.getProperty("are.test.core") + "::" + System.getProperty("are.test.standin")
				+ (null == elementPath ? "" : "::" + elementPath));
		all.addAll(Arrays.asList(args));
		return start(workDir, jvmArgs, System.getProperty("are.test.launcher"), all, stdin);
	}

	/**
	 * @param dir a new temporary folder
	 */
	public static File tempDir() throws Exception
	{
		File dir = File.createTempFile("are", "");
		dir.delete();
		dir.mkdirs();
		return dir;
	}

	/**
	 * Start the launcher in a child JVM on the stand-in IBM i with the given class path and no
	 * -elementPath option (e.g. one jar holding core, stand-in and template).
	 * @param workDir the working directory of the child
	 * @param jvmArgs extra JVM arguments (e.g. -Dare.element.path=...), may be null
	 * @param classPath the class path of the child
	 * @param args the program's arguments
	 * @return the run with its exit code and output
	 */
	public static AreRun runClassPath(File workDir, String[] jvmArgs, String classPath, String[] args) throws Exception
	{
		return start(workDir, jvmArgs, classPath, Arrays.asList(args), null);
	}

	private static AreRun start(File workDir, String[] jvmArgs, String classPath, List args, String stdin) throws Exception
	{
		List cmd = new ArrayList(Arrays.asList(new String[] {System.getProperty("are.test.java"), "--add-opens",
				"java.logging/java.util.logging=ALL-UNNAMED", "-Dos.name=OS/400", "-Dos.version=V7R4M0"}));
		if (null != jvmArgs)
		{
			cmd.addAll(Arrays.asList(jvmArgs));
		}
		cmd.addAll(Arrays.asList(new String[] {"-cp", classPath, "com.ibm.are.core.Launcher"}));
		cmd.addAll(args);
		Process p = new ProcessBuilder(cmd).directory(workDir).redirectErrorStream(true).start();
		OutputStream in = p.getOutputStream();
		if (null != stdin)
		{
			in.write(stdin.getBytes("UTF-8"));
		}
		in.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(p.getInputStream(), out);
		AreRun run = new AreRun();
		run.exitCode = p.waitFor();
		run.output = out.toString("UTF-8");
		return run;
	}

	public String toString()
	{
		return "exit " + exitCode + ":\n" + output;
	}
}
