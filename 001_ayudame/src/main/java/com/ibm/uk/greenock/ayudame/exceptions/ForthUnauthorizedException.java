/*
 * Checked ForthException subtype whose four constructors forward the message and cause unchanged
 * to the superclass, so it can be caught separately or generally.
 */
package com.ibm.uk.greenock.ayudame.exceptions;

@SuppressWarnings("serial")
public class ForthUnauthorizedException extends ForthException {
	
	public ForthUnauthorizedException() {
		super();
	}
	
	public ForthUnauthorizedException(String message) {
		super(message);
	}
	
	public ForthUnauthorizedException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public ForthUnauthorizedException(Throwable cause) {
		super(cause);
	}

}
