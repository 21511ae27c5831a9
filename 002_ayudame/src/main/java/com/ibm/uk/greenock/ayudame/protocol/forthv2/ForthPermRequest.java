/*
 * Encodes and decodes a permission request holding a one-byte operation id, a uid string and a
 * description string. pack writes opId, then each string as a two-byte length followed by its
 * bytes in ForthConstants.ENCODING, and unpack reads the same layout back into the fields. If that
 * encoding is unsupported, both directions fall back to the platform default charset. Both strings
 * must be set before pack is called.
 */
package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import com.ibm.uk.greenock.ayudame.lib.ByteArrayUtils;

import java.io.UnsupportedEncodingException;

public class ForthPermRequest extends ForthMessage 
{	
	static String copyright()
	{
		return "\n\nCopyright Example Corp. 2007,2009.\n\n";
	}
	
	/**
	 * Fixed header bytes: one for opId plus two two-byte length fields, so a request with an empty
	 * uid and description packs to exactly 5 bytes.
	 */
	private static final int MIN_SIZE = 5;
	
	private byte opId;
	private String uid;
	private String description;
	
	public ForthPermRequest()
	{
		super();
		messageType = 264;
	}
	
	public int getSendableSize() 
	{
		return MIN_SIZE;
	}
	
	public byte[] pack()
	{
		int pos = 0;
		byte[] uidArray;
		try
		{
			uidArray = uid.getBytes(ForthConstants.ENCODING);
		}
		catch (UnsupportedEncodingException e)
		{
			uidArray = uid.getBytes();
		}
		
		byte[] descArray;
		try
		{
			descArray = description.getBytes(ForthConstants.ENCODING);
		}
		catch (UnsupportedEncodingException e)
		{
			descArray = description.getBytes();
		}
		
		// Example with one byte per character: uid "ab" and description "xyz" give 5+2+3 = 10
		// bytes, with opId at 0, length 2 at 1-2, "ab" at 3-4, length 3 at 5-6 and "xyz" at 7-9.
		byte[] retVal = new byte[MIN_SIZE + uidArray.length + descArray.length];

		retVal[pos++] = opId;
		
		// Do UID
		ByteArrayUtils.wordToBEBytes(uidArray.length, retVal, pos);
		pos += 2;
		System.arraycopy(uidArray, 0, retVal, pos, uidArray.length);
		pos += uidArray.length;
		
		// Do Description
		ByteArrayUtils.wordToBEBytes(descArray.length, retVal, pos);
		pos += 2;
		System.arraycopy(descArray, 0, retVal, pos, descArray.length);
		pos += descArray.length;
		
		return retVal;
	}
	
	public void unpack(byte[] data)
	{
		if (data == null || data.length < MIN_SIZE)
		{
			throw new IllegalArgumentException("ForthPermRequest");
		}
		
		int pos = 0;

		opId = data[pos++];
		
		// Do UID length
		int uidLen = ByteArrayUtils.wordFromBEBytes(data, pos);
		pos += 2;
		
		// The uid must fit in what remains before the String is built, so a length running past
		// the end raises IllegalArgumentException instead of reading beyond the array.
		if (pos + uidLen > data.length)
		{
			throw new IllegalArgumentException("ForthPermRequest");
		}
		
		try
		{
			uid = new String(data, pos, uidLen, ForthConstants.ENCODING);
		}
		catch (UnsupportedEncodingException e)
		{
			uid = new String(data, pos, uidLen);
		}
		pos += uidLen;
		
		// Do Description length
		int descLen = ByteArrayUtils.wordFromBEBytes(data, pos);
		pos += 2;
		
		if (pos + descLen > data.length)
		{
			throw new IllegalArgumentException("ForthPermRequest");
		}
		
		try
		{
			description = new String(data, pos, descLen, ForthConstants.ENCODING);
		}
		catch (UnsupportedEncodingException e)
		{
			description = new String(data, pos, descLen);
		}
		pos += descLen;
	}
	
	/**
	 * Requests are equal when opId, uid and description all match; messageType is not compared.
	 */
	public boolean equals(Object obj)
	{
		// Test class
		if (!(obj instanceof ForthPermRequest))
		{
			return false;
		}
		ForthPermRequest reg = (ForthPermRequest)obj;
		
		// Test ID
		if (opId != reg.getOpId())
		{
			return false;
		}
		
		// Test UID
		if (!uid.equals(reg.getUid()))
		{
			return false;
		}
		
		// Test description
		if (!description.equals(reg.getDescription()))
		{
			return false;
		}
		
		return true;
	}
	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public byte getOpId() {
		return opId;
	}

	public void setOpId(byte opId) {
		this.opId = opId;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}	
	
}
