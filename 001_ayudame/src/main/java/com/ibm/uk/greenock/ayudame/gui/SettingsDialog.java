/*
 * Builds the application's settings dialog, which shows the current values from
 * Preferences.INSTANCE in titled panels and writes the edited values back when the OK button is
 * pressed. Each component is made lazily by its own getter, which also loads the component's
 * starting value from the preferences. The constructors call initialize once, and initialize
 * builds the whole component tree through getJContentPane. The OK handler copies the component
 * states into the preferences, sets the root logger level, saves and disposes the dialog, while
 * Cancel only disposes it. Compile-time feature flags decide whether the port row and the relay
 * panel exist, and the OK handler checks the same flags before it reads those components.
 */
package com.ibm.uk.greenock.ayudame.gui;

import com.ibm.uk.greenock.ayudame.app.CompileTimeConstants;
import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.app.Preferences;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A non-resizable dialog whose components each stay null until their getter first runs; after
 * construction the components that the layout code adds are all in place, so the button handlers
 * can read them without null checks.
 */
@SuppressWarnings("serial")
public class SettingsDialog extends JDialog {
	/**
	 * Root panel that stacks the titled section panels and the button row vertically.
	 */
	private JPanel jContentPane = null;
	private JPanel connectionPanel = null;
	private JPanel auditPanel = null;
	private JPanel generalPanel = null;
	private JPanel consolesPanel = null;
	/**
	 * Default port entry; it is only created and read when the direct-connection feature flag is
	 * set.
	 */
	private JTextField portField = null;
	private JCheckBox secureCheckBox = null;
	private JCheckBox inputOnCheckBox = null;
	private JCheckBox smoothScalingCheckBox = null;
	private JCheckBox useLogCheckBox = null;
	private JCheckBox logNetworkPacketsCheckBox = null;
	private JCheckBox autoSaveCheckBox = null;
	private JTextField fileManagerField = null;
	private JTextField fileTransferDirField = null;
	private JButton browseButton = null;
	private JCheckBox multipleConsolesCheckBox = null;
	private JTextField consolePortField = null;
	private JSpinner consoleNumberSpinner = null;
	private JPanel aosRelayPanel = null;
	/**
	 * Multi-line relay host entry; it is only created and read when the relay feature flag is set.
	 */
	private JTextArea relayAddressArea = null;
	private JScrollPane scrollableRelayAddressArea = null;
	private JButton relayAdvButton = null;
	private JPanel buttonsPanel = null;
	private JButton okButton = null;
	/**
	 * Button components are also kept as fields so that initialize can mark okButton as the
	 * default button and the handlers can find them.
	 */
	private JButton cancelButton = null;

	/**
	 * This is the default constructor
	 */
	public SettingsDialog() {
		// Without an owner frame this dialog is not modal, unlike the Frame constructor below.
		super();
		initialize();
	}

	/**
	 * Creates a modal settings dialog owned by the given frame.
	 * 
	 * @param parent the owning frame
	 */
	public SettingsDialog(Frame parent) {
		// Passing true makes the dialog modal, so a caller's setVisible(true) blocks until OK,
		// Cancel or window close disposes it.
		super(parent, true);
		initialize();
	}

	private void initialize() {
        // Basics
		this.setTitle(Messages.getString("SettingsDialog.DialogTitle"));  //$NON-NLS-1$
		// Building the content pane here creates every component, okButton included, so this call
		// must come before setDefaultButton or the default button would be set to null.
		this.setContentPane(getJContentPane());
        this.getAccessibleContext().setAccessibleName(Messages.getString("SettingsDialog.DialogAccessibleName")); //$NON-NLS-1$
        // Resizing is turned off before pack so that the packed preferred size is the final window
        // size.
        this.setResizable(false);
        
        // Buttons
        this.getRootPane().setDefaultButton(okButton);
        
        // Present correctly!
        this.pack();
        // getFrameForComponent walks up the owners to the nearest Frame (the parent given to the
        // constructor, or Swing's shared hidden frame when there is none) and the dialog is
        // centred on it.
        this.setLocationRelativeTo(JOptionPane.getFrameForComponent(this));
	}

