/*
 * Builds a settings dialog that copies patient-side options from a PatientInstallPreferences
 * object into checkboxes, radio buttons and text fields, and writes them back when OK is pressed.
 * Construction runs initialize, which builds the whole component tree through lazily creating
 * getters, packs and centres the dialog, and only then loads the stored values, because
 * setPreferences dereferences the fields those getters fill. Change listeners enable or disable
 * dependent controls and stop the random and specific password checkboxes from both being
 * selected. OK records OK, saves and closes, Cancel records CANCEL and closes, and the caller
 * reads getButtonHitted afterwards.
 */
package com.ibm.uk.greenock.ayudame.gui;

import com.ibm.uk.greenock.ayudame.app.Messages;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;

/**
 * <p>
 * Title: PatientSettingsDialog
 * </p>
 * <p>
 * Description: General Settings for the Patient application.
 * </p>
 * 
 */

public class PatientSettingsDialog extends javax.swing.JDialog
{
    /**
     * Value getButtonHitted returns after the OK button was pressed; the OK listener sets it
     * before saving and closing.
     */
    public static final int OK = 0;

    /**
     * Value getButtonHitted returns after Cancel; it is also the starting value of buttonHitted,
     * so closing the dialog any other way reports CANCEL too.
     */
    public static final int CANCEL = 1;

    /**
     * Root of the dialog's content, stacking the top, general and button panels vertically in that
     * order; built once by getJContentPane.
     */
    private javax.swing.JPanel jContentPane = null;

    /**
     * Holds the authentication panel and the security panel side by side with a 5 pixel gap
     * between them.
     */
    private javax.swing.JPanel topPanel = null;

    private javax.swing.JPanel authenticationPanel = null;

    private javax.swing.JPanel credentialsPanel = null;

    private javax.swing.JPanel securityPanel = null;

    private javax.swing.JPanel generalPanel = null;

    private javax.swing.JPanel genLeftColumnPanel = null;

    private javax.swing.JPanel genRightColumnPanel = null;

    private javax.swing.JPanel attemptsPanel = null;

    /**
     * Its change listener enables the administrator and member radios when selected, and disables
     * them and the groups area when cleared.
     */
    private javax.swing.JCheckBox authWinCheckBox = null;

    /**
     * Groups the administrator and member radios so that selecting one clears the other; the
     * buttons are added by their getters, not here.
     */
    private javax.swing.ButtonGroup authRadioButtons = new ButtonGroup();

    private javax.swing.JRadioButton authAdminRadio = null;

    private javax.swing.JRadioButton authMemberRadio = null;

    /**
     * Shows one group name per line; the CheckUserGroup setting holds the same names joined by
     * ';', and setPreferences and savePreferences convert between the two forms.
     */
    private javax.swing.JTextArea authGroupsArea = null;

    /**
     * Kept from being selected together with authSpecificCheckBox by the two change listeners;
     * both may be clear at the same time.
     */
    private javax.swing.JCheckBox authRandomCheckBox = null;

    private javax.swing.JCheckBox authSpecificCheckBox = null;

    private javax.swing.JCheckBox authAllowChangeCheckBox = null;

    /**
     * User name saved through setAccessSetting as AccessData, and only while authSpecificCheckBox
     * is selected.
     */
    private javax.swing.JTextField authSpecificUserField = null;

    /**
     * Password saved through setAccessSetting as AccessParam, under the same condition as the user
     * name field.
     */
    private javax.swing.JPasswordField authSpecificPassField = null;

    /**
     * Its listener enables secNoAskCheckBox and secCustomCheckBox when selected, and disables them
     * and the message area when cleared.
     */
    private javax.swing.JCheckBox secConfirmCheckBox = null;

    private javax.swing.JCheckBox secNoAskCheckBox = null;

    private javax.swing.JCheckBox secCustomCheckBox = null;

    /**
     * Holds the takeover confirmation text; enabled only while secCustomCheckBox is selected.
     */
    private javax.swing.JTextArea secMessageArea = null;

    /**
     * Groups the two encryption radios so exactly one of them is selected once setPreferences has
     * run.
     */
    private javax.swing.ButtonGroup secEncryptGroup = new ButtonGroup();

    private javax.swing.JRadioButton secEncryptAuthRadio = null;

    private javax.swing.JRadioButton secEncryptAllRadio = null;

    /**
     * Its trimmed text is stored unchanged as the PortToListen setting; no numeric check is made
     * here.
     */
    private javax.swing.JTextField miscPortField = null;

    /**
     * Its trimmed text is stored as the IdleTimeout setting.
     */
    private javax.swing.JTextField miscSecsField = null;

    private javax.swing.JCheckBox miscAuditLogCheckBox = null;

    private javax.swing.JCheckBox miscAuditFileCheckBox = null;

    private javax.swing.JCheckBox miscAutoSaveCheckBox = null;

    private javax.swing.JCheckBox miscUserChangeCheckBox = null;

    private javax.swing.JCheckBox miscIconMenuCheckBox = null;

    private javax.swing.JCheckBox miscIconDesktopCheckBox = null;

    /**
     * Its trimmed text is stored as the TooManyAttempts setting.
     */
    private javax.swing.JTextField miscAttemptsField = null;

    private javax.swing.JPanel buttonsPanel = null;

    /**
     * Also registered as the root pane's default button in initialize, so pressing Enter in the
     * dialog triggers the OK action.
     */
    private javax.swing.JButton okButton = null;

    private javax.swing.JButton cancelButton = null;

    /**
     * Source of the values shown by setPreferences and target of savePreferences; the same object
     * passed to the constructor is read and written, and it must not be null because both methods
     * call it without a check.
     */
    PatientInstallPreferences preferences = null;

    /**
     * Starts as CANCEL and only the OK listener changes it to OK.
     */
    private int buttonHitted = CANCEL;

    /**
     * Constructor
     */
    public PatientSettingsDialog(PatientInstallPreferences pref)
    {
        // The no-argument JDialog constructor gives a modeless dialog without an explicit owner
        // frame, so setVisible(true) returns at once and getButtonHitted still holds CANCEL until
        // a button is pressed.
        super();

        // Builds, sizes, places and fills the dialog; see initialize for the order these steps
        // need.
        initialize(pref);
    }

    /**
     * Constructor
     * 
     * @param owner
     */
    public PatientSettingsDialog(java.awt.Frame owner, PatientInstallPreferences pref)
    {
        // The true flag makes the dialog modal, so a caller's setVisible(true) waits until
        // closeDialogue hides it and getButtonHitted can be read right after.
        super(owner, true);
        initialize(pref);
    }

    /**
     * Returns OK or CANCEL depending on which button closed the dialog; reading it before the
     * dialog closes gives CANCEL.
     */
    public int getButtonHitted()
    {
        return buttonHitted;
    }

    /**
     * This method initializes this
     * 
     * @return void
     */
    private void initialize(PatientInstallPreferences pref)
    {
        // Stored first because setPreferences, called at the end of this method, reads from it.
        preferences = pref;

        this.setTitle(Messages.getString("PatientSettingsDialog.DialogTitle"));
        this.getAccessibleContext().setAccessibleDescription(
                Messages.getString("PatientSettingsDialog.DialogAccessibleDesc"));
        // Calling getJContentPane creates every panel and control, including okButton, and fills
        // the fields that the later steps use; it must run before the default button is set and
        // before setPreferences.
        this.setContentPane(getJContentPane());
        this.setResizable(false);
        // okButton is non-null here only because the content pane was built on the previous lines
        // through getButtonPanel and getOkButton; moved above that, this would register a null
        // default button.
        this.getRootPane().setDefaultButton(okButton);
        // Sizes the non-resizable dialog to its components' preferred sizes; it must come before
        // positioning so the centring uses the final size.
        this.pack();

        // Centres the dialog over the frame getFrameForComponent finds for it; that is the owner
        // frame when one was passed to the constructor.
        this.setLocationRelativeTo(JOptionPane.getFrameForComponent(this));

        // Loads stored values last, once every control exists; setting selections here also fires
        // the change listeners, which adjust enabled states as the values arrive.
        setPreferences();
    }

