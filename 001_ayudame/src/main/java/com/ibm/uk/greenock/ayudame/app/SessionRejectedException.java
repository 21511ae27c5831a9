package com.ibm.uk.greenock.ayudame.app;

/**
 * Custom exception thrown when the AYUDAME Server has rejected an operation's request. 
 */
public class SessionRejectedException extends Exception {

    /**
     * Codes for the leading reason byte. Values outside 0 to 9 can still be passed to the
     * constructor.
     */
    public static final byte REFUSAL_UNKNOWN = 0;
    public static final byte REFUSAL_TIMEOUT = 1;
    public static final byte REFUSAL_VERSION = 2;
    public static final byte REFUSAL_AUTH = 3;
    public static final byte REFUSAL_EXPIRED = 4;
    public static final byte REFUSAL_TOOMANY = 5;
    public static final byte REFUSAL_TEMPORARY = 6;
    public static final byte REFUSAL_USER_LOGGED = 7;
    public static final byte REFUSAL_WRONG_TARGET = 8;
    public static final byte REFUSAL_SCRIPT = 9;
    
    /**
     * This is the leading byte of the refusal reason - it can be interrogated for a simple-to-process case analysis for why the refusal occurred
     */
    private byte reason = 0;
    /**
     * The remaining value accompanying the refusal reason
     */
    private long returnValue = 0;
    
    /**
     * Primary constructor
     */
    public SessionRejectedException(byte reason, long val) {
        // No message is set, so getMessage carries no detail and callers need getReason and
        // getReturnValue.
        super();
        this.reason = reason;
        this.returnValue = val;
    }
    /**
     * @return short indicator of the top-most byte of the refusal reason
     */
    public byte getReason() {
        return reason;
    }
    /**
     * @param reason short indicator of the top-most byte of the refusal reason
     */
    public void setReason(byte reason) {
        this.reason = reason;
    }
    /**
     * @return Trailing value of the refusal reason
     */
    public long getReturnValue() {
        return returnValue;
    }
    /**
     * @param returnValue Trailing value of the refusal reason
     */
    public void setReturnValue(long returnValue) {
        this.returnValue = returnValue;
    }
    
}
