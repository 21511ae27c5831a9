/*
 * Runs the software distribution client as a browser applet or, through main, as a standalone
 * window holding the same applet. The constructor sets the look and feel, loads configuration into
 * the shared Config singleton, builds the menu bar and the main BaseClientPanel. init then takes
 * server details from the page or the command line, logs in (silently or through a dialog), mounts
 * the panel and fetches the package list. Every menu item, popup item and button is created with
 * an integer ID and this object as listener, so actionPerformed switches on that ID to run each
 * command. The static flags app_flag and remoteApp record the run mode and must be set before init
 * runs.
 */
package com.ibm.webd.client.applet;

import com.ibm.util.Env;
import com.ibm.webd.client.common.Config;
import com.ibm.webd.client.common.DBundle;
import com.ibm.webd.client.common.DMenuItem;
import com.ibm.webd.client.common.DMessages;
import com.ibm.webd.client.common.GUIValues;
import com.ibm.webd.client.common.IDable;
import com.ibm.webd.client.common.Request;
import com.ibm.webd.client.common.Restrict;
import com.ibm.webd.client.common.WebdConstants;
import com.ibm.webd.client.common.dbmFrame;
import com.ibm.webd.client.common.log.logHeader;
import com.ibm.webd.client.common.pkg.pkgBase;
import com.ibm.webd.product;
import com.ibm.webd.server.common.Encrypt;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.EventObject;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

/**
 * The client is the master applet class for the Software Distribution Client.
 */
