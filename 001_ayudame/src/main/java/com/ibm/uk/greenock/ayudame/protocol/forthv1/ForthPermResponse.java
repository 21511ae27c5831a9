/*
 * Two-byte response to a permission request: the operation id followed by a response byte. The
 * three query methods test bits of the response byte. The endian flag has no effect, since both
 * fields are single bytes.
 */
package com.ibm.uk.greenock.ayudame.protocol.forthv1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Class representing responses to the user permission dialogs
 */
public class ForthPermResponse
{
	public static final int SIZE_OPID = 1;
	public static final int SIZE_RESPONSE = 1;
	public static final int SIZE = SIZE_OPID + SIZE_RESPONSE; 

	private static final byte RESPONSE_NO = 0;

	private static final byte RESPONSE_YES = 1;

	private static final byte RESPONSE_ALWAYS = 2;

	private byte opId;
	private byte response; // bitmask of the RESPONSE_ values above
	
	/**
	 * A new response reads as No and not apply-always.
	 */
	public ForthPermResponse()
	{
		this.opId = 0;
		this.response = RESPONSE_NO;
	}
	
	public ForthPermResponse (byte[] rawBytes, boolean isbigEndian)
	{
		if (rawBytes.length < SIZE)
		{
			throw new IllegalArgumentException();
		}
		
		this.opId = rawBytes[0];
		this.response = rawBytes[1];
	}
	
	public long toByteArrayStream(ByteArrayOutputStream out, boolean isbigEndian) throws IOException
	{
		out.write(this.toBytes(isbigEndian));
		
		return SIZE;
	}

	public byte[] toBytes(boolean isbigEndian)
	{
		byte[] tempArray = new byte [SIZE];
		
		tempArray[0] = opId;
		tempArray[1] = response;
		
		return tempArray;
	}
	
	public byte getOpId()
	{
		return opId;
	}

	public void setOpId(byte opId)
	{
		this.opId = opId;
	}

	public boolean isResponseYes()
	{
		if ((this.response & RESPONSE_YES) != 0)
		{
			return true;
		}

		return false;
	}
	
	public boolean isResponseNo()
	{
		// This is the exact complement of isResponseYes. A response of 2 (always without yes)
		// reads as No with isApplyAlways true, and 3 reads as Yes with isApplyAlways true.
		if ((this.response & RESPONSE_YES) == 0)
		{
			return true;
		}

		return false;
	}
	
	public boolean isApplyAlways()
	{
		if ((this.response & RESPONSE_ALWAYS) != 0)
		{
			return true;
		}

		return false;
	}
}
