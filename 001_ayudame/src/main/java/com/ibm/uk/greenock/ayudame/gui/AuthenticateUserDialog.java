/*
 * Modal login prompt that collects a user id, password and domain, and records which button ended
 * it. The constructor builds the whole component tree once through lazily created getters, then
 * centres the packed dialog. With an owner the dialog is modal, so setVisible(true) returns only
 * after a button listener disposes it. The caller then reads getUserId, getPassword, getDomain and
 * getButtonHitted. Login closes the dialog only when all three fields are non-empty, Disconnect
 * closes it unconditionally, and closing by the window decoration leaves the button code at its
 * initial value.
 */
package com.ibm.uk.greenock.ayudame.gui;

import com.ibm.uk.greenock.ayudame.app.CompileTimeConstants;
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
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * User authentication dialog
 */
public class AuthenticateUserDialog extends JDialog {
	
	/**
	 * Codes reported by getButtonHitted; CLOSE is the value still held when neither button was
	 * pressed.
	 */
	public static final int CLOSE      = 0;
	public static final int LOGIN      = 1;
	public static final int DISCONNECT = 2;
	
	private static final String DEFAULT_DOMAIN = Messages.getString("AuthenticateUserDialog.DefaultDomain");

	private JPanel jContentPane = null;
	private JPanel userInfoPanel = null;
	private JTextField userIdField = null;
	private JPasswordField passwordField = null;
	private JTextField domainField = null;
	private JPanel buttonsPanel = null;
	private JButton loginButton = null;
	private JButton disconnectButton = null;

	/**
	 * Starts at 0, which equals CLOSE; only the two button listeners change it.
	 */
	private int buttonHitted = 0;

	/**
	 * This is the default constructor
	 */
	public AuthenticateUserDialog() {
		// Ownerless and non-modal, so showing this dialog does not block the caller until a button
		// is pressed.
		super();
		initialize();
	}

	public AuthenticateUserDialog(Frame owner) {
		// The true argument makes the dialog modal, so setVisible(true) blocks until closeDialogue
		// disposes it.
		super(owner, true);
		initialize();
	}

	/**
	 * Returns the value entered by the user in the user id field
	 * 
	 * @return String
	 */
	public String getUserId() {
		// Components survive dispose, so this still returns the typed text after the dialog has
		// closed.
		return userIdField.getText();
	}

	/**
	 * Returns the plain text password that the user entered in the password
	 * field
	 * 
	 * @return String
	 */
	public String getPassword() {
		// JPasswordField.getText is deprecated 
		return new String(passwordField.getPassword());
	}

	/**
	 * Returns the domain that the user entered.
	 * 
	 * @return String
	 */
	public String getDomain() {
		return domainField.getText();
	}

