/*
 * Builds a dialog that asks for a connection code, a user id and password, or both, and checks the
 * input when OK is pressed. The two constructor flags decide which input panels are built.
 * initialize stores the flags and then builds the content pane through lazy getters, each of which
 * creates its component once and keeps it in a field. The OK handler will not close the dialog
 * while a shown field is empty. OK or Cancel records the chosen button in buttonHitted and
 * disposes the dialog, after which callers read getButtonHitted and, on OK, the getters for the
 * fields that were shown.
 */
package com.ibm.uk.greenock.ayudame.gui;

import com.ibm.uk.greenock.ayudame.app.CompileTimeConstants;
import com.ibm.uk.greenock.ayudame.app.Messages;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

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
 * This class is a user dialog which prompt the end user to input Connection Code
 * and/or authentication information.
 *
 */
public class RelayAuthUserDialog extends JDialog
{
	/**
	 * Result codes returned by getButtonHitted; CLOSE also covers a dialog shut from its window
	 * frame, because no handler changes the field in that case.
	 */
	public final static int CLOSE = 0;
	public final static int OK = 1;

	private JPanel jContentPane = null;

	private JPanel connCodePanel = null;
	private JTextField connCodeField = null;

	private JPanel userInfoPanel = null;
	private JTextField userIdField = null;
	private JPasswordField passwordField = null;

	/**
	 * Both default to true, but initialize overwrites them from the constructor arguments before
	 * any panel is built.
	 */
	private boolean showConnCodePanel = true;
	private boolean showUserInfoPanel = true;

	private JPanel buttonsPanel = null;
	private JButton okButton = null;
	private JButton cancelButton = null;

	/**
	 * Starts as CLOSE, so the result stays CLOSE unless the OK handler passes validation.
	 */
	private int buttonHitted = CLOSE;

	/**
	 * Contruct a RelayAuthUserDialog with no parent frame.
	 *
	 * @param bShowConnCode  show the connection code panel
	 * @param bShowAuthInfo  show authentication information panel
	 */
	public RelayAuthUserDialog(boolean bShowConnCode, boolean bShowAuthInfo )
	{
		// Uses the no-argument JDialog constructor, which makes a modeless dialog, so
		// setVisible(true) returns at once and does not wait for a button.
		initialize(bShowConnCode, bShowAuthInfo);
	}

	/**
	 * Contruct a RelayAuthUserDialog with parent frame.
	 *
	 * @param fOwner  the parent frame
	 * @param bShowConnCode  show the connection code panel
	 * @param bShowAuthInfo  show authentication information panel
	 */
	public RelayAuthUserDialog(Frame fOwner, boolean bShowConnCode, boolean bShowAuthInfo )
	{
		// Passing true makes the dialog modal, so setVisible(true) blocks until closeDialogue
		// disposes it, and the caller can read the results straight afterwards.
		super(fOwner, true);
		initialize(bShowConnCode, bShowAuthInfo);
	}

	/**
	 * Get the input userId.
	 *
	 * @return user id
	 */
 	 public String getUserId()
	 {
 		// userIdField exists only when the user-info panel was built; if the dialog was made with
 		// bShowAuthInfo false, this call hits a null field.
 		return userIdField.getText();
	 }

	/**
	 * Get the input password.
	 *
	 * @return password
	 */
 	 public byte[] getPassword()
	 {
 		// Turns the char array into a String and then into bytes using the platform default
 		// charset, so the byte values depend on that charset for non-ASCII characters.
 		return (new String(passwordField.getPassword())).getBytes();
	 }

	/**
	 * Get the input connection code.
	 *
	 * @return connection code
	 */
	 public String getConnCode()
	 {
		// connCodeField is created only when the connection code panel is shown, so this getter
		// needs bShowConnCode to have been true.
		return connCodeField.getText();
	 }

	/**
	 * Get the final button slected on close.
	 *
	 * @return {@link RelayAuthUserDialog#OK} for OK button and {@link RelayAuthUserDialog#CLOSE} for close/cancel button.
	 */
	 public int getButtonHitted()
	 {
		 return buttonHitted;
	 }

	 private void initialize(boolean bShowConnCode, boolean bShowAuthInfo )
	 {
		    // The flags must be set before getJContentPane runs, because that method reads them to
		    // choose which panels to add.
		    showConnCodePanel = bShowConnCode ;
			showUserInfoPanel = bShowAuthInfo ;
			setTitle(Messages.getString("RelayAuthUserDialog.DialogTitle")); //$NON-NLS-1$
			getAccessibleContext().setAccessibleName(Messages.getString("RelayAuthUserDialog.DialogAccessibleName")); //$NON-NLS-1$
			setContentPane(getJContentPane());
			setResizable(false);
			// This must come after setContentPane(getJContentPane()), since building the buttons
			// panel is what creates okButton; earlier it would still be null and Enter would not
			// trigger OK.
			getRootPane().setDefaultButton(okButton);
			// pack runs after the content is in place so the fixed, non-resizable size fits
			// whichever panels were added.
			this.pack();
			// getFrameForComponent returns the owner frame if there is one, or JOptionPane's
			// shared root frame if not, and the dialog is centred on that frame.
			setLocationRelativeTo(JOptionPane.getFrameForComponent(this));
	 }