    /**
     * This method initializes jContentPane
     * 
     * @return javax.swing.JPanel
     */
    private javax.swing.JPanel getJContentPane()
    {
        // Each getter in this class follows the same pattern: build and configure the component on
        // the first call, store it in its field, and return that same instance on every later
        // call, so components can be fetched in any order without duplicates.
        if (jContentPane == null)
        {
            jContentPane = new javax.swing.JPanel();
            // Children are stacked top to bottom in the order they are added below.
            jContentPane.setLayout(new BoxLayout(jContentPane, BoxLayout.Y_AXIS));
            // Five pixels of empty border on every side separate the content from the dialog
            // frame.
            jContentPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            jContentPane.add(getTopPanel());
            jContentPane.add(getGeneralPanel());
            jContentPane.add(getButtonPanel());

        }
        return jContentPane;
    }

    /**
     * This method initializes topPanel
     * 
     * @return javax.swing.JPanel
     */
    private javax.swing.JPanel getTopPanel()
    {
        if (topPanel == null)
        {
            topPanel = new javax.swing.JPanel();
            topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
            // The 5 pixel bottom border keeps the top row apart from the general panel beneath it.
            topPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
            topPanel.add(getAuthenticationPanel());
            // Fixed 5 pixel wide gap between the authentication and security panels.
            topPanel.add(Box.createRigidArea(new Dimension(5, 0)));
            topPanel.add(getSecurityPanel());
        }
        return topPanel;
    }

    /**
     * This method initializes authenticationPanel
     * 
     * @return javax.swing.JPanel
     */
    private javax.swing.JPanel getAuthenticationPanel()
    {
        if (authenticationPanel == null)
        {
            // Single-column grid with rows 0 to 7; the left inset marks nesting: 5 for top-level
            // options (rows 0, 4 and 5), 15 for options under them (rows 1, 2, 6 and 7), and 25
            // for the groups area in row 3 under the member radio. Every cell is anchored west so
            // the column stays left aligned.
            GridBagConstraints gridBagConstraints57 = new GridBagConstraints();
            gridBagConstraints57.gridx = 0;
            gridBagConstraints57.gridy = 7;
            gridBagConstraints57.insets = new Insets(5, 15, 5, 5);
            gridBagConstraints57.anchor = GridBagConstraints.WEST;
            GridBagConstraints gridBagConstraints55 = new GridBagConstraints();
            gridBagConstraints55.gridx = 0;
            gridBagConstraints55.gridy = 5;
            gridBagConstraints55.insets = new Insets(5, 5, 5, 5);
            gridBagConstraints55.anchor = GridBagConstraints.WEST;
            GridBagConstraints gridBagConstraints54 = new GridBagConstraints();
            gridBagConstraints54.gridx = 0;
            gridBagConstraints54.gridy = 4;
            gridBagConstraints54.insets = new Insets(5, 5, 5, 5);
            gridBagConstraints54.anchor = GridBagConstraints.WEST;
            GridBagConstraints gridBagConstraints53 = new GridBagConstraints();
            gridBagConstraints53.gridx = 0;
            gridBagConstraints53.gridy = 3;
            gridBagConstraints53.insets = new Insets(5, 25, 5, 5);
            gridBagConstraints53.anchor = GridBagConstraints.WEST;
            GridBagConstraints gridBagConstraints45 = new GridBagConstraints();
            gridBagConstraints45.gridx = 0;
            gridBagConstraints45.gridy = 2;
            gridBagConstraints45.insets = new Insets(5, 15, 5, 5);
            gridBagConstraints45.anchor = GridBagConstraints.WEST;
            GridBagConstraints gridBagConstraints44 = new GridBagConstraints();
            gridBagConstraints44.gridx = 0;
            gridBagConstraints44.gridy = 1;
            gridBagConstraints44.insets = new Insets(5, 15, 5, 5);
            gridBagConstraints44.anchor = GridBagConstraints.WEST;
            GridBagConstraints gridBagConstraints40 = new GridBagConstraints();
            gridBagConstraints40.gridx = 0;
            gridBagConstraints40.gridy = 0;
            gridBagConstraints40.insets = new Insets(5, 5, 5, 5);
            gridBagConstraints40.anchor = GridBagConstraints.WEST;
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 6;
            gridBagConstraints.insets = new Insets(5, 15, 5, 5);
            gridBagConstraints.anchor = GridBagConstraints.WEST;

            // The variables are declared out of row order, but each one's gridy fixes the row, so
            // the order of the add calls below does not change the layout.
            authenticationPanel = new javax.swing.JPanel();
            authenticationPanel.getAccessibleContext().setAccessibleName(
                    Messages.getString("PatientSettingsDialog.AuthPanelAccessibleName"));
            authenticationPanel.setLayout(new GridBagLayout());
            authenticationPanel.setBorder(BorderFactory.createEtchedBorder());
            authenticationPanel.add(getAuthWinCheckBox(), gridBagConstraints40);
            authenticationPanel.add(getAuthAdminRadio(), gridBagConstraints44);
            authenticationPanel.add(getAuthMemberRadio(), gridBagConstraints45);
            authenticationPanel.add(getAuthGroupsArea(), gridBagConstraints53);
            authenticationPanel.add(getAuthRandomCheckBox(), gridBagConstraints54);
            authenticationPanel.add(getAuthSpecificCheckBox(), gridBagConstraints55);
            // The user name and password grid sits in row 6, indented under the
            // specific-credentials checkbox in row 5.
            authenticationPanel.add(getCredentialsPanel(), gridBagConstraints);
            authenticationPanel.add(getAuthAllowChangeCheckBox(), gridBagConstraints57);
        }
        return authenticationPanel;
    }

    /**
     * This method initializes credentialsPanel
     * 
     * @return javax.swing.JPanel
     */
    private javax.swing.JPanel getCredentialsPanel()
    {
        if (credentialsPanel == null)
        {
            // Two-by-two grid: labels in column 0 with inset 5, and the user and password fields
            // in column 1 with a 15 pixel left inset; row 0 is the user name and row 1 the
            // password.
            GridBagConstraints gridBagConstraints32 = new GridBagConstraints();
            gridBagConstraints32.gridx = 1;
            gridBagConstraints32.gridy = 1;
            gridBagConstraints32.insets = new Insets(5, 15, 5, 5);
            gridBagConstraints32.anchor = GridBagConstraints.WEST;
            GridBagConstraints gridBagConstraints23 = new GridBagConstraints();
            gridBagConstraints23.gridx = 0;
            gridBagConstraints23.gridy = 1;
            gridBagConstraints23.insets = new Insets(5, 5, 5, 5);
            gridBagConstraints23.anchor = GridBagConstraints.WEST;
            GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
            gridBagConstraints20.gridx = 1;
            gridBagConstraints20.gridy = 0;
            gridBagConstraints20.insets = new Insets(5, 15, 5, 5);
            gridBagConstraints20.anchor = GridBagConstraints.WEST;
            GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
            gridBagConstraints2.gridx = 0;
            gridBagConstraints2.gridy = 0;
            gridBagConstraints2.insets = new Insets(5, 5, 5, 5);
            gridBagConstraints2.anchor = GridBagConstraints.WEST;

            credentialsPanel = new javax.swing.JPanel();
            credentialsPanel.setLayout(new GridBagLayout());
            credentialsPanel.getAccessibleContext().setAccessibleName(
                    Messages.getString("PatientSettingsDialog.CredentialsPanelAccessibleName"));

            JLabel userLabel = new JLabel(Messages.getString("PatientSettingsDialog.UserLabel"));
            userLabel.getAccessibleContext().setAccessibleName(
                    Messages.getString("PatientSettingsDialog.UserLabelAccessibleName"));
            JLabel passwordLabel = new JLabel(
                    Messages.getString("PatientSettingsDialog.PasswordLabel"));
            passwordLabel.getAccessibleContext().setAccessibleDescription(
                    Messages.getString("PatientSettingsDialog.PasswordLabelAccessibleName"));
            credentialsPanel.add(userLabel, gridBagConstraints2);
            credentialsPanel.add(getAuthSpecificUserField(), gridBagConstraints20);
            credentialsPanel.add(passwordLabel, gridBagConstraints23);
            credentialsPanel.add(getAuthSpecificPassField(), gridBagConstraints32);

            // The getters return the instances already added above, so the labels point at the
            // fields that are really displayed; setLabelFor ties each label to its field for
            // keyboard and assistive access.
            userLabel.setLabelFor(getAuthSpecificUserField());
            passwordLabel.setLabelFor(getAuthSpecificPassField());
        }
        return credentialsPanel;
    }

