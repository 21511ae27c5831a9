package com.ibm.webd.client.common;

import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * This is a JButton, except that it implements the IDable interface
 */

public class DButton extends JButton implements IDable{
	
    private static final String copyright = "(c) Copyright IBM Corporation 2004";

	//IDable - very helpful when all the buttons have the same Handler
	int ID;
	
	/**
	 * The listener is optional; with null no listener is attached.
	 */
	public DButton(String t,int id,ActionListener a){
		super(t);
		ID=id;
		if (null!=a){
			this.addActionListener(a);
		}//end if ActionListener provided
	}//end of DButton() ##########################################
		
	///////////////////////////////////////////////////////
	//start IDable interface code
	///////////////////////////////////////////////////////
	public void setID(int id){
		ID=id;
	}//end of setID
	
	public int getID(){
		return ID;
	}//end of getID
	///////////////////////////////////////////////////////
	//end IDable interface code
	///////////////////////////////////////////////////////

}//end of class DButton
