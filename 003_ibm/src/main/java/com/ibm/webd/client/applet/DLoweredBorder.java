package com.ibm.webd.client.applet;

import javax.swing.border.BevelBorder;

public class DLoweredBorder extends BevelBorder {

    public static final String copyright = "(c) Copyright IBM Corporation 2004";
    
	public DLoweredBorder() {
		
		// Uses the default colours that BevelBorder takes from the component.
		super(BevelBorder.LOWERED);
		
		// We just use the default BevelBorder awt colors
		
	}		
}
