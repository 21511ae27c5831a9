package com.ibm.uk.greenock.ayudame.app;

import com.ibm.uk.greenock.ayudame.collab.ForthConsoleRelay;
import com.ibm.uk.greenock.ayudame.exceptions.ForthConClosedException;
import com.ibm.uk.greenock.ayudame.exceptions.ForthConIOException;
import com.ibm.uk.greenock.ayudame.exceptions.ForthConTimeoutException;
import com.ibm.uk.greenock.ayudame.exceptions.ForthException;
import com.ibm.uk.greenock.ayudame.exceptions.ForthIllegalPacketException;
import com.ibm.uk.greenock.ayudame.gui.CollaborationDialog;
import com.ibm.uk.greenock.ayudame.gui.RemoteViewPanel;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthConnection;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthPacket;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthPermRequest;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthPermResponse;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthRelayCodeRequest;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthRelayCodeResponse;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthRelayConnect;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthRelayDirectConnection;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthRelayInfoRequest;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthRelayInfoResponse;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthRelayNotifyReady;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthRelayResponse;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthScreenUpdate;
import com.ibm.uk.greenock.ayudame.recorder.EventRecorder;

import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Controls the creation and setup of a new session
 *
 */
public class SessionController {
	private static final int MAX_LOAD = 100;
	private static final int LOAD_THRESHOLD = 50;
	private ForthConnection connection;
	private RemoteViewPanel view;
	private static final Logger logger = Logger.getLogger(SessionController.class.getName());
	private boolean canChatOnly = false;
	private boolean canTakeover = false;
	private boolean canGuide = false;
	private boolean canViewOnly = false;
	private boolean useOpenPatientAuth = false;
	private String surveyUrl;
	private String relayWebRoot;
	private String sessionId;
	private ForthRelayCodeResponse receivedConnCode;
	private ForthRelayDirectConnection redirectDetails;
	private String bestHost = null;
	private CollaborationDialog collabDialog = null;
	private boolean collabEnabled = false;
	private boolean collabAllowed = false;
	private ForthConsoleRelay consoleCollabRelay;
	private boolean inControl = true;
	private boolean stateRequestingControl = false;

	public SessionController(RemoteViewPanel view) {
		super();
		this.view = view;
	}

	public boolean initConnection() {
		return initNoAuthConnection();
	}

