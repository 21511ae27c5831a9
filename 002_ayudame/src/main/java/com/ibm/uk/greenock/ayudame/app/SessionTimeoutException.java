package com.ibm.uk.greenock.ayudame.app;

/** Thrown when a session attempt times out
 */
public class SessionTimeoutException extends Exception
{
	/**
	 * Fixed serial version, so serialized instances stay compatible while the class shape is
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;

	static String copyright()
	{
		return "\n\nCopyright Example Corp. 2007,2009.\n\n";
	}
	
}
