package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import com.ibm.uk.greenock.ayudame.app.ConnectionException;
import com.ibm.uk.greenock.ayudame.app.Preferences;
import com.ibm.uk.greenock.ayudame.app.SessionRejectedException;
import com.ibm.uk.greenock.ayudame.controlui.ConnectionStatusDialog;
import com.ibm.uk.greenock.ayudame.lib.GatewayUtils;

import java.util.logging.Logger;

/**
 * Races one connection attempt per direct address and per gateway, keeps the first that succeeds,
 * and tallies rejected, aborted and cancelled attempts. All counters and the connected flag are
 * guarded by connectionBlockerMonitor.
 */
public class ParallelConnectionController {

	private ForthSessionManager forthSessionManager;

	private ForthSessionData forthSessionData;

	private ForthSessionStart forthSessionStart;

	private boolean connected = false;

	private byte status;

	private Object connectionBlockerMonitor = new Object();

	private int totalAttempts;

	private int cancelledCount;

	private int rejectedCount;

	private int abortedCount;

	private int waitingForAcceptanceCount;

	private ForthConnection connection;

	private Exception exception;

	private byte rejectedReason;

	private long rejectedReturnValue;

	private ConnectionStatusDialog connectionStatusDialog;

	private Thread connectionDialogRunner;

	private static final Logger tracelog = Logger.getLogger(ParallelConnectionController.class.getName());

	public ParallelConnectionController(ForthSessionManager forthSessionManager, byte status,
			ForthSessionData forthSessionData, ForthSessionStart forthSessionStart,
			ConnectionStatusDialog connectionStatusDialog) {
		super();
		this.forthSessionManager = forthSessionManager;
		this.status = status;
		this.forthSessionData = forthSessionData;
		this.forthSessionStart = forthSessionStart;
		this.connectionStatusDialog = connectionStatusDialog;

		tracelog.finest("Created ParallelConnectionController [" + this.hashCode()
				+ "] with initial status [" + this.status + "]");
	}

