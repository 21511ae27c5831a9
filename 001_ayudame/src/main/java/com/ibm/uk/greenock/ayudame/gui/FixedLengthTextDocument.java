package com.ibm.uk.greenock.ayudame.gui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Texto limitado a una longitud máxima.
 *
 */
public class FixedLengthTextDocument extends PlainDocument {
    private int maxLength;

    /**
     * Constructor
     * 
     * @param maxLength longitud máxima del texto.
     */
    public FixedLengthTextDocument(int maxLength) {
        super();
        this.maxLength = maxLength;
    }

    /**
     * Insertar un cadena de texto. Sobrecargado para poder limitar el tamaño.
     */
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        // Text running past the limit is cut; with maxLength 10 and 7 characters present,
        // inserting "abcdef" keeps "abc". The text already in the document counts
        // toward the limit.
        if (str.length() + getLength() > maxLength) str = str.substring(0, maxLength - getLength());

        super.insertString(offs, str, a);
    }

    /**
     * Reemplazar una cadena de texto. Sobrecargado para poder limitar el tamaño.
     */
    public void replace(int offs, int length, String str, AttributeSet a) throws BadLocationException {
        // Si intentamos introducir una cadena demasiado grande
        if (length + offs > maxLength) {
            length = maxLength - offs;
            // With maxLength 10, offs 2 and length 12, length becomes 8 and str keeps
            // at most 8 characters.
            str = str.substring(0, Math.max(0, Math.min(str.length(), length)));
        }

        super.replace(offs, length, str, a);
    }
}
