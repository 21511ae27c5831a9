package com.ibm.webd.client.applet;

import com.ibm.webd.client.common.WebdConstants;

import javax.swing.JPanel;

/**
 * A JPanel with a background color of WebdConstants.BACKCOLOR
 */
public class DPanel extends JPanel implements WebdConstants {
    public static final String copyright = "(c) Copyright IBM Corporation 2004";
    
    public DPanel() {
        // The background is set only here, so any later setBackground call replaces BACKCOLOR.
        super();
        
        // Anyone who uses this should have the
		// background set to the appropriate color.
        setBackground(WebdConstants.BACKCOLOR);
    }
}
