/*
 * Relay session claim made of a single 32-byte session id field. Encoding writes the id in the
 * default charset, truncated to 32 bytes and zero-padded; decoding reads the first 32 bytes and
 * trims them. The endian flag is unused, as the field is a byte string.
 */
package com.ibm.uk.greenock.ayudame.protocol.forthv1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Class representing session claims to the Relay
 */
public class ForthRelayClaimSession
{
	public static final int SIZE_ID = 32;
	public static final int SIZE = SIZE_ID; 

	/**
	 * Package-private; the default constructor starts it as an empty string.
	 */
	String sessionId;
	
	public ForthRelayClaimSession()
	{
		this.sessionId = "";
	}

	public ForthRelayClaimSession (byte[] rawBytes, boolean isbigEndian)
	{
		if (rawBytes.length < SIZE)
		{
			throw new IllegalArgumentException();
		}
		
		// trim() drops the zero padding that toBytes leaves after an id shorter than 32 bytes.
		this.sessionId = new String(rawBytes, 0, SIZE_ID).trim();
	}
	
	public long toByteArrayStream(ByteArrayOutputStream out, boolean isbigEndian) throws IOException
	{
		out.write(this.toBytes(isbigEndian));
		
		return SIZE;
	}

	public byte[] toBytes(boolean isbigEndian)
	{
		byte[] tempArray = new byte [SIZE];
		
		byte[] tempId = this.sessionId.getBytes();
		
		for (int i = 0; i < tempId.length && i < SIZE_ID; i++)
		{
			tempArray[i] = tempId[i];
		}
		
		return tempArray;
	}

	public String getSessionId()
	{
		return sessionId;
	}

	public void setSessionId(String sessionId)
	{
		this.sessionId = sessionId;
	}
}
