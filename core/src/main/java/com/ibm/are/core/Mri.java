package com.ibm.are.core;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

/**
 * Message lookup
 */
public final class Mri {

	/** copyright statement */
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM, 5770-SS1 Copyright IBM Corp. 2009, 2009. All rights reserved. "
			+ "US Government Users Restricted Rights - Use, duplication or disclosure restricted "
			+ "by GSA ADP Schedule Contract with IBM Corp.";

	private static PropertyResourceBundle englishBundle = null;
	private static PropertyResourceBundle localeBundle = null;

	static {
		// First, load up the property file for English, since MRI can
		// default back to English even if a match for the current locale
		// isn't loaded. The file is read through the class loader.
		try {
			// The English file is read through Mri's own class loader. Any failure is only
			// printed, and the class still initializes with englishBundle left null.
			InputStream inStream = (Mri.class.getClassLoader()
					.getResourceAsStream("mri/are_mri.properties"));
			englishBundle = new PropertyResourceBundle(inStream);
			inStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Now, do a similar attempt to retrieve the current locale's property
		// file. If one is found, and it's got a match for the callers
		// key, then the message is taken from it.
		// If no key is found, the English message is presented.
		try {
			// Only the language is used, so fr_CA loads mri/are_mri_fr.properties. The bundle is
			// chosen once, and later changes to the default locale have no effect.
			Locale currentLocale = Locale.getDefault();
			String currentLang = currentLocale.getLanguage().toLowerCase(
					Locale.US);
			InputStream inStream = (Mri.class.getClassLoader()
					.getResourceAsStream("mri/are_mri_" + currentLang
							+ ".properties"));
			// A missing locale file is expected and leaves localeBundle null, so only English is
			// used.
			if (inStream != null) {
				localeBundle = new PropertyResourceBundle(inStream);
				inStream.close();
			} else
				localeBundle = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Not instantiable 
	 */
	private Mri() {
	}

	/**
	 * returns the string representing the message with the specific key
	 * 
	 * @param key --
	 *            the key for the message.
	 * @return message with the with the specific key from the ResourceBundle
	 */
	public static String get(String key) {
		// Lookup order is the locale bundle, then the English bundle, then the literal "MESSAGE
		// key NOT FOUND". A warning is logged only when AreCore.coreLogger is not null.
		String message = null;
		// If we have a locale bundle,then use the key as a lookup in that
		if (localeBundle != null) {
			try {
				message = localeBundle.getString(key);
			} catch (MissingResourceException mre) {
				// if we fail, then message will be null
			}
		}
		// if we haven't found a message in a locale-specific message file
		// go back and use the English bundle for the message
		if (null == message) {
			try {
				message = englishBundle.getString(key);
			} catch (MissingResourceException mre) {
				// warn if we can't find the key in the English bundle
				// note that both 'get(String)' and 'getEnglish(String)'
				// will warn if they can't find the proper resource bundle
				if (AreCore.coreLogger != null)
					AreCore.coreLogger
							.warning("Unable to find message (" + key
									+ ") in any MRI property file");
				// The appropriate Mri was not found, so return a well-known
				// constant
				return "MESSAGE " + key + " NOT FOUND";
			}
		}

		return message;
	}

	/**
	 * Formats the message returned for the given key with the given arguments
	 * <code>arg</code>
	 * 
	 * @param key
	 *            the key to retrieve with
	 * @param arg
	 *            the argument to format the string with
	 * @return the formatted string.
	 */
	public static String get(String key, String arg) {
		// A null arg still makes a one-element array, so it is formatted as the text "null".
		return get(key, new Object[] { arg });
	}

	/**
	 * Formats the message returned for the given key with the given arguments
	 * <code>arg</code>
	 * 
	 * @param key
	 *            the key to retrieve with
	 * @param arg1
	 *            the first argument to format the string with
	 * @param arg2
	 *            the second argument to format the string with
	 * @return the formatted string.
	 */
	public static String get(String key, String arg1, String arg2) {
		return get(key, new Object[] { arg1, arg2 });
	}

	/**
	 * Formats the message returned for the given key with the given arguments
	 * <code>args</code>
	 * 
	 * @param key
	 *            the key to retrieve with
	 * @param args
	 *            the arguments to format the string with
	 * @return the formatted string.
	 */
	public static String get(String key, Object[] args) {
		// Without arguments the text is returned unchanged. With arguments MessageFormat applies:
		// "Can''t open {0}" with "a.txt" gives "Can't open a.txt", while with no arguments it
		// stays "Can''t open {0}".
		if ((null == args) || (0 == args.length)) {
			return Mri.get(key);
		}

		String message = null;
		if (localeBundle != null) {
			try {
				message = localeBundle.getString(key);
			} catch (MissingResourceException mre) {
				// if we fail, then message will be null
			}
		}
		// if we didn't find the key in the locale specific message
		// file, then use the English file, and warn if we don't find anything
		if (null == message) {
			try {
				message = englishBundle.getString(key);
			} catch (MissingResourceException mre) {
				// warn if we can't find the key in the English bundle
				// note that both 'get(String)' and 'getEnglish(String)'
				// will warn if they can't find the proper resource bundle
				if (AreCore.coreLogger != null)
					AreCore.coreLogger
							.warning("Unable to find message (" + key
									+ ") in any MRI property file");
				// The appropriate Mri was not found, so return a well-known
				// constant
				return "MESSAGE " + key + " NOT FOUND";
			}
		}
		if (message != null)
			message = MessageFormat.format(message, args);
		return message;
	}

	/**
	 * 
	 ******************************************************************
	 * English form of the above where locale is always defaulted to
	 * <code>en</code>. English is always used even if the current locale's
	 * bundle is loaded.
	 * 
	 * @param key --
	 *            the English key for the message.
	 * @return English message with the with the specific key from the en
	 *         ResourceBundle
	 * 
	 ******************************************************************
	 */
	public static String getEnglish(String key) {
		// Ignores the locale bundle, even when one is loaded.
		String message = null;
		try {
			message = englishBundle.getString(key);
		} catch (MissingResourceException mre) {
			// warn if we can't find the key in the English bundle
			// note that both 'get(String)' and 'getEnglish(String)'
			// will warn if they can't find the proper resource bundle
			if (AreCore.coreLogger != null)
				AreCore.coreLogger.warning("Unable to find message (" + key
						+ ") in any MRI property file");
			// The appropriate Mri was not found, so return a well-known
			// constant
			return "MESSAGE " + key + " NOT FOUND";
		}
		return message;
	}

	/**
	 * 
	 ******************************************************************
	 * English form of the above where locale is always defaulted to
	 * <code>en</code>. English is always used even if the current locale's
	 * bundle is loaded.
	 * 
	 * @param key
	 *            the key to retrieve with
	 * @param arg
	 *            the argument to format the string with
	 * @return the formatted English message
	 ******************************************************************
	 */
	public static String getEnglish(String key, String arg) {
		return getEnglish(key, new Object[] { arg });
	}

	/**
	 * 
	 ******************************************************************
	 * English form of the above where locale is always defaulted to
	 * <code>en</code>. English is always used even if the current locale's
	 * bundle is loaded.
	 * 
	 * @param key
	 *            the key to retrieve with
	 * @param arg1
	 *            the first argument to format the string with
	 * @param arg2
	 *            the second argument to format the string with
	 * @return the formatted English message
	 ******************************************************************
	 */
	public static String getEnglish(String key, String arg1, String arg2) {
		return getEnglish(key, new Object[] { arg1, arg2 });
	}

	/**
	 * 
	 ******************************************************************
	 * English form of the above where locale is always defaulted to
	 * <code>en</code>. English is always used even if the current locale's
	 * bundle is loaded.
	 * 
	 * @param key
	 *            the key to retrieve with
	 * @param args
	 *            the arguments to format the string with
	 * @return the formatted English message
	 ******************************************************************
	 */
	public static String getEnglish(String key, Object[] args) {
		// A key that is not found returns the not-found text with the arguments ignored. Otherwise
		// quoting follows the same MessageFormat rules as get.
		if ((null == args) || (0 == args.length)) {
			return Mri.getEnglish(key);
		}
		String message = null;
		try {
			message = englishBundle.getString(key);
		} catch (MissingResourceException mre) {
			// warn if we can't find the key in the English bundle
			// note that both 'get(String)' and 'getEnglish(String)'
			// will warn if they can't find the proper resource bundle
			if (AreCore.coreLogger != null)
				AreCore.coreLogger.warning("Unable to find message (" + key
						+ ") in any MRI property file");
			// The appropriate Mri was not found, so return a well-known
			// constant
			return "MESSAGE " + key + " NOT FOUND";
		}
		if (message != null)
			message = MessageFormat.format(message, args);
		return message;
	}
}
