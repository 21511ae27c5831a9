/*
 * Manages one remote-control session from the controlling side over a single ForthConnection.
 * createSession tries each host in turn, sends a start request, and waits for an accepted or
 * refused reply; on acceptance it copies the peer's version, capabilities, policies and mode into
 * a ForthSessionData object. startReceiver then hands the connection to a ForthReceiverThread, and
 * the packets it acquires go through dispatchPacket. dispatchPacket forwards each one to any
 * collaboration manager, then fans it out by message type to registered listeners or to the
 * SessionModel singleton. The outgoing methods build protocol messages and send them on the same
 * connection, most of them gated on the current protocol session mode or a policy bit. The status
 * byte and the session data are shared by both directions.
 */
package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import com.ibm.uk.greenock.ayudame.app.CollaborationManager;
import com.ibm.uk.greenock.ayudame.app.ConnectionException;
import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.app.SessionModel;
import com.ibm.uk.greenock.ayudame.app.SessionRejectedException;
import com.ibm.uk.greenock.ayudame.filetransfer.FileTransferItem;
import com.ibm.uk.greenock.ayudame.lib.Misc;
import com.ibm.uk.greenock.ayudame.lib.NIC;
import com.ibm.uk.greenock.ayudame.msglisteners.ChatListener;
import com.ibm.uk.greenock.ayudame.msglisteners.ControlListener;
import com.ibm.uk.greenock.ayudame.msglisteners.FileTransferListener;
import com.ibm.uk.greenock.ayudame.msglisteners.PingListenerInterface;
import com.ibm.uk.greenock.ayudame.msglisteners.ScreenListener;
import com.ibm.uk.greenock.ayudame.msglisteners.SystemInfoListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ForthSessionManager {

	/**
	 * Connection states kept in status. A new manager starts in SESSION_DISCONNECTED because an
	 * unassigned byte field is 0, the same value as this constant.
	 */
	private static byte SESSION_DISCONNECTED = 0;
	private static byte SESSION_CONNECTING = 1;
	private static byte SESSION_CONNECTED = 2;
	
	// Maps the application session mode index to the protocol session mode value
	private static int[] SESSION_TRANSLATION = {1, 2, 4, 8, 16, 32, 64, 128};
	
	/**
	 * Written by createSession and closeConnection, and read by the
	 * isConnected/isConnecting/isDisconnected queries and by stopSession. It moves CONNECTING to
	 * CONNECTED on acceptance, and to DISCONNECTED on failure or close.
	 */
	private byte status;
	/**
	 * Created afresh by each createSession call and reused for every host in its list. The
	 * receiver thread and every send method use this same object afterwards.
	 */
	private ForthConnection connection;
	/**
	 * Holds the token, the negotiated peer data and the current protocol session mode. Nearly
	 * every outgoing method checks the mode stored here, so it must reflect what the peer last
	 * confirmed.
	 */
	private ForthSessionData sessionData;
	/**
	 * Null until startReceiver runs, which is why closeConnection checks it before stopping the
	 * thread.
	 */
	private ForthReceiverThread receiver;
	
	/**
	 * Optional; when set, every incoming packet and every chat message sent while master is
	 * forwarded through it. Null disables all forwarding.
	 */
	private CollaborationManager collabManager;

	/**
	 * Each listener list is locked on itself both for registration and for iteration in
	 * dispatchPacket. A callback therefore runs while that list's monitor is held. It must not add
	 * or remove listeners of the same kind while the list is being iterated.
	 */
	private List screenListeners = new LinkedList();
	private List chatListeners = new LinkedList();
	private List fileTransferListeners = new LinkedList();
	private List systemInfoListeners = new LinkedList();
	private List controlListeners = new LinkedList();
	private List pingListeners = new LinkedList();
	
    private static final Logger tracelog = Logger.getLogger(ForthSessionManager.class.getName());

    /**
     * Only the session data is created here; the connection is made later by createSession.
     */
    public ForthSessionManager() {
		sessionData = new ForthSessionData();
	}

	/**
	 * Initiates a connection to the controlled system to exchange the initial
	 * session establishment messages.
	 * 
	 * Each host in the list is tried in turn until a session is accepted. If
	 * no session is accepted, a SessionRejectedException is thrown when a peer
	 * refused the session, otherwise a ConnectionException is thrown.
	 * 
	 * A connection is not created to the controlled system if the session token
	 * is null or if the host list is null. This is not permitted by this method,
	 * a complete set of data is required to attempt the connection.
	 */
	public void createSession(String[] hostList, int port, int sessionMode, String sessionToken) throws ConnectionException, SessionRejectedException {
		// Basic user input validation
		// No defaults set at this level
		if (hostList == null || hostList.length == 0 || port < 0 || port > 65535) {
			tracelog.log(Level.SEVERE, "Unable to create the session to port [" + port + "] on list of hosts [" + hostList + "]");
			throw new ConnectionException();			
		}
		if (sessionToken == null || sessionToken.trim().length() == 0) {
			tracelog.log(Level.SEVERE, "Unable to create the session with session token [" + sessionToken + "]");
			throw new SessionRejectedException((byte) 0, 0L);
		}
		// Preparation
		sessionData.setSessionToken(sessionToken);
		// An application mode outside the table translates to -1. In that case the stored mode is
		// left as it was, and that earlier value is what sendSessionStart puts in the request.
		int forthSessionMode = getForthSessionMode(sessionMode);
		if (forthSessionMode != -1) {
			sessionData.setCurrentSessionMode(forthSessionMode);
		}
		ForthMessage response;
		// These record the outcome of the most recent refusal. They start at 0, so if only
		// unrecognised replies arrive, the thrown SessionRejectedException carries reason 0 and
		// return code 0.
		byte reason = 0;
		boolean refused = false;
		long retValue = 0;
		
		// Status is CONNECTING for the whole host loop, so isConnecting reports true while the
		// blocking connect and response calls run.
		status = SESSION_CONNECTING;
		connection = new ForthConnection();
		connection.setLocalClientType(338408593L);
		
		// Hosts are tried in list order and the loop stops at the first acceptance. A refusal or
		// an unknown reply moves on to the next host, so a later host can still succeed after an
		// earlier one refused.
		for (int connectionIndex = 0; connectionIndex < hostList.length; connectionIndex++) {
			if (hostList[connectionIndex] == null || hostList[connectionIndex].equals("0.0.0.0") || hostList[connectionIndex].equals("")) {
				// Haven't got an IP, so skip this host
				tracelog.log(Level.INFO, "Ignoring malformed ip for host [" + hostList[connectionIndex] + "]");
			} else if (connection.connect(hostList[connectionIndex], port)) {
				// The remote IP is recorded as soon as the socket connects, before the peer has
				// accepted. After a failed run it may therefore name a host that refused.
				sessionData.setRemoteIP(hostList[connectionIndex]);
				tracelog.log(Level.INFO, "Successful connection to [" + hostList[connectionIndex] + "] on port [" + port + "]");
				// The start request must be sent before waitResponse, which blocks until the peer
				// answers.
				sendSessionStart();
				response = waitResponse();
				// Only a reply of type 259 counts as acceptance, and it is cast to
				// ForthSessionAccepted. Any other reply, including null, is handled as a refusal
				// below.
				if (response != null && response.getMessageType() == 259) {
					// Session accepted so mark as connected
					status = SESSION_CONNECTED;
					tracelog.log(Level.INFO, "The connection attempt was accepted");
					setSessionEstablished((ForthSessionAccepted) response);
					break;
				} else {
					tracelog.log(Level.SEVERE, "The connection was refused");
					// Reason and return code are read only from a type-260 reply. Other replies
					// set refused without changing the stored values.
					if (response != null && response.getMessageType() == 260) {
						reason = ((ForthSessionRefused) response).getErrorReason();
						retValue = ((ForthSessionRefused) response).getRetCode();
						tracelog.log(Level.INFO, "Reason for refusal: [" + reason + "] and return value: [" + retValue + "]");
					} else {
						tracelog.log(Level.INFO, "Unknown packet received as a response to the session creation request: [" + (response != null ? String.valueOf(response.getMessageType()) : "null") + "]");
					}
					// Once any host has answered with something other than acceptance, the final
					// failure becomes a SessionRejectedException rather than a
					// ConnectionException.
					refused = true;
				}
			} else {
				tracelog.log(Level.INFO, "Failed connection to [" + hostList[connectionIndex] + "] on port [" + port + "]");
			}
		}
		// Reached after every host has been tried without acceptance. Status is reset before
		// throwing so that isDisconnected is true when the caller catches the exception.
		if (status != SESSION_CONNECTED) {
			status = SESSION_DISCONNECTED;
			if (refused) {
				throw new SessionRejectedException(reason, retValue);
			}
			throw new ConnectionException();
		}
	}

	/**
	 * Starts the Receiver Thread to handle packets received from the controlled
	 * system.
	 */
	public void startReceiver() {
		// Must follow a successful createSession, because the receiver is built around the
		// connection that method created. The thread gets this manager so that incoming packets
		// can reach dispatchPacket.
		receiver = new ForthReceiverThread(this, connection);
		tracelog.log(Level.INFO, "Starting Received Thread");
		receiver.start();
	}

	/**
	 * Closes the connection with the controlled system
	 */
	public void closeConnection() {
		// Does nothing unless a session is established. Status is set to DISCONNECTED first, so a
		// second call, including one triggered from the receiver path, returns here at once.
		if (status != SESSION_CONNECTED || connection == null) {
			return;
		}
		status = SESSION_DISCONNECTED;
		if (receiver != null) {
			receiver.stopThread();
		}
		// The master controller of a collaboration session ends the collaboration
		if (collabManager != null && collabManager.isMaster()) {
			collabManager.endCollaboration();
		}
		// The socket is closed last, after the receiver has been told to stop and any
		// collaboration has ended.
		connection.disconnect();
	}

	/**
	 * Notifies the session model that the peer closed the session if the
	 * session mode is not 128 and the session is connected. Otherwise the
	 * connection is closed.
	 */
	public void stopSession() {
		// Protocol mode 128 (application index 7) and any state other than CONNECTED close the
		// connection directly. In the connected case the model is told instead, and the close is
		// left to whatever it triggers. If the session is not connected, closeConnection returns
		// immediately, so the call has no effect.
		if (sessionData.getCurrentSessionMode() != 128 && status == SESSION_CONNECTED) {
			SessionModel.INSTANCE.setSessionClosedByPeer();
		} else {
			closeConnection();			
		}
	}

	/**
	 * Sends the session start request to the controlled system
	 */
	private void sendSessionStart() {
		ForthSessionStart sessionStart = new ForthSessionStart();
		// The request advertises version 5.1.0 and capabilities 0. The rest of its content comes
		// from the session data, the local user, the connection's local address and the OS info.
		sessionStart.setVersion((byte) 5);
		sessionStart.setSubversion((byte) 1);
		sessionStart.setRevision((byte) 0);
		sessionStart.setSessionToken(sessionData.getSessionToken());
		sessionStart.setLoggedUser(System.getProperty("user.name"));
		sessionStart.setIpAddress(connection.getLocalAddress());
		// The MAC address is looked up for the same local IP that the request reports, so both
		// describe the interface actually used for this connection.
		sessionStart.setMacAddress(NIC.getMACByIP(sessionStart.getIpAddress()));
		sessionStart.setOsId(Misc.getOSInfo().OS_Name);
		sessionStart.setCaps(0);
		// The mode sent is the one createSession stored, or whatever was already in the session
		// data when the requested mode did not translate.
		sessionStart.setSessionMode(sessionData.getCurrentSessionMode());

		ForthPacket packet = ForthPacket.packetFactory(sessionStart);
		connection.send(packet);
		tracelog.log(Level.INFO, "Sent request to create session");
	}

	/**
	 * Waits for a response from the controlled system.
	 * 
	 * This call blocks until a packet is received, so care should be taken
	 * before this is used.
	 * 
	 * @return the ForthMessage received from the controlled system
	 */
	public ForthMessage waitResponse() {
		ForthMessage forthMsg = null;
		// Blocks on the connection until a packet arrives, and returns the message decoded from
		// it.
		ForthPacket forthPacket = connection.recv();
		forthMsg = forthPacket.getMessage();
		return forthMsg;
	}

	/**
	 * Configures the session
	 * @param commandLine the session accepted message received from the peer
	 */
	private void setSessionEstablished(ForthSessionAccepted commandLine) {

		// The peer's reply overrides local values. In particular the session mode becomes whatever
		// the peer granted, which may differ from the one requested.
		sessionData.setRemoteVersion(commandLine.getVersion());
		sessionData.setRemoteSubversion(commandLine.getSubversion());
		sessionData.setRemoteRevision(commandLine.getRevision());
		sessionData.setRemoteOS(commandLine.getOsId());
		// The controller user name from the peer becomes the local screen name, and
		// sendChatMessage later puts it on outgoing chat.
		sessionData.setLocalScreenName(commandLine.getControllerUserName());
		sessionData.setRemoteScreenName(commandLine.getTargetUserName());
		sessionData.setRemoteCaps(commandLine.getCaps());
		sessionData.setSessionPolicies(commandLine.getPolicies1());
		sessionData.setSessionPolicies2(commandLine.getPolicies2());
		sessionData.setCurrentSessionMode(commandLine.getSessionMode());

        // The guard avoids building these strings when INFO logging is disabled.
        if (tracelog.isLoggable(Level.INFO)) {
            tracelog.log(Level.INFO, "Peer version " + commandLine.getVersion() + "." +
                    commandLine.getSubversion() + "." + commandLine.getRevision());
            tracelog.log(Level.INFO, "Peer OS ID: " + commandLine.getOsId());
            tracelog.log(Level.INFO, "Peer user screen name: " + commandLine.getTargetUserName());
            tracelog.log(Level.INFO, "Local user screen name: " + commandLine.getControllerUserName());
            tracelog.log(Level.INFO, "Peer capabilities: " + commandLine.getCaps());
            tracelog.log(Level.INFO, "Initial sesison mode: " + commandLine.getSessionMode());
            tracelog.log(Level.INFO, "Permitted policies: " + listAllowedPolicies(commandLine.getPolicies1()));
        }
	}
	
	public void cancelConnectionAttempt() {
		
	}
	
	/**
	 * Check whether the current client is the master controller in a collaboration
	 * session, with this determined through the absence of the lowest bit in the
	 * second set of policies
	 * @return true if currently the Sat Controller/Master
	 */
	public boolean isCollabMaster() {
		// getAcceptedDataForParticipant sets this second policy word to 1, so a participant whose
		// data comes from that message reports false here.
		return ((sessionData.getSessionPolicies2() & 1L) == 0L);
	}

    public boolean isChatModeAllowed() {
		// Each policy query tests one bit of the policy word, through the session data's
		// isPolicyEnabled. The bit values match the mnemonics in listAllowedPolicies; for example
		// 32 corresponds to rc_def_chat.
		return sessionData.isPolicyEnabled(32L);
	}

	public boolean isMonitorAllowed() {
		return sessionData.isPolicyEnabled(64L);
	}

	public boolean isGuidanceAllowed() {
		return sessionData.isPolicyEnabled(128L);
	}

	public boolean isRestrictedAllowed() {
		return sessionData.isPolicyEnabled(256L);
	}

	public boolean isActiveAllowed() {
		return sessionData.isPolicyEnabled(512L);
	}

	public boolean isFileTransferModeAllowed() {
		return sessionData.isPolicyEnabled(1024L);
	}

	public boolean isCommandPromptAllowed() {
		return sessionData.isPolicyEnabled(2048L);
	}

	public boolean isRebootAllowed() {
		return sessionData.isPolicyEnabled(4096L);
	}

	/*
	 * In-Session policies
	 */
	public boolean isChatMessagingAllowed() {
		return sessionData.isPolicyEnabled(32768L);
	}

	public boolean isFileSendInSessionAllowed() {
		return sessionData.isPolicyEnabled(65536L);
	}

	public boolean isFileRecvInSessionAllowed() {
		return sessionData.isPolicyEnabled(131072L);
	}

	public boolean isFileSendAllowed() {
		return sessionData.isPolicyEnabled(4194304L);
	}

	public boolean isFileReceiveAllowed() {
		return sessionData.isPolicyEnabled(8388608L);
	}
	
	public boolean isTargetPrivacy() {
		return sessionData.isPolicyEnabled(16384L);
	}
	
	/**
	 * Defines whether local auditing to a file is permitted
	 * @return true if the local auditing to a file is enabled, or false if 
	 * otherwise
	 */
	public boolean isLocalAuditAllowed() {
		// Tests the same bit (8) as canAuditToFile, so the two always agree.
		return sessionData.isPolicyEnabled(8L);
	}
	
	public boolean isCollaborationEnabled() {
		return sessionData.isPolicyEnabled(16L);
	}
	
	public boolean isLocalRecordingAllowed() {
		return sessionData.isPolicyEnabled(8192L);
	}
	
	public boolean isServerRecordingAllowed() {
		// Bit 2 is the flag that listAllowedPolicies labels rc_def_force_record.
		return sessionData.isPolicyEnabled(2L);
	}

	/**
	 * Defines whether the local user can enable Ctrl-Alt-Delete from the remote
	 * system
	 * @return true if the ability to generate Ctrl-Alt-Del exists, or false if 
	 * otherwise
	 */
	public boolean canCtrlAltDel() {
		// Capabilities come from the peer's accepted message, not from the policy word. Bit 4 is
		// tested here and bit 2 in canLockWorkstation; caps 6 would enable both.
		return (sessionData.getRemoteCaps() & 4L) != 0L;		
	}

    /**
     * Defines whether the local user can enable the lock workstation
     * functionality from the remote system
     * @return true if the ability to lock the workstation exists, or false if
     * otherwise
     */
    public boolean canLockWorkstation() {
        return (sessionData.getRemoteCaps() & 2L) != 0L;      
    }
	
	/**
	 * Defines whether the local user can audit actions performed on the remote
	 * system to a file located on the local system
	 * @return true if there is the ability to audit to a local file, or false
	 * if otherwise
	 */
	public boolean canAuditToFile() {
		return sessionData.isPolicyEnabled(8L);
	}

	/**
	 * Defines whether the local user can audit actions performed on controlled 
	 * system to a URL
	 * @return true if there is the ability to audit to a URL, or false
	 * if otherwise
	 */
	public boolean canAuditToURL() {
		return sessionData.isPolicyEnabled(4L);
	}

	/**
	 * List all allowed policies as a mnemonic. Only applicable to the first set
	 * of policies
	 * @param policyFlags the set of policies
	 * @return a string containing all current policies
	 */
	private String listAllowedPolicies(long policyFlags) {
		// Each enabled flag appends its mnemonic followed by ", " in the fixed order below, so a
		// non-empty result always ends with a trailing separator. For example, flags 32 and 64
		// give "rc_def_chat, rc_def_monitor, ". With no flag set, the result is an empty string.
		StringBuffer policies = new StringBuffer();
		
		if (sessionData.isPolicyEnabled(1L)) {
			policies.append("rc_def_encryption, ");
		}
		
		if (sessionData.isPolicyEnabled(2L)) {
			policies.append("rc_def_force_record, ");
		}

		if (sessionData.isPolicyEnabled(8192L)) {
			policies.append("rc_def_local_record, ");
		}

		if (sessionData.isPolicyEnabled(4L)) {
			policies.append("rc_def_forced_audit, ");
		}

		if (sessionData.isPolicyEnabled(8L)) {
			policies.append("rc_def_local_audit, ");
		}

		if (sessionData.isPolicyEnabled(16L)) {
			policies.append("rc_def_multi_controller, ");
		}

		if (sessionData.isPolicyEnabled(32L)) {
			policies.append("rc_def_chat, ");
		}

		if (sessionData.isPolicyEnabled(64L)) {
			policies.append("rc_def_monitor, ");
		}

		if (sessionData.isPolicyEnabled(128L)) {
			policies.append("rc_def_guidance, ");
		}

		if (sessionData.isPolicyEnabled(256L)) {
			policies.append("rc_def_restricted, ");
		}

		if (sessionData.isPolicyEnabled(512L)) {
			policies.append("rc_def_active, ");
		}

		if (sessionData.isPolicyEnabled(1024L)) {
			policies.append("rc_def_file_transfer, ");
		}

		if (sessionData.isPolicyEnabled(2048L)) {
			policies.append("rc_def_command, ");
		}

		if (sessionData.isPolicyEnabled(4096L)) {
			policies.append("rc_def_reboot, ");
		}

		if (sessionData.isPolicyEnabled(16384L)) {
			policies.append("rc_def_allow_input_lock, ");
		}

		if (sessionData.isPolicyEnabled(32768L)) {
			policies.append("rc_def_insession_chat, ");
		}

		if (sessionData.isPolicyEnabled(65536L)) {
			policies.append("rc_def_insession_ft (send), ");
		}

		if (sessionData.isPolicyEnabled(131072L)) {
			policies.append("rc_def_insession_ft (recv), ");
		}

		if (sessionData.isPolicyEnabled(4194304L)) {
			policies.append("rc_def_ftmode (send), ");
		}

		if (sessionData.isPolicyEnabled(8388608L)) {
			policies.append("rc_def_ftmode (recv), ");
		}
		
		return policies.toString();
	}

	/**
	 * Dispatches the packet that was acquired by the ForthReceiverThread
	 * @param forthPacket the packet acquired
	 */
	void dispatchPacket(ForthPacket forthPacket) {
		ForthMessage forthMessage;
		// Every packet is forwarded to collaboration participants before it is handled locally,
		// including the close notification and unknown types.
		if (collabManager != null) {
			collabManager.forwardPatientPacket(forthPacket, null);
		}

		// The switch is on the header type. The message body is decoded with getMessage only in
		// the cases that read it; notification types such as 258 or 279 are acted on from the
		// header alone.
		switch (forthPacket.getHeader().getType()) {
		case 258:
			// Notification that the peer closed the session
			stopSession();
			break;
		case 266:
			forthMessage = forthPacket.getMessage();
			// Notification that the session mode change was successful
			tracelog.log(Level.FINE, "Received message to change to new session mode [" + ((ForthSessionMode) forthMessage).getSessionMode() + "]");
			// The confirmed mode is stored in protocol form and given to the model as an
			// application index. For example, 32 is stored and index 5 is passed. A value that is
			// not in the table reaches the model as -1.
			sessionData.setCurrentSessionMode(((ForthSessionMode) forthMessage).getSessionMode());
			SessionModel.INSTANCE.changeCurrentSessionMode(getSessionMode(((ForthSessionMode) forthMessage).getSessionMode()));
			break;
		case 267:
			forthMessage = forthPacket.getMessage();

			synchronized (screenListeners) {
				Iterator iterator = screenListeners.iterator();
				while (iterator.hasNext()) {
					ScreenListener listener = (ScreenListener) iterator.next();
					listener.newScreenUpdate((ForthScreenUpdate) forthMessage);
				}
			}
			break;
		case 279:
			// Received acceptance to enable privacy mode
			tracelog.log(Level.FINE, "Received privacy set to on message");
			SessionModel.INSTANCE.updatePrivacyModeStatus(true);
			break;
		case 280:
			// Received acceptance to disable privacy mode
			tracelog.log(Level.FINE, "Received privacy set to off message");
			SessionModel.INSTANCE.updatePrivacyModeStatus(false);
			break;
		case 282:
			// Received blocking of target keyboard and mouse
			tracelog.log(Level.FINE, "Received blocked input message");
			SessionModel.INSTANCE.updateInputBlocked(true);
			break;
		case 283:
			// Received unblocking of target keyboard and mouse
			tracelog.log(Level.FINE, "Received unblocked input message");
			SessionModel.INSTANCE.updateInputBlocked(false);
			break;
		case 336:
			forthMessage = forthPacket.getMessage();
			tracelog.log(Level.FINE, "Received volume list: with [" + ((ForthVolumeList) forthMessage).getVolumes().length + "] volumes\n");
			synchronized (fileTransferListeners) {
				Iterator iterator = fileTransferListeners.iterator();
				while (iterator.hasNext()) {
					FileTransferListener listener = (FileTransferListener) iterator.next();
					// Volumes are reported with an empty path, which listeners can use to tell the
					// volume list apart from a directory listing.
					listener.fileList("", forthVolumeListToItemsList(((ForthVolumeList) forthMessage).getVolumes()));
				}
			}
			break;
		case 290:
			forthMessage = forthPacket.getMessage();
			tracelog.log(Level.FINE, "Received path list for [" + ((ForthFileList) forthMessage).getPath() + "] with [" + ((ForthFileList) forthMessage).getFiles().length + "] elements");
			synchronized (fileTransferListeners) {
				Iterator iterator = fileTransferListeners.iterator();
				while (iterator.hasNext()) {
					FileTransferListener listener = (FileTransferListener) iterator.next();
					// The listing is converted once per listener. Each conversion adds a ".."
					// entry unless the path is a root.
					listener.fileList(((ForthFileList) forthMessage).getPath(), forthFileListToItemsList(((ForthFileList) forthMessage).getPath(), ((ForthFileList) forthMessage).getFiles()));
				}
			}
			break;
		case 337:
			forthMessage = forthPacket.getMessage();
			tracelog.log(Level.FINE, "Received file transfer acceptance for transferId [" + ((ForthFileAccepted) forthMessage).getFileId() + "]");
			synchronized (fileTransferListeners) {
				Iterator iterator = fileTransferListeners.iterator();
				while (iterator.hasNext()) {
					FileTransferListener listener = (FileTransferListener) iterator.next();
					listener.fileAccepted(((ForthFileAccepted) forthMessage).getFileId());
				}
			}
			break;
		case 293:
			forthMessage = forthPacket.getMessage();
			tracelog.log(Level.FINE, "Received file start request [" + ((ForthFileStart) forthMessage).getFileId() + "] for filename [" + ((ForthFileStart) forthMessage).getFileName() + "]" + "to path [" + ((ForthFileStart) forthMessage).getFileName() + "] with size [" + ((ForthFileStart) forthMessage).getSize() + "] and request to overwrite: " + ((ForthFileStart) forthMessage).isOverwrite());
			synchronized (fileTransferListeners) {
				Iterator iterator = fileTransferListeners.iterator();
				while (iterator.hasNext()) {
					FileTransferListener listener = (FileTransferListener) iterator.next();
					listener.fileStart(((ForthFileStart) forthMessage).getFileId(), ((ForthFileStart) forthMessage).getPath(), ((ForthFileStart) forthMessage).getFileName(), ((ForthFileStart) forthMessage).getSize(), ((ForthFileStart) forthMessage).isOverwrite());
				}
			}
			break;
		case 294:
			forthMessage = forthPacket.getMessage();
			tracelog.log(Level.FINE, "Received file chunk for id [" + ((ForthFileChunk) forthMessage).getFileId() + "] with offset [" + ((ForthFileChunk) forthMessage).getOffset() + "]" + "and length [" + ((ForthFileChunk) forthMessage).getFileChunkData().length + "]");
			synchronized (fileTransferListeners) {
				Iterator iterator = fileTransferListeners.iterator();
				while (iterator.hasNext()) {
					FileTransferListener listener = (FileTransferListener) iterator.next();
					listener.fileChunk(((ForthFileChunk) forthMessage).getFileId(), ((ForthFileChunk) forthMessage).getOffset(), ((ForthFileChunk) forthMessage).getFileChunkData());
				}
			}
			break;
		case 296:
			forthMessage = forthPacket.getMessage();
			tracelog.log(Level.FINE, "Received file transfer end for transferId [" + ((ForthFileEnd) forthMessage).getFileId() + "]");
			synchronized (fileTransferListeners) {
				Iterator iterator = fileTransferListeners.iterator();
				while (iterator.hasNext()) {
					FileTransferListener listener = (FileTransferListener) iterator.next();
					listener.fileEnd(((ForthFileEnd) forthMessage).getFileId());
				}
			}
			break;
		case 297:
			forthMessage = forthPacket.getMessage();
			tracelog.log(Level.FINE, "Received file abort for id [" + ((ForthFileAbort) forthMessage).getFileId() + "]");
			synchronized (fileTransferListeners) {
				Iterator iterator = fileTransferListeners.iterator();
				while (iterator.hasNext()) {
					FileTransferListener listener = (FileTransferListener) iterator.next();
					// An abort is reported through fileAborted with error code -1, while a
					// type-298 error passes the peer's own code through the same callback.
					listener.fileAborted(((ForthFileAbort) forthMessage).getFileId(), -1);
				}
			}
			break;
		case 298:
			forthMessage = forthPacket.getMessage();
			tracelog.log(Level.FINE, "Received file transfer error for transferId [" + ((ForthFileError) forthMessage).getFileId() + "] with error code [" + ((ForthFileError) forthMessage).getError() + "]");
			synchronized (fileTransferListeners) {
				Iterator iterator = fileTransferListeners.iterator();
				while (iterator.hasNext()) {
					FileTransferListener listener = (FileTransferListener) iterator.next();
					listener.fileAborted(((ForthFileError) forthMessage).getFileId(), ((ForthFileError) forthMessage).getError());
				}
			}
			break;
		case 299:
			forthMessage = forthPacket.getMessage();
			tracelog.log(Level.FINE, "Received chat message");
			synchronized (chatListeners) {
				Iterator iterator = chatListeners.iterator();
				while (iterator.hasNext()) {
					ChatListener listener = (ChatListener) iterator.next();
					listener.newChatMessage(((ForthChatMessages) forthMessage).getUserName(), ((ForthChatMessages) forthMessage).getMessage());
				}
			}
			break;
		case 302:
			forthMessage = forthPacket.getMessage();
			String result = "";
			tracelog.log(Level.FINE, "Received remote system information");
			// Only content type 0 is decoded; any other type produces no notification. If decoding
			// fails, the listeners still receive the empty string that result started with.
			if (((ForthSysInfo) forthMessage).getContentType() == 0) {
				try {
					result = new String(((ForthSysInfo) forthMessage).getResponseData(), ForthConstants.ENCODING);
				} catch (UnsupportedEncodingException e) {
                    tracelog.log(Level.WARNING, "Error attempting to decode UTF-8 System Information response", e);
				}
				synchronized (systemInfoListeners) {
					Iterator iterator = systemInfoListeners.iterator();
					while (iterator.hasNext()) {
						SystemInfoListener listener = (SystemInfoListener) iterator.next();
						listener.newSysInfo(result);
					}
				}
			}
			break;
		case 303:
			tracelog.log(Level.FINE, "Received failed system information message");
			SessionModel.INSTANCE.showErrorMessage(Messages.getString("ReceiveThread.MsgBoxErrorFailedSystemInfo"));
			break;
		case 305:
			forthMessage = forthPacket.getMessage();
			tracelog.log(Level.FINE, "Received clipboard contents from peer");
			// Text is decoded with the protocol encoding and falls back to the platform default
			// charset. Non-text content types are only logged.
			if (((ForthClipboard) forthMessage).getContentType() == 0) {
				String clipboardContents;
				try {
					clipboardContents = new String(((ForthClipboard) forthMessage).getCbData(), ForthConstants.ENCODING);
				} catch (UnsupportedEncodingException e1) {
					clipboardContents = new String(((ForthClipboard) forthMessage).getCbData());
				}
				SessionModel.INSTANCE.updateClipboardText(clipboardContents);
			} else {
				tracelog.log(Level.WARNING, "Unable to handle clipboard contents of type: " + ((ForthClipboard) forthMessage).getContentType());
			}
			break;
		case 308:
			// Notification that control was granted
			synchronized (controlListeners) {
				Iterator iterator = controlListeners.iterator();
				while (iterator.hasNext()) {
					ControlListener listener = (ControlListener) iterator.next();
					listener.setControlGranted();
				}
			}
			break;
		case 309:
			// Notification that control was revoked
			synchronized (controlListeners) {
				Iterator iterator = controlListeners.iterator();
				while (iterator.hasNext()) {
					ControlListener listener = (ControlListener) iterator.next();
					listener.setControlRevoked();
				}
			}
			break;
		case 338:
			tracelog.log(Level.INFO, "Reived a refusal for the requested mode change");
			// The session mode in sessionData is left unchanged, so it still holds the mode that
			// was in force before the request.
			SessionModel.INSTANCE.changeSessionRefused();
			// Notification of a refused session mode change
			break;
		// Unknown types are dropped here, after already having been forwarded to any collaboration
		// manager.
		default:
			break;
		}
	}

	public boolean isConnected() {
		return status == SESSION_CONNECTED;
	}

	public boolean isConnecting() {
		return status == SESSION_CONNECTING;
	}

	public boolean isDisconnected() {
		return status == SESSION_DISCONNECTED;
	}

	public ForthSessionData getSessionData() {
		return sessionData;
	}
	
	public ForthSessionAccepted getAcceptedDataForParticipant() {
		// Builds an accepted message for collaboration participants from the negotiated session
		// data. The controller name is fixed, the second policy word is 1 so that isCollabMaster
		// is false for the receiver, the third word is 0, and the peer caps are narrowed to int.
		ForthSessionAccepted accept = new ForthSessionAccepted();
		accept.setControllerUserName("SatController");
		accept.setOsId(sessionData.getRemoteOS());
		accept.setPolicies1(sessionData.getSessionPolicies());
		accept.setPolicies2(1L);
		accept.setPolicies3(0L);
		accept.setVersion(sessionData.getRemoteVersion());
		accept.setSubversion(sessionData.getRemoteSubversion());
		accept.setRevision(sessionData.getRemoteRevision());
		accept.setSessionMode(sessionData.getCurrentSessionMode());
		accept.setTargetUserName(sessionData.getRemoteScreenName());
		accept.setCaps((int) sessionData.getRemoteCaps());
		return accept;
	}

	/*
	 * Listener registration methods
	 */
	
	public void addScreenListener(ScreenListener listener) {
		// Registration ignores a listener that is already present, as judged by contains, so the
		// same listener is never notified twice for one packet.
		synchronized (screenListeners) {
			if (!screenListeners.contains(listener)) {
				screenListeners.add(listener);
			}
		}
	}

	public void removeScreenListener(ScreenListener listener) {
		synchronized (screenListeners) {
			screenListeners.remove(listener);
		}
	}

	public void addChatListener(ChatListener listener) {
		synchronized (chatListeners) {
			if (!chatListeners.contains(listener)) {
				chatListeners.add(listener);
			}
		}
	}

	public void removeChatListener(ChatListener listener) {
		synchronized (chatListeners) {
			chatListeners.remove(listener);
		}
	}

	public void addFileTransferListener(FileTransferListener listener) {
		synchronized (fileTransferListeners) {
			if (!fileTransferListeners.contains(listener)) {
				fileTransferListeners.add(listener);
			}
		}
	}

	public void removeFileTransferListener(FileTransferListener listener) {
		synchronized (fileTransferListeners) {
			fileTransferListeners.remove(listener);
		}
	}

	public void addSystemInfoListener(SystemInfoListener listener) {
		synchronized (systemInfoListeners) {
			if (!systemInfoListeners.contains(listener)) {
				systemInfoListeners.add(listener);
			}
		}
	}
	
	public void removeSystemInfoListener(SystemInfoListener listener) {
		synchronized (systemInfoListeners) {
			systemInfoListeners.remove(listener);
		}
	}
	
	public void addControlListener(ControlListener listener) {
		synchronized (controlListeners) {
			if (!controlListeners.contains(listener)) {
				controlListeners.add(listener);
			}
		}
	}
	
	public void removeControlListener(ControlListener listener) {
		synchronized (controlListeners) {
			controlListeners.remove(listener);
		}
	}

	public void addPingListener(PingListenerInterface pli) {
		synchronized (pingListeners) {
			if (!pingListeners.contains(pli)) {
				pingListeners.add(pli);
			}
		}
	}

	public void removePingListener(PingListenerInterface pli) {
		synchronized (pingListeners) {
			pingListeners.remove(pli);
		}
	}


	/* 
	 * Outgoing packet methods
	 * 
	 * These methods serve as convenience methods. They do not affect the
	 * user interface components. Rather, they are responsible for hiding the
	 * aspects of packet creation and transmission.
	 */
	
	/**
	 * Requests the remote session to change its colour depth
	 */
	public void changeTrueColour(boolean trueColour) {
		// True colour requests 24 bits per pixel and anything else requests 8. This does not
		// depend on the session mode.
		int depth;
		if (trueColour) {
			depth = 24;
		} else {
			depth = 8;
		}
		ForthChangeRes forthChangeRes = new ForthChangeRes();
		forthChangeRes.setDepth(depth);

		ForthPacket packet = ForthPacket.packetFactory(forthChangeRes);
		connection.send(packet);
		tracelog.log(Level.FINE, "Request to change remote session bitdepth to [" + ((ForthChangeRes) forthChangeRes).getDepth() + "]");
	}

	public void getSysInfo() {
		ForthGetSysInfo gsi = new ForthGetSysInfo();
		// Content type 0 is the only type that the type-302 handler in dispatchPacket decodes into
		// text.
		gsi.setContentType((byte) 0);

		ForthPacket packet = ForthPacket.packetFactory(gsi);
		connection.send(packet);
		tracelog.log(Level.FINE, "Request to get remote system information");
	}

	public void requestSessionMode(int currentSessionMode) {
		int sessionMode = getForthSessionMode(currentSessionMode);
		// Nothing is sent for an index outside the table or for the mode already in force. The
		// stored mode is not changed here; it is updated only when the peer confirms with a
		// type-266 message.
		if (sessionMode == -1 || sessionMode == sessionData.getCurrentSessionMode()) {
			return;
		}
		ForthSessionMode sessionModePacket = new ForthSessionMode();
		sessionModePacket.setSessionMode(sessionMode);

		ForthPacket packet = ForthPacket.packetFactory(sessionModePacket);
		connection.send(packet);
		tracelog.log(Level.FINE, "Request to change the session mode to " + ((ForthSessionMode) sessionModePacket).getSessionMode());
	}

	public void sendChatMessage(String chatMessage) {
		// Outgoing chat uses the same type, 299, that dispatchPacket handles for incoming chat.
		// The sender name is the local screen name from the accepted message.
		ForthChatMessages messages = new ForthChatMessages(299);
		messages.setMsgType((byte) 0);
		messages.setUserName(sessionData.getLocalScreenName());
		messages.setMessage(chatMessage);

		ForthPacket packet = ForthPacket.packetFactory(messages);
		connection.send(packet);
		// Forward to the collaboration participants
		if (collabManager != null && collabManager.isMaster()) {
			collabManager.forwardPatientPacket(packet, null);
		}
		if (tracelog.isLoggable(Level.FINE)) {
			tracelog.log(Level.FINE, "Sent chat message to username [" + ((ForthChatMessages) messages).getUserName() + "]");
		}
	}
	
	public void sendMouseEvent(int x, int y, byte button, byte action) {
		// Mouse input is sent only in protocol mode 8 (application index 3); in any other mode the
		// event is silently dropped.
		if (sessionData.getCurrentSessionMode() != 8) {
			return;
		}
		ForthMouse event = new ForthMouse();
		event.setX(x);
		event.setY(y);
		event.setButtons(button);
		event.setAction(action);
		ForthPacket tempPacket = ForthPacket.packetFactory(event);
		connection.send(tempPacket);
	}
	
	public void sendMousePress(int x, int y, int button, boolean isDoubleClick) {
		// Action codes: press 1, double-click press 7, release 2, and 3 for both move and drag. A
		// move is distinguished only by sending button 0.
		sendMouseEvent(x, y, (byte) button, isDoubleClick ? (byte) 7 : (byte) 1);
	}
	
	public void sendMouseRelease(int x, int y, int button) {
		sendMouseEvent(x, y, (byte) button, (byte) 2);
	}

	public void sendMouseMove(int x, int y) {
		sendMouseEvent(x, y, (byte) 0, (byte) 3);
	}

	public void sendMouseDrag(int x, int y, int button) {
		sendMouseEvent(x, y, (byte) button, (byte) 3);
	}

	public void sendKeyboardStatus(boolean isCapsLockSet, boolean isScrollLockSet, boolean isNumLockSet) {
		ForthSyncKeyLeds syncKeyLeds = new ForthSyncKeyLeds();
		int flags = 0;
		// The lock states are packed as scroll 1, num 2 and caps 4. For example, caps and num lock
		// on gives 6. Unlike key events, this is sent in any mode.
		if (isCapsLockSet) flags |= 4;
		if (isScrollLockSet) flags |= 1;
		if (isNumLockSet) flags |= 2;
		syncKeyLeds.setLeds(flags);
		connection.send(ForthPacket.packetFactory(syncKeyLeds));
		
		tracelog.log(Level.INFO, "Sent Keyboard Lock status: Num[" + isNumLockSet + "] Caps[" + isCapsLockSet + "] Scroll[" + isScrollLockSet + "]");
	}

	/**
	 * Builds a keyboard packet with the basic settings to be used
	 */
	public void sendKeyboardEvent(byte action, byte keyCode, int extended, char unicode) {
		// Applies the same mode-8 gate as mouse events, so every key press, release and special
		// key below is dropped outside that mode.
		if (sessionData.getCurrentSessionMode() != 8) {
			return;
		}
		ForthKeyboard key = new ForthKeyboard();
		key.setAction(action);
		key.setEventType(keyCode);
		key.setKey(extended);
		key.setUnicodeChar(unicode);

		ForthPacket packet = ForthPacket.packetFactory(key);
		connection.send(packet);
	}

	public void sendKeyPress(int keyCode, int extended, char unicode) {
		// The key code is narrowed to a byte, so codes above 127 wrap; for example, 200 is sent as
		// -56.
		sendKeyboardEvent((byte) 1, (byte) keyCode, extended, unicode);
	}
	
	public void sendKeyRelease(int keyCode, int extended, char unicode) {
		sendKeyboardEvent((byte) 2, (byte) keyCode, extended, unicode);
	}

	/**
	 * Sends the special instruction to lock the remote workstation
	 */
	public void sendLockWorkstation() {
		if (sessionData.getCurrentSessionMode() != 8) {
			return;
		}
		// Locking uses a bare packet of type 274 with no message body, and is allowed only in mode
		// 8.
		ForthPacket packet = ForthPacket.packetFactory(274);
		connection.send(packet);
        tracelog.log(Level.FINE, "Send special instruction to lock the workstation");
	}

	public void sendOpenURL(String URL) {
		// An empty or null URL is ignored. Sending is allowed in protocol modes 4, 8 and 16.
		if (URL == null || URL.equalsIgnoreCase("")) {
			return;
		}
		if (sessionData.getCurrentSessionMode() != 8
				&& sessionData.getCurrentSessionMode() != 4
				&& sessionData.getCurrentSessionMode() != 16) {
			return;
		}
        ForthOpenURL temp1 = new ForthOpenURL();
		temp1.setUrl(URL);
		ForthPacket packet = ForthPacket.packetFactory(temp1);
		
		connection.send(packet);
        tracelog.log(Level.FINE, "Send url to open: [" + URL + "]");
	}

	public void sendInjectString(String injectedText) {
		if (injectedText == null || injectedText.equalsIgnoreCase("")) {
			return;
		}
		// Whole strings are injected only in mode 8, the same mode that individual key events
		// require.
		if (sessionData.getCurrentSessionMode() != 8) {
			return;
		}
		ForthInjectKeyboard key = new ForthInjectKeyboard();
		key.setText(injectedText);
		connection.send(ForthPacket.packetFactory(key));
		tracelog.log(Level.FINE, "Send full string of text: [" + injectedText + "]");
	}

	public void sendAltF4() {
        tracelog.log(Level.FINE, "Send special key ALT-F4");
		// Each special-key method sends a negative action byte with event type 2, no extended key
		// and a blank character, through sendKeyboardEvent. These too are sent only in mode 8.
		sendKeyboardEvent((byte) -3, (byte) 2, 0, ' ');
	}

    public void sendCtrlEsc() {
        tracelog.log(Level.FINE, "Send special key Ctrl-Esc");
        sendKeyboardEvent((byte) -16, (byte) 2, 0, ' ');
    }

    public void sendAltEnter() {
        tracelog.log(Level.FINE, "Send special key ALT-Enter");
        sendKeyboardEvent((byte) -6, (byte) 2, 0, ' ');
    }

	public void sendCtrlAltDel() {
        tracelog.log(Level.FINE, "Send special key Ctrl-Alt-Del");
		sendKeyboardEvent((byte) -1, (byte) 2, 0, ' ');
	}

    public void sendAltTabStart() {
        tracelog.log(Level.FINE, "Send special key Alt-Tab press");
        sendKeyboardEvent((byte) -5, (byte) 2, 0, ' ');
    }

    public void sendAltTabEnd() {
        tracelog.log(Level.FINE, "Send special key Alt-Tab released");
        sendKeyboardEvent((byte) -4, (byte) 2, 0, ' ');
    }

	public void sendFileStart(long fileId, long totalSize, String fileName, String remotePath, boolean overwrite) {
		// Sending is always allowed in protocol mode 32 (application index 5). In any other mode
		// it needs the in-session send policy, bit 65536. sendFileChunk and sendFileEnd repeat
		// this check, so a whole transfer obeys the same rule.
		if (sessionData.getCurrentSessionMode() != 32) {
			// Basic session mode check
			if (!isFileSendInSessionAllowed()) {
				return;
			}
		}

		ForthFileStart fileStart = new ForthFileStart();
		fileStart.setFileId(fileId);
		fileStart.setSize(totalSize);
		fileStart.setFileName(fileName);
		fileStart.setPath(remotePath);
		fileStart.setOverwrite(overwrite);

		ForthPacket packet = ForthPacket.packetFactory(fileStart);
		connection.send(packet);
		if (tracelog.isLoggable(Level.FINE)) {
			tracelog.log(Level.FINE, "Send file start request [" + fileStart.getFileId() + "] for filename [" + fileStart.getFileName() + "]" + "to path [" + fileStart.getFileName() + "] with size [" + fileStart.getSize() + "] and request to overwrite: " + fileStart.isOverwrite());
		}
	}

	public void sendFileChunk(long transferId, long offset, byte[] buffer) {
		if (sessionData.getCurrentSessionMode() != 32) {
			// Basic session mode check
			if (!isFileSendInSessionAllowed()) {
				return;
			}
		}

		ForthFileChunk fileChunk = new ForthFileChunk();
		fileChunk.setFileId(transferId);
		fileChunk.setOffset(offset);
		fileChunk.setFileChunkData(buffer);
		// The checksum field is always sent as -1 for outgoing chunks.
		fileChunk.setChecksum(-1L);

		ForthPacket packet = ForthPacket.packetFactory(fileChunk);
		connection.send(packet);
		if (tracelog.isLoggable(Level.FINE)) {
			tracelog.log(Level.FINE, "Send file chunk for id [" + fileChunk.getFileId() + "] with offset [" + fileChunk.getOffset() + "]" + "and length [" + fileChunk.getFileChunkData().length + "]");
		}
	}

	public void sendFileEnd(long fileId) {
		if (sessionData.getCurrentSessionMode() != 32) {
			// Basic session mode check
			if (!isFileSendInSessionAllowed()) {
				return;
			}
		}

		ForthFileEnd fileEnd = new ForthFileEnd();
		fileEnd.setFileId(fileId);
		ForthPacket packet = ForthPacket.packetFactory(fileEnd);
		connection.send(packet);
		tracelog.log(Level.FINE, "Send end of file marker for transfer id [" + fileEnd.getFileId() + "]");
	}

	/**
	 * Aborts and acceptances are sent in any mode, so a transfer can still be cancelled or
	 * acknowledged after the mode changes.
	 */
	public void sendFileAbort(long fileId) {
		ForthFileAbort abort = new ForthFileAbort();
		abort.setFileId(fileId);
		ForthPacket packet = ForthPacket.packetFactory(abort);
		connection.send(packet);
		tracelog.log(Level.FINE, "Send file abort for transfer id: [" + abort.getFileId() + "]");
	}

	public void sendFileAccept(long fileId) {
		ForthFileAccepted accept = new ForthFileAccepted();
		accept.setFileId(fileId);
		ForthPacket packet = ForthPacket.packetFactory(accept);
		connection.send(packet);

		tracelog.log(Level.FINE, "Send file [" + accept.getFileId() + "] accepted");
	}

	public void sendAskVolumeList() {
		// Volume listing is available only in mode 32, and uses a bare packet of type 329. The
		// reply arrives as type 336 in dispatchPacket.
		if (sessionData.getCurrentSessionMode() != 32) {
			return;
		}		
		ForthPacket packet =  ForthPacket.packetFactory(329);
		connection.send(packet);
		tracelog.log(Level.FINE, "Request remote volume list");
	}

	public void sendAskList(String filePath) {
		// Directory listing is available only in mode 32. The reply arrives as type 290 and is
		// turned into items by forthFileListToItemsList.
		if (sessionData.getCurrentSessionMode() != 32) {
			return;
		}		
		ForthFilePathMessages temp1 = new ForthFilePathMessages(289);
		temp1.setPath(filePath);
		ForthPacket packet = ForthPacket.packetFactory(temp1);
		
		connection.send(packet);
		tracelog.log(Level.FINE, "Sent request for contents list of path: [" + ((ForthFilePathMessages) temp1).getPath() + "]");
	}

	public void sendFileRequest(String remotePath, long transferId) {
		// Pulling a file outside mode 32 needs the in-session receive policy, bit 131072. A null
		// path is sent as an empty string.
		if (sessionData.getCurrentSessionMode() != 32) {
			// Basic session mode check
			if (!isFileRecvInSessionAllowed()) {
				return;
			}
		}		
		ForthFileAsk asker = new ForthFileAsk();
		
		if (remotePath == null) {
			remotePath = "";
		}
		
		asker.setPath(remotePath);
		asker.setFileId(transferId);
		ForthPacket packet = ForthPacket.packetFactory(asker);
		connection.send(packet);
        tracelog.log(Level.FINE, "Send request to pull a file");
	}

	public void sendPathCreate(String remoteParentPath, String directoryName) {
		if (sessionData.getCurrentSessionMode() != 32) {
			// Outside mode 32, creating and deleting paths depends on the send policy for
			// file-transfer mode (4194304), not on the in-session bit. Null arguments are ignored.
			if (!isFileSendAllowed()) {
				return;
			}
		}		
		if (remoteParentPath == null || directoryName == null) {
			return;
		}
		ForthFilePathMessages temp1 = new ForthFilePathMessages(291);
		// outgoingBuildPath joins the parent and the new name unless the name is already absolute.
		// For example, "/home" and "tmp" give "/home/tmp".
		temp1.setPath(outgoingBuildPath(remoteParentPath, directoryName));
		ForthPacket packet = ForthPacket.packetFactory(temp1);

		connection.send(packet);
		tracelog.log(Level.FINE, "Send request to create path: [" + ((ForthFilePathMessages) temp1).getPath() + "]");
	}

	public void sendPathDelete(String remotePath) {
		if (sessionData.getCurrentSessionMode() != 32) {
			if (!isFileSendAllowed()) {
				return;
			}
		}		
		if (remotePath == null) {
			return;
		}
		ForthFilePathMessages temp1 = new ForthFilePathMessages(292);
		temp1.setPath(remotePath);
		ForthPacket packet = ForthPacket.packetFactory(temp1);
		connection.send(packet);
		tracelog.log(Level.FINE, "Send request to delete: [" + ((ForthFilePathMessages) temp1).getPath() + "]");
	}

	/**
	 * Builds a packet with the text content to allow this alteration of the
	 * remote clipboard to occur
	 * 
	 * @param text
	 *            the text to place on the remote clipboard
	 */
	public void sendClipboardText(String text) {
		// Clipboard text is sent only in mode 8. It is encoded with the protocol encoding, falling
		// back to the platform default, and sent as content type 0.
		if (sessionData.getCurrentSessionMode() != 8) {
			return;
		}
		ForthClipboard clipboard = new ForthClipboard();
		clipboard.setContentType((byte) 0);
		try {
			clipboard.setCbData(text.getBytes(ForthConstants.ENCODING));
		} catch (UnsupportedEncodingException e) {
			clipboard.setCbData(text.getBytes());
		}

		ForthPacket packet = ForthPacket.packetFactory(clipboard);
		connection.send(packet);
		tracelog.log(Level.FINE, "Send text clipboard contents (" + text + ")");
	}
	
	public void sendClipboardRequest() {
		if (sessionData.getCurrentSessionMode() != 8) {
			return;
		}
		// Requests the peer's clipboard with a bare type-304 packet. The contents come back as
		// type 305 and go to SessionModel.
		ForthPacket packet = ForthPacket.packetFactory(304);
		connection.send(packet);
		tracelog.log(Level.FINE, "Send clipboard request");
	}

	

	/**
	 * Builds a guidance packet for a given event.
	 * @param action bitmask flag containing event flags
	 * @param x X coordinate
	 * @param y Y coordinate
	 * @param button button ID including none as 0x00
	 */
	private void sendGuidanceAction(byte action, int x, int y, byte button) {
		// Guidance is allowed in protocol modes 4, 8 and 16, the same set as sendOpenURL.
		if (sessionData.getCurrentSessionMode() != 8
			&& sessionData.getCurrentSessionMode() != 4
			&& sessionData.getCurrentSessionMode() != 16) {
			return;
		}
		ForthGuidanceAction guidanceAction = new ForthGuidanceAction();
		guidanceAction.setXCoordinate(x);
		guidanceAction.setYCoordinate(y);
		guidanceAction.setButton(button);
		guidanceAction.setAction(action);
		ForthPacket packet = ForthPacket.packetFactory(guidanceAction);
		connection.send(packet);
	}

	/* 
	 * These are the highlevel methods that request the relevant guidance message
	 * to be generated. There is no check as the this done in sendGuidanceAction.
	 */
	public void sendGuidanceMove(int x, int y, int button) {
		// Action codes used below: move 0, click 1, double-click 2, draw 3 or 4, highlight 5 or 6,
		// drag 7 (8 at its start) and clear 9.
		sendGuidanceAction((byte) 0, x, y, (byte) button);
	}

	public void sendGuidanceClick(int x, int y, int button, boolean isDblClick) {
		sendGuidanceAction(isDblClick ? (byte) 2 : (byte) 1, x, y, (byte) button);
	}

	public void sendGuidanceDrag(int x, int y, int button, boolean isStartOfDrag) {
		sendGuidanceAction(isStartOfDrag ? (byte) 8 : (byte) 7, x, y, (byte) button);		
	}

	public void sendGuidanceDraw(int x, int y, int button) {
		// Button 0 selects action 3, and any other button selects 4. Highlighting uses 5 and 6 the
		// same way.
		int action = button == 0 ? 3 : 4;
		sendGuidanceAction((byte) action, x, y, (byte) button);		
	}

	public void sendGuidanceHighlight(int x, int y, int button) {
		int action = button == 0 ? 5 : 6;
		sendGuidanceAction((byte) action, x, y, (byte) button);
	}

	public void sendGuidanceClear() {
		// Clearing needs no position or button, so zeros are sent for all three.
		sendGuidanceAction((byte) 9, 0, 0, (byte) 0);
	}

	/**
	 * Requests privacy mode to be enabled or disabled.
	 */
	public void sendPrivacyModeStatus(boolean setEnabled) {
		tracelog.log(Level.FINE, "Requested privacy mode set to " + setEnabled);
		// Type 277 requests privacy on and 278 requests it off. SessionModel is updated only when
		// dispatchPacket later receives type 279 or 280.
		ForthPacket packet = ForthPacket.packetFactory(setEnabled ? 277 : 278);
		connection.send(packet);
	}

	/**
	 * Send a request for mastership
	 */
	public boolean sendRequestControl() {
		tracelog.log(Level.FINE, "Request session control to master controller");
		// These control methods send without a mode check and always return true; the result does
		// not reflect whether the send succeeded.
		connection.send(ForthPacket.packetFactory(307));
		return true;
	}

	/**
	 * Send permission to give control
	 */
	public boolean sendGrantControl() {
		tracelog.log(Level.FINE, "Set control granted to selected sat controller");
		connection.send(ForthPacket.packetFactory(308));
		return true;
	}

	/**
	 * Send the removal of permission to give control
	 */
	public boolean sendRevokeControl() {
		tracelog.log(Level.FINE, "Set control revoked to selected sat controller");
		connection.send(ForthPacket.packetFactory(309));
		return true;
	}

	/**
	 * Send a request to the controlled system to change the monitors
	 * displayed at the controlling system
	 */
	public boolean sendChangeScreen(int[] monitors) {
		ForthChangeRes msg = new ForthChangeRes();
		// The screen is chosen with the same message that changeTrueColour uses, with depth 255
		// sent in place of a colour depth.
		msg.setDepth(255);
		
		int monitorValue = 0;
		for (int index = 0; index < monitors.length; index++) {
			// Monitor indices become bits, so {0, 2} gives 1 | 4 = 5. The 0xFFFF mask keeps only
			// the low 16 bits, so indices from 16 to 31 add nothing.
			monitorValue |= (1 << monitors[index]) & 0x0000FFFF;
		}
		msg.setScreen(monitorValue);
		ForthPacket packet2 = ForthPacket.packetFactory(msg);
		connection.send(packet2);
		tracelog.log(Level.FINE, "Request screen switch to screen [" + ((ForthChangeRes) msg).getScreen() + "]");
		return true;
	}
	
	/**
	 * Send a packet direct to the target
	 */
	public boolean send(ForthPacket packet) {
		// Sends the packet as given, with no session-mode or policy check.
		connection.send(packet);
		return true;
	}

	public static int getForthSessionMode(int sessionMode) {
		int returnValue = -1;
		// Out-of-range indices return -1. For example, 5 gives 32, while 8 and -1 both give -1.
		if (sessionMode >= 0 && sessionMode < SESSION_TRANSLATION.length) {
			returnValue = SESSION_TRANSLATION[sessionMode];
		}
		return returnValue;
	}

	public static int getSessionMode(int translatedFromModeId) {
		int returnValue = -1;
		// A linear search maps a protocol value back to its table index. For example, 16 gives 4;
		// a value that is not a single table entry, such as 3, gives -1.
		for (int index = 0; index < SESSION_TRANSLATION.length; index++) {
			if (SESSION_TRANSLATION[index] == translatedFromModeId) {
				returnValue = index;
				break;
			}
		}
		return returnValue;
	}
	
	public List forthVolumeListToItemsList(VolumesInfo[] rcVolumes) {
		List list = new ArrayList();
		// A null array yields an empty list. Each volume becomes an item of type 2, with its name
		// used as both the name and the path.
		if (rcVolumes != null) {
			for (int volIndex = 0; volIndex < rcVolumes.length; volIndex++) {
				VolumesInfo volume = rcVolumes[volIndex];
				FileTransferItem item = new FileTransferItem();
				item.setItemName(volume.getVolumeName());
				item.setItemPath(volume.getVolumeName());
				item.setTotalSize(volume.getTotalSize());
				item.setFreeSize(volume.getFreeSize());
				item.setFreeQuotaSize(volume.getFreeQuotaSize());
				item.setType(2);
				list.add(item);
			}
		}
		return list;		
	}
	
	public List forthFileListToItemsList(String remoteParentPath, FileAttributes[] rcFiles) {
		List list = new ArrayList();
		if (rcFiles == null) {
			return list;
		}
		// Add a parent entry unless the path is a root
		if (!remoteParentPath.equals("")
				&& !remoteParentPath.equals("/")
				&& !remoteParentPath.equals("\\")
				&& !(remoteParentPath.length() == 3
					&& (remoteParentPath.endsWith(":\\")
						|| remoteParentPath.endsWith(":/")))) {
			FileTransferItem item = new FileTransferItem();
			item.setType(5);
			item.setAttributes(0);
			item.setItemName("..");
			item.setItemPath(getParent(remoteParentPath));
			list.add(item);
		}
		for (int fileIndex = 0; fileIndex < rcFiles.length; fileIndex++) {
			FileAttributes file = rcFiles[fileIndex];
			FileTransferItem item = new FileTransferItem();
			item.setItemName(file.getFileName());
			// Child paths are joined with the peer's separator. For example, "C:\" with "temp"
			// gives "C:\temp", because a parent that already ends in the separator gets no extra
			// one.
			item.setItemPath(buildPath(remoteParentPath, file.getFileName()));
			item.setTotalSize(file.getSize());
			// File type 1 becomes item type 1; every other value becomes 0.
			if (file.getFileType() == 1) {
				item.setType(1);
			} else {
				item.setType(0);
			}
			list.add(item);
		}
		return list;		
	}
	
	private String getParent(String currentPath) {
		String separator = "/";
		// The separator follows the peer's OS as recorded at session acceptance, not the local OS.
		if (OSValue.isWindows(sessionData.getRemoteOS())) {
			separator = "\\";
		}
		// Returns everything before the last separator, so "/home/user" becomes "/home"; a
		// first-level folder gives its root, so "/home" becomes "/" and "C:\temp" "C:\".
		int last = currentPath.lastIndexOf(separator);
		// A path with no separator has both indexes at -1, so the result is the empty string.
		return currentPath.substring(0, last == currentPath.indexOf(separator) ? last + 1 : last);
	}
	
	private String outgoingBuildPath(String subRequest, String currentPath) {
		String separator = "/";
		if (OSValue.isWindows(sessionData.getRemoteOS())) {
			separator = "\\";
		}
		// No separator is added after an empty parent or one that already ends in the separator.
		// For example, "/" and "tmp" give "/tmp" rather than "//tmp".
		if (subRequest.equals("") || subRequest.endsWith(separator)) {
			separator = "";
		}
		
		if (OSValue.isWindows(sessionData.getRemoteOS())) {
			// On Windows peers, a name with a drive letter is used as given. A name starting with
			// "\" takes the drive of the parent: "D:\x" with "\abs" gives "D:\abs". With a parent
			// that has no drive, the name is used unchanged.
			if (currentPath.length() > 1 && currentPath.charAt(1) == ':') {
				//  Path in format: c:\*** so absolute path given to create
				return currentPath;
			} else if (currentPath.length() > 0 && currentPath.charAt(0) == '\\') {
				if (subRequest.length() > 1 && subRequest.charAt(1) == ':') {
					return new StringBuffer().append(Character.toString(subRequest.charAt(0))).append(":").append(currentPath).toString();
				} else {
					return currentPath;
				}
			}
		} else {
			// On other peers, a name starting with "/" is treated as absolute and replaces the
			// parent entirely.
			if (currentPath.length() > 0 && currentPath.charAt(0) == '/') {
				return currentPath;
			}
		}
		return subRequest + separator + currentPath;
	}
	
	/**
	 * Joins without any absolute-path handling. This suits names from a listing, which are always
	 * relative to the listed parent.
	 */
	public String buildPath(String subRequest, String currentPath) {
		String separator = "/";
		if (OSValue.isWindows(sessionData.getRemoteOS())) {
			separator = "\\";
		}
		if (subRequest.equals("") || subRequest.endsWith(separator)) {
			separator = "";
		}
		return subRequest + separator + currentPath;
	}

	public void setCollabManager(CollaborationManager collabManager) {
		// Passing null turns off forwarding both of incoming packets and of the master's own chat.
		this.collabManager = collabManager;
	}
}
