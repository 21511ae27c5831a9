package com.ibm.uk.greenock.asset;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * The application's settings and texts, read from the class path (WEB-INF/classes).
 * <ul>
 * <li>getProperty, getIntProperty, isTrue, isFalse, hasProperty: "common.properties" (the same
 * file Version finds). Values are trimmed; a missing or blank value counts as not set, so
 * getProperty gives null (or the default), getIntProperty -1 (or the default), isTrue false.
 * isTrue and isFalse read values as Tools.isTrue/isFalse do.</li>
 * <li>getPropertyFromFile(label, key, default): the file "label.properties", e.g. "common" gives
 * common.properties.</li>
 * <li>getResource: the message bundle "ApplicationResources" (ApplicationResources.properties,
 * ApplicationResources_fr.properties, ...; the bundle Struts uses too), in the locale given, then
 * its language, then the base file; no locale means the base file. A key not found comes back as
 * the key itself. With arguments the text is a MessageFormat pattern in which a single quote
 * stands for itself, as in Struts messages. The boolean log says whether a missing key is
 * logged; substituteDoubleQuotes turns each double quote into &amp;quot;.</li>
 * <li>hasResourceFile(locale): a bundle file exists for exactly that locale.</li>
 * </ul>
 */
public class Props {

	public static final String PROPERTY_FILE = "common.properties";

	public static final String RESOURCE_BUNDLE = "ApplicationResources";

	private static Props props = null;

	private final Properties properties;

	private final Hashtable files = new Hashtable();

	private Props() {
		properties = load(PROPERTY_FILE);
	}

	public static synchronized Props getInstance() {
		if (props == null) {
			props = new Props();
		}
		return props;
	}

	private static Properties load(String fileName) {
		Properties p = new Properties();
		try (InputStream in = Props.class.getClassLoader().getResourceAsStream(fileName)) {
			if (in == null) {
				Log.console("ERROR", "Property file[" + fileName + "] not found on the class path");
			} else {
				p.load(in);
			}
		} catch (Exception e) {
			Log.console("ERROR", "Error reading property file[" + fileName + "] Error[" + e.getMessage() + "]");
		}
		return p;
	}

	private static String value(Properties p, String key, String defaultValue) {
		String v = (null == key) ? null : p.getProperty(key);
		return (null == v || v.trim().length() == 0) ? defaultValue : v.trim();
	}

	public String getProperty(String key) {
		return value(properties, key, null);
	}

	public String getProperty(String key, String defaultValue) {
		return value(properties, key, defaultValue);
	}

	public int getIntProperty(String key) {
		return getIntProperty(key, -1);
	}

	public int getIntProperty(String key, int defaultValue) {
		try {
			return Integer.parseInt(getProperty(key, String.valueOf(defaultValue)));
		} catch (NumberFormatException e) {
			Log.console("ERROR", "Property[" + key + "] is not a number");
			return defaultValue;
		}
	}

	public boolean hasProperty(String key) {
		return null != getProperty(key);
	}

	public boolean isTrue(String key) {
		return Tools.isTrue(getProperty(key));
	}

	public boolean isFalse(String key) {
		return Tools.isFalse(getProperty(key));
	}

	public synchronized String getPropertyFromFile(String label, String key, String defaultValue) {
		Properties p = (Properties) files.get(label);
		if (p == null) {
			p = load(label + ".properties");
			files.put(label, p);
		}
		return value(p, key, defaultValue);
	}

	public boolean hasResourceFile(Locale locale) {
		return null != locale && null != Props.class.getClassLoader().getResource(
				RESOURCE_BUNDLE + "_" + locale + ".properties");
	}

	public String getResource(String key) {
		return getResource(key, null, null, true, false);
	}

	public String getResource(String key, Locale locale) {
		return getResource(key, locale, null, true, false);
	}

	public String getResource(String key, Object[] args) {
		return getResource(key, null, args, true, false);
	}

	public String getResource(String key, Locale locale, Object[] args) {
		return getResource(key, locale, args, true, false);
	}

	public String getResource(String key, Locale locale, boolean log) {
		return getResource(key, locale, null, log, false);
	}

	public String getResource(String key, Locale locale, boolean log, boolean substituteDoubleQuotes) {
		return getResource(key, locale, null, log, substituteDoubleQuotes);
	}

	public String getResourceSubstituteDoubleQuotes(String key, Locale locale, boolean log) {
		return getResource(key, locale, null, log, true);
	}

	private String getResource(String key, Locale locale, Object[] args, boolean log,
			boolean substituteDoubleQuotes) {
		if (null == key) {
			return null;
		}
		String text = key;
		try {
			ResourceBundle bundle = ResourceBundle.getBundle(RESOURCE_BUNDLE,
					null == locale ? Locale.ROOT : locale,
					ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
			text = bundle.getString(key);
			if (null != args) {
				MessageFormat format = new MessageFormat(Tools.replaceSubStr(text, "'", "''", true),
						null == locale ? Locale.getDefault() : locale);
				text = format.format(args);
			}
		} catch (MissingResourceException e) {
			if (log) {
				Log.console("ERROR", "Resource[" + key + "] not found for locale[" + locale + "]");
			}
		}
		return substituteDoubleQuotes ? Tools.replaceSubStr(text, "\"", "&quot;", true) : text;
	}
}
