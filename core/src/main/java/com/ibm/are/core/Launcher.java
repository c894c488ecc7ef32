package com.ibm.are.core;

import java.io.File;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Minimal environment initialization, classloader setup
 */
public final class Launcher {
	  
	/** copyright statement */
	public static final String COPYRIGHT = 
	"Licensed Materials - Property of IBM, 5722-SS1, 5761-SS1 Copyright IBM Corp. 2009, 2009. All rights reserved. "+
	"US Government Users Restricted Rights - Use, duplication or disclosure restricted "+
	"by GSA ADP Schedule Contract with IBM Corp.";

	/**
	 * Read once when the class loads. processCommandLineArgs and handleJarStartup may extend it,
	 * with entries joined by "::".
	 */
	private static String elementPath = System.getProperty("are.element.path");

	/**
	 ******************************************************************
	 * The starting point of everything. Sets up a class loader over the
	 * element path and hands the arguments to LauncherImpl.
	 * <p>
	 * Command Line arg list:<br>
	 * -template name of template file (jar: or file: URL, or a path on the
	 * file system). It is added to the element path. If neither a template
	 * nor a service or plugin name is given and the class path is a single
	 * JAR file, then that JAR file is used as the template.<br>
	 * -elementPath adds an entry to the element path.<br>
	 * -property name=value sets a system property. It can be
	 * specified multiple times <br>
	 * All other arguments are passed as given to LauncherImpl.
	 ******************************************************************
	 */
	public static void main(String[] args) {
		try {
			boolean verbose = false;
			// Arguments are processed first because -elementPath, -template and -property change
			// values read below, such as are.core.log.level and the element path.
			List argList = processCommandLineArgs(args);

			// convert the List to String array
			String[] finalArgs = (String[]) argList.toArray(
					new String[ argList.size() ] );

			String logLevel = null;
			 // Any value, even an empty string, turns on verbose output. The level itself is not
			 // examined.
			 logLevel = System.getProperty("are.core.log.level");

			// turn on verbose mode if a log level is set
			
			if (logLevel != null) {
				verbose = true;
			} else {
			   verbose = false;
			}

			// dump some debugging info on the element path and command line
			// args if debugging turned on
			if (verbose == true) {
				for (int idx = 0; idx < finalArgs.length; idx++) {
					System.out.println("arg[" + idx + "]=" + finalArgs[idx]);
				}
				System.out.println("Element path is: " + elementPath);
			}

			// This is still null only when no property, option or single-JAR startup supplied a
			// path. The exception is caught below and ends the process with status 2.
			if (null == elementPath) {
				// throw an exception if there is no are.element.path specified.
				throw new RuntimeException(
					"You need to specify a value for the are.element.path property");
			}

			// now set the System property with the are.element.path (as a
			// default)
			System.setProperty("are.element.path", elementPath);

			// parse the element path into the array of URLs accepted by the
			// classloader
			String[] elementEntries = elementPath.split("::");

			// Empty entries are skipped. For example, "a.jar::::b" splits into "a.jar", "" and
			// "b", so two URLs result.
			LinkedList elementUrls = new LinkedList();
			for (int idx = 0; idx < elementEntries.length; idx++) {
				// Entries starting with jar: or file:, in any case, are used as URLs as given.
				// Other entries are turned into file URLs from the path text.
				String oneEntry = elementEntries[idx];
				// check to ensure that it's not a zero-length string
				if (0 != oneEntry.length()) {
					// check to see if it starts with 'jar:' or 'file:'
					if (oneEntry.toLowerCase(Locale.US).startsWith(
							"jar:")
							|| oneEntry.toLowerCase(Locale.US).startsWith(
									"file:")) {
						// if it does, then add the URL from the string 'as is'
						elementUrls.addLast(new URL(oneEntry));
					} else {
						// otherwise prepend a 'file:' to it and add it
						elementUrls.addLast(new URL("file", "", oneEntry));
					}
					if (verbose == true) {
						System.out
								.println("Add URL: " + elementUrls.getLast());
					}
				}
			}

			// create a new class loader and asign the appropriate parent
			// class loader and adding in all of the urls
			ClassLoader parentLoader = Launcher.class.getClassLoader();

			// Only a parent whose class name contains AppClassLoader is accepted. Under any other
			// loader the launch stops here.
			if (-1 == parentLoader.getClass().getName().indexOf(
					"AppClassLoader")) {
				throw new RuntimeException(
						"Parent loader is "
								+ parentLoader.getClass().getName());
			}

			// convert the temp list into an array for the classloader constructor
			URL[] elementUrlArray = (URL[]) elementUrls.toArray(
					new URL[ elementUrls.size() ] );

			// class loader over the element path URLs
			ClassLoader areLoader = new AreClassLoader(elementUrlArray, parentLoader,
					System.getProperty("are.core.classload.trace") != null);

			// use the new class loader to load LauncherImpl
			Class launcherImplClass = areLoader.loadClass("com.ibm.are.core.LauncherImpl");

			// get a reference to the launch method to invoke, it needs to take
			// the argument list that
			// main() has.
			Class[] argTypes = { finalArgs.getClass() };
			// launch must be a static method taking exactly one String[]. It is found by
			// reflection on the class that areLoader returned.
			Method launchMethod = launcherImplClass.getDeclaredMethod("launch",
					argTypes);
			// Allows launch to be called even if it is not public.
			launchMethod.setAccessible(true);

			// actually launch the ARE here.
			Object[] invokeArgs = { finalArgs };
			// The receiver is null because launch is static. Exceptions thrown by launch arrive
			// wrapped in InvocationTargetException.
			launchMethod.invoke(null,  invokeArgs);

		} catch (Throwable t) {
			// Any failure, including an Error, prints the stack trace and exits with status 2.
			t.printStackTrace();
			System.exit( 2 );
		}// end try/catch block - main()
	}// end method

