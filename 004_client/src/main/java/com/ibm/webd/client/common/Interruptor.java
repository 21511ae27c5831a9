package com.ibm.webd.client.common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;

// When an Interruptor is constructed with a sleeping thread to
// interrupt, and a button to wait for, on a button press it removes
// itself from the list of listeners registered for the button and
// then interrupts the sleeping thread.

public class Interruptor implements ActionListener {
	Thread sleeper;

	public Interruptor(Thread t, AbstractButton b) {
		sleeper = t;
		b.addActionListener(this);
	}

	/**
	 * The listener removes itself, so only the first press interrupts the thread.
	 */
	public void actionPerformed(ActionEvent evt) {
		AbstractButton b = (AbstractButton) evt.getSource();
		b.removeActionListener(this);
		if (sleeper != null)
			sleeper.interrupt();
	}
}
