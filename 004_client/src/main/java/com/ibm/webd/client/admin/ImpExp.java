package com.ibm.webd.client.admin;

import com.ibm.webd.client.applet.refreshPkgList;
import com.ibm.webd.client.common.Config;
import com.ibm.webd.client.common.DBundle;
import com.ibm.webd.client.common.DButton;
import com.ibm.webd.client.common.DMenuItem;
import com.ibm.webd.client.common.DMessages;
import com.ibm.webd.client.common.DStreamTok;
import com.ibm.webd.client.common.GUIValues;
import com.ibm.webd.client.common.IDable;
import com.ibm.webd.client.common.Request;
import com.ibm.webd.client.common.Restrict;
import com.ibm.webd.client.common.Xor;
import com.ibm.webd.client.common.downloadFile;
import com.ibm.webd.client.common.pkg.esdPackage;
import com.ibm.webd.client.common.pkg.esdPackage20;
import com.ibm.webd.client.common.pkg.esdPackage50;
import com.ibm.webd.client.common.pkg.pkgBase;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.accessibility.AccessibleRelation;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Admin tool, run as an applet or standalone through main. It builds a self-contained install
 * image from the server's export group: client jar, JRE, support programs, relocated package files
 * and the .lst descriptions.
 */
public class ImpExp extends JApplet implements ActionListener, Runnable {

	public static final String copyright = "(c) Copyright Example Corp. 2004";

	public static final int FRAME_WIDTH = 650;
	public static final int FRAME_HEIGHT = 250;

	public static final int STRUT_SIZE = 10;

	// button/menu ID's
	public static final int BUTTON_OK = 1;
	public static final int BUTTON_CANCEL = 2;
	public static final int BUTTON_BROWSE = 3;
	public static final int BUTTON_PREVIEW = 4;
	public static final int MENU_FILE_EXIT = 5;
	public static final int MENU_HELP_ABOUT = 6;

	public static final float LOGO_FONT_SIZE = 18;

	public static final Dimension TEXTFIELD_MAX_SIZE =
		new Dimension(FRAME_WIDTH, 18);

	public static final String PACKAGES_REL_DIR = "packages";
	public static final String PACKAGES_LIST_FILE = "packages.lst";
	public static final String BUNDLES_LIST_FILE = "bundles.lst";
	public static final String BUNDLEPKGS_LIST_FILE = "bundlepkgs.lst";

	public static final String CHECKFREE_URL =
		Config.getInstance().getDocRoot()
			+ "/sdc/programs/win32/checkfree.exe";

	public static final String WEBDCLIENT_URL = "sdcclient.jar";
	public static final String WEBDCLIENT_FILENAME = "sdcclient.jar";

	public static final String WIN32NATIVE_URL = "win32native.jar";

	public static final String EXPORT_IN_PROGRESS_TITLE = 
		DMessages.getString( "export_in_progress" );
	public static final String EXPORT_IN_PROGRESS_MESSAGE = 
		DMessages.getString( "abort_export" );

	/**
	 * Matches a percent sign followed by exactly two decimal digits, so "%2F" is never treated as
	 * an escape and passes through unchanged.
	 */
	static final Pattern ESCAPE_SEQ = Pattern.compile( "%\\d\\d" );
	/* end of static globals */

	public JComboBox imageName;
	public JTextField imageDir;
	public JFileChooser chooser;
	public JCheckBox corrupt;
	public JCheckBox deleteAfter;
	public JLabel statusLabel;

	boolean applet = true;
	boolean previewOnly;

	public String protocol;
	public String svrAddr;
	public String svrPort;
	public String account;

	public Vector exportKeys;

	public boolean importing = false;

	/* Commands to our main UI */
	protected DButton action,preview;

	/* Other UI classes */
	protected PreviewDialog previewDialog;

	static {
		GUIValues.setDefaults();
	}

	public void init() {

		addMenuBar();

		this.getContentPane().setLayout( new BoxLayout(this.getContentPane(), BoxLayout.Y_AXIS) );

		this.getContentPane().setBackground(GUIValues.DIALOG_BG);
		this.getContentPane().setForeground(Color.black);

		this.getContentPane().add(GUIValues.getDialogBanner());

		this.getContentPane().add(getImageSelection());
		this.getContentPane().add( Box.createVerticalGlue() );

		this.getContentPane().add(createDirSelector());
		this.getContentPane().add( Box.createVerticalGlue() );

		this.getContentPane().add(createCheckBoxes());
		this.getContentPane().add( Box.createVerticalGlue() );

		this.getContentPane().add(getButtonPanel());
		this.getContentPane().add( Box.createVerticalGlue() );

		this.getContentPane().add(getStatusPanel());
	}

	protected void addMenuBar() {

		// In applet mode there is no menu bar, and there is no close button either.
		if( applet ) {
			return;
		}

		JMenuBar menuBar = new JMenuBar();
		JMenu fileMenu = new JMenu(DMessages.getString("file"));
		fileMenu.setMnemonic((DMessages.getString("mnemonic_file")).charAt(0));
		fileMenu.add(new DMenuItem(DMessages.getString("exit"),
		   (DMessages.getString("mnemonic_exit")).charAt(0),
		   MENU_FILE_EXIT, this) );
		menuBar.add(fileMenu);

		JMenu menu = new JMenu(DMessages.getString("help"));
		menu.setMnemonic((DMessages.getString("mnemonic_help")).charAt(0));
		menu.add(new DMenuItem(DMessages.getString("about"),
		   (DMessages.getString("mnemonic_about")).charAt(0),
		   MENU_HELP_ABOUT, this) );
		menuBar.add(menu);

		this.setJMenuBar(menuBar);
	}