	/**
	 * This method initialises jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// The null check makes repeated calls return the same panel instead of adding a second
		// copy of every section.
		if (jContentPane == null) {
			jContentPane = new JPanel();
			// Y_AXIS stacks the sections top to bottom in the order they are added below, with the
			// buttons last.
			jContentPane.setLayout(new BoxLayout(jContentPane, BoxLayout.Y_AXIS));
			jContentPane.add(getConnectionPanel());
            jContentPane.add(getAuditPanel());
            jContentPane.add(getGeneralPanel());
            // The relay section is only added when its feature flag is on; the OK handler tests
            // the same flag before reading relayAddressArea, which is otherwise never created.
            if(CompileTimeConstants.FEATURE_CONNECT_RELAY) {
    			jContentPane.add(getAoSRelayPanel());
            }
			jContentPane.add(getButtonsPanel());
		}
		return jContentPane;
	}

	/**
	 * This method initialises connectionPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getConnectionPanel() {
		// Rows are placed with a running counter so the grid has no empty first row when the port
		// row is left out.
		if (connectionPanel == null) {
			connectionPanel = new JPanel();
			connectionPanel.setLayout(new GridBagLayout());
			connectionPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("SettingsDialog.ConnectionTitledBorder"))); //$NON-NLS-1$
			
			GridBagConstraints encryptionCheckBoxConstraints = new GridBagConstraints();
			GridBagConstraints inputCheckConstraints = new GridBagConstraints();
			GridBagConstraints smoothScalingCheckConstraints = new GridBagConstraints();
			// Worked rows: with the direct feature on, the port row is 0, encryption is 1 and
			// input is 2; with it off, encryption is 0 and input is 1.
			int layoutRow = 0;
			
			if(CompileTimeConstants.FEATURE_CONNECT_DIRECT) {
				GridBagConstraints portLabelConstraints = new GridBagConstraints();
				GridBagConstraints defPortFieldConstraints = new GridBagConstraints();
				
				portLabelConstraints.gridx = 0;
				// The label uses layoutRow without incrementing, so it shares its row with the
				// port field, which then advances the counter.
				portLabelConstraints.gridy = layoutRow;
				portLabelConstraints.insets = new Insets(5,5,5,5);
				portLabelConstraints.anchor = GridBagConstraints.WEST;
				JLabel portLabel = new JLabel(Messages.getString("SettingsDialog.DefPortLabel")); //$NON-NLS-1$
				portLabel.getAccessibleContext().setAccessibleName(Messages.getString("SettingsDialog.DefPortLabelAccessibleName")); //$NON-NLS-1$
				portLabel.getAccessibleContext().setAccessibleDescription(Messages.getString("SettingsDialog.DefPortLabelAccessibleDesc")); //$NON-NLS-1$
				connectionPanel.add(portLabel, portLabelConstraints);
				
				defPortFieldConstraints.gridx = 1;
				// Post-increment puts the field on the same row as its label and moves the counter
				// on for the next row.
				defPortFieldConstraints.gridy = layoutRow++;
				defPortFieldConstraints.insets = new Insets(5,5,5,5);
				defPortFieldConstraints.anchor = GridBagConstraints.WEST;
				connectionPanel.add(getPortField(), defPortFieldConstraints);
				
				// setLabelFor links the label to the field for assistive technology and mnemonics;
				// getPortField returns the field already added above rather than a new one.
				portLabel.setLabelFor(getPortField());
			}

			encryptionCheckBoxConstraints.gridx = 0;
			encryptionCheckBoxConstraints.gridy = layoutRow++;
            // A width of 3 lets the check box span the label and field columns of the port row so
            // its text is not clipped to column 0.
            encryptionCheckBoxConstraints.gridwidth = 3;
			encryptionCheckBoxConstraints.insets = new Insets(5,5,5,5);
			encryptionCheckBoxConstraints.anchor = GridBagConstraints.WEST;
			connectionPanel.add(getEncryptionCheckBox(), encryptionCheckBoxConstraints);
			
			inputCheckConstraints.gridx = 0;
			inputCheckConstraints.gridy = layoutRow++;
			inputCheckConstraints.gridwidth = 3;
			inputCheckConstraints.insets = new Insets(5,5,5,5);
			inputCheckConstraints.anchor = GridBagConstraints.WEST;
			connectionPanel.add(getInputCheckBox(), inputCheckConstraints);
		}
		return connectionPanel;
	}

	/**
	 * This method initialises portField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getPortField() {
		if (portField == null) {
			// Fifteen columns sets the preferred width that pack uses.
			portField = new JTextField(15);
			// The PortNumberDocument is installed before setText, so the stored port text also
			// passes through it rather than going straight into a plain document.
			portField.setDocument(new PortNumberDocument());
			// Loads the saved port as text; the OK handler writes the field text back unchanged
			// through setPort.
			portField.setText(Preferences.INSTANCE.getPort());
            portField.getAccessibleContext().setAccessibleName(Messages.getString("SettingsDialog.DefPortTextFieldAccessibleName")); //$NON-NLS-1$
		}
		return portField;
	}

	/**
	 * This method initialises secureCheckBox	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getEncryptionCheckBox() {
		if (secureCheckBox == null) {
			secureCheckBox = new JCheckBox(Messages.getString("SettingsDialog.EncryptionCheckBox")); //$NON-NLS-1$
			// Reflects the saved force-encryption flag; the OK handler writes the check box state
			// back through setForceEncryption.
			secureCheckBox.setSelected(Preferences.INSTANCE.isForceEncryption());
            secureCheckBox.getAccessibleContext().setAccessibleName(Messages.getString("SettingsDialog.EncryptionCheckBoxAccessibleName")); //$NON-NLS-1$
		}
		return secureCheckBox;
	}

	/**
	 * Returns the check box for selecting whether input is on.
	 * 
	 * @return a check box that indicates if input is on
	 */
	private JCheckBox getInputCheckBox() {
		if (inputOnCheckBox == null) {
			inputOnCheckBox = new JCheckBox(Messages.getString("SettingsDialog.InputEnabledCheckBox")); //$NON-NLS-1$
			// Reflects the saved input-on flag; the OK handler stores the state back through
			// setInputOn.
			inputOnCheckBox.setSelected(Preferences.INSTANCE.isInputOn());
			inputOnCheckBox.getAccessibleContext().setAccessibleName(Messages.getString("SettingsDialog.InputEnabledCheckBoxAccessibleName")); //$NON-NLS-1$
		}
		return inputOnCheckBox;
	}

