/*
 * Records a remote-session's events (screen updates, file transfers, chat, connection,
 * authentication, control and collaboration changes) as numbered, timestamped RecorderPackets
 * handed to a RecorderThread, through one shared instance. startNewSession only arms recording;
 * the first addEntry afterwards opens the RecorderThread and writes a header packet of type 37
 * before the triggering event. Every event method funnels into addEntry, which every 30 packets
 * also writes a cue point snapshot. endSession writes a closing type 38 entry and stops the thread
 * with the frame count. File transfers in progress are tracked in transfersHandler and
 * transfersIDs so headers and cue points can list them.
 */
package com.ibm.uk.greenock.ayudame.recorder;

import com.ibm.uk.greenock.ayudame.app.SessionController;
import com.ibm.uk.greenock.ayudame.collab.ForthConsoleRelay;
import com.ibm.uk.greenock.ayudame.collab.ForthSatelliteConsole;
import com.ibm.uk.greenock.ayudame.display.ScreenListener;
import com.ibm.uk.greenock.ayudame.filetransfer.FileTransferListener;
import com.ibm.uk.greenock.ayudame.gui.ChatListener;
import com.ibm.uk.greenock.ayudame.gui.ControlListener;
import com.ibm.uk.greenock.ayudame.gui.RemoteViewPanel;
import com.ibm.uk.greenock.ayudame.lib.Proxy;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthFileChunk;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthFileEnd;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthFileStart;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthScreenUpdate;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthSessionChangeData;
import com.ibm.uk.greenock.ayudame.sysinfo.SystemInfoListener;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class EventRecorder implements
		ScreenListener,
		FileTransferListener,
		ChatListener,
		SystemInfoListener,
		ControlListener{

	/**
	 * Shared instance, created lazily by getInstance; crash() sets its flag directly.
	 */
	private static EventRecorder eventRecorder;
	private RemoteViewPanel rvp;
	/**
	 * Once set, addEntry drops every event until startNewSession clears it.
	 */
	private boolean crashed = false;
	private RecorderThread recorderThread;
	/**
	 * Armed by startNewSession; recording turns true only when addEntry has actually opened the
	 * RecorderThread.
	 */
	private boolean shouldBeRecording;
	private boolean recording;
	private String fileName;
	private int compressionMode;
	private static String PARAMETER_SEPARATOR = ":";
	private static String SCREEN_DATA_SEPARATOR = "a";
	/**
	 * Sequence number of the next packet, reset to 0 each time a recording opens; also drives the
	 * cue point interval.
	 */
	private int packetCounter;
	/**
	 * Key is the transfer id as Long; value is a six-slot Vector, indexed as commented in
	 * newFileStart.
	 */
	private HashMap transfersHandler; //keeps track of file transfers (ID, (chunk #, sizeChunk, sizeSoFar, totalSize, name, isUpload)
	/**
	 * Same ids as transfersHandler, kept in start order so serialized transfer lists follow that
	 * order.
	 */
	private ArrayList transfersIDs;
	private String userInControl;
	/**
	 * Count of screen-update entries, including full frames added at cue points, passed to
	 * stopThread.
	 */
	private int frames;
	
	//singleton
	public static EventRecorder getInstance(){
		if (eventRecorder != null){
			return eventRecorder;
		}
		eventRecorder = new EventRecorder();
		eventRecorder.shouldBeRecording = false;
		eventRecorder.recording = false;
		return eventRecorder;
	}
	
	public void setRemoteViewPanel(RemoteViewPanel rvp){
		this.rvp = rvp;
	}
	
	/**
	 * Also tells the panel, if one is set, so the failure can be shown.
	 */
	public void crash(){
		eventRecorder.crashed = true;
		if (rvp != null) rvp.eventRecorderCrashed();
	}
	
	public boolean isCrashed(){
		return crashed;
	}
	
	/**
	 * Does not open a file; the file named here is opened by the next addEntry, so a session with
	 * no events writes nothing.
	 */
	public void startNewSession(int compressionMode, String fileName){
		if (!RecorderParameters.RECORDER_ON) return;
		if (crashed) crashed = false;
		// An armed session is ended first so its closing entry goes to the old file before
		// fileName is replaced.
		if (shouldBeRecording) endSession();
		this.fileName = fileName;
		shouldBeRecording = true;
		this.compressionMode = compressionMode;
		frames = 0;
	}
	
	public void endSession(){
		// If no event arrived since startNewSession there is no thread to stop, and the session is
		// only disarmed.
		if (recording){
			addEntry(38, fileName.getBytes());
			recorderThread.stopThread(frames);
			recording = false;
		}
		shouldBeRecording = false;
	}
	
	/**
	 * Reports the armed state, so it is true even before the file has been opened.
	 */
	public boolean isRecording(){
		return shouldBeRecording;
	}

	public void newScreenUpdate(ForthScreenUpdate update) {
		// Payload is five numeric header fields, each followed by "a", then the raw screen data;
		// e.g. depth 24, 1024x768, type 0, count 3 gives "24a1024a768a0a3a" followed by the data
		// bytes.
		byte[] bytes = new String(update.getDepthByte() + SCREEN_DATA_SEPARATOR +
							update.getResXWord() + SCREEN_DATA_SEPARATOR +
							update.getResYWord() + SCREEN_DATA_SEPARATOR +
							update.getTypeByte() + SCREEN_DATA_SEPARATOR +
							update.getCountWord() + SCREEN_DATA_SEPARATOR).getBytes();
		byte[] data = update.getData().toByteArray();
		byte[] bytesAll = new byte[bytes.length + data.length];
		System.arraycopy(bytes, 0, bytesAll, 0, bytes.length);
		System.arraycopy(data, 0, bytesAll, bytes.length, data.length);
		addEntry(0, bytesAll);
		frames++;
	}
	
	public void disconnectedScreen() {
		addEntry(1, null);
	}

	public void activateView(byte mode){
		addEntry(2, ForthSessionChangeData.getSessionModeName(mode).getBytes());
	}

	public void disableView() {
		addEntry(3, null);		
	}
	
	public synchronized void newFileStart(ForthFileStart start) {
		// The table is made on first use, so any transfer method other than the two start methods
		// assumes a start came first.
		if (transfersHandler == null){
			transfersHandler = new HashMap();
			transfersIDs = new ArrayList();
		}
		// Slots: 0 percent entries written, 1 bytes since last entry, 2 total bytes so far, 3
		// total size, 4 name, 5 upload flag.
		Vector vector = new Vector();
		vector.add(new Integer(0));		//chunk #
		vector.add(new Integer(0));		//this chunk size
		vector.add(new Integer(0));		//received bytes
		vector.add(new Long(start.getTotalDWord())); //total size
		vector.add(start.getName());	//file name
		vector.add(new Boolean(false)); //isUpload
		transfersHandler.put(new Long(start.getIdDWord()), vector);
		transfersIDs.add(new Long(start.getIdDWord()));
		addEntry(4, new StringBuffer().append(start.getName())
																		.append(PARAMETER_SEPARATOR)
																		.append(start.getIdDWord())
																		.append(PARAMETER_SEPARATOR)
																		.append(start.getTotalDWord()).toString().getBytes());
	}

	public synchronized void newFileEnd(ForthFileEnd end) {
		// Removed from both the map and the ordered list so later headers and cue points no longer
		// list this transfer.
		transfersHandler.remove(new Long(end.getIdDWord()));
		for (Iterator iter = transfersIDs.iterator(); iter.hasNext();){
			Long id = (Long)iter.next();
			// The Long is unboxed, so this compares values rather than references.
			if (id == end.getIdDWord()) iter.remove();
		}
		addEntry(5, String.valueOf(end.getIdDWord()).getBytes());
	}

	public synchronized void newFileChunk(ForthFileChunk chunk) {
		Vector vector = (Vector)transfersHandler.get(new Long(chunk.getIdDWord()));
		// Chunks for an id no longer in the table are ignored.
		if (vector == null) return; //user already stopped transfer...
		vector.set(1, new Integer(((Integer)vector.get(1)).intValue() + chunk.getData().length));
		vector.set(2, new Integer(((Integer)vector.get(2)).intValue() + chunk.getData().length));
		int counter = ((Integer)vector.get(0)).intValue();
		// Writes at most one entry per whole percent; 100L makes the product long so large byte
		// counts do not overflow int. E.g. total 10000 in 25-byte chunks: at 100 bytes,
		// 100*100/10000 = 1 > 0, so counter goes to 1 and "id:100" is recorded.
		if ((((Integer)vector.get(2)).intValue() * 100L / ((Long)vector.get(3)).longValue()) > counter){
			vector.set(0, new Integer(counter + 1));
			// The entry carries the bytes since the last entry, which then start again from zero.
			addEntry(6, String.valueOf(new StringBuffer().append(chunk.getIdDWord())
														.append(PARAMETER_SEPARATOR).append(((Integer)vector.get(1)).intValue()).toString()).getBytes());
			vector.set(1, new Integer(0));
		}
	}

	public synchronized void transferAborted() {
		// Looks up the transfer stored under id -1; when there is none the recorded size is 0.
		long transferID = -1;
		Vector vector = (Vector)transfersHandler.get(new Long(transferID));
		long sizeSoFar = vector == null ? 0 : ((Integer)vector.get(2)).longValue();
		transfersHandler.remove(new Long(transferID));
		for (Iterator iter = transfersIDs.iterator(); iter.hasNext();){
			Long id = (Long)iter.next();
			if (id == transferID) iter.remove();
		}
		// The size so far is read before the entry is removed above.
		addEntry(7, String.valueOf(new StringBuffer().append(transferID)
				.append(PARAMETER_SEPARATOR).append(sizeSoFar).toString()).getBytes());
	}
	
	
	/**
	 * Same bookkeeping as newFileStart, but the values come from the caller and the upload flag is
	 * true.
	 */
	public synchronized void uploadFileStart(long idDWord, long totalDWord, String name) {
		if (transfersHandler == null){
			transfersHandler = new HashMap();
			transfersIDs = new ArrayList();
		}
		Vector vector = new Vector();
		vector.add(new Integer(0));		//chunk #
		vector.add(new Integer(0));		//this chunk size
		vector.add(new Integer(0));		//sent bytes
		vector.add(new Long(totalDWord)); //total size
		vector.add(name);	//file name
		vector.add(new Boolean(true)); //isUpload
		transfersHandler.put(new Long(idDWord), vector);
		transfersIDs.add(new Long(idDWord));
		addEntry(4, new StringBuffer().append(name)
																		.append(PARAMETER_SEPARATOR)
																		.append(idDWord)
																		.append(PARAMETER_SEPARATOR)
																		.append(totalDWord).toString().getBytes());
	}

	public synchronized void uploadFileEnd(long idDWord) {
		transfersHandler.remove(new Long(idDWord));
		for (Iterator iter = transfersIDs.iterator(); iter.hasNext();){
			Long id = (Long)iter.next();
			if (id == idDWord) iter.remove();
		}
		addEntry(5, String.valueOf(idDWord).getBytes());
	}

	/**
	 * Same per-percent throttling as newFileChunk, with the chunk size passed in directly.
	 */
	public synchronized void uploadFileChunk(long idDWord, int size) {
		Vector vector = (Vector)transfersHandler.get(new Long(idDWord));
		if (vector == null) return; //user already stopped transfer...
		vector.set(1, new Integer(((Integer)vector.get(1)).intValue() + size));
		vector.set(2, new Integer(((Integer)vector.get(2)).intValue() + size));
		int counter = ((Integer)vector.get(0)).intValue();
		if ((((Integer)vector.get(2)).intValue() * 100L / ((Long)vector.get(3)).longValue()) > counter){
			vector.set(0, new Integer(counter + 1));
			addEntry(6, String.valueOf(new StringBuffer().append(idDWord)
										.append(PARAMETER_SEPARATOR).append(((Integer)vector.get(1)).intValue()).toString()).getBytes());
			vector.set(1, new Integer(0));
		}
	}

	/**
	 * Unlike transferAborted, the size recorded comes from the caller rather than from the table.
	 */
	public synchronized void uploadTransferAborted(long idDWord, long sizeSoFar) {
			transfersHandler.remove(new Long(idDWord));
			for (Iterator iter = transfersIDs.iterator(); iter.hasNext();){
				Long id = (Long)iter.next();
				if (id == idDWord) iter.remove();
			}
			addEntry(7, String.valueOf(new StringBuffer().append(idDWord)
										.append(PARAMETER_SEPARATOR).append(sizeSoFar).toString()).getBytes());
	}

	/**
	 * Payload is "from:message", joined with PARAMETER_SEPARATOR; the private, sent and
	 * collaboration entries below follow the same pattern.
	 */
	public void newChatMessage(String from, String message) {
		addEntry(8, new StringBuffer().append(from)
				.append(PARAMETER_SEPARATOR).append(message).toString().getBytes());
	}

	public void newPrivateChatMessage(String user, String message) {
		addEntry(9, new StringBuffer().append(user)
				.append(PARAMETER_SEPARATOR).append(message).toString().getBytes());
	}
	
	public void newSysInfo(String info) {
		addEntry(10, info.getBytes());
	}

	/**
	 * Grant and revoke both record the local account name from the user.name system property.
	 */
	public void setControlGranted() {
		addEntry(11, System.getProperty("user.name").getBytes());
	}

	public void setControlRevoked() {
		addEntry(12, System.getProperty("user.name").getBytes());
	}
	
	/**
	 * Payload is host, port, session mode name and presenter flag; with a proxy, its host, port,
	 * type and user name are appended, with a null user name written as empty.
	 */
	public void connectionStarted(String host, int port, byte desiredSessionMode, boolean presenter, Proxy proxy) {
		String text = new StringBuffer().append(host).append(PARAMETER_SEPARATOR).append(port).append(PARAMETER_SEPARATOR)
					.append(ForthSessionChangeData.getSessionModeName(desiredSessionMode)).append(PARAMETER_SEPARATOR)
					.append(presenter).toString();
		if (proxy != null){
			text = new StringBuffer().append(text).append(PARAMETER_SEPARATOR)
					.append(proxy.getHost()).append(PARAMETER_SEPARATOR)
					.append(proxy.getPort()).append(PARAMETER_SEPARATOR)
					.append(proxy.getProxyTypeString()).append(PARAMETER_SEPARATOR)
					.append(proxy.getUsername() != null ? proxy.getUsername() : "").toString();
		}
		addEntry(13, text.getBytes());
	}
	
	/**
	 * Records the raw mode byte, where connectionStarted records the mode's name.
	 */
	public void connectionFailed(String host, int port, byte desiredSessionMode, String description) {
		addEntry(14,new StringBuffer().append(host)
																	.append(PARAMETER_SEPARATOR)
																	.append(port)
																	.append(PARAMETER_SEPARATOR)
																	.append(desiredSessionMode)
																	.append(PARAMETER_SEPARATOR)
																	.append(description).toString().getBytes());
	}
	
	public void connectionSuccess(String host, int port, boolean displayAcknowledged) {
		addEntry(15,new StringBuffer().append(host)
				.append(PARAMETER_SEPARATOR)
				.append(port).toString().getBytes());		
	}
	
	public void disconnected(String host, int port) {
		addEntry(16,new StringBuffer().append(host)
								.append(PARAMETER_SEPARATOR)
								.append(port).toString().getBytes());		
	}

	
	public void authenticationStarted(String user, String domain, byte authenticationMode) {
		addEntry(17,new StringBuffer().append(user)
				.append(PARAMETER_SEPARATOR)
				.append(domain)
				.append(PARAMETER_SEPARATOR)
				.append(authenticationMode).toString().getBytes());	
	}
	
	public void authenticationFailed(String user, String domain, String description) {
		addEntry(19,new StringBuffer().append(user)
				.append(PARAMETER_SEPARATOR)
				.append(domain)
				.append(PARAMETER_SEPARATOR)
				.append(description).toString().getBytes());	
	}	

	public void authenticationSuccess(String user, String domain) {
		addEntry(18,new StringBuffer().append(user)
				.append(PARAMETER_SEPARATOR)
				.append(domain).toString().getBytes());	
	}

	public void newChatMessageSent(String to, String message) {
		addEntry(20, new StringBuffer().append(to)
				.append(PARAMETER_SEPARATOR)
				.append(message).toString().getBytes());	
	}

	public void inputStarted() {
		addEntry(21, null);	
	}

	public void inputStopped() {
		addEntry(22, null);
	}

	public void performAction(int actionNumber, String actionDescription) {
		addEntry(23, new StringBuffer().append(actionNumber).append(PARAMETER_SEPARATOR).append(actionDescription).toString().getBytes());
	}

	/**
	 * Only text clipboard content is recorded; other content, or a failed read, writes no entry.
	 */
	public void clipboardSent() {
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable contents = clipboard.getContents(this);

        if (contents.isDataFlavorSupported(DataFlavor.stringFlavor)) {
            try {
				addEntry(24, ((String)contents.getTransferData(DataFlavor.stringFlavor)).getBytes());
			} catch (UnsupportedFlavorException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }		
	}

	public void clipboardPull() {
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable contents = clipboard.getContents(this);

        if (contents.isDataFlavorSupported(DataFlavor.stringFlavor)) {
            try {
				addEntry(25, ((String)contents.getTransferData(DataFlavor.stringFlavor)).getBytes());
			} catch (UnsupportedFlavorException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }		
	}

	public void sessionChangeRequest(String newSessionMode) {
		addEntry(26, newSessionMode.getBytes());		
	}

	public void sessionChangeRefused() {
		addEntry(27, null);
	}

	public void sessionChangeAccepted(String newSessionMode) {
		addEntry(28, newSessionMode.getBytes());
	}

	public void toolsScreenCapture(String path) {
		addEntry(29, path.getBytes());
		
	}

	public void accelerationEnabled() {
		addEntry(30, null);
	}

	public void accelerationDisabled() {
		addEntry(31, null);
	}
	
	//collaboration
	
	public void collaborationStartRequest(){
		addEntry(32, null);
	}
	
	public void collaborationStartAccepted(){
		addEntry(42, null);
	}
	
	public void collaborationStartRejected(){
		addEntry(43, null);
	}
	
	public void collaborationStop(){
		addEntry(33, null);
	}
	
	public void collaborationNewConnection(String userName, String ip, int port){
		addEntry(34, new StringBuffer().append(userName)
																			.append(PARAMETER_SEPARATOR)
																			.append(ip)
																			.append(PARAMETER_SEPARATOR)
																			.append(port).toString().getBytes());
	}
	
	public void collaborationEnded(String userName, String ip, int port){
		addEntry(35, new StringBuffer().append(userName)
																			.append(PARAMETER_SEPARATOR)
																			.append(ip)
																			.append(PARAMETER_SEPARATOR)
																			.append(port).toString().getBytes());
	}
	
	/**
	 * Repeated reports of the same user are dropped so only real changes are recorded.
	 */
	public void controlChanged(String newUserInControl){
		// userInControl is set only once a recording opens in addEntry, so before that it is null.
		if (newUserInControl.equals(userInControl)) return;
		addEntry(36, newUserInControl.getBytes());
		userInControl = newUserInControl;
	}
	
	public void controlRequest(){
		addEntry(44, null);
	}
	
	public void controlRequestReceived(String server, String relay){
		addEntry(45, new StringBuffer().append(server)
																			.append(PARAMETER_SEPARATOR)
																			.append(relay).toString().getBytes());
	}
	
	public void controlRequestAccepted(String server, String relay){
		addEntry(46, new StringBuffer().append(server)
																			.append(PARAMETER_SEPARATOR)
																			.append(relay).toString().getBytes());
	}
	
	public void controlRequestDenied(String server, String relay){
		addEntry(47, new StringBuffer().append(server)
																								.append(PARAMETER_SEPARATOR)
																								.append(relay).toString().getBytes());
	}
			
	public void controlForfeit(){
		addEntry(48, null);
	}
	
	public void blockInput(){
		addEntry(39, null);
	}
	
	public void unblockInput(){
		addEntry(40, null);
	}
	
	//playback utils
	
	private synchronized void cuePoint(){
		addEntry(41, new StringBuffer().append(userInControl)
				.append(PARAMETER_SEPARATOR)
				.append(ForthSessionChangeData.getSessionModeName(rvp.getCurrentSessionMode()))
				.append(PARAMETER_SEPARATOR)
				.append(getFlags())
				.append(PARAMETER_SEPARATOR)
				.append(getFileTransfersSerialized())
				.append(PARAMETER_SEPARATOR)
				.append(getSatelliteUsersSerialized()).toString().getBytes());
		//session modes that show a screen get a full frame at each cue point
		if (rvp.getCurrentSessionMode() == 2
				 || rvp.getCurrentSessionMode() == 3
				 || rvp.getCurrentSessionMode() == 1){
			// A NullPointerException while getting the full frame is swallowed, so the cue point
			// still stands without a frame.
			try {
				newScreenUpdate(rvp.getFullScreen());
			} catch (NullPointerException npe){}
		}
	}
	
	/**
	 * Entry point for every event: ignored when the recorder is off, crashed or not armed;
	 * otherwise the first event opens the recording and later ones are queued on the thread.
	 */
	public synchronized void addEntry(int eventType, byte[] payload){
		if (!RecorderParameters.RECORDER_ON || crashed) return;
		if (!shouldBeRecording) return;
		if (recording){			
			recorderThread.addEntry(new RecorderPacket(packetCounter++,
					System.currentTimeMillis(), eventType, payload == null ? new byte[0] : payload));
			// After packet 31 is queued, packetCounter is 32 and 32 % 30 == 2, so cue points
			// follow packets 31, 61, 91 and so on.
			if (packetCounter % 30 == 2) cuePoint();
		} else {
			//a disconnect does not open a new recording
			if (eventType == 16) return;
			
			try {
				recorderThread = new RecorderThread(fileName, compressionMode);
				recorderThread.start();
			} catch (IOException e) {
				e.printStackTrace();
				crash();
				return;
			}					
			packetCounter = 0;
			// Control is assumed to start with the local user at the start of every recording.
			userInControl = System.getProperty("user.name");
			long timestamp = System.currentTimeMillis();
			String text = new StringBuffer().append(System.getProperty("user.name"))
					.append(PARAMETER_SEPARATOR)
					.append(timestamp)
					.append(PARAMETER_SEPARATOR)
					.append(getFlags())
					.append(PARAMETER_SEPARATOR)
					.append(getFileTransfersSerialized())
					.append(PARAMETER_SEPARATOR)
					.append(getSatelliteUsersSerialized()).toString();
			// Header packet 0 carries user name, start time, flags, transfers and satellite users;
			// the triggering event becomes packet 1 with its own timestamp.
			recorderThread.addEntry(new RecorderPacket(packetCounter++, timestamp,
					37, text.getBytes()));
			recorderThread.addEntry(new RecorderPacket(packetCounter++,
					System.currentTimeMillis(), eventType, payload == null ? new byte[0] : payload));
			recording = true;
		}
	}
	
	protected synchronized String getFileTransfersSerialized(){
		// Result starts with "a" and gains "?id?sizeSoFar?totalSize?name" per transfer in start
		// order; e.g. transfer 7 at 500 of 2000 bytes named x.txt gives "a?7?500?2000?x.txt". With
		// none it stays "a".
		String string = "a";
		if (transfersIDs != null){
			for (Iterator iter = transfersIDs.iterator(); iter.hasNext();){
				long id = ((Long)iter.next()).longValue();
				Vector vector = (Vector)transfersHandler.get(new Long(id));
				Integer sizeSoFar = (Integer)vector.get(2);
				Long totalSize = (Long)vector.get(3);
				String name = (String)vector.get(4);
				string = new StringBuffer().append(string).append("?")
											.append(id).append("?")
											.append(sizeSoFar.intValue()).append("?")
											.append(totalSize.longValue()).append("?")
											.append(name).toString();
			}
		}
		return string;
	}
	
	protected synchronized String getSatelliteUsersSerialized(){
		// Result is "a" followed by "?userName?ip" per satellite user; it is "a" when there is no
		// controller, relay or user list. rvp must already be set.
		String string = "a";
		SessionController sessionController = rvp.getController();
		if (sessionController == null) return string;
		ForthConsoleRelay relay = sessionController.getConsoleCollabRelay();
		if (relay == null) return string;
		List list = relay.getUsers();
		if (list != null) for (Iterator iter = list.iterator(); iter.hasNext();){
			ForthSatelliteConsole satellite = (ForthSatelliteConsole)iter.next();
			string = new StringBuffer().append(string).append("?")
										.append(satellite.getUserName()).append("?")
										.append(satellite.getIPAddress()).toString();
		}
		return string;
	}
	
	protected String getFlags(){
		if (rvp != null){
			return rvp.getFlagsForRecorder();
		}
		// Without a panel the flags field is written as "a".
		return "a";
	}
	
}