	public synchronized void connect(String[] addresses, int port, String targetId, String[] gatewayHostNames) {
		waitingForAcceptanceCount = 0;

		// shows the dialog in a separate thread:
		connectionDialogRunner = new Thread() {
			public void run() {
				connectionStatusDialog.showDialog();
			}
		};
		connectionDialogRunner.setName("ConnectionDialog Runner");
		connectionDialogRunner.setDaemon(true);
		connectionDialogRunner.start();

		StringBuffer sb = new StringBuffer(128);
		for (int i = 0; i < addresses.length; i++) {
			sb.append(addresses[i]);
			if (i < addresses.length - 1) {
				sb.append(',');
			}
		}

		String resAddr = sb.toString();

		tracelog.finest("ParallelConnectionController [" + this.hashCode() + "] Connecting to [("
				+ resAddr + "):" + port + "] and targetId [" + targetId + "]");

		connectionStatusDialog.setConnectionLabelText(resAddr);

		status = ForthSessionManager.SESSION_CONNECTING;

		// convert array if strings to array of gateways, based on User's
		// preferences and most recently used order
		GatewayUtils.Host[] hosts = GatewayUtils.parseGatewayHosts(gatewayHostNames);
		GatewayUtils.Host[] mostRecent = GatewayUtils.getPreviousGateways(hosts, Preferences.INSTANCE
				.getGatewayHistoryString());
		hosts = GatewayUtils.removeDuplicates(hosts, mostRecent);
		hosts = GatewayUtils.sortByPreference(hosts);

		// One slot per direct address, per recent gateway and per remaining gateway. The length is
		// totalAttempts, so all attempts must fail before waiters are released on failure.
		// Example: 2 addresses, 1 recent and 3 other gateways give 6 attempts.
		Thread threads[] = new Thread[addresses.length + mostRecent.length + hosts.length];

		totalAttempts = threads.length;

		connectionStatusDialog.setResultsLabelText("0/" + totalAttempts);
		connectionStatusDialog.setStatusLabelText(1);

		// adding one attempt without a gateway
		tracelog.finest("ParallelConnectionController [" + this.hashCode()
				+ "] Created ParallelConnection to [(" + resAddr + "):" + port + "] using no gateway");

		// adding attempts to direct connections
		for (int i = 0; i < addresses.length; i++) {
			String address = addresses[i];
			threads[i] = createConnectionThread(address, port, targetId, null);
		}

		// adding attempt for each gateway
		for (int i = 0; i < mostRecent.length; i++) {
			tracelog.finest("ParallelConnectionController [" + this.hashCode()
					+ "] Created ParallelConnection to [(" + resAddr + "):" + port + "] using gateway ["
					+ mostRecent[i].getHostName() + ":" + mostRecent[i].getPort() + "]");

			// Gateway attempts receive the comma-joined address list as one string, not a single
			// address.
			threads[addresses.length + i] = createConnectionThread(resAddr, port, targetId, mostRecent[i]);
		}
		for (int i = 0; i < hosts.length; i++) {
			tracelog.finest("ParallelConnectionController [" + this.hashCode()
					+ "] Created ParallelConnection to [(" + resAddr + "):" + port + "] using gateway ["
					+ hosts[i].getHostName() + ":" + hosts[i].getPort() + "]");

			threads[addresses.length + mostRecent.length + i] = createConnectionThread(resAddr, port, targetId,
					hosts[i]);
		}

		// start connections in an order that is most likely to connect quickly
		// and then in order of preferred gateways

		// starting connections - try without a gateway
		try {
			// Direct attempts are started while holding the monitor, so a fast success cannot run
			// setConnected until all of them have started.
			synchronized (connectionBlockerMonitor) {

				// direct connection requests to try and connect
				for (int i = 0; i < addresses.length; i++) {
					threads[i].start();
				}
				
			}
			// first, try just direct connection to see if it can succeed
			Thread.sleep(500);
			// second, try connecting through most recent received
			for (int i = addresses.length; i < addresses.length + mostRecent.length; i++) {
				synchronized (connectionBlockerMonitor) {
					// The flag is checked under the monitor for each start, so no gateway thread
					// starts after a connection is set. Threads that are skipped never report, so
					// totalAttempts is not reached through them.
					if (!connected) {
						threads[i].start();
					} else {
						tracelog
								.finest(
										"ParallelConnectionController ["
												+ this.hashCode()
												+ "] Already connected so not trying new connection through gateway");
					}
				}
			}

			// finally, the rest of the gateways
			Thread.sleep(500);
			// The remaining gateways run last, after a second 500 ms delay, in the order set by
			// sortByPreference.
			for (int i = addresses.length + mostRecent.length; i < totalAttempts; i++) {
				synchronized (connectionBlockerMonitor) {
					if (!connected) {
						threads[i].start();
					} else {
						tracelog
								.finest(
										"ParallelConnectionController ["
												+ this.hashCode()
												+ "] Already connected so not trying new connection through gateway");
					}
				}
			}

		} catch (InterruptedException interruptedException) {
		}
	}

	/**
	 * Creates a daemon thread, so a pending attempt does not keep the JVM alive. A null host means
	 * a direct connection.
	 */
	private Thread createConnectionThread(String address, int port, String targetId, GatewayUtils.Host host) {
		Thread thread = new Thread(new ParallelConnection(this, address, port, targetId, host));
		thread.setDaemon(true);
		if (host == null) {
			thread.setName("ConnectionThread to [(" + address + "):" + port + "] using no gateway");
		} else {
			thread.setName("ConnectionThread to [(" + address + "):" + port + "] using gateway [" + host.getHostName()
					+ ":" + host.getPort() + "]");
		}
		return thread;
	}

	/**
	 * To be used to block the thread that requested a connection to avoid
	 * having to go through all the status changes until the Ayudame session is
	 * ready
	 * 
	 * @param timeout
	 *            The number of milliseconds to block the thread. If timeout is
	 *            0, it blocks indefinitely
	 */
	public void blockUntilConnected(int timeout) throws InterruptedException {
		synchronized (connectionBlockerMonitor) {
			// The equality check requires the counters never to exceed totalAttempts.
			if (connected || (abortedCount + cancelledCount + rejectedCount == totalAttempts)) {
				if (connected) {
					tracelog.finest("ParallelConnectionController [" + this.hashCode()
							+ "] is already connected so current thread will not be blocked");
				}
				return;
			} else {
				tracelog.finest("ParallelConnectionController [" + this.hashCode()
						+ "] is now blocked until connected");
				// Releases the monitor while waiting, so attempt threads can report back.
				connectionBlockerMonitor.wait(timeout);
			}
		}
	}