    /**
	 * This method initialises auditPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getAuditPanel() {
		// The three audit check boxes go one per row in column 0, rows 0 to 2, in the order they
		// are added below.
		if (auditPanel == null) {
			auditPanel = new JPanel();
			auditPanel.setLayout(new GridBagLayout());
            auditPanel.getAccessibleContext().setAccessibleName(Messages.getString("SettingsDialog.AuditPanelAccessibleName"));
			auditPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("SettingsDialog.AuditPanelTitledBorder"))); //$NON-NLS-1$

			GridBagConstraints useLogCheckBoxConstraints = new GridBagConstraints();
			GridBagConstraints autoSaveCheckBoxConstraints = new GridBagConstraints();
			GridBagConstraints logStatsCheckBoxConstraints = new GridBagConstraints();
			
			useLogCheckBoxConstraints.gridx = 0;
			useLogCheckBoxConstraints.gridy = 0;
			useLogCheckBoxConstraints.insets = new Insets(5,5,5,5);
			useLogCheckBoxConstraints.anchor = GridBagConstraints.WEST;
			
			autoSaveCheckBoxConstraints.gridx = 0;
			autoSaveCheckBoxConstraints.gridy = 1;
			autoSaveCheckBoxConstraints.insets = new Insets(5,5,5,5);
			autoSaveCheckBoxConstraints.anchor = GridBagConstraints.WEST;
			
            logStatsCheckBoxConstraints.gridx = 0;
			logStatsCheckBoxConstraints.gridy = 2;
			logStatsCheckBoxConstraints.insets = new Insets(5,5,5,5);
			logStatsCheckBoxConstraints.anchor = GridBagConstraints.WEST;
            
			auditPanel.add(getUseLogCheckBox(), useLogCheckBoxConstraints);
			auditPanel.add(getAutoSaveCheckBox(), autoSaveCheckBoxConstraints);
			auditPanel.add(getLogNetworkPacketsCheckBox(), logStatsCheckBoxConstraints);
		}
		return auditPanel;
	}

	/**
	 * This method initializes logNetworkPacketsCheckBox	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getLogNetworkPacketsCheckBox() {
		if (logNetworkPacketsCheckBox == null) {
			logNetworkPacketsCheckBox = new JCheckBox(Messages.getString("SettingsDialog.LogStatsCheckBox")); //$NON-NLS-1$
			// Starts from the saved packet-logging flag, which the OK handler stores back through
			// setLogNetworkPackets.
			logNetworkPacketsCheckBox.setSelected(Preferences.INSTANCE.isLogNetworkPackets());
			logNetworkPacketsCheckBox.getAccessibleContext().setAccessibleName(Messages.getString("SettingsDialog.LogStatsCheckBoxAccessibleName")); //$NON-NLS-1$
		}
		return logNetworkPacketsCheckBox;
	}

	/**
	 * This method initialises useLogCheckBox	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getUseLogCheckBox() {
		if (useLogCheckBox == null) {
			useLogCheckBox = new JCheckBox(Messages.getString("SettingsDialog.UseLogCheckBox")); //$NON-NLS-1$
			// The state of this box also decides the root logger level when OK is pressed, not
			// just the stored preference.
			useLogCheckBox.setSelected(Preferences.INSTANCE.isUseLog());
            useLogCheckBox.getAccessibleContext().setAccessibleName(Messages.getString("SettingsDialog.UseLogCheckBoxAccessibleName")); //$NON-NLS-1$
		}
		return useLogCheckBox;
	}

	/**
	 * This method initialises autoSaveCheckBox	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getAutoSaveCheckBox() {
		if (autoSaveCheckBox == null) {
			autoSaveCheckBox = new JCheckBox(Messages.getString("SettingsDialog.AutoSaveChatCheckBox")); //$NON-NLS-1$
			// Starts from the saved auto-save flag; the OK handler writes it back through
			// setAutoSaveActive.
			autoSaveCheckBox.setSelected(Preferences.INSTANCE.isAutoSaveActive());
            autoSaveCheckBox.getAccessibleContext().setAccessibleName(Messages.getString("SettingsDialog.AutoSaveChatCheckBoxAccessibleName")); //$NON-NLS-1$
		}
		return autoSaveCheckBox;
	}

	/**
	 * This method initialises smoothScalingCheckBox	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getSmoothScalingCheckBox() {
		if (smoothScalingCheckBox == null) {
			smoothScalingCheckBox = new JCheckBox(Messages.getString("SettingsDialog.SmoothScaleCheckBox")); //$NON-NLS-1$
			// Starts from the saved smooth-scaling flag.
			smoothScalingCheckBox.setSelected(Preferences.INSTANCE.isSmoothScaling());
            smoothScalingCheckBox.getAccessibleContext().setAccessibleName(Messages.getString("SettingsDialog.SmoothScaleCheckBoxAccessibleName")); //$NON-NLS-1$
		}
		return smoothScalingCheckBox;
	}

	/**
	 * This method initialises generalPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getGeneralPanel() {
		// Layout grid: the file manager label and field are on row 0, the transfer directory label
		// and field on row 1, and the browse button on row 2, under the right-hand part of the
		// directory field.
		if (generalPanel == null) {
			generalPanel = new JPanel();
			generalPanel.setLayout(new GridBagLayout());
			generalPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("SettingsDialog.GeneralPanelTitledBorder"))); //$NON-NLS-1$
            generalPanel.getAccessibleContext().setAccessibleName(Messages.getString("SettingsDialog.GeneralPanelAccessibleName")); //$NON-NLS-1$
			
			GridBagConstraints fileManagerLabelConstraints = new GridBagConstraints();
			GridBagConstraints fileManagerTextFieldConstraints = new GridBagConstraints();
			GridBagConstraints transferDirLabelConstraints = new GridBagConstraints();
			GridBagConstraints transferDirTextFieldConstraints = new GridBagConstraints();
			GridBagConstraints browseButtonConstraints = new GridBagConstraints();

			fileManagerLabelConstraints.gridx = 0;
			fileManagerLabelConstraints.gridy = 0;
			fileManagerLabelConstraints.insets = new Insets(5,5,5,5);
			fileManagerLabelConstraints.anchor = GridBagConstraints.WEST;
			// HORIZONTAL fill stretches the label to the width of column 0, which keeps both
			// labels in that column equally wide.
			fileManagerLabelConstraints.fill = GridBagConstraints.HORIZONTAL;

			fileManagerTextFieldConstraints.gridx = 1;
			fileManagerTextFieldConstraints.gridy = 0;
			// Each text field spans columns 1 and 2, so the browse button placed in column 2 lines
			// up under their right side.
			fileManagerTextFieldConstraints.gridwidth = 2;
			fileManagerTextFieldConstraints.insets = new Insets(5,5,5,5);
			fileManagerTextFieldConstraints.anchor = GridBagConstraints.WEST;

			transferDirLabelConstraints.gridx = 0;
			transferDirLabelConstraints.gridy = 1;
			transferDirLabelConstraints.insets = new Insets(5,5,5,5);
			transferDirLabelConstraints.anchor = GridBagConstraints.WEST;
			transferDirLabelConstraints.fill = GridBagConstraints.HORIZONTAL;

			transferDirTextFieldConstraints.gridx = 1;
			transferDirTextFieldConstraints.gridy = 1;
			transferDirTextFieldConstraints.gridwidth = 2;
			transferDirTextFieldConstraints.insets = new Insets(5,5,5,5);
			transferDirTextFieldConstraints.anchor = GridBagConstraints.WEST;
			
			browseButtonConstraints.gridx = 2;
			browseButtonConstraints.gridy = 2;
			browseButtonConstraints.gridwidth = 2;
			browseButtonConstraints.insets = new Insets(5,5,5,5);
			browseButtonConstraints.anchor = GridBagConstraints.WEST;
			
			JLabel fileManagerLabel = new JLabel(Messages.getString("SettingsDialog.FileManagerLabel")); //$NON-NLS-1$
            fileManagerLabel.getAccessibleContext().setAccessibleName(Messages.getString("SettingsDialog.FileManagerLabelAccessibleName")); //$NON-NLS-1$
            fileManagerLabel.getAccessibleContext().setAccessibleDescription(Messages.getString("SettingsDialog.FileManagerLabelAccessibleDesc")); //$NON-NLS-1$
			JLabel transferDirLabel = new JLabel(Messages.getString("SettingsDialog.TransferDirLabel")); //$NON-NLS-1$
            transferDirLabel.getAccessibleContext().setAccessibleName(Messages.getString("SettingsDialog.TransferDirLabelAccessibleName")); //$NON-NLS-1$
            transferDirLabel.getAccessibleContext().setAccessibleDescription(Messages.getString("SettingsDialog.TransferDirLabelAccessibleDesc")); //$NON-NLS-1$

			generalPanel.add(fileManagerLabel, fileManagerLabelConstraints);
			generalPanel.add(getFileManagerField(), fileManagerTextFieldConstraints);
			generalPanel.add(transferDirLabel, transferDirLabelConstraints);
			generalPanel.add(getFileTransferDirField(), transferDirTextFieldConstraints);
			generalPanel.add(getBrowseButton(), browseButtonConstraints);
			
			// The getters return the fields already added above, so the labels point at the
			// visible components.
			fileManagerLabel.setLabelFor(getFileManagerField());
			transferDirLabel.setLabelFor(getFileTransferDirField());
		}
		return generalPanel;
	}

	/**
	 * This method initialises fileManagerField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getFileManagerField() {
		if (fileManagerField == null) {
			// The file manager text is trimmed when saved; the transfer directory text is saved as
			// typed.
			fileManagerField = new JTextField(15);
            fileManagerField.getAccessibleContext().setAccessibleName(Messages.getString("SettingsDialog.FileManagerTextFieldAccessibleName")); //$NON-NLS-1$
			fileManagerField.setText(Preferences.INSTANCE.getFileManager());
		}
		return fileManagerField;
	}

	/**
	 * This method initialises fileTransferDirField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getFileTransferDirField() {
		if (fileTransferDirField == null) {
			// Thirty columns, twice the width of the other text fields, gives room for a directory
			// path.
			fileTransferDirField = new JTextField(30);
            fileTransferDirField.getAccessibleContext().setAccessibleName(Messages.getString("SettingsDialog.TransferDirTextFieldAccessibleName")); //$NON-NLS-1$
			fileTransferDirField.setText(Preferences.INSTANCE.getFileTransferDir());
		}
		return fileTransferDirField;
	}

	/**
	 * This method initializes browseButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBrowseButton() {
		if (browseButton == null) {
			browseButton = new JButton();
			browseButton.setText(Messages.getString("SettingsDialog.BrowseButton")); //$NON-NLS-1$
            browseButton.getAccessibleContext().setAccessibleName(Messages.getString("SettingsDialog.BrowseButtonAccessibleName")); //$NON-NLS-1$
			browseButton.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The chooser opens at the directory currently typed in the field, so an
					// edited path is used as the starting point.
					JFileChooser fileChooser = new JFileChooser(fileTransferDirField.getText());

					// DIRECTORIES_ONLY makes the chooser return a folder and not a file, which is
					// what the transfer directory field holds.
					fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
					fileChooser.setDialogTitle(Messages.getString("SettingsDialog.FileChooserTitle")); //$NON-NLS-1$
					// showDialog blocks until the chooser closes, and using this dialog as parent
					// keeps the chooser above it.
					int result = fileChooser.showDialog(SettingsDialog.this, Messages.getString("SettingsDialog.FileChooserSelectButton")); //$NON-NLS-1$
					// Only an approved choice changes the field; cancelling or closing the chooser
					// leaves the typed path as it was.
					if(result == JFileChooser.APPROVE_OPTION) {
						fileTransferDirField.setText(fileChooser.getSelectedFile().getAbsolutePath());
					}
				}
			});
		}
		return browseButton;
	}

	/**
	 * This method initializes consolesPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getConsolesPanel() {
		// Grid layout: the enable check box is at row 0 and the listening port label and field
		// share row 1.
		if (consolesPanel == null) {
			consolesPanel = new JPanel();
			consolesPanel.setLayout(new GridBagLayout());
			consolesPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("SettingsDialog.MultipleConsolesPanelTitledBorder"))); //$NON-NLS-1$

			GridBagConstraints multipleConsolesEnableCheckBoxConstraints = new GridBagConstraints();
			GridBagConstraints listeningPortLabelConstraints = new GridBagConstraints();
			GridBagConstraints listeningPortTextFieldConstraints = new GridBagConstraints();
			GridBagConstraints consoleNumberLabel = new GridBagConstraints();
			GridBagConstraints consoleNumberSpinnerConstraints = new GridBagConstraints();
			
			multipleConsolesEnableCheckBoxConstraints.gridx = 0;
			multipleConsolesEnableCheckBoxConstraints.gridy = 0;
			multipleConsolesEnableCheckBoxConstraints.insets = new Insets(5,5,5,5);
			multipleConsolesEnableCheckBoxConstraints.anchor = GridBagConstraints.WEST;
			
			listeningPortLabelConstraints.gridx = 0;
			listeningPortLabelConstraints.gridy = 1;
			listeningPortLabelConstraints.insets = new Insets(5,5,5,5);
			listeningPortLabelConstraints.anchor = GridBagConstraints.WEST;
			
			listeningPortTextFieldConstraints.gridx = 1;
			listeningPortTextFieldConstraints.gridy = 1;
			listeningPortTextFieldConstraints.insets = new Insets(5,5,5,5);
			listeningPortTextFieldConstraints.anchor = GridBagConstraints.WEST;
			
			JLabel listenPortLabel = new JLabel(Messages.getString("SettingsDialog.ListeningPortLabel")); //$NON-NLS-1$
            listenPortLabel.getAccessibleContext().setAccessibleName(Messages.getString("SettingsDialog.ListeningPortLabelAccessibleName")); //$NON-NLS-1$
            listenPortLabel.getAccessibleContext().setAccessibleDescription(Messages.getString("SettingsDialog.ListeningPortLabelAccessibleDesc")); //$NON-NLS-1$
			consolesPanel.add(getMultipleConsolesCheckBox(), multipleConsolesEnableCheckBoxConstraints);
			consolesPanel.add(listenPortLabel, listeningPortLabelConstraints);
			consolesPanel.add(getConsolePortField(), listeningPortTextFieldConstraints);
			
			// Links the label to the field returned by the getter, the same one already added to
			// the panel.
			listenPortLabel.setLabelFor(getConsolePortField());
		}
		return consolesPanel;
	}

	/**
	 * This method initialises multipleConsolesCheckBox	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getMultipleConsolesCheckBox() {
		if (multipleConsolesCheckBox == null) {
			multipleConsolesCheckBox = new JCheckBox(Messages.getString("SettingsDialog.ConnSharingCheckBox")); //$NON-NLS-1$
            multipleConsolesCheckBox.getAccessibleContext().setAccessibleName(Messages.getString("SettingsDialog.ConnSharingCheckBoxAccessibleName")); //$NON-NLS-1$
			// The starting state is taken from isUseLog.
			multipleConsolesCheckBox.setSelected(Preferences.INSTANCE.isUseLog());
			multipleConsolesCheckBox.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					if(multipleConsolesCheckBox.isSelected()) {
						consolePortField.setEnabled(true);
						consoleNumberSpinner.setEnabled(true);
					} else {
						consolePortField.setEnabled(false);
						consoleNumberSpinner.setEnabled(false);
					}
				}
			});
		}
		return multipleConsolesCheckBox;
	}

	/**
	 * This method initialises consolePortField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getConsolePortField() {
		// Fifteen columns, matching the default port field.
		if (consolePortField == null) {
			consolePortField = new JTextField(15);
            consolePortField.getAccessibleContext().setAccessibleName(Messages.getString("SettingsDialog.ListeningPortTextFieldAccessibleName")); //$NON-NLS-1$
			// As with the default port field, the document is set before the text so the initial
			// value goes through it.
			consolePortField.setDocument(new PortNumberDocument());
			// The console listener port is stored as an int, so it is turned into text for the
			// field.
			consolePortField.setText(Integer.toString(Preferences.INSTANCE.getConsoleListenerPort()));
		}
		return consolePortField;
	}

	/**
	 * Builds the relay section: label at column 0 row 0, the scrollable host area beside it, and
	 * the advanced button under the area in column 1.
	 */
	private JPanel getAoSRelayPanel() {
		if(aosRelayPanel == null) {
			aosRelayPanel = new JPanel();
            aosRelayPanel.getAccessibleContext().setAccessibleName(Messages.getString("SettingsDialog.RelaySettingsPanelAccessibleName")); //$NON-NLS-1$
			aosRelayPanel.setLayout(new GridBagLayout());
			aosRelayPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("SettingsDialog.RelaySettingsPanelTitledBorder"))); //$NON-NLS-1$

