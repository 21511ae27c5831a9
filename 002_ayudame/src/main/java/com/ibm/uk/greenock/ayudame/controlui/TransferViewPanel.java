package com.ibm.uk.greenock.ayudame.controlui;

import com.ibm.uk.greenock.ayudame.app.CompileTimeConstants;
import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.filetransfer.FileTransferItem;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * The view panel for the file transfer functionality, which contains file
 * panels for both the helper and remote user and a set of options for the
 * selected list.
 */
public class TransferViewPanel extends JPanel {

	private static final long serialVersionUID = -2224419606507129778L;

	
	private JPanel actionsToolbar;
	
	private JButton refreshButton;
	private JButton makeDirButton;
	private JButton copyButton;
	private JButton deleteButton;

	private JSplitPane splitPane;
	
	private FileListPanel localListPanel;
	private FileListPanel remoteListPanel;
	
	private FileListModel localTransferModel;
	private FileListModel remoteTransferModel;
	
	/**
	 * Constructor.
	 */
	public TransferViewPanel(FileListModel localTransferModel, FileListModel remoteTransferModel) {
		super();
		
		this.localTransferModel = localTransferModel;
		this.remoteTransferModel = remoteTransferModel;
		
		initialise();
	}

	/**
	 * Routine to set up all the required gui components on startup
	 */
	private void initialise() {
	    this.setLayout(new BorderLayout());
        this.setPreferredSize(new Dimension(500, 400));

        this.add(getActionsToolbar(), BorderLayout.NORTH);
        this.add(getSplitPane(), BorderLayout.CENTER);
	}

	/**
	 * Get the panel containing the available tools/actions for the current pane
	 * @return the action toolbar panel.
	 */
	private JPanel getActionsToolbar() {
		if (actionsToolbar == null) {
			actionsToolbar = new JPanel();
			actionsToolbar.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
			actionsToolbar.setLayout(new BoxLayout(actionsToolbar, BoxLayout.X_AXIS));
			actionsToolbar.add(getRefreshButton());
			actionsToolbar.add(Box.createHorizontalStrut(5));
			actionsToolbar.add(getMakeDirButton());
			actionsToolbar.add(Box.createHorizontalStrut(5));
			actionsToolbar.add(getCopyButton());
			actionsToolbar.add(Box.createHorizontalStrut(5));
			actionsToolbar.add(getDeleteButton());
		}
		return actionsToolbar;
	}
	
	/**
	 * Get the panel which contains the two file listing panels for helper and
	 * target.
	 * @return the split pane containing the file listings.
	 */
	private JSplitPane getSplitPane() {
		if (splitPane == null) {
			splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			splitPane.add(getLocalFileListing());
			splitPane.add(getRemoteFileListing());
			splitPane.setDividerLocation(250);
			splitPane.setDividerSize(3);
		}
		return splitPane;
	}
	
	/**
	 * Get the local file listing pane
	 * @return the local file panel
	 */
	private FileListPanel getLocalFileListing() {
		if (localListPanel == null) {
			localListPanel = new FileListPanel(this, localTransferModel, true);
	        // The local panel starts active; every action on this view works on whichever panel is
	        // focused.
	        localListPanel.setFocus(true);
		}
		return localListPanel;
	}
	
	/**
	 * Get the remote file listing panel
	 * @return the remote file panel
	 */
	private FileListPanel getRemoteFileListing() {
		if (remoteListPanel == null) {
			remoteListPanel = new FileListPanel(this, remoteTransferModel, false);
		}
		return remoteListPanel;
	}
	
	/**
	 * Switch focus between the local and remote file panels
	 */
	public void toggleFocus() {
		// Both flags are flipped together so exactly one panel stays active, provided exactly one
		// was active before.
		localListPanel.setFocus(!localListPanel.isFocused());
		remoteListPanel.setFocus(!remoteListPanel.isFocused());
	}
	
