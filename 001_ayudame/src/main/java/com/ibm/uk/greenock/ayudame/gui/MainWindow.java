package com.ibm.uk.greenock.ayudame.gui;

import com.ibm.uk.greenock.ayudame.app.CompileTimeConstants;
import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.app.Preferences;
import com.ibm.uk.greenock.ayudame.app.TransientAppData;
import com.ibm.uk.greenock.ayudame.recorder.EventPlayer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * The main window class.
 * <p> This is the main JFrame for the application.
 */
public class MainWindow extends JFrame {

	/**
	 * The main content pane for the top-level frame
	 */
	private JPanel mainContentPane = null;
	private JLabel jLabel = null;
	
	/**
	 * The main RemoteViewPanel that wraps all UI features
	 */
	private RemoteViewPanel remoteViewPanel = null;
	
	/**
	 * @return boolean whether the Java version running is at or above the minimum level
	 */
	private static boolean checkValidJRE() {
		
		String version = System.getProperty("java.version"); //$NON-NLS-1$
		
		// Check for a major version of... 1.0, 1.1, 1.2, 1.3 ==> old
		boolean js14 = true;  // OK unless...
		// Any version string starting with 1.0 to 1.3 is rejected; anything else, including later
		// formats such as "9", passes.
		if (version.startsWith("1.0")) { //$NON-NLS-1$
			// Not OK
			js14 = false;
		} else if(version.startsWith("1.1")) { //$NON-NLS-1$
			// Not OK
			js14 = false;
		} else if(version.startsWith("1.2")) { //$NON-NLS-1$
			// Not OK
			js14 = false;
		} else if(version.startsWith("1.3")) { //$NON-NLS-1$
			// Not OK
			js14 = false;
		}
		
		return js14;
	}
	
	/**
	 * Checks the console revision against the currently available version
     * from a server.
	 * 
	 * @return true if the console version is greater than or equal to the
     * server version or if unable to contact the server, false otherwise
	 */
	private boolean checkConsoleLevel() {

		try {
			
			URL helpUrl = new URL(CompileTimeConstants.DEFAULT_UPGRADE_URL+"?action=checkLevel");
			InputStream uis = helpUrl.openStream();
			byte contents[] = new byte[16];
			// A single read of at most 16 bytes; a longer or split reply is cut short, and unused
			// bytes stay zero until trim removes them.
			uis.read(contents);
			
			String remoteVersion = new String(contents);
			remoteVersion = remoteVersion.trim();
			
			// The reply is compared as a string, so it only orders correctly when it has the same
			// eight-digit yyyymmdd form; for example "20061006" counts as newer and "2006105" does
			// not.
			if (remoteVersion.compareTo("20061005") > 0) { //$NON-NLS-1$
				return false;
			} else {
				// Always reset the deferral count to the default if version OK, and save
				Preferences.INSTANCE.setDeferralTimes(3);
				Preferences.INSTANCE.savePreferences();
			}
			
		} catch (IOException e) {
			// Can't access version data on server, just proceed
			return true;
		}
		
		return true;
	}
	
	/**
	 * Sets the given connection parameters onto the TransientAppData object for immediate connection
	 * 
	 * @param args the String array from main of the arguments passed in
	 */
	private void setConnectionParams(String[] args) {
		TransientAppData.INSTANCE.setTargetHostname(args[0]);
		// args[1] must be a number, or parseInt throws and startup stops.
		TransientAppData.INSTANCE.setTargetPort(Integer.parseInt(args[1]));
		
		if (args.length > 2)
			TransientAppData.INSTANCE.setConnCode(args[2]);
		if (args.length > 3 )
			TransientAppData.INSTANCE.setRelayUserId(args[3]);
	}
	
	/**
	 * Sets the connection code and relay user id from the arguments, and the
	 * first relay host and relay port from the preferences, onto the TransientAppData object
	 * 
	 * @param args the String array from main of the arguments passed in
	 */
	private void setESRParams(String[] args) {
		// Assumes at least three arguments; fewer cause an ArrayIndexOutOfBoundsException.
		TransientAppData.INSTANCE.setConnCode(args[1]);
		TransientAppData.INSTANCE.setRelayUserId(args[2]);
		// Uses the first relay host; if the list is empty, getFirst throws.
		TransientAppData.INSTANCE.setTargetHostname((String)Preferences.INSTANCE.getRelayHostList().getFirst());
		TransientAppData.INSTANCE.setTargetPort(Preferences.INSTANCE.getRelayPort());
	}
	
	/**
	 * Turns on debug level logging in the preferences
	 */
	private void setDebugLog() {
		Preferences.INSTANCE.setDebugLogLevel(true);
	}
	
