/*
 * Carries a URL as a two-byte length followed by that many bytes of the URL in the platform's
 * default charset. The constructor decodes a received body, reading the length in the byte order
 * given by the caller's flag. toBytes always writes the length big-endian, while toByteArrayStream
 * follows the flag and returns the number of bytes written.
 */
package com.ibm.uk.greenock.ayudame.protocol.forthv1;

import com.ibm.uk.greenock.ayudame.exceptions.ForthIllegalPacketException;
import com.ibm.uk.greenock.ayudame.lib.IBMDefs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Class representing URLs issued by Rascal CMD_OPEN_URL packets
 */
public class ForthOpenURL
{
	private String url; // Variable
	
	public ForthOpenURL()
	{
		
	}
	
	public ForthOpenURL (byte[] rawBytes, boolean isbigEndian) throws ForthIllegalPacketException
	{
		if (rawBytes.length < 1)
		{
			throw new IllegalArgumentException();
		}
		
		int rawBytesIndex = 0;
		int urlLength = 0;
		byte[] size = new byte[2];
		
		// Copies at most two bytes. With a one-byte input, size[1] stays zero and rawBytesIndex
		// stops at 1.
		for (int i = 0; i < size.length && rawBytesIndex < rawBytes.length;
			 i++, rawBytesIndex++)
		{
			size[i] = rawBytes[rawBytesIndex];
		}		

		// read in size
		if (isbigEndian)
		{
			urlLength = (int)IBMDefs.word_From_Big_Endian(size);
		}
		else
		{
			urlLength = (int)IBMDefs.word_From_Little_Endian(size);
		}

		// The length must fit in the bytes after the prefix. With 7 raw bytes, a length of 5
		// passes (7 - 2 = 5) and a length of 6 is rejected; with a one-byte input only a length of
		// 0 can pass.
		if (urlLength < 0 || urlLength > rawBytes.length - rawBytesIndex)
		{
			throw new IllegalArgumentException();
		}

		this.url = new String (rawBytes, rawBytesIndex, urlLength).trim();
	}
	
	public byte[] toBytes()
	{
		// The buffer is sized by the encoded byte count in the default charset.
		byte[] urlAsBytes = this.url.getBytes();
		byte[] tempArray = new byte [2 + urlAsBytes.length];
		int tempArrayIndex = 0;
		
		byte[] temp = IBMDefs.word_To_Big_Endian(urlAsBytes.length);

		for (int i = 0; i < temp.length; i++)
		{
			tempArray[tempArrayIndex++] = temp[i];
		}
			
		for (int i = 0; i < urlAsBytes.length; i++) 
		{
			tempArray[tempArrayIndex++] = urlAsBytes[i];
		}

		return tempArray;
	}
	
	public long toByteArrayStream(ByteArrayOutputStream out, boolean isbigEndian) throws IOException
	{
		byte[] length;
		byte[] urlBytes = this.url.getBytes();
		
		if (isbigEndian)
		{
			length = IBMDefs.word_To_Big_Endian(urlBytes.length);
		}
		else
		{
			length = IBMDefs.word_To_Little_Endian(urlBytes.length);
		}
		
		out.write(length);
		out.write(urlBytes);

		// The 2 accounts for the length prefix written before the URL.
		return urlBytes.length + 2;
	}
	
	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}
	
}
