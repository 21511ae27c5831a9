package com.ibm.uk.greenock.ayudame.protocol.forthv1;

import com.ibm.uk.greenock.ayudame.lib.IBMDefs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Activate a session identifier for the relay server. Layout:
 *		connCode		S32			Unique identifier for the connection
 *		dataItem1		S32
 *		dataItem2		S32
 *		dataItem3		S32
 *		typeFlags		B8			UTILITY_FLAG or CONSOLE_FLAG
 */
public class ForthRelaySessionActivate
{

	public static final int SIZE_ID = 32;
	/**
	 * Four 32-byte string fields plus one flag byte give 129 bytes.
	 */
	public static final int SIZE = SIZE_ID * 4 + 1;
	
	public static final byte UTILITY_FLAG = 0x01;
	public static final byte CONSOLE_FLAG = 0x02; 

	String connCode; // 32 bytes
	String dataItem1; // 32 bytes
	String dataItem2; // 32 bytes
	String dataItem3; // 32 bytes
	byte typeFlags; // 1 byte
	
	
	/**
	 * Empty constructor
	 */
	public ForthRelaySessionActivate()
	{
		connCode = "";
		dataItem1 = "";
		dataItem2 = "";
		dataItem3 = "";
	}

	
	/**
	 * Creates a ForthRelaySessionActivate object from a byte array. To
	 * effectively use the object, you need to know how strings and numbers
	 * are represented in the byte array. 
	 * 
	 * @param recData a byte array containing at least SIZE consecutive bytes
	 * of data.
	 * @param bigEndian a flag indicating if the numbers in the data are in
	 * big endian or little endian order.
	 */
	public ForthRelaySessionActivate(byte[] recData, boolean bigEndian) {
		if ( recData.length < SIZE )
		{
			throw new IllegalArgumentException();
		}
		
		int recDataIndex = 0;
		
		connCode = new String(recData, recDataIndex, SIZE_ID).trim();
		recDataIndex += SIZE_ID;
		dataItem1 = new String(recData, recDataIndex, SIZE_ID).trim();
		recDataIndex += SIZE_ID;
		dataItem2 = new String(recData, recDataIndex, SIZE_ID).trim();
		recDataIndex += SIZE_ID;
		dataItem3 = new String(recData, recDataIndex, SIZE_ID).trim();
		recDataIndex += SIZE_ID;
		
		// The flag byte sits at offset 128, right after the four string fields.
		typeFlags = recData[recDataIndex];
	}
	
	
	/**
	 * Field order must stay the same as in toBytes and the parsing constructor.
	 */
	public long toByteArrayStream(ByteArrayOutputStream outputStream, boolean bigEndian)
		throws IOException
	{

		long bytesWrittenLong = 0;
		/*****************************/		
		// Pad with zeros to the maximum size of the string
		IBMDefs.write_Padded(outputStream, this.connCode.getBytes(), SIZE_ID);
		bytesWrittenLong += SIZE_ID;
		
		/*****************************/
		// Pad with zeros to the maximum size of the string
		IBMDefs.write_Padded(outputStream, this.dataItem1.getBytes(), SIZE_ID);
		bytesWrittenLong += SIZE_ID;

		/*****************************/		
		// Pad with zeros to the maximum size of the string
		IBMDefs.write_Padded(outputStream, this.dataItem2.getBytes(), SIZE_ID);
		bytesWrittenLong += SIZE_ID;

		/*****************************/		
		// Pad with zeros to the maximum size of the string
		IBMDefs.write_Padded(outputStream, this.dataItem3.getBytes(), SIZE_ID);
		bytesWrittenLong += SIZE_ID;

		/*****************************/		
		outputStream.write(this.typeFlags);
		bytesWrittenLong += 1;
		
		return bytesWrittenLong;
		
	}
	
	/**
	 * Produces a byte array with the data contained in the object
	 * @return the byte array
	 */
	public byte[] toBytes()
	{
		byte outputArray[] = new byte[SIZE];
		int i;
		
		int outputArrayIndex = 0;
		
		byte[] idBytes = connCode.getBytes();
		// The copy is bounded by char count yet reads idBytes, so it assumes one byte per char.
		for (i=0; i<connCode.length() && i<SIZE_ID; i++) {
			outputArray[outputArrayIndex + i] = idBytes[i];
		}
		outputArrayIndex += SIZE_ID;
		// ATTENTION: There's no need to pad with zeros, since the
		// bytes get initialized to zero warranteed by Java

		idBytes = dataItem1.getBytes();
		for (i=0; i<dataItem1.length() && i<SIZE_ID; i++) {
			outputArray[outputArrayIndex + i] = idBytes[i];
		}
		outputArrayIndex += SIZE_ID;
		// ATTENTION: There's no need to pad with zeros, since the
		// bytes get initialized to zero warranteed by Java

		idBytes = dataItem2.getBytes();
		for (i=0; i<dataItem2.length() && i<SIZE_ID; i++) {
			outputArray[outputArrayIndex + i] = idBytes[i];
		}
		outputArrayIndex += SIZE_ID;
		// ATTENTION: There's no need to pad with zeros, since the
		// bytes get initialized to zero warranteed by Java
		
		idBytes = dataItem3.getBytes();
		for (i=0; i<dataItem3.length() && i<SIZE_ID; i++) {
			outputArray[outputArrayIndex + i] = idBytes[i];
		}
		outputArrayIndex += SIZE_ID;
		// ATTENTION: There's no need to pad with zeros, since the
		// bytes get initialized to zero warranteed by Java

		
		outputArray[outputArrayIndex++] = typeFlags;
		
		return outputArray;		
	}
	
	
	public String getConnCode()
	{
		return connCode;
	}

	
	public void setUtility() {
		// setUtility and setConsole replace the whole byte, so only one of them can be in effect
		// at a time.
		typeFlags = UTILITY_FLAG;
	}
	
	
	public void setConsole() {
		typeFlags = CONSOLE_FLAG;
	}
	
	
	public boolean isUtility() {
		// isUtility and isConsole compare for equality, so a byte with both bits set reports false
		// to both.
		return typeFlags == UTILITY_FLAG;
	}
	
	
	public boolean isConsole() {
		return typeFlags == CONSOLE_FLAG;
	}

	
	public void setConnCode(String connCode)
	{
		this.connCode = connCode;
	}
	
	public void setTypeFlags(byte typeFlags)
	{
		this.typeFlags = typeFlags;
	}


	public String getDataItem1() {
		return dataItem1;
	}


	public void setDataItem1(String dataItem1) {
		this.dataItem1 = dataItem1;
	}


	public String getDataItem2() {
		return dataItem2;
	}


	public void setDataItem2(String dataItem2) {
		this.dataItem2 = dataItem2;
	}


	public String getDataItem3() {
		return dataItem3;
	}


	public void setDataItem3(String dataItem3) {
		this.dataItem3 = dataItem3;
	}

	
	
}