    /**
     * This method initializes securityPanel
     * 
     * @return javax.swing.JPanel
     */
    private javax.swing.JPanel getSecurityPanel()
    {
        if (securityPanel == null)
        {
            // Single-column grid with rows 0 to 6: the confirm checkbox and the level label at
            // inset 5, and the options below each of them at inset 15 as nested choices.
            GridBagConstraints gridBagConstraints67 = new GridBagConstraints();
            gridBagConstraints67.gridx = 0;
            gridBagConstraints67.gridy = 6;
            gridBagConstraints67.insets = new Insets(5, 15, 5, 5);
            gridBagConstraints67.anchor = GridBagConstraints.WEST;
            GridBagConstraints gridBagConstraints66 = new GridBagConstraints();
            gridBagConstraints66.gridx = 0;
            gridBagConstraints66.gridy = 5;
            gridBagConstraints66.insets = new Insets(5, 15, 5, 5);
            gridBagConstraints66.anchor = GridBagConstraints.WEST;
            GridBagConstraints gridBagConstraints59 = new GridBagConstraints();
            gridBagConstraints59.gridx = 0;
            gridBagConstraints59.gridy = 4;
            gridBagConstraints59.insets = new Insets(5, 5, 5, 5);
            gridBagConstraints59.anchor = GridBagConstraints.WEST;
            GridBagConstraints gridBagConstraints49 = new GridBagConstraints();
            gridBagConstraints49.gridx = 0;
            gridBagConstraints49.gridy = 3;
            gridBagConstraints49.insets = new Insets(5, 15, 5, 5);
            gridBagConstraints49.anchor = GridBagConstraints.WEST;
            GridBagConstraints gridBagConstraints48 = new GridBagConstraints();
            gridBagConstraints48.gridx = 0;
            gridBagConstraints48.gridy = 2;
            gridBagConstraints48.insets = new Insets(5, 15, 5, 5);
            gridBagConstraints48.anchor = GridBagConstraints.WEST;
            GridBagConstraints gridBagConstraints41 = new GridBagConstraints();
            gridBagConstraints41.gridx = 0;
            gridBagConstraints41.gridy = 1;
            gridBagConstraints41.insets = new Insets(5, 15, 5, 5);
            gridBagConstraints41.anchor = GridBagConstraints.WEST;
            GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
            gridBagConstraints21.gridx = 0;
            gridBagConstraints21.gridy = 0;
            gridBagConstraints21.insets = new Insets(5, 5, 5, 5);
            gridBagConstraints21.anchor = GridBagConstraints.WEST;

            securityPanel = new javax.swing.JPanel();
            securityPanel.setLayout(new GridBagLayout());
            securityPanel.setBorder(BorderFactory.createEtchedBorder());
            securityPanel.add(getSecConfirmCheckBox(), gridBagConstraints21);
            securityPanel.add(getSecNoAskCheckBox(), gridBagConstraints41);
            securityPanel.add(getSecCustomCheckBox(), gridBagConstraints48);
            securityPanel.add(getSecMessageArea(), gridBagConstraints49);
            // Heading in row 4 for the two encryption radios placed in rows 5 and 6.
            JLabel secLevelLabel = new JLabel(Messages.getString("PatientSettingsDialog.SecLevelLabel"));
            secLevelLabel.getAccessibleContext().setAccessibleName(
                    Messages.getString("PatientSettingsDialog.SecLevelLabelAccessibleName"));
            securityPanel.add(secLevelLabel, gridBagConstraints59);
            securityPanel.add(getSecEncryptAuthRadio(), gridBagConstraints66);
            securityPanel.add(getSecEncryptAllRadio(), gridBagConstraints67);
        }
        return securityPanel;
    }

    /**
     * This method initializes generalPanel
     * 
     * @return javax.swing.JPanel
     */
    private javax.swing.JPanel getGeneralPanel()
    {
        if (generalPanel == null)
        {
            // Two column panels laid out left to right inside one etched border.
            generalPanel = new javax.swing.JPanel();
            generalPanel.getAccessibleContext().setAccessibleName(
                    Messages.getString("PatientSettingsDialog.GeneralSettingsPanelAccessibleName"));
            generalPanel.setLayout(new BoxLayout(generalPanel, BoxLayout.X_AXIS));
            generalPanel.setBorder(BorderFactory.createEtchedBorder());
            generalPanel.add(getGenLeftColumnPanel());
            generalPanel.add(getGenRightColumnPanel());
        }
        return generalPanel;
    }

    /**
     * This method initializes genLeftColumnPanel
     * 
     * @return javax.swing.JPanel
     */
    private javax.swing.JPanel getGenLeftColumnPanel()
    {
        if (genLeftColumnPanel == null)
        {
            // Left column grid: row 0 holds the port label and field, row 1 the idle label, the
            // seconds field and a trailing label in column 2, and rows 2 to 4 the three
            // checkboxes.
            GridBagConstraints gridBagConstraints27 = new GridBagConstraints();
            gridBagConstraints27.gridx = 0;
            gridBagConstraints27.gridy = 4;
            // A width of 3 lets each checkbox span the label, field and trailing label columns
            // above, so a long checkbox text does not widen column 0; the zero left inset lines
            // the checkbox up with the labels.
            gridBagConstraints27.gridwidth = 3;
            gridBagConstraints27.insets = new Insets(5, 0, 5, 5);
            gridBagConstraints27.anchor = GridBagConstraints.WEST;
            GridBagConstraints gridBagConstraints65 = new GridBagConstraints();
            gridBagConstraints65.gridx = 0;
            gridBagConstraints65.gridy = 3;
            gridBagConstraints65.gridwidth = 3;
            gridBagConstraints65.insets = new Insets(5, 0, 5, 5);
            gridBagConstraints65.anchor = GridBagConstraints.WEST;
            GridBagConstraints gridBagConstraints56 = new GridBagConstraints();
            gridBagConstraints56.gridx = 0;
            gridBagConstraints56.gridy = 2;
            gridBagConstraints56.gridwidth = 3;
            gridBagConstraints56.insets = new Insets(5, 0, 5, 5);
            gridBagConstraints56.anchor = GridBagConstraints.WEST;
            GridBagConstraints gridBagConstraints47 = new GridBagConstraints();
            gridBagConstraints47.gridx = 2;
            gridBagConstraints47.gridy = 1;
            gridBagConstraints47.insets = new Insets(5, 5, 5, 5);
            gridBagConstraints47.anchor = GridBagConstraints.WEST;
            GridBagConstraints gridBagConstraints30 = new GridBagConstraints();
            gridBagConstraints30.gridx = 1;
            gridBagConstraints30.gridy = 1;
            gridBagConstraints30.insets = new Insets(5, 5, 5, 5);
            gridBagConstraints30.anchor = GridBagConstraints.WEST;
            GridBagConstraints gridBagConstraints24 = new GridBagConstraints();
            gridBagConstraints24.gridx = 0;
            gridBagConstraints24.gridy = 1;
            gridBagConstraints24.insets = new Insets(5, 5, 5, 5);
            gridBagConstraints24.anchor = GridBagConstraints.WEST;
            GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
            gridBagConstraints22.gridx = 1;
            gridBagConstraints22.gridy = 0;
            gridBagConstraints22.insets = new Insets(5, 5, 5, 5);
            gridBagConstraints22.anchor = GridBagConstraints.WEST;
            GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 0;
            gridBagConstraints1.gridy = 0;
            gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
            gridBagConstraints1.anchor = GridBagConstraints.WEST;

            JLabel label = new JLabel(Messages.getString("PatientSettingsDialog.ListenerPortLabel"));
            label.getAccessibleContext().setAccessibleName(
                    Messages.getString("PatientSettingsDialog.ListenerPortAccessibleName"));
            label.getAccessibleContext().setAccessibleDescription(
                    Messages.getString("PatientSettingsDialog.ListenerPortAccessibleDesc"));

            JLabel idleTimeLabel = new JLabel(
                    Messages.getString("PatientSettingsDialog.IdleTimeLabel"));
            idleTimeLabel.getAccessibleContext().setAccessibleName(
                    Messages.getString("PatientSettingsDialog.IdleTimeLabelAccessibleName"));
            idleTimeLabel.getAccessibleContext().setAccessibleDescription(
                    Messages.getString("PatientSettingsDialog.IdleTimeLabelAccessibleDescription"));

            genLeftColumnPanel = new javax.swing.JPanel();
            genLeftColumnPanel.setLayout(new GridBagLayout());
            genLeftColumnPanel.add(label, gridBagConstraints1);
            genLeftColumnPanel.add(getMiscPortField(), gridBagConstraints22);
            genLeftColumnPanel.add(idleTimeLabel, gridBagConstraints24);
            genLeftColumnPanel.add(getMiscSecsField(), gridBagConstraints30);
            // Trailing text placed in column 2 so it reads after the seconds field on the same
            // row.
            genLeftColumnPanel.add(new JLabel(
                    Messages.getString("PatientSettingsDialog.IdleTimeEndLabel")), gridBagConstraints47);
            genLeftColumnPanel.add(getMiscAuditLogCheckBox(), gridBagConstraints56);
            genLeftColumnPanel.add(getMiscAuditFileCheckBox(), gridBagConstraints65);
            // The last checkbox goes to row 4 through gridBagConstraints27.
            genLeftColumnPanel.add(getMiscAutoSaveCheckBox(), gridBagConstraints27);

            label.setLabelFor(getMiscPortField());
            idleTimeLabel.setLabelFor(getMiscSecsField());
        }
        return genLeftColumnPanel;
    }

