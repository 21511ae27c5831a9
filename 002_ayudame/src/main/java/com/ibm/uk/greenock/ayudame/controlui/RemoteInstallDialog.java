package com.ibm.uk.greenock.ayudame.controlui;

import com.ibm.uk.greenock.ayudame.app.Messages;

import java.awt.Dimension;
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
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Modal-style form that collects an address, user ID, password and domain, plus a configuration
 * file and an auto-connect choice when built as an install dialog. The caller reads getButtonHit()
 * after the dialog closes, and reads the getters only when it equals CONNECT.
 */
public class RemoteInstallDialog extends TaskbarDialog
{
    /**
     * Kept for serialization compatibility of the Swing dialog. Change it only if the serialized
     * form is meant to break.
     */
    private static final long serialVersionUID = 1L;

    /*
     * Definition of constants for button actions .
     */
    public static final int /*
                             * The Connect button was clicked.
                             */
            CONNECT = 0;

    /**
     * This is the default value of buttonHit, so closing the window by any route other than
     * Connect reports CANCEL.
     */
    public static final int /*
                             * The Cancel button was clicked or the window was
                             * just closed.
                             */
            CANCEL = 1;

    // ///////////////////////////////////////////////////////////////////////
    //
    // Content of this panel.
    //
    // ///////////////////////////////////////////////////////////////////////

    private JPanel jContentPane = null;

    // ///////////////////////////////////////////////////////////////////////
    //
    // Fields that will control view variation for different dialog type.
    //
    // ///////////////////////////////////////////////////////////////////////

    public static final int /*
                             * Dialog type verifier : This is an install dialog.
                             */
            INSTALL_DIALOG = 1;

    /**
     * Any value other than INSTALL_DIALOG or UNINSTALL_DIALOG makes the constructor throw
     * IllegalArgumentException.
     */
    public static final int /*
                             * Dialog type verifier : This is an uninstall
                             * dialog.
                             */
            UNINSTALL_DIALOG = 2;

    /**
     * Fixed at construction. It decides whether the config file row, the Browse button and the
     * auto-connect box exist, and whether Connect checks the config file.
     */
    private int dialogType;

    // ///////////////////////////////////////////////////////////////////////
    //
    // Panel that contains all the user information input fields.
    //
    // ///////////////////////////////////////////////////////////////////////

    // All user information that will be used to connect and authenticate the
    // user against the system
    private JPanel userInfoPanel = null;

    // Text field that contains the address of the system
    // where the management interface is to be installed or uninstalled.
    private JTextField systemAddressField = null;

    // The user ID.
    private JTextField userIdField = null;

    // The password.
    private JPasswordField passwordField = null;

    // The domain.
    private JTextField domainField = null;

    // User can choose to have automatic connection.
    // This field will appear only in the installation dialog.
    private JCheckBox autoConnectCheckBox = null;

    // This will only be used in the installation dialog.
    private JTextField configFileField = null;

    // Opens a file chooser to pick another configuration file.
    private JButton browseButton = null;

    // ///////////////////////////////////////////////////////////////////////
    //
    // Panel that contains the "Connect" and "Cancel" button.
    //
    // ///////////////////////////////////////////////////////////////////////

    private JPanel buttonsPanel = null;

    // The "Connect" button.
    private JButton connectButton = null;

    // The "Cancel" button.
    private JButton cancelButton = null;

    /**
     * Resolved once, when the class loads, against the working directory at that moment. With a
     * working directory of C:\app it becomes C:\app\lib\win\trc_install.cfg. The backslashes make
     * it a Windows-style path.
     */
    private final static String DEFAULT_CONFIG_FILE = new File(
            "lib\\win\\trc_install.cfg").getAbsolutePath();

    // The configuration file chosen to continue with the installation.
    private File configFile = null;

    // The button that has been hit.
    private int buttonHit = CANCEL;

    static String copyright()
    {
        String copyrightText;
        copyrightText = "\n\nCopyright Example Corp. 2007,2009.\n\n";
        return copyrightText;
    }

    /**
     * dialogType must be INSTALL_DIALOG or UNINSTALL_DIALOG. parent must be non-null because its
     * bounds and icon are read.
     */
    public RemoteInstallDialog(int dialogType, JFrame parent)
    {
        super();
        initialize(dialogType, parent);
    }

    public String getSystemAddress()
    {
        return systemAddressField.getText();
    }

    public String getUserId()
    {
        return userIdField.getText();
    }

    /**
     * Copies the password chars into an immutable String, so the secret stays in memory until it
     * is garbage collected.
     */
    public String getPassword()
    {
        return new String(passwordField.getPassword());
    }

