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

/**
 * Stores user defined preferences for the client.
 * It is a singleton and only one instance of it exists.
 *
 */
@SuppressWarnings("unchecked")
public final class Preferences {

    /** Maximum number of IP addresses to store up to **/
    public final int SIZE_IP_HISTORY = 10;

    /** Maximum number of times the user can defer the mandatory upgrade. **/
    public static final int MAX_DEFERRAL_TIMES = 3;

    /** The Preferences instance. **/
    public static Preferences INSTANCE = new Preferences();
    
    /**  Path name of platform's preferences directory.  **/
    public final String preferencesDir =
        System.getProperty("user.home")
        + System.getProperty("file.separator")
        + CompileTimeConstants.DEFAULT_PREFS_DIR;

    /**  Path name of platform's preferences file.  **/
    public final String preferencesFile =
        this.preferencesDir
        + System.getProperty("file.separator")
        + "ayudame.properties";
        
    /** Default Port to receive connections. **/
    private String port = CompileTimeConstants.DEFAULT_P2P_PORT; 

    /** Force encryption of data stream using ciphers. **/
    private boolean forceEncryption = 
        CompileTimeConstants.DEFAULT_FORCE_ENCRYPTION;
    
    /** Remote input active. */
    private boolean inputOn = CompileTimeConstants.DEFAULT_INPUT_ON;
    
    /** Use a log file. **/
    private boolean useLog = true;

    /** Log network packets. **/
    private boolean logNetworkPackets = false;

    /** Boolean flag to indicate whether we should use debug log level **/
    private boolean debugLogLevel = false;
    
    /** Select autoSave active. */
    private boolean autoSaveActive = 
        CompileTimeConstants.DEFAULT_AUTOSAVE_CHAT;

    /** Command used to launch the file manager. **/
    private String fileManager;

    /** Path name of default chat file transfer directory. **/
    private String fileTransferDir = CompileTimeConstants.DEFAULT_TRANSFER_DIR;

    /** Holds the maximum number of consoles that a client will accept. **/
    private int maxConsoles = 10;

    /** Holds the listener port that will accept secondary connections. **/
    private int consoleListenerPort = 8998;

    /** Indicates use of security messages over satellite comms. **/
    private boolean secSatelliteComms = true;
    
    /** URL used for pointing to VHD server. **/
    private String bugReportingURL = "http://203.0.113.10/VHD";
    
    /** List of previous IP addresses used.
     * this doesn't include localhosts IP.
     */
    private ArrayList ipHistoryArray = new ArrayList();

    /** Should we or not show remote install link. **/
    private boolean showRemInstall = true;

    /** Logger object. **/
    private static final Logger logger =
        Logger.getLogger(Preferences.class.getName());
    
    /** Defines the IP to use when need to use a Relay server **/
    private HostList relayHostList = new HostList();
    
    /** Defines the Relay Port to read/write to. **/
    private int relayPort = CompileTimeConstants.DEFAULT_RELAY_PORT;
    
    /** Request ID user while connecting to the relay server. **/
    private String requestID;
    
    /** Help Web page. **/
    private String helpURL;

    /** 
     * Boolean indicating whether we are using a Relay server or not.
     * If relay is on, P2P is off. 
     */
    private boolean usingRelay = false;

    /** Boolean indicating whether we would like to use smooth scaling to  
     * scale the images we display or whether we would like a faster algorithm
     */
    private boolean smoothScaling = false;
    
    /** Specify whether relay connections should be done using a proxy server */
    private boolean relayUseProxy = false;
    
    /** Holds the settings for the relay proxy server */
    private Proxy relayProxy = new Proxy();

    /** Number of times the user can delay the mandatory upgrade. **/
    private int deferralTimes = 3;
    
    /** Previously used strings store. */
    private PreviousStringsModel prevStrings 
        = PreviousStringsModel.getInstance();
    
    /**
     * Default constructor. Loads stored preferences.
     */
    private Preferences() {   
        // check if a file exists, if so load the properties 
        // else set default values
        final File file = new File(this.preferencesFile);
        // When the file exists its values override the field defaults; otherwise the defaults are
        // kept and only the file manager and relay hosts are set.
        if (file.exists()) {
            this.loadPreferences();
        } else {
            // fileManager is guessed only when no preferences file exists; otherwise it comes from
            // the file, keeping the guessed value out of the load path.
            this.fileManager = this.guessFileManager();
            if (CompileTimeConstants.FEATURE_CONNECT_RELAY) {
                this.relayHostList.setHostsFromString(
                        CompileTimeConstants.DEFAULT_RELAY_HOST);
            }
        }
    }
    
