package com.ibm.uk.greenock.ayudame.app;

/**
 * Exception class used when establishing connections.
 *
 */
public class ConnectionException extends Exception
{
    static String copyright()
    {
        return CompileTimeConstants.copyright();
    }

    private static final long serialVersionUID = 1L;
    /**
     * Constant used to indicate that the connection timed out.
     */
    public static final int CONNECT_TIMEOUT = 0;
    /**
     * Constant used to indicate the connection was refused.
     */
    public static final int CONNECT_REFUSED = 1;
    /**
     * Host and/or port parameters are wrong.
     */
    public static final int CONNECT_PARAMETERS_ERROR = 2;
    /**
     * Connection failed because of a listen error.
     */
    public static final int LISTEN_ERROR = 3;
    /**
     * Connection failed because of a failure in challenge and response
     * exchange.
     */
    public static final int CHALLENGE_EXCHANGE_ERROR = 4;
    /**
     * Connection failed because of a FIPS mode error on the local box.
     */
    public static final int FIPS_MODE_LOCAL_ERROR = 5;
    /**
     * Connection failed because of a FIPS mode error on the remote box.
     */
    public static final int FIPS_MODE_REMOTE_ERROR = 6;
    /**
     * Connection failed for an unknown reason.
     */
    public static final int CONNECT_FAILED = 7;
    /**
     * Host name does not resolve.
     */
    public static final int HOST_RESOLVE = 8;

    // The reason of this exception
    private int reason = CONNECT_TIMEOUT;

    /**
     * An exception with the default reason.
     */
    public ConnectionException()
    {
    }

    /**
     *  @param reason The reason of the exception. This should be one of
     *  the constants of this class.
     */
    public ConnectionException(int reason)
    {
        // Any int is accepted. Values other than the constants 0 to 8 are reported as "Unknown" by
        // getReasonString.
        this.reason = reason;
    }

    /**
     * Get the reason for this exception.
     * @return the reason code.
     */
    public int getReason()
    {
        // Zero, CONNECT_TIMEOUT, when the no-argument constructor was used and no reason was set
        // later.
        return reason;
    }
    
    /* Set the reason for the exception */
    public void setReason(int reason)
    {
    	// Like the constructor, accepts any value without checking it against the constants.
    	this.reason = reason;
    }

    /**
     * Get the string version of the reason code.
     * @return a string that corresponds to the reason code.
     *
     */
    public String getReasonString()
    {
        // Codes outside the constants map to "Unknown". Each known code maps to its own constant
        // name, so a new constant needs a case here or it prints "Unknown".
        String answer = "Unknown";

        switch (reason)
        {
            case ConnectionException.CONNECT_FAILED:
                answer = "CONNECT_FAILED";
                break;
            case ConnectionException.CONNECT_PARAMETERS_ERROR:
                answer = "CONNECT_PARAMETERS_ERROR";
                break;
            case ConnectionException.CHALLENGE_EXCHANGE_ERROR:
                answer = "CHALLENGE_EXCHANGE_ERROR";
                break;
            case ConnectionException.CONNECT_REFUSED:
                answer = "CONNECT_REFUSED";
                break;
            case ConnectionException.CONNECT_TIMEOUT:
                answer = "CONNECT_TIMEOUT";
                break;
            case ConnectionException.FIPS_MODE_LOCAL_ERROR:
                answer = "FIPS_MODE_LOCAL_ERROR";
                break;
            case ConnectionException.FIPS_MODE_REMOTE_ERROR:
                answer = "FIPS_MODE_REMOTE_ERROR";
                break;
            case ConnectionException.LISTEN_ERROR:
                answer = "LISTEN_ERROR";
                break;
            case ConnectionException.HOST_RESOLVE:
            	answer = "HOST_RESOLVE";
            	break;
        }

        return answer;
    }
}
