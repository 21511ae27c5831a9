package com.ibm.uk.greenock.ayudame.protocol.forthv2;

/**
 * Session data class.
 * 
 */
public class ForthSessionData {

	// === local device data
	private int localOS;

	private String localScreenName;

	private String localIP;

	private String localMAC;

	private int localCaps;

	// === remote device data

	// remote version
	private byte remoteVersion;

	// remote sub-version
	private byte remoteSubversion;

	// remote revision
	private byte remoteRevision;

	private int remoteOS;

	private String remoteScreenName;

	private String remoteIP;

	private String remoteMAC;

	/**
	 * Kept as a long, although the acceptance message carries caps as an int.
	 */
	private long remoteCaps;

	// === session data
	private byte authFlags;

	private int currentSessionMode;

	/**
	 * Starts as an empty string, unlike the other strings here, which start null.
	 */
	private String sessionToken = ""; //$NON-NLS-1$

	private long sessionPolicies;
	
	private long sessionPolicies2;
	
	private long sessionPolicies3;

	/**
	 * toolList and toolCount are set separately and never checked against each other.
	 */
	private RemoteTool[] toolList;
	private int toolCount;

	private boolean throughConsoleRelay = false;

	private boolean usingRelay = false;

	/**
	 * Plain holder with no initialisation beyond defaults. Every string except the session token
	 * starts null and every number starts at zero.
	 */
	public ForthSessionData() {

	}

	/**
	 * Tests only sessionPolicies, never policies2 or policies3. The result is true if any bit of
	 * the mask is set: with policies 0x05, a mask of 0x06 gives true and a mask of 0x02 gives
	 * false.
	 */
	public boolean isPolicyEnabled(long policy) {
		return ((this.sessionPolicies & policy) != 0);
	}

	/**
	 * Only adds bits. Nothing here clears one; setSessionPolicies replaces the whole value.
	 */
	public void setPolicyEnabled(long policy) {
		this.sessionPolicies |= policy;
	}

	/**
	 * @return Returns the authFlags.
	 */
	public byte getAuthFlags() {
		return authFlags;
	}

	/**
	 * @param authFlags
	 *            The authFlags to set.
	 */
	public void setAuthFlags(byte authFlags) {
		this.authFlags = authFlags;
	}

	/**
	 * @return Returns the currentSessionMode.
	 */
	public int getCurrentSessionMode() {
		return currentSessionMode;
	}

	/**
	 * @param currentSessionMode
	 *            The currentSessionMode to set.
	 */
	public void setCurrentSessionMode(int currentSessionMode) {
		this.currentSessionMode = currentSessionMode;
	}

	/**
	 * @return Returns the localCaps.
	 */
	public int getLocalCaps() {
		return localCaps;
	}

	/**
	 * @param localCaps
	 *            The localCaps to set.
	 */
	public void setLocalCaps(int localCaps) {
		this.localCaps = localCaps;
	}

	/**
	 * @return Returns the localIP.
	 */
	public String getLocalIP() {
		return localIP;
	}

	/**
	 * @param localIP
	 *            The localIP to set.
	 */
	public void setLocalIP(String localIP) {
		this.localIP = localIP;
	}

	/**
	 * @return Returns the localMAC.
	 */
	public String getLocalMAC() {
		return localMAC;
	}

	/**
	 * @param localMAC
	 *            The localMAC to set.
	 */
	public void setLocalMAC(String localMAC) {
		this.localMAC = localMAC;
	}

	/**
	 * @return Returns the localOS.
	 */
	public int getLocalOS() {
		return localOS;
	}

	/**
	 * @param localOS
	 *            The localOS to set.
	 */
	public void setLocalOS(int localOS) {
		this.localOS = localOS;
	}

	/**
	 * @return Returns the localScreenName.
	 */
	public String getLocalScreenName() {
		return localScreenName;
	}

