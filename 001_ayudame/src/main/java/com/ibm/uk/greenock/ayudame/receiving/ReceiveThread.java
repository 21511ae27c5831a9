/*
 * Runs a background thread that blocks on a ForthConnection, receives packets into one reused
 * ForthPacket and dispatches each by its numeric type to registered listener lists or directly to
 * the RemoteViewPanel. Before local dispatch, each packet is copied to the console collaboration
 * relay whenever the controller returns one. Every listener list is guarded by synchronizing on
 * the list itself, and the add methods skip listeners already registered. A receive failure or a
 * close packet notifies screen listeners of disconnection and ends the loop, and session mode
 * packets update the connection's mode state and may be answered with a type 9 packet.
 */
package com.ibm.uk.greenock.ayudame.receiving;

import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.collab.ForthConsoleRelay;
import com.ibm.uk.greenock.ayudame.display.ScreenListener;
import com.ibm.uk.greenock.ayudame.exceptions.ForthConClosedException;
import com.ibm.uk.greenock.ayudame.exceptions.ForthConIOException;
import com.ibm.uk.greenock.ayudame.exceptions.ForthConTimeoutException;
import com.ibm.uk.greenock.ayudame.exceptions.ForthIllegalPacketException;
import com.ibm.uk.greenock.ayudame.filetransfer.FileTransferListener;
import com.ibm.uk.greenock.ayudame.gui.ChatListener;
import com.ibm.uk.greenock.ayudame.gui.ControlListener;
import com.ibm.uk.greenock.ayudame.gui.RemoteViewPanel;
import com.ibm.uk.greenock.ayudame.ping.PingListenerInterface;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthConnection;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthFileChunk;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthFileEnd;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthFileStart;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthInstantMessage;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthPacket;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthPermResponse;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthPingResponse;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthRestoreSession;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthScreenUpdate;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthSessionChangeData;
import com.ibm.uk.greenock.ayudame.recorder.EventRecorder;
import com.ibm.uk.greenock.ayudame.sysinfo.SystemInfoListener;

import java.awt.Component;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The ReceiveThread receives new packets and forwards them to the
 * <code>RemoteViewPanel</code>.
 * <p>
 */
public class ReceiveThread extends Thread {
	
	/**
	 * Loop flag tested at the top of each run iteration; stopThread and every receive-failure path
	 * set it, so the loop exits once the current step finishes.
	 */
	private boolean threadStopped = false;
	
	/**
	 * Packet source and target of the type 9 reply; when null, run returns at once without
	 * notifying anyone.
	 */
	private ForthConnection forthConnection = null;
		
	/**
	 * Each of these lists serves as its own lock for add, remove and iteration; entries are cast
	 * to their listener type when notified.
	 */
	private List screenListeners = new LinkedList();	
	private List chatListeners = new LinkedList();
	private List fileTransferListeners = new LinkedList();
	private List systemInfoListeners = new LinkedList();
	private List controlListeners = new LinkedList();
	private List pingListeners = new LinkedList();
	
	/**
	 * Parent component cast to RemoteViewPanel; it shows messages, handles disconnect, privacy and
	 * suspend state, and gives access to the controller and its collaboration relay.
	 */
	private RemoteViewPanel view = null;
	
	Logger logger = Logger.getLogger(ReceiveThread.class.getName());

    /**
     * constructor
	 * @param component The component that acts as the parent (used for Message boxes).
	 * @param forthConnection The FORTH connection where packets are received from.
     */
	public ReceiveThread(Component component, ForthConnection forthConnection) {
		// The cast fails with ClassCastException for any component that is not a RemoteViewPanel,
		// so construction fails before the thread can start.
		this.view = (RemoteViewPanel)component;
		this.forthConnection = forthConnection;
		// Thread name as shown in thread dumps and debuggers.
		setName("Forth Packet Recieving Thread");
	}

    /**
     * stop the receive thread.
     */    
	public void stopThread() {
		// The flag is set before the interrupt so that a recv woken by the interrupt sees the loop
		// condition already false.
		threadStopped = true;
		this.interrupt();
		// Screen listeners hear disconnectedScreen here; because this also runs from the receive
		// thread itself (close packets, failed reply send), it must not wait on that thread.
		synchronized (screenListeners) {
			for (Iterator i = screenListeners.iterator(); i.hasNext(); ) {
				((ScreenListener)i.next()).disconnectedScreen();
			}
		}
	}
	
