package com.ibm.uk.greenock.ayudame.protocol.forthv2;

import com.ibm.uk.greenock.ayudame.lib.ByteArrayUtils;

import java.io.UnsupportedEncodingException;

/**
 * Represents a file structure. If you want to send a file, fill this structure accordingly..
 *
 */
public class FileAttributes {

	/** The filename */
	private String fileName;

	/** The file type */
	private byte fileType;

	/** The size of the file */
	private long size;

	/**
	 * Gets the copyright text for this program. Used for extraction with applet deployment.
	 *
	 * @return a string containing the copyright text
	 */
	static String copyright() {
		return "\n\nCopyright IBM Corp. 2007,2009.\n\n";
	}

	/**
	 * Creates a zeroed File attributes structure
	 */
	public FileAttributes() {

	}

	/**
	 * Creates the fileAttributes struct by unpacking the supplied data passed by value
	 *
	 * @param theData
	 *            The raw unpacked bytes of the data struct
	 */
	public FileAttributes(byte[] theData) {
		// Layout: a 2-byte name length, the name, a 1-byte type, then the size as a low dword
		// followed by a high dword, all big-endian.
		int offset = 0;

		// Input shorter than the length field leaves all fields at their defaults and fileName
		// null.
		if (theData == null || theData.length < 2) {
			return;
		}

		long tempHigh, tempLow;

		// Read file name
		int fileNameLen = ByteArrayUtils.wordFromBEBytes(theData, offset);
		offset += 2;
		// The name may use only the bytes left after the 9 bytes of type and size; for example, 20
		// bytes of data allow a name of at most 9 bytes.
		if (fileNameLen < 0 || fileNameLen > theData.length - offset - 1 - 4 - 4) {
			throw new IllegalArgumentException("FileAttributes");
		}
		try {
			fileName = new String(theData, offset, fileNameLen, ForthConstants.ENCODING);
		} catch (UnsupportedEncodingException e) {
			fileName = new String(theData, offset, fileNameLen);
		}
		offset += fileNameLen;

		// Read file type
		this.fileType = theData[offset++];

		// Read file size
		tempLow = ByteArrayUtils.dwordFromBEBytes(theData, offset);
		offset += 4;

		tempHigh = ByteArrayUtils.dwordFromBEBytes(theData, offset);
		offset += 4;

		size = (tempHigh & 0xFFFFFFFF) << 32;
		size |= tempLow & 0xFFFFFFFF;

	}

	/**
	 * Packs the structure into a raw byte array in network byte order.
	 *
	 * @return The packed buffer
	 */
	public byte[] toBytes() {
		int offset = 0;
		long sizeTemp;
		byte[] arbuf, nArfBuf;

		try {
			nArfBuf = fileName.getBytes(ForthConstants.ENCODING);
		} catch (UnsupportedEncodingException e1) {
			nArfBuf = fileName.getBytes();
		}

		// Buffer size is 2 length bytes, the encoded name, 1 type byte and 8 size bytes; a 5-byte
		// name gives 16 bytes.
		arbuf = new byte[2 + nArfBuf.length + 1 + 4 + 4];

		// filename
		ByteArrayUtils.wordToBEBytes(nArfBuf.length, arbuf, offset);
		offset += 2;
		System.arraycopy(nArfBuf, 0, arbuf, offset, nArfBuf.length);
		offset += nArfBuf.length;

		// type
		arbuf[offset++] = fileType;

		// file size
		sizeTemp = (size >> 32) & 0xFFFFFFFFL;
		ByteArrayUtils.dwordToBEBytes(size & 0xFFFFFFFFL, arbuf, offset);
		offset += 4;
		ByteArrayUtils.dwordToBEBytes(sizeTemp, arbuf, offset);
		offset += 4;

		return arbuf;
	}

	/**
	 * Implementation for compare.
	 */
	public boolean equals(Object other) {
		if (!(other instanceof FileAttributes)) {
			return false;
		}

		FileAttributes fa = (FileAttributes) other;

		// fileName must not be null here, or this comparison throws.
		if (!fileName.equals(fa.getFileName())) {
			return false;
		}
		if (size != fa.getSize()) {
			return false;
		}
		if (fileType != fa.getFileType()) {
			return false;
		}

		return true;
	}

	/**
	 * @return Returns fileName.
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * @param aFileName
	 *            The fileName to set.
	 */
	public void setFileName(String aFileName) {
		fileName = aFileName;
	}

	/**
	 * Gets the byte value of the type of the file
	 *
	 * @return the value.
	 */
	public byte getFileType() {
		return fileType;
	}

	/**
	 * Sets the fileType to this value
	 *
	 * @param theFileType
	 *            the file type value
	 */
	public void setFileType(byte theFileType) {
		fileType = theFileType;
	}

	/**
	 * @return Returns size.
	 */
	public long getSize() {
		return size;
	}

	/**
	 * @param aSize
	 *            The size to set.
	 */
	public void setSize(long aSize) {
		this.size = aSize;
	}
}