    /**
     * This method initializes genRightColumnPanel
     * 
     * @return javax.swing.JPanel
     */
    private javax.swing.JPanel getGenRightColumnPanel()
    {
        if (genRightColumnPanel == null)
        {
            // Right column grid with rows 0 to 3: the three checkboxes at left inset 0 and the
            // attempts panel at inset 5, added to rows 0 to 3 in that order.
            GridBagConstraints gridBagConstraints52 = new GridBagConstraints();
            gridBagConstraints52.gridx = 0;
            gridBagConstraints52.gridy = 3;
            gridBagConstraints52.insets = new Insets(5, 5, 5, 5);
            gridBagConstraints52.anchor = GridBagConstraints.WEST;
            GridBagConstraints gridBagConstraints52u = new GridBagConstraints();
            gridBagConstraints52u.gridx = 0;
            gridBagConstraints52u.gridy = 2;
            gridBagConstraints52u.insets = new Insets(5, 0, 5, 5);
            gridBagConstraints52u.anchor = GridBagConstraints.WEST;
            GridBagConstraints gridBagConstraints52uu = new GridBagConstraints();
            gridBagConstraints52uu.gridx = 0;
            gridBagConstraints52uu.gridy = 1;
            gridBagConstraints52uu.insets = new Insets(5, 0, 5, 5);
            gridBagConstraints52uu.anchor = GridBagConstraints.WEST;
            GridBagConstraints gridBagConstraints52uuu = new GridBagConstraints();
            gridBagConstraints52uuu.gridx = 0;
            gridBagConstraints52uuu.gridy = 0;
            gridBagConstraints52uuu.insets = new Insets(5, 0, 5, 5);
            gridBagConstraints52uuu.anchor = GridBagConstraints.WEST;

            genRightColumnPanel = new javax.swing.JPanel();
            genRightColumnPanel.setLayout(new GridBagLayout());
            genRightColumnPanel.add(getMiscUserChangeCheckBox(), gridBagConstraints52uuu);
            genRightColumnPanel.add(getMiscIconMenuCheckBox(), gridBagConstraints52uu);
            genRightColumnPanel.add(getMiscIconDesktopCheckBox(), gridBagConstraints52u);
            genRightColumnPanel.add(getAttemptsPanel(), gridBagConstraints52);
        }
        return genRightColumnPanel;
    }

    /**
     * This method initializes authWinCheckBox
     * 
     * @return javax.swing.JCheckBox
     */
    private javax.swing.JCheckBox getAuthWinCheckBox()
    {
        if (authWinCheckBox == null)
        {
            authWinCheckBox = new javax.swing.JCheckBox();
            authWinCheckBox.setText(Messages.getString("PatientSettingsDialog.WindowsAuthCheckBox"));
            authWinCheckBox.getAccessibleContext().setAccessibleName(
                    Messages.getString("PatientSettingsDialog.WindowsAuthCheckBoxAccessibleName"));
            // ChangeListener fires for any change of the button model, such as press and rollover,
            // not only selection; the handler therefore recomputes state from isSelected each
            // time, which gives the same result however often it runs.
            authWinCheckBox.addChangeListener(new javax.swing.event.ChangeListener()
            {
                public void stateChanged(ChangeEvent e)
                {
                    if (authWinCheckBox.isSelected())
                    {
                        // Enabling leaves the groups area alone; whether it is editable is decided
                        // by the member radio's own listener.
                        authAdminRadio.setEnabled(true);
                        authMemberRadio.setEnabled(true);
                    } else
                    {
                        // Clearing the option disables the radios and the groups area, but it does
                        // not change which radio is selected, so that choice is still saved.
                        authAdminRadio.setEnabled(false);
                        authMemberRadio.setEnabled(false);
                        authGroupsArea.setEnabled(false);
                    }
                }
            });

        }
        return authWinCheckBox;
    }

    /**
     * This method initializes authAdminRadio
     * 
     * @return javax.swing.JRadioButton
     */
    private javax.swing.JRadioButton getAuthAdminRadio()
    {
        if (authAdminRadio == null)
        {
            authAdminRadio = new javax.swing.JRadioButton();
            authAdminRadio.setText(Messages.getString("PatientSettingsDialog.WinAdminAuthCheckBox"));
            authAdminRadio.getAccessibleContext().setAccessibleName(
                    Messages.getString("PatientSettingsDialog.WinAdminAuthCheckBoxAccessibleName"));
            // Joining authRadioButtons makes this radio exclusive with authMemberRadio.
            authRadioButtons.add(authAdminRadio);
        }
        return authAdminRadio;
    }

    /**
     * This method initializes authMemberRadio
     * 
     * @return javax.swing.JRadioButton
     */
    private javax.swing.JRadioButton getAuthMemberRadio()
    {
        if (authMemberRadio == null)
        {
            authMemberRadio = new javax.swing.JRadioButton();
            authMemberRadio.setText(Messages.getString("PatientSettingsDialog.WinGroupAuthCheckBox"));
            authMemberRadio.getAccessibleContext().setAccessibleName(
                    Messages.getString("PatientSettingsDialog.WinGroupAuthCheckBoxAccessibleName"));
            authRadioButtons.add(authMemberRadio);

            // Because the two radios share a ButtonGroup, selecting the administrator radio clears
            // this one and this listener then disables the groups area.
            authMemberRadio.addChangeListener(new javax.swing.event.ChangeListener()
            {
                public void stateChanged(ChangeEvent e)
                {
                    if (authMemberRadio.isSelected())
                    {
                        authGroupsArea.setEnabled(true);
                    } else
                    {
                        authGroupsArea.setEnabled(false);
                    }
                }
            });
        }
        return authMemberRadio;
    }

    /**
     * This method initializes authGroupsArea
     * 
     * @return javax.swing.JTextArea
     */
    private javax.swing.JTextArea getAuthGroupsArea()
    {
        if (authGroupsArea == null)
        {
            // Three rows of 40 columns; it starts disabled and only the member radio's listener
            // enables it.
            authGroupsArea = new javax.swing.JTextArea(3, 40);
            authGroupsArea.getAccessibleContext().setAccessibleName(
                    Messages.getString("PatientSettingsDialog.GroupsTextAreaAccessibleName"));
            authGroupsArea.setEnabled(false);
            // Wraps at word boundaries so each group name stays on its own visible lines instead
            // of scrolling sideways.
            authGroupsArea.setLineWrap(true);
            authGroupsArea.setWrapStyleWord(true);
            authGroupsArea.setBorder(BorderFactory.createLoweredBevelBorder());

        }
        return authGroupsArea;
    }

    /**
     * This method initializes authRandomCheckBox
     * 
     * @return javax.swing.JCheckBox
     */
    private javax.swing.JCheckBox getAuthRandomCheckBox()
    {
        if (authRandomCheckBox == null)
        {
            authRandomCheckBox = new javax.swing.JCheckBox();
            authRandomCheckBox.setText(Messages.getString("PatientSettingsDialog.RandomAuthCheckBox"));
            authRandomCheckBox.getAccessibleContext().setAccessibleName(
                    Messages.getString("PatientSettingsDialog.RandomAuthCheckBoxAccessibleName"));

            // Only the selected case acts: it clears the specific-credentials checkbox, whose own
            // listener then disables the allow-change checkbox and both credential fields;
            // clearing this box changes nothing else.
            authRandomCheckBox.addChangeListener(new javax.swing.event.ChangeListener()
            {
                public void stateChanged(ChangeEvent e)
                {
                    if (authRandomCheckBox.isSelected())
                    {
                        authSpecificCheckBox.setSelected(false);
                    }
                }
            });
        }
        return authRandomCheckBox;
    }

