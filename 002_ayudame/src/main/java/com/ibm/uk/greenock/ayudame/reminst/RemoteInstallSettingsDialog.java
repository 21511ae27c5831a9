/*
 * Builds and drives a modal settings dialog that gathers the target platform, host, credentials,
 * port, folders and option flags for a remote install or uninstall job, and hands them back as a
 * RemoteInstallBean. Each widget and dialog held in a field is created lazily by its getter on
 * first use, and the main dialog's getter also lays out the form and calls reset to load platform
 * defaults. The caller shows the dialog with setVisible(true), which blocks because the dialog is
 * modal, then reads getButtonHit, getRemoteInstallBean and isAutoConnectSelected. The platform
 * radio buttons route through switchPlatform, which swaps per-platform values kept in instance
 * fields, and the OK button runs validate, which builds the bean only when every check passes.
 */
package com.ibm.uk.greenock.ayudame.reminst;

import com.ibm.uk.greenock.ayudame.app.Messages;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Dialog collecting the settings for a remote install or uninstall.
 */
public class RemoteInstallSettingsDialog
{
    /**
     * Returns a fixed notice string built from literals, with blank lines before and after it; it
     * reads no instance state and has package access.
     */
    static String copyright()
    {
        return "\n\n"
             + "Copyright Example Vendor 2007,2009.\n"
             + "\n";
    }

    /**
     * Preferred size shared by the main dialog's OK, Cancel and advanced buttons and by both
     * uninstall close buttons; the install advanced dialog's close button sets its own smaller 100
     * by 22 size instead.
     */
    private static final Dimension BUTTON_SIZE = new Dimension(120, 26);
    
    /**
     * Values stored in buttonHit: 1 after OK passes validation, 2 after Cancel or the window close
     * box; buttonHit stays 0, which matches neither, until one of those has happened.
     */
    public static final int BUTTON_OK = 1;
    public static final int BUTTON_CANCEL = 2;
    
    /**
     * Top-level modal dialog; it is assigned inside getMainDialog before its content pane is
     * built, which lets getContentPane call getMainDialog without starting a second build.
     */
    private JDialog mainDialog;
    private JPanel contentPane;
    
    private JLabel targetTypeLabel;
    private ButtonGroup targetTypeButtonGroup;
    private JRadioButton targetWindowsRadioButton;
    private JRadioButton targetLinuxRadioButton;

    private JLabel targetAddressLabel;
    private JTextField targetAddressTextField;

    private JLabel targetUserNameLabel;
    private JTextField targetUserNameTextField;

    private JLabel targetPasswordLabel;
    private JPasswordField targetPasswordField;

    /**
     * Laid out only in mode 0, yet created whenever the main content pane is built because it is
     * placed in the focus list; isAutoConnectSelected reads it in any mode.
     */
    private JCheckBox autoConnectCheckBox;

    private JButton okButton;
    private JButton cancelButton;
    private JButton showAdvancedButton;
    
    /**
     * Traversal policy for the main dialog, built from an ordered Vector in getContentPane; the
     * same pattern gives each of the three secondary dialogs its own policy field.
     */
    private CustomFocusPolicy installSettingsFocusPolicy;

    /**
     * Advanced dialog opened only from the advanced button in mode 0; its port, folder and
     * checkbox fields are read by validate even if the user never opens it, so reset fills them
     * with defaults up front.
     */
    private JDialog advancedDialog;
    private JPanel advancedContentPane;

    private JLabel portLabel;
    private JTextField portTextField;

    private JLabel installationDirectoryLabel;
    private JTextField installationDirectoryTextField;

    private JLabel temporaryDirectoryLabel;
    private JTextField temporaryDirectoryTextField;

    /**
     * These three checkboxes sit in the install advanced dialog, but validate copies all of them
     * into the bean in every mode, so in other modes they carry whatever reset and switchPlatform
     * left in them.
     */
    private JCheckBox useFipsCheckBox;
    private JCheckBox useWinLogonCheckBox;
    private JCheckBox useAcceptanceCheckBox;

    private JButton closeSettingsButton;
    private CustomFocusPolicy installAdvancedSettingsFocusPolicy;
    
    /**
     * Saved per-platform values for the user name and the two folder fields; switchPlatform writes
     * the side being left and reads the side being entered. The Linux trio is first filled by
     * reset from the platform 1 defaults, the Windows trio only on the first move to Linux.
     */
    private String windowsUser;
    private String windowsInst;
    private String windowsTemp;
    private String linuxUser;
    private String linuxInst;
    private String linuxTemp;
    /**
     * WinLogon checkbox state kept while Linux is shown, since switchPlatform forces the box off
     * and disabled for Linux and puts this value back on return to Windows.
     */
    private boolean windowsUseWinLogon;

    /**
     * Secondary modal dialog for uninstall options on Windows, opened by the advanced button when
     * mode is not 0 and the Windows radio button is selected at the moment of the click.
     */
    private JDialog windowsUninstallAdvancedDialog;
    private JPanel windowsUninstalladvancedContentPane;
    private JCheckBox removeAllInstancesCheckBox;
    private JCheckBox fullSearchCheckBox;
    private JButton closeWindowsUninstallAdvancedSettingsButton;
    private CustomFocusPolicy windowsUninstallAdvancedSettingsFocusPolicy;
    
    /**
     * Linux counterpart, opened in the same non-zero mode when the Windows radio button is not
     * selected; it holds a single checkbox and its close button.
     */
    private JDialog linuxUninstallAdvancedDialog;
    private JPanel linuxUninstalladvancedContentPane;
    private JCheckBox removeBackupConfigurationCheckBox;
    private JButton closeLinuxUninstallAdvancedSettingsButton;
    private CustomFocusPolicy linuxUninstallAdvancedSettingsFocusPolicy;
    
    /**
     * Parent frame for the main dialog, used to centre it and as the owner of every validation
     * warning box.
     */
    private Frame owner;
    /**
     * Set by the OK, Cancel and window-close handlers just before the main dialog hides; see
     * BUTTON_OK and BUTTON_CANCEL for the values.
     */
    private int buttonHit;
    /**
     * Mode 0 picks the install title, the install advanced dialog and the auto-connect row; any
     * other value picks the uninstall title and uninstall advanced dialogs, although validate
     * fills the uninstall flags only when mode is exactly 1.
     */
    private int mode;
    /**
     * Result holder, null until validate succeeds; each successful validate replaces it with a new
     * bean, and a later Cancel leaves the previous one in place.
     */
    private RemoteInstallBean remoteInstallBean;
    /**
     * Consulted only in reset to learn which platforms may be chosen; reset runs during the first
     * getMainDialog call, so a null controller ends in a NullPointerException there.
     */
    private ReminstController reminstController;

    /**
     * Creates a new RemoteInstallSettingsDialog.
     */
    public RemoteInstallSettingsDialog(final Frame owner,
                                       final int mode,
                                       final ReminstController reminstController)
    {
        // Only stores the arguments; no Swing component exists until setVisible, or
        // isAutoConnectSelected, first reaches a lazy getter.
        this.owner = owner;
        this.mode = mode;
        this.reminstController = reminstController;
    }