	/**
	 * Sets this ParallelConnectionController to ready state and notifies
	 * thread(s) waiting for connection to finish
	 */
	public synchronized void setConnected(ForthConnection connection, String triedGateway) {
		synchronized (connectionBlockerMonitor) {
			if (connected == true) {
				tracelog.finest("ParallelConnectionController [" + this.hashCode()
						+ "] is already connected so connection via [" + connection.getConnectedIp()
						+ "] will be closed");
				// someway or another, we already connected and the
				// connection has to be closed
				connection.send(ForthPacket.packetFactory(258));
				connection.disconnect();
				return;
			}

			this.connection = connection;
			this.connected = true;

			tracelog.finest("ParallelConnectionController [" + this.hashCode()
					+ "] is now connected using gateway [" + connection.getConnectedIp() + "]");
			status = ForthSessionManager.SESSION_CONNECTED;

			connectionStatusDialog.hideDialog();

			// Wakes every thread waiting in blockUntilConnected.
			connectionBlockerMonitor.notifyAll();

			// Records the gateway that won, so later calls can try it among the recent gateways.
			Preferences.INSTANCE.addToGatewayHistoryArray(triedGateway);
		}
	}

	/**
	 * Sets the connection rejected status. At this.totalAttempts number of
	 * attempts for this connection, the session is considered to be rejected.
	 * The session is rejected by a flag byte and a long value
	 * 
	 * @param reason
	 *            a byte indicating the reason why the connection request was
	 *            rejected
	 * @param returnValue
	 *            a long containing information about the rejected
	 *            connection request
	 */
	public void setRejected(byte reason, long returnValue) {
		synchronized (connectionBlockerMonitor) {
			rejectedCount++;
			this.rejectedReason = reason;
			this.rejectedReturnValue = returnValue;

			if (connected) {
				tracelog.finest("ParallelConnectionController [" + this.hashCode()
						+ "] Increased rejected sessions counter but controller "
						+ "is already connected so it has no effect");
			} else {
				tracelog.finest("ParallelConnectionController [" + this.hashCode()
						+ "] Increased rejected sessions counter to [" + rejectedCount + "]");
			}

			int total = rejectedCount + abortedCount + cancelledCount;
			connectionStatusDialog.setResultsLabelText(total + "/" + totalAttempts);
			if (total == totalAttempts) {
				tracelog.finest("ParallelConnectionController [" + this.hashCode()
						+ "] all connections are known to have failed. Blocked threads will be notified");
				status = ForthSessionManager.SESSION_DISCONNECTED;

				connectionStatusDialog.hideDialog();

				// This monitor is already held here, and re-entering it is allowed.
				synchronized (connectionBlockerMonitor) {
					connectionBlockerMonitor.notifyAll();
				}

			}
		}
	}

	/**
	 * Counts an aborted attempt. It shares the same failure total as rejected and cancelled
	 * attempts.
	 */
	public void setAborted() {
		synchronized (connectionBlockerMonitor) {
			abortedCount++;

			if (connected) {
				tracelog.finest("ParallelConnectionController [" + this.hashCode()
						+ "] Increased aborted sessions counter but controller "
						+ "is already connected so it has no effect");
			} else {
				tracelog.finest("ParallelConnectionController [" + this.hashCode()
						+ "] Increased aborted sessions counter to [" + abortedCount + "]");
			}

			int total = rejectedCount + abortedCount + cancelledCount;
			connectionStatusDialog.setResultsLabelText(total + "/" + totalAttempts);
			if (total == totalAttempts) {
				tracelog.finest("ParallelConnectionController [" + this.hashCode()
						+ "] all connections are known to have failed. Blocked threads will be notified");
				status = ForthSessionManager.SESSION_DISCONNECTED;

				connectionStatusDialog.hideDialog();

				synchronized (connectionBlockerMonitor) {
					connectionBlockerMonitor.notifyAll();
				}

			}
		}
	}

