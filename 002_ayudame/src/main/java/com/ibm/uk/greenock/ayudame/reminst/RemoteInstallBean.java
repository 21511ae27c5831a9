/*
 * Holds the settings for one remote install or uninstall run in plain mutable fields, with no
 * validation. getDefault fills in platform-specific defaults. The controller then sets the target,
 * credentials and mode, and passes the bean to the deployment thread and the progress dialog.
 * Platform and mode are ints compared against the constants below.
 */
package com.ibm.uk.greenock.ayudame.reminst;

/**
 * @file RemoteInstallBean.java
 * 
 * Bean for storing the vital install and uninstall information
 * 
 *
 */
public final class RemoteInstallBean {
    /**
     * getDefault and the controller test only for TARGET_PLATFORM_WINDOWS, so any other value gets
     * the Linux defaults and stage counts.
     */
    public static final int TARGET_PLATFORM_WINDOWS = 0;
    public static final int TARGET_PLATFORM_LINUX = 1;
    
    /**
     * A new bean starts in mode 0, MODE_INSTALL, until setMode is called.
     */
    public static final int MODE_INSTALL = 0;
    public static final int MODE_UNINSTALL = 1;
    
    private String target; // hostname/ip of target
    private String user; // user name
    /**
     * setPassword stores the array reference it is given and getPassword returns that same array,
     * so a change made through either reference is seen by both.
     */
    private char[] password; // password
    
    private int targetPlatform; // windows or linux
    private int listeningPort; // listening port for connect back
    private String installationFolder; // installation folder on target
    private String temporaryFolder; // temp folder on target
    private boolean useFips; // use fips service
    private boolean useWinLogon; // use windows logon
    private boolean useAcceptance;
    
    private int mode; // install or uninstall mode
    
    /* Uninstall options */
    private boolean fullSearchEnabled;
    /**
     * The three uninstall options are never set by getDefault and stay false until a caller sets
     * them.
     */
    private boolean deleteBackupConfigurationFileEnabled;
    private boolean removeAllInstancesEnabled;
    
    static String copyright() { return "\n\nCopyright Example Vendor 2007,2009.\n\n"; }

    public RemoteInstallBean() {	
    }

    /**
     * Creates a bean initialized with the default values for the
     * given target platform.
     * @param moduleType Either TARGET_PLATFORM_WINDOWS or TARGET_PLATFORM_LINUX
     * @return The default-initialized RemoteInstallBean incl. the module type
     */
    public static RemoteInstallBean getDefault( int moduleType) {
	// Starts from the no-argument constructor, so fields not set here keep Java defaults: null
	// target and password, mode 0 and every uninstall option false.
	RemoteInstallBean ret = new RemoteInstallBean();
	
	ret.setTargetPlatform( moduleType);
	// Both platforms share the default listening port 888.
	ret.setListeningPort( 888);
		
	// Any value other than TARGET_PLATFORM_WINDOWS takes the root user and Unix-style folders;
	// useWinLogon is set only on the Windows branch and stays false otherwise.
	if ( moduleType == TARGET_PLATFORM_WINDOWS) {
	    ret.setUser( "Administrator");
	    // Folder defaults are stored as literal text with the environment variable references
	    // unexpanded; nothing in this class resolves them.
	    ret.setInstallationFolder( "%PROGRAMFILES%\\IBM\\Tivoli\\Remote Control\\Target");
	    ret.setTemporaryFolder( "%TEMP%");
	    ret.setUseWinLogon( true);
	}
	else {
	    ret.setUser( "root");
	    ret.setInstallationFolder( "/opt/ibm/trc/target/");
	    ret.setTemporaryFolder( "$TEMP");
	}
	// Both flags are cleared for every platform, so a default bean never enables them.
	ret.setUseFips( false);
	ret.setUseAcceptance(false);
	
	return ret;
    }
    public void setTarget( String target) {
	this.target = target;
    }
    public String getTarget() {
	return target;
    }
    public void setUser( String user) {
	this.user = user;
    }
    public String getUser() {
	return user;
    }
    public void setPassword( char[] password) {
	this.password = password;
    }
    public char[] getPassword() {
	return password;
    }
    public void setTargetPlatform( int targetPlatform) {
        this.targetPlatform = targetPlatform;
    }
    public int getTargetPlatform() {
        return targetPlatform;
    }
    public void setListeningPort( int listeningPort) {
        this.listeningPort = listeningPort;
    }
    public int getListeningPort() {
        return listeningPort;
    }
    public void setInstallationFolder( String installationFolder) {
        this.installationFolder = installationFolder;
    }
    public String getInstallationFolder() {
        return installationFolder;
    }
    public void setTemporaryFolder( String temporaryFolder) {
	this.temporaryFolder = temporaryFolder;
    }
    public String getTemporaryFolder() {
        return temporaryFolder;
    }
    public void setUseFips( boolean useFips) {
	this.useFips = useFips;
    }
    public boolean isUseFips() {
	return useFips;
    }
    public void setUseWinLogon( boolean useWinLogon) {
	this.useWinLogon = useWinLogon;
    }
    public boolean isUseWinLogon() {
        return useWinLogon;
    }
    public void setUseAcceptance( boolean useAcceptance) {
        this.useAcceptance = useAcceptance;
    }
    public boolean isUseAcceptance() {
        return useAcceptance;
    }
    public void setMode( int mode){
    	this.mode = mode;
    }
    public int getMode(){
    	return mode;
    }
    public void setFullSearchEnabled(boolean fullSearchEnabled){
    	this.fullSearchEnabled = fullSearchEnabled;
    }
    public boolean isFullSearchEnabled(){
    	return fullSearchEnabled;
    }
    public void setDeleteBackupConfigurationFileEnabled(boolean deleteBackupConfigurationFileEnabled){
    	this.deleteBackupConfigurationFileEnabled = deleteBackupConfigurationFileEnabled;
    }
    public boolean isDeleteBackupPConfigurationFileEnabled(){
    	return deleteBackupConfigurationFileEnabled;
    }
    public void setRemoveAllInstancesEnabled(boolean removeAllInstancesEnabled){
    	this.removeAllInstancesEnabled = removeAllInstancesEnabled;
    }
    public boolean isRemoveAllInstancesEnabled(){
    	return removeAllInstancesEnabled;
    }
}
