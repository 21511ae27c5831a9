/*
 * One class serves both ping message types, 262 and 263, each carrying a sequence number and a
 * time value packed as two two-byte fields.
 */
package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import com.ibm.uk.greenock.ayudame.lib.ByteArrayUtils;

public class ForthPingMessages extends ForthMessage 
{	
	static String copyright()
	{
		return "\n\nCopyright Example Corp. 2007,2009.\n\n";
	}
	
	private static final int PING_SIZE = 4;
	
	private int seqNumber;
	
	private int timeValue;
	
	public ForthPingMessages(int messageType)
	{
		super();
		// Any type other than 262 or 263 falls back to 263, so the constructor only ever leaves
		// one of the two ping types.
		if (messageType == 262 || messageType == 263)
		{
			this.messageType = messageType;
		}
		else
		{
			this.messageType = 263;
		}
	}
	
	public int getSendableSize()
	{
		return PING_SIZE;
	}
	
	public byte[] pack()
	{
		byte[] retVal = new byte[PING_SIZE];
		
		// The sequence number fills bytes 0-1 and the time value bytes 2-3, giving the fixed
		// four-byte payload.
		ByteArrayUtils.wordToBEBytes(seqNumber, retVal, 0);
		ByteArrayUtils.wordToBEBytes(timeValue, retVal, 2);
		
		return retVal;
	}
	
	public void unpack(byte[] data)
	{
		if (data == null || data.length < PING_SIZE)
		{
			throw new IllegalArgumentException("ForthPingRequest");
		}

		seqNumber = ByteArrayUtils.wordFromBEBytes(data, 0);
		timeValue = ByteArrayUtils.wordFromBEBytes(data, 2);
	}
	
	/**
	 * Only the two fields are compared, so a 262 and a 263 holding the same values are equal.
	 */
	public boolean equals(Object obj)
	{
		// Test class
		if (!(obj instanceof ForthPingMessages))
		{
			return false;
		}
		ForthPingMessages ping = (ForthPingMessages)obj;
		
		// Test SeqId
		if (seqNumber != ping.getSeqNumber())
		{
			return false;
		}
		
		// Test Time Value
		if (timeValue != ping.getTimeValue())
		{
			return false;
		}
		
		return true;
	}

	public int getSeqNumber() {
		return seqNumber;
	}

	public void setSeqNumber(int seqNumber) {
		this.seqNumber = seqNumber;
	}

	public int getTimeValue() {
		return timeValue;
	}

	public void setTimeValue(int timeValue) {
		this.timeValue = timeValue;
	}	
}