public class client extends JApplet
	implements WebdConstants,ActionListener {

	public static final String copyright =
			"(c) Copyright Northwind Software 2004";

	/** WIDTH OF CLIENT APPLET */
	protected static final int APPLETWIDTH = 900;
	/** HEIGHT OF CLIENT APPLET */
	protected static final int APPLETHEIGHT = 520;
	/** WIDTH OF CLIENT FRAME */
	protected static final int FRAMEWIDTH = 900;
	/** HEIGHT OF CLIENT FRAME */
	protected static final int FRAMEHEIGHT = 520;

	// These definitions are used as ID numbers for menu items and buttons
	private static final int MENU_FILE_SERVER_INFO  = 1;
	/**
	 * Menu IDs share one number space with the button and field IDs below, so all of them stay
	 * distinct for the single switch in actionPerformed.
	 */
	private static final int MENU_FILE_USER_INFO    = 2;
	private static final int MENU_FILE_OS_DISPLAY   = 3;
	private static final int MENU_FILE_CREDENTIALS  = 4;
	private static final int MENU_FILE_REFRESH      = 5;
	private static final int MENU_FILE_EXIT         = 6;
	private static final int MENU_HELP_ABOUT        = 7;

	/**
	 * Public so that components built elsewhere can report these IDs to actionPerformed.
	 */
	public static final int BUTTON_FILTER        =  8;
	public static final int BUTTON_CLEAR         =  9;
	public static final int BUTTON_DETAILS       = 10;
	public static final int BUTTON_INSTALL       = 11;
	public static final int BUTTON_CLOSE         = 12;
	public static final int FIELD_FILTER         = 13;


	static { GUIValues.setDefaults(); }

	/**
	 * Static, and set only by main; in applet mode it stays null, so the user info dialog is
	 * created with a null owner.
	 */
	private static dbmFrame app;
	private BaseClientPanel clientPanel;
	/**
	 * Becomes true only through setFlag from main; init reads it to decide whether the page
	 * supplies protocol, host and port.
	 */
	private static boolean app_flag = false;
	/**
	 * Defaults to true for the applet; main clears it unless -r is given, and doLoginDialog passes
	 * its negation to LoginBean.
	 */
	private static boolean remoteApp = true;
	private String protocol = "http";
	private String svrAddr = "localhost";
	private int svrPort = -1;
	private String account = "test";
	protected boolean securityViolation;
	protected logHeader headerObj;
	protected Config conf;
	protected UserInfo uinfo;

	private JPopupMenu jpm;
	private refreshPkgList rpl = null;
	private PlatformDialog pd = null;

	/**
	 * Set when -username is given on the command line; while true, init skips the login dialog
	 * even if doLogin fails.
	 */
	private boolean sigaLogin = false;

	/**
	 * Initialize the header
	 */
	protected void initHeader() {
		// Reset before each step that may run under a restricted security manager; only a refused
		// user.name read sets it.
		securityViolation = false;

		// Initialize the configuration
		conf = Config.getInstance();

		// Load the registry dll only on Windows.
		try {
			// The native registry library is loaded only when the OS name starts with "Windows"; a
			// load failure shows a warning and leaves the dll-loaded flag unset instead of
			// stopping startup.
			String OS = System.getProperty("os.name");
			if (OS.startsWith("Windows")) {
				boolean didLoad = Env.loadLibrary();
				conf.setDllLoaded(didLoad);
			}
		} catch (UnsatisfiedLinkError e) {
			JOptionPane.showMessageDialog(this,
				DMessages.getString("could_not_load_win32registry_dll"),
				DMessages.getString("warning"), JOptionPane.ERROR_MESSAGE);
		}

		conf.setClientType("applet");
		conf.refreshInstallApps();

		// Use try/catch statements in case of a restricted environment.
		try {
		  // If the local host name cannot be resolved the client host is simply left unset.
		  conf.setClientHost(InetAddress.getLocalHost().getHostName());
		}
    catch (UnknownHostException uhe) {
		}

		// Get the headerObj
		headerObj = conf.getHeaderObj();

		try {
		  // Reading user.name may be refused by the security manager, which marks
		  // securityViolation instead of aborting.
		  headerObj.setUserID(System.getProperty("user.name"));
		}

		catch (SecurityException se) {
			securityViolation = true;
		}
	}

	/**
	 * Add the menu bar
	 */
	void addMenuBar() {
		// Each item gets its mnemonic from the first character of a localized string, so each of
		// those strings must be non-empty or charAt(0) throws.
		JMenuBar mb = new JMenuBar();

		JMenu menuFile = new JMenu(DMessages.getString("file"));
		menuFile.setMnemonic(DMessages.getString("mnemonic_file").charAt(0));
		DMenuItem fileOSDisplay = new DMenuItem(
				DMessages.getString("os_display_info"),
				MENU_FILE_OS_DISPLAY,this);
		fileOSDisplay.setMnemonic(
				DMessages.getString("mnemonic_os_display_info").charAt(0));
		menuFile.add(fileOSDisplay);
		DMenuItem fileCredentials = new DMenuItem(
				DMessages.getString("credentials"),
				MENU_FILE_CREDENTIALS, this);
		fileCredentials.setMnemonic(
				DMessages.getString("mnemonic_credentials").charAt(0));
		menuFile.add(fileCredentials);
		DMenuItem fileRefresh = new DMenuItem(
				DMessages.getString("refresh"),
				MENU_FILE_REFRESH,this);
		fileRefresh.setMnemonic(DMessages.getString("mnemonic_refresh").charAt(0));
		menuFile.add(fileRefresh);
		DMenuItem fileExit = new DMenuItem(
				DMessages.getString("exit"),
				MENU_FILE_EXIT,this);
		fileExit.setMnemonic(DMessages.getString("mnemonic_exit").charAt(0));
		menuFile.add(fileExit);
		mb.add(menuFile);

		JMenu menuHelp = new JMenu(DMessages.getString("help"));
		menuHelp.setMnemonic(DMessages.getString("mnemonic_help").charAt(0));

		DMenuItem helpAbout = new DMenuItem(
				DMessages.getString("about"),
				MENU_HELP_ABOUT,this);
		helpAbout.setMnemonic(DMessages.getString("mnemonic_about").charAt(0));
		menuHelp.add(helpAbout);
		mb.add(menuHelp);

		setJMenuBar(mb);

		return;
	}

/**
 * Initialize the client configuration.  This must be done before the
 * GUI is started.
 */
	void setConfig() {
		// Copies applet parameters into the shared configuration; init calls it only after the
		// page's protocol, host and port have been stored.
		Config.getInstance().initFromApplet(this);  // This is needed from the first.
		return;
	}

	/**
	 * Look and feel is set before any Swing component is built so the panel and menus pick it up;
	 * any failure is printed and the default look is used.
	 */
	public client() {
		try  {
			javax.swing.plaf.metal.MetalLookAndFeel.setCurrentTheme(
						new javax.swing.plaf.metal.DefaultMetalTheme());
			UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
		}
		catch (ClassNotFoundException cnfe) {
			cnfe.printStackTrace();
		}
		catch (InstantiationException ie) {
			ie.printStackTrace();
		}
		catch (IllegalAccessException iae) {
			iae.printStackTrace();
		}
		catch (UnsupportedLookAndFeelException ulafe) {
			ulafe.printStackTrace();
		}

		// initHeader fills conf and headerObj, which the menu check and the panel creation below
		// rely on.
		this.initHeader();
		boolean menuHide = Config.getInstance().isMenuHidden();
		if (!menuHide)
			this.addMenuBar();
		this.clientPanel = new BaseClientPanel(this);
		// The package info area starts empty until a package is chosen.
		this.clientPanel.getSpiPanel().setPackageInfo(null);
		setSize(APPLETWIDTH,APPLETHEIGHT);
		return;
	}

/**
 * Applet initialization method.
 * This is invoked when running from a browser.
 */
	public void init() {
		super.init();

		// In standalone mode there is no document base, and main has already set these values from
		// its arguments.
		if (!app_flag) {
			conf.setProtocol(getDocumentBase().getProtocol());
			conf.setSvr(getDocumentBase().getHost());
			conf.setPort(getDocumentBase().getPort());
		}

		// Do this after HTML parameters have been read.
		new SplashMessage();

		// Initialize the client configuration
		setConfig();

		// The close button is removed when configuration hides it, or in a browser where the
		// JavaScript bridge is missing, since closing the window depends on that bridge.
		if(Config.getInstance().getHideExitButton() ||
		   (!app_flag && this.noJavascript())) {
		  Component closeButton = getClientPanel().getCloseButton();
		  if(closeButton!=null) {
		    Container parent = closeButton.getParent();
		    if(parent!=null) {
		      parent.remove(closeButton);
	      }
	    }
	  }
		

		// Check authorization.
		if (!(conf.getProtocol().equalsIgnoreCase("file")||this.doLogin())&&!sigaLogin && !Config.getInstance().skipLogin()){
			// Short-circuiting means doLogin is attempted only when the protocol is not "file";
			// the dialog appears if that login fails and neither a command-line username nor
			// skip-login is in effect.
			this.doLoginDialog();
		}
		if (Config.getInstance().skipLogin()){
			// Skip-login sends the configured login with an empty password; an "<error>" tag
			// anywhere in the reply falls back to the dialog.
			String loginResults = Request.getInstance().sendLogin(Config.getInstance().getLogin(), "").toString();
			if (loginResults.indexOf("<error>")>=0){
				this.doLoginDialog();	
			}
		}

		getContentPane().setLayout(new java.awt.BorderLayout(0, 0));

		getContentPane().add(clientPanel, java.awt.BorderLayout.CENTER);

		if (securityViolation) {
		}

		// Automatically refresh package list from server.
		refreshPkgList pl = new refreshPkgList(clientPanel);
		// Fetches the package list right away with its own refreshPkgList, separate from the
		// cached one getRpl returns.
		pl.actionPerformed(null);
		return;
	}
	
	private boolean noJavascript() {
	  try {
	    // Loads with the bootstrap loader and without initializing; any failure, including a
	    // security error, counts as no JavaScript.
	    Class.forName("netscape.javascript.JSObject",false,null);
	    return false;
	  }
	  catch(Throwable e) {
	    return true;
	  }
	}

	/**
	 * Returns <code>true</code> if the program successfully logs in.
	 */
	public boolean doLogin() {
		String login = Config.getInstance().getLogin();
		String password = Config.getInstance().getPassword();

		// Without both values no request is sent and login counts as failed.
		if ((login==null)||(password==null)) return false;

		// Attempt to login.
		Request servlet = new Request();
		// The password is encrypted before it is sent; a reply beginning with "<error>" means
		// failure and also clears sigaLogin.
		String data = servlet.toString(servlet.sendLogin(login,Encrypt.encryptPasword(password)));

		if (data.startsWith("<error>")) {
			this.setSigaLogin(false);
			return false;
		} else {
			Config.getInstance().setAccount(login);
			return true;
		}
	}

	/**
	 * Manually prompts the user to enter login information.
	 */
	public void doLoginDialog() {
		// The dialog starts with the current protocol, host and port; once setVisible returns, the
		// entered values are copied into both these fields and the shared configuration, so later
		// requests use them.
		LoginBean dialog = new LoginBean(null, !remoteApp, conf.getProtocol(), conf.getSvr(), conf.getPortNum());

		dialog.setVisible(true);
		this.protocol = dialog.getProtocol();
		this.svrAddr = dialog.getHostName();
		this.svrPort = dialog.getPort();
		this.account = dialog.getUserid();
		String password = dialog.getPassword();
		dialog.dispose();
		conf.setProtocol(this.protocol);
		conf.setSvr(this.svrAddr);
		conf.setPort(this.svrPort);
		conf.setAccount(this.account);
		conf.setLogin(this.account);
		conf.setPassword(password);
	}

/**
 * Applet start method.
 */
	public void start() {
	}

	/**
	 * Must be called before init to select standalone behaviour, including System.exit on close.
	 */
	public static void setFlag() {
		app_flag = true;
	}

	public static boolean isStandaloneApp() {
		return app_flag;
	}

	public static void setRemote(boolean b) {
		remoteApp = b;
	}

	public static boolean isRemoteApp() {
		return remoteApp;
	}

	/**
	 * Created lazily once and reused by every refresh command.
	 */
	public refreshPkgList getRpl() {
		if (rpl == null) {
			rpl = new refreshPkgList(clientPanel);
		}
		return rpl;
	}

	public UserInfo getUserInfoDialog() {
		if (uinfo == null) {
			uinfo = new UserInfo(app);
		}
		return uinfo;
	}

	/**
	 * The dialog is created once and kept, so its platform selections persist; it is recentred
	 * over the applet on every call.
	 */
	public PlatformDialog getPlatformDialog() {
		if (pd == null) {
			pd = new PlatformDialog(this);
		}
		pd.setLocationRelativeTo(this);
		return pd;
	}

	/**
	 * Builds the frame, constructs the client, then sets the mode flags and parses arguments
	 * before init, because init and the login logic read them.
	 */
	public static void main(String[] args) {
		int n = 0;

		// The program stops with an error dialog when the restriction check fails; a client that
		// is not remote-capable is pinned to the loopback server.
		if(!Restrict.isOKtoRun()){
			JOptionPane.showMessageDialog(null,
					DMessages.getString("this_application_runs_on_ibm_only"),
					DMessages.getString("bad_hardware"),
					JOptionPane.ERROR_MESSAGE);
			return;
		 }
    if(!Restrict.isRemoteCapable()){
	    Config.getInstance().setSvr("127.0.0.1");
    }

		app = new dbmFrame(DMessages.getString("webd_program"));

		app.setSize(FRAMEWIDTH,FRAMEHEIGHT);
		app.setTitle(DMessages.getString("webd_distribution_software_title"));

		ImageIcon fullSizeIcon = new ImageIcon(client.class.getResource("/com/ibm/webd/client/images/16x16_tv.gif"));
		app.setIconImage(fullSizeIcon.getImage());

		// Constructed before setFlag, so the constructor runs with app_flag still false; only init
		// and later calls see standalone mode.
		client client1 = new client();

		client.setFlag();
		client.setRemote(false);

		Config conf = Config.getInstance();
		conf.setClientType("AppletClient");

		// Flags that take a value consume the next argument with args[++n], so a value flag given
		// last throws ArrayIndexOutOfBoundsException; unknown arguments are skipped.
		while (n < args.length) {
            if (args[n].equals ("-protocol") || args[n].equals ("-protocol")) {
                conf.setProtocol(args[++n]);
            } else if (args[n].equals ("-host") || args[n].equals ("-h") ||
                       args[n].equals ("-Host") || args[n].equals ("-H")) {
                conf.setSvr (args[++n]);
            } else if (args[n].equals ("-port") || args[n].equals ("-p") ||
                       args[n].equals ("-Port") || args[n].equals ("-P")) {
                conf.setPort (args[++n]);
            } else if (args[n].equals ("-r") || args[n].equals ("-R")) {
                client.setRemote (true);
            } else if (args[n].equalsIgnoreCase("-username")) {
							// The username is upper-cased and used as both login and account, e.g.
							// "-username jdoe" stores "JDOE".
							String uid = args[++n].toUpperCase();
							conf.setLogin(uid);
							conf.setAccount(uid);
							client1.setSigaLogin(true);
						} else if (args[n].equalsIgnoreCase("-password")) {
							conf.setPassword(args[++n]);
						}
			n++;
		}
		client1.init();
		client1.start();
		app.getContentPane().add(client1,java.awt.BorderLayout.CENTER);
		app.setLocation(100,100);
		app.setVisible(true);
		// Gives the package table keyboard focus once the frame is visible.
		client1.getClientPanel().getPkgListPanel().getPkgTable().requestFocus();
		return;
	}

	private void setSigaLogin(boolean sigaLogin) {
		this.sigaLogin=sigaLogin;
	}

/**
 * Brings up the details panel at the request of the user.
 */
	public void displayDetails() {
		clientPanel.do_ViewDetails();
		return;
	}

  /**
   * Returns the base panel for this applet.
   */
  public BaseClientPanel getClientPanel() {
    return clientPanel;
  }

	/**
	 * Returns the set of platform types checked for viewing
	 */
	public Set getViewPlatformsSet() {
		// Goes through getPlatformDialog, so the dialog is created on first use even if it was
		// never shown.
		return this.getPlatformDialog().getViewPlatformsSet();
	}

	/**
	 * The popup is built once; its items use the same IDs as the menu and buttons, so
	 * actionPerformed handles them identically.
	 */
	public JPopupMenu getPopupMenu() {
		if (jpm == null) {
			jpm = new JPopupMenu();
			jpm.add(new DMenuItem(DMessages.getString("refresh"),
														MENU_FILE_REFRESH,this));
			jpm.add(new DMenuItem(DMessages.getString("clear"),
														BUTTON_CLEAR,this));
			jpm.add(new DMenuItem(DMessages.getString("details"),
														BUTTON_DETAILS,this));
			jpm.add(new DMenuItem(DMessages.getString("install"),
														BUTTON_INSTALL,this));
		}
		return jpm;
	}

	public void updatePkgTable(){
		JTable bundleTable = clientPanel.getBundleTable();
		// A row of -1 means no bundle is selected, so every viewable package is shown; otherwise
		// the packages of the bundle in column 0 of the selected row are shown.
		int row = bundleTable.getSelectedRow();
		Vector plvec = null;
		if(row==-1){
			plvec = (Vector)clientPanel.getViewablePackages();
		 }else{
			DBundle bundle = (DBundle)bundleTable.getValueAt(row,0);
			plvec = bundle.getPkgList();
		 }
		// The list is cleared first so the table holds exactly the chosen vector's packages.
		clientPanel.getPkgListPanel().clearPkgs();
		for(Iterator pkgs = plvec.iterator();pkgs.hasNext();){
			clientPanel.getPkgListPanel().addPkg((pkgBase)pkgs.next());
		}
	}  

	/**
	 * Keeps prompting while the dialog returns true; a resource shorter than four characters or an
	 * empty user prompts again without connecting.
	 */
	void checkCredentials() {
	  CredentialsDialog dlgCred = clientPanel.getCredentialsDialog();
		while (dlgCred.getCredentials(null, null, null)) {
		  String resource = dlgCred.getResource();
		  if (resource == null || resource.length() < 4) continue;
		  String user = dlgCred.getUser();
		  if (user == null || user.length() < 1) continue;
		  String password = dlgCred.getPassword();
		  // After connecting, the resource's existence as a file decides success; only then are
		  // the credentials saved and the loop left.
		  Env.connectForFile(resource,user,password);
		  File resFile = new File(resource);
		  boolean doesEx = resFile.exists();
		  if (doesEx) {
		    dlgCred.saveIfNeeded();
				break;
			}
		}
		return;
	}

	/**
	 * Handles actions for menu choices and menu buttons.
	 */
	public void actionPerformed(ActionEvent ev) {
		// The event source must implement IDable, or the cast throws ClassCastException.
		switch (((IDable)ev.getSource()).getID()) {
			case MENU_FILE_USER_INFO:
				getUserInfoDialog().setVisible(true);
				break;
			case MENU_FILE_OS_DISPLAY:
				getPlatformDialog().setVisible(true);
				// View options are re-applied only when the dialog reports last event 1.
				if (this.getPlatformDialog().getLastEvent() == 1) {
					clientPanel.do_viewOptions_Changed((EventObject)null);
				}
				break;
			case MENU_FILE_CREDENTIALS:
				checkCredentials();
				break;
			case MENU_FILE_REFRESH:
				// Popup commands hide the popup first, since it may have been the source.
				this.getPopupMenu().setVisible(false);
				this.getRpl().actionPerformed(null);
				break;
			case BUTTON_FILTER:
			case FIELD_FILTER:
			  String filterString = clientPanel.getFilterField().getText();
			  // Tab 0 filters packages, tab 1 bundles and tab 2 bundle packages; any other tab
			  // applies no filter but the view is still refreshed.
			  switch(clientPanel.getTabbedPane().getSelectedIndex()) {
          case 0: 
            clientPanel.setPackageFilter(filterString);
            break;
          case 1:
            clientPanel.setBundleFilter(filterString);
            break;
          case 2:
            clientPanel.setBundlePackageFilter(filterString);
            break;
        }
			  clientPanel.do_viewOptions_Changed(null);
			  break;
			case BUTTON_CLEAR:
				this.getPopupMenu().setVisible(false);
        clientPanel.getFilterField().setText(null);
				// Bundles and viewable bundles are merged into one collection; a bundle in both is
				// just deselected twice, along with each package it holds.
				Collection allNodes = new Vector(clientPanel.getBundles());
				allNodes.addAll(clientPanel.getViewableBundles());
				Iterator nodes = allNodes.iterator();
				while (nodes.hasNext()) {
				  DBundle node = (DBundle) nodes.next();
				  node.setSelected(false);
				  
				  for (int index = 0; index < node.getPkgList().size(); index++) {
				    pkgBase pkgNode = (pkgBase)node.getPkgList().get(index);
				    pkgNode.setSelected(false);
				  }
				  
				}
				
				Iterator setPackages = clientPanel.getPackages().iterator();
				while(setPackages.hasNext()) {
				  pkgBase pkgNode = (pkgBase)(setPackages.next());
				  pkgNode.setSelected(false);
				}
				
				JTable packageTable = clientPanel.getPkgListPanel().getPkgTable();
				TableModel tm = packageTable.getModel(); 
				// Covers rows 0 through the row count so the table redraws every row with the
				// cleared selection flags.
				TableModelEvent tme = new TableModelEvent(tm,0,
								tm.getRowCount(),0);
				packageTable.tableChanged(tme);

				clientPanel.getBundleTable().getModel();
				clientPanel.do_viewOptions_Changed(null);
				break;
			case BUTTON_DETAILS:
				this.getPopupMenu().setVisible(false);
				this.displayDetails();
				break;
			case BUTTON_INSTALL:
				this.getPopupMenu().setVisible(false);
				clientPanel.do_install_now();
				break;
			case MENU_FILE_EXIT:
			case BUTTON_CLOSE:
				// A standalone run ends the JVM; in a browser the JavaScript bridge is reached by
				// reflection to run window.close(), and any failure is printed without closing.
				if (app_flag) {
					System.exit(0);
				} else {
          try {
            Class cls = Class.forName("netscape.javascript.JSObject");
            Object getWindow_args[] = {this};
            Method meth = cls.getMethod("getWindow",new Class[] {java.applet.Applet.class} );
            Object win = meth.invoke(null,getWindow_args);
            Object js_args[] = {"window.close();"};
			      win.getClass().getMethod("eval",new Class[] { String.class }).invoke(win, js_args);
			    }
			    catch(Throwable e) {
			      e.printStackTrace();
			    }
				}
				break;
			case MENU_HELP_ABOUT:
				String message = DMessages.getString("webd_distribution_software_title")+ '\n' +
												 "V 4.1.1 FP2" + '\n' +
												 product.CMVC_RAW + '\n' +
												 "2/9/07" + " " + "11:16:18" + '\n';
				if (Restrict.isTrialVersion()) {
					message = message+DMessages.getString("trial_version")+ '\n';
				}
				message = message +
						"(c) Copyright Northwind Software 2004, 2006";
				ImageIcon java_ico = new ImageIcon(this.getClass().getResource("/com/ibm/webd/client/images/Java_Compatible_Tiv.gif"));
				JOptionPane.showMessageDialog(this,
                                      message,
                                      DMessages.getString("about_sdc"),
                                      JOptionPane.INFORMATION_MESSAGE,
                                      java_ico);
				break;
		}
	}
}
