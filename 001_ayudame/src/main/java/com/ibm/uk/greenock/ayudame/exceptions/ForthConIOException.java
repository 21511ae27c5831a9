/*
 * Checked ForthException subtype declared by the ForthFileTransfer send steps; run catches it,
 * sets ftSEND_FAILED and logs the file path.
 */
package com.ibm.uk.greenock.ayudame.exceptions;

@SuppressWarnings("serial")
public class ForthConIOException extends ForthException {

	public ForthConIOException() {
		super();
	}

	public ForthConIOException(String message) {
		super(message);
	}

	public ForthConIOException(String message, Throwable cause) {
		super(message, cause);
	}

	public ForthConIOException(Throwable cause) {
		super(cause);
	}

}
