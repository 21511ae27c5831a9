/*
 * Parses the command line and takes one of two start paths. When a "player" argument is present,
 * it builds a SessionPlayer, loads a recording from a file or URL, and plays it if a file was
 * opened. Otherwise it copies option values into the SessionModel singleton and decides FIPS mode
 * from a flag or from a properties file beside the code location. It then loads the Preferences
 * singleton, registers a shutdown hook that saves them, and only then starts the session model.
 * Option names match without regard to case, and an option's value is the argument that follows
 * it.
 */
package com.ibm.uk.greenock.ayudame.app;

import com.ibm.uk.greenock.ayudame.playerui.SessionPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Properties;

public class Launcher {
	/**
	 * Looked up in the directory that holds the jar or class folder Launcher was loaded from; see
	 * isFIPSEnalbed.
	 */
	private final static String TRC_CONTROLLER_PROPERTIES_FILE = "trc_controller.properties";
	// Command line parameters
	private static String PARAM_DEBUG = "--debug";
	private static String PARAM_TOKEN = "--token";
	private static String PARAM_HOST = "--host";
	private static String PARAM_PORT = "--port";
	private static String PARAM_MODE = "--session";
	private static String PARAM_AUDIT_URL = "--auditurl";
	private static String PARAM_UPLOAD_URL = "--uploadurl";
	private static String PARAM_HELP_URL = "--help";
	private static String PARAM_PLAYBACK = "player";
	private static String PARAM_PLAYURL = "--recordingurl";
	private static String PARAM_FILE = "--file";
	private static String PARAM_FIPS = "--forcefips";
	private static String PARAM_HOSTNAME = "--hostname";
	private static String PARAM_TICKET_ID = "--ticketID";
	private static String PARAM_TICKET_TYPE = "--ticketType";
	private static String PARAM_LANG = "--lang";
	private static String PARAM_HEADER = "--header";
	private static String PARAM_INSTALL = "--install";
	private static String PARAM_USER = "--user";
	private static String PARAM_PASSWORD = "--password";
	private static String PARAM_PLATFORM = "--platform";
	private static String PARAM_LISTEN = "--listen";
	private static String PARAM_LISTEN_TIMEOUT = "--listentime";
	private static String PARAM_CALLBACK_URL = "--callbackurl";
    private static String PARAM_GW_LIST = "--gw_list";
    private static String PARAM_TARGET_ID = "--target_id";
	
	static String copyright()
	{
		String temp = "\n\nLicensed Materials - Property of Example Corp.\n" +
	       "5724-C21\n" +
	       "Copyright Example Corp. 2007,2009. All Rights Reserved.\n" +
	       "US Government Users Restricted Rights - Use, duplication or\n" +
	       "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\n\n";
		
		return temp;
	}

	/**
	 * Compares every argument with equalsIgnoreCase, so "--DEBUG" counts. An argument in any
	 * position counts, including one given as another option's value.
	 */
	private static boolean getParameterPresent(String[] args, String param) {
		boolean present = false;
		for (int i = 0; i < args.length; i++) {
			if (args[i].equalsIgnoreCase(param)) {
				present = true;
				break;
			}
		}

		return present;
	}

	/**
	 * Returns the argument right after the first match. The loop stops one short of the end, so an
	 * option given last yields null, as does an absent one. Example: {"--port","5900"} gives
	 * "5900".
	 */
	private static String getParameterValue(String[] args, String parameter) {
		String value = null;
		for (int i = 0; i < args.length - 1; i++) {
			String currentValue = args[i];
			if (currentValue.equalsIgnoreCase(parameter)) {
				value = args[i + 1];
				break;
			}
		}

		return value;
	}

