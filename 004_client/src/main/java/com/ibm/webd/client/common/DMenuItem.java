package com.ibm.webd.client.common;

import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

/**
 * DMenuItem is a MenuItem with the ability to contain an ID
 *
 */
public class DMenuItem extends JMenuItem implements IDable {

	private static final String copyright = "(c) Copyright Example Vendor 2004";

	/**
	 * Starts at -1 so an item built without the ID constructors still reads as having no ID.
	 */
	private int ID = -1;


	/**
	 * DMenuItem constructor.
	 * @param label String
	 * @param id int
	 * @param listener ActionListener
	 */
	public DMenuItem(String label, int id, ActionListener listener) {
		super(label);
		this.ID = id;
		this.addActionListener(listener);
	}

	/**
	 * DMenuItem constructor with mnemonic key
	 * @param label String
	 * @param accelerator char used as the mnemonic
	 * @param ID int
	 * @param listener ActionListener
	 */
	public DMenuItem(String label, char accelerator, int ID, ActionListener listener) {
		super(label);
		// The mnemonic only underlines a matching character of the label; it does not change the
		// label text.
		this.setMnemonic(accelerator);
		this.ID = ID;
		this.addActionListener(listener);
	}

	/**
	 * Set ID of menu item
	 * @param newVal it is the ID of the menu item
	 */
	public void setID(int newVal) {
		ID = newVal;
	}

	/**
	 * Get ID of menu item
	 * @return int it is the ID of the menu item
	 */
	public int getID() {
		return ID;
	}
}