	public boolean initOnSiteConnection() {
		int caps;
		ForthRelayConnect connectDirect;
		ForthRelayResponse response;

		// Retrieve relay list and try to find a working one
		if (Preferences.INSTANCE.getRelayHostList().size() == 0) {
			view
					.showErrorMessage(Messages
							.getString("SessionController.MsgDlgErrorNoRelayServers")); //$NON-NLS-1$
			return false;
		}

		// Start the relay connection process
		if (!findBestHost(Preferences.INSTANCE.getRelayHostList()))
			return false;

		// When console collaboration is enabled and the user declines a new session, the join path
		// is started and this setup stops.
		if (CompileTimeConstants.FEATURE_CONSOLE_COLLABORATION) {
			if (!view.askCreateNewSession()) {
				view.doConnectJoin(null);
				return false;
			}
		}

		// Indicate to the relay what capabilities are available
		caps = connection.getLocalCaps();
		if (canChatOnly)
			caps |= 0x10; // chat only
		if (canGuide)
			caps |= 0x20; // guidance
		if (canViewOnly)
			caps |= 0x40; // view only
		if (canTakeover)
			caps |= 0x80; // takeover
		connection.setLocalCaps(caps);

		// Get the code
		ForthRelayCodeResponse conGotResponse = requestConnectionCode();
		if (conGotResponse == null) {
			view
					.showErrorMessage(Messages
							.getString("SessionController.MsgDlgErrorReceiveConnCode")); //$NON-NLS-1$
			return false;
		}

		// Display response to relay, this will block until user closes
		// the dialog or server redirects the user
		byte statusCode = view.showConnectionCodeDialog(conGotResponse);
		// A status of -1 means the user closed the dialog, so the pending relay session is
		// cancelled before giving up.
		if (statusCode == -1) {
			// Disconnect from relay server
			connection.sendRelaySessionCancel();
			return false;
		}

		// Server wants us to connect to a different host
		if (redirectDetails != null) {
			connection.disconnect();
			try {
				connection.connectGuest(redirectDetails.getIp(),
						redirectDetails.getPort(), true);
			} catch (ForthException e) {
				logger.log(Level.SEVERE, Messages.getString("SessionController.LogMsgErrorRelayConnectRedirect") + e); //$NON-NLS-1$
				return false;
			} catch (UnknownHostException e) {
				logger.log(Level.SEVERE, Messages.getString("SessionController.LogMsgErrorRelayConnectRedirect") + e); //$NON-NLS-1$
				return false;
			}

			// Send relay connect request for the existing session
			connectDirect = new ForthRelayConnect();
			connectDirect.setConsole();
			connectDirect.setCanTransfer();
			connectDirect.setCodeAuth();
			connectDirect.setRequestId(redirectDetails.getSessionId());
			connectDirect
					.setUserId(TransientAppData.INSTANCE.getRelayUserId());

			// Send to relay server to complete the connection process
			if (!connection.sendRelayConnect(connectDirect)) {
				view
						.showErrorMessage(Messages
								.getString("SessionController.MsgDlgErrorConnectRelayServer"));
				return false;
			}

			// Wait for response from relay server
			response = connection.receiveRelayResponse();
			// A missing or denied response ends the setup without a message, unlike the same case
			// in initNoAuthConnection.
			if (response == null || response.isDenied())
				return false;
			canChatOnly = response.isChatOnlyAllowed();
			canTakeover = response.isTakeoverAllowed();
			canGuide = response.isGuidanceAllowed();
			canViewOnly = response.isViewOnlyAllowed();

			if (response.getScreenName() != null
					&& !response.getScreenName().equals(""))
				connection.setLocalUser(response.getScreenName());

			// Indicate to the relay what capabilities are available
			caps = connection.getLocalCaps();
			if (canChatOnly)
				caps |= 0x10; // chat only
			if (canGuide)
				caps |= 0x20; // guidance
			if (canViewOnly)
				caps |= 0x40; // view only
			if (canTakeover)
				caps |= 0x80; // takeover
			connection.setLocalCaps(caps);
		}

		// Start a pending relay session which may be in another host, depends
		// on
		// the redirect process.
		view
				.setBackgroundText(Messages
						.getString("SessionController.BackgroundStatusWaitingAcceptance")); //$NON-NLS-1$

		// TODO: Request details from the forthAgent here.
		String nhsNumber = "";
		String serialNumber = "";
		String dateOfBirth = "";

		if (useOpenPatientAuth) {
			nhsNumber = "";
			serialNumber = "";
			dateOfBirth = "";
		}

		try {
			if (connection.startGuestSession(nhsNumber, serialNumber,
					dateOfBirth, statusCode))
				return true;
			else
				return false;
		} catch (ForthException e) {
			return false;
		}
	}

