/*
 * Runs its own thread that receives packets from one satellite controller connection and forwards
 * each one, with the controller it came from, to a CollaborationManager. When recv returns null,
 * the controller's address is logged and the manager is asked to disconnect it. The loop keeps
 * calling recv until disconnect() clears doRun.
 */
package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import com.ibm.uk.greenock.ayudame.app.CollaborationManager;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Receives the packets from the Satellite controller corresponding to a
 * specific satellite controller and passes them to CollaborationManager
 * for distributing them further
 */
public class ForthConsoleListener extends Thread
{
	private ForthConnection connection = null;
	private CollaborationManager forwarder = null;
	private boolean doRun = true;
	private ForthSatelliteControllerManager console = null;

	public ForthConsoleListener (ForthConnection connection,
			ForthSatelliteControllerManager console, CollaborationManager forwardManager)
	{
		this.connection = connection;
		this.forwarder = forwardManager;
		this.console = console;
		setName("Forthv2 Console Listener Thread");
	}

	public void run()
	{
		ForthPacket pkt = null;
		while (doRun) {
			pkt = connection.recv();
			if (pkt != null) {
				forwarder.forwardConsolePacket(console, pkt);
			} else {
				tracelog.log(Level.WARNING,
						"Error receiving data packets from satellite controller " +
						console.getIPAddress() + ". Disconnecting satellite");
				forwarder.disconnectConsole(console);
			}
		}
	}

	public void disconnect() {
		// The flag is cleared before the connection is closed, so run() stops when it next checks
		// doRun.
		doRun = false;
		connection.disconnect();
	}

	private static final Logger tracelog = Logger
			.getLogger(com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthConsoleListener.class
					.getName());
}