	protected JPanel getImageSelection() {
		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));

		JLabel l = new JLabel(DMessages.getString("export_group"));

		p.add(Box.createHorizontalStrut(STRUT_SIZE));

		p.add(l);

		p.add(Box.createHorizontalStrut(STRUT_SIZE));

		p.add(getImageName());

		p.add(Box.createHorizontalGlue());

		// Make relationships for accessibility
		l.getAccessibleContext().getAccessibleRelationSet().add( 
			new AccessibleRelation( AccessibleRelation.LABEL_FOR, getImageName() ) );

		getImageName().getAccessibleContext().getAccessibleRelationSet().add( 
			new AccessibleRelation( AccessibleRelation.LABELED_BY, l ) );

		return p;
	}

	protected JPanel createDirSelector() {
		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));

		JLabel l = new JLabel(DMessages.getString("image_location"));

		DButton browse;

		p.add(Box.createHorizontalStrut(STRUT_SIZE));

		p.add(l);

		p.add(Box.createHorizontalStrut(STRUT_SIZE));

		p.add(getImageDir());

		p.add(Box.createHorizontalStrut(STRUT_SIZE));

		browse = new DButton(DMessages.getString("browse"), BUTTON_BROWSE, this);
		browse.setToolTipText(DMessages.getString("browse_filesystem"));
		browse.setMnemonic((DMessages.getString("mnemonic_browse")).charAt(0));
		p.add(browse);

		p.add(Box.createHorizontalStrut(STRUT_SIZE));

		// Make relationships for accessibility
		l.getAccessibleContext().getAccessibleRelationSet().add( 
			new AccessibleRelation( AccessibleRelation.LABEL_FOR, getImageDir() ) );

		getImageDir().getAccessibleContext().getAccessibleRelationSet().add( 
			new AccessibleRelation( AccessibleRelation.LABELED_BY, l ) );

		return p;
	}

	protected JPanel createCorruptCheckBox() {
		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));

		corrupt =
			new JCheckBox(DMessages.getString("reversibly_corrupt"), false);
		p.add(corrupt);

		p.add(Box.createHorizontalGlue());

		return p;
	}

	protected JPanel createDeleteAfterCheckBox() {
		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));

		deleteAfter = new JCheckBox(DMessages.getString("delete_image"), false);
		deleteAfter.setEnabled( false );
		p.add(deleteAfter);

		p.add(Box.createHorizontalGlue());

		return p;
	}

	protected JPanel createCheckBoxes() {

		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));

		p.add(Box.createHorizontalGlue());

		corrupt = new JCheckBox(DMessages.getString("reversibly_corrupt"), false);
		corrupt.setMnemonic((DMessages.getString("mnemonic_reversibly_corrupt")).charAt(0));
		p.add(corrupt);

		p.add(Box.createHorizontalGlue());

		deleteAfter = new JCheckBox(DMessages.getString("delete_image"), false);
		deleteAfter.setMnemonic((DMessages.getString("mnemonic_delete")).charAt(0));
		p.add(deleteAfter);

		p.add(Box.createHorizontalGlue());

		return p;
	}

	protected JPanel getButtonPanel() {

		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));

		preview = new DButton(DMessages.getString("preview"),
							  BUTTON_PREVIEW, this);
		preview.setToolTipText(DMessages.getString("preview_an_export"));
		preview.setMnemonic((DMessages.getString("mnemonic_preview")).charAt(0));

	   	p.add(Box.createHorizontalGlue());

		p.add(preview);

		p.add(Box.createHorizontalStrut(STRUT_SIZE));

		action = new DButton(DMessages.getString("export"), BUTTON_OK, this);
		action.setToolTipText(DMessages.getString("export_selected_group"));
		action.setMnemonic((DMessages.getString("mnemonic_export")).charAt(0));

		p.add(action);

		p.add(Box.createHorizontalStrut(STRUT_SIZE));

		if (!applet) {
			DButton close = new DButton(DMessages.getString("close"),
										BUTTON_CANCEL, this);
			close.setToolTipText(DMessages.getString("close_program"));
			close.setMnemonic((DMessages.getString("mnemonic_close")).charAt(0));
			p.add(close);
			p.add(Box.createHorizontalStrut(STRUT_SIZE));
		}

		return p;
	}

	protected JLabel getStatusLabel() {
		if (statusLabel == null) {
			statusLabel = new JLabel("");
			statusLabel.setPreferredSize(TEXTFIELD_MAX_SIZE);
			statusLabel.setSize(TEXTFIELD_MAX_SIZE);
			statusLabel.setHorizontalAlignment(SwingConstants.LEFT);
			statusLabel.setBackground(Color.lightGray);
		}
		return statusLabel;
	}

	protected JPanel getStatusPanel() {
		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
		p.setBackground(Color.lightGray);
		p.setOpaque(true);
		p.add(Box.createHorizontalStrut(STRUT_SIZE));
		p.add(getStatusLabel());
		p.add(Box.createHorizontalGlue());
		return p;
	}

	public void showStatus(String status) {
		getStatusLabel().setText(status);
	}

	public JComboBox getImageName() {
		if (imageName == null) {
			Vector l = new Vector();

			l.addAll(getImageList());
			imageName = new JComboBox(l);
			imageName.setMaximumSize(TEXTFIELD_MAX_SIZE);
		}
		return imageName;
	}

	// Return a list of export groups.  The first entry in the vector will
	// always be a prompt, the rest are export group names.  For each entry
	// in the list, there is a corresponding entry in the exportKeys vector
	// that provides the export key.
	public Vector getImageList() {

		Vector accumData = new Vector();

		exportKeys = new Vector();

		// Add our prompt
		accumData.add(DMessages.getString("select_an_image"));
		// Index 0 is the prompt, so its key is empty and validation rejects selecting it.
		exportKeys.add("");

		ArrayList exportGroupList = Request.getInstance().sendExportQuery();

		for (int i = 0; i < exportGroupList.size(); i++) {

			// Process each returned line.
			String aLine = (String) exportGroupList.get(i);

			// An error reply from the server aborts the list.
			if (aLine.startsWith("<error>")) {
				String mesg = DMessages.getString("error_list_export_groups") + "\n"
					+ DMessages.getString("server") + ": " +  Config.getInstance().getSvr() + "\n"
					+ DMessages.getString("port") + ": " +  Config.getInstance().getPort();
				JOptionPane.showMessageDialog(this, mesg, DMessages.getString("image_exporter_error"),
											  JOptionPane.ERROR_MESSAGE);
				// On a server error the combo box gets an empty list, without the prompt entry.
				accumData.clear();
				return accumData;
			}

			try {
				DStreamTok st = new DStreamTok(aLine);

				String key = null;
				String desc = null;

				st.nextToken();
				if (!st.wasLastTokEOF()) {

					// We got a text or numeric, but we process numeric conversions here.
					if (st.wasLastTokNUMBER()) {
						// A numeric token is rendered as a whole number, so a key read as 42.0
						// becomes "42".
						key = Long.toString((long) st.nval);
					} else {
						key = st.sval;
					}

					// Look for our description.
					st.nextToken();
					if (!st.wasLastTokEOF()) {

						// We got a text or numeric, but we process numeric conversions here.
						if (st.wasLastTokNUMBER()) {
							desc = Long.toString((long) st.nval);
						} else {
							desc = st.sval;
						}

						// Add elements to corresponding lists
						accumData.add(desc);
						// The description and key are added together so that index i in the combo
						// box always matches index i in exportKeys. Lines with a key but no
						// description are skipped for the same reason.
						exportKeys.add(key);
					}
				}

			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		return accumData;
	}

	public JTextField getImageDir() {
		if (imageDir == null) {
			imageDir = new JTextField(128);
			imageDir.setMaximumSize(TEXTFIELD_MAX_SIZE);
		}
		return imageDir;
	}

	public void browseTargetDir(ActionEvent e) {

		DButton comp = ((DButton) e.getSource());

		if (chooser == null) {
			chooser = new JFileChooser();
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		}

		chooser.setSelectedFile(new File(getImageDir().getText()));

		if (chooser.showOpenDialog(comp.getParent().getParent())
			== JFileChooser.APPROVE_OPTION) {
			getImageDir().setText(chooser.getSelectedFile().toString());
		}
	}

	public void showError(String t) {
		JOptionPane.showMessageDialog(this, t, DMessages.getString("import_export_error"), JOptionPane.ERROR_MESSAGE);
	}

	public void showPreviewDialog( Map filesize, Map errMap ) {

		// Now show the preview dialog, creating it if necessary
		if( previewDialog == null ) {
			previewDialog = new PreviewDialog(this);
		}

		previewDialog.setInfo( filesize, errMap );
	}

	public boolean validateExportInputs() {
		// Index 0 is the prompt entry, which has no export key.
		if (imageName.getSelectedIndex() == 0) {
			showError(DMessages.getString("error_no_image_selected"));
			return false;
		}

		// A preview only reads from the server, so it needs no target directory.
		if( previewOnly ) {
			return true;
		}

		// Target check
		File tmp = new File(imageDir.getText());
		if (!tmp.exists()) {
			showError(DMessages.getString("error_no_directory_export"));
			return false;
		}

		return true;
	}

	public boolean validateImportInputs() {
		// Image source check
		File tmp = new File(imageDir.getText());
		if (!tmp.exists()) {
			showError(DMessages.getString("error_no_directory_import"));
			return false;
		}

		if( previewOnly ) {
			return true;
		}

		if (imageName.getSelectedIndex() == 0) {
			showError(DMessages.getString("error_no_image_selected"));
			return false;
		}

		return true;
	}

	public void doImport() {
		if (!validateImportInputs()) {
			return;
		}
	}

	// Retrieve a list of bundles from the webD side.  Build the data
	// structure.
	public static Vector getBundleList(String key) {

		ArrayList authList = Request.getInstance().sendBundleQuery("exportKey=" + key);
		ArrayList pkgList = Request.getInstance().sendBundlePkgQuery("exportKey=" + key);

		return refreshPkgList.makeBundleList(authList, pkgList);
	}

	// Retrieve the list of packages that are to be exported.
	public static Vector getPackageList(String key) {
		ArrayList authList = Request.getInstance().sendPkgQueryGeneral(
												   "exportKey=" + key);

		return refreshPkgList.makePackageList(authList);
	}

	// Filters the set of packages to a set where each pkgAlias is unique.
	public static void getPackageInventory(Map inv, Vector pkgList) {

		for (int i = 0; i < pkgList.size(); i++) {
			pkgBase myBase = (pkgBase)pkgList.get(i);

			// If the alias is already in the table, replace this element
			// with the one already there, so that equal aliases share
			// one instance.
			if (inv.containsKey(myBase.getPkgAlias()) ) {
				// A later duplicate alias is replaced in the list by the instance already in the
				// table. Every list then holds the same object for that alias, which
				// replacePackages depends on when it looks packages up.
				pkgList.setElementAt( inv.get(myBase.getPkgAlias()), i);

			// Otherwise, add 'er.
			} else {
				inv.put(myBase.getPkgAlias(), myBase);
			}
		}
	}

	// Filters the packages of all bundles to a set where each pkgAlias is unique.
	public static void getBundlePkgInventory(Map inv, Vector bundleList) {

		Vector pkgList;

		// Loop through our bundle list
		for( Iterator i = bundleList.iterator(); i.hasNext(); ) {
			DBundle bundle = (DBundle)i.next();
			pkgList = bundle.getPkgList();
			getPackageInventory(inv, pkgList);
		}
	}

	// Write out the bundle list as XML, one line per bundle.
	public static void writeBundleFile(OutputStream oStream, Vector bundleList) {

		PrintStream p = new PrintStream(oStream);

		p.print("<sdc>\n\t<bundleList>");

		for( int i = 0; i < bundleList.size(); i++ ) {
			p.print(((DBundle) bundleList.get(i)).getLineFromBundleXML());
		}

		p.print("\n\t</bundleList>\n</sdc>");
	}

	// Write out the package list as XML, one line per package.
	public static void writePackageFile(OutputStream oStream, Vector pkgList) {

		PrintStream p = new PrintStream(oStream);
		p.print("<sdc>\n\t<packageList>");

		for( int i = 0; i < pkgList.size(); i++ ) {
			p.print(((esdPackage20) pkgList.get(i)).pkgToLineXML(null, 0));
		}

		p.print("\n\t</packageList>\n</sdc>");
	}

	// Write out, for each bundle, a package list holding a line for each
	// package linked to that bundle.
	public static void writeBundlePkgFile(OutputStream oStream, Vector bundleList) {

		PrintStream p = new PrintStream(oStream);
		p.println("<sdc>");

		int i, j;
		DBundle bundle;
		String bKey;
		Vector pkgList;

		for( i = 0; i < bundleList.size(); i++ ) {

			bundle = (DBundle)bundleList.get(i);
			bKey = bundle.getKey();

			// Loop through the links in the bundle.
			pkgList = bundle.getPkgList();

			p.print("\t<packageList>");

			for( j = 0; j < pkgList.size(); j++ ) {
				// Each line carries the bundle key and the package's position j within that
				// bundle.
				p.print(((esdPackage20) pkgList.get(j)).pkgToLineXML(bKey, j));
			}

			p.print("\n\t</packageList>");
		}

		p.println("</sdc>");
	}

	/*
	 * URL NAMING CONVENTION:
	 *
	 * All URLs in the resulting image are named as follows:
	 * packages/$pkgAlias/$filename
	 *
	 * DIRECTORY FORMAT FOR EXPORT:
	 *
	 * <root dir>
	 * <root dir>/bin
	 * <root dir>/bin/sdcclient.jar
	 * <root dir>/jre
	 * <root dir>/jre/[JRE installation]
	 * <root dir>/packages
	 * <root dir>/packages/$pkgAlias [for 0...]
	 * <root dir>/packages/$pkgAlias/[package files]
	 * <root dir>/programs
	 * <root dir>/programs/win32
	 * <root dir>/programs/win32/checkfree.exe
	 * <root dir>/lib
	 * <root dir>/lib/win32Registry.dll
	 * <root dir>/autorun.inf
	 * <root dir>/extra.dat
	 * <root dir>/setup.bat
	 * <root dir>/packages.lst
	 * <root dir>/bundles.lst
	 * <root dir>/bundlepkgs.lst
	 */

	public static pkgBase relocatePkgFiles(File target, pkgBase pkg, boolean corrupt) {

		esdPackage20 newPkg;

		URL baseURL = null;

		try {
			baseURL = new URL(Config.getInstance().getURL());
		} catch (Throwable t) {
			t.printStackTrace();
		}

		if (pkg instanceof esdPackage) {

			esdPackage oldPkg = (esdPackage) pkg;

			newPkg = new esdPackage20(Config.getInstance().getHeaderObj());

			newPkg.setPkgAlias(oldPkg.getPkgAlias());

			if (oldPkg instanceof esdPackage50) {
				try {
					String cmd = relocateType50(target, baseURL, (esdPackage50)oldPkg);
					newPkg.setInstallCommand(cmd);

					// setup.bat holds the command of several files; a single file keeps the
					// target directory and command that relocateType50 gave the package.
					newPkg.setParameters(cmd != null && cmd.endsWith("setup.bat") ? null : oldPkg.getParameters());

				} catch (Throwable t) {
					t.printStackTrace();
				}
			} else {
				try {
					newPkg.setInstallCommand(
						relocateURL(target, baseURL,
									   oldPkg, oldPkg.getRemoteFileName()));
					newPkg.setParameters(oldPkg.getParameters());
				} catch (MalformedURLException e) {
				e.printStackTrace();
				}
			}

			newPkg.setPkgName(oldPkg.pkgName());
			newPkg.setStampFile(oldPkg.getStampFile());
			newPkg.setStampFileDated(oldPkg.isStampFileDated());
			newPkg.setAutoWriteStampFile(oldPkg.isAutoWriteStampFile());
			newPkg.setStampFileDate(oldPkg.getStampFileDate());

			if (oldPkg.getDetails() != null) {
				try {
					newPkg.setDetails(
						relocateURL(target, baseURL, oldPkg, oldPkg.getDetails()));
				} catch (MalformedURLException e2) {
					e2.printStackTrace();
				}
			}

			newPkg.setTempFreeSpaceRequired(oldPkg.getTempFreeSpaceRequired());
			newPkg.setTargetDirFreeSpaceRequired(
				oldPkg.getTargetDirFreeSpaceRequired());
			newPkg.setTargetDir(oldPkg.getTargetDir());

			if (oldPkg.getPreReqProgram() != null) {
				try {
					newPkg.setPreReqProgram(
						relocateURL(
							target, baseURL, oldPkg, oldPkg.getPreReqProgram()));
				} catch (MalformedURLException e3) {
					e3.printStackTrace();
				}
			}

			if (oldPkg.getIconURL() != null) {
				try {
					String fName =
						relocateURL(target, baseURL, oldPkg,
									oldPkg.getIconURL().toString());
					if (fName != null) {
						newPkg.setIconFile(fName);
					}
				} catch (MalformedURLException e5) {
					e5.printStackTrace();
				}
			}

			newPkg.setTargetPlatforms(oldPkg.getTargetPlatformSet());

			newPkg.setReboot(oldPkg.isAutoReboot() ? "true" : "false");
			newPkg.setMaxInstallTime(oldPkg.getMaxInstallTime());
			newPkg.setWinregkey(oldPkg.getWinregkey());
			newPkg.setSilent(oldPkg.getSilent()? "true" : "false");
			newPkg.setBundleKey(oldPkg.getBundleKey());
			newPkg.setSequence(oldPkg.getSequence() );
			newPkg.setMandate(oldPkg.getMandate() );

			// preInstall / postInstall files
			if (oldPkg.getPreInstall() != null) {
				try {
					newPkg.setPreInstall(
						relocateURL(
							target, baseURL, oldPkg, oldPkg.getPreInstall()));
				} catch (MalformedURLException e6) {
					e6.printStackTrace();
				}
			}

			if (oldPkg.getPostInstall() != null) {
				try {
					newPkg.setPostInstall(
						relocateURL(
							target, baseURL, oldPkg, oldPkg.getPostInstall()));
				} catch (MalformedURLException e7) {
					e7.printStackTrace();
				}
			}

		} else {

			// This is already a 2.0-style package.
			newPkg = (esdPackage20) pkg;

			try {
				newPkg.setInstallCommand(
					relocateFile(target, baseURL, newPkg, newPkg.getInstallCommand()));
			} catch (Throwable t) {
				t.printStackTrace();
			}

			try {
				newPkg.setDetails(relocateURL(target, baseURL, newPkg, newPkg.getDetails()));
			} catch (Throwable t2) {
				t2.printStackTrace();
			}

			try {
				newPkg.setPreReqProgram(
					relocateURL(target, baseURL, newPkg, newPkg.getPreReqProgram()));
			} catch (Throwable t4) {
				t4.printStackTrace();
			}

			if (newPkg.getIconURL() != null) {
				try {
					String fName =
						relocateURL(target, baseURL, newPkg,
									newPkg.getIconURL().toString());
					if (fName != null) {
						newPkg.setIconFile(fName);
					}
				} catch (MalformedURLException e5) {
					e5.printStackTrace();
				}
			}

			try {
				newPkg.setPreInstall(relocateURL(target, baseURL, newPkg, newPkg.getPreInstall()));
			} catch (Throwable t5) {
				t5.printStackTrace();
			}

			try {
				newPkg.setPostInstall(
					relocateURL(target, baseURL, newPkg, newPkg.getPostInstall()));
			} catch (Throwable t6) {
				t6.printStackTrace();
			}
		}

		// Final step:  reversibly "corrupt" the install command file.
		if (corrupt && newPkg.getInstallCommand() != null
				&& !newPkg.getInstallCommand().toLowerCase().startsWith("c:")) {
			// target is packages/<alias>, so going up two levels gives the image root. The install
			// command is relative to that root ("packages/<alias>/file"), so this names the file
			// that was just downloaded.
			File tmp = new File(target.getParentFile().getParentFile(),
								newPkg.getInstallCommand());

			try {
				// XOR the first 16 KB of the file in place.
				RandomAccessFile fh;
				fh = new RandomAccessFile(tmp, "rw");
				byte[] buffer = new byte[16384];
				int rd = fh.read(buffer);
				// The read moves the file pointer forward, so it must return to 0 for the
				// transformed bytes to overwrite the same leading bytes in place. Only the first
				// 16384 bytes are ever changed.
				fh.seek( 0 );
				Xor.getInstance().transform(buffer, rd);
				fh.write(buffer, 0, rd);
				fh.close();
			} catch (IOException io) {
				io.printStackTrace();
			}
		}

		return newPkg;
	}

	public static String getNameFromURL( URL baseURL, String refURL ) throws MalformedURLException {
		URL dest = new URL( baseURL, refURL );
		return dest.getPath().replaceAll(".*[\\\\/]", "");
	}

	public static String createRelativeName( pkgBase pkg, String fName ) {
		// For alias 42 and "setup.exe" the result is "packages/42/setup.exe", which is relative to
		// the image root.
		return PACKAGES_REL_DIR + "/" + pkg.getPkgAlias() + "/" + fName;
	}

	public static String relocateURL(File target, URL baseURL, pkgBase pkg,
									 String refURL) throws MalformedURLException {

		if (refURL == null) {
			return null;
		}

		URL dest = null;

		String srchName = getNameFromURL( baseURL, refURL );

		// An empty file name cannot become a file in the package directory, so the reference is
		// dropped.
		if( srchName.length() <= 0 ) {
			return null;
		}

		// From the base URL, extract the fileName component, and use this to
		// build a saved destination filename.
		try {
			dest = new URL(baseURL, refURL);
		} catch (Throwable thr) {
			thr.printStackTrace();
		}

		File dFile = new File(target, srchName);
		downloadFile down = new downloadFile( null, dFile, dest.toString());

		// If either the preview or the download reports a nonzero result, null is returned instead
		// of a relative name.
		if (down.preview() != 0) {
			return null;
		}

		try {
			if (down.doDownload() != 0) {
				return null;
			}
		} catch (Exception e) {
			return null;
		}

		return createRelativeName( pkg, srchName );
	}

	public static void copyFile(File srcFile, File dstFile) throws IOException {

		InputStream ifh = new FileInputStream(srcFile);
		OutputStream ofh = new FileOutputStream(dstFile);

		byte[] tmpByte = new byte[65536];

		int read = 0;

		do {
			read = ifh.read(tmpByte);
			if (read > 0) {
				ofh.write(tmpByte, 0, read);
			}
		} while (read > 0);

		ifh.close();
		ofh.close();
	}

	public static boolean rCopy(File srcDir, File dstDir) throws IOException {

		File[] list = srcDir.listFiles();

		File tmp;

		for (int i = 0; i < list.length; i++) {
			tmp = new File(dstDir, list[i].getName());
			if (list[i].isDirectory()) {
				// mkdir returns false if the directory already exists, which is accepted. Only a
				// failure to produce a directory stops the copy.
				if (!tmp.mkdir() && !tmp.isDirectory()) {
					return false;
				}
				if (!rCopy(list[i], tmp)) {
					return false;
				}
			} else {
				copyFile(list[i], tmp);
			}
		}

		return true;
	}

	// Copy a locally referenced install file into the package directory.
	public static String relocateFile(File target, URL baseURL, esdPackage20 pkg,
									  String fName) {

		// Null or empty names give null. Names starting with "C:" or "c:" are returned unchanged
		// and are not copied.
		if (fName == null || fName.length() <= 0) {
			return null;
		}

		// A path starting with "C:" references a local file and is kept as is.
		if (fName.startsWith("C:") || fName.startsWith("c:")) {
			return fName;
		}

		String baseName = null;

		try {
			baseName = getNameFromURL( baseURL, fName );
		} catch( MalformedURLException eURL ) {
			// If the name cannot form a URL, the last element of the local path is used instead.
			baseName = new File(fName).getName();
		}

		File src = new File(fName);
		File dFile = new File(target, baseName);

		try {
			copyFile(src, dFile);
		} catch (IOException io) {
			return null;
		}

		return createRelativeName( pkg, baseName);
	}

	// Ask the server for the file list of a 5.0 package.  The first entry
	// is the directory base, the rest are files below it.  Returns null
	// if the server reports an error.
	public static ArrayList findType50RemoteFiles(esdPackage50 pkg) {

		ArrayList urlToList;

		Request req = new Request();

		ArrayList fList = req .sendDirectoryFTP(pkg.getPkgAlias());

		urlToList = new ArrayList();

		// An empty reply is treated as a listing with no files, not as an error.
		String aLine = fList.isEmpty() ? "" : ((String) fList.get(0)).trim();

		if (aLine.startsWith("<error>")) {
			urlToList = null;
		} else {

			for (int i = 0; i < fList.size(); i++) {
				aLine = ((String) fList.get(i)).trim();
				// Blank lines are dropped. The first surviving entry is the directory base that
				// relocateType50 and previewExport expect.
				if (aLine == null || aLine.length() < 1) {
					continue;
				}
				urlToList.add(aLine);
			}
		}

		return urlToList;
	}

	// Download the files of a 5.0 package into the package directory and
	// return the relative name of the command to run.
	public static String relocateType50(File dest, URL baseURL,
										esdPackage50 pkg) {

		ArrayList fList;

		String returnName = null;

		fList = findType50RemoteFiles(pkg);

		// A server error (null) or an empty listing leaves the package with no install command.
		if (fList == null || fList.size() == 0) {
			return null;
		}

		// One listed entry is a single downloadable file. More than one means the first entry is a
		// directory base and the rest are files below it.
		if (fList.size() == 1) {

			// A single file is downloaded as pkg<alias>.DDP, or as
			// pkg<alias>.DDT when it is deleted after the run.
			pkg.setRemoteFileName((String) fList.get(0));

			String runningParams = pkg.getParameters();
			// For a single file, the parameters start with the externalized target directory,
			// followed by any original parameters after a space.
			pkg.setParameters(esdPackage20 .externalize(pkg.getTargetDir()));

			// The extension marks whether the file is to be deleted after its run: ".DDT" if so,
			// ".DDP" if not. For alias 7 the file is "pkg7.DDP".
			String extVal = pkg.shouldDeleteAfter() ? ".DDT" : ".DDP";

			if (runningParams != null && runningParams.trim().length() > 0) {
				pkg.setParameters(esdPackage20 .externalize(pkg.getTargetDir())
											   + " " + runningParams);
			}

			pkg.setParameters(pkg.getParameters());

			File targ =
				new File(dest, "pkg" + pkg.getPkgAlias() + extVal);

			try {
				downloadFile down = new downloadFile( null, targ,
						new URL(baseURL, pkg.getRemoteFileName()).toString());
				down.doDownload();
			} catch (Exception e) {
			}

			// The returned name is made relative to the image by createRelativeName:
			// "packages/7/pkg7.DDP".
			returnName = "pkg" + pkg.getPkgAlias() + extVal;
		} else {

			// Download every file after the first entry, which is the
			// directory base, and generate a setup.bat that copies them
			// into place.
			URL dirBase = null;

			try {
				String dirEl = (String) fList.get(0);

				// Without the trailing slash, URL resolution would drop the last path segment.
				// "base/dir" plus "f.exe" would give "base/f.exe" instead of "base/dir/f.exe".
				if (!dirEl.endsWith("/")) {
					dirEl = dirEl + "/";
				}

				dirBase = new URL(baseURL, dirEl);
			} catch (MalformedURLException mfu) {
				mfu.printStackTrace();
			}

			for (int i = 1; i < fList.size(); i++) {

				URL dFile = null;

				// Leading slashes are stripped so that the name resolves below dirBase and not
				// from the server root. It is escaped for use in a URL, and convertEscapes turns
				// it back into a file name below.
				String fEl =
					Request.escapeSpecialChars(
						((String) fList.get(i)).replaceAll("^/*", ""));

				try {
					dFile = new URL(dirBase, fEl);
				} catch (MalformedURLException malEx) {
					malEx.printStackTrace();
				}

				File targ =
					new File(dest, convertEscapes(fEl));

				// Entries whose local path would resolve outside the package directory are skipped
				// and not downloaded.
				if (!isWithinDir(dest, targ)) {
					continue;
				}

				// Listed names may contain subdirectories, so the parent chain is created before
				// downloading.
				targ.getParentFile().mkdirs();

				downloadFile down = new downloadFile( null, targ, dFile.toString());

				try {
					down.doDownload();
				} catch (Exception e) {
				}
			}

			// setup.bat is generated in the package directory.
			writePkgBatchFile( dest, pkg, fList );
			// A multi-file package always runs the generated setup.bat. relocatePkgFiles sees this
			// name and drops the parameters, because the batch file already contains the command.
			returnName = "setup.bat";
		}

		return createRelativeName( pkg, returnName );
	}

	// Check that a file lies below the given base directory.
	private static boolean isWithinDir(File base, File f) {
		try {
			String basePath = base.getCanonicalPath();
			// The trailing separator stops a sibling with a longer name from passing. Without it,
			// "/img/packages/pkg10/x" would count as inside "/img/packages/pkg1".
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			// Canonical paths resolve ".." and links first, so a listed name like
			// "../../setup.bat" is rejected instead of landing outside the package directory.
			return f.getCanonicalPath().startsWith(basePath);
		} catch (IOException io) {
			return false;
		}
	}

	public boolean previewExport(Map packageList, Map fileSizeMap, Map errMap) {

		URL baseURL = null;

		try {
			baseURL = new URL(Config.getInstance().getURL());
		} catch (MalformedURLException e2) {
			e2.printStackTrace();
			return false;
		}

		for( Iterator i = packageList.values().iterator(); i.hasNext(); ) {

			pkgBase pkg = (pkgBase)i.next();

			showStatus( DMessages.getString("checking") + " " + pkg.pkgName());

			// Sum the sizes in KB of all files referenced by this package;
			// -1 marks a missing file.
			long totalSize = 0;

			// Process install command
			if (pkg instanceof esdPackage20) {
				long sz = getFileSize(baseURL, pkg.getInstallCommand());

				// Once a file is missing the total stays -1. The "totalSize >= 0" guards on every
				// later file keep it from adding sizes to -1.
				if (sz < 0) {
					totalSize = -1;
					addMissingFile( errMap, pkg, pkg.getInstallCommand() );
				} else if (totalSize >= 0) {
					// Rounds bytes up to whole units of 1000: 0 gives 0, 1 and 1000 give 1, and
					// 1001 gives 2.
					totalSize += ((sz + 999) / 1000);
				}
			} else {

				esdPackage pkg50 = (esdPackage) pkg;
				ArrayList blah;

				if (pkg instanceof esdPackage50) {
					blah = findType50RemoteFiles((esdPackage50) pkg);
					if (blah == null) {
						addMissingFile( errMap, pkg50, DMessages.getMessage( "package_file_for", pkg50.pkgName() ));
					} else if (blah.size() == 1) {
						// This sets the remote file name on the package itself, so the later
						// relocation sees the same name.
						pkg50.setRemoteFileName((String) blah.get(0));

						long sz =
							getFileSize(baseURL, pkg50.getRemoteFileName());

						if (sz < 0) {
							totalSize = -1;
							addMissingFile( errMap, pkg50, pkg50.getRemoteFileName() );
						} else if (totalSize >= 0) {
							totalSize += ((sz + 999) / 1000);
						}
					} else {
						URL dirBase = null;

						try {
							String tmpDGuy = (String) blah.get(0);

							if (!tmpDGuy.endsWith("/")) {
								tmpDGuy = tmpDGuy + "/";
							}

							dirBase = new URL(baseURL, tmpDGuy);
						} catch (MalformedURLException mfu) {
							mfu.printStackTrace();
						}

						for (int j = 1; j < blah.size(); j++) {
							long sz = getFileSize(dirBase, Request.escapeSpecialChars(((String) blah.get(j)).replaceAll("^/*", "")));

							if (sz < 0) {
								totalSize = -1;
								addMissingFile( errMap, pkg50, (String) blah.get(j) );

							} else if (totalSize >= 0) {
								totalSize += ((sz + 999) / 1000);
							}
						}
					}
				} else {
					if( pkg50.getRemoteFileName() == null ) {
						addMissingFile( errMap, pkg50, DMessages.getMessage( "package_file_for", pkg50.pkgName() ));
					}

					long sz = getFileSize(baseURL, pkg50.getRemoteFileName());

					if (sz < 0) {
						totalSize = -1;
						addMissingFile( errMap, pkg50, pkg50.getRemoteFileName() );

					} else if (totalSize >= 0) {
						totalSize += ((sz + 999) / 1000);
					}
				}
			}

			long sz = getFileSize(baseURL, pkg.getDetails());
			if (sz < 0) {
				totalSize = -1;
				addMissingFile( errMap, pkg, pkg.getDetails() );
			} else if (totalSize >= 0) {
				totalSize += ((sz + 999) / 1000);
			}

			sz = getFileSize(baseURL, pkg.getPreReqProgram());

			if (sz < 0) {
				totalSize = -1;
				addMissingFile( errMap, pkg, pkg.getPreReqProgram() );
			} else if (totalSize >= 0) {
				totalSize += ((sz + 999) / 1000);
			}

			if (pkg.getIconURL() != null) {
				sz = getFileSize(baseURL, pkg.getIconURL().toString());

				if (sz < 0) {
					totalSize = -1;
					addMissingFile( errMap, pkg, pkg.getIconURL().toString() );
				} else if (totalSize >= 0) {
					totalSize += ((sz + 999) / 1000);
				}
			}

			// Pre-install and post-install files.

			sz = getFileSize(baseURL, pkg.getPreInstall());

			if (sz < 0) {
				totalSize = -1;
				addMissingFile( errMap, pkg, pkg.getPreInstall() );
			} else if (totalSize >= 0) {
				totalSize += ((sz + 999) / 1000);
			}

			sz = getFileSize(baseURL, pkg.getPostInstall());

			if (sz < 0) {
				totalSize = -1;
				addMissingFile( errMap, pkg, pkg.getPostInstall() );
			} else if (totalSize >= 0) {
				totalSize += ((sz + 999) / 1000);
			}

			fileSizeMap.put(pkg, new Long(totalSize));
		}

		// Any missing file fails the preview, even if other packages checked out.
		if( errMap.entrySet().size() > 0 ) {
			showStatus(DMessages.getString("files_are_missing"));
			return false;
		}
		return true;
	}

	// Return the size of a referenced file: 0 for empty names and local
	// "c:" paths, -1 if the file is missing or cannot be checked.
	public static long getFileSize(URL baseURL, String fName) {

		// Missing names and local "c:" paths count as size 0, so they never mark a package as
		// having missing files.
		if (fName == null || fName.toLowerCase().startsWith("c:")
				|| fName.length() == 0) {
			return 0;
		}

		try {
			URL fileRef = new URL(baseURL, fName);

			// A file: URL is checked directly on the local disk, without any network request.
			if (fileRef.getProtocol().equals("file")) {
				File tFile = new File(fileRef.getFile());
				if (!tFile.exists()) {
					return -1;
				}
				return tFile.length();
			} else if (fileRef.getFile().length() <= 1) {

				// A URL without a real path part counts as empty.
				return 0;
			} else {
				HttpURLConnection con =
					(HttpURLConnection) fileRef.openConnection();
				// HEAD returns only the headers, so a size is learned without downloading the
				// file.
				con.setRequestMethod("HEAD");
				con.connect();

				if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return -1;
				}

				// getContentLength gives -1 when the server sends no length, and callers then
				// count the file as missing.
				return con.getContentLength();
			}
		} catch (MalformedURLException malEx) {

			// If we have a file on a local drive.
			File tFile = new File(fName);
			// A name that cannot form a URL is treated as a plain local path.
			if (!tFile.exists()) {
				return -1;
			}
			return tFile.length();
		} catch (IOException io) {
			io.printStackTrace();
		}

		return -1;
	}

	public static void addMissingFile( Map errMap, pkgBase pkg, String fName ) {
		Vector pkgList = (Vector)errMap.get(fName);

		if( pkgList == null ) {
			pkgList = new Vector();
			errMap.put( fName, pkgList );
		}

		pkgList.add(pkg);
		return;
	}

	public Map relocatePackages(File outputDir, Map packageList) {

		Map replacements = new HashMap();
		File packPath = new File(outputDir, PACKAGES_REL_DIR);

		// Each package gets its own directory packages/<alias> under the output directory,
		// matching createRelativeName.
		if (!packPath.isDirectory()) {
			packPath.mkdir();
		}

		// Loop through the list and pull down the files of each package.
		int max = packageList.keySet().size();
		int count = 0;

		for( Iterator i = packageList.keySet().iterator(); i.hasNext(); ) {
			count++;

			pkgBase pkg = (pkgBase)packageList.get(i.next());

			// Make the package directory, named after the package alias.
			File newPkgDir = new File(packPath, pkg.getPkgAlias());
			newPkgDir.mkdir();

			showStatus( DMessages.getMessage( "converting_package_x_of_y", new Integer(count), new Integer(max) ));

			// A 2.0 package is modified in place and returned as the same object, so only
			// converted packages appear in the replacement map.
			pkgBase replPkg = relocatePkgFiles(newPkgDir, pkg, corrupt.isSelected());
			if (pkg != replPkg) {
				replacements.put(pkg, replPkg);
			}
		}

		showStatus(DMessages.getString("done"));
		return replacements;
	}

	public static void replacePackages(Vector pkgList, Map replacements) {
		for( int i = 0; i < pkgList.size(); i++ ) {
			// Lookup uses the instances shared through the inventory. Packages with no replacement
			// keep their place unchanged.
			Object sub = replacements.get(pkgList.get(i));

			if (sub != null) {
				pkgList.set(i, sub);
			}
		}
	}

	public static void replaceBundlePkgs(Vector bundleList, Map replacements) {
		for( Iterator i = bundleList.iterator(); i.hasNext(); ) {
			Vector pkgs = ((DBundle)i.next()).getPkgList();

			replacePackages(pkgs, replacements);
		}
	}

	public static void writeCheckfree(File targ) {

		// Create the programs directory
		File progPath = new File(targ, "programs");
		progPath.mkdir();

		// and the win32 directory below it.
		File w32Path = new File(progPath, "win32");
		w32Path.mkdir();

		File dFile = new File(w32Path, "checkfree.exe");

		try {
			URL baseURL;
			URL urlRef;

			baseURL = new URL(Config.getInstance().getURL());
			urlRef = new URL(baseURL, CHECKFREE_URL);

			downloadFile down =
				new downloadFile( null, dFile, urlRef.toString() );
			down.doDownload();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public static void writeSdcclient(File targ) {

		// Create the bin directory
		File binPath = new File(targ, "bin");
		binPath.mkdir();

		File dFile = new File(binPath, WEBDCLIENT_FILENAME);

		try {
			URL baseURL;
			URL urlRef;

			baseURL = Config.getInstance().getAppsURL();
			urlRef = new URL(baseURL, WEBDCLIENT_URL);

			downloadFile down =
				new downloadFile( null, dFile, urlRef.toString() );
			down.doDownload();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public static void writeWin32reg(File targ) {
		try {

			// Pull down the win32native jar file into a temp file that is
			// deleted on exit.
			File tmpFile = File.createTempFile("sdc", "tmp", null);
			// The downloaded archive is only a source for the library file and is removed when the
			// JVM exits.
			tmpFile.deleteOnExit();

			URL baseURL;
			URL urlRef;
			InputStream src;

			baseURL = Config.getInstance().getAppsURL();
			urlRef = new URL(baseURL, WIN32NATIVE_URL);

			downloadFile down = new downloadFile( null, tmpFile, urlRef.toString() );
			down.doDownload();

			JarFile jaFile = new JarFile(tmpFile);
			String dllName = "win32Registry.dll";
			java.util.jar.JarEntry dllEntry = jaFile.getJarEntry(dllName);

			src = jaFile.getInputStream(dllEntry);

			// And finally, write the DLL file to the lib directory.
			File libFile = new File(targ, "lib");
			libFile.mkdir();

			File dllFile = new File(libFile, dllName);

			OutputStream ofh;

			ofh = new FileOutputStream(dllFile);

			byte[] buffer = new byte[65536];
			int read;

			while ((read = src.read(buffer, 0, 65536)) > 0) {
				ofh.write(buffer, 0, read);
			}

			src.close();
			ofh.close();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static boolean writeJRE(File targ) {
		// Create the JRE directory
		File jreFile = new File(targ, "jre");
		jreFile.mkdir();

		// Copy the running JRE.
		File javaHome = new File(System.getProperty("java.home"));

		try {
			// The running JRE is copied whole into the image, so the image starts with the same
			// Java that did the export.
			return rCopy(javaHome, jreFile);
		} catch (Throwable io) {
			io.printStackTrace();
		}
		return false;
	}

	// Create the windows setup.bat file, which starts the client from the
	// image and optionally removes the image afterwards.
	public static void writeSetup(File targ, boolean removal) {
		File sFile = new File(targ, "setup.bat");

		try {
			PrintStream p =
				new PrintStream(new FileOutputStream(sFile));

			p.println("@echo off");
			p.println("echo");
			p.println("echo Please wait while the software catalog loads...");
			// %~dp0 expands to the batch file's drive and directory with a trailing backslash, so
			// "%BASE%lib\" resolves inside the image wherever it is mounted.
			p.println("set BASE=%~dp0");
			p.println("set LIB=%BASE%lib\\");
			p.println("set BIN=%BASE%bin\\");
			p.println("set JAVA_HOME=%BASE%jre\\");

			p.print("\"%JAVA_HOME%bin\\java\" ");
			p.print("\"-Dcom.ibm.sdc.server.protocol=file\" ");
			p.print("\"-Dcom.ibm.sdc.client.logfile=c:\\ibmsdc.log\" ");
			p.print("\"-Dcom.ibm.sdc.client.base=%BASE%.\" ");
			p.print("\"-Djava.library.path=%LIB%.\" ");
			p.println("-jar \"%BIN%sdcclient.jar\"");

			if (removal) {
				// Removal runs only after the client exits. It deletes the image's directories,
				// then its top-level files, including this setup.bat.
				p.println("del /f /s /q \"%BASE%bin\" \"%BASE%jre\" \"%BASE%lib\" \"%BASE%packages\" \"%BASE%programs\" >nul 2>&1");
				p.println("rd /s /q \"%BASE%bin\" \"%BASE%jre\" \"%BASE%lib\" \"%BASE%packages\" \"%BASE%programs\" >nul 2>&1");
				p.println("del /q /f \"%BASE%*.lst\" \"%BASE%autorun.inf\" \"%BASE%extra.dat\" \"%BASE%setup.bat\" >nul 2>&1");
			}

			p.close();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	// Create the windows autorun file
	public static void writeAutorun(File targ) {
		File sFile = new File(targ, "autorun.inf");

		try {
			PrintStream p =
				new PrintStream(new FileOutputStream(sFile));

			p.println("[AutoRun]");
			// Opening the media runs setup.bat from the image root.
			p.println("open=setup.bat");
			p.close();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public void writeSupportFiles(File targ) {
		// Fetch and write the client, JRE and startup files of the image.
		showStatus(DMessages.getString("fetching") + " checkfree.exe");
		writeCheckfree(targ);

		showStatus(DMessages.getString("fetching") + " " + WEBDCLIENT_FILENAME);
		writeSdcclient(targ);

		showStatus(DMessages.getString("copying") + " JRE");
		if( !writeJRE(targ)) {
			JOptionPane.showMessageDialog(ImpExp.this, DMessages.getString("error_in_copying_JRE"), DMessages.getString("image_exporter_error"),
										  JOptionPane.ERROR_MESSAGE);
		}

		showStatus(DMessages.getString("fetching") + " win32Registry.dll");
		writeWin32reg(targ);

		showStatus(DMessages.getString("writing") + " setup.bat");
		writeSetup(targ, deleteAfter.isSelected());

		showStatus(DMessages.getString("writing") + " autorun.inf");
		writeAutorun(targ);

		if( corrupt.isSelected() ) {
			showStatus(DMessages.getString("writing") + " extra.dat");

			// extra.dat is written only when the reversible transform is chosen, so an image has
			// it exactly when its install files were changed.
			Xor.getInstance().writeSeed(targ);
		}
	}

	// Write a setup.bat for a multi-file 5.0 package.  It creates the needed
	// directories below the target directory, copies the files there, runs
	// the package parameters as the command and, if the package asks for it,
	// deletes the copied files and directories afterwards.
	public static void writePkgBatchFile(File dest,
			esdPackage50 pkg, ArrayList fList) {

		try {
			PrintStream ofh = new PrintStream(new FileOutputStream(new File(dest, "setup.bat")));

			// The regex collapses each doubled backslash to a single one, so a target stored as
			// "C:\\\\Apps" (doubled) becomes "C:\Apps".
			File targetDir = new File(pkg.getTargetDir().replaceAll("\\\\\\\\", "\\\\"));
			System.err.println( "targetDir=" + targetDir.getAbsolutePath());

			ofh.println("@echo off");
			ofh.println("set BASE=%~dp0");

			String tmpFile = targetDir.getAbsolutePath();

			// TARGET always ends in a backslash, because every later line appends a relative path
			// directly after %TARGET%.
			if (!tmpFile.endsWith("\\")) {
				tmpFile = tmpFile + "\\";
			}

			ofh.println("set TARGET=" + tmpFile);

			// Now, start building up the file list, but ignore the first element,
			// which is the directory base.
			fList.remove(0);

			// By this point fList has lost its directory-base entry. The caller's list is
			// shortened too, because the same list object is changed.
			File parentDir;

			// Directories already created by the batch file.
			Map dirMap = new HashMap();
			Stack createdDirs = new Stack();

			File tFile;

			for (int c = 0; c < fList.size(); c++) {
				String copyL =
					((String) fList.get(c)).replaceAll("^/*",
							   "").replace('/',
										   '\\');

				copyL = convertEscapes( copyL );

				// Make sure the parent exists, then copy over the file.
				parentDir = new File(copyL).getParentFile();

				if (!dirMap.containsKey(parentDir)) {
					// If the parent is not marked, then we make all parents
					// to get it there.  The created directories are kept
					// in LIFO order for the later rmdir.
					Stack pStack = new Stack();

					// Put the parent's parent directories on the "mkdir"
					// stack if they don't exist.
					tFile = parentDir;
					// Walks from the file's parent up to the top, queuing each directory not yet
					// created. For "a\b\c.exe" it queues "a\b" and then "a".
					while( tFile != null && !tFile.toString().equals( File.separator )) {
						if( !dirMap.containsKey( tFile )) {
							pStack.push( tFile );
						}
						tFile = tFile.getParentFile();
					}

					// Pop the TOP directory, and explicitly make that one first.
					while (!pStack.empty()) {
						// The stack pops the top-level directory first, so a parent is always made
						// before its children ("a" before "a\b").
						tFile = (File) pStack.pop();
						ofh.println("mkdir \"%TARGET%" + tFile.toString() + "\" >nul 2>&1");
						dirMap.put( tFile, Boolean.TRUE);
						// createdDirs records the creation order so that the cleanup can remove
						// the deepest directories first.
						createdDirs.push(tFile);
					}
				}

				// A file at the top level has no parent and is copied straight into %TARGET%.
				// Output is suppressed so that failures do not stop the batch file.
				ofh.println("copy /Y \"%BASE%" + copyL + "\" \"%TARGET%" + (parentDir == null ? "" : parentDir.toString()) + "\" >nul 2>&1");
			}

			// Finally, put together the command line.
			if( pkg.getParameters() != null && pkg.getParameters().trim().length() > 0 ) {
				String cmd = pkg.getParameters();

				// A quoted command that already starts with a backslash or a drive letter
				// ("\"C:...") is left alone. Any other quoted command gets %TARGET% inserted after
				// its opening quote.
				if( cmd.startsWith( "\"")) {
					if( cmd.startsWith( "\"\\") || cmd.matches( "\".:.*")) {

					} else {
						cmd = "\"%TARGET%" + cmd.substring(1);
					}
				} else if( !cmd.startsWith( "\\" ) && !cmd.matches( ".:.*" )) {
					// An unquoted relative command has its first word quoted and prefixed with
					// %TARGET%, and the rest is kept as arguments: "inst.exe /s" becomes
					// "\"%TARGET%inst.exe\" /s".
					int pos = cmd.indexOf(' ');

					if( pos < 0 ) {
						cmd = "\"%TARGET%" + cmd + "\"";
					} else {
						cmd = "\"%TARGET%" + cmd.substring(0,pos) + "\"" + cmd.substring(pos);
					}
				}
				// A .bat command is run with "call" so that control comes back to this file and
				// the cleanup lines after it still run.
				if( cmd.toLowerCase().indexOf(".bat") > 0 ) {
					cmd = "call " + cmd;
				}
				ofh.println( cmd );

				if( pkg.shouldDeleteAfter() ) {
					for (int c = 0; c < fList.size(); c++) {
						String copyL = ((String) fList.get(c)).replaceAll("^/*", "").replace('/','\\');

						ofh.println("del \"%TARGET%" + copyL + "\" >nul 2>&1");
					}
					// Popping createdDirs removes the deepest directories first. rmdir only
					// removes empty directories, so the files must be deleted before this loop.
					while( !createdDirs.isEmpty() ) {
						tFile = (File)createdDirs.pop();
						ofh.println("rmdir \"%TARGET%" + tFile.toString() + "\" >nul 2>&1");
					}
				}
			}

			ofh.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
	}

	public void doExport() {

		if (!validateExportInputs()) {
			return;
		}

		Vector pkgList, bundleList;

		int keyIndex = getImageName().getSelectedIndex();

		String exportKey = (String) exportKeys.get(keyIndex);

		showStatus( DMessages.getString("querying"));

		bundleList = getBundleList(exportKey);
		pkgList = getPackageList(exportKey);

		// Collect every package alias only once across the bundles and the
		// standalone packages, so that equal aliases share one instance.
		Map pkgInventory = new HashMap();

		// Bundles are inventoried first, so for an alias that appears in both, the bundle's
		// instance is the one kept.
		getBundlePkgInventory(pkgInventory, bundleList);
		getPackageInventory(pkgInventory, pkgList);

		Map fSize = new HashMap();
		Map errMap = new HashMap();

		boolean success = previewExport(pkgInventory, fSize, errMap);

		// If we're running a preview, or files are missing, then we need
		// to put up the preview window.
		if( !success || previewOnly ) {
			if( success ) {
				showStatus( DMessages.getString("done") );
			}
			showPreviewDialog( fSize, errMap );

		} else {

			// Now we write the image.
			File tgtDir = new File( getImageDir().getText());

			// Check if the target is a directory, or if it is not empty.
			if (!tgtDir.isDirectory()) {
				showStatus(DMessages.getString("directory") + " : " + tgtDir.toString() + " " + DMessages.getString("not_found"));
				return;
			}

			String[] tStrs = tgtDir.list();

			// Export requires an existing, empty directory, so the image is never mixed with files
			// already there.
			if( tStrs.length != 0 ) {
				JOptionPane.showMessageDialog(ImpExp.this, DMessages.getString("directory_not_empty"), DMessages.getString("image_exporter_error"),
											  JOptionPane.ERROR_MESSAGE);
				showStatus( DMessages.getString("directory") + ": " + tgtDir.toString() + DMessages.getString("not_empty"));
				return;
			}

			// Generate the XOR seed and key.
			if (corrupt.isSelected()) {
				// The seed and key must exist before writeSupportFiles writes extra.dat and before
				// relocatePackages transforms the install files. Moving this below either call
				// would use a key that was never generated.
				Xor.getInstance().genSeed();
				Xor.getInstance().genKey();
			}

			writeSupportFiles(tgtDir);

			// Relocate the package files into the image; the result maps
			// each converted package to its esdPackage20 replacement.
			Map pkg5Ref = relocatePackages(tgtDir, pkgInventory);

			// Swap in the replacement packages.
			replaceBundlePkgs(bundleList, pkg5Ref);
			replacePackages(pkgList, pkg5Ref);

			// Create the three lst files.
			File imgFile = new File(tgtDir, BUNDLES_LIST_FILE);

			try {
				OutputStream lstFile = new FileOutputStream(imgFile);
				writeBundleFile(lstFile, bundleList);
				lstFile.close();

				imgFile = new File(tgtDir, BUNDLEPKGS_LIST_FILE);
				OutputStream bundleFile = new FileOutputStream(imgFile);
				writeBundlePkgFile(bundleFile, bundleList);
				bundleFile.close();

				imgFile = new File(tgtDir, PACKAGES_LIST_FILE);
				OutputStream pkgFile = new FileOutputStream(imgFile);
				writePackageFile(pkgFile, pkgList);
				pkgFile.close();

			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	public void run() {
		// Runs on the worker thread. The buttons are re-enabled after either path, including early
		// returns from validation.
		if (importing) {
			doImport();
		} else {
			doExport();
		}

		// Reset our button stuff
		action.setEnabled(true);
		preview.setEnabled(true);
	}

	public void start() {
	}

	public static void main(String[] args) {
		if (!Restrict.isOKtoRun()) {
			JOptionPane.showMessageDialog(null, DMessages.getString("exporter_ibm_only"),
										  DMessages.getString("bad_hardware"), JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}

		// Without remote capability, only the local server is used.
		if( !Restrict.isRemoteCapable()) {
			Config.getInstance().setSvr("127.0.0.1");
		}

		JFrame f = new JFrame( DMessages.getString("import_export_title") );
		f.getContentPane().setLayout( new BoxLayout(f.getContentPane(), BoxLayout.Y_AXIS) );
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.setIconImage((new ImageIcon(ImpExp.class.getResource("/com/ibm/webd/client/images/16x16_tv.gif"))).getImage());
		ImpExp bean = new ImpExp();
		// This must be set before init, or the standalone window would get no menu bar and no
		// close button.
		bean.applet = false;
		bean.init();
		bean.setSize(FRAME_WIDTH, FRAME_HEIGHT);
		bean.start();
		f.getContentPane().add(bean);
		f.setLocation(200, 200);
		f.setSize(FRAME_WIDTH, FRAME_HEIGHT);
		f.setVisible(true);
		bean.getImageName().requestFocus();
	}

	// Replace "%NN" escapes with the characters they stand for.
	public static String convertEscapes( String s ) {
		// Text between escapes is copied as it stands; the tail after the last escape is appended
		// at the end, and a string without escapes comes back unchanged.
		StringBuffer sb = new StringBuffer();
		int prev = 0;

		Matcher m = ESCAPE_SEQ.matcher( s );

		while( prev < s.length() && m.find() ) {
			int s0 = m.start();
			int e0 = m.end();

			sb.append( s.substring( prev, s0 ));
			// The two digits are read as hexadecimal, so "%20" becomes a space: "my%20file.exe"
			// turns into "my file.exe".
			sb.append( (char)Byte.parseByte( s.substring( s0 + 1, e0 ), 16 ));
			prev = e0;
		}

		if( prev < s.length() ) {
			sb.append( s.substring( prev ));
		}

		return sb.toString();
	}

	public void actionPerformed(ActionEvent e) {

		switch (((IDable) e.getSource()).getID()) {
			case BUTTON_OK :
				// Both buttons stay disabled until run() re-enables them. This stops a second
				// worker thread while one is running.
				action.setEnabled(false);
				preview.setEnabled(false);
				if( System.getProperty( "com.ibm.sdc.client.admin.action") != null &&
					System.getProperty( "com.ibm.sdc.client.admin.action").equalsIgnoreCase("import")) {
					importing = true;
				}
				previewOnly = false; // Necessary to start a non-preview load
				new Thread(this).start();
				break;
			case BUTTON_PREVIEW :
				action.setEnabled(false);
				preview.setEnabled(false);
				// previewOnly is set before the thread starts, because validation and doExport
				// read it on the worker thread.
				previewOnly = true;
				if( System.getProperty( "com.ibm.sdc.client.admin.action") != null &&
					System.getProperty( "com.ibm.sdc.client.admin.action").equalsIgnoreCase("import")) {
					importing = true;
				}
				new Thread(this).start();
				break;
			case BUTTON_BROWSE :
				browseTargetDir(e);
				break;
			case BUTTON_CANCEL :
			case MENU_FILE_EXIT :
				/* If the action button is disabled (action in progress), warn the user. */
				if (!this.action.isEnabled()) {
					int choice = JOptionPane.showConfirmDialog(this, EXPORT_IN_PROGRESS_MESSAGE, EXPORT_IN_PROGRESS_TITLE, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

					/* If the user doesn't want to kill the task, get out of here. */
					if (choice == JOptionPane.NO_OPTION) {
						return;
					}
				}
				System.exit(0);
				break;
			case MENU_HELP_ABOUT :

				String mesg =
						DMessages.getString("sdc_image_exporter") + "\n"
						+ "V " + "4.1.1 FP2" + "\n";

				if (Restrict.isTrialVersion()) {
					mesg +=
						DMessages.getString("trial_version") + "\n";
				}

				mesg += "(c) Copyright Example Corp. 2004, 2006";

				ImageIcon icon =
					new ImageIcon( ImpExp.class.getResource(
						"/com/ibm/webd/client/images/Java_Compatible_Tiv.gif"));

				JOptionPane.showMessageDialog(this, mesg, DMessages.getString("about_sdc_exporter"),
											  JOptionPane.INFORMATION_MESSAGE,
											  icon);

				break;
			default :
		}
	}
}
