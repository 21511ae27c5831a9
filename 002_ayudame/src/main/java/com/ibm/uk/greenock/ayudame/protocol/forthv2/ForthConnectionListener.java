/*
 * Accepts TCP connections on a port picked from a configured range and hands each one to a
 * ForthSessionManager blocked in waitForConnection. The constructor opens the ServerSocket, and a
 * daemon thread running run() accepts connections once waitForConnection or startListening starts
 * it. The waiting caller and the accept thread meet on this object's monitor: the caller stores
 * its manager and waits, while run() asks that manager to validate each new socket, stores an
 * accepted one in clientSocket and notifies. An optional timeout is one total budget across all
 * accepts, and when it runs out listening stops for good.
 */
package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import com.ibm.uk.greenock.ayudame.lib.Misc;
import com.ibm.uk.greenock.ayudame.lib.NIC;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ForthConnectionListener implements Runnable {

	private ServerSocket listenerSocket = null;

	private volatile ForthSessionManager clientHandler = null;

	private Socket clientSocket = null;

	/**
	 * Remaining accept budget in milliseconds, shared by every accept; zero means no limit.
	 */
	private int timeout = 0;

	private boolean stopListening = false;

	private Thread listenerThread = null;

	public ForthConnectionListener(String portRange, int timeout)
			throws IOException {
		setupListener(portRange);
		if (listenerSocket == null) {
			throw new IOException("Error setting up connection listener");
		}
		this.timeout = timeout * 1000;
		listenerThread = new Thread(this);
		listenerThread.setDaemon(true);
	}

	public void startListening() {
		listenerThread.start();
	}

	/**
	 * Accepts incoming connections, keeps the ones the waiting session manager
	 * validates and wakes up the thread waiting for a connection
	 */
	public void run() {
		boolean useTimeout = (timeout != 0);
		while (!stopListening) {
			try {
				if (useTimeout && timeout > 0) {
					listenerSocket.setSoTimeout(timeout);
				}
				long startMillis = System.currentTimeMillis();
				tracelog.log(Level.INFO, "Accepting connections");
				Socket newSocket = listenerSocket.accept();
				tracelog.log(Level.INFO,
						"Received a connection from "
								+ newSocket.getRemoteSocketAddress());
				// Spends the wait from that budget: with 30000 ms left and a connection after
				// 12000 ms, the next accept gets 18000 ms.
				timeout -= (System.currentTimeMillis() - startMillis);
				// A connection that arrives while no manager is waiting, or that the manager
				// rejects, is closed at once.
				if (clientHandler != null &&
						clientHandler.validateIncomingConnection(newSocket)) {
					clientSocket = newSocket;
					synchronized (this) {
						notify();
					}
				} else {
					newSocket.close();
				}
			} catch (SocketTimeoutException ste) {
				tracelog.log(Level.WARNING,
						"Listen for connections timed out. Stopped listening");
				timeout = 0;
				stopListening = true;
				clientSocket = null;
			} catch (IOException ioe) {
				// stopListening() closes the socket to break a blocked accept, so the warning is
				// only logged for errors it did not cause.
				if (!stopListening) {
					tracelog.log(Level.WARNING,
							"Error accepting incoming connections on port",
							ioe);
				}
				clientSocket = null;
			}
		}
		// Wakes any caller still waiting once the loop ends, so it returns with clientSocket null
		// instead of waiting forever.
		synchronized (this) {
			notify();
		}
	}

	public boolean waitForConnection(ForthSessionManager clientHandler) {
		if (this.clientHandler != null) {
			return false;
		}
		synchronized (this) {
			this.clientHandler = clientHandler;
			// Thread.start may be called only once, so the thread is started only while it is
			// still NEW.
			if (listenerThread.getState() == Thread.State.NEW) {
				startListening();
			} else if (!listenerThread.isAlive()) {
				// Listening has ended for good, so there is no connection to wait for.
				this.clientHandler = null;
				return false;
			} else {
				tracelog.log(Level.INFO, "Listener is alive");
			}
			try {
				wait();
			} catch (InterruptedException e) {
				clientSocket = null;
			}
			this.clientHandler = null;
		}
		return (clientSocket != null);
	}

	public int getListeningPort() {
		return listenerSocket.getLocalPort();
	}

	/**
	 * Reads the port range and opens the listener socket on the first free
	 * port in it, or on a random port when no range is given.
	 */
	private void setupListener(String portRange) {
		int minPort = 0;
		int maxPort = 0;
		if (portRange != null && !portRange.equals("")) {
			String[] ranges = portRange.split("-");
			try {
				minPort = Integer.parseInt(ranges[0]);
				maxPort = Integer.parseInt(ranges[1]);
			} catch (NumberFormatException nfe) {
				minPort = maxPort = 0;
			}
			// A reversed range such as "6000-5000" narrows to the single port 6000; null, empty or
			// unparsable input leaves 0..0.
			maxPort = (maxPort < minPort) ? minPort : maxPort;
		}
		// Ports are tried in ascending order and the first that binds wins; the 0..0 case makes
		// one attempt on port 0, where the system picks a free port that getListeningPort then
		// reports.
		for (int portIter = minPort; portIter <= maxPort; portIter++) {
			try {
				listenerSocket = new ServerSocket(portIter);
				break;
			} catch (IOException ioe) {
				tracelog.log(Level.WARNING,
						"Unable to start listening for connections on port ["
								+ portIter + "]", ioe);
				listenerSocket = null;
			}
		}
		if (listenerSocket == null && maxPort == 0) {
			tracelog.log(Level.SEVERE,
					"Could not setup a random port to listen for incoming connections");
		}
		else if (listenerSocket == null) {
			tracelog
					.log(Level.SEVERE,
							"Could not setup a port in the range ["
									+ minPort + "-" + maxPort + "]");
		} else {
			String ipList = Misc.joinStringList(NIC.getAllIPAddresses(), ',');
			tracelog.log(Level.INFO, "Listening for connections on IPs ["
					+ ipList + "] and port ["
					+ listenerSocket.getLocalPort() + "]");
		}
	}

	public void stopListening() {
		tracelog.log(Level.INFO, "Stopped listening for connections");
		// Set before closing, so run() treats the exception from its interrupted accept as a
		// requested stop and leaves its loop.
		stopListening = true;
		try {
			listenerSocket.close();
		} catch (IOException ioe) {
		}
	}

	private static final Logger tracelog = Logger
			.getLogger(com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthConnectionListener.class
					.getName());
}