			JLabel addressLabel = new JLabel(Messages.getString("SettingsDialog.RelayHostsLabel")); //$NON-NLS-1$
            addressLabel.getAccessibleContext().setAccessibleName(Messages.getString("SettingsDialog.RelayHostsLabelAccessibleName")); //$NON-NLS-1$
			GridBagConstraints labelConstraints = new GridBagConstraints();
			labelConstraints.gridx = 0;
			labelConstraints.gridy = 0;
			labelConstraints.insets = new Insets(5,5,5,5);
			labelConstraints.anchor = GridBagConstraints.WEST;
			aosRelayPanel.add(addressLabel, labelConstraints);
			
			GridBagConstraints fieldConstraints = new GridBagConstraints();
			fieldConstraints.gridx = 1;
			fieldConstraints.gridy = 0;
			// BOTH fill with weights of 1.0 lets the host area take all spare width and height in
			// the panel, while the label and button keep their preferred sizes.
			fieldConstraints.fill = GridBagConstraints.BOTH;
			fieldConstraints.weightx = 1.0;
			fieldConstraints.weighty = 1.0;
			fieldConstraints.insets = new Insets(5,5,5,5);
			fieldConstraints.anchor = GridBagConstraints.WEST;
			// This call must run before setLabelFor below, because it is what creates
			// relayAddressArea.
			aosRelayPanel.add(getRelayAddressField(), fieldConstraints);
			
