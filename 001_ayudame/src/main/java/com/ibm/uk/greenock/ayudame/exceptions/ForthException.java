/*
 * Checked base exception for this package; because every exception subtype here extends it, a
 * single catch of ForthException covers all of them.
 */
package com.ibm.uk.greenock.ayudame.exceptions;

@SuppressWarnings("serial")
public class ForthException extends Exception {

	public ForthException() {
		super();
	}

	public ForthException(String message) {
		super(message);
	}

	public ForthException(String message, Throwable cause) {
		super(message, cause);
	}

	public ForthException(Throwable cause) {
		super(cause);
	}

}
