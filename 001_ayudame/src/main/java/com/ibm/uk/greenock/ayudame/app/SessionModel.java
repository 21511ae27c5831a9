package com.ibm.uk.greenock.ayudame.app;

import com.ibm.uk.greenock.ayudame.controlui.AccessibleInputMsgBox;
import com.ibm.uk.greenock.ayudame.controlui.ChatPanel;
import com.ibm.uk.greenock.ayudame.controlui.ClipboardTransferMenu;
import com.ibm.uk.greenock.ayudame.controlui.ConnectionSettingsDialog;
import com.ibm.uk.greenock.ayudame.controlui.ConnectivityConfirmationDialog;
import com.ibm.uk.greenock.ayudame.controlui.ControllerToolsMenu;
import com.ibm.uk.greenock.ayudame.controlui.DisplayPanel;
import com.ibm.uk.greenock.ayudame.controlui.FileTransferMenu;
import com.ibm.uk.greenock.ayudame.controlui.HelpMenu;
import com.ibm.uk.greenock.ayudame.controlui.MainViewFrame;
import com.ibm.uk.greenock.ayudame.controlui.RebootPanel;
import com.ibm.uk.greenock.ayudame.controlui.SplashLabel;
import com.ibm.uk.greenock.ayudame.controlui.SplashScreen;
import com.ibm.uk.greenock.ayudame.controlui.SystemInfoPanel;
import com.ibm.uk.greenock.ayudame.controlui.TRCIconStore;
import com.ibm.uk.greenock.ayudame.controlui.TargetActionsMenu;
import com.ibm.uk.greenock.ayudame.controlui.ToolBar;
import com.ibm.uk.greenock.ayudame.controlui.UploadDialog;
import com.ibm.uk.greenock.ayudame.lib.BrowserLaunch;
import com.ibm.uk.greenock.ayudame.lib.FileManager;
import com.ibm.uk.greenock.ayudame.lib.FileUploader;
import com.ibm.uk.greenock.ayudame.logging.AuditLogger;
import com.ibm.uk.greenock.ayudame.logging.ChatLogger;
import com.ibm.uk.greenock.ayudame.logging.TraceLogFormatter;
import com.ibm.uk.greenock.ayudame.msglisteners.ChatListener;
import com.ibm.uk.greenock.ayudame.msglisteners.FileTransferListener;
import com.ibm.uk.greenock.ayudame.msglisteners.ScreenListener;
import com.ibm.uk.greenock.ayudame.msglisteners.SystemInfoListener;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthScreenUpdate;
import com.ibm.uk.greenock.ayudame.protocol.forthv2.ForthSessionManager;
import com.ibm.uk.greenock.ayudame.record.SessionRecorder;
import com.ibm.uk.greenock.ayudame.reminst.ReminstController;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Central model for the TRC Controller.
 * 
 * <br> Singleton pattern for INSTANCE method since only 1 model per instance of the application is needed.
 */
public class SessionModel {

	/**
	 * These values index allowedSessionModes and are sent as the session mode, so they must stay 0
	 * to KNOWN_SESSION_MODES - 1.
	 */
	public static final int SESSION_MODE_CHAT           = 0;
	public static final int SESSION_MODE_MONITOR        = 1;
	public static final int SESSION_MODE_GUIDANCE       = 2;
	public static final int SESSION_MODE_ACTIVE         = 3;
	public static final int SESSION_MODE_RESTRICTED     = 4;
	public static final int SESSION_MODE_FILE_TRANSFER  = 5;
	public static final int SESSION_MODE_CMD_PROMPT     = 6;
	public static final int SESSION_MODE_REBOOT         = 7;
	public static final int KNOWN_SESSION_MODES         = 8;

	public static final String NO_TOKEN = "NO TOKEN";

	private ForthSessionManager forthSession;
	private MainViewFrame controllerView;
	private JFrame systemInfoFrame;
	private SystemInfoPanel sysInfoHandler;
	private ChatPanel chatPanel;
	private CollaborationManager collabManager;
	private FileTransferModeManager ftModeManager;

	// Menus
	private TargetActionsMenu targetActionsMenu;
	private ControllerToolsMenu controllerToolsMenu;
	private ClipboardTransferMenu clipboardMenu;
	private FileTransferMenu fileTransferMenu;
	private HelpMenu helpMenu;

	private RebootPanel rebootPanel;

	// Screen Recording
	private SessionRecorder recorder;

	// Chat logging
	private ChatLogger chatLogger;

	// Upload dialog
	private UploadDialog uploadDlg = null;

	// Session establishment
	private ConnectionSettingsDialog connectionSettingsDialog;
	private String hostsStr = null;
	private String[] hosts = null;
	/**
	 * -1 here and for initialSessionMode means "not given"; start only connects automatically when
	 * host, port, token and mode are all set.
	 */
	private int hostPort = -1;
	private String token = null;
	private int initialSessionMode = -1;

	// set to true if debug-enabled
	private boolean debugMode = false;
	// set to true when closing the session ends the controller
	private boolean exitOnDisconnect = false;

	private String auditURL = null;
	private String uploadURL = null;
	private String localRecordFile = null;
	private String serverRecordFile = null;
	private String build = "5.1.0.unknown";
	private String ticketId = null;
	private String ticketType = null;
	private String lang = null;
	private String httpHeader = null;
	private String helpURL = "http://help.example/infocenter/index.jsp?topic=/doc/welcome.html";

	private boolean[] allowedSessionModes = null;

	// Singleton instance of SessionModel
	public static SessionModel INSTANCE = new SessionModel();

	// Input modes
	public static final int INPUT_MODE_NONE = 0; // Disabled
	public static final int INPUT_MODE_ACTIVE = 1; // Remote control
	public static final int INPUT_MODE_GUIDANCE = 2; // Instructions
	public static final int INPUT_MODE_DRAW = 3; // Draw tool
	public static final int INPUT_MODE_HILIGHT = 4; // Highlight tool
	private int inputMode = INPUT_MODE_ACTIVE; // Current input mode

	private boolean inputBlocked = false; // Whether input has been
											// blocked on the target
	private int guidanceX = 0;
	private int guidanceY = 0;
	private int guidanceButtons = 0;
	private boolean altTabActive = false;

	private int requestedSessionMode = -1;
	private boolean sessionRejected = false;
	private boolean rebooting = false;

	// Logging
	private static final Logger tracelog = Logger.getLogger(SessionModel.class.getName());


	/*
	 * Private constructor to disable instantiation
	 */
	private SessionModel() {
	}

	private void getBuildNumber() {
		// Load Build version number
		Properties verprop = new Properties();
		try {
			verprop.load(SessionModel.class.getResourceAsStream("appversion.properties"));
		} catch (Exception e) {
			// Nothing to do - use default version number above.
			return;
		}
		// A missing key keeps the default build string.
		build = verprop.getProperty("version.number", build);
	}

	private void setUpTraceLogger() {
		// Setup Logger
		Logger rootLogger = Logger.getLogger("com.ibm.uk.greenock.ayudame");

		// Set up defaults
		rootLogger.setLevel(Level.OFF);

		// Set up logging
		if (isDebugMode()) {
			// Set defaults
			TraceLogFormatter logformatter = new TraceLogFormatter();
			FileHandler filehandler = null;
			String trclogfile = System.getProperty("user.home") + System.getProperty("file.separator") + "trctrace";

			// Remove all existing handlers
			Handler[] currenthandlers = rootLogger.getHandlers();
			// Handlers are removed from the end so the array copy is walked safely while removing.
			for (int i = currenthandlers.length - 1; i >= 0; i--) {
				rootLogger.removeHandler(currenthandlers[i]);
			}

			// Set defaults
			rootLogger.setUseParentHandlers(false);
			// Trace output goes only to the handlers added here; without debug mode the logger
			// stays OFF.
			rootLogger.setLevel(Level.ALL);

			// Set up Console handler
			ConsoleHandler consolehandler;
			consolehandler = new ConsoleHandler();
			consolehandler.setFormatter(logformatter);
			consolehandler.setLevel(Level.ALL);
			rootLogger.addHandler(consolehandler);

			// Set up file handler
			try {
				// The log file is named trctrace_yyyyMMdd_HHmmss.log in the user's home folder, so
				// each run gets its own file, opened in append mode.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
				trclogfile = trclogfile + "_" + sdf.format(new Date()) + ".log";
				filehandler = new FileHandler(trclogfile, true);
				filehandler.setFormatter(logformatter);
				consolehandler.setLevel(Level.ALL);
				rootLogger.addHandler(filehandler);
			} catch (java.io.IOException ex) {
				// If the file cannot be opened, tracing continues on the console only.
				System.out.println(Messages.getString("MainWindow.ErrorMsgCantWriteLog") + filehandler);
			}

			// Push some default info to the log
			tracelog.log(Level.INFO, "Starting TRC Controller Trace log");
			tracelog.log(Level.INFO, "TRC Controller build: " + build);
			tracelog.log(Level.INFO,
					"Operating system: " + System.getProperty("os.name") + " (" + System.getProperty("os.arch") + ")");
			tracelog.log(Level.INFO,
					"Java version: " + System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ")");
			tracelog.log(Level.INFO, "Command line arg: --host=" + hostsStr);
			tracelog.log(Level.INFO, "Command line arg: --port=" + hostPort);
			tracelog.log(Level.INFO, "Command line arg: --session=" + getSessionModeLabel(initialSessionMode));
			// Secrets are masked in the trace log
			tracelog.log(Level.INFO, "Command line arg: --token=" + (token != null ? "********" : null));
			if (ticketId != null) {
				tracelog.log(Level.INFO, "Command line arg: --ticketID=" + ticketId);
				tracelog.log(Level.INFO, "Command line arg: --ticketType=" + ticketType);
				tracelog.log(Level.INFO, "Command line arg: --header=" + (httpHeader != null ? "********" : null));
			}
			tracelog.log(Level.INFO, "Command line arg: --auditurl=" + auditURL);
			tracelog.log(Level.INFO, "Command line arg: --uploadurl=" + uploadURL);
			tracelog.log(Level.INFO, "Command line arg: --help=" + helpURL);
		}
	}

