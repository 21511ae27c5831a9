/*
 * Shows a dialog that collects a remote address, port, encryption choice and optional proxy
 * settings, then records which action ended it. initialize builds the content pane through lazy
 * getters: each creates its component on the first call, stores it in a field and returns that
 * same instance on later calls. The address combo starts with the Preferences history plus a
 * prefix of the local host address. The Connect, Chat and Guidance buttons, and Enter in the
 * address editor, copy the editor text into selectedIP, set buttonHitted and call closeDialogue.
 * closeDialogue hides the dialog and, unless Cancel was pressed, adds the address to the combo and
 * to the Preferences history. Callers then read the outcome through getButtonHitted, getAddress
 * and the other getters; the port getters parse the field text on every call.
 */
package com.ibm.uk.greenock.ayudame.gui;

import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.app.Preferences;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.BorderFactory;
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

/**
 * This class is the window displayed to prompt the user of IP address to connect to
 */
public class ConnectionSettingsDialog extends JDialog
{
	/**
	 * Return values
	 */
	public final static int                  CLOSE             = 0;
	/**
	 * With CLOSE above, these are the values buttonHitted can hold. CONNECT comes from the Connect
	 * button or from Enter in the address editor; CHAT, GUIDANCE and CANCEL come from their own
	 * buttons. CLOSE (0) is only the field's initial value, so it is what remains when the dialog
	 * closes without any button.
	 */
	public final static int                  CONNECT           = 1;
	public final static int                  CANCEL            = 2;
	public final static int                  CHAT              = 3;
	public final static int                  GUIDANCE          = 4;

	/**
	 * The defaults to display in the panel
	 */
	private final static String              DEFAULT_USER       = "agent";
	private final static String              DEFAULT_PASS       = "passwd";
	/**
	 * The proxy defaults are the initial texts of the proxy server, port, user and password
	 * fields, which all start disabled; the getters return these texts as they are if the user
	 * never edits the fields, so getProxyPort gives 8080.
	 */
	private final static String              DEFAULT_PROXY      = "proxy";
	private final static String              DEFAULT_PROXY_PORT = "8080";
	private final static String              DEFAULT_PROXY_USER = "guest";
	private final static String              DEFAULT_PROXY_PASS = "guest";


	/**
	 * The components of the panel
	 */
	private JPanel                           jContentPane         = null;
	/**
	 * Each component field stays null until its getter creates it. The getters test for null, so
	 * later calls, such as the ones made for setLabelFor, return the component already placed in
	 * the layout.
	 */
	private JPanel                           centralPane          = null;
	private JComboBox                        serverAddressBox     = null;
	private JTextField                       portNumberField      = null;
	private JTextField                       userNameField        = null;
	private JPasswordField                   passwordField        = null;
	private JPanel                           buttonPanel          = null;
	private JButton                          connectButton        = null;
	private JButton                          chatButton           = null;
	private JButton                          guideButton          = null;
	private JPanel                           titlePanel           = null;
	private JButton                          cancelButton         = null;
	private JPanel                           proxyPanel           = null;
	private JCheckBox                        proxyCheckBox        = null;
	private JCheckBox                        proxySocksV4CheckBox = null;
	private JTextField                       proxyServerField     = null;
	private JTextField                       proxyPortField       = null; 
	private JButton                          proxyImportButton    = null;
	private JCheckBox                        proxyProtectedCheckBox = null;
	private JTextField                       proxyUserField       = null;
	private JPasswordField                   proxyPasswordField   = null;

	/**
	 * Stays null until a combo selection, Enter in the address editor or the Connect, Chat or
	 * Guidance button sets it.
	 */
	private String                           selectedIP          = null;

	/**
	 * Starts from the force-encryption preference; isSecure reads its current state each time it
	 * is called.
	 */
	private JCheckBox                        secureCheckBox      = null;

	/**
	 * The state of the dialog on closing
	 */
	private int        buttonHitted     = 0;
	/**
	 * The show flags must be set before initialize runs, because getButtonPanel reads them only
	 * once, when it builds the button row. showTakeoverButton controls the Connect button.
	 */
	private boolean    showTakeoverButton = true;
	private boolean    showChatButton   = true;
	private boolean    showGuidanceButton = true;

	/**
	 * Constructor.
	 */
	public ConnectionSettingsDialog(boolean showTakeoverButton,
	                                boolean showChatButton,
	                                boolean showGuidanceButton)
	{
		// Uses JDialog's no-argument constructor, so this dialog has no owner frame and is not
		// modal; the flags are stored first because initialize needs them.
		this.showTakeoverButton = showTakeoverButton;
		this.showChatButton = showChatButton;
		this.showGuidanceButton = showGuidanceButton;
		initialize();
	}

