/*
 * Shows a settings dialog for the relay port and optional proxy host, port and credentials,
 * prefilled from Preferences.INSTANCE, and on OK writes them back there. Construction runs
 * initialize, which builds the content pane through lazy getters; each getter creates its
 * component once, stores it in a field and returns that same instance on later calls. Two
 * checkboxes use change listeners to switch the enabled state of the fields below them. OK checks
 * the port texts, saves the relay settings and a new Proxy, records OK in buttonHitted and hides
 * the dialog; Cancel records CANCEL and hides it. Callers then read the result and the typed
 * values through the public getters.
 */
package com.ibm.uk.greenock.ayudame.gui;

import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.app.Preferences;
import com.ibm.uk.greenock.ayudame.lib.Proxy;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/*
 * A dialog box to get from de user relay port and proxy information
 */
public class RelayConnectionSettingsDialog extends JDialog {

	/**
	 * Value of buttonHitted when OK did not close the dialog; it is also the starting value.
	 */
	public final static int CANCEL=0; 
	
	/**
	 * Stored in buttonHitted only after the OK handler has validated the ports and saved the
	 * preferences.
	 */
	public final static int OK=1;
	
	// Default values for proxy configuration
	
	private static final String DEFAULT_RELAY_PROXY="proxy";
	
	private static final String DEFAULT_RELAY_PROXY_PORT="8080";
	
	private static final String DEFAULT_RELAY_PROXY_USER="guest";
	
	private static final String DEFAULT_RELAY_PROXY_PASS="guest";
	
	/**
	 * Root panel with the central panel in the centre and the button panel at the bottom;
	 * getJContentPane builds it once.
	 */
	private JPanel jContentPane = null;  
	
	private JPanel centralPane = null;

	private JTextField portNumberField = null;
	
	private JPanel buttonPanel = null;
	
	private JButton okButton = null;

	private JPanel titlePanel = null;
	
	private JButton cancelButton = null;

	/**
	 * Titled grid panel for all proxy controls; getCentralPanel places it in centralPane and then
	 * fills it.
	 */
	private JPanel proxyPanel = null;

	private JCheckBox proxyCheckBox = null;

	private JTextField proxyServerField = null;

	private JTextField proxyPortField = null;

	private JCheckBox proxyProtectedCheckBox = null;

	private JTextField proxyUserField = null;

	private JPasswordField proxyPasswordField = null;
	
	/**
	 * Which button closed the dialog; it starts as CANCEL and only the two button handlers change
	 * it.
	 */
	private int buttonHitted=CANCEL;
	
	/**
	 * Constructor
	 */
	public RelayConnectionSettingsDialog() {
		
		// The no-argument JDialog constructor gives a non-modal dialog, so setVisible(true) does
		// not block the caller.
		super();
		initialize();
	}

	/**
	 * Constructor
	 */
	public RelayConnectionSettingsDialog(Frame owner) {
		
		// Passing true makes the dialog modal: setVisible(true) blocks the caller until
		// closeDialogue hides it, after which the getters can be read.
		super(owner, true);
		initialize();
	}
	
	/**
	 * 
	 * @return the port number specified by the user
	 */
	public int getPortNumber() {
		// Throws NumberFormatException if the text is empty or not a valid int; after OK the text
		// has already passed the same parse, e.g. "8080" gives 8080.
		return Integer.parseInt(portNumberField.getText());
	}
	
	/**
	 * 
	 * @return The button ho have been pressed: CANCEL or OK
	 */
	public int getButtonHitted() {
		// Either OK or CANCEL; it is OK only when the OK handler passed validation and saved the
		// preferences.
		return buttonHitted;
	}
	
	/**
	 * 
	 * @return true if the relay use a proxy
	 */
	public boolean isProxySelected() {
		return proxyCheckBox.isSelected();
	}
	
	/**
	 * 
	 * @return The proxy Address as String
	 */
	public String getProxyServer() {
		return proxyServerField.getText();
	}

	/**
	 * 
	 * @return the Proxy server port
	 */
	public int getProxyPort() {
		// The OK handler parses this text only when the proxy checkbox is ticked, so with the
		// proxy off the text may still fail to parse here.
		return Integer.parseInt(proxyPortField.getText());
	}