	public boolean initNoAuthConnection() {
		// A new connection is created on every call, which replaces any connection held before.
		connection = new ForthConnection();
		String host = TransientAppData.INSTANCE.getTargetHostname();
		int port = TransientAppData.INSTANCE.getTargetPort();
		String id = TransientAppData.INSTANCE.getConnCode();

		view.highlightConnectButton(true, Preferences.INSTANCE
				.isForceEncryption());
		try {
			// Encryption is forced only if the preferences say so. The button is updated after
			// connecting to show whether the link actually ended up secure.
			if (connection.connectGuest(host, port, Preferences.INSTANCE
					.isForceEncryption())) {
			} else {
				String msg = Messages
						.getString("SessionController.MsgDlgErrorUnableConnect"); //$NON-NLS-1$
				// Doubles single quotes so that MessageFormat shows them as plain text.
				msg = msg.replaceAll("'", "''");
				Messages.getFormatter().applyPattern(msg);
				Object[] msgArgs = { host,
						Integer.toString(port) };
				view.showErrorMessage(Messages.getFormatter().format(msgArgs));
				return false;
			}
		} catch (UnknownHostException e) {
			String msg = Messages
					.getString("SessionController.MsgDlgErrorUnknownHost"); //$NON-NLS-1$
			Messages.getFormatter().applyPattern(msg);
			Object[] msgArgs = { host,
					Integer.toString(port) };
			view.showErrorMessage(Messages.getFormatter().format(msgArgs));
			return false;
		} catch (ForthException e) {
			String msg = Messages
					.getString("SessionController.MsgDlgErrorUnableConnect"); //$NON-NLS-1$
			Messages.getFormatter().applyPattern(msg);
			Object[] msgArgs = { host,
					Integer.toString(port) };
			view.showErrorMessage(Messages.getFormatter().format(msgArgs));
			return false;
		}
		view.highlightConnectButton(true, connection.isSecure());

		// Send relay connect request for the existing session
		ForthRelayConnect connectDirect = new ForthRelayConnect();
		connectDirect.setConsole();
		connectDirect.setCanTransfer();
		connectDirect.setCodeAuth();
		// Started with host and port only, there is no connection code to send.
		connectDirect.setRequestId(id != null ? id : "");

		// Send to relay server to complete the connection process
		if (!connection.sendRelayConnect(connectDirect)) {
			String msg = Messages
					.getString("SessionController.MsgDlgErrorUnableConnect"); //$NON-NLS-1$
			Messages.getFormatter().applyPattern(msg);
			Object[] msgArgs = { host,
					Integer.toString(port) };
			view.showErrorMessage(Messages.getFormatter().format(msgArgs));
			return false;
		}

		// Wait for response from relay server
		ForthRelayResponse response = null;
		response = connection.receiveRelayResponse();
		if (response == null || response.isDenied()) {
			view
					.showErrorMessage(Messages
							.getString("SessionController.MsgDlgErrorCreateNewSession"));
			return false;
		}
		canChatOnly = response.isChatOnlyAllowed();
		canTakeover = response.isTakeoverAllowed();
		canGuide = response.isGuidanceAllowed();
		canViewOnly = response.isViewOnlyAllowed();

		if (response.getScreenName() != null
				&& !response.getScreenName().equals(""))
			connection.setLocalUser(response.getScreenName());

		// Indicate to the relay what capabilities are available
		int caps = connection.getLocalCaps();
		if (canChatOnly)
			caps |= 0x10; // chat only
		if (canGuide)
			caps |= 0x20; // guidance
		if (canViewOnly)
			caps |= 0x40; // view only
		if (canTakeover)
			caps |= 0x80; // takeover
		connection.setLocalCaps(caps);

		// Now we have been accepted, we will get the patient has joined
		// signal from the
		// relay.
		view.setBackgroundText(Messages
				.getString("SessionController.BackgroundStatusWaitingUserArrival")); //$NON-NLS-1$
		// Setup goes ahead only when the result is 1, meaning the patient joined or a redirect
		// arrived. A connection code (2), any other packet (0) or a read error (-1) all end the
		// setup.
		if (waitPatientOrConnCode() != 1) {
			logger
					.log(Level.WARNING,
							Messages.getString("SessionController.LogMsgErrorUnexpectedPacket")); //$NON-NLS-1$
			return false;
		} else {
			view
					.setBackgroundText(Messages
							.getString("SessionController.BackgroundStatusWaitingAcceptance")); //$NON-NLS-1$
		}

		// Request details from the forthAgent here.
		String nhsNumber = "";
		String serialNumber = "";
		String dateOfBirth = "";

		if (useOpenPatientAuth) {
			nhsNumber = "";
			serialNumber = "";
			dateOfBirth = "";
		}

		// Status 0 is passed because this path has no connection code dialog.
		try {
			if (connection.startGuestSession(nhsNumber, serialNumber,
					dateOfBirth, (byte) 0))
				return true;
			else
				return false;
		} catch (ForthException e) {
			return false;
		}
	}

