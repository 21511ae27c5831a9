package com.ibm.uk.greenock.ayudame.app;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Singleton holding user preferences stored in ~/.trc/trc.properties, including the IP and gateway
 * histories, each capped at 10 entries.
 */
public final class Preferences {
	public final int SIZE_IP_HISTORY = 10;
	public final int SIZE_GATEWAY_HISTORY = 10;
	
	public static Preferences INSTANCE = new Preferences();

	public final String preferencesDir = System.getProperty("user.home")
			+ System.getProperty("file.separator") + ".trc";
	public final String preferencesFile = preferencesDir
			+ System.getProperty("file.separator") + "trc.properties";
	
	private boolean forceEncryption = true;
	private boolean useLog = true;
	private String fileTransferDir = System.getProperty("user.home")
			+ System.getProperty("file.separator") + "IBM_FT";
	private ArrayList ipHistoryArray = new ArrayList();
	private ArrayList gatewayHistoryArray = new ArrayList();
	
	private final static Logger logger = Logger.getLogger(Preferences.class.getName());
	
	static String copyright()
	{
		String temp = "\n\nCopyright Example Corp. 2007,2009.\n\n";
		
		return temp;
	}
		
	/**
	 * Loads at construction when the file exists; Launcher calls loadPreferences again later.
	 */
	private Preferences() {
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

	public String getFileTransferDir() {
		File transferdir = new File(fileTransferDir);
		// Creates the directory on every read, but only its last level; a missing parent leaves it
		// uncreated without any error.
		transferdir.mkdir();
		return fileTransferDir;
	}

	public void setFileTransferDir(String fileTransferDir) {
		this.fileTransferDir = fileTransferDir;
	}
	
	/**
	 * Newest first; a duplicate returns early without being moved to the front and without saving.
	 * Beyond 10 entries the oldest, at index 10, is dropped.
	 */
	public void addToIpHistoryArray(String address) {
		for (int i = 0; i < ipHistoryArray.size(); i++) {
			if (address.equals((String) ipHistoryArray.get(i))) {
				return;
			}
		}
		ipHistoryArray.add(0, address);

		if ( ipHistoryArray.size() > SIZE_IP_HISTORY) {
		    ipHistoryArray.remove(SIZE_IP_HISTORY);
		}
		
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
	    	ret.delete(ret.length()-1, ret.length());
	    }
	    
	    return ret.toString();
	}
	
	/**
	 * Read string array from property string
	 * @param ips_list IPs as a string with comma separated list
	 */
	private void setIpHistory(String ips_list){
	    // A missing property keeps the current history; otherwise it is replaced by at most the
	    // first 10 comma-separated values.
	    if(ips_list == null) {
	        return;
	    }
	    
	    ipHistoryArray.clear();
	    
	    String[] ipArray = ips_list.split(",");
	    for (int i=0; i< ipArray.length && i<SIZE_IP_HISTORY; i++){
	        ipHistoryArray.add(ipArray[i]);
	    }
	    
	}
	
	/**
	 * Adds string to the gateway history array
	 * @param gateway string containing gateway to be added to the gateway history
	 */
	public void addToGatewayHistoryArray(String gateway) {
	    // Empty or null gateways are ignored, so they never produce blank entries in the
	    // comma-separated property.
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
	public synchronized void loadPreferences() {
		Properties props = new Properties();
		try {
			// Only the histories are read back; the transfer directory and encryption flag are
			// written on save but never loaded.
			props.load(new FileInputStream(preferencesFile));
		} catch (IOException e) {
			Object[] args = new Object[1];
			String msg = Messages
				.getString("Preferences.LogMsgErrorUnableToOpenPreferences");
			// Escape wrapped around ' symbols as MessageFormat uses these for formatting
			msg = msg.replaceAll("'", "''");
			args[0] = preferencesFile;
			
			Messages.getFormatter().applyPattern(msg);
			logger.log(Level.WARNING, Messages.getFormatter().format(args));
			return;
		}
	
		setIpHistory(props.getProperty("ip.history"));
		setGatewayHistory(props.getProperty("gateway.history"));
	}

	public synchronized void savePreferences() {
		File preferencesdir = new File(preferencesDir);
		// mkdir only creates the last level, so this fails silently if the home directory is
		// missing; the store below then logs a warning.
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
		
		try {
			preferences.store(new FileOutputStream(preferencesFile), 
					Messages.getString("Preferences.PreferencesFileComment").replaceAll("'","''"));
		} catch (IOException e) {
			String msg = Messages
					.getString("Preferences.LogMsgErrorSavingPreferencesFile");
			Object[] args = new Object[1];
			args[0] = preferencesFile;
			// This message is not quote-escaped, unlike the load path, so a ' in it is taken as
			// MessageFormat quoting.
			Messages.getFormatter().applyPattern(msg);
			logger.log(Level.WARNING, Messages.getFormatter().format(args));
			return;
		}
	}
}
