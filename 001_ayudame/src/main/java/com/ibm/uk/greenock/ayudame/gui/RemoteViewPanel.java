/*
 * Builds and runs the main remote-view panel: a scrollable display of a remote screen with a
 * toolbar of session controls along one edge. A connect request starts a background thread that
 * obtains a ForthConnection, either through connectUtility or through the SessionController. That
 * thread then attaches the display pane, event recorder, chat, file-transfer, system-information
 * and ping listeners to a new ReceiveThread, and starts that thread only at the end. Many button
 * and menu listeners read shared fields such as forthConnection, viewMode, scaling, inputEvents
 * and inputBlocked, so most actions first check that a connection exists and is connected. Input
 * reaches the remote side only while startInput has attached mouse and key listeners to the
 * display pane and stopInput has not removed them. disconnect, setDisconnectedView and
 * showSuspendedView take that state down in a fixed order.
 */
package com.ibm.uk.greenock.ayudame.gui;

import com.ibm.uk.greenock.ayudame.app.CompileTimeConstants;
import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.app.Preferences;
import com.ibm.uk.greenock.ayudame.app.RelaySessionDetailItem;
import com.ibm.uk.greenock.ayudame.app.SessionController;
import com.ibm.uk.greenock.ayudame.app.TransientAppData;
import com.ibm.uk.greenock.ayudame.display.DisplayPane;
import com.ibm.uk.greenock.ayudame.exceptions.ForthConClosedException;
import com.ibm.uk.greenock.ayudame.exceptions.ForthConIOException;
import com.ibm.uk.greenock.ayudame.exceptions.ForthConProxyException;
import com.ibm.uk.greenock.ayudame.exceptions.ForthConTimeoutException;
import com.ibm.uk.greenock.ayudame.exceptions.ForthException;
import com.ibm.uk.greenock.ayudame.input.KeyInputListener;
import com.ibm.uk.greenock.ayudame.input.MouseInputListener;
import com.ibm.uk.greenock.ayudame.lib.BrowserLaunch;
import com.ibm.uk.greenock.ayudame.lib.Proxy;
import com.ibm.uk.greenock.ayudame.ping.PingManager;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthConnection;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthGuidanceData;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthKeyEvent;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthOpenURL;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthPacket;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthRelayCodeResponse;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthRelayConnect;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthResolution;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthScreenUpdate;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthTool;
import com.ibm.uk.greenock.ayudame.receiving.ReceiveThread;
import com.ibm.uk.greenock.ayudame.recorder.EventRecorder;
import com.ibm.uk.greenock.ayudame.recorder.RecorderParameters;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.SwingConstants;

/**
 * The receive thread registers this panel as a control listener only for connections made through
 * a console relay. Direct connections never register it, so control callbacks reach it only in
 * that case.
 */
public class RemoteViewPanel extends JPanel implements ControlListener {

	/**
	 * getDisplayPane creates this pane once, during initialize, through getRemoteViewScroll. The
	 * pane paints the remote screen, takes keyboard focus, and holds the mouse and key input
	 * listeners while input is on.
	 */
	private DisplayPane  displayPane = null;

	private JScrollPane remoteViewScroll = null;

	/**
	 * Each successful connect replaces this thread. disconnect reads the live connection back from
	 * it before stopping it, so the thread is the authority on which connection is being read.
	 */
	private ReceiveThread receiveThread;

	/**
	 * The chat window is shared between sessions. The first connect creates it, or the chat button
	 * does if pressed first. Later connects only hand it the new connection, and nothing in this
	 * panel clears it.
	 */
	private ChatPanel chatPanel = null;

	/**
	 * Created on connect when none exists, but only for connections that do not go through a
	 * console relay. disconnect stops it and sets it to null, so a later connect makes a new one.
	 * showSuspendedView stops its thread but keeps the object.
	 */
	private PingManager pingManager = null;

	/**
	 * The file transfer window and its pane are rebuilt on every successful connect and bound to
	 * that connection. disconnect and showSuspendedView only hide the window when a transfer is
	 * running.
	 */
	private JFrame fileFrame = null;

	private FileTransferPane filePane = null;

	/**
	 * The system information window is also rebuilt on each connect, and its panel is registered
	 * with the receive thread as a system-information listener.
	 */
	private JFrame systemInfoFrame = null;

	private SystemInfoPanel systemInfoPanel = null;

	/**
	 * True while the 8-bit depth is selected. The depth button flips it. setDepth sets it from a
	 * reported depth of 8 or 24 and ignores any other value.
	 */
	private boolean lowDepth = true;

	/**
	 * Image scaling mode:
	 */
	private int scaling = 0;
	/**
	 * Values that scaleDisplay handles for scaling: 0 centres the image, 1 centres it with
	 * mouse-look scrolling, 2 fits the whole image and keeps its proportions, 3 stretches it to
	 * the scroll pane. The code compares scaling with the literal numbers rather than with these
	 * names.
	 */
	private static final int SCALLING_OFF = 0;
	private static final int SCALLING_TRACK = 1;
	private static final int SCALLING_LOCK = 2;
	private static final int SCALLING_FREE = 3;

	/**
	 * Interactive session mode.
	 */
	private int viewMode = 0;
	/**
	 * Values of viewMode. setViewMode maps session mode 1 to VIEW_VIEWONLY, 2 to VIEW_GUIDANCE and
	 * any other non-zero mode to VIEW_TAKEOVER. The guidance and tools menus switch among
	 * VIEW_GUIDANCE, VIEW_DRAWING and VIEW_HIGHLIGHT. startInput attaches the key listener only in
	 * VIEW_TAKEOVER.
	 */
	public static final int VIEW_TAKEOVER = 0;
	public static final int VIEW_GUIDANCE = 1;
	public static final int VIEW_DRAWING = 2;
	public static final int VIEW_HIGHLIGHT = 3;
	public static final int VIEW_VIEWONLY = 4;

	/**
	 * Guidance action selected.
	 */
	private Object actionSelectSync = new Object();
	/**
	 * Holds one of the GUIDE_ codes below. The guidance actions popup sends the same numbers, 0 to
	 * 5, through the mouse input listener, so GUIDE_MOVE and the move item both use 1.
	 */
	private int guidanceActionSelected = 0;
	public static final int GUIDE_CANCEL = 0;
	public static final int GUIDE_MOVE = 1;
	public static final int GUIDE_SINGLE_CLICK = 2;
	public static final int GUIDE_DOUBLE_CLICK = 3;
	public static final int GUIDE_DRAG_START = 4;
	public static final int GUIDE_DRAG_END = 5;

	/**
	 * Whether we are transmitting/receiving input events.
	 */
	private boolean inputEvents = false;

	/**
	 * Whether input is blocked.
	 */
	private boolean inputBlocked = false;

	/**
	 * Private mode set on the other side.
	 */
	private boolean privateModeEnabled = false;

	/**
	 * Whether resizing of the view is ignored.
	 */
	private boolean ignoreResize = false;

	/**
	 * Created by startInput for each input start. blockInput detaches it and unblockInput attaches
	 * the same object again. It also supplies the pointer position for the quick text box and
	 * sends the guidance action codes.
	 */
	private MouseInputListener mouseInputListener = null;

	/**
	 * Exists only after input has been started in VIEW_TAKEOVER. unblockInput replaces it with a
	 * new listener instead of reusing the detached one.
	 */
	private KeyInputListener keyInputListener = null;

	/**
	 * Created together with the scroll pane. scaleDisplay attaches it to the display pane only in
	 * scaling mode 1 and removes it in every other mode.
	 */
	private MouseLookScroller mouseLook = null;

	/**
	 * Null while idle. connectUtility or the controller sets it, disconnect resets it to null, and
	 * the receive thread's own reference takes precedence during disconnect.
	 */
	protected ForthConnection forthConnection = null;


	private JButton openButton = null;
	private JButton chatButton = null;
	private JButton depthButton = null;
	private JButton inputButton = null;
	private JButton systemInfoButton = null;
	private JButton transferClipboardButton = null;
	private JButton transferFileButton = null;
	private JButton settingsButton = null;
	private JButton autoscrollButton = null;
	private JButton autoResizeButton = null;
	private JButton scaleButton = null;
	/**
	 * Starts vertical. The orientation listener added in getButtonToolBar swaps its logo,
	 * separator icons and glue whenever the orientation changes.
	 */
	private CustomToolBar buttonToolBar = null;
	/**
	 * Toolbar indices of the separator labels, filled in getButtonToolBar so the orientation
	 * listener can swap their icons. With every feature on, nine of the fifteen slots are used.
	 */
	private int [] separators = new int[15];
	/**
	 * Number of valid entries at the start of separators. Both orientation branches loop only this
	 * far.
	 */
	private int numSeparators;
	/**
	 * Toolbar index of the glue component. The orientation listener removes the glue at this index
	 * and inserts glue of the other direction there.
	 */
	private int gluePosition;
	/**
	 * Built after a successful connect from the local user and remote address, with a suffix added
	 * for secure connections. setViewMode appends a mode-specific suffix to it when setting the
	 * frame title.
	 */
	private String windowTitle;
	private JButton helpButton = null;
	private JButton fileDirectoryButton = null;
	private JButton actionButton = null;
	private JButton toolsButton = null;
	private JButton collabButton = null;
	/**
	 * The frame holding this panel. showView and hideView toggle its visibility, and the toolbar
	 * orientation listener may resize and repack it.
	 */
	private JFrame parent;
	/**
	 * One chooser serves both the screenshot and the recording save dialogs, so each dialog opens
	 * in the directory the previous one ended in.
	 */
	JFileChooser fileChooser = new JFileChooser();

	/**
	 * Built on demand by showCollaborationDialog. setDisconnectedView and showSuspendedView hide
	 * it and drop it, so the next request builds a new one.
	 */
	private CollaborationDialog collabDialog = null;

	/**
	 * Created by the first connectUtility call that has no preset target, and reused by every
	 * later attempt.
	 */
	private ConnectionSettingsDialog csDialogue = null;

	/**
	 * True while a connection attempt is running. doConnect returns at once while it is set, and
	 * getFlagsForRecorder reports it as g.
	 */
	private boolean connecting = false;

	/**
	 * Asks for input to be switched on the next time the view is shown. showView consumes the
	 * request, and setInput clears it in both directions, so one request acts at most once.
	 */
	private boolean activateInput = false;

	/**
	 * Set by showSuspendedView when input was on, so that reactivateSession can switch input back
	 * on. reactivateSession clears it.
	 */
	private boolean restoreInput = false;

	/**
	 * True from showSuspendedView until reactivateSession or disconnect clears it. isSuspended
	 * reports it.
	 */
	private boolean suspendedSession = false;

	private AuthenticateUserDialog authDlg = null;

	private IconStore icons = IconStore.getInstance();

	/**
	 * doConnect creates a new controller for each attempt, and doConnectJoin uses the existing
	 * one. setViewMode and the control callbacks read it, so it must exist before a session mode
	 * is applied.
	 */
	private SessionController controller = null;

	private HelpAdaptor help;

	/**
	 * The last session mode passed to setViewMode. It is reused when control is granted or
	 * revoked, and it decides whether a new recording gets an initial full frame.
	 */
	private byte currentSessionMode;

	/**
	 * Whether the quick text input box is on. It is passed to each new KeyInputListener and shown
	 * as the tools menu check mark.
	 */
	private boolean inputBoxEnabled = false;

	/**
	 * Bound to one connection. displayTextInputBox builds a new one whenever the connection it
	 * holds differs from the current one.
	 */
	private QuickTextInputBox inputBox = null;

	/**
	 * Recreated every time the tools popup is built, with its check state taken from
	 * inputBoxEnabled.
	 */
	private JMenuItem inputBoxTool = null;

	/**
	 * Class logger.
	 */
	private static final Logger logger = Logger.getLogger(RemoteViewPanel.class.getName());

	/**
	 * Class-path resources for the four custom cursors built in initialize. A missing resource
	 * would fail when getResource returns null.
	 */
	private static final String CUR_TARGET = "/resources/target.png";
	private static final String CUR_GUIDANCE = "/resources/guide.png";
	private static final String CUR_DRAWING = "/resources/draw.png";
	private static final String CUR_HIGHLIGHT = "/resources/hilight.png";
	/**
	 * Built once in initialize from the images above. setCursor(int) picks one of them for the
	 * display pane.
	 */
	private Cursor cursorTarget;
	private Cursor cursorGuidance;
	private Cursor cursorDrawing;
	private Cursor cursorHighlight;

	private Color buttonColor;
	private JButton recordButton = null;

	/**
	 * The recorder is a shared singleton. initialize gives it a reference back to this panel, and
	 * connection, input, action and session events are reported to it throughout.
	 */
	private EventRecorder eventRecorder;

	/**
	 * Creates the panel for the given parent frame.
	 */
	public RemoteViewPanel(JFrame parent) {
		super();
		// parent is stored before initialize builds the components, because the toolbar listener,
		// showView and hideView later resize and show or hide this frame.
		this.parent = parent;
		initialize();
	}

	@Override
	public void addNotify() {
		// The superclass call comes first because a component can take focus only once it is
		// displayable, which addNotify makes it.
		super.addNotify();
		// Give the focus to the display pane once the panel is displayable.
		displayPane.requestFocusInWindow();
	}

