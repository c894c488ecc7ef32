package com.ibm.ibmi.are.platform;

import com.ibm.are.common.CommonUtilsException;
import com.ibm.are.common.StringList;
import com.ibm.are.common.Utils;
import com.ibm.are.common.Version;
import com.ibm.are.core.AreCore;
import com.ibm.are.core.RequirementResult;
import com.ibm.are.platform.impl.IBMi;
import com.ibm.are.plugin.BasePlugin;
import com.ibm.are.plugin.Plugin;
import com.ibm.are.xml.check.Check;
import com.ibm.are.xml.check.Factory;
import com.ibm.are.xml.xnp.XmlNodeProcessor;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Bin4;
import com.ibm.as400.access.AS400JPing;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.BinaryConverter;
import com.ibm.as400.access.CharConverter;
import com.ibm.as400.access.ProgramCall;
import com.ibm.as400.access.ProgramParameter;
import com.ibm.as400.access.ServiceProgramCall;
import com.ibm.as400.access.User;
import com.ibm.as400.access.UserList;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.logging.Level;

/**
 * Misc. helper methods.
 */
public final class IUtils {

	public static final String COPYRIGHT = "Licensed Materials - Property of Example Company, 5722-SS1, 5761-SS1 Copyright Example Company 2009, 2011. All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Company.";


	/** Hidden constructor. */
	private IUtils() {
		//hidden constructor
	}



	/**
	 * Execute a service program, call a method and report the return value.
	 * The service program argument is passed as a direct path, such
	 * as "/qsys.lib/libraryname.lib/programname.srvpgm".
	 * @param thePlugin the plugin calling this service program.
	 * @param srvPgmName the full name of the service program.
	 * @param procName the string name of the method we want to call.
	 * @param parms the program parameters to pass if necessary.
	 * @param retIsInt column true if the return value from this method call is an int.
	 * @return the ServiceProgramCall object if the call was successful, null if there was a problem.
	 */
	public static ServiceProgramCall runServiceProgram(Plugin thePlugin,
			String srvPgmName, String procName, ProgramParameter[] parms,
				boolean retIsInt)
	{
		// Passing false keeps the default 8-byte argument alignment.
		return runServiceProgram(thePlugin, srvPgmName, procName, parms, retIsInt, false);
		
	}

	
	/**
	 * Execute a service program, call a method and report the return value.
	 * The service program argument is passed as a direct path, such
	 * as "/qsys.lib/libraryname.lib/programname.srvpgm".
	 * @param thePlugin the plugin calling this service program.
	 * @param srvPgmName the full name of the service program.
	 * @param procName the string name of the method we want to call.
	 * @param parms the program parameters to pass if necessary.
	 * @param retIsInt column true if the return value from this method call is an int.
	 * @param align16 If true, Toolbox will attempt to attempt to align all parameters on a 16-Byte
	 * boundary in the Argv array that is passed to the server. The default behavior aligns
	 * argument on an 8-Byte boundary.
	 * @return the ServiceProgramCall object if the call was successful, null if there was a problem.
	 */
	public static ServiceProgramCall runServiceProgram(Plugin thePlugin,
			String srvPgmName, String procName, ProgramParameter[] parms,
				boolean retIsInt, boolean align16)
	{
		// Returns the call object only when run() reports success, so the caller can read the
		// integer return value or output parameters from it. A thrown or reported failure gives
		// null. The message list is logged in both cases.
		ServiceProgramCall pgmCall = null;
		boolean result = false;
		try {
			AS400 i5 = IBMi.getAS400();
			pgmCall = new ServiceProgramCall(i5);
			pgmCall.setProgram(srvPgmName);
			pgmCall.setProcedureName(procName);
			pgmCall.setParameterList(parms);
			if (align16) {
				// This is only ever switched on here. A new ServiceProgramCall already aligns on 8
				// bytes.
				pgmCall.setAlignOn16Bytes(true);
			}
			if (retIsInt) {
				// With RETURN_INTEGER the procedure's int result can be read from the returned
				// call object. NO_RETURN_VALUE ignores any result.
				pgmCall.setReturnValueFormat(ServiceProgramCall.RETURN_INTEGER);
			} else {
				pgmCall.setReturnValueFormat(ServiceProgramCall.NO_RETURN_VALUE);
			}
			thePlugin.getLogger().info("Calling procedure " +procName+
					" in service program " +srvPgmName);
			result =  pgmCall.run();
			thePlugin.getLogger().fine("result = " +result);
			AS400Message[] msgList = pgmCall.getMessageList();
			for (int i=0;i<msgList.length;i++) {
				// load() retrieves the full message details, including the help text logged two
				// lines below.
				msgList[i].load();
				thePlugin.getLogger().info("    "+msgList[i].getID() +" : "+ msgList[i].getText());
				thePlugin.getLogger().info(msgList[i].getHelp());
			}
		} catch (Exception e) {
			thePlugin.getLogger().log(Level.SEVERE, e.getMessage(), e);
			thePlugin.getReporter()
					.reportError(
							"Error while running service program (" +
							srvPgmName +
							").  Error was: "
									+e.getMessage());
			return null;
		}
		// When run() returns false the server returned error messages. They are logged above, but
		// the caller only sees null.
		return (result ? pgmCall : null);

	}



