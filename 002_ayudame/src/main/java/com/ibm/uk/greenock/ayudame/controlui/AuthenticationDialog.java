/*
 * Builds a login dialog that collects a user id, password and domain and records which button
 * closed it. Construction calls initialize, which builds the component tree through lazy getters,
 * so each component is created once and cached in its field. Callers show the dialog, then read
 * getButtonHit and, on LOGIN, the three field values. The owner-frame constructor makes the dialog
 * modal, so setVisible(true) returns only after the dialog is disposed. The login button closes
 * the dialog only once all three fields are non-empty, while disconnect closes it at once.
 */
package com.ibm.uk.greenock.ayudame.controlui;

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
 * Dialog for getting a user id, password and domain for logging in.
 *
 */

public class AuthenticationDialog extends JDialog {

	private static final long serialVersionUID = -4041448684930061L;
	/**
	 * Result codes returned by getButtonHit. CLOSE is the starting value, and it stays set if the
	 * window is closed without pressing either button.
	 */
	public final static int CLOSE = 0;
	public final static int LOGIN = 1;
	public final static int DISCONNECT = 2;
	/**
	 * Looked up once when the class loads, then used to pre-fill the domain field.
	 */
	private final static String DEFAULT_DOMAIN = Messages.getString("AuthenticateUserDialog.DefaultDomain"); //$NON-NLS-1$

	private JPanel jContentPane = null;
	private JPanel userInfoPanel = null;
	private JTextField userIdField = null;
	private JPasswordField passwordField = null;
	private JTextField domainField = null;
	private JPanel buttonsPanel = null;
	private JButton loginButton = null;
	private JButton disconnectButton = null;
	/**
	 * Written only by the two button listeners, just before the dialog is disposed.
	 */
	private int buttonHit = CLOSE;

	static String copyright() {
		return "\n\nCopyright Northwind Labs 2007,2009.\n\n"; //$NON-NLS-1$
	}

	/**
	 * JDialog() gives a modeless dialog with no owner, so setVisible does not block here;
	 * buttonHit must be read only after the dialog has closed.
	 */
	public AuthenticationDialog() {
		super();
		initialize();
	}
	
	public AuthenticationDialog(Frame aFrame) {
		super(aFrame, true);
		initialize();
	}
	
	public String getUserId() {
		return userIdField.getText();
	}
	
	/**
	 * Each call reads the field's current contents into a char array rather than a String.
	 */
	public char[] getPassword() {
		return passwordField.getPassword();
	}
	
	public String getDomain() {
		return domainField.getText();
	}
	
	public int getButtonHit() {
		return buttonHit;
	}
	
