/*
 * Keeps installer settings as string key/value pairs in one map that every method reads or writes.
 * Plain values go through setSetting and getSetting; access values go through setAccessSetting,
 * which encrypts with MARS and stores the result as a hex string, and getAccessSetting reverses
 * that. loadFromFile reads key=value lines into the map, and saveToFile and toString write the map
 * in the same format, so a saved file loads back into the same settings. Entry order in the output
 * follows HashMap iteration, not the order the settings were set.
 */
package com.ibm.uk.greenock.ayudame.gui;

import com.ibm.uk.greenock.ayudame.lib.MARS;
import com.ibm.uk.greenock.ayudame.lib.Misc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Class definition giving the preference/settings available when
 * packaging the Forth Patient Installer. These parameters can either
 * be edited individually or loaded/saved from a file on the disk.
 */
public class PatientInstallPreferences {

	/**
	 * Key names used both as map keys and as the left-hand side of each key=value line in a saved
	 * file.
	 */
	public static final String FORTH_INSTALLDIR = "InstallDir";
	public static final String FORTH_TRANSFERDIR = "TransferDir";
	public static final String FORTH_USERID = "AccessData";
	public static final String FORTH_PASSWORD = "AccessParam";
	public static final String FORTH_CHECKLOGON = "CheckUserLogin";
	public static final String FORTH_IMPERSONATE = "ImpersonateGuest";
	public static final String FORTH_GROUPLOGON = "CheckUserGroup";
	public static final String FORTH_CHECKRAND = "CheckRandomPass";
	public static final String FORTH_LOCALLOGON = "CheckLocalLogin";
	public static final String FORTH_ISSERVICE = "RunAtStartup";
	public static final String FORTH_SECURECOMMS = "ForceSecure";
	public static final String FORTH_IDLETIMEOUT = "IdleTimeout";
	public static final String FORTH_ASKTAKEOVER = "ConfirmTakeover";
	public static final String FORTH_AUDITTOSYS = "AuditToSystem";
	public static final String FORTH_AUDITTOFILE = "AuditToFile";
	public static final String FORTH_SHOWSETTINGS = "ShowSettings";
	public static final String FORTH_PORTTOLISTEN = "PortToListen";
	public static final String FORTH_AUTOWINLOGON = "AutoWinlogon";
	public static final String FORTH_ALLOWPWCHANGE = "AllowPwChange";
	public static final String FORTH_VERSIONINFO = "AyudameVersion";
	public static final String FORTH_PARTOFSIGA = "PartOfSIGA";
	public static final String FORTH_SERVERIP = "ServerIP";
	public static final String FORTH_FAILEDTRIES = "TooManyAttempts";
	public static final String FORTH_CONFIRMTEXT = "ConfirmExtraText";
	public static final String FORTH_ACTIONSOFF = "DisableActionMenu";
	public static final String FORTH_LANGUAGE = "UseLanguage";
	public static final String FORTH_AUTOSAVECHAT = "AutoSaveChat";
	public static final String FORTH_HIDETOOLBAR = "AutoHideTools";
	public static final String FORTH_FORCEDRICFG = "ForcedRiConfig";
	public static final String FORTH_FORCEDRIPATH = "ForcedRiPath";
	public static final String FORTH_STARTMENUICON = "StartMenuIcon";
	public static final String FORTH_DESKTOPICON = "DesktopIcon";
	public static final String FORTH_INPUTON = "ActivateInput";
	public static final String FORTH_IPHISTORY = "AccessHistory";

	// some defaults
	public static final String DEF_WIN_INSTALL_DIR = "C:\\Program Files\\IBM Ayudame";
	public static final String DEF_WIN_TRANSFER_DIR = "C:\\ibm_ft";
	public static final String DEF_SERVICE = "no";
	public static final String DEF_HIDE_ACTIONS = "no";
	public static final String DEF_LISTENER_PORT = "8888";
	public static final String DEF_FAILED_ATTEMPTS = "5";
	public static final String DEF_IDLE_TIMEOUT = "360";
	public static final String DEF_CONFIRM_TEXT = "Close all confidential information before accepting" +
		" the takeover as the agent will be able to see all your screen and therefore all open" +
		" applications.";
	public static final String DEF_GROUP_LIST = "BUILTIN\\administrators";
	public static final String DEF_WIN_AUTH_LOGON = "no";
	public static final String DEF_RANDOM_LOGON = "no";
	public static final String DEF_SPECIFIC_LOGON = "no";
	public static final String DEF_ALLOW_PW_CHANGE = "no";
	public static final String DEF_SECURE_COMMS = "no";
	public static final String DEF_ASK_TAKEOVER = "no";
	public static final String DEF_AUTO_WIN_LOGON = "no";
	public static final String DEF_AUTO_SAVE = "no";
	public static final String DEF_AUDIT_TO_FILE = "no";
	public static final String DEF_AUDIT_TO_SYSTEM = "no";
	public static final String DEF_SHOW_SETTINGS = "no";
	public static final String DEF_USERID = "admin";
	public static final String DEF_PASSWD = "passwd";