	/**
	 * Connects to and queries the provided relay hosts in a random order. If
	 * the load of a host is below the threshold, then the host is selected at
	 * once. Otherwise the host with the lowest load that is under 100% is
	 * selected.
	 * 
	 * @param hostList
	 *            {@link HostList} from which to select a host
	 * @return true if a host was found and connected to
	 */
	private boolean findBestHost(HostList hostList) {
		HostList availableHostList = new HostList(hostList);
		ForthRelayResponse response = null;
		connection = new ForthConnection();
		String host = null;
		int currentMinimumLoad = MAX_LOAD;
		int load = LOAD_THRESHOLD;

		// Try to find a low-load host; Make one loop through list of servers an
		// pick the one with the minimum load
		while (!availableHostList.isEmpty() && load >= LOAD_THRESHOLD) {
			// Disconnect from a connected host
			if (connection.isConnected())
				connection.disconnect();

			// Rotate the list randomly and remove a host to connect to
			int hostIndex = (int) (Math.random() * availableHostList.size());
			// Moves the first hostIndex entries to the back so that removeFirstHost takes a random
			// host. With 4 hosts and hostIndex 2, the third host in the list is removed and tried.
			// Each host is tried at most once because it is taken out of the list.
			for (int i = 0; i < hostIndex; i++)
				availableHostList
						.addLast(availableHostList.removeFirst());
			host = availableHostList.removeFirstHost();
			try {
				response = connectAndGetRelayResponse(host);
				if (response == null) {
					// A null response with an open connection and no stored user id means the user
					// gave no credentials, so the whole search stops. Otherwise this host is
					// treated as fully loaded and the search goes on.
					if (TransientAppData.INSTANCE.getRelayUserId() == null
							&& connection.isConnected()) {
						return false;
					} else {
						load = MAX_LOAD;
					}
				} else {
					// A denied response means the credentials were rejected. Clearing them makes
					// the next attempt prompt the user again, instead of sending the same values
					// to the next relay.
					if (response.isDenied()) {
						view
								.showErrorMessage(
										Messages.getString("SessionController.MsgDlgErrorUserAuthentication")); //$NON-NLS-1$
						TransientAppData.INSTANCE.setRelayPassword(null);
						TransientAppData.INSTANCE.setRelayUserId(null);
						return false;
					}
					load = response.getServerLoad();
				}
			} catch (UnknownHostException e) {
				load = MAX_LOAD;
			} catch (ForthException e) {
				load = MAX_LOAD;
			}

			// The <= lets a later host with equal load replace an earlier one. A host that failed
			// counts as MAX_LOAD, so bestHost can be set to it; the test on currentMinimumLoad
			// below catches that case.
			if (load <= currentMinimumLoad) {
				currentMinimumLoad = load;
				bestHost = host;
			}
		}

		// Reached only after the loop has ended, either because a host reported a load under
		// LOAD_THRESHOLD or because every host was tried. If bestHost is not the host tried last,
		// the open connection goes to the wrong relay, so it is dropped and bestHost is connected
		// again. If bestHost is still null here because no host was ever tried, compareTo throws.
		if ((bestHost.compareTo(host) != 0) && (currentMinimumLoad < MAX_LOAD)) {
			connection.disconnect();
			try {
				response = connectAndGetRelayResponse(bestHost);
			} catch (UnknownHostException e) {
				return false;
			} catch (ForthException e) {
				return false;
			}
			// If the reconnect returns null, because the connection failed or no credentials were
			// given, no host is available.
			if (response == null) {
				view
						.showErrorMessage(
								Messages.getString("SessionController.MsgDlgErrorUnavailableHost")); //$NON-NLS-1$
				return false;
			}
			if (response.isDenied()) {
				view
						.showErrorMessage(
								Messages.getString("SessionController.MsgDlgErrorUserAuthentication")); //$NON-NLS-1$
				TransientAppData.INSTANCE.setRelayPassword(null);
				TransientAppData.INSTANCE.setRelayUserId(null);
				return false;
			}
		} else if (currentMinimumLoad >= MAX_LOAD) {
			view
					.showErrorMessage(
							Messages.getString("SessionController.MsgDlgErrorUnavailableHost")); //$NON-NLS-1$
			return false;
		}

		// Here response comes from the chosen host, either because it was the last one tried or
		// because it was just fetched again above.
		canChatOnly = response.isChatOnlyAllowed();
		canTakeover = response.isTakeoverAllowed();
		canGuide = response.isGuidanceAllowed();
		canViewOnly = response.isViewOnlyAllowed();

		connection.setLocalUser(response.getScreenName());

		return true;
	}

