package com.ibm.uk.greenock.ayudame.app;

/**
 * Values fixed when the application is built, e.g. the name to use in the
 * application.
 *
 */
public final class CompileTimeConstants
{
	public static boolean FEATURE_CONSOLE_COLLABORATION = true;
	public static boolean FEATURE_COLLABORATION_INVITES = false;
	public static boolean FEATURE_GET_SUPPORT_LINK = true;
	public static boolean FEATURE_CHAT = true;
	public static boolean FEATURE_REMOTE_INSTALL = true;
	public static boolean FEATURE_CONNECT_RELAY = true;
	public static boolean FEATURE_CONNECT_DIRECT = true;
	public static boolean FEATURE_TAKEOVER_MODE = true;
	public static boolean FEATURE_GUIDANCE_MODE = true;
	public static boolean FEATURE_CHAT_MODE = true;
	public static boolean FEATURE_TOOLS_MENU = true;
	public static boolean FEATURE_JHELP = true;
	public static boolean FEATURE_AUTO_UPDATE = false;
	public static boolean FEATURE_INPUT_BOX = true;
	public static boolean FEATURE_RECORD = true;
	public static boolean FEATURE_EGATHERER = true;

	/**
	 * The default peer-to-peer port is kept as a String, unlike the relay port below, which is an
	 * int.
	 */
	public static String DEFAULT_P2P_PORT = "8888";
	public static boolean DEFAULT_AUTOSAVE_CHAT = true;
	public static boolean DEFAULT_FORCE_ENCRYPTION = true;
	public static boolean DEFAULT_INPUT_ON = true;

	public static String DEFAULT_PREFS_DIR = ".Ayudame";
	public static String DEFAULT_RELAY_HOST = "relay.example";
	public static int DEFAULT_RELAY_PORT = 8200;
	/**
	 * Built once when the class loads, from the user.home and file.separator system properties.
	 */
	public static String DEFAULT_TRANSFER_DIR = System.getProperty("user.home") + System.getProperty("file.separator") + "IBM_FT";
	public static String DEFAULT_UPGRADE_URL = "";

    static String copyright()
    {
        return "\n\nCopyright Example Vendor 2007,2009.\n\n";
    }

    public static String getAppName()
    {
    	// Joins two localized message strings with a single space between them.
    	return Messages.getString("CompileTimeConstants.TivoliPrefix") + 
    		   " " + Messages.getString("CompileTimeConstants.RemoteControlAppName");
    }

}
