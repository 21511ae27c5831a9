/*
 * Empty border that reserves five pixels of padding on each side.
 */
package com.ibm.webd.client.applet;

import javax.swing.border.EmptyBorder;

public class DEmptyBorder1 extends EmptyBorder {

    public static final String copyright = "(c) Copyright IBM Corporation 2004";
    
	public DEmptyBorder1() {
		super(5,5,5,5);
	}		
}