	/**
	 * Connects to the given relay host and authenticates with the stored or
	 * newly requested relay credentials.
	 * 
	 * @param hostname
	 *            relay host to connect to
	 * @return the relay response, or null if the connection failed or the
	 *         credentials were not provided
	 * @throws ForthException
	 * @throws UnknownHostException
	 */
	private ForthRelayResponse connectAndGetRelayResponse(String hostname)
			throws UnknownHostException, ForthException {

		view
				.highlightConnectButton(true, Preferences.INSTANCE
						.isForceEncryption());
		if (Preferences.INSTANCE.isRelayUseProxy())
			connection.setProxy(Preferences.INSTANCE.getRelayProxy());
		if (!connection.connectGuest(hostname, Preferences.INSTANCE
				.getRelayPort(), Preferences.INSTANCE.isForceEncryption())) {
			return null;
		}
		view.highlightConnectButton(true, connection.isSecure());

		// Fill in relay auth credentials
		ForthRelayConnect fConnect = new ForthRelayConnect();
		fConnect.setConsole();
		fConnect.setCanTransfer();
		fConnect.setUserAuth();

		// Retrieve relay stored credentials
		String userId = TransientAppData.INSTANCE.getRelayUserId();
		byte[] password = TransientAppData.INSTANCE.getRelayPassword();
		// Credentials are asked for only when nothing is stored yet. The values the user enters
		// are stored for the rest of the run, so later hosts in findBestHost reuse them without
		// asking again.
		if (userId == null || password == null) {
			if (!view.getRelayCredentials(fConnect)) {
				return null;
			} else {
				userId = fConnect.getUserId();
				password = fConnect.getPassword();
				TransientAppData.INSTANCE.setRelayUserId(userId);
				TransientAppData.INSTANCE.setRelayPassword(password);
			}
		} else {
			fConnect.setUserId(userId);
			fConnect.setPassword(password);
		}

		// Send relay authentication credentials and start session details
		// request
		if (!connection.sendRelayConnect(fConnect)) {
			String msg = Messages
					.getString("SessionController.MsgDlgErrorUnableConnect"); //$NON-NLS-1$
			// MessageFormat treats a single quote as the start of a quoted section, so quotes in
			// the text are doubled to show them as they are.
			msg = msg.replaceAll("'", "''");
			Messages.getFormatter().applyPattern(msg);
			Object[] msgArgs = { hostname,
					Integer.toString(Preferences.INSTANCE.getRelayPort()) };
			view.showErrorMessage(Messages.getFormatter().format(msgArgs));
		}

		// Wait for response from relay server
		return connection.receiveRelayResponse();

	}