    /**
     * Runs external processes to find out the installed file manager.
     * If the lookup fails, an empty string is returned; if no file
     * manager is found, null is returned.
     * @return file manager name to invoke
     */
    private String guessFileManager() {
        // Fails with NullPointerException if the os.name property is absent.
        final String osName = System.getProperty("os.name").toLowerCase();
        String tmpDir = System.getProperty("java.io.tmpdir");
        String sFileManager = null;
        // Adds a trailing separator only when the temp dir does not already end in one, for
        // example "/tmp" becomes "/tmp/".
        if (System.getProperty("file.separator").indexOf(
                tmpDir.charAt(tmpDir.length() - 1)) == -1) {
            tmpDir = tmpDir + System.getProperty("file.separator");
        }

        String tmpDirFT = tmpDir + "IBM_FT";

        // create the temporary transfer directory
        final File newFile = new File(tmpDirFT);
        // mkdir's result is ignored; an existing or uncreatable directory does not stop the
        // lookup.
        newFile.mkdir();
       
        try {
            if (osName.startsWith("win")) {
                // The trailing space lets callers append a path directly after the command.
                sFileManager = "explorer ";             
            } else if (osName.startsWith("mac")) {
                sFileManager = "open ";
            } else {
                Process testPro = Runtime.getRuntime().exec("which nautilus");
                testPro.waitFor();
                if (testPro.exitValue() == 0) {
                    sFileManager = "nautilus ";
                }
                // Konqueror is checked after Nautilus, so it wins when both are installed.
                testPro = Runtime.getRuntime().exec("which konqueror");
                testPro.waitFor();
                if (testPro.exitValue() == 0) {
                    sFileManager = "konqueror ";
                }

            }

        } catch (Exception ex) {
            // Any failure while probing gives "" rather than null, which keeps "failed" distinct
            // from "none found".
            sFileManager = "";
        }
        return sFileManager;
    }

    /** 
     * Gets which file manager to use.
     * @return the fileManager
     */
    public String getFileManager() {
        return fileManager;
    }

    /**
     * Sets which file manager to use.
     * @param fManager the fileManager to set
     */
    public void setFileManager(final String fManager) {
        this.fileManager = fManager;
    }

    /**
     * This value indicates if we have to use encryption.
     *
     * @return boolean.
     */
    public boolean isForceEncryption() {
        return forceEncryption;
    }


    /**
     * Sets the encryption.
     *
     * @param encrypt set to true to force encription.
     */
    public void setForceEncryption(final boolean encrypt) {
        this.forceEncryption = encrypt;
    }

    /** 
     * Indicates if the input on session is on or off(local).
     * @return boolean is on/off.
     */
    public boolean isInputOn() {
        return inputOn;
    }

    /** 
     * Sets the input session mode.
     * @param isOn indicates input is on or off(local input). 
     */
    public void setInputOn(final boolean isOn) {
        this.inputOn = isOn;
    }

    /**
     * Returns the port.
     *
     * @return The port number in which we're listening (as a String).
     */
    public String getPort() {
        return this.port;
    }

    /**
     * Sets the port.
     *
     * @param port the port to set
     */
    public void setPort(final String port) {
        this.port = port;
    }

    /**
     * This value indicates if we have to write events to a log file.
     *
     * @return boolean.
     */
    public boolean isUseLog() {
        return useLog;
    }

    /**
     * Sets the log usage indicator.
     *
     * @param log set to true to use the log.
     */
    public void setUseLog(final boolean log) {
        this.useLog = log;
    }

    /**
     * This value indicates if we have to write network packets in a log file.
     *
     * @return boolean.
     */
    public boolean isLogNetworkPackets() {
        return logNetworkPackets;
    }

    /**
     * Sets the log usage indicator for network packets
     * @param log To use or not to use
     */
    public void setLogNetworkPackets(final boolean log) {
        this.logNetworkPackets = log;
    }
    
