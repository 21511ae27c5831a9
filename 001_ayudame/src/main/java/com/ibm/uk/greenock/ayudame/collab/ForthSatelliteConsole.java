package com.ibm.uk.greenock.ayudame.collab;

import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.app.Preferences;
import com.ibm.uk.greenock.ayudame.exceptions.ForthConClosedException;
import com.ibm.uk.greenock.ayudame.exceptions.ForthConIOException;
import com.ibm.uk.greenock.ayudame.exceptions.ForthException;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthAcceptSession;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthConnection;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthPacket;
import com.ibm.uk.greenock.ayudame.recorder.EventRecorder;

import java.io.IOException;
import java.net.Socket;
import java.util.logging.Logger;

/**
 * One thread per satellite connection: it runs the handshake, asks the relay for admission, then
 * drains packetBuffer to the socket until disconnected.
 */
public class ForthSatelliteConsole extends Thread {
	
	private Socket connection = null;
	private ForthConnection forthConnection = null;
	private ForthConsoleRelay relay = null;
	private boolean disconnect = false;
	private boolean connectionReady = false;
	private ForthConsoleListener consoleListener = null;
	private boolean hasControl = false;
	PacketBuffer packetBuffer = new PacketBuffer();
	
	Logger logger = Logger.getLogger (ForthSatelliteConsole.class.getName());
	
	public ForthSatelliteConsole(Socket connection, ForthConsoleRelay relay) {
		this.connection = connection;
		this.relay = relay;
	}
	
