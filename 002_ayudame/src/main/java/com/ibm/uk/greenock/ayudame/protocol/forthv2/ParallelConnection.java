package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import com.ibm.uk.greenock.ayudame.app.ConnectionException;
import com.ibm.uk.greenock.ayudame.app.SessionModel;
import com.ibm.uk.greenock.ayudame.controlui.AuthenticationDialog;
import com.ibm.uk.greenock.ayudame.lib.GatewayUtils;

import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Makes one connection attempt on its own thread and reports the outcome (connected, aborted,
 * cancelled, rejected or exception) to the controller.
 */
public class ParallelConnection implements Runnable {
	private ParallelConnectionController controller = null;

	private String targetHost = null;
	private int targetPort = 0;
	private String gatewayHost = null;
	private int gatewayPort = 0;
	private String targetId = null;

	private static final Logger tracelog =
	    Logger.getLogger(ParallelConnection.class.getName());

	static String copyright() {
		return "\n\nCopyright IBM Corp. 2007,2009.\n\n"; //$NON-NLS-1$
	}

	/**
	 * Constructor.
	 * 
	 * @param controller
	 *            The ParallelConnectionController that will be informed of
	 *            the attempted connection outcome.
	 * @param targetHost
	 *            The host to direct the connection to.
	 * @param targetPort
	 *            The port to direct the connection to.
	 * @param targetId
	 *            The identifier of the machine we want to connect to in
	 *            case of gateway connection.
	 * @param gateway
	 *            The gateway to direct the connection through.
	 */
	public ParallelConnection(ParallelConnectionController controller, String targetHost, int targetPort, String targetId, GatewayUtils.Host gateway) {
		super();

		this.controller = controller;
		this.targetHost = targetHost;
		this.targetPort = targetPort;
		this.targetId = targetId;
		// Leaving gatewayHost null selects a direct connection in run.
		if (gateway != null) {
			this.gatewayHost = gateway.getHostName();
			this.gatewayPort = gateway.getPort();
		}
	}