	private JPanel getJContentPane()
	{
		if (jContentPane == null)
		{
			jContentPane = new JPanel();
			jContentPane.setLayout(new BoxLayout(jContentPane, BoxLayout.Y_AXIS));
			// The panels stack top to bottom in the order they are added; the buttons panel is
			// always added last, whatever the flags are.
			if (showConnCodePanel)
				jContentPane.add(getConnCodePanel());
			if (showUserInfoPanel)
				jContentPane.add(getUserInfoPanel());
			jContentPane.add(getButtonsPanel());
		}
		return jContentPane;
	}

    private JPanel getConnCodePanel()
    {
    	if (connCodePanel == null)
    	{
    		JLabel label = new JLabel(Messages.getString("RelayAuthUserDialog.ConnCodeLabel")); //$NON-NLS-1$
    		label.getAccessibleContext().setAccessibleName(Messages.getString("RelayAuthUserDialog.ConnCodeLabelAccessibleName")); //$NON-NLS-1$
    		label.getAccessibleContext().setAccessibleDescription(Messages.getString("RelayAuthUserDialog.ConnCodeLabelAccessibleDesc")); //$NON-NLS-1$

    		GridBagConstraints labelConstraints = new GridBagConstraints();
    		GridBagConstraints connCodeFieldConstraints = new GridBagConstraints();

			connCodePanel = new JPanel();
			connCodePanel.setLayout(new GridBagLayout());

		    // The label sits in column 0 and the field in column 1 of the same row, both
		    // left-aligned with 5-pixel insets on every side.
		    labelConstraints.gridx = 0;
		    labelConstraints.gridy = 0;
		    labelConstraints.insets = new Insets(5, 5, 5, 5);
		    labelConstraints.anchor = GridBagConstraints.WEST;

		    connCodeFieldConstraints.gridx = 1;
		    connCodeFieldConstraints.gridy = 0;
		    connCodeFieldConstraints.insets = new Insets(5, 5, 5, 5);
		    connCodeFieldConstraints.anchor = GridBagConstraints.WEST;

			connCodePanel.add(label, labelConstraints );
			connCodePanel.add(getConnCodeField(), connCodeFieldConstraints );
    		// getConnCodeField returns the cached instance, so the label is tied to the same field
    		// that was just added to the panel.
    		label.setLabelFor(getConnCodeField());

    	}
    	return connCodePanel;
    }

    private JPanel getUserInfoPanel()
    {
    	if (userInfoPanel == null)
    	{
    		JLabel label = new JLabel(Messages.getString("RelayAuthUserDialog.UserIdLabel")); //$NON-NLS-1$
    		label.getAccessibleContext().setAccessibleName(Messages.getString("RelayAuthUserDialog.UserIdLabelAccessibleName")); //$NON-NLS-1$
    		label.getAccessibleContext().setAccessibleDescription(Messages.getString("RelayAuthUserDialog.UserIdLabelAccessibleDesc")); //$NON-NLS-1$
    		JLabel passwordLabel = new JLabel(Messages.getString("RelayAuthUserDialog.PasswordLabel")); //$NON-NLS-1$
    		passwordLabel.getAccessibleContext().setAccessibleName(Messages.getString("RelayAuthUserDialog.PasswordLabelAccessibleName")); //$NON-NLS-1$
    		passwordLabel.getAccessibleContext().setAccessibleDescription(Messages.getString("RelayAuthUserDialog.PasswordLabelAccessibleDesc")); //$NON-NLS-1$

    		GridBagConstraints labelConstraints = new GridBagConstraints();
    		GridBagConstraints passwordlabelConstraints = new GridBagConstraints();
    		GridBagConstraints userIdFieldConstraints = new GridBagConstraints();
    		GridBagConstraints passwordFieldConstraints = new GridBagConstraints();

			userInfoPanel = new JPanel();
			userInfoPanel.setLayout(new GridBagLayout());

		    // Two rows by two columns: row 0 holds the user id label and field, row 1 holds the
		    // password label and field.
		    labelConstraints.gridx = 0;
		    labelConstraints.gridy = 0;
		    labelConstraints.insets = new Insets(5, 5, 5, 5);
		    labelConstraints.anchor = GridBagConstraints.WEST;

		    passwordlabelConstraints.gridx = 0;
		    passwordlabelConstraints.gridy = 1;
		    passwordlabelConstraints.insets = new Insets(5, 5, 5, 5);
		    passwordlabelConstraints.anchor = GridBagConstraints.WEST;

		    userIdFieldConstraints.gridx = 1;
		    userIdFieldConstraints.gridy = 0;
		    userIdFieldConstraints.insets = new Insets(5, 5, 5, 5);
		    userIdFieldConstraints.anchor = GridBagConstraints.WEST;

		    passwordFieldConstraints.gridx = 1;
		    passwordFieldConstraints.gridy = 1;
		    passwordFieldConstraints.insets = new Insets(5, 5, 5, 5);
		    passwordFieldConstraints.anchor = GridBagConstraints.WEST;

			userInfoPanel.add(label, labelConstraints );
			userInfoPanel.add(passwordLabel, passwordlabelConstraints );
			userInfoPanel.add(getUserIdField(), userIdFieldConstraints );
			userInfoPanel.add(getPasswordField(), passwordFieldConstraints );
    		label.setLabelFor(getUserIdField());
    		passwordLabel.setLabelFor(getPasswordField());

    	}
    	return userInfoPanel;
    }