	public ForthRelayCodeResponse requestConnectionCode() {
		ForthRelayCodeRequest conCode = new ForthRelayCodeRequest();
		if (!connection.sendRelayCodeRequest(conCode)) {
			logger
					.severe(Messages
							.getString("SessionController.LogMsgErrorRequestConnCode")); //$NON-NLS-1$
			return null;
		}
		// See what packet we get back.
		ForthPacket p = new ForthPacket();
		ForthRelayCodeResponse rCodeResponse = null;
		logger.fine("Waiting to receive response with connection code");
		try {
			connection.recv(p);
		} catch (ForthConClosedException e1) {
			logger
					.warning(Messages
							.getString("SessionController.MsgDlgErrorReceiveConnCode")); //$NON-NLS-1$
		} catch (ForthConIOException e1) {
			logger
					.warning(Messages
							.getString("SessionController.MsgDlgErrorReceiveConnCode")); //$NON-NLS-1$
			return null;
		} catch (ForthConTimeoutException e1) {
			logger
					.warning(Messages
							.getString("SessionController.MsgDlgErrorReceiveConnCode")); //$NON-NLS-1$
			return null;
		}
		// Packet type 56: the relay asks for session details first
		if (p.getType() == 56) {
			ForthRelayInfoRequest infoRequest = null;
			try {
				infoRequest = p.getRelayInfoRequest();
			} catch (ForthIllegalPacketException e) {
				logger
						.warning(Messages
								.getString("SessionController.LogMsgErrorInfoRequestMalformed")); //$NON-NLS-1$
				return null;
			}

			RelaySessionDetailItem[] field = new RelaySessionDetailItem[infoRequest
					.getNumberOfFields()];
			for (int i = 0; i < infoRequest.getNumberOfFields(); i++) {
				field[i] = new RelaySessionDetailItem();
				field[i].setRefId(infoRequest.getRefId(i));
				field[i].setLength(infoRequest.getLength(i));
				field[i].setTitle(infoRequest.getTitle(i));
			}
			boolean detailsAvailable = view
					.showRelaySessionDetailsDialog(field);
			if (detailsAvailable) {
				ForthRelayInfoResponse fa = new ForthRelayInfoResponse(
						infoRequest.getNumberOfFields());
				for (int i = 0; i < infoRequest.getNumberOfFields(); i++) {
					// Only the low 8 bits of the ref id and the length are sent. A content length
					// of 300 would be sent as 44.
					fa.setRefId(i, (byte) (field[i].getRefId() & 0xFF));
					fa.setLength(i, (byte) (field[i].getContentLength() & 0xFF));
					fa.setContent(i, field[i].getContent());
				}
				if (!connection.sendRelayInfoResponse(fa)) {
					logger
							.severe(Messages
									.getString("SessionController.LogMsgErrorSendSessionDetails")); //$NON-NLS-1$
					return null;
				} else {
					// Wait for the connection code that follows the details
					rCodeResponse = connection.receiveRelayCodeResponse();
				}
			} else {
				logger
						.warning(Messages
								.getString("SessionController.LogMsgErrorSessionCancelledNoDetails")); //$NON-NLS-1$
				return null;
			}
		} else {
			try {
				rCodeResponse = p.getRelayCodeResponse();
			} catch (ForthIllegalPacketException e) {
				logger
						.warning(Messages
								.getString("SessionController.LogMsgErrorConnCodeMalformed")); //$NON-NLS-1$
				return null;
			}
		}
		return rCodeResponse;
	}

	public boolean sendRequestConnectingCode() {
		ForthRelayCodeRequest conCode = new ForthRelayCodeRequest();
		if (!connection.sendRelayCodeRequest(conCode)) {
			logger
					.severe(Messages
							.getString("SessionController.LogMsgErrorRequestConnCode")); //$NON-NLS-1$
			return false;
		}
		return true;
	}

	public boolean sendRequestExtendTimeout() {
		ForthRelayCodeRequest conCode = new ForthRelayCodeRequest();
		conCode.setExtendTimeout();
		if (!connection.sendRelayCodeRequest(conCode)) {
			logger
					.severe(Messages
							.getString("SessionController.LogMsgErrorRequestConnCode")); //$NON-NLS-1$
			return false;
		}
		return true;
	}

