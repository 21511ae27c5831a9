package com.ibm.uk.greenock.ayudame.gui;

import com.ibm.uk.greenock.ayudame.app.CompileTimeConstants;
import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.app.Preferences;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class UpgradeDialog extends JDialog
{
    /**
     * The result returned by getUpgradeOption is one of these two values.
     */
    public static final int UPGRADE_NOW   = 0;
    public static final int UPGRADE_DEFER = 1;
    
    /**
     * The default is UPGRADE_NOW, so closing the dialog without pressing either button reports an
     * immediate upgrade.
     */
    private int actionTaken = UPGRADE_NOW;
    
	private String upgradeURL = CompileTimeConstants.DEFAULT_UPGRADE_URL;
	
	/**
	 * Read once when the dialog is built; later changes to the preference do not update the defer
	 * button.
	 */
	private int deferralTimes = Preferences.INSTANCE.getDeferralTimes();
	
	private JPanel jContentPane;
	private JTextArea upgradeTextArea;
	private JTextField urlTextField;
	private JPanel buttonPanel;
	private JButton deferUpgradeButton;
	private JButton upgradeButton;
	
	/**
	 * This is the default constructor.
	 */
	public UpgradeDialog()
	{
		super();
		initialize();
	}

    /**
     * This is the constructor given parent object.
     * 
     * @param parent Parent frame.
     */
    public UpgradeDialog(JFrame parent)
    {
        // Because the dialog is modal, setVisible(true) blocks the caller until a button disposes
        // the dialog, and only then can getUpgradeOption be read.
        super(parent, true); // Make the dialog modal
        initialize();
    }

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize()
	{
    	// Set title and accessible name
        this.setTitle(Messages.getString("UpgradeDialog.DialogTitle")); //$NON-NLS-1$
        this.getAccessibleContext().setAccessibleName(Messages.getString("UpgradeDialog.DialogTitleAccessibleName")); //$NON-NLS-1$
        
        // Change the default panel to this one.
    	this.setContentPane(getJContentPane());

        // Set the upgrade button as the default button pushed when return key is hit
        this.getRootPane().setDefaultButton(upgradeButton);

        // Layout components by size
        this.pack();
        
        // Display center of parent widget
        this.setLocationRelativeTo(JOptionPane.getFrameForComponent(this));
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane()
	{
		if (jContentPane == null)
		{
			jContentPane = new JPanel();
			jContentPane.setLayout(new BoxLayout(jContentPane, BoxLayout.Y_AXIS));
            jContentPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            
            // Upgrade information and URL components
			jContentPane.add(getUpgradeTextArea());
			jContentPane.add(getUrlTextField());
			
			// Separation space
			jContentPane.add(Box.createRigidArea(new Dimension(0, 20)));
			
			// Button panel
			jContentPane.add(getButtonPanel());
		}
		return jContentPane;
	}
	
	public int getUpgradeOption()
	{
	    return this.actionTaken;
	}

	/**
	 * This method initializes upgradeTextArea
	 * 
	 * @return javax.swing.JTextArea
	 */
	private JTextArea getUpgradeTextArea()
	{
		if (upgradeTextArea == null)
		{
			upgradeTextArea = new JTextArea();
			upgradeTextArea.getAccessibleContext().setAccessibleName(Messages.getString("UpgradeDialog.InfoAreaAccessibleName")); //$NON-NLS-1$
			
			// Format message. Must process single quotes by escaping.
			String msgPattern = Messages.getString("UpgradeDialog.UpgradeMessage").replaceAll("'", "''");
	        Object[] args = { CompileTimeConstants.getAppName(),
	        				  Messages.getString("UpgradeDialog.UpgradeButton"),
	                          new Integer(Preferences.INSTANCE.getDeferralTimes())};
	        
	        // The formatter is shared through Messages; applyPattern replaces its pattern, so the
	        // pattern and the format call must stay next to each other.
	        Messages.getFormatter().applyPattern(msgPattern);
			upgradeTextArea.setText(Messages.getFormatter().format(args));
			upgradeTextArea.setColumns(30);
			upgradeTextArea.setRows(8);
			upgradeTextArea.setWrapStyleWord(true);
			upgradeTextArea.setLineWrap(true);
			// Give area a transparent background color 
			upgradeTextArea.setOpaque(false);
			upgradeTextArea.setEditable(false);
		}
		return upgradeTextArea;
	}

	/**
	 * This method initializes urlTextField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getUrlTextField()
	{
		if (urlTextField == null)
		{
			urlTextField = new JTextField();
			urlTextField.getAccessibleContext().setAccessibleName(Messages.getString("UpgradeDialog.UrlTextFieldAccessibleName")); //$NON-NLS-1$
			// Give field a transparent background color 
			urlTextField.setOpaque(false);
			urlTextField.setEditable(false);
			
            // Display the upgrade URL if there is one
            if (upgradeURL != null)
            {
				// The column count matches the URL length so the whole URL is visible without
				// scrolling.
				urlTextField.setColumns(upgradeURL.length());
				urlTextField.setText(upgradeURL);
            }
		}
		return urlTextField;
	}

	/**
	 * This method initializes buttonPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getButtonPanel()
	{
		if (buttonPanel == null)
		{
			buttonPanel = new JPanel();
			buttonPanel.getAccessibleContext().setAccessibleName(Messages.getString("UpgradeDialog.ButtonPanelAccessibleName")); //$NON-NLS-1$
			buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
			buttonPanel.add(getUpgradeButton());
			
			// Separation space
			buttonPanel.add(Box.createRigidArea(new Dimension(20, 0)));
			
			buttonPanel.add(getDeferUpgradeButton());
		}
		return buttonPanel;
	}

	/**
	 * This method initializes upgradeButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getUpgradeButton()
	{
		if (upgradeButton == null)
		{
			upgradeButton = new JButton();
			upgradeButton.getAccessibleContext().setAccessibleName(Messages.getString("UpgradeDialog.UpgradeButtonAccessibleName")); //$NON-NLS-1$
			upgradeButton.getAccessibleContext().setAccessibleDescription(Messages.getString("UpgradeDialog.UpgradeButtonAccessibleDesc")); //$NON-NLS-1$
			upgradeButton.setText(Messages.getString("UpgradeDialog.UpgradeButton")); //$NON-NLS-1$
			// Add listener to handle action event
			upgradeButton.addActionListener(new ActionListener(){
			    public void actionPerformed(ActionEvent ae)
			    {
			        // Set choice for calling application to read on return
			        actionTaken = UPGRADE_NOW;          
			        
			        // Get rid of dialog
			        closeDialog();
				}});
		}
		return upgradeButton;
	}

	/**
	 * This method initializes deferUpgradeButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getDeferUpgradeButton()
	{
		if (deferUpgradeButton == null)
		{
			deferUpgradeButton = new JButton();
		    // Format message. Must process single quotes by escaping.
	        Object[] args = { new Integer(this.deferralTimes)};
	        
	        Messages.getFormatter().applyPattern(Messages.getString("UpgradeDialog.DeferUpgradeButton").replaceAll("'", "''"));
			// Set button text with deferral number inserted
	        deferUpgradeButton.setText(Messages.getFormatter().format(args));
	        
			deferUpgradeButton.getAccessibleContext().setAccessibleName(Messages.getString("UpgradeDialog.DeferButtonAccessibleName")); //$NON-NLS-1$
			deferUpgradeButton.getAccessibleContext().setAccessibleDescription(Messages.getString("UpgradeDialog.DeferButtonAccessibleDesc")); //$NON-NLS-1$
            
			// Disable button if no deferrals are left
            if (this.deferralTimes <= 0)
            {
                deferUpgradeButton.setEnabled(false);
			}
			
            deferUpgradeButton.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent ae)
                {
                    // Set choice for calling application to read on return
                    actionTaken = UPGRADE_DEFER;
                    
                    // Get rid of dialog
                    closeDialog();
				}});
		}
		return deferUpgradeButton;
	}
    
    /**
     * Call for view to dispose of itself
     */
    private void closeDialog()
    {
        // Disposing of the dialog ends the modal block in the caller, which can then read
        // actionTaken.
        this.dispose();
    }
}
