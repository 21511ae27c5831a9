package com.ibm.uk.greenock.ayudame.collab;

import com.ibm.uk.greenock.ayudame.app.CompileTimeConstants;
import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.app.SessionController;
import com.ibm.uk.greenock.ayudame.exceptions.ForthConClosedException;
import com.ibm.uk.greenock.ayudame.exceptions.ForthConIOException;
import com.ibm.uk.greenock.ayudame.exceptions.ForthIllegalPacketException;
import com.ibm.uk.greenock.ayudame.gui.ChatListener;
import com.ibm.uk.greenock.ayudame.gui.CollaborationDialog;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthAcceptSession;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthConnection;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthInstantMessage;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthPacket;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthScreenUpdate;
import com.ibm.uk.greenock.ayudame.recorder.EventRecorder;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Hosts satellite console connections for one patient session, tracks which console (if any) holds
 * control, and routes packets between the patient connection and the consoles.
 */
public class ForthConsoleRelay {
	
	/**
	 * Sentinel for controllerConsole meaning no satellite holds control; it must never equal a
	 * valid consoleList index.
	 */
	private static int MASTER_IS_CONTROLLER = -999;
	
	private int port;
	private List consoleList = new LinkedList();
	private int consoleNumber = 0;
	private int consoleLimit = 3;
	/**
	 * Index into consoleList of the controlling console, or MASTER_IS_CONTROLLER. It is an index,
	 * so removing an earlier console shifts the list under it.
	 */
	private int controllerConsole = MASTER_IS_CONTROLLER;
	//packet types which are only passed on to the controlling console
	private int [] filteredPackets = {12, 13, 15, 11};
	private ForthConnection patientCon;
	private ServerSocket listenerSocket;
	private boolean stopRelay = true;
	private LinkedList chatListeners = new LinkedList();
	private SessionController sessionController = null;
	private CollaborationDialog collabDialog = null;
	Logger logger = Logger.getLogger(ForthConsoleRelay.class.getName());
	
	public ForthConsoleRelay(ForthConnection patientCon, int port, SessionController sessionController) {
		this.patientCon = patientCon;
		this.port = port;
		this.sessionController = sessionController;
	}
	
	public void startRelay() {
		final int port = this.port;
		final Thread t = new Thread() {
			
			public void run() {
				//open a ServerSocket to listen to one socket and port
				Object [] parameters;
				String textPattern;
				
				//log "listening on port XXXX"
				textPattern = Messages.getString ("ForthConsoleRelay.LogMsgInfoCollabListeningPort");
				// Single quotes are doubled so the shared formatter treats them as literal text
				// rather than quoting the placeholders.
				textPattern = textPattern.replaceAll ("'", "''");
				parameters = new Object[] { Integer.toString(port) };
				Messages.getFormatter().applyPattern(textPattern);
				logger.info(Messages.getFormatter().format (parameters));
				
				try {
					// Assigned from the listener thread; stopRelay closes this socket from another
					// thread, so it is null if stopRelay runs before the bind succeeds.
					listenerSocket = new ServerSocket(port);
				} catch (IOException e) {
					textPattern = Messages.getString ("ForthConsoleRelay.LogMsgErrorCollabErrorListener");
					textPattern = textPattern.replaceAll ("'", "''");
					parameters = new Object[] { Integer.toString(port) };
					Messages.getFormatter().applyPattern (textPattern);
					// collabDialog must be set via setCollabDialog before startRelay, or this and
					// the lines after it throw NullPointerException.
					collabDialog.setErrorStatusMessage (Messages.getFormatter().format (parameters));
					logger.warning(Messages.getString ("ForthConsoleRelay.LogMsgErrorCreatingCollabListeningSocket") + e);
					return;  //give up
				}
	
				collabDialog.setStatusMessage (true);
				collabDialog.setViewCollaborationStarted();
				// Cleared only after the socket is bound, so stopRelay can end the loop below by
				// setting it and closing the socket.
				stopRelay = false;
				while (!stopRelay) {
					//loop on ServerSocket.accept()
					try {
	
						// Blocks until a console connects or the socket is closed by stopRelay,
						// which surfaces as the IOException below.
						Socket newConsoleSocket = listenerSocket.accept();
						//log "Console XXXX connected"
						textPattern = Messages.getString ("ForthConsoleRelay.LogMsgInfoConsoleConnected");
						textPattern = textPattern.replaceAll ("'", "''");
						parameters = new Object[] { newConsoleSocket.getRemoteSocketAddress() };
						Messages.getFormatter().applyPattern (textPattern);
						logger.info(Messages.getFormatter().format (parameters));
						
						//create accept on a new thread, passing connection to SatelliteConsole
						new ForthSatelliteConsole(newConsoleSocket, ForthConsoleRelay.this).start();
	
					} catch (IOException e) {
						//when stopping, the listenerSocket has been closed, so only
						//report the error if the relay is still meant to be running
						if (!stopRelay)
							logger.warning(Messages.getString ("ForthConsoleRelay.LogMsgErrorAcceptingIncomingConnection"));
					}
				}
				// Reached only after the loop exits, so it is not recorded when the socket could
				// not be opened.
				EventRecorder.getInstance().collaborationStop();
			}
		};
		t.start();
	}
	