	/**
	 * View model initialization code
	 * 
	 * <br> Sets up all the components of the main view frame: Menus, buttons, etc...
	 */
	void start() {
		getBuildNumber();
		setUpTraceLogger();

		// If we were given a locale then switch to it
		if (lang != null) {
			String sl = null;
			String cl = null;
			String vl = null;
			int count = 0;
			if (lang.length() >= 2) {
				sl = lang.substring(0, 2);
				count++;
			}
			if (lang.length() >= 4 && lang.charAt(2) == '_') {
				// Worked example: "en_GB" gives sl "en" and cl "GB", so count is 2 and the locale
				// is en_GB; "en" alone gives count 1.
				cl = lang.substring(3, 5);
				count++;
			}
			// For "en_GB.UTF-8" all three tests pass, count is 3 and the locale is built from sl
			// and cl, here "en" and "GB"; the encoding vl is not part of the locale.
			if (lang.length() > 5 && lang.charAt(2) == '_' && lang.charAt(5) == '.') {
				vl = lang.substring(6, lang.length());
				count++;
			}
			Locale newLocale = null;
			switch (count) {
			case 1:
				newLocale = new Locale(sl);
				break;
			case 2:
				newLocale = new Locale(sl, cl);
				break;
			case 3:
				newLocale = new Locale(sl, cl);
				break;
			// A lang shorter than two characters leaves count at 0, so the current locale is kept.
			default:
				newLocale = null;
				break;
			}
			if (newLocale != null) {
				tracelog.log(Level.INFO, "Switching to locale: " + newLocale.getDisplayName());
				Messages.setLocale(newLocale);
			}
		}

		/* Create and prepare the main window and all its components */

		// Set up the Splash Screen
		SplashScreen splash = new SplashScreen(TRCIconStore.getInstance().getSplashScreen(), null, false);
		// The GUI is built while the splash is shown; the sleep below keeps the splash up at least
		// two seconds after that.
		modelInit();

		try {
			Thread.sleep(2000); // Leaves splash screen for at least 2 seconds
		} catch (InterruptedException e) {
		}

		splash.close();

		// Set the main window visible
		controllerView.show();

		// Listeners are registered only after modelInit, because forthSession is null before then
		// and the register methods would silently do nothing.
		this.registerScreenListener(controllerView.getScreenManager());

		this.registerSysInfoListener(sysInfoHandler);
		this.registerChatListener(chatPanel);
		this.registerFileTransferListener(ftModeManager);

		// Connect automatically if we have everything we need
		if (ticketId != null && ticketType != null) {
			ConnectivityConfirmationDialog dlg = new ConnectivityConfirmationDialog(controllerView);
			dlg.setup(hostsStr, hostPort);
			dlg.display();
			// test for changes
			if (!dlg.getAddress().equals(hostsStr) || dlg.getPort() != hostPort) {
				hostsStr = dlg.getAddress();
				hosts = hostsStr.split(";");
				hostPort = dlg.getPort();
				tracelog.log(Level.INFO, "User override for connectivity values: Address is [" + dlg.getAddress() + "] and port is ["
						+ hostPort + "]");
			}

			// connect
			if (!startSession()) {
				closeController();
			}
		} else if (hosts != null && hostPort != -1 && token != null && initialSessionMode != -1) {
			if (!startSession()) {
				closeController();
			}
		} else {
			// Set connection settings dialog
			setToken(NO_TOKEN);
			connectedButtonAction();
		}
	}

	/**
	 * Request session with forth server
	 */
	public boolean startSession() {
		try {
			forthSession.createSession(hosts, hostPort, initialSessionMode, token);
		} catch (ConnectionException e) {
			// Cleared so that the reboot retry loop treats a connection failure as "not ready yet"
			// and tries again.
			sessionRejected = false;
			if (!rebooting) {
				// error creating socket connection
				String[] args = { hostsStr };
				// Single quotes are doubled because MessageFormat treats a lone quote as the start
				// of literal text, which would drop apostrophes in translated messages and stop
				// placeholders being filled.
				Messages.getFormatter().applyPattern(Messages.getString("RemoteViewPanel.LogMsgErrorConnectTimeout").replaceAll("'", "''"));
				showErrorMessage(Messages.getFormatter().format(args));
			}
			return false;
		} catch (SessionRejectedException e) {
			// Set so the reboot retry loop stops instead of retrying a session the server refused.
			sessionRejected = true;
			switch (e.getReason()) {
			// Reason 5 and reason 9 get their own messages; every other reason falls back to the
			// generic refusal text.
			case 5: // connection limit reached
				showErrorMessage(Messages.getString("Connection.Error.Limit"));
				break;
			case 9: // script failure
				// A non-zero return value is shown in the message; zero uses the text without a
				// number.
				if (e.getReturnValue() != 0) {
					Object[] args = { new Long(e.getReturnValue()) };
					MessageFormat formatter = Messages.getFormatter();
					formatter.applyPattern(Messages.getString("Connection.Error.Script.Fail").replaceAll("'", "''"));
					showErrorMessage(formatter.format(args));
				} else {
					showErrorMessage(Messages.getString("Connection.Error.Script"));
				}
				break;
			default:
				showErrorMessage(Messages.getString("SessionModel.SessionRefused"));
				break;
			}
			return false;
		}
		setConnectedView();
		// Start collaboration services if available
		if (forthSession.isCollaborationEnabled()) {
			// Collaboration listens on port 8787; only the master session keeps input enabled
			// below.
			collabManager = new CollaborationManager(forthSession, 8787, forthSession.isCollabMaster());
			collabManager.addChatListener(chatPanel);
			collabManager.setUpdaterURL(auditURL);
			forthSession.addControlListener(collabManager);

			// Disable input if this is a slave collab session
			if (!forthSession.isCollabMaster()) {
				setControllerActive(false);
			}
		}

		// Get local logging from Forth
		if (!AuditLogger.INSTANCE.isFileLoggerEnabled() && forthSession.canAuditToFile()) {
			// Worked example: the audit file is named trcaudit_<remote IP>_<token>.log in the
			// user's home folder; it is enabled only once per process because of the
			// isFileLoggerEnabled check.
			AuditLogger.INSTANCE.enableFileLogger(System.getProperty("user.home") + System.getProperty("file.separator") + "trcaudit_"
					+ forthSession.getSessionData().getRemoteIP() + "_" + token + ".log");
		}
		// Get remote logging from Forth
		if (auditURL != null && !auditURL.trim().equals("")) {
			if (!AuditLogger.INSTANCE.isURLLoggerEnabled() && forthSession.canAuditToURL()) {
				// Enable URL logger
				AuditLogger.INSTANCE.enableURLLogger(auditURL, token);

				// Add header if provided: Authorization: xy zzz
				if (httpHeader != null && !httpHeader.equals("")) {
					// Only the value after the "Authorization: " prefix is handed to the audit
					// logger.
					AuditLogger.INSTANCE.setAuthHeader(httpHeader.replaceFirst("Authorization: ", ""));
				}
			}
		}
		// Write audit logs
		String[] args = { forthSession.getSessionData().getRemoteIP(),
				getSessionModeKey(ForthSessionManager.getSessionMode(forthSession.getSessionData().getCurrentSessionMode())) };
		AuditLogger.INSTANCE.log("Audit.session.accept", args);

		// This needs to start after view is set up
		setAutoRecording(forthSession.isServerRecordingAllowed());

		//create Chat Logger and register with ChatPanel
		chatLogger = new ChatLogger();
		chatPanel.setChatLogger(chatLogger);

		// The receiver is started last so that incoming messages find the view, listeners,
		// recorder and chat logger already in place.
		forthSession.startReceiver();

		return true;
	}

	/**
	 * Used when a session has been established successfully so that the GUI can be set to the appropriate view.
	 */
	public void setConnectedView() {
		setScreenCount(1); // We can assume 1 screen at least
		/*
		 * Initialise toolbar enabled values
		 */
		controllerView.getButtonToolBar().setConnectButtonStatus(true, true);
		controllerView.getButtonToolBar().setSysInfoButtonStatus(true);
		controllerView.getButtonToolBar().setChatButtonStatus(true);
		controllerView.getButtonToolBar().setActionsButtonStatus(true); // Opens the checkbox menu
		controllerView.getButtonToolBar().setToolsButtonStatus(true);
		controllerView.getButtonToolBar().setTransferFileButtonStatus(true);
		controllerView.getButtonToolBar().setTransferClipboardButtonStatus(true);
		controllerView.getButtonToolBar().setInputButtonStatus(true, (inputMode == INPUT_MODE_ACTIVE), false);
		// The array is indexed by the SESSION_MODE_ constants, so it holds KNOWN_SESSION_MODES
		// entries, one per mode value 0 to 7.
		allowedSessionModes = new boolean[KNOWN_SESSION_MODES];
		allowedSessionModes[SESSION_MODE_CHAT] = forthSession.isChatModeAllowed();
		allowedSessionModes[SESSION_MODE_MONITOR] = forthSession.isMonitorAllowed();
		allowedSessionModes[SESSION_MODE_GUIDANCE] = forthSession.isGuidanceAllowed();
		allowedSessionModes[SESSION_MODE_RESTRICTED] = forthSession.isRestrictedAllowed();
		allowedSessionModes[SESSION_MODE_ACTIVE] = forthSession.isActiveAllowed();
		allowedSessionModes[SESSION_MODE_FILE_TRANSFER] = forthSession.isFileTransferModeAllowed();
		allowedSessionModes[SESSION_MODE_CMD_PROMPT] = forthSession.isCommandPromptAllowed();
		allowedSessionModes[SESSION_MODE_REBOOT] = forthSession.isRebootAllowed();
		controllerView.getButtonToolBar().setSessionModesComboEnabled(true);
		controllerView.getButtonToolBar().setSessionModesCombo(true, allowedSessionModes);
		controllerView.getTargetView().setConnectedView();

		// The mode reported by the server, not the requested initial mode, decides which controls
		// are shown.
		changeCurrentSessionMode(ForthSessionManager.getSessionMode(forthSession.getSessionData().getCurrentSessionMode()));

		/* Set the local screen name in the chat panel */
		chatPanel.setUserScreenName(forthSession.getSessionData().getLocalScreenName());
		// Reset the focus
		resetFocus();
	}