    private JDialog getMainDialog()
    {
        // The first call builds, lays out and resets the dialog; later calls return the same
        // instance, so reset runs once per object and field values persist from one showing to the
        // next.
        if (this.mainDialog == null)
        {
            // Only the title depends on mode here; the third constructor argument makes the dialog
            // modal, which is why setVisible(true) blocks its caller until a handler hides it.
            if (this.mode == 0)
            {
                this.mainDialog = new JDialog(this.owner,
                                              Messages.getString("RemoteInstallDialog.DialogTitleInstall"), //$NON-NLS-1$
                                              true);
            }
            else
            {
                this.mainDialog = new JDialog(this.owner,
                                              Messages.getString("RemoteInstallDialog.DialogTitleUninstall"), //$NON-NLS-1$
                                              true);
            }
            this.mainDialog.getAccessibleContext().setAccessibleName(
                Messages.getString("RemoteInstallDialog.DialogAccessibleName")); //$NON-NLS-1$
            // The field was set just above, so the getContentPane call, which itself calls
            // getMainDialog to install the focus policy, receives this dialog instead of building
            // another one.
            this.mainDialog.setContentPane(getContentPane());
            // With DO_NOTHING_ON_CLOSE the close box does not hide the window by itself; the
            // listener below hides it and records Cancel, so closing the window reports the same
            // result as the Cancel button.
            this.mainDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
            this.mainDialog.addWindowListener(
                new WindowAdapter()
                {
                    public void windowClosing(final WindowEvent e)
                    {
                        RemoteInstallSettingsDialog.this.buttonHit = BUTTON_CANCEL;
                        getMainDialog().setVisible(false);
                    }
                }
            );
            // pack takes the 600 by 180 preferred size of the content pane, and centring on the
            // owner comes after it so the final size is already known.
            this.mainDialog.pack();
            this.mainDialog.setLocationRelativeTo(this.owner);
            
            // reset runs after the layout exists and calls the same lazy getters; it also builds
            // the advanced-dialog fields, though not that dialog itself, so validate can read them
            // in any mode.
            reset();
        }
        return this.mainDialog;
    }

    /**
     * Builds the main form on a GridBagLayout using grid columns 1, 3, 4, 5 and 7 and odd rows 1
     * to 9; the unused indices in between hold nothing and so take no space.
     */
    private JPanel getContentPane()
    {
        if (this.contentPane == null)
        {
            this.contentPane = new JPanel(new GridBagLayout());
            // Fixed preferred size; pack in getMainDialog sizes the window from this value instead
            // of asking the layout to compute one from the children.
            this.contentPane.setPreferredSize(new Dimension(600, 180));
            this.contentPane.add(getTargetTypeLabel(),
                                 new GridBagConstraints(1,
                                                        1,
                                                        1,
                                                        1,
                                                        0.0,
                                                        0.0,
                                                        GridBagConstraints.CENTER,
                                                        GridBagConstraints.BOTH,
                                                        new Insets(20, 20, 5, 5),
                                                        0,
                                                        0));
            // The platform buttons sit in columns 3 and 4 of row 1, to the right of the platform
            // label in column 1.
            this.contentPane.add(getTargetWindowsRadioButton(),
                                 new GridBagConstraints(3,
                                                        1,
                                                        1,
                                                        1,
                                                        0.0,
                                                        0.0,
                                                        GridBagConstraints.CENTER,
                                                        GridBagConstraints.HORIZONTAL,
                                                        new Insets(20, 5, 5, 5),
                                                        0,
                                                        0));
            this.contentPane.add(getTargetLinuxRadioButton(),
                                 new GridBagConstraints(4,
                                                        1,
                                                        1,
                                                        1,
                                                        0.0,
                                                        0.0,
                                                        GridBagConstraints.WEST,
                                                        GridBagConstraints.HORIZONTAL,
                                                        new Insets(20, 5, 5, 5),
                                                        0,
                                                        0));
            // Empty filler with weightx 1.0 in column 5 of row 1 takes the spare width, which
            // pushes the OK button out to column 7 at the right edge.
            this.contentPane.add(new JPanel(),
                                 new GridBagConstraints(5,
                                                        1,
                                                        1,
                                                        1,
                                                        1.0,
                                                        0.0,
                                                        GridBagConstraints.WEST,
                                                        GridBagConstraints.HORIZONTAL,
                                                        new Insets(20, 5, 5, 5),
                                                        0,
                                                        0));
            // Column 7 holds OK, Cancel and the advanced button in rows 1, 3 and 7, each with a
            // 20-pixel right inset so they line up along the edge.
            this.contentPane.add(getOkButton(),
                                 new GridBagConstraints(7,
                                                        1,
                                                        1,
                                                        1,
                                                        0.0,
                                                        0.0,
                                                        GridBagConstraints.CENTER,
                                                        GridBagConstraints.BOTH,
                                                        new Insets(20, 5, 5, 20),
                                                        0,
                                                        0));
            this.contentPane.add(getTargetAddressLabel(),
                                 new GridBagConstraints(1,
                                                        3,
                                                        1,
                                                        1,
                                                        0.0,
                                                        0.0,
                                                        GridBagConstraints.CENTER,
                                                        GridBagConstraints.BOTH,
                                                        new Insets(5, 20, 5, 5),
                                                        0,
                                                        0));
            // The address field spans columns 3 to 5 with weightx 1.0, so it widens with the
            // dialog while the label column stays at its natural size.
            this.contentPane.add(getTargetAddressTextField(),
                                 new GridBagConstraints(3,
                                                        3,
                                                        3,
                                                        1,
                                                        1.0,
                                                        0.0,
                                                        GridBagConstraints.CENTER,
                                                        GridBagConstraints.HORIZONTAL,
                                                        new Insets(5, 5, 5, 5),
                                                        0,
                                                        0));
            this.contentPane.add(getCancelButton(),
                                 new GridBagConstraints(7,
                                                        3,
                                                        1,
                                                        1,
                                                        0.0,
                                                        0.0,
                                                        GridBagConstraints.CENTER,
                                                        GridBagConstraints.BOTH,
                                                        new Insets(5, 5, 5, 20),
                                                        0,
                                                        0));
            this.contentPane.add(getTargetUserNameLabel(),
                                 new GridBagConstraints(1,
                                                        5,
                                                        1,
                                                        1,
                                                        0.0,
                                                        0.0,
                                                        GridBagConstraints.CENTER,
                                                        GridBagConstraints.BOTH,
                                                        new Insets(5, 20, 5, 5),
                                                        0,
                                                        0));
            // User name and password fields span columns 3 and 4 with weightx 0.7, so they grow
            // with the dialog but stay narrower than the address field above.
            this.contentPane.add(getTargetUserNameTextField(),
                                 new GridBagConstraints(3,
                                                        5,
                                                        2,
                                                        1,
                                                        0.7,
                                                        0.0,
                                                        GridBagConstraints.CENTER,
                                                        GridBagConstraints.HORIZONTAL,
                                                        new Insets(5, 5, 5, 5),
                                                        0,
                                                        0));
            // Filler with weightx 0.3 set against the 0.7 of the user name field, so the field
            // takes most but not all of the spare width in its row.
            this.contentPane.add(new JPanel(),
                                 new GridBagConstraints(4,
                                                        5,
                                                        1,
                                                        1,
                                                        0.3,
                                                        0.0,
                                                        GridBagConstraints.CENTER,
                                                        GridBagConstraints.HORIZONTAL,
                                                        new Insets(5, 5, 5, 20),
                                                        0,
                                                        0));
            this.contentPane.add(getTargetPasswordLabel(),
                                 new GridBagConstraints(1,
                                                        7,
                                                        1,
                                                        1,
                                                        0.0,
                                                        0.0,
                                                        GridBagConstraints.CENTER,
                                                        GridBagConstraints.BOTH,
                                                        new Insets(5, 20, 5, 5),
                                                        0,
                                                        0));
            this.contentPane.add(getTargetPasswordField(),
                                 new GridBagConstraints(3,
                                                        7,
                                                        2,
                                                        1,
                                                        0.7,
                                                        0.0,
                                                        GridBagConstraints.CENTER,
                                                        GridBagConstraints.HORIZONTAL,
                                                        new Insets(5, 5, 5, 5),
                                                        0,
                                                        0));
            this.contentPane.add(new JPanel(),
                                 new GridBagConstraints(4,
                                                        7,
                                                        3,
                                                        1,
                                                        0.4,
                                                        0.0,
                                                        GridBagConstraints.CENTER,
                                                        GridBagConstraints.HORIZONTAL,
                                                        new Insets(5, 5, 5, 5),
                                                        0,
                                                        0));
            this.contentPane.add(getShowAdvancedButton(),
                                 new GridBagConstraints(7,
                                                        7,
                                                        1,
                                                        1,
                                                        0.0,
                                                        0.0,
                                                        GridBagConstraints.CENTER,
                                                        GridBagConstraints.BOTH,
                                                        new Insets(5, 5, 5, 20),
                                                        0,
                                                        0));
            // The auto-connect row spanning all seven columns is laid out only in mode 0; in other
            // modes the box never appears and isAutoConnectSelected returns its initial unselected
            // state.
            if (this.mode == 0)
            {
                this.contentPane.add(getAutoConnectCheckBox(),
                                     new GridBagConstraints(1,
                                                            9,
                                                            7,
                                                            1,
                                                            0.0,
                                                            0.0,
                                                            GridBagConstraints.CENTER,
                                                            GridBagConstraints.BOTH,
                                                            new Insets(5, 20, 20, 20),
                                                            0,
                                                            0));
            }

            /*
             * Install the focus policy.
             */
            final Vector focusables = new Vector(10);
            // The order of this Vector is the order handed to CustomFocusPolicy: the panel first,
            // then the platform choice, the three text entries, the auto-connect box and the three
            // buttons.
            focusables.add(this.contentPane);
            focusables.add(getTargetWindowsRadioButton());
            focusables.add(getTargetLinuxRadioButton());
            focusables.add(getTargetAddressTextField());
            focusables.add(getTargetUserNameTextField());
            focusables.add(getTargetPasswordField());
            focusables.add(getAutoConnectCheckBox());
            focusables.add(getOkButton());
            focusables.add(getCancelButton());
            focusables.add(getShowAdvancedButton());

            this.installSettingsFocusPolicy = new CustomFocusPolicy(focusables);

            // getMainDialog returns the dialog already stored in its field, since this method is
            // first reached from inside that dialog's build.
            getMainDialog().setFocusTraversalPolicy(this.installSettingsFocusPolicy);
        }
        return this.contentPane;
    }

