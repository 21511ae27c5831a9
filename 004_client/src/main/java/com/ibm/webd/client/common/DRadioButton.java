package com.ibm.webd.client.common;

import java.awt.event.ActionListener;

import javax.swing.JRadioButton;

public class DRadioButton extends JRadioButton implements IDable {
	private static final String copyright = "(c) Copyright Example Vendor 2004";

	/**
	 * Unlike the other ID components, there is no -1 default; the constructor always sets it.
	 */
	int ID;

	/**
	 * DRadioButton constructor.
	 */
	public DRadioButton (String label, int id, ActionListener listener) {
		super (label);
		this.ID = id;
		this.addActionListener (listener);
	}

	/**
	 * Set ID of button
	 * @param newVal it is the ID of the button
	 */
	public void setID (int newVal) {
		ID = newVal;
	}

	/**
	 * Get ID of button
	 * @return int it is the ID of the button
	 */
	public int getID () {
		return ID;
	}
}
