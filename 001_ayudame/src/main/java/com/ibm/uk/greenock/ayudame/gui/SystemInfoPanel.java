/*
 * Shows a block of system information text in a scrolling area with an OK button, and also writes
 * that text to a file. It gets its data by acting as a SystemInfoListener: each call to newSysInfo
 * brings the enclosing frame into view, replaces the area's text and saves a copy. The OK button
 * hides that frame without disposing of it, so a later newSysInfo can show it again.
 */
package com.ibm.uk.greenock.ayudame.gui;

import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.app.Preferences;
import com.ibm.uk.greenock.ayudame.sysinfo.SystemInfoListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileWriter;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;

public class SystemInfoPanel extends JPanel implements SystemInfoListener
{
	private JScrollPane sysInfoScroll = null;
	private JTextArea sysInfoTextArea = null;
	private JPanel buttonPanel = null;
	/**
	 * The only button, labelled as OK; its listener hides the enclosing frame.
	 */
	private JButton jButton = null;

    /**
     * Class logger.
     */
    private static final Logger logger = Logger.getLogger(SystemInfoPanel.class.getName());
    

	/**
	 * The SystemInfoPanel.
	 */
	public SystemInfoPanel()
	{
		super();
		initialize();
	}

	/**
	 * This method initializes this
     * Application uses a BorderLayout.
	 * 
	 */
	private void initialize()
	{
		this.setLayout(new BorderLayout());;
		this.getAccessibleContext().setAccessibleName(Messages.getString("SystemInfoPanel.DialogAccessibleName")); //$NON-NLS-1$
		
		// Add system information scroll pane and button panel
		add(getSysInfoScroll(), BorderLayout.CENTER);
		// The scroll pane takes the centre and grows with the frame, while the button panel keeps
		// its preferred height along the bottom edge.
		add(getButtonPanel(), BorderLayout.SOUTH);
	}

	/**
	 * This method initializes sysInfoScroll.
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getSysInfoScroll()
	{
		if (sysInfoScroll == null)
		{
			sysInfoScroll = new JScrollPane();
			sysInfoScroll.getAccessibleContext().setAccessibleName(Messages.getString("SystemInfoPanel.ScrollPaneAccessibleName")); //$NON-NLS-1$
			// This 500 by 400 preferred size sets how large the enclosing frame is when it is
			// packed.
			sysInfoScroll.setPreferredSize(new Dimension(500, 400));
			sysInfoScroll.setViewportView(getSysInfoTextArea());
			sysInfoScroll.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5),
					new SoftBevelBorder(BevelBorder.LOWERED)));
		}
		return sysInfoScroll;
	}

	/**
	 * This method initializes sysInfoTextArea.
	 * 
	 * @return javax.swing.JTextArea
	 */
	private JTextArea getSysInfoTextArea()
	{
		if (sysInfoTextArea == null)
		{
			sysInfoTextArea = new JTextArea();
			sysInfoTextArea.getAccessibleContext().setAccessibleName(Messages.getString("SystemInfoPanel.SysInfoAreaAccessibleName")); //$NON-NLS-1$
		}
		return sysInfoTextArea;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.uk.greenock.ayudame.sysinfo.SystemInfoListener#newSysInfo(java.lang.String)
	 */
	public void newSysInfo(String sysInfo)
	{
	    // Show the containing frame, display the information and save it to a file
        JOptionPane.getFrameForComponent(this).setVisible(true);
                
        // The text area is created in initialize through getSysInfoScroll, so it exists here; each
        // call replaces any earlier report instead of appending to it.
        sysInfoTextArea.setText(sysInfo);
                
        try
        {
            FileWriter output;
            // The file is saved in the file transfer directory from Preferences under a fixed
            // localised name. FileWriter overwrites an existing file, so only the latest report is
            // kept there.
            output = new FileWriter(Preferences.INSTANCE.getFileTransferDir()
                    + System.getProperty("file.separator")
                    + Messages.getString("SystemInfoPanel.SysInfoDefaultFileName"));
            output.write(sysInfo);
            output.close();
        }
        catch(IOException ioe)
        {
            // A failed save is only logged as a warning; the report stays visible in the panel
            // even when it could not be written.
            logger.log(Level.WARNING, Messages.getString("SystemInfoPanel.LogMsgErrorSavingFile"), ioe);
        }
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
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			buttonPanel = new JPanel();
			buttonPanel.setLayout(new GridBagLayout());
			buttonPanel.getAccessibleContext().setAccessibleName(Messages.getString("SystemInfoPanel.ButtonPanelAccessibleName")); //$NON-NLS-1$
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 0;
			// Leaves no inset above the button but 5 pixels on the other sides, keeping it clear
			// of the frame's bottom and side edges.
			gridBagConstraints.insets = new Insets(0, 5, 5, 5);
			buttonPanel.add(getJButton(), gridBagConstraints);
		}
		return buttonPanel;
	}

	/**
	 * This method initializes jButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButton()
	{
		if (jButton == null)
		{
			jButton = new JButton();
			jButton.setText(Messages.getString("SystemInfoPanel.OKButton")); //$NON-NLS-1$
			jButton.getAccessibleContext().setAccessibleName(Messages.getString("SystemInfoPanel.OKButtonAcessibleName")); //$NON-NLS-1$
			jButton.getAccessibleContext().setAccessibleDescription(Messages.getString("SystemInfoPanel.OKButtonAccessibleDesc")); //$NON-NLS-1$
			jButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
				    // Looks up the enclosing frame from the panel itself, so the same frame that
				    // newSysInfo showed is the one hidden here.
				    JOptionPane.getFrameForComponent(SystemInfoPanel.this).setVisible(false);
				}
			});
		}
		return jButton;
	}
}