	/* When an incoming connection is accepted and negotiations have been
	 * finished satellite consoles will now call this method to check if
	 * the owner of the patient session accepts the new viewer. Having committed
	 * to accepting a console this method will then also add the console to the
	 * list of viewing consoles.
	 * */
	public boolean agreeToConsoleJoining(ForthSatelliteConsole console) {
		String textPattern = Messages.getString ("ForthConsoleRelay.MsgDlgAcceptConsolePrompt");
		textPattern = textPattern.replaceAll ("'", "''");
		Object [] parameters = new Object[] { console.getUserName(), console.getIPAddress() };
		Messages.getFormatter().applyPattern (textPattern);
		int selection = JOptionPane.showConfirmDialog (null,
				Messages.getFormatter().format (parameters),
				CompileTimeConstants.getAppName(),
				JOptionPane.YES_NO_OPTION);
		if (selection != JOptionPane.YES_OPTION)
			return false;
		// Inserting at consoleNumber keeps the list append-only as long as consoleNumber equals
		// consoleList.size().
		consoleList.add (consoleNumber, console);
		consoleNumber++;
		// The size-1 array is only a type hint; toArray returns a larger array when needed, but
		// with an empty list the model gets one null entry.
		collabDialog.setParticipantsListModel (consoleList.toArray(new ForthSatelliteConsole[1]));
		return true;
	}
	
	/*  Satellite consoles will call this method when they wish to seize
	 *  control of the patient session and will pass themselves in.
	 *  This method will query the patient about handing control to the
	 *  calling satellite consoles.
	 * */
	public void actionControlRequest(ForthSatelliteConsole console) {
		
		EventRecorder.getInstance().controlRequestReceived (console.getUserName(), console.getIPAddress());
		
		//ask whether the console may seize control
		String textPattern = Messages.getString ("ForthConsoleRelay.MsgDlgAcceptControlRequestPrompt");
		textPattern = textPattern.replaceAll ("'", "''");
		Object [] parameters = new Object[] { console.getUserName(), console.getIPAddress() };
		Messages.getFormatter().applyPattern (textPattern);
		int selection = JOptionPane.showConfirmDialog (null,
				Messages.getFormatter().format (parameters),
				CompileTimeConstants.getAppName(),
				JOptionPane.YES_NO_OPTION);
		
		if (selection != JOptionPane.YES_OPTION) {
			ForthPacket refusalPacket = new ForthPacket();
			// Type 42 tells the console it does not have control; here it doubles as the refusal.
			refusalPacket.setType (42);
			console.sendPacket (refusalPacket);
			EventRecorder.getInstance().controlRequestDenied (console.getUserName(), console.getIPAddress());
	   		return;
		}

	   	EventRecorder.getInstance().controlRequestAccepted (console.getUserName(), console.getIPAddress());
	   	grantControl (console);
	}
	