	/**
	 * Execute a program, using the program parameters provided.
	 * The program argument is passed as a direct path, such
	 * as "/qsys.lib/libraryname.lib/programname.PGM".
	 * @param thePlugin the plugin calling this program.
	 * @param pgmName the full name of the program.
	 * @param parms the program parameters to pass if necessary.
	 * @return the ProgramCall object if the call was successful, null if there was a problem.
	 */
	public static ProgramCall runProgram(Plugin thePlugin,
			String pgmName, ProgramParameter[] parms)
	{
		// Unlike runServiceProgram, this returns the call object even when run() reports false, so
		// the caller must check the message list or output parameters itself. Null only means an
		// exception was thrown and reported.
		try {
			AS400 i5 = IBMi.getAS400();
			ProgramCall pgmCall = new ProgramCall(i5);
			pgmCall.setProgram(pgmName);
			pgmCall.setParameterList(parms);
			thePlugin.getLogger().info("Calling program " +pgmName);
			boolean result =  pgmCall.run();
			thePlugin.getLogger().fine("result = " +result);
			AS400Message[] msgList = pgmCall.getMessageList();
			for (int i=0;i<msgList.length;i++) {
				thePlugin.getLogger().info("    "+msgList[i].getID() +" : "+ msgList[i].getText());
			}
			return pgmCall;
		} catch (Exception e) {
			thePlugin.getLogger().log(Level.SEVERE, e.getMessage(), e);
			thePlugin.getReporter()
					.reportError(
							"Error while running program (" +
							pgmName +
							").  Error was: "
									+e.getMessage());
			return null;
		}
	}



	/**
	 * Utility method to take the raw byte int at a particular offset
	 * and turn it into an int.
	 * @param outputData the byte array we want to extract from.
	 * @param offset the offset into outputData at which an int begins.
	 * @returns the int value existing at the provided offset in outputData;
	 */
	public static int intFromRawBytes( byte[] outputData, int offset )
	{
		// Needs offset + 4 <= outputData.length, or arraycopy throws. AS400Bin4 reads the four
		// bytes as a signed big-endian int: 00 00 01 2C gives 300, and FF FF FF FF gives -1.
		byte[] cvtBuffer = new byte[4];
		System.arraycopy(outputData, offset, cvtBuffer, 0, 4);
		AS400Bin4 bin4Converter = new AS400Bin4();
		return bin4Converter.toInt(cvtBuffer);
	}



