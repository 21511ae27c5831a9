/*
 * Encodes and decodes a registry error made up of an error code, the key it concerns and a list of
 * insert strings. pack encodes the key and each insert first to size the buffer. It then writes
 * the insert count, the error code byte, the key length and the key, followed by each insert as a
 * two-byte length and its bytes. unpack reverses this and checks every length against the data
 * that remains.
 */
package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import com.ibm.uk.greenock.ayudame.lib.ByteArrayUtils;

import java.io.UnsupportedEncodingException;

public class ForthRegistryError extends ForthMessage 
{	
	static String copyright()
	{
		return "\n\nCopyright Example Corp. 2007,2009.\n\n";
	}
	
	/**
	 * Header bytes: two for the insert count, one for the error code, two for the key length.
	 */
	private static final int MSG_SIZE = 5;

	private String key = "";
	private int errorCode;
	private String[] inserts = new String[0];

	public ForthRegistryError()
	{
		super();
		messageType = 786;
	}

	public int getSendableSize() 
	{
		return MSG_SIZE;
	}

	public byte[] pack()
	{
		int pos = 0;
		// Turn key into bytes
		byte[] keyBytes;
		try
		{
			keyBytes = key.getBytes(ForthConstants.ENCODING);
		}
		catch (UnsupportedEncodingException e)
		{
			keyBytes = key.getBytes();
		}

		// Calculate inserts length, each insert prefixed by its 2 byte length
		int insertsSize = 0;
		byte[][] insertsArray = new byte[inserts.length][];
		for (int i = 0; i < inserts.length; i++)
		{
			try
			{
				insertsArray[i] = inserts[i].getBytes(ForthConstants.ENCODING);
			}
			catch (UnsupportedEncodingException e)
			{
				insertsArray[i] = inserts[i].getBytes();
			}
			// Each insert costs its two-byte prefix plus its bytes; inserts "ab" and "c" with
			// one-byte characters add 4 + 3 = 7.
			insertsSize += 2 + insertsArray[i].length;
		}

		byte[] retVal = new byte[MSG_SIZE +
				insertsSize +
				keyBytes.length];

		// Insert length
		ByteArrayUtils.wordToBEBytes(inserts.length, retVal, pos);
		pos+=2;

		// Error Code
		retVal[pos++] = (byte)errorCode;

		// Key length
		ByteArrayUtils.wordToBEBytes(keyBytes.length, retVal, pos);
		pos+=2;

		// Key
		System.arraycopy(keyBytes,0, retVal, pos, keyBytes.length);
		pos+=keyBytes.length;

		// Inserts
		for (int i = 0; i < insertsArray.length; i++)
		{
			ByteArrayUtils.wordToBEBytes(insertsArray[i].length, retVal, pos);
			pos+=2;
			System.arraycopy(insertsArray[i], 0, retVal, pos, insertsArray[i].length);
			pos+=insertsArray[i].length;
		}

		return retVal;
	}

	public void unpack(byte[] data)
	{
		if (data == null || data.length < MSG_SIZE)
		{
			throw new IllegalArgumentException("ForthRegistryError");
		}

		int pos = 0;

		// Insert length
		int insertsLength = ByteArrayUtils.wordFromBEBytes(data, pos);
		pos+=2;

		// Error code
		errorCode = data[pos++];

		// Key length
		int keyLen = ByteArrayUtils.wordFromBEBytes(data, pos);
		pos+=2;
		checkAvailable(data, pos, keyLen);

		// Key
		try
		{
			key = new String(data, pos, keyLen, ForthConstants.ENCODING);
		}
		catch (UnsupportedEncodingException e)
		{
			key = new String(data, pos, keyLen);
		}
		pos+=keyLen;

		// Inserts
		inserts = new String[insertsLength];
		for (int i = 0; i < insertsLength; i++)
		{
			checkAvailable(data, pos, 2);
			int insertLength = ByteArrayUtils.wordFromBEBytes(data, pos);
			pos+=2;
			checkAvailable(data, pos, insertLength);

			try
			{
				inserts[i] = new String(data, pos, insertLength, ForthConstants.ENCODING);
			}
			catch (UnsupportedEncodingException e)
			{
				inserts[i] = new String(data, pos, insertLength);
			}

			pos+= insertLength;
		}
	}

	/**
	 * A negative length, or one running past the end of the array, throws
	 * IllegalArgumentException.
	 */
	private static void checkAvailable(byte[] data, int pos, int len)
	{
		if (len < 0 || pos + len > data.length)
		{
			throw new IllegalArgumentException("ForthRegistryError");
		}
	}

	/**
	 * Compares key, error code and the inserts in order; every insert must be non-null.
	 */
	public boolean equals(Object obj)
	{
		// Test class
		if (!(obj instanceof ForthRegistryError))
		{
			return false;
		}
		ForthRegistryError fre = (ForthRegistryError)obj;

		// Test key
		if (!key.equals(fre.getKey()))
		{
			return false;
		}

		// Test Error Code
		if (errorCode != fre.getErrorCode())
		{
			return false;
		}

		// Test inserts
		String[] theirInserts = fre.getInserts();
		if (theirInserts.length != inserts.length)
		{
			return false;
		}

		for (int i = 0; i < inserts.length; i++)
		{
			if (!inserts[i].equals(theirInserts[i]))
			{
				return false;
			}
		}

		return true;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String[] getInserts() {
		return inserts;
	}

	public void setInserts(String[] inserts) {
		this.inserts = inserts;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