	/*  Satellite consoles will call this method when they
	 *  require passing control of the tool of the patient session,
	 * */
	public void grantControl(ForthSatelliteConsole console) {
		//test that we were passed a valid console
		if (console == null) throw new IllegalArgumentException();
		//remove control from existing console
		if (controllerConsole != MASTER_IS_CONTROLLER) {
			// Looks up by stored index, which disconnectConsole shifts down when a console ahead
			// of the controller leaves.
			ForthSatelliteConsole controlledConsole = (ForthSatelliteConsole) consoleList.get(controllerConsole);
			if (controlledConsole != null) {
				controlledConsole.setHasControl (false);
				ForthPacket revertPacket = new ForthPacket();
				revertPacket.setType (42);
				controlledConsole.sendPacket (revertPacket);
			}
		} else {
			// When no satellite holds control, the local session gives it up instead.
			sessionController.setInControl(false);
		}

		//assign control to the new console
		console.setHasControl(true);
		// Must run after the console has been added by agreeToConsoleJoining; otherwise indexOf
		// gives -1, which is stored as the controller index.
		controllerConsole = consoleList.indexOf(console);
		//tell new console
		ForthPacket controlPacket = new ForthPacket();
		controlPacket.setType (41);
		console.sendPacket (controlPacket);
		
		//record the new controller
		EventRecorder.getInstance().controlChanged(console.getUserName());
	}
	
	public void setMasterInControl(ForthSatelliteConsole console) {
		//if the console which has sent the message is the one with control
		//revoke its control (send revert packet)
		//if another console has control send a control revoke packet to it
		if (consoleList.indexOf(console) != controllerConsole) {
			ForthPacket packet = new ForthPacket();
			packet.setType(42);
			//iterate through all consoles to revoke control and send notification
			//of control change.
			for (int i=0; i < consoleList.size(); i++) {
				ForthSatelliteConsole stdConsole = (ForthSatelliteConsole) consoleList.get(i);
				stdConsole.setHasControl(false);
				stdConsole.sendPacket(packet);
			}
		} else {
			console.setHasControl(false);
			ForthPacket packet = new ForthPacket();
			packet.setType(42);
			console.sendPacket(packet);
		}
		// Control always returns to the local session here, whichever branch ran.
		controllerConsole = MASTER_IS_CONTROLLER;
		EventRecorder.getInstance().controlChanged(System.getProperty("user.name"));
		sessionController.setInControl(true);
	}

	/** Calls disconnectConsole for all consoles currently in the console list.
	 * Used when the session is being terminated
	 */
	public void disconnect() {
		//call disconnect on each SatelliteConsole
		int consoleNumberCopy = consoleNumber;
		// Always removes index 0 because each removal shifts the rest down; the count is copied
		// first since disconnectConsole decrements consoleNumber.
		for (int i=0; i<consoleNumberCopy; i++) {
			disconnectConsole (0);
		}
		//remove the participants list from the Collaboration viewer
		collabDialog.setParticipantsListModel (new Object[0]);
		controllerConsole = MASTER_IS_CONTROLLER;
		sessionController.setInControl(true);
		consoleNumber = 0;
	}
	
	/* Takes a console number and calls disconnect() on that console
	 * changes the console_list index
	 * */
	public void disconnectConsole(int index) {
		// Out-of-range indexes are ignored, so calling this on an empty list is a no-op.
		if (index < 0 || index >= consoleList.size())
			return;
		//calls disconnect on that SatelliteConsole
		ForthSatelliteConsole console = (ForthSatelliteConsole)consoleList.remove(index);
		if (console != null)
			console.disconnect();
		// Decremented only when a console was actually removed, keeping it in step with
		// consoleList.size().
		consoleNumber--;
		// Only an exact index match resets control; a controller at a higher index keeps its old,
		// now shifted, index.
		if (index == controllerConsole) {
			controllerConsole = MASTER_IS_CONTROLLER;
			sessionController.setInControl(true);
		}
	}