    /** 
     * Indicates if the autoSave capture is active or not.
     * @return boolean active.
     */
    public boolean isAutoSaveActive() {
        return autoSaveActive;
    }

    /** 
     * Sets the autoSave state.
     * @param isActive indicates capture active or not. 
     */
    public void setAutoSaveActive(final boolean isActive) {
        this.autoSaveActive = isActive;
    }
    
    /**
     * Returns the file transfer directory, creating it if it does not exist.
     *
     * @return File transfer directory.
     */
    public String getFileTransferDir() {
        final File file = new File(fileTransferDir);
        // The directory is created on every read; a failure to create it is not reported.
        file.mkdir();
        return fileTransferDir;
    }


    /**
     * Sets the preferred file transfer directory.
     *
     * @param ftd The preferred file transfer directory.
     */
    public void setFileTransferDir(final String ftd) {
        fileTransferDir = ftd;
    }

    /**
     * Gets the IP history array.
     * @return array of IP addresses.
     */
    public String[] getIpHistoryArray() {
        // A one-element seed array means an empty history returns {null}, not an empty array.
        final String[] retArray = new String[1];
        return (String[]) ipHistoryArray.toArray(retArray);
    }

    /**
     * Adds a new IP addres to the list.
     *  The new address goes first in the list
     * @param ip the ip to add.
     */
    public void addToIpHistoryArray(final String ip) {
        // check if the ip is already in the ipHistory
        
        for (int i = 0; i < ipHistoryArray.size(); i++) {
            // Duplicates are dropped without moving them to the front, so a reused address keeps
            // its old position.
            if (ip.equals(ipHistoryArray.get(i))) {
                // ip already in the list so we return 
                return;
            }
        }
        
        // the ip is not in the list so it is added to the beginning of the list
        ipHistoryArray.add(0, ip);
        // The list grows by at most one before this check, so removing index SIZE_IP_HISTORY keeps
        // the newest 10.
        if (ipHistoryArray.size() > SIZE_IP_HISTORY) {
            ipHistoryArray.remove(SIZE_IP_HISTORY  ); 
        }
        // Every new address is written to disk at once.
        savePreferences();
    }

    /**
     * Builds the comma separated ipHistory string saved into prefs.
     * @return the ipHistory as a string
     */
    private String getIpHistoryString() {
        final StringBuffer retBuffer = new StringBuffer();
        for (int i = 0; i < ipHistoryArray.size(); i++) {
            retBuffer.append((ipHistoryArray.get(i)) + ",");
        }
        if (retBuffer.length() > 0) {
            // Drops the trailing comma, so ["a","b"] gives "a,b" and an empty list gives "".
            retBuffer.delete(retBuffer.length() - 1, retBuffer.length());
        }
        return retBuffer.toString();
    }

    /**
     * This method sets the ipHistory array.
     * @param ipArray from the ini files
     */
    private void setIpHistory(final String ipArray) {

        // Entries are appended to the current list without clearing it, so loading twice
        // duplicates them.
        if (ipArray == null) { return; }

        final String[] array = ipArray.split(",");
        
        // At most SIZE_IP_HISTORY entries are read, even if the file holds more.
        for (int i = 0; i < array.length && i < SIZE_IP_HISTORY; i++) {
            ipHistoryArray.add(array[i]);
        }
    }

    /**
     * Clears the list of IP addresses used.
     */
    void resetIpHistory() {
        ipHistoryArray = new ArrayList();
        savePreferences();
    }

    /**
     * Gets the showRemInstall.
     * @return true if we should show the "remote install" link
     */
    public boolean isShowRemInstall() {
        // Check if on windows, if not remote install is not available
        if (!System.getProperty("os.name").startsWith("Win")) {
            // Off Windows the stored flag is ignored and false is always returned.
            return false;
        } else {
            return showRemInstall;
        }
    }

    /**
     * Sets the showRemInstall.
     *
     * @param toShow the showRemInstall to set.
     */
    public void setShowRemInstall(final boolean toShow) {
        // Check if running in windows, if not we can't install remotelly
        if (!System.getProperty("os.name").startsWith("Win")) {
            // Off Windows the stored value is forced to false, so it is also saved as false.
            showRemInstall = false;
        } else {
            showRemInstall = toShow;
        }
    }

