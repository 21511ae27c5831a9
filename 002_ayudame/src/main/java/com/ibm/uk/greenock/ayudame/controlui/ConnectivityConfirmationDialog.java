package com.ibm.uk.greenock.ayudame.controlui;

import com.ibm.uk.greenock.ayudame.app.Messages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Modal dialog that asks for an address and port, prefilled from setup; the values are read back
 * with getAddress and getPort after it closes.
 */
public class ConnectivityConfirmationDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	static String copyright() { return "\n\nCopyright Example Vendor 2007,2009.\n\n"; }
	
	/* The address to connect to */
	private String address = null;
	
	/* The port to connect on */
	private int port = -1;
	
	/* UI components */
	private JPanel dialogPanel;
	
	private JLabel addressLabel;
	private JTextField addressField;	
	private JLabel portLabel;
	private JTextField portField;
	
	private JPanel buttonsPanel;
	private JButton okButton;
	
	/**
	 * This is the default constructor
	 */
	public ConnectivityConfirmationDialog() {
		super();
	}
	/**
	 * Dialog to be shown to retrieve the address/port to connect to.
	 * 
	 * @param parent the parent frame
	 */
	public ConnectivityConfirmationDialog(Frame parent) {
		super(parent);
		// Sets the icon on the parent frame rather than on this dialog; a null parent throws here.
		parent.setIconImage(TRCIconStore.getInstance().getIcon(1).getImage());
	}
	/**
	 * Sets up the dialog with the address to connect to.
	 * 
	 * @param address The IP address or DNS name to connect to
	 * @param port The port to connect to
	 */
	public void setup(final String address, final int port) {
		// Call before display; the fields copy these values only when first built.
		this.address = address;
		this.port = port;
	}

	/**
	 * Blocks until the dialog is disposed because initialize makes it modal.
	 */
	public void display() {
		initialize();	
		setVisible(true);
	}
	
	/**
	 * This method initializes this dialog
	 */
	private void initialize() {
		this.setTitle(Messages.getString("ConnectionSettingsDialog.OpenConnectionDialogTitle")); //$NON-NLS-1$
		this.setModal(true);
	
		JPanel contentPane = new JPanel();
		contentPane.setLayout( new BorderLayout() );
		contentPane.add( getDialogPanel(), BorderLayout.CENTER);
		contentPane.add( getButtonsPanel(), BorderLayout.SOUTH);
		this.setContentPane(contentPane);
		// Enter in either field triggers the OK button and its validation.
		getRootPane().setDefaultButton(getOkButton());
		this.pack();
		
		this.setLocationRelativeTo( JOptionPane.getFrameForComponent(this) );
	}

	private JPanel getDialogPanel() {
		if(dialogPanel==null) {
			dialogPanel = new JPanel();
		    dialogPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			dialogPanel.setLayout(new GridBagLayout());
			/* Address Label & text field */
			addressLabel = new JLabel(Messages.getString("ConnectionSettingsDialog.ServerAddressFieldAccessibleName")); //$NON-NLS-1$
			addressLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
			addressField = new JTextField(24); 
			// If address is still null, the field starts empty.
			addressField.setText(address); /* The current default address */
			addressField.getAccessibleContext().setAccessibleName(
					Messages.getString("ConnectionSettingsDialog.ServerAddressFieldAccessibleName")); //$NON-NLS-1$
			addressField.getAccessibleContext().setAccessibleDescription(
					Messages.getString("ConnectionSettingsDialog.ServerAddressFieldAccessibleName")); //$NON-NLS-1$
			addressLabel.setLabelFor(addressField);
			/* Port Label & text field */
			portLabel = new JLabel(Messages.getString("ConnectionSettingsDialog.PortLabel")); //$NON-NLS-1$
			portLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
			portField = new JTextField(8); 
			// Without a prior setup this shows "-1", which the range check later rejects.
			portField.setText(Integer.toString(port)); /* The current default port */
			portField.getAccessibleContext().setAccessibleName(
					Messages.getString("ConnectionSettingsDialog.PortLabelAccessibleName")); //$NON-NLS-1$
			portField.getAccessibleContext().setAccessibleDescription(
					Messages.getString("ConnectionSettingsDialog.PortLabelAccessibleDesc")); //$NON-NLS-1$
			portLabel.setLabelFor(portField);
			/* Add fields & labels to panel */
			GridBagConstraints c = new GridBagConstraints();
			c.insets = new Insets(5, 5, 5, 5);
			c.anchor = GridBagConstraints.WEST;
			c.gridx = 0; c.gridy = 0;
			dialogPanel.add(addressLabel, c);
			c.gridx = 1;
			dialogPanel .add(addressField, c);
			c.gridx = 0; c.gridy = 1;
			dialogPanel.add(portLabel, c);
			c.gridx = 1;
			dialogPanel.add(portField, c);
		}
		
		return dialogPanel;
	}

	/**
	 * Get the OK button panel
	 * 
	 * @return The panel constructed
	 */
	private JPanel getButtonsPanel() {
		if (buttonsPanel==null) {
			buttonsPanel = new JPanel();	
			JPanel internalButtonsPanel = new JPanel();
			internalButtonsPanel.setLayout(new BoxLayout(internalButtonsPanel, BoxLayout.X_AXIS));
			internalButtonsPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			internalButtonsPanel.add( getOkButton());
			buttonsPanel.add (internalButtonsPanel);
		}
		return buttonsPanel;
	}

	/**
	 * Get the ok button
	 * 
	 * @return the ok button
	 */
	private JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton();
			okButton.setText(Messages.getString("RemoteViewPanel.OpenButtonAccessibleName")); //$NON-NLS-1$
			okButton.getAccessibleContext().setAccessibleName(
					Messages.getString("RemoteViewPanel.OpenButtonAccessibleName")); //$NON-NLS-1$
			okButton.getAccessibleContext().setAccessibleDescription(
					Messages.getString("ConnectionSettingsDialog.ConnectActionControlAccessibleDesc")); //$NON-NLS-1$
			okButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Stored before validation, so a rejected attempt still leaves the edited
					// address in the field returned by getAddress.
					address = addressField.getText();
					// empty check
					if(address.trim().equals("")) { //$NON-NLS-1$
						addressField.requestFocus();
						return;
					}
					// num check
					int portInt;
					try {
						portInt = Integer.parseInt( portField.getText() );
					} catch(NumberFormatException ex) {
						portField.requestFocus();
						// Selects the whole port text so the user can retype it at once; the
						// dialog stays open.
						portField.getCaret().setDot(0);
						portField.getCaret().moveDot( portField.getText().length() );
						return;
					}
					// range check
					if(portInt < 0 || portInt > 65535) {
						portField.requestFocus();
						portField.getCaret().setDot(0);
						portField.getCaret().moveDot( portField.getText().length() );
						return;
					}
					// Port changes only on a fully valid entry.
					port = portInt;

					closeDialogue();
				}
			});
		}
		return okButton;
	}
	
	/**
	 * Close the connection settings dialogue
	 */
	private void closeDialogue() {
		/* Close the dialogue */
		this.dispose();	
	}
	/**
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}
	
	/**
	 * @return the port
	 */
	public int getPort() {
		return port;
	}
}
