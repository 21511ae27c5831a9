/*
 * A dialog that edits four remote-install settings held in a PatientInstallPreferences object: two
 * directory paths and two yes/no flags. The constructor stores the preferences and then builds the
 * component tree through lazily created getters. Each field reads its starting value from the
 * preferences and falls back to a fixed default. OK checks that both paths are non-blank, writes
 * all four settings back with savePreferences, records OK and closes the dialog. Cancel records
 * CANCEL and closes without writing. Callers read getButtonHitted once the dialog is hidden to
 * learn which of these paths ran.
 */
package com.ibm.uk.greenock.ayudame.gui;

import com.ibm.uk.greenock.ayudame.app.Messages;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class RemoteInstallSettingsDialog extends JDialog {

	/**
	 * Result codes returned by getButtonHitted. CANCEL is also the result when the window is
	 * closed through its frame without pressing either button.
	 */
	public static final int OK = 0;
	public static final int CANCEL = 1;
	
	private JPanel jContentPane = null;

	private JPanel parametersPanel = null;
	private JTextField installDirField = null;
	private JTextField transferDirField = null;
	private JCheckBox serviceCheckBox = null;
	private JCheckBox hideActionsCheckBox = null;
	private JPanel buttonsPanel = null;
	private JButton okButton = null;
	private JButton cancelButton = null;
	/**
	 * Settings store shared with the caller. It is read when the fields are built and written only
	 * by savePreferences when OK is pressed.
	 */
	PatientInstallPreferences preferences = null;
	/**
	 * Starts as CANCEL, so closing the window any other way leaves CANCEL. Only the OK listener
	 * sets OK, and only after the check passes.
	 */
	private int buttonHitted = CANCEL;

	/**
	 * This is the default constructor
	 */
	public RemoteInstallSettingsDialog(PatientInstallPreferences preferences) {
		// With no owner the dialog is not modal, so setVisible(true) returns at once and
		// getButtonHitted must be read after the user acts.
		super();
		initialize(preferences);
	}
	
	public RemoteInstallSettingsDialog(Frame owner, PatientInstallPreferences preferences) {
		// Modal: setVisible(true) blocks until closeDialogue disposes the dialog, after which
		// getButtonHitted holds the outcome.
		super(owner, true);
		initialize(preferences);
	}
	
	
	public int getButtonHitted() {
		return buttonHitted;
	}
	
	/**
	 * Initialize
	 */
	private void initialize(PatientInstallPreferences preferences) {
		
		// Must be assigned before getJContentPane runs, because the field and check box getters
		// read their initial values from it.
		this.preferences = preferences;
		
		this.setTitle(Messages.getString("RemoteInstallSettingsDialog.DialogTitle")); //$NON-NLS-1$
		this.getAccessibleContext().setAccessibleName(Messages.getString("RemoteInstallSettingsDialog.DialogAccessibleName")); //$NON-NLS-1$
		this.setContentPane(getJContentPane());
		this.setResizable(false);
		// Must follow setContentPane, whose getter chain creates okButton. Called earlier,
		// okButton would still be null and Enter would not press OK.
		this.getRootPane().setDefaultButton(okButton);
		// pack sizes the dialog from the preferred sizes of the laid-out components, so it has to
		// come after the content pane is set.
		this.pack();
		this.setLocationRelativeTo(JOptionPane.getFrameForComponent(this));
	}

	/**
	 * This method initializes jContentPane
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if(jContentPane == null) {
			jContentPane = new JPanel();
			
			jContentPane.setLayout(new BoxLayout(jContentPane, BoxLayout.Y_AXIS));
			
			jContentPane.add(getParametersPanel());

		}
		return jContentPane;
	}

	/**
	 * This method initializes parametersPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getParametersPanel() {
		if(parametersPanel == null) {
			parametersPanel = new JPanel();

			parametersPanel.setLayout(new GridBagLayout());
			
			final JLabel installDirLabel = new JLabel(Messages.getString("RemoteInstallSettingsDialog.InstallDirLabel")); //$NON-NLS-1$
			installDirLabel.getAccessibleContext().setAccessibleName(Messages.getString("RemoteInstallSettingsDialog.InstallDirLabelAccessibleName")); //$NON-NLS-1$
			installDirLabel.getAccessibleContext().setAccessibleDescription(Messages.getString("RemoteInstallSettingsDialog.InstallDirLabelAccessibleDesc")); //$NON-NLS-1$

			final JLabel transferDirLabel = new JLabel(Messages.getString("RemoteInstallSettingsDialog.TransferDirLabel")); //$NON-NLS-1$
			transferDirLabel.getAccessibleContext().setAccessibleName(Messages.getString("RemoteInstallSettingsDialog.TransferDirLabelAccessibleName")); //$NON-NLS-1$
			transferDirLabel.getAccessibleContext().setAccessibleDescription(Messages.getString("RemoteInstallSettingsDialog.TransferDirLabelAccessibleDesc")); //$NON-NLS-1$
			
			// Two-column grid. Labels go in column 0 and text fields in column 1 on rows 0 and 1,
			// each cell padded by 5 pixels and aligned left.
			GridBagConstraints c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 0;
			c.insets = new Insets(5, 5, 5, 5);
			c.anchor = GridBagConstraints.WEST;
			parametersPanel.add(installDirLabel, c);

			c = new GridBagConstraints();
			c.gridx = 1;
			c.gridy = 0;
			c.insets = new Insets(5, 5, 5, 5);
			c.anchor = GridBagConstraints.WEST;
			parametersPanel.add(getInstallDirField(), c);
						
			c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 1;
			c.insets = new Insets(5, 5, 5, 5);
			c.anchor = GridBagConstraints.WEST;
			parametersPanel.add(transferDirLabel, c);

			c = new GridBagConstraints();
			c.gridx = 1;
			c.gridy = 1;
			c.insets = new Insets(5, 5, 5, 5);
			c.anchor = GridBagConstraints.WEST;
			parametersPanel.add(getTransferDirField(), c);
			
			// Rows 2 and 3 hold the two check boxes in column 0. The buttons panel sits beside
			// them in column 1 and spans both rows through gridheight 2.
			c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 2;
			c.insets = new Insets(5, 5, 5, 5);
			c.anchor = GridBagConstraints.WEST;				
			parametersPanel.add(getServiceCheckBox(), c);
			
			c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 3;
			c.insets = new Insets(5, 5, 5, 5);
			c.anchor = GridBagConstraints.WEST;				
			parametersPanel.add(getHideActionsCheckBox(), c);

			c = new GridBagConstraints();
			c.gridx = 1;
			c.gridy = 2;
			c.gridheight = 2;
			c.insets = new Insets(5, 5, 5, 5);
			c.anchor = GridBagConstraints.WEST;				
			parametersPanel.add(getButtonsPanel(), c);

			// The getters return the cached fields already placed in the grid, so each label is
			// tied to the same field instance the user sees.
			installDirLabel.setLabelFor(getInstallDirField());
			transferDirLabel.setLabelFor(getTransferDirField());
		}
		return parametersPanel;
	}
	
	private JTextField getInstallDirField() {
		if (installDirField == null) {
			// Built with 30 columns, which sets the field's preferred width.
			installDirField = new JTextField(30);
			installDirField.getAccessibleContext().setAccessibleName(Messages.getString("RemoteInstallSettingsDialog.InstallDirTextFieldAccessibleName")); //$NON-NLS-1$
			
			// Only a null setting means "nothing stored", and then a fixed Windows path is shown.
			// A stored value is shown unchanged, even if blank, and the OK check then rejects it.
			String initialValue = preferences.getSetting("InstallDir");
			if (initialValue == null) {
				initialValue = "C:\\Program Files\\IBM Ayudame";
			}
			this.installDirField.setText(initialValue);
		}
		return installDirField;
	}
	
	private JTextField getTransferDirField() {
		if (transferDirField == null) {
			transferDirField = new JTextField(30);
			transferDirField.getAccessibleContext().setAccessibleName(Messages.getString("RemoteInstallSettingsDialog.TransferDirTextFieldAccessibleName")); //$NON-NLS-1$
			
			// Same fallback rule as the install directory: only a null setting is replaced by the
			// fixed default path.
			String initialValue = preferences.getSetting("TransferDir");
			if (initialValue == null) {
				initialValue = "C:\\ibm_ft";
			}
			this.transferDirField.setText(initialValue);
		}
		return transferDirField;
	}
	
	private JCheckBox getServiceCheckBox() {
		if (serviceCheckBox == null) {
			serviceCheckBox = new JCheckBox();
			serviceCheckBox.setText(Messages.getString("RemoteInstallSettingsDialog.ServiceCheckBox")); //$NON-NLS-1$
			serviceCheckBox.getAccessibleContext().setAccessibleName(Messages.getString("RemoteInstallSettingsDialog.ServiceCheckBoxAccessibleName")); //$NON-NLS-1$
			
			String initialValue = preferences.getSetting("RunAtStartup");
			if (initialValue == null) {
				initialValue = "no";
			}
			// Only a case-insensitive "yes" ticks the box. For example, "YES" ticks it, while
			// "true" or a missing setting (mapped to "no") leaves it clear.
			serviceCheckBox.setSelected(initialValue.equalsIgnoreCase("yes"));
		}
		return serviceCheckBox;
	}

	private JCheckBox getHideActionsCheckBox() {
		if (hideActionsCheckBox == null) {
			hideActionsCheckBox = new JCheckBox();
			hideActionsCheckBox.setText(Messages.getString("RemoteInstallSettingsDialog.HideActionsCheckBox")); //$NON-NLS-1$
			hideActionsCheckBox.getAccessibleContext().setAccessibleName(Messages.getString("RemoteInstallSettingsDialog.HideActionsCheckBoxAccessibleName")); //$NON-NLS-1$
			
			String initialValue = preferences.getSetting("DisableActionMenu");
			if (initialValue == null) {
				initialValue = "no";
			}
			// Reads the DisableActionMenu setting with the same yes/no rule as the service check
			// box.
			hideActionsCheckBox.setSelected(initialValue.equalsIgnoreCase("yes"));			
		}
		return hideActionsCheckBox;
	}

	/**
	 * This method initializes buttonsPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getButtonsPanel() {
		if(buttonsPanel == null) {
			buttonsPanel = new JPanel();
			buttonsPanel.getAccessibleContext().setAccessibleName(Messages.getString("RemoteInstallSettingsDialog.ButtonsPanelAccessibleName")); //$NON-NLS-1$
			
			buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.X_AXIS));
			
			// The 20-pixel left inset keeps the buttons apart from the check boxes in the
			// neighbouring grid column.
			buttonsPanel.setBorder(BorderFactory.createEmptyBorder(5, 20, 5, 5));

			buttonsPanel.add(getOkButton());
			
			buttonsPanel.add(Box.createRigidArea(new Dimension(5, 0)));
			
			buttonsPanel.add(getCancelButton());			
			
		}
		return buttonsPanel;
	}
	
	/**
	 * This method initializes okButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getOkButton() {
		if(okButton == null) {
			okButton = new JButton();
			okButton.setText(Messages.getString("RemoteInstallSettingsDialog.OKButton")); //$NON-NLS-1$
			okButton.getAccessibleContext().setAccessibleName(Messages.getString("RemoteInstallSettingsDialog.OKButtonAccessibleName")); //$NON-NLS-1$
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Both paths must be non-blank after trimming, so "   " counts as empty. On
					// failure a message is shown and the dialog stays open, with buttonHitted
					// unchanged and nothing saved.
					if (installDirField.getText().trim().equals("") || transferDirField.getText().trim().equals("")) { //$NON-NLS-1$ //$NON-NLS-2$
						JOptionPane.showMessageDialog(RemoteInstallSettingsDialog.this, Messages.getString("RemoteInstallSettingsDialog.MsgDialogFillAllFields")); //$NON-NLS-1$
						return;
					} else {
						// The result is set and the settings written before the dialog is
						// disposed, so a caller released from the modal setVisible sees both.
						buttonHitted = OK;
						savePreferences();
						closeDialogue();
					}
				}
			});
		}
		return okButton;
	}
	
	/**
	 * This method initializes cancelButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getCancelButton() {
		if(cancelButton == null) {
			cancelButton = new JButton();
			cancelButton.setText(Messages.getString("RemoteInstallSettingsDialog.CancelButton")); //$NON-NLS-1$
			cancelButton.getAccessibleContext().setAccessibleName(Messages.getString("RemoteInstallSettingsDialog.CancelButtonAccessibleName")); //$NON-NLS-1$
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Cancel writes nothing to the preferences, so any edits in the fields are
					// discarded.
					buttonHitted = CANCEL;
					closeDialogue();
				}
			});
		}
		return cancelButton;
	}
	
	private void savePreferences() {
		// Writes the trimmed paths and maps each check box to the literal "yes" or "no". These are
		// the same strings the getters read back, so a later dialog on the same preferences shows
		// these values.
		preferences.setSetting("InstallDir", installDirField.getText().trim());
		preferences.setSetting("TransferDir", transferDirField.getText().trim());
		preferences.setSetting("RunAtStartup", serviceCheckBox.isSelected() ? "yes" : "no");
		preferences.setSetting("DisableActionMenu", hideActionsCheckBox.isSelected() ? "yes" : "no");
	}

	private void closeDialogue() {	
		// Hides the window, then disposes it to release its native resources. A caller blocked in
		// the modal setVisible call resumes once the dialog closes.
		this.setVisible(false);
		this.dispose();
	}

}