    private JLabel getTargetTypeLabel()
    {
        if (this.targetTypeLabel == null)
        {
            this.targetTypeLabel = new JLabel(Messages.getString("RemoteInstallDialog.PlatformType")); //$NON-NLS-1$
        }
        return this.targetTypeLabel;
    }

    /**
     * One group shared by both platform buttons, so selecting one clears the other and at most one
     * platform is shown as chosen.
     */
    private ButtonGroup getTargetTypeButtonGroup()
    {
        if (this.targetTypeButtonGroup == null)
        {
            this.targetTypeButtonGroup = new ButtonGroup();
        }
        return this.targetTypeButtonGroup;
    }

    private JRadioButton getTargetWindowsRadioButton()
    {
        if (this.targetWindowsRadioButton == null)
        {
            this.targetWindowsRadioButton = new JRadioButton(Messages.getString("RemoteInstallDialog.PlatformWindowsTitle")); //$NON-NLS-1$
            this.targetWindowsRadioButton.getAccessibleContext().setAccessibleName(
                "RemoteInstallDialog.PlatformWindowsAccessibleName"); //$NON-NLS-1$
            getTargetTypeButtonGroup().add(this.targetWindowsRadioButton);
            
            /*
             * Action Listener to swap the platform specific field values.
             */
            this.targetWindowsRadioButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Clicking Windows calls switchPlatform(0); the guard there ignores the click
                    // while Windows values are already in the fields, so nothing is overwritten.
                    switchPlatform(0);
                }
            });
        }
        return this.targetWindowsRadioButton;
    }

    private JRadioButton getTargetLinuxRadioButton()
    {
        if (this.targetLinuxRadioButton == null)
        {
            this.targetLinuxRadioButton = new JRadioButton(Messages.getString("RemoteInstallDialog.PlatformLinuxTitle")); //$NON-NLS-1$
            this.targetLinuxRadioButton.getAccessibleContext().setAccessibleName(
                "RemoteInstallDialog.PlatformLinuxAccessibleName"); //$NON-NLS-1$
            getTargetTypeButtonGroup().add(this.targetLinuxRadioButton);

            /*
             * Action Listener to swap the platform specific field values.
             */
            this.targetLinuxRadioButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Clicking Linux calls switchPlatform(1), which saves the Windows values and
                    // loads the Linux ones; a repeated click is ignored by the same guard.
                    switchPlatform(1);
                }
            });
        }
        return this.targetLinuxRadioButton;
    }

    private JLabel getTargetAddressLabel()
    {
        if (this.targetAddressLabel == null)
        {
            this.targetAddressLabel = new JLabel(Messages.getString("RemoteInstallDialog.TargetHost")); //$NON-NLS-1$
            // setLabelFor ties the label to its field; through the lazy getter it also creates the
            // field here if the label happens to be built first.
            this.targetAddressLabel.setLabelFor(getTargetAddressTextField());
        }
        return this.targetAddressLabel;
    }
    
    private JTextField getTargetAddressTextField()
    {
        if (this.targetAddressTextField == null)
        {
            this.targetAddressTextField = new JTextField();
            this.targetAddressTextField.getAccessibleContext().setAccessibleName(
                "RemoteInstallDialog.TargetHostAccessibleName"); //$NON-NLS-1$
        }
        return this.targetAddressTextField;
    }

    private JLabel getTargetUserNameLabel()
    {
        if (this.targetUserNameLabel == null)
        {
            this.targetUserNameLabel = new JLabel(Messages.getString("RemoteInstallDialog.UserName")); //$NON-NLS-1$
            this.targetUserNameLabel.setLabelFor(getTargetUserNameTextField());
        }
        return this.targetUserNameLabel;
    }
    
    private JTextField getTargetUserNameTextField()
    {
        if (this.targetUserNameTextField == null)
        {
            this.targetUserNameTextField = new JTextField();
            this.targetUserNameTextField.getAccessibleContext().setAccessibleName(
                "RemoteInstallDialog.UserNameAccessibleName"); //$NON-NLS-1$
        }
        return this.targetUserNameTextField;
    }

    private JLabel getTargetPasswordLabel()
    {
        if (this.targetPasswordLabel == null)
        {
            this.targetPasswordLabel = new JLabel(Messages.getString("RemoteInstallDialog.Password")); //$NON-NLS-1$
            this.targetPasswordLabel.setLabelFor(getTargetPasswordField());
        }
        return this.targetPasswordLabel;
    }
    
    private JPasswordField getTargetPasswordField()
    {
        if (this.targetPasswordField == null)
        {
            this.targetPasswordField = new JPasswordField();
            this.targetPasswordField.getAccessibleContext().setAccessibleName(
                "RemoteInstallDialog.PasswordAccessibleName"); //$NON-NLS-1$
        }
        return this.targetPasswordField;
    }
    
    private JButton getOkButton() 
    {
        if (this.okButton == null)
        {
            this.okButton = new JButton(Messages.getString("RemoteInstallDialog.OkButton")); //$NON-NLS-1$
            this.okButton.getAccessibleContext().setAccessibleName(
                "RemoteInstallDialog.OkButtonAccessibleName"); //$NON-NLS-1$
            
            this.okButton.setPreferredSize(BUTTON_SIZE);
            // OK hides the dialog only when validate passes; on failure validate has already shown
            // a warning and focused the bad field, and the dialog stays open with buttonHit
            // unchanged.
            this.okButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    if (validate())
                    {
                        // buttonHit is set before hiding because hiding lets the blocked
                        // setVisible(true) call return, and the caller reads the result right
                        // after.
                        RemoteInstallSettingsDialog.this.buttonHit = BUTTON_OK;
                        getMainDialog().setVisible(false);
                    }
                }
            });
        }
        return this.okButton;
    }

    private JButton getCancelButton() 
    {
        if (this.cancelButton == null)
        {
            this.cancelButton = new JButton(Messages.getString("RemoteInstallDialog.CancelButton")); //$NON-NLS-1$
            this.cancelButton.getAccessibleContext().setAccessibleName(
                "RemoteInstallDialog.CancelButtonAccessibleName"); //$NON-NLS-1$

            this.cancelButton.setPreferredSize(BUTTON_SIZE);
            this.cancelButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Cancel skips validation and leaves remoteInstallBean as it was, which is
                    // null unless an earlier OK succeeded on this same object.
                    RemoteInstallSettingsDialog.this.buttonHit = BUTTON_CANCEL;
                    getMainDialog().setVisible(false);
                }
            });
        }
        return this.cancelButton;
    }

    private JButton getShowAdvancedButton() 
    {
        if (this.showAdvancedButton == null)
        {
            this.showAdvancedButton = new JButton(Messages.getString("RemoteInstallDialog.ShowAdvancedButton")); //$NON-NLS-1$
            this.showAdvancedButton.getAccessibleContext().setAccessibleName(
                "RemoteInstallDialog.ShowAdvancedButtonAccessibleName"); //$NON-NLS-1$

            this.showAdvancedButton.setPreferredSize(BUTTON_SIZE);
            this.showAdvancedButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Which advanced dialog opens is decided at click time: mode 0 gets the
                    // install one, other modes pick by the current platform radio button. Each of
                    // these dialogs is modal, so this handler waits until it is hidden again.
                    if (RemoteInstallSettingsDialog.this.mode == 0)
                    {
                        getAdvancedDialog().setVisible(true);
                    }
                    else
                    {
                        if (getTargetWindowsRadioButton().isSelected() == true) 
                        {
                            getWindowsUninstallAdvancedDialog().setVisible(true);
                        }
                        else
                        {
                            getLinuxUninstallAdvancedDialog().setVisible(true);
                        }
                    }
                }
            });
        }
        return this.showAdvancedButton;
    }

    private JCheckBox getAutoConnectCheckBox() 
    {
        if (this.autoConnectCheckBox == null)
        {
            this.autoConnectCheckBox = new JCheckBox(Messages.getString("RemoteInstallDialog.AutoConnectCheckBox")); //$NON-NLS-1$
            this.autoConnectCheckBox.getAccessibleContext().setAccessibleName(
            Messages.getString("RemoteInstallDialog.AutoConnectAccessibleName")); //$NON-NLS-1$
        }
        return this.autoConnectCheckBox;
    }

    private JDialog getAdvancedDialog()
    {
        if (this.advancedDialog == null)
        {
            // Owned by the main dialog and modal, so the main form cannot be used while it is
            // open; the field is set before getAdvancedContentPane runs for the same reentry
            // reason as in getMainDialog.
            this.advancedDialog = new JDialog(getMainDialog(),
                                              Messages.getString("RemoteInstallDialog.AdvancedSettingsDialogTitle"), //$NON-NLS-1$
                                              true);            
            this.advancedDialog.getAccessibleContext().setAccessibleName(
                Messages.getString("RemoteInstallDialog.AdvancedSettingsDialogAccessibleName")); //$NON-NLS-1$
            this.advancedDialog.setContentPane(getAdvancedContentPane());
            // Closing the window only hides it through the listener below; the edits stay in the
            // fields and are judged later by validate, so this dialog has no cancel of its own.
            this.advancedDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
            this.advancedDialog.addWindowListener(
                new WindowAdapter()
                {
                    public void windowClosing(WindowEvent e)
                    {
                        getAdvancedDialog().setVisible(false);
                    }
                }
            );
            // Sized from the 590 by 210 preferred size of its pane and then centred over the main
            // dialog.
            this.advancedDialog.pack();
            this.advancedDialog.setLocationRelativeTo(getMainDialog());
        }
        return this.advancedDialog;
    }

    /**
     * Same grid scheme as the main form: labels in column 1, fields from column 3, the close
     * button at column 5 of row 1, and checkboxes in rows 7, 9 and 11.
     */
    private JPanel getAdvancedContentPane()
    {
        if (this.advancedContentPane == null)
        {
            this.advancedContentPane = new JPanel(new GridBagLayout());
            this.advancedContentPane.setPreferredSize(new Dimension(590, 210));
            this.advancedContentPane.add(getPortLabel(),
                                         new GridBagConstraints(1,
                                                                1,
                                                                1,
                                                                1,
                                                                0.0,
                                                                0.0,
                                                                GridBagConstraints.WEST,
                                                                GridBagConstraints.VERTICAL,
                                                                new Insets(20, 20, 5, 5),
                                                                0,
                                                                0));
            // Port field at column 3 with weightx 0.5, sharing the spare width of its row with the
            // filler in column 4 beside it.
            this.advancedContentPane.add(getPortTextField(),
                                         new GridBagConstraints(3,
                                                                1,
                                                                1,
                                                                1,
                                                                0.5,
                                                                0.0,
                                                                GridBagConstraints.CENTER,
                                                                GridBagConstraints.HORIZONTAL,
                                                                new Insets(20, 5, 5, 5),
                                                                0,
                                                                0));
            this.advancedContentPane.add(new JPanel(),
                                         new GridBagConstraints(4,
                                                                1,
                                                                1,
                                                                1,
                                                                0.5,
                                                                0.0,
                                                                GridBagConstraints.CENTER,
                                                                GridBagConstraints.HORIZONTAL,
                                                                new Insets(20, 5, 5, 5),
                                                                0,
                                                                0));
            // The close button takes column 5 of the first row with a 20-pixel right inset,
            // mirroring where OK sits on the main form.
            this.advancedContentPane.add(getCloseSettingsButton(),
                                         new GridBagConstraints(5,
                                                                1,
                                                                1,
                                                                1,
                                                                0.0,
                                                                0.0,
                                                                GridBagConstraints.CENTER,
                                                                GridBagConstraints.HORIZONTAL,
                                                                new Insets(20, 5, 5, 20),
                                                                0,
                                                                0));

            this.advancedContentPane.add(getInstallationDirectoryLabel(),
                                         new GridBagConstraints(1,
                                                                3,
                                                                1,
                                                                1,
                                                                0.0,
                                                                0.0,
                                                                GridBagConstraints.WEST,
                                                                GridBagConstraints.VERTICAL,
                                                                new Insets(5, 20, 5, 5),
                                                                0,
                                                                0));
            // Folder fields span columns 3 and 4 with weightx 1.0, so they stretch wider than the
            // port field above them.
            this.advancedContentPane.add(getInstallationDirectoryTextField(),
                                         new GridBagConstraints(3,
                                                                3,
                                                                2,
                                                                1,
                                                                1.0,
                                                                0.0,
                                                                GridBagConstraints.CENTER,
                                                                GridBagConstraints.HORIZONTAL,
                                                                new Insets(5, 5, 5, 5),
                                                                0,
                                                                0));

            this.advancedContentPane.add(getTemporaryDirectoryLabel(),
                                         new GridBagConstraints(1,
                                                                5,
                                                                1,
                                                                1,
                                                                0.0,
                                                                0.0,
                                                                GridBagConstraints.WEST,
                                                                GridBagConstraints.VERTICAL,
                                                                new Insets(5, 20, 5, 5),
                                                                0,
                                                                0));
            this.advancedContentPane.add(getTemporaryDirectoryTextField(),
                                         new GridBagConstraints(3,
                                                                5,
                                                                2,
                                                                1,
                                                                1.0,
                                                                0.0,
                                                                GridBagConstraints.CENTER,
                                                                GridBagConstraints.HORIZONTAL,
                                                                new Insets(5, 5, 5, 5),
                                                                0,
                                                                0));

            // Each checkbox spans columns 1 to 3 and is anchored west; the last one carries a
            // 20-pixel bottom inset that closes off the panel.
            this.advancedContentPane.add(getUseFipsCheckBox(),
                                         new GridBagConstraints(1,
                                                                7,
                                                                3,
                                                                1,
                                                                1.0,
                                                                0.0,
                                                                GridBagConstraints.WEST,
                                                                GridBagConstraints.HORIZONTAL,
                                                                new Insets(5, 20, 5, 5),
                                                                0,
                                                                0));
            this.advancedContentPane.add(getUseWinLogonCheckBox(),
                                         new GridBagConstraints(1,
                                                                9,
                                                                3,
                                                                1,
                                                                1.0,
                                                                0.0,
                                                                GridBagConstraints.WEST,
                                                                GridBagConstraints.HORIZONTAL,
                                                                new Insets(5, 20, 5, 5),
                                                                0,
                                                                0));
            this.advancedContentPane.add(getUseAcceptanceCheckBox(),
                                         new GridBagConstraints(1,
                                                                11,
                                                                3,
                                                                1,
                                                                1.0,
                                                                0.0,
                                                                GridBagConstraints.WEST,
                                                                GridBagConstraints.HORIZONTAL,
                                                                new Insets(5, 20, 20, 5),
                                                                0,
                                                                0));

            /*
             * Install the focus policy.
             */
            final Vector focusables = new Vector(8);
            // Focus order for this dialog: panel, port, the two folders, the three checkboxes,
            // then the close button.
            focusables.add(this.advancedContentPane);
            focusables.add(getPortTextField());
            focusables.add(getInstallationDirectoryTextField());
            focusables.add(getTemporaryDirectoryTextField());
            focusables.add(getUseFipsCheckBox());
            focusables.add(getUseWinLogonCheckBox());
            focusables.add(getUseAcceptanceCheckBox());
            focusables.add(getCloseSettingsButton());
            this.installAdvancedSettingsFocusPolicy = new CustomFocusPolicy(focusables);
            // getAdvancedDialog returns the dialog already stored in its field, since this pane is
            // first built from inside that dialog's build.
            getAdvancedDialog().setFocusTraversalPolicy(this.installAdvancedSettingsFocusPolicy);
        }
        return this.advancedContentPane;
    }
    
    private JLabel getPortLabel()
    {
        if (this.portLabel == null)
        {
            this.portLabel = new JLabel(Messages.getString("RemoteInstallDialog.Port")); //$NON-NLS-1$
            this.portLabel.setLabelFor(getPortTextField());
        }
        return this.portLabel;
    }
    
    /**
     * Holds plain text, not a number; validate parses it and rejects anything that is not an
     * integer in its accepted range.
     */
    private JTextField getPortTextField() 
    {
        if (this.portTextField == null)
        {
            this.portTextField = new JTextField();
            this.portTextField.getAccessibleContext().setAccessibleName(
                Messages.getString("RemoteInstallDialog.PortAccessibleName")); //$NON-NLS-1$
        }
        return this.portTextField;
    }
    
    private JLabel getInstallationDirectoryLabel()
    {
        if (this.installationDirectoryLabel == null)
        {
            this.installationDirectoryLabel = new JLabel(Messages.getString("RemoteInstallDialog.InstallationDirectory")); //$NON-NLS-1$
            this.installationDirectoryLabel.setLabelFor(getInstallationDirectoryTextField());
            // The label text is left-aligned inside its cell, while the cell itself is anchored
            // west by the layout constraints.
            this.installationDirectoryLabel.setHorizontalAlignment(SwingConstants.LEFT);
        }
        return this.installationDirectoryLabel;
    }
    
    private JTextField getInstallationDirectoryTextField() 
    {
        if (this.installationDirectoryTextField == null)
        {
            this.installationDirectoryTextField = new JTextField();
            this.installationDirectoryTextField.getAccessibleContext().setAccessibleName(
                Messages.getString("RemoteInstallDialog.InstallationDirectoryAccessibleName")); //$NON-NLS-1$
        }
        return this.installationDirectoryTextField;
    }
    
    private JLabel getTemporaryDirectoryLabel()
    {
        if (this.temporaryDirectoryLabel == null)
        {
            this.temporaryDirectoryLabel = new JLabel(Messages.getString("RemoteInstallDialog.TemporaryDirectory")); //$NON-NLS-1$
            this.temporaryDirectoryLabel.setLabelFor(getTemporaryDirectoryTextField());
            this.temporaryDirectoryLabel.setHorizontalAlignment(SwingConstants.LEFT);
        }
        return this.temporaryDirectoryLabel;
    }
    
    private JTextField getTemporaryDirectoryTextField() 
    {
        if (this.temporaryDirectoryTextField == null)
        {
            this.temporaryDirectoryTextField = new JTextField();
            this.temporaryDirectoryTextField.getAccessibleContext().setAccessibleName(
                Messages.getString("RemoteInstallDialog.TemporaryDirectoryAccessibleName")); //$NON-NLS-1$
        }
        return this.temporaryDirectoryTextField;
    }
    
    /**
     * Set from the default bean by reset and copied into the result bean by validate, whatever the
     * mode or platform.
     */
    private JCheckBox getUseFipsCheckBox() 
    {
        if (this.useFipsCheckBox == null)
        {
            this.useFipsCheckBox = new JCheckBox(Messages.getString("RemoteInstallDialog.UseFipsCheckBox")); //$NON-NLS-1$
            this.useFipsCheckBox.getAccessibleContext().setAccessibleName(
            Messages.getString("RemoteInstallDialog.UseFipsCheckBoxAccessibleName")); //$NON-NLS-1$
        }
        return this.useFipsCheckBox;
    }

    /**
     * Forced off and disabled by switchPlatform while Linux is selected; its Windows state is kept
     * in windowsUseWinLogon meanwhile.
     */
    private JCheckBox getUseWinLogonCheckBox() 
    {
        if (this.useWinLogonCheckBox == null)
        {
            this.useWinLogonCheckBox = new JCheckBox(Messages.getString("RemoteInstallDialog.UseWinLogonCheckBox")); //$NON-NLS-1$
            this.useWinLogonCheckBox.getAccessibleContext().setAccessibleName(
                Messages.getString("RemoteInstallDialog.UseWinLogonCheckBoxAccessibleName")); //$NON-NLS-1$
        }
        return this.useWinLogonCheckBox;
    }

    /**
     * Like the FIPS box, set from the default bean by reset and copied into the result bean by
     * validate in every mode.
     */
    private JCheckBox getUseAcceptanceCheckBox() 
    {
        if (this.useAcceptanceCheckBox == null)
        {
            this.useAcceptanceCheckBox = new JCheckBox(Messages.getString("RemoteInstallDialog.UseAcceptanceCheckBox")); //$NON-NLS-1$
            this.useAcceptanceCheckBox.getAccessibleContext().setAccessibleName(
                Messages.getString("RemoteInstallDialog.UseAcceptanceCheckBoxAccessibleName")); //$NON-NLS-1$
        }
        return this.useAcceptanceCheckBox;
    }

    private JButton getCloseSettingsButton() 
    {
        if (this.closeSettingsButton == null)
        {
            // Labelled from the same OK key as the main button, yet it only hides this dialog and
            // validates nothing.
            this.closeSettingsButton = new JButton(Messages.getString("RemoteInstallDialog.OkButton")); //$NON-NLS-1$
            this.closeSettingsButton.getAccessibleContext().setAccessibleName("RemoteInstallDialog.OkButton"); //$NON-NLS-1$

            this.closeSettingsButton.setPreferredSize(new Dimension(100, 22));
            this.closeSettingsButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Focus moves to the pane, the first entry of this dialog's focus list, before
                    // the dialog is hidden; the field values are left untouched for validate.
                    getAdvancedContentPane().requestFocus();
                    getAdvancedDialog().setVisible(false);
                }
            });
        }
        return this.closeSettingsButton;
    }

    /**
     * Get the button that was hit to close this dialogue.
     */
    public int getButtonHit()
    {
        // 0 until the main dialog has been closed once through OK, Cancel or the close box; the
        // value persists across showings, so it reflects the most recent close.
        return this.buttonHit;
    }

    /**
     * Show or hide this dialogue.
     */ 
    public void setVisible(boolean b)
    {
        // The first call builds everything through getMainDialog; passing true blocks until a
        // handler hides the modal dialog, after which getButtonHit holds the outcome.
        getMainDialog().setVisible(b);
    }
    
    /**
     * Resets the UI to default values.
     */
    private void reset()
    {
        // Platform 0 defaults go straight into the visible fields, matching the Windows button
        // selected below; the Linux defaults go into the saved stores instead.
        RemoteInstallBean defaultBean = RemoteInstallBean.getDefault(0);
        
        // Host and password start empty, so validate rejects an OK until both have been typed.
        this.getTargetAddressTextField().setText(null);
        this.getTargetUserNameTextField().setText(defaultBean.getUser());
        this.getTargetPasswordField().setText(null);
        // The port is shown as text made from the default bean's integer, which validate parses
        // back into an int.
        this.getPortTextField().setText(String.valueOf(defaultBean.getListeningPort()));
        this.getInstallationDirectoryTextField().setText(defaultBean.getInstallationFolder());
        this.getTemporaryDirectoryTextField().setText(defaultBean.getTemporaryFolder());
        // This selection is provisional; the lines below reselect according to what the controller
        // allows.
        this.getTargetWindowsRadioButton().setSelected(true);
        
        RemoteInstallBean linuxDefaultBean = RemoteInstallBean.getDefault(1);
        linuxUser = linuxDefaultBean.getUser();
        linuxInst = linuxDefaultBean.getInstallationFolder();
        linuxTemp = linuxDefaultBean.getTemporaryFolder();
        
        // The controller decides which platforms may be chosen; each radio button is enabled to
        // match, and the selection below follows the same answers.
        boolean isWindows = reminstController.isWindowsOk();
        boolean isLinux = reminstController.isLinuxOk();
        getTargetWindowsRadioButton().setEnabled(isWindows);
        getTargetLinuxRadioButton().setEnabled(isLinux);
        // Selection rule: Windows is selected when allowed; Linux is selected only when Windows is
        // not allowed and Linux is. For example isWindows false and isLinux true selects Linux and
        // then loads the Linux values.
        getTargetWindowsRadioButton().setSelected(isWindows);
        getTargetLinuxRadioButton().setSelected(isWindows == false && isLinux == true);
        // setSelected fires no action, so the Linux field values are put in here.
        if (isWindows == false && isLinux == true) switchPlatform(1);
        
        // The option checkboxes take the platform 0 defaults, the same bean that supplied the
        // visible field values above.
        this.getUseFipsCheckBox().setSelected(defaultBean.isUseFips());
        this.getUseWinLogonCheckBox().setSelected(defaultBean.isUseWinLogon());
        this.getUseAcceptanceCheckBox().setSelected(defaultBean.isUseAcceptance());
    }
    
    /**
     * Checks the user input.
     * 
     * @return true if valid, otherwise false.
     */
    private boolean validate()
    {
        /*
         * Host IP address may not be empty after trimming.
         */
        String text = this.getTargetAddressTextField().getText();
        // Each check trims first, so a field of only spaces counts as empty; on failure a warning
        // is shown over the owner frame, focus goes to the offending field and no later field is
        // checked.
        if (text == null || (text = text.trim()).length() == 0)
        {
            JOptionPane.showMessageDialog(this.owner,
                                          Messages.getString("rtd.validation1"),
                                          Messages.getString("RemoteInstallDialog.TitleError"),
                                          JOptionPane.WARNING_MESSAGE);
            this.getTargetAddressTextField().requestFocus();
            return false;
        }
        // The trimmed text is what gets stored, so leading or trailing spaces typed into the host
        // field do not reach the bean.
        String address = text;
        
        /*
         * User name may not be empty after trimming.
         */
        text = this.getTargetUserNameTextField().getText();
        if (text == null || (text = text.trim()).length() == 0)
        {
            JOptionPane.showMessageDialog(this.owner,
                                          Messages.getString("rtd.validation2"),
                                          Messages.getString("RemoteInstallDialog.TitleError"),
                                          JOptionPane.WARNING_MESSAGE);
            this.getTargetUserNameTextField().requestFocus();
            return false;
        }
        String user = text;
        
        /*
         * Password may not be empty.
         */
        char[] password = this.getTargetPasswordField().getPassword();
        // The password is checked for length only, without trimming; the char array from
        // getPassword is later passed to setPassword.
        if (password == null || password.length == 0)
        {
            JOptionPane.showMessageDialog(this.owner,
                                          Messages.getString("rtd.validation3"),
                                          Messages.getString("RemoteInstallDialog.TitleError"),
                                          JOptionPane.WARNING_MESSAGE);
            
            this.getTargetPasswordField().requestFocus();
            return false;
        }
        
        /*
         * Port number must be a numeric value in the range 1..65536.
         */
        int port;
        try
        {
            text = this.getPortTextField().getText();
            // parseInt does not trim and throws on null, empty or non-digit text; any
            // RuntimeException maps to -1 so one range check covers both cases. Example: "8080"
            // gives 8080 and passes, while " 8080" or "abc" gives -1 and fails.
            port = Integer.parseInt(text);
        }
        catch (RuntimeException e)
        {
            port = -1;
        }
        // Zero and negative values fail here, and so do values above 65536, for example 70000.
        if (port < 1 || port > 65536)
        {
            JOptionPane.showMessageDialog(this.owner,
                                          Messages.getString("rtd.validation4"),
                                          Messages.getString("RemoteInstallDialog.TitleError"),
                                          JOptionPane.WARNING_MESSAGE);
            this.getPortTextField().requestFocus();
            return false;
        }
        
        /*
         * Installation directory may not be empty after trimming.
         */
        text = this.getInstallationDirectoryTextField().getText();
        // The folder checks read fields from the advanced dialog, which may never have been
        // opened; their content then comes from reset or from switchPlatform.
        if (text == null || (text = text.trim()).length() == 0)
        {
            JOptionPane.showMessageDialog(this.owner,
                                          Messages.getString("rtd.validation5"),
                                          Messages.getString("RemoteInstallDialog.TitleError"),
                                          JOptionPane.WARNING_MESSAGE);
            this.getInstallationDirectoryTextField().requestFocus();
            return false;
        }
        String installationDirectory = text;
        
        /*
         * Temporary directory may not be empty after trimming.
         */
        text = this.getTemporaryDirectoryTextField().getText();
        if (text == null || (text = text.trim()).length() == 0)
        {
            JOptionPane.showMessageDialog(this.owner,
                                          Messages.getString("rtd.validation6"),
                                          Messages.getString("RemoteInstallDialog.TitleError"),
                                          JOptionPane.WARNING_MESSAGE);
            this.getTemporaryDirectoryTextField().requestFocus();
            return false;
        }
        String temporaryDirectory = text;
        
        /*
         * No error found - store the input and return true.
         */
        this.remoteInstallBean = new RemoteInstallBean();
        // A fresh bean is built only after every check passed, so a failed OK leaves any earlier
        // bean intact. The platform is 0 when the Windows radio button is selected and 1
        // otherwise.
        this.remoteInstallBean.setTargetPlatform(this.getTargetWindowsRadioButton().isSelected() ? 0
                                                                                                 : 1);
        this.remoteInstallBean.setTarget(address);
        this.remoteInstallBean.setUser(user);
        this.remoteInstallBean.setPassword(password);
        this.remoteInstallBean.setListeningPort(port);
        this.remoteInstallBean.setInstallationFolder(installationDirectory);
        this.remoteInstallBean.setTemporaryFolder(temporaryDirectory);
        // Uninstall flags are filled only when mode is exactly 1, and only for the selected
        // platform; the checkboxes are read even if their dialog was never opened, in which case a
        // lazily built box reports unselected.
        if (this.mode == 1)
        {
            if (this.getTargetWindowsRadioButton().isSelected())
            {
                this.remoteInstallBean.setFullSearchEnabled(getFullSearchCheckBox().isSelected());
                this.remoteInstallBean.setRemoveAllInstancesEnabled(getRemoveAllInstancesCheckBox().isSelected());
            } 
            else {
                this.remoteInstallBean.setDeleteBackupConfigurationFileEnabled(getRemoveBackupConfigurationCheckBox().isSelected());
            }
        }
        
        // These three flags are copied in every mode and on both platforms, after the
        // platform-specific uninstall flags.
        this.remoteInstallBean.setUseFips(this.getUseFipsCheckBox().isSelected());
        this.remoteInstallBean.setUseWinLogon(this.getUseWinLogonCheckBox().isSelected());
        this.remoteInstallBean.setUseAcceptance(this.getUseAcceptanceCheckBox().isSelected());

        return true;
    }

    /**
     * Remember values for fields that make changes when platform is switched and set default values.
     */
    private void switchPlatform(final int platform)
    {
        // The user name field is enabled only while Windows is the active platform, so a click on
        // the platform already shown changes nothing.
        if ((platform == 0) == this.getTargetUserNameTextField().isEnabled())
        {
            // Returning here also skips the password clear at the end, so a repeated click keeps
            // what was typed.
            return;
        }
        // Worked case: reset with only Linux allowed calls switchPlatform(1) while the user name
        // field is still enabled, so the guard lets it through; the platform 0 defaults just
        // written by reset are saved as the Windows values and the Linux defaults are loaded.
        if (platform == 1)
        {
            // Save the Windows side before overwriting the shared fields; without this step the
            // later switch back would restore old or null values.
            this.windowsUser = this.getTargetUserNameTextField().getText();
            this.windowsInst = this.getInstallationDirectoryTextField().getText();
            this.windowsTemp = this.getTemporaryDirectoryTextField().getText();
            
            this.getTargetUserNameTextField().setText(this.linuxUser);
            // Disabling the user name field both blocks editing for Linux and marks Linux as the
            // active platform for the guard above.
            this.getTargetUserNameTextField().setEnabled(false);
            this.getInstallationDirectoryTextField().setText(this.linuxInst);
            this.getTemporaryDirectoryTextField().setText(this.linuxTemp);
            
            // Remember the WinLogon choice before forcing it off, so returning to Windows can
            // restore it.
            this.windowsUseWinLogon = this.getUseWinLogonCheckBox().isSelected();
            this.getUseWinLogonCheckBox().setSelected(false);
            this.getUseWinLogonCheckBox().setEnabled(false);
        }
        else
        {
            // Mirror of the Linux branch: save the Linux-side values, including any folder edits
            // made while Linux was shown, before loading the Windows ones.
            this.linuxUser = this.getTargetUserNameTextField().getText();
            this.linuxInst = this.getInstallationDirectoryTextField().getText();
            this.linuxTemp = this.getTemporaryDirectoryTextField().getText();
            
            // These stores hold the values saved on the way to Linux.
            this.getTargetUserNameTextField().setText(this.windowsUser);
            // Re-enabling the user name field marks Windows as active again for the guard, and
            // lets the user edit the name.
            this.getTargetUserNameTextField().setEnabled(true);
            this.getInstallationDirectoryTextField().setText(this.windowsInst);
            this.getTemporaryDirectoryTextField().setText(this.windowsTemp);
            
            // Restores the choice saved on the move to Linux and makes the box usable again.
            this.getUseWinLogonCheckBox().setSelected(this.windowsUseWinLogon);
            this.getUseWinLogonCheckBox().setEnabled(true);
        }
        
        // The password is cleared on each real platform change, so credentials typed for one
        // platform are not carried to the other.
        this.getTargetPasswordField().setText(null);
    }
    
    /**
     * Get the job parameters.
     */
    public RemoteInstallBean getRemoteInstallBean()
    {
        // Null until the first successful OK; read it only when getButtonHit returns BUTTON_OK,
        // since otherwise it may be an older bean or null.
        return this.remoteInstallBean;
    }

    /**
     * Get if the user selected the auto connect option.
     */
    public boolean isAutoConnectSelected()
    {
        // Reads the checkbox directly, creating it if the dialog was never built; outside mode 0
        // it is never shown, so it stays unselected.
        return getAutoConnectCheckBox().isSelected();
    }
    
    private JDialog getWindowsUninstallAdvancedDialog()
    {
        if (this.windowsUninstallAdvancedDialog == null)
        {
            // Same construction as the install advanced dialog: owned by the main dialog, modal,
            // field assigned before its pane is built, and closing only hides it.
            this.windowsUninstallAdvancedDialog = new JDialog(getMainDialog(),
                                              Messages.getString("RemoteInstallDialog.WindowsUninstallAdvancedSettingsDialogTitle"), //$NON-NLS-1$
                                              true);            
            this.windowsUninstallAdvancedDialog.getAccessibleContext().setAccessibleName(
                Messages.getString("RemoteInstallDialog.WindowsUninstallAdvancedAdvancedSettingsDialogAccessibleName")); //$NON-NLS-1$
            this.windowsUninstallAdvancedDialog.setContentPane(getWindowsUninstallAdvancedContentPane());
            this.windowsUninstallAdvancedDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
            this.windowsUninstallAdvancedDialog.addWindowListener(
                new WindowAdapter()
                {
                    public void windowClosing(WindowEvent e)
                    {
                        getWindowsUninstallAdvancedDialog().setVisible(false);
                    }
                }
            );
            // Packed from the fixed 400 by 100 pane size and centred over the main dialog.
            this.windowsUninstallAdvancedDialog.pack();
            this.windowsUninstallAdvancedDialog.setLocationRelativeTo(getMainDialog());
        }
        return this.windowsUninstallAdvancedDialog;
    }
    
    private JPanel getWindowsUninstallAdvancedContentPane()
    {
        if (this.windowsUninstalladvancedContentPane == null)
        {
            this.windowsUninstalladvancedContentPane = new JPanel(new GridBagLayout());
            // Fixed 400 by 100 size; the two checkboxes stack in column 1, rows 1 and 3, with the
            // close button at column 5 of row 1.
            this.windowsUninstalladvancedContentPane.setPreferredSize(new Dimension(400, 100));
            
            this.windowsUninstalladvancedContentPane.add(getRemoveAllInstancesCheckBox(),
                                         new GridBagConstraints(1,
                                                                1,
                                                                1,
                                                                1,
                                                                1.0,
                                                                0.0,
                                                                GridBagConstraints.CENTER,
                                                                GridBagConstraints.HORIZONTAL,
                                                                new Insets(20, 20, 5, 5),
                                                                0,
                                                                0));
            this.windowsUninstalladvancedContentPane.add(getFullSearchCheckBox(),
                                         new GridBagConstraints(1,
                                                                3,
                                                                1,
                                                                1,
                                                                1.0,
                                                                0.0,
                                                                GridBagConstraints.CENTER,
                                                                GridBagConstraints.HORIZONTAL,
                                                                new Insets(5, 20, 20, 5),
                                                                0,
                                                                0));
            this.windowsUninstalladvancedContentPane.add(getCloseWindowsUninstallAdvancedSettingsButton(),
                                         new GridBagConstraints(5,
                                                                1,
                                                                1,
                                                                1,
                                                                0.0,
                                                                0.0,
                                                                GridBagConstraints.CENTER,
                                                                GridBagConstraints.HORIZONTAL,
                                                                new Insets(20, 5, 20, 20),
                                                                0,
                                                                0));
            
            /*
             * Install the focus policy.
             */
            final Vector focusables = new Vector(4);
            // Focus order for this dialog: panel, the two checkboxes, then the close button.
            focusables.add(this.windowsUninstalladvancedContentPane);
            focusables.add(getRemoveAllInstancesCheckBox());
            focusables.add(getFullSearchCheckBox());
            focusables.add(getCloseWindowsUninstallAdvancedSettingsButton());
            this.windowsUninstallAdvancedSettingsFocusPolicy = new CustomFocusPolicy(focusables);
            getWindowsUninstallAdvancedDialog().setFocusTraversalPolicy(this.windowsUninstallAdvancedSettingsFocusPolicy);
        }
        return this.windowsUninstalladvancedContentPane;
    }

    /**
     * Read by validate only in mode 1 with Windows selected; its tooltip text comes through
     * Messages like its label.
     */
    private JCheckBox getRemoveAllInstancesCheckBox() 
    {
        if (this.removeAllInstancesCheckBox == null)
        {
            this.removeAllInstancesCheckBox = new JCheckBox(Messages.getString("RemoteInstallDialog.RemoveAllInstancesCheckBox")); //$NON-NLS-1$
            this.removeAllInstancesCheckBox.getAccessibleContext().setAccessibleName(
            Messages.getString("RemoteInstallDialog.RemoveAllInstancesCheckBoxAccessibleName")); //$NON-NLS-1$
            this.removeAllInstancesCheckBox.setToolTipText(Messages.getString("RemoteInstallDialog.RemoveAllInstancesCheckBoxTooltip")); //$NON-NLS-1$
        }
        return this.removeAllInstancesCheckBox;
    }
    
    /**
     * Read under the same conditions as the remove-all box; both values are copied into the bean
     * together.
     */
    private JCheckBox getFullSearchCheckBox() 
    {
        if (this.fullSearchCheckBox == null)
        {
            this.fullSearchCheckBox = new JCheckBox(Messages.getString("RemoteInstallDialog.FullSearchCheckBox")); //$NON-NLS-1$
            this.fullSearchCheckBox.getAccessibleContext().setAccessibleName(
            Messages.getString("RemoteInstallDialog.FullSearchCheckBoxAccessibleName")); //$NON-NLS-1$
            this.fullSearchCheckBox.setToolTipText(Messages.getString("RemoteInstallDialog.FullSearchCheckBoxTooltip")); //$NON-NLS-1$
        }
        return this.fullSearchCheckBox;
    }
    
    private JButton getCloseWindowsUninstallAdvancedSettingsButton() 
    {
        if (this.closeWindowsUninstallAdvancedSettingsButton == null)
        {
            this.closeWindowsUninstallAdvancedSettingsButton = new JButton(Messages.getString("RemoteInstallDialog.OkButton")); //$NON-NLS-1$
            this.closeWindowsUninstallAdvancedSettingsButton.getAccessibleContext().setAccessibleName("RemoteInstallDialog.OkButton"); //$NON-NLS-1$

            // Uses BUTTON_SIZE like the main buttons, unlike the install advanced dialog's close
            // button.
            this.closeWindowsUninstallAdvancedSettingsButton.setPreferredSize(BUTTON_SIZE);
            this.closeWindowsUninstallAdvancedSettingsButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Hides the dialog after moving focus to its pane; the checkbox states stay
                    // until validate reads them.
                    getWindowsUninstallAdvancedContentPane().requestFocus();
                    getWindowsUninstallAdvancedDialog().setVisible(false);
                }
            });
        }
        return this.closeWindowsUninstallAdvancedSettingsButton;
    }  
    
    private JDialog getLinuxUninstallAdvancedDialog()
    {
        if (this.linuxUninstallAdvancedDialog == null)
        {
            // Mirror of the Windows uninstall dialog: owned by the main dialog, modal, and built
            // with its field assigned before the pane.
            this.linuxUninstallAdvancedDialog = new JDialog(getMainDialog(),
                                              Messages.getString("RemoteInstallDialog.LinuxUninstallAdvancedSettingsDialogTitle"), //$NON-NLS-1$
                                              true);            
            this.linuxUninstallAdvancedDialog.getAccessibleContext().setAccessibleName(
                Messages.getString("RemoteInstallDialog.LinuxUninstallAdvancedAdvancedSettingsDialogAccessibleName")); //$NON-NLS-1$
            this.linuxUninstallAdvancedDialog.setContentPane(getLinuxUninstallAdvancedContentPane());
            // Closing the window only hides it, keeping the checkbox state for validate, as with
            // the other secondary dialogs.
            this.linuxUninstallAdvancedDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
            this.linuxUninstallAdvancedDialog.addWindowListener(
                new WindowAdapter()
                {
                    public void windowClosing(WindowEvent e)
                    {
                        getLinuxUninstallAdvancedDialog().setVisible(false);
                    }
                }
            );
            this.linuxUninstallAdvancedDialog.pack();
            this.linuxUninstallAdvancedDialog.setLocationRelativeTo(getMainDialog());
        }
        return this.linuxUninstallAdvancedDialog;
    }

    private JPanel getLinuxUninstallAdvancedContentPane()
    {
        if (this.linuxUninstalladvancedContentPane == null)
        {
            this.linuxUninstalladvancedContentPane = new JPanel(new GridBagLayout());
            // One checkbox in column 1 and the close button in column 3, on a fixed 400 by 100
            // pane.
            this.linuxUninstalladvancedContentPane.setPreferredSize(new Dimension(400, 100));

            this.linuxUninstalladvancedContentPane.add(getRemoveBackupConfigurationCheckBox(),
                                         new GridBagConstraints(1,
                                                                1,
                                                                1,
                                                                1,
                                                                1.0,
                                                                0.0,
                                                                GridBagConstraints.CENTER,
                                                                GridBagConstraints.HORIZONTAL,
                                                                new Insets(20, 20, 20, 5),
                                                                0,
                                                                0));
            this.linuxUninstalladvancedContentPane.add(getCloseLinuxUninstallAdvancedSettingsButton(),
                                         new GridBagConstraints(3,
                                                                1,
                                                                1,
                                                                1,
                                                                0.0,
                                                                0.0,
                                                                GridBagConstraints.CENTER,
                                                                GridBagConstraints.HORIZONTAL,
                                                                new Insets(20, 5, 20, 20),
                                                                0,
                                                                0));
            
            /*
             * Install the focus policy.
             */
            final Vector focusables = new Vector(3);
            // Focus order for this dialog: panel, checkbox, close button.
            focusables.add(this.linuxUninstalladvancedContentPane);
            focusables.add(getRemoveBackupConfigurationCheckBox());
            focusables.add(getCloseLinuxUninstallAdvancedSettingsButton());
            this.linuxUninstallAdvancedSettingsFocusPolicy = new CustomFocusPolicy(focusables);
            getLinuxUninstallAdvancedDialog().setFocusTraversalPolicy(this.linuxUninstallAdvancedSettingsFocusPolicy);
        }
        return this.linuxUninstalladvancedContentPane;
    }

    /**
     * Read by validate only in mode 1 when the Windows radio button is not selected.
     */
    private JCheckBox getRemoveBackupConfigurationCheckBox() 
    {
        if (this.removeBackupConfigurationCheckBox == null)
        {
            this.removeBackupConfigurationCheckBox = new JCheckBox(Messages.getString("RemoteInstallDialog.RemoveBackConfigurationCheckBox")); //$NON-NLS-1$
            this.removeBackupConfigurationCheckBox.getAccessibleContext().setAccessibleName(
            Messages.getString("RemoteInstallDialog.RemoveBackConfigurationCheckBoxAccessibleName")); //$NON-NLS-1$
            this.removeBackupConfigurationCheckBox.setToolTipText(Messages.getString("RemoteInstallDialog.RemoveBackConfigurationCheckBoxTooltip")); //$NON-NLS-1$
        }
        return this.removeBackupConfigurationCheckBox;
    }
    
    private JButton getCloseLinuxUninstallAdvancedSettingsButton() 
    {
        if (this.closeLinuxUninstallAdvancedSettingsButton == null)
        {
            this.closeLinuxUninstallAdvancedSettingsButton = new JButton(Messages.getString("RemoteInstallDialog.OkButton")); //$NON-NLS-1$
            this.closeLinuxUninstallAdvancedSettingsButton.getAccessibleContext().setAccessibleName("RemoteInstallDialog.OkButton"); //$NON-NLS-1$

            this.closeLinuxUninstallAdvancedSettingsButton.setPreferredSize(BUTTON_SIZE);
            this.closeLinuxUninstallAdvancedSettingsButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Same close pattern as the other secondary dialogs: focus to the pane, then
                    // hide, keeping the checkbox state.
                    getLinuxUninstallAdvancedContentPane().requestFocus();
                    getLinuxUninstallAdvancedDialog().setVisible(false);
                }
            });
        }
        return this.closeLinuxUninstallAdvancedSettingsButton;
    }  
}
