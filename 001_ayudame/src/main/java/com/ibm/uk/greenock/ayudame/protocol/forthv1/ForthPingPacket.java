/*
 * Ping payload of two 16-bit words: a sequence number at offset 0 and a timer value at offset 2.
 * The byte-array constructor decodes them, reading both words in the byte order given by the
 * caller's flag. toBytes and toByteArrayStream encode them in the same order and the same byte
 * order.
 */
package com.ibm.uk.greenock.ayudame.protocol.forthv1;

import com.ibm.uk.greenock.ayudame.exceptions.ForthBadParametersException;
import com.ibm.uk.greenock.ayudame.lib.IBMDefs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Class representing the contents of CMD_PING and CMD_PONG requests from Fenrir
 */
public class ForthPingPacket
{
	/**
	 * Both values are held as int but travel as 16-bit words.
	 */
	private int seqNum; // sequence number of the ping
	private int timeValue; // timer value

	public ForthPingPacket()
	{
		this.seqNum = 0;
		this.timeValue = 0;
	}

	/**
	 * Constructs a new PingPacket with the given parameters
	 * @param seqNum the sequence number of the packet
	 * @param timeValue the time at which packet was sent
	 */
	public ForthPingPacket(int seqNum, int timeValue)
	{
		this.seqNum = seqNum;
		this.timeValue = timeValue;
	}
	
	/**
	 * Bytes beyond the first four are ignored; shorter input raises ForthBadParametersException.
	 */
	public ForthPingPacket(byte[] rawBytes, boolean isbigEndian) throws ForthBadParametersException
	{
		if (rawBytes.length < 4)
		{
			throw new ForthBadParametersException();
		}
	
		byte[] seqNum = new byte[2];
		byte[] timeValue = new byte[2];

		// Each pass takes byte i of both words: i = 0 reads bytes 0 and 2, and i = 1 reads bytes 1
		// and 3.
		for (int i = 0; i < 2; i++)
		{
			seqNum[i] = rawBytes[i];
			timeValue[i] = rawBytes[i+2];
		}

		if (isbigEndian)
		{
			this.seqNum = (int)IBMDefs.word_From_Big_Endian(seqNum);
			this.timeValue = (int)IBMDefs.word_From_Big_Endian(timeValue);
		}
		else
		{
			this.seqNum = (int)IBMDefs.word_From_Little_Endian(seqNum);
			this.timeValue = (int)IBMDefs.word_From_Little_Endian(timeValue);			
		}
	}
	
	/**
	 * Returns a fresh array holding the sequence number then the timer value, the same bytes
	 * toByteArrayStream writes for the same flag.
	 */
	public byte[] toBytes(boolean isbigEndian)
	{
		byte[] seqNumBytes;
		byte[] timeValueBytes;
		
		if (isbigEndian)
		{
			seqNumBytes = IBMDefs.word_To_Big_Endian(this.seqNum);
			timeValueBytes = IBMDefs.word_To_Big_Endian(this.timeValue);
		}
		else
		{
			seqNumBytes = IBMDefs.word_To_Little_Endian(this.seqNum);
			timeValueBytes = IBMDefs.word_To_Little_Endian(this.timeValue);
		}

		byte[] packetBuffer = new byte[seqNumBytes.length + timeValueBytes.length];
		// buffCount continues from the first loop into the second, so the timer value follows the
		// sequence number.
		int buffCount = 0;
		
		// copy 2 items into a byte array
		for (int i = 0; i < seqNumBytes.length; i++)
		{
			packetBuffer [buffCount++] = seqNumBytes [i];
		}

		for (int i = 0; i < timeValueBytes.length; i++)
		{
			packetBuffer [buffCount++] = timeValueBytes [i];
		}
		
		return packetBuffer;
	}

	/**
	 * Writes both words directly and returns their combined length, equal to the length of toBytes
	 * for the same flag.
	 */
	public long toByteArrayStream(ByteArrayOutputStream out, boolean isbigEndian) throws IOException
	{
		byte[] seqNumBytes;
		byte[] timeValueBytes;
		
		if (isbigEndian)
		{
			seqNumBytes = IBMDefs.word_To_Big_Endian(this.seqNum);
			timeValueBytes = IBMDefs.word_To_Big_Endian(this.timeValue);
		}
		else
		{
			seqNumBytes = IBMDefs.word_To_Little_Endian(this.seqNum);
			timeValueBytes = IBMDefs.word_To_Little_Endian(this.timeValue);
		}
		
		out.write(seqNumBytes);
		out.write(timeValueBytes);

		return seqNumBytes.length + timeValueBytes.length;
	}
	
	public int getSeqNum()
	{
		return seqNum;
	}
	
	public void setSeqNum(int seqNum)
	{
		this.seqNum = seqNum;
	}

	public int getTimeValue()
	{
		return timeValue;
	}

	public void setTimeValue(int timeValue)
	{
		this.timeValue = timeValue;
	}
	
}
