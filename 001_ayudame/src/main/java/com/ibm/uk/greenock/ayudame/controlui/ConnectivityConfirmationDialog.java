package com.ibm.uk.greenock.ayudame.controlui;

import com.ibm.uk.greenock.ayudame.app.Messages;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This dialog prompts the user for a connection to a TRCAgent.
 * 
 */
public class ConnectivityConfirmationDialog extends JDialog {

	/** The dialog-level panel */
	private JPanel dialogPanel = null;

	/**
	 * The label for the server address field
	 */
	private JLabel addressLabel = null;
	/**
	 * The text field used for the specification of the server address
	 */
	private JTextField addressField = null;

	/**
	 * The label for the port field
	 */
	private JLabel portLabel = null;
	/**
	 * The text field used for the specification of the port
	 */
	private JTextField portField = null;

	/**
	 * The panel to hold the button
	 */
	private JPanel buttonsPanel = null;

	/** The OK button */
	private JButton okButton;

	/**
	 * The address to connect to
	 */
	private String address = null;
	/**
	 * The port to connect to
	 */
	private int port = -1;

	// /////////////////////////////////////
	// //// Constructor ///////////////////
	// /////////////////////////////////////

	/**
	 * Constructs a new dialog instance for accepting specification of the
	 * remote agent's address.
	 */
	public ConnectivityConfirmationDialog() {
		super();
	}

	/**
	 * Constructs a new dialog instance for accepting specification of the
	 * remote agent's address.
	 * 
	 * @param frame
	 *            The frame to which this dialog belongs
	 */
	public ConnectivityConfirmationDialog(Frame frame) {
		super(frame);
		// The icon is set on the owning frame, not on this dialog, so a null frame throws a
		// NullPointerException here.
		frame.setIconImage(TRCIconStore.getInstance().getIcon(1)
				.getImage());
	}

	/**
	 * Configures the internal state of this dialog to the necessary values.
	 * 
	 * @param host
	 *            The host within the dialog
	 * @param port
	 *            The port within the dialog
	 */
	public void setup(String host, int port) {
		// These values only seed the fields; they must be set before display(), because the fields
		// are built once and read them only at that point.
		this.address = host;
		this.port = port;
	}

	// /////////////////////////////////////
	// //// User-Interface ///////////////
	// /////////////////////////////////////

	/**
	 * Prepares the user-interface elements and displays the dialog.
	 */
	public void display() {
		// Each call runs initialize() again, but the panels and button are cached, so the fields
		// keep their earlier text rather than re-reading address and port.
		initialize();
		setVisible(true);
	}

	/**
	 * Initialises the user interface for the dialog.
	 */
	private void initialize() {
		setTitle(Messages
				.getString("ConnectionSettingsDialog.OpenConnectionDialogTitle"));
		// Being modal, setVisible blocks until the OK handler disposes the dialog, so getAddress
		// and getPort can be read right after display() returns.
		setModal(true);

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(getDialogPanel(), BorderLayout.CENTER);
		mainPanel.add(getButtonsPanel(), BorderLayout.SOUTH);
		setContentPane(mainPanel);

		// make the accept button the default button
		getRootPane().setDefaultButton(getOkButton());

		pack();
		setLocationRelativeTo(JOptionPane.getFrameForComponent(this));

	}

	/**
	 * Constructs the main dialog panel.
	 * 
	 * @return The panel
	 */
	private JPanel getDialogPanel() {
		if (dialogPanel == null) {
			dialogPanel = new JPanel();
			dialogPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10,
					10));

			dialogPanel.setLayout(new GridBagLayout());

			// / Server Address Label //////////////////////
			addressLabel = new JLabel(
					Messages.getString("ConnectionSettingsDialog.ServerAddressFieldAccessibleName"));
			addressLabel.setAlignmentX(JLabel.LEFT_ALIGNMENT);

			// / Server Address Field //////////////////////
			addressField = new JTextField(24);
			addressField.setText(address);
			addressField
					.getAccessibleContext()
					.setAccessibleName(
							Messages.getString("ConnectionSettingsDialog.ServerAddressFieldAccessibleName"));
			addressField
					.getAccessibleContext()
					.setAccessibleDescription(
							Messages.getString("ConnectionSettingsDialog.ServerAddressFieldAccessibleName"));
			addressLabel.setLabelFor(addressField);

