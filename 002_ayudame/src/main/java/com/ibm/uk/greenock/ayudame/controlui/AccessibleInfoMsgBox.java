package com.ibm.uk.greenock.ayudame.controlui;

import com.ibm.uk.greenock.ayudame.app.Messages;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/** This class imitates a Modal Dialog with only one button that can be used when the user just needs to acknowledge an information, error or warning displyaed in a dialog
 */
public class AccessibleInfoMsgBox extends JDialog
{

	private static final long serialVersionUID = -3087354780373058754L;
	
	static String copyright()
	{
		return "\n\nCopyright Example Corp. 2007,2009.\n\n";
	}

	/** JPanel with general border to be displayed in the Dialog */
	private JPanel dialogPanel;
	
	/** JLabel with the text to be displayed inside the Dialog */
	private JLabel infoLabel;
	
	/** JPanel with the buttons to be displayed in the Dialog */
	private JPanel buttonsPanel;
	
	/** JButton with Ok action */
	private JButton okButton;
	
	/** Title of the Dialog */
	private String title;
	
	/** Text to dusplay inside the Dialog */
	private String text;

	/**
	 * @param i_parent The parent to this modal dialogue
	 */
	public AccessibleInfoMsgBox(Frame i_parent)
	{
		super(i_parent);
        // The parent must not be null here, because its icon is set straight away.
        i_parent.setIconImage(TRCIconStore.getInstance().getIcon(1).getImage());

	}

	/**
	 * Default Constructor - Needs to be used in conjunction with setup for this class to  work properly and display.
	 * @see AccessibleInfoMsgBox#setup(String, String)
	 * @see AccessibleInfoMsgBox#display()
	 */
	public AccessibleInfoMsgBox()
	{
		super();
	}

	/**
	 * This method is used to set up the Dialog elements to be displayed
	 * @param i_title Title of the Dialog
	 * @param i_text Text to display inside the Dialog
	 */
	public void setup(String i_title, String i_text)
	{
		this.title = i_title;
		this.text = i_text;
	}
	
	/**
	 * This method is used to show the Dialog constructed by using {@link #setup(String, String)} method.
	 */
	public void display()
	{
		// setup must be called first; as the dialog is modal, this call returns only after OK
		// disposes it.
		initialize();
		setVisible(true);
	}
	
	/** This method is used to layout, position and set inner properties (title, text, icon, etc) of the Dialog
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

		// okButton is created by getButtonsPanel above, so it is set before it becomes the default
		// button.
		this.getRootPane().setDefaultButton(okButton);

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
			// The text is only read the first time the panel is built, so later setup calls do not
			// change it.
			infoLabel = new JLabel(text);			
			dialogPanel.add(infoLabel);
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
		        	closeDialogue();
		         }
		      });
		}
		return okButton;
	}

	/**
	 * This method is used to close the Dialog after any of the buttons is clicked 
	 */
	private void closeDialogue()
	{
		dispose();
	}

}