	/**
	 * Sets the connection cancelled status. At this.totalAttempts number of
	 * attempts for this connection, the session is considered as cancelled.
	 */
	public void setCancelled() {
		synchronized (connectionBlockerMonitor) {
			cancelledCount++;

			if (connected) {
				tracelog.finest("ParallelConnectionController [" + this.hashCode()
						+ "] Increased cancelled sessions counter but controller "
						+ "is already connected so it has no effect");
			} else {
				tracelog.finest("ParallelConnectionController [" + this.hashCode()
						+ "] Increased cancelled sessions counter to [" + cancelledCount + "]");
			}

			int total = rejectedCount + abortedCount + cancelledCount;
			connectionStatusDialog.setResultsLabelText(total + "/" + totalAttempts);
			if (total == totalAttempts) {
				tracelog.finest("ParallelConnectionController [" + this.hashCode()
						+ "] all connections are known to have failed. Blocked threads will be notified");
				status = ForthSessionManager.SESSION_DISCONNECTED;

				connectionStatusDialog.hideDialog();

				synchronized (connectionBlockerMonitor) {
					connectionBlockerMonitor.notifyAll();
				}

			}
		}
	}

	public ForthConnection getConnection() {
		return connection;
	}

	public byte getStatus() {
		return status;
	}

	/**
	 * Built lazily and kept. Any rejection takes precedence over a plain connection failure,
	 * unless setException stored one first.
	 */
	public Exception getException() {
		if (exception == null) {
			if (rejectedCount > 0) {
				exception = new SessionRejectedException(rejectedReason, rejectedReturnValue);
			} else {
				exception = new ConnectionException(0);
			}
		}

		return exception;
	}

	/**
	 * Returns the number of times a session has been rejected providing that
	 * this ParallelConnection is not ready
	 */
	public int getRejectedCount() {
		int rtn;
		synchronized (connectionBlockerMonitor) {
			rtn = this.rejectedCount;
		}
		return rtn;
	}

	/**
	 * Returns the number of times a session has been cancelled providing that
	 * this ParallelConnection is not ready
	 */
	public int getCancelledCount() {
		int rtn;
		synchronized (connectionBlockerMonitor) {
			rtn = this.cancelledCount;
		}
		return rtn;
	}

	/**
	 * Returns the number of times a session has been aborted, providing that
	 * this ParallerConnection is not ready
	 */
	public int getAbortedCount() {
		int rtn;
		synchronized (connectionBlockerMonitor) {
			rtn = this.abortedCount;
		}
		return rtn;
	}

	protected ForthSessionManager getForthSessionManager() {
		return forthSessionManager;
	}

	protected ForthSessionData getForthSessionData() {
		return forthSessionData;
	}

	protected ForthSessionStart getForthSessionStart() {
		return forthSessionStart;
	}

	protected void setException(Exception exception) {
		this.exception = exception;
	}

	/**
	 * Returns the byte code for the reason for which a session was rejected
	 */
	public byte getRejectReason() {
		return this.rejectedReason;
	}

	/**
	 * Returns the long for the reason by which a session was rejected
	 */
	public long getRejectReturnValue() {
		return this.rejectedReturnValue;
	}

	/**
	 * Increase a counter storing the number of instances handling a
	 * ConnectionConfirmation or ConnectionFailure packet
	 */
	public synchronized void addWaitingForAcceptance() {
		this.waitingForAcceptanceCount++;
	}

	/**
	 * Decrease a counter storing the number of instances handling a
	 * ConnectionConfirmation or ConnectionFailure packet
	 */
	public synchronized void removeWaitingForAcceptance() {
		this.waitingForAcceptanceCount--;
	}

	/**
	 * Returns true if, at the moment, any ConnectionHandler is waiting to pass
	 * on a connection confirmation or a connection failure
	 */
	public synchronized boolean isAnyConnectionWaitingForAcceptance() {
		return this.waitingForAcceptanceCount > 0;
	}

}