			GridBagConstraints advButtonConstraints = new GridBagConstraints();
			advButtonConstraints.gridx = 1;
			advButtonConstraints.gridy = 1;
			advButtonConstraints.insets = new Insets(5, 5, 5, 5);
			advButtonConstraints.anchor = GridBagConstraints.WEST;
			aosRelayPanel.add(getRelayAdvancedButton(), advButtonConstraints);
			
			// The label is tied to the text area and not to the scroll pane, so assistive
			// technology reaches the editable component.
			addressLabel.setLabelFor(relayAddressArea);
		}
		
		return aosRelayPanel;
	}

	private JScrollPane getRelayAddressField() {
		// The text area is created once; later calls reuse it and keep any text already typed.
		if(relayAddressArea == null) {
			// Three rows by 24 columns sets the visible size before scrolling, and word wrap keeps
			// long host lists inside that width.
			relayAddressArea = new JTextArea(3, 24);
            relayAddressArea.getAccessibleContext().setAccessibleName(Messages.getString("SettingsDialog.RelayHostsTextFieldAccessibleName")); //$NON-NLS-1$
			relayAddressArea.setLineWrap(true);
			relayAddressArea.setWrapStyleWord(true);
			// The host list is shown as its toString form, and the OK handler passes the edited
			// area text to setRelayIP.
			relayAddressArea.setText(Preferences.INSTANCE.getRelayHostList().toString());
		}
		
        // A new scroll pane wrapping the same text area is built on every call; getAoSRelayPanel
        // calls this only once.
        scrollableRelayAddressArea = new JScrollPane();
        scrollableRelayAddressArea.getViewport().add(relayAddressArea);
        return scrollableRelayAddressArea;
	}

	/**
	 * This method initialises buttonsPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getButtonsPanel() {
		// The OK and Cancel buttons sit in one horizontal row.
		if (buttonsPanel == null) {
			buttonsPanel = new JPanel();
            buttonsPanel.getAccessibleContext().setAccessibleName(Messages.getString("SettingsDialog.ButtonsPanel")); //$NON-NLS-1$
			buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.X_AXIS));
			// The empty border adds 10 pixels above, below and on the right and 50 on the left,
			// which pushes the button pair away from the left edge.
			buttonsPanel.setBorder(BorderFactory.createEmptyBorder(10, 50, 10, 10));
			buttonsPanel.add(getOKButton());
			// A fixed 50-pixel-wide gap keeps OK and Cancel apart.
			buttonsPanel.add(Box.createRigidArea(new Dimension(50,0)));
			buttonsPanel.add(getCancelButton());
		}
		return buttonsPanel;
	}

	/**
	 * Creates and returns the advanced relay settings button.
	 * The button opens the advanced relay settings dialog when
	 * pressed.
	 * 
	 * @return JButton user managed relay connection settings
	 */
	private JButton getRelayAdvancedButton() {
		if(relayAdvButton == null) {
			relayAdvButton = new JButton();
			relayAdvButton.setText(Messages.getString("SettingsDialog.AdvancedSettingsButton")); //$NON-NLS-1$
            relayAdvButton.getAccessibleContext().setAccessibleName(Messages.getString("SettingsDialog.AdvancedSettingsButtonAccessibleName")); //$NON-NLS-1$
			relayAdvButton.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// A new advanced-settings dialog is made on each click, so it always starts
					// from whatever state its own constructor loads.
					RelayConnectionSettingsDialog relaySDialog = new RelayConnectionSettingsDialog();
					// Modal display makes setVisible block until the user closes the advanced
					// dialog; dispose then releases its window resources.
					relaySDialog.setModal(true);
					relaySDialog.setVisible(true);
				    relaySDialog.dispose();
				}
			});
		}
		
		return relayAdvButton;
	}
	
	/**
	 * This method initialises okButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getOKButton() {
		// The handler reads every component directly, which works because initialize has built all
		// the components that the layout adds before a click can happen.
		if (okButton == null) {
			okButton = new JButton();
			okButton.setText(Messages.getString("SettingsDialog.ApplyButton")); //$NON-NLS-1$
            okButton.getAccessibleContext().setAccessibleName(Messages.getString("SettingsDialog.ApplyButtonAccessibleName")); //$NON-NLS-1$
			okButton.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Update the preference values
					Preferences.INSTANCE.setFileTransferDir(fileTransferDirField.getText());
					// Only the file manager value is trimmed, so surrounding spaces typed there
					// are not stored.
					Preferences.INSTANCE.setFileManager(fileManagerField.getText().trim());
					Preferences.INSTANCE.setForceEncryption(secureCheckBox.isSelected());
					Preferences.INSTANCE.setInputOn(inputOnCheckBox.isSelected());
					Preferences.INSTANCE.setUseLog(useLogCheckBox.isSelected());
					Preferences.INSTANCE.setAutoSaveActive(autoSaveCheckBox.isSelected());
					Preferences.INSTANCE.setLogNetworkPackets(logNetworkPacketsCheckBox.isSelected());
					
					// Same flag test as in getJContentPane, since relayAddressArea only exists
					// when the relay panel was built.
					if(CompileTimeConstants.FEATURE_CONNECT_RELAY) {
						Preferences.INSTANCE.setRelayIP(relayAddressArea.getText());
					}
					
					// An empty name selects the root logger, whose level limits every logger that
					// has no level of its own.
					Logger rootLog = Logger.getLogger(""); //$NON-NLS-1$
					// Worked cases: logging on with the debug preference gives ALL, logging on
					// without it gives INFO, and logging off gives OFF whatever the debug setting
					// is.
					if(useLogCheckBox.isSelected() == true){
						if(Preferences.INSTANCE.isDebugLogLevel() == true){
							rootLog.setLevel(Level.ALL);
						} else {
							rootLog.setLevel(Level.INFO);
						}
					} else {
						rootLog.setLevel(Level.OFF);	
					}					
					
					// portField only exists when the direct feature built the port row, so the
					// same flag guards the read.
					if(CompileTimeConstants.FEATURE_CONNECT_DIRECT) { 
						Preferences.INSTANCE.setPort(portField.getText());
					}
					// Every setter above runs before this save, so a single save call stores all
					// the changed values at once.
					Preferences.INSTANCE.savePreferences();
					// Disposing after the save closes the dialog and, if it is modal, lets the
					// caller's setVisible call return.
					closeDialogue();
				}
			});
		}
		return okButton;
	}
	/**
	 * This method initialises cancelButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getCancelButton() {
		// Cancel writes nothing back, so edits in the dialog are lost and the preferences stay as
		// they were.
		if (cancelButton == null) {
			cancelButton = new JButton();
			cancelButton.setText(Messages.getString("SettingsDialog.CancelButton")); //$NON-NLS-1$
            cancelButton.getAccessibleContext().setAccessibleName(Messages.getString("SettingsDialog.CancelButtonAccessibleName")); //$NON-NLS-1$
			cancelButton.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(java.awt.event.ActionEvent e) {
					closeDialogue();
				}
			});
		}
		return cancelButton;
	}


	/**
	 * Shared close path for OK and Cancel; dispose frees the dialog's window resources and
	 * releases a modal caller.
	 */
	private void closeDialogue() {
		dispose();
	}
}