    public String getDomain()
    {
        return domainField.getText();
    }

    /**
     * Returns false for an uninstall dialog, because the check box is never created there.
     */
    public boolean isAutoConnect()
    {
        if (autoConnectCheckBox == null)
        {
            return false;
        }
        else
        {
            return autoConnectCheckBox.isSelected();
        }
    }

    /**
     * Null until Connect succeeds in an install dialog, and always null for an uninstall dialog.
     */
    public File getConfigFile()
    {
        return configFile;
    }

    /**
     * This is the button that has been hit. The operation retrieves that
     * information.
     * 
     * @return int An integer representing the button that has been hit.
     */
    public int getButtonHit()
    {
        return buttonHit;
    }

    /**
     * The order matters. dialogType must be set before getJContentPane(), because the panel
     * builder reads it to decide on the install-only rows. connectButton is only non-null once the
     * buttons panel has been built. pack() must run before the centring, because the centring uses
     * getWidth() and getHeight().
     */
    private void initialize(int dialogType, JFrame parent)
    {
        // Only two types of dialog are available. An install dialog and an
        // uninstall dialog.
        if ((dialogType != INSTALL_DIALOG) && (dialogType != UNINSTALL_DIALOG))
            throw new IllegalArgumentException();
        this.dialogType = dialogType;
        // The uninstall message key is spelt "DialogTItleUninstall". It must match the resource
        // bundle key exactly.
        if (dialogType == INSTALL_DIALOG)
            setTitle(Messages
                    .getString("RemoteInstallDialog.DialogTitleInstall")); //$NON-NLS-1$
        else if (dialogType == UNINSTALL_DIALOG)
        {
            setTitle(Messages
                    .getString("RemoteInstallDialog.DialogTItleUninstall")); //$NON-NLS-1$
        }
        setContentPane(getJContentPane());
        setResizable(false);
        // Set the name of this component for accessibility
        getAccessibleContext()
                .setAccessibleName(
                        Messages
                                .getString("RemoteInstallDialog.DialogAccessibleName")); //$NON-NLS-1$
        // Makes Enter trigger Connect, including its validation.
        getRootPane().setDefaultButton(connectButton);
        pack();
        // Centres the dialog over the parent. For example, a parent at x=100 with width 800 and a
        // dialog width of 300 gives x = 100 + (800-300)/2 = 350. The same calculation is done for
        // y.
        setLocation((int) (parent.getBounds().getX() + ((parent.getBounds()
                .getWidth() - getWidth()) / 2)), (int) (parent.getBounds()
                .getY() + ((parent.getBounds().getHeight() - getHeight()) / 2)));
        setIconImage(parent.getIconImage());
    }

    private JPanel getJContentPane()
    {
        if (jContentPane == null)
        {
            jContentPane = new JPanel();
            jContentPane.setLayout(new BoxLayout(jContentPane,
                    BoxLayout.PAGE_AXIS));
            jContentPane.add(getUserInfoPanel());
            jContentPane.add(getButtonsPanel());
        }
        return jContentPane;
    }

