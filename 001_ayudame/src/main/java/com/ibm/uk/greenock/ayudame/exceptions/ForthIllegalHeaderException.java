/*
 * Checked ForthException subtype whose four constructors forward the message and cause unchanged
 * to the superclass, so it can be caught separately or generally.
 */
package com.ibm.uk.greenock.ayudame.exceptions;

@SuppressWarnings("serial")
public class ForthIllegalHeaderException extends ForthException {

	public ForthIllegalHeaderException() {
		super();
	}

	public ForthIllegalHeaderException(String message) {
		super(message);
	}

	public ForthIllegalHeaderException(String message, Throwable cause) {
		super(message, cause);
	}

	public ForthIllegalHeaderException(Throwable cause) {
		super(cause);
	}

}