	/* Takes a SatelliteConsole and removes it from console_list, calling
	 * disconnect() on it.
	 * */
	public void disconnectConsole(ForthSatelliteConsole console) {
		if (console == null)
			throw new IllegalArgumentException();
		// The hasControl flag is trusted here instead of comparing controllerConsole with the list
		// position.
		if (console.hasControl()) {
			controllerConsole = MASTER_IS_CONTROLLER;
			sessionController.setInControl(true);
		}
		// consoleNumber is decremented only when the console was in the list, and a controller at a
		// higher index is shifted down with the list.
		int removedIndex = consoleList.indexOf(console);
		if (consoleList.remove(console)) {
			consoleNumber--;
			if (controllerConsole != MASTER_IS_CONTROLLER && removedIndex < controllerConsole)
				controllerConsole--;
		}
		console.disconnect();
		//refresh the participants list in the Collaboration viewer
		collabDialog.setParticipantsListModel (consoleList.toArray(new ForthSatelliteConsole[1]));
	}
	
	/** Disconnects all consoles and stops listening for new connections.
	 * */
	public void stopRelay () {
		// Consoles are dropped before the flag is set and the socket closed, so no new console is
		// accepted into a list being emptied.
		disconnect();
		stopRelay = true;
		controllerConsole = MASTER_IS_CONTROLLER;
		try {
			//this should cause an IOException in the listening thread
			if (listenerSocket != null)
				listenerSocket.close();
		} catch (IOException e) {
		}
		
		collabDialog.setStatusMessage(false);
		collabDialog.setViewCollaborationStopped();
	}
	
	/* Called by a satellite console passing a packet which needs to be forwarded
	 * to all console except the calling console. Must be non-blocking.
	 * */
	public void forwardPatientPacket (ForthPacket packet, ForthSatelliteConsole console) {
		// Filtered types 11, 12, 13 and 15 go only to the controller; every other type goes to
		// each ready console except the sender.
		if (packet == null || consoleNumber == 0) return;
		
		if (isFiltered (packet)) {
			//send packet to controlling console
			if (controllerConsole != MASTER_IS_CONTROLLER) {
				ForthSatelliteConsole controllingConsole = (ForthSatelliteConsole)consoleList.get(controllerConsole);
				controllingConsole.sendPacket (packet);
			}
		} else {
			// Bounded by consoleNumber rather than the list size, so a mismatch between the two
			// can skip consoles or go out of range.
			for (int i=0; i<consoleNumber; i++) {
				ForthSatelliteConsole consoleLoop = (ForthSatelliteConsole) consoleList.get(i);
				if (consoleLoop != null) {
					if (consoleLoop.isConnectionReady()) {
						// A null sender means the packet came from the patient, so every ready
						// console receives it.
						if (console == null || !console.equals(consoleLoop))
							consoleLoop.sendPacket (packet);
					}
				}
			}
		}
	}

	/** Called from the method body of a ForthConsoleLister a packet which
	 * needs to be forwarded to the patient and all other consoles.
	 * */
	public synchronized void forwardConsolePacket (ForthSatelliteConsole console, ForthPacket p)
	throws ForthConIOException, ForthConClosedException {
		// Synchronized so packets from different console listener threads reach the patient one at
		// a time.
		switch (p.getType()) {
		//these packet types terminate the session
		case 2:
		case 24:
			//tear down the connections
			disconnect();
			break;
		case 40:
			//If the packet received is a request for control call
			//actionControlRequest(console)
			actionControlRequest (console);
			break;
		case 41:
			//the console hands control back to the patient
			setMasterInControl (console);
			break;
		// Public chat goes to the patient, the local chat listeners and the other consoles; the
		// patient send happens before parsing, so even a malformed chat is still passed on.
		case 14:
			patientCon.send(p);
			String msgToDisplay;
			try {
				msgToDisplay = p.getChatMessage();
			} catch (ForthIllegalPacketException e) {
				break; //rubbish packet so we must ignore
			}
			synchronized (chatListeners) {
				for (Iterator i = chatListeners.iterator(); i.hasNext(); ) {
					((ChatListener)i.next()).newChatMessage (console.getUserName(), msgToDisplay);
				}
			}
			forwardPatientPacket (p, console);
			break;
		// Private chat is not sent to the patient connection, only shown locally and forwarded to
		// the other consoles.
		case 43:
			try {
				msgToDisplay = p.getChatMessage();
			} catch (ForthIllegalPacketException e) {
				break; //rubbish packet
			}
			synchronized (chatListeners) {
				for (Iterator i = chatListeners.iterator(); i.hasNext(); ) {
					((ChatListener)i.next()).newPrivateChatMessage (console.getUserName(), msgToDisplay);
				}
			}
			forwardPatientPacket (p, console);
			break;
		case 32:
			patientCon.send(p);
			ForthInstantMessage instantMessage;
			try {
				instantMessage = p.getInstantMessage();
			} catch (ForthIllegalPacketException e) {
				break; //rubbish packet so we must ignore
			}
			synchronized (chatListeners) {
				for (Iterator i = chatListeners.iterator(); i.hasNext(); ) {
					((ChatListener)i.next()).newChatMessage (
						instantMessage.getUserName(),
						instantMessage.getMessage());
				}
			}
			forwardPatientPacket (p, console);
			break;
		// Input from consoles without control is dropped silently.
		default:
			//everything else is only passed on from the controlling console
			if (console.hasControl()) {
				patientCon.send(p);
			}
		}
	}
	
