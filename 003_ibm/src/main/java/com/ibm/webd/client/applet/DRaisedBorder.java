/*
 * Raised bevel border that uses either the default BevelBorder colors or caller-given highlight
 * and shadow colors.
 */
package com.ibm.webd.client.applet;

import java.awt.Color;

import javax.swing.border.BevelBorder;

public class DRaisedBorder extends BevelBorder {

    public static final String copyright = "(c) Copyright IBM Corporation 2004";
    
	public DRaisedBorder() {
		
		super(BevelBorder.RAISED);
		
	}
	
	public DRaisedBorder(Color highlight, Color shadow) {
		
		super(BevelBorder.RAISED, highlight, shadow);
		
	}		
}