	/**
	 * The implementation of the required <code>run</code> method for
	 * <code>Runnable</code>.
	 */
	public void run() {
		final ForthConnection connection = new ForthConnection();
		// Any RuntimeException is reported to the controller, which is then marked aborted.
		try {
			byte authFlags = 0;
			connection.setLocalClientType(338408593L);
	
			/*
			 * The connection is attempted either directly to TargetHost
			 * / TargetPort, or through the gateway GatewayHost / GatewayPort ,
			 * using the Id of the machine we want to connect to (targetHostId).
			 */
			if (gatewayHost == null) {
				try {
					connection.connect(targetHost, targetPort);
				} catch (ConnectionException ce4) {
					tracelog.log(Level.INFO, "Failed direct connection to [" + targetHost + ":" + targetPort + "]");
					tracelog.log(Level.FINE, "ConnectionException details: ", ce4);
					controller.setAborted();
					return;
				}
				tracelog.log(Level.INFO, "Directly connected to [" + targetHost + ":" + targetPort + "]");
			} else {
				try {
					connection.connect(targetHost, targetPort, targetId, gatewayHost, gatewayPort);
				} catch (ConnectionException ce3) {
					tracelog.log(Level.INFO, "Failed connection to [" + targetHost + ":" + targetPort + " (" + targetId + ")] through gateway [" + gatewayHost + ":" + gatewayPort + "]");
					tracelog.log(Level.FINE, "ConnectionException details: ", ce3);
					controller.setAborted();
					return;
				}
				tracelog.log(Level.INFO, "Connected to [" + targetHost + ":" + targetPort + " (" + targetId + ")] through gateway [" + gatewayHost + ":" + gatewayPort + "]");
			}
	
			/*
			 * Check if the connection required user authentication.
			 * We should have the flags from the initial connection.
			 */
			authFlags = connection.getAuthFlags();
			// Bit 0x01 asks for a client certificate, 0x10 a user ID, 0x20 a password and 0x40 a
			// domain; other bits are not passed on.
			if (authFlags != 0) {
				/*
				 * Ask controller for authentication details.
				 * If they are not provided, the session is cancelled.
				 */
				boolean authOK = SessionModel.INSTANCE.requestAuthDetails(
						(authFlags & 0x01) != 0, // Client certificate
						(authFlags & 0x10) != 0, // UID
						(authFlags & 0x20) != 0, // Password
						(authFlags & 0x40) != 0 // Domain
						);
				if (!authOK) {
					tracelog.log(Level.INFO, "Cancelling session because required authentication details were not provided");
					controller.setCancelled();
					return;
				}
			}
	
			/*
			 * Send session request packet.
			 */
			controller.addWaitingForAcceptance();
			ForthSessionStart sessionStart = controller.getForthSessionStart();
		    // The local address is taken from the live connection, so it can only be set after
		    // connect succeeds.
		    sessionStart.setIpAddress(connection.getLocalAddress());
			connection.send(ForthPacket.packetFactory(sessionStart));
	
			/*
			 * Wait for acceptance/refusal of session creation request.
			 */
			Object message;
			ForthPacket recvdPacket = connection.recv();
			if (recvdPacket == null) {
				controller.setAborted();
				controller.removeWaitingForAcceptance();
				return;
			}
			message = recvdPacket.getMessage();
			// Loops only to resend after the user supplies credentials; every other path breaks or
			// returns.
			while (true) {
				// 259: session accepted
				if (message == null || ((ForthMessage) message).getMessageType() != 259) {
					tracelog.log(Level.SEVERE, "The connection was refused");
					if (message == null) {
						controller.setCancelled();
						controller.removeWaitingForAcceptance();
						return;
					} else if (((ForthMessage) message).getMessageType() == 260){
						// Refused.
						byte errReason = ((ForthSessionRefused) message).getErrorReason();
						long retCode = ((ForthSessionRefused) message).getRetCode();
						// 12: access denied, the low byte of the return code tells which fields are required
						if (errReason == 12) {
							// Example: a retCode of 0x1234 gives 0x34 (52), at least 16, so the
							// dialog is shown; a value from 0x80 up is negative as a byte and
							// skips the dialog.
							byte valRequiredFields = (byte) (retCode & 0xFF);
							if (valRequiredFields >= 16) {
								AuthenticationDialog authenticationDialog = new AuthenticationDialog(SessionModel.INSTANCE.getControllerViewFrame());
								authenticationDialog.setVisible(true);
								if (authenticationDialog.getButtonHit() == 1) {
									controller.getForthSessionManager().setUserID(authenticationDialog.getUserId());
									controller.getForthSessionManager().setPassword(authenticationDialog.getPassword());
									controller.getForthSessionManager().setDomain(authenticationDialog.getDomain());
									sessionStart.setUid(authenticationDialog.getUserId());
									try {
										// Falls back to the platform default encoding only if
										// UTF-8 is reported unsupported.
										sessionStart.setPwd((new String(authenticationDialog.getPassword())).getBytes("UTF-8"));
									} catch (UnsupportedEncodingException e) {
										sessionStart.setPwd((new String(authenticationDialog.getPassword())).getBytes());
									}
									sessionStart.setGroup(authenticationDialog.getDomain());
									connection.send(ForthPacket.packetFactory(sessionStart));
									recvdPacket = connection.recv();
									// A null reply becomes a null message, which the next pass
									// handles as a cancel.
									message = recvdPacket != null ? recvdPacket.getMessage() : null;
									continue;
								} else {
									controller.setCancelled();
									break; // Cancel button was hit
								}
							}
							// Access denied that needs no dialog fields is reported as rejected.
							controller.setRejected(errReason, retCode);
							break;
						}
						controller.setRejected(errReason, retCode);
						tracelog.log(Level.INFO, "Reason for refusal: [" + errReason + "] and return value: [" + retCode + "]");
						break; // Refused
					} else {
						controller.setCancelled();
						tracelog.log(Level.INFO, "Unknown packet received as a response to the session creation request: [" + ((ForthMessage) message).getMessageType() + "]");
						break;
					}
				}
				// Reached only when the message type is 259, the accepted reply.
				break; // Accepted
			}
			// Also reached after a refusal, cancel or unknown reply, which return here.
			controller.removeWaitingForAcceptance();
			if (message == null || ((ForthMessage) message).getMessageType() != 259) {
				return;
			}
			tracelog.log(Level.INFO, "The connection attempt was accepted");
	
			ForthSessionData data = controller.getForthSessionData();
			// The cast assumes message is a ForthSessionAccepted, which holds once its type is 259.
			ForthSessionData.setSessionEstablished(data, (ForthSessionAccepted) message, tracelog);
			data.setRemoteIP(targetHost);
			data.setAuthFlags(authFlags);
			controller.setConnected(connection, gatewayHost);
		} catch (RuntimeException e) {
			controller.setException(e);
			controller.setAborted();
		} finally {
			// Every attempt but the one the controller kept is closed; disconnect skips a closed one.
			if (controller.getConnection() != connection) {
				connection.disconnect();
			}
		}
	}
}