	/**
	 * Waits on receive to detect the relay signal to advising that the client
	 * (patient) has joined the session, or the feedback connection code has
	 * been received from the relay
	 * 
	 * @return 1 if the patient joined or a redirect was received, 2 if a
	 *         connection code was received, 0 for any other packet, and -1 if
	 *         error reading from connection
	 */
	public int waitPatientOrConnCode() {
		boolean connected = false;

		logger.log(Level.FINER,
				"Waiting for relay signal advising that patient has joined"); //$NON-NLS-1$
		ForthPacket p = new ForthPacket();
		try {
			connection.recv(p);
		} catch (ForthException e1) {
			return -1;
		}
		// Type 50 means the patient has joined. It carries the session settings used later: open
		// authentication, survey URL, session id, web root and the unicode flag.
		if (p.getType() == 50) {
			try {
				ForthRelayNotifyReady s = p.getRelayNotify();
				useOpenPatientAuth = s.isOpenAuthentication();
				surveyUrl = s.getSurveyUrl();
				sessionId = s.getSessionId();
				relayWebRoot = s.getRelayWebRoot();
				connection.setUnicodeRequired(s.isUseUnicode());
			} catch (ForthException e) {
				return -1;
			}
			logger
					.log(Level.FINER,
							"Received signal from relay advising patient has joined the session");
			connected = true;
		} else if (p.getType() == 52) {
			try {
				receivedConnCode = p.getRelayCodeResponse();
				connected = false;
				return 2;
			} catch (ForthException e) {
				logger
						.log(Level.WARNING, //$NON-NLS-1$
								Messages
										.getString("SessionController.LogMsgErrorReceiveCodeResponse") //$NON-NLS-1$
										+ e); //$NON-NLS-1$
				return -1;
			}
		} else if (p.getType() == 61) {
			// Parse the new connection details
			try {
				redirectDetails = p.getRelayDirectConnection();
				connected = true;
			} catch (ForthException e) {
				logger
						.log(Level.WARNING, //$NON-NLS-1$
								Messages
										.getString("SessionController.LogMsgErrorReceiveRedirect") + e); //$NON-NLS-1$
				return -1;
			}
			String msg = Messages
					.getString("SessionController.LogMsgInfoRedirectDetails"); //$NON-NLS-1$
			msg = msg.replaceAll("'", "''");
			Object[] msgArgs = { redirectDetails.getIp(),
					Integer.toString(redirectDetails.getPort()) };
			Messages.getFormatter().applyPattern(msg);
			logger.log(Level.INFO, Messages.getFormatter().format(msgArgs));
		}

		if (connected) {
			return 1;
		} else {
			return 0;
		}
	}

	public ForthRelayCodeResponse getReceivedConnCode() {
		return receivedConnCode;
	}

	public boolean isCanChatOnly() {
		return canChatOnly;
	}

	public boolean isCanGuide() {
		return canGuide;
	}

	public boolean isCanTakeover() {
		return canTakeover;
	}

	public boolean isCanViewOnly() {
		return canViewOnly;
	}

	public void setConnection(ForthConnection connection) {
		this.connection = connection;
	}

	public ForthConnection getConnection() {
		return connection;
	}

	public String getSurveyUrl() {
		return surveyUrl;
	}

