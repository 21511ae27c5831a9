package com.ibm.uk.greenock.ayudame.gui;

import com.ibm.uk.greenock.ayudame.app.CompileTimeConstants;
import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.app.Preferences;
import com.ibm.uk.greenock.ayudame.display.DisplayPane;
import com.ibm.uk.greenock.ayudame.exceptions.ForthConClosedException;
import com.ibm.uk.greenock.ayudame.exceptions.ForthConIOException;
import com.ibm.uk.greenock.ayudame.input.MouseInputListener;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthConnection;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthPacket;
import com.ibm.uk.greenock.ayudame.recorder.EventRecorder;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

/**
 *
 * Panel which holds the actual remote desktop frames visible to the user.
 * It provides all the GUI components and the functionality to establish
 * a connection and display
 * the screen frames, as well as detecting any keyboard and mouse events which
 * are then transmitted over the network. It also controls the main GUI
 * and creates dialog windows.
 */
public class RemoteViewPanel extends JPanel
                             implements ControlListener
{
	private JFrame parent;
	
	private DisplayPane displayPane = null;
	private FileTransferPane filePane = null;
	private MouseInputListener mouseInputListener = null;
	private EventRecorder eventRecorder;

	// the low-level communication interface
	protected ForthConnection forthConnection =  null;

	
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
		final JPopupMenu menu = new CustomPopupMenu(SwingConstants.VERTICAL);
		final Color bgColor = new Color (100,100,100);
		//add a headline item, just so its easy to know with popup is active in the moment
		JMenuItem item_action = new JMenuItem("");
		
		// A hidden first item is added to every popup. The visible actions start at index 1.
		menu.add (item_action);
		item_action.setVisible(false);		
		
		item_action = null;
		
		item_action = new JMenuItem( Messages.getString("RemoteViewPanel.CancelInstructionsMenuItem") );
		
		item_action.setOpaque(false);
		item_action.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.CancelInstructionsMenuItemAccessibleName"));
		// Focus goes back to the display before the action is sent, so later key events reach the
		// remote view instead of the closed menu.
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
				// Guidance action codes: 0 cancel, 1 move pointer only, 2 single click, 3 double
				// click, 4 drag start, 5 drag end. Changing a number changes what the remote side
				// performs.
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
				// A null filePane makes this item do nothing, and no message is shown.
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
						// A send failure is only logged, and the user sees no dialog.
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
				File targetDir = new File (directory);
				// mkdir creates only the last path element, and its result is ignored. If the
				// parent directory is missing, the file manager is still launched on a directory
				// that does not exist.
				targetDir.mkdir();

				// execute file manager and open folder
				try {
					// The command is a single string that exec splits on whitespace. A transfer
					// directory or file manager path containing spaces therefore splits into
					// separate arguments.
					Runtime.getRuntime().exec (Preferences.INSTANCE.getFileManager()+ " " + directory );
					
				} catch (Exception err) {
					logger.log (Level.WARNING, Messages.getString("RemoteViewPanel.LogMsgErrorOpenTransferFolder")+Preferences.INSTANCE.getFileManager(), err);
					// MessageFormat treats a single quote as an escape. Doubling the quotes keeps
					// apostrophes in the translated text, while {0} and {1} are still replaced by
					// the file manager and the directory.
					String msgpattern = Messages.getString("RemoteViewPanel.MsgDlgErrorOpenFileManager").replaceAll("'","''");
					Object[] arguments = { Preferences.INSTANCE.getFileManager(), directory };
					// The formatter is shared, so its pattern is set immediately before it is
					// used.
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
					// The text encoding follows what the connection reports as needed, so the
					// remote side can decode the clipboard contents.
					packet.setClipBoard (forthConnection.isUnicodeRequired() );
             
					// Send it over
					try {
						forthConnection.send(packet);
					} catch (ForthConIOException r) {
						r.printStackTrace();
					} catch (ForthConClosedException d) {
						d.printStackTrace();
					}

					// This confirmation and the recorder event happen even if the send above
					// threw, because the exceptions are only printed.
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
					// Type 20 asks the remote side for its clipboard. The contents arrive later
					// through the connection, not in this handler.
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
				// The dialog is owned by the main frame and is modal, so this call blocks until
				// the dialog is closed.
				SettingsDialog dialog = new SettingsDialog (parent);
				dialog.setModal(true);
				dialog.setVisible(true);
			}
		});
		menu.add(item);
		item = null;

		// A compile-time switch. When it is off, the menu has only the hidden item and
		// Configuration, with no separator.
		if (CompileTimeConstants.FEATURE_REMOTE_INSTALL)
		{
			// add separator
			menu.addSeparator();
			item = null;
			item = new JMenuItem(Messages.getString("RemoteViewPanel.RemoteInstallMenuItem"));
			item.setOpaque(false);
			item.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.RemoteInstallMenuItemAccessibleName"));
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
					// The installer path is set only on Windows; elsewhere cmdarray[0] stays an
					// empty string.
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
							// A file that cannot be read is ignored, so editing starts from the
							// defaults of PatientInstallPreferences.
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
						if (save_mod == JOptionPane.YES_OPTION)
						{
							String path = "";
							// This check is case-sensitive on "Win", unlike the lowercase
							// "windows" check used for the command path. On other systems an empty
							// path opens the chooser in its default directory.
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
							// The user chose not to keep the edited settings, so they go only into
							// a temporary file that is deleted after the install.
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
							// If this fails, the install is abandoned. A temporary file that was
							// already created is left behind in that case.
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
					// new File("").getParent() is null, and the working directory becomes null,
					// which means the current process directory.
					input_dialog_2.setCommand(cmdarray, new File(new File(cmdarray[0]).getParent()));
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
					// A button code of 1 means cancel, and then nothing is run.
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
					cmdarray[0]=cmd;
					cmdarray[1]="uninstall";
					cmdarray[2]=uninstall_dialog_1.getSystemAddress();
					cmdarray[3]=userid;
					cmdarray[4]=uninstall_dialog_1.getPassword();

					// now fire uninstall request
					InstallProgressDialog uninstall_dialog_2 = new InstallProgressDialog (2);
					uninstall_dialog_2.setCommand(cmdarray, new File( new File(cmdarray[0]).getParent() ));
					uninstall_dialog_2.setModal(true);
					uninstall_dialog_2.setVisible(true);
				}
			});
			menu.add(item);
			item = null;
		}
		
		return menu;
	}
}