	/**
	 * Get the button that causes the file listing to be refreshed
	 * @return the refresh button.
	 */
	private JButton getRefreshButton() {
		if (refreshButton == null) {
			refreshButton = new JButton();
			refreshButton.setText(Messages.getString("FileTransferPane.RefreshButtonLabel"));
			refreshButton.setToolTipText(Messages.getString("FileTransferPane.RefreshButtonTooltip"));
			refreshButton.getAccessibleContext().setAccessibleName(Messages.getString("FileTransferPane.RefreshButtonLabel"));
			refreshButton.getAccessibleContext().setAccessibleDescription(Messages.getString("FileTransferPane.RefreshButtonTooltip"));
			refreshButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					refreshPanel();
				}
			});
		}
		return refreshButton;
	}
	
	/**
	 * Get the button that causes a new directory to be created
	 * @return the button that causes a new directory to be created
	 */
	private JButton getMakeDirButton() {
		if (makeDirButton == null) {
			makeDirButton = new JButton();
			makeDirButton.setText(Messages.getString("FileTransferPane.NewDirButtonLabel"));
			makeDirButton.setToolTipText(Messages.getString("FileTransferPane.NewDirButtonTooltip"));
			makeDirButton.getAccessibleContext().setAccessibleName(Messages.getString("FileTransferPane.NewDirButtonLabel"));
			makeDirButton.getAccessibleContext().setAccessibleDescription(Messages.getString("FileTransferPane.NewDirButtonTooltip"));
			makeDirButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					createDirectory();
				}
			});
		}
		return makeDirButton;
	}
	
	/**
	 * Get the button that causes the currently selected files and folders to
	 * be copied to the other pane.
	 * @return the button that causes the files to be copied
	 */
	private JButton getCopyButton() {
		if (copyButton == null) {
			copyButton = new JButton();
			copyButton.setText(Messages.getString("FileTransferPane.CopyButtonLabel"));
			copyButton.setToolTipText(Messages.getString("FileTransferPane.CopyButtonTooltip"));
			copyButton.getAccessibleContext().setAccessibleName(Messages.getString("FileTransferPane.CopyButtonLabel"));
			copyButton.getAccessibleContext().setAccessibleDescription(Messages.getString("FileTransferPane.CopyButtonTooltip"));
			copyButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					copySelected();
				}
			});
		}
		return copyButton;
	}
	
	/**
	 * Get the button that causes the selected files and directories to be deleted
	 * @return the button that causes the files and directories to be deleted.
	 */
	private JButton getDeleteButton() {
		if (deleteButton == null) {
			deleteButton = new JButton();
			deleteButton.setText(Messages.getString("FileTransferPane.DeleteButtonLabel"));
			deleteButton.setToolTipText(Messages.getString("FileTransferPane.DeleteButtonTooltip"));
			deleteButton.getAccessibleContext().setAccessibleName(Messages.getString("FileTransferPane.DeleteButtonLabel"));
			deleteButton.getAccessibleContext().setAccessibleDescription(Messages.getString("FileTransferPane.DeleteButtonTooltip"));
			deleteButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					deleteSelected();
				}
			});
		}
		return deleteButton;
	}
	
	/**
	 * Reloads the listing of the active file panel at the path it shows.
	 */
	protected void refreshPanel() {
		// Only the active panel is reloaded; the other keeps its current listing.
		if (localListPanel.isFocused()) {
			localTransferModel.setToPath(localListPanel.getPathText());
		} else {
			remoteTransferModel.setToPath(remoteListPanel.getPathText());
		}
	}
	
	/**
	 * Create a new directory on the active file panel with the specified name.
	 */
	protected void createDirectory() {
		String newDirName = JOptionPane.showInputDialog(this,
				Messages.getString("FileTransferPane.NewDirButtonTooltip"), 
				Messages.getString("FileTransferPane.NewDirButtonLabel"), 
				JOptionPane.PLAIN_MESSAGE);
		// A cancelled dialog returns null and is ignored, as are names that are only blanks. The
		// name is passed on untrimmed.
		if (newDirName != null && !newDirName.trim().equals("")) {
			if (localListPanel.isFocused()) {
				localTransferModel.makeDir(newDirName);
			} else {
				remoteTransferModel.makeDir(newDirName);
			}
		}
	}
	
	/**
	 * Copies the selected items from the active file panel to the other panel.
	 */
	protected void copySelected() {
		if (localListPanel.isFocused()) {
			FileTransferItem[] selectedList = localListPanel.getSelectedList();			
			// The destination is the current path of the other side's model, not the text typed in
			// its path field.
			localTransferModel.copyFileTransferItems(remoteTransferModel.getCurrentPath(), selectedList);
		} else {
			FileTransferItem[] selectedList = remoteListPanel.getSelectedList();			
			remoteTransferModel.copyFileTransferItems(localTransferModel.getCurrentPath(), selectedList);
		}
	}

	/**
	 * Deletes the selected items as requested by the user.
	 */
	protected void deleteSelected() {
		int result = JOptionPane.showConfirmDialog(this,
				Messages.getString("FileTransferPane.DeleteButtonTooltip"),
				Messages.getString("FileTransferPane.DeleteButtonLabel"),
				JOptionPane.YES_NO_OPTION);
		// Closing the dialog gives a result other than YES_OPTION, so nothing is deleted.
		if (result == JOptionPane.YES_OPTION) {
			if (localListPanel.isFocused()) {
				FileTransferItem[] selectedList = localListPanel.getSelectedList();			
				localTransferModel.deleteElements(selectedList);
			} else {
				FileTransferItem[] selectedList = remoteListPanel.getSelectedList();			
				remoteTransferModel.deleteElements(selectedList);
			}
		}
	}

	/**
	 * Displays a descriptive error message for the provided error code.
	 * Codes -1 and 6 show no message.
	 * @param errorCode
	 */
	public void showErrorMessage(int errorCode) {
		// A null message means nothing is shown; codes -1 and 6 leave it null.
		String errMessage = null;
		switch (errorCode) {
		case -1:
			break;
		case 1:
			errMessage = Messages.getString("FileTransfer.ErrorSpace");
			break;
		case 2:
			errMessage = Messages.getString("FileTransfer.ErrorPermissions");
			break;
		case 3:
			errMessage = Messages.getString("FileTransfer.ErrorRead");
			break;
		case 4:
			errMessage = Messages.getString("FileTransfer.ErrorWrite");
			break;
		case 5:
			errMessage = Messages.getString("FileTransfer.ErrorOpen");
			break;
		case 6:
			break;
		case 7:
			errMessage = Messages.getString("FileTransferPane.Rejected");
			break;
		// Any code not listed, including 0, is reported as an unknown error.
		default:
			errMessage = Messages.getString("FileTransfer.ErrorUnknown");
			break;
		}
		if (errMessage != null) {
			JOptionPane.showMessageDialog(this, errMessage, CompileTimeConstants.getAppName(), JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Give the focus back to the local file panel.
	 */
	public void resetFocus() {
		localListPanel.setFocus(true);
		remoteListPanel.setFocus(false);
	}
	
}
