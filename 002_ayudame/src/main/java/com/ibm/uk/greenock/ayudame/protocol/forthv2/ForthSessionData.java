package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ForthSessionData {
	
	static String copyright() {
		return "\n\nCopyright Acme Ltd. 2007,2009.\n\n";
	}
	
	private int localOS; 
	private String localScreenName; 
	private String localIP; 
	private String localMAC; 
	private int localCaps;
	
	private byte remoteVersion;
	private byte remoteSubversion;
	private byte remoteRevision;
	private int remoteOS; 
	private String remoteScreenName; 
	private String remoteIP; 
	private String remoteMAC; 
	private long remoteCaps;
	
	private byte authFlags;
	private int currentSessionMode;
	
	private String sessionToken = ""; 
	private String userId = ""; 
	private byte[] password = new byte[0];
	private String domain = "";
	private long sessionPolicies;
	private long sessionPolicies2;
	private long sessionPolicies3;
	private RemoteTool toolList[];
	private int toolCount;
	private boolean usingRelay = false;
	

	public boolean isPolicyEnabled(long policy) {
		return (sessionPolicies & policy) != 0;
	}
	
	
	public void setPolicyEnabled(long policy) {
		sessionPolicies |= policy;
	}

	
	public byte getAuthFlags() {
		return authFlags;
	}
	public void setAuthFlags(byte authFlags) {
		this.authFlags = authFlags;
	}


	public int getCurrentSessionMode() {
		return currentSessionMode;
	}


	public void setCurrentSessionMode(int currentSessionMode) {
		this.currentSessionMode = currentSessionMode;
	}


	public int getLocalCaps() {
		return localCaps;
	}


	public void setLocalCaps(int localCaps) {
		this.localCaps = localCaps;
	}


	public String getLocalIP() {
		return localIP;
	}


	public void setLocalIP(String localIP) {
		this.localIP = localIP;
	}


	public String getLocalMAC() {
		return localMAC;
	}


	public void setLocalMAC(String localMAC) {
		this.localMAC = localMAC;
	}


	public int getLocalOS() {
		return localOS;
	}


	public void setLocalOS(int localOS) {
		this.localOS = localOS;
	}


	public String getLocalScreenName() {
		return localScreenName;
	}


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


	public long getSessionPolicies() {
		return sessionPolicies;
	}
	public long getSessionPolicies2() {
		return sessionPolicies2;
	}
	public long getSessionPolicies3() {
		return sessionPolicies3;
	}


	public void setSessionPolicies(long sessionPolicies) {
		this.sessionPolicies = sessionPolicies;
	}
	public void setSessionPolicies2(long sessionPolicies2) {
		this.sessionPolicies2 = sessionPolicies2;
	}
	public void setSessionPolicies3(long sessionPolicies3) {
		this.sessionPolicies3 = sessionPolicies3;
	}


	public int getToolCount() {
		return toolCount;
	}


	public void setToolCount(int toolCount) {
		this.toolCount = toolCount;
	}


	public RemoteTool[] getToolList() {
		return toolList;
	}


	public void setToolList(RemoteTool[] toolList) {
		this.toolList = toolList;
	}


	public boolean isUsingRelay() {
		return usingRelay;
	}


	public void setUsingRelay(boolean usingRelay) {
		this.usingRelay = usingRelay;
	}


	public byte getRemoteRevision() {
		return remoteRevision;
	}


	public void setRemoteRevision(byte remoteRevision) {
		this.remoteRevision = remoteRevision;
	}


	public byte getRemoteSubversion() {
		return remoteSubversion;
	}


	public void setRemoteSubversion(byte remoteSubversion) {
		this.remoteSubversion = remoteSubversion;
	}


	public byte getRemoteVersion() {
		return remoteVersion;
	}


	public void setRemoteVersion(byte remoteVersion) {
		this.remoteVersion = remoteVersion;
	}


	public String getSessionToken() {
		return sessionToken;
	}


	public void setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
	}


	public String getDomain() {
		return domain;
	}


	public void setDomain(String domain) {
		this.domain = domain;
	}


	public byte[] getPassword() {
		return password;
	}


	public void setPassword(byte[] password) {
		this.password = password;
	}


	public String getUserId() {
		return userId;
	}


	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public static void setSessionEstablished(ForthSessionData data, 
			ForthSessionAccepted response, 
			Logger logger
		) {
		data.setRemoteVersion(response.getVersion());
		data.setRemoteSubversion(response.getSubversion());
		data.setRemoteRevision(response.getRevision());
		data.setRemoteOS(response.getOsId());
		data.setLocalScreenName(response.getControllerUserName());
		data.setRemoteScreenName(response.getTargetUserName());
		data.setRemoteCaps(response.getCaps());
		data.setSessionPolicies(response.getPolicies1());
		data.setSessionPolicies2(response.getPolicies2());
		data.setCurrentSessionMode(response.getSessionMode());

		if (logger.isLoggable(Level.INFO)) {
			logger.log(Level.INFO, "Peer version " 
					+ response.getVersion() + "."
					+ response.getSubversion() + "."
					+ response.getRevision());
			logger.log(Level.INFO, "Peer OS ID: " + response.getOsId());
			logger.log(Level.INFO, "Peer user screen name: " 
					+ response.getTargetUserName());
			logger.log(Level.INFO, "Local user screen name: " 
					+ response.getControllerUserName());
			logger.log(Level.INFO, "Peer capabilities: " + response.getCaps());
			logger.log(Level.INFO, "Initial sesison mode: " 
					+ response.getSessionMode());
			logger.log(Level.INFO, "Permitted policies: " 
					+ listAllowedPolicies(data, response.getPolicies1()));
		}
	}
	
	private static String listAllowedPolicies(ForthSessionData data, long p) {
		StringBuffer s = new StringBuffer();
		if (data.isPolicyEnabled(1L)) { 
			s.append("rc_def_encryption, ");
		}
		if (data.isPolicyEnabled(2L)) {
			s.append("rc_def_force_record, ");
		}
		if (data.isPolicyEnabled(8192L)) {
			s.append("rc_def_local_record, ");
		}	
		if (data.isPolicyEnabled(4L)) {
			s.append("rc_def_forced_audit, ");
		}	
		if (data.isPolicyEnabled(8L)) {
			s.append("rc_def_local_audit, ");
		}	
		if (data.isPolicyEnabled(16L)) {
			s.append("rc_def_multi_controller, ");
		}	
		if (data.isPolicyEnabled(32L)) {
			s.append("rc_def_chat, ");
		}	
		if (data.isPolicyEnabled(64L)) {
			s.append("rc_def_monitor, ");
		}	
		if (data.isPolicyEnabled(128L)) {
			s.append("rc_def_guidance, ");
		}	
		if (data.isPolicyEnabled(256L)) {
			s.append("rc_def_restricted, ");
		}	
		if (data.isPolicyEnabled(512L)) {
			s.append("rc_def_active, ");
		}	
		if (data.isPolicyEnabled(1024L)) {
			s.append("rc_def_file_transfer, ");
		}	
		if (data.isPolicyEnabled(2048L)) {
			s.append("rc_def_command, ");
		}	
		if (data.isPolicyEnabled(4096L)) {
			s.append("rc_def_reboot, ");
		}	
		if (data.isPolicyEnabled(16384L)) {
			s.append("rc_def_allow_input_lock, ");
		}	
		if (data.isPolicyEnabled(32768L)) {
			s.append("rc_def_insession_chat, ");
		}	
		if (data.isPolicyEnabled(65536L)) {
			s.append("rc_def_insession_ft (send), ");
		}	
		if (data.isPolicyEnabled(131072L)) {
			s.append("rc_def_insession_ft (recv), ");
		}	
		
		if (data.isPolicyEnabled(4194304L)) {
			s.append("rc_def_ftmode (send), ");
		}	
		if (data.isPolicyEnabled(8388608L)) {
			s.append("rc_def_ftmode (recv), ");
		}	
		
		if (data.isPolicyEnabled(2097152L)) {
			s.append("rc_def_allow_rrv_list, ");
		}	
		if (data.isPolicyEnabled(4194304L)) {
			s.append("rc_def_allow_rrv_lookup, ");
		}	
		if (data.isPolicyEnabled(16384L)) {
			s.append("rc_def_lock_color");
		}	
		return s.toString();
	}

}