	private void initialize() {
		this.setTitle(Messages.getString("AuthenticateUserDialog.DialogTitle")); //$NON-NLS-1$
		this.setContentPane(getJContentPane());
		this.setResizable(false);
		// Must come after setContentPane, because loginButton is only created inside
		// getJContentPane; called any earlier, it would pass null and Enter would not trigger
		// login.
		this.getRootPane().setDefaultButton(loginButton);
		// Sizes the dialog from preferred sizes, with each field 15 columns wide; the size then
		// stays fixed because the dialog is not resizable.
		this.pack();
		this.setLocationRelativeTo(JOptionPane.getFrameForComponent(this));
	}

	
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BoxLayout(jContentPane, BoxLayout.Y_AXIS));
			jContentPane.add(getUserInfoPanel());
			jContentPane.add(getButtonsPanel());
		}
		return jContentPane;
	}
	
	/**
	 * Lays out a grid of three rows and two columns, with labels in column 0 and their fields in
	 * column 1 on the same gridy. For example, the password label sits at (0,1) beside the
	 * password field at (1,1). Every cell has 5 pixel insets and is anchored west.
	 */
	private JPanel getUserInfoPanel() {
		if (userInfoPanel == null) {
			JLabel userIdLabel = new JLabel(Messages.getString("AuthenticateUserDialog.UserIdLabel")); //$NON-NLS-1$
			userIdLabel.getAccessibleContext().setAccessibleName(Messages.getString("AuthenticateUserDialog.UserIdAccessibleName")); //$NON-NLS-1$
			userIdLabel.getAccessibleContext().setAccessibleDescription(Messages.getString("AuthenticateUserDialog.UserIdAccessibleDesc")); //$NON-NLS-1$
			JLabel passwordLabel = new JLabel(Messages.getString("AuthenticateUserDialog.PasswordLabel")); //$NON-NLS-1$
			passwordLabel.getAccessibleContext().setAccessibleName(Messages.getString("AuthenticateUserDialog.PasswordAccessibleName")); //$NON-NLS-1$
			passwordLabel.getAccessibleContext().setAccessibleDescription(Messages.getString("AuthenticateUserDialog.PasswordAccessibleDesc")); //$NON-NLS-1$	
			JLabel domainLabel = new JLabel(Messages.getString("AuthenticateUserDialog.DomainLabel")); //$NON-NLS-1$
			domainLabel.getAccessibleContext().setAccessibleName(Messages.getString("AuthenticateUserDialog.DomainAccessibleName")); //$NON-NLS-1$
			domainLabel.getAccessibleContext().setAccessibleDescription(Messages.getString("AuthenticateUserDialog.DomainAccessibleDesc")); //$NON-NLS-1$	
			GridBagConstraints userIdLabelConstraints = new GridBagConstraints();
			GridBagConstraints passwordLabelConstraints = new GridBagConstraints();
			GridBagConstraints domainLabelConstraints = new GridBagConstraints();
			GridBagConstraints userIdFieldConstraints = new GridBagConstraints();
			GridBagConstraints passwordFieldConstraints = new GridBagConstraints();
			GridBagConstraints domainFieldConstraints = new GridBagConstraints();
			userInfoPanel = new JPanel();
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
			passwordFieldConstraints.gridx= 1;
			passwordFieldConstraints.gridy = 1;
			passwordFieldConstraints.insets = new Insets(5, 5, 5, 5);
			passwordFieldConstraints.anchor = GridBagConstraints.WEST;
			domainFieldConstraints.gridx= 1;
			domainFieldConstraints.gridy = 2;
			domainFieldConstraints.anchor = GridBagConstraints.WEST;
			domainFieldConstraints.insets = new Insets(5, 5, 5, 5);
			
			userInfoPanel.add(userIdLabel, userIdLabelConstraints);
			userInfoPanel.add(passwordLabel, passwordLabelConstraints);
			userInfoPanel.add(domainLabel, domainLabelConstraints);
			userInfoPanel.add(getUserIdField(), userIdFieldConstraints);
			userInfoPanel.add(getPasswordField(), passwordFieldConstraints);
			userInfoPanel.add(getDomainField(), domainFieldConstraints);
			// The getters return the cached fields, so each label is tied to the same instance
			// added to the panel above. This lets assistive technology link each label with its
			// field.
			userIdLabel.setLabelFor(getUserIdField());
			passwordLabel.setLabelFor(getPasswordField());
			domainLabel.setLabelFor(getDomainField());
		}
		return userInfoPanel;
	}
	
	private JTextField getUserIdField() {
		if (userIdField == null) {
			userIdField = new JTextField(15);
			userIdField.getAccessibleContext().setAccessibleName(Messages.getString("AuthenticateUserDialog.UserIdFieldAccessbleName")); //$NON-NLS-1$
		}
		return userIdField;
	}
		
	private JPasswordField getPasswordField() {
		if (passwordField == null) {
			passwordField = new JPasswordField(15);
			passwordField.getAccessibleContext().setAccessibleName(Messages.getString("AuthenticateUserDialog.PasswordFieldAccessibleName")); //$NON-NLS-1$
		}
		return passwordField;
	}
	
	private JTextField getDomainField() {
		if (domainField == null) {
			domainField = new JTextField(DEFAULT_DOMAIN, 15);
			domainField.getAccessibleContext().setAccessibleName(Messages.getString("AuthenticateUserDialog.DomainFieldAccessibleName")); //$NON-NLS-1$
		}
		return domainField;
	}
	
	private JPanel getButtonsPanel(){
		if(buttonsPanel == null){
			buttonsPanel = new JPanel();
			buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.X_AXIS));
			// Empty border of 10 top, 50 left, 10 bottom and 10 right; the rigid area below puts a
			// fixed 50 pixel gap between the two buttons.
			buttonsPanel.setBorder(BorderFactory.createEmptyBorder(10, 50, 10, 10));

			buttonsPanel.add(getLoginButton());
			buttonsPanel.add(Box.createRigidArea(new Dimension(50,0)));
			buttonsPanel.add(getDisconnectButton());
		}
		return buttonsPanel;
	}

	private JButton getLoginButton(){
		if(loginButton == null){
			loginButton = new JButton();
			loginButton.setText(Messages.getString("AuthenticateUserDialog.LoginButtonLabel")); //$NON-NLS-1$
			loginButton.getAccessibleContext().setAccessibleName(Messages.getString("AuthenticateUserDialog.LoginButtonAccessibleName")); //$NON-NLS-1$
			loginButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Reads the fields directly, which works because initialize has built them
					// before any button can be pressed. If any field is empty, for example a
					// cleared domain, an information box is shown and the method returns, leaving
					// the dialog open and buttonHit unchanged.
					if (userIdField.getText().length() == 0 
						|| passwordField.getPassword().length == 0 
						|| domainField.getText().length() == 0) {
						JOptionPane.showMessageDialog(AuthenticationDialog.this, 
								Messages.getString("AuthenticateUserDialog.InformationMessage"),  //$NON-NLS-1$
								CompileTimeConstants.getAppName(),
								JOptionPane.INFORMATION_MESSAGE);
						return;
					}
					// Set before dispose so that a caller blocked in a modal setVisible sees LOGIN
					// as soon as it resumes.
					buttonHit = LOGIN;
					closeDialogue();
				}
			});
		}	
		return loginButton;
	}
	
	private JButton getDisconnectButton() {
		if (disconnectButton == null) {
			disconnectButton = new JButton();
			disconnectButton.setText(Messages.getString("AuthenticateUserDialog.DisconnectButtonLabel")); //$NON-NLS-1$
			disconnectButton.getAccessibleContext().setAccessibleName(Messages.getString("AuthenticateUserDialog.DisconnectButtonAccessibleName")); //$NON-NLS-1$
			disconnectButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// No field check is made, so DISCONNECT is recorded even when every field is
					// empty.
					buttonHit = DISCONNECT;				
					closeDialogue();
				}
			});
		}
		return disconnectButton;
	}
	
	/**
	 * Releases the window; for the modal dialog this also ends the blocking show call in the
	 * caller.
	 */
	private void closeDialogue() {
		this.dispose();
	}
}