    /**
     * This method initializes authSpecificCheckBox
     * 
     * @return javax.swing.JCheckBox
     */
    private javax.swing.JCheckBox getAuthSpecificCheckBox()
    {
        if (authSpecificCheckBox == null)
        {
            authSpecificCheckBox = new javax.swing.JCheckBox();
            authSpecificCheckBox.setText(Messages.getString("PatientSettingsDialog.SpecificAuthCheckBox"));
            authSpecificCheckBox.getAccessibleContext().setAccessibleName(
                    Messages.getString("PatientSettingsDialog.SpecificAuthCheckBoxAccessibleName"));

            // Selection enables the allow-change checkbox and both credential fields and clears
            // the random checkbox; clearing disables those three controls but keeps their values.
            authSpecificCheckBox.addChangeListener(new javax.swing.event.ChangeListener()
            {
                public void stateChanged(ChangeEvent e)
                {
                    if (authSpecificCheckBox.isSelected())
                    {
                        // The random checkbox's listener does nothing when it is cleared, so the
                        // two listeners cannot keep toggling each other.
                        authRandomCheckBox.setSelected(false);
                        authAllowChangeCheckBox.setEnabled(true);

                        authSpecificUserField.setEnabled(true);
                        authSpecificPassField.setEnabled(true);
                    } else
                    {
                        authAllowChangeCheckBox.setEnabled(false);

                        authSpecificUserField.setEnabled(false);
                        authSpecificPassField.setEnabled(false);
                    }
                }
            });
        }
        return authSpecificCheckBox;
    }

    /**
     * This method initializes authAllowChangeCheckBox
     * 
     * @return javax.swing.JCheckBox
     */
    private javax.swing.JCheckBox getAuthAllowChangeCheckBox()
    {
        if (authAllowChangeCheckBox == null)
        {
            authAllowChangeCheckBox = new javax.swing.JCheckBox();
            authAllowChangeCheckBox.setText(Messages.getString("PatientSettingsDialog.SpecificChangeCheckBox"));
            authAllowChangeCheckBox.getAccessibleContext().setAccessibleName(
                    Messages.getString("PatientSettingsDialog.SpecificChangeCheckBoxAccessibleName"));
            // Starts disabled; it is enabled only while authSpecificCheckBox is selected, through
            // that box's listener or setPreferences.
            authAllowChangeCheckBox.setEnabled(false);
        }
        return authAllowChangeCheckBox;
    }

    /**
     * This method initializes authSpecificUserField
     * 
     * @return javax.swing.JTextField
     */
    private javax.swing.JTextField getAuthSpecificUserField()
    {
        if (authSpecificUserField == null)
        {
            // Eight columns sets the preferred display width only.
            authSpecificUserField = new javax.swing.JTextField(8);
            authSpecificUserField.getAccessibleContext().setAccessibleName(
                    Messages.getString("PatientSettingsDialog.SpecificUsernameField"));
            // setDocument swaps in a new text model, so the default text must be set afterwards;
            // text set before this call would remain in the discarded document. The field displays
            // "admin" unless setPreferences replaces it.
            authSpecificUserField.setDocument(new FixedLengthTextDocument(8));
            authSpecificUserField.setText("admin");
        }
        return authSpecificUserField;
    }

    /**
     * This method initializes authSpecificPassField
     * 
     * @return javax.swing.JPasswordField
     */
    private javax.swing.JPasswordField getAuthSpecificPassField()
    {
        if (authSpecificPassField == null)
        {
            // Twelve columns sets the preferred display width of the password field.
            authSpecificPassField = new javax.swing.JPasswordField(12);
            authSpecificPassField.getAccessibleContext().setAccessibleName(
                    Messages.getString("PatientSettingsDialog.SpecificPasswordField"));
            // Replaces the password field's text model with a FixedLengthTextDocument built with
            // 8, before any text is placed in it.
            authSpecificPassField.setDocument(new FixedLengthTextDocument(8));
        }
        return authSpecificPassField;
    }

    /**
     * This method initializes secConfirmCheckBox
     * 
     * @return javax.swing.JCheckBox
     */
    private javax.swing.JCheckBox getSecConfirmCheckBox()
    {
        if (secConfirmCheckBox == null)
        {
            secConfirmCheckBox = new javax.swing.JCheckBox();
            secConfirmCheckBox.setText(Messages.getString("PatientSettingsDialog.SecUserConfirmCheckBox"));
            secConfirmCheckBox.getAccessibleContext().setAccessibleName(
                    Messages.getString("PatientSettingsDialog.SecUserConfirmAccessibleName"));

            // Same scheme as the Windows authentication checkbox: enabling affects only the two
            // nested checkboxes, while the message area becomes editable only through
            // secCustomCheckBox.
            secConfirmCheckBox.addChangeListener(new javax.swing.event.ChangeListener()
            {
                public void stateChanged(ChangeEvent e)
                {
                    if (secConfirmCheckBox.isSelected())
                    {
                        secNoAskCheckBox.setEnabled(true);
                        secCustomCheckBox.setEnabled(true);
                    } else
                    {
                        // Clearing the box disables the nested options and the message area but
                        // keeps their selections and text, which savePreferences still writes.
                        secNoAskCheckBox.setEnabled(false);
                        secCustomCheckBox.setEnabled(false);
                        secMessageArea.setEnabled(false);
                    }
                }
            });
        }
        return secConfirmCheckBox;
    }

    /**
     * This method initializes secNoAskCheckBox
     * 
     * @return javax.swing.JCheckBox
     */
    private javax.swing.JCheckBox getSecNoAskCheckBox()
    {
        if (secNoAskCheckBox == null)
        {
            secNoAskCheckBox = new javax.swing.JCheckBox();
            secNoAskCheckBox.setText(Messages.getString("PatientSettingsDialog.SecLockNoAskingChecBoxk"));
            secNoAskCheckBox.getAccessibleContext().setAccessibleName(
                    Messages.getString("PatientSettingsDialog.SecLockNoAskingCheckBoxAccessibleName"));
        }
        return secNoAskCheckBox;
    }

    /**
     * This method initializes secCustomCheckBox
     * 
     * @return javax.swing.JCheckBox
     */
    private javax.swing.JCheckBox getSecCustomCheckBox()
    {
        if (secCustomCheckBox == null)
        {
            secCustomCheckBox = new javax.swing.JCheckBox();
            secCustomCheckBox.setText(Messages.getString("PatientSettingsDialog.SecCustomMsgCheckBox"));
            secCustomCheckBox.getAccessibleContext().setAccessibleName(
                    Messages.getString("PatientSettingsDialog.SecCustomMsgCheckBoxAccessibleName"));

            // Ties the message area's enabled state directly to this checkbox's selection.
            secCustomCheckBox.addChangeListener(new javax.swing.event.ChangeListener()
            {
                public void stateChanged(ChangeEvent e)
                {
                    if (secCustomCheckBox.isSelected())
                    {
                        secMessageArea.setEnabled(true);
                    } else
                    {
                        secMessageArea.setEnabled(false);
                    }
                }
            });
        }
        return secCustomCheckBox;
    }

    /**
     * This method initializes secMessageArea
     * 
     * @return javax.swing.JTextArea
     */
    private javax.swing.JTextArea getSecMessageArea()
    {
        if (secMessageArea == null)
        {
            // Four rows of 45 columns; starts disabled until secCustomCheckBox is selected.
            secMessageArea = new javax.swing.JTextArea(4, 45);
            secMessageArea.getAccessibleContext().setAccessibleName(
                    Messages.getString("PatientSettingsDialog.SecMessageAreaAccessibleName"));
            secMessageArea.setEnabled(false);
            secMessageArea.setLineWrap(true);
            secMessageArea.setWrapStyleWord(true);
            secMessageArea.setBorder(BorderFactory.createLoweredBevelBorder());
        }
        return secMessageArea;
    }