	public static void main(String args[]) {
		// If the player has been called then just load the file or URL and
		// start playing.
		if (getParameterPresent(args, PARAM_PLAYBACK)) {
			SessionPlayer player = new SessionPlayer();
			if (getParameterPresent(args, PARAM_FILE)) {
				player.loadFile(getParameterValue(args, PARAM_FILE));
			}
			else {
				// Reached whenever --file is absent, so with no --recordingurl either, loadFromURL
				// receives null.
				player.loadFromURL(getParameterValue(args, PARAM_PLAYURL));
			}

			// Playback starts only when a load left an opened file; otherwise main returns without
			// starting anything.
			if (player.getOpenedFile() != null) {
				player.play();
			}
		} else {
			// Otherwise process the other parameters and load Ayudame
			SessionModel.INSTANCE.setDebugMode(getParameterPresent(args,
					PARAM_DEBUG)
					|| getEnv("TRC_TRACE") != null);
			// Any option missing from the command line is passed on as null.
			SessionModel.INSTANCE.setHostIP(getParameterValue(args, PARAM_HOST));
			SessionModel.INSTANCE.setHostPort(getParameterValue(args,
					PARAM_PORT));
			SessionModel.INSTANCE
					.setToken(getParameterValue(args, PARAM_TOKEN));
			SessionModel.INSTANCE.setInitialMode(getParameterValue(args,
					PARAM_MODE));
			SessionModel.INSTANCE.setAuditURL(getParameterValue(args,
					PARAM_AUDIT_URL));
			SessionModel.INSTANCE.setUploadURL(getParameterValue(args,
					PARAM_UPLOAD_URL));
			SessionModel.INSTANCE.setHelp(getParameterValue(args,
					PARAM_HELP_URL));
			SessionModel.INSTANCE.setTicketId(getParameterValue(args,
					PARAM_TICKET_ID));
			SessionModel.INSTANCE.setTicketType(getParameterValue(args,
					PARAM_TICKET_TYPE));
			SessionModel.INSTANCE.setLang(getParameterValue(args, PARAM_LANG));
			SessionModel.INSTANCE.setHeader(getParameterValue(args,
					PARAM_HEADER));
			SessionModel.INSTANCE.setInstallTarget(getParameterPresent(args,
					PARAM_INSTALL));
			SessionModel.INSTANCE
					.setUser(getParameterValue(args, PARAM_USER));
			SessionModel.INSTANCE.setPassword(getParameterValue(args,
					PARAM_PASSWORD));
			SessionModel.INSTANCE.setPlatform(getParameterValue(args,
					PARAM_PLATFORM));
			
			SessionModel.INSTANCE.setFipsMode(isFIPSEnalbed(args));

			SessionModel.INSTANCE.setHostname(getParameterValue(args,
					PARAM_HOSTNAME));

			// The timeout and callback URL are read only when --listen is present; without it
			// these setters are not called at all. The same holds for --gw_list below, which is
			// read only with --target_id.
			if (getParameterPresent(args, PARAM_LISTEN)) {
				SessionModel.INSTANCE.setListeningMode(getParameterValue(args,
						PARAM_LISTEN));
				SessionModel.INSTANCE.setListeningTimeout(getParameterValue(
						args, PARAM_LISTEN_TIMEOUT));
				SessionModel.INSTANCE.setCallBackURL(getParameterValue(args,
						PARAM_CALLBACK_URL));
			}
			
			if (getParameterPresent(args, PARAM_TARGET_ID)){
			    SessionModel.INSTANCE.setTargetId(getParameterValue(args,
                        PARAM_TARGET_ID));
			    SessionModel.INSTANCE.setGatewayList(getParameterValue(args,
                        PARAM_GW_LIST));
			}

			// Preferences are loaded before start, and the hook saves them again when the JVM
			// shuts down.
			Preferences.INSTANCE.loadPreferences();
			Runtime.getRuntime().addShutdownHook(new Thread() {
	            public void run() {
	                Preferences.INSTANCE.savePreferences();
	            }
	        });

			// Runs last, so the model starts with all command-line values and preferences in
			// place.
			SessionModel.INSTANCE.start();

		}

	}
	
	private static boolean isFIPSEnalbed(String [] args){
		if (getParameterPresent(args, PARAM_FIPS)) {
			return true;
		}
		else{
			URL url = Launcher.class.getProtectionDomain().getCodeSource().getLocation();
			String loc = url.toExternalForm();
			
			if (loc.startsWith("file:/")) {
				loc = loc.substring(6);
			}
			
			// Build the path of the properties file in the directory of the code location
			String[] pathElements = loc.split("/");
			StringBuffer buf = new StringBuffer(loc.length());
			// Stripping "file:/" also removed the leading slash of a Unix path. The slash is put
			// back on any system whose name lacks "windows", where paths begin with a drive letter
			// instead.
			if (System.getProperty("os.name").toLowerCase().indexOf("windows") == -1) {
				buf.append("/");
			}
			
			int i;
			// Every element but the last is kept, which drops the jar name. Example:
			// "file:/opt/trc/trc.jar" becomes "/opt/trc/trc_controller.properties", while on
			// Windows "file:/C:/trc/trc.jar" becomes "C:/trc/trc_controller.properties".
			for (i = 0; i < pathElements.length-1; i++) {
				buf.append(pathElements[i]);
				buf.append("/");
			}
			buf.append(TRC_CONTROLLER_PROPERTIES_FILE);
			
			File file = null; 
			try {
				// Decoding turns URL escapes such as %20 back into real path characters, so
				// folders with spaces are found.
				file = new File(URLDecoder.decode(buf.toString(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// This shouldn't happen as UTF-8 is definitely supported.
				return false;
			}
			// A missing, non-regular or unreadable file means FIPS is off, not an error.
			if (file.exists() == false || file.isFile() == false || file.canRead() == false) {
				return false;
			}
			
			Properties props = new Properties();
			FileInputStream stream = null;
			try {
				stream = new FileInputStream(file);
				props.load(stream);			
			} catch (IOException e) {
				// Failed to load properties
				return false;
			} finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
						// Supress errors for exceptions when closing stream
					}
				}
			}
			
			// Only "1", or "yes" or "true" in any case, switch FIPS on; an absent key or any other
			// text leaves it off.
			String value = props.getProperty("fips.compliance");
			if("1".equals(value) || "yes".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value)){
				return true;
			}
			else{
				return false;
			}
		}
	}
	
	
	// This method avoids calling System.getenv() on 1.4 JVMs
	private static String getEnv(String name) {
		// Any java.version starting with "1.4" gets null, so on such a runtime TRC_TRACE never
		// enables debug mode and only --debug does.
		String version = System.getProperty("java.version");
		if (version.startsWith("1.4")) {
			return null;
		}		
		return System.getenv(name);
	}
}