    private JTextField getConnCodeField()
    {
    	if (connCodeField == null)
    	{
    		connCodeField = new JTextField(15);
    		connCodeField.getAccessibleContext().setAccessibleName(Messages.getString("RelayAuthUserDialog.ConnCodeTestFieldAccessibleName")); //$NON-NLS-1$
    	}
    	return connCodeField;
    }

    private JTextField getUserIdField()
    {
    	if (userIdField == null)
    	{
    		userIdField = new JTextField(15);
    		userIdField.getAccessibleContext().setAccessibleName(Messages.getString("RelayAuthUserDialog.UserIdTextFieldAccessibleName")); //$NON-NLS-1$
    	}
    	return userIdField;
    }

    private JPasswordField getPasswordField()
    {
    	if (passwordField == null)
    	{
    		passwordField = new JPasswordField(15);
    		passwordField.getAccessibleContext().setAccessibleName(Messages.getString("RelayAuthUserDialog.PasswordTextFieldAccessibleName")); //$NON-NLS-1$
    	}
    	return passwordField;
    }

    private JPanel getButtonsPanel()
    {
    	if (buttonsPanel == null)
    	{
    		buttonsPanel = new JPanel();
    		buttonsPanel.getAccessibleContext().setAccessibleName(Messages.getString("RelayAuthUserDialog.ButtonsPanelAccessibleName")); //$NON-NLS-1$
    		buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.X_AXIS));
    		// Empty border of 10 pixels top, 50 left, 10 bottom and 10 right; with the 50-pixel
    		// rigid area below, it spaces the two buttons horizontally.
    		buttonsPanel.setBorder(BorderFactory.createEmptyBorder(10, 50, 10, 10));
    		buttonsPanel.add(getOkButton());
    		buttonsPanel.add(Box.createRigidArea(new Dimension(50, 0)));
    		buttonsPanel.add(getCancelButton());
    	}
    	return buttonsPanel;
    }

    private JButton getOkButton()
    {
    	if (okButton == null)
    	{
    		okButton = new JButton();
    		okButton.setText(Messages.getString("RelayAuthUserDialog.OKButton")); //$NON-NLS-1$
    		okButton.getAccessibleContext().setAccessibleName(Messages.getString("RelayAuthUserDialog.OKButtonAccessibleName")); //$NON-NLS-1$
    		okButton.addActionListener(new java.awt.event.ActionListener() {
    			public void actionPerformed(java.awt.event.ActionEvent e) {
    				// These checks show a message and keep the dialog open, so OK is recorded only
    				// when the shown fields are filled in.
    				if(showConnCodePanel && "".equals(connCodeField.getText())){
    					JOptionPane.showMessageDialog(RelayAuthUserDialog.this, Messages.getString("RelayAuthUserDialog.MsgBoxInputConnCode"), CompileTimeConstants.getAppName(), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$
    					return;
    				}
    				// These reads of connCodeField and userIdField are guarded by the flags,
    				// because each field is created only when its panel is shown; the password is
    				// checked by the length of its char array.
    				if(showUserInfoPanel && ("".equals(userIdField.getText())||passwordField.getPassword().length==0)){
    					JOptionPane.showMessageDialog(RelayAuthUserDialog.this, Messages.getString("RelayAuthUserDialog.MsgBoxInputAuthDetails"), CompileTimeConstants.getAppName(), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$
    					return;
    				}
    				buttonHitted = OK;
    				closeDialogue();
    			}});
    	}
    	return okButton;
    }

    private JButton getCancelButton()
    {
    	if (cancelButton == null)
    	{
    		cancelButton = new JButton();
    		cancelButton.setText(Messages.getString("RelayAuthUserDialog.CancelButton")); //$NON-NLS-1$
    		cancelButton.getAccessibleContext().setAccessibleName(Messages.getString("RelayAuthUserDialog.CancelButtonAccessibleName")); //$NON-NLS-1$
    		cancelButton.addActionListener(new java.awt.event.ActionListener() {
    			public void actionPerformed(java.awt.event.ActionEvent e) {
    				// Cancel always records CLOSE before disposing, so getButtonHitted reflects
    				// only the button that actually closed the dialog.
    				buttonHitted = CLOSE;
    				closeDialogue();
    			}});
    	}
    	return cancelButton;
    }
	private void closeDialogue()
	{
		// dispose ends a modal setVisible(true) call, and the text fields keep their contents, so
		// the getters still work after the dialog closes.
		this.dispose();
	}
}
