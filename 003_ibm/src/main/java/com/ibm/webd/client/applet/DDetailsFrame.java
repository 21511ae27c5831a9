/*
 * Shows one package's details page in a read-only, scrollable editor pane inside a frame, with a
 * Dismiss button along the bottom. The constructor does all the work: it builds the frame, loads
 * the page and then shows the frame. If loading fails, it prints the stack trace, shows an error
 * dialog and leaves the frame hidden. Both Dismiss and window closing only hide the frame; they do
 * not dispose it.
 */
package com.ibm.webd.client.applet;

import com.ibm.webd.client.common.Config;
import com.ibm.webd.client.common.DMessages;
import com.ibm.webd.client.common.WebdConstants;
import com.ibm.webd.client.common.dbmFrame;
import com.ibm.webd.client.common.pkg.pkgBase;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * This frame is used to display the details of a package.
 */
public class DDetailsFrame extends dbmFrame implements ActionListener, WebdConstants {

    public static final String copyright = "(c) Copyright IBM Corporation 2004";
    
	/**
	 * The display for showing package details.
	 */
	protected JEditorPane display;
	
	
	protected JScrollPane jsp;
	
	/**
	 * Panel that holds the bottom button(s).
	 */
	protected JPanel bottomPanel;
	
	protected JButton disposebutton;
	
	protected pkgBase pkg;
	
	public DDetailsFrame(pkgBase p) {
	    // The title is the package name, three spaces, then the localized "details" text.
	    super(p.pkgName() + "   " + DMessages.getString("details"));
	    pkg = p;
	    
	    this.setSize(450, 450);
	    this.setLocation(450,250);
	    this.setIconImage(new ImageIcon(client.class.getResource("/com/ibm/webd/client/images/16x16_tv.gif")).getImage());
	    
	    // add bottom boxes....This is the 'Dismiss'
    	bottomPanel = new JPanel();
    	bottomPanel.setBackground(Color.lightGray);
    	disposebutton = new JButton(DMessages.getString("dismiss"));
    	// The mnemonic is the first character of the localized mnemonic string.
    	disposebutton.setMnemonic(DMessages.getString("mnemonic_dismiss").charAt(0));
    	disposebutton.setOpaque(false);
    	bottomPanel.add(disposebutton);
    	disposebutton.addActionListener(this);    	
    	getContentPane().add(bottomPanel, "South");

	    // Set up the description
	    display = new JEditorPane();
        display.setEditable(false);
 
        jsp = new JScrollPane(display);
        getContentPane().add(jsp);
        
        // Try to get the details
        try{
            // local URL if protocol == "file"
            if(Config.getInstance().getProtocol().equalsIgnoreCase("file"))
                display.setPage("file:" + new File(Config.getInstance().getBase(), pkg.getDetails()).getAbsolutePath());
            else
                display.setPage(pkg.getDocumentBase() + pkg.getDetails());
        }catch(IOException ioe){
                ioe.printStackTrace();
                JOptionPane.showMessageDialog(this, 
                                            DMessages.getMessage("error_could_not_open_x", pkg.getDetails()),
                                            DMessages.getString("error_message"),
                                            JOptionPane.ERROR_MESSAGE);
                setVisible(false);
                // Returning here skips the setVisible(true) below, so a failed load never shows
                // the frame.
                return;
        }
        setVisible(true);
	   	        
	}
	
	public void actionPerformed(ActionEvent e){		
		// Handling the 'Dismiss' button here
		if (e.getSource() == disposebutton){
	      setVisible(false);
	    }
	    return;		
	}
	
	/**
	 * This only hides the frame, so a later setVisible(true) would show the same loaded page
	 * again.
	 */
	public void windowClosing(WindowEvent e) {
	    setVisible(false);   
    }
    
   
}