    /**
     * Loads the preferences files.
     */
    public void loadPreferences() {
        final Properties preferences = new Properties();
        
        try {
            // The stream is never closed here.
            preferences.load(new FileInputStream(preferencesFile));
        } catch (IOException e) {
            // Single quotes are doubled so MessageFormat keeps them as literal text rather than
            // quoting.
            String fErrorMsg =  Messages.getString(
                    "Preferences.LogMsgErrorUnableToOpenPreferences").replaceAll("'", "''");
            
            final Object[] fErrorMsgParms = {this.preferencesFile};
            Messages.getFormatter().applyPattern(fErrorMsg);
            Logger.getLogger(Preferences.class.getName()).log(Level.WARNING,
                    Messages.getFormatter().format(fErrorMsgParms));
            return;
        }

        // Each property falls back to the current field value, so missing keys keep the defaults.
        port = preferences.getProperty("default.port", port);

        this.fileTransferDir = preferences.getProperty("default.transferdir", 
                fileTransferDir);
        this.fileManager = preferences.getProperty("default.filemanager", 
                fileManager);

        // Any value other than "true", in any case, reads as false.
        forceEncryption = Boolean.valueOf(
                preferences.getProperty("use.encryption", 
                        String.valueOf(forceEncryption)));

        inputOn = Boolean.valueOf(
                preferences.getProperty("set.input", String.valueOf(inputOn)));

        useLog = Boolean.valueOf(
                preferences.getProperty("use.log", String.valueOf(useLog)));

        autoSaveActive = Boolean.valueOf(
                preferences.getProperty("set.autosave", 
                        String.valueOf(autoSaveActive)));

        setIpHistory(preferences.getProperty("ip.history"));
        showRemInstall = Boolean.valueOf(
                preferences.getProperty("remote.install", 
                        String.valueOf(showRemInstall)));

        logNetworkPackets = Boolean.valueOf(
                preferences.getProperty("log.packets", 
                        String.valueOf(logNetworkPackets)));
        
        if (CompileTimeConstants.FEATURE_CONNECT_RELAY) {
            // A non-numeric relay.port, relay.proxy.port or upgrade.times throws
            // NumberFormatException out of loading, and the constructor.
            relayPort = Integer.parseInt(preferences.getProperty(
                            "relay.port", "8200"));
            // A missing relay.iplist resets the relay hosts to the built-in default.
            relayHostList.setHostsFromString(preferences.getProperty(
                    "relay.iplist", CompileTimeConstants.DEFAULT_RELAY_HOST));
            relayUseProxy = Boolean.valueOf(preferences.getProperty(
                    "relay.proxy", "false"));
            // Proxy settings are read even if relay.proxy is false; missing ones reset to empty or
            // zero.
            relayProxy.setHost(preferences.getProperty(
                    "relay.proxy.hostname", ""));
            relayProxy.setPort(Integer.parseInt(preferences.getProperty(
                    "relay.proxy.port", "0")));
            relayProxy.setUseAuth(Boolean.valueOf(preferences.getProperty(
                    "relay.proxy.protected", "false")));
            relayProxy.setUsername(preferences.getProperty(
                    "relay.proxy.username", ""));
            relayProxy.setPassword(preferences.getProperty(
                    "relay.proxy.password", ""));
            deferralTimes = Integer.parseInt(preferences.getProperty(
                    "upgrade.times", "3"));
        }
        
        if (CompileTimeConstants.FEATURE_INPUT_BOX) {
            // The loaders take "" as the default, because they call methods on the string and
            // would fail on null.
            this.prevStrings.loadPreviousStrings(preferences.getProperty(
                    "input.history", ""));
            this.prevStrings.loadFavouriteStrings(preferences.getProperty(
                    "input.favourites", ""));
        }
    }