	/**
	 * Produces a String that pads out the program and library names to 10 characters each,
	 * as required by various program calls to the i5 OS.
	 * @param fullName This should be a full path, such as /qsys.lib/TOOLS.LIB/GWE.SRVPGM
	 * @return A String that is 20 characters long, 10 characters for the program, and 10 characters
	 * for the library.
	 */
	public static String create20CharacterProgramNameAndLibraryName(String fullName)
	{
		/** 10 Spaces */
		String tenBlanks = "          ";
		// The result is the program name padded to 10 columns, then the library name padded to 10.
		// For example, "/qsys.lib/TOOLS.LIB/GWE.SRVPGM" gives "GWE       TOOLS     ". Case is kept
		// as given.
		String libraryName;
		String programName;
		StringTokenizer st = new StringTokenizer(fullName, "/");
		// Three tokens is the full path, and its first token is skipped without being examined.
		// Two tokens is the form without the leading part, such as "TOOLS.LIB/GWE.SRVPGM". Any
		// other count is rejected.
		if (st.countTokens() == 3) {
			// Each name is the text before the first '.'. A token with no '.' makes substring
			// throw StringIndexOutOfBoundsException rather than CommonUtilsException.
			String token = st.nextToken("/");
			/** Will be qsys.lib */
			token = st.nextToken("/");
			/** Will be TOOLS.LIB or whatever */
			libraryName = token.substring(0, token.indexOf('.'));
			token = st.nextToken("/");
			/** Will currently be something like ADDTOK.SRVPGM */
			programName = token.substring(0, token.indexOf('.'));
		} else if (st.countTokens() == 2) {
			// Only this two-token form trims blanks from the names.
			String token = st.nextToken("/");
			/** Will be TOOLS.LIB or whatever */
			libraryName = token.substring(0, token.indexOf('.')).trim();
			token = st.nextToken("/");
			/** Will be ADDTOK.SRVPGM or whatever */
			programName = token.substring(0, token.indexOf('.')).trim();
		} else {
			throw new CommonUtilsException("QSYS path not valid");
		}
		// Both names must be 1 to 10 characters to fit their fields. This check also keeps 10 -
		// length from going negative in the padding substring below.
		if (programName.length()>10 || programName.length()==0 || libraryName.length()>10 || libraryName.length()==0) {
			throw new CommonUtilsException("QSYS path not valid");
		}
		String serviceProgramName = programName
				+ (tenBlanks.substring(0, 10 - programName.length()))
				+ libraryName
				+ (tenBlanks.substring(0, 10 - libraryName.length()));
		return serviceProgramName.substring(0, 20);
	}



	/**
	 * Extracts the error code from the given data.
	 * @param data byte array holding the error code structure.
	 * @return the error code returned or blank if none present.
	 * @throws UnsupportedEncodingException
	 */
	public static String extractErrorCode(byte[] data)
			throws UnsupportedEncodingException
	{
		// Reads an error code structure. Bytes 4 to 7 are the binary bytes-available count, and only when it is
		// positive is the 7-character exception ID, starting 8 bytes in, converted. Null, empty or
		// non-positive count all give "".
		int errorCodeOffset = 0;
		String errorCodeValue = "";
		if (data == null || data.length <= 0) {
			return errorCodeValue;
		}
		// An all-zero buffer returns "" before any count is read or a system connection is used.
		boolean allZeros = true;
		for(int idx = 0; idx < data.length; idx++) {
			if(data[idx] != 0) {
				allZeros = false;
				break;
			}
		}
		if (allZeros) {
			return "";
		}
		/** Check for bytes returned */
		int bytesReturned = BinaryConverter.byteArrayToInt(data, errorCodeOffset + 4);
		if(bytesReturned > 0) {
			// Conversion uses the CCSID of the system from IBMi.getAS400(), so a connection is
			// needed here.
			int systemCCSID = IBMi.getAS400().getCcsid();
			CharConverter convSys = new CharConverter(systemCCSID);
			errorCodeOffset += 8;
			errorCodeValue = convSys.byteArrayToString(data, errorCodeOffset, 7 );
		}
		return errorCodeValue;
	}



