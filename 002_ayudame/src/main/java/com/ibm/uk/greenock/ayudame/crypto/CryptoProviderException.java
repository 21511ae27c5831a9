package com.ibm.uk.greenock.ayudame.crypto;

/**
 * Exception to indicate a crypro problem.
 */
public class CryptoProviderException extends Exception
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * @return The copyright notice.
	 */
	 static String copyright()
	{
		return "\n\nCopyright Sample Vendor 2009.\n\n";
	}

	/**
	 * Initialise an exception from a chained throwable.
	 * @param e	The throwable that caused this exception.
	 */
	public CryptoProviderException(Throwable e)
	{
		// The provider failure is kept as the cause so its stack trace reaches the log and
		// callers.
		super(e);
	}
}