    /**
     * Stores the preferences into a file.
     */
    public void savePreferences() {
        final File file = new File(preferencesDir);
        // mkdir's result is not checked; a directory that cannot be created shows up only as an
        // IOException when the file is written.
        file.mkdir();
        if (!file.exists()) {
            file.mkdir();
        }

        final Properties preferences = new Properties();
        // Properties.setProperty throws NullPointerException for a null value, so port and
        // fileTransferDir must be non-null here; a null fileManager is not written.
        preferences.setProperty("default.port", port);
        preferences.setProperty("default.transferdir", fileTransferDir);
        if (fileManager != null) {
            preferences.setProperty("default.filemanager", fileManager);
        }
        preferences.setProperty("use.encryption", String.valueOf(forceEncryption));
        preferences.setProperty("set.input", String.valueOf(inputOn));
        preferences.setProperty("use.log", String.valueOf(useLog));
        preferences.setProperty("set.autosave", String.valueOf(autoSaveActive));
        preferences.setProperty("ip.history", getIpHistoryString());        
        preferences.setProperty("remote.install", String.valueOf(showRemInstall));
        preferences.setProperty("log.packets", String.valueOf(logNetworkPackets));
        
        if (CompileTimeConstants.FEATURE_CONNECT_RELAY) {
            preferences.setProperty("relay.port", String.valueOf(relayPort));
            preferences.setProperty("relay.iplist", relayHostList.toString());
            preferences.setProperty("relay.proxy", Boolean.toString(relayUseProxy));
            // Proxy details are written only when a proxy is used, and credentials only when
            // authentication is on; the keys left out reload as their defaults.
            if (relayUseProxy) {
                preferences.setProperty("relay.proxy.hostname", relayProxy.getHost());
                preferences.setProperty("relay.proxy.port", String.valueOf(relayProxy.getPort()));
                preferences.setProperty("relay.proxy.protected", Boolean.toString(relayProxy.isUseAuth()));
                if (relayProxy.isUseAuth()) {
                    preferences.setProperty("relay.proxy.username", relayProxy.getUsername());
                    // The password is stored in the file as plain text.
                    preferences.setProperty("relay.proxy.password", relayProxy.getPassword());
                }
            }
            preferences.setProperty("upgrade.times", String.valueOf(deferralTimes));
        }
        
        if (CompileTimeConstants.FEATURE_INPUT_BOX) {
            preferences.setProperty("input.history", this.prevStrings.exportPreviousStrings());
            preferences.setProperty("input.favourites", this.prevStrings.exportFavouriteStrings());
        }
        
        try {
            // Every save rewrites the whole file from the current fields, and the stream is never
            // closed.
            preferences.store(new FileOutputStream(preferencesFile),
                    Messages.getString("Preferences.PreferencesFileComment").replaceAll("'", "''"));
        } catch (IOException e) {
            // Unlike the load path, quotes are not doubled here before the text is used as a
            // pattern.
            String fErrorMsg =  Messages.getString(
                "Preferences.LogMsgErrorSavingPreferencesFile");

            final Object[] fErrorMsgParms = {this.preferencesFile};
            Messages.getFormatter().applyPattern(fErrorMsg);
            logger.log(Level.WARNING,
                    Messages.getFormatter().format(fErrorMsgParms));
        }
    }

    /**
     * Gets the helpURL.
     * @return the helpURL
     */
    public String getHelpURL() {
        return helpURL;
    }
    
    
    /**
     * Sets the helpURL.
     * @param helpURL the helpURL to set
     */
    public void setHelpURL(final String helpURL) {
        this.helpURL = helpURL;
    }

    /**
     * Gets the relay host list.
     * @return the relay host list
     */
    public HostList getRelayHostList() {
        return relayHostList;
    }
    
    /**
     * Sets the relay hosts.
     * @param relayHosts the relay hosts to set
     */
    public void setRelayIP(final String relayHosts) {
        // A null string leaves the current host list unchanged.
        this.relayHostList.setHostsFromString(relayHosts);
    }
    
    /**
     * Gets the relayPort.
     * @return the relayPort
     */
    public int getRelayPort() {
        return relayPort;
    }
    
    /**
     * Sets the relayPort.
     * @param relayPortString the relayPort to set
     */
    public void setRelayPort(final String relayPortString) {
        // Throws NumberFormatException for non-numeric input.
        this.relayPort = Integer.valueOf(relayPortString).intValue();
    }
    
    /**
     * Gets the requestID.
     * @return the requestID
     */
    public String getRequestID() {
        return requestID;
    }
    
    /**
     * Sets the requestID.
     * @param requestID the requestID to set
     */
    public void setRequestID(final String requestID) {
        this.requestID = requestID;
    }
    
