/*
 * Serializes a file's name, type byte and 64-bit size in this order: a 2-byte big-endian name
 * length, the name encoded with ForthConstants.ENCODING (falling back to the platform default),
 * the type byte, then the size as two big-endian 4-byte halves, low half first. The byte-array
 * constructor reads exactly the layout that toBytes writes.
 */
package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import com.ibm.uk.greenock.ayudame.lib.ByteArrayUtils;

import java.io.UnsupportedEncodingException;

public class FileAttributes {
	private String  fileName;
	private byte fileType;
	private long size;
	
	public FileAttributes (){}
	
	public FileAttributes (byte data[]) {
		// Null input, or input shorter than 2 bytes, returns with every field at its default, so
		// fileName stays null.
		if (data == null || data.length < 2) {
			return;
		}
		int index = 0;
		int nameLen = ByteArrayUtils.wordFromBEBytes(data, index);
		index += 2;
		// The 9 reserves room for the type byte and the two size dwords after the name; a length
		// that leaves less space throws.
		if (nameLen < 0 || nameLen > data.length - index - 9) {
			throw new IllegalArgumentException("FileAttributes");
		}
		try {
			this.fileName = new String(data, index, nameLen, ForthConstants.ENCODING);
		} catch (UnsupportedEncodingException e) {
			this.fileName = new String(data, index, nameLen);
		}
		index += nameLen;
		this.fileType = data[index++];
		
		long long1 = ByteArrayUtils.dwordFromBEBytes(data, index);
		index += 4;
		long long2 = ByteArrayUtils.dwordFromBEBytes(data, index);
		index += 4;
		
		// Rebuilds the size from its halves: a high dword of 1 and a low dword of 2 give
		// 0x100000002.
		long tmp=0L;
		tmp |= long2 & 0xFFFFFFFF;
		tmp = tmp << 32;
		tmp |= long1 & 0xFFFFFFFF;
		this.size = tmp;
	}
	
	public byte[] toBytes ()
	{
		byte[] strBytes=null;
		try {
			strBytes = this.fileName.getBytes(ForthConstants.ENCODING);
		} catch (UnsupportedEncodingException e) {
			strBytes = this.fileName.getBytes();
		}
		
		byte[] result = new byte[2 + strBytes.length + 9];
		int index = 0;
		ByteArrayUtils.wordToBEBytes(strBytes.length, result, index);
		index += 2;
		System.arraycopy(strBytes, 0, result, index, strBytes.length);
		index += strBytes.length;
		result[index++] = this.fileType;
		
		long long1 = this.size;
		
		// Splits the size into low and high 32-bit halves; 0x100000002 is written as 00000002 then
		// 00000001.
		long long2 = (long1 >> 32) & 0xFFFFFFFFL;
		long1 = this.size &  0xFFFFFFFFL;
		ByteArrayUtils.dwordToBEBytes(long1, result, index);
		index += 4;
		ByteArrayUtils.dwordToBEBytes(long2, result, index);
		index += 4;
		
		return result;
	}
	
	/**
	 * Two attributes are equal when name, size and type all match; the name on this side must be
	 * non-null.
	 */
	public boolean equals(Object obj)
	{
		if ( ! (obj instanceof FileAttributes) )
		{
			return false;
		}
		FileAttributes fObj = (FileAttributes) obj;
		
		if (!this.fileName.equals(fObj.getFileName()))
		{
			return false;
		}
		if (this.size != fObj.getSize())
		{
			return false;
		}
		if (this.fileType != fObj.getFileType())
		{
			return false;
		}
		return true;
	}
	
	
	/**
	 * @return the fileName
	 */
	public String getFileName() {
		return fileName;
	}
	/**
	 * @param fileName the fileName to set
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	/**
	 * @return the fileType
	 */
	public byte getFileType() {
		return fileType;
	}
	/**
	 * @param fileType the fileType to set
	 */
	public void setFileType(byte fileType) {
		this.fileType = fileType;
	}
	/**
	 * @return the size
	 */
	public long getSize() {
		return size;
	}
	/**
	 * @param size the size to set
	 */
	public void setSize(long size) {
		this.size = size;
	}
}
