package com.ibm.uk.greenock.ayudame.app;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This class allows fast access to the messages properties files.
 * Properties files contain messages used in the UI in different 
 * languages.
 *
 */
public class Messages {

    /** The Constant BUNDLE_NAME. */
    private static final String BUNDLE_NAME = "com.ibm.uk.greenock.ayudame.app.messages";

    /** The RESOURCE_BUNDLE. */
    private static ResourceBundle RESOURCE_BUNDLE = 
        ResourceBundle.getBundle(BUNDLE_NAME);

    /** The FORMATTER MessageFormat object. */
    private static MessageFormat FORMATTER = new MessageFormat("");
    
    /**
     * Private Constructor.
     */
    private Messages() {

    }

    /**
     * Gets the string.
     * @param key the key
     * @return the string
     */
    public static String getString(final String key) {
        try {
            // A missing key shows up in the UI as the key between '!' marks, for example
            // "!Foo.Bar!", so no exception ever reaches the caller.
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }

    /**
     * Gets the FORMATTER.
     * @return the FORMATTER
     */
    public static MessageFormat getFormatter() {
        // A single shared instance is returned; callers apply a pattern and then format with it,
        // and this accessor takes no lock.
        return FORMATTER;
    }
    
    /**
     * Used to change the locale value of FORMATTER and RESOURCE_BUNDLE.
     * @param loc the loc
     */
    public static synchronized void setLocale(final Locale loc) {
        try {
            // If the bundle for loc cannot be loaded, both fields go back to the default locale
            // together, so they always match.
            RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, loc);
            FORMATTER = new MessageFormat("", loc);
        } catch (Exception e) {
            RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
            FORMATTER = new MessageFormat("");
        }
    }
}