	/**
	 * Constructor.
	 */
	public ConnectionSettingsDialog(Frame parentFrame,
	                                boolean showTakeoverButton,
	                                boolean showChatButton,
	                                boolean showGuidanceButton)
	{
		// Modal and owned by parentFrame, so setVisible(true) blocks the caller until the dialog
		// is hidden; after that the getters can read the results.
		super(parentFrame, true);
		this.showTakeoverButton = showTakeoverButton;
		this.showChatButton = showChatButton;
		this.showGuidanceButton = showGuidanceButton;
		initialize();
	}

	/**
	 * Get the IP address chosen by the user
	 * @return IP address
	 */
	public String getAddress()
	{
		// Null until a selection, Enter or an action button sets it, so a caller that cancels
		// straight away or closes the window can receive null.
		return selectedIP;
	}

	/**
	 * Set the IP address shown in the panel
	 * @param anAddress IP address
	 */
	public void setAddress(String anAddress)
	{
		// Because the combo is editable, the address is shown even when it is not in the history.
		// If it differs from the current selection, the item listener also copies it into
		// selectedIP. anAddress must not be null, since its length is used below.
		serverAddressBox.setSelectedItem(anAddress);
		JTextField text = (JTextField) serverAddressBox.getEditor().getEditorComponent();
		text.setCaretPosition(anAddress.length());
		text.setSelectionStart(0);
		text.setSelectionEnd(anAddress.length());
	}

	/**
	 * Parses the field text on every call. An empty field, or text that is not a decimal int,
	 * throws NumberFormatException.
	 */
	public int getPortNumber()
	{
		return Integer.parseInt(portNumberField.getText());
	}

	public boolean isSecure()
	{
		return secureCheckBox.isSelected();
	}

	/**
	 * Returns one of the return-value constants; it is meaningful once the dialog has been hidden.
	 */
	public int getButtonHitted()
	{
		return buttonHitted;
	}


	/**
	 * Checks if the proxy is used
	 * @return boolean
	 */
	public boolean isProxySelected()
	{
		// The proxy getters below read their fields whether or not those fields are enabled, so
		// they return default or earlier text even when this box is unchecked.
		return proxyCheckBox.isSelected();
	}

	/**
	 * Get the proxy server
	 * @return proxy server
	 */
	public String getProxyServer()
	{
		return proxyServerField.getText();
	}

	/**
	 * Get the proxy port
	 * @return proxy port
	 */
	public int getProxyPort()
	{
		// Follows the same parsing rule as getPortNumber: an empty field throws
		// NumberFormatException, and the default text gives 8080.
		return Integer.parseInt(proxyPortField.getText());
	}

	/**
	 * Check if  the proxy needs authentication
	 * @return proxy authentication
	 */
	public boolean isProxyProtected()
	{
		return proxyProtectedCheckBox.isSelected();
	}

	/**
	 * Check if  the proxy is Socks v4
	 * @return proxy socks v4
	 */
	public boolean isProxySocksV4()
	{
		return proxySocksV4CheckBox.isSelected();
	}

	/**
	 * Get the proxy user name
	 * @return proxy user name
	 */
	public String getProxyUserName()
	{
		return proxyUserField.getText();
	}

	/**
	 * Get the proxy user password
	 * @return proxy user password
	 */
	public String getProxyPassword()
	{
		// Builds a new String from the char array that JPasswordField returns.
		return new String(proxyPasswordField.getPassword());
	}

	/**
	 * Build the dialogue.
	 */
	private void initialize()
	{
		setTitle(Messages.getString("ConnectionSettingsDialog.OpenConnectionDialogTitle"));
		getAccessibleContext().setAccessibleName(Messages.getString("ConnectionSettingsDialog.OpenConnectionDialogAccessibleName"));

		// Building the content pane creates every component through the getters. pack then sizes
		// the dialog to fit them, and the dialog cannot be resized afterwards. The location is set
		// after pack so that it uses the final size. connectButton exists only when
		// showTakeoverButton was true; otherwise it is still null, and no default button is set
		// below.
		setContentPane(getJContentPane());
		setResizable(false);
		pack();
		setLocationRelativeTo(JOptionPane.getFrameForComponent(this));


		//Make the default button be Connect
		getRootPane().setDefaultButton(connectButton);

		// Run the close handling when the window is closed.
		addWindowListener(new WindowAdapter()
		{
			// Runs the same closing path as the buttons when the window-closed event arrives. If
			// no button was pressed, buttonHitted is still CLOSE, which is not CANCEL, so saveIP
			// runs. If a button already closed the dialog, a second saveIP adds nothing, because
			// the address is already in the list.
			public void windowClosed(WindowEvent event)
			{
			    closeDialogue();
			}
		});
	}

	/**
	 * Build the jContentPane.
	 */
	private JPanel getJContentPane()
	{
		if (jContentPane == null)
		{
			// Address, port and the proxy panel fill the centre; the action buttons run along the
			// south edge.
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getCentralPanel(), BorderLayout.CENTER);
			jContentPane.add(getButtonPanel(), BorderLayout.SOUTH);
		}

