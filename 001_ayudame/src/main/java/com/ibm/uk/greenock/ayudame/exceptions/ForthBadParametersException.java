/*
 * Checked ForthException subtype; the ForthFileTransfer constructors throw it when given a null
 * file, connection or start record.
 */
package com.ibm.uk.greenock.ayudame.exceptions;

@SuppressWarnings("serial")
public class ForthBadParametersException extends ForthException {

	public ForthBadParametersException() {
		super();
	}

	public ForthBadParametersException(String message) {
		super(message);
	}

	public ForthBadParametersException(String message, Throwable cause) {
		super(message, cause);
	}

	public ForthBadParametersException(Throwable cause) {
		super(cause);
	}

}
