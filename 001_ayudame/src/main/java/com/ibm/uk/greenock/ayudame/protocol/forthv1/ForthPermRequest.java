/*
 * Fixed-size permission request of 577 bytes: a one-byte operation id taking the OP_ values, a
 * 512-byte alternative text field and a 64-byte uid field. Strings are written in the default
 * charset, truncated to their field and zero-padded, and decoding trims each field. The endian
 * flag has no effect, since every field is a single byte or a byte string.
 */
package com.ibm.uk.greenock.ayudame.protocol.forthv1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ForthPermRequest
{	
	private static final int SIZE_OPID = 1;
	private static final int SIZE_ALT_TEXT = 512;
	private static final int SIZE_UID = 64;
	public static final int SIZE = SIZE_OPID + SIZE_ALT_TEXT + SIZE_UID;

	public static final byte OP_REJECT = 0;
	public static final byte OP_COLLABORATION_START = 1;
	public static final byte OP_RECORDING_START = 2;

	private byte opId;
	private String altText;
	private String uid;
	
	public ForthPermRequest()
	{
		this.opId = 0;
		this.altText = "";
		this.uid = "";
	}

	public ForthPermRequest (byte[] rawBytes, boolean isbigEndian)
	{
		if (rawBytes.length < SIZE)
		{
			throw new IllegalArgumentException();
		}
		
		this.opId = rawBytes[0];
		
		this.altText = new String(rawBytes, SIZE_OPID, SIZE_ALT_TEXT).trim();
		
		// The offset SIZE_ALT_TEXT + 1 equals SIZE_OPID + SIZE_ALT_TEXT = 513 only while SIZE_OPID
		// is 1; toBytes uses the latter form.
		this.uid = new String(rawBytes, SIZE_ALT_TEXT + 1, SIZE_UID).trim();
	}
	
	public long toByteArrayStream(ByteArrayOutputStream out, boolean isbigEndian) throws IOException
	{
		out.write(this.toBytes(isbigEndian));
		
		return SIZE;
	}

	public byte[] toBytes(boolean isbigEndian)
	{
		// A new array is zero-filled, so bytes past the end of each string stay zero, and trim()
		// removes them when the byte-array constructor reads them back.
		byte[] tempArray = new byte [SIZE];
		
		tempArray[0] = opId;
		
		byte[] tempText = this.altText.getBytes();
		
		// Text longer than its field is truncated. The loop is bounded by the encoded byte count.
		for (int i = 0; i < tempText.length && i < SIZE_ALT_TEXT; i++)
		{
			tempArray[i + SIZE_OPID] = tempText[i];
		}

		byte[] tempUID = this.uid.getBytes();
		
		for (int i = 0; i < tempUID.length && i < SIZE_UID; i++)
		{
			tempArray[i + SIZE_OPID + SIZE_ALT_TEXT] = tempUID[i];
		}
		
		return tempArray;
	}

	public String getAltText()
	{
		return altText;
	}

	public void setAltText(String altText)
	{
		this.altText = altText;
	}

	public byte getOpId()
	{
		return opId;
	}

	public void setOpId(byte opID)
	{
		this.opId = opID;
	}

	public String getUid()
	{
		return uid;
	}

	public void setUid(String uid)
	{
		this.uid = uid;
	}
}
