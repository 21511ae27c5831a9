package com.ibm.uk.greenock.ayudame.gui;

import com.ibm.uk.greenock.ayudame.app.CompileTimeConstants;
import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.app.Preferences;
import com.ibm.uk.greenock.ayudame.app.SessionController;
import com.ibm.uk.greenock.ayudame.display.DisplayPane;
import com.ibm.uk.greenock.ayudame.input.KeyInputListener;
import com.ibm.uk.greenock.ayudame.input.MouseInputListener;
import com.ibm.uk.greenock.ayudame.ping.PingManager;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthConnection;
import com.ibm.uk.greenock.ayudame.receiving.ReceiveThread;
import com.ibm.uk.greenock.ayudame.recorder.EventRecorder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.util.logging.Logger;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class RemoteViewPanel extends JPanel implements ControlListener {

	private DisplayPane  displayPane = null;

	private JScrollPane remoteViewScroll = null;

	private ReceiveThread receiveThread;

	private ChatPanel chatPanel = null;

	private PingManager pingManager = null;

	private JFrame fileFrame = null;

	private FileTransferPane filePane = null;

	private JFrame systemInfoFrame = null;

	private SystemInfoPanel systemInfoPanel = null;

	private boolean lowDepth = true;

	/**
	 * Image scaling mode:
	 */
	private int scaling = 0;
	/**
	 * These are the values for the scaling field; 0 means no scaling.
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
	 * These are the values for viewMode. Takeover, 0, is the default.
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
	private int guidanceActionSelected = 0;
	/**
	 * These are the values for guidanceActionSelected. Cancel, 0, is the default.
	 */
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

	private MouseInputListener mouseInputListener = null;

	private KeyInputListener keyInputListener = null;

	private MouseLookScroller mouseLook = null;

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
	private CustomToolBar buttonToolBar = null;
	/**
	 * The toolbar separator positions are kept in a fixed array of 15 entries.
	 */
	private int [] separators = new int[15];
	private int numSeparators;
	private int gluePosition;
	private String windowTitle;
	private JButton helpButton = null;
	private JButton fileDirectoryButton = null;
	private JButton actionButton = null;
	private JButton toolsButton = null;
	private JButton collabButton = null;
	private JFrame parent;
	JFileChooser fileChooser = new JFileChooser();

	private CollaborationDialog collabDialog = null;

	private ConnectionSettingsDialog csDialogue = null;

	private boolean connecting = false;

	private boolean activateInput = false;

	private boolean restoreInput = false;

	private boolean suspendedSession = false;

	private AuthenticateUserDialog authDlg = null;

	private IconStore icons = IconStore.getInstance();

	private SessionController controller = null;

	private HelpAdaptor help;

	private byte currentSessionMode;

	private boolean inputBoxEnabled = false;

	private QuickTextInputBox inputBox = null;

	private JMenuItem inputBoxTool = null;

	/**
	 * Class logger.
	 */
	private static final Logger logger = Logger.getLogger(RemoteViewPanel.class.getName());

	private static final String CUR_TARGET = "/resources/target.png";
	private static final String CUR_GUIDANCE = "/resources/guide.png";
	private static final String CUR_DRAWING = "/resources/draw.png";
	private static final String CUR_HIGHLIGHT = "/resources/hilight.png";
	private Cursor cursorTarget;
	private Cursor cursorGuidance;
	private Cursor cursorDrawing;
	private Cursor cursorHighlight;

	private Color buttonColor;
	private JButton recordButton = null;

	private EventRecorder eventRecorder;

	/**
	 * Creates the panel for the given parent frame.
	 */
	public RemoteViewPanel(JFrame parent) {
		super();
		this.parent = parent;
		initialize();
	}

	@Override
	public void addNotify() {
		super.addNotify();
		// Give the focus to the display pane once the panel is displayable.
		displayPane.requestFocusInWindow();
	}

	/**
	 * The session is disconnected when the panel is garbage collected.
	 */
	protected void finalize() throws Throwable {
		disconnect();
		super.finalize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {

		buttonColor = new Color(232,234,241);
		Toolkit tk = Toolkit.getDefaultToolkit();

		// The second argument is the cursor hotspot, as a pixel offset into the image. The target
		// cursor uses 15,15, the others 6,6.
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

		this.setLayout(new BorderLayout());
		this.getAccessibleContext().setAccessibleName(Messages
				.getString("RemoteViewPanel.PanelAccessibleName"));
		this.add(getRemoteViewScroll(), BorderLayout.CENTER);
		this.add(getButtonToolBar(), java.awt.BorderLayout.NORTH);

		// Disable focus traversal so Tab key events reach this panel.
		this.setFocusTraversalKeysEnabled(false);

		// The help implementation is fixed by a compile-time feature switch.
		if(!CompileTimeConstants.FEATURE_JHELP) {
			help = new URLHelpAdaptor();
		}
		else {
			help = new JavaHelpAdaptor();
		}
		help.init();

		// The recorder is a shared instance and is pointed at this panel.
		eventRecorder = EventRecorder.getInstance();
		eventRecorder.setRemoteViewPanel(this);
	}





	/**
	 * Connects directly to a single host, or asks to close the session if already connected.
	 * @param hostname : the host to connect to.
	 */
	public void doConnectJoin(String hostname) {

		// Setting this makes any doConnect call return at once until the flag is cleared.
		this.connecting = true;

		if (!isConnected()) {
			this.displayPane.requestFocusInWindow();
			this.openButton.setIcon(icons.getIcon(5));
			this.openButton.setPressedIcon(icons.getIcon(92));

			// Connect to a server and display in the main window.
			new Thread() {
				public void run() {

					this.setName("RemoteViewPanel connect");
					boolean connected = connectUtility(hostname);

					// This uses the controller created by an earlier doConnect; this method does
					// not create one.
					controller.setConnection(forthConnection);
					controller.setAllPermissions();
					//If not connected..
					if (!connected) {
						if(forthConnection != null) {
							forthConnection.disconnect();
						}
						// On failure any partly opened connection is closed before the view is
						// reset.
						setDisconnectedView();
						return;
					}

					if (Preferences.INSTANCE.isLogNetworkPackets()) {
						forthConnection.setConnectionMonitoring(true);
					}

					// All listeners are registered before receiveThread.start below, so the first
					// messages received already reach every listener.
					new Thread(displayPane).start();
					receiveThread = new ReceiveThread(RemoteViewPanel.this,forthConnection);
					receiveThread.setName("Receiving Thread");
					receiveThread.addScreenListener(displayPane);
					receiveThread.addScreenListener(eventRecorder);


					// No ping handling through a console relay.
					if (!forthConnection.isThroughConsoleRelay()) {
						// The ping manager is created once and kept for later connections, bound
						// to the connection it was first created with.
						if (pingManager == null) {
							pingManager = new PingManager(RemoteViewPanel.this,forthConnection);
						}
						receiveThread.addPingListener(pingManager);
					}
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
					// Control messages are listened for only on connections through a console
					// relay.
					if (forthConnection.isThroughConsoleRelay()) {
						receiveThread.addControlListener(RemoteViewPanel.this);
						receiveThread.addControlListener(eventRecorder);
					}

					// The input preference is read again for each new session, before the view
					// mode is applied.
					activateInput = Preferences.INSTANCE.isInputOn();
					setViewMode(forthConnection.getSessionMode());

					// Set the title.
					String titlePattern = Messages
							.getString("RemoteViewPanel.WindowTitleUserConnected")
							.replaceAll("'","''");

					Object[] args = {
							forthConnection.getLocalUser(),
							forthConnection.getRemoteAddress(),
					};
					// The quotes in the pattern were doubled above so that MessageFormat prints
					// apostrophes literally instead of treating them as quote marks. For example,
					// "User's session {1}" becomes "User''s session {1}" and prints as "User's
					// session" followed by the remote address.
					Messages.getFormatter().applyPattern(titlePattern);
					windowTitle = Messages.getFormatter().format(args);

					// A secure connection changes the open button icons and appends a marker to
					// the title.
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


			// Only an explicit No keeps the session. Yes, or closing the dialog, disconnects.
			if (response == JOptionPane.NO_OPTION)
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
		if (hosts != null) {
			// Double quotes are removed anywhere in the list, so "\"a;b\"" becomes a;b. A null
			// list becomes empty.
			hostList = hosts.replaceAll("\"", "");
		} else {
			hostList = "";
		}

		// Returns while a connect started here or by doConnectJoin is still pending. The flag is
		// cleared only after the relay branch below has obtained its connection, so without that
		// branch a second call keeps returning here.
		if (this.connecting) {
			return;
		}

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
					int index = 0;
					boolean connected = false;

					this.setName("RemoteViewPanel connect");
					controller = new SessionController(RemoteViewPanel.this);

					if(CompileTimeConstants.FEATURE_CONNECT_RELAY){
						connected = controller.initConnection();

						// A relay connect that fails while still marked as connecting returns
						// without showing the disconnected view, and connecting stays true.
						if(!connected && connecting){
							return;
						}

						forthConnection = controller.getConnection();
						connecting = false;
					}

					else {
						// Hosts are tried in list order, and the loop stops at the first
						// successful connect. An empty list still splits into one empty host name,
						// so one attempt is made with "".
						while (!connected && index < hostArray.length) {
							String host = hostArray[index++];
							connected = connectUtility(host);
						}
						controller.setConnection(forthConnection);
						controller.setAllPermissions();
					}
					//If not connected..
					if (!connected) {
						// On failure any partly opened connection is closed before the view is
						// reset.
						if(forthConnection != null) {
							forthConnection.disconnect();
						}
						setDisconnectedView();
						return;
					}

					if (Preferences.INSTANCE.isLogNetworkPackets()) {
						forthConnection.setConnectionMonitoring(true);
					}

					// All listeners are registered before receiveThread.start below, so the first
					// messages received already reach every listener.
					new Thread(displayPane).start();
					receiveThread = new ReceiveThread(RemoteViewPanel.this,forthConnection);
					receiveThread.setName("Receiving Thread");
					receiveThread.addScreenListener(displayPane);
					receiveThread.addScreenListener(eventRecorder);


					// No ping handling through a console relay.
					if (!forthConnection.isThroughConsoleRelay()) {
						// The ping manager is created once and kept for later connections, bound
						// to the connection it was first created with.
						if (pingManager == null) {
							pingManager = new PingManager(RemoteViewPanel.this,forthConnection);
						}
						receiveThread.addPingListener(pingManager);
					}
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
					// Control messages are listened for only on connections through a console
					// relay.
					if (forthConnection.isThroughConsoleRelay()) {
						receiveThread.addControlListener(RemoteViewPanel.this);
						receiveThread.addControlListener(eventRecorder);
					}

					// The input preference is read again for each new session, before the view
					// mode is applied.
					activateInput = Preferences.INSTANCE.isInputOn();
					setViewMode(forthConnection.getSessionMode());

					// Set the title.
					String titlePattern = Messages
							.getString("RemoteViewPanel.WindowTitleUserConnected")
							.replaceAll("'","''");

					Object[] args = {
							forthConnection.getLocalUser(),
							forthConnection.getRemoteAddress(),
					};
					// The quotes in the pattern were doubled above so that MessageFormat prints
					// apostrophes literally instead of treating them as quote marks. The shared
					// formatter is given the pattern again on every connect.
					Messages.getFormatter().applyPattern(titlePattern);
					windowTitle = Messages.getFormatter().format(args);

					// A secure connection changes the open button icons and appends a marker to
					// the title.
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


			// Only an explicit No keeps the session. Yes, or closing the dialog, disconnects.
			if (response == JOptionPane.NO_OPTION)
				return;

			disconnect();
		}
	}

	/**
	 * Test if connected.
	 * @return true if connected, false otherwise.
	 */
	public boolean isConnected() {
		// This is false before the first connect, when no connection object exists yet.
		return ((forthConnection != null) &&
				(forthConnection.isConnected()));
	}
}