    /**
     * Builds a two-column grid with labels in column 0 and fields in column 1, in rows 0 to 3.
     * Install dialogs add rows 5, 6 and 8. The empty rows 4 and 7 have no height in GridBagLayout,
     * so they add no space.
     */
    private JPanel getUserInfoPanel()
    {
        if (userInfoPanel == null)
        {
            // Creation of the labels to match with the fields.
            JLabel systemAddressLabel = new JLabel(
                    Messages.getString("RemoteInstallDialog.AddressLabel")); //$NON-NLS-1$
            // Set the name of this component for accessibility
            systemAddressLabel.getAccessibleContext()
                    .setAccessibleName(
                            Messages
                                    .getString("RemoteInstallDialog.AddressLabelAccessibleName")); //$NON-NLS-1$
            // Provide a description for this component for accessibility
            systemAddressLabel
                    .getAccessibleContext()
                    .setAccessibleDescription(
                            Messages
                                    .getString("RemoteInstallDialog.AddressLabelAccessibleDesc")); //$NON-NLS-1$

            JLabel userIdLabel = new JLabel(
                    Messages.getString("RemoteInstallDialog.UserIdLabel")); //$NON-NLS-1$
            // Set the name of this component for accessibility
            userIdLabel.getAccessibleContext().setAccessibleName(
                    Messages
                            .getString("RemoteInstallDialog.UserIdLabelAccessibleName")); //$NON-NLS-1$
            // Provide a description for this component for accessibility
            userIdLabel.getAccessibleContext()
                    .setAccessibleDescription(
                            Messages
                                    .getString("RemoteInstallDialog.UserIdLabelAccessibleDesc")); //$NON-NLS-1$

            JLabel passwordLabel = new JLabel(
                    Messages.getString("RemoteInstallDialog.PasswordLabel")); //$NON-NLS-1$
            // Set the name of this component for accessibility
            passwordLabel.getAccessibleContext()
                    .setAccessibleName(
                            Messages
                                    .getString("RemoteInstallDialog.PasswordLabelAccessibleName")); //$NON-NLS-1$
            // Provide a description for this component for accessibility
            passwordLabel
                    .getAccessibleContext()
                    .setAccessibleDescription(
                            Messages
                                    .getString("RemoteInstallDialog.PasswordLabelAccessibleDesc")); //$NON-NLS-1$

            JLabel domainLabel = new JLabel(
                    Messages.getString("RemoteInstallDialog.DomainLabel")); //$NON-NLS-1$
            // Set the name of this component for accessibility
            domainLabel
                    .getAccessibleContext()
                    .setAccessibleName(
                            Messages
                                    .getString("RemoteInstallDialog.DomainLabelAccessibleName")); //$NON-NLS-1$
            // Provide a description for this component for accessibility
            domainLabel
                    .getAccessibleContext()
                    .setAccessibleDescription(
                            Messages
                                    .getString("RemoteInstallDialog.DomainLabelAccessibleDesc")); //$NON-NLS-1$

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

            // Creation of logical constraints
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
            userInfoPanel.add(getSystemAddressField(),
                    systemAddressFieldConstraints);
            userInfoPanel.add(getUserIdField(), userIdFieldConstraints);
            userInfoPanel.add(getPasswordField(), passwordFieldConstraints);
            userInfoPanel.add(getDomainField(), domainFieldConstraints);
            // setLabelFor ties each label to its field for screen readers. The lazy getters return
            // the same instances that were added above.
            systemAddressLabel.setLabelFor(getSystemAddressField());
            userIdLabel.setLabelFor(getUserIdField());
            passwordLabel.setLabelFor(getPasswordField());
            domainLabel.setLabelFor(getDomainField());

            // Creation of all externals fields to the install dialog
            if (dialogType == INSTALL_DIALOG)
            {
                JLabel configFileLabel = new JLabel(
                        Messages.getString("RemoteInstallDialog.ConfigFileLabel")); //$NON-NLS-1$

                GridBagConstraints configFileLabelConstraints = new GridBagConstraints();
                configFileLabelConstraints.gridx = 0;
                configFileLabelConstraints.gridy = 5;
                configFileLabelConstraints.insets = new Insets(5, 5, 5, 5);
                configFileLabelConstraints.anchor = GridBagConstraints.WEST;
                userInfoPanel.add(configFileLabel, configFileLabelConstraints);

                GridBagConstraints configFileFieldConstraints = new GridBagConstraints();
                configFileFieldConstraints.gridx = 1;
                configFileFieldConstraints.gridy = 5;
                // The top inset of 10 adds extra space above the config file row, separating it
                // from the credential rows.
                configFileFieldConstraints.insets = new Insets(10, 5, 5, 5);
                configFileFieldConstraints.anchor = GridBagConstraints.WEST;
                userInfoPanel.add(getConfigFileField(),
                        configFileFieldConstraints);

                GridBagConstraints browseButtonConstraints = new GridBagConstraints();
                browseButtonConstraints.gridx = 1;
                browseButtonConstraints.gridy = 6;
                browseButtonConstraints.insets = new Insets(5, 5, 5, 5);
                browseButtonConstraints.anchor = GridBagConstraints.WEST;
                userInfoPanel.add(getBrowseButton(), browseButtonConstraints);

                GridBagConstraints autoConnectConstraints = new GridBagConstraints();
                autoConnectConstraints.gridx = 1;
                autoConnectConstraints.gridy = 8;
                // The left inset of 0 lines the check box text up with the field column, since the
                // box already has its own padding.
                autoConnectConstraints.insets = new Insets(5, 0, 5, 5);
                autoConnectConstraints.anchor = GridBagConstraints.WEST;
                userInfoPanel.add(getAutoConnectCheckBox(),
                        autoConnectConstraints);

                configFileLabel.setLabelFor(getConfigFileField());
            }
        }
        return userInfoPanel;
    }

    private JTextField getSystemAddressField()
    {
        if (systemAddressField == null)
        {
            systemAddressField = new JTextField(20);
            // Set the name of this component for accessibility
            systemAddressField
                    .getAccessibleContext()
                    .setAccessibleName(
                            Messages
                                    .getString("RemoteInstallDialog.AddressTextFieldAccessibleName")); //$NON-NLS-1$
        }
        return systemAddressField;
    }

