/*
 * Collects a remote system's address, user id, password and domain for an install or uninstall
 * run, plus a configuration file and two options when installing. The constructor checks the type,
 * then builds the form through getters that each create their component once; the type decides
 * whether getUserInfoPanel adds the configuration rows. The Connect listener checks the required
 * fields and, for installs, that the chosen file exists, before setting buttonHitted to CONNECT
 * and closing; Cancel sets CANCEL. Callers read the result and the public getters after the dialog
 * closes, and the install-only getters work only on install dialogs.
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
import java.io.File;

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
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class RemoteInstallDialog extends JDialog {
	
	/**
	 * buttonHitted takes CONNECT or CANCEL, while INSTALL_DIALOG and UNINSTALL_DIALOG are the only
	 * types initialize accepts.
	 */
	public static final int CONNECT = 0;
	public static final int CANCEL = 1;
	public static final int INSTALL_DIALOG = 1;
	public static final int UNINSTALL_DIALOG = 2;
	private JPanel jContentPane = null;
	private int dialogType;
	private JPanel userInfoPanel = null;
	private JTextField systemAddressField = null;
	private JTextField userIdField = null;
	private JPasswordField passwordField = null;
	private JTextField domainField = null;
	private JCheckBox autoConnectCheckBox = null;
	private JTextField configFileField = null;
	private JButton browseButton = null;
	private JCheckBox editConfigCheckBox = null;
	private JPanel buttonsPanel = null;
	private JButton connectButton = null;
	private JButton cancelButton = null;
	/**
	 * Set only by the Connect listener of an install dialog; stays null otherwise.
	 */
	private File configFile = null;
	/**
	 * Starts as CANCEL, so closing the window from its frame reports CANCEL.
	 */
	private int buttonHitted = CANCEL;
	
	public RemoteInstallDialog(int type) 
	{
		// No owner and no modal flag, so the dialog is modeless.
		super();
		initialize(type);
	}
	
	public RemoteInstallDialog(Frame parent, int type)
	{
		// Modal, so setVisible(true) blocks until Connect or Cancel disposes the dialog.
		super(parent, true);
		initialize(type);
	}
	
	public String getSystemAddress()
	{
		// Returns the field text untrimmed, so surrounding spaces reach the caller even though
		// Connect checked a trimmed copy.
		return systemAddressField.getText();
	}
	
	public String getUserId()
	{
		return userIdField.getText();
	}
	
	public String getPassword()
	{
		// JPasswordField hands out a char array, which is wrapped here in a new String for the
		// caller.
		return new String(passwordField.getPassword());
	}
	
	public String getDomain()
	{
		return domainField.getText();
	}
	
	public boolean isAutoConnect()
	{
		// Only an install dialog creates this check box, so call this and isEditConfig only on
		// one; in an uninstall dialog the field stays null.
		return autoConnectCheckBox.isSelected();
	}
	
	public boolean isEditConfig()
	{
		return editConfigCheckBox.isSelected();
	}
	
	public File getConfigFile()
	{
		// Null until Connect is pressed in an install dialog; after a rejected attempt it holds
		// the last path that did not exist, so read it only when getButtonHitted returns CONNECT.
		return configFile;
	}
	
	public int getButtonHitted()
	{
		return buttonHitted;
	}
	
	private void initialize(int type)
	{
		// Any type other than 1 or 2 is rejected before a single component is built.
		if((type != INSTALL_DIALOG) && (type != UNINSTALL_DIALOG))
			throw new IllegalArgumentException();
        
		// Must be set before getJContentPane runs, since getUserInfoPanel and the Connect listener
		// both branch on it.
		this.dialogType = type;
		
		if(dialogType == INSTALL_DIALOG)
        	this.setTitle(Messages.getString("RemoteInstallDialog.DialogTitleInstall"));
        else
        	if(dialogType == UNINSTALL_DIALOG)
        		this.setTitle(Messages.getString("RemoteInstallDialog.DialogTItleUninstall"));
		
		this.setContentPane(getJContentPane());
		this.setResizable(false);
		this.getAccessibleContext().setAccessibleName(Messages.getString("RemoteInstallDialog.DialogAccessibleName"));

        // connectButton exists only because setContentPane(getJContentPane()) above built the
        // buttons panel; moving this line earlier would pass null, and Enter would not trigger
        // Connect.
        this.getRootPane().setDefaultButton(connectButton);		
		
        this.pack();
        
        this.setLocationRelativeTo(JOptionPane.getFrameForComponent(this));
	}
	
	/**
	 * This method initializes jContentPane	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			
			jContentPane.setLayout(new BoxLayout(jContentPane, BoxLayout.Y_AXIS));
			
			// The form grid sits above the buttons in the vertical BoxLayout.
			jContentPane.add(getUserInfoPanel());
			jContentPane.add(getButtonsPanel());
		}
		return jContentPane;
	}
	
	/**
	 * This method initializes userInfoPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getUserInfoPanel()
	{
		if(userInfoPanel == null)
        {
			// Labels go in column 0 and fields in column 1 on rows 0 to 3, each with a 5-pixel
			// inset and anchored to the left.
			JLabel systemAddressLabel = new JLabel(Messages.getString("RemoteInstallDialog.AddressLabel"));
			systemAddressLabel.getAccessibleContext().setAccessibleName(Messages.getString("RemoteInstallDialog.AddressLabelAccessibleName"));
			systemAddressLabel.getAccessibleContext().setAccessibleDescription(Messages.getString("RemoteInstallDialog.AddressLabelAccessibleDesc"));
			
			JLabel userIdLabel = new JLabel(Messages.getString("RemoteInstallDialog.UserIdLabel"));
			userIdLabel.getAccessibleContext().setAccessibleName(Messages.getString("RemoteInstallDialog.UserIdLabelAccessibleName"));
			userIdLabel.getAccessibleContext().setAccessibleDescription(Messages.getString("RemoteInstallDialog.UserIdLabelAccessibleDesc"));
			
			JLabel passwordLabel = new JLabel(Messages.getString("RemoteInstallDialog.PasswordLabel"));
			passwordLabel.getAccessibleContext().setAccessibleName(Messages.getString("RemoteInstallDialog.PasswordLabelAccessibleName"));
			passwordLabel.getAccessibleContext().setAccessibleDescription(Messages.getString("RemoteInstallDialog.PasswordLabelAccessibleDesc"));
			
			JLabel domainLabel = new JLabel(Messages.getString("RemoteInstallDialog.DomainLabel"));
			domainLabel.getAccessibleContext().setAccessibleName(Messages.getString("RemoteInstallDialog.DomainLabelAccessibleName"));
			domainLabel.getAccessibleContext().setAccessibleDescription(Messages.getString("RemoteInstallDialog.DomainLabelAccessibleDesc"));
			
			GridBagConstraints systemAddressLabelConstraints = new GridBagConstraints();
			GridBagConstraints userIdLabelConstraints = new GridBagConstraints();
			GridBagConstraints passwordLabelConstraints = new GridBagConstraints();
			GridBagConstraints domainLabelConstraints = new GridBagConstraints();
			GridBagConstraints systemAddressFieldConstraints = new GridBagConstraints();
			GridBagConstraints userIdFieldConstraints = new GridBagConstraints();
			GridBagConstraints passwordFieldConstraints = new GridBagConstraints();
			GridBagConstraints domainFieldConstraints = new GridBagConstraints();

			userInfoPanel = new JPanel();
			userInfoPanel.setLayout(new GridBagLayout());
			
			systemAddressLabelConstraints.gridx = 0;
			systemAddressLabelConstraints.gridy = 0;
			systemAddressLabelConstraints.insets = new Insets(5, 5, 5, 5);
			systemAddressLabelConstraints.anchor = GridBagConstraints.WEST;
			
			userIdLabelConstraints.gridx = 0;
			userIdLabelConstraints.gridy = 1;
			userIdLabelConstraints.insets = new Insets(5, 5, 5, 5);
			userIdLabelConstraints.anchor = GridBagConstraints.WEST;
			
			passwordLabelConstraints.gridx = 0;
			passwordLabelConstraints.gridy = 2;
			passwordLabelConstraints.insets = new Insets(5, 5, 5, 5);
			passwordLabelConstraints.anchor = GridBagConstraints.WEST;
			
			domainLabelConstraints.gridx = 0;
			domainLabelConstraints.gridy = 3;
			domainLabelConstraints.insets = new Insets(5, 5, 5, 5);
			domainLabelConstraints.anchor = GridBagConstraints.WEST;
			
			systemAddressFieldConstraints.gridx = 1;
			systemAddressFieldConstraints.gridy = 0;
			systemAddressFieldConstraints.insets = new Insets(5, 5, 5, 5);
			systemAddressFieldConstraints.anchor = GridBagConstraints.WEST;
			
			userIdFieldConstraints.gridx = 1;
			userIdFieldConstraints.gridy = 1;
			userIdFieldConstraints.insets = new Insets(5, 5, 5, 5);
			userIdFieldConstraints.anchor = GridBagConstraints.WEST;
			
			passwordFieldConstraints.gridx = 1;
			passwordFieldConstraints.gridy = 2;
			passwordFieldConstraints.anchor = GridBagConstraints.WEST;
			passwordFieldConstraints.insets = new Insets(5, 5, 5, 5);

			domainFieldConstraints.gridx = 1;
			domainFieldConstraints.gridy = 3;
			domainFieldConstraints.insets = new Insets(5, 5, 5, 5);
			domainFieldConstraints.anchor = GridBagConstraints.WEST;
 
			userInfoPanel.add(systemAddressLabel, systemAddressLabelConstraints);
			userInfoPanel.add(userIdLabel, userIdLabelConstraints);
			userInfoPanel.add(passwordLabel, passwordLabelConstraints);
			userInfoPanel.add(domainLabel, domainLabelConstraints);
			// The field getters create each field on first call, so the setLabelFor calls below
			// receive the same instances that are added here.
			userInfoPanel.add(getSystemAddressField(), systemAddressFieldConstraints);
			userInfoPanel.add(getUserIdField(), userIdFieldConstraints);
			userInfoPanel.add(getPasswordField(), passwordFieldConstraints);
			userInfoPanel.add(getDomainField(), domainFieldConstraints);
			
			systemAddressLabel.setLabelFor(getSystemAddressField());
			userIdLabel.setLabelFor(getUserIdField());
			passwordLabel.setLabelFor(getPasswordField());
			domainLabel.setLabelFor(getDomainField());
			
			// Only install dialogs get rows 4 to 7: the config file label and field, then Browse,
			// the edit-config check box and the auto-connect check box, all but the label in
			// column 1.
			if(dialogType == INSTALL_DIALOG)
			{
				JLabel configFileLabel = new JLabel(Messages.getString("RemoteInstallDialog.ConfigFileLabel"));
				
				GridBagConstraints configFileLabelConstraints = new GridBagConstraints();
				
				configFileLabelConstraints.gridx = 0;
				configFileLabelConstraints.gridy = 4;
				configFileLabelConstraints.insets = new Insets(5, 5, 5, 5);
				configFileLabelConstraints.anchor = GridBagConstraints.WEST;
				
				userInfoPanel.add(configFileLabel, configFileLabelConstraints);
				
				GridBagConstraints configFileFieldConstraints = new GridBagConstraints();

				configFileFieldConstraints.gridx = 1;
				configFileFieldConstraints.gridy = 4;
				// A top inset of 10 rather than 5 leaves a wider gap between the login rows and
				// the config rows.
				configFileFieldConstraints.insets = new Insets(10, 5, 5, 5);
				configFileFieldConstraints.anchor = GridBagConstraints.WEST;
				
				userInfoPanel.add(getConfigFileField(), configFileFieldConstraints);
				
				GridBagConstraints browseButtonConstraints = new GridBagConstraints();

				browseButtonConstraints.gridx = 1;
				browseButtonConstraints.gridy = 5;
				browseButtonConstraints.insets = new Insets(5, 5, 5, 5);
				browseButtonConstraints.anchor = GridBagConstraints.WEST;
				
				userInfoPanel.add(getBrowseButton(), browseButtonConstraints);
				
				GridBagConstraints editConfigCheckBoxContraints = new GridBagConstraints();

				editConfigCheckBoxContraints.gridx = 1;
				editConfigCheckBoxContraints.gridy = 6;
				// The check boxes use a left inset of 0, unlike the 5 used everywhere else in the
				// grid.
				editConfigCheckBoxContraints.insets = new Insets(10, 0, 5, 5);
				editConfigCheckBoxContraints.anchor = GridBagConstraints.WEST;

				userInfoPanel.add(getEditConfigCheckBox(), editConfigCheckBoxContraints);

				GridBagConstraints autoConnectCheckBoxConstraints = new GridBagConstraints();

				autoConnectCheckBoxConstraints.gridx = 1;
				autoConnectCheckBoxConstraints.gridy = 7;
				autoConnectCheckBoxConstraints.insets = new Insets(5, 0, 5, 5);
				autoConnectCheckBoxConstraints.anchor = GridBagConstraints.WEST;
				
				userInfoPanel.add(getAutoConnectCheckBox(), autoConnectCheckBoxConstraints);
				
				configFileLabel.setLabelFor(getConfigFileField());
			}
        }
        return userInfoPanel;
	}
	
	/**
	 * This method initializes systemAddressField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getSystemAddressField()
	{
		if(systemAddressField == null)
        {
			// Widths are in columns: 20 for the address and config file fields, 15 for user id,
			// password and domain.
			systemAddressField = new JTextField(20);
			systemAddressField.getAccessibleContext().setAccessibleName(Messages.getString("RemoteInstallDialog.AddressTextFieldAccessibleName"));
        }
        return systemAddressField;
	}
	
	/**
	 * This method initializes userIdField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getUserIdField()
	{
		if(userIdField == null)
        {
			userIdField = new JTextField(15);
			userIdField.getAccessibleContext().setAccessibleName(Messages.getString("RemoteInstallDialog.UserIdTextFieldAccessibleName"));
        }
        return userIdField;
	}
	
	/**
	 * This method initializes passwordField	
	 * 	
	 * @return javax.swing.JPasswordField	
	 */
	private JPasswordField getPasswordField()
	{
		if(passwordField == null)
        {
			passwordField = new JPasswordField(15);
			passwordField.getAccessibleContext().setAccessibleName(Messages.getString("RemoteInstallDialog.PasswordTextFieldAccessibleName"));
        }
        return passwordField;
	}
	
	/**
	 * This method initializes domainField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getDomainField()
	{
		if(domainField == null)
        {
			domainField = new JTextField(15);
			domainField.getAccessibleContext().setAccessibleName(Messages.getString("RemoteInstallDialog.DomainTextFieldAccessibleName"));
        }
        return domainField;
	}
	
	/**
	 * This method initializes autoConnectCheckBox	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getAutoConnectCheckBox()
	{
		if(autoConnectCheckBox == null)
        {
			autoConnectCheckBox = new JCheckBox();
			autoConnectCheckBox.setText(Messages.getString("RemoteInstallDialog.AutoConnectCheckBox"));
			autoConnectCheckBox.getAccessibleContext().setAccessibleName(Messages.getString("RemoteInstallDialog.AutoConnectAccessibleName"));
			// Auto-connect starts ticked, while edit-config starts unticked.
			autoConnectCheckBox.setSelected(true);
        }
        return autoConnectCheckBox;
	}
	
	/**
	 * This method initializes configFileField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getConfigFileField()
	{
		if(configFileField == null)
        {
			configFileField = new JTextField(20);
			configFileField.getAccessibleContext().setAccessibleName(Messages.getString("RemoteInstallDialog.ConfigFileTextFieldAccessibleName"));
        }
        return configFileField;
	}
	
	/**
	 * This method initializes editConfigCheckBox	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getEditConfigCheckBox()
	{
		if(editConfigCheckBox == null)
        {
			editConfigCheckBox = new JCheckBox();
			editConfigCheckBox.setText(Messages.getString("RemoteInstallDialog.EditConfigCheckBox"));
			editConfigCheckBox.getAccessibleContext().setAccessibleName(Messages.getString("RemoteInstallDialog.EditConfigCheckBoxAccessibleName"));
			editConfigCheckBox.setSelected(false);
        }
        return editConfigCheckBox;
	}
	
	/**
	 * This method initializes browseButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBrowseButton()
	{
		if(browseButton == null)
        {
			browseButton = new JButton();
			browseButton.setText(Messages.getString("RemoteInstallDialog.BrowseButton"));
			browseButton.getAccessibleContext().setAccessibleName(Messages.getString("RemoteInstallDialog.BrowseButtonAccessibleName"));
			browseButton.getAccessibleContext().setAccessibleDescription(Messages.getString("RemoteInstallDialog.BrowseButtonAccessibleDesc"));
			browseButton.addActionListener(new ActionListener()
		        {
		            public void actionPerformed(ActionEvent e)
		            {
		            	String configTreeDefaultPath = "";
		            	
		            	// Only on Windows hosts does the chooser start in lib\win\cfg under the
		            	// current working directory.
		            	if((System.getProperty("os.name")).startsWith("Win"))
		            		configTreeDefaultPath = ".\\lib\\win\\cfg";
		            	
		            	// A new chooser is built on each press, so it does not remember the folder
		            	// visited last time.
		            	JFileChooser fileChooser = new JFileChooser(configTreeDefaultPath);
		            	fileChooser.setDialogTitle(Messages.getString("RemoteInstallDialog.FileChooserDialogTitle"));
		            	
		            	int result = fileChooser.showDialog(RemoteInstallDialog.this, Messages.getString("RemoteInstallDialog.FileChooserDialogDefaultButton"));
		            	
		            	// Only an approved choice overwrites the field, with the absolute path;
		            	// cancelling leaves any typed path untouched, and a path typed by hand is
		            	// read by Connect just the same.
		            	if(result == JFileChooser.APPROVE_OPTION)
		            		configFileField.setText((fileChooser.getSelectedFile()).getAbsolutePath());
		            }
		        });
        }
        return browseButton;
	}
	
	/**
	 * This method initializes buttonsPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getButtonsPanel()
	{
		if(buttonsPanel == null)
        {
			buttonsPanel = new JPanel();

			buttonsPanel.getAccessibleContext().setAccessibleName(Messages.getString("RemoteInstallDialog.ButtonPanelAccessibleName"));

			buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.X_AXIS));
			// The empty border pads 10 pixels above, below and right and 50 on the left, and a
			// 50-pixel strut separates the two buttons.
			buttonsPanel.setBorder(BorderFactory.createEmptyBorder(10, 50, 10, 10));
			
			buttonsPanel.add(getConnectButton());
			buttonsPanel.add(Box.createRigidArea(new Dimension(50,0)));
			buttonsPanel.add(getCancelButton());
        }
        return buttonsPanel;
	}
	
	/**
	 * This method initializes connectButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getConnectButton()
	{
		if(connectButton == null)
        {
			connectButton = new JButton();
			connectButton.setText(Messages.getString("RemoteInstallDialog.ConnectButton"));
			connectButton.getAccessibleContext().setAccessibleName(Messages.getString("RemoteInstallDialog.ConnectButtonAccessibleName"));
			
			connectButton.addActionListener(new ActionListener()
	            {
					public void actionPerformed(ActionEvent e)
					{
						//Check if all fields are filled
						if(!systemAddressField.getText().trim().equals("") && !(userIdField.getText().trim().equals("")) && !(new String(passwordField.getPassword())).trim().equals(""))
						{
				        	//If there is a config file, check it exists
			        		if(dialogType == INSTALL_DIALOG)
			        		{
			        			// The file is built from the field text and kept in configFile
			        			// before its existence is tested, so configFile changes on every
			        			// install attempt.
			        			configFile = new File(configFileField.getText());
			        			
			        			if(!configFile.exists())
			        			{
				        			JOptionPane.showMessageDialog(RemoteInstallDialog.this,
				        					Messages.getString("RemoteInstallDialog.MsgBoxInputConfigFile"));
			        				// Returning leaves buttonHitted unchanged and the dialog open
			        				// so the user can correct the path.
			        				return;
			        			}
			        		}

			        		// Set before closing so a caller blocked on the modal dialog sees
			        		// CONNECT once setVisible returns.
			        		buttonHitted = CONNECT;
		            		closeDialogue();
        				}
				        else
				        {
				        	// Reached when the address, user id or password is empty or only
				        	// whitespace; the domain field is not part of this check.
				        	JOptionPane.showMessageDialog(RemoteInstallDialog.this, 
			        			Messages.getString("RemoteInstallDialog.MsgBoxInputAllFields"));
				        }
					}
				});
        }
        return connectButton;
	}
	
	/**
	 * This method initializes cancelButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getCancelButton()
	{
		if(cancelButton == null)
        {
			cancelButton = new JButton();
			cancelButton.setText(Messages.getString("RemoteInstallDialog.CancelButton"));
			cancelButton.getAccessibleContext().setAccessibleName(Messages.getString("RemoteInstallDialog.CancelButtonAccessibleName"));
			
			cancelButton.addActionListener(new ActionListener()
							{
								
								public void actionPerformed(ActionEvent e)
								{
									// Records CANCEL before closing so the value is in place when
									// a modal caller resumes.
									buttonHitted = CANCEL;
									closeDialogue();
								}
							});
        }
        return cancelButton;
	}
	
	private void closeDialogue()
	{
		// Hiding and then disposing ends a modal setVisible(true) call; the field objects stay
		// reachable, so the getters still return what was typed.
		this.setVisible(false);
		
		this.dispose();
	}

}