	/**
	 * AS400 system calls yield byte arrays, which we use essentially as strings.  Given
	 * a byte array and a particular String encoding method, interpret the byte array
	 * in that encoding and return the resulting string.
	 * @param theChars the byte array we want to interpret as a String.
	 * @param encoding the name of the encoding we want to interpet the byte array as.
	 * @return a String representation of the byte array.
	 */
	public static String getStringFromByteArray(byte[] theChars, String encoding)
	{
		// An unsupported encoding name prints the error to the environment's stdout and returns
		// null. A converted result is trimmed, so padding blanks from fixed-width fields are
		// dropped.
		String str = null;
		try {
			str = new String(theChars, encoding);
		} catch (UnsupportedEncodingException e) {
			AreCore.get().environment().streams().stdout().println(
					"Error while converting byte array (encoding=" + encoding +
					") to String.  Error was: "
					+e.getMessage());
			e.printStackTrace(AreCore.get().environment().streams().stdout());
			return null;
		}
		return str.trim();
	}






	/** Lazily loaded AS400 class. */
	static Class as400Class; 
	/**
	 * Retrieves the version of the IBM Toolbox for Java
	 * @return the version of the Toolbox
	 */
	public static Version getToolboxVersion() {
		
		// The class is resolved once and cached in the static field. If the Toolbox is absent,
		// loadClass throws NoClassDefFoundError.
		if (as400Class == null) {
			as400Class = loadClass("com.ibm.as400.access.AS400");
		}
		Package pkg = as400Class.getPackage();
		String retVal =
			pkg.getImplementationVersion().toUpperCase(Locale.US);
		// After uppercasing, a "JTOPEN" prefix is cut off. Otherwise parsing starts at the first
		// digit, and with no digit at all the whole string goes to Version.parse.
		if (retVal.startsWith("JTOPEN")) {
			return Version.parse(retVal.substring("JTOPEN".length()).trim());
		}
		int startIndex = 0;
		for (int idx = 0; idx < retVal.length(); idx++) {
			if (Character.isDigit(retVal.charAt(idx))) {
				startIndex = idx;
				break;
			}
		}
		return Version.parse(retVal.substring(startIndex).trim());
	}
	
	
	
	
	/**
	 * Return a list of user names.  Use the provided getter to pull out information
	 *  from the user object, pass the provided test
	 * @param fieldGetter provide the name of a method we can use to get specific information about the user.
	 * @param expectedValue the value we expect to see when examining this property for the specified user.
	 * @param comparisonOperator the mechanism we will use to compare expectedValue against the property of the user.
	 * @param matchCaseStr specifies if case must match in the comparison.
	 * @return a list of users that match the provided criteria, or an empty list if none match.
	 */
	public static List listUsers(String fieldGetter, String expectedValue, String comparisonOperator,
			String matchCaseStr) {
		// Only a failure to enumerate users returns the empty list. A failure on a single user is
		// printed, and that user is skipped.
		AS400 i5 = IBMi.getAS400();
		UserList allUsers = new UserList(i5);
		ArrayList returnList = new ArrayList(64);
		Enumeration allUserList = null;
		Method getterMethod = null;
		boolean matchCase = Utils.parseBoolean(matchCaseStr);
		// The comparison check is built once and applied to every user.
		Check compCheck = Factory.stringCheck(comparisonOperator, expectedValue, matchCase);
		try {
			allUserList =  allUsers.getUsers();
		} catch (Exception e) {
			e.printStackTrace(AreCore.get().environment().streams().stdout());
			closeUserList(allUsers);
			return returnList;
		}
		while (allUserList.hasMoreElements()) {
			try {
				User oneUser = (User) allUserList.nextElement();
				if (null == getterMethod) {
					// The getter is looked up on the first user and reused for all later ones.
					getterMethod = Utils.findMethod(oneUser, fieldGetter);
				}
				// A null argument array calls the getter with no arguments.
				Object result = getterMethod.invoke(oneUser, null);
				if (compCheck.apply(result)) {
					// User names are collected, not User objects.
					returnList.add(oneUser.getName());
				}
			} catch (Exception e) {
				e.printStackTrace(AreCore.get().environment().streams().stdout());
			}
		}
		closeUserList(allUsers);
		return returnList;
	}