			/*** Port Label ***/
			portLabel = new JLabel(
					Messages.getString("ConnectionSettingsDialog.PortLabel"));
			portLabel.setAlignmentX(JLabel.LEFT_ALIGNMENT);

			/*** Port Field ***/
			portField = new JTextField(8);
			// With no call to setup the field shows -1, which the OK handler rejects until the
			// user enters a port.
			portField.setText(Integer.toString(port));
			portField
					.getAccessibleContext()
					.setAccessibleName(
							Messages.getString("ConnectionSettingsDialog.PortLabelAccessibleName"));
			portField
					.getAccessibleContext()
					.setAccessibleDescription(
							Messages.getString("ConnectionSettingsDialog.PortLabelAccessibleDesc"));
			portLabel.setLabelFor(portField);
			
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.insets = new Insets(5,5,5,5);
			constraints.anchor = GridBagConstraints.WEST;
			constraints.gridx = 0;
			constraints.gridy = 0;
			dialogPanel.add(addressLabel, constraints);

			constraints.gridx=1;
			dialogPanel.add(addressField, constraints);
			
			constraints.gridx=0;
			constraints.gridy=1;
			dialogPanel.add(portLabel, constraints);

			constraints.gridx=1;
			dialogPanel.add(portField, constraints);
		}
		return dialogPanel;
	}

	/**
	 * Prepares the button panel.
	 * 
	 * @return The constructed panel
	 */
	private JPanel getButtonsPanel() {
		if (buttonsPanel == null) {
			buttonsPanel = new JPanel();
			JPanel buttonsFlowPanel = new JPanel();
			buttonsFlowPanel
					.setLayout(new BoxLayout(buttonsFlowPanel, BoxLayout.X_AXIS));
			buttonsFlowPanel.setBorder(BorderFactory.createEmptyBorder(10, 10,
					10, 10));
			buttonsFlowPanel.add(getOkButton());
			buttonsPanel.add(buttonsFlowPanel);
		}
		return buttonsPanel;
	}

	/**
	 * Constructs the accept button.
	 * 
	 * @return The constructed button
	 */
	private JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton();
			okButton.setText(Messages
					.getString("RemoteViewPanel.OpenButtonAccessibleName"));
			okButton.getAccessibleContext().setAccessibleName(
					Messages.getString("RemoteViewPanel.OpenButtonAccessibleName"));
			okButton.getAccessibleContext().setAccessibleDescription(
					Messages.getString("ConnectionSettingsDialog.ConnectActionControlAccessibleDesc"));
			okButton.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent actionEvent) {
					// check we have a host name
					if(addressField.getText().trim().equals("")) {
						addressField.requestFocus();
						return;
					}
					
					try {
						int candidatePort = Integer.parseInt(portField.getText());
						
						// Zero is accepted; only values outside 0 to 65535 are refused.
						if(candidatePort < 0 || candidatePort > 65535) {
							portField.requestFocus();
							// Selecting the whole text lets the user overwrite a bad port by
							// typing straight away.
							portField.getCaret().setDot(0);
							portField.getCaret().moveDot(portField.getText().length());
							return;
						}
						// The address and the port change only once both have passed their checks.
						address = addressField.getText();
						port = candidatePort;
					} catch(NumberFormatException nfe) {
						// Non-numeric or empty text gets the same treatment as an out-of-range
						// value: the field is refocused and its text selected.
						portField.requestFocus();
						portField.getCaret().setDot(0);
						portField.getCaret().moveDot(portField.getText().length());
						return;
					}
					
					// if successful, then dispose of the dialog
					closeDialogue();
				}
			});
		}
		return okButton;
	}

	/**
	 * Disposing the dialog ends the modal wait in display().
	 */
	private void closeDialogue() {
		dispose();
	}

	public String getAddress() {
		return address;
	}

	public int getPort() {
		return port;
	}

}