    /**
     * This method initializes secEncryptAuthRadio
     * 
     * @return javax.swing.JRadioButton
     */
    private javax.swing.JRadioButton getSecEncryptAuthRadio()
    {
        if (secEncryptAuthRadio == null)
        {
            secEncryptAuthRadio = new javax.swing.JRadioButton();
            secEncryptAuthRadio.setText(Messages.getString("PatientSettingsDialog.SecEncryptAuthRadioBtn"));
            secEncryptAuthRadio.getAccessibleContext().setAccessibleName(
                    Messages.getString("PatientSettingsDialog.SecEncryptAuthRadioBtnAccessibleName"));

            // Joining secEncryptGroup makes this radio exclusive with secEncryptAllRadio.
            secEncryptGroup.add(secEncryptAuthRadio);
        }
        return secEncryptAuthRadio;
    }

    /**
     * This method initializes secEncryptAllRadio
     * 
     * @return javax.swing.JRadioButton
     */
    private javax.swing.JRadioButton getSecEncryptAllRadio()
    {
        if (secEncryptAllRadio == null)
        {
            secEncryptAllRadio = new javax.swing.JRadioButton();
            secEncryptAllRadio.setText(Messages.getString("PatientSettingsDialog.SecEncryptAllRadioBtn"));
            secEncryptAllRadio.getAccessibleContext().setAccessibleName(
                    Messages.getString("PatientSettingsDialog.SecEncryptAllRadioBtnAccessibleName"));

            // Selecting this radio is what savePreferences stores as ForceSecure "yes".
            secEncryptGroup.add(secEncryptAllRadio);
        }
        return secEncryptAllRadio;
    }

    /**
     * This method initializes miscPortField
     * 
     * @return javax.swing.JTextField
     */
    private javax.swing.JTextField getMiscPortField()
    {
        if (miscPortField == null)
        {
            // Seven columns of preferred width; the text is loaded from PortToListen.
            miscPortField = new javax.swing.JTextField(7);
            miscPortField.getAccessibleContext().setAccessibleName(
                    Messages.getString("PatientSettingsDialog.ListenPortTextFieldAccessibleName"));
        }
        return miscPortField;
    }

    /**
     * This method initializes miscSecsField
     * 
     * @return javax.swing.JTextField
     */
    private javax.swing.JTextField getMiscSecsField()
    {
        if (miscSecsField == null)
        {
            // Four columns of preferred width; the text is loaded from IdleTimeout.
            miscSecsField = new javax.swing.JTextField(4);
            miscSecsField.getAccessibleContext().setAccessibleName(
                    Messages.getString("PatientSettingsDialog.IdleTimeTextFieldAccessibleName"));
        }
        return miscSecsField;
    }

    /**
     * This method initializes miscAuditLogCheckBox
     * 
     * @return javax.swing.JCheckBox
     */
    private javax.swing.JCheckBox getMiscAuditLogCheckBox()
    {
        if (miscAuditLogCheckBox == null)
        {
            miscAuditLogCheckBox = new javax.swing.JCheckBox();
            miscAuditLogCheckBox.setText(Messages.getString("PatientSettingsDialog.SystemLogCheckBox"));
            miscAuditLogCheckBox.getAccessibleContext().setAccessibleName(
                    Messages.getString("PatientSettingsDialog.SystemLogCheckBoxAccessibleName"));
        }
        return miscAuditLogCheckBox;
    }

    /**
     * This method initializes miscAuditFileCheckBox
     * 
     * @return javax.swing.JCheckBox
     */
    private javax.swing.JCheckBox getMiscAuditFileCheckBox()
    {
        if (miscAuditFileCheckBox == null)
        {
            miscAuditFileCheckBox = new javax.swing.JCheckBox();
            miscAuditFileCheckBox.setText(Messages.getString("PatientSettingsDialog.FileLogCheckBox"));
            miscAuditFileCheckBox.getAccessibleContext().setAccessibleName(
                    Messages.getString("PatientSettingsDialog.FileLogCheckBoxAccessibleName"));
        }
        return miscAuditFileCheckBox;
    }

    /**
     * This method initializes miscUserChangeCheckBox
     * 
     * @return javax.swing.JCheckBox
     */
    private javax.swing.JCheckBox getMiscUserChangeCheckBox()
    {
        if (miscUserChangeCheckBox == null)
        {
            miscUserChangeCheckBox = new javax.swing.JCheckBox();
            miscUserChangeCheckBox.setText(Messages.getString("PatientSettingsDialog.ConfChangeCheckBox"));
            miscUserChangeCheckBox.getAccessibleContext().setAccessibleName(
                    Messages.getString("PatientSettingsDialog.ConfChangeCheckBoxAccessibleName"));
        }
        return miscUserChangeCheckBox;
    }

    /**
     * This method initializes miscIconMenuCheckBox
     * 
     * @return javax.swing.JCheckBox
     */
    private javax.swing.JCheckBox getMiscIconMenuCheckBox()
    {
        if (miscIconMenuCheckBox == null)
        {
            miscIconMenuCheckBox = new javax.swing.JCheckBox();
            miscIconMenuCheckBox.setText(Messages.getString("PatientSettingsDialog.MenuIconCheckBox"));
            miscIconMenuCheckBox.getAccessibleContext().setAccessibleDescription(
                    Messages.getString("PatientSettingsDialog.MenuIconCheckBoxAccessibleName"));
            // Starts unselected and disabled; setPreferences and savePreferences do not change it.
            miscIconMenuCheckBox.setSelected(false);
            miscIconMenuCheckBox.setEnabled(false);
        }
        return miscIconMenuCheckBox;
    }

    /**
     * This method initializes miscIconDesktopCheckBox
     * 
     * @return javax.swing.JCheckBox
     */
    private javax.swing.JCheckBox getMiscIconDesktopCheckBox()
    {
        if (miscIconDesktopCheckBox == null)
        {
            miscIconDesktopCheckBox = new javax.swing.JCheckBox();
            miscIconDesktopCheckBox.setText(Messages.getString("PatientSettingsDialog.DesktopIconCheckBox"));
            miscIconDesktopCheckBox.getAccessibleContext().setAccessibleDescription(
                    Messages.getString("PatientSettingsDialog.DesktopIconCheckBoxAccessibleName"));
            // Same initial state as the menu icon checkbox: unselected and disabled.
            miscIconDesktopCheckBox.setSelected(false);
            miscIconDesktopCheckBox.setEnabled(false);
        }
        return miscIconDesktopCheckBox;
    }

    /**
     * This method initializes miscAutoSaveCheckBox
     * 
     * @return javax.swing.JCheckBox
     */
    private javax.swing.JCheckBox getMiscAutoSaveCheckBox()
    {
        if (miscAutoSaveCheckBox == null)
        {
            miscAutoSaveCheckBox = new javax.swing.JCheckBox();
            miscAutoSaveCheckBox.setText(Messages.getString("PatientSettingsDialog.AutoSaveCheckBox"));
            miscAutoSaveCheckBox.getAccessibleContext().setAccessibleName(
                    Messages.getString("PatientSettingsDialog.AutoSaveCheckBoxAccessibleName"));
        }
        return miscAutoSaveCheckBox;
    }

    /**
     * This method initializes attemptsPanel
     * 
     * @return javax.swing.JPanel
     */
    private javax.swing.JPanel getAttemptsPanel()
    {
        if (attemptsPanel == null)
        {
            attemptsPanel = new javax.swing.JPanel();
            // Label, field and second label in a row, so the field sits inside a sentence made of
            // the two message texts.
            attemptsPanel.setLayout(new BoxLayout(attemptsPanel, BoxLayout.X_AXIS));
            attemptsPanel.add(new JLabel(Messages.getString("PatientSettingsDialog.UserAlertTimesLabel")));
            attemptsPanel.add(getMiscAttemptsField());
            attemptsPanel.getAccessibleContext().setAccessibleName(
                    Messages.getString("PatientSettingsDialog.UserAlertTimesLabelAccessibleName"));
            attemptsPanel.add(new JLabel(Messages.getString("PatientSettingsDialog.UserAlertTimes2Label")));
        }
        return attemptsPanel;
    }

    /**
     * This method initializes miscAttemptsField
     * 
     * @return javax.swing.JTextField
     */
    private javax.swing.JTextField getMiscAttemptsField()
    {
        if (miscAttemptsField == null)
        {
            miscAttemptsField = new javax.swing.JTextField(4);
            miscAttemptsField.getAccessibleContext().setAccessibleName(
                    Messages.getString("PatientSettingsDialog.UserAlertTimesTextFieldAccessibleName"));
        }
        return miscAttemptsField;
    }