	/**
	 * Closes the given user list on the server, printing any failure.
	 * @param list the user list to close.
	 */
	private static void closeUserList(UserList list) {
		try {
			list.close();
		} catch (Exception e) {
			e.printStackTrace(AreCore.get().environment().streams().stdout());
		}
	}




	/**
	 * Pings the given host server using the given XML Node Processor object.
	 * @param nodeProcessor the XML Node Processor object attempting the ping.
	 * @param messages the list of messages.
	 * @param hostServerName the name of the host server.
	 * @param hostServerNumber the number of the host server.
	 * @return returns true if the host server is pingable, false otherwise.
	 */
	public static boolean pingHostServerFromNodeProcessor (XmlNodeProcessor nodeProcessor, 
			StringList messages, String hostServerName, int hostServerNumber) {
		// Always pings "localhost", so this only reports host servers on the machine running this
		// JVM. hostServerNumber is the AS400JPing service number. On failure, two lines are
		// appended to messages.
		AS400JPing hostServer = new AS400JPing("localhost");
		if (hostServer.ping(hostServerNumber)) {
			return true;
		} else {
			
			messages.addLast("The "+hostServerName+" host server cannot be reached");
			messages.addLast(nodeProcessor.getClass().getName() + " XML Node Processor requires this host server to run.");
		}
		return false;
	}

	/**
	 * Pings the given host server using the given BasePlugin object.
	 * @param plugin the BasePlugin object attempting the ping.
	 * @param hostServerName the name of the host server.
	 * @param hostServerNumber the number of the host server.
	 * @return returns true if the host server is pingable, false otherwise.
	 */
	public static boolean pingHostServerFromPlugin (BasePlugin plugin, String hostServerName, int hostServerNumber) {
		// Uses the same localhost ping. A failure is reported as an error through the plugin's
		// reporter, with two details.
		AS400JPing hostServer = new AS400JPing("localhost");
		if (hostServer.ping(hostServerNumber)) {
			return true;
		} else {
			
			plugin.getReporter().reportError("The "+hostServerName+" host server cannot be reached")
			.details(plugin.getCommonName() + " plugin requires this host server to run.")
			.details("Unable to run " + plugin.getCommonName() + " plugin due to failure to contact host server.");
		}
		return false;
	}

	
	/**
	 * Pings the given host server using the given requirements checker name.
	 * @param hostServerName the name of the host server.
	 * @param hostServerNumber the number of the host server.
	 * @param checkerName the name of the requirements checker.
	 * @return returns a RequirementResult object.
	 */
	public static RequirementResult checkHostServerRequirement (String hostServerName, int hostServerNumber, String checkerName) {
		// Success returns the shared PASSED constant. Failure builds a new result carrying the
		// message and two details.
		AS400JPing hostServer = new AS400JPing("localhost");
		if (hostServer.ping(hostServerNumber)) {
			return RequirementResult.PASSED;
		} else {
			RequirementResult reqResult = new RequirementResult(false);
			reqResult.setMessage("The "+hostServerName+" host server cannot be reached");
			reqResult.addDetail(checkerName + " requires this host server to run.");
			reqResult.addDetail("Unable to run " + checkerName + " due to failure to contact host server.");
			return reqResult;
		}
	}
	
	   /**
     * Load the requested class.
     * @param name the name of the class to load.
     * @return the class.
     */
    static Class loadClass(String name) {

        // Wraps ClassNotFoundException in the unchecked NoClassDefFoundError and keeps it as the
        // cause, so callers need no checked-exception handling.
        Class result;

        try {
        	result = Class.forName(name);
        } catch (ClassNotFoundException e) {
            NoClassDefFoundError e2 = new NoClassDefFoundError();
            e2.initCause(e);
            throw e2;
        }

        return result;

    }
	
	
}