	public void run() {
		//wrap the socket in a ForthConnection
		try {
			forthConnection = new ForthConnection (connection, Preferences.INSTANCE.isSecSatelliteComms());
			if (Preferences.INSTANCE.isLogNetworkPackets()) {
				forthConnection.setConnectionMonitoring(true);
			}
		} catch (IOException e) {
			logger.warning(Messages.getString ("ForthSatelliteConsole.LogMsgErrorCreateConnection"));
			return;  //give up
		}
		
		//perform the satellite session start up
		if (!forthConnection.startSatelliteSession()) return;
		
		// The limit check comes first so the user is not prompted when the relay is full.
		if ((relay.getConsoleLimit() > relay.getConsoleNumber()) && relay.agreeToConsoleJoining (this)) {
			//add the satellite console capability to the patient's acceptance
			ForthAcceptSession session = relay.buildSessionAcceptance();
			// Sets capability bit 0x800 on top of the patient's own capabilities before sending
			// the acceptance.
			session.setCaps (session.getCaps() | 0x800);
			
			//send the session acceptance
			if (!forthConnection.sendSessionAcceptance(session)) {
				logger.warning(Messages.getString ("ForthSatelliteConsole.LogMsgErrorErrorSendAcceptance"));
				forthConnection.disconnect();
				return;  //give up
			}
			//tell the console it does not have control
			ForthPacket packet = new ForthPacket();
			// New consoles always start without control.
			packet.setType(42);
			try {
				forthConnection.send(packet);
			} catch (ForthConIOException e) {
				logger.warning(Messages.getString ("ForthSatelliteConsole.LogMsgErrorSendPacketToSatConsole"));
				forthConnection.disconnect();   //dud connection so close it
				return;  //give up
			} catch (ForthConClosedException e) {
				logger.warning(Messages.getString ("ForthSatelliteConsole.LogMsgErrorSendPacketToSatConsole"));
				//don't close the connection as it's closed
				return;  //give up
			}
			//send initial full screen update
			packet.setScreenUpdate(relay.getInitialScreenUpdate());
			try {
				forthConnection.send(packet);
			} catch (ForthConIOException e) {
				logger.warning(Messages.getString ("ForthSatelliteConsole.LogMsgErrorSendPacketToSatConsole"));
				forthConnection.disconnect();   //dud connection so close it
				return;  //give up
			} catch (ForthConClosedException e) {
				logger.warning(Messages.getString ("ForthSatelliteConsole.LogMsgErrorSendPacketToSatConsole"));
				//don't close the connection as it's closed
				return;  //give up
			}
			
			// Only from here on does forwardPatientPacket send to this console.
			connectionReady = true;
			//Create a ForthConsoleListener Thread which inputs the console
			consoleListener = new ForthConsoleListener (forthConnection, this, relay);
			consoleListener.start();
		} else {
			//refuse the session
			forthConnection.sendSessionRefusal();
			
			forthConnection.disconnect();
			// The connection is set to null, so getUserName or toString would fail after a
			// refusal.
			forthConnection = null;
			///end thread
			return;
		}
		
		EventRecorder.getInstance().collaborationNewConnection (
			forthConnection.getRemoteUser(),
			forthConnection.getRemoteAddress(), 
			forthConnection.getRemotePort());
		
		//forward the packets queued in the packetBuffer to the satellite
		//console until this console is disconnected
		while (!disconnect) {
			// Returns null when readers are released or interrupted; the loop then rechecks
			// disconnect.
			ForthPacket packet = packetBuffer.getNextPacket();
			if (packet == null) continue;
			try {
				forthConnection.send (packet);
			} catch (ForthConClosedException e) {
				String textPattern = Messages.getString ("ForthSatelliteConsole.LogMsgErrorForwardPacketSat");
				textPattern = textPattern.replaceAll ("'", "''");
				Object [] parameters = new Object[] { forthConnection.getRemoteAddress() };
				com.ibm.uk.greenock.ayudame.app.Messages.getFormatter().applyPattern (textPattern);
				logger.warning(com.ibm.uk.greenock.ayudame.app.Messages.getFormatter().format (parameters));
				//IO problem error
				return;
			} catch (ForthConIOException e) {
				String textPattern = Messages.getString ("ForthSatelliteConsole.LogMsgErrorForwardPacketSat");
				textPattern = textPattern.replaceAll ("'", "''");
				Object [] parameters = new Object[] { forthConnection.getRemoteAddress() };
				com.ibm.uk.greenock.ayudame.app.Messages.getFormatter().applyPattern (textPattern);
				logger.warning(com.ibm.uk.greenock.ayudame.app.Messages.getFormatter().format (parameters));
				//IO problem error
				return;
			}
			
		}
		
		// Not recorded when the loop ends on a send failure, since those paths return early.
		EventRecorder.getInstance().collaborationEnded (
				forthConnection.getRemoteUser(),
				forthConnection.getRemoteAddress(), 
				forthConnection.getRemotePort());

	}
	
	public void sendPacket (ForthPacket packet) {
		packetBuffer.addPacket (packet);
			
	}

	public void disconnect() {
		// Cleared first so the relay stops queueing packets before the readers are released.
		connectionReady = false;
		disconnect = true;
		if (packetBuffer != null) {
			packetBuffer.releaseReaders();
		}
		//tell the console it is being dropped
		sendDisconnect();
		//call consoleListener.disconnect
		if (consoleListener != null) {
			consoleListener.disconnect();
		}
	}
	
	private void sendDisconnect() {
		ForthPacket dropPacket = new ForthPacket();
		dropPacket.setType(24);
		// Any ForthException is swallowed, since the console is being dropped anyway.
		try {
			forthConnection.send(dropPacket);
		} catch (ForthException e) {
			//this error isn't fatal just means that we can't bother
			//letting the satellite console know that it has been dumped
		}
	}
	
	public boolean isConnectionReady() {
		return connectionReady;
	}
	
	public boolean hasControl() {
		return hasControl;
	}
	
	public void setHasControl(boolean hasControl) {
		this.hasControl = hasControl;
	}
	
	public String getUserName() {
		return forthConnection.getRemoteUser();
	}
	
	public String getIPAddress() {
		return forthConnection.getRemoteAddress();
	}
	
	public String toString() {
		return new StringBuffer()
			.append(forthConnection.getRemoteUser())
			.append(" [").append(forthConnection.getRemoteAddress())
			.append("]").toString();
	}

}
