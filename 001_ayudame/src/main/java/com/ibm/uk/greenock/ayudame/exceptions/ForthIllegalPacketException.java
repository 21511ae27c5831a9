/*
 * Checked ForthException subtype whose four constructors forward the message and cause unchanged
 * to the superclass, so it can be caught separately or generally.
 */
package com.ibm.uk.greenock.ayudame.exceptions;

@SuppressWarnings("serial")
public class ForthIllegalPacketException extends ForthException {

	public ForthIllegalPacketException() {
		super();
	}

	public ForthIllegalPacketException(String message) {
		super(message);
	}

	public ForthIllegalPacketException(String message, Throwable cause) {
		super(message, cause);
	}

	public ForthIllegalPacketException(Throwable cause) {
		super(cause);
	}

}
