/*
 * Shows connection progress in a dialog whose layout depends on the outgoing flag: outgoing
 * connections get an address row, a results row and a status line, while other connections get the
 * status line alone. Callers build it, call showDialog, push text through the setter methods from
 * any thread and close it with hideDialog. Each label that the setters change paints while holding
 * updateMutex, and the setters change text under the same lock, so a paint never overlaps a text
 * change.
 */
package com.ibm.uk.greenock.ayudame.controlui;

import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.app.SessionModel;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ConnectionStatusDialog {
	/**
	 * The cancel button is added to the layout only when this is true, and that button's listener
	 * is the only code that sets cancelled, so with false isCancelled stays false.
	 */
	private static final boolean SHOW_CANCEL_BUTTON = false;
	static String copyright() { return "\n\nCopyright Example Vendor 2007,2009.\n\n"; }
	/* Activity progress */
	public final static int MSG_NONE           = 0;
	public final static int MSG_CONNECTING     = 1;
	public final static int MSG_AUTHENTICATING = 2;
	public final static int MSG_WAITING        = 3;

	private JDialog dialog;
	private JPanel contentPane;
	private JLabel connectingToLabel;
	private JLabel addressLabel;
	private JLabel connectionAttemptsLabel;
	private JLabel connectionResultsLabel;
	private JLabel statusLabel;
	private JButton cancelButton;

	/**
	 * Lock shared by the three paintComponent overrides and the text setters; it orders label
	 * painting and text changes against each other.
	 */
	private final Object updateMutex = new Object();

	private boolean cancelled;
	/**
	 * Decides both the layout built in getContentPane and whether the dialog is modal.
	 */
	private boolean outgoing;

	public ConnectionStatusDialog(boolean outgoing) {
		this.outgoing = outgoing;
		// Modality equals outgoing, so for an outgoing connection showDialog blocks its caller
		// until hideDialog runs on another path, such as the event thread.
		dialog = new JDialog(SessionModel.INSTANCE.getControllerViewFrame(), Messages.getString("ConnectionStatusDialog.Title"), outgoing); //$NON-NLS-1$

		// getContentPane must run here, because it creates the labels that every setter relies on.
		dialog.setContentPane(this.getContentPane());
		dialog.setSize(400, 200);
		// pack resizes the dialog to the content pane's preferred size of 300 by 100 plus
		// decorations.
		dialog.pack();
		dialog.setLocationRelativeTo(dialog.getParent());

		// The window's close control does nothing, so hideDialog is the only way this class closes
		// the dialog.
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
	}

	/**
	 * Built once and cached. Outgoing uses columns 1 and 3 and rows 1, 3, 5 and 7 of the grid, and
	 * the status label spans three columns; otherwise the status label sits alone at cell 1,1.
	 */
	private JPanel getContentPane() {
		if (contentPane == null) {
			if (outgoing) {
				contentPane = new JPanel(new GridBagLayout());
				contentPane.setPreferredSize(new Dimension(300, 100));

				/* Add components */
				GridBagConstraints connectingToLabelConstraint = new GridBagConstraints(
						1, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, 
						new Insets(10, 10, 10, 0), 0, 0);

				// weightx 1 gives the address label the spare width, so long addresses grow to the
				// right of the fixed caption.
				GridBagConstraints addressLabelConstraint = new GridBagConstraints(
						3, 1, 1, 1, 1, 0, GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL, new Insets(10, 0,
								10, 10), 0, 0);

				GridBagConstraints connectionAttemptsLabelConstraint = new GridBagConstraints(
						1, 3, 1, 1, 0, 0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, 
						new Insets(10, 10, 10, 0), 0, 0);

				GridBagConstraints connectionResultsLabelConstraint = new GridBagConstraints(
						3, 3, 1, 1, 1, 0, GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL, new Insets(10, 0,
								10, 10), 0, 0);

				GridBagConstraints statusLabelConstraint = new GridBagConstraints(
						1, 5, 3, 1, 1, 0, GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL, new Insets(10,
								10, 10,
								10), 0, 0);

				GridBagConstraints cancelButtonConstraints = new GridBagConstraints(
						1, 7, 3, 1, 0, 0, GridBagConstraints.CENTER,
						GridBagConstraints.HORIZONTAL, new Insets(10,
								10, 10,
								10), 0, 0);

				contentPane.add(getConnectingToLabel(), connectingToLabelConstraint );
				contentPane.add(getAddressLabel(), addressLabelConstraint);

				contentPane.add(getConnectionAttemptsLabel(), connectionAttemptsLabelConstraint);
				contentPane.add(getConnectionResultsLabel(), connectionResultsLabelConstraint);

				contentPane.add(getStatusLabel(), statusLabelConstraint);
				if (SHOW_CANCEL_BUTTON) {
					contentPane.add(getCancelButton(), cancelButtonConstraints);
				}
			} else {
				// Here no address or results label is made, so setConnectionLabelText and
				// setResultsLabelText return without effect for this dialog.
				contentPane = new JPanel(new GridBagLayout());
				contentPane.setPreferredSize(new Dimension(300, 100));
				/* Add components */
				GridBagConstraints statusLabelConstraint = new GridBagConstraints(
						1, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(10,
								10, 10,
								0), 0, 0);
				contentPane.add(getStatusLabel(), statusLabelConstraint);

			}
		}

		return contentPane;
	}
	
	private JLabel getConnectingToLabel() {
		if (connectingToLabel == null) {
			connectingToLabel = new JLabel(Messages.getString("ConnectionStatusDialog.ConnectingToLabel") + "  "); //$NON-NLS-1$ //$NON-NLS-2$
			// Calling getAddressLabel here creates the address label if it doesn't exist yet, so
			// it is linked for accessibility whatever order the getters run in.
			connectingToLabel.setLabelFor(getAddressLabel());
		}
		return connectingToLabel;
	}
	/* Painting is synchronized with text updates */
	private JLabel getAddressLabel() {
		if (addressLabel == null) {
			addressLabel = new JLabel(){
				  public void paintComponent(Graphics g) {
				    synchronized(updateMutex){
				    	super.paintComponent(g);
				    }
				  }
			};
		}
		return addressLabel;
	}

	private JLabel getConnectionAttemptsLabel() {
		if (connectionAttemptsLabel == null) {
			connectionAttemptsLabel = new JLabel(Messages.getString("ConnectionStatusDialog.ConnectionAttempts") + "  "); //$NON-NLS-1$ //$NON-NLS-2$
			connectionAttemptsLabel.setLabelFor(getConnectionResultsLabel());
		}
		return connectionAttemptsLabel;
	}
	
	private JLabel getConnectionResultsLabel() {
		if (connectionResultsLabel == null) {
			connectionResultsLabel = new JLabel(){
				  public void paintComponent(Graphics g) {
				    synchronized(updateMutex){
				    	super.paintComponent(g);
				    }
				  }
			};
		}
		return connectionResultsLabel;
	}

	private JLabel getStatusLabel() {
		if (statusLabel == null) {
			statusLabel = new JLabel(){
				  public void paintComponent(Graphics g) {
				    synchronized(updateMutex){
				    	super.paintComponent(g);
				    }
				  }
			};
		}
		return statusLabel;
	}


	private JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(Messages.getString("ConnectionStatusDialog.CancelButton")); //$NON-NLS-1$
			cancelButton.setPreferredSize(new Dimension(80, 22));
			cancelButton.getAccessibleContext().setAccessibleName(
					Messages.getString("ConnectionStatusDialog.CancelButtonAccessibleName")); //$NON-NLS-1$
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Flag is set before hiding, so a caller blocked in showDialog sees
					// isCancelled true once it resumes.
					cancelled = true;
					hideDialog();
				}
			});
		}
		return cancelButton;
	}

	public void showDialog() {
		// Reset on every show so that a cancel from an earlier showing doesn't carry over.
		cancelled = false;
		dialog.setLocationRelativeTo(dialog.getParent());
		dialog.setVisible(true);
	}

	public void hideDialog() {
		dialog.setVisible(false);
		// Dispose releases the window's native resources after it is hidden.
		dialog.dispose();
	}
	
	public void setConnectionLabelText(String connectionLabelText) {
		// The label is null only when the dialog isn't outgoing; the call is then ignored.
		if (addressLabel == null) return;
		synchronized (updateMutex) {
			addressLabel.setText(connectionLabelText);
		}
		// repaint is requested outside the lock; the paint later takes the lock itself.
		dialog.repaint();
	}

	public void setResultsLabelText(String resultsLabelText) {
		if (connectionResultsLabel == null) return;
		synchronized (updateMutex) {
			connectionResultsLabel.setText(resultsLabelText);
		}
		dialog.repaint();
	}
	
	public boolean isCancelled() {
		return cancelled;
	}
	/**
	 * Set the status label to one of the supported values: none, connecting,
	 * authenticating, waiting.
	 * 
	 * @param status One of the MSG_xxx constants
	 */
	public void setStatusLabelText(int status) {
		// statusLabel always exists here, since the constructor's getContentPane creates it in
		// both layouts.
		synchronized (updateMutex) {
			switch (status) {
			case MSG_CONNECTING:
				statusLabel.setText(Messages.getString("ConnectionStatusDialog.MessageConnecting")); //$NON-NLS-1$
				break;
			case MSG_AUTHENTICATING:
				statusLabel.setText(Messages.getString("ConnectionStatusDialog.MessageAuthenticating")); //$NON-NLS-1$
				break;
			case MSG_WAITING:
				statusLabel.setText(Messages.getString("ConnectionStatusDialog.MessageWaiting")); //$NON-NLS-1$
				break;
			case MSG_NONE:
			default:
				statusLabel.setText(""); //$NON-NLS-1$
				break;
			}
		}
	}

}
