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

/** This class imitates a Modal Dialog with 2 buttons (Yes and No) that can be used when a user needs to make a choice
 */
public class AccessibleConfirmMsgBox extends JDialog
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
	
	/** JPanel with the buttons to be displayed in the Dialog */
	private JPanel buttonsPanel;
	
	/** JButton with Yes action */
	private JButton yesButton;
	
	/** JButton with No action */
	private JButton noButton;
	
	/** True if the user clicked on the Yes button */
	private boolean confirmed = false;
	
	/** Title of the Dialog */
	private String title;
	
	/** Text to dusplay inside the Dialog */
	private String text;
	
	/** True if the default button is YES */
	private boolean isYesDefault = true;

	/**
	 * @param parent The parent to this modal dialogue
	 */
	public AccessibleConfirmMsgBox(Frame parent)
	{
		super(parent);
        // The parent must not be null here, because its icon is set straight away.
        parent.setIconImage(TRCIconStore.getInstance().getIcon(1).getImage());

	}

	/**
	 * Default Constructor - Needs to be used in conjunction with setup for this class to  work properly and display.
	 * @see AccessibleConfirmMsgBox#setup(String, String, boolean)
	 * @see AccessibleConfirmMsgBox#display()
	 */
	public AccessibleConfirmMsgBox()
	{
		super();
	}

	/**
	 * This method is used to set up the Dialog elements to be displayed
	 * @param i_title Title of the Dialog
	 * @param i_text Text to display inside the Dialog
	 * @param i_isYesDefault True if the default button should be "YES" - <code>false</code> to make it default to "NO" 
	 * @see #display()
	 */
	public void setup(String i_title, String i_text, boolean i_isYesDefault)
	{
		this.title = i_title;
		this.text = i_text;
		this.isYesDefault = i_isYesDefault;
	}
	
	/**
	 * This method is used to show the Dialog constructed by using {@link #setup(String, String, boolean)} method.
	 * @see #setup(String, String, boolean)
	 */
	public void display()
	{
		// setup must be called first; the text is only read when the panels are first built, so
		// later setup calls do not change an already built dialog.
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
		
		JPanel contentPanel;

		contentPanel = new JPanel();
		contentPanel.setLayout(new BorderLayout());
		contentPanel.add(getDialogPanel(), BorderLayout.CENTER);
		contentPanel.add(getButtonsPanel(), BorderLayout.SOUTH);
		
		this.setContentPane(contentPanel);
		// yesButton and noButton are only set by getButtonsPanel, which has already run above, so
		// the default button is never null here.
		if (isYesDefault)
		{
			this.getRootPane().setDefaultButton(yesButton);
		}
		else
		{
			this.getRootPane().setDefaultButton(noButton);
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
			dialogPanel.add(infoLabel);
			dialogPanel.add(Box.createRigidArea(new Dimension(0, 5)));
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
			
			bPanel.add(getYesButton());
			bPanel.add(Box.createRigidArea(new Dimension(20, 0)));
			bPanel.add(getNoButton());

			buttonsPanel.add(bPanel);
		}
		return buttonsPanel;
	}

	/** This method returns {@link #yesButton}
	 * @return {@link #yesButton}
	 */
	private JButton getYesButton()
	{
		if (yesButton == null)
		{
			yesButton = new JButton();
			yesButton.setText(Messages.getString("Common.YesButton"));
			yesButton.getAccessibleContext().setAccessibleName(Messages.getString("Common.YesButton"));
			yesButton.addActionListener(new ActionListener()
		      {
		         public void actionPerformed(ActionEvent i_evt)
		         {
		        	// The flag is set before dispose so it is ready when the modal setVisible call
		        	// returns.
		        	confirmed = true;
		        	closeDialogue();
		         }
		      });		
		}
		return yesButton;
	}

	/** This method returns {@link #noButton}
	 * @return {@link #noButton}
	 */
	private JButton getNoButton()
	{
		if (noButton == null)
		{
			noButton = new JButton();
			noButton.setText(Messages.getString("Common.NoButton"));
			noButton.getAccessibleContext().setAccessibleName(Messages.getString("Common.NoButton"));
			noButton.addActionListener(new ActionListener()
		      {
		         public void actionPerformed(ActionEvent i_evt)
		         {
		        	// Closing the window by its frame also leaves this flag false, the same as
		        	// choosing No.
		        	confirmed = false;
		        	closeDialogue();
		         }
		      });		
		}
		return noButton;
	}
		

	/**
	 * This method is used to close the Dialog after any of the buttons is clicked 
	 */
	private void closeDialogue()
	{
		dispose();
	}

	/**
	 * This method allows checking if the user confirmed the text in the Dialog (clicked on YES)
	 * @return <code>true</code> if the user clicked on YES; <code>false</code> otherwise
	 */
	public boolean isConfirmed()
	{
		return confirmed;
	}
}