	/**
	 * Process the command line arguments looking for special cases.
	 * @param args the command line arguments
	 * @return the arguments to pass on to LauncherImpl
	 */
	private static List processCommandLineArgs(String[] args) throws MalformedURLException	{
		
		// Options are matched without regard to case, but the values that follow them keep their
		// case. An option that takes a value but comes last reads past the array and throws
		// ArrayIndexOutOfBoundsException.
		boolean isRemote = false;
		boolean elementNameProvided = false;
		ArrayList finalArgList = new ArrayList( args.length );
		String templateFile = null;
		
		// go through all arguments looking for the special cases
		for (int idx = 0; idx < args.length; idx++) {
			// get the current argument and assign it to 'oneArg'
			String oneArg = args[idx].toLowerCase(Locale.US);

			// see if it's one of the special cases
			if (oneArg.equals("-elementpath") ) { 
				// add the additional elementPath to the system property
				if (null == elementPath) {
					// -elementPath values are added to the path in order and are not passed on to
					// LauncherImpl.
					elementPath = args[idx + 1];
				} else {
					elementPath += ("::" + args[idx + 1]);
				}
				idx++; // increment to skip over the next arg
			} else if (oneArg.equals("-property")) {
				// set the property on the system
				String[] propParts = args[idx + 1].split("=", 2);
				// The property is set immediately, so a later -property for the same name
				// overrides an earlier one and any -D value.
				System.setProperty(propParts[0], (1 == propParts.length) ? "" : propParts[1]);
				idx++; // increment to skip over the next arg
			}
			// check for -template
			else if (oneArg.equals("-template")) {
				// add the name of the template to the elementpath
				if (null == elementPath) {
					// The template is also added to the element path, so its classes can be
					// loaded.
					elementPath = args[idx + 1];
				} else {
					elementPath += ("::" + args[idx+1]);
				}
				// save away the template in case we need to launch
				templateFile = args[idx+1];
				// insert the template as a URL (e.g. 'jar:' or 'file:') into the arg list for
				// LauncherImpl
				finalArgList.add( args[idx] );
				// The template is passed on as a URL string, converted the same way as element
				// path entries.
				String name = args[idx+1];
				if (name.toLowerCase(Locale.US).startsWith(
								"jar:")
								|| name.toLowerCase(Locale.US).startsWith(
										"file:")) {
							// if it does, then add the URL from the string 'as is'
					finalArgList.add( new URL(name).toString() );
				} else {
							// otherwise prepend a 'file:' to it and add it
					finalArgList.add( new URL("file", "", name).toString() );
				}
				idx++; // increment to skip over the next arg
			}
			else if(oneArg.equals("-consoleaddress")) {	
				// insert a remote spec into the arg list for LauncherImpl
				isRemote = true;
				// Only the option is recorded and passed on. The argument after it is not skipped,
				// so it goes through the final branch unchanged.
				finalArgList.add( args[idx] );
			}
			else if(oneArg.equals("-servicename") || (oneArg.equals("-pluginname"))) {
				
				// Naming a service or plugin suppresses the default -serviceName added below.
				elementNameProvided = true;
				finalArgList.add( args[idx ] );
				finalArgList.add( args[idx+1] );
				idx++; // increment to skip over the next arg
			}
			else {
				// otherwise pass the arg onto the launcher as is
				finalArgList.add( args[idx ] );
			}
		}
		
		// if the user did not provide an element to start - run the template
		if(!elementNameProvided) {	
			// A -template option takes precedence. Without one, a single JAR class path is tried,
			// and failing both the launch stops.
			if(null == templateFile) {
				templateFile = handleJarStartup();
				if (null == templateFile) {
					throw new RuntimeException("No template was specified");
				}
			}
			
			// Added after all user arguments. Running remotely selects the remote runner service.
			finalArgList.add( "-serviceName" );
			if(isRemote) 
			   finalArgList.add( "com.ibm.ibmi.are.service.RemotePluginRunnerService" );
			else
			  finalArgList.add( "com.ibm.are.service.PluginRunnerService" );
			}
		return finalArgList;
	}
	
	/**
	 * If called from a single JAR file, use that JAR file as the element path
	 * and template.
	 * @return the JAR file, or null if not started that way
	 */
	private static String handleJarStartup() {

		String classpath = System.getProperty("java.class.path");
		// This applies only when the class path is a single entry ending in .jar and no element
		// path is set yet. For example, "java -jar tool.jar" gives the class path "tool.jar".
		if ((classpath != null)

		&& (classpath.indexOf(File.pathSeparator) < 0) && (classpath.toLowerCase().endsWith(".jar"))
		// but we havent specified an element path...
				&& (elementPath == null)) {
			// if theres no elementpath and were running in a jar file, try
			// and launch this jar file as a model.
			elementPath = classpath ;
			// Also sets elementPath, so main uses this JAR as the only path entry.
			return classpath;
		}
		return null;
	}

}
