package com.ibm.uk.greenock.ayudame.app;

/**
 * Custom Exception class thrown when a request to start a session
 * is rejected.
 */
public class SessionRejectedException extends Exception
{
	private static final long serialVersionUID = 1L;
	/**
	 * Defaults to REFUSAL_UNKNOWN, but the only constructor always overwrites it.
	 */
	private byte reason = REFUSAL_UNKNOWN;
	private long returnValue = 0;

	static String copyright()
	{
		return "\n\nCopyright Example Corp. 2007,2009.\n\n";
	}

	/**
	 * REFUSAL REASON CODES 
	 */
	public static final byte REFUSAL_UNKNOWN                = 0;
	public static final byte REFUSAL_TIMEOUT                = 1;
	public static final byte REFUSAL_VERSION                = 2;
	public static final byte REFUSAL_AUTH                   = 3;
	public static final byte REFUSAL_EXPIRED                = 4;
	public static final byte REFUSAL_TOOMANY                = 5;
	public static final byte REFUSAL_TEMPORARY              = 6;
	public static final byte REFUSAL_USER_LOGGED            = 7;
	public static final byte REFUSAL_WRONG_TARGET           = 8;
	public static final byte REFUSAL_PRE_SCRIPT             = 9;
	public static final byte REFUSAL_RESTRICTED_EXECUTION   = 10;
	public static final byte REFUSAL_POST_SCRIPT            = 11;
	
	/**
	 * The return value is stored as given alongside the reason code; no check ties a value to a
	 * particular reason.
	 */
	public SessionRejectedException(byte reason, long return_value)
	{
		this.reason = reason;
		this.returnValue = return_value;
	}
	
	
	/**
	 * @return Returns the reason.
	 */
	public byte getReason()
	{
		return reason;
	}
	
	/**
	 * @param reason The reason to set.
	 */
	public void setReason(byte reason)
	{
		this.reason = reason;
	}
	
	/**
	 * @return Returns the return_value.
	 */
	public long getReturnValue()
	{
		return this.returnValue;
	}
	
	/**
	 * @param return_value The return_value to set.
	 */
	public void setReturnValue(long return_value)
	{
		this.returnValue = return_value;
	}
}
