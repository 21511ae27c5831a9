/*
 * Checked ForthException subtype; ForthFileTransfer.run throws it when the connection is null or
 * not connected, and then marks the upload failed.
 */
package com.ibm.uk.greenock.ayudame.exceptions;

@SuppressWarnings("serial")
public class ForthConClosedException extends ForthException {

	public ForthConClosedException() {
		super();
	}

	public ForthConClosedException(String message) {
		super(message);
	}

	public ForthConClosedException(String message, Throwable cause) {
		super(message, cause);
	}

	public ForthConClosedException(Throwable cause) {
		super(cause);
	}

}
