package com.ibm.uk.greenock.ayudame.app;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Static access to localized strings and a single shared MessageFormat.
 */
public class Messages {
	
	private static final String BUNDLE_NAME = "com.ibm.uk.greenock.ayudame.app.messages"; //$NON-NLS-1$
	private static ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
	private static MessageFormat FORMATTER = new MessageFormat("");
	private static Locale LOCALE;
	
	static String copyright()
	{
		String temp = "\n\nCopyright Example Corp. 2007,2009.\n\n";
		
		return temp;
	}

	private Messages() {
	}

	public static String getString(String key) {
		try {
			// A missing key returns "!key!" instead of throwing, so missing translations show up
			// in the UI rather than crashing.
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
	
	/** 
	 * Gets the global instance of a message formatter.  This shared instance will be
	 * reused by alternate calls to this method, so the user must ensure that it's not
	 * altered in any way that will affect such subsequent use.
	 * 
	 * @return a MessageFormat to use in parameter string formatting
	 */	 	
	public static MessageFormat getFormatter() {
		// The same instance is returned each time; callers apply their own pattern before
		// formatting, so concurrent use can interfere.
		return FORMATTER;
	}
	
	/**
	 * Change the locale used to retrieve messages for.  If an error occurs retrieving
	 * strings for the locale specified, the default messages are restored and the
	 * call doesn't fail.
	 * 
	 * @param locale The locale to change to.
	 */
	public static synchronized void setLocale(Locale locale) {
		try {
			// The bundle and formatter are replaced before LOCALE is set, so a failed lookup
			// leaves LOCALE at its previous value while the messages fall back to the default
			// bundle.
			RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, locale);
			FORMATTER = new MessageFormat("", locale);	// Also do this in case it changes
			LOCALE = locale;
		} catch (Exception e) {
			// Failed to set locale
			RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);	// Restore to default resource
			FORMATTER = new MessageFormat("");
		}
	}

	/**
	 * Gets the current locale used to get localized messages.  If it is not currently set,
	 * this method will return null.
	 * 
	 * @return the locale currently used for messages
	 */
	public static synchronized Locale getLocale() {
		return LOCALE;
	}
}