    /**
     * the run method.
     */    
	public void run() {
		// A null connection ends the thread silently, with no disconnect notification.
		if (forthConnection != null) {
			
			// Starting on a connection that is not connected also ends the thread without
			// notifying listeners.
			if (!forthConnection.isConnected()) {
				return;
			}

			// recv fills this single instance in place on every iteration, so any data kept past
			// one distributePacket call must be copied, as the relay forwarding does.
			ForthPacket packet = new ForthPacket();
					
			while (!threadStopped) {
				try {
					// Blocks until a packet arrives or one of the three connection exceptions is
					// thrown; on any exception the stale packet contents are never dispatched.
					forthConnection.recv(packet);
				} catch (ForthConClosedException e) {
					// Notify ScreenListeners of change
					synchronized (screenListeners) {
						for (Iterator i = screenListeners.iterator(); i.hasNext(); ) {
							((ScreenListener)i.next()).disconnectedScreen();
						}
					}
					// With the flag set, the continue re-tests the while condition and leaves the
					// loop, so no further recv is attempted on the failed connection.
					threadStopped = true;
					forthConnection.disconnect();
					continue;
				} catch (ForthConTimeoutException e) {
					// Notify ScreenListeners of change
					synchronized (screenListeners) {
						for (Iterator i = screenListeners.iterator(); i.hasNext(); ) {
							((ScreenListener)i.next()).disconnectedScreen();
						}
					}
					threadStopped = true;
					forthConnection.disconnect();
					continue;
				} catch (ForthConIOException e) {
					// Notify ScreenListeners of change
					synchronized (screenListeners) {
						for (Iterator i = screenListeners.iterator(); i.hasNext(); ) {
							((ScreenListener)i.next()).disconnectedScreen();
						}
					}
					// If the connection is already closed, for example by a disconnect from
					// another thread while recv was blocked, the loop ends quietly without an
					// error box or log entry.
					if (!forthConnection.isConnected()) {
						// This exception was probably thrown because the
						// ForthConnection was closed while the main thread
						// was waiting for new packets 	
						break;
					}
					// else something strange happened
					view.showErrorMessage(Messages.getString("ReceiveThread.MsgBoxErrorReceivingPacket")); //$NON-NLS-1$
					// For an I/O error on a still-open connection the user sees an error box, the
					// connection is closed and the exception is logged before the loop ends.
					threadStopped = true;
					forthConnection.disconnect();
					logger.log(Level.WARNING, Messages.getString("ReceiveThread.MsgBoxErrorReceivingPacketIO"), e); //$NON-NLS-1$
					continue;
				}
				// Distribute packets
				distributePacket(packet);				
			}
		}
	}

