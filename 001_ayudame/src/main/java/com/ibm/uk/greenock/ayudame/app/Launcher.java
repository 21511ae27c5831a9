package com.ibm.uk.greenock.ayudame.app;

import com.ibm.uk.greenock.ayudame.playerui.SessionPlayer;

/**
 * This is the entry point of the Ayudame client.
 * This class detects the type of client being run and delegates
 * the task of starting the client to the correct class.
 *
 */
public class Launcher
{

	/** Flag to switch debug mode with **/
	private static String PARAM_DEBUG = "--debug";
	/** Token identifying the appropiate support request **/
	private static String PARAM_TOKEN = "--token"; // VHD ticket for Ayudame
	/** IP or hostname to connect to for the INFO stage **/
	private static String PARAM_HOST = "--host"; // hostname
	/** Port to validate the INFO stage in the specified host **/
	private static String PARAM_PORT = "--port"; // hostname port
	/** Client working mode (REQUEST or PROVISION) **/
	private static String PARAM_MODE = "--session"; // Initial client mode
	/** URL used to log client's actions **/
	private static String PARAM_AUDIT_URL = "--auditurl";
	/** URL used by client to upload recordings to **/
	private static String PARAM_UPLOAD_URL = "--uploadurl";
	/** URL opened by client when the user requests it **/
	private static String PARAM_HELP_URL = "--help";
	/** Flag that starts the recording player instead of a session **/
	private static String PARAM_PLAYBACK = "player";
	/** Name of recording file to playback **/
	private static String PARAM_FILE = "--file";
	/** URI of recording file to playback **/
	private static String PARAM_PLAYURL = "--recordingurl";
	/** Defect number **/
	private static String PARAM_TICKET_ID = "--ticketID";
	/** Defect type **/
	private static String PARAM_TICKET_TYPE = "--ticketType";
	/** Locale to use**/
	private static String PARAM_LANG = "--lang";
	/** Specific text for the header of the session window**/
	private static String PARAM_HEADER = "--header";

	/**
	 * Searches for the given parameter name and returns true if it is present.
	 * @param args Array of parameter name/value pairs.
	 * @param paramName Name of the parameter to find
	 * @return indicates if parameter is present in args
	 */
	private static boolean getParameterPresent(final String[] args, final String paramName) {
		boolean found = false;
		// Matching ignores case, and any argument counts, including one that is really the value
		// of another parameter.
		for (int i = 0; i < args.length; i++) {
			if (args[i].equalsIgnoreCase(paramName)) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Searches for the given parameter name and returns the associated value.
	 * @param args Array of parameter name/value pairs.
	 * @param paramName Name of the parameter to find
	 * @return Value associated to paramName or null if not found.
	 */
	private static String getParameterValue(final String[] args, final String paramName) {
		String value = null;
		// The loop stops one short of the end because a name in the last slot has no value; such a
		// parameter reads as not found.
		for (int i = 0; i < args.length - 1; i++) {
			if (args[i].equalsIgnoreCase(paramName)) {
				// Only the first occurrence is used, and the next element is taken as the value
				// even when it is itself a parameter name.
				value = args[i + 1];
				break;
			}
		}
		return value;
	}

	/**
	 * Starts the Ayudame client, depending on the client type.
	 *
	 * Parameter player will start the player client which has no INFO phase.
	 * Parameters  should be provided in the form     parameter1 value1 parameter2 value2
	 *
	 * @param args parameters passed to client
	 */
	public static void main(String[] args) {
		// The bare word "player" anywhere in the arguments selects playback, and all session
		// parameters are then ignored.
		if (getParameterPresent(args, PARAM_PLAYBACK)) {
			// Creating a SessionPlayer
			SessionPlayer sPlayer = new SessionPlayer();
			if (getParameterPresent(args, PARAM_FILE)) {
				// --file takes priority over --recordingurl; if neither is given, loadFromURL
				// receives null.
				sPlayer.loadFile(getParameterValue(args, PARAM_FILE));
			} else {
				sPlayer.loadFromURL(getParameterValue(args, PARAM_PLAYURL));
			}
			// Playback starts only when a file was actually opened, so a failed load ends quietly.
			if (sPlayer.getOpenedFile() != null) {
				sPlayer.play();
			}
		} else {
			// Debug is on if --debug is passed or the TRC_TRACE environment variable is set to any
			// value.
			SessionModel.INSTANCE.setDebugMode(getParameterPresent(args, PARAM_DEBUG) || (getEnv("TRC_TRACE") != null));
			// Each setter below receives null for a parameter that was not supplied.
			SessionModel.INSTANCE.setHostIP(getParameterValue(args, PARAM_HOST));
			SessionModel.INSTANCE.setHostPort(getParameterValue(args, PARAM_PORT));
			SessionModel.INSTANCE.setToken(getParameterValue(args, PARAM_TOKEN));
			SessionModel.INSTANCE.setInitialMode(getParameterValue(args, PARAM_MODE));
			SessionModel.INSTANCE.setAuditURL(getParameterValue(args, PARAM_AUDIT_URL));
			SessionModel.INSTANCE.setUploadURL(getParameterValue(args, PARAM_UPLOAD_URL));
			SessionModel.INSTANCE.setHelp(getParameterValue(args, PARAM_HELP_URL));
			SessionModel.INSTANCE.setTicketId(getParameterValue(args, PARAM_TICKET_ID));
			SessionModel.INSTANCE.setTicketType(getParameterValue(args, PARAM_TICKET_TYPE));
			SessionModel.INSTANCE.setLang(getParameterValue(args, PARAM_LANG));
			SessionModel.INSTANCE.setHeader(getParameterValue(args, PARAM_HEADER));
			// Start only after every setting above is in place.
			SessionModel.INSTANCE.start();
		}
	}
	/**
	 * Wraps System.getenv because 1.4 doesn't contain this
	 * functionality.
	 * @param name name of the environment variable
	 * @return the value, or null on 1.4.
	 */
	private static String getEnv(final String name) {
		// On a 1.4 runtime no environment variable is ever read and null comes back.
		if (System.getProperty("java.version").startsWith("1.4")) {
			return null;
		}
		return System.getenv(name);
	}

}