    private JTextField getUserIdField()
    {
        if (userIdField == null)
        {
            userIdField = new JTextField(15);
            // Set the name of this component for accessibility
            userIdField
                    .getAccessibleContext()
                    .setAccessibleName(
                            Messages
                                    .getString("RemoteInstallDialog.UserIdTextFieldAccessibleName")); //$NON-NLS-1$
        }
        return userIdField;
    }

    private JPasswordField getPasswordField()
    {
        if (passwordField == null)
        {
            passwordField = new JPasswordField(15);
            // Set the name of this component for accessibility
            passwordField
                    .getAccessibleContext()
                    .setAccessibleName(
                            Messages
                                    .getString("RemoteInstallDialog.PasswordTextFieldAccessibleName")); //$NON-NLS-1$
        }
        return passwordField;
    }

    private JTextField getDomainField()
    {
        if (domainField == null)
        {
            domainField = new JTextField(15);
            // Set the name of this component for accessibility
            domainField
                    .getAccessibleContext()
                    .setAccessibleName(
                            Messages
                                    .getString("RemoteInstallDialog.DomainTextFieldAccessibleName")); //$NON-NLS-1$
        }
        return domainField;
    }

    private JCheckBox getAutoConnectCheckBox()
    {
        if (autoConnectCheckBox == null)
        {
            // Created only for install dialogs. For uninstall dialogs this field stays null, and
            // isAutoConnect() depends on that.
            autoConnectCheckBox = new JCheckBox();
            autoConnectCheckBox.setText(Messages
                    .getString("RemoteInstallDialog.AutoConnectCheckBox")); //$NON-NLS-1$
            // Set the name of this component for accessibility
            autoConnectCheckBox
                    .getAccessibleContext()
                    .setAccessibleName(
                            Messages
                                    .getString("RemoteInstallDialog.AutoConnectAccessibleName")); //$NON-NLS-1$
            // Select automatic connection by default
            autoConnectCheckBox.setSelected(true);
        }
        return autoConnectCheckBox;
    }

    private JTextField getConfigFileField()
    {
        if (configFileField == null)
        {
            configFileField = new JTextField(20);
            // Set the name of this component for accessibility
            configFileField
                    .getAccessibleContext()
                    .setAccessibleName(
                            Messages
                                    .getString("RemoteInstallDialog.ConfigFileTextFieldAccessibleName")); //$NON-NLS-1$
            // Set the default config file
            configFileField.setText(DEFAULT_CONFIG_FILE);
        }
        return configFileField;
    }

