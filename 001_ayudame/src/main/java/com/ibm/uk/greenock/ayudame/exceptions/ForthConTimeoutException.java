/*
 * Checked ForthException subtype whose four constructors pass the message and cause straight to
 * the superclass, so callers catch it alone or as ForthException.
 */
package com.ibm.uk.greenock.ayudame.exceptions;

@SuppressWarnings("serial")
public class ForthConTimeoutException extends ForthException {

	public ForthConTimeoutException() {
		super();
	}

	public ForthConTimeoutException(String message) {
		super(message);
	}

	public ForthConTimeoutException(String message, Throwable cause) {
		super(message, cause);
	}

	public ForthConTimeoutException(Throwable cause) {
		super(cause);
	}

}
