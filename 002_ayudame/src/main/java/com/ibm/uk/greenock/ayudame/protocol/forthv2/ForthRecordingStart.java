/*
 * Message announcing the start of a recording, carrying one length value sent as a four-byte field
 * at offset 0.
 */
package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import com.ibm.uk.greenock.ayudame.lib.ByteArrayUtils;

public class ForthRecordingStart extends ForthMessage 
{
	static String copyright()
	{
		return "\n\nCopyright Example Corp. 2007,2009.\n\n";
	}
	
	private static final int MSG_SIZE = 4;
	
	/**
	 * Held as a long, though only four bytes of it go on the wire.
	 */
	private long length;
	
	public ForthRecordingStart()
	{
		super();
		messageType = 768;
	}

	public int getSendableSize()
	{
		return MSG_SIZE;
	}
	
	public byte[] pack()
	{
		byte[] retVal = new byte[MSG_SIZE];
		
		ByteArrayUtils.dwordToBEBytes(length, retVal, 0);
		
		return retVal;
	}
	
	/**
	 * Bytes beyond the first four are ignored.
	 */
	public void unpack(byte[] data)
	{
		if (data == null || data.length < MSG_SIZE)
		{
			throw new IllegalArgumentException("ForthRecordingStart");
		}

		length = ByteArrayUtils.dwordFromBEBytes(data, 0);
	}
	
	/**
	 * Equal when the lengths match; messageType is not compared.
	 */
	public boolean equals(Object obj)
	{
		// Test class
		if (!(obj instanceof ForthRecordingStart))
		{
			return false;
		}
		ForthRecordingStart msg = (ForthRecordingStart)obj;
		
		// Test length
		if (length != msg.getLength())
		{
			return false;
		}
				
		return true;
	}
	
	public long getLength() {
		return length;
	}
	public void setLength(long length) {
		this.length = length;
	}
}