	/**
	 * forward a packet to the console collaboration relay if running and
	 * distribute it to the local listeners.
	 * @param packet
	 */
	private void distributePacket(ForthPacket packet) {
		// first deliver packet to console collaboration reflector if running
		ForthConsoleRelay consoleRelay = view.getController().getConsoleCollabRelay(); // will be null if not active
		// A copy is passed because the next recv overwrites this packet while the relay may still
		// hold it.
		if (consoleRelay!= null) consoleRelay.forwardPatientPacket(packet.copy(), null); // must take a copy of packet because we re-use the same instance for all incoming packets
		// now distribute packet to RemoveViewPanel for local processing
		try {
			// Any ForthIllegalPacketException thrown by the packet accessors below is caught at
			// the end, logged, and the packet dropped; the receive loop then continues.
			switch (packet.getType()) {
				case 2:
				// Types 2 and 24 share this path: stopThread notifies screen listeners and sets
				// the flag, so run leaves its loop after this call returns.
				case 24: // session closed
					stopThread();
					view.disconnect();
					view.showInfoMessage(Messages.getString("ReceiveThread.MsgBoxInfoSessionClosed")); //$NON-NLS-1$
					break;
					
				case 4: // screen update
					// Listeners are called with the list lock held on this thread; a listener that
					// adds or removes a screen listener from inside its callback makes the
					// LinkedList iterator throw.
					ForthScreenUpdate screenUpdate = packet.getScreenUpdate();
					synchronized (screenListeners) {
						for (Iterator i = screenListeners.iterator(); i.hasNext(); ) {
							((ScreenListener)i.next()).newScreenUpdate(screenUpdate);
						}
					}
					break;
	
				case 11: // file start
					// File start, chunk, end and abort all go to the same listener list in arrival
					// order, so listeners see the sequence of one transfer as sent.
					ForthFileStart fileStart = packet.getFileStart();
					synchronized (fileTransferListeners) {
						for (Iterator i = fileTransferListeners.iterator(); i.hasNext(); ) {
							((FileTransferListener)i.next()).newFileStart(fileStart);
						}
					}
					break;

				case 12: // file chunk
					ForthFileChunk fileChunk = packet.getFileChunk();
					synchronized (fileTransferListeners) {
						for (Iterator i = fileTransferListeners.iterator(); i.hasNext(); ) {
							((FileTransferListener)i.next()).newFileChunk(fileChunk);
						}
					}
					break;

				case 13: // file end
					ForthFileEnd fileEnd = packet.getFileEnd();
					synchronized (fileTransferListeners) {
						for (Iterator i = fileTransferListeners.iterator(); i.hasNext(); ) {
							((FileTransferListener)i.next()).newFileEnd(fileEnd);
						}
					}
					break;

				// No data is read from the packet for an abort; listeners are only told the
				// transfer stopped.
				case 15: // file transfer aborted
					synchronized (fileTransferListeners) {
						for (Iterator i = fileTransferListeners.iterator(); i.hasNext(); ) {
							((FileTransferListener)i.next()).transferAborted();
						}
					}
					break;
	
				case 14: // chat message
					// The sender name comes from the connection's remote user, not from the
					// packet.
					String message = packet.getChatMessage();
					synchronized (chatListeners) {
						for (Iterator i = chatListeners.iterator(); i.hasNext(); ) {
							((ChatListener)i.next()).newChatMessage(forthConnection.getRemoteUser(), message);
						}
					}
					break;
					
				case 43: // private chat message
					String privMessage = packet.getChatMessage();
					synchronized (chatListeners) {
						for (Iterator i = chatListeners.iterator(); i.hasNext(); ) {
							((ChatListener)i.next()).newPrivateChatMessage(forthConnection.getRemoteUser(), privMessage);
						}
					}
					break;

				case 32: // instant message
					// Unlike types 14 and 43, the sender name is taken from the packet and the
					// message goes through newChatMessage like ordinary chat.
					ForthInstantMessage instantMessage = packet.getInstantMessage();
					synchronized (chatListeners) {
						for (Iterator i = chatListeners.iterator(); i.hasNext(); ) {
							((ChatListener)i.next()).newChatMessage(instantMessage.getUserName(), instantMessage.getMessage());
						}
					}
					break;

				case 19: // system info
					// Types 19 and 33 differ only in the flag passed to getSysInfo; both hand the
					// resulting string to the same listeners.
					String remoteSysInfo = packet.getSysInfo(false);
					synchronized (systemInfoListeners) {
						for (Iterator i = systemInfoListeners.iterator(); i.hasNext(); ) {
							((SystemInfoListener)i.next()).newSysInfo(remoteSysInfo);
						}
					}
					break;
					
				case 33: // system info
					String remoteSysInfo2 = packet.getSysInfo(true);
					synchronized (systemInfoListeners) {
						for (Iterator i = systemInfoListeners.iterator(); i.hasNext(); ) {
							((SystemInfoListener)i.next()).newSysInfo(remoteSysInfo2);
						}
					}
					break;
				
				case 22: // system info failed
					// A failed system info request is both logged and shown to the user; listeners
					// are not notified.
					logger.info(Messages.getString("ReceiveThread.LogMsgErrorFailedSystemInfo")); //$NON-NLS-1$
					view.showErrorMessage(Messages.getString("ReceiveThread.MsgBoxErrorFailedSystemInfo")); //$NON-NLS-1$
					break;
						
				case 21: // clipboard
					// The info box appears before the clipboard content is read, so it shows even
					// when reading throws ForthIllegalPacketException.
					view.showInfoMessage(Messages.getString("ReceiveThread.MsgBoxInfoClipboardReceived")); //$NON-NLS-1$
					packet.getClipBoard(false);
					//TODO: copy clipboard content to own clipboard
					break;
					
				case 35: // clipboard
					view.showInfoMessage(Messages.getString("ReceiveThread.MsgBoxInfoClipboardReceived")); //$NON-NLS-1$
					packet.getClipBoard(true);
					//TODO: copy clipboard content to own clipboard
					break;
					
				case 41: // control granted
					// Control granted and revoked are plain notifications with no packet data
					// read.
					synchronized (controlListeners) {
						for (Iterator i = controlListeners.iterator(); i.hasNext(); ) {
							((ControlListener)i.next()).setControlGranted();
						}
					}
					break;
					
				case 42: // control revoked
					synchronized (controlListeners) {
						for (Iterator i = controlListeners.iterator(); i.hasNext(); ) {
							((ControlListener)i.next()).setControlRevoked();
						}
					}
					break;
					
                case 47: // session mode change
					// Stays false only for a requested change whose reported mode differs from the
					// requested one; both other branches set it to true.
					boolean changeValid = false;
					byte sessionMode = packet.getChangeSession().getSessionMode();
					// The reported mode is stored before the request check, so the connection
					// holds the peer's mode even when the request was refused.
					forthConnection.setSessionMode(sessionMode);
					// The pending-request flag is cleared by the first mode packet after a
					// request, so a second packet counts as unrequested.
					if (forthConnection.isChangeSessionRequested()) {
						// this was the expected packet in response to a request
						forthConnection.setChangeSessionRequested(false);
						// Example: a request for mode 3 answered with mode 1 takes this refused
						// branch, logs and shows the refusal and leaves changeValid false, so the
						// block below neither activates the view nor replies.
						if (forthConnection.getSessionModeRequested() != sessionMode) {
							// NOT the requested type?
							String msgFormat = Messages.getString("ReceiveThread.LogMsgInfoChangeSessionRefused").replaceAll("'","''"); //$NON-NLS-1$
							String args[] = {ForthSessionChangeData.getSessionModeName(sessionMode)};
							// The formatter is shared, so its pattern must be applied immediately
							// before each format call, as every branch here does.
							Messages.getFormatter().applyPattern(msgFormat);
							logger.info(Messages.getFormatter().format(args));
							String msgInfoFormat = Messages.getString("ReceiveThread.DlgMsgInfoChangeSessionRefused").replaceAll("'", "''"); //$NON-NLS-1$ 
							String msgInfoArgs[] = {ForthSessionChangeData.getSessionModeName(sessionMode)};
							Messages.getFormatter().applyPattern(msgInfoFormat); 
							view.showInfoMessage(Messages.getFormatter().format(msgInfoArgs));
							EventRecorder.getInstance().sessionChangeRefused();
						} else {
							String msgFormat = Messages.getString("ReceiveThread.LogMsgInfoChangeSessionAccepted").replaceAll("'","''"); //$NON-NLS-1$
							String args[] = {ForthSessionChangeData.getSessionModeName(sessionMode)};
							Messages.getFormatter().applyPattern(msgFormat);
							logger.info(Messages.getFormatter().format(args));
							String msgInfoFormatOk = Messages.getString("ReceiveThread.DlgMsgInfoChangeSessionAccepted").replaceAll("'", "''"); //$NON-NLS-1$
							String msgInfoOkArgs[] = {ForthSessionChangeData.getSessionModeName(sessionMode)};
							Messages.getFormatter().applyPattern(msgInfoFormatOk); 
							view.showInfoMessage(Messages.getFormatter().format(msgInfoOkArgs));
							changeValid = true;
							EventRecorder.getInstance().sessionChangeAccepted(ForthSessionChangeData.getSessionModeName(sessionMode));
						}
					} else { // unrequested change session
						// A mode packet that follows no request is accepted as is and recorded as
						// an accepted change.
						String msgFormat = Messages.getString("ReceiveThread.LogMsgInfoChangeSession").replaceAll("'","''"); //$NON-NLS-1$
						String args[] = {ForthSessionChangeData.getSessionModeName(sessionMode)};
						Messages.getFormatter().applyPattern(msgFormat);
						logger.info(Messages.getFormatter().format(args));
						String msgInfoFormatP = Messages.getString("ReceiveThread.DlgMsgInfoChangeSession").replaceAll("'", "''"); //$NON-NLS-1$ 
						String msgInfoArgsP[] = {ForthSessionChangeData.getSessionModeName(sessionMode)};
						Messages.getFormatter().applyPattern(msgInfoFormatP); 
						view.showInfoMessage(Messages.getFormatter().format(msgInfoArgsP));
						changeValid = true;
						EventRecorder.getInstance().sessionChangeAccepted(ForthSessionChangeData.getSessionModeName(sessionMode));
					}
					/* in any case, notify GUI listeners of change: */
					if (sessionMode==0){
						// Mode 0 disables the view in every branch, whether requested, refused or
						// unrequested.
						for ( Iterator i = screenListeners.iterator(); i.hasNext(); ){
						    ((ScreenListener)i.next()).disableView();
						}
					}
					// Only an accepted nonzero mode activates the view with that mode and is
					// answered with an empty type 9 packet.
					if (changeValid && sessionMode!=0) {
						for (Iterator i = screenListeners.iterator(); i.hasNext(); ) {
							((ScreenListener)i.next()).activateView(sessionMode);
						}
						// answer with an empty packet of type 9
				        packet.clear();
				        // The receive packet can be reused for the reply because the relay already
				        // holds its own copy and nothing later in this call reads the received
				        // data.
				        packet.setType(9);
				        try {
				        	forthConnection.send(packet);
						}catch (Exception e){
						    // A failed reply stops the thread, which notifies screen listeners and
						    // ends the receive loop after this call returns.
						    stopThread();
						}
					}
					break;
						
				case 38: // privacy on
					// The info box appears only when the state actually changes; a repeated
					// privacy-on packet just sets the mode again silently.
					if (!view.isPrivateModeEnabled()) {
						view.showInfoMessage(Messages.getString("ReceiveThread.MsgBoxInfoPrivacyEnabled")); //$NON-NLS-1$
					}
					view.setPrivateModeEnabled(true);
					break;
					
				case 39: // privacy off
					// Likewise only an actual change from enabled to disabled is announced.
					if (view.isPrivateModeEnabled()) {
					view.showInfoMessage(Messages.getString("ReceiveThread.MsgBoxInfoPrivacyDisabled")); //$NON-NLS-1$
					}
					view.setPrivateModeEnabled(false);
					break;
					
				case 69: // session suspended
					// The panel is told the session is suspended; this flag is what the restore
					// case below checks.
					view.showSuspendedView();
					break;
					
				case 70: // session restored
					ForthRestoreSession continuation = packet.getRestoreSession();
					// Example: a restore arriving while the view is not suspended is read from the
					// packet but otherwise ignored.
					if (view.isSuspended()) { // only restore 'real' previous session if we've been told it is suspended indeed
						view.reactivateSession(continuation.getSessionMode());
					}
					break;
		
				case 80: // block input
					// Blocking and unblocking input are delegated to the panel with no packet data
					// read.
					view.blockInput();				
					break;			
							
				case 81: // unblock input
					view.unblockInput();				
					break;							
				
                case 65: // ping response
                    // Ping responses go only to registered ping listeners.
                    ForthPingResponse pingResponse = packet.getPingResponse();
                    synchronized (pingListeners)
                    {
                    	for (Iterator i = pingListeners.iterator(); i.hasNext(); )
                    	{
                    		((PingListenerInterface)i.next()).newPingResponse(pingResponse);
                    	}
                    }
                    break;    
                    
                case 46: // permission response
                	// Permission responses bypass the listener lists and go straight to the
                	// controller.
                	ForthPermResponse premResponse = packet.getPermResponse();
                	view.getController().handlePermissionResponse(premResponse);
                	break;
					
				default:
					// Unknown types are logged with their numeric value and otherwise ignored; the
					// loop keeps receiving.
					logger.warning(Messages.getString("ReceiveThread.LogMsgWarnUnknownPacket") + packet.getType()); //$NON-NLS-1$
			}
		} catch (ForthIllegalPacketException e) {
			// Only the failing packet is dropped; the receive thread keeps running.
			logger.log(Level.WARNING, Messages.getString("ReceiveThread.LogMsgErrorIllegalPacket"), e); //$NON-NLS-1$
		}
	}

