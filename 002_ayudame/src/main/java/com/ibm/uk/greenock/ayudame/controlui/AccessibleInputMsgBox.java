package com.ibm.uk.greenock.ayudame.controlui;

import com.ibm.uk.greenock.ayudame.app.Messages;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** This class imitates a Modal Dialog with a text field and 2 buttons (Ok and Cancel) that can be used when a user needs to enter some input
 */
public class AccessibleInputMsgBox extends JDialog
{

	private static final long serialVersionUID = 1L;
	
	static String copyright()
	{
		return "\n\nCopyright Example Corp. 2007,2009.\n\n";
	}

	/** JPanel with general border to be displayed in the Dialog */
	private JPanel dialogPanel;
	
	/** JLabel with the text to be displayed inside the Dialog */
	private JLabel infoLabel;
	
	/** JTextField where the user will input the required data*/
	private JTextField inputField;
	
	/** JPanel with the buttons to be displayed in the Dialog */
	private JPanel buttonsPanel;
	
	/** JButton with Ok action */
	private JButton okButton;
	
	/** JButton with Cancel action */
	private JButton cancelButton;
	
	/** False only if the user clicked on the Ok button */
	private boolean cancelled = true;
	
	/** Title of the Dialog */
	private String title;
	
	/** Text to dusplay inside the Dialog */
	private String text;
	
	/** True if the default button is OK */
	private boolean isOkDefault = true;
	
	/** Input entered by the user */
	private String input = null;

	/**
	 * @param i_parent The parent to this modal dialogue
	 */
	public AccessibleInputMsgBox(Frame i_parent)
	{
		super(i_parent);
        // The parent must not be null here, because its icon is set straight away.
        i_parent.setIconImage(TRCIconStore.getInstance().getIcon(1).getImage());

	}

	/**
	 * Default Constructor - Needs to be used in conjunction with setup for this class to  work properly and display.
	 * @see AccessibleInputMsgBox#setup(String, String, boolean)
	 * @see AccessibleInputMsgBox#display()
	 */
	public AccessibleInputMsgBox()
	{
		super();
	}

	/**
	 * This method is used to set up the Dialog elements to be displayed
	 * @param i_title Title of the Dialog
	 * @param i_text Text to display inside the Dialog
	 * @param i_isOkDefault True if the default button should be "OK" - <code>false</code> to make it default to "Cancel" 
	 * @see #display()
	 */
	public void setup(String i_title, String i_text, boolean i_isOkDefault)
	{
		this.title = i_title;
		this.text = i_text;
		this.isOkDefault = i_isOkDefault;
	}
	
	/**
	 * This method is used to show the Dialog constructed by using {@link #setup(String, String, boolean)} method.
	 * @see #setup(String, String, boolean)
	 */
	public void display()
	{
		// setup must be called first; as the dialog is modal, isCancelled() and getInput() are
		// only meaningful once this returns.
		initialize();
		setVisible(true);
	}
	
	/** This method is used to layout, position and set inner properties (title, text, icon, etc) of the Dialog
	 * @see #display()
	 */
	private void initialize()
	{
		this.setTitle(title);

		this.setModal(true);
		
		JPanel contentPanel = new JPanel();
		contentPanel.setLayout(new BorderLayout());
		contentPanel.add(getDialogPanel(), BorderLayout.CENTER);
		contentPanel.add(getButtonsPanel(), BorderLayout.SOUTH);
		
		this.setContentPane(contentPanel);
		if (isOkDefault)
		{
			// The getters are used here, not the fields, so the default button exists whatever the
			// build order.
			this.getRootPane().setDefaultButton(getOkButton());
		}
		else
		{
			this.getRootPane().setDefaultButton(getCancelButton());
		}
		pack();
        setLocationRelativeTo(JOptionPane.getFrameForComponent(this));
	}
	
	/** This method returns the {@link #dialogPanel}, which is to be displayed inside the Dialog
	 * @return {@link #dialogPanel}
	 */
	private JPanel getDialogPanel()
	{
		if (dialogPanel == null)
		{
			dialogPanel = new JPanel();
			dialogPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			dialogPanel.setLayout(new BoxLayout(dialogPanel, BoxLayout.Y_AXIS));
			infoLabel = new JLabel(text);			
			infoLabel.setAlignmentX(JLabel.LEFT_ALIGNMENT);
			inputField = new JTextField();
			// The prompt text doubles as the field's accessible name, and setLabelFor ties the
			// label to it for screen readers.
			inputField.getAccessibleContext().setAccessibleName(text);
			infoLabel.setLabelFor(inputField);
			dialogPanel.add(infoLabel);
			dialogPanel.add(Box.createRigidArea(new Dimension(0, 5)));
			dialogPanel.add(inputField);
		}
		return dialogPanel;
	}
	
	/** This method returns the {@link #buttonsPanel}, which is to be displayed inside the Dialog
	 * @return {@link #buttonsPanel}
	 */
	private JPanel getButtonsPanel()
	{
		if (buttonsPanel == null)
		{
			buttonsPanel = new JPanel();

			JPanel bPanel;

			bPanel = new JPanel();
			bPanel.setLayout(new BoxLayout(bPanel, BoxLayout.X_AXIS));

			bPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			
			bPanel.add(getOkButton());
			bPanel.add(Box.createRigidArea(new Dimension(20, 0)));
			bPanel.add(getCancelButton());

			buttonsPanel.add(bPanel);
		}
		return buttonsPanel;
	}

	/** This method returns {@link #okButton}
	 * @return {@link #okButton}
	 */
	private JButton getOkButton()
	{
		if (okButton == null)
		{
			okButton = new JButton();
			okButton.setText(Messages.getString("InstallProgressDialog.OKButtonLabel"));
			okButton.getAccessibleContext().setAccessibleName(Messages.getString("InstallProgressDialog.OKButtonAccessibleName"));
			okButton.addActionListener(new ActionListener()
		      {
		         public void actionPerformed(ActionEvent i_evt)
		         {
		        	// The text is copied before dispose so getInput() holds it after the dialog
		        	// closes; after Cancel or closing the window, input stays null.
		        	cancelled = false;
		        	input = inputField.getText();
		        	closeDialogue();
		         }
		      });		
		}
		return okButton;
	}

	/** This method returns {@link #cancelButton}
	 * @return {@link #cancelButton}
	 */
	private JButton getCancelButton()
	{
		if (cancelButton == null)
		{
			cancelButton = new JButton();
			cancelButton.setText(Messages.getString("PatientSettingsDialog.CancelButton"));
			cancelButton.getAccessibleContext().setAccessibleName(Messages.getString("PatientSettingsDialog.CancelButtonAcessibleName"));
			cancelButton.addActionListener(new ActionListener()
		      {
		         public void actionPerformed(ActionEvent i_evt)
		         {
		        	 // cancelled starts as true, so closing the window without a button also
		        	 // counts as cancelled.
		        	 cancelled = true;
		        	 closeDialogue();
		         }
		      });		
		}
		return cancelButton;
	}
		

	/**
	 * This method is used to close the Dialog after any of the buttons is clicked 
	 */
	private void closeDialogue()
	{
		dispose();
	}

	/**
	 * This method allows checking if the user cancelled the Dialog (did not click on OK)
	 * @return <code>true</code> if the user cancelled the Dialog; <code>false</code> otherwise
	 */
	public boolean isCancelled()
	{
		return cancelled;
	}
	
	/** 
	 * This method returns the input entered by the user
	 * @return user input
	 */
	public String getInput()
	{
		return input;
	}
}