	/**
	 * 
	 * @return true if the proxy use authentication
	 */
	public boolean isProxyProtected() {
		return proxyProtectedCheckBox.isSelected();
	}

	/**
	 * 
	 * @return proxy user
	 */
	public String getProxyUserName() {
		return proxyUserField.getText();
	}

	/**
	 * 
	 * @return proxy password
	 */
	public String getProxyPassword() {
		// JPasswordField hands back the text as a char array, which is turned into a String here.
		return new String(proxyPasswordField.getPassword());
	}
	
	/**
	 * Initialize the dialog
	 */
	private void initialize() {
		
		this.setTitle(Messages.getString("RelayConnectionSettingsDialog.DialogTitle")); //$NON-NLS-1$
		getAccessibleContext().setAccessibleName(Messages.getString("RelayConnectionSettingsDialog.DialogAccessibleName")); //$NON-NLS-1$
		// Setting the content pane builds every component through the lazy getters, so okButton
		// exists before it is made the default button below.
		this.setContentPane(getJContentPane());
		this.setResizable(false);
		// pack sizes the dialog to its components' preferred sizes; it must come before
		// setLocationRelativeTo so the centring uses the final size.
		this.pack();
		// Centres the dialog over the Frame that getFrameForComponent finds among its ancestors,
		// which for the modal constructor is the owner.
		setLocationRelativeTo(JOptionPane.getFrameForComponent(this));
		// Enable the enter button
		getRootPane().setDefaultButton(okButton);
		
		// Closing the window hides the dialog, like the cancel button
		this.addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				// Leaves buttonHitted as it was, so a window closed with no button pressed reports
				// CANCEL.
				closeDialogue();
			}
		});
	}

	/**
	 * This method initializes jContentPane
	 * 
	 */	
	private JPanel getJContentPane() {
		// Built only on the first call; later calls return the same panel.
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getCentralPanel(), BorderLayout.CENTER);
			jContentPane.add(getButtonPanel(), BorderLayout.SOUTH);
		}
		return jContentPane;
	}   
	
	/**
	 * This method initializes centralPane	
	 * 	
	 * @return javax.swing.JPanel	
	 */    
	private JPanel getCentralPanel() {
		if (centralPane == null) {

			// Labels are locals: they are only needed here, to place them and to link them to
			// their fields with setLabelFor.
			JLabel portLabel = new JLabel(Messages.getString("RelayConnectionSettingsDialog.RelayPortLabel")); //$NON-NLS-1$
			portLabel.getAccessibleContext().setAccessibleName(Messages.getString("RelayConnectionSettingsDialog.RelayPortLabelAccessibleName")); //$NON-NLS-1$
			portLabel.getAccessibleContext().setAccessibleDescription(Messages.getString("RelayConnectionSettingsDialog.RelayPortLabelAccessibleDesc")); //$NON-NLS-1$

			JLabel proxyServerLabel = new JLabel(Messages.getString("RelayConnectionSettingsDialog.RelayProxyServerLabel")); //$NON-NLS-1$
			proxyServerLabel.getAccessibleContext().setAccessibleName(Messages.getString("RelayConnectionSettingsDialog.RelayProxyServerLabelAccessibleName")); //$NON-NLS-1$
			proxyServerLabel.getAccessibleContext().setAccessibleDescription(Messages.getString("RelayConnectionSettingsDialog.RelayProxyServerLabelAccessibleDesc")); //$NON-NLS-1$
			JLabel proxyPortLabel = new JLabel(Messages.getString("RelayConnectionSettingsDialog.RelayProxyPortLabel")); //$NON-NLS-1$
			proxyPortLabel.getAccessibleContext().setAccessibleName(Messages.getString("RelayConnectionSettingsDialog.RelayProxyPortLabelAccessibleName")); //$NON-NLS-1$
			proxyPortLabel.getAccessibleContext().setAccessibleDescription(Messages.getString("RelayConnectionSettingsDialog.RelayProxyPortLabelAccessibleDesc")); //$NON-NLS-1$

			JLabel proxyUserLabel = new JLabel(Messages.getString("RelayConnectionSettingsDialog.ProxyUserLabel")); //$NON-NLS-1$
			proxyUserLabel.getAccessibleContext().setAccessibleName(Messages.getString("RelayConnectionSettingsDialog.ProxyUserLabelAccessibleName")); //$NON-NLS-1$
			proxyUserLabel.getAccessibleContext().setAccessibleDescription(Messages.getString("RelayConnectionSettingsDialog.ProxyUserLabelAccessibleDesc")); //$NON-NLS-1$

			JLabel proxyPasswordLabel = new JLabel(Messages.getString("RelayConnectionSettingsDialog.ProxyPasswordLabel")); //$NON-NLS-1$
			proxyPasswordLabel.getAccessibleContext().setAccessibleName(Messages.getString("RelayConnectionSettingsDialog.ProxyPasswordLabelAccessibleName")); //$NON-NLS-1$
			proxyPasswordLabel.getAccessibleContext().setAccessibleDescription(Messages.getString("RelayConnectionSettingsDialog.ProxyPasswordLabelAccessibleDesc")); //$NON-NLS-1$

			centralPane = new JPanel();
			centralPane.setLayout(new GridBagLayout());
			centralPane.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
			// Creates the proxy panel and keeps it in the field so the adds below can target it;
			// the later getProxyPanel call returns this same instance.
			proxyPanel=getProxyPanel();

			// Place relay port label
            GridBagConstraints c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 0; 
	        c.insets = new Insets(5,5,5,5);
            c.anchor = GridBagConstraints.WEST;
			centralPane.add(portLabel,c);

            // Place relay port number field
            c = new GridBagConstraints();
            c.gridx = 1;
            c.gridy = 0;
	        c.insets = new Insets(5,5,5,5);
            c.anchor = GridBagConstraints.WEST;
			centralPane.add(getPortNumberField(),c);
		    
            // Place proxy information panel
            c = new GridBagConstraints();
            // Row 1 spans three columns with weightx 1.0 so extra width goes to it; fill NONE
            // keeps the proxy panel at its preferred size, centred.
            c.gridx = 0;
            c.gridy = 1;
	        c.insets = new Insets(5,5,5,5);
            c.anchor = GridBagConstraints.CENTER;
	        c.fill=GridBagConstraints.NONE;
	        c.weightx=1.0;
	        c.gridwidth=3;
			centralPane.add(getProxyPanel(),c);
		    
			// Place proxy check box
            c = new GridBagConstraints();
            // Constraints from here on belong to proxyPanel's own grid, so rows and columns
            // restart at 0.
            c.gridx = 0;
            c.gridy = 0;
            c.anchor = GridBagConstraints.WEST;
 	        c.insets = new Insets(5,5,5,5);
			proxyPanel.add(getProxyCheckBox(),c);
			  
			// Place proxy server label
            c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 1;
            c.anchor = GridBagConstraints.WEST;
	        // A left inset of 20 instead of 5 indents the server and port labels under the proxy
	        // checkbox; the user and password labels use 35 to sit one level further in, under the
	        // protected checkbox at 15.
	        c.insets = new Insets(5,20,5,5);
			proxyPanel.add(proxyServerLabel,c);
				   
			// Place proxy port label
			c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 2;
            c.anchor = GridBagConstraints.WEST;
	        c.insets = new Insets(5,20,5,5);
			proxyPanel.add(proxyPortLabel,c);
				       
			// Place proxy server field
			c = new GridBagConstraints();
            c.gridx = 1;
            c.gridy = 1;
            c.anchor = GridBagConstraints.WEST;
	        c.insets = new Insets(5,5,5,5);
	        // The server field spans columns 1 and 2 with weightx 1.0; with no fill set it keeps
	        // its 15-column preferred width.
	        c.weightx=1.0;
	        c.gridwidth=2;
			proxyPanel.add(getProxyServerField(),c);
				   
			// Place proxy port field
			c = new GridBagConstraints();
            c.gridx = 1;
            c.gridy = 2;
            c.anchor = GridBagConstraints.WEST;
	        c.insets = new Insets(5,5,5,5);
			proxyPanel.add(getProxyPortField(),c);
				       
		    // Place proxy protected check box
			c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 3;
            c.anchor = GridBagConstraints.WEST;
	        c.insets = new Insets(5,15,5,5);
			proxyPanel.add(getProxyProtectedCheckBox(),c);
				       
			// Place proxy user label
			c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 4;
            c.anchor = GridBagConstraints.WEST;
	        c.insets = new Insets(5,35,5,5);
			proxyPanel.add(proxyUserLabel,c);
				       
			// Place proxy password label
		    c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 5;
            c.anchor = GridBagConstraints.WEST;
	        c.insets = new Insets(5,35,5,5);
			proxyPanel.add(proxyPasswordLabel,c);
				       
			// Place proxy user field
			c = new GridBagConstraints();
            c.gridx = 1;
            c.gridy = 4;
            c.anchor = GridBagConstraints.WEST;
	        // HORIZONTAL fill stretches the user and password fields to the width of column 1.
	        c.fill=GridBagConstraints.HORIZONTAL;
	        c.insets = new Insets(5,5,5,5);
			proxyPanel.add(getProxyUserField(),c);
				       
			// Place proxy password field
			c = new GridBagConstraints();
            c.gridx = 1;
            c.gridy = 5;
            c.anchor = GridBagConstraints.WEST;
	        c.fill=GridBagConstraints.HORIZONTAL;
	        c.insets = new Insets(5,5,5,5);
			proxyPanel.add(getProxyPasswordField(),c);
			  	
		    // setLabelFor ties each label to its field for assistive technology and label
		    // mnemonics; each getter returns the field already created above.
		    portLabel.setLabelFor(getPortNumberField());
		    proxyServerLabel.setLabelFor(getProxyServerField());
		    proxyPortLabel.setLabelFor(getProxyPortField());
		    proxyUserLabel.setLabelFor(getProxyUserField());
		    proxyPasswordLabel.setLabelFor(getProxyPasswordField());
			  
		}
		return centralPane;
	}
	
	/**
	 * This method initializes buttonPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */   
	private JPanel getButtonPanel() {
		if (buttonPanel == null) {
			buttonPanel = new JPanel();
			buttonPanel.getAccessibleContext().setAccessibleName(Messages.getString("RelayConnectionSettingsDialog.ButtonPanelAccessibleName")); //$NON-NLS-1$
			buttonPanel.setLayout(new BoxLayout(buttonPanel,BoxLayout.X_AXIS));
			// The 50-pixel left border pushes the buttons right, and a 50-pixel rigid area keeps
			// OK and Cancel apart.
			buttonPanel.setBorder(BorderFactory.createEmptyBorder(10,50,10,10));
			buttonPanel.add(getOKButton());
		    buttonPanel.add(Box.createRigidArea(new Dimension(50, 0)));
			buttonPanel.add(getCancelButton());
		}
		return buttonPanel;
	}   
	
	/**
	 * This method initializes portNumberField	
	 * 	
	 * @return javax.swing.JTextField	
	 */    
	private JTextField getPortNumberField() {
		if (portNumberField == null) {
		    portNumberField = new JTextField(8);
		    portNumberField.getAccessibleContext().setAccessibleName(Messages.getString("RelayConnectionSettingsDialog.RelayPortTextFieldAccessibleName")); //$NON-NLS-1$
			
			// The document is replaced before setText, so the initial value goes into the
			// PortNumberDocument; replacing the document afterwards would drop the text.
			portNumberField.setDocument(new PortNumberDocument());
			// Prefilled with the stored relay port, turned from int into text.
			portNumberField.setText(Integer.toString(Preferences.INSTANCE.getRelayPort()));
		}
		return portNumberField;
	}

	/**
	 * This method initializes proxyPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */    
	private JPanel getProxyPanel() {
		if (proxyPanel == null) {
			proxyPanel = new JPanel();
			proxyPanel.setBorder(BorderFactory.createTitledBorder(Messages.getString("RelayConnectionSettingsDialog.ProxyPanelBorderTittle"))); //$NON-NLS-1$
			proxyPanel.setLayout(new GridBagLayout());
		}
		return proxyPanel;
	}
	
	/**
	 * This method initializes proxyCheckBox	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */    
	private JCheckBox getProxyCheckBox() {
		if (proxyCheckBox == null) {
			proxyCheckBox = new JCheckBox();
			proxyCheckBox.setText(Messages.getString("RelayConnectionSettingsDialog.UseProxyCheckBox")); //$NON-NLS-1$
			proxyCheckBox.getAccessibleContext().setAccessibleName(Messages.getString("RelayConnectionSettingsDialog.UseProxyCheckBoxAccessibleName")); //$NON-NLS-1$
			// Set before the listener is added, so this initial tick fires no event; the fields
			// take their enabled state from isRelayUseProxy in their own getters.
			proxyCheckBox.setSelected(Preferences.INSTANCE.isRelayUseProxy());
		    // The listener reads proxyServerField, proxyPortField and proxyProtectedCheckBox,
		    // which getCentralPanel creates after this checkbox but before the dialog can be shown
		    // and clicked.
		    proxyCheckBox.addChangeListener(new ChangeListener() {

				/* (non-Javadoc)
				 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
				 */
				public void stateChanged(ChangeEvent e) {
		    		
		    		// Ticking enables host, port and the protected checkbox, and unticking
		    		// disables them; the user and password fields are driven only by the protected
		    		// checkbox's listener.
		    		if(proxyCheckBox.isSelected()) {
			    		proxyServerField.setEnabled(true);
			    		proxyPortField.setEnabled(true);
			    		proxyProtectedCheckBox.setEnabled(true);
		    		}
		    		else {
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
	 * This method initializes proxyServerField	
	 * 	
	 * @return javax.swing.JTextField	
	 */    
	private JTextField getProxyServerField() {
		if (proxyServerField == null) {
		    proxyServerField = new JTextField(15);
		    proxyServerField.getAccessibleContext().setAccessibleName(Messages.getString("RelayConnectionSettingsDialog.ProxyServerTextFieldAccessibleName")); //$NON-NLS-1$
			
			// Prefilled with the stored proxy host and enabled only when the stored settings say a
			// proxy is used.
			proxyServerField.setText(Preferences.INSTANCE.getRelayProxy().getHost());
			proxyServerField.setEnabled(Preferences.INSTANCE.isRelayUseProxy());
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
		    // As with the relay port, the PortNumberDocument is set before the saved port is
		    // written in.
		    proxyPortField.setDocument(new PortNumberDocument());
		    proxyPortField.getAccessibleContext().setAccessibleName(Messages.getString("RelayConnectionSettingsDialog.ProxyPortTextFieldAccessibleName")); //$NON-NLS-1$
			
			proxyPortField.setText(Integer.toString(Preferences.INSTANCE.getRelayProxy().getPort()));
			proxyPortField.setEnabled(Preferences.INSTANCE.isRelayUseProxy());
		}
		return proxyPortField;
	}
	
	/**
	 * This method initializes proxyProtectedCheckBox	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */    
	private JCheckBox getProxyProtectedCheckBox() {
		if (proxyProtectedCheckBox == null) {
			proxyProtectedCheckBox = new JCheckBox();
			proxyProtectedCheckBox.setText(Messages.getString("RelayConnectionSettingsDialog.ProxyProtectedCheckBox")); //$NON-NLS-1$
			proxyProtectedCheckBox.getAccessibleContext().setAccessibleName(Messages.getString("RelayConnectionSettingsDialog.ProxyProtectedAccessibleName")); //$NON-NLS-1$
			// The initial tick comes from the stored proxy's auth flag, while the enabled state
			// follows the stored use-proxy flag.
			proxyProtectedCheckBox.setSelected(Preferences.INSTANCE.getRelayProxy().isUseAuth());
			proxyProtectedCheckBox.setEnabled(Preferences.INSTANCE.isRelayUseProxy());
		    proxyProtectedCheckBox.addChangeListener(new ChangeListener() {

				/* (non-Javadoc)
				 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
				 */
				public void stateChanged(ChangeEvent e) {
		    		
		    		// Enables both credential fields when ticked and disables both when unticked.
		    		if(proxyProtectedCheckBox.isSelected()) {
			    		proxyUserField.setEnabled(true);
			    		proxyPasswordField.setEnabled(true);
		    		}
		    		else {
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
		    proxyUserField.getAccessibleContext().setAccessibleName(Messages.getString("RelayConnectionSettingsDialog.ProxyUserTextFieldAccessibleName")); //$NON-NLS-1$
			
			proxyUserField.setText(Preferences.INSTANCE.getRelayProxy().getUsername());
		    // Enabled from the stored auth flag alone, whether or not a proxy is in use.
		    proxyUserField.setEnabled(Preferences.INSTANCE.getRelayProxy().isUseAuth());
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
		    proxyPasswordField.getAccessibleContext().setAccessibleName(Messages.getString("RelayConnectionSettingsDialog.ProxyPasswordTextFieldAccessibleName")); //$NON-NLS-1$
			
		    proxyPasswordField.setText(Preferences.INSTANCE.getRelayProxy().getPassword());
		    proxyPasswordField.setEnabled(Preferences.INSTANCE.getRelayProxy().isUseAuth());
		}
		return proxyPasswordField;
	}
	
	/**
     * This method initializes okButton	
     * 	
     * @return javax.swing.JButton	
     */    
    private JButton getOKButton() {
        if (okButton == null) {
            okButton = new JButton();
            okButton.setText(Messages.getString("RelayConnectionSettingsDialog.OKButton")); //$NON-NLS-1$
            okButton.getAccessibleContext().setAccessibleName(Messages.getString("RelayConnectionSettingsDialog.OKButtonAccessibleName")); //$NON-NLS-1$
            okButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                	// A port field left empty (or too long for a number) is refused with a beep
                	// before anything is saved, and the dialog stays open.
                	try {
                		// Parsed only to validate: the result is discarded, and a failure jumps to
                		// the beep below.
                		Integer.parseInt(portNumberField.getText());
                		if(proxyCheckBox.isSelected()) {
                			// The proxy port is checked only with the proxy ticked; an unticked
                			// proxy is saved with port 0, so its text then does not matter.
                			Integer.parseInt(proxyPortField.getText());
                		}
                	} catch (NumberFormatException nfe) {
                		Toolkit.getDefaultToolkit().beep();
                		return;
                	}
                	// Stored as the raw text that just parsed, e.g. "8080".
                	Preferences.INSTANCE.setRelayPort(portNumberField.getText());
                	Preferences.INSTANCE.setRelayUseProxy(proxyCheckBox.isSelected());
                	// A fresh Proxy is built on each OK and replaces the stored one whole at
                	// setRelayProxy.
                	Proxy newProxy=new Proxy();
                	
                	if(proxyCheckBox.isSelected()) {
                		newProxy.setHost(proxyServerField.getText());
                		// Parsed only when a proxy is selected; the text was checked above.
                		newProxy.setPort(Integer.parseInt(proxyPortField.getText()));
                		newProxy.setUseAuth(proxyProtectedCheckBox.isSelected());
                		
                		if(proxyProtectedCheckBox.isSelected()) {
                    		newProxy.setUsername(proxyUserField.getText());
                    		newProxy.setPassword(new String(proxyPasswordField.getPassword()));
                		}
                		else {
                			// With authentication unticked, any typed user and password are
                			// blanked rather than saved.
                			newProxy.setUsername(""); //$NON-NLS-1$
                			newProxy.setPassword(""); //$NON-NLS-1$
                		}

                	} else {
                		// Save empty proxy
                		newProxy.setHost(""); //$NON-NLS-1$
                		// With the proxy unticked, host, port, auth and credentials are all reset,
                		// e.g. host "" and port 0, whatever the fields hold.
                		newProxy.setPort(0);
                		newProxy.setUseAuth(false);
            			newProxy.setUsername(""); //$NON-NLS-1$
            			newProxy.setPassword(""); //$NON-NLS-1$
                	}

                	Preferences.INSTANCE.setRelayProxy(newProxy);
                	
                	// Set only after saving, so OK always means the preferences now hold the
                	// dialog's values.
                	buttonHitted=OK;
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
    private JButton getCancelButton() {
        if (cancelButton == null) {
            cancelButton = new JButton();
            cancelButton.setText(Messages.getString("RelayConnectionSettingsDialog.CancelButton")); //$NON-NLS-1$
            cancelButton.getAccessibleContext().setAccessibleName(Messages.getString("RelayConnectionSettingsDialog.CancelButtonAccessibleName")); //$NON-NLS-1$
            cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                  	// Nothing is written to Preferences on Cancel, and the fields keep what was
                  	// typed, since hiding does not reset them.
                  	buttonHitted=CANCEL;
                  	closeDialogue();   
                }
            });
        }
        return cancelButton;
    }
		
    /**
     * This method close the dialog box
     */    
    private void closeDialogue() {

       	// Only hides the dialog without disposing it, so the getters can still read the fields;
       	// with the modal constructor this returns control to the code that called
       	// setVisible(true).
       	setVisible(false);

    }
  
}
