package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import com.ibm.uk.greenock.ayudame.app.CollaborationManager;

import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Manage all the network communication with a remote screen
 * controller.
 * 
 */
public class ForthSatelliteControllerManager extends Thread {

	// the socket connection to the satellite controller
	private Socket connSocket = null;

	// the FORTH connection itself
	private ForthConnection forthConnection = null;

	// session data from the satellite controller
	private ForthSessionData sessionData = null;

	// the associated collaboration manager
	private CollaborationManager relay = null;

	// disconnection
	private boolean disconnect = false;

	// is this controller ready to receive data?
	private boolean connectionReady = false;

	private ForthConsoleListener consoleListener = null;

	// do we hold the control token?
	private boolean hasControl = false;

	PacketBuffer packetBuffer = new PacketBuffer();

	// tracing and logging
	private static final Logger tracelog =
			Logger.getLogger(ForthSatelliteControllerManager.class
					.getName());

	public ForthSatelliteControllerManager(Socket s, CollaborationManager m) {
		this.connSocket = s;
		this.relay = m;
	}

	/**
	 * Handshake order: the first packet must be a session start of type 257, otherwise the thread
	 * logs a warning and ends without replying. An accepted controller then gets the acceptance,
	 * packet 309 and a full screen update, in that order, before the listener starts.
	 */
	public void run() {

		this.forthConnection = new ForthConnection();

		ForthSessionRefused sr = null;
		ForthScreenUpdate initialUpdate;

		// the initial session data
		if (!forthConnection.acceptConnection(connSocket)) {
			tracelog
					.log(Level.WARNING, "Unable to create a connection to the satellite controller"); //$NON-NLS-1$
			return;
		}

		// first
		// packet
		// we
		// receive must
		// be a session start request
		ForthMessage m;
		ForthPacket p;

		// let's read the session start request
		p = forthConnection.recv();
		m = p.getMessage();

		if ((m.getMessageType() == 257)
				&& (m instanceof ForthSessionStart)) {

			// OK the session is coherent. Let's store the remote data into the
			// session manager
			ForthSessionStart s = (ForthSessionStart) m;

			sessionData = new ForthSessionData();

			sessionData.setRemoteCaps(s.getCaps());
			sessionData.setRemoteIP(s.getIpAddress());
			sessionData.setRemoteScreenName(s.getLoggedUser());
			sessionData.setRemoteMAC(s.getMacAddress());
			sessionData.setRemoteOS(s.getOsId());
			sessionData.setRemoteVersion(s.getVersion());
			sessionData.setRemoteSubversion(s.getSubversion());
			sessionData.setRemoteRevision(s.getRevision());

			boolean mustRefuseSession = false;
			ForthSessionAccepted a = null;

			// check the satellite controller session limit
			if (relay.getConsoleLimit() <= relay.getConsoleNumber()) {
				mustRefuseSession = true;
				sr = new ForthSessionRefused();
				sr.setErrorReason((byte) 5);
			} else {

				// check if this controller can join the session

				if (relay.agreeToConsoleJoining(this)) {
					a = relay.buildSessionAcceptance();
				} else {
					mustRefuseSession = true;
					sr = new ForthSessionRefused();
					sr.setErrorReason((byte) 0);
				}

			}

			// send one of the refused or accepted messages
			if (mustRefuseSession) {

				p = ForthPacket.packetFactory(sr);
				forthConnection.send(p);

				// No listener has been started yet, so disconnect only sets the flags and sends
				// the quit packet.
				disconnect();
				return;

			} else {

				// The acceptance built by the relay carries the user name reported in the session
				// start.
				a.setControllerUserName(sessionData.getRemoteScreenName());

				// send the session acceptance to the assistant
				p = ForthPacket.packetFactory(a);
				forthConnection.send(p);

				// send the collaboration start confirmation to the assistant
				p = ForthPacket
						.packetFactory(309);
				forthConnection.send(p);

				// send the full screen refresh to the assistant
				initialUpdate = relay.getInitialScreenUpdate();
				p = ForthPacket.packetFactory(initialUpdate);
				forthConnection.send(p);

			}

		} else {
			// the packet received is not the one we're expecting. Log a
			// warning
			// and give up
			tracelog
					.log(Level.WARNING, "Error receving session start request from collaboration participant"); //$NON-NLS-1$
			return;
		}

		// everything is allright. Now we're waiting for further packets
		connectionReady = true;
		consoleListener = new ForthConsoleListener(forthConnection, this, relay);
		consoleListener.start();

		// Packets queued through sendPacket are written only from this thread. A null from the
		// buffer just goes back to checking the disconnect flag.
		while (!disconnect) {
			p = packetBuffer.getNextPacket();
			if (p == null) {
				continue;
			}
			forthConnection.send(p);
		}

	}

	/**
	 * Send a FORTH packet to the assistant console
	 */
	public void sendPacket(ForthPacket packet) {
		// This only queues the packet. It is sent from the loop in run, so packets queued before
		// the handshake ends wait until then.
		packetBuffer.addPacket(packet);
	}

	/**
	 * Disconnect the current satellite controller
	 */
	public void disconnect() {

		// The flags are cleared before readers are released, so the send loop sees the disconnect
		// once it wakes.
		connectionReady = false;
		disconnect = true;
		if (packetBuffer != null) {
			packetBuffer.releaseReaders();
		}

		// send a quit message to return back to idle status
		ForthPacket p = ForthPacket.packetFactory(258);
		// Packet 258 goes straight to the connection rather than through the buffer, so it is not
		// held behind queued packets.
		forthConnection.send(p);

		if (consoleListener != null)
			consoleListener.disconnect();

	}

	/**
	 * Is this connection ready to receive packets?
	 */
	public boolean isConnectionReady() {
		return connectionReady;
	}

	/**
	 * Does this controller hold the control token?
	 */
	public boolean hasControl() {
		return hasControl;
	}

	/**
	 * Is this controller the screen control owner?
	 */
	public void setHasControl(boolean b) {
		this.hasControl = b;
	}

	/**
	 * sessionData is set only after a session start has been read in run. Before that, these
	 * getters and toString throw NullPointerException.
	 */
	public String getUserName() {
		return sessionData.getRemoteScreenName();
	}

	public String getIPAddress() {
		return sessionData.getRemoteIP();
	}

	public String getMACAddress() {
		return sessionData.getRemoteMAC();
	}

	public String toString() {
		return (new StringBuffer()).append(getUserName()).append(" [").append(
				getIPAddress()).append("]").toString();
	}

}