	/**
	 * When the panel is finalized, any session is ended through disconnect before the superclass
	 * finalizer runs.
	 */
	protected void finalize() throws Throwable {
		disconnect();
		super.finalize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {

		// Builds the cursors, places the scroll pane in the centre and the toolbar at the top, and
		// chooses the help adaptor. The scroll pane is added first because creating it also
		// creates the display pane, which the cursor and toolbar code refer to.
		buttonColor = new Color(232,234,241);
		Toolkit tk = Toolkit.getDefaultToolkit();

		// Each cursor's hot spot is the given point within its image: (15, 15) for the target
		// cursor and (6, 6) for the three pointer-mode cursors.
		cursorTarget = tk.createCustomCursor(
				new ImageIcon(getClass().getResource(CUR_TARGET)).getImage(),
				new Point(15, 15),
				"Target"
				);
		cursorGuidance = tk.createCustomCursor(
				new ImageIcon(getClass().getResource(CUR_GUIDANCE)).getImage(),
				new Point(6, 6),
				"Guidance"
				);
		cursorDrawing = tk.createCustomCursor(
				new ImageIcon(getClass().getResource(CUR_DRAWING)).getImage(),
				new Point(6, 6),
				"Drawing"
				);
		cursorHighlight = tk.createCustomCursor(
				new ImageIcon(getClass().getResource(CUR_HIGHLIGHT)).getImage(),
				new Point(6, 6),
				"Highlight"
				);

		// BorderLayout keeps the display centred, so the toolbar can take the north edge and the
		// scroll pane fills the rest.
		this.setLayout(new BorderLayout());
		this.getAccessibleContext().setAccessibleName(Messages
				.getString("RemoteViewPanel.PanelAccessibleName"));
		this.add(getRemoteViewScroll(), BorderLayout.CENTER);
		this.add(getButtonToolBar(), java.awt.BorderLayout.NORTH);

		// Disable focus traversal so Tab key events reach this panel.
		this.setFocusTraversalKeysEnabled(false);

		// A build-time flag chooses between the URL-based and the JavaHelp adaptor, and the chosen
		// adaptor is initialised once here for the help menu.
		if(!CompileTimeConstants.FEATURE_JHELP) {
			help = new URLHelpAdaptor();
		}
		else {
			help = new JavaHelpAdaptor();
		}
		help.init();

		// The recorder gets this panel so that it can call back into it, and it is registered as a
		// listener on each new receive thread.
		eventRecorder = EventRecorder.getInstance();
		eventRecorder.setRemoteViewPanel(this);
	}





	/**
	 * Connects directly to a single host, or asks to close the session if already connected.
	 * @param hostname : the host to connect to.
	 */
	public void doConnectJoin(String hostname) {

		// connecting is set before the attempt so that doConnect ignores clicks while this one
		// runs. When already connected it becomes false, and the else branch asks whether to close
		// the session.
		this.connecting = !isConnected();

		// The connect path shows the connected open-button icons at once. setDisconnectedView
		// restores the idle icons if the attempt fails.
		if (!isConnected()) {
			this.displayPane.requestFocusInWindow();
			this.openButton.setIcon(icons.getIcon(5));
			this.openButton.setPressedIcon(icons.getIcon(92));

			// Connect to a server and display in the main window.
			new Thread() {
				public void run() {

					this.setName("RemoteViewPanel connect");
					// connectUtility runs on this worker thread, so its modal connection dialogue
					// and splash are opened from here and not from the event thread.
					boolean connected = connectUtility(hostname);

					// Uses the controller field as it stands; this path does not create one. The
					// connection is handed over and all permissions granted before the result is
					// checked.
					controller.setConnection(forthConnection);
					controller.setAllPermissions();
					//If not connected..
					if (!connected) {
						// On failure, any connection object connectUtility left behind is closed
						// and the idle view is restored before the thread ends.
						if(forthConnection != null) {
							forthConnection.disconnect();
						}
						setDisconnectedView();
						return;
					}

					// Packet monitoring is switched on from the preference before any traffic is
					// read.
					if (Preferences.INSTANCE.isLogNetworkPackets()) {
						forthConnection.setConnectionMonitoring(true);
					}

					// The display pane runs on its own thread, started before the receive thread,
					// which starts only at the end of this method.
					new Thread(displayPane).start();
					// Every listener is added before receiveThread.start() near the end, so no
					// packet is dispatched before the screen, chat, file, system-information and
					// control handlers are in place.
					receiveThread = new ReceiveThread(RemoteViewPanel.this,forthConnection);
					receiveThread.setName("Receiving Thread");
					receiveThread.addScreenListener(displayPane);
					receiveThread.addScreenListener(eventRecorder);


					// No ping handling through a console relay.
					if (!forthConnection.isThroughConsoleRelay()) {
						// Relayed connections get no ping handling. Otherwise a ping manager is
						// created only when none exists; disconnect clears it, so after a normal
						// disconnect a new one is made here.
						if (pingManager == null) {
							pingManager = new PingManager(RemoteViewPanel.this,forthConnection);
						}
						receiveThread.addPingListener(pingManager);
					}
					// The first session creates the chat window. Later sessions pass the new
					// connection to the existing window instead of building another one.
					if (chatPanel == null) {
						chatPanel = new ChatPanel(forthConnection);
						chatPanel.setConnectionView(RemoteViewPanel.this);
						chatPanel.setIconImage(icons.getIcon(2).getImage());
					}
					// Reuse the existing chat panel with the new connection.
					else {
						chatPanel.setConnection(forthConnection);
					}

					// File transfers
					fileFrame = new JFrame(Messages
							.getString("RemoteViewPanel.FileTransferFrameTitle"));
					// The file transfer and system information windows are packed here but not
					// shown; their buttons and incoming packets decide when they appear.
					fileFrame.setIconImage(icons.getIcon(2).getImage());
					filePane = new FileTransferPane(forthConnection);
					fileFrame.getContentPane().add(filePane);
					fileFrame.pack();

					// System information
					systemInfoFrame = new JFrame(Messages.getString("RemoteViewPanel.SystemInfoFrameTitle"));
					systemInfoPanel = new SystemInfoPanel();
					systemInfoFrame.getContentPane().add(systemInfoPanel);
					systemInfoFrame.pack();


					receiveThread.addChatListener(chatPanel);
					receiveThread.addChatListener(eventRecorder);
					receiveThread.addFileTransferListener(filePane);
					receiveThread.addSystemInfoListener(systemInfoPanel);
					receiveThread.addSystemInfoListener(eventRecorder);
					// Only relayed connections report control changes back to this panel and to
					// the recorder.
					if (forthConnection.isThroughConsoleRelay()) {
						receiveThread.addControlListener(RemoteViewPanel.this);
						receiveThread.addControlListener(eventRecorder);
					}

					// activateInput is set before setViewMode so that showView, called from
					// setViewMode for shared-control sessions, can switch input on according to
					// the preference.
					activateInput = Preferences.INSTANCE.isInputOn();
					setViewMode(forthConnection.getSessionMode());

					// Set the title.
					String titlePattern = Messages
							.getString("RemoteViewPanel.WindowTitleUserConnected")
							.replaceAll("'","''");

					// The pattern's single quotes were doubled above so that MessageFormat prints
					// them literally instead of reading them as quoting. The arguments fill
					// placeholders 0 and 1 with the local user and the remote address, in that
					// order.
					Object[] args = {
							forthConnection.getLocalUser(),
							forthConnection.getRemoteAddress(),
					};
					// The formatter is shared by the whole application, so its pattern is applied
					// immediately before each format call.
					Messages.getFormatter().applyPattern(titlePattern);
					windowTitle = Messages.getFormatter().format(args);

					// A secure link changes the open-button icons and appends a security suffix to
					// the title text.
					if(forthConnection.isSecure()) {
						openButton.setIcon(icons.getIcon(9));
						openButton.setPressedIcon(icons.getIcon(94));
						windowTitle += Messages.getString("RemoteViewPanel.SecureConnectionTitleElement");
					}

					// Display the title.
					JOptionPane.getFrameForComponent(RemoteViewPanel.this).setTitle(windowTitle);

					//Start the thread.
					receiveThread.start();

					// Clear the screen.
					displayPane.clearScreen();
				}
			}.start();

		} else {
			// When a session is already open, the same action asks for confirmation and then
			// disconnects.
			int response = JOptionPane.showConfirmDialog(this, Messages
					.getString("RemoteViewPanel.ConfirmDialogCloseSession"),
					CompileTimeConstants.getAppName(),
					JOptionPane.YES_NO_OPTION);


			// Only an explicit Yes disconnects. No, or closing the dialog, keeps the session.
			if (response != JOptionPane.YES_OPTION)
				return;

			disconnect();
		}
	}

	/**
	 * Connects to the first reachable host of a semicolon-separated list, or through the
	 * session controller when the relay feature is on; asks to close the session if already connected.
	 * @param hosts : the host list, quotes are removed.
	 */
	public void doConnect(String hosts) {

		// Strip quotes from the host list.
		final String hostList;
		// Quotes are removed so that a quoted list such as "h1;h2" splits cleanly into h1 and h2.
		// A null list becomes empty.
		if (hosts != null) {
			hostList = hosts.replaceAll("\"", "");
		} else {
			hostList = "";
		}

		// A click during a running attempt is ignored. connectUtility and doConnectJoin set this
		// flag, and connectUtility clears it on every way out.
		if (this.connecting) {
			return;
		}

		// When idle, the connect work runs on a new thread. When connected, the else branch asks
		// whether to close the session.
		if (!isConnected()) {
			this.displayPane.requestFocusInWindow();
			this.openButton.setIcon(icons.getIcon(5));
			this.openButton.setPressedIcon(icons.getIcon(92));

			// Connect to a server and display in the main window.
			new Thread() {
				public void run() {

					String[] hostArray;
					// Split the host list on semicolons.
					hostArray = hostList.split(";");
					// An empty list still gives one empty host, because splitting "" on a
					// semicolon yields a single empty string. So the open button, which passes
					// null, makes exactly one connectUtility call with an empty preset address.
					int index = 0;
					boolean connected = false;

					this.setName("RemoteViewPanel connect");
					// A new controller is made for every attempt and kept in the field, where
					// setViewMode, doConnectJoin and the control callbacks find it later.
					controller = new SessionController(RemoteViewPanel.this);

					// With the relay feature built in, the controller makes the connection itself
					// and the host list is not used.
					if(CompileTimeConstants.FEATURE_CONNECT_RELAY){
						connected = controller.initConnection();

						// If the relay attempt failed while connecting is still set, the thread
						// ends at once without switching to the disconnected view. If connecting
						// was cleared, the failure continues to the common cleanup below.
						if(!connected && connecting){
							return;
						}

						// The connection comes from the controller on this path, and connecting is
						// cleared whatever the result was.
						forthConnection = controller.getConnection();
						connecting = false;
					}

					else {
						// Hosts are tried in order, and the loop stops at the first success. For
						// "h1;h2" where h1 fails, connectUtility runs for h1 and then for h2. Each
						// call replaces forthConnection, so after a complete failure it holds the
						// last attempt's connection.
						while (!connected && index < hostArray.length) {
							String host = hostArray[index++];
							connected = connectUtility(host);
						}
						// On the direct path the controller only receives the finished connection
						// and grants every permission.
						controller.setConnection(forthConnection);
						controller.setAllPermissions();
					}
					//If not connected..
					if (!connected) {
						if(forthConnection != null) {
							forthConnection.disconnect();
						}
						setDisconnectedView();
						return;
					}

					if (Preferences.INSTANCE.isLogNetworkPackets()) {
						forthConnection.setConnectionMonitoring(true);
					}

					// From here the wiring matches doConnectJoin: the display thread starts, the
					// receive thread gets all its listeners, and the receive thread is started
					// last.
					new Thread(displayPane).start();
					receiveThread = new ReceiveThread(RemoteViewPanel.this,forthConnection);
					receiveThread.setName("Receiving Thread");
					receiveThread.addScreenListener(displayPane);
					receiveThread.addScreenListener(eventRecorder);


					// No ping handling through a console relay.
					if (!forthConnection.isThroughConsoleRelay()) {
						if (pingManager == null) {
							pingManager = new PingManager(RemoteViewPanel.this,forthConnection);
						}
						receiveThread.addPingListener(pingManager);
					}
					// An existing chat window is pointed at the new connection. A new window is
					// created only on the first session.
					if (chatPanel == null) {
						chatPanel = new ChatPanel(forthConnection);
						chatPanel.setConnectionView(RemoteViewPanel.this);
						chatPanel.setIconImage(icons.getIcon(2).getImage());
					}
					// Reuse the existing chat panel with the new connection.
					else {
						chatPanel.setConnection(forthConnection);
					}

					// File transfers
					fileFrame = new JFrame(Messages
							.getString("RemoteViewPanel.FileTransferFrameTitle"));
					fileFrame.setIconImage(icons.getIcon(2).getImage());
					filePane = new FileTransferPane(forthConnection);
					fileFrame.getContentPane().add(filePane);
					fileFrame.pack();

					// System information
					systemInfoFrame = new JFrame(Messages.getString("RemoteViewPanel.SystemInfoFrameTitle"));
					systemInfoPanel = new SystemInfoPanel();
					systemInfoFrame.getContentPane().add(systemInfoPanel);
					systemInfoFrame.pack();


					receiveThread.addChatListener(chatPanel);
					receiveThread.addChatListener(eventRecorder);
					receiveThread.addFileTransferListener(filePane);
					receiveThread.addSystemInfoListener(systemInfoPanel);
					receiveThread.addSystemInfoListener(eventRecorder);
					// Relay sessions route control events to this panel and to the recorder.
					// Direct sessions do not.
					if (forthConnection.isThroughConsoleRelay()) {
						receiveThread.addControlListener(RemoteViewPanel.this);
						receiveThread.addControlListener(eventRecorder);
					}

					// The input preference is stored here and acted on when setViewMode shows the
					// view for a shared-control session.
					activateInput = Preferences.INSTANCE.isInputOn();
					setViewMode(forthConnection.getSessionMode());

					// Set the title.
					String titlePattern = Messages
							.getString("RemoteViewPanel.WindowTitleUserConnected")
							.replaceAll("'","''");

					// The title arguments are the local user and the remote address, formatted
					// with the shared formatter after the quotes are escaped.
					Object[] args = {
							forthConnection.getLocalUser(),
							forthConnection.getRemoteAddress(),
					};
					Messages.getFormatter().applyPattern(titlePattern);
					windowTitle = Messages.getFormatter().format(args);

					// Secure connections switch to the secure open-button icons and add the secure
					// suffix to the title.
					if(forthConnection.isSecure()) {
						openButton.setIcon(icons.getIcon(9));
						openButton.setPressedIcon(icons.getIcon(94));
						windowTitle += Messages.getString("RemoteViewPanel.SecureConnectionTitleElement");
					}

					// Display the title.
					JOptionPane.getFrameForComponent(RemoteViewPanel.this).setTitle(windowTitle);

					//Start the thread.
					receiveThread.start();

					// Clear the screen.
					displayPane.clearScreen();
				}
			}.start();

		} else {
			int response = JOptionPane.showConfirmDialog(this, Messages
					.getString("RemoteViewPanel.ConfirmDialogCloseSession"),
					CompileTimeConstants.getAppName(),
					JOptionPane.YES_NO_OPTION);


			// Only an explicit Yes disconnects. No, or closing the dialog, keeps the session.
			if (response != JOptionPane.YES_OPTION)
				return;

			disconnect();
		}
	}

	/**
	 * Test if connected.
	 * @return true if connected, false otherwise.
	 */
	public boolean isConnected() {
		// A missing connection counts as disconnected. Most actions in this panel guard themselves
		// with this test or an equivalent inline check.
		return ((forthConnection != null) &&
				(forthConnection.isConnected()));
	}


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
		// This local viewMode hides the field of the same name. It is the session mode sent to
		// startGuestSession and reported to the recorder, not the panel's view mode.
		int viewMode = 0;
		Proxy proxy = null;

		// Set here so that doConnect ignores clicks while the dialogue is open. Every return path
		// clears it again: directly on cancel and connect errors, and after the splash closes on
		// success.
		this.connecting = true;

		// A new connection object is made on every call and replaces whatever the field held, so a
		// failed earlier attempt leaves no state behind in it.
		this.forthConnection = new ForthConnection();

		// Get login details from the user.
		String address;
		int port;
		// With no preset target in the transient data, the user fills in the modal dialogue. With
		// a preset target, the argument is the address, the port comes from the transient data,
		// the session mode is 3 and the link is secure.
		if (TransientAppData.INSTANCE.getTargetHostname() == null) {
			// If a new connection dialog doesn't exist then make one.
			if (this.csDialogue == null) {
				// The dialogue is created on the first call that needs it and reused on later
				// calls.
				this.csDialogue = new ConnectionSettingsDialog(this.parent, CompileTimeConstants.FEATURE_TAKEOVER_MODE,
						CompileTimeConstants.FEATURE_CHAT_MODE, CompileTimeConstants.FEATURE_GUIDANCE_MODE);
			}

			// If an address was passed in then put it in the connection settings
			// dialogue window.
			if (forceConnectionAddress != null) {
				// A non-null argument is placed in the dialogue as the preset address. doConnect
				// passes an empty string when it has no host list, so that string is passed in
				// too.
				this.csDialogue.setAddress(forceConnectionAddress);
			}

			// Get the login details.
			this.csDialogue.setModal(true);
			// The dialogue is modal, so this thread waits here until the user closes it.
			this.csDialogue.setVisible(true);

			// Check whether a valid dialogue button was clicked and map it to a session mode.
			int result = this.csDialogue.getButtonHitted();
			// The button code chooses the session mode: button 3 gives 0, button 1 gives 3, and
			// button 4 gives 2. Any other value ends the attempt with connecting cleared and
			// nothing connected.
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
			// Port and address are read only after a valid button, so they match the values the
			// user confirmed.
			address = this.csDialogue.getAddress();

			// A proxy is built only when selected. setProxyType(1) is called only for SOCKS v4,
			// and user name and password are added only when the proxy is marked as protected.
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
			// The secure choice comes from the dialogue on this path; the preset path always uses
			// true.
			secure = this.csDialogue.isSecure();
		} else {
			// Preset path: the address is the argument exactly as given, and the port is the one
			// stored in the transient data.
			address = forceConnectionAddress;
			port = TransientAppData.INSTANCE.getTargetPort();
			viewMode = 3;
			secure = true;
		}

		// Only the pattern changes when a proxy is used; both patterns take the address as
		// argument 0.
		String splashMessage = null;

		if (proxy != null) {
			Messages.getFormatter().applyPattern(Messages.getString("RemoteViewPanel.DialogSplashConnectingProxy").replaceAll("'", "''")); //$NON-NLS-1$ //$NON-NLS-2$
			splashMessage = Messages.getFormatter().format(new Object[] { address });
		} else {
			Messages.getFormatter().applyPattern(Messages.getString("RemoteViewPanel.DialogSplashConnecting").replaceAll("'", "''")); //$NON-NLS-1$ //$NON-NLS-2$
			splashMessage = Messages.getFormatter().format(new Object[] { address });
		}

		// The attempt is recorded before the splash opens, with the chosen session mode narrowed
		// to a byte.
		this.eventRecorder.connectionStarted(address, port, (byte) viewMode, secure, proxy);

		// The splash stays up while connectGuest runs and is closed on every way out of the
		// connect step, before any message dialog.
		SplashScreen splash = new SplashScreen(SplashScreen.CONNECTION_SPLASH, splashMessage, JOptionPane.getFrameForComponent(this), false);
		/*
		 * Try and connect to the client. Catch a series of possible errors if the client can't be connected to and report these back to
		 * the user.
		 */
		try {
			// Every failure branch below clears connecting, closes the splash, shows a message,
			// reports connectionFailed to the recorder and returns false. A false result from
			// connectGuest takes the same route without an exception.
			if (proxy != null) {
				this.forthConnection.setProxy(proxy);
			}
			// connectGuest returning false counts as a failure just as an exception does. Only a
			// true result moves on to authentication.
			if (!this.forthConnection.connectGuest(address, port, secure)) {
				// close the splash screen now in order to show the error message.
				splash.close();
				this.connecting = false;
				Messages.getFormatter().applyPattern(Messages.getString("RemoteViewPanel.MsgDlgErrorConnect").replaceAll("'", "''")); //$NON-NLS-1$ //$NON-NLS-2$
				JOptionPane.showMessageDialog(this, Messages.getFormatter().format(new Object[] { address }), CompileTimeConstants.getAppName(),
						JOptionPane.ERROR_MESSAGE);

				// The recorder gets the same formatted text the user saw, because the shared
				// formatter still holds the error-connect pattern.
				this.eventRecorder.connectionFailed(address, port, (byte) viewMode, Messages.getFormatter().format(new Object[] { address }));
				return false;
			}
		} catch (ForthConTimeoutException f) {
			this.connecting = false;
			Messages.getFormatter().applyPattern(Messages.getString("RemoteViewPanel.LogMsgErrorConnectTimeout").replaceAll("'", "''")); //$NON-NLS-1$ //$NON-NLS-2$
			// The log gets the timeout-specific text. The pattern is then switched back so the
			// dialog and the recorder use the generic connect error.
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
			// The I/O error branch follows the same pattern as the timeout branch, with its own
			// log text.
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
			// The proxy case shows a fixed proxy message with no parent component, while the
			// recorder still gets the generic connect error produced by the pattern applied just
			// before.
			JOptionPane.showMessageDialog(null, Messages.getString("RemoteViewPanel.MsgDialogErrorConnectionProxy"), //$NON-NLS-1$
					CompileTimeConstants.getAppName(), JOptionPane.ERROR_MESSAGE);

			this.eventRecorder.connectionFailed(address, port, (byte) viewMode, Messages.getFormatter().format(new Object[] { address }));
			return false;
		} catch (UnknownHostException eh) {
			this.connecting = false;
			Messages.getFormatter().applyPattern(Messages.getString("RemoteViewPanel.LogMsgErrorConnectHostname").replaceAll("'", "''")); //$NON-NLS-1$ //$NON-NLS-2$
			logger.log(Level.WARNING, Messages.getFormatter().format(new Object[] { address }), eh);
			splash.close();
			// An unresolvable host gets its own resolve message, and the recorder receives that
			// same text.
			Messages.getFormatter().applyPattern(Messages.getString("RemoteViewPanel.MsgDlgErrorResolveIP").replaceAll("'", "''"));//$NON-NLS-1$ //$NON-NLS-2$
			JOptionPane.showMessageDialog(this, Messages.getFormatter().format(new Object[] { address }), CompileTimeConstants.getAppName(),
					JOptionPane.ERROR_MESSAGE);

			this.eventRecorder.connectionFailed(address, port, (byte) viewMode, Messages.getFormatter().format(new Object[] { address }));
			return false;
		}

		// The transport is up: close the splash, clear connecting, and record success along with
		// whether the remote side requires authentication.
		splash.close();
		this.connecting = false;

		this.eventRecorder.connectionSuccess(address, port, this.forthConnection.isAuthenticationRequired());

		// The display is cleared and shows an authenticating message while the guest session is
		// negotiated.
		this.displayPane.clearScreen();
		this.displayPane.setBackgroundText(Messages.getString("RemoteViewPanel.BackgroundStatusAuthenticating")); //$NON-NLS-1$

		// Start a new Guest session with the supplied login credentials.
		String clientName = ""; //$NON-NLS-1$
		// Client name and nickname are empty strings; the only credential supplied is the
		// connection code from the transient data.
		String connCode = TransientAppData.INSTANCE.getConnCode();
		String nickname = ""; //$NON-NLS-1$

		// Authentication is forced on for the guest session whatever the connection reported
		// before.
		this.forthConnection.setAuthenticationRequired(true);

		// Add the extra local capability flags.
		int localcaps = this.forthConnection.getLocalCaps();
		// Four capability bits are ORed into the local set, adding 0xF0. A starting value of 0x03
		// becomes 0xF3, and bits that were already set stay set.
		localcaps |= 0x10 | 0x20 | 0x40 | 0x80;
		this.forthConnection.setLocalCaps(localcaps);

		boolean successful = false;
		try {
			// The byte session mode chosen above is sent together with the empty names and the
			// connection code.
			successful = this.forthConnection.startGuestSession(clientName, nickname, connCode, (byte) viewMode);
		} catch (ForthConClosedException f2) {
			// A closed connection at this point is shown to the user as a cancelled session. The
			// I/O and timeout cases below only log and print the stack trace before disconnecting.
			logger.log(Level.WARNING, Messages.getString("RemoteViewPanel.ConnectionCancelled"), f2); //$NON-NLS-1$
			Messages.getFormatter().applyPattern(Messages.getString("RemoteViewPanel.MsgDlgInfoSessionCancelled").replaceAll("'", "''"));//$NON-NLS-1$ //$NON-NLS-2$
			JOptionPane.showMessageDialog(this, Messages.getFormatter().format(new Object[] { address }), CompileTimeConstants.getAppName(),
					JOptionPane.ERROR_MESSAGE);
			this.forthConnection.disconnect();

			this.eventRecorder.authenticationFailed(clientName, nickname, Messages.getFormatter().format(new Object[] { address }));
			return false;
		} catch (ForthConIOException f) {
			// Each authentication failure disconnects the new connection and reports
			// authenticationFailed with a reason, so the caller sees false and a closed link.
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

		// A false result is reported as refused. The message gets the address and the empty client
		// name as arguments 0 and 1.
		if (!successful) {
			Messages.getFormatter().applyPattern(Messages.getString("RemoteViewPanel.MsgDlgInfoConnectionRefused").replaceAll("'", "''")); //$NON-NLS-1$ //$NON-NLS-2$
			JOptionPane.showMessageDialog(this, Messages.getFormatter().format(new Object[] { address, clientName }),
					CompileTimeConstants.getAppName(), JOptionPane.ERROR_MESSAGE);
			this.forthConnection.disconnect();

			this.eventRecorder.authenticationFailed(clientName, nickname, Messages.getFormatter().format(new Object[] { address, clientName }));
			return false;
		}

		this.eventRecorder.authenticationSuccess(clientName, nickname);

		// Authentication alone does not decide the result: the value returned is whether the
		// session is active, so a session that ended meanwhile returns false and the caller cleans
		// up.
		return this.forthConnection.isSessionActive();
	}


	/**
	 * Nothing is sent without an active session. One packet object is reused and its key event
	 * replaced before each of the four sends. All four share one try, so a failed send skips the
	 * events after it.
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


	public void disconnect() {
		// Both flags are cleared first so that nothing switches input back on during teardown.
		// setInput(false) then removes the listeners and, while the session is still active, sends
		// the modifier key releases.
		this.suspendedSession = false;
		this.activateInput = false;

		// Clear input flag if necessary.
		setInput(false);
		// Collaboration ends and pings stop before the connection is closed.
		if (controller != null) {
			controller.endCollaboration();
		}

		if (this.pingManager != null) {
			this.pingManager.stopThread();
			this.pingManager = null;
		}

		// A running transfer is aborted and its window hidden. Without a transfer the window is
		// left as it is.
		if (this.filePane != null) {
			if (this.filePane.getFileTransfer() != null) {
				// Cancel the file transfer.
				this.filePane.getFileTransfer().abort();
				this.fileFrame.setVisible(false);
			}
		}

		// Stop the receive thread.
		if (this.receiveThread != null) {
			// The receive thread's connection replaces the field, so the close below acts on the
			// connection that is actually being read.
			this.forthConnection = this.receiveThread.getForthCon();
			// check if a connection was made
			if (this.forthConnection != null && this.forthConnection.isConnected()) {
				// stopInput runs again, now with the receive thread's connection, so listeners are
				// gone and modifier releases are sent before the end-session message.
				stopInput();

				// Send event to end session and disconnect.
				try {
					// endSession is sent before disconnect. If endSession throws, disconnect is
					// not reached and the error is only logged.
					this.forthConnection.endSession();
					this.forthConnection.disconnect();
				} catch (ForthConIOException e) {
					logger.log(Level.WARNING, Messages.getString("RemoteViewPanel.LogMsgErrorDisconnect"), e); //$NON-NLS-1$
				} catch (ForthConClosedException e) {
					logger.log(Level.WARNING, Messages.getString("RemoteViewPanel.LogMsgErrorDisconnect"), e); //$NON-NLS-1$
				}
			}
			// The receive thread is stopped even when its connection had already closed.
			this.receiveThread.stopThread();
		}

		// The recorder hears of the disconnect only when a connection object still exists, and
		// gets its remote address and port.
		if (this.forthConnection != null) {
			this.eventRecorder.disconnected(this.forthConnection.getRemoteAddress(), this.forthConnection.getRemotePort());
		}

		// Clear everything.
		this.forthConnection = null;

		// With recording built in, any recording is ended and the record button goes back to its
		// idle icon; getRecordButton creates the button if needed.
		if (CompileTimeConstants.FEATURE_RECORD) {
			this.eventRecorder.endSession();
			getRecordButton().setIcon(icons.getIcon(102));
			recordButton.repaint();
		}

		// Preferences are saved on every call, whether or not a session existed.
		Preferences.INSTANCE.savePreferences();
	}


	/**
	 * Sets the display pane to show the disconnected view. This is done when a session ends, or if a connection is not made for whatever
	 * reason.
	 */
	public void setDisconnectedView() {
		// showView makes the frame visible first. With no session connected it cannot switch input
		// on.
		showView();

		// Clear the screen ready for the new session.
		this.displayPane.stopUpdates();
		// Updates stop before the screen is cleared, so no late frame is painted over the
		// disconnected background.
		this.displayPane.clearScreen();
		// Set the default disconnected background.
		this.displayPane.setBackgroundText(Messages.getString("RemoteViewPanel.StatusBackgroundDisconnected")); //$NON-NLS-1$
		this.displayPane.requestFocusInWindow();

		// The title falls back to the plain application name.
		JOptionPane.getFrameForComponent(this).setTitle(CompileTimeConstants.getAppName());

		// Set up the open button.
		this.inputButton.setIcon(icons.getIcon(15));
		// The open button returns to its idle icons and tooltip, and the display cursor to the
		// target.
		this.openButton.setIcon(icons.getIcon(4));
		this.openButton.setPressedIcon(icons.getIcon(56));
		setCursor(0);

		// The chat window is given its own disconnected state but is not closed.
		if (this.chatPanel != null) {
			this.chatPanel.setDisconnectedView();
		}

		if (this.collabDialog != null) {
			this.collabDialog.setVisible(false);
			this.collabDialog = null;
		}
		this.openButton.setToolTipText(Messages.getString("RemoteViewPanel.OpenButtonTooltip")); //$NON-NLS-1$
		// Controls that need a session are disabled. The null checks cover buttons that exist only
		// when their feature flags are on.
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

		// Display options, settings and help stay usable while idle; settings can only be used in
		// this state.
		this.scaleButton.setEnabled(true);
		this.autoscrollButton.setEnabled(true);
		this.depthButton.setEnabled(true);
		this.settingsButton.setEnabled(true);
		this.helpButton.setEnabled(true);
	}


	public void showSuspendedView() {
		// Unlike setDisconnectedView, this keeps the connection and the receive thread. Only the
		// interface is quietened, and the suspended flag is set for isSuspended and
		// reactivateSession.
		showView();
		this.suspendedSession = true;

		// Clear input, if it is set, and set a flag to restore it.
		if (this.inputEvents) {
			this.restoreInput = true;
		}
		// The ping thread is stopped but the manager is kept, unlike in disconnect.
		if (this.pingManager != null) {
			this.pingManager.stopThread();
		}
		// This must come after the restoreInput check, because setInput(false) clears inputEvents.
		setInput(false);

		// A running transfer is aborted and its window hidden, as in disconnect.
		if (this.filePane != null && this.filePane.getFileTransfer() != null) {
			this.filePane.getFileTransfer().abort();
			this.fileFrame.setVisible(false);
		}

		// Clear the display and change the background text.
		this.displayPane.clearScreen();
		// The suspended background tells the user why the screen is blank.
		this.displayPane.setBackgroundText(Messages.getString("RemoteViewPanel.StatusBackgroundSuspended")); //$NON-NLS-1$
		this.displayPane.requestFocusInWindow();

		// Set the default input icon.
		this.inputButton.setIcon(icons.getIcon(15));
		setCursor(0);

		// An open collaboration dialog is hidden and dropped, so showCollaborationDialog builds a
		// new one later.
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
		// Settings is left as it was, while the disconnected view enables it.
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
		// A new guidance actions popup is built on every call and shown at the given point in this
		// panel's coordinates.
		getGuidanceActionsPopup().show(this, x, y);
	}


	/**
	 * Sets the cursor to the required type.
	 * 
	 * @param type
	 *            The type of the cursor: 1 guidance, 2 drawing, 3 highlight, anything else the target cursor.
	 */
	public void setCursor(int type) {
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
		// Any other value, including the 4 passed by setViewMode for view-only sessions, selects
		// the target cursor.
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
		// The mode is stored so that control grants and revocations can run this method again with
		// the same mode.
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

		// Mode 0 hides the window, 1 is view-only, 2 is guidance, and any other value, such as 3,
		// is shared control with takeover input.
		switch (mode) {
		case 0:
			// hideView records whether input was on, so a later showView can switch it back on.
			hideView();
			break;
		case 1:
			this.inputButton.setEnabled(false);
			this.actionButton.setEnabled(false);
			setCursor(4);
			showView();
			// viewMode becomes VIEW_VIEWONLY before setInput(false), so every listener is removed
			// and none is attached again.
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
			// VIEW_GUIDANCE is set before startInput, so only the mouse listener is attached and
			// inputEvents stays false. The key listener is added only in VIEW_TAKEOVER.
			this.viewMode = 1;
			if (!this.inputEvents) {
				startInput();
			}
			JOptionPane.getFrameForComponent(this).setTitle(
					this.windowTitle + Messages.getString("RemoteViewPanel.GuidanceTitleExtension")); //$NON-NLS-1$
			break;
		default:
			// Shared control: the input and action buttons follow control, and input itself is
			// switched on by showView only when activateInput was set.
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
		// setInput clears activateInput, so each request to activate input acts once.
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
		// The chat window stays visible while the desktop view is hidden. chatPanel must already
		// exist when a hidden mode is applied.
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
		// Switching on removes the listeners before attaching them, so they are never registered
		// twice. Because inputEvents is already true, that stopInput does not report a stop to the
		// recorder.
		if (enable) {
			// Switch input on; the input icon only changes in takeover mode.
			this.activateInput = false;
			// inputEvents is set before stopInput and startInput run, which changes what stopInput
			// reports.
			this.inputEvents = true;
			if (this.viewMode == 0) {
				this.inputButton.setIcon(icons.getIcon(16));
				this.inputButton.setPressedIcon(icons.getIcon(88));
			}
			// startInput does the real work and attaches nothing while disconnected, although
			// inputEvents stays true.
			stopInput();
			startInput();
		} else {
			// Switch input off.
			this.activateInput = false;
			// Switching off sets the idle input icons in every view mode, not just in takeover.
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
		// The flag and the recorder are always updated. Listeners are removed only in
		// VIEW_TAKEOVER with input on, and the listener objects are kept so unblockInput can
		// attach the mouse listener again.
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

	

	/**
	 * Undoes blockInput in VIEW_TAKEOVER. With input on, the same mouse listener is added back and
	 * a new key listener is made. With input off, only the idle icons return. Outside takeover
	 * only the flag changes.
	 */
	public void unblockInput() {
		inputBlocked = false;
		if (viewMode == 0) {
			eventRecorder.unblockInput();
			if (inputEvents) {
				inputButton.setIcon(icons.getIcon(16));
				inputButton.setPressedIcon(icons.getIcon(88));
				displayPane.addMouseListener(mouseInputListener);
				displayPane.addMouseMotionListener(mouseInputListener);
				displayPane.addMouseWheelListener(mouseInputListener);
				// A new key listener replaces the detached one, bound to the current connection
				// and carrying the input box setting.
				keyInputListener = new KeyInputListener(forthConnection, this);
				if (inputBoxEnabled) {
					keyInputListener.enableInputBox(inputBoxEnabled);
				}
				displayPane.addKeyListener(keyInputListener);
			} else {
				inputButton.setIcon(icons.getIcon(15));
				inputButton.setPressedIcon(icons.getIcon(86));
			}
		}
	}



	/** Change the icons of the open button to show the connection state. */
	public void highlightConnectButton(boolean connected, boolean secure) {
		// A connected link gets the secure or plain connected icons, and anything else gets the
		// idle icons. The ping status may replace these later.
		if (connected) {
			if (secure) {
				openButton.setIcon(icons.getIcon(9));
				openButton.setPressedIcon(icons.getIcon(94));
			} else {
				openButton.setIcon(icons.getIcon(5));		
				openButton.setPressedIcon(icons.getIcon(92));
			}
		} else {
			openButton.setIcon(icons.getIcon(4));
			openButton.setPressedIcon(icons.getIcon(56));
		}
	}



	public void showErrorMessage(String errormessage) {
		JOptionPane.showMessageDialog(this,
				errormessage,
				CompileTimeConstants.getAppName(),
				JOptionPane.ERROR_MESSAGE);
	}


	public void showInfoMessage(String message) {
		JOptionPane.showMessageDialog(this,
				message,
				CompileTimeConstants.getAppName(),
				JOptionPane.INFORMATION_MESSAGE);
	}


	public boolean getRelayCredentials(ForthRelayConnect connectRequestMsg) {

		// The dialogue asks only for the items the relay request marks as provided.
		final RelayAuthUserDialog rud = new RelayAuthUserDialog(
			JOptionPane.getFrameForComponent(this),
			connectRequestMsg.isConnCodeProvided(),
			connectRequestMsg.isUserAuthProvided());

		rud.setModal(true);
		rud.setVisible(true);

		// Any button other than 1 returns false and leaves the request unchanged.
		if (rud.getButtonHitted() != 1) {
			return false;
		}

		// set items coming from dialog into the request message
		if (connectRequestMsg.isConnCodeProvided()) {
			// The entered connection code goes into the request id, and user id and password are
			// copied only when user authentication is provided.
			connectRequestMsg.setRequestId(rud.getConnCode());
		}
		if (connectRequestMsg.isUserAuthProvided()) {
			connectRequestMsg.setUserId(rud.getUserId());
			connectRequestMsg.setPassword(rud.getPassword());
		}
		return true;
	}


	/**
	 * Blocks on a modal dialogue and returns its button code narrowed to a byte for the caller to
	 * interpret.
	 */
	public byte showConnectionCodeDialog(ForthRelayCodeResponse response) {
		final RelayConnectionCodeDialog rcd =
			new RelayConnectionCodeDialog(JOptionPane.getFrameForComponent(this), controller, response);
		rcd.setModal(true);
		rcd.setVisible(true);
		return (byte) rcd.getButtonHitted();
	}


	/**
	 * True only when button 1 closed the modal dialogue.
	 */
	public boolean showRelaySessionDetailsDialog(RelaySessionDetailItem[] items) {
		RelaySessionCreateDialog rsc = new
			RelaySessionCreateDialog(JOptionPane.getFrameForComponent(this), items);
		rsc.setModal(true);
		rsc.setVisible(true);
		return rsc.getButtonHitted() == 1;
	}


	/**
	 * Get the ToolBar to show the various buttons
	 *
	 * @return The button toolbar
	 */
	public JToolBar getButtonToolBar() {
		// Built once. numOfButtons counts the index each added component receives, so separators
		// and gluePosition hold real toolbar indices for the orientation listener.
		if (buttonToolBar == null) {
			buttonToolBar = new CustomToolBar(SwingConstants.VERTICAL);
			buttonToolBar.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.ButtonToolbarAccessibleName"));
			buttonToolBar.setCursor(new Cursor(Cursor.HAND_CURSOR));

			int numOfButtons = 0;
			int numOfSeparators = 0;

			// Index 0 is the application logo. The orientation listener swaps its icon between
			// icon 0 for horizontal and icon 1 for vertical.
			JLabel appLogo = new JLabel(icons.getIcon(0));appLogo.getAccessibleContext().setAccessibleName(CompileTimeConstants.getAppName());
			appLogo.getAccessibleContext().setAccessibleDescription(CompileTimeConstants.getAppName()+" logo");
			buttonToolBar.add(appLogo);
			numOfButtons++;

			buttonToolBar.add(new JLabel(icons.getIcon(40)));	// separator
			separators[numOfSeparators++]=numOfButtons;
			numOfButtons++;

			// With every feature on, the indices run: logo 0, separator 1, open 2, separator 3,
			// record 4, input 5, separator 6.
			buttonToolBar.add(getOpenButton());
			numOfButtons++;

			buttonToolBar.add(new JLabel(icons.getIcon(40)));	// separator
			separators[numOfSeparators++]=numOfButtons;
			numOfButtons++;
			
			// Optional buttons also advance numOfButtons, so the recorded indices stay correct
			// whichever features are built in.
			if (RecorderParameters.RECORDER_ON) {
				buttonToolBar.add(getRecordButton());
				numOfButtons++;
			}
			
			buttonToolBar.add(getInputButton());
			numOfButtons++;

			buttonToolBar.add(new JLabel(icons.getIcon(40)));	// separator
			separators[numOfSeparators++]=numOfButtons;
			numOfButtons++;

			if (CompileTimeConstants.FEATURE_CHAT) {
				buttonToolBar.add(getChatButton());
				numOfButtons++;
	
				buttonToolBar.add(new JLabel(icons.getIcon(40)));	// separator
				separators[numOfSeparators++]=numOfButtons;
				numOfButtons++;
			}
			
			buttonToolBar.add(getSystemInfoButton());
			numOfButtons++;

      buttonToolBar.add(new JLabel(icons.getIcon(40)));	// separator
		  separators[numOfSeparators++]=numOfButtons;
      numOfButtons++;
      
      buttonToolBar.add(getActionButton());
	    numOfButtons++;

      buttonToolBar.add(getTransferFileButton());    
      numOfButtons++;

		  buttonToolBar.add(getTransferClipboardButton());   
      numOfButtons++;

		  buttonToolBar.add(new JLabel(icons.getIcon(40))); 	// separator
		  separators[numOfSeparators++]=numOfButtons;
		  numOfButtons++;

			if (CompileTimeConstants.FEATURE_TOOLS_MENU) {
				buttonToolBar.add(getToolsButton());
				numOfButtons++;
			}
			
			if (CompileTimeConstants.FEATURE_CONSOLE_COLLABORATION) {
				buttonToolBar.add(getCollaborationButton());
				numOfButtons++;
			}
			
			buttonToolBar.add(new JLabel(icons.getIcon(40)));	// separator
			separators[numOfSeparators++]=numOfButtons;
			numOfButtons++;

			buttonToolBar.add(getScaleButton());
			numOfButtons++;

			buttonToolBar.add(getAutoscrollButton());
			numOfButtons++;

			buttonToolBar.add(getDepthButton());
			numOfButtons++;

			buttonToolBar.add(new JLabel(icons.getIcon(40)));	// separator
			separators[numOfSeparators++]=numOfButtons;
			numOfButtons++;
			
			buttonToolBar.add(getSettingsButton());
			numOfButtons++;

			buttonToolBar.add(new JLabel(icons.getIcon(40)));	// separator
			separators[numOfSeparators++]=numOfButtons;
			numOfButtons++;

			buttonToolBar.add(getHelpButton());			
			numOfButtons++;

			// Glue sits between the help button and the final logo. Its index is saved because the
			// orientation listener replaces it with glue of the other direction.
			buttonToolBar.add(Box.createHorizontalGlue());		// push stuff to the left and logo to the right
			gluePosition=numOfButtons;
			numOfButtons++;
			
			// The final logo follows the glue, so the glue pushes it to the far end of the
			// toolbar.
			JLabel ibmLogo = new JLabel(icons.getIcon(46));
			ibmLogo.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.IBMLogoAccessibleName"));
			ibmLogo.getAccessibleContext().setAccessibleDescription(Messages.getString("RemoteViewPanel.IBMLogoAccessibleDesc"));			
			buttonToolBar.add(ibmLogo);
			numOfButtons++;
			
			// Saved in a field so the orientation listener can use the count after this method has
			// returned.
			numSeparators = numOfSeparators;
			
			// Runs whenever the toolbar's orientation property changes. It swaps icons and glue
			// and may enlarge the panel and frame so the whole toolbar fits.
			buttonToolBar.addPropertyChangeListener("orientation", new PropertyChangeListener() {
		      public void propertyChange(PropertyChangeEvent evt) {
		        JComponent c = null;
		        Object newValue = evt.getNewValue();
		        // Any value other than 1, the value of SwingConstants.VERTICAL, is treated as
		        // horizontal.
		        boolean isHorizontal = ! ((Integer)newValue).equals(1);	// SwingConstants.VERTICAL
		        if (isHorizontal) {
		        	((JLabel) buttonToolBar.getComponentAtIndex(0)).setIcon(icons.getIcon(0));
		        	// Separator labels get the horizontal separator icon 40 in horizontal mode and
		        	// icon 41 in vertical mode.
		        	for (int i=0; i<numSeparators; i++) {
		        		((JLabel) buttonToolBar.getComponentAtIndex(separators[i])).setIcon(icons.getIcon(40));
		        	}
		        	// Remove vertical glue and adds horizontal glue in its place
		        	buttonToolBar.remove(gluePosition);
		        	// Removing and inserting at the same index leaves every other index unchanged,
		        	// so separators stays valid.
		        	buttonToolBar.add(Box.createHorizontalGlue(), gluePosition);

		        	// If the panel is narrower than the toolbar's horizontal size, the frame and
		        	// this panel are widened to that size. For example, a 600-pixel panel with a
		        	// 700-pixel toolbar becomes 700 wide.
		        	int hSize = buttonToolBar.getHorizontalSize();
		        	if (getWidth() < hSize) {
			        	// Increase the width of main window and RemoteView panel to fit toolbar
			        	parent.setSize(hSize,parent.getHeight());
			        	setPreferredSize(new Dimension(hSize,getHeight()));
			        	parent.pack();
		        	}
		        } else {
		        	((JLabel) buttonToolBar.getComponentAtIndex(0)).setIcon(icons.getIcon(1));
		        	for (int i=0; i<numSeparators; i++) {
		        		((JLabel) buttonToolBar.getComponentAtIndex(separators[i])).setIcon(icons.getIcon(41));
		        	}

		        	// Remove horizontal glue and add vertical glue in its place
		        	buttonToolBar.remove(gluePosition);
		        	buttonToolBar.add(Box.createVerticalGlue(), gluePosition);
		        	// Align all components to the centre
		        	for (int i=0; i<buttonToolBar.getComponentCount(); i++) {
		        		// Every component except the glue is centred horizontally, which assumes
		        		// each of them is a JComponent.
		        		if (i != gluePosition) {
		        			c = (JComponent) buttonToolBar.getComponentAtIndex(i);
		        			c.setAlignmentX(0.5f);
		        		}
		        	}

		        	// Check if we need to expand RemoteView panel to fit toolbar
		        	int vSize = buttonToolBar.getVerticalSize();  // Get size of toolbar
		        	// Does the visible toolbar overflow?
		        	if (getHeight() < vSize) {
			        	// Increase the height of the toolbar and this panel to fit it in
			        	setPreferredSize(new Dimension(getWidth(),vSize));
			        	// Only the preferred height grows here; pack then sizes the frame around
			        	// it.
			        	parent.pack();
		        	}
		        }
		      }
			});
		}
		return buttonToolBar;
	}


	
	private DisplayPane getDisplayPane() {
		// Created once and linked back to this panel.
		if (displayPane == null) {
			displayPane = new DisplayPane();
			displayPane.setDisplayParent(this);
			displayPane.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.DisplayPaneAccessibleName"));
			displayPane.getAccessibleContext().setAccessibleDescription(Messages.getString("RemoteViewPanel.DisplayPaneAccessibleDesc"));
			// This calls the AWT setCursor(Cursor) on the panel itself, not the int overload that
			// changes the display pane's cursor.
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
		return displayPane;
	}


	/**
	 * This pane contains the remote screen/terminal view and is scrollable
	 * @return The scrollable Pane with the remote view in it
	 */
	private JScrollPane getRemoteViewScroll() {
		// Both scroll bars are always shown, so their fixed sizes can be subtracted in
		// scaleDisplay and added in autoResize.
		if(remoteViewScroll == null) {
			// The mouse-look scroller is made here but attached to the display pane only in
			// scaling mode 1.
			mouseLook = new MouseLookScroller(getDisplayPane());
			remoteViewScroll = new JScrollPane();
			remoteViewScroll.setPreferredSize(new Dimension(640,480));
			remoteViewScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
			remoteViewScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			// Simple scroll mode repaints the whole view on each scroll instead of copying areas.
			remoteViewScroll.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
			remoteViewScroll.setViewportView(getDisplayPane());
			// The match-screen button fills the lower right corner between the two scroll bars.
			remoteViewScroll.setCorner(JScrollPane.LOWER_RIGHT_CORNER,
				getAutoResizeButton());

			// Prevent the scrollbars from taking the focus away from the control so KeyEvents go to
			// the DisplayPane
			remoteViewScroll.getVerticalScrollBar().setFocusable(false);
			// Both bars are kept out of the focus cycle, so that keyboard input stays on the
			// display pane.
			remoteViewScroll.getHorizontalScrollBar().setFocusable(false);

			// Every resize of the scroll pane rescales the image for the current scaling mode.
			remoteViewScroll.addComponentListener(new ComponentListener() {
				public void componentResized(ComponentEvent e) {
					scaleDisplay();
				}
				public void componentMoved(ComponentEvent e) {}
				public void componentShown(ComponentEvent e) {}
				public void componentHidden(ComponentEvent e) {}
			});
		}
		return remoteViewScroll;
	}


	private JButton getOpenButton() {
		if (openButton == null) {
			openButton = new JButton();
			openButton.setBorder(BorderFactory.createEmptyBorder());
			openButton.setOpaque(false);
			openButton.setToolTipText(Messages.getString("RemoteViewPanel.OpenButtonTooltip"));
			openButton.getAccessibleContext().setAccessibleName(
					Messages.getString("RemoteViewPanel.OpenButtonAccessibleName"));
			openButton.getAccessibleContext().setAccessibleDescription(
					Messages.getString("RemoteViewPanel.OpenButtonAccessibleDescription"));
			openButton.setIcon(icons.getIcon(4));
			openButton.setPressedIcon(icons.getIcon(56));

			// The one action covers both cases: doConnect(null) connects with an empty host list
			// when idle, or asks to close the session when connected.
			openButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						doConnect(null);
					}
				});

			// Hover swaps to a highlighted icon for the current state: secure connected,
			// connected, or idle. Leaving restores the plain icon for that state.
			openButton.addMouseListener(new MouseAdapter() {
					public void mouseEntered(MouseEvent e) {
						if (isConnected() && forthConnection.isSecure()) {
							openButton.setIcon(icons.getIcon(93));
						} else if (isConnected()) {
							openButton.setIcon(icons.getIcon(91));
						} else {
							openButton.setIcon(icons.getIcon(55));
						}
					}

					public void mouseExited(MouseEvent e) {
						if (isConnected() && forthConnection.isSecure()) {
							openButton.setIcon(icons.getIcon(9));
						} else if (isConnected()) {
							openButton.setIcon(icons.getIcon(5));
						} else {
							openButton.setIcon(icons.getIcon(4));
						}
					}
				});

			// Focus changes mirror hover, so keyboard navigation shows the same highlight.
			openButton.addFocusListener(new FocusAdapter() {

					public void focusGained(FocusEvent e) {
						if (isConnected() && forthConnection.isSecure()) {
							openButton.setIcon(icons.getIcon(93));
						} else if (isConnected()) {
							openButton.setIcon(icons.getIcon(91));
						} else {
							openButton.setIcon(icons.getIcon(55));
						}
					}

					public void focusLost(FocusEvent e) {
						if (isConnected() && forthConnection.isSecure()) {
							openButton.setIcon(icons.getIcon(9));
						} else if (isConnected()) {
							openButton.setIcon(icons.getIcon(5));
						} else {
							openButton.setIcon(icons.getIcon(4));
						}
					}

				});
		}
		return openButton;
	}


	private JButton getChatButton() {
		if (chatButton == null) {
			chatButton = new JButton();
			chatButton.setToolTipText(Messages.getString("RemoteViewPanel.ChatButtonTooltip"));
			chatButton.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.ChatButtonAccessibleName"));
			chatButton.getAccessibleContext().setAccessibleDescription(Messages.getString("RemoteViewPanel.ChatButtonAccessibleDesc"));
			chatButton.setBorder(BorderFactory.createEmptyBorder());
			chatButton.setDisabledIcon(icons.getIcon(18));
			chatButton.setOpaque(false);
			chatButton.setIcon(icons.getIcon(19));
			chatButton.setPressedIcon(icons.getIcon(58));
			chatButton.setEnabled(false);

			chatButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// If no connection has created the chat window yet, it is created here
						// with whatever connection is current.
						if (chatPanel == null) {
							// FIRST TIME OPEN - Need to initialise the window
							chatPanel = new ChatPanel(forthConnection);
							chatPanel.setConnectionView(RemoteViewPanel.this);
							chatPanel.setIconImage(icons.getIcon(2).getImage());
						}
						// The display pane is asked for focus before the chat window opens; the
						// chat field then takes focus last.
						displayPane.requestFocusInWindow();
						chatPanel.setVisible(true);
						// Need to grab focus last, so we don't give it to toolbarbutton
						chatPanel.getSendMessageArea().requestFocus();
					}
				});

			chatButton.addMouseListener(new MouseAdapter() {
					public void mouseEntered(MouseEvent e) {
						chatButton.setIcon(icons.getIcon(57));
					}

					public void mouseExited(MouseEvent e) {
						chatButton.setIcon(icons.getIcon(19));
					}
				});

			chatButton.addFocusListener(new FocusAdapter() {
					public void focusGained(FocusEvent e) {
						chatButton.setIcon(icons.getIcon(57));
					}

					public void focusLost(FocusEvent e) {
						chatButton.setIcon(icons.getIcon(19));
					}
				});
		}
		return chatButton;
	}


    /**
     * Gets the Depth Button.
     */
    private JButton getDepthButton() {
        if (this.depthButton == null) {
            this.depthButton = new JButton();
            this.depthButton
                    .setToolTipText(Messages
                            .getString("RemoteViewPanel.DepthButtonTooltip")); //$NON-NLS-1$
            this.depthButton.getAccessibleContext().setAccessibleName(Messages
                    .getString("RemoteViewPanel.DepthButtonAccessibleName")); //$NON-NLS-1$
            this.depthButton.getAccessibleContext()
                    .setAccessibleDescription(Messages.getString(
                            "RemoteViewPanel.DepthButtonAccessibleDesc")); //$NON-NLS-1$
            this.depthButton.setBorder(BorderFactory.createEmptyBorder());
            this.depthButton.setOpaque(false);
            this.depthButton.setIcon(this.icons
                    .getIcon(14));
            this.depthButton.setPressedIcon(this.icons
                    .getIcon(82));
            this.depthButton.setDisabledIcon(this.icons
                    .getIcon(100));
            // Flips between the 8-bit and 24-bit icons and, when connected, asks the remote side
            // for the same resolution at the other depth. The flag changes even when no packet can
            // be sent.
            this.depthButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    displayPane.requestFocusInWindow();

                    if (lowDepth) {
                        depthButton.setIcon(icons
                                .getIcon(13));
                        depthButton.setPressedIcon(icons
                                .getIcon(84));
                        lowDepth = false;

                        // Convert to 24-bit depth
                        if (forthConnection != null
                                && forthConnection.isConnected()) {
                            ForthPacket forthPacket = new ForthPacket();

                            // The current remote width and height are sent back unchanged; only
                            // the depth differs.
                            forthPacket.setResolution(new ForthResolution(
                                    displayPane.getResX(), displayPane
                                            .getResY(), 24));

                            try {
                                forthConnection.send(forthPacket);
                			} catch (ForthConIOException fcioe) {
        						// A send failure is only logged. The icon and flag keep the new
        						// depth.
        						logger.log(Level.WARNING, 
        								Messages.getString("RemoteViewPanel.LogMsgErrorSendResChangePacket"),
        								fcioe);
                			} catch (ForthConClosedException fccle) {
        						logger.log(Level.WARNING, 
        								Messages.getString("RemoteViewPanel.LogMsgErrorSendResChangePacket"),
        								fccle);
                			}
                        }
                    } else {
                        depthButton.setIcon(icons
                                .getIcon(14));
                        depthButton.setPressedIcon(icons
                                .getIcon(82));
                        lowDepth = true;

                        // Convert to 8-bit depth
                        if (forthConnection != null
                                && forthConnection.isConnected()) {
                            ForthPacket forthPacket = new ForthPacket();

                            forthPacket.setResolution(new ForthResolution(
                                    displayPane.getResX(), displayPane
                                            .getResY(), 8));

                            try {
                                forthConnection.send(forthPacket);
                            } catch (ForthConIOException fcioe) {
                                logger.log(Level.WARNING, 
                                		Messages.getString("RemoteViewPanel.LogMsgerrorSendResChangePacket"),
                                		fcioe);
                            } catch (ForthConClosedException fccle) {
                                logger.log(Level.WARNING, 
                                		Messages.getString("RemoteViewPanel.LogMsgErrorSendResChangePacket"),
                                		fccle);
                            }
                        }
                    }
                }
            });
            // The hover and focus icons depend on lowDepth, so they show the depth currently
            // selected.
            this.depthButton.addMouseListener(new MouseAdapter() {
                public void mouseEntered(MouseEvent e) {
                    if (lowDepth) {
                        depthButton.setIcon(icons
                                .getIcon(81));
                    } else {
                        depthButton.setIcon(icons
                                .getIcon(83));
                    }
                }

                public void mouseExited(MouseEvent e) {
                    if (lowDepth) {
                        depthButton
                                .setIcon(icons.getIcon(14));
                    } else {
                        depthButton
                                .setIcon(icons.getIcon(13));
                    }
                }
            });
            this.depthButton.addFocusListener(new FocusAdapter() {
                public void focusGained(FocusEvent e) {
                    if (lowDepth) {
                        depthButton.setIcon(icons
                                .getIcon(81));
                    } else {
                        depthButton.setIcon(icons
                                .getIcon(83));
                    }
                }

                public void focusLost(FocusEvent e) {
                    if (lowDepth) {
                        depthButton
                                .setIcon(icons.getIcon(14));
                    } else {
                        depthButton
                                .setIcon(icons.getIcon(13));
                    }
                }
            });
        }

        return this.depthButton;
    }


    /**
     * Gets the Input Button.
     */
    private JButton getInputButton() {
        if (this.inputButton == null) {
            this.inputButton = new JButton();
            this.inputButton
                    .setToolTipText(Messages
                            .getString("RemoteViewPanel.InputButtonTooltip")); //$NON-NLS-1$
            this.inputButton.getAccessibleContext().setAccessibleName(Messages
                    .getString("RemoteViewPanel.InputButtonAccessibleName")); //$NON-NLS-1$
            this.inputButton.getAccessibleContext().setAccessibleDescription(Messages
                    .getString("RemoteViewPanel.InputButtonAccessibleDesc")); //$NON-NLS-1$
            this.inputButton.setBorder(BorderFactory.createEmptyBorder());
            this.inputButton.setOpaque(false);
            this.inputButton.setIcon(this.icons.getIcon(15));
            this.inputButton.setDisabledIcon(this.icons
                    .getIcon(99));
            this.inputButton.setPressedIcon(this.icons
                    .getIcon(86));
            this.inputButton.setEnabled(false);
            this.inputButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    displayPane.requestFocusInWindow();

                    // Input is toggled only when there is no connection or the session mode is 3.
                    // Any other session mode ignores the click.
                    if (forthConnection == null
                            || forthConnection.getSessionMode() == 3) {
                        toggleInput();
                    }
                }
            });
            // Three icon states are shown: on and blocked, on, and off.
            this.inputButton.addMouseListener(new MouseAdapter() {
                public void mouseEntered(MouseEvent e) {
                    if (inputEvents && inputBlocked) {
                        inputButton.setIcon(icons
                                .getIcon(89));
                    } else if (inputEvents) {
                        inputButton.setIcon(icons
                                .getIcon(87));
                    } else {
                        inputButton.setIcon(icons
                                .getIcon(85));
                    }
                }

                public void mouseExited(MouseEvent e) {
                    if (inputEvents && inputBlocked) {
                        inputButton.setIcon(icons
                                .getIcon(17));
                    } else if (inputEvents) {
                        inputButton.setIcon(icons
                                .getIcon(16));
                    } else {
                        inputButton
                                .setIcon(icons.getIcon(15));
                    }
                }
            });
            this.inputButton.addFocusListener(new FocusAdapter() {
                public void focusGained(FocusEvent e) {
                    if (inputEvents && inputBlocked) {
                        inputButton.setIcon(icons
                                .getIcon(89));
                    } else if (inputEvents) {
                        inputButton.setIcon(icons
                                .getIcon(87));
                    } else {
                        inputButton.setIcon(icons
                                .getIcon(85));
                    }
                }

                public void focusLost(FocusEvent e) {
                    if (inputEvents && inputBlocked) {
                        inputButton.setIcon(icons
                                .getIcon(17));
                    } else if (inputEvents) {
                        inputButton.setIcon(icons
                                .getIcon(16));
                    } else {
                        inputButton
                                .setIcon(icons.getIcon(15));
                    }
                }
            });
        }

        return this.inputButton;
    }


    /**
     * Gets the Visible Screen Button.
     */
    private JButton getAutoResizeButton() {
        if (this.autoResizeButton == null) {
            this.autoResizeButton = new JButton();
            this.autoResizeButton.setMargin(new Insets(0, 0, 0, 0));
            this.autoResizeButton.setText(Messages
                    .getString("RemoteViewPanel.MatchScreenButton")); //$NON-NLS-1$
            this.autoResizeButton.setToolTipText(Messages
                    .getString("RemoteViewPanel.MatchScreenButtonTooltip")); //$NON-NLS-1$
            this.autoResizeButton
                    .getAccessibleContext()
                    .setAccessibleName(
                            Messages
                                    .getString("RemoteViewPanel.MatchScreenButtonAccessibleName")); //$NON-NLS-1$
            this.autoResizeButton
                    .getAccessibleContext()
                    .setAccessibleDescription(
                            Messages
                                    .getString("RemoteViewPanel.MatchScreenButtonAccessibleDesc")); //$NON-NLS-1$
            this.autoResizeButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    displayPane.requestFocusInWindow();

                    // Resizing needs a live connection, since it is sized from the remote image.
                    if (forthConnection != null && forthConnection.isConnected()) {
                        autoResize();
                    }
                }
            });
        }

        return this.autoResizeButton;
    }


    /**
     * Sets the depth.
     */
    public void setDepth(int depth) {
        // A disabled button has its disabled icon changed instead of its normal one. Only 24 and 8
        // are handled, and any other value changes nothing.
        if (depth == 24) {
            if (this.depthButton.isEnabled()) {
                this.depthButton.setIcon(this.icons
                        .getIcon(13));
            } else {
                this.depthButton.setDisabledIcon(this.icons
                        .getIcon(100));
            }

            this.lowDepth = false;
        } else if (depth == 8) {
            if (this.depthButton.isEnabled()) {
                this.depthButton.setIcon(this.icons
                        .getIcon(14));
            } else {
                this.depthButton.setDisabledIcon(this.icons
                        .getIcon(101));
            }

            this.lowDepth = true;
        }
    }


    /**
     * Toggles mouse and keyboard input to the remote desktop.
     */
    public void toggleInput() {
        // Switching off updates the icons and calls setInput(false).
        if (this.inputEvents) {
            this.inputButton.setIcon(this.icons.getIcon(15));
            this.inputButton.setPressedIcon(this.icons
                    .getIcon(86));
            this.inputEvents = false;

            setInput(false);
        } else {
            // Switching on forces VIEW_TAKEOVER and the target cursor. inputEvents is set before
            // the blocked check, so a later unblockInput knows to attach the listeners again.
            this.inputEvents = true;
            this.setCursor(0);
            this.viewMode = 0;

            // While input is blocked, only the blocked icons are shown and no listeners are
            // attached until unblockInput.
            if (this.inputBlocked) {
                this.inputButton.setIcon(this.icons
                        .getIcon(17));
                this.inputButton.setPressedIcon(this.icons
                        .getIcon(90));
            } else {
                this.inputButton.setIcon(this.icons.getIcon(16));
                this.inputButton.setPressedIcon(this.icons
                        .getIcon(88));

                setInput(true);
            }
        }
    }


    /**
     * Stops mouse and keyboard input to the remote desktop by removing all
     * associated listeners.
     */
    private void stopInput() {
        // Removing a listener that is not registered has no effect in AWT, so this may run any
        // number of times.
        if (this.mouseInputListener != null) {
            this.displayPane.removeMouseListener(this.mouseInputListener);
            this.displayPane.removeMouseMotionListener(this.mouseInputListener);
            this.displayPane.removeMouseWheelListener(this.mouseInputListener);
        }

        if (this.keyInputListener != null) {
            this.displayPane.removeKeyListener(this.keyInputListener);
        }
        
        // The focus lock is released so focus can leave the display pane again.
        this.displayPane.setLockFocus(false);

        // Modifier releases go out whenever a session is active, even when input was already off.
        sendModifierKeyReleases();

        // A stop is recorded only when input is really off, so the stop and start pair inside
        // setInput(true) does not record a stop.
        if (isConnected() && !this.inputEvents) {
            this.eventRecorder.inputStopped();
        }
    }


    /**
     * Starts mouse and keyboard input to the remote desktop by initialising
     * listeners.
     */
    private void startInput() {
        // Does nothing when disconnected. A new mouse listener is made on each call, using the
        // display pane's transform at that moment.
        if (isConnected()) {
            this.mouseInputListener = new MouseInputListener(
                    this.forthConnection, this.displayPane.getTransform(), this);
            this.displayPane.addMouseListener(this.mouseInputListener);
            this.displayPane.addMouseMotionListener(this.mouseInputListener);
            this.displayPane.addMouseWheelListener(this.mouseInputListener);

            // Keyboard capture, focus and the focus lock apply only in VIEW_TAKEOVER. Guidance,
            // drawing and highlight modes get mouse input only.
            if (this.viewMode == 0) {
                this.keyInputListener = new KeyInputListener(
                        this.forthConnection, this);
                this.keyInputListener.enableInputBox(this.inputBoxEnabled);
                this.displayPane.addKeyListener(this.keyInputListener);
                this.displayPane.requestFocusInWindow();
                this.displayPane.setLockFocus(true);
            }
            
            this.eventRecorder.inputStarted();
        }
    }


    /**
     * Auto resizes the window to the size of the remote desktop's screen.
     */
    public void autoResize() {
        int maxWidth = 0;
        int maxHeight = 0;
        Rectangle maxScreenBounds = null;
        Frame parentFrame = null;

        // The wanted panel size is the remote image plus the scroll bar thickness plus 4 pixels,
        // plus the toolbar along its side. A 1024x768 image with 16-pixel bars and a 40-pixel
        // vertical toolbar gives 1084x788.
        maxWidth = this.displayPane.getWidth()
                + this.remoteViewScroll.getVerticalScrollBar().getWidth() + 4;
        maxHeight = this.displayPane.getHeight()
                + this.remoteViewScroll.getHorizontalScrollBar().getHeight() + 4;

        if (this.buttonToolBar.getOrientation() == SwingConstants.VERTICAL) {
            maxWidth += this.buttonToolBar.getWidth();
        } else {
            maxHeight += this.buttonToolBar.getHeight();
        }

        // The maximum window bounds leave out areas such as taskbars, so the result fits the
        // usable screen.
        maxScreenBounds = GraphicsEnvironment.getLocalGraphicsEnvironment()
                .getMaximumWindowBounds();
        parentFrame = JOptionPane.getFrameForComponent(this);

        // If the size fits, the panel's preferred size is set and the frame packed. Otherwise the
        // frame is maximised instead.
        if (maxWidth <= maxScreenBounds.width
                && maxHeight <= maxScreenBounds.height) {
            this.setPreferredSize(new Dimension(maxWidth, maxHeight));

            // Reposition the window on screen if needed
            Rectangle frameBounds = parentFrame.getBounds();

            // A frame ending within 50 pixels of the right or bottom edge is centred. For a
            // 1920x1040 area and a 1084-wide frame, the new x is (1920 - 1084) / 2 = 418.
            if (frameBounds.x + frameBounds.width + 50 > maxScreenBounds.width
                || frameBounds.y + frameBounds.height + 50 > maxScreenBounds.height) {
                frameBounds.x = (maxScreenBounds.width - frameBounds.width) / 2;
                frameBounds.y = (maxScreenBounds.height - frameBounds.height) / 2;
                
                parentFrame.setLocation(frameBounds.x, frameBounds.y);
            }
            parentFrame.pack();
        } else {
            parentFrame.setExtendedState(Frame.MAXIMIZED_BOTH);
        }
    }


    /**
     * Gets the scale button.
     */
    private JButton getScaleButton() {
        if (this.scaleButton == null) {

            this.scaleButton = new JButton();
            this.scaleButton.setToolTipText(Messages
                    .getString("RemoteViewPanel.ScaleButtonTooltip")); //$NON-NLS-1$
            this.scaleButton.getAccessibleContext().setAccessibleName(Messages
                    .getString("RemoteViewPanel.ScaleButtonAccessibleName")); //$NON-NLS-1$
            this.scaleButton.getAccessibleContext().setAccessibleDescription(
                    Messages
                            .getString("RemoteViewPanel.ScaleButtonAccessibleDesc")); //$NON-NLS-1$
            this.scaleButton.setBorder(BorderFactory.createEmptyBorder());
            this.scaleButton.setOpaque(false);
            this.scaleButton.setIcon(this.icons.getIcon(22));
            this.scaleButton.setPressedIcon(this.icons
                    .getIcon(80));
            // Toggles between scaling 2 (fit) and 0 (centre). Choosing fit also resets the
            // autoscroll icons, since only one scaling mode is active. Rescaling happens only when
            // connected.
            this.scaleButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    displayPane.requestFocusInWindow();

                    if (scaling == 2) {
                        scaleButton.setIcon(icons
                                .getIcon(22));
                        scaleButton.setPressedIcon(icons
                                .getIcon(80));
                        scaling = 0;

                        if (forthConnection != null
                                && forthConnection.isConnected()) {
                            scaleDisplay();
                        }
                    } else {
                        scaleButton.setIcon(icons.getIcon(23));
                        scaleButton.setPressedIcon(icons
                                .getIcon(78));
                        autoscrollButton.setIcon(icons
                                .getIcon(53));
                        autoscrollButton.setPressedIcon(icons
                                .getIcon(76));
                        scaling = 2;

                        if (forthConnection != null
                                && forthConnection.isConnected()) {
                            scaleDisplay();
                        }
                    }
                }
            });
            // The hover and focus icons reflect whether fit mode is active.
            this.scaleButton.addMouseListener(new MouseAdapter() {
                public void mouseEntered(MouseEvent e) {
                    if (scaling == 2) {
                        scaleButton
                                .setIcon(icons.getIcon(77));
                    } else {
                        scaleButton
                                .setIcon(icons.getIcon(79));
                    }
                }

                public void mouseExited(MouseEvent e) {
                    if (scaling == 2) {
                        scaleButton
                                .setIcon(icons.getIcon(23));
                    } else {
                        scaleButton
                                .setIcon(icons.getIcon(22));
                    }
                }
            });
            this.scaleButton.addFocusListener(new FocusAdapter() {
                public void focusGained(FocusEvent e) {
                    if (scaling == 2) {
                        scaleButton
                                .setIcon(icons.getIcon(77));
                    } else {
                        scaleButton
                                .setIcon(icons.getIcon(79));
                    }
                }

                public void focusLost(FocusEvent e) {
                    if (scaling == 2) {
                        scaleButton
                                .setIcon(icons.getIcon(23));
                    } else {
                        scaleButton
                                .setIcon(icons.getIcon(22));
                    }
                }
            });
        }

        return this.scaleButton;
    }


	/**
	 * Toggles the mouse-look autoscroll scaling mode
	 * @return The autoscroll button
	 * @see JButton
	 */
	private JButton getAutoscrollButton(){
		if(autoscrollButton == null) {
			autoscrollButton = new JButton();
			autoscrollButton.setToolTipText(Messages.getString("RemoteViewPanel.AutoScrollButtonTooltip"));
			autoscrollButton.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.AutoScrollButtonAccessibleName"));
			autoscrollButton.getAccessibleContext().setAccessibleDescription(Messages.getString("RemoteViewPanel.AutoScrollButtonAccessibleDesc"));
			autoscrollButton.setBorder(BorderFactory.createEmptyBorder());
			autoscrollButton.setOpaque(false);
			autoscrollButton.setIcon(icons.getIcon(53));
			autoscrollButton.setPressedIcon(icons.getIcon(76));
			autoscrollButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						displayPane.requestFocusInWindow();
						// Any mode other than 1 switches to 1 and resets the scale button icons.
						// Mode 1 goes back to 0.
						if(scaling != 1) {
							autoscrollButton.setIcon(icons.getIcon(54));
							autoscrollButton.setPressedIcon(icons.getIcon(74));
							scaleButton.setIcon(icons.getIcon(22));
							scaleButton.setPressedIcon(icons.getIcon(80));
							scaling = 1;
							if((forthConnection != null) && (forthConnection.isConnected())) {
								scaleDisplay();
							}
						}
						else {
							autoscrollButton.setIcon(icons.getIcon(53));
							autoscrollButton.setPressedIcon(icons.getIcon(76));
							scaling = 0;
							if((forthConnection != null) && (forthConnection.isConnected())) {
								scaleDisplay();
							}
						}
					}
				}
			);
			autoscrollButton.addMouseListener(
				new MouseAdapter() {
					public void mouseEntered(MouseEvent e){
						if(scaling == 1) {
							autoscrollButton.setIcon(icons.getIcon(73));
						}
						else {
							autoscrollButton.setIcon(icons.getIcon(75));
						}
					}
					public void mouseExited(MouseEvent e){
						if(scaling == 1) {
							autoscrollButton.setIcon(icons.getIcon(54));
						}
						else {
							autoscrollButton.setIcon(icons.getIcon(53));
						}
					}
				}
			);
			autoscrollButton.addFocusListener(
				new FocusAdapter() {
					public void focusGained(FocusEvent e){
						if(scaling == 1) {
							autoscrollButton.setIcon(icons.getIcon(73));
						}
						else {
							autoscrollButton.setIcon(icons.getIcon(75));
						}
					}
					public void focusLost(FocusEvent e){
						if(scaling == 1) {
							autoscrollButton.setIcon(icons.getIcon(54));
						}
						else {
							autoscrollButton.setIcon(icons.getIcon(53));
						}
					}
				}
			);
		}
		return autoscrollButton;
	}


	/**
	 * Sets the remote display scaling depending on which scaling mode is 
	 * selected.
	 * @see DisplayPane
	 */
	private void scaleDisplay() {
		// Nothing is scaled while the display is cleared; the next resize or button press scales
		// it.
		if(!displayPane.isClearScreen()) {
			switch(scaling) {
				// The default label shares case 0, so an unknown mode centres the image.
				default:
				case 0:
					// Draw in the centre
					displayPane.removeMouseLookScroller();
					displayPane.scale(-1, -1);
					displayPane.repaint();
					break;
				
				case 1:
					// Draw in the centre but with autoscrolling function
					displayPane.scale(-1, -1);
					// Mode 1 attaches the scroller and does not repaint at this step.
					displayPane.setMouseLookScroller(mouseLook);
					break;
				
				case 2:
					displayPane.removeMouseLookScroller();
					// Scale to best fit, showing whole image, but keep the 
					// image correctly proportioned
					int maxWidth = remoteViewScroll.getWidth() - remoteViewScroll.getVerticalScrollBar().getWidth() - 4;
					int maxHeight = remoteViewScroll.getHeight() - remoteViewScroll.getHorizontalScrollBar().getHeight() - 4;
					// The space is the scroll pane minus the scroll bars and 4 pixels, and the
					// smaller ratio wins so the whole image fits. An 800x600 pane with 16-pixel
					// bars leaves 780x580. A 1024x768 image gives xScale 0.762 and yScale 0.755,
					// so the width becomes 773 and the result is 773x580.
					double xScale = (double)maxWidth / (double)displayPane.getResX();
					double yScale = (double)maxHeight / (double)displayPane.getResY();
					
					if(xScale < yScale) {
						maxHeight = (int)((double)displayPane.getResY() * xScale);
					}
					else {
						maxWidth = (int)((double)displayPane.getResX() * yScale);
					}
					
					displayPane.scale(maxWidth, maxHeight);
					displayPane.repaint();
					break;
				
				case 3:
					displayPane.removeMouseLookScroller();
					// Scale the image to the maximum available space, 
					// this may distort the image
					int w = remoteViewScroll.getSize().width;
					// Mode 3 uses the whole scroll pane size less 2 pixels each way, ignoring the
					// aspect ratio.
					int h = remoteViewScroll.getSize().height;
					displayPane.scale(w - 2, h - 2);
					displayPane.repaint();
					break;
			}
		}
	}


	/**
	 * Displays the help menu
	 * @return The help information button
	 * @see JButton
	 */
	private JButton getHelpButton() {
		if(helpButton == null) {
			helpButton = new JButton();
			helpButton.setToolTipText(Messages.getString("RemoteViewPanel.HelpButtonTooltip"));
			helpButton.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.HelpButtonAccessibleName"));
			helpButton.getAccessibleContext().setAccessibleDescription(Messages.getString("RemoteViewPanel.HelpButtonAccessibleDesc"));
			helpButton.setBorder(BorderFactory.createEmptyBorder());
			helpButton.setOpaque(false);
			helpButton.setIcon(icons.getIcon(45));
			helpButton.setDisabledIcon(icons.getIcon(44));
			helpButton.setPressedIcon(icons.getIcon(64));
			helpButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Each click builds a new help popup, placed to the right of the button
						// when the toolbar is vertical and below it when horizontal.
						JPopupMenu helpPopup = getHelpPopup();
						if(buttonToolBar.getOrientation() == SwingConstants.VERTICAL) {
							helpPopup.show(helpButton, helpButton.getWidth() + 26, 0);
						}
						else {
							helpPopup.show(helpButton, 0, helpButton.getHeight() + 2);
						}
					}
				}
			);
			helpButton.addMouseListener(
				new MouseAdapter() {
					public void mouseEntered(MouseEvent e){
						helpButton.setIcon(icons.getIcon(63));
					}
					public void mouseExited(MouseEvent e){
						helpButton.setIcon(icons.getIcon(45));
					}
				}
			);
			helpButton.addFocusListener(
				new FocusAdapter() {
					public void focusGained(FocusEvent e){
						helpButton.setIcon(icons.getIcon(63));
					}
					public void focusLost(FocusEvent e){
						helpButton.setIcon(icons.getIcon(45));
					}
				}
			);
		}
		return helpButton;
	}


	/**
	 * Session-specific tools
	 * @return Tools menu button
	 * @see JButton
	 */
	private JButton getToolsButton() {
		if(toolsButton == null) {
			toolsButton = new JButton();
			toolsButton.setToolTipText(Messages.getString("RemoteViewPanel.ToolsButtonTooltip"));
			toolsButton.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.ToolsButtonAccessibleName"));
			toolsButton.getAccessibleContext().setAccessibleDescription(Messages.getString("RemoteViewPanel.ToolsButtonAccessibleDesc"));
			toolsButton.setBorder(BorderFactory.createEmptyBorder());
			toolsButton.setOpaque(false);
			toolsButton.setIcon(icons.getIcon(49));
			toolsButton.setDisabledIcon(icons.getIcon(48));
			toolsButton.setPressedIcon(icons.getIcon(68));
			toolsButton.setEnabled(false);
			toolsButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// The tools popup is refused with a message when disconnected and built
						// fresh for each click otherwise.
						if((forthConnection == null) || !(forthConnection.isConnected())) {
							JOptionPane.showMessageDialog(RemoteViewPanel.this, Messages.getString("RemoteViewPanel.MsgDialogOptionDisabledDisconnected"), CompileTimeConstants.getAppName(), JOptionPane.INFORMATION_MESSAGE);
						}
						else {
							JPopupMenu toolsPopup = getToolsPopup();
							if(buttonToolBar.getOrientation() == SwingConstants.VERTICAL) {
								toolsPopup.show(toolsButton, toolsButton.getWidth() + 26, 0);
							}
							else {
								toolsPopup.show(toolsButton, 0, toolsButton.getHeight() + 2);
							}
						}
					}
				}
			);
			toolsButton.addMouseListener(
				new MouseAdapter() {
					public void mouseEntered(MouseEvent e){
						toolsButton.setIcon(icons.getIcon(67));
					}
					public void mouseExited(MouseEvent e){
						toolsButton.setIcon(icons.getIcon(49));
					}
				}
			);
			toolsButton.addFocusListener(
				new FocusAdapter() {
					public void focusGained(FocusEvent e){
						toolsButton.setIcon(icons.getIcon(67));
					}
					public void focusLost(FocusEvent e){
						toolsButton.setIcon(icons.getIcon(49));
					}
				}
			);
		}
		return toolsButton;
	}


	/**
	 * Shows the collaboration dialog
	 * @return Collaboration button
	 * @see JButton
	 */
	private JButton getCollaborationButton() {
		if(collabButton == null) {
			collabButton = new JButton();
			collabButton.setToolTipText(Messages.getString("RemoteViewPanel.CollabButtonTooltip"));
			collabButton.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.CollabButtonAccessibleName"));
			collabButton.getAccessibleContext().setAccessibleDescription(Messages.getString("RemoteViewPanel.CollabButtonAccessibleDesc"));
			collabButton.setBorder(BorderFactory.createEmptyBorder());
			collabButton.setOpaque(false);
			collabButton.setIcon(icons.getIcon(95));
			collabButton.setPressedIcon(icons.getIcon(97));
			collabButton.setDisabledIcon(icons.getIcon(98));
			collabButton.setEnabled(false);
			collabButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Collaboration needs a live connection. Otherwise an error dialog
						// explains why it is disabled.
						if((forthConnection != null) && (forthConnection.isConnected())) {	
							displayPane.requestFocusInWindow();
							showCollaborationDialog();
						}
						else {
							showErrorMessage(Messages.getString("RemoteViewPanel.MsgDialogOptionDisabledDisconnected"));
						}
					}
				}
			);
			collabButton.addMouseListener(
					new MouseAdapter() {
						public void mouseEntered(MouseEvent e){
							collabButton.setIcon(icons.getIcon(96));
						}
						public void mouseExited(MouseEvent e){
							collabButton.setIcon(icons.getIcon(95));
						}
					}
				);
			collabButton.addFocusListener(
					new FocusAdapter() {
						public void focusGained(FocusEvent e){
							collabButton.setIcon(icons.getIcon(96));
						}
						public void focusLost(FocusEvent e){
							collabButton.setIcon(icons.getIcon(95));
						}
					}
				);
		}
		return collabButton;
	}


	/**
	 * System information button, it requests system information from the
	 * remote machine.
	 * @return The system information button
	 * @see JButton
	 */
	private JButton getSystemInfoButton() {
		if(systemInfoButton == null) {
			systemInfoButton = new JButton();
			systemInfoButton.setToolTipText(Messages.getString("RemoteViewPanel.SysInfoButtonTooltip"));
			systemInfoButton.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.SysInfoButtonAccessibleName"));
			systemInfoButton.getAccessibleContext().setAccessibleDescription(Messages.getString("RemoteViewPanel.SysInfoButtonAccessibleDesc"));
			systemInfoButton.setBorder(BorderFactory.createEmptyBorder());
			systemInfoButton.setOpaque(false);
			systemInfoButton.setIcon(icons.getIcon(25));
			systemInfoButton.setDisabledIcon(icons.getIcon(24));
			systemInfoButton.setPressedIcon(icons.getIcon(66));
			systemInfoButton.setEnabled(false);
			systemInfoButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if((forthConnection != null) && (forthConnection.isConnected())) {
							displayPane.requestFocusInWindow();
							if((forthConnection != null) && (forthConnection.isConnected())) {
								ForthPacket dataOut = new ForthPacket();
								// System information request
								dataOut.setType(18);
								try {
									// The request is a bare packet whose type is set to 18. A send
									// failure prints a stack trace and shows nothing to the user.
									forthConnection.send(dataOut);
								}
								catch(ForthConIOException ioe) {
									ioe.printStackTrace();
								}
								catch(ForthConClosedException cce) {
									cce.printStackTrace();
								}
							}
						}
						else {
							JOptionPane.showMessageDialog(RemoteViewPanel.this, Messages.getString("RemoteViewPanel.MsgDialogOptionDisabledDisconnected"), CompileTimeConstants.getAppName(), JOptionPane.INFORMATION_MESSAGE);
						}
					}
				}
			);
			systemInfoButton.addMouseListener(
				new MouseAdapter() {
					public void mouseEntered(MouseEvent e){
						systemInfoButton.setIcon(icons.getIcon(65));
					}
					public void mouseExited(MouseEvent e){
						systemInfoButton.setIcon(icons.getIcon(25));
					}
				}
			);
			systemInfoButton.addFocusListener(
				new FocusAdapter() {
					public void focusGained(FocusEvent e){
						systemInfoButton.setIcon(icons.getIcon(65));
					}
					public void focusLost(FocusEvent e){
						systemInfoButton.setIcon(icons.getIcon(25));
					}
				}
			);
		}
		return systemInfoButton;
	}


	/**
	 * Settings menu button
	 * @return The settings menu button
	 * @see JButton
	 */
	private JButton getSettingsButton() {
		if(settingsButton == null) {
			settingsButton = new JButton();
			settingsButton.setToolTipText(Messages.getString("RemoteViewPanel.ConfigButtonTooltip"));
			settingsButton.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.ConfigButtonAccessibleName"));
			settingsButton.getAccessibleContext().setAccessibleDescription(Messages.getString("RemoteViewPanel.ConfigButtonAccessibleDesc"));
			settingsButton.setBorder(BorderFactory.createEmptyBorder());
			settingsButton.setOpaque(false);
			settingsButton.setIcon(icons.getIcon(43));
			settingsButton.setPressedIcon(icons.getIcon(62));
			settingsButton.setDisabledIcon(icons.getIcon(42));
			settingsButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Settings are offered only while disconnected. When connected, the user
						// is told the option is disabled.
						if((forthConnection != null) && (forthConnection.isConnected())) {
							JOptionPane.showMessageDialog(RemoteViewPanel.this, Messages.getString("RemoteViewPanel.MsgDialogOptionDisabledConnected"), CompileTimeConstants.getAppName(), JOptionPane.INFORMATION_MESSAGE);
						}
						else {
							JPopupMenu settingsPopup = getSettingsPopup();
							if(buttonToolBar.getOrientation() == SwingConstants.VERTICAL) {
								settingsPopup.show(settingsButton, settingsButton.getWidth() + 28, 0);
							}
							else {
								settingsPopup.show(settingsButton, 0, settingsButton.getHeight() + 2);
							}
						}
					}
				}
			);
			settingsButton.addMouseListener(
				new MouseAdapter() {
					public void mouseEntered(MouseEvent e){
						settingsButton.setIcon(icons.getIcon(61));
					}
					public void mouseExited(MouseEvent e){
						settingsButton.setIcon(icons.getIcon(43));
					}
				}
			);
			settingsButton.addFocusListener(
				new FocusAdapter() {
					public void focusGained(FocusEvent e){
						settingsButton.setIcon(icons.getIcon(61));
					}
					public void focusLost(FocusEvent e){
						settingsButton.setIcon(icons.getIcon(43));
					}
				}
			);
		}
		return settingsButton;
	}


	/**
	 * The action button shows the action popup menu, or the guidance popup
	 * menu when the session is in guidance mode
	 * @see JButton
	 * @return The Action button
	 */
	private JButton getActionButton(){
		if(actionButton == null){
			actionButton = new JButton();
			actionButton.setToolTipText(Messages.getString("RemoteViewPanel.ActionButtonTooltip"));
			actionButton.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.ActionButtonAccessibleName"));
			actionButton.getAccessibleContext().setAccessibleDescription(Messages.getString("RemoteViewPanel.ActionButtonAccessibleDesc"));
			actionButton.setBorder(BorderFactory.createEmptyBorder());
			actionButton.setOpaque(false);
			actionButton.setIcon(icons.getIcon(21));
			actionButton.setDisabledIcon(icons.getIcon(20));
			actionButton.setPressedIcon(icons.getIcon(60));
			actionButton.setEnabled(false);
			actionButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// The popup is rebuilt on every click, so it follows the current
						// capability mask, tool list and privacy state. Guidance sessions get the
						// guidance popup instead.
						if((forthConnection != null) && (forthConnection.isConnected())) {
							JPopupMenu popup;
							// Session mode 2 is guidance mode
							if(forthConnection.getSessionMode() == 2) {
								popup = getGuidancePopup();
							}
							else {
								popup = getActionPopup();
							}
							if(buttonToolBar.getOrientation() == SwingConstants.VERTICAL) {
								popup.show(actionButton, actionButton.getWidth() + 2, 0);
							}
							else {
								popup.show(actionButton, 0, actionButton.getHeight() + 2);
							}
						}
						else {
							JOptionPane.showMessageDialog(RemoteViewPanel.this, Messages.getString("RemoteViewPanel.MsgDialogOptionDisabledDisconnected"), CompileTimeConstants.getAppName(), JOptionPane.INFORMATION_MESSAGE);
						}
					}
				}
			);
			actionButton.addMouseListener(
					new MouseAdapter() {
						public void mouseEntered(MouseEvent e){
							actionButton.setIcon(icons.getIcon(59));
						}
						public void mouseExited(MouseEvent e){
							actionButton.setIcon(icons.getIcon(21));
						}
					}
				);
			actionButton.addFocusListener(
					new FocusAdapter() {
						public void focusGained(FocusEvent e){
							actionButton.setIcon(icons.getIcon(59));
						}
						public void focusLost(FocusEvent e){
							actionButton.setIcon(icons.getIcon(21));
						}
					}
				);
		}
		return actionButton;
	}


    /**
     * Returns the JButton object representing the file transfer control,
     * creating it on first use.
     * 
     * @return button for opening the "File Transfer Panel"
     */
    private JButton getTransferFileButton() {
        if (transferFileButton == null) {
            transferFileButton = new JButton();
            transferFileButton.setToolTipText(Messages.getString("RemoteViewPanel.FileTransferButtonTooltip")); //$NON-NLS-1$
            transferFileButton.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.FileTransferButtonAccessibleName")); //$NON-NLS-1$
            transferFileButton.getAccessibleContext().setAccessibleDescription(Messages.getString("RemoteViewPanel.FileTransferButtonAccessibleDesc")); //$NON-NLS-1$
            transferFileButton.setBorder(BorderFactory.createEmptyBorder());
            transferFileButton.setOpaque(false);
            transferFileButton.setIcon(icons.getIcon(27));
            transferFileButton.setDisabledIcon(icons.getIcon(26));
            transferFileButton.setPressedIcon(icons.getIcon(72));
            transferFileButton.setEnabled(false);
            transferFileButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Shown whatever the connection state; each item checks the connection itself.
                    JPopupMenu popup = getTransferFilePopup();
                    if (buttonToolBar.getOrientation() == SwingConstants.VERTICAL) {
                        popup.show(transferFileButton, transferFileButton.getWidth() + 28, 0);
                    } else {
                        popup.show(transferFileButton, 0, transferFileButton.getHeight() + 2);
                    }
                }
            });
            transferFileButton.addMouseListener(new MouseAdapter() {
                public void mouseEntered(MouseEvent e) {
                    transferFileButton.setIcon(icons.getIcon(71));
                }

                public void mouseExited(MouseEvent e) {
                    transferFileButton.setIcon(icons.getIcon(27));
                }
            });
            transferFileButton.addFocusListener(new FocusAdapter() {
                public void focusGained(FocusEvent e) {
                    transferFileButton.setIcon(icons.getIcon(71));
                }

                public void focusLost(FocusEvent e) {
                    transferFileButton.setIcon(icons.getIcon(27));
                }
            });
        }
        return transferFileButton;
    }


    /**
     * Returns the JButton object representing the Clipboard Transfer control,
     * creating it on first use.
     * 
     * @return button for opening the "Clipboard Transfer Panel"
     */
    private JButton getTransferClipboardButton() {
        if (transferClipboardButton == null) {
            transferClipboardButton = new JButton();
            transferClipboardButton.setToolTipText(Messages.getString("RemoteViewPanel.ClipboardButtonTooltip")); //$NON-NLS-1$
            transferClipboardButton.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.ClipboardButtonAccessibleName")); //$NON-NLS-1$
            transferClipboardButton.getAccessibleContext().setAccessibleDescription(Messages.getString("RemoteViewPanel.ClipboardButtonAccessibleDesc")); //$NON-NLS-1$
            transferClipboardButton.setBorder(BorderFactory.createEmptyBorder());
            transferClipboardButton.setOpaque(false);
            transferClipboardButton.setIcon(icons.getIcon(35));
            transferClipboardButton.setDisabledIcon(icons.getIcon(34));
            transferClipboardButton.setPressedIcon(icons.getIcon(70));
            transferClipboardButton.setEnabled(false);
            transferClipboardButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    JPopupMenu popup = getTransferClipboardPopup();
                    if (buttonToolBar.getOrientation() == SwingConstants.VERTICAL) {
                        popup.show(transferClipboardButton, transferClipboardButton.getWidth() + 26, 0);
                    } else {
                        popup.show(transferClipboardButton, 0, transferClipboardButton.getHeight() + 2);
                    }
                }
            });
            transferClipboardButton.addMouseListener(new MouseAdapter() {
                public void mouseEntered(MouseEvent e) {
                    transferClipboardButton.setIcon(icons.getIcon(69));
                }

                public void mouseExited(MouseEvent e) {
                    transferClipboardButton.setIcon(icons.getIcon(35));
                }
            });
            transferClipboardButton.addFocusListener(new FocusAdapter() {
                public void focusGained(FocusEvent e) {
                    transferClipboardButton.setIcon(icons.getIcon(69));
                }

                public void focusLost(FocusEvent e) {
                    transferClipboardButton.setIcon(icons.getIcon(35));
                }
            });
        }
        return transferClipboardButton;
    }


    /**
     * Returns a popup menu containing miscellaneous actions for a remote
     * workstation. This menu allows items such as a "lock workstation" and
     * "secure attention" to be injected into the current connection.
     * 
     * @return a new popup menu with available remote actions
     */
    private JPopupMenu getActionPopup() {
        // Optional items appear only when their bit is set in the remote capability mask. Alt+F4
        // and Alt+Tab are always listed, followed by the remote tool list after a separator.
        JPopupMenu actionPopup = new CustomPopupMenu(SwingConstants.VERTICAL);

        Color childColor = new Color(0, 204, 255);

        // Hidden empty first item, so that a stray click on the popup
        // triggers no action.
        JMenuItem mi = new JMenuItem(""); //$NON-NLS-1$
        // The hidden empty first item is added before the real items, so the visible items start
        // at index 1.
        actionPopup.add(mi);
        mi.setVisible(false);

        if (forthConnection != null && (forthConnection.getRemoteCaps() & 2) != 0) { // Lock workstation
            JMenuItem lockWsMi = new JMenuItem(Messages.getString("RemoteViewPanel.LockWorkstationMenuItem")); //$NON-NLS-1$
            lockWsMi.setOpaque(false);
            lockWsMi.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.LockWorkstationMenuItemAccessibleName")); //$NON-NLS-1$
            lockWsMi.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (forthConnection != null && forthConnection.isConnected()) {
                        displayPane.requestFocusInWindow();
                        ForthPacket pack = new ForthPacket();
                        // The lock item sends a bare packet of type 27. A send failure is logged,
                        // and the action is still recorded as action 0.
                        pack.setType(27);
                        try {
                            forthConnection.send(pack);
                        } catch (ForthConIOException ce) {
                            logger.log(Level.WARNING, Messages.getString("RemoteViewPanel.LogMsgErrorSendLockWorkstation"), ce); //$NON-NLS-1$
                        } catch (ForthConClosedException ce) {
                            logger.log(Level.WARNING, Messages.getString("RemoteViewPanel.LogMsgErrorSendLockWorkstationConnClosed"), ce); //$NON-NLS-1$
                        }
                        eventRecorder.performAction(0, null);
                    }
                }
            });
            actionPopup.add(lockWsMi);
        }

        // The Privacy menu is only available if the provider has indicated
        // they support it
        if (forthConnection != null && (forthConnection.getRemoteCaps() & 0x4000) != 0) { // Private
            // mode.
            String privacyItemTxt = ""; //$NON-NLS-1$
            // The label follows privateModeEnabled at build time. Since the popup is rebuilt for
            // every click, it follows setPrivateModeEnabled.
            if (privateModeEnabled) {
                privacyItemTxt = Messages.getString("RemoteViewPanel.DisablePrivacyMenuItem"); //$NON-NLS-1$
            } else {
                privacyItemTxt = Messages.getString("RemoteViewPanel.EnablePrivacyMenuItem"); //$NON-NLS-1$
            }
            JMenuItem privacyMi = new JMenuItem(privacyItemTxt);
            privacyMi.setOpaque(false);
            privacyMi.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.PrivacyMenuItemAccesibleName")); //$NON-NLS-1$
            privacyMi.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (forthConnection != null && forthConnection.isConnected()) {
                        displayPane.requestFocusInWindow();
                        ForthPacket pack = new ForthPacket();
                        // Type 37 is sent while private mode is on and 36 while it is off, and the
                        // recorder gets action 2 or 1 to match. The flag itself changes only
                        // through setPrivateModeEnabled.
                        if (privateModeEnabled) {
                            pack.setType(37);
                        } else {
                            pack.setType(36);
                        }
                        try {
                            forthConnection.send(pack);
                        } catch (ForthConIOException ce) {
                            logger.log(Level.WARNING, Messages.getString("RemoteViewPanel.LogMsgErrorSendPrivacy"), ce); //$NON-NLS-1$
                        } catch (ForthConClosedException ce) {
                            logger.log(Level.WARNING, Messages.getString("RemoteViewPanel.LogMsgErrorSendPrivacyConnClosed"), ce); //$NON-NLS-1$
                        }
                        eventRecorder.performAction(
                                (privateModeEnabled) ? 2 : 1, null);
                    }
                }
            });
            actionPopup.add(privacyMi);
        }

        if (forthConnection != null && (forthConnection.getRemoteCaps() & 4) != 0) { // CAD
            JMenuItem cadMi = new JMenuItem(Messages.getString("RemoteViewPanel.CADInjectMenuItem")); //$NON-NLS-1$
            cadMi.setOpaque(false);
            cadMi.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.CADInjectMenuItemAccessibleName")); //$NON-NLS-1$
            cadMi.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (forthConnection != null && forthConnection.isConnected()) {
                        displayPane.requestFocusInWindow();
                        ForthPacket pack = new ForthPacket();
                        // The packet is prepared by setKeyCtrlAltDel and recorded as action 3.
                        pack.setKeyCtrlAltDel();
                        try {
                            forthConnection.send(pack);
                        } catch (ForthConIOException ce) {
                            logger.log(Level.WARNING, Messages.getString("RemoteViewPanel.LogMsgErrorSendCAD"), ce); //$NON-NLS-1$
                        } catch (ForthConClosedException ce) {
                            logger.log(Level.WARNING, Messages.getString("RemoteViewPanel.LogMsgErrorSendCADConnClosed"), ce); //$NON-NLS-1$
                        }
                        eventRecorder.performAction(3, null);
                    }
                }
            });
            actionPopup.add(cadMi);
        }

        // Alt+F4 and Alt+Tab need no capability bit. Both return focus first and are recorded as
        // actions 4 and 5.
        JMenuItem alt_f4Mi = new JMenuItem(Messages.getString("RemoteViewPanel.AF4InjectMenuItem")); //$NON-NLS-1$
        alt_f4Mi.setOpaque(false);
        alt_f4Mi.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.AF4InjectMenuItemAccessibleName")); //$NON-NLS-1$
        alt_f4Mi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                displayPane.requestFocusInWindow();
                if (forthConnection != null && forthConnection.isConnected()) {
                    ForthPacket pack = new ForthPacket();
                    pack.setKeyAltF4();
                    try {
                        forthConnection.send(pack);
                    } catch (ForthConIOException ce) {
                        logger.log(Level.WARNING, Messages.getString("RemoteViewPanel.LogMsgErrorSendAF4"), ce); //$NON-NLS-1$
                    } catch (ForthConClosedException ce) {
                        logger.log(Level.WARNING, Messages.getString("RemoteViewPanel.LogMsgErrorSendAF4ConnClosed"), ce); //$NON-NLS-1$
                    }
                    eventRecorder.performAction(4, null);
                }
            }
        });
        actionPopup.add(alt_f4Mi);

        JMenuItem alt_tabMi = new JMenuItem(Messages.getString("RemoteViewPanel.ATabInjectMenuItem")); //$NON-NLS-1$
        alt_tabMi.setOpaque(false);
        alt_tabMi.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.ATabInjectMenuItem")); //$NON-NLS-1$
        alt_tabMi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                displayPane.requestFocusInWindow();
                if (forthConnection != null && forthConnection.isConnected()) {
                    ForthPacket pack = new ForthPacket();
                    pack.setKeyAltTab();
                    try {
                        forthConnection.send(pack);
                    } catch (ForthConIOException ce) {
                        logger.log(Level.WARNING, Messages.getString("RemoteViewPanel.LogMsgErrorSendATab"), ce); //$NON-NLS-1$
                    } catch (ForthConClosedException ce) {
                        logger.log(Level.WARNING, Messages.getString("RemoteViewPanel.LogMsgErrorSendATabConnClosed"), ce); //$NON-NLS-1$
                    }
                    eventRecorder.performAction(5, null);
                }
            }
        });
        actionPopup.add(alt_tabMi);

        // New URL open request
        if (forthConnection != null && (forthConnection.getRemoteCaps() & 0x1000) != 0) {
            JMenuItem openUrlMi = new JMenuItem(Messages.getString("RemoteViewPanel.OpenURLMenuItem")); //$NON-NLS-1$
            openUrlMi.setOpaque(false);
            openUrlMi.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.OpenURLMenuItemAccessibleName")); //$NON-NLS-1$
            openUrlMi.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    displayPane.requestFocusInWindow();
                    if (forthConnection != null && forthConnection.isConnected()) {
                        // If the user cancels, the dialog returns null, and nothing is sent or recorded.
                        String urlStr = JOptionPane.showInputDialog(RemoteViewPanel.this, Messages.getString("RemoteViewPanel.OpenURLDialogTitle")); //$NON-NLS-1$
                        if (urlStr == null) {
                            return;
                        }
                        // The URL syntax is not checked on the client side.
                        ForthPacket pack = new ForthPacket();
                        // The entered text is sent as typed and recorded as action 6 together with
                        // that text.
                        ForthOpenURL open = new ForthOpenURL();
                        open.setUrl(urlStr);
                        pack.setOpenURL(open);
                        try {
                            forthConnection.send(pack);
                        } catch (ForthConIOException ce) {
                            logger.log(Level.WARNING, Messages.getString("RemoteViewPanel.LogMsgErrorSendOpenURL"), ce); //$NON-NLS-1$
                        } catch (ForthConClosedException ce) {
                            logger.log(Level.WARNING, Messages.getString("RemoteViewPanel.LogMsgErrorSendOpenURLConnClosed"), ce); //$NON-NLS-1$
                        }
                        eventRecorder.performAction(6, urlStr);
                    }
                }
            });
            actionPopup.add(openUrlMi);
        }

        // The tool list is read without a null check, so this popup needs a connection. The action
        // button builds it only while connected.
        actionPopup.addSeparator();
        ForthTool[] toolList = forthConnection.getToolList();
        int toolCount = forthConnection.getToolCount();
        JMenuItem[] toolsMi = new JMenuItem[toolCount];
        // Only the first toolCount entries are used. Each listener gets its own id and description
        // through final locals.
        for (int i = 0; i < toolCount; i++) {
            final byte toolId = toolList[i].getId();
            final String toolDesc = toolList[i].getDescription();
            toolsMi[i] = new JMenuItem(toolDesc);
            toolsMi[i].setOpaque(false);
            toolsMi[i].getAccessibleContext().setAccessibleName(toolDesc);
            toolsMi[i].addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (forthConnection != null && forthConnection.isConnected()) {
                        displayPane.requestFocusInWindow();
                        ForthPacket pack = new ForthPacket();
                        pack.setRunTool(toolId);
                        try {
                            forthConnection.send(pack);
                        } catch (ForthConIOException ce) {
                            String msg = Messages.getString("RemoteViewPanel.LogMsgErrorSendAction").replaceAll("'", "''"); //$NON-NLS-1$ //$NON-NLS-2$
                            Object[] msgArgs = { toolDesc };
                            Messages.getFormatter().applyPattern(msg);
                            logger.log(Level.WARNING, Messages.getFormatter().format(msgArgs), ce);
                        } catch (ForthConClosedException ce) {
                            String msg = Messages.getString("RemoteViewPanel.LogMsgErrorSendActionClosed").replaceAll("'", "''"); //$NON-NLS-1$ //$NON-NLS-2$
                            Object[] msgArgs = { toolDesc };
                            Messages.getFormatter().applyPattern(msg);
                            logger.log(Level.WARNING, Messages.getFormatter().format(msgArgs), ce);
                        }
                        // The recorder gets action 7 with the tool id as text, for example "5" for
                        // id 5.
                        eventRecorder.performAction(7, String.valueOf(toolId));
                    }
                }
            });
            actionPopup.add(toolsMi[i]);
        }

        return actionPopup;
    }


    /**
     * Returns a popup menu containing guidance <em>view</em> actions for a
     * remote view. This will allow the user to switch between a variety of
     * different remote pointer modes (Drawing, guidance, and highlight).
     * 
     * @return a new popup menu with available remote view actions
     */
    private JPopupMenu getGuidancePopup() {

        // Offers local pointer modes and a clear command. Choosing a mode changes only the cursor
        // and viewMode and leaves the attached listeners as they are.
        JPopupMenu guidancePopup = new CustomPopupMenu(SwingConstants.VERTICAL);

        Color childColor = new Color(0, 204, 255);

        // Hidden empty first item, so that a stray click on the popup
        // triggers no action.
        JMenuItem mi = new JMenuItem(""); //$NON-NLS-1$
        guidancePopup.add(mi);
        mi.setVisible(false);

        JMenuItem sendGuidanceMi = new JMenuItem(Messages.getString("RemoteViewPanel.GuidanceMenuItem")); //$NON-NLS-1$
        sendGuidanceMi.setOpaque(false);
        sendGuidanceMi.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.GuidanceMenuItemAccessibleName")); //$NON-NLS-1$
        sendGuidanceMi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                displayPane.requestFocusInWindow();
                if (forthConnection != null && forthConnection.isConnected()) {
                    // Guidance, drawing and highlight map to cursors 1, 2 and 3 and to the view
                    // modes of the same numbers.
                    setCursor(1);
                    viewMode = 1;
                }
            }
        });
        guidancePopup.add(sendGuidanceMi);

        JMenuItem drawingMi = new JMenuItem(Messages.getString("RemoteViewPanel.DrawingMenuItem")); //$NON-NLS-1$
        drawingMi.setOpaque(false);
        drawingMi.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.DrawingMenuItemAccessibleName")); //$NON-NLS-1$
        drawingMi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                displayPane.requestFocusInWindow();
                if (forthConnection != null && forthConnection.isConnected()) {
                    setCursor(2);
                    viewMode = 2;
                }
            }
        });
        guidancePopup.add(drawingMi);

        JMenuItem highlightMi = new JMenuItem(Messages.getString("RemoteViewPanel.HighlightMenuItem")); //$NON-NLS-1$
        highlightMi.setOpaque(false);
        highlightMi.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.HighlightMenuItemAccessibleName")); //$NON-NLS-1$
        highlightMi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                displayPane.requestFocusInWindow();
                if (forthConnection != null && forthConnection.isConnected()) {
                    setCursor(3);
                    viewMode = 3;
                }
            }
        });
        guidancePopup.add(highlightMi);

        JMenuItem clearInstructionsMi = new JMenuItem(Messages.getString("RemoteViewPanel.ClearInstructionsMenuItem")); //$NON-NLS-1$
        clearInstructionsMi.setOpaque(false);
        clearInstructionsMi.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.ClearInstructionsMenuItemAccessibleName")); //$NON-NLS-1$
        clearInstructionsMi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                displayPane.requestFocusInWindow();
                if (forthConnection != null && forthConnection.isConnected()) {
                    ForthGuidanceData forthGuidanceData = new ForthGuidanceData();
                    // Guidance action word 9 is sent for clear instructions. Any send failure is
                    // logged, reported and ends the session through disconnect.
                    forthGuidanceData.setActionWord(9);
                    ForthPacket pack = new ForthPacket();
                    pack.setGuidanceAction(forthGuidanceData);
                    try {
                        forthConnection.send(pack);
                    } catch (ForthException ex) {
                        logger.log(Level.SEVERE,
                                new StringBuffer().append(Messages.getString("RemoteViewPanel.LogMsgErrorSendGuidance")).append(ex).toString()); //$NON-NLS-1$
                        JOptionPane.showMessageDialog(RemoteViewPanel.this,
                                Messages.getString("RemoteViewPanel.MsgDialogErrorSendingPacket"), //$NON-NLS-1$
                                CompileTimeConstants.getAppName(), JOptionPane.ERROR_MESSAGE);
                        disconnect();
                    }
                }
            }
        });
        guidancePopup.add(clearInstructionsMi);
        return guidancePopup;
    }


	
	/**
	 * Creates the Guidance Actions Popup menu
	 * Contains Actions:
	 * 		Cancel Guidance
	 * 		Move Pointer Only
	 * 		Single Click
	 * 		Double Click
	 * 		Drag Start
	 * 		Drag Stop
	 */
	private JPopupMenu getGuidanceActionsPopup ()
	{
		// Each item sends its GUIDE_ code through the mouse input listener, so startInput must
		// already have created that listener.
		final JPopupMenu menu = new CustomPopupMenu(SwingConstants.VERTICAL);
		final Color bgColor = new Color (100,100,100);
		//add a headline item, just so its easy to know with popup is active in the moment
		JMenuItem item_action = new JMenuItem("");
		
		menu.add (item_action);
		item_action.setVisible(false);		
		
		item_action = null;
		
		item_action = new JMenuItem( Messages.getString("RemoteViewPanel.CancelInstructionsMenuItem") );
		
		item_action.setOpaque(false);
		item_action.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.CancelInstructionsMenuItemAccessibleName"));
		item_action.addActionListener (new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				//remove focus from popup menu
				displayPane.requestFocusInWindow();
				// guidance action code 0: cancel guidance
				mouseInputListener.sendGuidanceAction (0);
			} 
		});
		menu.add (item_action);
		
		item_action = null;
		// end menu item		
		
		item_action = null;
		item_action = new JMenuItem(Messages.getString("RemoteViewPanel.MoveGuidanceMenuItem") );
		
		item_action.setOpaque(false);
		item_action.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.MoveGuidanceMenuItemAccessibleName"));
		item_action.addActionListener (new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				//remove focus from popup menu
				displayPane.requestFocusInWindow();
				// Code 1 matches GUIDE_MOVE; the single click, double click, drag start and drag
				// end items send 2 to 5 in the same way.
				mouseInputListener.sendGuidanceAction (1);
				
			} 
		});		
		menu.add(item_action);	
		// end menu item
		
		item_action = null;
		item_action = new JMenuItem( Messages.getString("RemoteViewPanel.SingleClickGuidanceMenuItem") );
		
		item_action.setOpaque(false);
		item_action.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.SingleClickGuidanceMenuItemAccessibleName"));
		item_action.addActionListener (new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				//remove focus from popup menu
				displayPane.requestFocusInWindow();
				mouseInputListener.sendGuidanceAction (2);
			} 
		});
		menu.add(item_action);
		// end menu item

		item_action = null;
		item_action = new JMenuItem( Messages.getString("RemoteViewPanel.DoubleClickGuidanceMenuItem") );
		
		item_action.setOpaque (false);
		item_action.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.DoubleClickGuidanceMenuItemAccessibleName"));
		item_action.addActionListener (new ActionListener() {
			public void actionPerformed (ActionEvent e) {
				//remove focus from popup menu
				displayPane.requestFocusInWindow();
				mouseInputListener.sendGuidanceAction (3);
			} 
		});
		menu.add(item_action);
		// end menu item
		
		item_action = null;		
		item_action = new JMenuItem( Messages.getString("RemoteViewPanel.DragStartGuidanceMenuItem") );
		
		item_action.setOpaque(false);
		item_action.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.DragStartGuidanceMenuItemAccessibleName"));
		item_action.addActionListener (new ActionListener(){
			public void actionPerformed (ActionEvent e) {
				//remove focus from popup menu
				displayPane.requestFocusInWindow();
				mouseInputListener.sendGuidanceAction (4);
			} 
		});
		menu.add(item_action);
		// end menu item

		item_action = null;
		item_action = new JMenuItem( Messages.getString("RemoteViewPanel.DragEndGuidanceMenuItem") );
		
		item_action.setOpaque(false);
		item_action.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.DragEndGuidanceMenuItemAccessibleName"));
		item_action.addActionListener (new ActionListener(){
			public void actionPerformed (ActionEvent e) {
				//remove focus from popup menu
				displayPane.requestFocusInWindow();
				mouseInputListener.sendGuidanceAction (5);
			} 
		});
		menu.add(item_action);
		// end menu item
		
		return menu;		
	}
	
			
	/**
	 * Creates the "Transfer Files Options" popup menu
	 * Contains actions:
	 * 		Send File
	 * 		Pull File
	 * 		Open Transfer Directory
	 */
	private JPopupMenu getTransferFilePopup ()
	{
		// Items are built for every popup; sending needs filePane, which exists only after a
		// connect.
		final JPopupMenu menu = new CustomPopupMenu(SwingConstants.VERTICAL);
		JMenuItem item_action = new JMenuItem("");

		// add file transfer Popup Menu headline item, just so its easy to know with popup is active in the moment
		menu.add (item_action);
		item_action.setVisible(false);
		item_action = null;

		item_action = new JMenuItem( Messages.getString("RemoteViewPanel.SendFileMenuItem") );
		
		item_action.setOpaque(false);
		item_action.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.SendFileMenuItemAccessibleName"));
		item_action.addActionListener (new ActionListener(){
			public void actionPerformed (ActionEvent e)
			{
				//remove focus from popup menu
				displayPane.requestFocusInWindow();
				// if we are not connected then we can't send a file
				if (forthConnection == null || !forthConnection.isConnected())
				{
					JOptionPane.showMessageDialog(RemoteViewPanel.this, Messages.getString("RemoteViewPanel.MsgDialogOptionDisabledDisconnected"), CompileTimeConstants.getAppName(),JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				// Without a file pane the send is skipped without a message.
				if (forthConnection.isConnected() && filePane != null)
					filePane.sendFile();
			}
		});
		menu.add(item_action);
		// end menu item

		item_action = null;
		item_action = new JMenuItem( Messages.getString("RemoteViewPanel.PullFileMenuItem") );

		item_action.setOpaque(false);
		item_action.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.PullFileMenuItemAccessibleName"));
		item_action.addActionListener (new ActionListener(){
			public void actionPerformed (ActionEvent e)
			{
				//remove focus from popup menu
				displayPane.requestFocusInWindow();
				// if we are not connected then we can't request a file
				if (forthConnection == null || !forthConnection.isConnected())
				{
					JOptionPane.showMessageDialog(RemoteViewPanel.this, Messages.getString("RemoteViewPanel.MsgDialogOptionDisabledDisconnected"), CompileTimeConstants.getAppName(),JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				else
				{
					ForthPacket packet = new ForthPacket();
					// packet type 10: file request
					packet.setType(10);
					try {
						forthConnection.send(packet);
					} catch (ForthConIOException c) {
						logger.log (Level.WARNING, Messages.getString("RemoteViewPanel.LogMsgErrorSendFileRequest"), c);
					} catch (ForthConClosedException p) {
						logger.log (Level.WARNING, Messages.getString("RemoteViewPanel.LogMsgErrorSendFilerequest"), p);
					}
				}
			}
		});
		menu.add(item_action);
		// end menu item

		item_action = null;
		item_action = new JMenuItem( Messages.getString("RemoteViewPanel.OpenFolderMenuItem") );

		item_action.setOpaque(false);
		item_action.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.OpenFolderMenuItemAccessibleName"));
		item_action.addActionListener (new ActionListener(){
			public void actionPerformed (ActionEvent e)
			{
				//remove focus from popup menu
				displayPane.requestFocusInWindow();
				// we could be connected or disconnected, doesn't matter, we can always open the transfer folder
				String directory = Preferences.INSTANCE.getFileTransferDir();
				// The folder comes from the preferences, and mkdir creates it when its parent
				// exists and does nothing when it is already there.
				File targetDir = new File (directory);
				targetDir.mkdir();

				// execute file manager and open folder
				try {
					// The file manager and the directory are joined with one space into a single
					// command string. Any failure is logged and shown with both values.
					Runtime.getRuntime().exec (Preferences.INSTANCE.getFileManager()+ " " + directory );
					
				} catch (Exception err) {
					logger.log (Level.WARNING, Messages.getString("RemoteViewPanel.LogMsgErrorOpenTransferFolder")+Preferences.INSTANCE.getFileManager(), err);
					String msgpattern = Messages.getString("RemoteViewPanel.MsgDlgErrorOpenFileManager").replaceAll("'","''");
					Object[] arguments = { Preferences.INSTANCE.getFileManager(), directory };
					Messages.getFormatter().applyPattern(msgpattern);
                    JOptionPane.showMessageDialog(RemoteViewPanel.this, Messages.getFormatter().format(arguments), Messages.getString("RemoteViewPanel.MsgDialogErrorOpenTransferFolderTitle"),JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		menu.add(item_action);
		// end menu item
		
		return menu;
	}

	

	/**
	 * "Transfer Clipboard" popup menu
	 * Contains Actions:
	 * 		Send Clipboard Content
	 * 		Get Clipboard Content
	 */
	private JPopupMenu getTransferClipboardPopup ()
	{
		final JPopupMenu menu = new CustomPopupMenu(SwingConstants.VERTICAL);
		JMenuItem item_action = new JMenuItem("");

		// add Transfer Clipboard Popup Menu headline item, just so its easy to know with popup is active in the moment
		menu.add (item_action);
		item_action.setVisible(false);
		item_action = null;

		item_action = new JMenuItem( Messages.getString("RemoteViewPanel.SendClipboardMenuItem") );

		item_action.setOpaque(false);
		item_action.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.SendClipboardMenuItemAccessibleName"));
		// Sends this side's clipboard, in Unicode when the connection requires it. The
		// confirmation and the recording follow the send attempt whatever its outcome.
		item_action.addActionListener (new ActionListener(){
			public void actionPerformed (ActionEvent e) {
				// if we are not connected then we can't send the clipboard
				if (forthConnection == null || !forthConnection.isConnected())
				{
					JOptionPane.showMessageDialog(RemoteViewPanel.this, Messages.getString("RemoteViewPanel.MsgDialogOptionDisabledDisconnected"), CompileTimeConstants.getAppName(),JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				//remove focus from popup menu
				displayPane.requestFocusInWindow();
				if (forthConnection != null && forthConnection.isConnected())
				{
					// Build a clipboard packet
					ForthPacket packet = new ForthPacket();
					// setClipBoard fills the packet from the local clipboard, with the Unicode
					// choice taken from the connection.
					packet.setClipBoard (forthConnection.isUnicodeRequired() );
             
					// Send it over
					try {
						forthConnection.send(packet);
					} catch (ForthConIOException r) {
						r.printStackTrace();
					} catch (ForthConClosedException d) {
						d.printStackTrace();
					}

					JOptionPane.showMessageDialog(RemoteViewPanel.this,Messages.getString("RemoteViewPanel.MsgDialogClipboardSent"), CompileTimeConstants.getAppName(),JOptionPane.INFORMATION_MESSAGE);
					eventRecorder.clipboardSent();
				}
			}
		});
		menu.add(item_action);
		// end menu item

		item_action = null;
		item_action = new JMenuItem( Messages.getString("RemoteViewPanel.PullClipboardMenuItem") );

		item_action.setOpaque(false);
		item_action.getAccessibleContext().setAccessibleName( Messages.getString("RemoteViewPanel.PullClipboardMenuItemAccessibleName") );
		item_action.addActionListener (new ActionListener(){
			public void actionPerformed (ActionEvent e) {
				// if we are not connected then we can't request the clipboard
				if (forthConnection == null || !forthConnection.isConnected())
				{
					JOptionPane.showMessageDialog(RemoteViewPanel.this, Messages.getString("RemoteViewPanel.MsgDialogOptionDisabledDisconnected"), CompileTimeConstants.getAppName(),JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				//remove focus from popup menu
				displayPane.requestFocusInWindow();
				if (forthConnection != null && forthConnection.isConnected())
				{
					// Build a clipboard request packet (type 20)
					ForthPacket packet = new ForthPacket();
					packet.setType(20);
					// Send it over
					try {
						forthConnection.send(packet);
					} catch (ForthConIOException r) {
						r.printStackTrace();
					} catch (ForthConClosedException d) {
						d.printStackTrace();
					}
				}
			}
		});
		menu.add(item_action);
		// end menu item

		return menu;
	}


	/**
	 * The "Settings" popup menu
	 * Contains Actions:
	 * 		Configuration
	 * 		Separator (optional)
	 *		Remote Install
	 *		Remote Uninstall
	 */
	private JPopupMenu getSettingsPopup ()
	{
		// Configuration is always listed. The remote install and uninstall items follow a
		// separator only when that feature is built in.
		final JPopupMenu menu = new CustomPopupMenu(SwingConstants.VERTICAL);
		JMenuItem item = new JMenuItem("");

		menu.add(item);
		item.setVisible(false);

		item = null;
		item = new JMenuItem(Messages.getString("RemoteViewPanel.ConfigurationMenuItem"));

		item.setOpaque(false);
		item.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.ConfigurationMenuItemAccessibleName"));
		item.addActionListener (new ActionListener(){
			public void actionPerformed (ActionEvent e) {
				//remove focus from popup menu
				displayPane.requestFocusInWindow();
				// The settings dialog is modal and owned by the parent frame.
				SettingsDialog dialog = new SettingsDialog (parent);
				dialog.setModal(true);
				dialog.setVisible(true);
			}
		});
		menu.add(item);
		item = null;

		if (CompileTimeConstants.FEATURE_REMOTE_INSTALL)
		{
			// add separator
			menu.addSeparator();
			item = null;
			item = new JMenuItem(Messages.getString("RemoteViewPanel.RemoteInstallMenuItem"));
			item.setOpaque(false);
			item.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.RemoteInstallMenuItemAccessibleName"));
			// Install flow: collect the details, optionally edit a configuration, run the external
			// tool in a progress dialog, then optionally connect to the installed system.
			item.addActionListener (new ActionListener(){
				public void actionPerformed (ActionEvent e) {
					// dialog type 1: install
					RemoteInstallDialog input_dialog_1 = new RemoteInstallDialog (1);
					input_dialog_1.setModal(true);
					input_dialog_1.setVisible(true);
					// button code 1: cancel
					if (input_dialog_1.getButtonHitted() == 1)
						return;

					// get install command path
					String cmd = "";
					// The tool path is set only on Windows. Elsewhere cmd stays empty.
					if (System.getProperty("os.name").toLowerCase().startsWith("windows"))
						cmd = "lib\\win\\forthri.exe";

					// add domainname to userid
					String userid;
					if (input_dialog_1.getDomain().trim().equals("") || input_dialog_1.getDomain().trim().equals("local"))
						userid = input_dialog_1.getUserId();
					else
						userid = input_dialog_1.getDomain() + "\\" + input_dialog_1.getUserId();

					// assemble configfile
					File configfile = input_dialog_1.getConfigFile();

					// assemble arguments
					String[] cmdarray = new String[6];
					// Argument order: tool, the word install, system address, user id, password,
					// configuration path.
					cmdarray[0]=cmd;
					cmdarray[1]="install";
					cmdarray[2]=input_dialog_1.getSystemAddress();
					cmdarray[3]=userid;
					cmdarray[4]=input_dialog_1.getPassword();
					cmdarray[5]=configfile.getAbsolutePath();

					// get connect values
					boolean node_lookup = input_dialog_1.isAutoConnect();
					String nodename = input_dialog_1.getSystemAddress();

					// if we ask to edit settings before install
					boolean delete_tmp_ayucfg = false;
					if (input_dialog_1.isEditConfig())
					{
						// getting settings as file instance as template, and edit them on fly here
						PatientInstallPreferences prefs = new PatientInstallPreferences();
						try {
							// A load failure is ignored, and editing continues with whatever prefs
							// holds.
							prefs.loadFromFile(configfile);
						} catch (IOException e1) {}

						// direct show settings to edit here before these are saved as config-file and use for remote installation
						RemoteInstallSettingsDialog ppd = new RemoteInstallSettingsDialog (prefs);
						ppd.setModal(true);
						ppd.setVisible(true);

						// if canceled then exit
						if (ppd.getButtonHitted() == 1)
								return;

						// or continue with settings to edit ..
						PatientSettingsDialog psd = new PatientSettingsDialog(prefs);
						psd.setModal(true);
						psd.setVisible(true);

						// if canceled then exit
						if (psd.getButtonHitted() == 1)
								return;

						//  ask for save changes to the settings in a file ..
						int save_mod = JOptionPane.showConfirmDialog(RemoteViewPanel.this, Messages.getString( "RemoteViewPanel.MsgDialogAskSaveConfigChanges" ), CompileTimeConstants.getAppName(), JOptionPane.YES_NO_OPTION);
						// Yes lets the user choose where to save. Cancelling that chooser, or
						// answering No, writes to a temporary file that is deleted after the
						// install.
						if (save_mod == JOptionPane.YES_OPTION)
						{
							String path = "";
							if (System.getProperty("os.name").startsWith("Win"))
								path = ".\\lib\\win\\cfg";
							JFileChooser chooser = new JFileChooser (path);
							chooser.setDialogTitle (Messages.getString( "RemoteViewPanel.SaveConfigChangesDialogTitle"));
							int res = chooser.showSaveDialog (RemoteViewPanel.this);
							if (res == JFileChooser.APPROVE_OPTION)
									configfile = chooser.getSelectedFile();
							else
							{
								try {
									// .. or make a temporary file and delete it after install has completed
									configfile = File.createTempFile ("ayucfg", "cfg");
									delete_tmp_ayucfg = true;
								} catch (IOException er) {
									JOptionPane.showMessageDialog(RemoteViewPanel.this, Messages.getString("RemoteViewPanel.MsgDialogErrorSavingTmpSettings"), CompileTimeConstants.getAppName(), JOptionPane.ERROR_MESSAGE);
									return;
								}
							}
						}
						else {
							try {
								// or make a temporary file and delete it after install has completed
								configfile = File.createTempFile ("ayucfg", "cfg");
								delete_tmp_ayucfg = true;
							} catch (IOException er) {
								JOptionPane.showMessageDialog(RemoteViewPanel.this, Messages.getString("RemoteViewPanel.MsgDialogErrorSavingTmpSettings"), CompileTimeConstants.getAppName(), JOptionPane.ERROR_MESSAGE);
								return;
							}
						}

						// now save settings into configfile
						try {
							// The edited settings are written out, and their path replaces
							// argument 5.
							prefs.saveToFile (configfile);
						} catch (IOException er) {
							JOptionPane.showMessageDialog(RemoteViewPanel.this, Messages.getString("RemoteViewPanel.MsgDialogErrorInstallSettings"), CompileTimeConstants.getAppName(), JOptionPane.ERROR_MESSAGE);
							return;
						}

						// in the end set saved settingsfile as config-file for remote install
						cmdarray[5]=configfile.getAbsolutePath();
					}

					// now fire install request
					InstallProgressDialog input_dialog_2 = new InstallProgressDialog (1);
					// The working directory is the folder holding the executable, so relative
					// paths inside the tool resolve there. On non-Windows systems cmd stays empty,
					// new File("").getParentFile() is null, and the working directory becomes null,
					// which means the current process directory.
					input_dialog_2.setCommand(cmdarray, new File(cmdarray[0]).getParentFile());
					input_dialog_2.setModal(true);
					input_dialog_2.setVisible(true);

					// delete temporary saved settings file
					if (delete_tmp_ayucfg)
						configfile.delete();

					// if install was successful and auto connect was chosen, connect to the system
					if (input_dialog_2.isSuccess() && node_lookup)
						doConnect (nodename);
				}
			});
			menu.add(item);
			item = null;

			item = new JMenuItem(Messages.getString("RemoteViewPanel.RemoteUninstallMenuItem"));
			item.setOpaque(false);
			item.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.RemoteUninstallMenuItemAccessibleName"));
			item.addActionListener (new ActionListener(){
				public void actionPerformed (ActionEvent e) {
					// same procedure as at remote-install, dialog type 2: uninstall
					RemoteInstallDialog uninstall_dialog_1 = new RemoteInstallDialog (2);
					uninstall_dialog_1.setModal(true);
					uninstall_dialog_1.setVisible(true);
					if (uninstall_dialog_1.getButtonHitted() == 1)
						return;

					// get install command path
					String cmd = "";
					if ( System.getProperty("os.name").toLowerCase().startsWith("windows") )
						cmd = "lib\\win\\forthri.exe";

					// add domainname to userid
					String userid;
					if (uninstall_dialog_1.getDomain().trim().equals("") || uninstall_dialog_1.getDomain().trim().equals("local")) 
							userid = uninstall_dialog_1.getUserId();
					else
							userid = uninstall_dialog_1.getDomain()+ "\\" + uninstall_dialog_1.getUserId();

					// assemble arguments
					String[] cmdarray = new String[5];
					// Argument order: tool, the word uninstall, system address, user id, password.
					cmdarray[0]=cmd;
					cmdarray[1]="uninstall";
					cmdarray[2]=uninstall_dialog_1.getSystemAddress();
					cmdarray[3]=userid;
					cmdarray[4]=uninstall_dialog_1.getPassword();

					// now fire uninstall request
					InstallProgressDialog uninstall_dialog_2 = new InstallProgressDialog (2);
					uninstall_dialog_2.setCommand(cmdarray, new File(cmdarray[0]).getParentFile());
					uninstall_dialog_2.setModal(true);
					uninstall_dialog_2.setVisible(true);
				}
			});
			menu.add(item);
			item = null;
		}
		
		return menu;
	}

    
    /**
     * Builds the 'Help' popup menu.
     */
    private JPopupMenu getHelpPopup() {

        // Built per click. CustomPopupMenu(1) is vertical, since 1 equals SwingConstants.VERTICAL.
        JPopupMenu popupMenu = new CustomPopupMenu(1);
        JMenuItem fillMenuItem = new JMenuItem(""); //$NON-NLS-1$
        popupMenu.add(fillMenuItem);
        fillMenuItem.setVisible(false);

        Color highLight = new Color(242, 101, 33);

        // Help
        JMenuItem helpMenuItem = new JMenuItem(Messages.getString("RemoteViewPanel.HelpMenuItem")); //$NON-NLS-1$
        helpMenuItem.setOpaque(false);
        helpMenuItem.getAccessibleContext()
                .setAccessibleName(Messages.getString("RemoteViewPanel.HelpMenuItemAccessibleName")); //$NON-NLS-1$
        helpMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                displayPane.requestFocusInWindow();
                // showHelp reports failure by returning false, which brings up an error dialog.
                boolean showOK = help.showHelp();
                if (!showOK) {
                    JOptionPane.showMessageDialog(RemoteViewPanel.this, Messages
                            .getString("RemoteViewPanel.MsgDialogErrorShowingHelp"), //$NON-NLS-1$
                            CompileTimeConstants.getAppName(), JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        popupMenu.add(helpMenuItem);

        // About
        JMenuItem aboutMenuItem = new JMenuItem(Messages.getString("RemoteViewPanel.AboutMenuItem")); //$NON-NLS-1$
        aboutMenuItem.setOpaque(false);
        aboutMenuItem.getAccessibleContext().setAccessibleName(
                Messages.getString("RemoteViewPanel.AboutMenuItemAccessibleName")); //$NON-NLS-1$
        aboutMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                // The about screen is a SplashScreen built from an icon. Focusability and focus
                // are then returned to the display pane.
                new SplashScreen(icons.getIcon(3), null, JOptionPane
                        .getFrameForComponent(RemoteViewPanel.this), true);

                displayPane.setFocusable(true);
                displayPane.requestFocusInWindow();
            }
        });
        popupMenu.add(aboutMenuItem);

        if (CompileTimeConstants.FEATURE_GET_SUPPORT_LINK) {
            JMenuItem getSupportMenuItem = new JMenuItem(Messages.getString("RemoteViewPanel.GetSupportMenuItem")); //$NON-NLS-1$
            getSupportMenuItem.setOpaque(false);
            getSupportMenuItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // If the browser cannot be opened, the error text is shown with the support
                    // URL appended.
                    if (!BrowserLaunch.openWeb(Preferences.INSTANCE.getBugReportingURL())) {
                        JOptionPane.showMessageDialog(RemoteViewPanel.this, Messages
                                .getString("RemoteViewPanel.MsgDialogErrorOpenBrowser") //$NON-NLS-1$
                                + Preferences.INSTANCE.getBugReportingURL());
                    }

                    displayPane.requestFocusInWindow();
                }
            });
            popupMenu.add(getSupportMenuItem);
        }
        return popupMenu;
    }


    /**
     * Builds the 'Tools' popup menu.
     */
    private JPopupMenu getToolsPopup() {

        // Built per click. Feature flags decide whether the gatherer and quick input items appear,
        // and the remaining items are always present.
        JPopupMenu popupMenu = new CustomPopupMenu(1);

        final Color highLight = new Color(242, 101, 33);

        JMenuItem fillMenuItem = new JMenuItem(""); //$NON-NLS-1$
        popupMenu.add(fillMenuItem);
        fillMenuItem.setVisible(false);

        // Egatherer
        if (CompileTimeConstants.FEATURE_EGATHERER) {
            JMenuItem egathererMenuItem = new JCheckBoxMenuItem(Messages
                    .getString("RemoteViewPanel.RunEgathererMenuItem")); //$NON-NLS-1$
            egathererMenuItem.setOpaque(false);
            egathererMenuItem.getAccessibleContext().setAccessibleName(
                    Messages.getString("RemoteViewPanel.RunEgathererMenuItemAccessibleName")); //$NON-NLS-1$
            egathererMenuItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The controller runs the gatherer. The item's check state is never read.
                    controller.runEgatherer();

                    displayPane.requestFocusInWindow();
                }
            });
            popupMenu.add(egathererMenuItem);
            popupMenu.addSeparator();
        }
        
        if (CompileTimeConstants.FEATURE_INPUT_BOX) {
            inputBoxTool = new JCheckBoxMenuItem(Messages.getString("RemoteViewPanel.QuickTextInputMenuItem"));
            inputBoxTool.setOpaque(false);
            ((JCheckBoxMenuItem)inputBoxTool).setSelected(inputBoxEnabled);
            inputBoxTool.getAccessibleContext().setAccessibleName(
                    Messages.getString("RemoteViewPanel.QuickTextInputMenuItemAccessibleName"));
            // Toggles the stored flag and any live key listener through setInputBoxEnabled. The
            // check mark comes from inputBoxEnabled each time the popup is built.
            inputBoxTool.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setInputBoxEnabled(!inputBoxEnabled);
                    displayPane.requestFocusInWindow();
                }
            });
            popupMenu.add(inputBoxTool);
        }

        // Drawing mode
        JMenuItem modeMenuItem = new JCheckBoxMenuItem(Messages.getString("RemoteViewPanel.DrawingToolMenuItem")); //$NON-NLS-1$
        modeMenuItem.setOpaque(false);
        ((JCheckBoxMenuItem) modeMenuItem).setSelected(viewMode == 2);
        modeMenuItem.getAccessibleContext().setAccessibleName(
                Messages.getString("RemoteViewPanel.DrawingToolMenuItemAccessiblename")); //$NON-NLS-1$
        // Drawing toggles between VIEW_DRAWING and VIEW_TAKEOVER. Entering it runs setInput off
        // and then on, so startInput attaches only the mouse listener, and then clears inputEvents
        // while that listener stays attached.
        modeMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                if ((forthConnection != null) && (forthConnection.isConnected())) {

                    // Leaving drawing removes all input listeners and restores the target cursor.
                    if (viewMode == 2) {
                        setCursor(0);
                        viewMode = 0;
                        setInput(false);
                        inputEvents = false;
                    } else {
                        setCursor(2);
                        viewMode = 2;
                        setInput(false);
                        setInput(true);
                        inputEvents = false;
                    }
                }

                displayPane.requestFocusInWindow();
            }
        });
        popupMenu.add(modeMenuItem);

        // Highlight mode
        modeMenuItem = new JCheckBoxMenuItem(Messages.getString("RemoteViewPanel.HighlightToolMenuItem")); //$NON-NLS-1$
        modeMenuItem.setOpaque(false);
        ((JCheckBoxMenuItem) modeMenuItem).setSelected(viewMode == 3);
        modeMenuItem.getAccessibleContext().setAccessibleName(
                Messages.getString("RemoteViewPanel.HighlightToolMenuItemAccessibleName")); //$NON-NLS-1$
        // Highlight works the same way, with VIEW_HIGHLIGHT and cursor 3.
        modeMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                if ((forthConnection != null) && (forthConnection.isConnected())) {

                    if (viewMode == 3) {
                        setCursor(0);
                        viewMode = 0;
                        setInput(false);
                        inputEvents = false;
                    } else {
                        setCursor(3);
                        viewMode = 3;
                        setInput(false);
                        setInput(true);
                        inputEvents = false;
                    }
                }

                displayPane.requestFocusInWindow();
            }
        });
        popupMenu.add(modeMenuItem);

        // Clear instructions
        modeMenuItem = new JMenuItem(Messages.getString("RemoteViewPanel.ClearInstructionsMenuItem")); //$NON-NLS-1$
        modeMenuItem.setOpaque(false);
        modeMenuItem.getAccessibleContext().setAccessibleName(
                Messages.getString("RemoteViewPanel.ClearInstructionsMenuItemAccessibleName")); //$NON-NLS-1$
        modeMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                if ((forthConnection != null) && (forthConnection.isConnected())) {

                    // Same clear command as in the guidance popup: action word 9, with disconnect
                    // on any send failure.
                    ForthGuidanceData guidancePacket = new ForthGuidanceData();
                    guidancePacket.setActionWord(9);

                    ForthPacket packet = new ForthPacket();
                    packet.setGuidanceAction(guidancePacket);

                    try {
                        forthConnection.send(packet);
                    }
                    catch (ForthException ex) {
                        logger.log(Level.SEVERE, Messages.getString("RemoteViewPanel.LogMsgErrorSendGuiddance"), ex); //$NON-NLS-1$
                        JOptionPane.showMessageDialog(RemoteViewPanel.this, Messages
                                .getString("RemoteViewPanel.MsgDialogErrosendGuidancePacket"), //$NON-NLS-1$
                                CompileTimeConstants.getAppName(), JOptionPane.ERROR_MESSAGE);
                        disconnect();
                    }

                }

                displayPane.requestFocusInWindow();
            }
        });
        popupMenu.add(modeMenuItem);

        // Capture screenshot
        popupMenu.addSeparator();
        JMenuItem screenshotMenuItem = new JMenuItem(Messages.getString("RemoteViewPanel.CaptureScreenMenuItem")); //$NON-NLS-1$
        screenshotMenuItem.setOpaque(false);
        screenshotMenuItem.getAccessibleContext().setAccessibleName(
                Messages.getString("RemoteViewPanel.CaptureScreenMenuItemAccessibleName")); //$NON-NLS-1$
        screenshotMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                displayPane.requestFocusInWindow();
                // The screenshot is taken and saved on a separate thread, which also shows the
                // save dialog.
                new Thread() {
                    public void run() {
                        BufferedImage image = displayPane.saveScreenshot();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss"); //$NON-NLS-1$
                        try {
                            // The default name joins the remote user, the remote address and a
                            // yyyyMMdd_HHmmss timestamp with underscores and adds a .jpg
                            // extension.
                            String fileName = forthConnection.getRemoteUser() + "_" + forthConnection.getRemoteAddress()
                                    + "_" + sdf.format(new Date()) + ".jpg"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                            File file = new File(fileName);
                            fileChooser.setSelectedFile(file);
                            fileChooser.setDialogTitle(Messages.getString("RemoteViewPanel.CaptureScreenDialogTitle")); //$NON-NLS-1$
                            fileChooser.setApproveButtonText(Messages.getString("RemoteViewPanel.SaveButton")); //$NON-NLS-1$
                            int fileChooserResponse = fileChooser.showSaveDialog(RemoteViewPanel.this);
                            // The image is written and recorded only when the user approves the
                            // dialog. Cancelling writes nothing.
                            if (fileChooserResponse == JFileChooser.APPROVE_OPTION) {
                                ImageIO.write(image, "jpg", fileChooser.getSelectedFile()); //$NON-NLS-1$
                                eventRecorder.toolsScreenCapture(fileChooser.getSelectedFile().getPath());
                            }
                        }
                        catch (IOException e) {
                            // Write failures show an error dialog with no parent.
                            JOptionPane.showMessageDialog(null, Messages.getString("RemoteViewPanel.MsgDialogErrorScreenshot"), //$NON-NLS-1$
                                    Messages.getString("RemoteViewPanel.ErrorScreenshotDialogTitle"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
                        }
                    }
                }.start();
            }
        });

        popupMenu.add(screenshotMenuItem);

        popupMenu.addSeparator();

        // Optimal video
        JMenuItem accelerateEnableMenuItem = new JMenuItem(Messages.getString("RemoteViewPanel.OptimalVideoMenuItem")); //$NON-NLS-1$
        accelerateEnableMenuItem.setOpaque(false);
        accelerateEnableMenuItem.getAccessibleContext().setAccessibleName(
                Messages.getString("RemoteViewPanel.OptimalVideoMenuItemAccessibleName")); //$NON-NLS-1$
        // The optimal video item sends type 77 and the restore item type 78. A send failure is
        // logged, shown and ends the session, and the recorder is told in either case.
        accelerateEnableMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                if ((forthConnection != null) && (forthConnection.isConnected())) {
                    ForthPacket packet = new ForthPacket();
                    packet.setType(77);

                    try {
                        forthConnection.send(packet);
                    }
                    catch (ForthException ex) {
                        logger.log(Level.SEVERE, Messages
                                .getString("RemoteViewPanel.LogMsgErrorSendingAccelPacket"), ex); //$NON-NLS-1$
                        JOptionPane.showMessageDialog(RemoteViewPanel.this, Messages
                                .getString("RemoteViewPanel.MsgDialogErrorSendingAccelPacket"), //$NON-NLS-1$
                                CompileTimeConstants.getAppName(), JOptionPane.ERROR_MESSAGE);
                        disconnect();
                    }

                    displayPane.requestFocusInWindow();
                    // Optimal video is recorded as acceleration disabled, and restore as
                    // acceleration enabled.
                    eventRecorder.accelerationDisabled();
                }
            }
        });

        popupMenu.add(accelerateEnableMenuItem);

        // Restore video
        JMenuItem accelerateDisableMenuItem = new JMenuItem(Messages.getString("RemoteViewPanel.RestoreVideoMenuItem")); //$NON-NLS-1$
        accelerateDisableMenuItem.setOpaque(false);
        accelerateDisableMenuItem.getAccessibleContext().setAccessibleName(
                Messages.getString("RemoteViewPanel.RestoreVideoMenuItemAccessibleName")); //$NON-NLS-1$
        accelerateDisableMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                if ((forthConnection != null) && (forthConnection.isConnected())) {
                    ForthPacket packet = new ForthPacket();
                    packet.setType(78);

                    try {
                        forthConnection.send(packet);
                    }
                    catch (ForthException ex) {
                        logger.log(Level.SEVERE, Messages
                                .getString("RemoteViewPanel.LogMsgErrorSendingAccelPacket"), ex); //$NON-NLS-1$
                        JOptionPane.showMessageDialog(RemoteViewPanel.this, Messages
                                .getString("RemoteViewPanel.MsgDialogErrorSendingAccelPacket"), //$NON-NLS-1$
                                CompileTimeConstants.getAppName(), JOptionPane.ERROR_MESSAGE);
                        disconnect();
                    }

                    displayPane.requestFocusInWindow();
                    eventRecorder.accelerationEnabled();
                }
            }
        });
        popupMenu.add(accelerateDisableMenuItem);

        return popupMenu;
    }


    /**
     * Clears the pending request, marks this user as in control and applies the session mode
     * again, so the in-control buttons become enabled.
     */
    public void setControlGranted() {
        this.controller.setStateRequestingControl(false);
        this.controller.setInControl(true);
        setViewMode(currentSessionMode);
    }


    /**
     * While a request is pending, a revocation means the request was denied: the user is told and
     * control stays as it was. Otherwise control is dropped and the mode applied again, which
     * disables the in-control buttons.
     */
    public void setControlRevoked() {
        if (controller.isStateRequestingControl()) {
            showInfoMessage(Messages.getString("RemoteViewPanel.MsgDialogCollabSessionControlDenied")); //$NON-NLS-1$
            this.controller.setStateRequestingControl(false);
        } else {
            this.controller.setInControl(false);
            setViewMode(currentSessionMode);
        }
    }


    public SessionController getController() {
        return this.controller;
    }

    
    /**
     * Sets the ping status for the Remote View panel
     * 
     * @param ping
     *            Current ping time
     */
    public void setPingStatus(int ping) {

        // Three bands pick the open-button icon and tooltip: under 1000, under 2000, and the rest.
        // For example, 1500 gets the medium icon and the medium tooltip with 1500 as argument 0.
        // Secure and plain links use different icons in each band.
        if (ping < 1000) {
            if (this.forthConnection.isSecure()) {
                this.openButton.setIcon(icons.getIcon(11));
            } else {
                openButton.setIcon(icons.getIcon(7));
            }
            String message = Messages.getString("RemoteViewPanel.TooltipGoodResponse").replaceAll("'", "''"); //$NON-NLS-1$ //$NON-NLS-2$
            Object[] args = { new Integer(ping) };
            Messages.getFormatter().applyPattern(message);
            openButton.setToolTipText(Messages.getFormatter().format(args));
        } else if (ping < 2000) {
            if (this.forthConnection.isSecure()) {
                this.openButton.setIcon(icons.getIcon(12));
            } else {
                openButton.setIcon(icons.getIcon(8));
            }

            String message = Messages.getString("RemoteViewPanel.TooltipMediumResponse").replaceAll("'", "''"); //$NON-NLS-1$ //$NON-NLS-2$
            Object[] args = { new Integer(ping) };
            Messages.getFormatter().applyPattern(message);
            openButton.setToolTipText(Messages.getFormatter().format(args));
        } else {
            if (this.forthConnection.isSecure()) {
                this.openButton.setIcon(icons.getIcon(10));
            } else {
                this.openButton.setIcon(icons.getIcon(6));
            }
            String message = Messages.getString("RemoteViewPanel.TooltipBadResponse").replaceAll("'", "''"); //$NON-NLS-1$ //$NON-NLS-2$
            Object[] args = { new Integer(ping) };
            Messages.getFormatter().applyPattern(message);
            openButton.setToolTipText(Messages.getFormatter().format(args));
        }
    }


    public boolean isPrivateModeEnabled() {
        return privateModeEnabled;
    }


    public void setPrivateModeEnabled(boolean privateModeEnabled) {
        this.privateModeEnabled = privateModeEnabled;
    }


    public ChatPanel getChatPanel() {
        return chatPanel;
    }


    public DisplayPane getRemoteDisplay() {
        return this.displayPane;
    }


    public byte getCurrentSessionMode() {
        return currentSessionMode;
    }

    
    public void showCollaborationDialog() {
        // Created once and shown on later calls. Team collaboration is offered only for
        // connections that do not go through a console relay.
        if (collabDialog == null) {
            boolean teamCollabEnabled = !this.forthConnection.isThroughConsoleRelay();
            boolean messageInvitesEnabled = CompileTimeConstants.FEATURE_COLLABORATION_INVITES;
            collabDialog = new CollaborationDialog(JOptionPane.getFrameForComponent(this), teamCollabEnabled, messageInvitesEnabled, controller);
        }

        collabDialog.setVisible(true);
    }
 

    public boolean askCreateNewSession() {
        JOptionPane pane = new JOptionPane();
        String[] collabVals = {
                Messages.getString("RemoteViewPanel.CreateNewSessionButton"), Messages.getString("RemoteViewPanel.JoinSessionButton") }; //$NON-NLS-1$ //$NON-NLS-2$
        // The first option is the default and maps to YES_OPTION, so choosing it returns true. The
        // second option, or closing the dialog, returns false.
        int collabResp = JOptionPane.showOptionDialog(JOptionPane.getFrameForComponent(RemoteViewPanel.this), Messages
                .getString("RemoteViewPanel.CreateOrJoinSessionOptionDialogText"), //$NON-NLS-1$
                CompileTimeConstants.getAppName(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null,
                collabVals, collabVals[0]);
        
        return (collabResp == JOptionPane.YES_OPTION);
    }

    
    public void setInputBoxEnabled(boolean enabled) {
        // Updates a live key listener as well. Later listeners pick the flag up in startInput and
        // unblockInput.
        if (keyInputListener != null) {
            keyInputListener.enableInputBox(enabled);
        }
        inputBoxEnabled = enabled;
    }

    
    public void displayTextInputBox(String title) {
        // Without a mouse listener, the box opens at (30, 10): the default (10, 10) moved 20
        // pixels right.
        int x = 10, y = 10;
        if (inputBox == null || inputBox.conn != forthConnection) {
            // The input box is bound to the current connection; a new connection gets a new box.
            inputBox = new QuickTextInputBox(forthConnection);
        }
        if (mouseInputListener != null) {
            x = mouseInputListener.getX();
            y = mouseInputListener.getY();
        }
        inputBox.display(displayPane, x + 20, y, title);
    }



    private JButton getRecordButton() {
        if (recordButton == null) {
            recordButton = new JButton();
            recordButton.setBorder(BorderFactory.createEmptyBorder());
            recordButton.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.ChatButtonAccessibleName"));
            recordButton.getAccessibleContext().setAccessibleDescription(Messages.getString("RemoteViewPanel.ChatButtonAccessibleDesc"));
            recordButton.setToolTipText("Record Session");
            recordButton.setPressedIcon(icons.getIcon(107));
            recordButton.setDisabledIcon(icons.getIcon(148));
            recordButton.setOpaque(false);
            recordButton.setEnabled(false);
            recordButton.setIcon(icons.getIcon(102));

            // Three cases. After a recorder crash only the error icons are shown. While recording,
            // a click ends the recording. Otherwise, with recording built in, the user picks a
            // .dat file and a new recording starts.
            recordButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // toggle recording status
                    if (eventRecorder.isCrashed()) {
                        recordButton.setPressedIcon(icons.getIcon(123));
                        recordButton.setIcon(icons.getIcon(123));
                        recordButton.setToolTipText("Not Recording");
                    } else if (eventRecorder.isRecording()) {
                        // click to stop recording
                        eventRecorder.endSession();
                        recordButton.setIcon(icons.getIcon(102));
                        recordButton.setToolTipText("Record Session");
                        recordButton.setPressedIcon(icons.getIcon(107));
                    } else {
                        // dump to a file
                        if (CompileTimeConstants.FEATURE_RECORD) {
                            // The default file name follows the screenshot pattern with a .dat
                            // extension.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                            String defaultName = forthConnection.getRemoteUser() + "_" + forthConnection.getRemoteAddress() + "_" + dateFormat.format(new Date()) + ".dat";
                            File f = new File(defaultName);
                            fileChooser.setSelectedFile(f);
                            fileChooser.setDialogTitle(Messages.getString("RemoteViewPanel.RecordSessionDialogTitle"));
                            fileChooser.setApproveButtonText(Messages.getString("RemoteViewPanel.SaveButton"));

                            int recordFileResponse = fileChooser.showSaveDialog(RemoteViewPanel.this);
                            if (recordFileResponse == JFileChooser.APPROVE_OPTION) {
                                // startNewSession gets 3 and the chosen absolute path. The button
                                // switches to the stop icons only after a file was approved.
                                eventRecorder.startNewSession(3, fileChooser.getSelectedFile().getAbsolutePath());
                                // session modes that already show a screen get an initial full frame
                                switch (currentSessionMode) {
                                    case 1:
                                    case 2:
                                    case 3:
                                        // A NullPointerException while building the frame is
                                        // caught and ignored, so recording still starts without
                                        // that frame.
                                        try {
                                            eventRecorder.newScreenUpdate(getFullScreen());
                                        } catch (NullPointerException ex1) {
                                        }
                                        break;
                                }
                                recordButton.setIcon(icons.getIcon(103));
                                recordButton.setToolTipText("Stop Recording Session");
                                recordButton.setPressedIcon(icons.getIcon(105));
                            }
                        }
                    }
                }
            });
            // Hover and focus icons follow the recorder state, and the crash state overrides the
            // other two.
            recordButton.addMouseListener(new MouseAdapter() {
                public void mouseEntered(MouseEvent e) {
                    if (eventRecorder.isCrashed()) {
                        recordButton.setPressedIcon(icons.getIcon(123));
                        recordButton.setIcon(icons.getIcon(123));
                        recordButton.setToolTipText("Not Recording");
                    } else if (eventRecorder.isRecording()) {
                        recordButton.setIcon(icons.getIcon(104));
                        recordButton.setToolTipText("Stop Recording Session");
                    } else {
                        recordButton.setIcon(icons.getIcon(106));
                        recordButton.setToolTipText("Record Session");
                    }
                }

                public void mouseExited(MouseEvent e) {
                    if (eventRecorder.isCrashed()) {
                        recordButton.setPressedIcon(icons.getIcon(123));
                        recordButton.setIcon(icons.getIcon(123));
                        recordButton.setToolTipText("Not Recording");
                    } else if (eventRecorder.isRecording()) {
                        recordButton.setIcon(icons.getIcon(103));
                    } else {
                        recordButton.setIcon(icons.getIcon(102));
                    }
                }
            });
            recordButton.addFocusListener(new FocusAdapter() {
                public void focusGained(FocusEvent e) {
                    if (eventRecorder.isCrashed()) {
                        recordButton.setPressedIcon(icons.getIcon(123));
                        recordButton.setIcon(icons.getIcon(123));
                        recordButton.setToolTipText("Not Recording");
                    } else if (eventRecorder.isRecording()) {
                        recordButton.setIcon(icons.getIcon(104));
                        recordButton.setToolTipText("Stop Recording Session");
                    } else {
                        recordButton.setIcon(icons.getIcon(106));
                        recordButton.setToolTipText("Record Session");
                    }
                }

                public void focusLost(FocusEvent e) {
                    if (eventRecorder.isCrashed()) {
                        recordButton.setPressedIcon(icons.getIcon(123));
                        recordButton.setIcon(icons.getIcon(123));
                        recordButton.setToolTipText("Not Recording");
                    } else if (eventRecorder.isRecording()) {
                        recordButton.setIcon(icons.getIcon(103));
                    } else {
                        recordButton.setIcon(icons.getIcon(102));
                    }
                }
            });
        }
        return recordButton;
    }


    /**
     * Builds a flag string for the recorder: "a" always, then "g" while connecting, "c" once
     * connected and not connecting, "ib" or "i" when input events are on, and "l" when
     * collaboration is enabled. A connected, unblocked, collaborative session gives "acil".
     */
    public String getFlagsForRecorder() {
        String flags = "a"; // its (a)pplet
        if (this.connecting) {
            flags += "g"; // its (g)etting connected
        }
        // c requires connecting to be false, so g and c never appear together.
        if ((forthConnection != null) && (forthConnection.isConnected()) && (!connecting)) {
            flags += "c"; // its (c)onnected
        }
        if (inputEvents) {
            // controller enabled
            flags += (inputBlocked) ? "ib" : "i"; // its (i)nput enabled, (b)locked or not
        }
        // listening mode
        if (controller != null && controller.isCollabEnabled()) {
            flags += "l";
        }
        return flags;

    }


    public ForthScreenUpdate getFullScreen() {
        // One update is built from the display pane's current depth, size, count and data, with
        // the fourth argument passed as 1.
        return new ForthScreenUpdate(displayPane.getDepth(), displayPane.getResX(), displayPane.getResY(), 1, displayPane.getCount(), displayPane.getData());
    }


    public void eventRecorderCrashed() {
        // getRecordButton creates the button if needed, so the error icon can be set before the
        // toolbar exists.
        getRecordButton().setPressedIcon(icons.getIcon(123));
        getRecordButton().setIcon(icons.getIcon(123));
        getRecordButton().setToolTipText("Recording Error");
    }


    public void reactivateSession(byte mode) {
        // Undoes showSuspendedView: the screen is cleared, the mode applied again, and input
        // switched back on only if it was on when the session was suspended.
        suspendedSession = false;
        //restore video mode
        displayPane.clearScreen();
        setViewMode(mode);
        //restore any blocked input here
        if (restoreInput) {
            setInput(true);
        }
        // Cleared after use, so a later reactivation does not switch input on unless another
        // suspension sets it again.
        restoreInput = false;
    }


    public boolean isSuspended() {
        return suspendedSession;
    }
}