	/* Takes a packet and looks to see if this packet type is one that should
	 * only go to the controlling console. Returns true if yes, false if not.
	 * */
	private boolean isFiltered (ForthPacket packet) {
		for (int i=0; i < filteredPackets.length; i++) {
			if (packet.getType() == filteredPackets [i])
				return true;
		}
		return false;
	}
	
	public ForthAcceptSession buildSessionAcceptance() {
		ForthAcceptSession session = new ForthAcceptSession();
		session.setArchWord(patientCon.getRemoteArchitecture());
		session.setCaps(patientCon.getRemoteCaps());
		session.setOsIdWord(patientCon.getRemoteOS());
		// The tool count is narrowed to a byte, so counts over 127 wrap negative.
		session.setToolCount ((byte)patientCon.getToolCount());
		session.setToolList(patientCon.getToolList());
		session.setUserid(patientCon.getRemoteUser().getBytes());
		session.setMode(patientCon.getSessionMode());
		return session;
	}
	
	public synchronized ForthScreenUpdate getInitialScreenUpdate() {
		//this method gets a screen update from SessionController
	    //by calling getCurrentScreen()
		return sessionController.getCurrentScreen();
	}
	
	public void addChatListener (ChatListener listener) {
		synchronized (chatListeners) {
			if (!chatListeners.contains(listener)) {
				chatListeners.add(listener);
			}
		}
	}
	public void removeChatListener (ChatListener listener) {
		synchronized (chatListeners) {
			chatListeners.remove(listener);
		}
	}

	public void setCollabDialog (CollaborationDialog collabDialog) {
		this.collabDialog = collabDialog;
	}
	
	public CollaborationDialog getCollabDialog() {
		return collabDialog;
	}
	
	public int getPort() {
		return port;
	}

	public String [] getIPs() {
		ArrayList addressList = new ArrayList();
		Enumeration interfaces = null;
		try {
			interfaces = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException e) {
			logger.log (Level.SEVERE, Messages.getString ("ForthConsoleRelay.LogMsgErrorUnableGetIPAddress"));
			return null;
		}
		while (interfaces.hasMoreElements()) {
			NetworkInterface intf = (NetworkInterface)interfaces.nextElement();
			Enumeration inetAddresses = intf.getInetAddresses();
			while (inetAddresses.hasMoreElements()) {
				InetAddress address = (InetAddress)inetAddresses.nextElement();
				//we're not interested in IPv6 addresses
				if (!(address instanceof Inet4Address))
					continue;
				//nor in loopback addresses
				if (address.isLoopbackAddress())
					continue;
				//but we'll add those that are left
				addressList.add(address.getHostAddress());
			}
		}
		// With no qualifying address the result is a one-element array holding null, not an empty
		// array.
		return (String[]) addressList.toArray (new String[1]);
	}
	
	public int getConsoleLimit() {
		return consoleLimit;
	}
	
	/**
	 * Checked only when a new console joins; lowering it does not disconnect existing consoles.
	 */
	public void setConsoleLimit(int consoleLimit) {
		this.consoleLimit = consoleLimit;
	}
	
	public int getConsoleNumber() {
	    return consoleNumber;
	}
	
	public List getUsers() {
		// Returns the live list, so callers see and can disturb concurrent changes.
		return consoleList;
	}

}
