/*
 * Checked ForthException subtype whose four constructors pass the message and cause unchanged to
 * the superclass, so handlers can catch it alone.
 */
package com.ibm.uk.greenock.ayudame.exceptions;

@SuppressWarnings("serial")
public class ForthConProxyException extends ForthException {

	public ForthConProxyException() {
		super();
	}

	public ForthConProxyException(String message) {
		super(message);
	}

	public ForthConProxyException(String message, Throwable cause) {
		super(message, cause);
	}

	public ForthConProxyException(Throwable cause) {
		super(cause);
	}

}