	/**
	 * Raw map from String key to String value; access settings are held here in their encrypted
	 * hex form, not as plain text.
	 */
	private HashMap settings;

	// placeholder key material
	private final static byte[] fi_keys = new byte[]{
		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00
	};

	public PatientInstallPreferences() {
		super();
		this.settings = new HashMap();
	}

	/**
	 * A later call with the same key replaces the earlier value, so when a loaded file repeats a
	 * key, the last line wins.
	 */
	public void setSetting(String key, String value) {
		if (this.settings.containsKey(key)) this.settings.remove(key);
		this.settings.put(key, value);
	}
	
	public void setAccessSetting(String key, String value) {

		// The value is cut or padded to exactly 16 bytes: "admin" gives 5 value bytes followed by
		// 11 zero bytes, and anything past byte 16 is dropped.
		byte[] temp = new byte[16];
		// Uses the platform default charset, and a null value throws NullPointerException here.
		byte[] bytes = value.getBytes();

		// safely copy the data as we don't know the length
		for (int i=0; i<bytes.length && i<temp.length; i++) {
			temp[i] = bytes[i];
		}

		bytes = null;

		// encrypt the data using a simple(ish) encryption scheme
		try {
			bytes = MARS.encryptBlocks(temp, MARS.makeKey(fi_keys));
		} catch (Exception e) {}

		// convert the bytes to a hex string for storage
		value = Misc.byteArray_To_HexString(bytes);
		this.settings.put(key, value);
	}

	public void loadFromFile(File file) throws IOException{
		FileReader fr;
		BufferedReader br;
		String line;
		String[] parts;

		fr = new FileReader(file);
		br = new BufferedReader(fr);
		// readLine accepts the \r\n endings that saveToFile writes.
		while((line=br.readLine())!=null) {
			// split each line into key and value on the first equals character
			parts = line.split("=", 2);
			// Lines with no '=' at all, such as blank lines, are skipped.
			if (parts.length < 2) continue;
			this.setSetting(parts[0].trim(), parts[1].trim());
		}
		br.close();
		fr.close();
	}

	/**
	 * This function will write out the key=value pairs for the settings in the
	 * standard way such that it can be parsed by the loadFromFile method.
	 * @param file the file to write.
	 * @throws IOException if there is a problem writing to the file.
	 */
	public void saveToFile(File file) throws IOException {

		// Iteration order comes from the HashMap, so the file's line order can differ from the
		// order settings were made.
		Iterator iterator = this.settings.keySet().iterator();
		String key, value;
		FileWriter fw = new FileWriter(file);

		// write each entry to the file
		while (iterator.hasNext()) {
			key = (String) iterator.next();
			value = (String) this.settings.get(key);
			fw.write(key + "=" + value + "\r\n");
		}

		fw.close();
	}

	/**
	 * Returns null when the key has never been set.
	 */
	public String getSetting(String key) {
		return (String) this.settings.get(key);
	}

	/**
	 * Decodes the stored hex, decrypts it with the same key made in setAccessSetting, and trims
	 * the result; trim strips the zero-byte padding because it removes every character at or below
	 * a space.
	 */
	public String getAccessSetting(String key) {

		String value = (String) this.settings.get(key);
		// If decoding or decryption throws, this one zero byte is what remains, and trim turns it
		// into an empty string.
		byte[] bytes = new byte[1];

		// decrypt the details
		try {
			bytes = MARS.decryptBlocks(Misc.hexStringToByteArray(value), MARS.makeKey(fi_keys));
		} catch (Exception e) {}

		return new String(bytes).trim();

	}

	/**
	 * Produces the same text that saveToFile writes, useful for showing the settings without
	 * touching disk.
	 */
	public String toString() {

		StringBuffer out = new StringBuffer();
		Set keys = this.settings.keySet();
		String key, value;
		Iterator iterator = keys.iterator();

		while (iterator.hasNext()) {
			key = (String) iterator.next();
			value = (String) this.settings.get(key);
			out.append(key + "=" + value + "\r\n");
		}

		return out.toString();
	}
}
