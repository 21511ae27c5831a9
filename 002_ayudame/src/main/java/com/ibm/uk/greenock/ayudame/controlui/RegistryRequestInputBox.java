package com.ibm.uk.greenock.ayudame.controlui;

import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.app.SessionModel;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**This class provides an easy way to let the supervisor specify
 * which registry key they wish to get from a client.
 */
public class RegistryRequestInputBox extends JDialog{

	private static final long serialVersionUID = 7685481724643627531L;
	
	/**
	 * 
	 * @return A string with the copyright data for this class
	 */
	static String copyright(){
		return "\n\nCopyright Sample Vendor 2007,2009.\n\n";
	}
	
	//The label for the key field
	private JLabel keyLabel;
	//The field where the key name will be written
	private JTextField keyField;
	//The button to send the key request
	private JButton sendButton;
	
	/**Creates a new instance of this class. parent is set as the top
	 * level parent.
	 */
	public RegistryRequestInputBox(Dialog parent){
		super(parent, true);
		this.initialize();
	}
	
	/**Creates a new instance of this class. parent is set as the top
	 * level parent.
	 */
	public RegistryRequestInputBox(Frame parent){
		super(parent, true);
		this.initialize();
	}
	
	/**
	 * Initializes the dialogs fields
	 */
	private void initialize(){
		this.setTitle(Messages.getString("RegistryRequestInputBox.Title"));
		// The constructors already pass modal true, so this call only restates it.
		this.setModal(true);
		JPanel contents = new JPanel(new GridBagLayout());
		contents.setPreferredSize(new Dimension(300, 160));
		GridBagConstraints labelconstr = new GridBagConstraints(
			1, 1, 1, 1,
			0, 0, GridBagConstraints.CENTER, 
			GridBagConstraints.HORIZONTAL,
			new Insets(5, 5, 5, 5), 0, 0);
		GridBagConstraints fieldconstr = new GridBagConstraints(
			3, 1, 1, 1,
			1.0, 0, GridBagConstraints.CENTER, 
			GridBagConstraints.HORIZONTAL,
			new Insets(5, 5, 5, 5), 0, 0);
		GridBagConstraints buttonconstr = new GridBagConstraints(
			1, 2, 3, 1,
			1.0, 0, GridBagConstraints.CENTER, 
			GridBagConstraints.NONE,
			new Insets(5, 5, 5, 5), 0, 0);
		contents.add(this.getKeyLabel(), labelconstr);
		contents.add(this.getKeyField(), fieldconstr);
		contents.add(this.getSendButton(), buttonconstr);
		this.setContentPane(contents);
		// The send button is the default button, so pressing Enter in the key field sends the
		// request.
		this.getRootPane().setDefaultButton(this.getSendButton());
		this.pack();
	}
	
	/**
	 * 
	 * @return The field that will contain the key's name. Created if 
	 * necessary
	 */
	private JTextField getKeyField(){
		if(this.keyField == null){
			this.keyField = new JTextField();
			this.keyField.setMargin(new Insets(2, 2, 2, 2));
		}
		return this.keyField;
	}
	
	/**
	 * 
	 * @return The label associated with the keyField. Created if
	 * necessary.
	 */
	private JLabel getKeyLabel(){
		if(this.keyLabel == null){
			this.keyLabel = new JLabel(Messages.getString
				("RegistryRequestInputBox.KeyLabel"));
			this.keyLabel.setLabelFor(this.getKeyField());
		}
		return this.keyLabel;
	}
	
	/**
	 * 
	 * @return The button that will send the key information to
	 * the client. Created if necessary.
	 */
	private JButton getSendButton(){
		if(this.sendButton == null){
			this.sendButton = new JButton(Messages.getString
				("RegistryRequestInputBox.SendButtonLabel"));
			this.sendButton.getAccessibleContext().setAccessibleDescription
				(Messages.getString("RegistryRequestInputBox.SendButtonLabelAccessibleDesc"));
			// A fixed size keeps the button from stretching, since its constraint uses fill NONE
			// across three columns.
			this.sendButton.setPreferredSize(new Dimension(70, 23));
			this.sendButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					// The text is sent as typed, so an empty or blank key is passed to
					// openRegistryKey unchanged.
					String key = getKeyField().getText();
					SessionModel.INSTANCE.openRegistryKey(key);
					// The dialog is only hidden, not disposed, so the caller can show it again and
					// the typed key is kept.
					setVisible(false);
				}
			});
		}
		return this.sendButton;
	}
}