		return jContentPane;
	}

	/**
	 * Build the main panel.
	 */
	private JPanel getCentralPanel()
	{
		if (centralPane == null)
		{
			// Builds two nested grids. The central grid holds the address row (row 0), the port
			// row with the encryption check box in column 2 (row 1), and the proxy panel spanning
			// three columns (row 2). The proxy panel's own rows 0 to 5 hold the proxy and SOCKS
			// check boxes, the server, the port, the protected check box, the user and the
			// password.
			JLabel addressLabel = new JLabel(Messages.getString("ConnectionSettingsDialog.AddressLabel"));
			addressLabel.getAccessibleContext().setAccessibleName(Messages.getString("ConnectionSettingsDialog.AddressLabelAccessibleName"));
			addressLabel.getAccessibleContext().setAccessibleDescription(Messages.getString("ConnectionSettingsDialog.AddressLabelAccessibleDesc"));

			JLabel portLabel = new JLabel(Messages.getString("ConnectionSettingsDialog.PortLabel"));
			portLabel.getAccessibleContext().setAccessibleName(Messages.getString("ConnectionSettingsDialog.PortLabelAccessibleName"));
			portLabel.getAccessibleContext().setAccessibleDescription(Messages.getString("ConnectionSettingsDialog.PortLabelAccessibleDesc"));
			
			JLabel proxyServerLabel = new JLabel(Messages.getString("ConnectionSettingsDialog.ProxyServerLabel"));
			proxyServerLabel.getAccessibleContext().setAccessibleName(Messages.getString("ConnectionSettingsDialog.ProxyServerLabelAccessibleName"));
			proxyServerLabel.getAccessibleContext().setAccessibleDescription(Messages.getString("ConnectionSettingsDialog.ProxyServerLabelAccessibleDesc"));
			
			JLabel proxyPortLabel = new JLabel(Messages.getString("ConnectionSettingsDialog.ProxyPortLabel"));
			proxyPortLabel.getAccessibleContext().setAccessibleName(Messages.getString("ConnectionSettingsDialog.ProxyPortLabelAccessibleName"));
			proxyPortLabel.getAccessibleContext().setAccessibleDescription(Messages.getString("ConnectionSettingsDialog.ProxyPortLabelAccessibleDesc"));

			JLabel proxyUserLabel = new JLabel(Messages.getString("ConnectionSettingsDialog.ProxyUserLabel"));
			proxyUserLabel.getAccessibleContext().setAccessibleName(Messages.getString("ConnectionSettingsDialog.ProxyUserLabelAccessibleName"));
			proxyUserLabel.getAccessibleContext().setAccessibleDescription(Messages.getString("ConnectionSettingsDialog.ProxyUserLabelAccessibleDesc"));

			JLabel proxyPasswordLabel = new JLabel(Messages.getString("ConnectionSettingsDialog.ProxyPasswordLabel"));
			proxyPasswordLabel.getAccessibleContext().setAccessibleName(Messages.getString("ConnectionSettingsDialog.ProxyPasswordLabelAccessibleName"));
			proxyPasswordLabel.getAccessibleContext().setAccessibleDescription(Messages.getString("ConnectionSettingsDialog.ProxyPasswordLabelAccessibleDesc"));

			// Each constraints object fixes one cell. Their numbered names do not follow the row
			// order, so match each one by its gridx and gridy values.
			GridBagConstraints constraints1 = new GridBagConstraints();
			GridBagConstraints constraints2 = new GridBagConstraints();
			GridBagConstraints constraints = new GridBagConstraints();
			GridBagConstraints constraints3 = new GridBagConstraints();
			GridBagConstraints constraints4 = new GridBagConstraints();
			GridBagConstraints constraints5 = new GridBagConstraints();
			GridBagConstraints constraints6 = new GridBagConstraints();
			GridBagConstraints constraints7 = new GridBagConstraints();
			GridBagConstraints constraints8 = new GridBagConstraints();
			GridBagConstraints constraints9 = new GridBagConstraints();
			GridBagConstraints constraints10 = new GridBagConstraints();
			GridBagConstraints constraints11 = new GridBagConstraints();
			GridBagConstraints constraints12 = new GridBagConstraints();
			GridBagConstraints constraints13  = new GridBagConstraints();
			GridBagConstraints constraints14  = new GridBagConstraints();
			GridBagConstraints constraints15  = new GridBagConstraints();
			GridBagConstraints constraints16  = new GridBagConstraints();
			GridBagConstraints constraints17  = new GridBagConstraints();

			centralPane = new JPanel();
			centralPane.setLayout(new GridBagLayout());

			constraints1.gridx = 0;
			constraints1.gridy = 0;
			constraints1.insets = new Insets(5,5,5,5);
			constraints1.anchor = GridBagConstraints.WEST;

			constraints2.gridx = 0;
			constraints2.gridy = 1;
			constraints2.insets = new Insets(5,5,5,5);
			constraints2.anchor = GridBagConstraints.WEST;
			
			constraints6.gridx = 2;
			constraints6.gridy = 1;
			constraints6.insets = new Insets(5,5,5,5);
			constraints6.anchor = GridBagConstraints.WEST;


			constraints8.gridx = 0;
			constraints8.gridy = 2;
			constraints8.insets = new Insets(5,5,5,5);
			constraints8.anchor = GridBagConstraints.CENTER;
			constraints8.fill = GridBagConstraints.NONE;
			constraints8.weightx = 1.0;
			constraints8.gridwidth = 3;

			// The address combo spans columns 1 and 2, stretches horizontally, and has a 50-pixel
			// right inset.
			constraints.gridx = 1;
			constraints.gridy = 0;
			constraints.gridwidth = 2;
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.insets = new Insets(5,5,5,50);
			constraints.anchor = GridBagConstraints.WEST;

			// weightx 1.0 gives column 1 of the central grid a share of any extra width.
			constraints3.gridx = 1;
			constraints3.gridy = 1;
			constraints3.weightx = 1.0;
			constraints3.gridwidth = 1;
			constraints3.insets = new Insets(5,5,5,5);
			constraints3.anchor = GridBagConstraints.WEST;

			constraints9.gridx = 0;
			constraints9.gridy = 0;
			constraints9.anchor = GridBagConstraints.WEST;
			constraints9.insets = new Insets(5,5,5,5);

			constraints10.gridx = 1;
			constraints10.gridy = 0;
			constraints10.anchor = GridBagConstraints.WEST;
			constraints10.insets = new Insets(5,5,5,5);

			// The proxy server and port labels are indented by a 20-pixel left inset. The user and
			// password labels use 35 so that they sit further in, under the protected check box,
			// which uses 15.
			constraints11.gridx = 0;
			constraints11.gridy = 1;
			constraints11.anchor = GridBagConstraints.WEST;
			constraints11.insets = new Insets(5,20,5,5);

			constraints12.gridx = 0;
			constraints12.gridy = 2;
			constraints12.anchor = GridBagConstraints.WEST;
			constraints12.insets = new Insets(5,20,5,5);
			
			constraints13.gridx = 1;
			constraints13.gridy = 1;
			constraints13.anchor = GridBagConstraints.WEST;
			constraints13.insets = new Insets(5,5,5,5);
			constraints13.weightx = 1.0;
			constraints13.gridwidth = 2;
			
			constraints14.gridx = 1;
			constraints14.gridy = 2;
			constraints14.anchor = GridBagConstraints.WEST;
			constraints14.insets = new Insets(5,5,5,5);
			
			constraints15.gridx = 2;
			constraints15.gridy = 2;
			constraints15.anchor = GridBagConstraints.WEST;
			constraints15.insets = new Insets(5,5,5,5);
			
			constraints16.gridx = 0;
			constraints16.gridy = 3;
			constraints16.anchor = GridBagConstraints.WEST;
			constraints16.insets = new Insets(5,15,5,5);

			constraints17.gridx = 0;
			constraints17.gridy = 4;
			constraints17.anchor = GridBagConstraints.WEST;
			constraints17.insets = new Insets(5,35,5,5);
			
			constraints7.gridx = 0;
			constraints7.gridy = 5;
			constraints7.anchor = GridBagConstraints.WEST;
			constraints7.insets = new Insets(5,35,5,5);
			
			constraints4.gridx = 1;
			constraints4.gridy = 4;
			constraints4.anchor = GridBagConstraints.WEST;
			constraints4.fill = GridBagConstraints.HORIZONTAL;
			constraints4.insets = new Insets(5,5,5,5);
			
			constraints5.gridx = 1;
			constraints5.gridy = 5;
			constraints5.anchor = GridBagConstraints.WEST;
			constraints5.fill = GridBagConstraints.HORIZONTAL;
			constraints5.insets = new Insets(5,5,5,5);
			
			centralPane.add(addressLabel, constraints1);
			centralPane.add(portLabel, constraints2);
			centralPane.add(getSecureCheckBox(), constraints6);
	
			
			// getProxyPanel assigns the proxyPanel field, so it must run before the proxyPanel.add
			// calls below.
			centralPane.add(getProxyPanel(), constraints8);
			
			// The proxy check box is created before the fields its listener enables. The listener
			// uses them only when the box changes state, and by then every proxy component exists.
			proxyPanel.add(getProxyCheckBox(), constraints9);
			proxyPanel.add(getProxySocksV4CheckBox(), constraints10);
			proxyPanel.add(proxyServerLabel, constraints11);
			proxyPanel.add(proxyPortLabel, constraints12);
			proxyPanel.add(getProxyServerField(), constraints13);
			proxyPanel.add(getProxyPortField(), constraints14);
			proxyPanel.add(getProxyProtectedCheckBox(), constraints16);
			proxyPanel.add(proxyUserLabel, constraints17);
			proxyPanel.add(proxyPasswordLabel, constraints7);
			proxyPanel.add(getProxyUserField(), constraints4);
			proxyPanel.add(getProxyPasswordField(), constraints5);

			// Creating the combo here also seeds it with the local-address prefix and registers
			// its item and key listeners.
			centralPane.add(getServerAddressField(), constraints);
			centralPane.add(getPortNumberField(), constraints3);

			// These getters return the components already added above, so each label is tied to
			// the field shown next to it.
			addressLabel.setLabelFor(getServerAddressField());
			portLabel.setLabelFor(getPortNumberField());
			proxyServerLabel.setLabelFor(getProxyServerField());
			proxyPortLabel.setLabelFor(getProxyPortField());
			proxyUserLabel.setLabelFor(getProxyUserField());
			proxyPasswordLabel.setLabelFor(getProxyPasswordField());

		}

		return centralPane;
	}

	/**
	 * Build the button panel.
	 */
	private JPanel getButtonPanel()
	{
		if (buttonPanel == null)
		{
			GridBagConstraints constraints1 = new GridBagConstraints();
			GridBagConstraints constraints2 = new GridBagConstraints();
			GridBagConstraints constraints3 = new GridBagConstraints();
			GridBagConstraints constraints4 = new GridBagConstraints();

			// Every button has its own fixed column, 0 to 3, so leaving one out keeps the others
			// in the same order.
			constraints1.gridx = 0;
			constraints1.gridy = 0;
			constraints1.anchor = GridBagConstraints.WEST;
			constraints1.insets = new Insets(5,15,5,5);

			constraints2.gridx = 1;
			constraints2.gridy = 0;
			constraints2.anchor = GridBagConstraints.WEST;
			constraints2.insets = new Insets(5,5,5,5);

			constraints3.gridx = 2;
			constraints3.gridy = 0;
			constraints3.anchor = GridBagConstraints.WEST;
			constraints3.insets = new Insets(5,5,5,15); 

			constraints4.gridx = 3;
			constraints4.gridy = 0;
			constraints4.anchor = GridBagConstraints.WEST;
			constraints4.insets = new Insets(5,5,5,15); 
			
			// Each action button is created and added only when its show flag is true; Cancel is
			// always added. A button that is not shown is never created, so its field stays null.
			buttonPanel = new JPanel();
			buttonPanel.getAccessibleContext().setAccessibleName(Messages.getString("ConnectionSettingsDialog.ButtonsPanelAccessibleName"));
			buttonPanel.setLayout(new GridBagLayout());

			//Determine which buttons to display
			if (showTakeoverButton) buttonPanel.add(getConnectButton(), constraints1);	
			if (showChatButton) buttonPanel.add(getChatButton(), constraints2);
			if (showGuidanceButton) buttonPanel.add(getGuideButton(), constraints3);
			buttonPanel.add(getCancelButton(), constraints4);
		}

		return buttonPanel;
	}

	/**
	 * Build serverAddressField
	 * Setup the hosts to drop down to see and also fill the text area with the local IP
	 */
	private JComboBox getServerAddressField()
	{
		if (serverAddressBox == null)
		{
			// The history entries from Preferences become the initial items. The box is editable,
			// so an address that is not in the history can be typed in.
			serverAddressBox = new JComboBox(Preferences.INSTANCE.getIpHistoryArray());
			serverAddressBox.getAccessibleContext().setAccessibleName(Messages.getString("ConnectionSettingsDialog.HostHistoryAccessibleName"));
			serverAddressBox.setEditable(true);

			try
			{
				// Set the default address to the local machine without the last part,
				//   so that you just have to add on the last digits of the desktop you want to see
				String address = InetAddress.getLocalHost().getHostAddress();
				int dot = address.lastIndexOf((int) (('.')));
				address = address.substring(0, dot+1);

				// setSelectedItem with an editable box fires an ItemListener event, but no
				// listener is registered yet. So this default prefix does not become selectedIP;
				// only a later selection, Enter or a connect button sets it.
				serverAddressBox.setSelectedItem(address);

				JTextField text = (JTextField) serverAddressBox.getEditor().getEditorComponent();

				text.getAccessibleContext().setAccessibleName(Messages.getString("ConnectionSettingsDialog.ServerAddressFieldAccessibleName"));
				// Puts the caret after the prefix and selects the prefix, from 0 to dot+1, which
				// is 0 to 10 in the example above.
				text.setCaretPosition(dot+1);
				text.setSelectionStart(0);
				text.setSelectionEnd(dot+1);
			}
			catch (UnknownHostException e)
			{
				//Will not be a problem
			}

			//Store the IP selected
			serverAddressBox.addItemListener(new ItemListener(){
			    // Only SELECTED events carry the newly chosen item; DESELECTED events, which name
			    // the previous item, are ignored.
			    public void itemStateChanged(ItemEvent event){
					if ( event.getStateChange() == ItemEvent.SELECTED)
					{
						selectedIP = (String)event.getItem();
					}
			    }
			});

			// Reads the editor's text rather than the combo's selected item, so an address that
			// was typed but not committed is still used. Enter connects this way even when the
			// Connect button is not shown.
			final JTextField text = (JTextField) serverAddressBox.getEditor().getEditorComponent();
			text.addKeyListener(new KeyAdapter(){
			 	public void keyPressed(KeyEvent event)
			 	{
					if(event.getKeyCode() == KeyEvent.VK_ENTER)
					{
						selectedIP = ( (JTextField)serverAddressBox.getEditor().getEditorComponent() ).getText();
						// buttonHitted is set before closeDialogue, because closeDialogue reads it
						// to decide whether to save the address.
						buttonHitted = CONNECT;
						closeDialogue();
					}
			 	}
			});
		}

		return serverAddressBox;
	}


	private void saveIP()
	{
		// Compares each combo item to selectedIP with equals and skips null items. An address that
		// is already in the list stays where it is instead of moving to the top.
		boolean found = false;
		for (int i = 0; i < serverAddressBox.getItemCount(); i++)
		{
			String element = (String)serverAddressBox.getItemAt(i);
			if ( (element != null) && element.equals(selectedIP) )
				found = true;
		}

		if (!found)
		{
			// Drop the oldest entry once the history is full (10 entries)
			if ( serverAddressBox.getItemCount() == 10 )
				serverAddressBox.removeItemAt( serverAddressBox.getItemCount()-1 );

			// The newest address goes to index 0. With 10 items, index 9 is removed first, so the
			// count stays at 10. The test is for exactly 10, so a list that started with more
			// items is not trimmed.
			serverAddressBox.insertItemAt(selectedIP, 0);

			// The address is also passed to Preferences.addToIpHistoryArray; a new dialog takes
			// its initial items from getIpHistoryArray.
			Preferences.INSTANCE.addToIpHistoryArray(selectedIP);
		}
	}


	/**
	 * Build portNumberField
	 */
	private JTextField getPortNumberField()
	{
		if (portNumberField == null)
		{
			portNumberField = new JTextField(8);
			portNumberField.getAccessibleContext().setAccessibleName(Messages.getString("ConnectionSettingsDialog.PortNumberFieldAccessibleName"));
			portNumberField.getAccessibleContext().setAccessibleDescription(Messages.getString("ConnectionSettingsDialog.PortNumberFieldAccessibleDesc"));
			// The document is set before the text, so the port from Preferences is inserted
			// through PortNumberDocument.
			portNumberField.setDocument(new PortNumberDocument());
			portNumberField.setText(Preferences.INSTANCE.getPort());
		}

		return portNumberField;
	}

	/**
	 * Return the secureCheckBox.
	 */
	private JCheckBox getSecureCheckBox()
	{
		if (secureCheckBox == null)
		{
		    secureCheckBox = new JCheckBox();
		    secureCheckBox.getAccessibleContext().setAccessibleName(Messages.getString("ConnectionSettingsDialog.EncryptionCheckBoxAccessibleName"));
		    secureCheckBox.setText(Messages.getString("ConnectionSettingsDialog.EncryptionCheckBoxLabel"));
		    secureCheckBox.setHorizontalAlignment(SwingConstants.CENTER);
		    secureCheckBox.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 50)); 
			// Starts checked when the force-encryption preference is set; the user can still clear
			// it before closing.
			secureCheckBox.setSelected(Preferences.INSTANCE.isForceEncryption());
		}
		return secureCheckBox;
	}



	/**
	 * Return the proxyPanel.
	 */
	private JPanel getProxyPanel()
	{
		if (proxyPanel == null)
		{
		    proxyPanel = new JPanel();
		    proxyPanel.getAccessibleContext().setAccessibleName(Messages.getString("ConnectionSettingsDialog.ProxyPanelAccessibleName"));
		    // The lowered bevel border sets the proxy controls apart from the address and port
		    // rows.
		    proxyPanel.setBorder(BorderFactory.createLoweredBevelBorder());
			proxyPanel.setLayout(new GridBagLayout());
		}
		return proxyPanel;
	}
	
	/**
	 * Return the proxyCheckBox.
	 */
	private JCheckBox getProxyCheckBox()
	{
		if (proxyCheckBox == null)
		{
			proxyCheckBox= new JCheckBox();
			proxyCheckBox.setText(Messages.getString("ConnectionSettingsDialog.ProxyUseCheckBoxLabel"));
		    proxyCheckBox.getAccessibleContext().setAccessibleName(Messages.getString("ConnectionSettingsDialog.ProxyUseCCheckBoxAccessibleName"));
			proxyCheckBox.setSelected(false);
			// A ChangeListener fires on every change to the button's model, including rollover and
			// press, not only on selection. Each call just sets the enabled state from isSelected,
			// so repeated calls are harmless.
			proxyCheckBox.addChangeListener(new ChangeListener()
		{
            public void stateChanged(ChangeEvent arg0)
            {            	
            	if(proxyCheckBox.isSelected())
            	{
            		// The user and password fields are not changed here; their enabled state
            		// follows only the protected check box.
            		proxySocksV4CheckBox.setEnabled(true);
            		proxyServerField.setEnabled(true);
            		proxyPortField.setEnabled(true);
            		proxyProtectedCheckBox.setEnabled(true);
            	}
            	else
            	{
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
	 * Return the proxySocksV4CheckBox.
	 */
	private JCheckBox getProxySocksV4CheckBox()
	{
		if (proxySocksV4CheckBox == null)
		{
			proxySocksV4CheckBox= new JCheckBox();
		    proxySocksV4CheckBox.getAccessibleContext().setAccessibleName(Messages.getString("ConnectionSettingsDialog.SocksUseCheckBoxAccessibleName"));
			proxySocksV4CheckBox.setText(Messages.getString("ConnectionSettingsDialog.SocksUseCheckBoxLabel"));
			proxySocksV4CheckBox.setSelected(false);
			// The proxy inputs start disabled to match the unchecked proxy box; only that box's
			// listener enables these four.
			proxySocksV4CheckBox.setEnabled(false);
		}
		return proxySocksV4CheckBox;
	}
	/**
	 * Return the proxyServerField.
	 */
	private JTextField getProxyServerField()
	{
		if (proxyServerField == null)
		{
			proxyServerField = new JTextField(15);
		    proxyServerField.getAccessibleContext().setAccessibleName(Messages.getString("ConnectionSettingsDialog.ProxyServerFieldAccessibleName"));
			proxyServerField.setText( DEFAULT_PROXY );
			proxyServerField.setEnabled(false);
		}

		return proxyServerField;
	}
	/**
	 * Return the proxyPortField.
	 */
	private JTextField getProxyPortField()
	{
		if (proxyPortField == null)
		{
			proxyPortField= new JTextField(8);
		    proxyPortField.getAccessibleContext().setAccessibleName(Messages.getString("ConnectionSettingsDialog.ProxyPortFieldAccessibleName"));
			// Uses the same document type as the main port field, set before the default text so
			// the text is inserted through it.
			proxyPortField.setDocument(new PortNumberDocument());
			proxyPortField.setText( DEFAULT_PROXY_PORT );
			proxyPortField.setEnabled(false);
		}
		return proxyPortField;
	}
	/**
	 * Return the proxyImportButton.
	 */
	private JButton getProxyImportButton()
	{
		if (proxyImportButton  == null)
		{
			proxyImportButton  = new JButton();
			proxyImportButton.setText(Messages.getString("ConnectionSettingsDialog.ProxyImportButtonLabel"));
			proxyImportButton.setEnabled(false);
		}
		return proxyImportButton;
	}		
	/**
	 * Return the proxyProtectedCheckBox.
	 */
	private JCheckBox getProxyProtectedCheckBox()
	{
		if (proxyProtectedCheckBox  == null)
		{
			proxyProtectedCheckBox= new JCheckBox();
			proxyProtectedCheckBox.setText(Messages.getString("ConnectionSettingsDialog.ProxyProtectedCheckBoxLabel"));
		    proxyProtectedCheckBox.getAccessibleContext().setAccessibleName(Messages.getString("ConnectionSettingsDialog.ProxyProtectedCheckBoxAccessibleName"));
			proxyProtectedCheckBox.setSelected(false);
			proxyProtectedCheckBox.setEnabled(false);
			// Like the proxy box listener, this sets the user and password fields' enabled state
			// from isSelected on every model change.
			proxyProtectedCheckBox.addChangeListener(new ChangeListener()
            {
                public void stateChanged(ChangeEvent arg0)
                {            	
                	if(proxyProtectedCheckBox.isSelected())
                	{
                		proxyUserField.setEnabled(true);
                		proxyPasswordField.setEnabled(true);
                	}
                	else
                	{
                		proxyUserField.setEnabled(false);
                		proxyPasswordField.setEnabled(false);}
                }
            });
		}
		return proxyProtectedCheckBox;
	}		
	/**
	 * Return the proxyUserField.
	 */
	private JTextField getProxyUserField()
	{
		if (proxyUserField == null)
		{
			proxyUserField = new JTextField(15);
		    proxyUserField.getAccessibleContext().setAccessibleName(Messages.getString("ConnectionSettingsDialog.ProxyUserFieldAccessibleName"));
			proxyUserField.setText( DEFAULT_PROXY_USER );
			proxyUserField.setEnabled(false);
		}
		return proxyUserField;
	}		
	/**
	 * Return the proxyPasswordField.
	 */
	private JPasswordField getProxyPasswordField()
	{
		if (proxyPasswordField == null)
		{
			proxyPasswordField= new JPasswordField(15);
		    proxyPasswordField.getAccessibleContext().setAccessibleName(Messages.getString("ConnectionSettingsDialog.ProxyUserPasswordAccessibleName"));
		    proxyPasswordField.setText( DEFAULT_PROXY_PASS );
			proxyPasswordField.setEnabled(false);
		}
		return proxyPasswordField;
	}		

	/**
	 * Build the connect button.
	 */
	private JButton getConnectButton()
	{
		if (connectButton == null)
		{
			connectButton = new JButton();
			String connectionLabel = Messages.getString("ConnectionSettingsDialog.ConnectActionShareControlLabel");
			connectButton.setText(connectionLabel);
			// The visible label text is also used as the accessible name.
			connectButton.getAccessibleContext().setAccessibleName(connectionLabel);
			connectButton.getAccessibleContext().setAccessibleDescription(Messages.getString("ConnectionSettingsDialog.ConnectActionControlAccessibleDesc"));
			connectButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					// Takes the editor text, just as Enter does, so what is typed overrides the
					// combo's last selected item. buttonHitted is set before closeDialogue reads
					// it.
					selectedIP = ( (JTextField)serverAddressBox.getEditor().getEditorComponent() ).getText();
					buttonHitted = CONNECT;
					closeDialogue();
				}
			});
		}
		return connectButton;
	}

	/**
	 * Build the chat button.
	 */
	private JButton getChatButton()
	{
		if (chatButton == null)
		{
			chatButton = new JButton();
			chatButton.setText(Messages.getString("ConnectionSettingsDialog.ConnectActionChatLabel"));
			chatButton.getAccessibleContext().setAccessibleName(Messages.getString("ConnectionSettingsDialog.ConnectActionChatAccessibleName"));
			chatButton.getAccessibleContext().setAccessibleDescription(Messages.getString("ConnectionSettingsDialog.ConnectActionChatAccessibleDesc"));
			chatButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					// Follows the same order as Connect, with CHAT as the result.
					selectedIP = ( (JTextField)serverAddressBox.getEditor().getEditorComponent() ).getText();
					buttonHitted = CHAT;
					closeDialogue();
				}
			});
		}
		return chatButton;
	}




	/**
	 * Build the guidance button.
	 */
	private JButton getGuideButton()
	{
		if (guideButton == null)
		{
			guideButton = new JButton();
			guideButton.setText(Messages.getString("ConnectionSettingsDialog.ConnectActionGuidanceLabel"));
			guideButton.getAccessibleContext().setAccessibleName(Messages.getString("ConnectionSettingsDialog.ConnectActionGuidanceAccessibleName"));
			guideButton.getAccessibleContext().setAccessibleDescription(Messages.getString("ConnectionSettingsDialog.ConnectActionGuidanceAccessibleDesc"));
			guideButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					// Follows the same order as Connect, with GUIDANCE as the result.
					selectedIP = ( (JTextField)serverAddressBox.getEditor().getEditorComponent() ).getText();
					buttonHitted = GUIDANCE;
					closeDialogue();
				}
			});
		}
		return guideButton;
	}



	/**
	 * Build the cancel button.
	 */
	private JButton getCancelButton()
	{
		if (cancelButton == null)
		{
			cancelButton = new JButton();
			cancelButton.setText(Messages.getString("ConnectionSettingsDialog.ConnectActionCancelLabel"));
			cancelButton.getAccessibleContext().setAccessibleName(Messages.getString("ConnectionSettingsDialog.ConnectActionCancelAccessibleName"));
			cancelButton.getAccessibleContext().setAccessibleDescription(Messages.getString("ConnectionSettingsDialog.ConnectActionCancelAccessibleDesc"));
			cancelButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent event)
				{
					// Leaves selectedIP as it was and sets CANCEL, the one value for which
					// closeDialogue skips saveIP.
					buttonHitted = CANCEL;
					closeDialogue();
				}
			});
		}
		return cancelButton;
	}



	/**
	 * Handles action inputs when the dialogue is closed.
	 */
	private void closeDialogue()
	{
		// Hides the dialog without disposing it, so its components and values can still be read
		// through the getters afterwards.
		setVisible(false);
		if (buttonHitted != CANCEL) saveIP();
	}
}