    /**
     * This method initializes buttonsPanel
     * 
     * @return javax.swing.JPanel
     */
    private javax.swing.JPanel getButtonPanel()
    {
        if (buttonsPanel == null)
        {
            buttonsPanel = new javax.swing.JPanel();
            buttonsPanel.getAccessibleContext().setAccessibleName(
                    Messages.getString("PatientSettingsDialog.ButtonPanelAccessibleName"));
            buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.X_AXIS));
            // The 20 pixel left border and the 20 pixel gap below set the OK and Cancel buttons
            // apart.
            buttonsPanel.setBorder(BorderFactory.createEmptyBorder(5, 20, 5, 5));
            buttonsPanel.add(getOkButton());
            buttonsPanel.add(Box.createRigidArea(new Dimension(20, 0)));
            buttonsPanel.add(getCancelButton());
        }
        return buttonsPanel;
    }

    /**
     * This method initializes okButton
     * 
     * @return javax.swing.JButton
     */
    private javax.swing.JButton getOkButton()
    {
        if (okButton == null)
        {
            okButton = new javax.swing.JButton();
            okButton.setText(Messages.getString("PatientSettingsDialog.OKButton"));
            okButton.getAccessibleContext().setAccessibleName(
                    Messages.getString("PatientSettingsDialog.OKButtonAccessibleName"));
            // The order matters: the result is recorded first, then the values are saved, then the
            // dialog is closed, so a caller resuming after a modal show finds both OK and the
            // updated preferences.
            okButton.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent e)
                {
                    buttonHitted = OK;
                    savePreferences();
                    closeDialogue();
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
    private javax.swing.JButton getCancelButton()
    {
        if (cancelButton == null)
        {
            cancelButton = new javax.swing.JButton();
            cancelButton.setText(Messages.getString("PatientSettingsDialog.CancelButton"));
            cancelButton.getAccessibleContext().setAccessibleName(
                    Messages.getString("PatientSettingsDialog.CancelButtonAcessibleName"));
            cancelButton.addActionListener(new java.awt.event.ActionListener()
            {
                public void actionPerformed(java.awt.event.ActionEvent e)
                {
                    // Cancel leaves the preferences object untouched; no save is made.
                    buttonHitted = CANCEL;
                    closeDialogue();
                }
            });
        }
        return cancelButton;
    }

    /**
     * For every key, a missing (null) value is first replaced by a default, and boolean settings
     * count as true only when they equal "yes" ignoring case, so "YES" is true and any other text
     * is false. Selections made here fire the change listeners, and the method also sets enabled
     * states directly so the result does not depend on whether a selection actually changed.
     */
    private void setPreferences()
    {
        // Preferences we needs
        // /////////////////////////////////////////////////////////////////////
        // CheckUserLogin 
        // CheckUserGroup
        //
        // CheckLocalLogin
        // AccessData
        // AccessParam
        //
        // CheckRandomPass
        // AllowPwChange
        // 
        // ConfirmTakeover
        // ConfirmExtraText
        // AutoWinlogon
        // ForceSecure
        //
        // IdleTimeout
        // AutoSaveChat
        // AuditToSystem
        // AuditToFile
        // PortToListen
        // ShowSettings
        // TooManyAttempts
        // /////////////////////////////////////////////////////////////////////
        String checkUserLogin = preferences.getSetting("CheckUserLogin");
        // A missing CheckUserLogin value is treated as "no".
        if (checkUserLogin == null) checkUserLogin = "no";
        if (checkUserLogin.equalsIgnoreCase("yes"))
        {
            // Enabling the radios here matches what the Windows authentication listener would do
            // if the selection changed.
            authWinCheckBox.setSelected(true);
            authAdminRadio.setEnabled(true);
            authMemberRadio.setEnabled(true);
        } else
        {
            authWinCheckBox.setSelected(false);
            authAdminRadio.setEnabled(false);
            authMemberRadio.setEnabled(false);
            // The groups area is disabled along with the radios when Windows authentication is
            // off.
            authGroupsArea.setEnabled(false);
        }

        // A missing value or one equal to the administrators group name ignoring case selects the
        // administrator radio; any other text selects the member radio. The Java literal holds a
        // single backslash, so the stored value is BUILTIN\administrators.
        String checkUserGroup = preferences.getSetting("CheckUserGroup");
        if ((checkUserGroup == null) || (checkUserGroup.equalsIgnoreCase("BUILTIN\\administrators")))
        {
            // Replaces the stored spelling with the canonical one, so a value such as
            // BUILTIN\Administrators is shown in this exact form.
            checkUserGroup = "BUILTIN\\administrators";
            authMemberRadio.setSelected(false);
            authAdminRadio.setSelected(true);
        } else
        {
            // Selecting the member radio fires its listener, which enables the groups area.
            authMemberRadio.setSelected(true);
            authAdminRadio.setSelected(false);
        }
        // Turns the stored ';' separators back into one name per line: "GroupA;GroupB" appears as
        // two lines, and the administrator case shows its single group name.
        checkUserGroup = checkUserGroup.replace(';', '\n');
        authGroupsArea.setText(checkUserGroup);

        // A missing CheckRandomPass value is treated as "no".
        String checkRandomPass = preferences.getSetting("CheckRandomPass");
        if (checkRandomPass == null) checkRandomPass = "no";
        if (checkRandomPass.equalsIgnoreCase("yes"))
        {
            // The getters return the same components as the fields used elsewhere in this method.
            getAuthRandomCheckBox().setSelected(true);
            // Selecting the random box already clears the specific box through its listener;
            // clearing it here as well keeps the state explicit.
            getAuthSpecificCheckBox().setSelected(false);

        } else
        {
            getAuthRandomCheckBox().setSelected(false);
        }

        // Read after CheckRandomPass, so when both are "yes" this branch wins: the random box is
        // cleared and the specific box selected.
        String checkLocalLogin = preferences.getSetting("CheckLocalLogin");
        if (checkLocalLogin == null) checkLocalLogin = "no";
        if (checkLocalLogin.equalsIgnoreCase("yes"))
        {
            // Clearing the random box first matches the rule the two listeners keep, so the two
            // never end up selected together.
            authRandomCheckBox.setSelected(false);
            authSpecificCheckBox.setSelected(true);
            // The three dependent controls are enabled directly in addition to the listener's
            // work.
            authAllowChangeCheckBox.setEnabled(true);

            authSpecificPassField.setEnabled(true);
            authSpecificUserField.setEnabled(true);

            // User name and password come from getAccessSetting, not getSetting, and are loaded
            // only when CheckLocalLogin is "yes".
            String accessData = preferences.getAccessSetting("AccessData");
            // A missing user name falls back to "admin", the same text the field gets when it is
            // created.
            if (accessData == null) accessData = "admin";
            authSpecificUserField.setText(accessData);

            String accessParam = preferences.getAccessSetting("AccessParam");
            // A missing password leaves the field empty.
            if (accessParam == null) accessParam = "";
            authSpecificPassField.setText(accessParam);

        } else
        {
            // When local login is off, the credential fields keep their initial contents, "admin"
            // and empty, and are disabled.
            authSpecificCheckBox.setSelected(false);
            authAllowChangeCheckBox.setEnabled(false);

            authSpecificPassField.setEnabled(false);
            authSpecificUserField.setEnabled(false);
        }

        // Loaded even when the checkbox is disabled, so the stored choice survives while the
        // specific-credentials option is off.
        String allowPwChange = preferences.getSetting("AllowPwChange");
        if (allowPwChange == null) allowPwChange = "no";
        authAllowChangeCheckBox.setSelected(allowPwChange.equalsIgnoreCase("yes"));
                   
        String confirmTakeover = preferences.getSetting("ConfirmTakeover");
       
        // A missing ConfirmTakeover value is treated as "no".
        if (confirmTakeover == null) confirmTakeover = "no";
        if (confirmTakeover.equalsIgnoreCase("yes"))
        {
            getSecConfirmCheckBox().setSelected(true);
            getSecNoAskCheckBox().setEnabled(true);
            // Only the two nested checkboxes are enabled here; the message area waits for the
            // custom-message state loaded below.
            getSecCustomCheckBox().setEnabled(true);

        } else
        {
            getSecConfirmCheckBox().setSelected(false);
            getSecNoAskCheckBox().setEnabled(false);
            getSecCustomCheckBox().setEnabled(false);
            // With confirmation off, the message area is disabled along with the nested
            // checkboxes.
            getSecMessageArea().setEnabled(false);
        }

        // AutoWinlogon maps to secNoAskCheckBox and is loaded whether or not that checkbox is
        // enabled.
        String autoWinlogon = preferences.getSetting("AutoWinlogon");
        if (autoWinlogon == null) autoWinlogon = "no";
        secNoAskCheckBox.setSelected(autoWinlogon.equalsIgnoreCase("yes"));
        
        String confirmExtraText = preferences.getSetting("ConfirmExtraText");
        
        // A missing value or "default" in any case shows the built-in message and clears the
        // custom checkbox; any other text is shown as the custom message with the checkbox
        // selected.
        if ((confirmExtraText == null) || (confirmExtraText.equalsIgnoreCase("default")))
        {
            // Built-in text shown when no custom message is stored.
            confirmExtraText = "Close all confidential information before accepting the takeover as the agent will be able to see all your screen and therefore all open applications.";
            getSecCustomCheckBox().setSelected(false);

        } else
        {
            // Selecting the custom checkbox fires its listener, which enables the message area
            // even if takeover confirmation is off.
            getSecCustomCheckBox().setSelected(true);
        }
        // The area always holds text: the stored custom message or the built-in one.
        secMessageArea.setText(confirmExtraText);
               
        // "yes" selects the encrypt-all radio and anything else, including a missing value,
        // selects the other one, so exactly one radio ends up selected.
        String forceSecure = preferences.getSetting("ForceSecure");
        if (forceSecure == null) forceSecure = "no";
        if (forceSecure.equalsIgnoreCase("yes"))
        {
            secEncryptAuthRadio.setSelected(false);
            secEncryptAllRadio.setSelected(true);
        } else
        {
            secEncryptAuthRadio.setSelected(true);
            secEncryptAllRadio.setSelected(false);
        }

        String portToListen = preferences.getSetting("PortToListen");
        if (portToListen == null)
        {
           // Port shown when no PortToListen value is stored.
           portToListen = "8888";
        }
        miscPortField.setText(portToListen);

        String idleTimeout = preferences.getSetting("IdleTimeout");
        // Value shown when no IdleTimeout value is stored.
        if (idleTimeout == null) idleTimeout = "360";
        miscSecsField.setText(idleTimeout);

        String auditToSystem = preferences.getSetting("AuditToSystem");
        if (auditToSystem == null) auditToSystem = "no";
        // AuditToSystem and AuditToFile each follow the "yes"/"no" rule on their own, so both,
        // either or neither may be selected.
        miscAuditLogCheckBox.setSelected(auditToSystem.equalsIgnoreCase("yes"));       
        String auditToFile = preferences.getSetting("AuditToFile");
        if (auditToFile == null) auditToFile = "no";        
        miscAuditFileCheckBox.setSelected(auditToFile.equalsIgnoreCase("yes"));

        String showSettings = preferences.getSetting("ShowSettings");
        if (showSettings == null) showSettings = "no";
        // ShowSettings maps to miscUserChangeCheckBox.
        miscUserChangeCheckBox.setSelected(showSettings.equalsIgnoreCase("yes"));

        String autoSaveChat = preferences.getSetting("AutoSaveChat");
        if (autoSaveChat == null) autoSaveChat = "no";    
        miscAutoSaveCheckBox.setSelected(autoSaveChat.equalsIgnoreCase("yes"));

        String tooManyAttempts = preferences.getSetting("TooManyAttempts");
        // Value shown when no TooManyAttempts value is stored.
        if (tooManyAttempts == null) tooManyAttempts = "5";
        miscAttemptsField.setText(tooManyAttempts);
    }

    /**
     * Called only from the OK listener. Text fields are trimmed and stored as typed, so an empty
     * field stores an empty string. Boolean controls are written as "yes" or "no", the form
     * setPreferences reads back. Values are written whatever the enabled state of their control.
     */
    private void savePreferences()
    {
        // Preferences we needs
        // /////////////////////////////////////////////////////////////////////
        //   CheckUserLogin 
        //   CheckUserGroup
        //  
        //   CheckLocalLogin
        //   AccessData
        //   AccessParam
        //  
        //   CheckRandomPass
        //   AllowPwChange
        //   
        //   ConfirmTakeover
        //   ConfirmExtraText
        //   AutoWinlogon
        //   ForceSecure
        //  
        //   IdleTimeout
        //   AutoSaveChat
        //   AuditToSystem
        //   AuditToFile
        //   PortToListen
        //   ShowSettings
        //   TooManyAttempts
        // /////////////////////////////////////////////////////////////////////

        preferences.setSetting("PortToListen", miscPortField.getText().trim());
        // " 360 " is stored as "360"; letters or an empty field are stored just the same.
        preferences.setSetting("IdleTimeout", miscSecsField.getText().trim());
        preferences.setSetting("TooManyAttempts", miscAttemptsField.getText().trim());

        // When the custom box is checked, surrounding whitespace is trimmed and newlines become
        // spaces, so the message is stored on one line.
        if (secCustomCheckBox.isSelected())
        {
            String s = secMessageArea.getText().trim().replace('\n',' ');
            // Only messages longer than 25 characters are written: a 30 character message is
            // stored, while a 20 character one leaves whatever ConfirmExtraText already held. An
            // unchecked box writes "default", which setPreferences shows as the built-in message.
            if (s.length() > 25)
            {         
                preferences.setSetting("ConfirmExtraText", s);
            }
        } else
        {
            preferences.setSetting("ConfirmExtraText", "default");
        }
    
        // Newlines in the group area are written as the ';' separator that setPreferences splits
        // on. For example lines A and B are saved as "A;B".
        if (authMemberRadio.isSelected())
        {
            String s = authGroupsArea.getText().trim().replace('\n',';');
            preferences.setSetting("CheckUserGroup", s);

        } else
        {
            // When the member radio is not selected, the canonical administrators group is
            // written, the value setPreferences maps back to the administrator radio.
            preferences.setSetting("CheckUserGroup", "BUILTIN\\administrators");
        }
        
        // Each of these three flags is written from its checkbox even when that checkbox is
        // disabled.
        preferences.setSetting("CheckUserLogin", (authWinCheckBox.isSelected()) ? "yes" : "no");
        preferences.setSetting("AutoWinlogon", (secNoAskCheckBox.isSelected()) ? "yes" : "no");
        preferences.setSetting("AllowPwChange", (authAllowChangeCheckBox.isSelected()) ? "yes" : "no");
        
        // Credentials are written through setAccessSetting only while specific credentials are
        // selected; otherwise only CheckLocalLogin becomes "no" and any stored AccessData and
        // AccessParam stay as they were.
        if (authSpecificCheckBox.isSelected())
        {
            preferences.setSetting("CheckLocalLogin", "yes");
            preferences.setAccessSetting("AccessData",authSpecificUserField.getText());
            // getPassword returns a char array, which is turned into a String for the access
            // setting.
            preferences.setAccessSetting("AccessParam",new String(authSpecificPassField.getPassword()));
        }
        else
        {
            preferences.setSetting("CheckLocalLogin", "no");
        }
        
        // The random flag is stored on its own; the listeners already stop it from being "yes"
        // together with CheckLocalLogin.
        preferences.setSetting("CheckRandomPass", (authRandomCheckBox.isSelected()) ? "yes" : "no");

        // ForceSecure is "yes" only when the encrypt-all radio is selected.
        preferences.setSetting("ForceSecure", (secEncryptAllRadio.isSelected()) ? "yes" : "no");     
        preferences.setSetting("AutoSaveChat", (miscAutoSaveCheckBox.isSelected()) ? "yes" : "no");
        // ConfirmTakeover is saved independently of the nested AutoWinlogon and custom-message
        // settings written above.
        preferences.setSetting("ConfirmTakeover", (secConfirmCheckBox.isSelected()) ? "yes" : "no");
        preferences.setSetting("ShowSettings", (miscUserChangeCheckBox.isSelected()) ? "yes" : "no");
        preferences.setSetting("AuditToSystem", (miscAuditLogCheckBox.isSelected()) ? "yes" : "no");
        preferences.setSetting("AuditToFile", (miscAuditFileCheckBox.isSelected()) ? "yes" : "no");
    }

    /**
     * Hiding comes first, which ends the caller's wait on a modal dialog; dispose then releases
     * the window's native resources. The components and their values can still be read afterwards.
     */
    private void closeDialogue()
    {
        setVisible(false);
        dispose();
    }
}