	/**
	 * Used when the user must suspend a session and establish another one
	 */
	public void setSuspendedView() {

		ToolBar bar = controllerView.getButtonToolBar();

		bar.setSessionModesComboEnabled(false);
		bar.setInputEnabled(false);
		bar.setActionsButtonStatus(false); // Opens the checkbox menu
		bar.setSysInfoEnaled(false);
		bar.setChatButtonStatus(false);
		bar.setToolsButtonStatus(false);
		bar.setFileTransferEnabled(false);
		bar.setClipboardTransferEnabled(false);
		bar.setAutoScrollEnabled(false);
		bar.setScaleEnabled(false);
		bar.setTrueColourEnabled(false);

		controllerView.setTargetView();
		controllerView.getTargetView().setSuspendedView();

		// Set rebootPanel components
		rebootPanel.setSessionModesCombo(true, allowedSessionModes);
		// The initial mode for reconnecting is the first allowed of monitor, guidance, restricted,
		// active and file transfer, in that order; if none is allowed the previous initial mode
		// stays.
		if (forthSession.isMonitorAllowed())
			setInitialMode(SessionModel.SESSION_MODE_MONITOR);
		else if (forthSession.isGuidanceAllowed())
			setInitialMode(SessionModel.SESSION_MODE_GUIDANCE);
		else if (forthSession.isRestrictedAllowed())
			setInitialMode(SessionModel.SESSION_MODE_RESTRICTED);
		else if (forthSession.isActiveAllowed())
			setInitialMode(SessionModel.SESSION_MODE_ACTIVE);
		else if (forthSession.isFileTransferModeAllowed())
			setInitialMode(SessionModel.SESSION_MODE_FILE_TRANSFER);
		rebootPanel.setSelectedSessionMode(initialSessionMode);
		rebootPanel.setVisible(true);
	}

	/**
	 * Initialize viewModel
	 * 
	 * <br> Creates all the components of the GUI
	 */
	private void modelInit() {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			tracelog.log(Level.FINE, "Unable to set the System Look & Feel", e);
		}

		// Create all Components
		controllerView = new MainViewFrame();
		forthSession = new ForthSessionManager(); // Deals with communications with server

		// System info frame
		systemInfoFrame = new JFrame(Messages.getString("RemoteViewPanel.SystemInfoFrameTitle"));
		systemInfoFrame.setIconImage(TRCIconStore.getInstance().getIcon(1).getImage());
		sysInfoHandler = new SystemInfoPanel(); // Displays sys info to the user
		// Chat panel
		chatPanel = controllerView.getChatPanel();
		// File transfer view
		ftModeManager = new FileTransferModeManager();
		controllerView.setFtView(ftModeManager.getTransferView());


		// Menus
		targetActionsMenu = new TargetActionsMenu();
		controllerToolsMenu = new ControllerToolsMenu();
		fileTransferMenu = new FileTransferMenu();
		clipboardMenu = new ClipboardTransferMenu();
		rebootPanel = new RebootPanel(controllerView);
		helpMenu = new HelpMenu();

		systemInfoFrame.getContentPane().add(sysInfoHandler);

