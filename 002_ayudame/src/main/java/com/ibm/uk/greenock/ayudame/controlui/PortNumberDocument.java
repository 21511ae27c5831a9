package com.ibm.uk.greenock.ayudame.controlui;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A document for a text field that only accepts text that parses as an integer.
 */
public class PortNumberDocument extends PlainDocument {
	private static final long serialVersionUID = -4794605951492998899L;


	/**
	 * Convenience method - returns the copyright string.
	 */
	static String copyright() {
		return "\n\nCopyright Sample Labs 2007,2009.\n\n";
	}
	

    /**
     * Inserts the text only if it parses as an integer; otherwise beeps
     * and leaves the document unchanged.
     */
    public void insertString(int offs, String str, AttributeSet a)
    				throws BadLocationException {
        try {
        	// Each insert is checked alone, so a sign such as "-" typed on its own is rejected,
        	// and digits can be added without limit.
        	Integer.parseInt(str);
            super.insertString(offs, str, a);
        } catch (NumberFormatException e) {
            //beep the speaker
            Toolkit.getDefaultToolkit().beep();
        }
    }
}