	/**
	 * @param localScreenName
	 *            The localScreenName to set.
	 */
	public void setLocalScreenName(String localScreenName) {
		this.localScreenName = localScreenName;
	}

	public long getRemoteCaps() {
		return remoteCaps;
	}

	public void setRemoteCaps(long remoteCaps) {
		this.remoteCaps = remoteCaps;
	}

	public String getRemoteIP() {
		return remoteIP;
	}

	public void setRemoteIP(String remoteIP) {
		this.remoteIP = remoteIP;
	}

	public String getRemoteMAC() {
		return remoteMAC;
	}

	public void setRemoteMAC(String remoteMAC) {
		this.remoteMAC = remoteMAC;
	}

	public int getRemoteOS() {
		return remoteOS;
	}

	public void setRemoteOS(int remoteOS) {
		this.remoteOS = remoteOS;
	}

	public String getRemoteScreenName() {
		return remoteScreenName;
	}

	public void setRemoteScreenName(String remoteScreenName) {
		this.remoteScreenName = remoteScreenName;
	}

	/**
	 * @return Returns the sessionPolicies.
	 */
	public long getSessionPolicies() {
		return sessionPolicies;
	}
	
	/**
	 * @return Returns the sessionPolicies2.
	 */
	public long getSessionPolicies2() {
		return sessionPolicies2;
	}

	/**
	 * @param sessionPolicies
	 *            The sessionPolicies to set.
	 */
	public void setSessionPolicies(long sessionPolicies) {
		// Overwrites every bit, including those added through setPolicyEnabled.
		this.sessionPolicies = sessionPolicies;
	}
	
	/**
	 * @param sessionPolicies2
	 *            The sessionPolicies2 to set.
	 */
	public void setSessionPolicies2(long sessionPolicies2) {
		this.sessionPolicies2 = sessionPolicies2;
	}

	/**
	 * @return Returns the toolCount.
	 */
	public int getToolCount() {
		return toolCount;
	}

	/**
	 * @param toolCount
	 *            The toolCount to set.
	 */
	public void setToolCount(int toolCount) {
		this.toolCount = toolCount;
	}

	/**
	 * @return Returns the toolList.
	 */
	public RemoteTool[] getToolList() {
		return toolList;
	}

	/**
	 * @param toolList
	 *            The toolList to set.
	 */
	public void setToolList(RemoteTool[] toolList) {
		this.toolList = toolList;
	}

	/**
	 * @return Returns the usingRelay.
	 */
	public boolean isUsingRelay() {
		return usingRelay;
	}

	/**
	 * @param usingRelay
	 *            The usingRelay to set.
	 */
	public void setUsingRelay(boolean usingRelay) {
		this.usingRelay = usingRelay;
	}

	/**
	 * @return Returns the remoteRevision.
	 */
	public byte getRemoteRevision() {
		return remoteRevision;
	}

	/**
	 * @param remoteRevision
	 *            The remoteRevision to set.
	 */
	public void setRemoteRevision(byte remoteRevision) {
		this.remoteRevision = remoteRevision;
	}

	/**
	 * @return Returns the remoteSubversion.
	 */
	public byte getRemoteSubversion() {
		return remoteSubversion;
	}

	/**
	 * @param remoteSubversion
	 *            The remoteSubversion to set.
	 */
	public void setRemoteSubversion(byte remoteSubversion) {
		this.remoteSubversion = remoteSubversion;
	}

	/**
	 * @return Returns the remoteVersion.
	 */
	public byte getRemoteVersion() {
		return remoteVersion;
	}

	/**
	 * @param remoteVersion
	 *            The remoteVersion to set.
	 */
	public void setRemoteVersion(byte remoteVersion) {
		this.remoteVersion = remoteVersion;
	}

	/**
	 * @return Returns the sessionToken.
	 */
	public String getSessionToken() {
		return sessionToken;
	}

	/**
	 * @param sessionToken
	 *            The sessionToken to set.
	 */
	public void setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
	}

}