    /**
     * Returns wheter we are using a relay server or not.
     * @return boolean indicating if we are using relay.
     */
    public boolean isUsingRelay() {
        return this.usingRelay;
    }

    /**
     * Sets the usage of relay.
     * @param usingRelay indicates whether we use or not relay.
     */
    public void setUsingRelay(final boolean usingRelay) {
        this.usingRelay = usingRelay;
    }

    /** 
     * Returns the port to listen for secondary connection requests.
     * @return port number. 
     */
    public int getConsoleListenerPort() {
        return consoleListenerPort;
    }

    /** 
     * Returns the maximum number of consoles that we will accept.
     * @return maximum number of consoles.
     */
    public int getMaxConsoles() {
        return maxConsoles;
    }

    /** 
     * Sets the new port to be used to listen for connection requests.
     * @param port to use from now on.
     */
    public void setConsoleListenerPort(final int port) {
        this.consoleListenerPort = port;
    }

    /**
     * Sets the new port to be used to listen for connection requests.
     * @param port to use from now on.
     */
    public void setConsoleListenerPort(final String port) {
        // Throws NumberFormatException for non-numeric input.
        this.consoleListenerPort = Integer.valueOf(port).intValue();
    }

    /** 
     * Sets the maximum number of consoles accepted.
     * @param max maximum number of consoles accepted
     */
    public void setMaxConsoles(final int max) {
        this.maxConsoles = max;
    }
    
    /** 
     * Return whether we need to use security messages over satellite comms.
     * @return if secure.  
     */
    public boolean isSecSatelliteComms() {
        return secSatelliteComms;
    }

    /**
     * Sets whether we need to use security messages over satellite comms.
     * @param isAx if true we set secured comms.
     */
    public void setSecSatelliteComms(final boolean isAx) {
        this.secSatelliteComms = isAx;
    }

    /**
     * Returns whether to use a debug log level.
     * @return whether to use debug or not.
     */
    public boolean isDebugLogLevel() {
        return debugLogLevel;
    }

    /**
     * Sets whether to use a debug log level.
     * @param useDebugLogLevel whether to use debug or not
     */
    public void setDebugLogLevel(final boolean useDebugLogLevel) {
        this.debugLogLevel = useDebugLogLevel;
    }

    /**
     * Returns whether we use smooth scalling or not.
     * @return the smoothScalling
     */
    public boolean isSmoothScaling() {
        return smoothScaling;
    }

    /**
     * Sets whether we use smooth scalling or not.
     * @param smoothScaling the smoothScalling to set
     */
    public void setSmoothScaling(final boolean smoothScaling) {
        this.smoothScaling = smoothScaling;
    }


    /**
     * Gets flag to indicate if the system should connect to a relay with proxy
     * @return boolean flag indicating whether a proxy should be used
     */
    public boolean isRelayUseProxy() {
        return relayUseProxy;
    }

    /**
     * Sets flag to indicate if the system should connect to a relay with proxy
     * @param relayUseProxy boolean flag indicating whether a proxy should be used
     */
    public void setRelayUseProxy(final boolean relayUseProxy) {
        this.relayUseProxy = relayUseProxy;
    }

    /**
     * Gets an instance of the Proxy object used
     * @return Proxy object
     */
    public Proxy getRelayProxy() {
        return relayProxy;
    }


    /**
     * Sets an instance of the Proxy object used
     * @param proxy Proxy object
     */
    public void setRelayProxy(final Proxy proxy) {
        this.relayProxy = proxy;
    }

    /**
     * Gets the bugReportingURL.
     * @return the bugReportingURL
     */
    public String getBugReportingURL() {
        return bugReportingURL;
    }

    /**
     * Sets the number of times the user can delay the mandatory upgrade 
     * before it finishes up and doesn't connect.
     * @param deferralTimes Number of times the user can delay the mandatory upgrade.
     */
    public void setDeferralTimes(final int deferralTimes) {
        this.deferralTimes = deferralTimes;
    }

    /**
     * Returns the number of times the user can defer the deadline each time
     * the mandatory upgrade is necessary.
     * @return Int with the number of times the user can defer a mandatory upgrade.
     */
    public int getDeferralTimes() {
        return deferralTimes;
    }
}
