/*
 * Shows a dialog that collects a server address, port, encryption choice and optional proxy
 * settings, and records which session-mode button closed it. The constructors copy the caller's
 * mode flags, then build the Swing tree lazily through the get… factory methods, so those flags
 * decide which buttons exist. Each button handler stores its constant in buttonHit and calls
 * closeDialogue. closeDialogue hides the dialog at once for CLOSE; otherwise it hides only after
 * validateFields accepts the address, the port and any proxy fields. The caller shows the dialog,
 * then reads getButtonHit or getSessionMode and the public getters for the entered values.
 */
package com.ibm.uk.greenock.ayudame.controlui;

import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.app.Preferences;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Only the constructor that takes an owner makes the dialog modal. With the no-argument
 * constructor, setVisible(true) returns at once, so the caller must wait until the dialog is
 * hidden before reading buttonHit and the field values.
 */
public class ConnectionSettingsDialog extends javax.swing.JDialog 
{
    private static final long serialVersionUID = 205879718788114467L;
    private static final boolean FEAT_SAVE_IP = false;
    /**
     * CLOSE marks a cancel, a window close or a failed validation. CHAT through REBOOT serve both
     * as buttonHit values and as indexes into modes, so they must stay 0 to 5 to match its six
     * slots.
     */
    public static final int CLOSE=-1, CHAT=0, MONITOR=1, GUIDANCE=2, ACTIVE=3, FILETRANSFER=4, REBOOT=5;	
    private javax.swing.JPanel jContentPane = null;
	private javax.swing.JPanel centralPane = null;
	private javax.swing.JComboBox serverAddressBox = null;
	private javax.swing.JTextField portNumberField = null;
	private String selectedIP = null; 
	private javax.swing.JCheckBox secureCheckBox = null;
	private javax.swing.JPanel buttonPanel = null;
	private javax.swing.JButton connectButton = null;
	private javax.swing.JButton chatButton = null;
	private javax.swing.JButton guideButton = null;
	private javax.swing.JButton cancelButton = null;
	private javax.swing.JButton monitorButton = null;
	private javax.swing.JButton fileTransferButton = null;
	private javax.swing.JButton rebootButton = null;
	/**
	 * Starts at CLOSE, so a dialog hidden before any button is pressed reports no session mode.
	 */
	private int buttonHit = CLOSE; 
	private javax.swing.JPanel proxyPanel = null;
	private javax.swing.JCheckBox proxyCheckBox = null;
	private ButtonGroup proxyButtonGroup = null;
	private javax.swing.JRadioButton proxyHttpRadio = null;
	private javax.swing.JRadioButton proxySocksV4Radio = null;
	private javax.swing.JRadioButton proxySocksV5Radio = null;
	private javax.swing.JTextField proxyServerField = null;
	private javax.swing.JTextField proxyPortField = null;
	private javax.swing.JCheckBox proxyProtectedCheckBox = null;
	private javax.swing.JTextField proxyUserField = null;
	private javax.swing.JPasswordField proxyPasswordField = null;
	/**
	 * Says which mode buttons appear, indexed by CHAT through REBOOT. By default only the ACTIVE
	 * connect button is offered.
	 */
	private boolean [] modes = {false, false, false, true, false, false};

	static String copyright() {
		return "\n\nCopyright Example Corp. 2007,2009.\n\n";
	}

	public ConnectionSettingsDialog(boolean [] inModes) {

		super();
		
		// A null array, or one shorter than six entries, is ignored and the defaults stay. Entries
		// past index 5 are never read.
		if (inModes != null && inModes.length >= 6) {
			modes[CHAT] = inModes[CHAT]; 
			modes[MONITOR] = inModes[MONITOR];
			modes[GUIDANCE] = inModes[GUIDANCE];
			modes[ACTIVE] = inModes[ACTIVE];
			modes[FILETRANSFER] = inModes[FILETRANSFER];
			modes[REBOOT] = inModes[REBOOT];
		}
		
		// initialize must run after the copy. getButtonsPanel reads modes once, when it builds the
		// panel, so later changes to modes have no effect on the buttons shown.
		initialize();
	}

	public ConnectionSettingsDialog(Frame owner, boolean [] inModes) {
		// Passing true makes the dialog modal, so setVisible(true) blocks the caller until
		// closeDialogue or a window close hides it again.
		super(owner, true);
		
		if (inModes != null && inModes.length >= 6) {
			modes[CHAT] = inModes[CHAT]; 
			modes[MONITOR] = inModes[MONITOR];
			modes[GUIDANCE] = inModes[GUIDANCE];
			modes[ACTIVE] = inModes[ACTIVE];
			modes[FILETRANSFER] = inModes[FILETRANSFER];
			modes[REBOOT] = inModes[REBOOT];
		}
		
		initialize();
	}

	/**
	 * Returns the last combo selection or the editor text captured on Enter. It stays null until
	 * one of those happens, and validateFields checks the combo's selected item rather than this
	 * value.
	 */
	public String getAddress() {
		return (this.selectedIP);
	}
	
	public void setAddress(String inIP) {
		this.serverAddressBox.setSelectedItem(inIP);
		JTextField tf = (JTextField) serverAddressBox.getEditor().getEditorComponent();
		tf.setCaretPosition(inIP.length());
		tf.setSelectionStart(0);
		tf.setSelectionEnd(inIP.length());
	}

