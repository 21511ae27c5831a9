/*
 * Builds a connection dialog that gathers a server address and port, an encryption choice and
 * proxy settings, and records which action button closed it. The constructors copy six mode flags,
 * and those flags decide which action buttons getButtonsPanel() adds. Each button handler stores
 * its code in buttonHit and calls closeDialogue(), which hides the dialog at once for CLOSE and
 * otherwise only after validateFields() accepts the address and port. Once the dialog is hidden,
 * callers read getButtonHit() or getSessionMode() and the value getters. Each component is built
 * by its getter on first call, and later calls return that same instance.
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ConnectionSettingsDialog extends JDialog {
	private static final long serialVersionUID = 205879718788114467L;
	
	/**
	 * Action codes stored in buttonHit. Codes 0 to 5 also index the modes array; CLOSE (-1) is
	 * never used as an index and marks a dismissal without validation.
	 */
	public static final int CLOSE = -1;
	public static final int CHAT = 0;
	public static final int MONITOR = 1;
	public static final int GUIDANCE = 2;
	public static final int ACTIVE = 3;
	public static final int FILETRANSFER = 4;
	public static final int REBOOT = 5;
	
	/**
	 * Initial contents of the proxy fields. The proxy getters return these values until the user
	 * edits the fields.
	 */
	private static final String DEFAULT_PROXY = "proxy";
	private static final String DEFAULT_PROXY_PORT = "8080";
	private static final String DEFAULT_PROXY_USER = "guest";
	private static final String DEFAULT_PROXY_PASS = "guest";
	
	/**
	 * Each component field stays null until its lazy getter runs. Code that reads a field directly
	 * instead of through its getter relies on that getter having run first.
	 */
	private JPanel jContentPane = null;
	private JPanel centralPane = null;
	private JComboBox serverAddressBox = null;
	private JTextField portNumberField = null;
	private JPanel buttonPanel = null;
	private JButton connectButton = null;
	private JButton chatButton = null;
	private JButton guideButton = null;
	private JButton cancelButton = null;
	private JButton monitorButton = null;
	private JButton fileTransferButton = null;
	private JButton rebootButton = null;
	private JPanel proxyPanel = null;
	private JCheckBox proxyCheckBox = null;
	private JCheckBox proxySocksV4CheckBox = null;
	private JTextField proxyServerField = null;
	private JTextField proxyPortField = null;
	private JCheckBox proxyProtectedCheckBox = null;
	private JTextField proxyUserField = null;
	private JPasswordField proxyPasswordField = null;

	/**
	 * Set only by the combo's item listener and by the Enter key handler, so it stays null until
	 * one of them fires, whatever the editor shows.
	 */
	private String selectedIP = null;
	private JCheckBox secureCheckBox = null;

	/**
	 * Starts as CLOSE, so a dialog dismissed without any button click reports no session mode.
	 */
	private int buttonHit = CLOSE;
	
	/**
	 * Defaults used when the caller passes null or an array shorter than six: only the connect
	 * button (ACTIVE) is shown beside Cancel.
	 */
	private boolean[] modes = {false, false, false, true, false, false};

	/**
	 * This is the default constructor
	 */
	public ConnectionSettingsDialog(boolean[] modes) {
		// Builds a dialog with no owner; the JDialog no-argument constructor makes it non-modal.
		super();
		
		// Only the first six entries are read, so a longer array has its extra entries ignored.
		// The booleans are copied element by element, so later changes to the caller's array do
		// not reach this dialog.
		if (modes != null && modes.length >= 6) {
			this.modes[CHAT] = modes[CHAT];
			this.modes[MONITOR] = modes[MONITOR];
			this.modes[GUIDANCE] = modes[GUIDANCE];
			this.modes[ACTIVE] = modes[ACTIVE];
			this.modes[FILETRANSFER] = modes[FILETRANSFER];
			this.modes[REBOOT] = modes[REBOOT];
		}
		
		// Must run after the flags are copied, because building the button panel reads modes.
		initialize();
	}

	public ConnectionSettingsDialog(Frame parent, boolean[] modes) {
		// Passing true makes the dialog modal over the parent, so a setVisible(true) call blocks
		// until a handler hides it.
		super(parent, true);
		
		if (modes != null && modes.length >= 6) {
			this.modes[CHAT] = modes[CHAT];
			this.modes[MONITOR] = modes[MONITOR];
			this.modes[GUIDANCE] = modes[GUIDANCE];
			this.modes[ACTIVE] = modes[ACTIVE];
			this.modes[FILETRANSFER] = modes[FILETRANSFER];
			this.modes[REBOOT] = modes[REBOOT];
		}
		
		initialize();
	}

	/**
	 * This method returns the server IP address selected.
	 * 
	 * @return Server IP address
	 */
	public String getAddress() {
		return selectedIP;
	}
	
	/**
	 * This method sets the server IP address.
	 * 
	 * @param text New IP address to display.
	 */
	public void setAddress(String text) {
		// text must be non-null, since its length places the caret. The whole text is then
		// selected, so the next keystroke replaces it.
		serverAddressBox.setSelectedItem(text);
		JTextField tField = (JTextField) serverAddressBox.getEditor()
		.getEditorComponent();
		tField.setCaretPosition(text.length());
		tField.setSelectionStart(0);
		tField.setSelectionEnd(text.length());
	}

	/**
	 * This method returns the server's port number.
	 * 
	 * @return int The server's port number.
	 */
	public int getPortNumber() {
		// Throws NumberFormatException when the field is empty or not numeric. validateFields()
		// applies the same parse before any non-CLOSE close, so after such a close this returns a
		// value from 1 to 65535.
		return Integer.parseInt(portNumberField.getText().trim());
	}

	public boolean isSecure() {
		// The first call builds the checkbox, so without user input this reports the
		// force-encryption flag read from Preferences.
		return getSecureCheckBox().isSelected();
	}
	
	/**
	 * This method returns which button the user hit.
	 * 
	 * @return int The button hit.
	 */
	public int getButtonHit() {
		return buttonHit;
	}

	public boolean isProxySelected() {
		// Reads the checkbox state, which starts unchecked.
		return getProxyCheckBox().isSelected();
	}
	
	public String getProxyServer() {
		// Returns DEFAULT_PROXY unless the user has edited the field.
		return getProxyServerField().getText();
	}
	
	public int getProxyPort() {
		// Unlike getPortNumber() this does not trim the text, and nothing in validateFields()
		// checks it. An empty or non-numeric field therefore throws NumberFormatException here.
		return Integer.parseInt(getProxyPortField().getText());
	}
	
	public boolean isProxyProtected() {
		return getProxyProtectedCheckBox().isSelected();
	}
	
	public boolean isProxySocksV4() {
		return getProxySocksV4CheckBox().isSelected();
	}
	
	public String getProxyUserName() {
		return getProxyUserField().getText();
	}
	
	public String getProxyPassword() {
		// Converts the char array from getPassword() into a String.
		return new String(getProxyPasswordField().getPassword());
	}
	
	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		// Title and accessible name both come from the Messages resource keys.
		this.setTitle(Messages
				.getString("ConnectionSettingsDialog.OpenConnectionDialogTitle")); //$NON-NLS-1$
		this.getAccessibleContext().setAccessibleName(Messages.getString("ConnectionSettingsDialog.OpenConnectionDialogAccessibleName")); //$NON-NLS-1$
		this.setContentPane(getJContentPane());
		this.setResizable(false);
		// pack() sizes the window before setLocationRelativeTo() uses that size to centre it.
		this.pack();
		this.setLocationRelativeTo(JOptionPane.getFrameForComponent(this));
		// connectButton is only built when modes[ACTIVE] is true. Otherwise it is still null here,
		// and no default button is set.
		this.getRootPane().setDefaultButton(connectButton);
		// A window close goes through closeDialogue() like the buttons. buttonHit is reset to
		// CLOSE first, so it only hides, with no validation.
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent arg0) {
				buttonHit = CLOSE;
				closeDialogue();
			}
		});
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			// The central panel gets all the vertical weight and fills both ways, while the button
			// row only stretches horizontally and stays at the bottom.
			jContentPane = new JPanel(new GridBagLayout());
			GridBagConstraints gbc1 = new GridBagConstraints(0, 0, 1, 1, 1.0,
					1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(10, 10, 0, 10), 0, 0);
			GridBagConstraints gbc2 = new GridBagConstraints(0, 1, 1, 1, 1.0,
					0.0, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL,
					new Insets(10, 10, 10, 10), 0, 0);
			jContentPane.add(getCentralPanel(), gbc1);
			jContentPane.add(getButtonsPanel(), gbc2);
		}
		return jContentPane;
	}

	/**
	 * This method initializes centralPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getCentralPanel() {
		// Builds one label per field with its text and accessible name and description from
		// Messages, then places them on a grid of label column 0 and input columns 1 and 2.
		if (centralPane == null) {
			JLabel serverAddressLabel = new JLabel(Messages
					.getString("ConnectionSettingsDialog.AddressLabel")); //$NON-NLS-1$
			serverAddressLabel.getAccessibleContext()
					.setAccessibleName(Messages.getString("ConnectionSettingsDialog.AddressLabelAccessibleName")); //$NON-NLS-1$
			serverAddressLabel.getAccessibleContext()
					.setAccessibleDescription(Messages.getString("ConnectionSettingsDialog.AddressLabelAccessibleDesc")); //$NON-NLS-1$
			JLabel portLabel = new JLabel(Messages
					.getString("ConnectionSettingsDialog.PortLabel")); //$NON-NLS-1$
			portLabel.getAccessibleContext().setAccessibleName(Messages.getString("ConnectionSettingsDialog.PortLabelAccessibleName")); //$NON-NLS-1$
			portLabel.getAccessibleContext()
					.setAccessibleDescription(Messages.getString("ConnectionSettingsDialog.PortLabelAccessibleDesc")); //$NON-NLS-1$
			JLabel proxyServerLabel = new JLabel(Messages
					.getString("ConnectionSettingsDialog.ProxyServerLabel")); //$NON-NLS-1$
			proxyServerLabel.getAccessibleContext()
					.setAccessibleName(Messages.getString("ConnectionSettingsDialog.ProxyServerLabelAccessibleName")); //$NON-NLS-1$
			proxyServerLabel.getAccessibleContext()
					.setAccessibleDescription(Messages.getString("ConnectionSettingsDialog.ProxyServerLabelAccessibleDesc")); //$NON-NLS-1$
			JLabel proxyPortLabel = new JLabel(Messages
					.getString("ConnectionSettingsDialog.ProxyPortLabel")); //$NON-NLS-1$
			proxyPortLabel.getAccessibleContext()
					.setAccessibleName(Messages.getString("ConnectionSettingsDialog.ProxyPortLabelAccessibleName")); //$NON-NLS-1$
			proxyPortLabel.getAccessibleContext()
					.setAccessibleDescription(Messages.getString("ConnectionSettingsDialog.ProxyPortLabelAccessibleDesc")); //$NON-NLS-1$
			JLabel proxyUserLabel = new JLabel(Messages
					.getString("ConnectionSettingsDialog.ProxyUserLabel")); //$NON-NLS-1$
			proxyUserLabel.getAccessibleContext()
					.setAccessibleName(Messages.getString("ConnectionSettingsDialog.ProxyUserLabelAccessibleName")); //$NON-NLS-1$
			proxyUserLabel.getAccessibleContext()
					.setAccessibleDescription(Messages.getString("ConnectionSettingsDialog.ProxyUserLabelAccessibleDesc")); //$NON-NLS-1$
			JLabel proxyPasswordLabel = new JLabel(Messages
					.getString("ConnectionSettingsDialog.ProxyPasswordLabel")); //$NON-NLS-1$
			proxyPasswordLabel.getAccessibleContext()
					.setAccessibleName(Messages.getString("ConnectionSettingsDialog.ProxyPasswordLabelAccessibleName")); //$NON-NLS-1$
			proxyPasswordLabel.getAccessibleContext()
					.setAccessibleDescription(Messages.getString("ConnectionSettingsDialog.ProxyPasswordLabelAccessibleDesc")); //$NON-NLS-1$
			GridBagConstraints gbc1 = new GridBagConstraints(0, 0, 1, 1, 0.0,
					0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(5, 5, 5, 5), 0, 0);
			GridBagConstraints gbc2 = new GridBagConstraints(0, 1, 1, 1, 0.0,
					0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(5, 5, 5, 5), 0, 0);
			GridBagConstraints gbc3 = new GridBagConstraints(2, 1, 1, 1, 1.0,
					0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
					new Insets(5, 5, 5, 5), 0, 0);
			GridBagConstraints gbc4 = new GridBagConstraints(0, 2, 3, 1, 1.0,
					0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
					new Insets(5, 5, 5, 5), 0, 0);
			GridBagConstraints gbc5 = new GridBagConstraints(1, 0, 2, 1, 0.0,
					0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
					new Insets(5, 5, 5, 5), 0, 0);
			GridBagConstraints gbc6 = new GridBagConstraints(1, 1, 1, 1, 1.0,
					0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(5, 5, 5, 5), 0, 0);
			GridBagConstraints gbc7 = new GridBagConstraints(0, 0, 1, 1, 0.0,
					0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(5, 5, 5, 5), 0, 0);
			GridBagConstraints gbc8 = new GridBagConstraints(1, 0, 1, 1, 0.0,
					0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(5, 5, 5, 5), 0, 0);
			GridBagConstraints gbc9 = new GridBagConstraints(0, 1, 1, 1, 0.0,
					0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(5, 20, 5, 5), 0, 0);
			GridBagConstraints gbc10 = new GridBagConstraints(0, 2, 1, 1, 0.0,
					0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(5, 20, 5, 5), 0, 0);
			GridBagConstraints gbc11 = new GridBagConstraints(1, 1, 2, 1, 1.0,
					0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(5, 5, 5, 5), 0, 0);
			GridBagConstraints gbc12 = new GridBagConstraints(1, 2, 1, 1, 1.0,
					0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(5, 5, 5, 5), 0, 0);
			GridBagConstraints gbc13 = new GridBagConstraints(0, 3, 1, 1, 0.0,
					0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(5, 15, 5, 5), 0, 0);
			GridBagConstraints gbc14 = new GridBagConstraints(0, 4, 1, 1, 0.0,
					0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(5, 35, 5, 5), 0, 0);
			GridBagConstraints gbc15 = new GridBagConstraints(0, 5, 1, 1, 0.0,
					0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(5, 35, 5, 5), 0, 0);
			GridBagConstraints gbc16 = new GridBagConstraints(1, 4, 1, 1, 0.0,
					0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
					new Insets(5, 5, 5, 5), 0, 0);
			GridBagConstraints gbc17 = new GridBagConstraints(1, 5, 1, 1, 0.0,
					0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
					new Insets(5, 5, 5, 5), 0, 0);
			centralPane = new JPanel(new GridBagLayout());
			// The address combo spans columns 1 and 2 of row 0 and fills horizontally. The port
			// field sits alone in column 1 of row 1 at its preferred width of 8 columns.
			centralPane.add(serverAddressLabel, gbc1);
			centralPane.add(portLabel, gbc2);
			centralPane.add(getServerAddressField(), gbc5);
			centralPane.add(getPortNumberField(), gbc6);
			// setLabelFor ties each label to its input so assistive technology reads them
			// together.
			serverAddressLabel.setLabelFor(getServerAddressField());
			portLabel.setLabelFor(getPortNumberField());
		}
		return centralPane;
	}

	private JPanel getButtonsPanel() {
		if (buttonPanel == null) {
			// The buttons sit in a horizontal BoxLayout row inside a FlowLayout panel, so the row
			// keeps its preferred size and is centred.
			buttonPanel = new JPanel();

			JPanel tmp = new JPanel();
			tmp.setLayout(new BoxLayout(tmp, BoxLayout.X_AXIS));
			tmp.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			
			// The order is fixed: connect, chat, monitor, guidance, file transfer, reboot, then
			// Cancel. For example, modes {true,false,false,false,false,false} gives a 5 px gap,
			// Chat, a 20 px gap, then Cancel.
			if (modes[ACTIVE]) {
				tmp.add(getConnectButton());
			}

			if (modes[CHAT]) {
				tmp.add(Box.createRigidArea(new Dimension(5, 0)));
				tmp.add(getChatButton());
			}

			if (modes[MONITOR]) {
				tmp.add(Box.createRigidArea(new Dimension(5, 0)));
				tmp.add(getMonitorButton());
			}

			if (modes[GUIDANCE]) {
				tmp.add(Box.createRigidArea(new Dimension(5, 0)));
				tmp.add(getGuideButton());
			}

			if (modes[FILETRANSFER]) {
				tmp.add(Box.createRigidArea(new Dimension(5, 0)));
				tmp.add(getFileTransferButton());
			}

			if (modes[REBOOT]) {
				tmp.add(Box.createRigidArea(new Dimension(5, 0)));
				tmp.add(getRebootButton());
			}

			// Cancel is added whatever the flags are, after a wider 20 px gap that sets it apart
			// from the action buttons.
			tmp.add(Box.createRigidArea(new Dimension(20, 0)));
			tmp.add(getCancelButton());
					
			buttonPanel.add(tmp);
		}
		return buttonPanel;
	}

	/**
	 * This method initializes serverAddressBox
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getServerAddressField() {
		if (serverAddressBox == null) {
			serverAddressBox = new JComboBox();
			serverAddressBox.getAccessibleContext().setAccessibleName(Messages.getString("ConnectionSettingsDialog.HostHistoryAccessibleName")); //$NON-NLS-1$
			// Editable, so the user can type an address that is not in the history list.
			serverAddressBox.setEditable(true);

			// Pre-fill the address with the network prefix of the last
			// non-loopback local address
			try {
				// Walks every interface and every address on it, keeping the last non-loopback
				// address found, whether IPv4 or IPv6.
				Enumeration ns = NetworkInterface.getNetworkInterfaces();
				String ip = ""; //$NON-NLS-1$

				while (ns.hasMoreElements()) {
					NetworkInterface n = (NetworkInterface) ns.nextElement();

					Enumeration ip1 = n.getInetAddresses();

					while (ip1.hasMoreElements()) {
						InetAddress ipN = (InetAddress) ip1.nextElement();

						if (!ipN.isLoopbackAddress()) {
							ip = ipN.getHostAddress();
						}
					}
				}

				int point = ip.lastIndexOf('.') + 1;
				serverAddressBox.setSelectedItem(ip.substring(0, point));
				JTextField tField = (JTextField) serverAddressBox.getEditor()
						.getEditorComponent();
				tField.getAccessibleContext()
						.setAccessibleName(Messages.getString("ConnectionSettingsDialog.ServerAddressFieldAccessibleName")); //$NON-NLS-1$
				// Puts the caret after the prefix and selects all of it.
				tField.setCaretPosition(point);
				tField.setSelectionStart(0);
				tField.setSelectionEnd(point);
			} catch (Exception e) {
			}
			
			// Only SELECTED events update selectedIP, so the DESELECTED event that comes with each
			// change is ignored. The item is cast to String, which matches the values this code
			// inserts.
			serverAddressBox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						selectedIP = (String) e.getItem();
					}
				}
			});
			
			((JTextField) serverAddressBox.getEditor().getEditorComponent())
			        .addKeyListener(new KeyAdapter() {
				        public void keyPressed(KeyEvent e) {
					        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					        	// Reads the editor text directly, because the typed text may not
					        	// have fired a selection event yet. Enter means ACTIVE only when
					        	// the connect button is shown, and closeDialogue() still validates
					        	// first.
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

	/**
	 * Keeps the history newest first: new addresses go to index 0 and the oldest one is removed
	 * from the end. An address that is already listed (by equals) is neither moved nor saved again
	 * to Preferences.
	 */
	private void saveIP() {
		boolean flag = false;

		// Check List Contents
		for (int i = 0; i < serverAddressBox.getItemCount(); i++) {
			String s = (String) serverAddressBox.getItemAt(i);
			if (s != null && s.equals(selectedIP)) {
				flag = true;
			}
		}

		if (!flag) {
			// Drop the oldest entry once the history holds 10 addresses
			if (serverAddressBox.getItemCount() == 10) {
				serverAddressBox.removeItemAt(serverAddressBox.getItemCount() - 1);
			}
			// The in-memory list and the stored history in Preferences are updated together, so
			// they stay in step.
			serverAddressBox.insertItemAt(selectedIP, 0);
			Preferences.INSTANCE.addToIpHistoryArray(selectedIP);
		}
	}

	/**
	 * This method initializes portNumberField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getPortNumberField() {
		if (portNumberField == null) {
			// Sized for 8 columns.
			portNumberField = new JTextField(8);
			portNumberField
					.getAccessibleContext()
					.setAccessibleName(Messages.getString("ConnectionSettingsDialog.PortNumberFieldAccessibleName")); //$NON-NLS-1$
			portNumberField
					.getAccessibleContext()
					.setAccessibleDescription(Messages.getString("ConnectionSettingsDialog.PortNumberFieldAccessibleDesc")); //$NON-NLS-1$
			// The document is replaced before the text is set, so the default 888 goes into the
			// new document. In the other order the text would be lost along with the old document.
			portNumberField.setDocument(new PortNumberDocument());
			portNumberField.setText("888");
		}
		return portNumberField;
	}

	/**
	 * This method initializes secureCheckBox accessibly.
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getSecureCheckBox() {
		if (secureCheckBox == null) {
			secureCheckBox = new JCheckBox();
			secureCheckBox
					.getAccessibleContext()
					.setAccessibleName(Messages.getString("ConnectionSettingsDialog.EncryptionCheckBoxAccessibleName")); //$NON-NLS-1$
			secureCheckBox
					.setText(Messages.getString("ConnectionSettingsDialog.EncryptionCheckBoxLabel")); //$NON-NLS-1$
			secureCheckBox.setHorizontalAlignment(SwingConstants.CENTER);
			// The asymmetric empty border adds 50 px on the right.
			secureCheckBox.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 50));
			// The initial tick follows the force-encryption preference, and the user can change it
			// before closing.
			secureCheckBox.setSelected(Preferences.INSTANCE.isForceEncryption());
		}
		return secureCheckBox;
	}
	
	/**
	 * This method initializes proxyPanel
	 *  
	 * @return javax.swing.JPanel
	 */
	private JPanel getProxyPanel() {
		if (proxyPanel == null) {
			proxyPanel = new JPanel();
			proxyPanel
					.getAccessibleContext()
					.setAccessibleName(
							Messages
									.getString("ConnectionSettingsDialog.ProxyPanelAccessibleName")); //$NON-NLS-1$
			proxyPanel
					.setBorder(BorderFactory.createLoweredBevelBorder());
			// Lowered bevel border with a GridBagLayout, ready for grid-placed proxy components.
			proxyPanel.setLayout(new GridBagLayout());
		}
		return proxyPanel;
	}
	
	/**
	 * This method initializes proxyCheckBox accessibly.
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getProxyCheckBox() {
		if (proxyCheckBox == null) {
			proxyCheckBox = new JCheckBox();
			proxyCheckBox
					.setText(Messages
							.getString("ConnectionSettingsDialog.ProxyUseCheckBoxLabel")); //$NON-NLS-1$
			proxyCheckBox
					.getAccessibleContext()
					.setAccessibleName(
							Messages
									.getString("ConnectionSettingsDialog.ProxyUseCCheckBoxAccessibleName")); //$NON-NLS-1$
			// Starts unchecked, matching the disabled state set on the four proxy controls by
			// their own getters.
			proxyCheckBox.setSelected(false);
			// Fires on every button-model change, including rollover and press, and simply
			// reapplies the enabled state from isSelected(). It uses the four fields directly, so
			// their getters must have run before the box can change. User name and password are
			// not touched here; their state follows the protected checkbox.
			proxyCheckBox.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					if (proxyCheckBox.isSelected()) {
						proxySocksV4CheckBox.setEnabled(true);
						proxyServerField.setEnabled(true);
						proxyPortField.setEnabled(true);
						proxyProtectedCheckBox.setEnabled(true);
					} else {
						proxySocksV4CheckBox.setEnabled(false);
						proxyServerField.setEnabled(false);
						proxyPortField.setEnabled(false);
						proxyProtectedCheckBox.setEnabled(false);
					}
				}
			});

			}
		return proxyCheckBox;
	}
	
	/**
	 * This method initializes proxySocksV4CheckBox accessibly.
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getProxySocksV4CheckBox() {
		if (proxySocksV4CheckBox == null) {
			proxySocksV4CheckBox = new JCheckBox();
			proxySocksV4CheckBox
					.getAccessibleContext()
					.setAccessibleName(
							Messages
									.getString("ConnectionSettingsDialog.SocksUseCheckBoxAccessibleName")); //$NON-NLS-1$
			proxySocksV4CheckBox
					.setText(Messages
							.getString("ConnectionSettingsDialog.SocksUseCheckBoxLabel")); //$NON-NLS-1$
			// Starts unchecked and disabled, to match the unchecked proxy checkbox.
			proxySocksV4CheckBox.setSelected(false);
			proxySocksV4CheckBox.setEnabled(false);
		}
		return proxySocksV4CheckBox;
	}

	/**
	 * This method initializes proxyServerField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getProxyServerField() {
		if (proxyServerField == null) {
			proxyServerField = new JTextField(15);
			proxyServerField
					.getAccessibleContext()
					.setAccessibleName(Messages.getString("ConnectionSettingsDialog.ProxyServerFieldAccessibleName")); //$NON-NLS-1$
			// Filled with the default and disabled until the proxy checkbox is ticked.
			proxyServerField.setText(DEFAULT_PROXY);
			proxyServerField.setEnabled(false);
		}
		return proxyServerField;
	}

	/**
	 * This method initializes proxyPortField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getProxyPortField() {
		if (proxyPortField == null) {
			proxyPortField = new JTextField(8);
			proxyPortField
					.getAccessibleContext()
					.setAccessibleName(Messages.getString("ConnectionSettingsDialog.ProxyPortFieldAccessibleName")); //$NON-NLS-1$
			// As with the port field, the document is replaced before the default text is set so
			// that 8080 lands in the new document.
			proxyPortField.setDocument(new PortNumberDocument());
			proxyPortField.setText(DEFAULT_PROXY_PORT);
			proxyPortField.setEnabled(false);
		}
		return proxyPortField;
	}
	
	/**
	 * This method initializes proxyProtectedCheckBox accessibly.
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getProxyProtectedCheckBox() {
		if (proxyProtectedCheckBox == null) {
			proxyProtectedCheckBox = new JCheckBox();
			proxyProtectedCheckBox
					.setText(Messages
							.getString("ConnectionSettingsDialog.ProxyProtectedCheckBoxLabel")); //$NON-NLS-1$
			proxyProtectedCheckBox
					.getAccessibleContext()
					.setAccessibleName(
							Messages
									.getString("ConnectionSettingsDialog.ProxyProtectedCheckBoxAccessibleName")); //$NON-NLS-1$
			// Starts disabled and is enabled only through the proxy checkbox listener.
			proxyProtectedCheckBox.setSelected(false);
			proxyProtectedCheckBox.setEnabled(false);
			// Enables the user and password fields only while this box is ticked, and it accesses
			// those fields directly, so their getters must have run before any state change.
			proxyProtectedCheckBox.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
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
		return proxyProtectedCheckBox;
	}
	
	/**
	 * This method initializes proxyUserField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getProxyUserField() {
		if (proxyUserField == null) {
			proxyUserField = new JTextField(15);
			proxyUserField
					.getAccessibleContext()
					.setAccessibleName(Messages.getString("ConnectionSettingsDialog.ProxyUserFieldAccessibleName")); //$NON-NLS-1$
			// The default user name and password are already filled in, and these getters return
			// them even while the fields are disabled.
			proxyUserField.setText(DEFAULT_PROXY_USER);
			proxyUserField.setEnabled(false);
		}
		return proxyUserField;
	}
	
	/**
	 * This method initializes proxyPasswordField
	 * 
	 * @return javax.swing.JPasswordField
	 */
	private JPasswordField getProxyPasswordField() {
		if (proxyPasswordField == null) {
			proxyPasswordField = new JPasswordField(15);
			proxyPasswordField
					.getAccessibleContext()
					.setAccessibleName(Messages.getString("ConnectionSettingsDialog.ProxyUserPasswordAccessibleName")); //$NON-NLS-1$
			proxyPasswordField.setText(DEFAULT_PROXY_PASS);
			proxyPasswordField.setEnabled(false);
		}
		return proxyPasswordField;
	}

	/**
	 * This method initializes connectButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getConnectButton() {
		if (connectButton == null) {
			connectButton = new JButton();
			// The same string serves as visible text and accessible name, so the two cannot drift
			// apart.
			String s = Messages
					.getString("ConnectionSettingsDialog.ConnectActionShareControlLabel"); //$NON-NLS-1$
			connectButton.setText(s);
			connectButton.getAccessibleContext().setAccessibleName(s);
			connectButton
					.getAccessibleContext()
					.setAccessibleDescription(Messages.getString("ConnectionSettingsDialog.ConnectActionControlAccessibleDesc")); //$NON-NLS-1$
			connectButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Sets the code before closeDialogue() runs, because validation depends on
					// buttonHit not being CLOSE.
					buttonHit = ConnectionSettingsDialog.ACTIVE;
					closeDialogue();
				}
			});
		}
		return connectButton;
	}

	/**
	 * This method initializes chatButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getChatButton() {
		if (chatButton == null) {
			chatButton = new JButton();
			String s = Messages.getString("SessionMode.Chat");
			chatButton.setText(s);
			chatButton
					.getAccessibleContext()
					.setAccessibleName(Messages.getString("ConnectionSettingsDialog.ConnectActionChatAccessibleName")); //$NON-NLS-1$
			chatButton
					.getAccessibleContext()
					.setAccessibleDescription(Messages.getString("ConnectionSettingsDialog.ConnectActionChatAccessibleDesc")); //$NON-NLS-1$
			chatButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Chat, monitor, guidance, file transfer and reboot buttons all follow the
					// same pattern: store their code, then ask closeDialogue() to validate and
					// hide.
					buttonHit = ConnectionSettingsDialog.CHAT;
					closeDialogue();
				}
			});
		}
		return chatButton;
	}

	/**
	 * This method initializes monitorButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getMonitorButton() {
		if (monitorButton == null) {
			monitorButton = new JButton();
			monitorButton.setText(Messages.getString("SessionMode.Monitor"));
			monitorButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					buttonHit = ConnectionSettingsDialog.MONITOR;
					closeDialogue();
				}
			});
		}
		return monitorButton;
	}
	
	/**
	 * This method initializes guideButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getGuideButton() {
		if (guideButton == null) {
			guideButton = new JButton();
			String s = Messages.getString("SessionMode.Guidance");
			guideButton.setText(s);
			guideButton
					.getAccessibleContext()
					.setAccessibleName(Messages.getString("ConnectionSettingsDialog.ConnectActionGuidanceAccessibleName")); //$NON-NLS-1$
			guideButton
					.getAccessibleContext()
					.setAccessibleDescription(Messages.getString("ConnectionSettingsDialog.ConnectActionGuidanceAccessibleDesc")); //$NON-NLS-1$
			guideButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					buttonHit = ConnectionSettingsDialog.GUIDANCE;
					closeDialogue();
				}
			});
		}
		return guideButton;
	}

	/**
	 * This method initializes fileTransferButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getFileTransferButton() {
		if (fileTransferButton == null) {
			fileTransferButton = new JButton();
			String s = Messages.getString("SessionMode.FileTransfer");
			fileTransferButton.setText(s);
			fileTransferButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					buttonHit = ConnectionSettingsDialog.FILETRANSFER;
					closeDialogue();
				}
			});
		}
		return fileTransferButton;
	}
	
	/**
	 * This method initializes rebootButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getRebootButton() {
		if (rebootButton == null) {
			rebootButton = new JButton();
			String s = Messages.getString("SessionMode.Reboot");
			rebootButton.setText(s);
			rebootButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					buttonHit = ConnectionSettingsDialog.REBOOT;
					closeDialogue();
				}
			});
		}
		return rebootButton;
	}
	
	/**
	 * This method initializes cancelButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton();
			cancelButton
					.setText(Messages
							.getString("ConnectionSettingsDialog.ConnectActionCancelLabel")); //$NON-NLS-1$
			cancelButton
					.getAccessibleContext()
					.setAccessibleName(Messages.getString("ConnectionSettingsDialog.ConnectActionCancelAccessibleName")); //$NON-NLS-1$
			cancelButton
					.getAccessibleContext()
					.setAccessibleDescription(Messages.getString("ConnectionSettingsDialog.ConnectActionCancelAccessibleDesc")); //$NON-NLS-1$
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// CLOSE makes closeDialogue() hide the dialog without checking any field.
					buttonHit = ConnectionSettingsDialog.CLOSE;
					closeDialogue();
				}
			});
		}
		return cancelButton;
	}

	private void closeDialogue() {
		// A dialog closed as CLOSE is hidden even with an empty address or a bad port.
		if (buttonHit == CLOSE) {
			setVisible(false);
		} else {
			// When validation fails the dialog stays open, but buttonHit keeps the attempted code.
			// A later Cancel or window close resets it to CLOSE.
			if (validateFields()) {
				setVisible(false);
			}
		}
	}

	/**
	 * Reads the combo's selected item rather than selectedIP. A null selected item throws inside
	 * the try, so serverAddress stays null and the address check fails first. A port that does not
	 * parse leaves portNumber at -1, so "0" and "abc" fail, "65535" passes and "70000" fails.
	 */
	private boolean validateFields() {
		String serverAddress = null;
		int portNumber = -1;

		try {
			serverAddress = serverAddressBox.getSelectedItem().toString();
			portNumber = Integer.parseInt(portNumberField.getText().trim());
		} catch (RuntimeException re) {
		}

		if (serverAddress == null || serverAddress.equals("")) {
			// Each failure beeps and moves focus to the field that failed, checking the address
			// before the port.
			Toolkit.getDefaultToolkit().beep();
			serverAddressBox.requestFocus();
			return false;
		} else if (portNumber < 1 || portNumber > 65535) {
			Toolkit.getDefaultToolkit().beep();
			portNumberField.requestFocus();
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returns the session mode that the user has selected, or null if no mode
	 * has been selected.
	 * 
	 * @return the selected session mode, or null
	 */
	public String getSessionMode() {

		// Maps buttonHit to a mode name. CLOSE matches no case, so a cancelled or window-closed
		// dialog returns null; for example, buttonHit MONITOR (1) gives "monitor".
		String result = null;

		switch (buttonHit) {
			case ACTIVE:
				result = "active";
				break;
			case CHAT:
				result = "chat";
				break;
			case MONITOR:
				result = "monitor";
				break;
			case GUIDANCE:
				result = "guidance";
				break;
			case FILETRANSFER:
				result = "filetransfer";
				break;
			case REBOOT:
				result = "reboot";
				break;
		}

		return result;
	}
}
