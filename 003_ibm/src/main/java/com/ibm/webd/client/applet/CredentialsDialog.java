package com.ibm.webd.client.applet;

import com.ibm.webd.client.common.CredentialGetter;
import com.ibm.webd.client.common.CredentialRecorder;
import com.ibm.webd.client.common.DButton;
import com.ibm.webd.client.common.DMessages;
import com.ibm.webd.client.common.GUIValues;
import com.ibm.webd.client.common.IDable;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRelation;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Asks for credentials - userid/password pairs (resource ID, user id, password)
 * via a GUI dialog.
 */

public class CredentialsDialog extends JDialog implements 
											ActionListener,
											DocumentListener,
											WindowListener,
											CredentialGetter {
    /**
     * Button ID for the OK button.
     */
    private static final int BUTTON_OK = 1;

    /**
     * Button ID for the Cancel button.
     */
    private static final int BUTTON_CANCEL = 2;

    /**
     * Character size for the user ID and password fields
     */
    private static final int TEXT_CHARS = 25;
    
    /**
	 * The height of the dialog box.
	 */
	private static final int DIALOG_HEIGHT = 210;
	
	/**
	 * The width of the dialog box.
	 */
	private static final int DIALOG_WIDTH = 400;
	
	/**
	 * The max size for the text input boxes.
	 */
	private static final Dimension TEXT_SIZE = new Dimension(100, 20);
	
    /**
     * The resource we are getting credentials for.
     */
    private JTextField resourceLabel = null;
    
    /**
     * The user ID entered by the user.
     */
    private JTextField userID = null;
  
    /**
     * The password to be used to log in.
     */
    private JPasswordField password = null;

    /**
     * True if the password should be stored for later use.
     */
    private JCheckBox remember = null;
    
	/**
	 * The frame that this Dialog is being drawn on.
	 */
	private JFrame jf = null;

	/**
	 * The OK button.
	 */
	private DButton ok = null;
	
    /**
     * This is the credential recorder for storing
     * user ID and password combinations.
     */
    private CredentialRecorder cr = null;

    /**
     * True if Cancel was pressed.
     */
    private boolean cancelPressed = false;
    
	/**
	 * Sets up the JDialog.
	 */
	private void  initialize() {
		// Fixed size rather than pack(), so the layout below has to fit in 400x210 pixels.
		this.setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
		this.addWindowListener(this);
		
		Container container = this.getContentPane();
		container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));

		//set up the banner
		container.add(GUIValues.getDialogBanner());

		JLabel label;
		Box panel;
		
		//Set up the text fields					
		label = new JLabel(DMessages.getString("resource"));
		// Read-only display of the resource URI; it has a document listener too, but inserting
		// into it only re-checks the user ID and password.
		resourceLabel = new JTextField(TEXT_CHARS);
        resourceLabel.setEditable(false);		
		connectLabelToTextField(label, resourceLabel);
		resourceLabel.setMaximumSize(TEXT_SIZE);
		// Edits to this field re-run the same OK-button check as the user and password fields.
		resourceLabel.getDocument().addDocumentListener(this);
		resourceLabel.addActionListener(this);
		
		panel = Box.createHorizontalBox();
		panel.add(Box.createHorizontalGlue());
		panel.add(label);
		panel.add(Box.createHorizontalStrut(10));
		panel.add(resourceLabel);
		panel.add(Box.createHorizontalStrut(10));
		// The vertical glue between the rows spreads the leftover height of the fixed-size dialog
		// evenly.
		container.add(Box.createVerticalGlue());
		container.add(panel);
		container.add(Box.createVerticalGlue());


		//Set up the text fields					
		label = new JLabel(DMessages.getString("user"));
		userID = new JTextField(TEXT_CHARS);
		connectLabelToTextField(label, userID);
		userID.setMaximumSize(TEXT_SIZE);
        userID.getDocument().addDocumentListener(this);
        userID.addActionListener(this);
		
		panel = Box.createHorizontalBox();
		panel.add(Box.createHorizontalGlue());
		panel.add(label);
		panel.add(Box.createHorizontalStrut(10));
		panel.add(userID);
		panel.add(Box.createHorizontalStrut(10));
		container.add(panel);
		container.add(Box.createVerticalGlue());


		label = new JLabel(DMessages.getString("password"));
		password = new JPasswordField(TEXT_CHARS);
		connectLabelToTextField(label, password);
		password.setMaximumSize(TEXT_SIZE);
        password.getDocument().addDocumentListener(this);
        password.addActionListener(this);
		
		panel = Box.createHorizontalBox();
		panel.add(Box.createHorizontalGlue());
		panel.add(label);
		panel.add(Box.createHorizontalStrut(10));
		panel.add(password);
		panel.add(Box.createHorizontalStrut(10));
		container.add(panel);
		container.add(Box.createVerticalGlue());

		//Set up the remember password checkbox
		remember = new JCheckBox(DMessages.getString("remember_password"), true);
		panel = Box.createHorizontalBox();
		panel.add(Box.createHorizontalStrut(10));
		panel.add(remember);
		panel.add(Box.createHorizontalGlue());
		container.add(panel);

		//set up the buttons
		panel = Box.createHorizontalBox();
		panel.add(Box.createHorizontalGlue());
		ok = new DButton(DMessages.getString("ok"), BUTTON_OK, this);
		// OK starts disabled and is enabled only by the document listeners once both user ID and
		// password hold text.
		ok.setEnabled(false);
		panel.add(ok);
		panel.add(Box.createHorizontalStrut(10));
		container.add(Box.createVerticalGlue());
		// Both buttons report back to actionPerformed, which tells them apart by their IDs.
		panel.add(new DButton(DMessages.getString("cancel"), BUTTON_CANCEL, this));
		panel.add(Box.createHorizontalStrut(10));
		container.add(panel);

	}

	/**
	 * Links the label and the field both ways (LABEL_FOR and LABELED_BY), so assistive technology
	 * reads the label with the field.
	 */
	private static final void connectLabelToTextField(JLabel label, JTextField textField) {
	    AccessibleContext ac = label.getAccessibleContext();
	    AccessibleContext ac2 = null;
	    ac.getAccessibleRelationSet().add(new AccessibleRelation(AccessibleRelation.LABEL_FOR, textField));
	    ac2 = textField.getAccessibleContext();
	    ac2.getAccessibleRelationSet().add(new AccessibleRelation(AccessibleRelation.LABELED_BY, label));
	}

    public CredentialsDialog(JFrame parent) {
     	// The third argument makes the dialog modal, so setVisible(true) in askUser blocks until
     	// it is hidden.
     	super(parent, DMessages.getString("user_id_passwd_required"), true);
        jf = parent;
        initialize();
    }

    /**
     * Blocks until OK, Cancel, the window's close button or Enter in a field hides the dialog,
     * then returns true unless Cancel or the close button was pressed.
     */
    public boolean askUser(String uri, String userName, String password) {
		if (jf != null) {
		    this.setLocationRelativeTo(jf);
		}
        resourceLabel.setText(uri);
        // The field was just dereferenced, so this test is always true and the field ends up
        // editable and enabled.
        resourceLabel.setEditable(resourceLabel != null);
        resourceLabel.setEnabled(resourceLabel != null);
        // Stored values from the recorder replace the caller's defaults only when no user name was
        // given; the stored password replaces any given password too.
        if ((uri != null) && (userName == null) && (cr!= null)) {
            userName = cr.getUserID(uri);
            password = cr.getPassword(uri);
        }
        if (userName != null) {
            userID.setText(userName);
        }
        if (password != null) {
            this.password.setText(password);
        }
        // Returns only after actionPerformed or the close button hides the modal dialog.
        this.setVisible(true);
		return (! cancelPressed);
    }

    public boolean getRemember() {
        return remember.isSelected();
    }

	/**
	 * Get the name that the resource corresponding to these credentials
	 * is known as.
	 * @return a URI.
	 */
	public String getResource() {
		 return resourceLabel.getText();
	}

    public boolean cancelWasPressed() {
        return cancelPressed;
    }
    
    public void setCredentialRecorder(CredentialRecorder cr) {
        this.cr = cr;
    }
    
    public CredentialRecorder getCredentialRecorder() {
        return cr;
    }
    
	/**
	 * Asks the user for some credentials.
	 * @param uri is the URI of the resource the user/password combination is for.
	 * @param user a user name to use as a default.
	 * @param password a password to use as a default.
     * @return false if Cancel was pressed
	 */
	public boolean getCredentials(String uri, String user, String password) {
		 return askUser(uri, user, password);
	}

    public String getUser() {
        return userID.getText();
    }

    public String getPassword() {
        return new String(this.password.getPassword());
    }
    
   
    /**
     * This dialog always allows another attempt.
     */
    public boolean canRetry() {
        return true;
    }
    
    /**
     * Call after askUser; it stores whatever the fields hold at the time of the call.
     */
    public void saveIfNeeded() {
        if (remember.isSelected() && (cr != null)) {
            cr.setCredentials(resourceLabel.getText(), userID.getText(), new String(password.getPassword()));
        }
    }
    
    public void actionPerformed(ActionEvent ae) {
		// Only DButtons carry IDs; other sources, such as Enter in a text field, count as OK even
		// while the OK button is disabled.
		if (ae.getSource() instanceof IDable) {
			switch(((IDable)ae.getSource()).getID()) {
			case BUTTON_CANCEL:
			    cancelPressed = true;
				this.setVisible(false);
				break;
			case BUTTON_OK:
			    cancelPressed = false;
				this.setVisible(false);
				break;
			}
		} else {
		    cancelPressed = false;
			this.setVisible(false);
		}
    }

    
    /**
     * Attribute changes to plain text fields cannot change their length, so there is nothing to do
     * here.
     */
    public void changedUpdate(DocumentEvent evt) {
	}
	
	public void insertUpdate(DocumentEvent evt) {
		//if the button is already enabled, we 
		//either don't need to do anything, or
		//need to call setEnabled(false).  Since
		//an insert implies that the string is not empty,
		//we can just return here and avoid a little work
		if(ok.isEnabled())
			return;
			
		//enable the OK button as needed. the OK
		//button should be enabled only if we have something
		//written in each of the password and user id fields (each must have a size > 0)
		ok.setEnabled((userID.getText().length() > 0) &&
					   (password.getPassword().length > 0));		
	}
	
	
	public void removeUpdate(DocumentEvent evt) {
		//if the button is already disabled, a removal
		//cannot make it enabled, so we can just
		//return here and avoid a little work
		if(!ok.isEnabled())
			return;
			
		//enable the OK button as needed. the OK
		//button should be enabled only if we have something
		//written in each of the password and user id fields (each must have a size > 0)
		ok.setEnabled((userID.getText().length() > 0) &&
					   (password.getPassword().length > 0));		
	}

	
	/**
	 * Lets the dialog be tried outside of the
	 * DBrowse (/ Eclipse) environment.
	 */
	public static void main(String [] lizard3) {
		CredentialsDialog cd;
		cd = new CredentialsDialog(null);
		// A null parent means no centring, and no recorder is set, so the given defaults are shown
		// as they are.
		cd.askUser("dummy", "dummy user", "dummy password");
		
		System.out.println("user id=" + cd.getUser());
		System.out.println("password=" + cd.getPassword());
		System.out.println("remember=" + cd.getRemember());
		System.out.println("cancel pressed=" + cd.cancelWasPressed());
		cd.dispose();		
	}
	
	/**
	 * Puts the caret in the user ID field when the window is activated.
	 */
	public void windowActivated(WindowEvent we) {
        userID.requestFocusInWindow();
    }
	public void windowClosed(WindowEvent we) {
    }
	public void windowClosing(WindowEvent we) {
	    cancelPressed = true;
    }
	public void windowDeactivated(WindowEvent we) {
    }
	public void windowDeiconified(WindowEvent we) {
    }
	public void windowIconified(WindowEvent we) {
    }
	public void windowOpened(WindowEvent we) {
    }

}
