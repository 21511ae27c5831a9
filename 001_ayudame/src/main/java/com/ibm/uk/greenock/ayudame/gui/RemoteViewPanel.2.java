package com.ibm.uk.greenock.ayudame.gui;

import com.ibm.uk.greenock.ayudame.app.CompileTimeConstants;
import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.app.Preferences;
import com.ibm.uk.greenock.ayudame.app.SessionController;
import com.ibm.uk.greenock.ayudame.app.TransientAppData;
import com.ibm.uk.greenock.ayudame.display.DisplayPane;
import com.ibm.uk.greenock.ayudame.exceptions.ForthConClosedException;
import com.ibm.uk.greenock.ayudame.exceptions.ForthConIOException;
import com.ibm.uk.greenock.ayudame.exceptions.ForthConProxyException;
import com.ibm.uk.greenock.ayudame.exceptions.ForthConTimeoutException;
import com.ibm.uk.greenock.ayudame.input.KeyInputListener;
import com.ibm.uk.greenock.ayudame.input.MouseInputListener;
import com.ibm.uk.greenock.ayudame.lib.Proxy;
import com.ibm.uk.greenock.ayudame.ping.PingManager;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthConnection;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthKeyEvent;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthPacket;
import com.ibm.uk.greenock.ayudame.receiving.ReceiveThread;
import com.ibm.uk.greenock.ayudame.recorder.EventRecorder;
import java.awt.Cursor;
import java.net.UnknownHostException;
import java.util.logging.Level;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class RemoteViewPanel extends JPanel implements ControlListener {

	private DisplayPane displayPane = null;
	private ReceiveThread receiveThread;
	private ChatPanel chatPanel = null;
	private PingManager pingManager = null;
	private JFrame fileFrame = null;
	private FileTransferPane filePane = null;
	private int viewMode = 0;
	private int guidanceActionSelected;
	private boolean inputEvents;
	private boolean inputBlocked;
	private MouseInputListener mouseInputListener;
	private KeyInputListener keyInputListener;
	protected ForthConnection forthConnection;
	private JButton openButton = null;
	private JButton chatButton = null;
	private JButton depthButton = null;
	private JButton inputButton = null;
	private JButton systemInfoButton = null;
	private JButton transferClipboardButton = null;
	private JButton transferFileButton = null;
	private JButton settingsButton = null;
	private JButton autoscrollButton = null;
	private JButton scaleButton = null;
	private String windowTitle;
	private JButton helpButton = null;
	private JButton actionButton = null;
	private JButton toolsButton = null;
	private JButton collabButton = null;

	private JFrame parent;

	private CollaborationDialog collabDialog = null;

	private ConnectionSettingsDialog csDialogue = null;
	// A flag denoting whether a connection is currently being made.
	private boolean connecting = false;

	// The following flags keep track of the view during certain events.
	private boolean activateInput = false;
	private boolean restoreInput = false;
	private boolean suspendedSession = false;

	private IconStore icons = IconStore.getInstance();
	private SessionController controller = null;
	private byte currentSessionMode;

	private Cursor cursorTarget;
	private Cursor cursorGuidance;
	private Cursor cursorDrawing;
	private Cursor cursorHighlight;
	private JButton recordButton = null;
	private EventRecorder eventRecorder;

	/**
	 * Initiates a connection to a remote client using the details given by the user, or it forces a connection using the target
	 * details held in the transient application data, if provided.
	 *
	 * @param forceConnectionAddress
	 *            The remote address to connect to, or an address to preset in the connection dialogue.
	 * @return true if the connection was successful, false otherwise.
	 */
	private boolean connectUtility(String forceConnectionAddress) {
		boolean secure;
		// This local view mode shadows the field of the same name, so this method never changes
		// what getViewMode returns.
		int viewMode = 0;
		Proxy proxy = null;

		this.connecting = true;

		// A new connection object replaces the field on every attempt, before the dialogue is
		// shown, so a cancelled dialogue still leaves a fresh, unconnected instance in the field.
		this.forthConnection = new ForthConnection();

		// Get login details from the user.
		String address;
		int port;
		// The dialogue is shown only when no target host name is held in the transient data.
		// Otherwise the address comes from the parameter, the port from the transient data, the
		// mode is fixed at 3 and the connection is always secure.
		if (TransientAppData.INSTANCE.getTargetHostname() == null) {
			// If a new connection dialog doesn't exist then make one.
			if (this.csDialogue == null) {
				this.csDialogue = new ConnectionSettingsDialog(this.parent, CompileTimeConstants.FEATURE_TAKEOVER_MODE,
						CompileTimeConstants.FEATURE_CHAT_MODE, CompileTimeConstants.FEATURE_GUIDANCE_MODE);
			}

			// If an address was passed in then put it in the connection settings
			// dialogue window.
			if (forceConnectionAddress != null) {
				this.csDialogue.setAddress(forceConnectionAddress);
			}

			// Get the login details.
			this.csDialogue.setModal(true);
			this.csDialogue.setVisible(true);

			// Check whether a valid dialogue button was clicked and map it to a session mode.
			int result = this.csDialogue.getButtonHitted();
			// Maps the dialogue result to a session mode: 3 gives 0, 1 gives 3 and 4 gives 2. Any
			// other result, such as closing the dialogue, aborts the attempt and clears the
			// connecting flag.
			if (result == 3) {
				viewMode = 0;
			} else if (result == 1) {
				viewMode = 3;
			} else if (result == 4) {
				viewMode = 2;
			} else {
				this.connecting = false;
				return false;
			}

			// Extract the login details from the dialogue.
			port = this.csDialogue.getPortNumber();
			address = this.csDialogue.getAddress();

			// A proxy is built only when one is selected; its type is changed only for SOCKS v4,
			// and credentials are set only when the proxy is protected.
			if (this.csDialogue.isProxySelected()) {
				proxy = new Proxy();
				if (this.csDialogue.isProxySocksV4())
					proxy.setProxyType(1);
				proxy.setHost(this.csDialogue.getProxyServer());
				proxy.setPort(this.csDialogue.getProxyPort());
				if (this.csDialogue.isProxyProtected()) {
					proxy.setUseAuth(true);
					proxy.setUsername(this.csDialogue.getProxyUserName());
					proxy.setPassword(this.csDialogue.getProxyPassword());
				}
			}
			secure = this.csDialogue.isSecure();
		} else {
			address = forceConnectionAddress;
			port = TransientAppData.INSTANCE.getTargetPort();
			viewMode = 3;
			secure = true;
		}

		String splashMessage = null;

		if (proxy != null) {
			// The formatter is shared, so a pattern must be applied before each format call.
			// Doubling single quotes stops MessageFormat treating an apostrophe as a quote, so
			// "can't" in the message keeps its apostrophe.
			Messages.getFormatter().applyPattern(Messages.getString("RemoteViewPanel.DialogSplashConnectingProxy").replaceAll("'", "''")); //$NON-NLS-1$ //$NON-NLS-2$
			splashMessage = Messages.getFormatter().format(new Object[] { address });
		} else {
			Messages.getFormatter().applyPattern(Messages.getString("RemoteViewPanel.DialogSplashConnecting").replaceAll("'", "''")); //$NON-NLS-1$ //$NON-NLS-2$
			splashMessage = Messages.getFormatter().format(new Object[] { address });
		}

		// The start is recorded before the attempt, so every failure path below records a matching
		// failure with the same address, port and mode.
		this.eventRecorder.connectionStarted(address, port, (byte) viewMode, secure, proxy);

		// Every exit from the following try block closes this splash before showing an error, so
		// the error dialogue is not hidden behind it.
		SplashScreen splash = new SplashScreen(SplashScreen.CONNECTION_SPLASH, splashMessage, JOptionPane.getFrameForComponent(this), false);
		/*
		 * Try and connect to the client. Catch a series of possible errors if the client can't be connected to and report these back to
		 * the user.
		 */
		try {
			if (proxy != null) {
				this.forthConnection.setProxy(proxy);
			}
			if (!this.forthConnection.connectGuest(address, port, secure)) {
				// close the splash screen now in order to show the error message.
				splash.close();
				this.connecting = false;
				Messages.getFormatter().applyPattern(Messages.getString("RemoteViewPanel.MsgDlgErrorConnect").replaceAll("'", "''")); //$NON-NLS-1$ //$NON-NLS-2$
				JOptionPane.showMessageDialog(this, Messages.getFormatter().format(new Object[] { address }), CompileTimeConstants.getAppName(),
						JOptionPane.ERROR_MESSAGE);

				// The formatter still holds the connect-error pattern, so the recorded reason is
				// the same text the user was shown.
				this.eventRecorder.connectionFailed(address, port, (byte) viewMode, Messages.getFormatter().format(new Object[] { address }));
				return false;
			}
		} catch (ForthConTimeoutException f) {
			this.connecting = false;
			Messages.getFormatter().applyPattern(Messages.getString("RemoteViewPanel.LogMsgErrorConnectTimeout").replaceAll("'", "''")); //$NON-NLS-1$ //$NON-NLS-2$
			logger.log(Level.WARNING, Messages.getFormatter().format(new Object[] { address }), f);
			splash.close();
			Messages.getFormatter().applyPattern(Messages.getString("RemoteViewPanel.MsgDlgErrorConnect").replaceAll("'", "''")); //$NON-NLS-1$ //$NON-NLS-2$
			JOptionPane.showMessageDialog(this, Messages.getFormatter().format(new Object[] { address }), CompileTimeConstants.getAppName(),
					JOptionPane.ERROR_MESSAGE);

			this.eventRecorder.connectionFailed(address, port, (byte) viewMode, Messages.getFormatter().format(new Object[] { address }));
			return false;
		} catch (ForthConIOException eio) {
			this.connecting = false;
			Messages.getFormatter().applyPattern(Messages.getString("RemoteViewPanel.LogMsgErrorConnectIOError").replaceAll("'", "''")); //$NON-NLS-1$ //$NON-NLS-2$
			logger.log(Level.WARNING, Messages.getFormatter().format(new Object[] { address }), eio);
			splash.close();
			Messages.getFormatter().applyPattern(Messages.getString("RemoteViewPanel.MsgDlgErrorConnect").replaceAll("'", "''"));//$NON-NLS-1$ //$NON-NLS-2$
			JOptionPane.showMessageDialog(this, Messages.getFormatter().format(new Object[] { address }), CompileTimeConstants.getAppName(),
					JOptionPane.ERROR_MESSAGE);

			this.eventRecorder.connectionFailed(address, port, (byte) viewMode, Messages.getFormatter().format(new Object[] { address }));
			return false;
		} catch (ForthConProxyException e) {
			this.connecting = false;
			Messages.getFormatter().applyPattern(Messages.getString("RemoteViewPanel.LogMsgErrorConnectProxy").replaceAll("'", "''")); //$NON-NLS-1$ //$NON-NLS-2$
			logger.log(Level.WARNING, Messages.getFormatter().format(new Object[] { address }), e);
			splash.close();
			Messages.getFormatter().applyPattern(Messages.getString("RemoteViewPanel.MsgDlgErrorConnect").replaceAll("'", "''"));//$NON-NLS-1$ //$NON-NLS-2$
			// The proxy failure dialogue shows a fixed message with no parent component. The
			// recorder still receives the generic connect-error text formatted just above.
			JOptionPane.showMessageDialog(null, Messages.getString("RemoteViewPanel.MsgDialogErrorConnectionProxy"), //$NON-NLS-1$
					CompileTimeConstants.getAppName(), JOptionPane.ERROR_MESSAGE);

			this.eventRecorder.connectionFailed(address, port, (byte) viewMode, Messages.getFormatter().format(new Object[] { address }));
			return false;
		} catch (UnknownHostException eh) {
			this.connecting = false;
			Messages.getFormatter().applyPattern(Messages.getString("RemoteViewPanel.LogMsgErrorConnectHostname").replaceAll("'", "''")); //$NON-NLS-1$ //$NON-NLS-2$
			logger.log(Level.WARNING, Messages.getFormatter().format(new Object[] { address }), eh);
			splash.close();
			Messages.getFormatter().applyPattern(Messages.getString("RemoteViewPanel.MsgDlgErrorResolveIP").replaceAll("'", "''"));//$NON-NLS-1$ //$NON-NLS-2$
			JOptionPane.showMessageDialog(this, Messages.getFormatter().format(new Object[] { address }), CompileTimeConstants.getAppName(),
					JOptionPane.ERROR_MESSAGE);

			this.eventRecorder.connectionFailed(address, port, (byte) viewMode, Messages.getFormatter().format(new Object[] { address }));
			return false;
		}

		// On success the splash is closed and the connecting flag cleared before authentication
		// starts, so they no longer cover the authentication step.
		splash.close();
		this.connecting = false;

		// This records the server's authentication flag as reported, before the next lines force
		// it to true.
		this.eventRecorder.connectionSuccess(address, port, this.forthConnection.isAuthenticationRequired());

		this.displayPane.clearScreen();
		this.displayPane.setBackgroundText(Messages.getString("RemoteViewPanel.BackgroundStatusAuthenticating")); //$NON-NLS-1$

		// Start a new Guest session with the supplied login credentials.
		String clientName = ""; //$NON-NLS-1$
		String connCode = TransientAppData.INSTANCE.getConnCode();
		String nickname = ""; //$NON-NLS-1$

		this.forthConnection.setAuthenticationRequired(true);

		// Add the extra local capability flags.
		int localcaps = this.forthConnection.getLocalCaps();
		// OR keeps every capability already set and adds these four bits; running it again changes
		// nothing.
		localcaps |= 0x10 | 0x20 | 0x40 | 0x80;
		this.forthConnection.setLocalCaps(localcaps);

		boolean successful = false;
		try {
			// The cast to byte is lossless because the mode is always 0, 2 or 3 at this point.
			successful = this.forthConnection.startGuestSession(clientName, nickname, connCode, (byte) viewMode);
		} catch (ForthConClosedException f2) {
			logger.log(Level.WARNING, Messages.getString("RemoteViewPanel.ConnectionCancelled"), f2); //$NON-NLS-1$
			Messages.getFormatter().applyPattern(Messages.getString("RemoteViewPanel.MsgDlgInfoSessionCancelled").replaceAll("'", "''"));//$NON-NLS-1$ //$NON-NLS-2$
			JOptionPane.showMessageDialog(this, Messages.getFormatter().format(new Object[] { address }), CompileTimeConstants.getAppName(),
					JOptionPane.ERROR_MESSAGE);
			this.forthConnection.disconnect();

			// The formatter still holds the session-cancelled pattern, so the recorded reason
			// matches the dialogue text.
			this.eventRecorder.authenticationFailed(clientName, nickname, Messages.getFormatter().format(new Object[] { address }));
			return false;
		} catch (ForthConIOException f) {
			logger.log(Level.WARNING, Messages.getString("RemoteViewPanel.LogMsgConnectionCancelIO"), f); //$NON-NLS-1$
			f.printStackTrace();

			this.forthConnection.disconnect();

			this.eventRecorder.authenticationFailed(clientName, nickname, Messages.getString("RemoteViewPanel.LogMsgConnectionCancelIO")); //$NON-NLS-1$

			return false;
		} catch (ForthConTimeoutException e) {
			logger.log(Level.WARNING, Messages.getString("RemoteViewPanel.LogMsgConnectionCancelTimeout"), e); //$NON-NLS-1$
			e.printStackTrace();

			this.forthConnection.disconnect();

			this.eventRecorder.authenticationFailed(clientName, nickname, Messages.getString("RemoteViewPanel.LogMsgConnectionCancelTimeout"));//$NON-NLS-1$

			return false;
		}

		// A false result with no exception means the session was refused; that message is
		// formatted with two arguments, the address and the client name.
		if (!successful) {
			Messages.getFormatter().applyPattern(Messages.getString("RemoteViewPanel.MsgDlgInfoConnectionRefused").replaceAll("'", "''")); //$NON-NLS-1$ //$NON-NLS-2$
			JOptionPane.showMessageDialog(this, Messages.getFormatter().format(new Object[] { address, clientName }),
					CompileTimeConstants.getAppName(), JOptionPane.ERROR_MESSAGE);
			this.forthConnection.disconnect();

			this.eventRecorder.authenticationFailed(clientName, nickname, Messages.getFormatter().format(new Object[] { address, clientName }));
			return false;
		}

		this.eventRecorder.authenticationSuccess(clientName, nickname);

		// Even after authentication succeeds, the result depends on the session still being
		// active.
		return this.forthConnection.isSessionActive();
	}

	/**
	 * Does nothing without an active session. The same packet is reused and its key event replaced
	 * before each send. If any send fails, the error is logged and the remaining events are not
	 * sent.
	 */
	private void sendModifierKeyReleases() {
		if (this.forthConnection == null || !this.forthConnection.isSessionActive())
			return;

		try {
			ForthPacket forthPacket = new ForthPacket();

			forthPacket.setKeyEvent(new ForthKeyEvent(2, 2, 36, 0));
			this.forthConnection.send(forthPacket);
			forthPacket.setKeyEvent(new ForthKeyEvent(2, 2, 35, 0));
			this.forthConnection.send(forthPacket);
			forthPacket.setKeyEvent(new ForthKeyEvent(2, 2, 37, 0));
			this.forthConnection.send(forthPacket);
			forthPacket.setKeyEvent(new ForthKeyEvent(2, 2, 38, 0));
			this.forthConnection.send(forthPacket);
		} catch (ForthConIOException e) {
			logger.log(Level.WARNING, Messages.getString("RemoteViewPanel.LogMsgErrorSendModKeys"), e); //$NON-NLS-1$
		} catch (ForthConClosedException e) {
			logger.log(Level.WARNING, Messages.getString("RemoteViewPanel.LogMsgErrorSendModKeys"), e); //$NON-NLS-1$
		}
	}

	/**
	 * Flags are cleared first, so the setInput call below cannot re-arm input.
	 */
	public void disconnect() {
		this.suspendedSession = false;
		this.activateInput = false;

		// Clear input flag if necessary.
		setInput(false);
		if (controller != null) {
			controller.endCollaboration();
		}

		// The ping manager is nulled after stopping, so a later call does not stop it twice.
		if (this.pingManager != null) {
			this.pingManager.stopThread();
			this.pingManager = null;
		}

		if (this.filePane != null) {
			if (this.filePane.getFileTransfer() != null) {
				// Cancel the file transfer.
				this.filePane.getFileTransfer().abort();
				this.fileFrame.setVisible(false);
			}
		}

		// Stop the receive thread.
		if (this.receiveThread != null) {
			// The field is replaced by the receive thread's connection, so the end-session message
			// goes through the connection that thread is reading from.
			this.forthConnection = this.receiveThread.getForthCon();
			// check if a connection was made
			if (this.forthConnection != null && this.forthConnection.isConnected()) {
				// Input is stopped before the session is ended, so no input events are sent on a
				// closing connection.
				stopInput();

				// Send event to end session and disconnect.
				try {
					this.forthConnection.endSession();
					this.forthConnection.disconnect();
				} catch (ForthConIOException e) {
					logger.log(Level.WARNING, Messages.getString("RemoteViewPanel.LogMsgErrorDisconnect"), e); //$NON-NLS-1$
				} catch (ForthConClosedException e) {
					logger.log(Level.WARNING, Messages.getString("RemoteViewPanel.LogMsgErrorDisconnect"), e); //$NON-NLS-1$
				}
			}
			this.receiveThread.stopThread();
		}

		// A disconnect is recorded only when a connection object exists; the field is cleared
		// straight after.
		if (this.forthConnection != null) {
			this.eventRecorder.disconnected(this.forthConnection.getRemoteAddress(), this.forthConnection.getRemotePort());
		}

		// Clear everything.
		this.forthConnection = null;

		if (CompileTimeConstants.FEATURE_RECORD) {
			this.eventRecorder.endSession();
			// getRecordButton is called before the recordButton field is used directly, so the
			// field is expected to be set by then.
			getRecordButton().setIcon(icons.getIcon(102));
			recordButton.repaint();
		}

		// Preferences are saved on every disconnect, whether or not a connection was made.
		Preferences.INSTANCE.savePreferences();
	}

	/**
	 * Sets the display pane to show the disconnected view. This is done when a session ends, or if a connection is not made for whatever
	 * reason.
	 */
	public void setDisconnectedView() {
		// Unlike the suspended view, this leaves the settings button enabled, so settings can be
		// changed between sessions.
		showView();

		// Clear the screen ready for the new session.
		this.displayPane.stopUpdates();
		this.displayPane.clearScreen();
		// Set the default disconnected background.
		this.displayPane.setBackgroundText(Messages.getString("RemoteViewPanel.StatusBackgroundDisconnected")); //$NON-NLS-1$
		this.displayPane.requestFocusInWindow();

		JOptionPane.getFrameForComponent(this).setTitle(CompileTimeConstants.getAppName());

		// Set up the open button.
		this.inputButton.setIcon(icons.getIcon(15));
		this.openButton.setIcon(icons.getIcon(4));
		this.openButton.setPressedIcon(icons.getIcon(56));
		setCursor(0);

		if (this.chatPanel != null) {
			this.chatPanel.setDisconnectedView();
		}

		if (this.collabDialog != null) {
			this.collabDialog.setVisible(false);
			this.collabDialog = null;
		}
		this.openButton.setToolTipText(Messages.getString("RemoteViewPanel.OpenButtonTooltip")); //$NON-NLS-1$
		if (this.chatButton != null) {
			this.chatButton.setEnabled(false);
		}

		if (this.recordButton != null) {
			this.recordButton.setEnabled(false);
		}

		this.inputButton.setEnabled(false);
		this.systemInfoButton.setEnabled(false);
		this.actionButton.setEnabled(false);
		this.transferFileButton.setEnabled(false);
		this.transferClipboardButton.setEnabled(false);
		if (this.toolsButton != null) {
			this.toolsButton.setEnabled(false);
		}
		if (this.collabButton != null) {
			this.collabButton.setEnabled(false);
		}

		this.scaleButton.setEnabled(true);
		this.autoscrollButton.setEnabled(true);
		this.depthButton.setEnabled(true);
		this.settingsButton.setEnabled(true);
		this.helpButton.setEnabled(true);
	}

	/**
	 * The session-control buttons are disabled as in the disconnected view, but the settings
	 * button is left unchanged.
	 */
	public void showSuspendedView() {
		showView();
		this.suspendedSession = true;

		// Clear input, if it is set, and set a flag to restore it.
		if (this.inputEvents) {
			// The input state is captured before setInput(false) clears inputEvents; after that
			// call it would always read false.
			this.restoreInput = true;
		}
		this.pingManager.stopThread();
		setInput(false);

		if (this.filePane != null && this.filePane.getFileTransfer() != null) {
			this.filePane.getFileTransfer().abort();
			this.fileFrame.setVisible(false);
		}

		// Clear the display and change the background text.
		this.displayPane.clearScreen();
		this.displayPane.setBackgroundText(Messages.getString("RemoteViewPanel.StatusBackgroundSuspended")); //$NON-NLS-1$
		this.displayPane.requestFocusInWindow();

		// Set the default input icon.
		this.inputButton.setIcon(icons.getIcon(15));
		setCursor(0);

		if (this.collabDialog != null) {
			this.collabDialog.setVisible(false);
			this.collabDialog = null;
		}

		this.openButton.setToolTipText(Messages.getString("RemoteViewPanel.OpenButtonTooltip")); //$NON-NLS-1$

		// Disable most interface components.
		if (this.chatButton != null) {
			this.chatButton.setEnabled(false);
		}
		if (this.recordButton != null) {
			this.recordButton.setEnabled(false);
		}
		this.inputButton.setEnabled(false);
		this.systemInfoButton.setEnabled(false);
		this.actionButton.setEnabled(false);
		this.transferFileButton.setEnabled(false);
		this.transferClipboardButton.setEnabled(false);
		if (this.toolsButton != null) {
			this.toolsButton.setEnabled(false);
		}
		if (this.collabButton != null) {
			this.collabButton.setEnabled(false);
		}

		// Enable certain components.
		this.scaleButton.setEnabled(true);
		this.autoscrollButton.setEnabled(true);
		this.depthButton.setEnabled(true);
		this.helpButton.setEnabled(true);
	}

	/**
	 * Gets the view mode for this panel.
	 * 
	 * @return the viewMode
	 */
	public int getViewMode() {
		return this.viewMode;
	}

	public void showGuidanceActionsMenu(int x, int y) {
		getGuidanceActionsPopup().show(this, x, y);
	}

	/**
	 * Sets the cursor to the required type.
	 * 
	 * @param type
	 *            The type of the cursor: 1 guidance, 2 drawing, 3 highlight, anything else the target cursor.
	 */
	public void setCursor(int type) {
		// Any other value, including 0 and 4, selects the target cursor.
		switch (type) {
		case 1:
			this.displayPane.setCursor(this.cursorGuidance);
			break;
		case 2:
			this.displayPane.setCursor(this.cursorDrawing);
			break;
		case 3:
			this.displayPane.setCursor(this.cursorHighlight);
			break;
		default:
			this.displayPane.setCursor(this.cursorTarget);
		}
	}

	/**
	 * Sets the view mode according to the state provided.
	 * 
	 * @param mode
	 */
	public void setViewMode(byte mode) {
		// Session mode 0 hides the view. Mode 1 is view only, with field value 4 and input off.
		// Mode 2 is guidance, with field value 1. Any other mode is shared control, with field
		// value 0. The controller must be set before this is called.
		this.currentSessionMode = mode;
		// Always enable the following components.
		if (this.chatButton != null) {
			this.chatButton.setEnabled(true);
		}
		this.scaleButton.setEnabled(true);
		this.autoscrollButton.setEnabled(true);
		this.helpButton.setEnabled(true);
		if (this.collabButton != null) {
			this.collabButton.setEnabled(true);
		}

		// In all cases the settings button is disabled during the session.
		this.settingsButton.setEnabled(false);

		if (this.recordButton != null) {
			this.recordButton.setEnabled(true);
		}
		// File and clipboard transfer are only allowed if this user is in control of the view.
		boolean inControl = this.controller.isInControl();
		this.systemInfoButton.setEnabled(inControl);
		this.transferFileButton.setEnabled(inControl);
		this.transferClipboardButton.setEnabled(inControl);
		if (this.toolsButton != null) {
			this.toolsButton.setEnabled(inControl);
		}

		// The depth button is also only enabled when in control.
		this.depthButton.setEnabled(inControl);

		switch (mode) {
		case 0:
			hideView();
			break;
		case 1:
			this.inputButton.setEnabled(false);
			this.actionButton.setEnabled(false);
			setCursor(4);
			showView();
			this.viewMode = 4;
			setInput(false);
			JOptionPane.getFrameForComponent(this).setTitle(
					this.windowTitle + Messages.getString("RemoteViewPanel.ViewOnlyTitleExtension")); //$NON-NLS-1$
			break;
		case 2:
			this.inputButton.setEnabled(false);
			this.actionButton.setEnabled(inControl);
			showView();
			setCursor(1);
			this.viewMode = 1;
			// Input is started only if it is not already on, so guidance mode does not restart
			// listeners that are already running.
			if (!this.inputEvents) {
				startInput();
			}
			JOptionPane.getFrameForComponent(this).setTitle(
					this.windowTitle + Messages.getString("RemoteViewPanel.GuidanceTitleExtension")); //$NON-NLS-1$
			break;
		default:
			this.inputButton.setEnabled(inControl);
			this.actionButton.setEnabled(inControl);
			showView();
			setCursor(0);
			this.viewMode = 0;
			JOptionPane.getFrameForComponent(this).setTitle(
					this.windowTitle + Messages.getString("RemoteViewPanel.SharedControlTitleExtension")); //$NON-NLS-1$
		}
	}

	/**
	 * Returns which of the guidance actions is selected.
	 * 
	 * @return the guidanceActionSelected
	 */
	public int getGuidanceActionSelected() {
		return this.guidanceActionSelected;
	}

	/**
	 * Sets which guidance action is currently selected.
	 * 
	 * @param guidanceActionSelected
	 *            A new value to set.
	 */
	public void setGuidanceActionSelected(int guidanceActionSelected) {
		this.guidanceActionSelected = guidanceActionSelected;
	}

	/**
	 * Shows the local view of the remote desktop.
	 */
	public void showView() {
		this.parent.setVisible(true);
		// See if input should be activated.
		if (isConnected() && this.activateInput) {
			setInput(true);
		}
	}

	/**
	 * Hides the local view of the remote desktop. If input is allowed then it is switched off.
	 */
	public void hideView() {
		// Set a flag to restore input, if it is set.
		this.activateInput = this.inputEvents;
		// Turn off input if necessary.
		setInput(false);
		this.parent.setVisible(false);
		this.chatPanel.setVisible(true);
	}

	/**
	 * Sets the text that is shown in the background of the display pane.
	 * 
	 * @param text
	 *            - text to set
	 */
	public void setBackgroundText(String text) {
		this.displayPane.setBackgroundText(text);
	}

	/**
	 * Turns the input on or off depending on whether enable is true or false.
	 * 
	 * @param enable
	 *            A flag denoting whether to enable input or not.
	 */
	public void setInput(boolean enable) {
		// The activate flag is cleared in both branches, so any pending input restore is consumed
		// here.
		if (enable) {
			// Switch input on; the input icon only changes in takeover mode.
			this.activateInput = false;
			this.inputEvents = true;
			// In takeover mode (view mode 0) the input button shows the active icon; other modes
			// keep their current icon.
			if (this.viewMode == 0) {
				this.inputButton.setIcon(icons.getIcon(16));
				this.inputButton.setPressedIcon(icons.getIcon(88));
			}
			// Stopping before starting keeps a repeat call from adding the listeners twice.
			stopInput();
			startInput();
		} else {
			// Switch input off.
			this.activateInput = false;
			this.inputEvents = false;
			this.inputButton.setIcon(icons.getIcon(15));
			this.inputButton.setPressedIcon(icons.getIcon(86));
			stopInput();
		}
	}

	/**
	 * Blocks the user input by removing the input listeners from the display pane.
	 */
	public void blockInput() {
		// The blocked flag and the recorder are updated in every mode. Listeners are removed, and
		// the blocked icon shown, only in takeover mode while input is on.
		this.inputBlocked = true;
		this.eventRecorder.blockInput();

		if (this.viewMode == 0) {
			if (this.inputEvents) {
				// Shut down the input listeners.
				this.inputButton.setIcon(icons.getIcon(17));
				this.inputButton.setPressedIcon(icons.getIcon(90));
				if (this.mouseInputListener != null) {
					this.displayPane.removeMouseListener(this.mouseInputListener);
					this.displayPane.removeMouseMotionListener(this.mouseInputListener);
					this.displayPane.removeMouseWheelListener(this.mouseInputListener);
				}

				if (this.keyInputListener != null) {
					this.displayPane.removeKeyListener(this.keyInputListener);
				}
			}
		}
	}
}
