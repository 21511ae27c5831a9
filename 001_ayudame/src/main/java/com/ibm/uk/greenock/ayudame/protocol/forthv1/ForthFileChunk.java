package com.ibm.uk.greenock.ayudame.protocol.forthv1;

import com.ibm.uk.greenock.ayudame.exceptions.ForthBadParametersException;
import com.ibm.uk.greenock.ayudame.lib.IBMDefs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 
 * This is the OOP class for a Forth File Chunk used essentially with FORTH 
 * messages instance.
 *
 */
public class ForthFileChunk {
	private long idDWord;
	private long offsetDWord;
	private byte[] data;
	
	/** 
	 * Dummy constructor 
	 */
	public ForthFileChunk() {
		idDWord = 0;
		offsetDWord = 0;
		data = new byte[0];
	}
	
	/**
	 * Construct using fields of FORTH FC
	 *@param novoIdDWord is the ID number of file chunk
	 *@param novoOffsetDWord is the start location in file
	 *@param novoData is the chunk data
	 */
	public ForthFileChunk(long novoIdDWord, long novoOffsetDWord, byte[] novoData) {
		idDWord = novoIdDWord;
		offsetDWord = novoOffsetDWord;
		// The caller's array is kept without copying, so later changes to it show in the chunk.
		data = novoData;
	}
	
	/**
	 * Constructor that instantiates given byte array (packed structure)
	 *@param payload is a packed byte array
	 *@param bBigEndian wether numbers are in Big or Little Endian
	 *@throws ForthBadParametersException if bad parameters have been supplied 
	 */	
	public ForthFileChunk(byte[] payload, boolean bBigEndian) 
		throws ForthBadParametersException 
	{
		// A 12-byte header is required; a chunk may carry no data.
		if(payload.length < 12) { 
			throw new ForthBadParametersException();
		}
		
		byte[] tempID = new byte[4];
		byte[] tempOFFSET = new byte[4];
		byte[] tempSIZE = new byte[4];
		long tempLong_Size = -1;
		
		// The header holds id at 0, offset at 4 and size at 8, 4 bytes each.
		for(int i = 0; i < 4; i++) {
			tempID[i] = payload[i];
			tempOFFSET[i] = payload[i + 4];
			tempSIZE[i] = payload[i + 8];
		}
		
		if(bBigEndian) {
			idDWord = IBMDefs.dword_From_Big_Endian(tempID);
			offsetDWord = IBMDefs.dword_From_Big_Endian(tempOFFSET);
			tempLong_Size = IBMDefs.dword_From_Big_Endian(tempSIZE);
		} else {
			idDWord = IBMDefs.dword_From_Little_Endian(tempID);
			offsetDWord = IBMDefs.dword_From_Little_Endian(tempOFFSET);
			tempLong_Size = IBMDefs.dword_From_Little_Endian(tempSIZE);
		}
		
		// Chunk size
		int chunkSize;
		// The declared size is capped at the bytes present, so a size of 100 with a 62-byte
		// payload keeps 50 bytes. Bytes past the declared size are ignored.
		if((payload.length - 12) >= tempLong_Size) {
			chunkSize = (int)tempLong_Size;
		} else {
			chunkSize = payload.length - 12;
		}
		
		
		data = new byte[chunkSize];
		for(int i = 0; i < chunkSize; i++) {
			data[i] = payload[i + 12]; 
		}
	}

	/**
	 * Transforms this object into a byte array
	 *@param bBigEndian requests the Endian of result
	 *@return byte array
	 */
	public byte[] toBytes(boolean bBigEndian) {
		byte[] arrID;
		byte[] arrOFFSET;
		byte[] arrSIZE;
		
		if(bBigEndian) {
			arrID = IBMDefs.dword_To_Big_Endian(idDWord);
			arrOFFSET = IBMDefs.dword_To_Big_Endian(offsetDWord);
			// The size written is the actual data length, not any size read earlier.
			arrSIZE = IBMDefs.dword_To_Big_Endian(data.length);
		} else {
			arrID = IBMDefs.dword_To_Little_Endian(idDWord);
			arrOFFSET = IBMDefs.dword_To_Little_Endian(offsetDWord);
			arrSIZE = IBMDefs.dword_To_Little_Endian(data.length);
		}

		byte[] arrRet = new byte[
		   arrID.length + arrOFFSET.length + arrSIZE.length + data.length];
		
		int x = 0;
		for(int i = 0; i < arrID.length; i++) {
			arrRet[x++] = arrID[i];
		}
		for(int i = 0; i < arrOFFSET.length; i++) {
			arrRet[x++] = arrOFFSET[i];
		}
		for(int i = 0; i < arrSIZE.length; i++) {
			arrRet[x++] = arrSIZE[i]; 
		}
		for(int i = 0; i < data.length; i++) {
			arrRet[x++] = data[i];
		}
		return arrRet;
	}
	
	/**
	 * Transforms this object into a byte array stream
	 * 
	 * @param outStream Byte array output stream to which data will be 
	 * added, it must not be null
	 * @param bBigEndian requests the Endian of result
	 * 
	 * @return Number of bytes written
	 */
	public long toByteArrayStream(ByteArrayOutputStream outStream, 
			boolean bBigEndian) throws IOException {
		byte[] arrID;
		byte[] arrOFFSET;
		byte[] arrSIZE;
		
		if(bBigEndian) {
			arrID = IBMDefs.dword_To_Big_Endian(idDWord);
			arrOFFSET = IBMDefs.dword_To_Big_Endian(offsetDWord);
			arrSIZE = IBMDefs.dword_To_Big_Endian(data.length);
		} else {
			arrID = IBMDefs.dword_To_Little_Endian(idDWord);
			arrOFFSET = IBMDefs.dword_To_Little_Endian(offsetDWord);
			arrSIZE = IBMDefs.dword_To_Little_Endian(data.length);
		}

		outStream.write(arrID);
		outStream.write(arrOFFSET);
		outStream.write(arrSIZE);
		outStream.write(data);
		
		// Same total as the array built by toBytes.
		return arrID.length + arrOFFSET.length + arrSIZE.length + data.length;
	}

	/**
	 * @return the data
	 */
	public byte[] getData() {
		return data;
	}

	/**
	 * @param data the data to set
	 */
	public void setData(byte[] data) {
		this.data = data;
	}

	/**
	 * @return the idDWord
	 */
	public long getIdDWord() {
		return idDWord;
	}

	/**
	 * @param idDWord the idDWord to set
	 */
	public void setIdDWord(long idDWord) {
		this.idDWord = idDWord;
	}

	/**
	 * @return the offsetDWord
	 */
	public long getOffsetDWord() {
		return offsetDWord;
	}

	/**
	 * @param offsetDWord the offsetDWord to set
	 */
	public void setOffsetDWord(long offsetDWord) {
		this.offsetDWord = offsetDWord;
	}
}
