package com.ibm.uk.greenock.ayudame.recorder;

import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthScreenUpdate;

import java.awt.BorderLayout;
import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class EventPlayer {
	
	// Fields
	private GUIComponents guiComponents;
	private ReaderThread readerThread;
	private PlayerThread playerThread;
	private int typeOfLastPacket;
	private File lastDirectory = new File(RecorderParameters.DEFAULT_DIRECTORY);
	private String openedFile;
	private Container parent;
	/**
	 * SimpleDateFormat is not thread-safe. It is only used inside the synchronized writeText
	 * method.
	 */
	private SimpleDateFormat currentDate = new SimpleDateFormat("[HH:mm:ss] ");
	private boolean exporting;
	
	// Other
	private Thread displayThread;
	
	/**
	 * Main method that launches an application instance of the recorder player
	 * @param args
	 */
	public static void main(String[] args) {
		new EventPlayer();
	}
	
	/**
	 * Creates a new Event Player window and attaches a player manager
	 */
	public EventPlayer() {
		this.guiComponents = new GUIComponents(this);
		
		guiComponents.getMainFrame().setVisible(true);
		
		// When run standalone, closing the window ends the JVM.
		guiComponents.getMainFrame().setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		setDefaultFlags();
	}
	
	/**
	 * Creates an embedded instance of the recorder player to be run along the client
	 * 
	 * @param parent
	 * @param visible if true the player is shown in its own frame, otherwise it is added to the parent
	 */
	public EventPlayer(Container parent, boolean visible) {
		this.parent = parent;
		
		this.guiComponents = new GUIComponents(this);
		
		// When embedded, closing the player only disposes of its frame and does not exit the host
		// application.
		guiComponents.getMainFrame().setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		
		setDefaultFlags();
		
		if (visible)
			guiComponents.getMainFrame().setVisible(true);
		else
			parent.add(guiComponents.getMainContentPane(), BorderLayout.CENTER);
	}
	
	/**
	 * Gets the parent frame or container of this player
	 * @return
	 */
	public Container getParent() {
		return parent;
	}
	
	/**
	 * Gets the Reader Thread component of the recorder player
	 * @return
	 */
	public ReaderThread getReaderThread() {
		return this.readerThread;
	}
	
	/**
	 * Gets the name of the opened file
	 * @return
	 */
	public String getOpenedFile() {
		return this.openedFile;
	}
	
	/**
	 * Opens the File Chooser and if a file is chosen the selected file is loaded
	 */
	public void openFile() {
		
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setCurrentDirectory(lastDirectory);
		fileChooser.rescanCurrentDirectory();
		if (fileChooser.showOpenDialog(guiComponents.getMainFrame()) != JFileChooser.APPROVE_OPTION)
			return;
		
		lastDirectory = fileChooser.getCurrentDirectory();
		
		loadFile(fileChooser.getSelectedFile().getPath());
	}
	
	/**
	 * Loads the specified file in the recorder player
	 * @param fileName
	 */
	public void loadFile(String fileName) {
		// Both threads are stopped and cleared before the new reader starts, so an old thread
		// cannot send packets into the new session.
		if (readerThread != null) {
			readerThread.stopThread();
			readerThread = null;
		}
		
		if (playerThread != null) {
			playerThread.stopThread();
			playerThread = null;
		}
		
		openedFile = fileName;
		
		try {
			readerThread = new ReaderThread(openedFile);
			readerThread.start();
			
			// The flags are reset after the reader starts and before the loaded file name is set,
			// so the name set here is not wiped by the reset.
			setDefaultFlags();
			guiComponents.setFlagLoadedFile(openedFile);
			guiComponents.setFlagPlayingStatus(0);
			guiComponents.setRecordingTimes(readerThread.getRecordingStartTime(), readerThread.getRecordingEndTime());
			
			// The slider can only be used for seeking when the compression mode is above 1.
			// Otherwise it is disabled and cannot take focus.
			if (readerThread.getCompressionMode() > 1) {
				guiComponents.getProgressBarSlider().setEnabled(true);
				guiComponents.getProgressBarSlider().setFocusable(true);
			}
			else {
				guiComponents.getProgressBarSlider().setEnabled(false);
				guiComponents.getProgressBarSlider().setFocusable(false);
			}
			
		} catch (IOException e) {
			JOptionPane.showMessageDialog(guiComponents.getMainFrame(), "Unable to open the specified file!");
			setDefaultFlags();
		}
	}
	
	/**
	 * Starts playing of the selected file. Reloads the file if the stop button was pressed before.
	 */
	public void play() {
		// A reader that has been stopped or has no packets left is replaced by reloading the same
		// file, so play can start again after stop or at the end of the recording.
		if (readerThread == null || readerThread.getNumberOfPacketsInBuffer() == 0) {
			loadFile(openedFile);
		}
		
		// Any earlier player thread is stopped before a new one is created on the reader.
		if (playerThread != null) {
			playerThread.stopThread();
			playerThread = null;
		}
		playerThread = new PlayerThread(this, readerThread);
		guiComponents.setFlagPlayingStatus(2);
		playerThread.start();
		playerThread.play();
	}
	
	/**
	 * Pauses playback
	 */
	public void pause() {
		if (playerThread != null) {
			playerThread.pause();
			guiComponents.setFlagPlayingStatus(1);
		}
		else {
			guiComponents.setFlagPlayingStatus(0);
		}
	}
	
	/**
	 * Stops playback
	 */
	public void stop() {
		if (playerThread != null) {
			// The reader is only stopped here if a player exists. loadFile stops any remaining
			// reader before opening a new one.
			readerThread.stopThread();
			playerThread.stopThread();
			readerThread = null;
			playerThread = null;
		}
		
		guiComponents.getPlayerDisplayPane().clearScreen();
		guiComponents.setFlagPlayingStatus(0);
		
		// Reloading leaves the file ready to play from the start again.
		loadFile(openedFile);
	}
	
	/**
	 * Resumes playback
	 */
	public void resume() {
		if (playerThread != null) {
			playerThread.play();
			guiComponents.setFlagPlayingStatus(2);
		}
	}
	
	/**
	 * Sets playback to fast forward
	 */
	public void fastForward() {
		if (playerThread != null) {
			playerThread.fastForward();
			guiComponents.setFlagPlayingStatus(3);
		}
	}
	
	/**
	 * Resets player status to initial defaults
	 */
	public void reset() {
		this.guiComponents.setFlagPlayingStatus(0);
	}
	
	/**
	 * This method is called by the Player Thread to initiate the processing of a new packet
	 * @param packet packet to be processed
	 * @param updatePosition indicates whether the current position of the player should be updated
	 */
	protected void newPacket(RecorderPacket packet, boolean updatePosition) {
		if (packet == null)
			return;
		
		try {
			// The position is not updated while the user is dragging the slider, or just after a
			// drag, so replay does not override the seek the user asked for.
			if (updatePosition && !guiComponents.getProgressBarSlider().getValueIsAdjusting() && !guiComponents.getProgressBarWasJustAdjusting()) {
				guiComponents.setCurrentPosition(packet.getTimestamp());
			}
			
			switch (packet.getType()) {
				
				// Screen update: five 'a'-terminated numeric fields followed by the screen data
				case 0:
					byte[] data = packet.getData();
					
					String[] parameters = new String[5];
					int nrParams = 0;
					String currentField = new String("");
					int i;
					// Each byte is decoded on its own, so a field is built one character at a time
					// until an 'a' closes it. Example: "10a20a30a40a8a" followed by pixels gives
					// the parameters 10, 20, 30, 40 and 8.
					for (i = 0; i < data.length; i++) {
						String c = new String(new byte[]{data[i]});
						if (c.startsWith("a")) {
							parameters[nrParams++] = currentField;
							if (nrParams == 5)
								break;
							currentField = new String();
						}
						else {
							currentField = currentField + c;
						}
					}
					
					// The preincrement skips the fifth 'a' terminator, so the screen data starts
					// right after it. If fewer than five fields are found, i equals data.length,
					// the array size is negative and the resulting exception is caught below.
					byte[] screenData = new byte[data.length - ++i];
					System.arraycopy(data, i, screenData, 0, data.length - i);
					ByteArrayOutputStream outputBuffer  = new  ByteArrayOutputStream();
					outputBuffer.write(screenData);
					ForthScreenUpdate update = new ForthScreenUpdate(Integer.parseInt(parameters[0]),
							Integer.parseInt(parameters[1]), Integer.parseInt(parameters[2]), Integer.parseInt(parameters[3]), 
							Integer.parseInt(parameters[4]), outputBuffer);
					
					guiComponents.setFlagDepthBits(update.getDepthByte());
					guiComponents.updateScreen(update);
					break;
					
				case 1:
					if (typeOfLastPacket != packet.getType())
						writeText("-- Screen view terminated", false, null, 1, packet.getTimestamp());
					guiComponents.getPlayerDisplayPane().clearScreen();
					guiComponents.setFlagDepthBits(0);
					break;
					
				case 2:
					writeText("-- View is now active. Session mode changed to " + new String(packet.getData()), false, null, 1, packet.getTimestamp());
					break;
					
				case 3:
					writeText("-- View is now disabled", false, null, 1, packet.getTimestamp());
					break;
					
				case 4:
					// A "recv" prefix marks a download whose ID and size are shifted one field to
					// the right. Otherwise the first field is the file name of an upload.
					String[] params = new String(packet.getData()).split(":");
					if (params[0].equals("recv")) {
						startTransfer(Long.parseLong(params[2]), Long.parseLong(params[3]), params[1], packet.getTimestamp(), false);
					}
					else {
						startTransfer(Long.parseLong(params[1]), Long.parseLong(params[2]), params[0], packet.getTimestamp(), true);
					}
					break;
					
				case 5:
					// Both variants end the transfer as unsuccessful, while only type 7 ends it as
					// successful.
					if (new String(packet.getData()).startsWith("recv")) {
						endTransfer(Long.parseLong(new String(packet.getData()).split(":")[1]), false, packet.getTimestamp());
					}
					else {
						endTransfer(Long.parseLong(new String(packet.getData())), false, packet.getTimestamp());
					}
					break;
					
				case 6:
					String[] parameters3 = new String(packet.getData()).split(":");
					chunkTransfer(Long.parseLong(parameters3[0]), Integer.parseInt(parameters3[1]));
					break;
					
				case 7:
					String[] parameters4 = new String(packet.getData()).split(":");
					long transferID = Long.parseLong(parameters4[0]);
					// The final progress is set before the transfer ends, so the closed label
					// shows the last reported value.
					setTransferProgress(transferID, Long.parseLong(parameters4[1]));
					endTransfer(transferID, true, packet.getTimestamp());
					break;
					
				case 8:
				case 9:
				case 20:
					String[] parameters9 = new String(packet.getData()).split(":");
					if (parameters9.length > 1)
						writeText(parameters9[1], true, parameters9[0], 2, packet.getTimestamp());
					else
						writeText("", true, parameters9[0], 2, packet.getTimestamp());
					break;
					
				case 10:
					writeText("-- Received new System Info", false, null, 1, packet.getTimestamp());
					new PlayerScrollPane(guiComponents.getMainFrame(), "System Info", new String(packet.getData()), packet.getID());
					break;
					
				case 11:
					writeText("-- This console has been granted control", false, null, 1, packet.getTimestamp());
					guiComponents.setFlagUserInControl(new String(packet.getData()));
					break;
					
				case 12:
					writeText("-- This console cannot control", false, null, 1, packet.getTimestamp());
					guiComponents.setFlagUserInControl("Other user");
					break;
					
				case 13:
					String[] parameters16 = new String(packet.getData()).split(":", -1);
					boolean secure = Boolean.valueOf(parameters16[3]).booleanValue();
					String message = "-- Connection attempt to " + parameters16[0] + ":" + parameters16[1] 
					                 + "\n\trequestedMode=" + parameters16[2] + (secure ? " SECURE" : " INSECURE");
					// EventRecorder.connectionStarted adds proxy host, port, type name and user
					// (possibly empty) after the first four fields.
					if (parameters16.length > 7) {
						message += "\n\tProxy: " + parameters16[4] + ":" + parameters16[5] + " " + parameters16[6]
						           + (parameters16[7].length() == 0 ? "" : " user=" + parameters16[7]);
					}
					
					writeText(message, false, null, 4, packet.getTimestamp());
					guiComponents.setFlagConnectionStatus(1);
					guiComponents.setFlagSessionMode(parameters16[2]);
					break;
					
				case 14:
				case 15:
					String[] parameters17 = new String(packet.getData()).split(":");
					guiComponents.setFlagConnectionStatus(packet.getType() == 14 ? 0 : 2);
					if (packet.getType() == 14)
						writeText("-- Connection attempt to " + parameters17[0] + ":" + parameters17[1] + " failed!\n\t" + parameters17[3], false, null, 4, packet.getTimestamp());
					else
						writeText("-- Connection established to " + parameters17[0] + ":" + parameters17[1], false, null, 4, packet.getTimestamp());
					break;
					
				case 16:
					String[] parameters22 = new String(packet.getData()).split(":");
					if (typeOfLastPacket != packet.getType())
						writeText("-- Disconnected from " + parameters22[0] + ":" + parameters22[1], false, null, 4, packet.getTimestamp());
					guiComponents.setFlagConnectionStatus(0);
					break;
					
				case 17:
					String[] parameters18 = new String(packet.getData()).split(":");
					writeText("-- Authenticating user " + parameters18[0] + ":" + parameters18[1] + "..", false, null, 4, packet.getTimestamp());
					break;
					
				case 18:
				case 19:
					String[] parameters19 = new String(packet.getData()).split(":");
					if (packet.getType() == 19)
						writeText("-- Authentication as " + parameters19[0] + ":" + parameters19[1] + " failed!", false, null, 4, packet.getTimestamp());
					else if (parameters19.length > 1)
						writeText("-- Successfully authenticated as " + parameters19[0] + ":" + parameters19[1], false, null, 4, packet.getTimestamp());
					else
						writeText("-- Successfully authenticated", false, null, 4, packet.getTimestamp());
					break;
					
				case 21:
					writeText("-- Input started", false, null, 1, packet.getTimestamp());
					guiComponents.setFlagInputStatus(2);
					break;
					
				case 22:
					if (typeOfLastPacket != packet.getType())
						writeText("-- Input ended", false, null, 1, packet.getTimestamp());
					guiComponents.setFlagInputStatus(0);
					break;
					
				// Workstation actions, the first field selects the action
				case 23:
					String[] parameters28 = new String(packet.getData()).split(":");
					switch (Integer.parseInt(parameters28[0])) {
						case 0:
							writeText("-- Workstation Locked --", false, null, 1, packet.getTimestamp());
							break;
						case 1:
							writeText("-- Privacy Disabled --", false, null, 1, packet.getTimestamp());
							break;
						case 2:
							writeText("-- Privacy Enabled --", false, null, 1, packet.getTimestamp());
							break;
						case 3:
							writeText("-- Injected Ctrl+Alt+Del --", true, null, 3, packet.getTimestamp());
							break;
						case 4:
							writeText("-- Injected Alt+F4 --", true, null, 3, packet.getTimestamp());
							break;
						case 5:
							writeText("-- Injected Alt+TAB --", true, null, 3, packet.getTimestamp());
							break;
						case 6:
							writeText("-- Opened url: " + parameters28[1] + " --", false, null, 1, packet.getTimestamp());
							break;
						case 7:
							switch(Integer.parseInt(parameters28[1])) {
								case 0:
									writeText("-- Opened Device Manager --", false, null, 1, packet.getTimestamp());
									break;
								case 1:
									writeText("-- Opened Command Prompt --", false, null, 1, packet.getTimestamp());
									break;
								case 2:
									writeText("-- Opened On-Screen Keyboard --", false, null, 1, packet.getTimestamp());
									break;
								case 3:
									writeText("-- Opened System Settings --", false, null, 1, packet.getTimestamp());
									break;
								case 4:
									writeText("-- Opened Computer Management --", false, null, 1, packet.getTimestamp());
									break;
								case 5:
									writeText("-- Opened Add/Remove Programs --", false, null, 1, packet.getTimestamp());
									break;
							}
							break;
					}
					break;
					
				case 24:
					writeText("-- Clipboard Sent", false, null, 1, packet.getTimestamp());
					new PlayerScrollPane(guiComponents.getMainFrame(), "Sent Clipboard Content", new String(packet.getData()), packet.getID());
					break;
					
				case 25:
					writeText("-- Clipboard pulled", false, null, 1, packet.getTimestamp());
					new PlayerScrollPane(guiComponents.getMainFrame(), "Retrieved Clipboard Content", new String(packet.getData()), packet.getID());
					break;
					
				case 26:
					writeText("-- Session Change Request to " + new String(packet.getData()) + " mode", false, null, 5, packet.getTimestamp());
					break;
					
				case 27:
					writeText("-- Session Change Refused", false, null, 5, packet.getTimestamp());
					break;
					
				case 28:
					String sessionMode = new String(packet.getData());
					writeText("-- Session Changed to " + sessionMode + " mode", false, null, 5, packet.getTimestamp());
					if (sessionMode.startsWith("Chat")) {
						guiComponents.getPlayerDisplayPane().clearScreen();
						guiComponents.setFlagDepthBits(0);
					}
					guiComponents.setFlagSessionMode(sessionMode);
					break;
					
				case 29:
					writeText("-- Screenshot captured and stored as " + new String(packet.getData()), false, null, 1, packet.getTimestamp());
					break;
					
				case 30:
					writeText("-- Graphs Acceleration Enabled", false, null, 1, packet.getTimestamp());
					guiComponents.setFlagGraphicalAccelerationEnabled(true);
					break;
					
				case 31:
					writeText("-- Graphs Acceleration Disabled", false, null, 1, packet.getTimestamp());
					guiComponents.setFlagGraphicalAccelerationEnabled(false);
					break;
					
				case 32:
					writeText("-- Collaboration start requested", false, null, 1, packet.getTimestamp());
					break;
					
				case 33:
					writeText("-- Collaboration Stopped", false, null, 1, packet.getTimestamp());
					guiComponents.setFlagCollaborationEnabled(false);
					break;
					
				case 34:
				case 35:
					String[] parameters10 = new String(packet.getData()).split(":");
					if (packet.getType() == 34) {
						writeText("-- Received new connection from " + parameters10[0] + " (" + parameters10[1] + ":" + parameters10[2] + ")", true, "", 4, packet.getTimestamp());
						guiComponents.newSatelliteConnection(parameters10[0], parameters10[1]);
					}
					else {
						writeText("-- User " + parameters10[0] + " (" + parameters10[1] + ":" + parameters10[2] + ") disconnected", true, "", 4, packet.getTimestamp());
						guiComponents.removeSatelliteConnection(parameters10[0], parameters10[1]);
					}
					break;
					
				case 36:
					writeText("-- Control has been given to " + new String(packet.getData()), false, null, 5, packet.getTimestamp());
					guiComponents.setFlagUserInControl(new String(packet.getData()));
					break;
					
				case 37:
					String[] parameters15 = new String(packet.getData()).split(":");
					GregorianCalendar cal = new GregorianCalendar();
					cal.setTimeInMillis(Long.parseLong(parameters15[1]));
					DateFormat sdf = new SimpleDateFormat();
					writeText(">>> Recording session started at " + sdf.format(cal.getTime()), false, null, 7, packet.getTimestamp());
					guiComponents.setFlagUserInControl(parameters15[0]);
					
					// Flags: g -- waiting for connection, c -- connected, l -- collaboration running,
					// i -- input active, b (together with i) -- input temporarily blocked
					parseFlags(parameters15[2]);
					
					// The leading character of the transfer and satellite sections is dropped
					// before splitting, and the parsers then start from index 1.
					parseFileTransfers(parameters15[3].substring(1), packet.getTimestamp());
					
					parseSatelliteConnections(parameters15[4].substring(1));
					
					break;
					
				case 38:
					writeText(">>> Recording session ended", false, null, 7, packet.getTimestamp());
					break;
					
				case 39:
					writeText("-- Input Temporarily Blocked", false, null, 1, packet.getTimestamp());
					guiComponents.setFlagInputStatus(1);
					break;
					
				case 40:
					writeText("-- Input Unblocked", false, null, 1, packet.getTimestamp());
					guiComponents.setFlagInputStatus(2);
					break;
					
				// Cached session state, only applied for seekable recordings and when not exporting
				case 41:
					// Only recordings with compression mode 2 or higher carry this state for
					// seeking. While exporting it is ignored so the cached state does not
					// overwrite the state built from the packets in order.
					if (readerThread.getCompressionMode() >= 2 && !exporting) {
						String[] cachedState = new String(packet.getData()).split(":");
						guiComponents.setFlagUserInControl(cachedState[0]);
						guiComponents.setFlagSessionMode(cachedState[1]);
						parseFlags(cachedState[2]);
						parseFileTransfers(cachedState[3].substring(1), packet.getTimestamp());
						parseSatelliteConnections(cachedState[4].substring(1));
					}
					break;
					
				case 42:
					writeText("-- Collaboration started", false, null, 1, packet.getTimestamp());
					guiComponents.setFlagCollaborationEnabled(true);
					break;
					
				case 43:
					writeText("-- Collaboration start was denied", false, null, 1, packet.getTimestamp());
					guiComponents.setFlagCollaborationEnabled(false);
					break;
					
				case 44:
					writeText("-- This console has requested control", false, null, 5, packet.getTimestamp());
					break;
					
				case 45:
					String[] parameters12 = new String(packet.getData()).split(":");
					writeText("-- User " + parameters12[0] + " (" + parameters12[1] + ") has requested control", false, null, 5, packet.getTimestamp());
					break;
					
				case 46:
					String[] parameters13 = new String(packet.getData()).split(":");
					writeText("-- Control request for user " + parameters13[0] + " (" + parameters13[1] + ") has been accepted", false, null, 5, packet.getTimestamp());
					break;
					
				case 47:
					String[] parameters14 = new String(packet.getData()).split(":");
					writeText("-- Control request for user " + parameters14[0] + " (" + parameters14[1] + ") has been denied", false, null, 5, packet.getTimestamp());
					break;
					
				case 48:
					writeText("-- This console has forfeit control", false, null, 5, packet.getTimestamp());
					break;
				
				default:
					System.out.println(" >>> Received Unknown Packet >>> id=" + packet.getType());
			}
			
			// The type is only recorded after a packet is handled without error, so the
			// "terminated", "disconnected" and "input ended" messages are written once for a run
			// of identical packets and not repeated for each one.
			typeOfLastPacket = packet.getType();
		
		} catch (Exception e) {
			e.printStackTrace();
			// After a failed packet the next packet is never treated as a repeat, so a message
			// suppressed by the typeOfLastPacket check is written again.
			typeOfLastPacket = -1;
		}
		
	}
	
	/**
	 * Parses the satellite connections cached in an incoming UTIL packet
	 * @param cachedSatelliteConnections String containing the serialised satellite connections
	 */
	private void parseSatelliteConnections(String cachedSatelliteConnections) {
		String[] parameters = cachedSatelliteConnections.split("\\?");
		int i = 1;
		
		ArrayList<String[]> connections = new ArrayList<String[]>();
		
		// Entries come in pairs after the first element, so a count that does not split into whole
		// pairs results in an empty list being sent, which clears all connections.
		if ((parameters.length - 1) % 2 == 0)
		{
			while (i < parameters.length) {
				// The two post-increments are evaluated left to right, so the first element of
				// each pair is at index i and the second at index i + 1.
				connections.add(new String[]{parameters[i++], parameters[i++]});
			}
		}
		
		guiComponents.updateSatelliteConnections(connections);
	}
	
	/**
	 * Parses the file transfers cached in an incoming UTIL packet
	 * @param cachedFileTransfers String containing the serialised file transfers
	 */
	private void parseFileTransfers(String cachedFileTransfers, long packetInitialTimestamp) {
		
		String[] parameters = cachedFileTransfers.split("\\?");
		int i = 1;
		ArrayList<FileTransferLabel> transfers = new ArrayList<FileTransferLabel>();
		
		// Each transfer takes four fields (ID, progress, size, name) after the first element.
		// Example: 9 elements give two transfers, while 8 elements give none and the list is
		// cleared.
		if ((parameters.length - 1) % 4 == 0) // make sure that we always group transfers of 4 elements
		{
			while (i < parameters.length) {
				long ID = Long.valueOf(parameters[i++]);
				int progress = Integer.valueOf(parameters[i++]);
				long size = Long.valueOf(parameters[i++]);
				String fileName = parameters[i++];
				
				FileTransferLabel newTransfer = new FileTransferLabel(ID, size, fileName, true, packetInitialTimestamp);
				newTransfer.setProgress(progress);
				
				transfers.add(newTransfer);
			}
		}
		
		guiComponents.updateFileTransfers(transfers, packetInitialTimestamp);
	}
	
	/**
	 * Parses the flag values cached in an incoming UTIL packet
	 * @param cachedFlags String containing the serialised flags
	 */
	private void parseFlags(String cachedFlags) {
	
		// The flags are checked in order, so when both 'g' and 'c' are present, connected wins.
		// Flags that are missing leave the current status unchanged and do not reset it.
		if (cachedFlags.indexOf("g") != -1) {
			guiComponents.setFlagConnectionStatus(1);
		}
		
		if	(cachedFlags.indexOf("c") != -1) {
			guiComponents.setFlagConnectionStatus(2);
		}
		
		if	(cachedFlags.indexOf("i") != -1) {
			// A 'b' is only checked when 'i' is present, so 'b' on its own does nothing.
			if (cachedFlags.indexOf("b") != -1) {
				guiComponents.setFlagInputStatus(1);
			}
			else {
				guiComponents.setFlagInputStatus(2);
			}
		}
		
		if	(cachedFlags.indexOf("l") != -1) {
			guiComponents.setFlagCollaborationEnabled(true);
		}
	}
	
	/**
	 * Writes the corresponding message to all the tabs specified
	 * @param message the message to be appended
	 * @param printDate specifies whether the username should be appended after the time stamp
	 * @param providedUsername if null, the user currently in control is used
	 * @param writeTo bit mask specifying which tabs besides the main one should contain the message
	 */
	private synchronized void writeText(String message, boolean printDate, String providedUsername, int writeTo, long packetTimestamp) {
		
		// A null username falls back to the user in control at the time the packet is replayed.
		if (providedUsername == null)
			providedUsername = guiComponents.getFlagUserInControl();
		
		String date;
		if (printDate)
			date = currentDate.format(new Date(packetTimestamp)) + providedUsername + ": ";
		else
			date = currentDate.format(new Date(packetTimestamp));
		
		
		// This builds a run of spaces as wide as the prefix, but it is never used afterwards.
		StringBuffer auxDate = new StringBuffer("");
		for (int i = 0; i < date.length(); i++) {
			auxDate.append(" ");
		}
		
		// An empty message or one made only of newlines is replaced by a single space so that a
		// line is still written.
		if (message.equals("") || message.matches("\n+")) {
			message = " ";
		}
		
		// writeTo is a bit mask with 4 for tab 1, 2 for tab 2 and 1 for tab 3, and tab 0 is always
		// written. Example: 5 writes to tabs 1, 3 and 0.
		if (writeTo >= 4) {
			guiComponents.writeText(1, message, date);
			writeTo -= 4;
		}
		
		if (writeTo >= 2) {
			guiComponents.writeText(2, message, date);
			writeTo -= 2;
		}
		
		if (writeTo >= 1) {
			guiComponents.writeText(3, message, date);
		}
		
		guiComponents.writeText(0, message, date);
	}
	
	/**
	 * Resets all flags to their default value
	 */
	private synchronized void setDefaultFlags() {
		this.guiComponents.setFlagCollaborationEnabled(false);
		this.guiComponents.setFlagConnectionStatus(0);
		this.guiComponents.setFlagInputStatus(0);
		this.guiComponents.setFlagUserInControl("None");
		this.guiComponents.setFlagDepthBits(0);
		// -1 matches no packet type, so the first packet after a reset is never treated as a
		// repeat.
		this.typeOfLastPacket = -1;
		this.guiComponents.setFlagGraphicalAccelerationEnabled(true);
		this.guiComponents.setFlagSessionMode("Disconnected");
		this.guiComponents.setFlagLoadedFile("");
		this.guiComponents.setFlagPlayingStatus(0);
		this.guiComponents.getPlayerDisplayPane().clearScreen();
		this.guiComponents.clearTabs();
		this.guiComponents.resetFileTransfers();
		this.guiComponents.resetSatelliteConnections();
	}
	
	/**
	 * Starts a new file transfer with the provided parameters
	 * @param ID unique identification number for the file transfer
	 * @param fileSize size of the file
	 * @param fileName path+name of the file as specified by the user
	 */
	private void startTransfer(long ID, long fileSize, String fileName, long packetInitialTimestamp, boolean upload) {
		boolean transferExists = false;
		
		// The cast assumes getTransfers returns an ArrayList of FileTransferLabel. A repeated
		// start with a known ID is ignored and not logged again.
		for (FileTransferLabel ftl: (ArrayList<FileTransferLabel>) guiComponents.getTransfers()) {
			if (ftl.getID() == ID) {
				transferExists = true;
				break;
			}
		}
		
		if (!transferExists) {
			guiComponents.startTransfer(new FileTransferLabel(ID, fileSize, fileName, upload, packetInitialTimestamp));
			if (upload)
				writeText("-- Started New File Upload: " + fileName, false, null, 1, packetInitialTimestamp);
			else
				writeText("-- Started New File Download: " + fileName, false, null, 1, packetInitialTimestamp);
		}
	}
	
	/**
	 * Ends an existing file transfer
	 * @param ID unique identification number for the file transfer
	 */
	private void endTransfer(long ID, boolean success, long packetInitialTimestamp) {
		// An ID that is not known is ignored without any message.
		for (FileTransferLabel ftl: (ArrayList<FileTransferLabel>) guiComponents.getTransfers()) {
			if (ftl.getID() == ID) {
				guiComponents.endTransfer(ID, success);
				if (ftl.getUpload())
					writeText("-- Ended File Upload: " + ftl.getFile(), false, null, 1, packetInitialTimestamp);
				else
					writeText("-- Ended File Download: " + ftl.getFile(), false, null, 1, packetInitialTimestamp);
				break;
			}
		}
	}
	
	/**
	 * Transfers x number of bytes inside an existing transfer
	 * @param ID unique identification number for the file transfer
	 * @param bytesTransfered of bytes transfered
	 */
	private void chunkTransfer(long ID, long bytesTransfered) {
		guiComponents.chunckTranfer(ID, bytesTransfered);
	}
	
	/**
	 * Updates the progress of a file transfer.
	 * @param ID
	 * @param fileProgress
	 */
	private void setTransferProgress(long ID, long fileProgress) {
		// Every label with a matching ID is updated, not only the first one.
		for (FileTransferLabel ftl: (ArrayList<FileTransferLabel>) guiComponents.getTransfers()) {
			if (ftl.getID() == ID) {
				ftl.setProgress(fileProgress);
			}
		}
	}
	
	/**
	 * Sets the visibility of the open file button
	 */
	public void setOpenButtonVisible(boolean visible) {
		guiComponents.getOpenButton().setVisible(visible);
		// Component 1 of the toolbar is hidden along with the button so the two stay in step.
		guiComponents.getToolbar().getComponent(1).setVisible(visible);
	}
	
	/**
	 * Sets the visibility of the export button
	 */
	public void setExportButtonVisible(boolean visible) {
		guiComponents.getExportButton().setVisible(visible);
	}
	
	/**
	 * Moves to the specified position in the recording
	 * @param newPacketID
	 */
	public void seek(long newPacketID) {
		// The tabs are cleared first because the seek replays the text for the new position.
		guiComponents.clearTabs();
		
		// The session mode is saved before seeking so the screen is cleared only when the jump
		// changes the mode, which keeps an outdated screen from showing.
		String previousSessionMode = guiComponents.getFlagSessionMode();
		if (playerThread != null)
			playerThread.seek(newPacketID, guiComponents);
		
		if (!previousSessionMode.equals(guiComponents.getFlagSessionMode())) {
			guiComponents.getPlayerDisplayPane().clearScreen();
		}
	}
	
	/**
	 * Sets the HH:MM:SS position of the player
	 * @param newPosition new HH:MM:SS position of the player
	 */
	public void setProgress(long newPosition) {
		this.guiComponents.setCurrentPosition(newPosition);
	}
	
	/**
	 * Sets the status of an ongoing export
	 * @param exporting true if exporting and false if not
	 */
	protected void setExporting(boolean exporting) {
		this.exporting = exporting;
	}
	
}