    private JButton getBrowseButton()
    {
        if (browseButton == null)
        {
            browseButton = new JButton();
            browseButton.setText(Messages
                    .getString("RemoteInstallDialog.BrowseButton")); //$NON-NLS-1$
            // Set the name of this component for accessibility
            browseButton
                    .getAccessibleContext()
                    .setAccessibleName(
                            Messages
                                    .getString("RemoteInstallDialog.BrowseButtonAccessibleName")); //$NON-NLS-1$
            // Provide a description for this component for accessibility
            browseButton
                    .getAccessibleContext()
                    .setAccessibleDescription(
                            Messages
                                    .getString("RemoteInstallDialog.BrowseButtonAccessibleDesc")); //$NON-NLS-1$

            // The chooser starts in a relative Windows directory only when os.name starts with
            // "Win". Otherwise the empty path makes JFileChooser use its default directory.
            // Cancelling the chooser leaves the field unchanged.
            browseButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    String initialDirectory = ""; //$NON-NLS-1$
                    if (System.getProperty("os.name").startsWith("Win")) //$NON-NLS-1$ //$NON-NLS-2$
                        initialDirectory = ".\\lib\\win\\cfg"; //$NON-NLS-1$
                    JFileChooser fileChooser = new JFileChooser(initialDirectory);
                    fileChooser
                            .setDialogTitle(Messages
                                    .getString("RemoteInstallDialog.FileChooserDialogTitle")); //$NON-NLS-1$
                    if (fileChooser
                            .showDialog(
                                    RemoteInstallDialog.this,
                                    Messages
                                            .getString("RemoteInstallDialog.FileChooserDialogDefaultButton")) == JFileChooser.APPROVE_OPTION) //$NON-NLS-1$
                        configFileField.setText(fileChooser.getSelectedFile()
                                .getAbsolutePath());
                }
            });
        }
        return browseButton;
    }

    private JPanel getButtonsPanel()
    {
        if (buttonsPanel == null)
        {
            buttonsPanel = new JPanel();
            // Set a name for this component that pertains to accessibility
            buttonsPanel
                    .getAccessibleContext()
                    .setAccessibleName(
                            Messages
                                    .getString("RemoteInstallDialog.ButtonPanelAccessibleName")); //$NON-NLS-1$
            buttonsPanel.setLayout(new BoxLayout(buttonsPanel,
                    BoxLayout.LINE_AXIS));
            buttonsPanel.setBorder(BorderFactory.createEmptyBorder(10, 50, 10,
                    10));
            buttonsPanel.add(getConnectButton());
            buttonsPanel.add(Box.createRigidArea(new Dimension(50, 0)));
            buttonsPanel.add(getCancelButton());
        }
        return buttonsPanel;
    }

    private JButton getConnectButton()
    {
        if (connectButton == null)
        {
            connectButton = new JButton();
            connectButton.setText(Messages
                    .getString("RemoteInstallDialog.ConnectButton")); //$NON-NLS-1$
            // Set the name of this component for accessibility
            connectButton
                    .getAccessibleContext()
                    .setAccessibleName(
                            Messages
                                    .getString("RemoteInstallDialog.ConnectButtonAccessibleName")); //$NON-NLS-1$
            // Address, user ID and password must be non-blank after trimming. Domain may be empty.
            // In install mode the typed config path must also exist, otherwise the dialog stays
            // open. configFile is assigned before that check, so it can hold a path that does not
            // exist.
            connectButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    if ((systemAddressField.getText().trim().equals("")) //$NON-NLS-1$
                            || (userIdField.getText().trim().equals("")) //$NON-NLS-1$
                            || (new String(passwordField.getPassword()).trim()
                                    .equals(""))) //$NON-NLS-1$
                    {
                        JOptionPane
                                .showMessageDialog(
                                        RemoteInstallDialog.this,
                                        Messages
                                                .getString("RemoteInstallDialog.MsgBoxInputAllFields")); //$NON-NLS-1$
                    }
                    else
                    {
                        if (dialogType == INSTALL_DIALOG)
                        {
                            configFile = new File(configFileField.getText());
                            if (!configFile.exists())
                            {
                                JOptionPane
                                        .showMessageDialog(
                                                RemoteInstallDialog.this,
                                                Messages
                                                        .getString("RemoteInstallDialog.MsgBoxInputConfigFile")); //$NON-NLS-1$
                                return;
                            }
                        }
                        buttonHit = CONNECT;
                        // buttonHit is set before closing so the caller sees CONNECT once the
                        // dialog is no longer visible.
                        closeDialogue();
                    }
                }
            });
        }
        return connectButton;
    }

    private JButton getCancelButton()
    {
        if (cancelButton == null)
        {
            cancelButton = new JButton();
            cancelButton.setText(Messages
                    .getString("RemoteInstallDialog.CancelButton")); //$NON-NLS-1$
            // Set the name of this component for accessibility
            cancelButton
                    .getAccessibleContext()
                    .setAccessibleName(
                            Messages
                                    .getString("RemoteInstallDialog.CancelButtonAccessibleName")); //$NON-NLS-1$
            cancelButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    buttonHit = CANCEL;
                    closeDialogue();
                }
            });
        }
        return cancelButton;
    }

    /**
     * Hides the dialog and then releases its native resources. Field values can still be read
     * through the getters afterwards.
     */
    private void closeDialogue()
    {
        setVisible(false);
        dispose();
    }

    /*
     * Following methods are used to initialize the fields of this dialog.
     */

    /**
     * Initialization of the configuration file text field.
     * 
     * @param configFile
     *            The default configuration file path string
     */
    public void initConfigFile(String configFile)
    {
        // Safe to call before or after construction of the panel, because the lazy getter creates
        // the field if needed. On an uninstall dialog this creates a field that is never shown.
        getConfigFileField().setText(configFile);
    }

    /**
     * Initialization of the password text field.
     * 
     * @param passwd
     *            The password string in the form of a byte vector.
     */
    public void initPassword(byte[] passwd)
    {
        // The bytes are decoded with the platform default charset, so non-ASCII passwords depend
        // on that encoding.
        getPasswordField().setText(new String(passwd));
    }

    /**
     * Initialization of the system address text field.
     * 
     * @param address
     *            The address string.
     */
    public void initSystemAddress(String address)
    {
        getSystemAddressField().setText(address);
    }

    /**
     * Initialization of the user ID text field.
     * 
     * @param userid
     *            The user ID string.
     */
    public void initUserId(String userid)
    {
        getUserIdField().setText(userid);
    }
}
