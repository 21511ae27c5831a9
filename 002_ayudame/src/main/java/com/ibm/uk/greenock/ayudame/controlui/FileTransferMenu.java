package com.ibm.uk.greenock.ayudame.controlui;

import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.app.SessionModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The popup menu with the file transfer actions.
 * 
 * 
 */
public final class FileTransferMenu {
	private JPopupMenu fileTransferMenu;
	private JMenuItem sendFilesMenuItem;
	private JMenuItem pullFilesMenuItem;
	private JMenuItem transferFolderMenuItem;

	// Enabled state applied to the send and pull items when the menu is built
	private boolean sendFilesEnabled = false;

	private boolean pullFilesEnabled = false;

	/**
	 * Returns the copyright statement.
	 * 
	 * @return java.lang.String The copyright
	 */
	static String copyright() {
		return "\n\nCopyright Sample Works 2007,2009.\n\n";
	}

	/**
	 * Gets the fileMenu property (javax.swing.JPopupMenu) value.
	 * 
	 * @return The fileMenu property value.
	 */
	public JPopupMenu getFileMenu() {
		// Null until buildMenu has run.
		return fileTransferMenu;
	}

	/**
	 * Sets up the menu
	 * 
	 * 
	 */
	public void buildMenu() {
		// Create the menu
		fileTransferMenu = new JPopupMenu();

		sendFilesMenuItem = new JMenuItem(Messages
				.getString("RemoteViewPanel.SendFileMenuItem")); //$NON-NLS-1$
		sendFilesMenuItem.setOpaque(false);
		sendFilesMenuItem.setEnabled(sendFilesEnabled);
		sendFilesMenuItem.getAccessibleContext().setAccessibleName(
				Messages
				.getString("RemoteViewPanel.SendFileMenuItemAccessibleName"));
		sendFilesMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				SessionModel.INSTANCE.sendFileAction();
			}
		});
		fileTransferMenu.add(sendFilesMenuItem);

		pullFilesMenuItem = new JMenuItem(Messages
				.getString("RemoteViewPanel.PullFileMenuItem")); //$NON-NLS-1$
		pullFilesMenuItem.setOpaque(false);
		pullFilesMenuItem.setEnabled(pullFilesEnabled);
		pullFilesMenuItem.getAccessibleContext().setAccessibleName(
				Messages
				.getString("RemoteViewPanel.PullFileMenuItemAccessibleName"));
		pullFilesMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The pull request is sent with an empty argument; what that selects is left to
				// the session model.
				SessionModel.INSTANCE.sendFileRequest(""); //$NON-NLS-1$
			}
		});
		fileTransferMenu.add(pullFilesMenuItem);

		transferFolderMenuItem = new JMenuItem(Messages
				.getString("RemoteViewPanel.OpenFolderMenuItem"));
		transferFolderMenuItem.setOpaque(false);
		// The folder item is always enabled, unlike the send and pull items.
		transferFolderMenuItem.getAccessibleContext().setAccessibleName(
				Messages
				.getString("RemoteViewPanel.OpenFolderMenuItemAccessibleName"));
		transferFolderMenuItem
		.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				SessionModel.INSTANCE.showFileTransferFolder();
			}
		});
		fileTransferMenu.add(transferFolderMenuItem);

	}

	/**
	 * Gets the pullFilesEnabled.
	 * 
	 * @return The pullFilesEnabled
	 */
	public boolean isPullFilesEnabled() {
		return pullFilesEnabled;
	}

	/**
	 * Sets the pullFilesEnabled.
	 * 
	 * @param pullFilesEnabled
	 *            The pullFilesEnabled to set
	 */
	public void setPullFilesEnabled(boolean pullFilesEnabled) {
		this.pullFilesEnabled = pullFilesEnabled;
	}

	/**
	 * Gets the sendFilesEnabled.
	 * 
	 * @return The sendFilesEnabled
	 */
	public boolean isSendFilesEnabled() {
		return sendFilesEnabled;
	}

	/**
	 * Sets the sendFilesEnabled.
	 * 
	 * @param sendFilesEnabled
	 *            The sendFilesEnabled to set
	 */
	public void setSendFilesEnabled(boolean sendFilesEnabled) {
		this.sendFilesEnabled = sendFilesEnabled;
	}
}
