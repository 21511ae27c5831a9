/*
 * Holds the user's connection and interface settings in one shared instance and persists them in
 * trc.properties inside a .trc folder under the user's home. Defaults come from field initializers
 * and CompileTimeConstants. The constructor then reads the file if it exists, and loadPreferences
 * may read it again, overwriting fields key by key. The IP and gateway histories are kept newest
 * first, without duplicates, and capped at ten; each accepted addition rewrites the whole file.
 * When the input-box feature is on, the default PreviousStringsModel's history and favourites are
 * stored in the same file.
 */
package com.ibm.uk.greenock.ayudame.app;

import com.ibm.uk.greenock.ayudame.lib.Proxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class Preferences {
	/**
	 * Caps the IP history both when an entry is added and when the saved list is read.
	 */
	public final int SIZE_IP_HISTORY = 10;
	public final int SIZE_GATEWAY_HISTORY = 10;
	
	/**
	 * Created on first use of the class, so that first use already reads the preferences file.
	 */
	public static Preferences INSTANCE = new Preferences();

	/**
	 * With a home of /home/u on Unix, this is /home/u/.trc and preferencesFile is
	 * /home/u/.trc/trc.properties. This field must stay declared first, because field initializers
	 * run in order.
	 */
	public final String preferencesDir = System.getProperty("user.home")
			+ System.getProperty("file.separator") + ".trc";
	public final String preferencesFile = preferencesDir
			+ System.getProperty("file.separator") + "trc.properties";
	
	private boolean forceEncryption = true;
	private boolean useLog = true;
	private String fileTransferDir = System.getProperty("user.home")
			+ System.getProperty("file.separator") + "IBM_FT";
	/**
	 * Raw lists of String; index 0 holds the most recent entry.
	 */
	private ArrayList ipHistoryArray = new ArrayList();
	private ArrayList gatewayHistoryArray = new ArrayList();
	private String port = CompileTimeConstants.DEFAULT_P2P_PORT;
	private boolean inputOn = CompileTimeConstants.DEFAULT_INPUT_ON;
	private boolean logNetworkPackets = false;
	private boolean debugLogLevel = false;
	private boolean autoSaveActive = CompileTimeConstants.DEFAULT_AUTOSAVE_CHAT;
	private boolean smoothScaling = false;
	private String fileManager;
	private int consoleListenerPort = 8998;
	private boolean secSatelliteComms = true;
	private String bugReportingURL = "http://203.0.113.10/VHD";
	/**
	 * Starts from DEFAULT_RELAY_HOST in the constructor and may be replaced by the relay.iplist
	 * key on load.
	 */
	private HostList relayHostList = new HostList();
	private int relayPort = CompileTimeConstants.DEFAULT_RELAY_PORT;
	private boolean relayUseProxy = false;
	private Proxy relayProxy = new Proxy();
	private int deferralTimes = 3;
	
	private final static Logger logger = Logger.getLogger(Preferences.class.getName());
	
	static String copyright()
	{
		String temp = "\n\nCopyright Example Corp. 2007,2009.\n\n";
		
		return temp;
	}
		
	/**
	 * All field initializers have run before this body, so values read from the file replace the
	 * defaults.
	 */
	private Preferences() {
		relayHostList.setHostsFromString(CompileTimeConstants.DEFAULT_RELAY_HOST);
		File preferences = new File(preferencesFile);
		if (preferences.exists()) {
			loadPreferences();
		}
	}
	
	public boolean isForceEncryption() {
		return forceEncryption;
	}

	public void setForceEncryption(boolean forceEncryption) {
		this.forceEncryption = forceEncryption;
	}

	public boolean isUseLog() {
		return useLog;
	}

	public void setUseLog(boolean useLog) {
		this.useLog = useLog;
	}

	/**
	 * Creates the folder on every call and ignores whether mkdir succeeds. mkdir makes only the
	 * last path element, so if a parent is missing the path is returned uncreated.
	 */
	public String getFileTransferDir() {
		File transferdir = new File(fileTransferDir);
		transferdir.mkdir();
		return fileTransferDir;
	}

	public void setFileTransferDir(String fileTransferDir) {
		this.fileTransferDir = fileTransferDir;
	}
	
	/**
	 * An exact duplicate returns early without reordering or saving, so re-adding an old address
	 * does not move it to the front.
	 */
	public void addToIpHistoryArray(String address) {
		for (int i = 0; i < ipHistoryArray.size(); i++) {
			if (address.equals((String) ipHistoryArray.get(i))) {
				return;
			}
		}
		// With ten stored, a new entry at the front makes eleven, and the one at index 10, the
		// oldest, is dropped.
		ipHistoryArray.add(0, address);

		if ( ipHistoryArray.size() > SIZE_IP_HISTORY) {
		    ipHistoryArray.remove(SIZE_IP_HISTORY);
		}
		
		// Writes every preference to disk, not only the history.
		savePreferences();
	}

	/**
	 * Gets the IP history as a string with comma separated list
	 * @return the IP history as a comma separated list
	 */
	private String getIpHistoryString(){
	    StringBuffer ret = new StringBuffer();
	    
	    for (int i = 0; i < ipHistoryArray.size(); i++) {
	        ret.append(ipHistoryArray.get(i) + ",");
	    }
	    
	    if (ret.length()>0) {
	    	// Drops the trailing comma: ["a","b"] is built as "a,b," and returned as "a,b". An
	    	// empty list gives an empty string.
	    	ret.delete(ret.length()-1, ret.length());
	    }
	    
	    return ret.toString();
	}
	
	/**
	 * Read string array from property string
	 * @param ips_list IPs as a string with comma separated list
	 */
	private void setIpHistory(String ips_list){
	    // An absent key leaves the list untouched. An empty value instead yields one empty-string
	    // entry, because splitting "" returns one element.
	    if(ips_list == null) {
	        return;
	    }
	    
	    ipHistoryArray.clear();
	    
	    String[] ipArray = ips_list.split(",");
	    // Keeps only the first ten saved entries, which, stored newest first, are the most recent.
	    for (int i=0; i< ipArray.length && i<SIZE_IP_HISTORY; i++){
	        ipHistoryArray.add(ipArray[i]);
	    }
	    
	}
	
	/**
	 * Adds string to the gateway history array
	 * @param gateway string containing gateway to be added to the gateway history
	 */
	public void addToGatewayHistoryArray(String gateway) {
	    // Unlike the IP history, null and empty gateways are ignored.
	    if (gateway == null || gateway.length() == 0) {
	        return;
	    }
	    
		for (int i = 0; i < gatewayHistoryArray.size(); i++) {
			if (gateway.equals((String) gatewayHistoryArray.get(i))) {
				return;
			}
		}
		
		gatewayHistoryArray.add(0, gateway);

		if ( gatewayHistoryArray.size() > SIZE_GATEWAY_HISTORY) {
		    gatewayHistoryArray.remove(SIZE_GATEWAY_HISTORY);
		}
		
		savePreferences();
	}

	/**
	 * Gets the gateway history as a string with comma separated list
	 * @return the gateway history as a comma separated list
	 */
	public String getGatewayHistoryString(){
	    StringBuffer ret = new StringBuffer();
	    
	    for (int i = 0; i < gatewayHistoryArray.size(); i++) {
	        ret.append(gatewayHistoryArray.get(i) + ",");
	    }
	    
	    if (ret.length() > 0) {
	    	ret.delete(ret.length()-1, ret.length());
	    }
	    
	    return ret.toString();
	}
	
	/**
	 * Read string array from property string
	 * @param gateways_list Gateways as a string with comma separated list
	 */
	private void setGatewayHistory(String gateways_list){
	    if(gateways_list == null) {
	        return;
	    }
	    
	    gatewayHistoryArray.clear();
	    
	    String[] gatewayArray = gateways_list.split(",");
	    for (int i=0; i< gatewayArray.length && i<SIZE_GATEWAY_HISTORY; i++){
	        gatewayHistoryArray.add(gatewayArray[i]);
	    }
	    
	}
	/**
	 * Synchronized like savePreferences, so a load and a save on this instance never interleave.
	 */
	public synchronized void loadPreferences() {
		Properties props = new Properties();
		try {
			props.load(new FileInputStream(preferencesFile));
		} catch (IOException e) {
			// Reached on any read failure, including a missing file; after the warning, every
			// field keeps its current value.
			Object[] args = new Object[1];
			String msg = Messages
				.getString("Preferences.LogMsgErrorUnableToOpenPreferences");
			// Escape wrapped around ' symbols as MessageFormat uses these for formatting
			msg = msg.replaceAll("'", "''");
			args[0] = preferencesFile;
			
			// The formatter is shared through Messages, so its pattern is applied immediately
			// before formatting.
			Messages.getFormatter().applyPattern(msg);
			Logger.getLogger(Preferences.class.getName()).log(Level.WARNING, Messages.getFormatter().format(args));
			return;
		}
	
		setIpHistory(props.getProperty("ip.history"));
		setGatewayHistory(props.getProperty("gateway.history"));
		// These keys fall back to the current value when absent, so a missing key keeps the
		// default or an earlier setting.
		port = props.getProperty("default.port", port);
		fileManager = props.getProperty("default.filemanager", fileManager);
		// Boolean.valueOf gives true only for "true" in any case; any other text reads as false.
		inputOn = Boolean.valueOf(props.getProperty("set.input", String.valueOf(inputOn)));
		autoSaveActive = Boolean.valueOf(props.getProperty("set.autosave", String.valueOf(autoSaveActive)));
		logNetworkPackets = Boolean.valueOf(props.getProperty("log.packets", String.valueOf(logNetworkPackets)));
		// A non-numeric value makes parseInt throw NumberFormatException, which is not caught
		// here, and fields assigned above keep their new values.
		relayPort = Integer.parseInt(props.getProperty("relay.port", String.valueOf(relayPort)));
		relayHostList.setHostsFromString(props.getProperty("relay.iplist"));
		// The proxy keys instead fall back to fixed values. A file without them resets the proxy
		// to off, with an empty host, port 0 and no credentials, rather than keeping the in-memory
		// settings.
		relayUseProxy = Boolean.valueOf(props.getProperty("relay.proxy", "false"));
		relayProxy.setHost(props.getProperty("relay.proxy.hostname", ""));
		relayProxy.setPort(Integer.parseInt(props.getProperty("relay.proxy.port", "0")));
		relayProxy.setUseAuth(Boolean.valueOf(props.getProperty("relay.proxy.protected", "false")));
		relayProxy.setUsername(props.getProperty("relay.proxy.username", ""));
		relayProxy.setPassword(props.getProperty("relay.proxy.password", ""));
		// Defaults to 3, not to the current deferralTimes.
		deferralTimes = Integer.parseInt(props.getProperty("upgrade.times", "3"));
		// Uses the default-keyed PreviousStringsModel. An absent key passes "", which clears the
		// history and leaves the favourites as they are.
		if (CompileTimeConstants.FEATURE_INPUT_BOX) {
			PreviousStringsModel.getInstance().loadPreviousStrings(props.getProperty("input.history", ""));
			PreviousStringsModel.getInstance().loadFavouriteStrings(props.getProperty("input.favourites", ""));
		}
	}

	/**
	 * Builds a fresh Properties object from the in-memory fields and replaces the whole file, so
	 * any key not written here disappears from it.
	 */
	public synchronized void savePreferences() {
		File preferencesdir = new File(preferencesDir);
		// mkdir creates only .trc itself and returns false, without error, when the folder already
		// exists.
		preferencesdir.mkdir();
		if (!preferencesdir.exists()) {
			preferencesdir.mkdir();
		}
		Properties preferences = new Properties();
		preferences.setProperty("default.transferdir", fileTransferDir);
		preferences.setProperty("use.encryption", String
				.valueOf(forceEncryption));

		preferences.setProperty("ip.history", getIpHistoryString());
		preferences.setProperty("gateway.history", getGatewayHistoryString());
		preferences.setProperty("default.port", port);
		// Properties rejects null values with a NullPointerException, so an unset file manager is
		// left out.
		if (fileManager != null) {
			preferences.setProperty("default.filemanager", fileManager);
		}
		preferences.setProperty("set.input", String.valueOf(inputOn));
		preferences.setProperty("set.autosave", String.valueOf(autoSaveActive));
		preferences.setProperty("log.packets", String.valueOf(logNetworkPackets));
		preferences.setProperty("relay.port", String.valueOf(relayPort));
		preferences.setProperty("relay.iplist", relayHostList.toString());
		preferences.setProperty("relay.proxy", Boolean.toString(relayUseProxy));
		// Proxy details are written only while the proxy is enabled, and credentials only when it
		// needs authentication; a later load resets whatever was omitted.
		if (relayUseProxy) {
			preferences.setProperty("relay.proxy.hostname", relayProxy.getHost());
			preferences.setProperty("relay.proxy.port", String.valueOf(relayProxy.getPort()));
			preferences.setProperty("relay.proxy.protected", Boolean.toString(relayProxy.isUseAuth()));
			if (relayProxy.isUseAuth()) {
				preferences.setProperty("relay.proxy.username", relayProxy.getUsername());
				preferences.setProperty("relay.proxy.password", relayProxy.getPassword());
			}
		}
		preferences.setProperty("upgrade.times", String.valueOf(deferralTimes));
		if (CompileTimeConstants.FEATURE_INPUT_BOX) {
			preferences.setProperty("input.history", PreviousStringsModel.getInstance().exportPreviousStrings());
			preferences.setProperty("input.favourites", PreviousStringsModel.getInstance().exportFavouriteStrings());
		}
		
		try {
			preferences.store(new FileOutputStream(preferencesFile), 
					Messages.getString("Preferences.PreferencesFileComment").replaceAll("'","''"));
		} catch (IOException e) {
			// A write failure only logs a warning; the in-memory values stay as they were.
			String msg = Messages
					.getString("Preferences.LogMsgErrorSavingPreferencesFile");
			Object[] args = new Object[1];
			args[0] = preferencesFile;
			Messages.getFormatter().applyPattern(msg);
			logger.log(Level.WARNING, Messages.getFormatter().format(args));
			return;
		}
	}

	public String getPort() { return port; }
	public void setPort(String port) { this.port = port; }
	public boolean isInputOn() { return inputOn; }
	public void setInputOn(boolean inputOn) { this.inputOn = inputOn; }
	public boolean isLogNetworkPackets() { return logNetworkPackets; }
	public void setLogNetworkPackets(boolean log) { this.logNetworkPackets = log; }
	public boolean isDebugLogLevel() { return debugLogLevel; }
	public void setDebugLogLevel(boolean debug) { this.debugLogLevel = debug; }
	public boolean isAutoSaveActive() { return autoSaveActive; }
	public void setAutoSaveActive(boolean isActive) { this.autoSaveActive = isActive; }
	public boolean isSmoothScaling() { return smoothScaling; }
	public String getFileManager() { return fileManager; }
	public void setFileManager(String fileManager) { this.fileManager = fileManager; }
	public int getConsoleListenerPort() { return consoleListenerPort; }
	public boolean isSecSatelliteComms() { return secSatelliteComms; }
	public String getBugReportingURL() { return bugReportingURL; }
	public HostList getRelayHostList() { return relayHostList; }
	public void setRelayIP(String relayHosts) { relayHostList.setHostsFromString(relayHosts); }
	public int getRelayPort() { return relayPort; }
	/**
	 * Non-numeric text throws NumberFormatException and leaves the port unchanged.
	 */
	public void setRelayPort(String relayPort) { this.relayPort = Integer.parseInt(relayPort); }
	public boolean isRelayUseProxy() { return relayUseProxy; }
	public void setRelayUseProxy(boolean relayUseProxy) { this.relayUseProxy = relayUseProxy; }
	public Proxy getRelayProxy() { return relayProxy; }
	public void setRelayProxy(Proxy proxy) { this.relayProxy = proxy; }
	public int getDeferralTimes() { return deferralTimes; }
	public void setDeferralTimes(int deferralTimes) { this.deferralTimes = deferralTimes; }

	/**
	 * The IP history, newest first; an empty history gives {null}.
	 */
	public String[] getIpHistoryArray() {
		// toArray fills the supplied one-slot array when there is at most one entry and allocates
		// a new array otherwise, so the result always has a length of at least one.
		return (String[]) ipHistoryArray.toArray(new String[1]);
	}
}
