/*
 * Runs the master side of console collaboration. A background thread listens on a TCP port and
 * hands each accepted socket to a satellite manager, and those satellites call back here to join,
 * to request or return control, and to forward packets. consoleList holds accepted satellites in
 * join order, and controllerConsole holds the list index of the one with control, or the
 * MASTER_IS_CONTROLLER sentinel when the master holds it. Outgoing packets fan out to satellites
 * through forwardPatientPacket, while satellite packets pass through forwardConsolePacket.
 * activateCollaboration starts a session and endCollaboration ends it, and both report status to
 * an optional server URL.
 */
package com.ibm.uk.greenock.ayudame.app;

import com.ibm.uk.greenock.ayudame.controlui.CollaborationPanel;
import com.ibm.uk.greenock.ayudame.controlui.DisplayPanel;
import com.ibm.uk.greenock.ayudame.logging.AuditLogger;
import com.ibm.uk.greenock.ayudame.msglisteners.ChatListener;
import com.ibm.uk.greenock.ayudame.msglisteners.ControlListener;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthChatMessages;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthPacket;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthSatelliteControllerManager;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthScreenUpdate;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthSessionAccepted;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthSessionManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class CollaborationManager implements ControlListener {

	/**
	 * Sentinel kept in controllerConsole when no satellite has control; being negative, it never
	 * equals a list index.
	 */
	private static int MASTER_IS_CONTROLLER = -999;

	private int port;

	/**
	 * Accepted satellites in join order; controllerConsole stores indexes into this list, so
	 * removing an entry shifts every later index down by one.
	 */
	private List consoleList = new LinkedList();

	/**
	 * Count kept in step with consoleList by the join and disconnect paths; forwardPatientPacket
	 * and disconnect loop up to this value rather than the list size.
	 */
	private int consoleNumber = 0;

	/**
	 * Exposed only through getConsoleLimit and setConsoleLimit.
	 */
	private int consoleLimit = 3;

	private int controllerConsole = MASTER_IS_CONTROLLER;

	/**
	 * Mirrors what setInControl pushes into SessionModel; setControlGranted and setControlRevoked
	 * assign it directly.
	 */
	private boolean inControl = true;

	/**
	 * Set while this non-master console waits for an answer, so setControlRevoked can tell a
	 * denial from a loss of control.
	 */
	private boolean requestControl = false;

	/**
	 * True on the console hosting the relay; activateCollaboration starts only there, while
	 * requestConsoleControl and releaseConsoleControl refuse there.
	 */
	private boolean master = true;

	// Packet types that are only sent to the satellite console holding control
	private int[] filteredPackets = { 294,
			296,
			297,
			293
	};

	private ForthSessionManager controllerConnection;

	private java.net.ServerSocket listenerSocket;

	/**
	 * Starts true so activateCollaboration may start the relay; it is cleared only after the
	 * listener binds and set again by stopRelay, which ends the accept loop.
	 */
	private boolean stopRelay = true;

	/**
	 * Every add, remove and iteration synchronizes on this list itself.
	 */
	private LinkedList chatListeners = new LinkedList();

	private CollaborationPanel collabDialog = null;

	private String updaterURL;

	private static final Logger tracelog = Logger.getLogger(CollaborationManager.class.getName());

	public CollaborationManager(ForthSessionManager controllerConnection, int port, boolean master) {
		this.controllerConnection = controllerConnection;
		this.port = port;
		this.master = master;
		this.collabDialog = new CollaborationPanel(false, this);

		collabDialog.setViewInControl(master);

	}

	/**
	 * Binds a server socket on a new thread, moving up one port after each failure. Starting from
	 * port 5000, it tries 5000 through 5005, six attempts, and then reports the last port to the
	 * dialog and gives up. Once bound, it updates the dialog, reports status to the server and
	 * accepts connections until stopRelay is set, starting one satellite manager per socket.
	 */
	public void startRelay() {
		new Thread() {
			public void run() {
				int tries = 0;
				boolean success = false;

				while (!success) {
					tracelog.log(Level.INFO, "Trying to use TCP port [" + port + "] to listen for collaboration participants");
					try {
						listenerSocket = new java.net.ServerSocket(port);
						success = true;
					} catch (java.io.IOException e) {
						if (tries < 5) {
							tries++;
							// Changing port in place means getPort, and the status sent to the
							// server, report the port actually bound.
							port++;
						} else {
							// Single quotes are doubled before applyPattern so they print
							// literally instead of acting as pattern quotes.
							String msg = Messages.getString("ForthConsoleRelay.LogMsgErrorCollabErrorListener").replaceAll("'", "''");
							Object[] args = { Integer.toString(port) };

							Messages.getFormatter().applyPattern(msg);
							collabDialog.setErrorStatusMessage(Messages.getFormatter().format(args));

							tracelog.log(Level.WARNING, "Unable to listen on any ports for collaboration participants", e);

							return;
						}
					}
				}

				collabDialog.setStatusMessage(true);
				collabDialog.setViewCollaborationStarted();

				updateCollabStatusOnServer(true);

				// Cleared only after a successful bind, so a failed start leaves
				// activateCollaboration able to try again.
				stopRelay = false;

				while (!stopRelay) {

					try {
						Socket clientSocket = listenerSocket.accept();
						tracelog.log(Level.INFO, "Connected collaboration participant from address " + clientSocket.getRemoteSocketAddress());
						ForthSatelliteControllerManager satellite = new ForthSatelliteControllerManager(clientSocket, CollaborationManager.this);
						satellite.start();
					} catch (java.io.IOException e) {
						// Closing the socket in stopRelay makes accept throw; this flag check
						// keeps that expected case out of the warning log.
						if (!stopRelay)
							tracelog.log(Level.WARNING, "Error accepting incoming connections on collaboration port", e);
					}
				}

			}
		}.start();
	}

	/**
	 * Audits the join attempt and asks the user on a modal yes/no dialog. Only on yes does it
	 * append the satellite and refresh the participant list; the result reports the choice.
	 */
	public boolean agreeToConsoleJoining(ForthSatelliteControllerManager satellite) {

		String[] args = { satellite.getUserName(), (satellite.getIPAddress()), (satellite.getMACAddress()) };
		AuditLogger.INSTANCE.log("Audit.collaboration.join", args);

		String msg = Messages.getString("ForthConsoleRelay.MsgDlgAcceptConsolePrompt");
		msg = msg.replaceAll("'", "''");

		Object[] msgArgs = { satellite.getUserName(), (satellite.getIPAddress()) };

		Messages.getFormatter().applyPattern(msg);

		if (JOptionPane.showConfirmDialog(null, Messages.getFormatter().format(msgArgs), CompileTimeConstants.getAppName(),
				JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			String[] auditParms = { satellite.getUserName() };
			AuditLogger.INSTANCE.log("Audit.collaboration.rejected", auditParms);
			return false;
		} else {
			String[] auditParms = { satellite.getUserName() };
			AuditLogger.INSTANCE.log("Audit.collaboration.accepted", auditParms);
			// Inserting at consoleNumber appends, because the count equals the list size.
			consoleList.add(consoleNumber, satellite);
			consoleNumber++;

			collabDialog.setParticipantsListModel(consoleList.toArray(new ForthSatelliteControllerManager[0]));
			return true;
		}

	}

	/**
	 * On no, the satellite is sent a 309 packet, the same type grantControl sends to a console
	 * losing control; on yes, control passes through grantControl.
	 */
	public void actionControlRequest(ForthSatelliteControllerManager satellite) {

		String[] args = { satellite.getUserName() };
		AuditLogger.INSTANCE.log("Audit.collaboration.request.control", args);

		String msg = Messages.getString("ForthConsoleRelay.MsgDlgAcceptControlRequestPrompt").replaceAll("'", "''");
		Object[] msgArgs = { satellite.getUserName(), (satellite.getIPAddress()) };

		Messages.getFormatter().applyPattern(msg);

		if (JOptionPane.showConfirmDialog(null, Messages.getFormatter().format(msgArgs),
				Messages.getString("Product.Name"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			satellite.sendPacket(ForthPacket.packetFactory(309));

			String[] auditParms = { satellite.getUserName() };
			AuditLogger.INSTANCE.log("Audit.collaboration.control.deny", auditParms);
		} else {
			String[] auditParms = { satellite.getUserName() };
			AuditLogger.INSTANCE.log("Audit.collaboration.control.granted", auditParms);
			grantControl(satellite);
		}
	}

	/**
	 * Takes control from the current holder first: a satellite is flagged off and sent 309, or the
	 * master drops its own control through setInControl(false). The new satellite is then flagged,
	 * its index stored and a 308 packet sent to it. Example: with A at index 0, B at index 1 and B
	 * in control, granting A sends 309 to B, sends 308 to A and sets controllerConsole to 0.
	 */
	public void grantControl(ForthSatelliteControllerManager satellite) {
		if (satellite == null)
			throw new IllegalArgumentException();

		if (controllerConsole != CollaborationManager.MASTER_IS_CONTROLLER) {
			ForthSatelliteControllerManager cont = (ForthSatelliteControllerManager) consoleList.get(controllerConsole);
			if (cont != null) {
				cont.setHasControl(false);
				cont.sendPacket(ForthPacket.packetFactory(309));
			}

		} else
			setInControl(false);

		satellite.setHasControl(true);
		controllerConsole = consoleList.indexOf(satellite);

		satellite.sendPacket(ForthPacket.packetFactory(308));

	}

	/**
	 * Returns control to the master. A caller that is not the current controller causes every
	 * satellite to be cleared and sent 309; the controller itself is cleared alone and the return
	 * is audited. Either way controllerConsole goes back to the sentinel.
	 */
	public void setMasterInControl(ForthSatelliteControllerManager satellite) {

		int requestingConsole = consoleList.indexOf(satellite);
		ForthPacket cleared = ForthPacket.packetFactory(309);

		// While the master holds control, controllerConsole is the sentinel, so any caller takes
		// the clear-all path.
		if (requestingConsole != controllerConsole) {

			for (int s = 0; s < consoleList.size(); s++) {
				ForthSatelliteControllerManager sat = (ForthSatelliteControllerManager) consoleList.get(s);
				sat.setHasControl(false);
				sat.sendPacket(cleared);
			}

		} else {
			String[] auditParms = { satellite.getUserName() };
			AuditLogger.INSTANCE.log("Audit.collaboration.remove.control", auditParms);

			satellite.setHasControl(false);
			satellite.sendPacket(cleared);
		}

		controllerConsole = MASTER_IS_CONTROLLER;
		setInControl(true);
	}

	public void disconnect() {

		// The count is copied because disconnectConsole decrements consoleNumber; removing index 0
		// that many times empties the list as the entries shift down.
		int originalSize = consoleNumber;
		for (int c = 0; c < originalSize; c++)
			disconnectConsole(0);

		collabDialog.setParticipantsListModel(new Object[0]);

		controllerConsole = MASTER_IS_CONTROLLER;
		setInControl(true);
		consoleNumber = 0;

	}

	/**
	 * Removes by position, disconnects and audits the satellite, and returns at once on an
	 * out-of-range index. If the removed entry held control, control goes back to the master.
	 */
	public void disconnectConsole(int console) {

		if (console < 0 || console >= consoleList.size())
			return;

		ForthSatelliteControllerManager satellite = (ForthSatelliteControllerManager) consoleList.remove(console);

		if (satellite != null)
			satellite.disconnect();

		String[] auditParms = { satellite.getUserName() };
		AuditLogger.INSTANCE.log("Audit.collaboration.disconnect", auditParms);

		consoleNumber--;

		if (console == controllerConsole) {
			controllerConsole = MASTER_IS_CONTROLLER;
			setInControl(true);
		}

	}

	/**
	 * Returns without change when the satellite's connection is not ready. Otherwise it gives
	 * control back to the master if this satellite held it, removes and disconnects the satellite,
	 * and refreshes the participant list.
	 */
	public void disconnectConsole(ForthSatelliteControllerManager satellite) {

		if (satellite == null)
			throw new java.lang.IllegalArgumentException();

		if (!satellite.isConnectionReady())
			return;

		tracelog.log(Level.INFO, "Disconnected satellite console for user " + satellite.getUserName() + " on IP "
				+ satellite.getIPAddress());

		if (satellite.hasControl()) {
			controllerConsole = MASTER_IS_CONTROLLER;
			setInControl(true);
		}

		// The index is read before removal so that controllerConsole can shift down when an
		// earlier entry leaves: with the controller at 2 and index 0 removed, it becomes 1.
		int index = consoleList.indexOf(satellite);
		consoleList.remove(satellite);
		if (index >= 0 && controllerConsole != MASTER_IS_CONTROLLER && index < controllerConsole)
			controllerConsole--;

		consoleNumber--;

		satellite.disconnect();

		collabDialog.setParticipantsListModel(consoleList.toArray(new ForthSatelliteControllerManager[0]));

	}

	/**
	 * All satellites are disconnected first. The flag is set before the listener closes so that
	 * the accept loop treats the resulting exception as a stop.
	 */
	public void stopRelay() {
		disconnect();
		controllerConsole = MASTER_IS_CONTROLLER;

		stopRelay = true;

		if (listenerSocket != null) {
			try {
				listenerSocket.close();
			} catch (java.io.IOException e) {
			}
		}

		collabDialog.setStatusMessage(false);
		collabDialog.setViewCollaborationStopped();

	}

	/**
	 * Packet types in filteredPackets go only to the satellite in control and are dropped while
	 * the master holds control. Every other packet goes to each ready satellite except orig, which
	 * may be null to include all of them. Nothing is sent when no satellites are counted.
	 */
	public void forwardPatientPacket(ForthPacket sPacket, ForthSatelliteControllerManager orig) {

		if (sPacket == null || consoleNumber == 0)
			return;

		if (isFiltered(sPacket)) {
			if (controllerConsole != CollaborationManager.MASTER_IS_CONTROLLER) {
				ForthSatelliteControllerManager cont = (ForthSatelliteControllerManager) consoleList.get(controllerConsole);
				cont.sendPacket(sPacket);
			}
		} else {

			for (int i = 0; i < consoleNumber; i++) {
				ForthSatelliteControllerManager sat = (ForthSatelliteControllerManager) consoleList.get(i);

				if (sat != null && sat.isConnectionReady()) {
					if (orig == null || !orig.equals(sat)) {
						sat.sendPacket(sPacket);
					}
				}
			}
		}
	}

	/**
	 * Synchronized so that satellite threads dispatch one at a time. Type 258 disconnects the
	 * sender. Type 299 goes to the controller connection, the chat listeners and the other
	 * satellites, while 300 goes only to the listeners and the other satellites. Type 307 asks the
	 * user about handing over control, and 308 returns control to the master. Any other type
	 * reaches the controller connection only when the sender holds control.
	 */
	public synchronized void forwardConsolePacket(ForthSatelliteControllerManager satContManager, ForthPacket sPacket) {

		switch (sPacket.getHeader().getType()) {
		case 258:
			disconnectConsole(satContManager);
			break;
		case 299: {
			controllerConnection.send(sPacket);

			ForthChatMessages fcm = (ForthChatMessages) sPacket.getMessage();

			synchronized (chatListeners) {
				Iterator cl = chatListeners.iterator();
				while (cl.hasNext()) {
					((ChatListener) cl.next()).newChatMessage(fcm.getUserName(), fcm.getMessage());
				}
			}

			forwardPatientPacket(sPacket, satContManager);
		}
			break;
		case 300: {
			ForthChatMessages fcm = (ForthChatMessages) sPacket.getMessage();

			synchronized (chatListeners) {
				Iterator cl = chatListeners.iterator();
				while (cl.hasNext()) {
					((ChatListener) cl.next()).newPrivateChatMessage(fcm.getUserName(), fcm.getMessage());
				}
			}

			forwardPatientPacket(sPacket, satContManager);
		}
			break;

		case 307:
			actionControlRequest(satContManager);
			break;

		case 308:
			setMasterInControl(satContManager);
			break;

		default:
			if (satContManager.hasControl())
				controllerConnection.send(sPacket);
		}

	}

	private boolean isFiltered(ForthPacket sPacket) {

		for (int i = 0; i < filteredPackets.length; i++) {
			if (sPacket.getHeader().getType() == filteredPackets[i]) {
				return true;
			}
		}

		return false;

	}

	public ForthSessionAccepted buildSessionAcceptance() {
		return controllerConnection.getAcceptedDataForParticipant();
	}

	/**
	 * Copies depth, resolution and the display buffer's bytes into a full-type update with a
	 * screen count of 1.
	 */
	public synchronized ForthScreenUpdate getInitialScreenUpdate() {
		ForthScreenUpdate scUp = new ForthScreenUpdate();
		DisplayPanel disp = SessionModel.INSTANCE.getDisplayBuffer();

		scUp.setDepth(disp.getDepth());
		scUp.setResX(disp.getResX());
		scUp.setResY(disp.getResY());
		scUp.setUpdateType(ForthScreenUpdate.SCREEN_UPDATE_FULL);
		scUp.setScreenData(disp.getData().toByteArray());
		scUp.setScreenCount(1);

		return scUp;
	}

	/**
	 * A listener already present is not added again, so it hears each message once.
	 */
	public void addChatListener(ChatListener listener) {
		synchronized (chatListeners) {
			if (!chatListeners.contains(listener))
				chatListeners.add(listener);
		}
	}

	public void removeChatListener(ChatListener listener) {
		synchronized (chatListeners) {
			chatListeners.remove(listener);
		}
	}

	public void setCollabDialog(CollaborationPanel collabDialog) {
		this.collabDialog = collabDialog;
	}

	public CollaborationPanel getCollabDialog() {
		return collabDialog;
	}

	public int getPort() {
		return port;
	}

	/**
	 * Collects the non-loopback IPv4 addresses of all interfaces, and returns null if the
	 * interfaces can't be listed. Passing a one-element array to toArray yields an array sized to
	 * the list when addresses exist, but a single null element when none are found.
	 */
	public String[] getIPs() {

		java.util.ArrayList ipList = new java.util.ArrayList();
		java.util.Enumeration interfaces = null;

		try {
			interfaces = java.net.NetworkInterface.getNetworkInterfaces();
		} catch (java.net.SocketException e) {
			tracelog.log(Level.WARNING, "Unable to get IP addresses to display connectivity details for satellite controllers");
			return null;
		}

		while (interfaces.hasMoreElements()) {
			java.util.Enumeration addresses = ((java.net.NetworkInterface) interfaces.nextElement()).getInetAddresses();

			while (addresses.hasMoreElements()) {
				java.net.InetAddress ip = (java.net.InetAddress) addresses.nextElement();

				if (!(ip instanceof java.net.Inet4Address))
					continue;

				if (ip.isLoopbackAddress())
					continue;

				ipList.add(ip.getHostAddress());
			}
		}

		return (String[]) ((String[]) ipList.toArray(new String[1]));
	}

	public int getConsoleLimit() {
		return consoleLimit;
	}

	public void setConsoleLimit(int consoleLimit) {
		this.consoleLimit = consoleLimit;
	}

	public int getConsoleNumber() {
		return consoleNumber;
	}

	public List getUsers() {
		return consoleList;
	}

	public boolean isInControl() {
		return inControl;
	}

	/**
	 * Keeps the local flag and SessionModel's controller-active state together.
	 */
	public void setInControl(boolean inControl) {
		this.inControl = inControl;
		SessionModel.INSTANCE.setControllerActive(inControl);
	}

	public boolean isMaster() {
		return master;
	}

	/**
	 * Starts only on the master and only while stopRelay is set. It registers this manager with
	 * the controller connection before the relay thread begins.
	 */
	public void activateCollaboration() {

		if (isMaster() && stopRelay) {
			collabDialog.setViewCollaborationStarting();
			controllerConnection.setCollabManager(this);
			startRelay();
		}
	}

	/**
	 * Detaches from the controller connection before stopping the relay, then reports an inactive
	 * status to the server.
	 */
	public void endCollaboration() {
		controllerConnection.setCollabManager(null);
		stopRelay();
		updateCollabStatusOnServer(false);
	}

	/**
	 * Marks a request as pending so that a later revoke is reported as a denial, and returns the
	 * result of the send.
	 */
	public boolean requestConsoleControl() {
		if (isMaster())
			return false;

		requestControl = true;
		return controllerConnection.sendRequestControl();

	}

	public boolean releaseConsoleControl() {
		if (isMaster())
			return false;

		return controllerConnection.sendGrantControl();

	}

	/**
	 * Applied when control arrives, clearing any pending request. On the master it audits the
	 * return of control with an empty user name.
	 */
	public void setControlGranted() {
		if (isMaster()) {
			String[] auditParms = { "" };
			AuditLogger.INSTANCE.log("Audit.collaboration.return.control", auditParms);
		}
		requestControl = false;
		inControl = true;
		SessionModel.INSTANCE.setControllerActive(true);
		collabDialog.setViewInControl(true);
	}

	/**
	 * A pending request means this revoke is a denial and is shown as a message; otherwise
	 * SessionModel's controller state is turned off. Both paths leave this console without
	 * control.
	 */
	public void setControlRevoked() {
		if (requestControl)
			SessionModel.INSTANCE.showInfoMessage(Messages.getString(("RemoteViewPanel.MsgDialogCollabSessionControlDenied")));
		else
			SessionModel.INSTANCE.setControllerActive(false);

		collabDialog.setViewInControl(false);
		requestControl = false;
		inControl = false;
	}

	public void updateCollabStatusOnServer(boolean status) {
		if (updaterURL == null) {
			tracelog.log(Level.WARNING, "Unable to update collaboration status on server because the server url is not valid");
			return;
		}

		StringBuffer urlParams = new StringBuffer();
		urlParams.append("session_id=");
		urlParams.append(SessionModel.INSTANCE.getToken());
		urlParams.append('&');

		urlParams.append("collabActive=");
		urlParams.append(status);

		if (status) {
			urlParams.append('&');
			urlParams.append("masterIP=");
			String[] ips = getIPs();
			StringBuffer ipsParam = new StringBuffer();

			for (int i = 0; i < ips.length; i++) {
				ipsParam.append(ips[i]);
				ipsParam.append(';');
			}

			urlParams.append(ipsParam);
			urlParams.append('&');
			urlParams.append("masterPort=");
			urlParams.append(getPort());
		}

		tracelog.log(Level.FINE, "Sending collaboration status to URL: " + updaterURL);

		try {
			java.net.URLConnection conn = new java.net.URL(updaterURL).openConnection();
			conn.setDoOutput(true);
			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
			wr.write(urlParams.toString());
			wr.flush();

			// The response is read to its end and discarded; asking for the input stream is what
			// makes the URLConnection complete the request.
			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line;
			while ((line = rd.readLine()) != null) {
			}

			wr.close();
			rd.close();

		} catch (IOException e) {
			tracelog.log(Level.WARNING, "Error updating collaboration status on server", e);
		}

	}

	public void setUpdaterURL(String updaterURL) {
		this.updaterURL = updaterURL;
	}

}
