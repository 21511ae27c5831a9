/*
 * Plain text model for a port field that lets an insert through only when the whole inserted
 * string parses as an int, and beeps otherwise.
 */
package com.ibm.uk.greenock.ayudame.gui;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class PortNumberDocument extends PlainDocument {

	/**
	 * Pasting "80a" is rejected entirely, while "-5" parses and is inserted.
	 */
	public void insertString(int offset, String string, AttributeSet attributes) throws BadLocationException {
		boolean add = true;
		try {
			// either it is an integer number or not...
			Integer.parseInt(string);
		} catch (NumberFormatException nfe) {
			add = false;
			Toolkit.getDefaultToolkit().beep();
		}

		if (add) {
			super.insertString(offset, string, attributes);
		}
	}
}