	public void setSurveyUrl(String surveyUrl) {
		this.surveyUrl = surveyUrl;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getActiveHost() {
		return bestHost;
	}

	public String getRelayWebRoot() {
		return relayWebRoot;
	}

	public boolean isCollabEnabled() {
		return collabEnabled;
	}

	public void setCollabEnabled(boolean collabEnabled) {
		this.collabEnabled = collabEnabled;
	}

	public boolean requestCollaborationPermission() {
		ForthPermRequest permRequest = new ForthPermRequest();
		// Operation 1: collaboration
		permRequest.setOpId((byte) 1);
		permRequest
				.setAltText(Messages
						.getString("SessionController.PermissionCollaborationText")); //$NON-NLS-1$
		permRequest.setUid(connection.getLocalUser());
		return connection.sendPermissionRequest(permRequest);
	}

	public void handlePermissionResponse(ForthPermResponse resp) {
		// Operation 1: collaboration
		if (resp.getOpId() == 1) {
			if (resp.isResponseYes()) {
				collabAllowed = true;
				EventRecorder.getInstance().collaborationStartAccepted();
				activateCollaboration();
			} else {
				EventRecorder.getInstance().collaborationStartRejected();
				// collabDialog must already be set, because a reply that is not yes dereferences
				// it.
				collabDialog.setViewCollaborationDisabled();
				collabDialog
						.setErrorStatusMessage(Messages
								.getString("SessionController.MsgDlgErrorCollaborationNotAllowed")); //$NON-NLS-1$
			}
		}
	}

	public void activateCollaboration() {
		// Until the remote side agrees, this only sends a permission request. When a yes arrives,
		// handlePermissionResponse sets collabAllowed and calls this method again to start the
		// relay.
		if (!collabAllowed) {
			if (requestCollaborationPermission()) {
				collabDialog
						.setErrorStatusMessage(Messages
								.getString("SessionController.MsgDlgInfoWaitPermReply")); //$NON-NLS-1$
			} else {
				collabDialog
						.setErrorStatusMessage(Messages
								.getString("SessionController.MsgDlgErrorRequestPermCollab")); //$NON-NLS-1$
			}
			collabDialog.setViewCollaborationStarting();
			return;

		} else {
			// The relay is started only once. endCollaboration resets collabEnabled so that it can
			// be started again later.
			if (!collabEnabled) {
				collabEnabled = true;
				consoleCollabRelay = new ForthConsoleRelay(connection,
						Preferences.INSTANCE.getConsoleListenerPort(), this);
				consoleCollabRelay.setCollabDialog(collabDialog);
				consoleCollabRelay.startRelay();
				consoleCollabRelay.addChatListener(view.getChatPanel());
			}
		}
	}

	public void endCollaboration() {
		if (collabEnabled) {
			if (consoleCollabRelay != null) {
				consoleCollabRelay.stopRelay();
			}
		}
		consoleCollabRelay = null;
		collabEnabled = false;
	}

	public ForthConsoleRelay getConsoleCollabRelay() {
		return consoleCollabRelay;
	}

	/**
	 * Grants all the permissions to the remote user
	 */
	public void setAllPermissions() {
		canChatOnly = true;
		canGuide = true;
		canTakeover = true;
		canViewOnly = true;

	}

	public boolean isInControl() {
		return inControl;
	}

	public void setInControl(boolean inControl) {
		// Input is turned off before control is given up, and the view mode is refreshed after the
		// flag changes.
		if (!inControl)
			view.setInput(false);
		this.inControl = inControl;

		// Refresh the view mode
		view.setViewMode(view.getCurrentSessionMode());

		// Update collaboration dialog (if open) state
		if (collabDialog != null)
			collabDialog.setViewInControl(inControl);
	}

	public CollaborationDialog getCollabDialog() {
		return collabDialog;
	}

	public void setCollabDialog(CollaborationDialog collabDialog) {
		this.collabDialog = collabDialog;
	}

	/**
	 * sends a new request for control
	 */
	public boolean requestConsoleControl() {
		// The flag is set even if sending the request fails. Clear it through
		// setStateRequestingControl.
		stateRequestingControl = true;
		EventRecorder.getInstance().controlRequest();
		return connection.sendRequestControl();
	}

	/**
	 * releases the console control
	 */
	public boolean releaseConsoleControl() {
		EventRecorder.getInstance().controlForfeit();
		return connection.sendGrantControl();
	}

	public ForthScreenUpdate getCurrentScreen() {
		// The current remote display is packed into a screen update using its own depth,
		// resolution and data.
		ForthScreenUpdate scr = new ForthScreenUpdate(view.getRemoteDisplay()
				.getDepth(), view.getRemoteDisplay().getResX(), view
				.getRemoteDisplay().getResY(), 1, 0, view.getRemoteDisplay()
				.getData());
		return scr;
	}

	public boolean isStateRequestingControl() {
		return stateRequestingControl;
	}

	public void setStateRequestingControl(boolean stateRequestingControl) {
		this.stateRequestingControl = stateRequestingControl;
	}

	public boolean isCollabAllowed() {
		return collabAllowed;
	}

	public void setCollabAllowed(boolean collabAllowed) {
		this.collabAllowed = collabAllowed;
	}

	/**
	 * Calls the interface to the embedded eGATHERer.
	 */
	public void runEgatherer() {
		EGathController egathController = new EGathController(this);
		egathController.configureEgath();
	}
}