	/**
	 * add a ScreenListener 
	 * @param listener
	 */
	public void addScreenListener(ScreenListener listener) {
		synchronized (screenListeners) {
			// contains uses equals, so registering an equal listener twice has no effect and each
			// listener is notified once per event.
			if (!screenListeners.contains(listener)) {
				screenListeners.add(listener);
			}
		}
	}

	/**
	 * remove a ScreenListener
	 * @param listener
	 */
	public void removeScreenListener(ScreenListener listener) {
		synchronized (screenListeners) {
			// Removing a listener that is not registered leaves the list unchanged.
			screenListeners.remove(listener);
		}
	}
	
	/**
	 * add a ChatListener
	 * @param listener
	 */
	public void addChatListener(ChatListener listener) {
		synchronized (chatListeners) {
			if (!chatListeners.contains(listener)) {
				chatListeners.add(listener);
			}
		}
	}

	/**
	 * remove a ChatListener
	 * @param listener
	 */
	public void removeChatListener(ChatListener listener) {
		synchronized (chatListeners) {
			chatListeners.remove(listener);
		}
	}

	/**
	 * add a FileTansferListener
	 * @param listener
	 */
	public void addFileTransferListener(FileTransferListener listener) {
		synchronized (fileTransferListeners) {
			if (!fileTransferListeners.contains(listener)) {
				fileTransferListeners.add(listener);
			}
		}
	}