	/**
	 * This method initializes this
	 */
	private void initialize() {
		ImageIcon icon = new ImageIcon(getClass().getResource("/resources/console.png")); //$NON-NLS-1$
		this.setIconImage(icon.getImage());
		this.setContentPane(getRemoteViewPanel());
		// Closing is handled by the window listener added below, so the user can be asked first
		// when connected.
		this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        this.setTitle(com.ibm.uk.greenock.ayudame.app.CompileTimeConstants.getAppName());
        
        this.pack();
		
		FileHandler logWriter = null;
		
		/*
		 * Set up the Logging application level and logging
		 */
		Logger l = Logger.getLogger("com.ibm.uk.greenock.ayudame"); //$NON-NLS-1$
		
		// Clear out any existing handlers, iterating in reverse order
		Handler hs[] = l.getHandlers();
		// Handlers are removed from a copied array, so the order only matters for readability, not
		// for correctness.
		for (int i = hs.length-1; i >= 0; i--) {
			l.removeHandler(hs[i]);
		}
		
		// Stop log messages going to system.err
		l.setUseParentHandlers(false);
		
		// Set the main level to ALL, so the per-handler setting works
		l.setLevel(Level.ALL);
		
		try {
			/*
			 * Create a file log handler 
			 */
			File ayDir = new File(System.getProperty("user.home") + System.getProperty("file.separator") + CompileTimeConstants.DEFAULT_PREFS_DIR); //$NON-NLS-1$ //$NON-NLS-2$
			
			// Make the directory if it doesn't exist
			if (!ayDir.exists()) {
				ayDir.mkdir();
			} 
			// The chat logs are kept in the preferences directory.
			new File(Preferences.INSTANCE.preferencesDir).mkdir();
			
			// %u adds a unique number, so a second running instance writes its own file instead of
			// failing on the lock; true appends to it.
			logWriter = new FileHandler(ayDir.getAbsolutePath() + System.getProperty("file.separator") + "console%u.log", true); //$NON-NLS-1$ //$NON-NLS-2$
			
			// Set up the log file format
			logWriter.setFormatter(new SimpleFormatter());
			
			// Add the handler, at INFO level if logging is on, otherwise OFF
			l.addHandler(logWriter);
			if (Preferences.INSTANCE.isUseLog()) {
				logWriter.setLevel(Level.INFO);
			} else {
				logWriter.setLevel(Level.OFF);
			}
			
			/*
			 * Create a console log handler if the debug option is on
			 */
			if (Preferences.INSTANCE.isDebugLogLevel()) {
				// DEBUG option on, set up console output as well
				l.addHandler(new ConsoleHandler());
				// Debug mode also opens the file handler to all levels, even when logging is
				// otherwise switched off.
				logWriter.setLevel(Level.ALL);
			}
		} catch (IOException e) {
			// Output to console
			System.out.println(Messages.getString("MainWindow.ErrorMsgCantWriteLog") + logWriter); //$NON-NLS-1$

			// Add the console handler for messages instead
			l.addHandler(new ConsoleHandler());
		}
		
		// Give the panel that the button toolbar is placed in a BorderLayout
		this.remoteViewPanel.getButtonToolBar().addPropertyChangeListener("ancestor", new PropertyChangeListener() { //$NON-NLS-1$
			public void propertyChange(PropertyChangeEvent evt) {
				Component c = (Component) evt.getNewValue();
				// When the toolbar is placed in a new panel, that panel gets a BorderLayout; the
				// remote view panel itself is left as it is.
				if(c != remoteViewPanel && c instanceof JPanel) {
					((JPanel)c).setLayout(new BorderLayout());
				}
			}});
		
		/*
		 * Add a local window adaptor onto this frame
		 */
		this.addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent e) {
				if (remoteViewPanel.isConnected()) { // Ask about closing if connected
					int r = JOptionPane.showConfirmDialog(MainWindow.this, Messages.getString("MainWindow.QuitDialogMessage"), CompileTimeConstants.getAppName(), JOptionPane.YES_NO_OPTION); //$NON-NLS-1$
					
					// Bail out of the closing unless the response was yes; closing the dialog
					// without choosing keeps the window open too.
					if (r != JOptionPane.YES_OPTION) {
						return;
					}
				}
				remoteViewPanel.disconnect();
				MainWindow.this.dispose();
				System.exit(0);
			}
		});
	}

	/**
	 * This method initializes mainContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getMainContentPane() {
		if (mainContentPane == null) {
			mainContentPane = new JPanel();
			mainContentPane.setLayout(new BorderLayout());
			mainContentPane.add(getRemoteViewPanel(), BorderLayout.CENTER);
		}
		return mainContentPane;
	}

	/**
	 * This method initializes remoteViewPanel	
	 * 	
	 * @return com.ibm.uk.greenock.ayudame.gui.RemoteViewPanel	
	 */
	private RemoteViewPanel getRemoteViewPanel() {
		if (remoteViewPanel == null) {
			remoteViewPanel = new RemoteViewPanel(this);
			remoteViewPanel.getAccessibleContext().setAccessibleName(Messages.getString("MainWindow.ConsoleViewAccessibleName")); //$NON-NLS-1$
		}
		return remoteViewPanel;
	}

	/**
	 * Main entry point for the client application.
	 * 
	 * @param args program arguments
	 */
	public static void main(String[] args) {
		
		// Look at the user's locale to pick the right splash image
		final String RIGHT_SPLASH;
		if (Locale.getDefault().getLanguage().equals("fr")) { //$NON-NLS-1$
			// French
			RIGHT_SPLASH = SplashScreen.START_SPLASH_FR;
		} else {
			// Default to English
			RIGHT_SPLASH = SplashScreen.START_SPLASH;
		}
		
		// Show the splash screen
        SplashScreen splash = new SplashScreen(RIGHT_SPLASH, null, false); // no insets
        splash.getAccessibleContext().setAccessibleName(Messages.getString("MainWindow.SplashScreenAccessibleName")); //$NON-NLS-1$
        splash.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try {
            // This short pause keeps the splash screen visible before startup continues.
            Thread.sleep(500);  
        } catch (InterruptedException e) {
        	// Do nothing
        }
        
		if(!checkValidJRE()) {
			javax.swing.JOptionPane.showMessageDialog(null, Messages.getString("MainWindow.IncorrectJavaLevelMessage") + System.getProperty("java.version"), com.ibm.uk.greenock.ayudame.app.CompileTimeConstants.getAppName(), javax.swing.JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
			splash.close();
			System.exit(1);
		}
		
		try {
			// Use the System look and feel
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
        // If the first argument is playback, launch the event player
        if (args.length >= 1 && args[0].equalsIgnoreCase("playback")) {
        	
        	// Create the event player, and if there is a location, call for it to load it
        	EventPlayer ep = new EventPlayer();
            // An empty second argument starts the player without loading a file.
            if (args.length > 1 && (args[1] != null && !args[1].equals(""))) {
            	ep.loadFile(args[1]);
            }
        	
        	// Return as soon as the window is launched
        	return;
        }
		
        // Create the main window
		MainWindow m = new MainWindow();
		
		// Fill in the connection parameters and possibly connect
		if (args.length >= 1 && args[0].equalsIgnoreCase("--esr")) {
			// Set the ESR parameters into the TransientAppData
			m.setESRParams(args);
		} else if (args.length >= 2) {
			// Two or more arguments are taken as host and port, unless the first is "--esr".
			m.setConnectionParams(args);
		}
		
		// Turn on the debug logging if requested
		if (args.length == 1 && args[0].equalsIgnoreCase("--debug")) {
			// The debug flag only counts when it is the only argument.
			m.setDebugLog();
		}
		
		// Initialise the application main window
		m.initialize();

		// Set the main frame to a sensible size
		m.pack(); 
		
		// Remove the splash screen
        splash.close();
        
		// Centre the window on the screen
        Dimension desktopSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centring uses the bounds after pack, so it reflects the final frame size.
        Rectangle frameSize = m.getBounds();
        m.setLocation((desktopSize.width - frameSize.width) / 2,
            (desktopSize.height - frameSize.height) / 2);
		
		// Show the main window now ready
		m.setVisible(true);
		
		if (com.ibm.uk.greenock.ayudame.app.CompileTimeConstants.FEATURE_AUTO_UPDATE) {
			boolean levelCheck = m.checkConsoleLevel();
			if (!levelCheck) {
				// Level out of date
				
				// Create the dialogue
				com.ibm.uk.greenock.ayudame.gui.UpgradeDialog aboutAyudame = new com.ibm.uk.greenock.ayudame.gui.UpgradeDialog(m);
				
				// Make it modal
				aboutAyudame.setModal(true);
				aboutAyudame.setVisible(true);
	            
				// Handle the response from the upgrade option dialogue
				if (aboutAyudame.getUpgradeOption() == JOptionPane.YES_OPTION) {
					com.ibm.uk.greenock.ayudame.lib.BrowserLaunch.openWeb(com.ibm.uk.greenock.ayudame.app.CompileTimeConstants.DEFAULT_UPGRADE_URL);
					m.dispose();
					System.exit(0);
				} else {
					// Decrease the deferral times, and save
					Preferences.INSTANCE.setDeferralTimes(Preferences.INSTANCE.getDeferralTimes() - 1);
					Preferences.INSTANCE.savePreferences();
				}
			}
		}
		
		// If a hostname has been passed, then connect
		if (TransientAppData.INSTANCE.getTargetHostname() != null) {
			// Connects only when a host was set from the arguments; otherwise the window just
			// opens idle.
			m.getRemoteViewPanel().doConnect(TransientAppData.INSTANCE.getTargetHostname());
		}
	}

}