	/**
	 * Created once and pre-checked from the force-encryption preference. The preference is read
	 * only here, so a change to it after construction does not reach this dialog.
	 */
	private javax.swing.JCheckBox getSecureCheckBox() {
		if(secureCheckBox == null) {
			secureCheckBox = new JCheckBox();
			secureCheckBox.getAccessibleContext().setAccessibleName(Messages.getString("ConnectionSettingsDialog.EncryptionCheckBoxAccessibleName")); //$NON-NLS-1$
			secureCheckBox.setText(Messages.getString("ConnectionSettingsDialog.EncryptionCheckBoxLabel")); //$NON-NLS-1$
			secureCheckBox.setHorizontalAlignment(SwingConstants.CENTER);
			secureCheckBox.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 50));
			secureCheckBox.setSelected(Preferences.INSTANCE.isForceEncryption());
		}
		return secureCheckBox;
	}

	/**
	 * Lays the proxy controls on a grid. Row 0 holds the enable box and the three type radios,
	 * rows 1 and 2 the server and port, row 3 the credentials box, and rows 4 and 5 the user and
	 * password. The larger left insets on the fields push the field column to the right of its
	 * labels.
	 */
	private javax.swing.JPanel getProxyPanel() {
		if(proxyPanel == null) {
			proxyPanel = new JPanel();
			proxyPanel.getAccessibleContext().setAccessibleName(Messages.getString("ConnectionSettingsDialog.ProxyPanelAccessibleName")); //$NON-NLS-1$
			proxyPanel.setBorder(BorderFactory.createEtchedBorder());
			proxyPanel.setLayout(new GridBagLayout());
			
			JLabel serverLabel = new JLabel(Messages.getString("ConnectionSettingsDialog.ProxyServerLabel")); //$NON-NLS-1$
			serverLabel.getAccessibleContext().setAccessibleName(Messages.getString("ConnectionSettingsDialog.ProxyServerLabelAccessibleName")); //$NON-NLS-1$
			serverLabel.getAccessibleContext().setAccessibleDescription(Messages.getString("ConnectionSettingsDialog.ProxyServerLabelAccessibleDesc")); //$NON-NLS-1$
			JLabel portLabel = new JLabel(Messages.getString("ConnectionSettingsDialog.ProxyPortLabel")); //$NON-NLS-1$
			portLabel.getAccessibleContext().setAccessibleName(Messages.getString("ConnectionSettingsDialog.ProxyPortLabelAccessibleName")); //$NON-NLS-1$
			portLabel.getAccessibleContext().setAccessibleDescription(Messages.getString("ConnectionSettingsDialog.ProxyPortLabelAccessibleDesc")); //$NON-NLS-1$
			JLabel userLabel = new JLabel(Messages.getString("ConnectionSettingsDialog.ProxyUserLabel")); //$NON-NLS-1$
			userLabel.getAccessibleContext().setAccessibleName(Messages.getString("ConnectionSettingsDialog.ProxyUserLabelAccessibleName")); //$NON-NLS-1$
			userLabel.getAccessibleContext().setAccessibleDescription(Messages.getString("ConnectionSettingsDialog.ProxyUserLabelAccessibleDesc")); //$NON-NLS-1$
			JLabel passwordLabel = new JLabel(Messages.getString("ConnectionSettingsDialog.ProxyPasswordLabel")); //$NON-NLS-1$
			passwordLabel.getAccessibleContext().setAccessibleName(Messages.getString("ConnectionSettingsDialog.ProxyPasswordLabelAccessibleName")); //$NON-NLS-1$
			passwordLabel.getAccessibleContext().setAccessibleDescription(Messages.getString("ConnectionSettingsDialog.ProxyPasswordLabelAccessibleDesc")); //$NON-NLS-1$
			
			GridBagConstraints gbc1 = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5), 0, 0);
			GridBagConstraints gbc2 = new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5), 0, 0);
			GridBagConstraints gbc3 = new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5), 0, 0);
			GridBagConstraints gbc4 = new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5), 0, 0);
			GridBagConstraints gbc5 = new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,20,5,5), 0, 0);
			GridBagConstraints gbc6 = new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,20,5,5), 0, 0);
			GridBagConstraints gbc7 = new GridBagConstraints(1, 1, 4, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,45,5,5), 0, 0);
			GridBagConstraints gbc8 = new GridBagConstraints(1, 2, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,45,5,5), 0, 0);
			GridBagConstraints gbc9 = new GridBagConstraints(0, 3, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,15,5,5), 0, 0);
			GridBagConstraints gbc10 = new GridBagConstraints(0, 4, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,35,5,5), 0, 0);
			GridBagConstraints gbc11 = new GridBagConstraints(0, 5, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,35,5,5), 0, 0);
			GridBagConstraints gbc12 = new GridBagConstraints(1, 4, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,45,5,5), 0, 0);
			GridBagConstraints gbc13 = new GridBagConstraints(1, 5, 3, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,45,5,5), 0, 0);
			proxyPanel.add(getProxyCheckBox(), gbc1);
			proxyPanel.add(getProxyHttpRadio(), gbc2);
			proxyPanel.add(getProxySocksV4Radio(), gbc3);
			proxyPanel.add(getProxySocksV5Radio(), gbc4);
			proxyPanel.add(serverLabel, gbc5);
			proxyPanel.add(portLabel, gbc6);
			proxyPanel.add(getProxyServerField(), gbc7);
			proxyPanel.add(getProxyPortField(), gbc8);
			proxyPanel.add(getProxyProtectedCheckBox(), gbc9);
			proxyPanel.add(userLabel, gbc10);
			proxyPanel.add(passwordLabel, gbc11);
			proxyPanel.add(getProxyUserField(), gbc12);
			proxyPanel.add(getProxyPasswordField(), gbc13);
			// setLabelFor ties each label to its field for assistive technology. The getters
			// return the instances already added above, so no second field is created.
			serverLabel.setLabelFor(getProxyServerField());
			portLabel.setLabelFor(getProxyPortField());
			userLabel.setLabelFor(getProxyUserField());
			passwordLabel.setLabelFor(getProxyPasswordField());
		}
		return proxyPanel;
	}

	/**
	 * The box starts unchecked and every dependent control is created disabled, so the two states
	 * agree until the user first toggles the box.
	 */
	private javax.swing.JCheckBox getProxyCheckBox() {
		if (proxyCheckBox == null) {
			proxyCheckBox = new JCheckBox();
			proxyCheckBox.setText(Messages.getString("ConnectionSettingsDialog.ProxyUseCheckBoxLabel")); //$NON-NLS-1$
			proxyCheckBox.getAccessibleContext().setAccessibleName(Messages.getString("ConnectionSettingsDialog.ProxyUseCCheckBoxAccessibleName")); //$NON-NLS-1$
			proxyCheckBox.setSelected(false);
			// A ChangeListener fires on every button-model change, such as rollover and press, not
			// only on selection. The body therefore recomputes the enabled state from isSelected
			// each time instead of toggling it.
			proxyCheckBox.addChangeListener(new javax.swing.event.ChangeListener() {
                public void stateChanged(javax.swing.event.ChangeEvent e) {
                	if (proxyCheckBox.isSelected()) {
                		getProxyHttpRadio().setEnabled(true);
        				getProxySocksV4Radio().setEnabled(true);
        				getProxySocksV5Radio().setEnabled(true);
        				getProxyServerField().setEnabled(true);
        				getProxyPortField().setEnabled(true);
        				getProxyProtectedCheckBox().setEnabled(true);
        				getProxyUserField().setEnabled(true);
        				getProxyPasswordField().setEnabled(true);
                	} else {
                		getProxyHttpRadio().setEnabled(false);
                		getProxySocksV4Radio().setEnabled(false);
                		getProxySocksV5Radio().setEnabled(false);
                		getProxyServerField().setEnabled(false);
                		getProxyPortField().setEnabled(false);
                		getProxyProtectedCheckBox().setEnabled(false);
                		getProxyUserField().setEnabled(false);
                		getProxyPasswordField().setEnabled(false);
                	}
                }
             });
		}
		return (proxyCheckBox);
	}
	
	/**
	 * Shared by the three radio buttons, so at most one proxy type is selected at a time.
	 */
	private ButtonGroup getProxyButtonGroup() {
		if (proxyButtonGroup == null)
			proxyButtonGroup = new ButtonGroup();
		
		return (proxyButtonGroup);
	}
	
	private JRadioButton getProxyHttpRadio() {
		if (proxyHttpRadio == null) {
			proxyHttpRadio = new JRadioButton();
			proxyHttpRadio.getAccessibleContext().setAccessibleName(Messages.getString("ConnectionSettingsDialog.HttpUseCheckBoxAccessibleName")); //$NON-NLS-1$
			proxyHttpRadio.setText((Messages.getString("ConnectionSettingsDialog.HttpUseCheckBoxLabel"))); //$NON-NLS-1$
			this.getProxyButtonGroup().add(proxyHttpRadio);
			// HTTP is the default type. Because the group allows only one selection, the two SOCKS
			// radios start unselected.
			proxyHttpRadio.setSelected(true);
			proxyHttpRadio.setEnabled(false);
		}
		return (proxyHttpRadio);
	}
	
	private JRadioButton getProxySocksV4Radio() {
		if (proxySocksV4Radio == null) {
			proxySocksV4Radio = new JRadioButton();
			proxySocksV4Radio.getAccessibleContext().setAccessibleName(Messages.getString("ConnectionSettingsDialog.SocksV4UseCheckBoxAccessibleName")); //$NON-NLS-1$
			proxySocksV4Radio.setText((Messages.getString("ConnectionSettingsDialog.SocksV4UseCheckBoxLabel"))); //$NON-NLS-1$
			this.getProxyButtonGroup().add(proxySocksV4Radio);
			proxySocksV4Radio.setSelected(false);
			proxySocksV4Radio.setEnabled(false);
		}
		return (proxySocksV4Radio);
	}
	
	private JRadioButton getProxySocksV5Radio() {
		if (proxySocksV5Radio == null) {
			proxySocksV5Radio = new JRadioButton();
			proxySocksV5Radio.getAccessibleContext().setAccessibleName(Messages.getString("ConnectionSettingsDialog.SocksV5UseCheckBoxAccessibleName")); //$NON-NLS-1$
			proxySocksV5Radio.setText((Messages.getString("ConnectionSettingsDialog.SocksV5UseCheckBoxLabel"))); //$NON-NLS-1$
			this.getProxyButtonGroup().add(proxySocksV5Radio);
			proxySocksV5Radio.setSelected(false);
			proxySocksV5Radio.setEnabled(false);
		}
		return (proxySocksV5Radio);
	}
	
	private JTextField getProxyServerField() {
		if (proxyServerField == null) {
			proxyServerField = new JTextField(15);
			proxyServerField.getAccessibleContext().setAccessibleName(Messages.getString("ConnectionSettingsDialog.ProxyServerFieldAccessibleName")); //$NON-NLS-1$
			proxyServerField.setEnabled(false);
		}
		return (proxyServerField);
	}
	
	private JTextField getProxyPortField() {
		if (proxyPortField == null) {
			proxyPortField = new JTextField(8);
			proxyPortField.getAccessibleContext().setAccessibleName(Messages.getString("ConnectionSettingsDialog.ProxyPortFieldAccessibleName")); //$NON-NLS-1$
			// Uses the same PortNumberDocument as the main port field to govern what text the
			// field holds.
			proxyPortField.setDocument(new PortNumberDocument());
			proxyPortField.setEnabled(false);
		}
		return (proxyPortField);
	}
	
	private javax.swing.JCheckBox getProxyProtectedCheckBox() {
		if(proxyProtectedCheckBox == null) {
			proxyProtectedCheckBox = new JCheckBox();
			proxyProtectedCheckBox.setText(Messages.getString("ConnectionSettingsDialog.ProxyProtectedCheckBoxLabel")); //$NON-NLS-1$
			proxyProtectedCheckBox.getAccessibleContext().setAccessibleName(Messages.getString("ConnectionSettingsDialog.ProxyProtectedCheckBoxAccessibleName")); //$NON-NLS-1$
			proxyProtectedCheckBox.setSelected(false);
			proxyProtectedCheckBox.setEnabled(false);
			// The listener reads the proxyUserField and proxyPasswordField fields directly.
			// getProxyPanel creates them only after this checkbox, so the initial setSelected and
			// setEnabled calls come before the listener is added, and it only runs on later user
			// changes.
			proxyProtectedCheckBox.addChangeListener(new javax.swing.event.ChangeListener() {
                public void stateChanged(javax.swing.event.ChangeEvent e) {
                	if (proxyProtectedCheckBox.isSelected()) {
        				proxyUserField.setEnabled(true);
        				proxyPasswordField.setEnabled(true);
                	} else {
                		proxyUserField.setEnabled(false);
        				proxyPasswordField.setEnabled(false);
                	}	
                }
            });
		}
		return (proxyProtectedCheckBox);
	}
	
	private JTextField getProxyUserField() {
		if (proxyUserField == null) {
			proxyUserField = new JTextField(15);
			proxyUserField.getAccessibleContext().setAccessibleName(Messages.getString("ConnectionSettingsDialog.ProxyUserFieldAccessibleName")); //$NON-NLS-1$
			proxyUserField.setEnabled(false);;
		}
		return (proxyUserField);
	}
	
	private JPasswordField getProxyPasswordField() {
		if (proxyPasswordField == null) {
			proxyPasswordField = new JPasswordField(15);
			proxyPasswordField.getAccessibleContext().setAccessibleName(Messages.getString("ConnectionSettingsDialog.ProxyUserPasswordAccessibleName")); //$NON-NLS-1$
			proxyPasswordField.setEnabled(false);;
		}
		return (proxyPasswordField);
	}
	
	/**
	 * Trims the field text and parses it. Empty or non-numeric text throws NumberFormatException,
	 * so read this only after a non-CLOSE result, when validateFields has accepted a port from 1
	 * to 65535.
	 */
	public int getPortNumber() {
		return Integer.parseInt(portNumberField.getText().trim());
	}

	public boolean isSecure() {
		return (secureCheckBox.isSelected());
	}
	
	public int getButtonHit() {
		return (buttonHit);
	}

	public boolean isProxySelected() {
		return (proxyCheckBox.isSelected());
	}
	
	public String getProxyServer() {
		return (proxyServerField.getText());
	}
	
	/**
	 * Parses the text without trimming and throws NumberFormatException on empty text.
	 * validateFields checks this field only when the proxy box is checked, so read it only when
	 * isProxySelected is true.
	 */
	public int getProxyPort() {
		return (Integer.parseInt(proxyPortField.getText()));
	}
	
	public boolean isProxyProtected() {
		return (proxyProtectedCheckBox.isSelected());
	}

	/**
	 * These three use the lazy getters. The radios already exist once the constructor has built
	 * the proxy panel, so the result is the same as reading the fields directly.
	 */
	public boolean isProxyHttp() {
		return (getProxyHttpRadio().isSelected());
	}
	
	public boolean isProxySocksV4() {
		return (getProxySocksV4Radio().isSelected());
	}
	
	public boolean isProxySocksV5() {
		return (getProxySocksV5Radio().isSelected());
	}
	
	public String getProxyUserName() {
		return (proxyUserField.getText());
	}
	
	/**
	 * Copies the password characters into a new String. An empty field gives an empty string.
	 */
	public String getProxyPassword() {
		return (new String(proxyPasswordField.getPassword()));
	}
	
	/**
	 * Sets the content pane before pack, because pack sizes the dialog from it, and positions the
	 * dialog only after packing, when its size is known.
	 */
	private void initialize() {
		this.setTitle(Messages.getString("ConnectionSettingsDialog.OpenConnectionDialogTitle")); //$NON-NLS-1$
		this.getAccessibleContext().setAccessibleName(Messages.getString("ConnectionSettingsDialog.OpenConnectionDialogAccessibleName")); //$NON-NLS-1$
		this.setContentPane(getJContentPane());
		this.setResizable(false);
		this.pack();
		this.setLocationRelativeTo(JOptionPane.getFrameForComponent(this));
		// connectButton exists only when modes[ACTIVE] is set; otherwise this passes null and no
		// default button is set. The address editor's own key listener still handles Enter in that
		// case.
		this.getRootPane().setDefaultButton(this.connectButton);
		this.addWindowListener(new java.awt.event.WindowAdapter() {
			// A window close also routes through closeDialogue. buttonHit is reset to CLOSE
			// first, so it simply hides.
			public void windowClosing(java.awt.event.WindowEvent evt) {
				buttonHit = CLOSE;
				closeDialogue();
			}
		});
	}

	/**
	 * The central panel takes all spare space through weights of 1.0 and fill BOTH. The button row
	 * stays at the bottom and stretches only horizontally.
	 */
	private javax.swing.JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel(new GridBagLayout());	
			GridBagConstraints gbc1 = new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10,10,0,10), 0, 0);
			GridBagConstraints gbc2 = new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(10,10,10,10), 0, 0);
			jContentPane.add(getCentralPanel(), gbc1);
			jContentPane.add(getButtonsPanel(), gbc2);			
		}
		return jContentPane;
	}

	/**
	 * Row 0 holds the address label and the editable combo spanning two columns. Row 1 holds the
	 * port label, the port field and the encryption box anchored east. Row 2 holds the proxy panel
	 * across all three columns.
	 */
	private javax.swing.JPanel getCentralPanel() {
		if (centralPane == null) {
			
			JLabel serverAddressLabel = new JLabel(Messages.getString("ConnectionSettingsDialog.AddressLabel")); //$NON-NLS-1$
			serverAddressLabel.getAccessibleContext().setAccessibleName(Messages.getString("ConnectionSettingsDialog.AddressLabelAccessibleName")); //$NON-NLS-1$
			serverAddressLabel.getAccessibleContext().setAccessibleDescription(Messages.getString("ConnectionSettingsDialog.AddressLabelAccessibleDesc")); //$NON-NLS-1$
			JLabel portLabel = new JLabel(Messages.getString("ConnectionSettingsDialog.PortLabel")); //$NON-NLS-1$
			portLabel.getAccessibleContext().setAccessibleName(Messages.getString("ConnectionSettingsDialog.PortLabelAccessibleName")); //$NON-NLS-1$
			portLabel.getAccessibleContext().setAccessibleDescription(Messages.getString("ConnectionSettingsDialog.PortLabelAccessibleDesc")); //$NON-NLS-1$

			GridBagConstraints gbc1 = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5), 0, 0);
			GridBagConstraints gbc2 = new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5), 0, 0);
			GridBagConstraints gbc3 = new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0, 0);
			GridBagConstraints gbc4 = new GridBagConstraints(0, 2, 3, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5,5,5,5), 0, 0);
			GridBagConstraints gbc5 = new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0, 0);
			GridBagConstraints gbc6 = new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,5,5,5), 0, 0);
			
			centralPane = new JPanel(new GridBagLayout());	
			centralPane.add(serverAddressLabel, gbc1);
			centralPane.add(portLabel, gbc2);
			centralPane.add(getSecureCheckBox(), gbc3);
			centralPane.add(getProxyPanel(), gbc4);
			centralPane.add(getServerAddressField(), gbc5);
			centralPane.add(getPortNumberField(), gbc6);
			serverAddressLabel.setLabelFor(getServerAddressField());
			portLabel.setLabelFor(getPortNumberField());
		}
		return centralPane;
	}

	/**
	 * Adds the enabled mode buttons in a fixed order: Connect, Chat, Monitor, Guidance, File
	 * transfer, Reboot. Each button except Connect gets a 5-pixel gap before it, then a 20-pixel
	 * gap and the Cancel button, which is always present, close the row. Buttons for disabled
	 * modes are never created, so their fields stay null.
	 */
	private javax.swing.JPanel getButtonsPanel() {
		if (buttonPanel == null) {
			// The BoxLayout row sits inside a panel with the default FlowLayout, which keeps the
			// row at its preferred width and centred instead of stretching it.
			buttonPanel = new JPanel();
			JPanel holder = new JPanel();
			holder.setLayout(new BoxLayout(holder, BoxLayout.X_AXIS));			
			holder.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			if (modes[ACTIVE])
				holder.add(getConnectButton());
			if (modes[CHAT]) { 
				holder.add(Box.createRigidArea(new Dimension(5,0)));
				holder.add(getChatButton());
			}
			if (modes[MONITOR]) { 
				holder.add(Box.createRigidArea(new Dimension(5,0)));
				holder.add(getMonitorButton());
			}
			if (modes[GUIDANCE]) {
				holder.add(Box.createRigidArea(new Dimension(5,0)));
				holder.add(getGuideButton());
			}
			if (modes[FILETRANSFER]) {
				holder.add(Box.createRigidArea(new Dimension(5,0)));
				holder.add(getFileTransferButton());
			}
			if (modes[REBOOT]) {
				holder.add(Box.createRigidArea(new Dimension(5,0)));
				holder.add(getRebootButton());
			}
			holder.add(Box.createRigidArea(new Dimension(20,0)));
			holder.add(getCancelButton());		
			buttonPanel.add(holder);			
		}
		return buttonPanel;
	}

	/**
	 * Builds an editable combo whose editor text is the address. It is pre-filled from the local
	 * network, and both item selection and the Enter key feed selectedIP.
	 */
	private javax.swing.JComboBox getServerAddressField() {
		if (serverAddressBox == null) {
			serverAddressBox = new JComboBox();
			serverAddressBox.getAccessibleContext().setAccessibleName(Messages.getString("ConnectionSettingsDialog.HostHistoryAccessibleName")); //$NON-NLS-1$
			serverAddressBox.setEditable(true);
			// Any exception, such as a SocketException from the interface lookup, skips the rest
			// of this block, including the editor's accessible name, and leaves the combo empty.
			try {
				String tmpIP = ""; //$NON-NLS-1$
				// Walks every interface and keeps the last non-loopback address seen. With several
				// interfaces, the result therefore depends on the enumeration order.
				Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
				while (interfaces.hasMoreElements()) {
					Enumeration<InetAddress> addresses = ((NetworkInterface)interfaces.nextElement()).getInetAddresses();
					while (addresses.hasMoreElements()) {
						InetAddress nextAddress = (InetAddress) addresses.nextElement();
						if (!nextAddress.isLoopbackAddress())
							tmpIP = nextAddress.getHostAddress();
					}
				}
				// Pre-fill the address with the local network prefix
				int pos = tmpIP.lastIndexOf('.')+1;
				String initialIP = tmpIP.substring(0, pos);
				serverAddressBox.setSelectedItem(initialIP);
				JTextField tf = (JTextField) serverAddressBox.getEditor().getEditorComponent();
				tf.getAccessibleContext().setAccessibleName(Messages.getString("ConnectionSettingsDialog.ServerAddressFieldAccessibleName")); //$NON-NLS-1$
				// The caret goes after the prefix and the prefix is selected, the same caret and
				// selection handling that setAddress applies to a whole address.
				tf.setCaretPosition(pos);
				tf.setSelectionStart(0);
				tf.setSelectionEnd(pos);
			} catch (Exception e) {
			}
			// Added after the pre-fill, so the prefix never reaches selectedIP through this
			// listener. Only later selection changes update it.
			serverAddressBox.addItemListener(new java.awt.event.ItemListener() {
				public void itemStateChanged(java.awt.event.ItemEvent evt) {
					if (evt.getStateChange() == ItemEvent.SELECTED)
						selectedIP = (String)evt.getItem();
				}
			});

			// Process the enter key
			((JTextField) serverAddressBox.getEditor().getEditorComponent())
					.addKeyListener(new KeyAdapter() {
                        // Enter reads the editor text directly, because typed text may not yet
                        // have reached the combo box selection. When the connect button is
                        // offered, it then acts like it, including validation.
                        public void keyPressed(KeyEvent e) {
							// Without modes[ACTIVE], Enter only captures the text and leaves the
							// dialog open. With it, a failed validation also keeps the dialog
							// open, with buttonHit reset to CLOSE.
							if (e.getKeyCode() == KeyEvent.VK_ENTER) {
								selectedIP = ((JTextField) serverAddressBox.getEditor().getEditorComponent()).getText();
								if (modes[ACTIVE]) {
									buttonHit = ACTIVE;
									closeDialogue();
								}
							}
						}
					});
		}
		return serverAddressBox;
	}
	
	private void saveIP() {		
		boolean alreadyIn = false;
		for(int i=0; i<serverAddressBox.getItemCount(); i++){
			String curIP = (String)serverAddressBox.getItemAt(i);
			if(curIP!=null && curIP.equals(selectedIP)){
				alreadyIn = true;
			}
		}
		if(!alreadyIn){			
			if(serverAddressBox.getItemCount() == 10){
				serverAddressBox.removeItemAt(serverAddressBox.getItemCount() - 1);
			}
			serverAddressBox.insertItemAt(selectedIP, 0);
			Preferences.INSTANCE.addToIpHistoryArray(selectedIP);
		}
	}

	private javax.swing.JTextField getPortNumberField() {
		if (portNumberField == null) {
			// The default port of 888 is shown until setInitialPort or the user replaces it.
			// getPortNumber and validateFields both trim this text before parsing.
			portNumberField = new JTextField(8);
			portNumberField.getAccessibleContext().setAccessibleName(Messages.getString("ConnectionSettingsDialog.PortNumberFieldAccessibleName")); //$NON-NLS-1$
			portNumberField.getAccessibleContext().setAccessibleDescription(Messages.getString("ConnectionSettingsDialog.PortNumberFieldAccessibleDesc")); //$NON-NLS-1$
			portNumberField.setDocument(new PortNumberDocument());
			portNumberField.setText("888"); //$NON-NLS-1$
		}
		return portNumberField;
	}

	private javax.swing.JButton getConnectButton() {
		if (connectButton == null) {
			connectButton = new JButton();
			String chatText = Messages.getString("SessionMode.Active"); //$NON-NLS-1$
			connectButton.getAccessibleContext().setAccessibleName(Messages.getString("ConnectionSettingsDialog.ConnectActionTakeoverAccessibleName")); //$NON-NLS-1$
			connectButton.getAccessibleContext().setAccessibleDescription(Messages.getString("ConnectionSettingsDialog.ConnectActionTakeoverAccessibleDesc")); //$NON-NLS-1$
			connectButton.setText(chatText);
			// These later calls replace the accessible name and description set just above, so the
			// button ends up named with its visible text.
			connectButton.getAccessibleContext().setAccessibleName(chatText);
			connectButton.getAccessibleContext().setAccessibleDescription(Messages.getString("ConnectionSettingsDialog.ConnectActionControlAccessibleDesc")); //$NON-NLS-1$
			// Each mode button records its constant before calling closeDialogue, which then
			// validates the fields before hiding.
			connectButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					buttonHit = ACTIVE;
					closeDialogue();
				}
			});
		}
		return connectButton;
	}

	private javax.swing.JButton getChatButton() {
		if (chatButton == null) {
			chatButton = new JButton();
			chatButton.setText(Messages.getString("SessionMode.Chat")); //$NON-NLS-1$
			chatButton.getAccessibleContext().setAccessibleName(Messages.getString("ConnectionSettingsDialog.ConnectActionChatAccessibleName")); //$NON-NLS-1$
			chatButton.getAccessibleContext().setAccessibleDescription(Messages.getString("ConnectionSettingsDialog.ConnectActionChatAccessibleDesc")); //$NON-NLS-1$
			chatButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The same pattern as Connect: CHAT is recorded, and the dialog hides only if
					// validation passes.
					buttonHit = CHAT;
					closeDialogue();
				}
			});
		}
		return chatButton;
	}

	private javax.swing.JButton getMonitorButton() {
		if (monitorButton == null) {
			monitorButton = new JButton();
			monitorButton.setText(Messages.getString("SessionMode.Monitor")); //$NON-NLS-1$
			monitorButton.getAccessibleContext().setAccessibleName(Messages.getString("ConnectionSettingsDialog.ConnectActionMonitorAccessibleName")); //$NON-NLS-1$
			monitorButton.getAccessibleContext().setAccessibleDescription(Messages.getString("ConnectionSettingsDialog.ConnectActionMonitorAccessibleDesc")); //$NON-NLS-1$
			monitorButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					buttonHit = MONITOR;
					closeDialogue();
				}
			});
		}
		return monitorButton;
	}

	private javax.swing.JButton getGuideButton() {
		if (guideButton == null) {
			guideButton = new JButton();
			guideButton.setText(Messages.getString("SessionMode.Guidance")); //$NON-NLS-1$
			guideButton.getAccessibleContext().setAccessibleName(Messages.getString("ConnectionSettingsDialog.ConnectActionGuidanceAccessibleName")); //$NON-NLS-1$
			guideButton.getAccessibleContext().setAccessibleDescription(Messages.getString("ConnectionSettingsDialog.ConnectActionGuidanceAccessibleDesc")); //$NON-NLS-1$
			guideButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					buttonHit = GUIDANCE;
					closeDialogue();
				}
			});
		}
		return guideButton;
	}
	
	private javax.swing.JButton getFileTransferButton() {
		if (fileTransferButton == null) {
			fileTransferButton = new JButton();
			fileTransferButton.setText(Messages.getString("SessionMode.FileTransfer")); //$NON-NLS-1$
			fileTransferButton.getAccessibleContext().setAccessibleName(Messages.getString("ConnectionSettingsDialog.ConnectActionFileTransferAccessibleName")); //$NON-NLS-1$
			fileTransferButton.getAccessibleContext().setAccessibleDescription(Messages.getString("ConnectionSettingsDialog.ConnectActionFileTransferAccessibleDesc")); //$NON-NLS-1$
			fileTransferButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// FILETRANSFER follows the same record-then-validate path as the other mode
					// buttons.
					buttonHit = FILETRANSFER;
					closeDialogue();
				}
			});
		}
		return fileTransferButton;
	}

	private javax.swing.JButton getRebootButton() {
		if (rebootButton == null) {
			rebootButton = new JButton();
			rebootButton.setText(Messages.getString("SessionMode.Reboot")); //$NON-NLS-1$
			rebootButton.getAccessibleContext().setAccessibleName(Messages.getString("ConnectionSettingsDialog.ConnectActionRebootAccessibleName")); //$NON-NLS-1$
			rebootButton.getAccessibleContext().setAccessibleDescription(Messages.getString("ConnectionSettingsDialog.ConnectActionRebootAccessibleDesc")); //$NON-NLS-1$
			rebootButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// REBOOT likewise hides the dialog only when the address, the port and any
					// proxy settings pass validation.
					buttonHit = REBOOT;
					closeDialogue();
				}
			});
		}
		return rebootButton;
	}

	private javax.swing.JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton();
			cancelButton.setText(Messages.getString("ConnectionSettingsDialog.ConnectActionCancelLabel")); //$NON-NLS-1$
			cancelButton.getAccessibleContext().setAccessibleName(Messages.getString("ConnectionSettingsDialog.ConnectActionCancelAccessibleName")); //$NON-NLS-1$
			cancelButton.getAccessibleContext().setAccessibleDescription(Messages.getString("ConnectionSettingsDialog.ConnectActionCancelAccessibleDesc")); //$NON-NLS-1$
			cancelButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Setting CLOSE makes closeDialogue hide the dialog without validating, so
					// Cancel works even with empty or bad fields.
					buttonHit = CLOSE;
					closeDialogue();
				}
			});
		}
		return cancelButton;
	}

	/**
	 * Hides the dialog at once for CLOSE. For any mode button it hides only when validateFields
	 * passes. On failure, validateFields has already reset buttonHit to CLOSE and the dialog stays
	 * up, so a later cancel or window close reports no mode.
	 */
	private void closeDialogue() {
		if(buttonHit == CLOSE)
			this.setVisible(false);
		else if(validateFields()) {
			if (FEAT_SAVE_IP) {
				saveIP();
			}			
			this.setVisible(false);
		}
	}

	/**
	 * Checks in order the address, the port and, when the proxy box is checked, the proxy server
	 * and port. It stops at the first failure with a beep, an error message and focus moved to the
	 * bad field.
	 */
	private boolean validateFields() {
		int newPort = -1;

		String s = null;
		try {
			// getSelectedItem can be null for an empty combo. toString then throws, and the catch
			// leaves s null. The port parse is skipped too, but the address error is reported
			// first anyway.
			s = getServerAddressField().getSelectedItem().toString();
			newPort = Integer.parseInt(this.getPortNumberField().getText().trim());
		} catch (RuntimeException e) {
			// Ignored
		}
		// s is not trimmed, so only a truly empty address is rejected here.
		if (s == null || s.equals("")) { //$NON-NLS-1$
			Toolkit.getDefaultToolkit().beep();
			JOptionPane.showMessageDialog(this, Messages.getString("csd.validation1"), //$NON-NLS-1$
			Messages.getString("ConnectionSettingsDialog.OpenConnectionDialogTitle"), //$NON-NLS-1$
			javax.swing.JOptionPane.ERROR_MESSAGE);
			getServerAddressField().requestFocus();
			// Resetting buttonHit means a failed attempt is not remembered as the chosen mode.
			buttonHit = CLOSE;
			return (false);

		} else if (newPort < 1 || newPort > 65535) {
			Toolkit.getDefaultToolkit().beep();
			JOptionPane.showMessageDialog(this, Messages.getString("csd.validation2"), //$NON-NLS-1$
			Messages.getString("ConnectionSettingsDialog.OpenConnectionDialogTitle"),
			javax.swing.JOptionPane.ERROR_MESSAGE);
			getPortNumberField().requestFocus();
			buttonHit = CLOSE;
			return (false);
		}
		
		// check any proxy settings
		if (isProxySelected()) {
			String proxyServer = null;
			int proxyPort = -1;
			try {
				proxyServer = getProxyServerField().getText().trim(); 
				// A parse failure leaves proxyPort at -1 for the range check below. Example:
				// "8080" passes, while an empty field fails.
				proxyPort = Integer.parseInt(getProxyPortField().getText().toString());
			} catch (RuntimeException e) {
				// Ignore
			}
			// The server text is trimmed, so a server name made only of spaces is rejected as
			// empty.
			if (proxyServer == null || proxyServer.equals("")) {
				Toolkit.getDefaultToolkit().beep();
				JOptionPane.showMessageDialog(this, Messages.getString("csd.validation3"), //$NON-NLS-1$
				Messages.getString("ConnectionSettingsDialog.OpenConnectionDialogTitle"),
				javax.swing.JOptionPane.ERROR_MESSAGE);
				getProxyServerField().requestFocus();
				buttonHit = CLOSE;
				return (false);
				
			} else if (proxyPort < 1 || proxyPort > 65535) {
				Toolkit.getDefaultToolkit().beep();
				JOptionPane.showMessageDialog(this, Messages.getString("csd.validation4"), //$NON-NLS-1$
				Messages.getString("ConnectionSettingsDialog.OpenConnectionDialogTitle"),
				javax.swing.JOptionPane.ERROR_MESSAGE);
				getProxyPortField().requestFocus();
				buttonHit = CLOSE;
				return (false);
			} 
		}

		// Reached only when every applicable check passed, so buttonHit keeps the mode the user
		// chose.
		return (true);
	}
	
	/**
	 * Returns the session mode based on which button was clicked to exit the dialog.
	 */
	public String getSessionMode() {
		// Maps buttonHit to a lowercase mode name. CLOSE, which also follows a failed validation,
		// falls through to null.
		switch(buttonHit) {
		case MONITOR: return "monitor"; //$NON-NLS-1$
		case GUIDANCE: return "guidance"; //$NON-NLS-1$
		case ACTIVE: return "active"; //$NON-NLS-1$
		case CHAT: return "chat"; //$NON-NLS-1$
		case FILETRANSFER: return "filetransfer"; //$NON-NLS-1$
		case REBOOT: return "reboot"; //$NON-NLS-1$
		}
		return null;
	}
	
	public void setInitialIP(String address) {
		// Delegates to setAddress, so the address must not be null, and the whole address ends up
		// selected.
		setAddress(address);
	}
	
	public void setInitialPort(int port) {
		// Writes the number as text through the field's PortNumberDocument. getPortNumber parses
		// it back after trimming.
		getPortNumberField().setText(Integer.toString(port));
	}

}
