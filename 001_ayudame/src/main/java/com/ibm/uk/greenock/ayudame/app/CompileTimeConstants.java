package com.ibm.uk.greenock.ayudame.app;

/**
 * Build profile flags and defaults. The final booleans are compile-time constants. The non-final
 * FEATURE_ and DEFAULT_ fields can be overwritten by a profile method when the class loads.
 */
public final class CompileTimeConstants {

	/*
	 * If this final static variable is set to true at compile time, then the
	 * code in the P2P "if" block will be compiled in to classes - when it's
	 * false, the code will not be compiled in to the classfiles at all if an
	 * optimising compiler is used.
	 */

	public static final boolean P2P = false;
	public static final boolean P2P_INTERNAL = false;

	public static final boolean RELAY_STANDALONE = false;
	public static final boolean RELAY_WEB = true;
	public static final boolean RELAY_AOS = false;
	public static final boolean RELAY_VOS = false;

	public static final boolean AYUDAME_LF = false;
	public static final boolean TIVOLI_LF = true;

	/**
	 * Non-final, so the static initializer's profile can override these defaults.
	 */
	public static boolean FEATURE_CONSOLE_COLLABORATION = true;
	public static boolean FEATURE_COLLABORATION_INVITES = false;
	public static boolean FEATURE_GET_SUPPORT_LINK = true;
	public static boolean FEATURE_CHAT = true;
	public static boolean FEATURE_REMOTE_INSTALL = true;
	public static boolean FEATURE_CONNECT_RELAY = true;
	public static boolean FEATURE_CONNECT_DIRECT = true;
	public static boolean FEATURE_TAKEOVER_MODE = true;
	public static boolean FEATURE_GUIDANCE_MODE = true;
	public static boolean FEATURE_VIEW_ONLY_MODE = true;
	public static boolean FEATURE_CHAT_MODE = true;
	public static boolean FEATURE_TOOLS_MENU = true;
	public static boolean FEATURE_JHELP = true;
	public static boolean FEATURE_AUTO_UPDATE = false;
	public static boolean FEATURE_INPUT_BOX = true;
	public static boolean FEATURE_RECORD = true;
	public static boolean FEATURE_EGATHERER = true;

	public static String DEFAULT_P2P_PORT = "8888";
	public static boolean DEFAULT_AUTOSAVE_CHAT = true;
	public static boolean DEFAULT_FORCE_ENCRYPTION = true;
	public static boolean DEFAULT_INPUT_ON = true;

	public static String DEFAULT_PREFS_DIR = ".Ayudame";
	public static String DEFAULT_RELAY_HOST = "relay.example";
	public static int DEFAULT_RELAY_PORT = 8200;
	/**
	 * Resolved from system properties once, when the class loads.
	 */
	public static String DEFAULT_TRANSFER_DIR = System.getProperty("user.home") + System.getProperty("file.separator") + "IBM_FT";
	public static String DEFAULT_UPGRADE_URL = "";

	public static final String VERSION = "20061005";

	static {
		// Runs once at class load. The WebStart profile overrides the defaults above, so, for
		// example, FEATURE_CONNECT_RELAY, FEATURE_JHELP and FEATURE_REMOTE_INSTALL all end up
		// false.
		setWebStartFeatures();
	}

	/**
	 * Joins two message strings with a single space.
	 */
	public static String getAppName() {
		return Messages.getString("CompileTimeConstants.TivoliPrefix") + " " + Messages.getString("CompileTimeConstants.RemoteControlAppName");
	}

	/*
	 * Figures to be used by P2P installations
	 */
	private static void setP2PFeatures() {
		FEATURE_CONNECT_RELAY = false;
		FEATURE_COLLABORATION_INVITES = false;
		FEATURE_REMOTE_INSTALL = true;
		FEATURE_CONSOLE_COLLABORATION = false;
		FEATURE_RECORD = false;
		FEATURE_JHELP = false;
		FEATURE_RECORD = true;
	}

	/*
	 * Figures to be used by an internal P2P installation
	 */
	private static void setP2PInternalFeatures() {
		FEATURE_CHAT = false;
		FEATURE_REMOTE_INSTALL = false;
		FEATURE_CONSOLE_COLLABORATION = false;
		FEATURE_COLLABORATION_INVITES = false;
		FEATURE_GET_SUPPORT_LINK = false;
		FEATURE_CONNECT_RELAY = false;
		FEATURE_CHAT_MODE = false;
		FEATURE_GUIDANCE_MODE = false;
		FEATURE_TOOLS_MENU = false;
		FEATURE_RECORD = false;
		DEFAULT_AUTOSAVE_CHAT = false;
		DEFAULT_P2P_PORT = "8787";
		DEFAULT_TRANSFER_DIR = "C:\\Program Files\\IBM Ayudame Console\\ibm_ft";
	}

	/*
	 * Figures to be used by an AOS installation
	 */
	private static void setAOSFeatures() {
		FEATURE_AUTO_UPDATE = true;
		FEATURE_REMOTE_INSTALL = false;
		FEATURE_CONNECT_DIRECT = false;
		DEFAULT_P2P_PORT = "8998";
		FEATURE_COLLABORATION_INVITES = false;
		DEFAULT_PREFS_DIR = ".AOSTest";
		DEFAULT_RELAY_HOST = "203.0.113.16";
		DEFAULT_RELAY_PORT = 443;
		DEFAULT_UPGRADE_URL = "http://203.0.113.16/AssistOnSiteAdmin/downloadConsole.jsp";
	}

	/*
	 * Figures to be used by any relay stand alone installation
	 */
	private static void setRelayStandAloneFeatures() {

		FEATURE_AUTO_UPDATE = false;
		FEATURE_REMOTE_INSTALL = false;
		FEATURE_CONNECT_DIRECT = false;
		FEATURE_CONSOLE_COLLABORATION = false;

		DEFAULT_PREFS_DIR = ".Ayudame";
		DEFAULT_RELAY_HOST = "testserver";
		DEFAULT_RELAY_PORT = 8200;
	}

	/*
	 * Figures to be used by a VOS installation
	 */
	private static void setVOSFeatures() {

		FEATURE_REMOTE_INSTALL = false;
		FEATURE_CONNECT_DIRECT = false;
	}

	/*
	 * Figures to be used by a WebStart installation
	 */
	private static void setWebStartFeatures() {

		FEATURE_REMOTE_INSTALL = false;
		FEATURE_CONNECT_DIRECT = true;
		FEATURE_JHELP = false;
		FEATURE_CONNECT_RELAY = false;
		FEATURE_RECORD = true;
	}

}
