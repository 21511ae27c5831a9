/*
 * Converts keyboard text between a String and a packet body laid out as a two-byte character
 * count, two UTF-16BE bytes per character, then a two-byte zero terminator. The byte-array
 * constructor decodes a received body and reads the count in the byte order given by its endian
 * flag. toBytes builds an outgoing body with the count always big-endian and counting the
 * terminator as one character. toByteArrayStream appends that same body to a stream.
 */
package com.ibm.uk.greenock.ayudame.protocol.forthv1;

import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.exceptions.ForthIllegalPacketException;
import com.ibm.uk.greenock.ayudame.lib.IBMDefs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ForthKeyboardString
{
	private static Logger logger = Logger.getLogger(ForthKeyboardString.class.getName());
	
	public static final int MAX_MESSAGE_SIZE = 1024; 
	/**
	 * Minimum accepted input length, which is also the encoded size of an empty string: count
	 * field plus terminator.
	 */
	public static final int SIZE = 4;

	private int textCharNumber;
	private String text; // variable length

	public ForthKeyboardString()
	{
	}
	
	public ForthKeyboardString (byte[] rawBytes, boolean isbigEndian) throws ForthIllegalPacketException
	{
		if (rawBytes.length < SIZE)
		{
			throw new IllegalArgumentException();
		}
		
		// The character count is taken from bytes 0 and 1, where toBytes writes it, and its byte
		// order follows isbigEndian.
		byte[] portion = new byte[2];

		for (int i = 0; i < 2; i++)
		{
			portion[i] = rawBytes[i];
		}

		if (isbigEndian)
		{
			this.textCharNumber = (int)IBMDefs.word_From_Big_Endian(portion);
		}
		else
		{
			this.textCharNumber = (int)IBMDefs.word_From_Little_Endian(portion);			
		}
		
		// The count must fit in the bytes after the count field. For an 8-byte body carrying "ab",
		// the count is 3 and (8 - 2) / 2 = 3, so it passes and six bytes are decoded.
		if (this.textCharNumber < 0 || this.textCharNumber > (rawBytes.length - 2) / 2)
		{
			throw new IllegalArgumentException();
		}
		
		// Because toBytes counts the terminator, the decoded string ends with U+0000, and trim()
		// removes it along with any leading or trailing characters at or below a space.
		try
		{
			// the string data is UTF-16BE, two bytes per character
			this.text = new String (rawBytes, 2, this.textCharNumber * 2, "UTF-16BE").trim();
		}
		catch (UnsupportedEncodingException e)
		{
			logger.log(Level.WARNING, Messages.getString("ForthKeyboardString.LogMsgErrorStringDecoding") + e);
			this.text = new String (rawBytes, 2, this.textCharNumber * 2).trim(); // use VM default encoding		
		}
	}
	
	public byte[] toBytes()
	{
		// Sized as count field, then two bytes per character, then terminator; for "ab" that is 2
		// + 4 + 2 = 8 bytes.
		byte[] textBytes = new byte [(SIZE / 2) + (2 * text.length()) + (SIZE / 2)];
		byte[] number = IBMDefs.word_To_Big_Endian(text.length() + 1);
		textBytes[0] = number[0]; // write character count, including the terminator
		textBytes[1] = number[1];
		
		byte[] value = null;
		
		try
		{
			value = this.text.getBytes("UTF-16BE");
		}
		catch (UnsupportedEncodingException e)
		{
			logger.log(Level.WARNING, Messages.getString("ForthKeyboardString.LogMsgErrorStringEncoding") + e);
			value = this.text.getBytes(); // use VM default encoding
		}

		for (int i = 0; i < value.length; i++)   // write string
		{
			textBytes [i + 2] = value [i];
		}
		
		textBytes [ textBytes.length - 1 ] = 0; // write 2-byte terminator
		textBytes [ textBytes.length - 2 ] = 0;
		
		return textBytes;
	}

	/**
	 * The endian flag is not used here; the bytes written and the returned length are exactly
	 * those of toBytes().
	 */
	public long toByteArrayStream(ByteArrayOutputStream out, boolean isbigEndian) throws IOException
	{
		byte[] text = this.toBytes();
		out.write(text);
		return text.length;
	}	

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
	}
}