	/**
	 * Returns the type of button that the user pressed.
	 * 
	 * @return int
	 */
	public int getButtonHitted() {
		return buttonHitted;
	}
	
	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		this.setTitle(Messages.getString("AuthenticateUserDialog.DialogTitle"));
		this.setContentPane(getJContentPane());
		this.setResizable(false);
		// Must follow setContentPane(getJContentPane()), which creates loginButton through
		// getButtonsPanel; before that, the field is still null. Pressing Enter then runs Login's
		// validation.
		getRootPane().setDefaultButton(loginButton);
		// Packing first gives the dialog its real size, which the centring on the next line uses.
		this.pack();
		// getFrameForComponent returns the owner frame, or JOptionPane's shared root frame when
		// there is none.
		this.setLocationRelativeTo(JOptionPane
				.getFrameForComponent(AuthenticateUserDialog.this));
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// Each getter builds its component on the first call and returns the same instance
		// afterwards, so repeated calls, as in getUserInfoPanel, never create duplicates.
		if (jContentPane == null) {
			jContentPane = new JPanel();
			// Y_AXIS stacks the field panel above the button panel.
			jContentPane.setLayout(new BoxLayout(this.jContentPane,
					BoxLayout.Y_AXIS));
			jContentPane.add(getUserInfoPanel(), null);
			jContentPane.add(getButtonsPanel(), null);
		}
		return jContentPane;
	}

	/**
	 * This method initializes userInfoPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getUserInfoPanel() {
		if (userInfoPanel == null) {
			JLabel userIdLabel = new JLabel();
			userIdLabel.setText(Messages
					.getString("AuthenticateUserDialog.UserIdLabel"));
			userIdLabel.getAccessibleContext().setAccessibleName(
					Messages
							.getString("AuthenticateUserDialog.UserIdAccessibleName"));
			userIdLabel.getAccessibleContext().setAccessibleDescription(
					Messages
							.getString("AuthenticateUserDialog.UserIdAccessibleDesc"));
			JLabel passwordLabel = new JLabel();
			passwordLabel.setText(Messages
					.getString("AuthenticateUserDialog.PasswordLabel"));
			passwordLabel.getAccessibleContext().setAccessibleName(
					Messages
							.getString("AuthenticateUserDialog.PasswordAccessibleName"));
			passwordLabel.getAccessibleContext().setAccessibleDescription(
					Messages
							.getString("AuthenticateUserDialog.PasswordAccessibleDesc"));
			JLabel domainLabel = new JLabel();
			domainLabel.setText(Messages
					.getString("AuthenticateUserDialog.DomainLabel"));
			domainLabel.getAccessibleContext().setAccessibleName(
					Messages
							.getString("AuthenticateUserDialog.DomainAccessibleName"));
			domainLabel.getAccessibleContext().setAccessibleDescription(
					Messages
							.getString("AuthenticateUserDialog.DomainAccessibleDesc"));
			GridBagConstraints userIdLabelConstraints = new GridBagConstraints();
			GridBagConstraints passwordLabelConstraints = new GridBagConstraints();
			GridBagConstraints domainLabelConstraints = new GridBagConstraints();
			GridBagConstraints userIdFieldConstraints = new GridBagConstraints();
			GridBagConstraints passwordFieldConstraints = new GridBagConstraints();
			GridBagConstraints domainFieldConstraints = new GridBagConstraints();
			userInfoPanel = new JPanel();
			// Two-column grid: labels go in column 0 and fields in column 1, with rows 0 to 2 for
			// user id, password and domain. Every cell is anchored WEST with 5-pixel insets.
			userInfoPanel.setLayout(new GridBagLayout());
			userIdLabelConstraints.gridx = 0;
			userIdLabelConstraints.gridy = 0;
			userIdLabelConstraints.insets = new Insets(5, 5, 5, 5);
			userIdLabelConstraints.anchor = GridBagConstraints.WEST;
			passwordLabelConstraints.gridx = 0;
			passwordLabelConstraints.gridy = 1;
			passwordLabelConstraints.insets = new Insets(5, 5, 5, 5);
			passwordLabelConstraints.anchor = GridBagConstraints.WEST;
			domainLabelConstraints.gridx = 0;
			domainLabelConstraints.gridy = 2;
			domainLabelConstraints.insets = new Insets(5, 5, 5, 5);
			domainLabelConstraints.anchor = GridBagConstraints.WEST;
			userIdFieldConstraints.gridx = 1;
			userIdFieldConstraints.gridy = 0;
			userIdFieldConstraints.insets = new Insets(5, 5, 5, 5);
			userIdFieldConstraints.anchor = GridBagConstraints.WEST;
			passwordFieldConstraints.gridx = 1;
			passwordFieldConstraints.gridy = 1;
			passwordFieldConstraints.insets = new Insets(5, 5, 5, 5);
			passwordFieldConstraints.anchor = GridBagConstraints.WEST;
			domainFieldConstraints.gridx = 1;
			domainFieldConstraints.gridy = 2;
			domainFieldConstraints.anchor = GridBagConstraints.WEST;
			domainFieldConstraints.insets = new Insets(5, 5, 5, 5);
			userInfoPanel.add(userIdLabel, userIdLabelConstraints);
			userInfoPanel.add(passwordLabel, passwordLabelConstraints);
			userInfoPanel.add(domainLabel, domainLabelConstraints);
			userInfoPanel.add(getUserIdField(), userIdFieldConstraints);
			userInfoPanel.add(getPasswordField(), passwordFieldConstraints);
			userInfoPanel.add(getDomainField(), domainFieldConstraints);
			// setLabelFor links each label to its field for accessibility. The getters return the
			// same fields that were added above.
			userIdLabel.setLabelFor(getUserIdField());
			passwordLabel.setLabelFor(getPasswordField());
			domainLabel.setLabelFor(getDomainField());
		}
		return userInfoPanel;
	}

	/**
	 * This method initializes userIdField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getUserIdField() {
		if (userIdField == null) {
			// 15 sets the preferred width in columns; it does not limit how much text can be
			// typed.
			userIdField = new JTextField(15);
			userIdField
					.getAccessibleContext()
					.setAccessibleName(
							Messages
									.getString("AuthenticateUserDialog.UserIdFieldAccessbleName"));
		}
		return userIdField;
	}

	/**
	 * This method initializes passwordField
	 * 
	 * @return javax.swing.JPasswordField
	 */
	private JPasswordField getPasswordField() {
		if (passwordField == null) {
			passwordField = new JPasswordField(15);
			passwordField
					.getAccessibleContext()
					.setAccessibleName(
							Messages
									.getString("AuthenticateUserDialog.PasswordFieldAccessibleName"));
		}
		return passwordField;
	}

	/**
	 * This method initializes domainField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getDomainField() {
		if (domainField == null) {
			// Prefilled with DEFAULT_DOMAIN, so Login's domain check passes unless the user clears
			// the field.
			domainField = new JTextField(DEFAULT_DOMAIN, 15);
			domainField
					.getAccessibleContext()
					.setAccessibleName(
							Messages
									.getString("AuthenticateUserDialog.DomainFieldAccessibleName"));
		}
		return domainField;
	}

	/**
	 * This method initializes buttonsPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getButtonsPanel() {
		if (buttonsPanel == null) {
			buttonsPanel = new JPanel();
			buttonsPanel.setLayout(new BoxLayout(buttonsPanel,
					BoxLayout.X_AXIS));
			// The empty border leaves 10 pixels top, 50 left, 10 bottom and 10 right. The rigid
			// area below adds a fixed 50-pixel gap between the two buttons.
			buttonsPanel.setBorder(BorderFactory.createEmptyBorder(10, 50, 10,
					10));
			buttonsPanel.add(getLoginButton(), null);
			buttonsPanel.add(Box.createRigidArea(new Dimension(50, 0)));
			buttonsPanel.add(getDisconnectButton(), null);
		}
		return buttonsPanel;
	}

	/**
	 * This method initializes loginButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getLoginButton() {
		if (loginButton == null) {
			loginButton = new JButton();
			loginButton.setText(Messages
					.getString("AuthenticateUserDialog.LoginButtonLabel"));
			loginButton
					.getAccessibleContext()
					.setAccessibleName(
							Messages
									.getString("AuthenticateUserDialog.LoginButtonAccessibleName"));
			loginButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Only exactly empty values are rejected; whitespace passes. Example: user
					// "bob" with an empty password shows the message, returns early, leaves the
					// dialog open and keeps buttonHitted unchanged.
					if ("".equals(userIdField.getText())
							|| "".equals(new String(passwordField.getPassword()))
							|| "".equals(domainField.getText())) {
						JOptionPane
								.showMessageDialog(
										AuthenticateUserDialog.this,
										Messages
												.getString("AuthenticateUserDialog.InformationMessage"),
										CompileTimeConstants.getAppName(),
										JOptionPane.INFORMATION_MESSAGE);
						return;
					}
					// Set before dispose so a modal caller already sees LOGIN when setVisible
					// returns.
					buttonHitted = LOGIN;
					closeDialogue();
				}
			});
		}
		return loginButton;
	}

	/**
	 * This method initializes disconnectButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getDisconnectButton() {
		if (disconnectButton == null) {
			disconnectButton = new JButton();
			disconnectButton.setText(Messages
					.getString("AuthenticateUserDialog.DisconnectButtonLabel"));
			disconnectButton
					.getAccessibleContext()
					.setAccessibleName(
							Messages
									.getString("AuthenticateUserDialog.DisconnectButtonAccessibleName"));
			disconnectButton
					.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// No field checks here; the dialog closes with whatever the fields
							// currently hold.
							buttonHitted = DISCONNECT;
							closeDialogue();
						}
					});
		}
		return disconnectButton;
	}

	private void closeDialogue() {
		// dispose releases the window and ends modal blocking, while the field components stay
		// readable through the getters.
		dispose();
	}

}