	/**
	 * remove a FileTransferListener
	 * @param listener
	 */
	public void removeFileTransferListener(FileTransferListener listener) {
		synchronized (fileTransferListeners) {
			fileTransferListeners.remove(listener);
		}
	}
	
	/**
	 * add a SystemInfoListener
	 * @param listener
	 */
	public void addSystemInfoListener(SystemInfoListener listener) {
		synchronized (systemInfoListeners) {
			if (!systemInfoListeners.contains(listener)) {
				systemInfoListeners.add(listener);
			}
		}
	}

	/**
	 * remove a SystemInfoListener
	 * @param listener
	 */
	public void removeSystemInfoListener(SystemInfoListener listener) {
		synchronized (systemInfoListeners) {
			systemInfoListeners.remove(listener);
		}
	}
	
	/**
	 * Adds a listener told about control grant and revoke packets; duplicates are ignored as in
	 * the other add methods.
	 */
	public void addControlListener(ControlListener listener) {
		synchronized (controlListeners) {
			if (!controlListeners.contains(listener)) {
				controlListeners.add(listener);
			}
		}
	}
	
	public void removeControlListener(ControlListener listener) {
		synchronized (controlListeners) {
			controlListeners.remove(listener);
		}
	}

    /**
     * Adds a listener for ping responses, ignoring one already registered.
     */
    public void addPingListener(PingListenerInterface listener)
    {
        synchronized (pingListeners)
        {
            if (!pingListeners.contains(listener))
            {
                pingListeners.add(listener);
            }
        }
    }

    public void removePingListener(PingListenerInterface listener)
    {
        synchronized (pingListeners)
        {
            pingListeners.remove(listener);
        }
    }

	/**
	 * get the forth connection associated with this ReceiveThread
	 * @return The forth connection
	 */
	public ForthConnection getForthCon() {
		// Returns the connection currently used for receiving, replying and sender names.
		return forthConnection;
	}

	/**
	 * set the forth connection associated with this ReceiveThread
	 * @param forthCon The forth connection
	 */
	public void setForthCon(ForthConnection forthCon) {
		// run reads this field on every use, so a connection set while the thread runs is used
		// from the next recv, send or remote-user lookup; the null and connected checks at the
		// start of run are not repeated.
		this.forthConnection = forthCon;
	}	
	
}