		// Prepare internal components
		systemInfoFrame.pack();
	}

	public void showCollaborationDialog() {
		if (collabManager != null) {
			collabManager.getCollabDialog().setVisible(true);
		}
	}

	public boolean isDebugMode() {
		return debugMode;
	}

	public void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public void setHostIP(String ip) {
		if (ip == null)
			return;
		hostsStr = ip;
		hosts = hostsStr.split(";");
	}

	public void setHostPort(String portStr) {
		if (portStr == null)
			return;
		try {
			// A port that is not a number becomes -1, which start treats as not supplied and so
			// opens the connection dialog.
			hostPort = Integer.parseInt(portStr);
		} catch (NumberFormatException e) {
			hostPort = -1;
		}
	}

	public void setToken(String inputToken) {
		token = inputToken;
	}

	public void setAuditURL(String aURL) {
		auditURL = aURL;
	}

	public void setUploadURL(String uURL) {
		uploadURL = uURL;
	}

	public void setHelp(String hURL) {
		helpURL = hURL;
	}

	public String getTicketId() {
		return ticketId;
	}

	/**
	 * The ticket id becomes the token only if no token was set before, so calling setToken after
	 * this overrides it while calling it before keeps the explicit token.
	 */
	public void setTicketId(String tId) {
		ticketId = tId;
		// If there's no token, set it here:
		if (token == null) {
			token = ticketId;
		}
	}

	public String getTicketType() {
		return ticketType;
	}

	public void setTicketType(String type) {
		ticketType = type;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String l) {
		lang = l;
	}

	public void setHeader(String header) {
		if (header != null) {
			// Double quotes are stripped from the header value as given on the command line.
			httpHeader = header.replaceAll("\"", "");
		}
	}

	public void setInitialMode(String mode) {
		if (mode == null)
			return;
		// Matching ignores case; an unknown name leaves the initial mode unchanged.
		if (mode.equalsIgnoreCase("chat"))
			initialSessionMode = SESSION_MODE_CHAT;
		else if (mode.equalsIgnoreCase("monitor"))
			initialSessionMode = SESSION_MODE_MONITOR;
		else if (mode.equalsIgnoreCase("guidance"))
			initialSessionMode = SESSION_MODE_GUIDANCE;
		else if (mode.equalsIgnoreCase("restricted"))
			initialSessionMode = SESSION_MODE_RESTRICTED;
		else if (mode.equalsIgnoreCase("active"))
			initialSessionMode = SESSION_MODE_ACTIVE;
		else if (mode.equalsIgnoreCase("filetransfer"))
			initialSessionMode = SESSION_MODE_FILE_TRANSFER;
		else if (mode.equalsIgnoreCase("command"))
			initialSessionMode = SESSION_MODE_CMD_PROMPT;
		else if (mode.equalsIgnoreCase("reboot"))
			initialSessionMode = SESSION_MODE_REBOOT;

	}

	public void setInitialMode(int mode) {
		// Only values 0 to 7 are accepted, matching KNOWN_SESSION_MODES; anything else leaves the
		// initial mode unchanged.
		if (mode < 0 || mode >= 8)
			return;
		initialSessionMode = mode;
	}

	/**
	 * The session has been closed by the peer - inform the user
	 */
	public void setSessionClosedByPeer() {
		showInfoMessage(Messages.getString("ReceiveThread.MsgBoxInfoSessionClosed"));
		closeController();
	}

	/**
	 * Confirms with the user if they wish to close the session
	 */
	public boolean confirmSessionClose() {
		if (forthSession != null && forthSession.isConnected()) {
			int response = JOptionPane.showConfirmDialog(controllerView, Messages.getString("MainWindow.QuitDialogMessage"),
					CompileTimeConstants.getAppName(), JOptionPane.YES_NO_OPTION);
			if (response != JOptionPane.YES_OPTION) {
				// user declined or closed the dialog
				return false;
			}
		}
		closeController();
		return true;
	}

	/**
	 * The controller exits when the session is closed (set when the main window closes).
	 */
	public void setExitOnDisconnect() {
		exitOnDisconnect = true;
	}

	/**
	 * Perform all steps needed to get the Controller closed. A session started from the
	 * connection settings dialog leaves the controller open for the next one, unless the
	 * controller is to exit on disconnect.
	 */
	private void closeController() {
		if (forthSession != null && forthSession.isConnected()) {
			forthSession.closeConnection();
		}

		// Audit the end of the session
		String[] args = null;
		AuditLogger.INSTANCE.log("Audit.session.end", args);

		// The recorder may still be writing, so finishing the files and uploading run on a
		// separate thread; where the controller is to exit (on disconnect or with a token), it
		// exits after that work, or at once with no recorder.
		if (recorder != null) {
			Thread t = new Thread() {
				public void run() {
					// Local and server recordings are ended separately because one recorder may
					// hold both; only the server recording is uploaded.
					if (localRecordFile != null) {
						recorder.endRecording(localRecordFile);
					}
					if (serverRecordFile != null) {
						recorder.endRecording(serverRecordFile);
						uploadRecording(serverRecordFile);
					}
					if (exitOnDisconnect || getToken() != NO_TOKEN) {
						exitController();
					}
				}
			};
			t.start();
		} else if (exitOnDisconnect || getToken() != NO_TOKEN) {
			exitController();
		}
	}

	public void exitController() {
		tracelog.log(Level.INFO, "Stopping TRC Controller Trace log");
		System.exit(0);
	}

	/**
	 * Displays an error message to the user
	 * 
	 * @param error
	 *            Error message to display
	 */
	public void showErrorMessage(String error) {
		JOptionPane.showMessageDialog(controllerView, error, CompileTimeConstants.getAppName(), JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Displays an information message to the user
	 * 
	 * @param message
	 *            Message to display
	 */
	public void showInfoMessage(String message) {
		JOptionPane.showMessageDialog(controllerView, message, CompileTimeConstants.getAppName(), JOptionPane.INFORMATION_MESSAGE);
	}

	/*
	 * (Other) interface methods following
	 */

	public void displayTextInputBox(String text) {
		controllerView.getTargetView().displayTextInputBox(text);
	}

	/**
	 * Send a character string to the remote server.
	 * 
	 * @param text
	 *            The character string to send.
	 */
	public void sendInjectString(String text) {
		if (text == null || text.equals("") || forthSession == null || !forthSession.isConnected())
			return;
		if (altTabActive) {
			// End a pending Alt+Tab window switch before sending the string
			forthSession.sendAltTabEnd();
			altTabActive = false;
		}
		forthSession.sendInjectString(text);
	}


	public void registerFileTransferListener(FileTransferListener listener) {
		if (forthSession != null)
			forthSession.addFileTransferListener(listener);
	}

	public void registerScreenListener(ScreenListener listener) {
		if (forthSession != null)
			forthSession.addScreenListener(listener);
	}

	public void registerSysInfoListener(SystemInfoListener listener) {
		if (forthSession != null)
			forthSession.addSystemInfoListener(listener);
	}

	public void registerChatListener(ChatListener listener) {
		if (forthSession != null)
			forthSession.addChatListener(listener);
	}

	/**
	 * Perform actions when button 'Connected' from toolbar is clicked
	 */
	public void connectedButtonAction() {
		this.resetFocus();
		// The sentinel is compared by reference, so only the NO_TOKEN constant itself (as set in
		// start) selects the connection dialog; an equal string built elsewhere takes the
		// close-session branch instead.
		if (this.getToken() == NO_TOKEN && (forthSession == null || (!forthSession.isConnected() && !forthSession.isConnecting()))) {
			/* If disconnected, open the connectionSettingsDialog to the
			 * user that can be used to estabilish a session */

			if (connectionSettingsDialog == null) {
				boolean[] fullEnable = { true, true, true, true, false, false };
				connectionSettingsDialog = new ConnectionSettingsDialog(controllerView, fullEnable);
			}
			connectionSettingsDialog.setVisible(true);
			// -1 means the dialog was cancelled
			if (connectionSettingsDialog.getButtonHit() != -1) {
				SessionModel.INSTANCE.setHostIP(connectionSettingsDialog.getAddress());
				SessionModel.INSTANCE.setHostPort(String.valueOf(connectionSettingsDialog.getPortNumber()));
				SessionModel.INSTANCE.setInitialMode(connectionSettingsDialog.getSessionMode());
				tracelog.log(Level.INFO, "User connection settings: [" + connectionSettingsDialog.getAddress() + "]:["
						+ connectionSettingsDialog.getPortNumber() + "] with mode [" + connectionSettingsDialog.getSessionMode()
						+ "]");
				// The result is not checked here; a failed start has already shown its error and
				// leaves the controller running.
				startSession();
			}
		} else if (confirmSessionClose()) {
			// Clear the screen
			controllerView.getScreenManager().clearScreens();
		}
	}

	/**
	 * Perform actions when button 'Chat' from toolbar is clicked
	 */
	public void activateChatPanel() {
		this.resetFocus();
		if (forthSession != null && forthSession.isChatMessagingAllowed()) {
			this.chatPanel.setVisible(true);
		}
	}

	/**
	 * Updates input button based on whether input has been blocked on the target.
	 */
	public void updateInputBlocked(boolean input) {
		this.inputBlocked = input;
		if (this.inputMode == INPUT_MODE_ACTIVE) {
			controllerView.getButtonToolBar().setInputButtonStatus(true, true, input);
		}
		// The text input box follows the block state only while it is selected in the tools menu.
		if (controllerToolsMenu.isSelectedInputBox())
			controllerView.getTargetView().setInputBoxEnabled(!input);
	}

	/**
	 * Updates the 'colour' button based on whether it is in true colour
	 * mode
	 */
	public void updateTrueColour(boolean use_trueColour) {
		// controllerView may be null if the session is terminated before
		// the main application window has finished loading
		if (controllerView != null) {
			controllerView.getButtonToolBar().setTrueColourButtonStatus(true, use_trueColour);
		}
	}

	/**
	 * Updates the state of the input button
	 */
	public void updateInputStatus(boolean enabled, boolean blocked) {
		int sessionMode = ForthSessionManager.getSessionMode(forthSession.getSessionData().getCurrentSessionMode());
		// The input button is shown only in active and restricted modes.
		boolean showButton = sessionMode == SESSION_MODE_ACTIVE || sessionMode == SESSION_MODE_RESTRICTED;
		controllerView.getButtonToolBar().setInputButtonStatus(showButton, enabled, blocked);
	}

	public void changeInputStatus(boolean enable) {
		// Disabling input reports the input as not blocked, so the button shows plain "off".
		boolean initialInputBlocked = this.inputBlocked;
		if (enable) {
			this.changeInputMode(INPUT_MODE_ACTIVE);
			// The target's lock keys are synced each time input is enabled.
			this.sendKeyboardStatus();
			if (controllerToolsMenu.isSelectedInputBox())
				controllerView.getTargetView().setInputBoxEnabled(true);
		} else {
			this.inputMode = INPUT_MODE_NONE;
			initialInputBlocked = false;
			controllerView.getTargetView().setInputBoxEnabled(false);
			controllerToolsMenu.setSelectedInputBox(false);
		}
		updateInputStatus(enable, initialInputBlocked);
		// Reset the focus
		this.resetFocus();

	}

	public void changeInputMode(int newMode) {
		// Same-mode requests return early, so the previous mode's button is not cleared by
		// mistake.
		if (newMode == this.inputMode)
			return;
		// Uncheck the current mode button
		switch (this.inputMode) {
		// Leaving active mode switches the toolbar input button off; leaving a tool mode unticks
		// its menu entry.
		case INPUT_MODE_ACTIVE:
			this.updateInputStatus(false, false);
			break;
		case INPUT_MODE_GUIDANCE:
			targetActionsMenu.setGuidanceModeSelected(false);
			break;
		case INPUT_MODE_DRAW:
			targetActionsMenu.setDrawModeSelected(false);
			break;
		case INPUT_MODE_HILIGHT:
			targetActionsMenu.setHighlightModeSelected(false);
			break;
		}
		controllerView.getTargetView().setCursor(newMode);
		this.inputMode = newMode;
	}

	public void setDrawTool(boolean draw) {
		changeInputMode(draw ? INPUT_MODE_DRAW : INPUT_MODE_NONE);
	}

	public void setHighlightTool(boolean hilight) {
		changeInputMode(hilight ? INPUT_MODE_HILIGHT : INPUT_MODE_NONE);
	}

	public void setGuidanceTool(boolean guidance) {
		changeInputMode(guidance ? INPUT_MODE_GUIDANCE : INPUT_MODE_NONE);
	}

	public void setInputBox(boolean showInputBox) {
		this.resetFocus();
		if (this.inputMode != INPUT_MODE_ACTIVE)
			return;
		controllerView.getTargetView().setInputBoxEnabled(showInputBox);
	}

	/**
	 * Executes when user changes colour mode to true colour
	 * Invokes the change colour method in the network layer.
	 */
	public void changeTrueColour(boolean use_trueColour) {
		if (tracelog.isLoggable(Level.INFO)) {
			tracelog.log(Level.INFO, "Setting view to " + (use_trueColour ? "true colour" : "low colour"));
		}
		this.resetFocus();
		if (forthSession != null && forthSession.isConnected()) {
			/* Do not send a true color request if not connected */
			forthSession.changeTrueColour(use_trueColour);
		}
		/* Update the trueColour toolbar button */
		updateTrueColour(use_trueColour);
	}

	public void changeScaling(boolean use_scale) {
		if (tracelog.isLoggable(Level.INFO)) {
			tracelog.log(Level.INFO, "Setting view to " + (use_scale ? "scaled" : "unscaled"));
		}
		this.resetFocus();
		controllerView.getTargetView().setScaledDisplay(use_scale);
		controllerView.getButtonToolBar().setScaleButtonStatus(true, use_scale);
		// Scaling and autoscroll exclude each other, so turning one on always switches the other
		// button off.
		controllerView.getButtonToolBar().setAutoScrollButtonStatus(true, false); // Cant scale and autoscroll at the same time.
	}

	public void changeAutoScroll(boolean use_autoscroll) {
		if (tracelog.isLoggable(Level.INFO)) {
			tracelog.log(Level.INFO, "Setting view to " + (use_autoscroll ? "autoscroll" : "not autoscroll"));
		}
		this.resetFocus();
		controllerView.getTargetView().setAutoScrollDisplay(use_autoscroll);
		controllerView.getButtonToolBar().setAutoScrollButtonStatus(true, use_autoscroll);
		controllerView.getButtonToolBar().setScaleButtonStatus(true, false); // Cant autoscroll and scale at the same time.
	}

	/**
	 * Disables input and most toolbar controls when the controller is not active,
	 * otherwise restores the view for the current session mode.
	 */
	public void setControllerActive(boolean active) {
		if (!active) {
			changeInputStatus(false);

			// Disable some other buttons to prevent spurious events
			ToolBar bar = controllerView.getButtonToolBar();
			bar.setSessionModesComboEnabled(false);
			bar.setInputEnabled(false);
			bar.setActionsEnabled(false);
			bar.setSysInfoEnaled(false);
			bar.setToolsEnabled(false);
			bar.setFileTransferEnabled(false);
			bar.setClipboardTransferEnabled(false);
			bar.setTrueColourEnabled(false);
		} else {
			changeCurrentSessionMode(ForthSessionManager.getSessionMode(forthSession.getSessionData().getCurrentSessionMode()));
		}
	}

	public void setAutoRecording(boolean record) {
		if (record) {
			File tmpfile = null;
			try {
				// createTempFile gives a unique name with prefix "trc" and suffix "trc" in the
				// system temp folder; on failure automatic recording is skipped and only a warning
				// is logged.
				tmpfile = File.createTempFile("trc", "trc");
			} catch (IOException e) {
				tracelog.log(Level.WARNING, "Error setting up automatic recorder.", e);
				return;
			}
			// The temporary path is kept so closeController can end and upload this recording at
			// exit.
			serverRecordFile = tmpfile.getAbsolutePath();
			startRecording(tmpfile.getAbsolutePath());
		} else {
			stopRecording(serverRecordFile);
		}
	}

	public void setLocalRecording(boolean record) {
		if (record) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
			String filename = System.getProperty("user.home") + System.getProperty("file.separator") + "trcrecording_"
					+ forthSession.getSessionData().getRemoteIP() + "_" + sdf.format(new Date()) + ".trc";

			File file = new File(filename);

			JFileChooser fc = new JFileChooser();
			fc.setSelectedFile(file);
			fc.setDialogTitle(Messages.getString("RemoteViewPanel.RecordSessionDialogTitle"));
			fc.setApproveButtonText(Messages.getString("RemoteViewPanel.SaveButton"));
			int returnVal = fc.showSaveDialog(this.controllerView);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				localRecordFile = fc.getSelectedFile().getAbsolutePath();
				startRecording(fc.getSelectedFile().getAbsolutePath());
				controllerView.getButtonToolBar().setRecordButtonStatus(true, true);
				// Audit Logging
				String[] args = { localRecordFile };
				AuditLogger.INSTANCE.log("Audit.record.start", args);
			}
		} else {
			stopRecording(localRecordFile);
			controllerView.getButtonToolBar().setRecordButtonStatus(true, false);
			// Audit Logging
			String[] args = null;
			AuditLogger.INSTANCE.log("Audit.record.stop", args);
		}
	}

	/**
	 * Starts a local recording of the session
	 */
	private void startRecording(String filename) {
		// One recorder is created lazily and registered as a screen listener, so it receives the
		// same updates the display does.
		if (recorder == null) {
			recorder = new SessionRecorder();
			forthSession.addScreenListener(recorder);
		}
		tracelog.log(Level.INFO, "Starting session recording to: " + filename);
		recorder.startRecording(filename);
		// A local recording can start mid-session, so a full-screen update built from the current
		// display is written first; without it the file would begin with partial updates and no
		// base image.
		if (filename.equals(localRecordFile)) {
			// Dropping in a screen update
			ForthScreenUpdate upd = new ForthScreenUpdate();
			DisplayPanel dispBuf = SessionModel.INSTANCE.getDisplayBuffer();
			upd.setDepth(dispBuf.getDepth());
			upd.setResX(dispBuf.getResX());
			upd.setResY(dispBuf.getResY());
			upd.setUpdateType(ForthScreenUpdate.SCREEN_UPDATE_FULL);
			upd.setScreenData(dispBuf.getData().toByteArray());
			recorder.newScreenUpdate(upd);
		}
		forthSession.addScreenListener(recorder);
	}

	/**
	 * Stops the current screen recording
	 */
	private void stopRecording(String filename) {
		// Stop current recording
		if (recorder != null) {
			tracelog.log(Level.INFO, "Stopping session recording to: " + filename);
			recorder.endRecording(filename);

			// The shared recorder is dropped only once no recording is left on it, so stopping the
			// local recording keeps a running server recording alive.
			if (!recorder.isRecording()) {
				recorder = null;
			}
		}
	}

	private boolean uploadRecording(String filename) {
		// Nothing is uploaded unless both a file and an upload URL were given; the method then
		// returns false without showing a dialog.
		if(filename == null || uploadURL == null) {
			return false;
		}
		tracelog.log(Level.INFO, "Uploading session recording at: " + filename + " to " + uploadURL);
		// Create upload dialog
		try {
			// Needs to happen in GUI thread
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					uploadDlg = new UploadDialog(controllerView);
					uploadDlg.setVisible(true);
				}
			});
		} catch (Exception e) {
		}

		boolean status = false;
		// Attempt to send the file to the server:
		try {
			// With a ticket the recording is uploaded first and the chat history, when present and
			// non-empty, second; status is true only when both succeed.
			if (ticketId != null) {
				//is this a service desk connection?
				status = FileUploader.httpUploadServiceDesk(uploadURL, httpHeader, ticketId, ticketType, filename, true, uploadDlg);
				//if chat history also exists, upload chat history
				if ((chatLogger != null) && (chatLogger.getFullHistory() != null) && (!chatLogger.getFullHistory().equals(""))){
					status &= FileUploader.httpUploadServiceDesk(uploadURL, httpHeader, ticketId, ticketType, chatLogger.getFullHistory(), false, uploadDlg);
				}
			} else {
				// Without a ticket the token identifies the upload and the chat history is sent
				// together with the recording.
				status = FileUploader.httpUpload(uploadURL, token, chatLogger.getFullHistory(), filename, uploadDlg);
			}
		} catch (Exception e) {
			tracelog.log(Level.SEVERE, "Error uploading recording", e);
			status = false;
		}

		if (status == false) {
			uploadDlg.setVisible(false);
			showErrorMessage(Messages.getString("Error.Recording.Upload"));
			tracelog.log(Level.WARNING, "Error uploading recording");
		} else {
			uploadDlg.showFinished();
			tracelog.log(Level.INFO, "Recording upload finished");
		}

		return status;
	}

	/**
	 * Executes when a requested session mode change is refused
	 * Displays a message informing the user.
	 */
	public void changeSessionRefused() {
		// A refusal is reported only once per request; the request is cleared after the message.
		if (requestedSessionMode == -1)
			return;
		/* the first argument is the label of the requested session mode */
		String[] args = { getSessionModeLabel(requestedSessionMode) };
		Messages.getFormatter().applyPattern(Messages.getString("ReceiveThread.DlgMsgInfoChangeSessionRefused").replaceAll("'", "''"));
		showInfoMessage(Messages.getFormatter().format(args));
		requestedSessionMode = -1;
	}

	/**
	 * Invoked when the session mode changes. Sets the view to show information
	 * corresponding to the new sessionMode.
	 */
	public void changeCurrentSessionMode(int newSessionMode) {

		ToolBar toolBar = controllerView.getButtonToolBar();

		// Keystroke actions, lock and privacy are offered only in restricted and active modes, and
		// some also need the server's permission.
		targetActionsMenu.setShowCtrlAltDel((newSessionMode == SESSION_MODE_RESTRICTED || newSessionMode == SESSION_MODE_ACTIVE)
				&& forthSession.canCtrlAltDel());
		targetActionsMenu.setShowAltF4(newSessionMode == SESSION_MODE_RESTRICTED || newSessionMode == SESSION_MODE_ACTIVE);
		targetActionsMenu.setShowAltEnter(newSessionMode == SESSION_MODE_RESTRICTED || newSessionMode == SESSION_MODE_ACTIVE);
		targetActionsMenu.setShowCtrlEsc(newSessionMode == SESSION_MODE_RESTRICTED || newSessionMode == SESSION_MODE_ACTIVE);
		targetActionsMenu.setShowAltTab(newSessionMode == SESSION_MODE_RESTRICTED || newSessionMode == SESSION_MODE_ACTIVE);
		targetActionsMenu.setShowGuidanceTool(newSessionMode == SESSION_MODE_GUIDANCE);
		targetActionsMenu.setShowDrawTool(newSessionMode == SESSION_MODE_RESTRICTED || newSessionMode == SESSION_MODE_ACTIVE
				|| newSessionMode == SESSION_MODE_GUIDANCE);
		targetActionsMenu.setShowHighlightTool(newSessionMode == SESSION_MODE_RESTRICTED || newSessionMode == SESSION_MODE_ACTIVE
				|| newSessionMode == SESSION_MODE_GUIDANCE);
		targetActionsMenu.setShowClearInstructions(newSessionMode == SESSION_MODE_RESTRICTED || newSessionMode == SESSION_MODE_ACTIVE
				|| newSessionMode == SESSION_MODE_GUIDANCE);
		targetActionsMenu.setShowLockWorkstation((newSessionMode == SESSION_MODE_RESTRICTED || newSessionMode == SESSION_MODE_ACTIVE)
				&& forthSession.canLockWorkstation());
		targetActionsMenu.setShowOpenURL(newSessionMode == SESSION_MODE_RESTRICTED || newSessionMode == SESSION_MODE_ACTIVE
				|| newSessionMode == SESSION_MODE_GUIDANCE);
		targetActionsMenu.setShowPrivacy((newSessionMode == SESSION_MODE_RESTRICTED || newSessionMode == SESSION_MODE_ACTIVE)
				&& forthSession.isTargetPrivacy());
		targetActionsMenu
				.setShowScreenSelection(newSessionMode == SESSION_MODE_RESTRICTED || newSessionMode == SESSION_MODE_ACTIVE
						|| newSessionMode == SESSION_MODE_GUIDANCE || newSessionMode == SESSION_MODE_MONITOR);

		targetActionsMenu.buildMenu();
		toolBar.setActionsMenu(targetActionsMenu);

		controllerToolsMenu.setEnabledInputBox(newSessionMode == SESSION_MODE_RESTRICTED || newSessionMode == SESSION_MODE_ACTIVE);
		controllerToolsMenu
				.setEnabledScreenshot(newSessionMode == SESSION_MODE_MONITOR || newSessionMode == SESSION_MODE_GUIDANCE
						|| newSessionMode == SESSION_MODE_RESTRICTED || newSessionMode == SESSION_MODE_ACTIVE);
		controllerToolsMenu.setEnabledAuditLog(forthSession.isLocalAuditAllowed());
		controllerToolsMenu.setShowDebugLog(debugMode);
		controllerToolsMenu.buildMenu();
		toolBar.setToolsMenu(controllerToolsMenu);

		clipboardMenu.setPullClipboardEnabled(newSessionMode == SESSION_MODE_RESTRICTED || newSessionMode == SESSION_MODE_ACTIVE);
		clipboardMenu.setSendClipboardEnabled(newSessionMode == SESSION_MODE_RESTRICTED || newSessionMode == SESSION_MODE_ACTIVE);
		clipboardMenu.buildMenu();
		toolBar.setClipboardMenu(clipboardMenu);

		fileTransferMenu.setPullFilesEnabled(
				(newSessionMode == SESSION_MODE_RESTRICTED || newSessionMode == SESSION_MODE_ACTIVE)
				&& forthSession.isFileRecvInSessionAllowed());
		fileTransferMenu.setSendFilesEnabled(
				(newSessionMode == SESSION_MODE_RESTRICTED || newSessionMode == SESSION_MODE_ACTIVE)
				&& forthSession.isFileSendInSessionAllowed());
		fileTransferMenu.buildMenu();
		toolBar.setFileMenu(fileTransferMenu);

		helpMenu.buildMenu();
		toolBar.setHelpMenu(helpMenu);

		toolBar.setSelectedSessionMode(newSessionMode);
		toolBar.setInputEnabled(newSessionMode == SESSION_MODE_RESTRICTED || newSessionMode == SESSION_MODE_ACTIVE);

		toolBar.setActionsButtonStatus(newSessionMode == SESSION_MODE_GUIDANCE || newSessionMode == SESSION_MODE_RESTRICTED
				|| newSessionMode == SESSION_MODE_ACTIVE); // Opens the checkbox menu
		toolBar.setSysInfoEnaled(newSessionMode == SESSION_MODE_MONITOR || newSessionMode == SESSION_MODE_GUIDANCE
				|| newSessionMode == SESSION_MODE_RESTRICTED || newSessionMode == SESSION_MODE_ACTIVE
				|| newSessionMode == SESSION_MODE_CHAT || newSessionMode == SESSION_MODE_CMD_PROMPT
				|| newSessionMode == SESSION_MODE_FILE_TRANSFER);
		toolBar.setChatButtonStatus(newSessionMode == SESSION_MODE_MONITOR || newSessionMode == SESSION_MODE_GUIDANCE
				|| newSessionMode == SESSION_MODE_RESTRICTED
				|| (newSessionMode == SESSION_MODE_ACTIVE && forthSession.isChatMessagingAllowed()));
		toolBar.setToolsButtonStatus(true); // Opens the checkbox menu
		toolBar.setFileTransferEnabled(newSessionMode == SESSION_MODE_CHAT || newSessionMode == SESSION_MODE_CMD_PROMPT
				|| newSessionMode == SESSION_MODE_MONITOR || newSessionMode == SESSION_MODE_GUIDANCE
				|| newSessionMode == SESSION_MODE_RESTRICTED || newSessionMode == SESSION_MODE_ACTIVE);
		toolBar.setClipboardTransferEnabled(newSessionMode == SESSION_MODE_RESTRICTED || newSessionMode == SESSION_MODE_ACTIVE);
		toolBar.setAutoScrollEnabled(newSessionMode == SESSION_MODE_MONITOR || newSessionMode == SESSION_MODE_GUIDANCE
				|| newSessionMode == SESSION_MODE_RESTRICTED || newSessionMode == SESSION_MODE_ACTIVE);
		toolBar.setScaleEnabled(newSessionMode == SESSION_MODE_MONITOR || newSessionMode == SESSION_MODE_GUIDANCE
				|| newSessionMode == SESSION_MODE_RESTRICTED || newSessionMode == SESSION_MODE_ACTIVE);
		toolBar.setTrueColourEnabled(newSessionMode == SESSION_MODE_MONITOR || newSessionMode == SESSION_MODE_GUIDANCE
				|| newSessionMode == SESSION_MODE_RESTRICTED || newSessionMode == SESSION_MODE_ACTIVE);
		toolBar.setCollaborationEnabled(forthSession.isCollaborationEnabled()
				&& (newSessionMode != SESSION_MODE_FILE_TRANSFER));
		toolBar.setRecordEnabled(forthSession.isLocalRecordingAllowed());
		toolBar.setSessionModesComboEnabled(true);

		this.ftModeManager.setFileTransferModeActive((newSessionMode == SESSION_MODE_FILE_TRANSFER));
		
		// Decide which view should be focused
		if (newSessionMode == SESSION_MODE_CHAT) {
			chatPanel.hide();
			controllerView.setChatView();
			getScreenManager().changeActiveScreen(0);
			targetActionsMenu.setSelectedScreen(0);
		} else if (newSessionMode == SESSION_MODE_FILE_TRANSFER) {
			controllerView.setFileTransferView();
			getScreenManager().changeActiveScreen(0);
			targetActionsMenu.setSelectedScreen(0);
		} else if (newSessionMode == SESSION_MODE_REBOOT) {
			setRebootStatus();
			getScreenManager().changeActiveScreen(0);
			targetActionsMenu.setSelectedScreen(0);
		} else {
			controllerView.setTargetView();
			// Clear once a session exists
			controllerView.getTargetView().getDisplayPanel().resetValidUpdatesFlags();
		}

		// Deal with instruction modes
		switch (inputMode) {
		case INPUT_MODE_GUIDANCE: // Guidance Mode Selected
			if (newSessionMode == SESSION_MODE_GUIDANCE) { // Staying in Guidance Mode
				// Make sure the OFF shows in the toolbar: (*WORKAROUND*)
				setGuidanceTool(true);
				controllerView.getTargetView().setCursor(INPUT_MODE_GUIDANCE);
				inputMode = INPUT_MODE_GUIDANCE;
			} else if (newSessionMode != SESSION_MODE_RESTRICTED && newSessionMode != SESSION_MODE_ACTIVE) {
				// Changing to a mode without instructions - Revert to INPUT_MODE_NONE
				setGuidanceTool(false);
				controllerView.getTargetView().setCursor(INPUT_MODE_NONE);
				inputMode = INPUT_MODE_NONE;
			} else { // Changing to an active session
				// Guidance mode moving into restricted or active switches straight to remote
				// input.
				this.changeInputStatus(true);
			}
			break;
		case INPUT_MODE_DRAW: // Draw Mode Selected
			if (newSessionMode == SESSION_MODE_GUIDANCE || newSessionMode == SESSION_MODE_RESTRICTED
					|| newSessionMode == SESSION_MODE_ACTIVE) { // Staying in Draw Mode
				// Make sure the OFF shows in the toolbar: (*WORKAROUND*)
				setDrawTool(true);
				controllerView.getTargetView().setCursor(INPUT_MODE_DRAW);
				inputMode = INPUT_MODE_DRAW;
			} else { // Changing to a mode without instructions - Revert to INPUT_MODE_NONE
				setDrawTool(false);
				controllerView.getTargetView().setCursor(INPUT_MODE_NONE);
				inputMode = INPUT_MODE_NONE;
			}
			break;
		case INPUT_MODE_HILIGHT: // Hilight Mode Selected
			if (newSessionMode == SESSION_MODE_GUIDANCE || newSessionMode == SESSION_MODE_RESTRICTED
					|| newSessionMode == SESSION_MODE_ACTIVE) { // Staying in Hilight Mode
				// Make sure the OFF shows in the toolbar: (*WORKAROUND*)
				setHighlightTool(true);
				controllerView.getTargetView().setCursor(INPUT_MODE_HILIGHT);
				inputMode = INPUT_MODE_HILIGHT;
			} else { // Changing to a mode without instructions - Revert to INPUT_MODE_NONE
				setHighlightTool(false);
				controllerView.getTargetView().setCursor(INPUT_MODE_NONE);
				inputMode = INPUT_MODE_NONE;
			}
			break;
		default: // All Other Modes
			// In other input modes, input is enabled only for restricted and active sessions.
			this.changeInputStatus(newSessionMode == SESSION_MODE_RESTRICTED || newSessionMode == SESSION_MODE_ACTIVE);
		}

		// Audit logging
		String[] args = { getSessionModeKey(newSessionMode) };
		AuditLogger.INSTANCE.log("Audit.mode.changed", args);
	}

	public void setRebootStatus() {
		// Ending a collaboration on close restores the reboot mode view and calls this again;
		// one wait is already running then.
		if (rebooting)
			return;
		rebooting = true;
		setSuspendedView();
		Thread t = new Thread() {
			public void run() {
				// Wait two minutes before trying to reconnect
				tracelog.log(Level.INFO, "Waiting 2 mins before trying to connect after reboot");
				try {
					// 1000 * 120 ms is the two-minute wait; each retry below waits 1000 * 30 ms,
					// that is 30 seconds.
					Thread.sleep(1000 * 120);
				} catch (InterruptedException e) {
					return;
				}
				// Retries until a session starts, the server rejects it, or the thread is
				// interrupted; rebooting stays true meanwhile so startSession shows no
				// connection-timeout dialog on each failed try.
				while (!startSession()) {
					// If the session was rejected then stop trying to connect
					if (sessionRejected)
						break;
					// If the endpoint isn't ready - wait a further 30 seconds and try again.
					tracelog.log(Level.INFO, "Waiting a further 30 secs");
					try {
						Thread.sleep(1000 * 30);
					} catch (InterruptedException e) {
						break;
					}
				}
				// Only a rejection ends the controller; success or an interrupted wait just hides
				// the reboot panel.
				if (sessionRejected) {
					closeController();
				}
				sessionRejected = false;
				rebooting = false;
				rebootPanel.setVisible(false);
			}
		};
		t.setName("Reboot Thread");
		t.start();
	}

	/**
	 * The requested mode is remembered so a refusal can name it in changeSessionRefused.
	 */
	public void requestSessionMode(int reqMode) {
		this.resetFocus();
		if (forthSession != null && forthSession.isConnected()) {
			requestedSessionMode = reqMode;
			forthSession.requestSessionMode(reqMode);

			// Audit logging
			String[] args = { getSessionModeKey(reqMode) };
			AuditLogger.INSTANCE.log("Audit.mode.change.req", args);
		}
	}

	/**
	 * Invoked when user clicks on the SysInfo button in the main window to request
	 * system information from the target.
	 */
	public void requestSysInfo() {
		this.resetFocus();
		if (forthSession != null && forthSession.isConnected()) {
			forthSession.getSysInfo();

			// Audit logging
			String[] args = null;
			AuditLogger.INSTANCE.log("Audit.sysinfo.req", args);
		}
	}

	/*
	 * Communications with peer
	 */

	/**
	 * Sends a chat message at request of the user
	 * 
	 * @param message
	 *            Message
	 */
	public void sendChatMessage(String message) {
		if (forthSession != null && forthSession.isConnected()) {
			forthSession.sendChatMessage(message);
		}
	}



	/**
	 * Sends mouse press info to the server in INPUT_MODE_ACTIVE, or a
	 * guidance draw/highlight point in the draw and highlight tool modes.
	 * 
	 * @param mouseX
	 *            Mouse X position.
	 * @param mouseY
	 *            Mouse Y position.
	 * @param buttons
	 *            Button status.
	 */

	public void sendMousePress(int mouseX, int mouseY, int buttons, boolean tmp_fakeFlag) {
		if (forthSession != null && forthSession.isConnected()) {
			switch (inputMode) {
			case INPUT_MODE_DRAW:
				// A point with no buttons is sent first, then the pressed buttons, so the draw or
				// highlight starts at the press position.
				forthSession.sendGuidanceDraw(mouseX, mouseY, 0);
				forthSession.sendGuidanceDraw(mouseX, mouseY, buttons);
				break;
			case INPUT_MODE_HILIGHT:
				forthSession.sendGuidanceHighlight(mouseX, mouseY, 0);
				forthSession.sendGuidanceHighlight(mouseX, mouseY, buttons);
				break;
			case INPUT_MODE_ACTIVE:
				if (!inputBlocked) {
					forthSession.sendMousePress(mouseX, mouseY, buttons, tmp_fakeFlag);
				}
				break;
			default:
			}
		}
	}

	/**
	 * Sends mouse release info to the server in INPUT_MODE_ACTIVE.
	 * In INPUT_MODE_GUIDANCE the position is stored and the guidance actions menu shown.
	 * 
	 * @param mouseX
	 *            Mouse X position.
	 * @param mouseY
	 *            Mouse Y position.
	 * @param buttons
	 *            Button status.
	 */

	public void sendMouseRelease(int mouseX, int mouseY, int buttons) {
		if (forthSession != null && forthSession.isConnected()) {
			switch (inputMode) {
			case INPUT_MODE_ACTIVE:
				if (!inputBlocked) {
					forthSession.sendMouseRelease(mouseX, mouseY, buttons);
					// A mouse release in active mode also ends a pending Alt+Tab.
					if (altTabActive) {
						forthSession.sendAltTabEnd();
						altTabActive = false;
					}
				}
				break;
			// In guidance mode nothing is sent on release; the point is stored for
			// sendGuidanceAction and the actions menu shown.
			case INPUT_MODE_GUIDANCE:
				guidanceX = mouseX;
				guidanceY = mouseY;
				guidanceButtons = buttons;
				controllerView.getTargetView().showGuidanceActionsMenu();
				break;
			}
		}
	}

	/**
	 * Sends mouse move info to the server. Used only in
	 * INPUT_MODE_ACTIVE.
	 * 
	 * @param mouseX
	 *            Mouse X position.
	 * @param mouseY
	 *            Mouse Y position.
	 */
	public void sendMouseMove(int mouseX, int mouseY) {
		if (forthSession != null && forthSession.isConnected()) {
			switch (inputMode) {
			case INPUT_MODE_ACTIVE:
				if (!inputBlocked) {
					forthSession.sendMouseMove(mouseX, mouseY);
				}
				break;
			default:
			}
		}
	}

	/**
	 * Sends mouse drag info to the server in INPUT_MODE_ACTIVE, or a
	 * guidance draw/highlight point in the draw and highlight tool modes.
	 * 
	 * @param mouseX
	 *            Mouse X position.
	 * @param mouseY
	 *            Mouse Y position.
	 * @param buttons
	 *            Button status.
	 */

	public void sendMouseDrag(int mouseX, int mouseY, int buttons) {
		if (forthSession != null && forthSession.isConnected()) {
			switch (inputMode) {
			case INPUT_MODE_ACTIVE:
				if (!inputBlocked) {
					forthSession.sendMouseDrag(mouseX, mouseY, buttons);
				}
				break;
			case INPUT_MODE_DRAW:
				forthSession.sendGuidanceDraw(mouseX, mouseY, buttons);
				break;
			case INPUT_MODE_HILIGHT:
				forthSession.sendGuidanceHighlight(mouseX, mouseY, buttons);
				break;
			default:
			}
		}
	}

	/**
	 * Sends key press info to the server in INPUT_MODE_ACTIVE.
	 * In the guidance, draw and highlight modes the keys '1', '2' and '3'
	 * act as mouse button clicks at the current mouse position.
	 * 
	 * @param keyCode
	 *            Key code.
	 * @param keyChar
	 *            Key character.
	 * @param modifiers
	 *            Modifiers key status.
	 */

	public void sendKeyPress(int modifiers, int keyCode, char keyChar) {
		// Key events are dropped while input is blocked or disabled, even before the connection
		// check.
		if (inputBlocked || inputMode == INPUT_MODE_NONE)
			return;
		if (forthSession != null && forthSession.isConnected()) {
			// While Alt+Tab is active, 1 and End are passed to the target; any other key just ends
			// the switch.
			if (altTabActive && (keyCode != KeyEvent.VK_1 && keyCode != KeyEvent.VK_END)) {
				// While Alt+Tab window switching is active, any key other than 1 or End
				// ends the switch instead of being sent.
				forthSession.sendAltTabEnd();
				altTabActive = false;
				return;
			}
			if (inputMode == INPUT_MODE_ACTIVE) {
				forthSession.sendKeyPress(modifiers, keyCode, keyChar);
			} else if (inputMode == INPUT_MODE_DRAW || inputMode == INPUT_MODE_HILIGHT || inputMode == INPUT_MODE_GUIDANCE) {
				// Numeric keys are shortcuts for mouse buttons in these modes
				int button = 0;
				// '1' sends button 4, '3' button 1 and '2' button 2; any other key sends a click
				// with button 0 at the current mouse position.
				if (keyChar == '1') {
					button = 4;
				} else if (keyChar == '3') {
					button = 1;
				} else if (keyChar == '2') {
					button = 2;
				}
				sendMousePress(controllerView.getTargetView().getDisplayPanel().getMouseInputListener().getX(),
						controllerView.getTargetView().getDisplayPanel().getMouseInputListener().getY(), button, false);
				sendMouseRelease(controllerView.getTargetView().getDisplayPanel().getMouseInputListener().getX(),
						controllerView.getTargetView().getDisplayPanel().getMouseInputListener().getY(), button);
			}
		}
	}

	/**
	 * Sends key release info to the server unless input is blocked or disabled.
	 * 
	 * @param keyCode
	 *            Key code.
	 * @param keyChar
	 *            Key character.
	 * @param modifiers
	 *            Modifiers key status.
	 */

	public void sendKeyRelease(int modifiers, int keyCode, char keyChar) {
		if (inputBlocked || inputMode == INPUT_MODE_NONE)
			return;
		if (forthSession != null && forthSession.isConnected()) {
			forthSession.sendKeyRelease(modifiers, keyCode, keyChar);
		}
	}

	/**
	 * Synchronises the target keyboard lock status with that of the controller.
	 */
	public void sendKeyboardStatus() {
		boolean caps = false, scroll = false, num = false, unsup = false;
		Toolkit kit = Toolkit.getDefaultToolkit();
		try {
			caps = kit.getLockingKeyState(KeyEvent.VK_CAPS_LOCK);
			scroll = kit.getLockingKeyState(KeyEvent.VK_SCROLL_LOCK);
			num = kit.getLockingKeyState(KeyEvent.VK_NUM_LOCK);
		} catch (Exception e) { // Unsupported
			// If any lock key state cannot be read, nothing is sent, so a partial state never
			// reaches the target.
			unsup = true;
			tracelog.log(Level.INFO, "Capturing keyboard status is unsupported by the JVM. Cannot synchronise keyboard status with target");
		}
		if (!unsup && forthSession != null) {
			forthSession.sendKeyboardStatus(caps, scroll, num);
		}
	}

	/** Call methods that sends Ctrl + Alt + Delete to the target */
	public void sendCtrlAltDel() {
		this.resetFocus();
		if (forthSession != null && forthSession.isConnected()) {
			if (altTabActive) {
				forthSession.sendAltTabEnd();
				altTabActive = false;
			}
			forthSession.sendCtrlAltDel();
		}
	}

	/** Call methods that sends Ctrl + Esc to the target */
	public void sendCtrlEsc() {
		this.resetFocus();
		if (forthSession != null && forthSession.isConnected()) {
			if (altTabActive) {
				forthSession.sendAltTabEnd();
				altTabActive = false;
			}
			forthSession.sendCtrlEsc();
		}
	}

	/** Call methods that sends Alt + F4 to the target */
	public void sendAltF4() {
		this.resetFocus();
		if (forthSession != null && forthSession.isConnected()) {
			if (altTabActive) {
				forthSession.sendAltTabEnd();
				altTabActive = false;
			}
			forthSession.sendAltF4();
		}
	}

	/** Call methods that sends Alt + Tab to the target */
	public void sendAltTab() {
		this.resetFocus();
		if (forthSession != null && forthSession.isConnected()) {
			forthSession.sendAltTabStart();
			altTabActive = true;
		}
	}

	/** Call methods that sends Alt + Enter to the target */
	public void sendAltEnter() {
		this.resetFocus();
		if (forthSession != null && forthSession.isConnected()) {
			if (altTabActive) {
				forthSession.sendAltTabEnd();
				altTabActive = false;
			}
			forthSession.sendAltEnter();
		}
	}

	/** Call method that sends lock workstation to the target */
	public void sendLockWorkstation() {
		this.resetFocus();
		if (forthSession != null && forthSession.isConnected()) {
			if (altTabActive) {
				forthSession.sendAltTabEnd();
				altTabActive = false;
			}
			forthSession.sendLockWorkstation();
			// Audit Logging
			String[] args = null;
			AuditLogger.INSTANCE.log("Audit.lock.workstation", args);
		}
	}

	/** Call method that sends OpenURL to the target manually */
	public void sendOpenURL() {
		this.resetFocus();
		if (forthSession != null && forthSession.isConnected()) {
			if (altTabActive) {
				forthSession.sendAltTabEnd();
				altTabActive = false;
			}

			AccessibleInputMsgBox choiceDlg = new AccessibleInputMsgBox(controllerView);
			choiceDlg.setup(Messages.getString("RemoteViewPanel.OpenURLMenuItem"),
					Messages.getString("RemoteViewPanel.OpenURLDialogTitle"), true);
			choiceDlg.display();
			if (!choiceDlg.isCancelled() && choiceDlg.getInput() != null && !choiceDlg.getInput().equals(""))
				forthSession.sendOpenURL(choiceDlg.getInput());
		}
	}

	public void sendGuidanceAction(int action) {
		if (forthSession != null && forthSession.isConnected()) {
			switch (action) {
			case 1: // move mouse
				forthSession.sendGuidanceMove(guidanceX, guidanceY, guidanceButtons);
				break;
			case 2: // click
				forthSession.sendGuidanceClick(guidanceX, guidanceY, guidanceButtons, false);
				break;
			case 3: // double click
				forthSession.sendGuidanceClick(guidanceX, guidanceY, guidanceButtons, true);
				break;
			case 4: // drag
				forthSession.sendGuidanceDrag(guidanceX, guidanceY, guidanceButtons, false);
				break;
			case 5: // double drag
				forthSession.sendGuidanceDrag(guidanceX, guidanceY, guidanceButtons, true);
				break;
			}
			// The stored point is cleared after any action, even an unknown one, so it cannot be
			// reused.
			guidanceX = guidanceY = guidanceButtons = 0;
		}
	}

	/**
	 * Sends clear instructions to the target
	 */
	public void sendGuidanceClearInstructions() {
		if (forthSession != null && forthSession.isConnected())
			forthSession.sendGuidanceClear();
	}


	/**
	 * Updates the GUI for the current 'Privacy Mode' status
	 * 
	 * @param currentState
	 *            - The state to display
	 */
	public void updatePrivacyModeStatus(boolean currentState) {
		targetActionsMenu.setPrivacyModeSelected(currentState);
		String auditArg = "";
		if (currentState) {
			auditArg = "Audit.privacy.status.enabled";
		} else {
			auditArg = "Audit.privacy.status.disabled";
		}

		String[] audit = { auditArg };
		AuditLogger.INSTANCE.log("Audit.privacy.status", audit);
	}

	/**
	 * Change the remote screens 'Privacy Mode' state to the value requested
	 * 
	 * @param newState
	 *            - The requested state
	 */
	public void setPrivacyModeStatus(boolean newState) {
		if (forthSession != null && forthSession.isConnected()) {
			forthSession.sendPrivacyModeStatus(newState);

			String auditArg = "";
			if (newState) {
				auditArg = "Audit.privacy.status.enabled";
			} else {
				auditArg = "Audit.privacy.status.disabled";
			}

			String[] audit = { auditArg };
			AuditLogger.INSTANCE.log("Audit.privacy.req", audit);
		}
	}

	/**
	 * Launches a dialog for the user to select a filename for the captured screen
	 * shot and save the current view in the file
	 */
	public void captureScreenShot() {
		// Run on its own thread so the save dialog and file write do not hold up the caller.
		Thread t = new Thread() {
			public void run() {
				// Load the real screen shot
				BufferedImage img = controllerView.getTargetView().getDisplayPanel().saveScreenshot();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
				try {
					String filename = forthSession.getSessionData().getRemoteScreenName() + "_" + sdf.format(new Date()) + ".jpg";
					File file = new File(filename);

					JFileChooser fc = new JFileChooser();
					fc.setSelectedFile(file);
					fc.setDialogTitle(Messages.getString("RemoteViewPanel.CaptureScreenDialogTitle"));
					fc.setApproveButtonText(Messages.getString("RemoteViewPanel.SaveButton"));
					int returnVal = fc.showSaveDialog(controllerView);
					if (returnVal == JFileChooser.APPROVE_OPTION) {
						// The image is written as JPEG to whatever file the user chose.
						ImageIO.write(img, "jpg", fc.getSelectedFile());
					}
				} catch (IOException e) {
					// Error view a message to the user
					showErrorMessage(Messages.getString("RemoteViewPanel.MsgDialogErrorScreenshot"));
				}
			}
		};
		t.start();
	}

	/**
	 * Perform user action of sending a file to the remote peer
	 * by user choosing the file
	 */
	public void sendFileAction() {
		// file
		JFileChooser fc = new JFileChooser();
		fc.setDialogTitle(Messages.getString("FileTransferPane.DialogTitleSend"));
		int returnVal = fc.showDialog(controllerView, Messages.getString("FileTransferPane.FileChooserTitleSend"));
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			ftModeManager.getFileTransferManager().sendFile(fc.getSelectedFile(), "");
		}
	}

	/**
	 * Start sending a file to the remote peer
	 */
	public void sendFileStart(long localId, long size, String name, String description, boolean confirm) {
		if (forthSession != null && forthSession.isConnected()) {
			forthSession.sendFileStart(localId, size, name, description, confirm);
		}
	}

	/**
	 * Send a file chunk to the remote peer
	 */
	public void sendFileChunk(long localId, long chunkStart, byte[] chunkData) {
		if (forthSession != null && forthSession.isConnected()) {
			forthSession.sendFileChunk(localId, chunkStart, chunkData);
		}
	}

	/**
	 * Send file end to the remote peer to finish protocol
	 */
	public void sendFileEnd(long localId) {
		if (forthSession != null && forthSession.isConnected()) {
			forthSession.sendFileEnd(localId);
		}
	}

	/**
	 * Send file abort to the remote peer to finish protocol
	 */
	public void sendFileAbort(long localId) {
		if (forthSession != null && forthSession.isConnected()) {
			forthSession.sendFileAbort(localId);
		}
	}

	/**
	 * Request a file from the remote peer
	 */
	public void sendFileRequest(String path) {
		System.out.println("DEBUG: Sending a File REQUEST");
		if (forthSession != null && forthSession.isConnected()) {
			forthSession.sendFileRequest(path, ftModeManager.getFileTransferManager().getNewId());
		}
	}

	/**
	 * Send file request response to the remote peer
	 */
	public void sendFileAccept(long downloadId) {
		if (forthSession != null && forthSession.isConnected()) {
			forthSession.sendFileAccept(downloadId);
		}
	}

	/**
	 * Send request for a remote file list for the path provided
	 */
	public void getRemoteFileListing(String path) {
		if (forthSession != null && forthSession.isConnected()) {
			forthSession.sendAskList(path);
		}
	}

	/**
	 * Send request for a remote file 'fs roots' list
	 */
	public void getRemoteVolumeListing() {
		if (forthSession != null && forthSession.isConnected()) {
			forthSession.sendAskVolumeList();
		}
	}

	/**
	 * Requests the creation of a folder at the remote peer
	 */
	public void sendMkdir(String parent, String name) {
		if (forthSession != null && forthSession.isConnected()) {
			forthSession.sendPathCreate(parent, name);
			// Audit Logging
			String[] args = { name };
			AuditLogger.INSTANCE.log("Audit.create.file", args);
		}
	}

	/**
	 * Requests the deletion of a file/folder at the remote peer
	 */
	public void sendDeletePath(String path) {
		if (forthSession != null && forthSession.isConnected()) {
			forthSession.sendPathDelete(path);
			// Audit Logging
			String[] args = { path };
			AuditLogger.INSTANCE.log("Audit.delete.file", args);
		}
	}

	/**
	 * Displays a 'file manager' window showing the user's home folder
	 */
	public void showFileTransferFolder() {
		FileManager.showFileManager(System.getProperty("user.home"));
	}

	/**
	 * Send the contents of the local clipboard to the target
	 */
	public void sendClipboardContents() {
		if (forthSession == null || !forthSession.isConnected())
			return;
		// An empty clipboard returns quietly without a message.
		Transferable content = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this);
		if (content == null)
		    return;
		String requestData = "";
		// Non-text clipboard content is not sent; the user gets an error message instead.
		if (!content.isDataFlavorSupported(DataFlavor.stringFlavor)) {
			showErrorMessage(Messages.getString("SessionModel.ClipboardUnsupported"));
		} else {
			try {
				requestData = (String) content.getTransferData(DataFlavor.stringFlavor);
			} catch (Exception e) {
				tracelog.log(Level.WARNING, "Error sending current clipboard contents", e);
				return;
			}
			forthSession.sendClipboardText(requestData);
		}
	}

	/**
	 * Pull the current clipboard contents from the target to the
	 * local clipboard
	 */
	public void pullClipboardContents() {
		if (forthSession != null && forthSession.isConnected())
			forthSession.sendClipboardRequest();
	}

	/**
	 * Update the local clipboard
	 */
	public void updateClipboardText(String text) {
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		StringSelection selection = new StringSelection(text);
		// The selection is passed as its own owner, as StringSelection implements ClipboardOwner.
		clipboard.setContents(selection, selection);
	}

	/**
	 * Sends a request to change the monitor being captured
	 */
	public void changeMonitorBeingCaptured(int newMonitor) {
		if (forthSession != null && forthSession.isConnected()) {
			int[] views = { newMonitor };
			forthSession.sendChangeScreen(views);
		}
	}

	public void showHelp() {
		if (helpURL == null || helpURL.trim().equals("")) {
			// Help url not supplied
			showErrorMessage(Messages.getString("RemoteViewPanel.MsgDialogErrorShowingHelp"));
			return;
		}
		// A blank help URL and a failed browser launch show the same error.
		boolean status = BrowserLaunch.openWeb(helpURL);
		if (!status) {
			showErrorMessage(Messages.getString("RemoteViewPanel.MsgDialogErrorShowingHelp"));
		}
	}

	/**
	 * Display the splash dialog
	 */
	public void showSplash() {
		// 40 is only the starting capacity; the buffer grows as needed.
		StringBuffer text = new StringBuffer(40);
		text.append(Messages.getString("Product.Version"));
		text.append('\n');
		text.append(Messages.getString("Build.number"));
		text.append(' ');
		text.append(build);
		text.append('\n');
		text.append(Messages.getString("Copyright.short"));
		SplashLabel content = new SplashLabel(TRCIconStore.getInstance().getIcon(2), text.toString(), 11,
				285, false);
		new SplashScreen(content, controllerView, true);
	}

	/**
	 * Sets the focus of the main view panel to the display panel of the main view. If the
	 * current mode is active mode then it is asked for locking the focus.
	 */
	public void resetFocus() {
		controllerView.getTargetView().getDisplayPanel().requestFocus();
		// Focus is locked to the display only in active input mode.
		controllerView.getTargetView().getDisplayPanel().setLockFocus(inputMode == SessionModel.INPUT_MODE_ACTIVE);
	}

	/**
	 * An unknown mode yields an empty key.
	 */
	private static String getSessionModeKey(int sessionMode) {
		String output = "";
		switch (sessionMode) {
		case (SESSION_MODE_RESTRICTED):
			output = "SessionMode.Restricted";
			break;
		case (SESSION_MODE_ACTIVE):
			output = "SessionMode.Active";
			break;
		case (SESSION_MODE_MONITOR):
			output = "SessionMode.Monitor";
			break;
		case (SESSION_MODE_GUIDANCE):
			output = "SessionMode.Guidance";
			break;
		case (SESSION_MODE_CHAT):
			output = "SessionMode.Chat";
			break;
		case (SESSION_MODE_CMD_PROMPT):
			output = "SessionMode.CmdPrompt";
			break;
		case (SESSION_MODE_FILE_TRANSFER):
			output = "SessionMode.FileTransfer";
			break;
		case (SESSION_MODE_REBOOT):
			output = "SessionMode.Reboot";
			break;
		}
		return output;
	}

	public static String getSessionModeLabel(int sessionMode) {
		return Messages.getString(getSessionModeKey(sessionMode));
	}

	public DisplayPanel getDisplayBuffer() {
		return controllerView.getTargetView().getDisplayPanel();
	}

	public String getToken() {
		return token;
	}

	public ScreenManager getScreenManager() {
		return controllerView.getScreenManager();
	}

	public FileTransferModeManager getFileTransferModeManager() {
		return ftModeManager;
	}

	public void setScreenCount(int scrCount) {
		// The menu exists only after modelInit; earlier calls do nothing.
		if (targetActionsMenu != null) {
			targetActionsMenu.buildScreensMenu(scrCount);
		}
	}

	public JFrame getControllerViewFrame() {
		return controllerView;
	}

	// Remote install and uninstall of the target agent (Settings menu).
	private ReminstController reminstController;

	private ReminstController getReminstController() {
		if (reminstController == null)
			reminstController = new ReminstController(controllerView);
		return reminstController;
	}

	public void remoteUtilityInstall(boolean automatic) {
		getReminstController().startNewInstall();
	}

	public void remoteUtilityUninstall(boolean automatic) {
		getReminstController().startUninstall();
	}

	public String getBuild() {
		return build;
	}
}
