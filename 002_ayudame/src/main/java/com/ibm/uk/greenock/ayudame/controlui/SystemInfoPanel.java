/*
 * Displays system information text delivered through the SystemInfoListener callback and saves a
 * copy to a file. Construction lays out a scrolling text area above a single OK button. Each
 * newSysInfo call shows the window holding the panel, replaces the text, and overwrites the saved
 * file in the file transfer directory. The OK button only hides that window, so the next message
 * can show it again with the same components.
 */
package com.ibm.uk.greenock.ayudame.controlui;

import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.app.Preferences;
import com.ibm.uk.greenock.ayudame.msglisteners.SystemInfoListener;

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
import javax.swing.border.SoftBevelBorder;

/**
 * This class displays received system information.
 */
public class SystemInfoPanel extends JPanel implements SystemInfoListener
{
    private static final long serialVersionUID = 1L;

    static String copyright() {
            return "\n\nCopyright Example Corp. 2007,2009.\n\n";
        }
    
    /**
     * Each component is made once by its lazy getter below and reused after that.
     */
    private JScrollPane sysInfoScroll = null;
    private JTextArea sysInfoTextArea = null;
    private JPanel buttonPanel = null;
    private JButton jButton = null;

    private static final Logger  logger = Logger.getLogger(SystemInfoPanel.class.getName());  


    public SystemInfoPanel()
    {
        super();
        initialize();
    }


    /**
     * This method initialises this
     * 
     */
    private void initialize()
    {
        this.setLayout(new BorderLayout());
        
        this.getAccessibleContext().setAccessibleName(Messages.getString("SystemInfoPanel.DialogAccessibleName")); //$NON-NLS-1$
        
        // Building the scroll pane also builds the text area, which newSysInfo relies on being
        // non-null.
        this.add(getSysInfoScroll(), BorderLayout.CENTER);
        
        this.add(getButtonPanel(), BorderLayout.SOUTH);
    }

    /**
     * This method initialises sysInfoScroll	
     * 	
     * @return javax.swing.JScrollPane	
     */
    private JScrollPane getSysInfoScroll()
    {
        if (sysInfoScroll == null)
        {
            sysInfoScroll = new JScrollPane();
            sysInfoScroll.getAccessibleContext().setAccessibleName(Messages.getString("SystemInfoPanel.ScrollPaneAccessibleName")); //$NON-NLS-1$
            // Asks for 500 by 400 pixels; the enclosing layout decides whether it gets that.
            sysInfoScroll.setPreferredSize(new Dimension(500, 400));
            sysInfoScroll.setViewportView(getSysInfoTextArea());
            // The outer empty border gives a 5-pixel margin around the lowered bevel.
            sysInfoScroll.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createEmptyBorder(5, 5, 5, 5),
                    new SoftBevelBorder(SoftBevelBorder.LOWERED)));
         
        }
        return sysInfoScroll;
    }

    /**
     * This method initialises sysInfoTextArea	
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

    public void newSysInfo(String sysInfo)
    {
        // getFrameForComponent returns the panel's Frame ancestor, or JOptionPane's shared root
        // frame when there is none, and that frame is shown.
        JOptionPane.getFrameForComponent(this).setVisible(true);
        
        sysInfoTextArea.setText(sysInfo);
        
        FileWriter out;
        try
        {
            // The path is the transfer directory, the platform separator and a message-supplied
            // name, so a directory xfer and name info.txt give xfer/info.txt on Unix; FileWriter
            // replaces any earlier file and uses the platform default charset.
            out = new FileWriter(Preferences.INSTANCE.getFileTransferDir() 
                    + System.getProperty("file.separator") //$NON-NLS-1$
                    + Messages.getString("SystemInfoPanel.SysInfoDefaultFileName")); //$NON-NLS-1$
            out.write(sysInfo);
            out.close();
        }
        catch (IOException e)
        {
            // A failed write is only logged as a warning; the text is already on screen, so the
            // user still sees it.
            logger.log(Level.WARNING,Messages.getString("SystemInfoPanel.LogMsgErrorSavingFile"),e);     //$NON-NLS-1$
        }
        
    }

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
            // Insets of 0 on top and 5 on the other sides; with the default anchor and fill, the
            // button keeps its preferred size, centred in the south strip.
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
            jButton.getAccessibleContext().setAccessibleDescription(Messages.getString("SystemInfoPanel.OKButtonAccessibleDesc"));             //$NON-NLS-1$
            jButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Hides rather than disposes the window, so the panel and its text area stay
                    // ready for the next newSysInfo.
                    JOptionPane.getFrameForComponent(SystemInfoPanel.this).setVisible(false);
                }
            });
        }
        return jButton;
    }
}
