package com.ibm.uk.greenock.ayudame.app;

/**
 *  Exception thrown when a session is cancelled.  
 */
public class SessionCancelledException extends Exception
{
	static String copyright()
	{
		return "\n\nCopyright Example Corp. 2007,2009.\n\n";
	}

	/**
	 * Fixed serial version, so serialized instances stay compatible while the class shape is
	 * unchanged.
	 */
	private static final long serialVersionUID = -771441798158148462L;

}
